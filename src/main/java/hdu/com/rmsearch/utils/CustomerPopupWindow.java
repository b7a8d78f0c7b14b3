/*
 * Shows a pop-up list of enterprise customers that are fetched page by page from a server, with a
 * name search, pull-to-refresh and load-more on scroll. Init inflates the layout, wires the touch,
 * key, refresh and scroll listeners, and sends the first request. initData posts the current page,
 * size and search key with the stored user id and token. Its OkHttp callback never touches views;
 * it posts messages to the handler, which fills dataList, sets total and the header text, and
 * switches between the list and the empty view. page, key, dataList and total are shared by all of
 * these steps.
 */
package hdu.com.rmsearch.utils;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddOrderActivity;
import hdu.com.rmsearch.adapter.ChoseCustomerListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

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

public class CustomerPopupWindow extends PopupWindow {

    /**
     * The same list object is given to the adapter at construction, so it is only cleared or
     * appended to and never reassigned; changes show after the wrapper is notified.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private View mView;

    private Button btnSearch;

    private EditText etSearch;

    /**
     * The search term sent as customerName; an empty string asks for the unfiltered list, and
     * pull-to-refresh keeps whatever term is set.
     */
    private String key = "";

    private RecyclerView mRecyclerView;

    private LoadMoreWrapper mLoadMoreWrapper;

    private AddOrderActivity mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ChoseCustomerListAdapter adapter;

    /**
     * 当前页
     */
    private int page = 1;

    /**
     * 每页显示个数
     */
    private int size = 20;

    /**
     * 当前数据是否加载完成
     */
    private boolean is = false;

    private LinearLayout ll_empty;

    private TextView tv_total;

    /**
     * The total count reported by the server for the current query; onLoadMore compares it with
     * dataList.size() to decide whether another page exists.
     */
    private int total = 0;

    /**
     * Recomputed from key when a reply arrives, so it reflects the term of the latest request
     * rather than only the Enter press.
     */
    private boolean search_flag = false;

    /**
     * Error text written by the network callback just before message 1 is sent, then read by the
     * handler for the toast.
     */
    private String msg;


    /**
     * The activity type is needed because the scroll logic uses runOnUiThread; the handler field
     * is initialised before this body runs.
     */
    public CustomerPopupWindow(AddOrderActivity context) {
        super(context);
        mContext = context;
        Init();
    }

