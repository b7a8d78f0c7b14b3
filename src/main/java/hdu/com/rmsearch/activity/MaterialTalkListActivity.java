/*
 * Shows a paged list of forum chat posts fetched from a JSON web service, with pull-to-refresh,
 * scroll-to-load-more and a publish button that needs a stored token. getList posts the page
 * number in current and the page size to the server, and the reply is handled on an OkHttp worker
 * thread. That callback stores total, jsonArray and msg in fields and sends a handler message. The
 * handler then appends rows to dataList on the UI thread and notifies the load-more wrapper around
 * the adapter. Swipe refresh, result code 3 from publishing and the "ref" broadcast each reset
 * current to 1 and clear dataList before fetching again. Load-more only advances current while
 * dataList holds fewer rows than total.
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
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.MaterialPostListAdapter;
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
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialTalkListActivity extends BaseActivity {
    private String TAG = "--------MaterialTalkListActivity----------";

    private MaterialPostListAdapter adapter;
    private RecyclerView mRecyclerView;
    private List<Map<String,Object>> dataList=new ArrayList<>();
    /**
     * Record count from the last successful reply, compared with dataList.size() to decide whether
     * another page exists. For example, with total 45 and size 20, after pages 1 and 2 there are
     * 40 rows, so page 3 is requested; after it, 45 is not below 45 and the footer gets state 3.
     */
    private int total;
    /**
     * One-based page number sent as "page"; every reset path sets it back to 1 before calling
     * getList.
     */
    private int current=1;
    private int size=20;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Records of the latest page, written by the network callback and read only by handler message
     * 2.
     */
    private JSONArray jsonArray;
    private TextView publish,tv_empty;
    /**
     * Text for handler message 1, written on the worker thread just before the message is sent.
     */
    private String msg;
    private boolean hasResumed = false;
    private RefreshReceiver mReceiver;
    private LoadingDialogUtil load;
    /**
     * Registers the receiver and shows the loading dialog before the first request, then wires the
     * list. getList runs before the adapter exists; this works because its reply is handled later
     * on the UI thread, after main has created mLoadMoreWrapper.
     */
    @Override
    protected void main() {
        super.main();
        setTitle("识料杂谈");
        SetTitleBarUtils.setTransparentStatusBar(this);
        mReceiver = new RefreshReceiver();
        registerReceiver();
        load = new LoadingDialogUtil(this);
        load.show();
        publish = findViewById(R.id.publish);
        tv_empty = findViewById(R.id.tv_empty);
        publish.setVisibility(View.VISIBLE);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // An absent or empty token sends the user to login. Otherwise publishing starts with
            // request code 1, which onActivityResult checks together with result code 3.
            String token=(String) MySharedPreferences.SpUtil.getInstance(MaterialTalkListActivity.this).getData("token","");
            if (token==null||token.equals("")){
                System.out.println(TAG+token);
                Intent intent = new Intent(MaterialTalkListActivity.this, LoginActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(MaterialTalkListActivity.this, PublishActivity2.class);
                intent.putExtra("activity", "MaterialTalkListActivity");
                startActivityForResult(intent,1);
            }

            }
        });
        getList();
