/*
 * Shows the signed-in user's footmarks as a paged list. The list supports pull-to-refresh, loading
 * more pages on scroll, and a confirm dialog that clears all footmarks on the server. getList
 * posts the current page number and page size with the stored user id and token. Its background
 * callback stores total and msg, then sends a message to handler, which on the main thread appends
 * records to dataList, shows the empty view, or rolls back the page number. current, total, msg,
 * dataList and loadMore are shared between the UI listeners, the network callbacks and handler,
 * and the views and wrapper built in main are used by handler and onResume.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.MyFootMarksAdapter;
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

/**
 * Its layout comes from getLayoutId and its setup from main, both overrides of BaseActivity.
 */
public class MyFootMarksListActivity extends BaseActivity {

    /**
     * Prefix printed before each raw server response.
     */
    private String TAG="--------MyFootMarksListActivity----------";
    private RecyclerView mRecyclerView;
    private MyFootMarksAdapter  adapter;
    //加载更多的包装器
    private LoadMoreWrapper mLoadMoreWrapper;
    //数据源
    private List<Map<String,Object>> dataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_empty;
    private LinearLayout ll_delete;
    /**
     * current is the 1-based page the next request asks for, size is the page size sent, and total
     * is the record count from the last successful list reply. onLoadMore compares total with
     * dataList.size(): with total 45 and size 20, 40 loaded records after pages 1 and 2 is below
     * 45 so page 3 is requested, and after page 3 the 45 records are not below 45 so the end state
     * is shown.
     */
    private int current=1,size=20,total;
    /**
     * is skips the first onResume because main already requested page 1. loadMore blocks new
     * scroll loads until a page arrives through message 2 or the load ends through message 4.
     */
    private boolean is=false,loadMore=true;
    private LoadingDialogUtil load;
    /**
     * Holds the server's msg text from the last parsed reply; it is written on a network thread
     * and read in handler case 1.
     */
    private String msg;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("我的足迹");
        load=new LoadingDialogUtil(this);
        // The request is asynchronous and its result comes back through handler on the main
        // thread, so it is handled only after main has assigned the view fields below.
        load.show();
        getList();
        ll_delete=findViewById(R.id.ll_delete);
        tv_empty=findViewById(R.id.tv_empty);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        //刷新框架颜色设置
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter=new MyFootMarksAdapter(MyFootMarksListActivity.this, dataList);
        // The RecyclerView is given the wrapper rather than the adapter, so list changes are
        // announced through mLoadMoreWrapper.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        //列表设置
        mRecyclerView.setLayoutManager(new LinearLayoutManager(MyFootMarksListActivity.this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        //Adapter设置
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Resetting current before getList makes the request ask for page 1; the cleared list
            // is redrawn when message 2 arrives.
            current=1;
            dataList.clear();
            getList();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // 刷新完成
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

        });
        //上拉加载
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // The flag is cleared here and set again when a page is added or the load fails,
                // so repeated scroll events cannot queue duplicate loads.
                if (loadMore){
                    loadMore=false;
                    //加载时显示loading view
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // total comes from the last reply, so before any reply it is 0 and the end
                    // state is shown; in this else branch loadMore stays false until a later
                    // message 2 or 4 sets it again.
                    if (dataList.size() < total) {
                        //延迟一秒后加载下一页
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                //由于是子线程， 所以要切换到主线程来操作UI
                                runOnUiThread(() -> {
                                    // current is raised on the main thread before getList reads
                                    // it, so the request asks for the next page; a failed request
                                    // lowers it again in handler case 4.
                                    current++;
                                    getList();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    }else {
                        //显示加载到底的提示
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });
        //清空足迹
        ll_delete.setOnClickListener(v -> my_dialog());
    }
     @SuppressLint("ResourceAsColor")
    public void my_dialog(){
         //获取dialog布局
         View view = LayoutInflater.from(this).inflate(R.layout.delete_dialog,null);
         AlertDialog dialog=new AlertDialog.Builder(this)
                 .setView(view)
                 .setCancelable(false)
                 .create();//创建对话框
         view.findViewById(R.id.confirm).setOnClickListener(v -> {
             remove();
             dialog.dismiss();
         });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
         // The window exists only after create, so its background and gravity are set on the built
         // dialog.
         dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
         dialog.show();
         dialog.getWindow().setGravity(Gravity.CENTER);//设置弹出位置
     }
    /**
     * What each message means: 1 shows the server msg and reloads from page 1, 2 appends the
     * records passed in the message, 3 shows the empty view when total is 0, and 4 ends a failed
     * list load.
     */
    public Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // After a clear-all attempt the list is rebuilt from page 1, and the reload
                    // then goes through message 2 or 3 like any other list load.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MyFootMarksListActivity.this,MyFootMarksListActivity.this.msg);
                    current=1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                   getList();
                    break;
                case 2:
                    load.dismiss();
                    ll_delete.setVisibility(View.VISIBLE);
                    // obj is the records array built in getList for message 2.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String,Object> map=new HashMap<>();
                        // getString throws when a key is missing, while optString gives an empty
                        // string, so a record lacking productId, img1Url, unitPrice or productName
                        // still gets added with only the keys read before the failure.
                        try {
                            map.put("productId",jsonArray.getJSONObject(i).getString("productId"));
                            map.put("img1Url",jsonArray.getJSONObject(i).getString("img1Url"));
                            map.put("unitPrice",jsonArray.getJSONObject(i).getString("unitPrice"));
                            map.put("productName",jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber",jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("valuationCurrency",jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("productType",jsonArray.getJSONObject(i).optString("productType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data=="+dataList);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Re-opens scroll loading now that a page has been added.
                    loadMore=true;
                    break;
                case 3:
                    load.dismiss();
                    // loadMore is not changed here, so it keeps whatever value it had.
                    ll_delete.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    load.dismiss();
                    if (msg.obj != null) {
                        ToastUtils.showShortToastCenter(MyFootMarksListActivity.this, (String) msg.obj);
                    }
                    // A failed page is asked for again on the next scroll.
                    if (msg.arg1==current && current>1) current--;
                    loadMore=true;
                    break;
            }
        }

    };
    public void getList() {
        // Both values default to an empty string when nothing is stored.
        String userId=(String) MySharedPreferences.SpUtil.getInstance(this).getData( "userId", "");
        String token=(String) MySharedPreferences.SpUtil.getInstance(this).getData( "token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("lastModifyUserId", userId);
            json.put("token", token);
            json.put("page", current);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============page=" + current + ", size=" + size);
        // Captures the page at send time, because current may change before the callback runs.
        final int requestPage=current;
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder().url("https://api.shop.example/product/productFootmarksList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // OkHttp runs these callbacks on a background thread. UI work therefore goes through the
        // handler, and total is written here before the message is sent.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                handler.obtainMessage(4, requestPage, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string.
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without msg throws here and ends in message 4 through the catch.
                    msg=jsonObject.getString("msg");
                    // HTTP-success responses post the result. Other responses and onFailure post
                    // message 4, which ends the load.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // total is set before the message is sent, so onLoadMore sees it by
                            // the time the page is shown.
                            total=jsonObject.getJSONObject("data").getInt("total");
                            if (total>0){
                                // The records are copied into a new array by serialising and
                                // parsing them again before handing them to the main thread.
                                JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(2, jsonArray).sendToTarget();
                            }else {
                                // A total of 0 leads to the empty view rather than an empty page.
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            // The server's msg is passed as obj so case 4 shows it; the other
                            // failure messages carry no obj and show no toast.
                            handler.obtainMessage(4, requestPage, 0, msg).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(4, requestPage, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(4, requestPage, 0).sendToTarget();
                }
            }
        });
    }
    /**
     * Sends only the user id in the body; the token goes only in the header.
     */
    public void remove() {
        String userId=(String) MySharedPreferences.SpUtil.getInstance(this).getData( "userId", "");
        String token=(String) MySharedPreferences.SpUtil.getInstance(this).getData( "token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("lastModifyUserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder().url("https://api.shop.example/product/removeAllFootmarks")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A fixed text replaces the server message, and message 1 still shows it and
                // reloads page 1.
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    msg=jsonObject.getString("msg");
                    // A non-success HTTP status or a parse error sends no message, so the list and
                    // loading dialog are left as they are.
                    if (response.isSuccessful()) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes reload from page 1 so footmarks added elsewhere appear.
        if (is){
            current=1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            getList();
        }else {
            is=true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_footmarks_activity;
    }
}