    private void Init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mLayoutInflater.inflate(R.layout.pop_customerlist, null);
        ll_empty = (LinearLayout) mView.findViewById(R.id.ll_empty);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        tv_total = (TextView) mView.findViewById(R.id.count);
        etSearch = (EditText) mView.findViewById(R.id.et_search);
        // 设置视图
        this.setContentView(this.mView);
        // 设置弹出动画
        this.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可获得焦点
        this.setFocusable(true);
        // 设置背景透明
        this.setBackgroundDrawable(new ColorDrawable(0));
        // 添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        this.mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The event y is in mView coordinates, so a release above the top edge of ll_pop
                // lands in the area above the panel and closes the window.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int)event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, not only the ones that
                // dismiss.
                return true;
            }
        });

        // Enter starts a new search: reset to page 1 and empty the list before the request, so the
        // new results are not appended to the old ones.
        etSearch.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
                search_flag = true;
                key = etSearch.getText().toString().trim();
                page = 1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
            }
            // Returning false leaves the key event to the EditText's normal handling.
            return false;
        });


        // The reply to this first request goes through the handler, which runs on the constructing
        // thread's looper, so it cannot be handled before the adapter and wrapper below exist.
        initData();

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new ChoseCustomerListAdapter(mContext, dataList);
        //包装Adapter 即添加了加载更多
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(5.0F)));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        // Refresh reloads page 1 of the current key from scratch; the list is cleared before the
        // request so the reply replaces it.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after one second whether or not the reply has arrived.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        //设置RecyclerView滑动监听器
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // Example with total 45 and size 20: after page 1, 20 < 45 loads page 2; after
                // page 2, 40 < 45 loads page 3; after 45 rows, 45 < 45 is false and state 3 is
                // set.
                mLoadMoreWrapper.setLoadStateNotify(1);
                if (dataList.size() < total) {
                    //加载更多的执行逻辑
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // Timer runs its task on its own background thread, so page and the
                            // adapter are changed on the UI thread to stay in step with the
                            // handler.
                            mContext.runOnUiThread(() -> {
                                page = page + 1;
                                initData();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                }else{
                    // 已加载全部数据
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }

            }
        });


    }

    /**
     * Reads page, size and key at call time, so callers set them first; a JSONException while
     * building the body is only printed and the request is still sent.
     */
    public void initData() {
        String LastModifyUserId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", LastModifyUserId);
            jsonObject.put("token", token);
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            jsonObject.put("customerName", key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //可以在请求体里放进去参数
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/enterprise-customer/searchListEnterpriseCustomer")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        // OkHttp calls these callbacks on a worker thread, so results only reach views through
        // handler messages.
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = response.body().string();
                System.out.println(res);
                JSONObject json_all = null;
                try {
                    json_all = new JSONObject(res);
                    // A response that is not successful at the HTTP level posts no message, so the
                    // list and header stay as they were.
                    if (response.isSuccessful()) {
                        // The code is compared as a string; any other value shows the server's msg
                        // text through message 1.
                        if (json_all.getString("code").equals("200")) {
                            // total travels with the message and is stored by the handler, where
                            // it drives the load-more check.
                            int count = json_all.getJSONObject("data").getInt("total");
                            if (count > 0) {
                                // Each response carries its own records to the handler on the UI
                                // thread.
                                JSONArray records = new JSONArray(json_all.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(3, count, 0, records).sendToTarget();
                            } else {
                                handler.obtainMessage(2, count, 0).sendToTarget();
                            }
                        } else {
                            msg = json_all.getString("msg");
                            handler.sendEmptyMessage(1);
                        }

                    }

                } catch (JSONException e) {
                    // A malformed body is only printed; no message is posted and the page counter
                    // is not rolled back.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message codes: 1 is an error using the msg field, 2 an empty result with total in arg1, and
     * 3 a page of records with total in arg1 and the JSONArray in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(mContext, CustomerPopupWindow.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    break;
                case 2:
                    total = msg.arg1;
                    tv_total.setText("客户总数：" + total);
                    // Message 2 sets the flag from key itself, so an empty search shows the search
                    // header and a cleared key shows the plain count.
                    search_flag = !key.equals("");
                    if (search_flag) {
                        tv_total.setText("搜索到" + total + "个与 \u201c" + key + "\u201d 相关客户");
                    }
                    // With no results the list is hidden and the empty layout is shown; message 3
                    // reverses both.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    total = msg.arg1;
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Each record becomes one map appended after the rows already loaded, which is
                    // how later pages extend the list.
                    for (int i = 0;i<jsonArray.length();i++){
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("customerId", jsonArray.getJSONObject(i).getString("customerId"));
                            map.put("customerName", jsonArray.getJSONObject(i).getString("customerName"));
                            map.put("customerType", jsonArray.getJSONObject(i).getString("customerType"));
                            map.put("customerPhone",  jsonArray.getJSONObject(i).optString("customerPhone"));
                            map.put("contact",  jsonArray.getJSONObject(i).optString("contact"));
                            map.put("customerCity",  jsonArray.getJSONObject(i).optString("customerCity"));
                            map.put("customerAddress",  jsonArray.getJSONObject(i).optString("customerAddress"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    // For example, with key "abc" and total 3 the header reads 搜索到3个与 “abc” 相关客户;
                    // with an empty key it shows 客户总数：3.
                    if (search_flag&&!key.equals("")) {
                        tv_total.setText("搜索到" + total + "个与 \u201c" + key + "\u201d 相关客户");
                    }else{
                        tv_total.setText("客户总数：" + total);
                    }
                    // The wrapper is notified rather than the inner adapter because it is the
                    // adapter attached to the RecyclerView.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
