/*
 * Searches users by phone number and shows them in a paged list with pull-to-refresh and
 * scroll-to-load-more. Pressing Enter in the search box or pulling to refresh resets to page 1,
 * raises a search generation counter, clears the list and calls initData, which posts the query
 * with the stored user id and token through OkHttp. The network callback never touches the list;
 * it sends the main-thread handler message 1 on any failure, 2 with the records and total, or 3
 * when the total is zero. Each later page is requested by the scroll listener one second after the
 * list end is reached, while the loaded row count is below the server total.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.UserSearchAdapter;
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
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：按手机号搜索用户
 */
public class UserSearchActivity extends BaseActivity {
    SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText etSearch;
    private RecyclerView mRecyclerView;
    private LoadingDialogUtil load;
    /**
     * msg carries error text from the network callback to the handler's case 1; key holds the
     * trimmed query that was last sent.
     */
    private String msg, key;
    private String TAG = "----------UserSearchActivity----------";
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private LoadMoreWrapper mLoadMoreWrapper;
    private UserSearchAdapter adapter;
    /**
     * total is the row count the server reported for the current query, compared with
     * dataList.size() to decide whether another page exists; page is the 1-based page number sent
     * with the next request.
     */
    private int total, page = 1;
    private TextView tv;
    /**
     * Guards the scroll listener so only one page load is pending at a time; it is cleared when a
     * load starts and set again by the handler.
     */
    private boolean loadMore = true;
    /**
     * Raised by each Enter or refresh, captured by initData and by the delayed page task, and
     * returned as arg1, so results from an older search are discarded instead of being appended to
     * the new list.
     */
    private int generation = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The handler parameter is also named msg, so the field holding the error text
                    // needs the qualified name.
                    ToastUtils.showShortToastCenter(UserSearchActivity.this, UserSearchActivity.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    loadMore = true;
                    break;
                case 2:
                    // arg1 is the generation the request was sent under and arg2 is the server
                    // total.
                    if (msg.arg1 != generation) break;
                    total = msg.arg2;
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    tv.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // A record missing one of the four keys throws part way, so its map keeps
                        // only the keys read before the failure and is still added to the list.
                        try {
                            map.put("userId", jsonArray.getJSONObject(i).getString("userId"));
                            map.put("userName", jsonArray.getJSONObject(i).getString("userName"));
                            map.put("phone", jsonArray.getJSONObject(i).getString("phone"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).getString("userAvatarUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Load-more is re-armed after a page has been shown, or by message 1 after a
                    // failed reply. An empty reply leaves it off.
                    loadMore = true;
                    break;
                // Empty result: the list is hidden and the empty-state text shown; loadMore is not
                // changed here.
                case 3:
                    if (msg.arg1 != generation) break;
                    total = msg.arg2;
                    tv.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    break;

            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.usersearch_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        tv = (TextView) findViewById(R.id.tv);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so one press sends one request;
                // returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 执行具体的搜索动作
                    // 比如联网从服务器获取搜索数据
                    SoftKeyboardUtil.hideSoftKeyboard(UserSearchActivity.this);
                    // 隐藏键盘
                    page = 1;
                    // Raising the generation before clearing the list makes any reply or delayed
                    // page load from the previous query stale.
                    generation++;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    initData();

                }
                return false;
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //  设置进度条的颜色主题
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new UserSearchAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));

        //设置刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh restarts the current query from page 1 under a new generation, the same
            // way as pressing Enter.
            page = 1;
            generation++;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            //  延迟执行，1000 毫秒后结束刷新
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        });

        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);

                    // With pages of 20 and a total of 45: after page 1 the size is 20, so page 2
                    // is scheduled; after page 2 it is 40, so page 3; after page 3 it is 45, which
                    // is not below 45, so state 3 is set and loadMore stays false.
                    if (dataList.size() < total) {
                        //  延迟 1 秒加载下一页
                        final int gen = generation;
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Each page load creates a new Timer; cancelling it inside its
                                // only task lets its thread end after this run.
                                timer.cancel();
                                runOnUiThread(() -> {
                                    // If a new search started during the delay, page is not
                                    // advanced and no request is sent; a later reply of type 1 or
                                    // 2 re-arms loadMore.
                                    if (gen != generation) return;
                                    page += 1;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        };
                        timer.schedule(task, 1000);
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });
    }

    private void initData() {
        // The generation is read here on the main thread, so the reply is tagged with the search
        // that sent it even if another search starts before it arrives.
        final int gen = generation;
        load.show();
        // Missing preferences fall back to empty strings, which are still sent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        key = etSearch.getText().toString().trim();

        MediaType m = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("page", page);
            // The page size goes out as the string "20"; whether more pages exist is decided only
            // from dataList.size() against total.
            jsonObject.put("size", "20");
            jsonObject.put("phone", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(m, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.service.example/into-eapply/findByPhoneUser").post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // enqueue runs the call asynchronously and its callbacks run off the main thread, so every
        // UI change goes through the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                load.dismiss();
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string once and parsed as JSON before the HTTP status is
                // checked, so a non-JSON error body ends in the JSONException branch with the
                // generic message.
                String string = response.body().string();
                load.dismiss();
                System.out.println(TAG + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (response.isSuccessful()) {//回调的方法执行在子线程
                        if (jsonObject.getString("code").equals("200")) {
                            // msg is written on this background thread and read later by the
                            // handler on the main thread. total and the records travel in the
                            // message with the search generation, so a reply to an older search
                            // is dropped.
                            int count = jsonObject.getJSONObject("data").getInt("total");
                            // The records are turned back into text and parsed into a new
                            // JSONArray, which the message carries to the handler.
                            String users = jsonObject.getJSONObject("data").getJSONArray("records").toString();
                            if (count > 0) {
                                handler.obtainMessage(2, gen, count, new JSONArray(users)).sendToTarget();
                            } else {
                                handler.obtainMessage(3, gen, count).sendToTarget();
                            }
                        } else {
                            // A code other than "200" shows the server's own msg text.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}
