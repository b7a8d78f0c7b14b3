/*
 * Shows a full-width pop-up that lists products fetched page by page from a JSON POST service,
 * with a search box that filters by name or by number. Init wires the views and listeners and
 * starts the first fetch, and every fetch goes through initData. Its OkHttp callback runs off the
 * UI thread and hands results to the handler as message 1 (error), 2 (nothing found) or 3 (a page
 * of records). The handler appends rows to dataList, which backs the adapter, so search and
 * refresh reset page to 1 and clear dataList before calling initData, while load-more only
 * advances page. The fields page, key, searchType and total are shared between these listeners and
 * the handler.
 */
package hdu.com.rmsearch.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ChangeOrderActivity;
import hdu.com.rmsearch.adapter.ChangeProductLibraryAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.view.LoadMoreWrapper;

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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProductPopupWindow extends PopupWindow {

    /**
     * Kept as the activity type because runOnUiThread is an Activity method and the adapter is
     * built from it.
     */
    private ChangeOrderActivity mContext;
    private ChangeProductLibraryAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private TextView tv_total, tv_name, tv_number;
    private View mView, v_name, v_number;
    private EditText etSearch;
    private ImageView btnSearch;
    private LinearLayout ll_empty;
    private String currency;
    /**
     * Error text written by the network callback and shown by the handler for message 1. The
     * handler's parameter is also named msg, so it reads this field through
     * ChangeProductPopupWindow.this.
     */
    private String msg;
    /**
     * Rows behind the adapter. Every successful page is appended, so a fresh page-1 request must
     * follow a clear or rows would repeat.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Search text sent as searchProduct. When it is empty, the handler shows the plain product
     * total instead of the search summary.
     */
    private String key = "";
    /**
     * One-based page number sent with each request, with size as the page length.
     */
    private int page = 1;
    private int size = 20;
    /**
     * Total reported by the last response. onLoadMore compares it with dataList.size() to decide
     * whether another page exists.
     */
    private int total = 0;
    private boolean search_flag = false;
    private String searchType = "0"; //按名字搜索

    public ChangeProductPopupWindow(ChangeOrderActivity context,String currency) {
        super(context);
        this.mContext = context;
        this.currency = currency;
        Init();
    }

    /**
     * Must run after the handler field is set; Java runs field initializers before the constructor
     * body, so handler already exists here.
     */
    private void Init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_productlist, null);
        ll_empty = mView.findViewById(R.id.ll_empty);
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        btnSearch = mView.findViewById(R.id.search_btn);
        tv_total = mView.findViewById(R.id.count);
        etSearch = mView.findViewById(R.id.et_search);
        tv_name = mView.findViewById(R.id.tv_name);
        tv_number = mView.findViewById(R.id.tv_number);
        v_number = mView.findViewById(R.id.v_number);
        v_name = mView.findViewById(R.id.v_name);
        // The tabs only switch searchType and the underline; nothing is fetched until the user
        // runs a search.
        tv_name.setOnClickListener(v -> {
            tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_number.setTextColor(mContext.getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.VISIBLE);
            searchType = "0";
        });
        tv_number.setOnClickListener(v -> {
            tv_number.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_name.setTextColor(mContext.getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.VISIBLE);
            v_name.setVisibility(View.INVISIBLE);
            searchType = "1";
        });

        setContentView(mView);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Dismisses when a touch is released above the top of ll_pop, that is, on the area outside
        // the panel. Returning true consumes every touch on the root view.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int linearLayout_height = mView.findViewById(R.id.ll_pop).getTop();
                int upY = (int) event.getY();
                int action = event.getAction();//点击获取弹跳的动作
                if (action == MotionEvent.ACTION_UP) {//如果是向上 弹跳用
                    if (upY < linearLayout_height) {//如果Y轴的坐标小于底部菜单栏的距离就退出
                        dismiss();
                    }
                }
                return true;
            }
        });
        // Acts only on ACTION_DOWN, so one Enter press starts one search. mLoadMoreWrapper has
        // been assigned by the time any key arrives, because Init finishes before input is
        // possible.
        etSearch.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                //执行按钮事件
                SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
                search_flag = true;
                key = etSearch.getText().toString().trim();
                page = 1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
            }
            // Returning false leaves the key event unconsumed, so other handling of Enter still
            // happens.
            return false;
        });
        //搜索按键
        btnSearch.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
            search_flag = true;
            key = etSearch.getText().toString().trim();
            page = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            initData();
        });
        // This fetch starts before the adapter exists. Its reply is handled through the handler's
        // looper, so when the window is built on the UI thread the rows arrive only after Init has
        // finished.
        initData();
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new ChangeProductLibraryAdapter(mContext, dataList, currency);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        //下拉刷新的监听
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            initData();
            // Sets load state 2 right away, without waiting for the response.
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after 1000 ms whether or not the response has arrived.
            mSwipeRefreshLayout.postDelayed(() -> {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
            }, 1000);
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {

            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                // With total 45 and size 20, pages 1 and 2 give 40 rows, and 40 < 45 fetches page
                // 3. After that, 45 is not below 45, so the next scroll sets state 3 and fetches
                // nothing.
                if (dataList.size() < total) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside run ends the timer thread after its single task.
                            // The page change and fetch are posted to the UI thread because the
                            // handler and adapter also touch these fields there.
                            timer.cancel();
                            mContext.runOnUiThread(() -> {
                                page += 1;
                                initData();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://请求异常

                    ToastUtils.showShortToastCenter(mContext, ChangeProductPopupWindow.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    break;
                case 2://未查询到

                    // arg1 holds the count, which is 0 or less on this path. The list is hidden
                    // and the empty view shown; dataList is not touched.
                    total = msg.arg1;
                    tv_total.setText("产品总数：" + total);
                    // Recomputes search_flag from key, so clearing the search box and searching
                    // again shows the plain total.
                    search_flag = !key.equals("");
                    if (search_flag) {
                        tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");
                    }
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    //成功请求
                    total = msg.arg1;
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Each record becomes one map. Rows are appended, so a refresh or search
                    // relies on dataList having been cleared first.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // productId and productName use getString and throw when absent. The
                            // other fields use optString and become empty strings. productTypeId
                            // is filled from the productType field.
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).optString("unitPrice"));
                            map.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("shortageFlag", jsonArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("img1Url", jsonArray.getJSONObject(i).optString("img1Url"));
                            map.put("productTypeId", jsonArray.getJSONObject(i).optString("productType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Added even after a JSONException, so a record missing productId becomes
                        // an empty map. A record missing only productName keeps just its
                        // productId.
                        dataList.add(map);
                    }
                    tv_total.setText("产品总数：" + total);
                    if (search_flag && !key.equals("")) {
                        tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");
                    }
                    // Notifies the wrapper rather than the inner adapter, because the wrapper is
                    // what the RecyclerView shows.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public void initData() {
        // The user id and token are read on every call, so a changed login applies to the next
        // page.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        //设置请求类型为json
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("lastModifyUserId", userId);
            obj.put("token", token);
            // page, key and searchType are read at call time, so callers must set them before
            // calling initData.
            obj.put("page", page);
            obj.put("size", size);
            obj.put("searchProduct", key);
            obj.put("searchProductFlag", searchType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, obj.toString());
        String url = "https://api.catalog-service.example/product/findSearchEnterpriseProductList";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // A client is obtained on each call and the request is enqueued, so this method returns at
        // once and results come only through the handler.
        HTTPSUtils httpsUtils = new HTTPSUtils(mContext);
        OkHttpClient okHttpClient = httpsUtils.getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                // Sends message 1, which also steps page back for any page after the first.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check. For a non-successful status the parsed
                // JSON is not used, and the handler gets message 1.
                String responseStr = response.body().string();
                System.out.println(responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (response.isSuccessful()) {
                        //请求成功
                        if (jsonObject.getString("code").equals("200")) {
                            // data.total decides the path: above zero sends message 3 with the
                            // records, and zero or less sends message 2.
                            int count = (jsonObject.getJSONObject("data")).getInt("total");
                            if (count > 0) {

                                // Only the records array of the data object is kept. It travels
                                // with the total in the message, and the handler stores the total.
                                JSONArray records = new JSONArray(((jsonObject.getJSONObject("data")).getJSONArray("records")).toString());
                                handler.obtainMessage(3, count, 0, records).sendToTarget();
                            } else {
                                //未找到数据
                                handler.obtainMessage(2, count, 0).sendToTarget();
                            }
                        } else {
                            // A reply whose code is not "200" shows the service's own msg text.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a missing code, data, total or records field, ends here
                    // as a generic failure.
                    msg = "请求失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

}
