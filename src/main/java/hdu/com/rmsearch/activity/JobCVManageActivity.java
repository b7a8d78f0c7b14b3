/*
 * Shows two paged lists on one screen. The first holds resume records (resumeId, name, phone and
 * others) fetched by getList; the second holds post records (postId, position, resumeCount and
 * others) fetched by initData. Each list has its own RecyclerView, LoadMoreWrapper, swipe refresh
 * and page counter. The open and close tabs reload one list from page 1, while pull-to-refresh and
 * scrolling to the bottom reload or extend the list on screen. Both requests store the response's
 * total and records in fields and post a message code to handler, which fills the list, picks what
 * is visible and dismisses the loading dialog.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.JobAsteriskCVListAdapter;
import hdu.com.rmsearch.adapter.JobRecruitCVListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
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

public class JobCVManageActivity extends BaseActivity {
    /**
     * Prefixed to every raw response body that the request callbacks print.
     */
    private String TAG = "--------JobCVManageActivity----------";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout2;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView2;
    private JobAsteriskCVListAdapter adapter;
    private JobRecruitCVListAdapter adapter2;
    private LoadMoreWrapper mLoadMoreWrapper;
    private LoadMoreWrapper mLoadMoreWrapper2;
    /**
     * Rows of the first list, one map per record built by handler message 2. The adapter holds
     * this same list, so every change must be followed by a notify on mLoadMoreWrapper.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Rows of the second list, filled by handler message 4 and notified through mLoadMoreWrapper2.
     */
    private List<Map<String, Object>> dataList2 = new ArrayList<>();
    private LoadingDialogUtil load;//加载dialog
    /**
     * Page number that getList sends. Tab clicks, pull-to-refresh and onResume reset it to 1, and
     * load-more increases it.
     */
    private int current = 1;
    /**
     * Page size for both requests. With a total of 45, pages 1 to 3 bring 20, 40 and then 45 rows;
     * after that, 45 < 45 fails and load-more sets state 3.
     */
    private int size = 20;
    /**
     * Total record count from getList's last reply, which load-more compares with dataList.size().
     */
    private int total;
    /**
     * Total record count from initData's last reply, which load-more compares with
     * dataList2.size().
     */
    private int total2;
    /**
     * Page number that initData sends for the second list.
     */
    private int page = 1;
    /**
     * Records of the latest getList page. The callback assigns it before sending message 2, and
     * the handler then reads it.
     */
    private JSONArray jsonArray;
    /**
     * Records of the latest initData page, handed to handler message 4 in the same way.
     */
    private JSONArray array;
    /**
     * Text that message 1 shows: the server's msg when code is not "200", otherwise a fixed
     * network or parse failure text.
     */
    private String msg;
    private TextView tv_no;
    private boolean is = false;
    private LinearLayout open;
    private LinearLayout close;
    private TextView tv_open;
    private TextView tv_close;
    /**
     * Tab underlines. onResume reads v2's visibility to tell whether the close tab is selected.
     */
    private View v1;
    private View v2;

    @Override
    protected int getLayoutId() {
        return R.layout.recruit_list_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("简历管理");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // The dialog stays up until the handler dismisses it, which every message 1 to 4 does.
        load.show();
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout2 = findViewById(R.id.swipe_refresh_layout2);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView2 = findViewById(R.id.recycler_view2);
        tv_no = findViewById(R.id.tv_no);
        open = findViewById(R.id.open);
        close = findViewById(R.id.close);
        tv_open = findViewById(R.id.tv_open);
        tv_close = findViewById(R.id.tv_close);
        v1 = findViewById(R.id.v_o);
        v2 = findViewById(R.id.v_c);
        open.setOnClickListener(view -> {
            // The size is taken before clear() so that notifyItemRangeRemoved gets the real count
            // of removed rows; after clearing it would be 0.
            int listSize = dataList2.size();
            dataList2.clear();
            mLoadMoreWrapper2.notifyItemRangeRemoved(0, listSize);
            SoftKeyboardUtil.hideSoftKeyboard(JobCVManageActivity.this);
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.INVISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.tab_color));
            tv_close.setTextColor(getResources().getColor(R.color.uncheck));
            load.show();
            // The open tab restarts the second list at page 1. Its message 4 then shows
            // mSwipeRefreshLayout2 and hides the first list.
            page = 1;
            initData();
        });
        close.setOnClickListener(view -> {
            int listSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, listSize);
            SoftKeyboardUtil.hideSoftKeyboard(JobCVManageActivity.this);
            v2.setVisibility(View.VISIBLE);
            v1.setVisibility(View.INVISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.uncheck));
            tv_close.setTextColor(getResources().getColor(R.color.tab_color));
            load.show();
            // The close tab restarts the first list at page 1 through getList, and message 2 makes
            // it the visible one.
            current = 1;
            getList();
        });

        // 设置圆圈旋转时的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new JobAsteriskCVListAdapter(this, dataList);
        // The wrapper, not the inner adapter, is set on the RecyclerView and receives all notify
        // calls.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // 下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            //处理下拉刷新的任务
            current = 1;
            // The list is cleared before the request because message 2 appends rows instead of
            // replacing them.
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            getList();
            // This runs as soon as the request is enqueued, before any reply arrives.
            mLoadMoreWrapper.setLoadStateNotify(2);

            //设置一个定时器来隐藏圆圈
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        //滑到底部加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // The loading state is set before the check, so the else branch below replaces it
                // with 3 when nothing is left.
                mLoadMoreWrapper.setLoadStateNotify(1);
                if (dataList.size() < total) {
                    // The one-shot Timer waits 1000 ms on its own thread and cancels itself in
                    // run(). It then moves to the UI thread to change current and call getList,
                    // because getList is also called from UI callbacks.
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                current++;
                                getList();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    };
                    timer.schedule(task, 1000);
                }else {
                    // Every record up to total is already in dataList.
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });

        // 设置圆圈旋转时的颜色
        mSwipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        // The second list mirrors the first, using page, total2, initData and message 4.
        adapter2 = new JobRecruitCVListAdapter(this, dataList2);
        mLoadMoreWrapper2 = new LoadMoreWrapper(adapter2);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView2.setAdapter(mLoadMoreWrapper2);

        // 下拉刷新
        mSwipeRefreshLayout2.setOnRefreshListener(() -> {
            //处理下拉刷新的任务
            page = 1;
            // Cleared first because message 4 appends to dataList2.
            dataList2.clear();
            mLoadMoreWrapper2.notifyDataSetChanged();
            initData();
            mLoadMoreWrapper2.setLoadStateNotify(2);

            //设置一个定时器来隐藏圆圈
            mSwipeRefreshLayout2.postDelayed(() -> {
                if (mSwipeRefreshLayout2 != null && mSwipeRefreshLayout2.isRefreshing()) {
                    mSwipeRefreshLayout2.setRefreshing(false);
                }
            }, 1000);
        });

        //滑到底部加载更多
        mRecyclerView2.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper2.setLoadStateNotify(1);
                // Compares against total2, which initData's last reply stored.
                if (dataList2.size() < total2) {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                page++;
                                initData();
                                mLoadMoreWrapper2.setLoadStateNotify(2);
                            });
                        }
                    };
                    // After 1000 ms the timer increases page and fetches the next page of the
                    // second list on the UI thread.
                    timer.schedule(task, 1000);
                }else {
                    mLoadMoreWrapper2.setLoadStateNotify(3);
                }
            }
        });

        // The first load fetches page 1 of the second list, and its reply dismisses the dialog
        // shown earlier.
        initData();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * switch below runs there and may touch views. The request callbacks run on OkHttp's
     * background thread and reach the UI only through these message codes and the shared fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A code other than "200", or a failed request. Show msg.
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobCVManageActivity.this, JobCVManageActivity.this.msg);
                    break;
                // Appends the latest page to dataList, shows the first list and hides the second
                // list and the empty text.
                case 2:
                    tv_no.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // optString gives "" for a missing key. The reply's "resuintoId" is
                            // stored under the map key "resumeId".
                            map.put("resumeId", jsonArray.getJSONObject(i).optString("resuintoId"));
                            map.put("position", jsonArray.getJSONObject(i).optString("position"));
                            map.put("salary", jsonArray.getJSONObject(i).optString("salary"));
                            map.put("name", jsonArray.getJSONObject(i).optString("name"));
                            map.put("phone", jsonArray.getJSONObject(i).optString("contactValue"));
                            map.put("topDegree", jsonArray.getJSONObject(i).optString("topDegree"));
                            map.put("workAge", jsonArray.getJSONObject(i).optString("workAge"));
                            map.put("jobHunt", jsonArray.getJSONObject(i).optString("jobHunt"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + dataList);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    load.dismiss();
                    break;
                // Either request sends this when its total is 0. Both lists are hidden and tv_no
                // is shown.
                case 3:
                    tv_no.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    load.dismiss();
                    break;
                // Appends the latest page to dataList2, then shows the second list and hides the
                // first.
                case 4:
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // Unlike optString, getString throws when postId or position is
                            // missing; the catch then appends a map without them.
                            map.put("postId", array.getJSONObject(i).getString("postId"));
                            map.put("position", array.getJSONObject(i).getString("position"));
                            map.put("salary", array.getJSONObject(i).optString("salary"));
                            map.put("enterpriseName", array.getJSONObject(i).optString("enterpriseName"));
                            map.put("deleteFlag", array.getJSONObject(i).optString("deleteFlag"));
                            map.put("expirationDate", array.getJSONObject(i).optString("expirationDate"));
                            map.put("createDate", array.getJSONObject(i).optString("createDate"));
                            map.put("resumeCount", array.getJSONObject(i).optString("resumeCount"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList2.add(map);
                    }
                    System.out.println("data==" + dataList2);
                    mLoadMoreWrapper2.notifyDataSetChanged();
                    tv_no.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    load.dismiss();
                    break;
            }
        }
    };

    //收藏的投递简历列表
    public void getList() {
        // userId and token come from shared preferences, with "" when they are absent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobCVManageActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobCVManageActivity.this).getData("token", "");
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        // The body is JSON of the form {"userId": ..., "page": current, "size": 20}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("page", current);
            obj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("请求参数============" + obj);
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-resume-into/collectionForumResumeIntoList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(JobCVManageActivity.this);
        OkHttpClient okHttpsClient = httpsUtils.getInstance();
        Call call = okHttpsClient.newCall(request);
        // The callbacks run off the UI thread, so the results travel through fields and handler
        // instead of touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check. A non-2xx reply whose body is not JSON
                // therefore lands in the catch and shows the parse-failure text, not the network
                // one.
                String data = response.body().string();
                System.out.println(TAG + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A non-2xx HTTP status sends message 1 with a failure text.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // total is stored even when it is 0, so load-more sees 0 and sets
                            // state 3.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if(total > 0){
                                // The records are copied into a new JSONArray through a toString
                                // round trip and kept in jsonArray for message 2.
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            }else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }

            }
        });

    }

    /**
     * Follows the same flow as getList, but uses page, a different endpoint, total2 and array, and
     * sends message 4 on success.
     */
    public void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobCVManageActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobCVManageActivity.this).getData("token", "");
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("page", page);
            obj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("请求参数============" + obj);
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-resume-into/forumResumeIntoEnterprisePostList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(JobCVManageActivity.this);
        OkHttpClient okHttpsClient = httpsUtils.getInstance();
        Call call = okHttpsClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                System.out.println(TAG + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Stored for load-more on the second list, which compares it with
                            // dataList2.size().
                            total2 = jsonObject.getJSONObject("data").getInt("total");
                            if(total2 > 0){
                                // The copied records stay in array until handler message 4 reads
                                // them.
                                array = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            }else {
                                // An empty second list uses the same message 3 as getList, which
                                // hides both lists.
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the resume list from page 1 only while the "close" tab is selected. v2 is
        // assigned in main(), which must have run before this. The list is cleared and the view
        // notified, and message 2 refreshes the view once the response arrives.
        if (v2.getVisibility() == View.VISIBLE) {
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            current = 1;
            getList();
        }
    }
}
