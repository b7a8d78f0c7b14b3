/*
 * Shows a popup list of enterprise customers fetched page by page from a web service, with keyword
 * search, pull-to-refresh, scroll-based load-more, and an "all customers" button that reports a
 * choice back to the OrderStatisticsActivity. Init inflates the views and wires the listeners,
 * then initData posts a JSON request through OkHttp. The OkHttp callback runs off the main thread
 * and passes its results to the handler as messages carrying the total and the generation number.
 * The handler, on the constructing thread, appends rows to dataList, updates the count text and
 * switches between the list and the empty view. page, key, total, dataList and generation are
 * shared by the listeners, initData and the handler, and because the handler only appends, each
 * path that resets page to 1 clears dataList first.
 */
package hdu.com.rmsearch.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.OrderStatisticsActivity;
import hdu.com.rmsearch.adapter.ChoseCustomerListAdapter2;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PopupWindow that owns its own request state and is driven entirely from the
 * OrderStatisticsActivity passed to the constructor, which also receives the selection messages.
 */
public class CustomerPopupWindow2 extends PopupWindow {

    private View mView;

    private Button all;
    private Button btnSearch;
    private LinearLayout ll_empty;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private ChoseCustomerListAdapter2 adapter;
    /**
     * Rows shown by the adapter, one map per customer record; pages are appended here in arrival
     * order.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private OrderStatisticsActivity mContext;
    private TextView tv_total;
    /**
     * Search text sent as customerName; an empty string lists every customer.
     */
    private String key = "";
    /**
     * 1-based page number; load-more raises it and a failed later page lowers it again.
     */
    private int page = 1;
    private int size = 20;

    /**
     * Error text written by the network callback thread and read by the handler when it shows the
     * toast.
     */
    private String msg;
    private boolean is = false;
    /**
     * Server-reported record count, set only by the handler, used by load-more to decide whether
     * more pages exist.
     */
    private int total = 0;
    private boolean search_flag = false;
    private EditText etSearch;
    /**
     * Raised by each page-1 request (first load, search, refresh); replies and pending load-more
     * of an older generation are dropped.
     */
    private int generation = 0;


    public CustomerPopupWindow2(OrderStatisticsActivity context) {
        super(context);
        mContext = context;
      Init();

    }

