/*
 * Searches enterprises by name and shows them in a paged list with pull-to-refresh and
 * scroll-to-load-more. A search, a refresh or the Enter key clears dataList, sets page to 1 and
 * calls initData, which posts the page and the search text. OkHttp replies on its own thread and
 * passes results to handler, which appends rows or switches to the empty view on the UI thread.
 * generation is raised for each page-1 request and stamped on its replies, so replies from a
 * replaced search are dropped. total, taken from the latest current reply, decides whether
 * onLoadMore fetches another page.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EnterpriseFindAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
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

/**
 * The activity is also the click listener for the join icon and the search button, and onClick
 * tells them apart by view id.
 */
public class EnterpriseFindActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "EnterpriseFindActivity"+"-----------";
    private RecyclerView mRecyclerView;
    private EditText et_search;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private EnterpriseFindAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * 1-based page sent in the next request. Load-more raises it, a new search or refresh resets
     * it to 1, and a failed later page lowers it back.
     */
    private int page = 1;
    /**
     * Counts page-1 requests. Example: search A sends generation 1, then search B sends 2 before A
     * answers, so A's rows arrive with arg1 1 and cases 2, 3 and 4 discard them.
     */
    private int generation;
    private LinearLayout ll_empty,ll_no_join;
    /**
     * Match count reported for the current search. It stays 0 until the first current reply, so a
     * load-more before then goes straight to state 3.
     */
    private int total;
    /**
     * Rows on screen, one map per enterprise with keys city, enterpriseName, enterpriseId and url.
     * The list is handed to the adapter at construction and is only appended to or cleared in
     * place.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * msg holds the server text for a non-200 code. It is written on the OkHttp thread and read by
     * handler case 1.
     */
    private String msg = "",personType;
    private Button search_btn;
    private ImageView join;

    /**
     * Static reference assigned in main to the most recently started instance.
     */
    public static EnterpriseFindActivity instance;
    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        instance = this;
        // personType from the launching intent is only forwarded to the adapter.
        personType = getIntent().getStringExtra("personType");

        join = (ImageView) findViewById(R.id.join);
        ll_no_join = findViewById(R.id.ll_no_join);
        et_search = findViewById(R.id.et_search);
        search_btn = findViewById(R.id.search_btn);
        ll_empty = findViewById(R.id.ll_empty);
        join.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        // Enter on key down starts a new search, the same way the search button does. The
        // ACTION_DOWN check keeps key-up from searching a second time, and returning false leaves
        // the event to the view's own handling.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SoftKeyboardUtil.hideSoftKeyboard(EnterpriseFindActivity.this);//自定义工具类
                    // Clearing before the request keeps rows from the previous query out of the
                    // new page 1.
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    page = 1 ;
                    initData();
                }
                return false;
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout)  findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // The RecyclerView is given the wrapper, not the adapter, which is why row changes also
        // notify mLoadMoreWrapper.
        adapter = new EnterpriseFindAdapter(this, dataList, personType);
        // 包装
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // 刷新数据
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Refresh restarts at page 1 with whatever is in the search box. initData raises
            // generation, so a page still in flight from before is ignored.
            page = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);//状态改为完成
            // The spinner stops after a fixed 1000 ms whether or not the reply has arrived. The
            // null and isRefreshing checks avoid acting on a layout that has already stopped.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        });
        // 加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);//加载中
                // Example: total 45 with 40 rows loaded fetches the next page, but once 45 rows
                // are loaded the state becomes 3.
                if(dataList.size() < total) {//小于总条目加载翻页数据
                    // A one-shot Timer delays the fetch by 1000 ms, and cancelling it inside the
                    // task ends the timer's thread. runOnUiThread moves page, initData and the
                    // wrapper update onto the UI thread, where they are otherwise changed.
                    Timer mTimer = new Timer();
                    TimerTask mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mTimer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    page++;
                                    initData();
                                    // State 2 is set as soon as the request is queued, not when
                                    // its rows arrive.
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                }
                            });
                        }
                    };
                    mTimer.schedule(mTimerTask, 1000);
                }else{//已加载全部条目
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
    }
    /**
     * Posts the current page and search text. The reply arrives on an OkHttp thread, so the UI is
     * updated through handler messages: 1 shows the server msg, 2 means no results, 3 appends the
     * rows, 4 reports a failed request.
     */
    private void initData(){
        // Only a page-1 request starts a new generation. Later pages keep the current one, so
        // their replies are accepted.
        if (page == 1) {
            generation++;
        }
        // The callback runs later, when the fields may have moved on, so their values are fixed
        // here. gen goes out as arg1 of messages 2, 3 and 4, and requestPage goes out as arg2 of
        // message 4.
        final int gen = generation;
        final int requestPage = page;
        // userId and token come from shared preferences and default to empty strings. The token is
        // sent both in the body and in the token header.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(EnterpriseFindActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(EnterpriseFindActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applicantId",userId);
            jsonObject.put("token",token);
            jsonObject.put("page",page);
            // Page size is fixed at 20 and sent as a string.
            jsonObject.put("size","20");
            // The search text is read each time a request is built, so a later page uses whatever
            // the box holds at that moment.
            jsonObject.put("enterpriseName",et_search.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody= RequestBody.create(JSON,jsonObject.toString());

        Request request=new Request.Builder()
                .url("https://api.jobsite.example/enterprise/enterpriseList")
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call,  IOException e) {
                System.out.println("--------------onFailure--------------" +e.toString());
                // The failure message carries gen and the requested page, so the handler rolls
                // page back only if no newer request has changed it.
                handler.obtainMessage(4, gen, requestPage).sendToTarget();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // A message is sent only for a successful HTTP status with valid JSON. Otherwise
                // the exception is printed and the screen is left as it is.
                String result = response.body().string();

                System.out.println(TAG+ result);
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(result);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // total travels in arg2 and is set on the UI thread only for the
                            // current search; onLoadMore reads it.
                            int newTotal = jsonObject.getJSONObject("data").getInt("total");
                            // A total of 0 goes to case 2, which shows the empty view, and any
                            // positive total carries the records to case 3.
                            if(newTotal>0) {
                                // Records travel in the message because case 3 reads them on the UI
                                // thread.
                                JSONArray records = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                System.out.println("array===" + records);
                                handler.obtainMessage(3, gen, newTotal, records).sendToTarget();
                            }else{
                                handler.obtainMessage(2, gen, newTotal).sendToTarget();
                            }
                        }else{
                            // Message 1 carries no generation, so this text is toasted even for a
                            // search that has since been replaced.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every case runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    ToastUtils.showShortToastCenter(EnterpriseFindActivity.this,EnterpriseFindActivity.this.msg);
                    break;
                case 2:
                    // Zero results set total to 0, so load-more stops, and the list is swapped for
                    // the empty view.
                    if (msg.arg1 != generation) {
                        break;
                    }
                    total = msg.arg2;
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_no_join.setVisibility(View.GONE);
                    break;
                case 3:
                    if (msg.arg1 != generation) {
                        break;
                    }
                    total = msg.arg2;
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // A record missing a field throws at that key, but the map keeps the keys put
                    // before it and is still added. For example, a record without eimage1 becomes
                    // a row with no url.
                    for(int i=0;i<jsonArray.length();i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("city", jsonArray.getJSONObject(i).getString("city"));
                            map.put("enterpriseName", jsonArray.getJSONObject(i).getString("enterpriseName"));
                            map.put("enterpriseId", jsonArray.getJSONObject(i).getString("enterpriseId"));
                            map.put("url", jsonArray.getJSONObject(i).getString("eimage1"));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data" + dataList);
                    adapter.notifyDataSetChanged();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Showing the list again undoes the empty view an earlier search may have left
                    // in case 2.
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    ll_no_join.setVisibility(View.GONE);
                    break;
                case 4:
                    if (msg.arg1 == generation) {
                        // A failed page returns the counter so the next load asks for it again.
                        if (msg.arg2 == page && page > 1) {
                            page--;
                        }
                        ToastUtils.showShortToastCenter(EnterpriseFindActivity.this, "网络请求失败");
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.enterprisefind_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.join:
                // The join icon opens EnterpriseJoinActivity with no extras.
                startActivity(new Intent(EnterpriseFindActivity.this,EnterpriseJoinActivity.class));
                break;
            case R.id.search_btn:
                SoftKeyboardUtil.hideSoftKeyboard(EnterpriseFindActivity.this);
                // Same reset as the Enter key: clear the rows, go back to page 1, and start a new
                // generation through initData.
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                page = 1 ;
                initData();
                break;
        }
    }
}
