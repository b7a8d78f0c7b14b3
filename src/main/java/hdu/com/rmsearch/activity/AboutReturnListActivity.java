/*
 * Shows the return orders linked to one order, passed in as the orderId extra, as a paged list
 * with pull-to-refresh and load-more. getRecordList posts the user id, token, page and size as
 * JSON, and the OkHttp callback, which runs off the main thread, hands either an error text or the
 * page's records to the handler. The handler toasts errors, or appends the records as maps to
 * dataList, the list the adapter was built on, and redraws through the load-more wrapper. current
 * and total decide which page is asked for next and whether any remain.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.OrderReturnListAdapter;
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

/**
 * 关联退货单列表
 */
public class AboutReturnListActivity extends BaseActivity {

    private String TAG = "----------AboutReturnListActivity";

    private SwipeRefreshLayout mSwipeRefreshLayout; //实现下拉刷新的布局控件，必须的
    private RecyclerView mRecyclerView;//列表控件
    private OrderReturnListAdapter adapter;
    private String msg;
    private LoadingDialogUtil load;
    private String orderId;
    private String  userId;
    private String token;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Record count reported by the latest successful reply; load-more stops asking once dataList
     * holds this many.
     */
    private int total;
    /**
     * 1-based page number sent as page; refresh resets it to 1 and each load-more adds 1.
     */
    private int current = 1;
    private int size = 20;
    /**
     * The adapter was given this same list, so appending here and then notifying the wrapper is
     * what updates the screen.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.order_return_list_activity;
    }

    @Override
    protected void main() {
        super.main();
        load = new LoadingDialogUtil(this);
        load.show();
        SetTitleBarUtils.setTransparentStatusBar(this);//设置标题栏透明度
        setTitle("关联退货单");

        orderId = getIntent().getStringExtra("orderId");
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");

        // The request starts before the views are found; its reply goes through the handler, which
        // runs on the main thread, so it is processed only after the current main-thread work,
        // including this setup, finishes.
        getRecordList();

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC")); //设置刷新动画的颜色，可以设置4个
        adapter = new OrderReturnListAdapter(this,dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30)); //item之间的间隔

        // 加载状态：1 加载中，2 加载完成，3 没有更多
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            //这里写下拉刷新的业务，网络请求等....
            current = 1;
            // Clearing before the fetch makes the first page replace the old rows rather than
            // follow them.
            dataList.clear();
            getRecordList();
            // Neither the wrapper state nor the spinner waits for the reply: state 2 is set at
            // once and the animation stops after one second.
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false); //关闭刷新动画
                }
            },1000);
        });

        //加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {

                mLoadMoreWrapper.setLoadStateNotify(1);
                // total comes from the last reply, so before any reply it is 0 and the state goes
                // straight to 3.
                if(dataList.size() < total){
                    // The Timer fires once after one second on its own thread, so the page change
                    // and the request are posted back to the UI thread, and cancel then ends the
                    // timer thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    current = current+1;
                                    getRecordList();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                }
                            });
                            timer.cancel();
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
    }

    public void getRecordList(){
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId",userId);
            jsonObject.put("token",token);
            jsonObject.put("page",current);
            jsonObject.put("size",size);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType,jsonObject.toString());
        // The token is sent twice: in the JSON body, and in the token header as Bearer followed
        // directly by the token.
        Request request = new Request.Builder().url(AppConfig.HOST+"/order-return/findAllOrderReturnList").post(body)
                .addHeader("token","Bearer"+token).build();
        // A new HTTPSUtils is built for each request.
        OkHttpClient clientHttps = new HTTPSUtils(this).getInstance();
        clientHttps.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so the text goes into the shared msg field and message
                // 1 shows it on the main thread.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once and parsed as JSON even for a non-2xx status, so a reply
                // that is not JSON takes the JSONException path.
                String string = response.body().string();
                System.out.println(TAG+"列表信息====="+string);
                try {
                    JSONObject jsonObject1 = new JSONObject(string);
                    if (response.isSuccessful()){
                        // code is read as a string and compared with "200"; any other value shows
                        // the server's msg text.
                        if(jsonObject1.getString("code").equals("200")){
                            total = jsonObject1.getJSONObject("data").getInt("total");
                            // The records array is copied by reparsing its text before it is
                            // handed on.
                            JSONArray records = new JSONArray(jsonObject1.getJSONObject("data").getJSONArray("records").toString());
                            // The records travel with the message, so each reply is handled
                            // with its own page.
                            handler.obtainMessage(2, records).sendToTarget();
                        }else {
                            msg = jsonObject1.getString("msg");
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


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // what 1 toasts the activity's msg field, which the Message parameter shadows, hence
            // the qualified name; what 2 carries the page's JSONArray in obj.
            switch (msg.what){
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AboutReturnListActivity.this,AboutReturnListActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Each record becomes a map of eight string fields; optString gives an empty
                    // string for a missing key, and a record whose object cannot be read is still
                    // added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map map = new HashMap();
                        try {
                            map.put("customerName",jsonArray.getJSONObject(i).optString("customerName"));
                            map.put("lastModifyUsername",jsonArray.getJSONObject(i).optString("lastModifyUsername"));
                            map.put("createDate",jsonArray.getJSONObject(i).optString("createDate"));
                            map.put("returnOrderNumber",jsonArray.getJSONObject(i).optString("returnOrderNumber"));
                            map.put("orderReturnId",jsonArray.getJSONObject(i).optString("orderReturnId"));
                            map.put("returnRealityAmount2",jsonArray.getJSONObject(i).optString("returnRealityAmount2"));
                            map.put("returnStatus",jsonArray.getJSONObject(i).optString("returnStatus"));
                            map.put("valuationCurrency",jsonArray.getJSONObject(i).optString("valuationCurrency"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    // The wrapper is the RecyclerView's adapter, so it is the one notified.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    break;
            }
        }
    };

}
