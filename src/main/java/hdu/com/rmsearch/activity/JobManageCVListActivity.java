/*
 * Shows the resumes submitted to one job post as a paged, searchable list. getList posts the post
 * id, page number, page size and search text as JSON. On OkHttp's callback thread it stores the
 * total and records in fields, then sends a message code to the handler, which applies them on the
 * main thread. Searching and pull-to-refresh reset current to 1 and clear dataList before
 * fetching. Scrolling to the end increments current and appends the next page while fewer rows
 * than total are held.
 */
package hdu.com.rmsearch.activity;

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
import hdu.com.rmsearch.adapter.TalentMarketListAdapter;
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

public class JobManageCVListActivity extends BaseActivity {
    private String TAG="--------JobManageCVListActivity----------";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    //没有简历数据
    private TextView tv_no;
    //搜索
    private EditText et_search;
    //图片搜索
    private ImageView search_btn;
    private TalentMarketListAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Rows shown by the adapter, each a map built in handler case 2; pages are appended here, and
     * the list is cleared only by a search or a refresh.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * msg carries the error text from the callback thread to the handler; postId comes from the
     * launching intent and is sent with every request.
     */
    private String msg, postId;
    /**
     * Records of the latest page, written in onResponse and read later in handler case 2.
     */
    private JSONArray jsonArray;
    /**
     * current is the 1-based page sent as page, size the page length, and total the count the
     * server reports, compared with dataList.size() to decide whether another page exists.
     */
    private int current=1,size=20, total;
    /**
     * Search text sent as positionSearch; empty until a search runs, then kept for later pages and
     * refreshes.
     */
    private String key="";
    private LoadingDialogUtil load;
    @Override
    protected int getLayoutId() {
        return R.layout.jobmanage_cv_list_activity;
    }
    @Override
    protected void main() {
        super.main();
        setTitle("简历列表");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load=new LoadingDialogUtil(this);
        load.show();
        postId = getIntent().getStringExtra("postId");
        // The request is asynchronous, so its result reaches the handler only after main has
        // finished building the views and the wrapper below.
        getList();
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        tv_no = findViewById(R.id.tv_no);
        et_search = findViewById(R.id.et_market_search);
        et_search.setOnKeyListener( (view, i, keyEvent) -> {
            // Only the key-down of Enter runs the search; returning false leaves the event to the
            // default handling.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && i == KeyEvent.KEYCODE_ENTER) {//修改回车键功能
                //隐藏键盘
                SoftKeyboardUtil.hideSoftKeyboard(JobManageCVListActivity.this);
                    load.show();
                key=et_search.getText().toString().trim();
                // The count is taken before clearing so the removal notice covers every old row.
                int size = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                // A search always starts again from the first page, so its results replace the
                // list rather than extend it.
                current=1;
                getList();
            }
            return false;
        });
        search_btn =findViewById(R.id.search_btn);
        search_btn.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(JobManageCVListActivity.this);
            load.show();
            key=et_search.getText().toString().trim();
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            current=1;
            getList();
        });
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new TalentMarketListAdapter(this, dataList,"1");
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
                current=1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                getList();
                mLoadMoreWrapper.setLoadStateNotify(2);
                // 延时取消刷新动作
                mSwipeRefreshLayout.postDelayed(() -> {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                // Example: with total 45 and 20 per page, pages 1 and 2 give 40 rows, so page 3 is
                // fetched; after it, 45 is not below 45 and state 3 is set.
                if (dataList.size() < total) {
                    final Timer timer = new Timer();
                    // The Timer fires on its own thread, so it cancels itself and switches to the
                    // UI thread before changing current and starting the request.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                    current++;
                                    getList();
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
     * 获取数据
     */
    public void getList() {
        // Values stored under these keys in shared preferences; both default to an empty string
        // when absent.
        String userId=(String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token =(String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("page",current);
            object.put("size",size);
            object.put("postId",postId);
            object.put("positionSearch",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+object);
        RequestBody requestBody = RequestBody.create(JSON,object.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/forum/forum-resume-into/forumResumeIntoEnterprisePostResumeList")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so a non-JSON error body ends in the
                // parse-failure branch rather than the request-failure one.
                final String res = response.body().string();
                System.out.println(TAG+res);
                try {
                    JSONObject object = new JSONObject(res);
                    // A non-2xx status, like a parse failure, sends message 1 with a failure text.
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // total is stored even when zero; a non-zero total sends message 2
                            // with the records, zero sends message 3.
                            total = object.getJSONObject("data").getInt("total");
                            if (total>0){
                                // The records go into the shared field, which the handler reads
                                // after the message arrives.
                                jsonArray = new JSONArray(object.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            }else{
                                handler.sendEmptyMessage(3);
                            }
                        }else{
                            // Any code other than the string 200 shows the server's own msg text.
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }else{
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
    /**
     * Created along with the activity on the main thread, so every message is handled there, where
     * views and dataList may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://报错提示
                    // Errors only dismiss the dialog and toast the text; the list and its
                    // visibility stay as they were.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobManageCVListActivity.this,JobManageCVListActivity.this.msg);
                    break;
                case 2://处理数据
                    tv_no.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length() ; i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // Server field names map to the adapter's keys, so resuintoId becomes
                            // resumeId and contactValue becomes phone; optString gives an empty
                            // string for a missing field.
                            map.put("resumeId",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("resuintoId"));
                            map.put("position",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("position"));
                            map.put("salary",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("salary"));
                            map.put("name",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("name"));
                            map.put("phone",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("contactValue"));
                            map.put("topDegree",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("topDegree"));
                            map.put("workAge",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("workAge"));
                            map.put("jobHunt",JobManageCVListActivity.this.jsonArray.getJSONObject(i).optString("jobHunt"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Rows are appended, so after a reset the list holds only pages fetched
                        // since.
                        JobManageCVListActivity.this.dataList.add(map);
                    }
                    System.out.println("data=="+String.valueOf(dataList));
                    mLoadMoreWrapper.notifyDataSetChanged();
                    load.dismiss();
                    break;
                case 3://没有数据
                    // Reached when the server reports a total of zero; the list is hidden in
                    // favour of the empty notice.
                    tv_no.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    load.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
