/*
 * Lists recruitment posts page by page, with a keyword search, pull-to-refresh and load-more on
 * scroll. getPersonList() posts the page number current, the page size and the search key. Its
 * OkHttp callback stores total and posts message 2 with the records, 3 when total is zero, or 1
 * with error text, and the handler appends rows to dataList or shows the empty or error state.
 * dataList backs the adapter wrapped in LoadMoreWrapper, so it is cleared and appended in place.
 * The loading flag blocks overlapping load-more requests, and loadSeq lets a refresh drop a page
 * load that is already scheduled.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.AllRecruitListAdapter;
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

public class AllRecruitListActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private LoadingDialogUtil load;
    /**
     * Holds one map per post, keyed by the field names read in the handler; rows build up across
     * pages and are cleared on search or refresh.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * total is the server count for the current search and is set on the network thread. current
     * is the 1-based page to request, and size is the page length sent with every request.
     */
    private int total, current = 1, size = 20;
    /**
     * key is the trimmed search text, empty until a search is made; it also picks the wording of
     * the empty-list text.
     */
    private String msg, key = "";
    private String TAG = "--------AllRecruitListActivity----------";
    private AllRecruitListAdapter adapter;
    private TextView tv_no;
    private EditText et_search;
    private ImageView search_btn;
    /**
     * True from the start of getPersonList() until the handler processes any reply, error replies
     * included, and also while a delayed page load is waiting. onLoadMore ignores scrolls during
     * that time.
     */
    private boolean loading;
    /**
     * Refresh counter. A scheduled load-more remembers its value and gives up if a refresh
     * happened in the meantime.
     */
    private int loadSeq;

    /**
     * Bound to the looper of the thread that creates the activity; every network result reaches
     * the views through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared for every message kind, so a failed page load doesn't block later ones.
            loading = false;
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AllRecruitListActivity.this, AllRecruitListActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    tv_no.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // msg.obj carries the records array from the callback; the other cases rely on
                    // fields instead.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // postId and position are required. If either is missing, the
                            // exception skips the rest, but the partly filled map is still added.
                            // optString gives "" for missing optional fields.
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            map.put("position", jsonArray.getJSONObject(i).getString("position"));
                            map.put("salary", jsonArray.getJSONObject(i).optString("salary"));
                            map.put("enterpriseName", jsonArray.getJSONObject(i).optString("enterpriseName"));
                            map.put("eimage1", jsonArray.getJSONObject(i).optString("eimage1"));
                            map.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + dataList);
                    // The wrapper is notified because it, not the inner adapter, is attached to
                    // the RecyclerView.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    break;
                case 3:
                    load.dismiss();
                    // The same zero-total result is worded by whether a search key is active.
                    if (key.equals("")) {
                        tv_no.setText("暂无招聘岗位");
                    } else {
                        tv_no.setText("没有搜索到该职位信息");
                    }
                    tv_no.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.allrecruit_list_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("岗位招聘");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        load.show();
        // This is called before the views are looked up; the reply touches them only when the
        // handler processes its message.
        getPersonList();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_no = findViewById(R.id.tv_no);
        et_search = findViewById(R.id.et_search);
        et_search.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //隐藏键盘
                SoftKeyboardUtil.hideSoftKeyboard(this);
                load.show();
                key = et_search.getText().toString().trim();
                // The old row count is saved before clearing, so the removal notice covers exactly
                // the rows that were shown. Paging then restarts at page 1 with the new key.
                int size = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                current = 1;
                getPersonList();
            }
            // Returning false leaves the key event to the EditText's normal handling.
            return false;
        });
        search_btn = findViewById(R.id.search_btn);
        // Performs the same reset and reload as pressing Enter in the search box.
        search_btn.setOnClickListener(v -> {
            //隐藏键盘
            SoftKeyboardUtil.hideSoftKeyboard(this);
            load.show();
            key = et_search.getText().toString().trim();
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            current = 1;
            getPersonList();
        });
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new AllRecruitListAdapter(this, dataList, "1");
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Bumping loadSeq stops any load-more timer that is already waiting from fetching
                // a next page on top of the fresh first page.
                loadSeq++;
                current = 1;
                dataList.clear();
                getPersonList();
                mLoadMoreWrapper.setLoadStateNotify(2);
                // Hides the refresh spinner after a fixed second, whatever state the request is
                // in.
                mSwipeRefreshLayout.postDelayed(() -> {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // Either a request is in flight or a page load is already scheduled.
                if (loading) {
                    return;
                }
                mLoadMoreWrapper.setLoadStateNotify(1);
                // With total 45 and size 20, page 1 gives 20 rows, so page 2 loads. After that, 40
                // < 45, so page 3 loads. Then 45 is not below 45, and state 3 is set.
                if (dataList.size() < total) {
                    loading = true;
                    final int seq = loadSeq;
                    // A new Timer is made for each load, and cancelling it inside run ends its
                    // background thread after this single task.
                    Timer timer = new Timer();  //定时器
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // The timer fires on its own thread, so the page counter and the
                            // request are moved onto the UI thread.
                            runOnUiThread(() -> { //更新UI
                                if (seq != loadSeq) {
                                    return;
                                }
                                current = current + 1;
                                getPersonList();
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
     * Requests page current with up to size rows filtered by key, sending the token both in the
     * body and in the header. Results come back only through the handler.
     */
    public void getPersonList() {
        loading = true;
        String userId = (String) MySharedPreferences.SpUtil.getInstance(AllRecruitListActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(AllRecruitListActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("postUserId", userId);
            obj.put("token", token);
            obj.put("page", current);
            obj.put("size", size);
            obj.put("positionSearch", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.jobs-portal.example/forum/forum-recruit/forumRecruitArticleList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(AllRecruitListActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                System.out.println(TAG + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (response.isSuccessful()) {
                        // A zero total sends message 3 rather than an empty message 2, so the
                        // empty text appears instead of an empty list.
                        if (jsonObject.getString("code").equals("200")) {
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                JSONArray records = jsonObject.getJSONObject("data").getJSONArray("records");
                                handler.obtainMessage(2, records).sendToTarget();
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
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

}
