/*
 * Shows a paged list of stock change records fetched by POST from one of two server endpoints: a
 * plain list when isSearch is true, or a filtered search when it is false. getRecordList builds
 * the JSON body from shared fields: the page counter current, size, the filters and the stored
 * credentials. It then enqueues the request, and its background callback reports back to handler
 * only by message code. handler appends each page to dataList, which the adapter also holds, and
 * refreshes mLoadMoreWrapper. Pull-to-refresh, the search popup and scrolling each reset or
 * advance current before calling getRecordList, and the loadMore flag holds back further scroll
 * requests until the last one has been handled.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.RecordListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.PopWindow;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * 库存变化记录搜索
 */
public class InventoryRecordListActivity extends BaseActivity {
    private String TAG = "----------InventoryRecordListActivity";
    private LinearLayout ll_chose,ll_empty;
    private TextView tv_total,tv_context,tv;
    private Button confirm, reset;
    private PopWindow popWindow;
    private boolean is = false;
    private boolean ref = false;
    /**
     * Record count reported by the server, written on the callback thread before a message is
     * sent. onLoadMore compares it with dataList.size() to decide whether another page exists.
     */
    private int total;
    /**
     * One-based page number sent as "current". It is reset to 1 on refresh and on a new search,
     * raised by one for each load-more, and lowered again by handler cases 1 and 4 when that page
     * fails.
     */
    private int current = 1;
    /**
     * Page size sent as "size". With 20, page 3 asks for records 41 to 60.
     */
    private int size = 20;
    /**
     * The same list object is handed to RecordListAdapter, so clearing or adding here changes what
     * the adapter shows after the next notify.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * User ids picked on another screen, sent as searchUserIdList. The list stays empty until
     * onActivityResult fills it.
     */
    private List<String> listId = new ArrayList<>();
    private JSONArray jsonArray;
    private LoadingDialogUtil load;
    private LoadMoreWrapper mLoadMoreWrapper;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * bDate and fDate start empty and are sent as searchBeforeDate and searchAfterDate in search
     * mode.
     */
    private String userId, token, msg, bDate = "", fDate = "";
    private RecordListAdapter adapter;
    /**
     * Chooses the endpoint in getRecordList. True requests the plain list with no filters, and
     * false requests the search with product, user and date filters.
     */
    private boolean isSearch = true;
    private String firstName = "";
    private String twoName;
    private String proName="";
    private String proNumber="";

    /**
     * Gate that allows only one load-more at a time. onLoadMore clears it, and handler cases 1, 3
     * and 4 set it back to true.
     */
    private boolean loadMore = true;
    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // The dialog stays up until the first handler message; every handler case dismisses it.
        load.show();
        setTitle("库存记录");

        Intent intent = getIntent();
        proName = intent.getStringExtra("proName");
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        ll_chose = findViewById(R.id.ll_chose);
        ll_empty = findViewById(R.id.ll_empty);
        tv_total = findViewById(R.id.tv_total);
        tv_context = findViewById(R.id.tv_context);
        tv= findViewById(R.id.tv);
        confirm = findViewById(R.id.confirm);
        reset = findViewById(R.id.reset);

        // An empty product name from the caller lists all records. A non-empty one starts in
        // search mode, so the very first request is already filtered by that name. The extra must
        // be present, because equals is called on it.
        if (proName.equals("")){
            isSearch=true;
        }else {
            isSearch=false;
        }

        //搜索框监听
        popWindow = new PopWindow(this, (proName,proNumber, bDate, fDate) -> {
            isSearch = false;
            popWindow.dismiss();
            System.out.println("搜索开始，关闭窗口！");
            System.out.println("text1=====" + proName);

            this.proName = proName;
            this.proNumber = proNumber;
            this.bDate = bDate;
            this.fDate = fDate;
            current = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            getRecordList();
        });
        //添加pop窗口关闭事件
        popWindow.setOnDismissListener(new poponDismissListener());

