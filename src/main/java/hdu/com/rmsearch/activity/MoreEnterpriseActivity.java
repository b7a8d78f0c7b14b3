/*
 * Shows a paged list of newly listed enterprises, fetched 20 per page without any user
 * credentials. initData posts page and size. The background OkHttp callback only posts messages to
 * handler, and handler parses records into dataList on the main thread, toasts errors and rolls
 * back page after a failed load-more. The loadMore flag lets one load-more run at a time: it is
 * cleared when a load-more starts and set again by handler cases 1, 3 and 4. Pull-to-refresh
 * resets page to 1 and clears the rows before reloading.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EnterpriseFindAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.listener.OnScrollListener;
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

public class MoreEnterpriseActivity extends BaseActivity {

    /**
     * Prefix printed before each raw response body.
     */
    private String TAG = "MoreEnterpriseActivity-----------";

    private EnterpriseFindAdapter adapter;
    /**
     * Rows shown by EnterpriseFindAdapter. They are appended only in handler case 3, on the main
     * thread.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LoadMoreWrapper mLoadMoreWrapper;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based page for the next request. Handler cases 1 and 4 step it back after a failed
     * load-more.
     */
    private int page = 1;
    /**
     * Error text set by the callback and shown by the case 1 toast.
     */
    private String msg = "";
    /**
     * Record count reported by the server. Load-more compares dataList.size() with it, and a value
     * of 0 hides the list.
     */
    private int total;
    /**
     * Gate for scroll-triggered loading. It is cleared when a load-more begins and set back to
     * true by the handler once the request ends. Repeated scroll callbacks therefore start no second request
     * meanwhile.
     */
    private boolean loadMore = true;

    @Override
    protected int getLayoutId() {
        return R.layout.more_enterprise_activity;
    }

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        //设置下拉刷新样式
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        //初始化Adapter并传入数据，并作为参数传给LoadMoreWrapper
        adapter = new EnterpriseFindAdapter(MoreEnterpriseActivity.this, dataList, "search");
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        //设置数据
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        /**
         * 下拉刷新监听
         */
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // The rows are cleared at once, and the new first page fills the list when its reply
            // reaches the handler.
            page = 1;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is hidden after a fixed 1000 ms, regardless of the request.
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

                // While the flag is false, further scroll callbacks do nothing.
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    System.out.println("size===" + dataList.size());
                    System.out.println("total===" + total);
                    //已加载的数据少于总数时才进行加载更多
                    if (dataList.size() < total) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // page is incremented before initData, so the request
                                        // carries the next page.
                                        page++;
                                        initData();
                                        mLoadMoreWrapper.setLoadStateNotify(2);
                                    }
                                });
                            }
                        }, 1000);
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }

            }
        });
        initData();
    }

    private void initData() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("size", "20");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("jsonObject=====" + jsonObject);
        // The page is captured at send time, so the handler can tell whether the failed request is
        // still the current page.
        final int requestPage = page;
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/enterprise/findNewEnterpriseList")
                .post(body)
                .build();

        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        OkHttpClient client = httpsUtils.getInstance();
        Call call = client.newCall(request);
        //执行请求操作，加入回调函数
        call.enqueue(new Callback() {
            // 必须重写的两个方法onFailure，onResponse,其中一个请求失败，另一个会回调
            @Override
            public void onFailure(Call call, IOException e) {

                System.out.println("--------------onFailure--------------" + e.toString());
                // Set on the callback thread before posting, so case 1 toasts this text.
                msg = "网络连接失败，请稍后重试";
                // Case 1 receives the failed page in arg1.
                handler.obtainMessage(1, requestPage, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println(TAG + responseData);
                //将服务器返回的数据转换为Json对象
                JSONObject data;
                try {
                    data = new JSONObject(responseData);
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        if (data.getString("code").equals("200")) {
                            total = data.getJSONObject("data").getInt("total");
                            // A zero total hides the list through case 2. Otherwise the records go
                            // to the handler.
                            if (total > 0) {
                                JSONArray records = new JSONArray(data.getJSONObject("data").getJSONArray("records").toString());
                                // The raw array is passed as obj, and its records are turned into
                                // rows on the main thread.
                                handler.obtainMessage(3, records).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            msg = data.getString("msg");
                            handler.obtainMessage(1, requestPage, 0).sendToTarget();
                        }
                    } else {
                        // A non-2xx status goes to case 4, which rolls back page without a toast.
                        handler.obtainMessage(4, requestPage, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled like a bad status.
                    handler.obtainMessage(4, requestPage, 0).sendToTarget();
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(MoreEnterpriseActivity.this, MoreEnterpriseActivity.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (msg.arg1 == page && page > 1) page--;
                    // Reopens scroll loading after the failed request.
                    loadMore = true;
                    break;
                case 2:
                    // Hides the whole refresh layout, list included, when the server reports no
                    // records.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    // One row is built per record in order and appended after the existing rows.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // eimage1 and enterpriseId are required. If one is missing, the
                            // exception is caught and the record is skipped.
                            map.put("url", jsonArray.getJSONObject(i).getString("eimage1"));
                            map.put("enterpriseId", jsonArray.getJSONObject(i).getString("enterpriseId"));
                            map.put("enterpriseName", jsonArray.getJSONObject(i).optString("enterpriseName"));
                            map.put("city", jsonArray.getJSONObject(i).optString("city"));
                            map.put("address", jsonArray.getJSONObject(i).optString("address"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Skips adding this partly filled map.
                            continue;
                        }
                        dataList.add(map);
                    }
                    System.out.println("data" + dataList);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Shows the layout again in case an earlier zero-total reply hid it.
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    // The next scroll may start another load-more.
                    loadMore = true;
                    break;
                case 4:
                    // For example, if the page 3 request fails while page is 3, page drops to 2
                    // and the next scroll asks for page 3 again. If a refresh has already reset
                    // page to 1, arg1 3 does not match and page is left alone.
                    if (msg.arg1 == page && page > 1) page--;
                    loadMore = true;
                    break;
            }
        }
    };

}