//====================下拉、上拉==============================================
        mSwipeRefreshLayout= findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);

        //设置下拉进度的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // The adapter holds the same dataList instance the handler appends to, so rows change in
        // place and only a notify is needed.
        adapter = new MaterialPostListAdapter(this, dataList);
        // The code passes 1 to setLoadStateNotify when a scroll load begins, 2 after a page
        // request is issued, and 3 when dataList already holds total rows.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));//设置列表的展示方式
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        //设置item间距
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 with an emptied list, so the reply replaces the
                // rows instead of extending them.
                current = 1;
                dataList.clear();
                getList();
                mLoadMoreWrapper.setLoadStateNotify(2);
                // The spinner is stopped after a fixed 1000 ms, not when the reply arrives.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        //上拉加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                //设置上拉加载状态
                mLoadMoreWrapper.setLoadStateNotify(1);
                if(dataList.size()<total){
                    // A one-shot Timer delays the next page by 1000 ms and cancels itself inside
                    // its task. The increment and request are moved to the UI thread, where
                    // current and dataList are also changed.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // current advances only inside the delayed task, so the page
                                    // number moves in step with the pages actually requested.
                                    current=current+1;
                                    getList();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                }
                            });
                        }
                    }, 1000);
                }else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
    }

    /**
     * Replies arrive on an OkHttp worker thread and are passed here by message. Message 1 shows
     * the msg field, 2 appends the records in jsonArray, and 3 shows the empty view when
     * total is 0. The parameter msg hides the field, so the toast reads the field through the
     * outer instance.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MaterialTalkListActivity.this,MaterialTalkListActivity.this.msg);
                    break;
                case 2:
                    // Each record becomes a map keyed by its JSON field names. A missing required
                    // key makes getString throw at that put, and the map is still added with only
                    // the keys put before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            map.put("postHead", jsonArray.getJSONObject(i).getString("postHead"));
                            map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));
                            // optString turns a missing preview into an empty string instead of
                            // ending the record early.
                            map.put("previewContent", jsonArray.getJSONObject(i).optString("previewContent"));
                            map.put("userName", jsonArray.getJSONObject(i).getString("userName"));
                            map.put("comments", jsonArray.getJSONObject(i).getString("comments"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).getString("userAvatarUrl"));
                            map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));
                            map.put("postLocation", jsonArray.getJSONObject(i).getString("postLocation"));
                            // A non-empty mobject gets a resize query for a 200 by 200 filled
                            // image; an absent one is stored as an empty string.
                            if (!jsonArray.getJSONObject(i).optString("mobject").equals("")) {
                                map.put("mobject1", jsonArray.getJSONObject(i).optString("mobject") + "?x-oss-process=image/resize,m_fill,h_200,w_200");
                            } else {
                                map.put("mobject1", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data=="+ dataList);
                    // The wrapper is notified because it is the adapter attached to the
                    // RecyclerView.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    tv_empty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 3:
                    mRecyclerView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
            }
        }

    };
    //获取信息列表
    public void getList(){
        // Builds a JSON body from the stored userId and token plus current and size, then posts it
        // asynchronously. The callbacks never touch views; they set fields and send a handler
        // message. current is read at call time, so callers must set it before calling.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId",userId);
            jsonObject.put("token",token);
            // For example, the second load-more after a refresh sends page 2 with size 20.
            jsonObject.put("page",current);
            jsonObject.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is left out of the log
        System.out.println("请求参数============postUserId="+userId+", page="+current+", size="+size);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.forum-service.example/forum/forum-chat/forumChatArticleList")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        final Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                // Failure sets a "network request failed" text, and message 1 dismisses the dialog
                // and shows it.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                System.out.println(TAG + responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    // msg is read before any check, so a reply without "msg" throws and the
                    // catch below shows a failure text.
                    msg=object.getString("msg");
                    // Non-2xx HTTP replies show a failure text.
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // total comes from data.total. A value of 0 sends message 3, which
                            // hides the list and shows the empty view.
                            total=object.getJSONObject("data").getInt("total");
                            if(total>0){
                                // The records are copied into a new JSONArray through their string
                                // form before being handed to the handler.
                                jsonArray=new JSONArray((object.getJSONObject("data").getJSONArray("records").toString()));
                                handler.sendEmptyMessage(2);
                            }else {
                                handler.sendEmptyMessage(3);
                            }
                        }else {
                            // A code other than "200" shows the server's own msg text.
                            handler.sendEmptyMessage(1);
                        }
                    }else {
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
    @Override
    protected void onActivityResult(int r, int s, Intent data) {
        super.onActivityResult(r, s, data);
        System.out.println("r==="+r);
        System.out.println("sssss==="+s);
        if(r==1&&s==3){
            // This local size hides the page-size field. It captures the row count before clear,
            // so the removal range covers every old row.
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0,size);
            current=1;
            getList();
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.product_talk_activity;
    }

    /**
     * Listens for the "ref" action. The receiver is unregistered in onDestroy, so registration
     * must happen exactly once per created activity.
     */
    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ref");
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * On "ref", it resets to page 1, then clears and notifies before refetching so the old rows
     * disappear at once.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null){
                Log.i("deep",action);
            }
            switch (action){
                case "ref":
                    current = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getList();
                    break;
            }
        }
    }
}
