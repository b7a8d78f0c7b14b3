/*
 * Shows a personal center with two tabs: the résumé list and the delivery list, each with its own
 * SwipeRefreshLayout, RecyclerView and LoadMoreWrapper. getList and initData post JSON with the
 * stored userId and token through OkHttp. Their background callbacks store totals, the records
 * array or an error text in fields, then send a what code to handler. handler builds the row maps,
 * notifies the adapter and switches which list or the empty text is visible. The résumé request
 * returns every row at once, while the delivery list is fetched page by page through current and
 * size and appended to, so callers clear it and reset current before asking for page one.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.AllRecruitListAdapter;
import hdu.com.rmsearch.adapter.VitaListAdapter;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPersonalCenterActivity extends BaseActivity {
    private String TAG = "--------JobPersonalCenterActivity----------";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout2;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView2;
    private List<Map<String,Object>> dataList = new ArrayList<>();  //数据集合
    private List<Map<String,Object>> list = new ArrayList<>();  //数据集合
    private VitaListAdapter adapter;
    private AllRecruitListAdapter adapter2;
    private LoadMoreWrapper mLoadMoreWrapper;//加载更多
    private LoadMoreWrapper mLoadMoreWrapper2;//加载更多
    /**
     * total and maxCount come from the last résumé response and gate the add button; total2 is the
     * row count the server reports for the delivery list and caps load-more. All stay 0 until a
     * response sets them.
     */
    private int total,total2,maxCount;
    /**
     * Page number sent by initData: it starts at 1, goes up by one per load-more and is put back
     * to 1 whenever the delivery list is cleared; size is the page length sent with it.
     */
    private int current =1;
    private int size = 20 ;
    private boolean is = false ;
    private TextView tv_no;
    /**
     * Written on the OkHttp callback thread and read by handler cases 2 and 4; each response
     * replaces the array before its message is sent.
     */
    private JSONArray jsonArray,array;
    private Button add;
    private LoadingDialogUtil load ;
    private LinearLayout open,close;
    private TextView tv_open,tv_close;
    private View v1,v2;
    /**
     * Error text for handler case 1, shared by both requests, so a later failure overwrites one
     * not yet shown.
     */
    private String msg;
    private String page = "open";

    @Override
    protected void main() {
        super.main();
        setTitle("个人中心");
        SetTitleBarUtils.setTransparentStatusBar(this);


        load = new LoadingDialogUtil(JobPersonalCenterActivity.this);
        // Each of the handler's four cases dismisses this dialog, so it stays up until some answer
        // or failure arrives.
        load.show();

        mReceiver = new RefreshReceiver();
        // Paired with the unregister in onDestroy, so the receiver is only registered while the
        // activity exists.
        registerReceiver();//广播接收器

        add = (Button) findViewById(R.id.add);

        // getList only enqueues the request; its rows are applied later in handler, which needs
        // the adapters built further down to exist by then.
        getList();

        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout2 = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout2);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView2 = (RecyclerView) findViewById(R.id.recycler_view2);
        tv_no = findViewById(R.id.tv_no);
        open = findViewById(R.id.open);
        close = findViewById(R.id.close);
        tv_open = findViewById(R.id.tv_open);
        tv_close = findViewById(R.id.tv_close);
        v1 = findViewById(R.id.v_o);
        v2 = findViewById(R.id.v_c);

        // Résumé tab: the old rows are removed at once and the full list is fetched again; the
        // swipe layouts are switched later by handler case 2 or 3.
        open.setOnClickListener(v -> {
            page = "open";
            // The count is taken before clear() because notifyItemRangeRemoved needs the number of
            // rows that were shown.
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            SoftKeyboardUtil.hideSoftKeyboard(JobPersonalCenterActivity.this);
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.INVISIBLE);
            add.setVisibility(View.VISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.tab_color));
            tv_close.setTextColor(getResources().getColor(R.color.uncheck));
            load.show();
            getList();
        });
        // Delivery tab: clears the rows and resets current to 1 before initData, because handler
        // case 4 appends; without the reset the first fetch would ask for whatever page load-more
        // last reached.
        close.setOnClickListener(v -> {
            int size = list.size();
            list.clear();
            page = "close";
            mLoadMoreWrapper2.notifyItemRangeRemoved(0, size);
            SoftKeyboardUtil.hideSoftKeyboard(JobPersonalCenterActivity.this);
            v2.setVisibility(View.VISIBLE);
            v1.setVisibility(View.INVISIBLE);
            // The add button is offered only on the résumé tab.
            add.setVisibility(View.GONE);
            current = 1;
            tv_open.setTextColor(getResources().getColor(R.color.uncheck));
            tv_close.setTextColor(getResources().getColor(R.color.tab_color));
            mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);

            load.show();
            initData();
        });

        //设置刷新时动画的颜色，可以设置4个
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new VitaListAdapter(JobPersonalCenterActivity.this,dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);//加载更多
        mRecyclerView.setLayoutManager(new LinearLayoutManager(JobPersonalCenterActivity.this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);//加载更多

        // Pull-to-refresh on the résumé list; the spinner is stopped after a fixed 1000 ms
        // whatever the request does, so it never waits on the network.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            getList();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        //设置刷新时动画的颜色，可以设置4个
        mSwipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter2 = new AllRecruitListAdapter(JobPersonalCenterActivity.this,list,"2");
        mLoadMoreWrapper2 = new LoadMoreWrapper(adapter2);//加载更多
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(JobPersonalCenterActivity.this));
        mRecyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView2.setAdapter(mLoadMoreWrapper2);//加载更多

        // Same for the delivery list: current goes back to 1 and the rows are cleared so page 1 is
        // not appended after old rows.
        mSwipeRefreshLayout2.setOnRefreshListener(() -> {
            current = 1;
            list.clear();
            mLoadMoreWrapper2.notifyDataSetChanged();
            initData();
            mLoadMoreWrapper2.setLoadStateNotify(2);
            mSwipeRefreshLayout2.postDelayed(() -> {
                if (mSwipeRefreshLayout2 != null && mSwipeRefreshLayout2.isRefreshing()) {
                    mSwipeRefreshLayout2.setRefreshing(false);
                }
            }, 1000);
        });
        // Load-more exists only for the delivery list; the résumé list needs none since getList
        // always returns every row.
        mRecyclerView2.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper2.setLoadStateNotify(1);//加载更多
                // Example with total2 = 45 and size 20: after page 1 there are 20 rows, so page 2
                // is fetched; at 40 page 3 follows; at 45 the test fails and state 3 is set
                // instead of a request.
                if (list.size() < total2) {
                    // The one-second delay runs on the Timer's own thread; cancel() inside the
                    // task ends that thread after this single run, and runOnUiThread moves the
                    // page change and request back to the UI thread, where list and the adapters
                    // are also changed.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                current++;
                                initData();
                                mLoadMoreWrapper2.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper2.setLoadStateNotify(3);
                }
            }
        });

        // total and maxCount are 0 until getList succeeds, so a tap before then gives 0 < 0,
        // false, and shows the limit message with 0.
        add.setOnClickListener(v -> {
            if(total<maxCount) {
                startActivity(new Intent(JobPersonalCenterActivity.this, AddCVActivity.class));
            }else {
                ToastUtils.showShortToastCenter(JobPersonalCenterActivity.this,"最多只可以新增"+maxCount+"份简历哦！");
            }
        });
    }

    /**
     * Résumé list request. Only userId is sent, so every call returns the full list and the
     * handler replaces the rows of dataList with it.
     */
    public void getList(){
        // Missing preferences fall back to empty strings, which are sent as they are.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //创建一个Request
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("请求参数============"+jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        final Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume/forumResumeMyList")
                .post(body)
                .addHeader("token","Bearer"+token)
                .build();

        //3、创建一个HttpClient,主要是管理请求和响应
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        OkHttpClient client = httpsUtils.getInstance();
        //4、创建一个call
        Call call = client.newCall(request);
        //添加回调函数
        call.enqueue(new okhttp3.Callback() {
            // Both callbacks run on OkHttp's thread, so they only set fields and send a what code;
            // handler does all view work.
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed before isSuccessful is checked; an error status with a JSON
                // body and a body that is not JSON both end in case 1 with the generic text.
                String responseText = response.body().string();
                System.out.println(TAG+responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (response.isSuccessful()) {
                        // Android's getString turns a numeric value into text, so a code of 200
                        // sent as a number or as a string both match.
                        if(jsonObject.getString("code").equals("200")){
                            total = jsonObject.getJSONObject("data").getInt("total");
                            maxCount = jsonObject.getJSONObject("data").getInt("maxCount");
                            // With total 0 the records are not read and case 3 shows the empty
                            // text.
                            if(total>0) {
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);

                            }else{
                                handler.sendEmptyMessage(3);
                            }
                        }else{
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);

                        }

                    }else{
                        msg = "请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Fetches one page of the delivery list; the parsing matches getList, but only total2 is read
     * and case 4 is sent.
     */
    public void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //创建一个Request
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("page",current);
            jsonObject.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("请求参数============"+jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        final Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume-into/forumResumeIntoMyList")
                .post(body)
                .addHeader("token","Bearer"+token)
                .build();

        //3、创建一个HttpClient,主要是管理请求和响应
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        OkHttpClient client = httpsUtils.getInstance();
        //4、创建一个call
        Call call = client.newCall(request);
        //添加回调函数
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                System.out.println(TAG+responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (response.isSuccessful()) {
                        if(jsonObject.getString("code").equals("200")){
                            total2 = jsonObject.getJSONObject("data").getInt("total");
                            // Case 3 is shared with getList and hides both lists.
                            if(total2>0) {
                                array = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            }else{
                                handler.sendEmptyMessage(3);
                            }
                        }else{
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);

                        }

                    }else{
                        msg = "请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Receives what codes 1 to 4 from both request callbacks. The no-argument Handler binds to the
     * looper of the thread that builds the activity, so row building and view changes run there
     * rather than on OkHttp's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1://请求失败
                    load.dismiss();
                    // The parameter msg shadows the field, hence the qualified read for the error
                    // text.
                    ToastUtils.showShortToastCenter(JobPersonalCenterActivity.this,JobPersonalCenterActivity.this.msg);
                    break;
                case 2://简历列表
                    dataList.clear();
                    for(int i = 0;i<jsonArray.length();i++){
                        Map<String,Object> map = new HashMap<>();
                        try {
                            // optString gives an empty string for a missing key, so only
                            // getJSONObject(i) can throw here; the server's contactValue is stored
                            // under phone, the key the row map uses.
                            map.put("resumeId",jsonArray.getJSONObject(i).optString("resumeId"));
                            map.put("position",jsonArray.getJSONObject(i).optString("position"));
                            map.put("salary",jsonArray.getJSONObject(i).optString("salary"));
                            map.put("name",jsonArray.getJSONObject(i).optString("name"));
                            map.put("deleteFlag",jsonArray.getJSONObject(i).optString("deleteFlag"));
                            map.put("phone",jsonArray.getJSONObject(i).optString("contactValue"));
                            map.put("topDegree",jsonArray.getJSONObject(i).optString("topDegree"));
                            map.put("workAge",jsonArray.getJSONObject(i).optString("workAge"));
                            map.put("jobHunt",jsonArray.getJSONObject(i).optString("jobHunt"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each response carries the full list, so the rows are cleared above
                        // before appending.
                        dataList.add(map);
                    }

                    System.out.println("data=="+String.valueOf(dataList));
                    mLoadMoreWrapper.notifyDataSetChanged();

                    tv_no.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    load.dismiss();
                    break;
                case 3://无数据

                    tv_no.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    load.dismiss();
                    break;
                case 4://投递列表
                    // getString is used for postId, position and resuintoId, so an entry missing
                    // one throws and the map is still added, holding only the keys put before it;
                    // for example, a missing position leaves just postId.
                    for(int i = 0;i<array.length();i++){
                        Map<String,Object> map = new HashMap<>();
                        try {
                            map.put("postId",array.getJSONObject(i).getString("postId"));
                            map.put("position",array.getJSONObject(i).getString("position"));
                            map.put("resuintoId",array.getJSONObject(i).getString("resuintoId"));
                            map.put("salary",array.getJSONObject(i).optString("salary"));
                            map.put("enterpriseName",array.getJSONObject(i).optString("enterpriseName"));
                            map.put("deleteFlag",array.getJSONObject(i).optString("deleteFlag"));
                            map.put("eimage1",array.getJSONObject(i).optString("eimage1"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(map);
                    }

                    System.out.println("data=="+String.valueOf(list));
                    mLoadMoreWrapper2.notifyDataSetChanged();

                    tv_no.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    load.dismiss();
                    break;
            }

        }
    };

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // Only the ref action is matched, which reloads the résumé list.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("ref");
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in main().
        unregisterReceiver(mReceiver);
    }

    private RefreshReceiver mReceiver;
    /**
     * Handles reload broadcasts on the main thread, where registerReceiver without a handler
     * delivers them, so it can clear rows and notify adapters directly.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }

            switch (action) {
                case "ref":
                    // Count taken before clear() for the removal notification, then the full
                    // résumé list is fetched again.
                    int s = dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0,s);
                    getList();
                    break;
                // Resets paging the same way the delivery tab does before requesting page 1.
                case "ref2":
                    int s2 = list.size();
                    list.clear();
                    current = 1;
                    mLoadMoreWrapper.notifyItemRangeRemoved(0,s2);
                    initData();
                    break;
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_personal_center_activity;
    }
}
