/*
 * Shows a paged list of forum posts fetched from the server, with pull-to-refresh,
 * scroll-to-load-more and a button that opens the publish screen. getList posts the current page
 * number and page size with the stored user id and token. Its OkHttp callback only stores total,
 * jsonArray or msg and sends a code to handler, which turns records into maps in dataList and
 * notifies the LoadMoreWrapper around the adapter. Pull-to-refresh, a "ref" broadcast and result
 * code 3 from the publish screen each reset current to 1 and empty dataList before fetching, so
 * later pages append onto page 1. The receiver registered in main is unregistered in onDestroy.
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
import hdu.com.rmsearch.adapter.ProductTalkListAdapter;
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

public class ProductTalkListActivity extends BaseActivity {
    private String TAG="--------ProductTalkListActivity----------";
    /**
     * Records of the latest fetched page, written by the network callback and read by handler case
     * 2.
     */
    private JSONArray jsonArray;
    /**
     * Shared by reference with the adapter, so rows appended here show up once the wrapper is
     * notified.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * One-based page number sent as "page": the load-more timer task increments it, and each
     * reload path resets it to 1.
     */
    private int current = 1;
    private int size = 20;
    private boolean is=false;
    private LoadingDialogUtil load;
    private TextView publish;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_empty;
    private RecyclerView mRecyclerView;

    /**
     * 刷新加载更多
     */
    private LoadMoreWrapper mLoadMoreWrapper;

    /**
     * 刷新有关
     */
    private ProductTalkListAdapter adapter;
    /**
     * Total row count reported by the server. Load more compares dataList.size() against it: with
     * total 45, two pages of 20 leave 40 < 45, so page 3 is fetched; at 45 rows, state 3 is shown.
     */
    private int total;
    /**
     * Server message for a rejected request. handleMessage's parameter is also named msg, so case
     * 1 reads this field as ProductTalkListActivity.this.msg.
     */
    private String msg;

    @Override
    protected void main() {
        super.main();
        setTitle("产品供应");
        // The receiver must exist before registerReceiver, which registers whatever mReceiver
        // holds.
        mReceiver=new RefreshReceiver();
        registerReceiver();
        SetTitleBarUtils.setTransparentStatusBar(ProductTalkListActivity.this);
        load=new LoadingDialogUtil(ProductTalkListActivity.this);
        // The dialog stays up until handler gets a code; every case dismisses it.
        load.show();
        publish=findViewById(R.id.publish);
        tv_empty=findViewById(R.id.tv_empty);
        publish.setVisibility(View.VISIBLE);//添加内容
        publish.setOnClickListener(v -> {//添加内容
            // An empty stored token sends the user to log in; otherwise the publish screen opens
            // with request code 1, which onActivityResult checks.
            String token=(String)MySharedPreferences.SpUtil.getInstance(this).getData("token","");
            if(token==null||token.equals("")){
                System.out.println(TAG+token);
                startActivity(new Intent(this, LoginActivity.class));
            }else {
                Intent intent=new Intent(this, PublishActivity2.class);//发帖
                intent.putExtra("activity","ProductTalkListActivity");//产品交流
                startActivityForResult(intent,1);
            }
        });
        getList();
        mSwipeRefreshLayout=findViewById(R.id.swipe_refresh_layout); //找到刷新的id
        mRecyclerView=findViewById(R.id.recycler_view);
        //设置下拉刷新的按钮的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        // The adapter is built over dataList itself, and the wrapper is what the RecyclerView
        // gets, so notifications go to mLoadMoreWrapper.
        adapter = new ProductTalkListAdapter(ProductTalkListActivity.this,dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ProductTalkListActivity.this));  //设置线性布局
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));//item间距

        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 with an empty list, so the fetched page replaces the old rows
                // instead of appending to them.
                current = 1;
                dataList.clear();
                getList();
                // 2: 加载完成
                mLoadMoreWrapper.setLoadStateNotify(2);
                //刷新延迟
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped after one second whether or not the response has
                        // arrived yet.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // 1: 加载中
                mLoadMoreWrapper.setLoadStateNotify(1);

                //延迟1秒加载下一页
                if (dataList.size()<total) {
                // The delay runs on the Timer's own thread. The work is then posted to the UI
                // thread, the same thread handler uses to change dataList and current.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside its one task ends the timer thread after this single
                        // run.
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                current++;
                                getList();
                                // State 2 is set right after the request is queued, not when the
                                // page arrives.
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            }
                        });
                    }
                }, 1000);
                } else
                    // 3: 没有更多数据
                    mLoadMoreWrapper.setLoadStateNotify(3);

            }
        });

    }
    /**
     * Created on the main thread, so handleMessage runs there; the network callback only sets
     * fields and sends a code. Codes: 1 server rejected the request (toast its msg), 2 append the
     * fetched page, 3 network failure or unreadable answer, 4 total is zero (show the empty view).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProductTalkListActivity.this,ProductTalkListActivity.this.msg);
                    break;
                case 2:
                    // Each record becomes a map under the keys listed below. A getString on an
                    // absent key throws, leaving that map with only the keys put before it, and it
                    // is still added at the end of the loop.
                    for (int i=0;i<jsonArray.length();i++){
                        Map<String,Object> map=new HashMap<>();
                        try {
                            map.put("postId",jsonArray.getJSONObject(i).getString("postId"));
                            map.put("postHead",jsonArray.getJSONObject(i).getString("postHead"));
                            map.put("createDate",jsonArray.getJSONObject(i).getString("createDate"));
                            map.put("userName",jsonArray.getJSONObject(i).getString("userName"));
                            map.put("comments",jsonArray.getJSONObject(i).getString("comments"));
                            // optString returns an empty string for an absent key instead of
                            // throwing.
                            map.put("previewContent",jsonArray.getJSONObject(i).optString("previewContent"));
                            map.put("createDate",jsonArray.getJSONObject(i).getString("createDate"));
                            map.put("postLocation",jsonArray.getJSONObject(i).getString("postLocation"));
                            map.put("userAvatarUrl",jsonArray.getJSONObject(i).getString("userAvatarUrl"));
                            // mobject1 is always set: the image URL with a 200 by 200 fill-resize
                            // query appended, or an empty string when the post has no image.
                            if (!jsonArray.getJSONObject(i).optString("mobject").equals(""))
                                map.put("mobject1",jsonArray.getJSONObject(i).optString("mobject")+"?x-oss-process=image/resize,m_fill,h_200,w_200");
                            else
                                map.put("mobject1","");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data=="+String.valueOf(dataList));
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Hides the empty view in case an earlier response had total 0.
                    tv_empty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProductTalkListActivity.this,"服务器或网络出差了！");
                    break;
                case 4:
                    // Reached only when the server reports total 0.
                    mRecyclerView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
            }

        }

    };
    public void getList() {
        // Both values default to an empty string when nothing is stored.
        String userId=(String)MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token=(String)MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json=new JSONObject();
        try {
            json.put("postUserId",userId);
            json.put("token",token);
            // Page and size go in the JSON body; the token is sent both here and in the header.
            json.put("page",current);
            json.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============page="+current+",size="+size);
        RequestBody body = RequestBody.create(JSON, json.toString());
        String url="https://api.forum-service.example/forum/forum-products/forumArticleList";
        Request request = new Request.Builder().url(url).post(body).addHeader("token","Bearer"+token).build();
        HTTPSUtils httpsUtils=new HTTPSUtils(this);
        OkHttpClient okHttpClient=httpsUtils.getInstance();
        Call call=okHttpClient.newCall(request);
        // enqueue runs the call asynchronously and the callbacks run off the main thread, so views
        // are touched only through handler messages.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string, before the status is checked.
                String result=response.body().string();
                System.out.println(TAG + result);
                try {
                    // The body is parsed before the HTTP status is checked, so a non-JSON body
                    // goes to the catch and code 3 even on an error status.
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // The server's code field is compared as the string "200".
                        if (object.getString("code").equals("200")) {
                            total=object.getJSONObject("data").getInt("total");
                            if (total>0) {
                                jsonArray = new JSONArray(object.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            }else {
                                handler.sendEmptyMessage(4);
                            }
                        } else {
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // An HTTP error status whose body is valid JSON also ends as code 3.
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("r==="+requestCode);
        System.out.println("sssss==="+resultCode);
        // Only the publish screen started with request code 1 and returning result code 3 triggers
        // a reload from page 1.
        if (requestCode==1) {
            if (resultCode==3){
               // The count is taken before clearing, because notifyItemRangeRemoved needs the
               // number of removed rows. This local size hides the page-size field.
               int size= dataList.size();
               dataList.clear();
               mLoadMoreWrapper.notifyItemRangeRemoved(0,size);
               current=1;
               getList();
            }
        }
    }
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only the "ref" action reaches onReceive through this filter.
        filter.addAction("ref");
        registerReceiver(mReceiver, filter);
    }
    private ProductTalkListActivity.RefreshReceiver mReceiver;

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            // A "ref" broadcast reloads from page 1. The adapter is told at once that the old rows
            // are gone.
            switch (action) {
                case "ref":
                    current = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getList();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in main.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected int getLayoutId() {
        // The lookups in main expect publish, tv_empty, swipe_refresh_layout and recycler_view in
        // this layout.
        return R.layout.product_talk_activity;
    }



}
