/*
 * Shows a paged list of the signed-in user's enterprise applications, fetched 20 records at a time
 * with the userId and token kept in shared preferences. initData posts the current page. Its
 * background OkHttp callback builds rows, hands them to the UI thread and signals handler, which
 * redraws the list, shows the empty view or toasts a server message. Pull-to-refresh and every
 * resume after the first reset page to 1, clear the rows and bump generation before reloading,
 * while load-more waits a second and then increments page. Requests and delayed loads capture
 * generation, and their results are dropped if it has changed, so a stale page cannot land in a
 * fresh list.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.MessageAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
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

public class MessageListActivity extends BaseActivity {


    /**
     * Prefix printed before each raw response body.
     */
    private String TAG = "----------------MessageListActivity------------------";

    /**
     * Rows shown by MessageAdapter, one map per record. The adapter reads this same list, so it is
     * only changed on the UI thread, and each change is followed by a notify on the wrapper.
     */
    private List<Map<String, Object>> dataList;
    private MessageAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Wraps adapter and adds a footer whose state is set through setLoadStateNotify. Every notify
     * goes through the wrapper rather than the inner adapter.
     */
    private LoadMoreWrapper mLoadMoreWrapper;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingDialogUtil load;
    /**
     * 1-based page sent in the next request. Reloads set it back to 1, and each load-more adds
     * one.
     */
    private int page = 1;
    /**
     * Server error text stored by the callback for the case 3 toast.
     */
    private String msg;
    /**
     * Record count reported by the server. It stays 0 until the first successful reply, so before
     * that load-more always shows the "all loaded" footer.
     */
    private int total;
    /** Bumped whenever the list is reloaded from page 1, so older responses are dropped. */
    private int generation = 0;
    private LinearLayout ll_empty;

    /**
     * False until the first onResume, so the load already started in main is not repeated. Every
     * later resume reloads from page 1.
     */
    private boolean resumed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("企业消息 ");

        // The dialog stays up until a response, a failure or a handler message dismisses it.
        load = new LoadingDialogUtil(this);
        load.show();

        dataList = new ArrayList<>();

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        //设置下拉刷新样式
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        //初始化Adapter并传入数据，并作为参数传给LoadMoreWrapper
        adapter = new MessageAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        //设置数据
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        /**
         * 下拉刷新监听
         */
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // The rows are cleared and the wrapper notified before generation is bumped and the
            // request starts. Any in-flight reply or pending load-more from before the refresh is
            // then discarded instead of being appended.
            page = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            generation++;
            initData();
            // The footer is set as soon as the request is queued; the reply arrives later.
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is hidden after a fixed 1000 ms, whether or not the request has
            // finished.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    {
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                }
            }, 1000);
        });

        /**
         * 添加上拉加载的监听，在我们把数据加载完成以后，需要进行footview的状态修改
         */
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                //已加载的数据少于总数时才进行加载更多
                if (dataList.size() < total) {
                    // Captured so that a refresh during the one-second delay cancels this load.
                    // For example, gen is 3, a refresh makes generation 4, and the task returns
                    // without touching page.
                    final int gen = generation;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer fires once, and cancelling it here ends its background
                            // thread.
                            timer.cancel();
                            // page and initData are only touched on the UI thread, the same thread
                            // that resets them on refresh.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (gen != generation) return;
                                    page++;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                }
                            });

                        }
                    }, 1000);
                } else {
                    // Footer state 3 means everything is loaded, for example 40 rows with total
                    // 40.
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });

        initData();


    }

    private void initData() {
        // Both values default to an empty string when nothing is stored.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("page", page);
            // The size is sent as the string "20", while page is sent as a number.
            jsonObject.put("size", "20");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 请求体中含有token，只打印页码
        System.out.println("========" + page);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/into-eapply/userFindJoinEnterprise")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // The generation at send time is checked again on the UI thread before rows are added.
        final int gen = generation;
        HTTPSUtils httpsUtils = new HTTPSUtils(MessageListActivity.this);
        OkHttpClient client = httpsUtils.getInstance();
        Call call = client.newCall(request);
        //执行请求操作，加入回调函数
        call.enqueue(new Callback() {
            // 必须重写的两个方法onFailure，onResponse,其中一个请求失败，另一个会回调
            @Override
            public void onFailure(Call call, IOException e) {

                System.out.println("--------------onFailure--------------" + e.toString());
                // A failure only dismisses the dialog and toasts. page keeps its incremented value
                // and the footer is left as it was.
                runOnUiThread(() -> {
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MessageListActivity.this, "网络连接失败");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both printing and
                // parsing.
                String responseData = response.body().string();
                load.dismiss();
                System.out.println(TAG + responseData);
                //将服务器返回的数据转换为Json对象
                JSONObject data;
                try {
                    data = new JSONObject(responseData);
                    // For a non-2xx status nothing is posted, and JSON errors are only printed, so
                    // the list stays as it was.
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        if (data.getString("code").equals("200")) {

                            JSONArray jsonArray = new JSONArray(data.getJSONObject("data").getJSONArray("records").toString());
                            // Written on the callback thread and read by onLoadMore on the UI
                            // thread.
                            total = data.getJSONObject("data").getInt("total");

                            // An empty page posts 2, which shows the empty view only when no rows
                            // are loaded.
                            if (jsonArray.length() > 0) {
                                // Rows are collected into a local list, so dataList is never
                                // touched off the UI thread.
                                List<Map<String, Object>> rows = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    // applyId, applyNote and applyType use getString, so if one is
                                    // missing a JSONException aborts the whole page. The opt
                                    // fields fall back to an empty string.
                                    map.put("applyId", jsonArray.getJSONObject(i).getString("applyId"));
                                    map.put("applyNote", jsonArray.getJSONObject(i).getString("applyNote"));
                                    map.put("applyType", jsonArray.getJSONObject(i).getString("applyType"));
                                    map.put("enterpriseId", jsonArray.getJSONObject(i).optString("enterpriseId"));
                                    map.put("enterpriseName", jsonArray.getJSONObject(i).optString("enterpriseName"));
                                    map.put("handleFlag", jsonArray.getJSONObject(i).optString("handleFlag"));
                                    map.put("resultNote", jsonArray.getJSONObject(i).optString("resultNote"));
                                    map.put("result", jsonArray.getJSONObject(i).optString("result"));
                                    // The image field eimage1 is stored under the key "url".
                                    map.put("url", jsonArray.getJSONObject(i).optString("eimage1"));
                                    rows.add(map);
                                }
                                // This callback runs off the main thread, so the rows are added
                                // and the views updated on the UI thread.
                                runOnUiThread(() -> {
                                    if (gen != generation) return;
                                    dataList.addAll(rows);
                                    // The handler runs on the main thread, and case 1 refreshes
                                    // the list and hides the empty view.
                                    handler.sendEmptyMessage(1);
                                });
                            } else {
                                // This message is not checked against generation. It changes the
                                // views only while dataList is empty.
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // msg is set before the message is sent, so the handler reads the new
                            // text.
                            msg = data.getString("msg");
                            handler.sendEmptyMessage(3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * activity, which is the main thread, so every case may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;
                case 2:
                    load.dismiss();
                    // A later empty page keeps the rows already shown. Only an empty list switches
                    // to the empty view.
                    if (dataList.isEmpty()) {
                        mRecyclerView.setVisibility(View.GONE);
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    load.dismiss();
                    // Qualified with the activity, because the parameter msg shadows the field.
                    ToastUtils.showShortToastCenter(MessageListActivity.this, MessageListActivity.this.msg);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume after the first reloads from page 1, with the same clear, notify and
        // generation bump as pull-to-refresh.
        if (resumed) {
            page = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            generation++;
            initData();
        } else {
            resumed = true;
        }
    }
}