        //搜索内容
        ll_chose.setOnClickListener(view -> {
            // Toggles the filter popup. While it is shown, the window is dimmed to 0.7 alpha;
            // poponDismissListener restores 1.0 however the popup closes.
            if (!popWindow.isShowing()) {
                is = true;
                popWindow.showPopupWindow(ll_chose);
                //设置背景色
                backgroundAlpha(0.7f);
            } else {
                is = false;
                backgroundAlpha(1.0f);
                popWindow.dismiss();
            }
        });

        //列表数据获取
        getRecordList();

        //下拉刷新
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));


        adapter = new RecordListAdapter(this, dataList);
        // The adapter is wrapped so the list can carry a load-state footer, and all notify and
        // state calls go to the wrapper.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));

        mRecyclerView.setAdapter(mLoadMoreWrapper);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps the current mode and filters, starts again at page 1 and clears
                // the rows before refetching.
                current = 1;
                dataList.clear();
                getRecordList();
                mLoadMoreWrapper.setLoadStateNotify(2);
                // The spinner is stopped after a fixed 1000 ms, whether or not the response has
                // arrived by then.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        //上滑拉动事件.
        mRecyclerView.addOnScrollListener(new OnScrollListener() {

            @Override
            public void onLoadMore() {
                // Only one load-more runs at a time. The flag stays false until handler case 1, 3
                // or 4 sets it back, so scroll events in between do nothing.
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // Example: with total 45 and size 20, dataList holds 40 after two pages, so 40
                    // < 45 asks for page 3. After page 3 it holds 45, so the else branch sets
                    // state 3 and sends no request, and loadMore stays false.
                    if (dataList.size() < total) {
                        // The page is requested after a 1000 ms delay. The timer cancels itself
                        // inside its only task, and the work is moved back with runOnUiThread
                        // because current, getRecordList and the wrapper are used on the main
                        // thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(() -> {
                                    // The page number is raised before the request. If the request
                                    // fails, handler lowers it again so the same page is retried.
                                    current = current + 1;
                                    getRecordList();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }


                }

            }
        });

    }

    //获取用户
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result code 200 is handled. The extras carry the id list and
        // one or two display names.
        if (requestCode == 100 && resultCode == 200) {
            // Replaces the selection. It takes effect only when the next search request is built.
            listId = data.getStringArrayListExtra("list");
            // With two or more ids, the popup label shows the first two names followed by " ...".
            // With zero or one id, it shows firstName alone.
            if (listId.size() > 1) {
                firstName = data.getStringExtra("firstName");
                twoName = data.getStringExtra("twoName");
                System.out.println("firstName===" + firstName);
                System.out.println("twoName===" + twoName);
                popWindow.setTv_change_personal(firstName + "，" + twoName + " ...");

            } else {
                firstName = data.getStringExtra("firstName");
                popWindow.setTv_change_personal(firstName);
            }
            System.out.println("listId===" + listId);
        }
    }

    //获取记录列表
    public void getRecordList() {
        // Plain mode sends only changeUserId, token, current and size. Search mode also sends
        // productName, productNumber, the ids copied from listId (an empty array when none are
        // picked), and both dates. A JSONException is only printed, and the request is still sent
        // with whatever was put before it.
        String url = "";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        try {
            if (isSearch) {
                url = "https://api.stock-platform.example/stock-record/productStockList";
            } else {
                url = "https://api.stock-platform.example/stock-record/productStockSearch";
                data.put("productName", proName);
                data.put("productNumber", proNumber);

                JSONArray jsonipArray = new JSONArray();

                for (int i = 0; i < listId.size(); i++) {
                    jsonipArray.put(listId.get(i));
                }
                data.put("searchUserIdList", jsonipArray);
                data.put("searchBeforeDate", bDate);
                data.put("searchAfterDate", fDate);

            }
            data.put("changeUserId", userId);
            data.put("token", token);
            data.put("current", current);
            data.put("size", size);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, data.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        // enqueue returns at once. The callbacks run on an OkHttp thread, so they touch no views
        // and pass results to handler instead.
        new HTTPSUtils(this).getInstance()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("--------------onFailure--------------" + e.toString());
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept as text for both logging
                        // and parsing.
                        String data1 = response.body().string();
                        System.out.println(TAG + "列表信息=====" + data1);
                        try {
                            JSONObject jsonObject = new JSONObject(data1);
                            // A non-2xx status or unparsable JSON sends 4. A code other than "200"
                            // stores the server msg and sends 1. A total of 0 sends 2, and
                            // anything else sends 3 with the records.
                            if (response.isSuccessful()) {

                                if (jsonObject.getString("code").equals("200")) {
                                    // total is written before the message is sent, so handler
                                    // reads the new value.
                                    total = jsonObject.getJSONObject("data").getInt("total");
                                    // A total of 0 shows the empty view. Otherwise the page's
                                    // records are sent with message 3 for the handler to read.
                                    if (total > 0) {
                                        // The records are parsed again from their text, so the
                                        // handler gets its own JSONArray object.
                                        JSONArray records = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                        handler.obtainMessage(3, records).sendToTarget();
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }

                                } else {
                                    msg = jsonObject.getString("msg");
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                handler.sendEmptyMessage(4);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(4);
                        }


                    }
                });
    }

    /**
     * Runs on the main thread. 1 shows the server message, 2 shows the empty state, 3 appends
     * the latest page to the list, and 4 closes the dialog and reopens load-more after a failed or
     * unreadable request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg here is the Message parameter, so the server text stored by the callback
                    // is read through InventoryRecordListActivity.this.msg.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(InventoryRecordListActivity.this, InventoryRecordListActivity.this.msg);
                    // The failed page is asked for again on the next scroll.
                    if (current > 1) {
                        current--;
                    }
                    loadMore = true;
                    break;
                case 2:
                    load.dismiss();
                    // The empty view replaces the list, and the total shows 0.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    tv_context.setText("总条数");
                    tv_total.setText(total + "");
                    break;
                case 3:
                    load.dismiss();
                    // Each record becomes one map row. productName and changeUsername use
                    // getString, which throws if the key is missing; the catch prints the error
                    // and the row is still added with the keys put before it. The other fields use
                    // opt calls, which give "" or 0 when absent.
                    jsonArray = (JSONArray) msg.obj;
                    tv_context.setText("总条数");
                    tv_total.setText(total + "");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        Map<String, Object> map = new HashMap<>();

                        try {
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("changeUsername", jsonArray.getJSONObject(i).getString("changeUsername"));
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("stockChangeNumber", jsonArray.getJSONObject(i).optString("stockChangeNumber"));
                            map.put("stockCtype", jsonArray.getJSONObject(i).optString("stockCtype"));
                            map.put("stockRecordId", jsonArray.getJSONObject(i).optLong("stockRecordId"));
                            map.put("cancelFlag", jsonArray.getJSONObject(i).optString("cancelFlag"));
                            map.put("relationId", jsonArray.getJSONObject(i).optString("relationId"));
                            map.put("stockCtype", jsonArray.getJSONObject(i).optString("stockCtype"));
                            map.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            map.put("customerUseNumber", jsonArray.getJSONObject(i).optString("customerUseNumber"));
                            map.put("customerUseName", jsonArray.getJSONObject(i).optString("customerUseName"));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Rows are appended. For page 1 the list was cleared beforehand, so that
                        // page replaces any earlier rows.
                        dataList.add(map);

                    }
                    System.out.println("data" + dataList);


                    mLoadMoreWrapper.notifyDataSetChanged();
                    // The list is made visible again in case an earlier empty result had hidden
                    // it.
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    // Reopens the load-more gate after a page has been appended.
                    loadMore = true;
                    break;
                case 4:
                    // Case 4 covers a network failure, a non-2xx status and unreadable JSON. The
                    // page number goes back one so the next scroll retries that page, and page 1
                    // stays at 1.
                    load.dismiss();
                    if (current > 1) {
                        current--;
                    }
                    loadMore = true;
                    break;
            }
        }
    };

    //时间
    private String getTime(Date date) {
        // A new SimpleDateFormat is made on every call, because the class is not thread-safe to
        // share.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole window, from 0.0 (fully transparent) to 1.0 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //pop窗口关闭事件
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        // Supplies the screen layout.
        return R.layout.inventoryrecordlist_activity;
    }


}
