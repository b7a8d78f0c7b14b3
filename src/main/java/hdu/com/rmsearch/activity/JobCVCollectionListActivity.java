/*
 * Shows a paged, searchable list of collected resumes that the user can refresh by pulling down,
 * continue by scrolling, or reset with a "ref" broadcast. main wires up the views and starts the
 * first fetch. getList posts the page number, page size and search key as JSON on an OkHttp
 * background thread. The callback stores total, records and any error text in fields, then sends a
 * message code to handler. handler, on the main thread, appends rows to dataList (shared with the
 * adapter), shows the empty view or shows a toast.
 */
package hdu.com.rmsearch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.CollectionCVListAdapter;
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
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobCVCollectionListActivity extends BaseActivity{
    private String TAG = "--------JobCVCollectionListActivity----------";
    private RecyclerView mRecyclerView;
    private CollectionCVListAdapter adapter;
    /**
     * Rows shared with CollectionCVListAdapter; handler case 2 only appends, so every new search
     * or refresh must clear this first.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Page number sent as "page", starting at 1; reset on search, refresh and broadcast, and
     * incremented only by load-more.
     */
    private int current = 1;
    private int size = 20;
    private EditText et_search;
    private ImageView search_btn;
    /**
     * Search text sent as "positionSearch"; it is kept between pages so load-more continues the
     * same search.
     */
    private String key = "";
    /**
     * Record count reported by the server, compared with dataList.size() to decide whether
     * load-more fetches another page.
     */
    private int total;
    /**
     * Records handed from the network callback thread to handler case 2.
     */
    private JSONArray jsonArray;
    private TextView tv_no;
    private LoadingDialogUtil load;
    /**
     * Error text written just before handler gets message 1, which shows it as a toast.
     */
    private String msg;

    @Override
    protected void main() {
        super.main();
        setTitle("人才收藏");
        // The receiver must exist before registerReceiver, which registers this field.
        mReceiver = new RefreshReceiver();
        registerReceiver();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        load.show();
        // The response goes through handler on this main thread, so it cannot be handled before
        // main returns and the views below are assigned.
        getList();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_no = (TextView) findViewById(R.id.tv_no);

        et_search = findViewById(R.id.et_market_search);
        et_search.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在此处单击回车键触发事件
                SoftKeyboardUtil.hideSoftKeyboard(this);
                load.show();
                key = et_search.getText().toString().trim();
                // The old size is read before clearing so the removal notification covers every
                // row that was shown.
                int oldSize = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, oldSize);
                current = 1;
                getList();
            }
            // Returning false leaves the key event unconsumed, so the EditText still receives it.
            return false;
        });
        //点击搜索
        search_btn = (ImageView) findViewById(R.id.search_btn);
        // Same reset-and-search steps as the Enter key handler.
        search_btn.setOnClickListener((v) -> {
            SoftKeyboardUtil.hideSoftKeyboard(this);
            load.show();
            key = et_search.getText().toString().trim();
            int oldSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, oldSize);
            current = 1;
            getList();
        });

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new CollectionCVListAdapter(this, dataList);
        // The wrapper adds the load-more footer around the adapter; notifications go to the
        // wrapper, which shows the same dataList.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加自定义分割线
        SpacesItemDecoration decoration = new SpacesItemDecoration(30);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current = 1;
            dataList.clear();
            getList();
            // load state 2
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after one second whether or not the response has arrived.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        //上拉加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // load state 1 while loading, 2 when done, 3 when nothing more to load
                mLoadMoreWrapper.setLoadStateNotify(1);
                // With total 45 and size 20, pages 1 and 2 leave 40 rows, so page 3 is fetched;
                // once 45 rows are present, state 3 is shown.
                if (dataList.size() < total) {
                    // Timer runs its task on its own thread, hence runOnUiThread for current and
                    // the views; cancel ends the timer after this single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                ++current;
                                getList();
                                // State 2 is set as soon as the request is queued, not when its
                                // response arrives.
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


    public void getList() {
        // Credentials come from SharedPreferences, falling back to empty strings.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObjecr = new JSONObject();
        try {
            jsonObjecr.put("userId", userId);
            jsonObjecr.put("page", current);
            jsonObjecr.put("size", size);
            jsonObjecr.put("positionSearch", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObjecr);
        // The JSON body is built even if a put above failed.
        final RequestBody requestBody = okhttp3.RequestBody.create(JSON, jsonObjecr.toString());
        final Request request = new Request.Builder()
                .url("https://api.example/forum/forum-resume-collect/collectionForumResumeCollectList")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue delivers results on an OkHttp thread, so the callbacks only set fields and send
        // messages instead of touching views.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure ends in message 1, so the loading dialog is dismissed and a
                // toast is shown.
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept in res and used for both
                // the log and the parsing.
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Only a successful HTTP status carrying code "200" changes the list; other
                    // statuses report an error through the handler.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // The total is stored even when it is zero, which makes load-more show
                            // state 3.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The records are copied into a new array so handler reads a
                                // snapshot of this page.
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }

                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败";
                        handler.sendEmptyMessage(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON, or lacks code, data, total or records, is
                    // reported as a parse failure through message 1.
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


    /**
     * A Handler created without a Looper binds to the thread constructing the activity, here the
     * main thread. Message 1 shows an error toast, 2 appends the fetched records and 3 shows the
     * empty view.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobCVCollectionListActivity.this,JobCVCollectionListActivity.this.msg);
                    break;
                case 2:
                    tv_no.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Each record becomes one map appended after the existing rows, so page 2
                    // follows page 1.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // optString yields an empty string for a missing key, so absent fields
                            // do not throw.
                            map.put("resumeCollectId", jsonArray.getJSONObject(i).optString("resumeCollectId"));
                            map.put("resumeId", jsonArray.getJSONObject(i).optString("resumeId"));
                            map.put("position", jsonArray.getJSONObject(i).optString("position"));
                            map.put("salary", jsonArray.getJSONObject(i).optString("salary"));
                            map.put("name", jsonArray.getJSONObject(i).optString("name"));
                            // The server's contactValue is exposed to the adapter under the key
                            // "phone".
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
                    // A full notify on the wrapper redraws both the rows and the footer.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    load.dismiss();

                    break;

                case 3:
                    // With no records the list is hidden in favour of tv_no; dataList is left as
                    // it is.
                    tv_no.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    load.dismiss();
                    break;
            }
        }
    };

    private RefreshReceiver mReceiver;
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            // Only the "ref" action triggers work; any other action falls through with no effect.
            switch (action) {
                case "ref": //刷新
                    current = 1;
                    dataList.clear();
                    // Rows are cleared and redrawn before the fetch, so stale entries disappear at
                    // once.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getList();
                    break;
            }
        }
    }
    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        // The filter matches only "ref", the action that onReceive handles.
        mFilter.addAction("ref");
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in main.
        unregisterReceiver(mReceiver);

    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout resource for this screen.
        return R.layout.jobcv_collection_list_activity;
    }
}