    private void Init() {

        // Inflated with a null root, so the window size comes from the setWidth and setHeight
        // calls below rather than from layout params.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_customerlist2, null);
        ll_empty = mView.findViewById(R.id.ll_empty);
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        btnSearch = mView.findViewById(R.id.search_btn);
        tv_total = mView.findViewById(R.id.count);
        etSearch = mView.findViewById(R.id.et_search);
        all = mView.findViewById(R.id.all_btn);


        //设置PopupWindow的View：
        this.setContentView(mView);
        //设置PopupWindow弹出窗体的宽：
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopupWindow弹出窗体的高：
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow弹出窗体可点击：
        this.setFocusable(true);
        //设置PopupWindow弹出窗体动画效果：
        this.setAnimationStyle(R.style.popwindow_anim_style);
        //实例化一个ColorDrawable颜色为透明：
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置PopupWindow弹出窗体的背景：
        this.setBackgroundDrawable(dw);
        // Returning true consumes every touch on the root view; a finger lifted above the top of
        // the ll_pop content area counts as tapping outside and closes the popup.
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = mView.findViewById(R.id.ll_pop).getTop();//弹窗内容区域的顶部位置
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });


        etSearch.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so one Enter press starts one search instead of two.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {//修改回车键功能
                // 先隐藏键盘
                SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
                search_flag = true;
                key = etSearch.getText().toString().trim();
                // Resetting page to 1 makes initData raise generation, so replies still in flight
                // for the old key are dropped by the handler.
                page = 1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
            }
            // Returning false lets the key event continue to the EditText's default handling.
            return false;
        });
        //搜索
        btnSearch.setOnClickListener(v -> {
            // Same reset as the Enter-key path: hide the keyboard, take the trimmed key, clear the
            // rows and request page 1.
            SoftKeyboardUtil.hideSoftKeyboard(mContext);
            search_flag = true;
            key = etSearch.getText().toString().trim();
            page = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            initData();
        });

        //全部客户
        all.setOnClickListener(v -> {
            // Sends what=5 with customerId 0 to the activity's handler, then asks the activity to
            // close this popup; no request is made here.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("customerId", 0);
            bundle.putString("customerName", "全部客户");
            msg.setData(bundle);
            msg.what = 5;
            mContext.handler.sendMessage(msg);
            mContext.closeCusPop();
        });



        //下拉刷新
        initData();
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        //上拉加载
        adapter = new ChoseCustomerListAdapter2(mContext, dataList);
        // The RecyclerView gets the wrapper, not the adapter, so notifications go through
        // mLoadMoreWrapper to cover both the rows and its load-more footer.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(5)));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh starts a new generation, so a pending load-more timer or an old reply
            // cannot append to the freshly cleared list.
            page = 1;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after a fixed one second, independent of when the reply
            // arrives.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);

        });
        //滚动加载
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // The wrapper is set to state 1 before checking for more data; the branches below
                // set it to 2 or 3.
                mLoadMoreWrapper.setLoadStateNotify(1);
                // Example: total 45 and 40 rows loaded means a third page is due; with 45 of 45
                // loaded the else branch runs.
                if (dataList.size() < total) {
                    // The generation is captured now, so a search or refresh during the one-second
                    // delay cancels this page.
                    final int gen = generation;
                    // The TimerTask runs on the timer's own thread, so it cancels its timer and
                    // moves the page change and request to the UI thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            mContext.runOnUiThread(() -> {
                                if (gen == generation) {
                                    page++;
                                    initData();
                                }
                                // The wrapper returns to state 2 even when the load was cancelled
                                // by a newer generation.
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


    public void initData() {
        // Only page-1 requests start a generation; later pages share the generation of the page 1
        // they extend.
        if (page == 1) generation++;
        final int gen = generation;
        // userId and token come from shared preferences, each defaulting to an empty string.
        String lastModifyUserId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");//数据类型为json格式，
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", lastModifyUserId);
            jsonObject.put("token", token);
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            // page, size and key are read when the request is built, so later changes to them
            // don't affect this request.
            jsonObject.put("customerName", key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============page=" + page + ", size=" + size + ", customerName=" + key);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.vendor.example/enterprise-customer/searchListEnterpriseCustomer")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // A client is obtained from HTTPSUtils on every call.
        OkHttpClient okHttpClient = new HTTPSUtils(mContext).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                // arg2 carries this request's generation so the handler can tell whether the
                // failure belongs to the current list.
                handler.obtainMessage(1, 0, gen).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //解析数据
                String data = response.body().string();
                System.out.println(data);
                try {
                    JSONObject jsonObject1 = new JSONObject(data);
                    // The body is parsed before the status check, so a non-JSON body ends in the
                    // JSONException catch. A non-2xx reply posts code 1.
                    if (response.isSuccessful()) {
                        // The code field is compared as a string, so the service's numeric-looking
                        // code must match "200" exactly.
                        if (jsonObject1.getString("code").equals("200")) {
                            // total travels with the message and is stored by the handler,
                            // because load-more compares it with dataList.size().
                            int count = jsonObject1.getJSONObject("data").getInt("total");
                            // A count of zero or less takes the empty-list path instead of reading
                            // records.
                            if (count > 0) {

                                // records is copied by re-parsing its text, and each response
                                // carries its own array to the handler.
                                JSONArray records = new JSONArray(jsonObject1.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(3, count, gen, records).sendToTarget();

                            } else {
                                handler.obtainMessage(2, count, gen).sendToTarget();
                            }
                        } else {
                            // The server's own msg text is shown in the toast.
                            msg = jsonObject1.getString("msg");
                            handler.obtainMessage(1, 0, gen).sendToTarget();

                        }
                    } else {
                        msg = "请求失败";
                        handler.obtainMessage(1, 0, gen).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.obtainMessage(1, 0, gen).sendToTarget();
                }


            }
        });
    }


    /**
     * Field initializers run before the constructor body, so this handler exists before Init()
     * starts the first request. Handler() binds to the constructing thread's looper, so the OkHttp
     * callback passes its results in the message (only msg is stored in a field), and views are
     * touched only on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message codes: 1 is a failure, 2 is an empty result, 3 carries a JSONArray of
            // records in obj; arg1 is the total and arg2 the generation.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //获取失败
                    ToastUtils.showShortToastCenter(mContext, CustomerPopupWindow2.this.msg);
                    // A failed page of the current generation is asked for again on the next scroll.
                    if (msg.arg2 == generation && page > 1) page--;
                    // Example: page 3 fails while current, so page drops to 2 and the next scroll
                    // requests 3 again; a page-1 failure leaves page at 1.
                    break;
                case 2:
                    // An empty result from an older search or refresh is ignored, leaving the
                    // current list untouched.
                    if (msg.arg2 != generation) break;
                    total = msg.arg1;
                    tv_total.setText("客户总数：" + total);
                    //判断是否是搜索
                    if (search_flag = !key.equals("")) {
                        tv_total.setText("搜索到" + total + "个与 " + "“" + key + "”" + " 相关客户");
                    }
                    // With no records the list is hidden and the empty view shown; case 3 reverses
                    // this.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // A stale page is dropped here, so rows from an older key never mix into the
                    // current list.
                    if (msg.arg2 != generation) break;
                    total = msg.arg1;
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Each record becomes one map; getString throws if a field is missing, and the
                    // map is still added with only the fields read before the failure.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("customerId", jsonArray.getJSONObject(i).getString("customerId"));
                            map.put("customerName", jsonArray.getJSONObject(i).getString("customerName"));
                            map.put("customerType", jsonArray.getJSONObject(i).getString("customerType"));
                            // optString yields an empty string when customerPhone is absent, so a
                            // missing phone does not end that row early.
                            map.put("customerPhone", jsonArray.getJSONObject(i).optString("customerPhone"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Rows are only appended; for page 1 the list was cleared by whoever reset
                        // page.
                        dataList.add(map);
                    }

                    // Unlike case 2, search_flag is read here, not assigned; it is true after a
                    // search action or after an empty result for a non-empty key.
                    if (search_flag && !key.equals("")) {
                        tv_total.setText("搜索到" + total + "个与 " + "“" + key + "”" + " 相关客户");
                    } else {
                        tv_total.setText("客户总数：" + total);
                    }
                    // Notifying the wrapper redraws the rows and the footer together; the list
                    // view is then made visible in case an earlier empty result hid it.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);

                    break;
            }
        }
    };

}
