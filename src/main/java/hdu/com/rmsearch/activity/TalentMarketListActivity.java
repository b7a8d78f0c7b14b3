/*
 * Shows a paged list of recruitment posts with pull-to-refresh and load-more on scroll.
 * getPersonList posts the page number current and the page size to the list endpoint. Its OkHttp
 * callback, on a background thread, records total and hands the records to the handler, which
 * turns each one into a map appended to dataList and refreshes the LoadMoreWrapper. Refresh resets
 * current to 1 and clears dataList before fetching; load-more increments current only while fewer
 * rows than total are held. Errors reach the user as a toast through the shared msg field.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
 * 人才市场
 */
public class TalentMarketListActivity extends BaseActivity {

    private String TAG="--------TalentMarketListActivity----------";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    LoadMoreWrapper mLoadMoreWrapper;
    private TalentMarketListAdapter adapter;
    private LoadingDialogUtil load;
    /**
     * Toast text set on the callback thread and read by handler message 1.
     */
    private String msg;
    private TextView tv_no;
    /**
     * Passed to the adapter at construction. The handler appends to this same list, so the wrapper
     * only needs notifyDataSetChanged.
     */
    List<Map<String,Object>> dataList=new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1.
     */
    int current=1;
    /**
     * Row count reported by the server for the last successful response; onLoadMore compares
     * dataList's size with it.
     */
    int total;
    private int size=20;

    @Override
    protected void main() {
        super.main();
        setTitle("人才市场");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load=new LoadingDialogUtil(this);
        // The request starts before the views are looked up. The handler processes its messages on
        // the main thread only after main() returns, so the views below are assigned by then.
        load.show();
        getPersonList();

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        tv_no=findViewById(R.id.tv_no);

        //设置下拉刷新的按钮的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new TalentMarketListAdapter(this,dataList,"1");
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(TalentMarketListActivity.this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        //设置刷新事件
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Page 1 is refetched into an emptied list. The empty list is shown at once, and the
            // rows reappear when the handler adds them.
            current=1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            getPersonList();
            //重置加载更多状态
            mLoadMoreWrapper.setLoadStateNotify(2);

            //延时结束刷新动画
            mSwipeRefreshLayout.postDelayed(() -> {
                // The animation stops after 1 s whether or not the request has finished.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }, 1000);
        });
        // 加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            // With total = 45 and size 20, pages 1 and 2 hold 40 rows and 40 < 45, so page 3 is
            // fetched after a 1 s delay. Once 45 rows are held, the end state is shown instead.
            @Override
            public void onLoadMore() {
                //设置为加载更多为正在加载状态
                mLoadMoreWrapper.setLoadStateNotify(1);
                //判断数据数量是否为最大了
                if (dataList.size() < total) {
                    //延时加载下一页
                    Timer mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTimer.cancel();
                            //ui线程
                            runOnUiThread(() -> {
                                // Incremented on the UI thread just before the fetch, so the
                                // request carries the next page.
                                current++;
                                getPersonList();
                                //设置为加载更多为完成状态
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    //设置为加载更多为结束状态
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
    }

    //获取数据
    public void getPersonList(){

        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId", userId);
            json.put("token", token);
            // The server pages by these two values: page is current, and size is fixed at 20.
            json.put("page", current);
            json.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, json.toString());
        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-recruit/forumRecruitArticleList")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        //加入调度
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg="网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String json = response.body().string();
                System.out.println(TAG + json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (response.isSuccessful()) {
                        // On a code other than "200", the server message is toasted. An
                        // unsuccessful HTTP status toasts a failure text.
                        if(jsonObject.getString("code").equals("200")){
                            // Written on the callback thread and read later by onLoadMore.
                            total=jsonObject.getJSONObject("data").getInt("total");
                            if(total>0){
                                // The records travel with the message because handler case 2
                                // reads them on the main thread.
                                JSONArray records=new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(2, records).sendToTarget();
                            }else {
                                // Total 0 sends message 3, which hides the list and shows tv_no.
                                handler.sendEmptyMessage(3);
                            }
                        }else {
                            msg=jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg="请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg="请求失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    //刷新界面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(TalentMarketListActivity.this, TalentMarketListActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    tv_no.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Each record becomes a map appended to dataList, so refreshed or later pages
                    // add to what is already held.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for(int i=0;i<jsonArray.length();i++) {
                        Map<String, Object> data = new HashMap<>();
                        try {
                            // postId and position use getString, which throws when they are
                            // absent; the exception is caught and the map is still added with the
                            // fields set so far.
                            data.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            data.put("position", jsonArray.getJSONObject(i).getString("position"));
                            // optString gives an empty string when the key is absent, so these
                            // fields never stop the loop.
                            data.put("salary1", jsonArray.getJSONObject(i).optString("salary1"));
                            data.put("salary2", jsonArray.getJSONObject(i).optString("salary2"));
                            data.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            data.put("enterpriseName", jsonArray.getJSONObject(i).optString("enterpriseName"));
                            data.put("deleteFlag", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(data);
                    }
                    System.out.println("data=="+String.valueOf(dataList));
                    mLoadMoreWrapper.notifyDataSetChanged();
                    break;
                // Shown when the server reports no rows: the list is hidden and the empty-state
                // text appears.
                case 3:
                    load.dismiss();
                    tv_no.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.talentmarket_list_activity;
    }
}
