/*
 * Popup listing customers from the server page by page, with search by name, pull-to-refresh and
 * load-more. initData posts the page, page size and search key on an OkHttp worker thread. handler
 * then applies the outcome on the main thread: it appends records to dataList, shows the empty
 * view, or shows an error toast. page, total, key and generation are shared between the listeners
 * and handler, and each page-1 request starts a new generation so that replies from an earlier
 * round are not appended.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.OrderListActivity;
import hdu.com.rmsearch.adapter.ChoseCustomerListAdapter3;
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

/**
 * 订单列表选择客户的弹窗：分页、搜索、下拉刷新、上拉加载。
 * 选中的客户由ChoseCustomerListAdapter3发给OrderListActivity（what = 4）。
 */
public class CustomerPopupWindow3 extends PopupWindow {

    /**
     * This is the same list object the adapter was given, so every clear or add needs a notify on
     * mLoadMoreWrapper before it shows up.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private View mView;
    private EditText etSearch;
    /**
     * Trimmed search text, sent as customerName. An empty value means no filter and also switches
     * showTotal to the plain count.
     */
    private String key = "";
    private RecyclerView mRecyclerView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private OrderListActivity mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout ll_empty;
    private TextView tv_total;
    /**
     * 1-based page for the next initData call. onLoadMore raises it, and a failed later page
     * lowers it again.
     */
    private int page = 1;
    private int size = 20;
    /**
     * Record count from the last non-empty reply. onLoadMore compares dataList.size() with it to
     * decide whether another page exists.
     */
    private int total = 0;
    /**
     * Error text written on the network thread before what 1 is sent, then read by handler for the
     * toast.
     */
    private String msg;
    // 每次请求第一页（首次加载、搜索、刷新）加一，旧一轮的回复不再追加
    private int generation = 0;

    public CustomerPopupWindow3(OrderListActivity context) {
        super(context);
        mContext = context;
        Init();
    }

    private void Init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mLayoutInflater.inflate(R.layout.pop_customerlist, null);
        ll_empty = mView.findViewById(R.id.ll_empty);
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        tv_total = mView.findViewById(R.id.count);
        etSearch = mView.findViewById(R.id.et_search);

        this.setContentView(mView);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        // 点击面板上方的空白处关闭弹窗
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touches above the top of the ll_pop panel, in root-view coordinates, close the
                // popup on release. Returning true consumes every touch the root view receives.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // 回车搜索，从第一页重新加载
        etSearch.setOnKeyListener((view, keyCode, event) -> {
            // Acts only on ACTION_DOWN, so one Enter press starts one search. Returning false lets
            // the key event continue to the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
                key = etSearch.getText().toString().trim();
                page = 1;
                // Old results are cleared and shown cleared at once. Setting page to 1 starts a
                // new generation, so late replies to the previous search are dropped.
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
            }
            return false;
        });

        // Called before mLoadMoreWrapper exists. This works because the reply reaches handler as a
        // later main-thread message, after Init has finished and the wrapper is set.
        initData();

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        mLoadMoreWrapper = new LoadMoreWrapper(new ChoseCustomerListAdapter3(mContext, dataList));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(5.0F)));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Resets to page 1 and empties the list without notifying. The adapter is refreshed
            // when handler receives the new first page.
            page = 1;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is switched off after one second whether or not the reply has arrived.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        // 滚动加载下一页
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                // Another page exists while fewer rows are shown than total. For example, with
                // total 45 and 20 per page, load-more fetches page 2 at 20 rows and page 3 at 40,
                // then stops at 45.
                if (dataList.size() < total) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // Work moves back to the main thread because page, initData and the
                            // adapter are used there.
                            mContext.runOnUiThread(() -> {
                                page = page + 1;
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

    /**
     * 请求一页客户；结果交给handler：1 失败提示，2 无数据，3 追加数据
     */
    public void initData() {
        // Only page-1 requests open a new round. gen is captured here and returned in arg2 of
        // every reply message.
        if (page == 1) generation++;
        final int gen = generation;
        String lastModifyUserId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", lastModifyUserId);
            jsonObject.put("token", token);
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            jsonObject.put("customerName", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/enterprise-customer/searchListEnterpriseCustomer")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        // Callbacks run on an OkHttp worker thread, so nothing here touches views; every result
        // goes through handler.
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.obtainMessage(1, 0, gen).sendToTarget();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = response.body().string();
                System.out.println(res);
                try {
                    JSONObject json_all = new JSONObject(res);
                    // A reply with a non-success HTTP status, or whose JSON cannot be read, sends
                    // no message, so the list and page stay as they were.
                    if (response.isSuccessful()) {
                        if (json_all.getString("code").equals("200")) {
                            int count = json_all.getJSONObject("data").getInt("total");
                            // The count decides between appending (what 3, count in arg1, records
                            // in obj) and the empty view (what 2).
                            if (count > 0) {
                                JSONArray records = json_all.getJSONObject("data").getJSONArray("records");
                                handler.obtainMessage(3, count, gen, records).sendToTarget();
                            } else {
                                handler.obtainMessage(2, count, gen).sendToTarget();
                            }
                        } else {
                            msg = json_all.getString("msg");
                            handler.obtainMessage(1, 0, gen).sendToTarget();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the thread that builds the popup, and that thread's Looper runs handleMessage.
     * arg1 carries the total and arg2 the generation of the request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(mContext, CustomerPopupWindow3.this.msg);
                    // 本轮失败的那一页在下次滚动时重新请求
                    if (msg.arg2 == generation && page > 1) page--;
                    break;
                case 2:
                    // The list is hidden rather than cleared, and the next non-empty reply makes
                    // it visible again.
                    total = msg.arg1;
                    showTotal();
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Records from an earlier round are dropped, so a stale page is never mixed
                    // into a new search or refresh.
                    if (msg.arg2 != generation) break;
                    total = msg.arg1;
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // customerId, customerName and customerType must be present. If one is
                            // missing, the map is still added with the keys read before it; a
                            // missing customerPhone just gives an empty string.
                            map.put("customerId", jsonArray.getJSONObject(i).getString("customerId"));
                            map.put("customerName", jsonArray.getJSONObject(i).getString("customerName"));
                            map.put("customerType", jsonArray.getJSONObject(i).getString("customerType"));
                            map.put("customerPhone", jsonArray.getJSONObject(i).optString("customerPhone"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    showTotal();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void showTotal() {
        // An empty key gives the plain total; otherwise the count is shown with the search text in
        // quotes.
        if (key.equals("")) {
            tv_total.setText("客户总数：" + total);
        } else {
            tv_total.setText("搜索到" + total + "个与 \u201c" + key + "\u201d 相关客户");
        }
    }
}
