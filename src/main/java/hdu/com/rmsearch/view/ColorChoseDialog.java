/*
 * A bottom-anchored dialog lets the user pick one color from a paged server list, filtered by a
 * color series and by a name or number search, then passes the pick to a SendListener and closes.
 * onCreateDialog builds the views, wires the listeners and calls getFirstColor. That response
 * (message 4) fills the series list, selects the first series into csId and calls getData for page
 * 1. OkHttp callbacks run off the main thread, so results reach dataList, total and the views only
 * through popHandler messages. Searching, switching series and refreshing all reset page to 1 and
 * clear dataList before getData, while scrolling to the end raises page and appends.
 */
package hdu.com.rmsearch.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorSearchActivity;
import hdu.com.rmsearch.adapter.ChoseColorListAdapter2;
import hdu.com.rmsearch.adapter.ColourListAdapter2;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UtilsColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorChoseDialog extends DialogFragment {

    /**
     * Created in onCreateDialog and returned from it as this fragment's dialog.
     */
    private  Dialog dialog;
    private  View mView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ColourListAdapter2 adapter;
    /**
     * The RecyclerView shows this wrapper rather than adapter, so row changes to dataList are
     * notified through it.
     */
    private LoadMoreWrapper mLoadMoreWrapper; // load more wrapper
    /**
     * The same list object is handed to ColourListAdapter2, so the adapter sees rows as message 3
     * appends them; search, series change and refresh clear it in place.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>(); // data list 颜色列表
    /**
     * Filled by message 4 with one map per series holding csId and csName, and shared with
     * adapter2.
     */
    private List<Map<String,Object>> colorList = new ArrayList<>(); // color list 颜色系列
    /**
     * Written on the OkHttp thread and shown by message 1; inside handleMessage the Message
     * parameter shadows it, hence ColorChoseDialog.this.msg.
     */
    private String msg;
    /**
     * Index of the tapped row in dataList, set by the item click and read by checkContent.
     */
    private int pos;
    private RecyclerView recycler;
    private String key = "";
    private ImageView close;
    private int page = 1;   // default page
    private int size = 20;  // default size
    /**
     * Set from message 3's arg2 and zeroed by message 2; with total 45 and size 20, loads stop
     * after the third page because 45 is no longer below 45.
     */
    private int total = 0;  // total records
    /**
     * Blocks repeated onLoadMore calls while a page is pending. Message 3 (a page appended) or a
     * failed request sets it back to true.
     */
    private boolean loadMore = true;
    private EditText etSearch;
    private LinearLayout ll_color,ll_search;
    private ChoseColorListAdapter2 adapter2;
    private JSONArray jsonArray,colorArray;
    private JSONObject jsonObject;
    private TextView tv_color,tv_empty;
    private TextView tv_name;
    private TextView tv_number;
    private View v_number;
    private View v_name;
    /**
     * Empty until message 4 or a series tap sets it, and sent with every getData request.
     */
    private String csId = "";
    /**
     * Starts as "2", the same value the tv_number tab sets; the tv_name tab sets "1".
     */
    private String colorState = "2";
    /**
     * Copied from etSearch only on the search button or Enter, so typing alone never changes the
     * query that paging and refresh reuse.
     */
    private String colorSearch = "";
    /**
     * True while the series list is hidden and the search row shows; color_chose flips it and a
     * series pick sets it back to true.
     */
    private boolean mSwitch = true;
    private ImageView search,color_chose;
    public SendListener sendListener;
    private ColorSearchActivity activity;

    /**
     * Used when the system recreates the fragment, which leaves activity and sendListener null;
     * onCreate handles that case.
     */
    public ColorChoseDialog() {
    }

    /**
     * The activity is kept because getData builds its client from it and onLoadMore posts back
     * through runOnUiThread.
     */
    public ColorChoseDialog(ColorSearchActivity activity, SendListener listener) {
        sendListener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the dialog through the empty constructor when its screen turns, so
        // it has neither the screen nor the listener. It then closes, and the user opens it again
        // from the new screen.
        if (activity == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Window window;
        WindowManager.LayoutParams params;
        dialog = new Dialog(getActivity(), R.style.Comment_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = View.inflate(getActivity(), R.layout.pop_colorlibrary, null);
        dialog.setContentView(mView);
        //点击外部区域可取消弹窗
        dialog.setCanceledOnTouchOutside(true);
        window = dialog.getWindow();
        params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;    //可设置dialog的位置
        // dimAmount 0 means the FLAG_DIM_BEHIND added below darkens nothing behind the dialog.
        params.dimAmount = 0.0f;
        // 宽度全屏
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own backgrounds are
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //init view
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        recycler = mView.findViewById(R.id.recycler);
        etSearch = mView.findViewById(R.id.et_search);
        tv_color = mView.findViewById(R.id.tv_color);
        tv_name = mView.findViewById(R.id.tv_name);
        tv_number = mView.findViewById(R.id.tv_number);
        search = mView.findViewById(R.id.search);
        close = mView.findViewById(R.id.back);
        ll_color = mView.findViewById(R.id.ll_color);

        ll_search = mView.findViewById(R.id.ll_search);
        color_chose = mView.findViewById(R.id.color_chose);
        tv_empty = mView.findViewById(R.id.tv_empty);
        v_number = mView.findViewById(R.id.v_number);
        v_name = mView.findViewById(R.id.v_name);

        // Any tap released above the top of ll_pop closes the dialog: with ll_pop's top at 600, a
        // release at y 400 dismisses and one at y 700 does not. Returning true consumes every
        // touch on mView.
        mView.setOnTouchListener((v, event) -> {
            SoftKeyboardUtil.hideSoftKeyboard(etSearch, getActivity());
            //点击边缘主动消失
            int dialogTopHeight = mView.findViewById(R.id.ll_pop).getTop();
            int ev = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (ev < dialogTopHeight) {
                    dismiss();
                }
            }
            return true;
        });

        /*选择颜色*/
        color_chose.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(etSearch, getActivity());
            if (mSwitch) {
                //展示颜色信息
                recycler.setVisibility(View.VISIBLE);
                // The two drawables mark whether the series list is open, and the series pick
                // handler below restores the closed one.
                ll_color.setBackground(getActivity().getDrawable(R.drawable.c_blue_topitem_15dp));
                ll_search.setVisibility(View.GONE);
                mSwitch = false;
            } else {
                //隐藏颜色信息
                recycler.setVisibility(View.GONE);
                ll_color.setBackground(getActivity().getDrawable(R.drawable.c_blue_item_15dp));
                ll_search.setVisibility(View.VISIBLE);
                mSwitch = true;
            }
        });

        /*关闭*/
        close.setOnClickListener(view -> dismiss());

        /*颜色名*/
        tv_name.setOnClickListener(v -> {
            // Changing tab only sets colorState and the hint; no request is sent until the user
            // searches again.
            tv_name.setTextColor(getResources().getColor(R.color.black));
            tv_number.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.VISIBLE);
            colorState = "1";
            etSearch.setHint("搜索颜色名称");
        });

        /*颜色编号*/
        tv_number.setOnClickListener(v -> {
            tv_number.setTextColor(getResources().getColor(R.color.black));
            tv_name.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.VISIBLE);
            v_name.setVisibility(View.INVISIBLE);
            colorState = "2";
            etSearch.setHint("搜索颜色编号");
        });

        /*点击搜索*/
        search.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(etSearch, getActivity());
            colorSearch = etSearch.getText().toString();
            page = 1;
            // The count is taken before clear() so notifyItemRangeRemoved reports the rows that
            // were actually shown; getData then fetches page 1 with the new colorSearch.
            int itemCount = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, itemCount); // 全部移除
            getData();
        });

        /*软键盘搜索事件*/
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            // Checking ACTION_DOWN runs the search once per Enter press instead of on both key
            // down and key up; returning false still lets the EditText handle the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(etSearch, getActivity());
                colorSearch = etSearch.getText().toString();
                page = 1;
                int itemCount = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, itemCount); // 全部移除
                getData();
            }
            return false;
        });

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new ColourListAdapter2(getActivity(),dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter); // load more wrapper
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));//添加条目间距
        adapter.setOnItemClickListener((view, pos) -> {
            System.out.println("点击了");
            // The position comes straight from ColourListAdapter2 and is used by checkContent as a
            // dataList index.
            this.pos = pos;
            System.out.println("po====="+this.pos);
            checkContent();
        });
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            // The rows are cleared without a notify, and the view is redrawn when message 3 calls
            // notifyDataSetChanged.
            dataList.clear();
            getData();
            mLoadMoreWrapper.setLoadStateNotify(2); // 恢复休眠状态
            //SwipeRefreshLayout hide loading
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null) {
                    // 正在刷新则隐藏
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // loadMore stays false until message 3 appends a page or a request fails, so
                // scroll events during a pending load are ignored.
                if (loadMore){
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1); // loadMore state: loading
                    if (dataList.size() < total) {
                        /*延迟1秒后在UI线程加载下一页*/
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                activity.runOnUiThread(() -> {
                                    // page is raised before getData so that the request, and its
                                    // reqPage tag, carry the new page number.
                                    page = page + 1;
                                    getData();
                                    mLoadMoreWrapper.setLoadStateNotify(2); // 恢复休眠状态
                                });
                            }
                        }, 1000);
                    } else {
                        // Reached when dataList already holds total rows. loadMore stays false
                        // afterwards, so later scrolls do nothing until a page-1 response sets it
                        // true again.
                        mLoadMoreWrapper.setLoadStateNotify(3); // loadMore state: no data
                    }
                }
            }
        });

        adapter2 = new ChoseColorListAdapter2(colorList);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter2);

        adapter2.setOnItemClickListener((view, position) -> {
            System.out.println("po====="+position);
            mSwitch = true;
            // Reads csName and csId from the tapped series map and makes it the active filter.
            tv_color.setText(colorList.get(position).get("csName").toString());
            csId = colorList.get(position).get("csId").toString();
            recycler.setVisibility(View.GONE);
            ll_search.setVisibility(View.VISIBLE);
            ll_color.setBackground(getActivity().getDrawable(R.drawable.c_blue_item_15dp));
            // As with search, the old row count is captured before clearing, and page is reset so
            // getData asks for page 1 of the new series.
            int itemCount = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, itemCount); // 全部移除
            page = 1;
            getData();
        });

        // Starts the load chain: dataList gets its first rows only after this response has set
        // csId and message 4 has called getData.
        getFirstColor();

        return dialog;
    }

    /*获取颜色系列并选中第一个*/
    public void getFirstColor(){
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("page", 1);
            json.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(contentType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.colorlib.example/color-library/findSearchColorLibraryList")
                .post(body)
                .build();
        HTTPSUtils client = new HTTPSUtils(getActivity());
        client.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String biu = response.body().string();
                System.out.println("色系列表====" + biu);
                try {
                    JSONObject jsonObject = new JSONObject(biu);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            //请求获取成功
                            int total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0){
                                // colorArray is written here on the OkHttp thread and read on the
                                // handler's thread when message 4 is handled; the message is sent
                                // only after the write.
                                colorArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                popHandler.sendEmptyMessage(4);
                            }
                        } else {
                            msg = jsonObject.getString("msg");
                            popHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*获取数据*/
    public void getData(){
        final int reqPage = page;
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            jsonObject.put("csId", csId);
            jsonObject.put("colorState", colorState);
            jsonObject.put("colorSearch", colorSearch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数pop============" + jsonObject);
        RequestBody body = RequestBody.create(contentType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.colorlib.example/color-details/findSearchColorDetailsList")
                .post(body)
                .build();
        // Built from activity rather than getActivity(), which the constructor taking the activity
        // supplies.
        HTTPSUtils client = new HTTPSUtils(activity);
        client.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Runs on popHandler's thread because this callback runs on OkHttp's. If page 3
                // fails and page is still 3, page drops to 2 so the next scroll retries 3; a
                // failed page 1 keeps page at 1.
                popHandler.post(() -> {
                    if (page == reqPage && page > 1) {
                        page--;
                    }
                    loadMore = true;
                    ToastUtils.showShortToastCenter(activity, "网络请求失败，请稍后重试");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String biu = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(biu);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            //请求获取成功
                            int total = jsonObject.getJSONObject("data").getInt("total");
                            // A total of 0 shows the empty view through message 2 instead of
                            // appending.
                            if (total>0){
                                JSONArray records = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                // Message 3 carries the requesting page as arg1, the server total
                                // as arg2 and the records as obj, so the handler does not read
                                // shared fields that a newer request may already have changed.
                                popHandler.obtainMessage(3, reqPage, total, records).sendToTarget();
                            }else {
                                popHandler.sendEmptyMessage(2);
                            }
                        } else {
                            msg = jsonObject.getString("msg");
                            // A non-200 code only shows the server msg; loadMore and page are left
                            // as they are.
                            popHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // A non-success HTTP status goes through onFailure, so it gets the same
                        // page rollback, loadMore reset and toast as a network error.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is treated like a network failure as well.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Created with the fragment, so it handles messages on that thread's looper. Codes: 1 shows
     * the server msg, 2 shows the empty view, 3 appends the page it carries (dropped if page has
     * changed since the request), 4 fills the series list from colorArray.
     */
    public Handler popHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    /*失败*/
                    ToastUtils.showShortToastCenter(getActivity(),ColorChoseDialog.this.msg);
                    break;
                case 2:
                    // Clearing total means the next onLoadMore finds dataList.size() not below
                    // total and shows the no-data state.
                    total = 0;
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (msg.arg1 != page) {
                        break;
                    }
                    // If page moved on after the request, for example a search reset it to 1 while
                    // page 2 was loading, arg1 is 2, the case breaks above and those records are
                    // never appended.
                    jsonArray = (JSONArray) msg.obj;
                    total = msg.arg2;
                    for (int i =0;i<jsonArray.length();i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // getString throws for a missing required key, and the catch below
                            // still adds the map with the keys put so far; the optString fields do
                            // not throw when absent.
                            map.put("csId", jsonArray.getJSONObject(i).getString("csId"));
                            map.put("colorId", jsonArray.getJSONObject(i).getString("colorId"));
                            map.put("colorNumber", jsonArray.getJSONObject(i).getString("colorNumber"));
                            map.put("colorName", jsonArray.getJSONObject(i).getString("colorName"));
                            map.put("rgbValue",jsonArray.getJSONObject(i).optString("rgbValue"));
                            map.put("diffV", jsonArray.getJSONObject(i).optString("diffV"));
                            map.put("labL", jsonArray.getJSONObject(i).optString("labL"));
                            map.put("labA", jsonArray.getJSONObject(i).optString("labA"));
                            map.put("labB", jsonArray.getJSONObject(i).optString("labB"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    mLoadMoreWrapper.notifyDataSetChanged(); // must notify when data changes
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    // Reopens onLoadMore for the next page now that this one has been appended.
                    loadMore = true;
                    break;
                case 4:
                    System.out.println("12333333333333333333333333333");
                    try {
                        // The first series becomes the active filter and its name is shown,
                        // matching what a manual pick in adapter2's listener does.
                        tv_color.setText(colorArray.getJSONObject(0).getString("csName"));
                        csId = colorArray.getJSONObject(0).getString("csId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0;i<colorArray.length();i++){
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("csId", colorArray.getJSONObject(i).getString("csId"));
                            map.put("csName", colorArray.getJSONObject(i).getString("csName"));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // colorList is only appended to here, never cleared, and message 4 is sent
                        // only from getFirstColor.
                        colorList.add(map);
                    }
                    adapter2.notifyDataSetChanged();
                    // Clearing the rows and resetting page before getData makes the first request
                    // for the chosen series start at page 1.
                    dataList.clear();
                    page = 1;
                    getData();
                    break;
            }
        }
    };

    /**
     * Reads the tapped row's name, number, id and rgbValue, passes rgbValue through
     * UtilsColor.desEncrypt, and hands all four to sendListener before closing the dialog.
     */
    private void checkContent() {
        String colorName = dataList.get(pos).get("colorName").toString();
        String colorNum = dataList.get(pos).get("colorNumber").toString();
        String colorId = dataList.get(pos).get("colorId").toString();
        String colorResult = dataList.get(pos).get("rgbValue").toString();
        colorResult = UtilsColor.desEncrypt(colorResult);

        sendListener.sendComment(colorName,colorNum,colorId,colorResult);
        dismiss();
    }

    /**
     * 自定义接口，用于回传数据
     */
    public interface SendListener {
        /**
         * Called once per pick from checkContent, with colorResult already passed through
         * UtilsColor.desEncrypt.
         */
        void sendComment(String colorName,String colorNum,String colorId,String colorResult);
    }
}
