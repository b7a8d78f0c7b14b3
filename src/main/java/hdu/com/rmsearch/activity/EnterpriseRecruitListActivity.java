/*
 * Lists the current user's recruitment posts page by page under two tabs, each with its own
 * pull-to-refresh and scroll-to-load-more list. Both lists are wrapped adapters over the same
 * dataList, and the open and close tabs only decide which SwipeRefreshLayout is visible. getList()
 * posts the user id, token, page number and page size to the server; its OkHttp callback runs off
 * the main thread, so it only stores total and msg and passes results to handler, which appends
 * rows to dataList and notifies both wrappers. current, total and dataList are shared by every
 * refresh and load-more path.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EnterpriseRecruitListAdapter;
import hdu.com.rmsearch.adapter.TalentMarketListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.Constant;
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

public class EnterpriseRecruitListActivity extends BaseActivity{
    private String TAG = "--------RecruitListActivity----------";

    /*******************************组件*******************************/
    private Button add;
    private SwipeRefreshLayout mSwipeRefreshLayout,mSwipeRefreshLayout2;
    private RecyclerView mRecyclerView,mRecyclerView2;
    private TalentMarketListAdapter adapter2;
    private EnterpriseRecruitListAdapter adapter;
    LoadMoreWrapper mLoadMoreWrapper,mLoadMoreWrapper2;
    /**
     * Both wrappers read this one list, so each change to it is followed by notifying both of
     * them.
     */
    List<Map<String, Object>> dataList = new ArrayList<>();
    private LoadingDialogUtil load;
    private String msg;
    /**
     * Page number sent to the server; a refresh or the open tab resets it to 1, and each load-more
     * raises it by one.
     */
    int current = 1;
    /**
     * Number of records requested per page.
     */
    private int size = 20;
    private TextView tv_no,tv_open,tv_close;
    private LinearLayout open,close;
    private View v1,v2;
    private JSONArray jsonArray;
    /**
     * Record count from the last successful reply; load-more stops once dataList holds this many
     * rows.
     */
    int total;
    @Override
    protected int getLayoutId() {
        return R.layout.recruit_list_activity;
    }
    @Override
    protected void main() {
        super.main();
        setTitle("企业管理");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        load.show();

        add = findViewById(R.id.add);
        // The add button is shown only when Constant.employee is exactly W; the open tab repeats
        // this check, while the close tab always hides the button.
        if(Constant.employee.equals("W")) {
            add.setVisibility(View.VISIBLE);
        }
        // The first page is requested before the lists are built; its rows reach the lists only
        // later, through handler.
        getList();
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout2 = findViewById(R.id.swipe_refresh_layout2);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView2 = (RecyclerView) findViewById(R.id.recycler_view2);
        tv_no = findViewById(R.id.tv_no);
        open = findViewById(R.id.open);
        close = findViewById(R.id.close);
        tv_open = findViewById(R.id.tv_open);
        tv_close = findViewById(R.id.tv_close);
        v1 = findViewById(R.id.v_o);
        v2 = findViewById(R.id.v_c);

        // Empties the shared list and reloads from page 1. The old size is taken before clearing
        // so the first wrapper can be told which range was removed, while the second wrapper is
        // simply refreshed. Which list becomes visible is decided later in handler from v1's
        // visibility.
        open.setOnClickListener(e ->{
            int l = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, l);
            mLoadMoreWrapper2.notifyDataSetChanged();
            SoftKeyboardUtil.hideSoftKeyboard(this);
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.INVISIBLE);
            if(Constant.employee.equals("W")) {
                add.setVisibility(View.VISIBLE);
            }else{
                add.setVisibility(View.GONE);
            }
            tv_open.setTextColor(getResources().getColor(R.color.tab_color));
            tv_close.setTextColor(getResources().getColor(R.color.uncheck));
            load.show();
            current = 1;
            getList();
        });

        // Only switches the visible list and the tab colours; no request is made, so the closed
        // tab shows whatever rows dataList already holds.
        close.setOnClickListener(c->{
            SoftKeyboardUtil.hideSoftKeyboard(this);
            v2.setVisibility(View.VISIBLE);
            v1.setVisibility(View.INVISIBLE);
            add.setVisibility(View.GONE);
            tv_open.setTextColor(getResources().getColor(R.color.uncheck));
            tv_close.setTextColor(getResources().getColor(R.color.tab_color));
            mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        });



        //设置刷新时动画的颜色，可以设置4个
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new EnterpriseRecruitListAdapter(this,dataList,"2");
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        // Starts again at page 1 with an empty list; the spinner is stopped after one second
        // whether or not the reply has arrived, and handler appends the new rows when it does.
        mSwipeRefreshLayout.setOnRefreshListener(()->{
            current=1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            mLoadMoreWrapper2.notifyDataSetChanged();
            getList();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            },1000);
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                //设置正在加载更多
                mLoadMoreWrapper.setLoadStateNotify(1);
                // Example with total 45 and size 20: after page 1 there are 20 rows and 20 < 45
                // fetches page 2; at 40 rows page 3 follows; at 45 rows the test fails and state 3
                // is set instead.
                if(dataList.size() < total){     //总的记录数大于已加载的个数
                    // The one-second delay runs on a Timer thread, so the page change and the
                    // request are moved back to the UI thread; cancelling inside run ends the
                    // Timer after this single task.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            timer.cancel();
                            EnterpriseRecruitListActivity.this.runOnUiThread(()->{
                                current++;
                                getList();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                }else{
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });

        //设置刷新时动画的颜色，可以设置4个
        mSwipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter2 = new TalentMarketListAdapter(this,dataList,"1");
        mLoadMoreWrapper2 = new LoadMoreWrapper(adapter2);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView2.setAdapter(mLoadMoreWrapper2);
        mSwipeRefreshLayout2.setOnRefreshListener(()->{
            current=1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            mLoadMoreWrapper2.notifyDataSetChanged();
            getList();
            mLoadMoreWrapper2.setLoadStateNotify(2);
            mSwipeRefreshLayout2.postDelayed(() -> {
                if (mSwipeRefreshLayout2 != null && mSwipeRefreshLayout2.isRefreshing()) {
                    mSwipeRefreshLayout2.setRefreshing(false);
                }
            },1000);
        });
        // Same load-more logic as the first list, sharing current, total and dataList, so paging
        // in either list advances the same page count.
        mRecyclerView2.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                //设置正在加载更多
                mLoadMoreWrapper2.setLoadStateNotify(1);
                if(dataList.size() < total){     //总的记录数大于已加载的个数
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            timer.cancel();
                            EnterpriseRecruitListActivity.this.runOnUiThread(()->{
                                current++;
                                getList();
                                mLoadMoreWrapper2.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                }else{
                    mLoadMoreWrapper2.setLoadStateNotify(3);
                }
            }
        });

        // Opens the publish screen without asking for a result back.
        add.setOnClickListener(e -> {
            startActivity(new Intent(this, PublishJobActivity.class));
        });
    }

    /**
     * Reads userId and token from shared preferences, with empty strings when absent, and posts
     * them with the current page and size as JSON. A failing put is only printed, so the request
     * still goes out with the fields added before it.
     */
    public void getList(){
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object=new JSONObject();
        try {
            object.put("postUserId",userId);
            object.put("token",token);
            object.put("page",current);
            object.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/forum/forum-recruit/forumRecruitEnterpriseArticleList")
                .post(body)    //通过post方法请求网络
                .addHeader("token", "Bearer" + token)
                .build();
        //创建新的call任务，添加到任务队列中
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // msg is set before the message is sent because handler case 1 reads this field
                // for its toast.
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so a non-success reply is still
                // parsed; text that is not JSON lands in the catch and shows the load-failure
                // message.
                String s = response.body().string();
                System.out.println(TAG + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (response.isSuccessful()) {
                        // Success needs both an HTTP success status and a code equal to the text
                        // 200; any other code shows the server's own msg.
                        if(obj.getString("code").equals("200")){
                            // total is stored even when it is 0, so an empty result also makes
                            // later load-more calls set state 3 instead of fetching.
                            total = obj.getJSONObject("data").getInt("total");
                            if(total>0) {
                                JSONObject dataObject = obj.getJSONObject("data");
                                JSONArray array = dataObject.getJSONArray("records");
                                // The records are copied into the field through their text form.
                                // The handler receives this copy with the message, so a later
                                // reply cannot replace it before it is read.
                                jsonArray = new JSONArray(array.toString());
                                handler.obtainMessage(2, jsonArray).sendToTarget();
                            }else{
                                handler.sendEmptyMessage(3);
                            }
                        }else{
                            msg = obj.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }else{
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
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * the activity. What 1 shows msg as a toast, 2 appends a page of records, and 3 shows the
     * empty-state text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The handleMessage parameter is also named msg, so the activity's text is
                    // reached through the qualified this.
                    ToastUtils.showShortToastCenter(EnterpriseRecruitListActivity.this,EnterpriseRecruitListActivity.this.msg);
                    break;
                case 2:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    load.dismiss();
                    tv_no.setVisibility(View.GONE);
                    // v1 is visible only while the open tab is selected, so its visibility picks
                    // which list to show.
                    boolean closeTab = v1.getVisibility() != View.VISIBLE;
                    mSwipeRefreshLayout.setVisibility(closeTab ? View.GONE : View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(closeTab ? View.VISIBLE : View.GONE);
                    // Rows are appended, not replaced, so successive pages accumulate, and callers
                    // that want a fresh list clear dataList first; optString gives an empty string
                    // for any missing key.
                    for(int i=0;i<jsonArray.length();i++) {
                        Map<String, Object> data = new HashMap<>();
                        try {
                            data.put("postId", jsonArray.getJSONObject(i).optString("postId"));
                            data.put("position", jsonArray.getJSONObject(i).optString("position"));
                            data.put("salary1", jsonArray.getJSONObject(i).optString("salary1"));
                            data.put("salary2", jsonArray.getJSONObject(i).optString("salary2"));
                            data.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            data.put("deleteFlag", jsonArray.getJSONObject(i).optString("deleteFlag"));
                            data.put("expirationDate", jsonArray.getJSONObject(i).optString("expirationDate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(data);
                    }
                    System.out.println("data=="+dataList);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mLoadMoreWrapper2.notifyDataSetChanged();
                    break;
                case 3:
                    load.dismiss();
                    // Only the first list is hidden; the second list keeps whatever visibility it
                    // had.
                    tv_no.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
