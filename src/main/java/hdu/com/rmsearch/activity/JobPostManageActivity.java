/*
 * Shows the signed-in user's posted jobs as a paged list, with pull-to-refresh and load-more on
 * scroll. main() sets up the views and listeners, then calls getList(). getList() posts the page
 * number and size, with the stored userId and token, to a remote endpoint. The OkHttp callback
 * thread parses the reply and hands it to handler, which changes the views on the main thread.
 * current, total, maxCount, dataList, loading and msg are shared across these paths, so the
 * refresh, scroll, resume and handler code must keep them consistent.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EnterpriseRecruitListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.Constant;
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
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布职位管理
 */
public class JobPostManageActivity extends BaseActivity {
    private String TAG="--------JobPostManageActivity----------";
    private Button add;
    private TextView tv_no,tv_number;
    private LoadingDialogUtil load;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private EnterpriseRecruitListAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * current is the 1-based page being requested and size is the rows per page; total and
     * maxCount are overwritten by every successful reply and feed the add check and the usage
     * label.
     */
    private int total,maxCount,current=1,size=20;
    private String msg;
    /**
     * Stays false until the first onResume call, which only flips it, so only later resumes
     * trigger a reload.
     */
    private boolean is=false;
    /**
     * Set when a load-more page is scheduled and cleared by whichever handler message arrives
     * next, so scrolling cannot stack requests.
     */
    private boolean loading=false;

    @Override
    protected int getLayoutId() {
        return R.layout.job_post_manager_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("发布职位管理");
        SetTitleBarUtils.setTransparentStatusBar(this);

        load=new LoadingDialogUtil(this);
        load.show();

        add=findViewById(R.id.add);

        // The add button is shown only when Constant.employee equals "W"; its click listener is
        // attached either way.
        if (Constant.employee.equals("W")){
            add.setVisibility(View.VISIBLE);
        }else {
            add.setVisibility(View.GONE);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_no=(TextView)findViewById(R.id.tv_no);
        tv_number = (TextView)findViewById(R.id.tv_number);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new EnterpriseRecruitListAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        // Refresh restarts at page 1 and empties the rows first, because the handler appends each
        // reply to dataList rather than replacing it.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            // getList() returns before the reply arrives, so the state-2 call and the one-second
            // spinner stop below do not wait for the data.
            getList();
            // load state 2: loading complete
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // A page already asked for is awaited before the next one.
                if (loading) {
                    return;
                }
                // load state 1: loading
                mLoadMoreWrapper.setLoadStateNotify(1);
                // With total 45 and size 20, pages 1 and 2 hold 40 rows, which is below 45, so
                // page 3 is fetched; afterwards 45 is not below 45, so state 3 is shown.
                if (dataList.size() < total) {
                    loading = true;
                    // The one-second delay runs on the Timer's own thread; cancelling inside run()
                    // ends that thread, and the page bump is posted to the UI thread, where
                    // current and the views are also changed.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                current = current+1;
                                getList();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    // load state 3: no more data
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });

        add.setOnClickListener(view -> {
            // Both values start at 0 before the first reply arrives, so 0 >= 0 shows the limit
            // toast until a reply sets maxCount.
            if (total>=maxCount){
                ToastUtils.showShortToastCenter(JobPostManageActivity.this,"最多添加"+maxCount+"个职位哦！");
            }else {
                startActivity(new Intent(this,JobPublishActivity.class));
            }
        });

        getList();
    }


    public void getList(){
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobPostManageActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobPostManageActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json=new JSONObject();
        try {
            json.put("postUserId",userId);
            json.put("token",token);
            json.put("page",current);
            json.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============page="+current+", size="+size);
        // The body carries postUserId, token, page and size; the token is sent again as a header
        // with the "Bearer" prefix joined without a space.
        RequestBody body = RequestBody.create(JSON, json.toString());//封装参数信息
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-recruit/forumRecruitEnterpriseArticleList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // Both callbacks run on an OkHttp worker thread, so they only set fields and send handler
        // messages instead of touching views.
        new HTTPSUtils(JobPostManageActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string and parsed below.
                String result = response.body().string();
                System.out.println(TAG+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response that is not 2xx shows a failure text through message 1.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")){
                            // total and maxCount are written here on the worker thread and read
                            // later by the handler and the add check.
                            total=jsonObject.getJSONObject("data").getInt("total");
                            maxCount=jsonObject.getJSONObject("data").getInt("maxCount");
                            // The records array travels in the message because case 2 reads it
                            // later on the main thread.
                            if (total>0){
                                handler.obtainMessage(2, new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            }else {
                                // A total of 0 sends message 3, which replaces the list with the
                                // empty-state text.
                                handler.sendEmptyMessage(3);
                            }
                        }else {
                            msg=jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        msg = "数据加载失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据加载失败";
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * Runs on the main thread. The OkHttp callback posts here because it cannot touch views. 1
     * shows msg, 2 appends the rows in msg.obj, and 3 shows the empty-state text.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only a failure (message 1) rolls the page back, and only during load-more with
            // current above 1. For example, if page 3 fails, current goes back to 2, and the next
            // scroll asks for 3 again.
            super.handleMessage(msg);
            // A failed page is asked for again by the next scroll.
            if (loading && msg.what == 1 && current > 1) {
                current--;
            }
            // Every message type clears the flag, so a success, a failure or an empty reply each
            // allows the next scroll to load.
            loading = false;
            switch (msg.what){
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobPostManageActivity.this,JobPostManageActivity.this.msg);
                    break;
                case 2:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    tv_no.setVisibility(View.GONE);
                    // With total 3 and maxCount 10, the label reads "(3/10)".
                    tv_number.setText("已使用职位("+total+"/"+maxCount+")");
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    // Each record becomes a map of seven string fields. optString yields an empty
                    // string for a missing key, so absent fields never throw here.
                    for (int i=0;i<jsonArray.length();i++){
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("postId", jsonArray.getJSONObject(i).optString("postId"));
                            map.put("position", jsonArray.getJSONObject(i).optString("position"));
                            map.put("salary", jsonArray.getJSONObject(i).optString("salary"));
                            map.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            map.put("deleteFlag", jsonArray.getJSONObject(i).optString("deleteFlag"));
                            map.put("expirationDate", jsonArray.getJSONObject(i).optString("expirationDate"));
                            map.put("enterpriseName", jsonArray.getJSONObject(i).optString("enterpriseName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The map is added even if a getJSONObject call above threw, so a bad
                        // record still takes a row with the fields filled before the failure.
                        dataList.add(map);
                    }
                    System.out.println("data=="+dataList);
                    // The RecyclerView's adapter is the wrapper, so it is the one notified; the
                    // inner adapter shares the same dataList.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    load.dismiss();
                    break;
                case 3:
                    tv_no.setVisibility(View.VISIBLE);
                    tv_number.setText("已使用职位("+total+"/"+maxCount+")");
                    // Hiding the SwipeRefreshLayout also hides its RecyclerView, so the
                    // empty-state text is the only list content shown.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    load.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first reloads from page 1. The list and count then reflect
        // changes made in other screens, such as JobPublishActivity.
        if (is){
            current = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            getList();
        }else {
            is=true;
        }
    }


}
