/*
 * Lists customers page by page from a server search, with search by name, pull-to-refresh and
 * load-more at the bottom of the list. Each trigger adjusts page, key and dataList and then calls
 * initData(), which posts page, size and key. initData() reports back to the Handler by message: 1
 * for a non-200 code, 2 for zero matches, 3 with the records array, and 4 for network, HTTP status
 * or parse failures. The Handler runs on the main thread, appends rows to dataList, which the
 * adapter shares through LoadMoreWrapper, then updates the count text and re-arms loadMore.
 * onResume reloads from page 1 on every resume except the first.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.CustomerListAdapter;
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

/**
 * 客户列表页面
 */
public class CustomerListActivity extends BaseActivity {
    private String TAG = "----------CustomerListActivity----------";
    private ImageView addPro;
    private EditText etSearch;
    private Button btnSearch;
    private LoadingDialogUtil load;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private CustomerListAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * The same list object is handed to CustomerListAdapter, so it is only cleared or appended in
     * place, each time followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private TextView tv_total;
    /**
     * The trimmed search text, sent as customerName. Cases 2 and 3 use it to choose between the
     * search label and the plain total label.
     */
    private String key="";
    /**
     * page is 1-based and size rows are requested per call, so page 3 asks for rows 41–60.
     */
    private int page = 1,size=20;
    private boolean is = false;
    /**
     * Holds data.total from the latest response; onLoadMore compares dataList.size() with it to
     * decide whether another page exists.
     */
    private int total = 0;
    private LinearLayout ll_empty;
    private String msg;
    /**
     * loadMore lets only one page request run at a time. Handler cases 1, 3 and 4 reset it to true.
     */
    private boolean search_flag =false,loadMore=true;

    @Override
    protected int getLayoutId() {
        return R.layout.customerlist_activity;
    }

    @Override
    protected void main() {
        super.main();
        //设置沉浸式状态栏
        SetTitleBarUtils.setTransparentStatusBar(this);

        setTitle("客户列表");

        load = new LoadingDialogUtil(this);
        load.show();

        addPro = (ImageView) findViewById(R.id.add_customer);
        // The add button is shown only when Constant.customer equals "W"; otherwise the layout's
        // visibility is left unchanged.
        if (Constant.customer.equals("W")){
            addPro.setVisibility(View.VISIBLE);
        }
        addPro.setOnClickListener(view -> {
            startActivity(new Intent(CustomerListActivity.this, AddCustomerActivity.class));
        });

        tv_total = (TextView) findViewById(R.id.tv_count);

        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnKeyListener(( v, keyCode, event) -> {
            // Only the key-down of Enter triggers a search, so one press sends one request.
            // Returning false still lets the EditText handle the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(CustomerListActivity.this);
                search_flag = true;
                load.show();
                key = etSearch.getText().toString().trim();
                dataList.clear();
                // mLoadMoreWrapper is assigned further down in main(), but listeners only fire
                // after main() returns, so it is set by then.
                mLoadMoreWrapper.notifyDataSetChanged();
                page = 1;
                initData();
            }
            return false;
        });
        btnSearch = (Button) findViewById(R.id.search_btn);
        btnSearch.setOnClickListener(v -> {

            SoftKeyboardUtil.hideSoftKeyboard(CustomerListActivity.this);
            load.show();
            search_flag = true;
            key = etSearch.getText().toString().trim();
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            page = 1;
            initData();
        });

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

        // This runs before the RecyclerView and wrapper exist. That works because the reply
        // reaches the Handler through the main-thread queue, which cannot process it until main()
        // has finished.
        initData();

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        //设置Adapter
        adapter = new CustomerListAdapter(this,dataList);
        //包裹配置
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));//设置item之间的间隔
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        //设置刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh resets to page 1 and empties the list before the request. The spinner is
            // stopped after 1 s whether or not the reply has arrived.
            page = 1;
            dataList.clear();
            //刷新
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }, 1000);
        });
        //设置加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // With total 45, pages 1 and 2 bring the list to 40 < 45, so page 3 is requested.
                // At 45 the wrapper shows state 3, and loadMore stays false until the next case 1,
                // 3 or 4.
                if (loadMore) {
                    loadMore = false;
                    //切换为加载更多状态
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    //延时1s后加载下一页
                    if (dataList.size() < total) {
                        // TimerTask runs on the Timer's own thread, so the page increment and
                        // request are posted back to the UI thread. cancel() ends that thread
                        // after its single run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(() -> {
                                    page++;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        //没有更多数据了
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });
    }

    /**
     * userId and token are read again on every call, so a changed login is used by the next page
     * request.
     */
    public void initData(){

        //  获取sp 用户Token和用户Id
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("lastModifyUserId",userId);
            dataJson.put("token",token);
            dataJson.put("page",page);
            dataJson.put("size", size);
            dataJson.put("customerName", key);
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, dataJson.toString());

        Request request = new Request.Builder()
                .url("https://api.customer-portal.example/enterprise-customer/searchListEnterpriseCustomer")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败调用的方法
                System.out.println("--------------"+"onFailure"+"--------------"+e.toString());
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功调用的方法
                String responseData = response.body().string();
                System.out.println(TAG+responseData);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {

                            // A count above zero sends message 3 with the count in arg1 and the
                            // records array as obj; zero sends message 2.
                            int count = jsonObject.getJSONObject("data").getInt("total");

                            if (count > 0) {
                                // Each response carries its own array. Case 3 appends it, so a
                                // page with total > 0 but no records adds nothing.
                                JSONArray records = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(3, count, 0, records).sendToTarget();
                            } else {
                                handler.obtainMessage(2, count, 0).sendToTarget();
                            }
                        } else {
                            // Stored for case 1 to toast; the HTTP status was 2xx but the code was
                            // not "200".
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(CustomerListActivity.this, CustomerListActivity.this.msg);
                    // Rolls page back to match the rows held. After a failed page 3 with 40 rows,
                    // 40 / 20 gives 2, so the next load-more increments to 3 and retries it. With
                    // 0 rows the minimum of 1 applies.
                    page = Math.max(1, dataList.size() / size);
                    loadMore = true;
                    break;
                case 2:
                    load.dismiss();
                    // An empty result hides the list and shows the empty view. search_flag is
                    // recomputed from key, so the label reads as a search result only when key is
                    // not "".
                    total = msg.arg1;
                    tv_total.setText("客户总数：" + total);
                    search_flag = !key.equals("");
                    if (search_flag) {
                        tv_total.setText("搜索到" + total + "个与 “" + key + "” 相关客户");
                    }
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    load.dismiss();
                    total = msg.arg1;
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Each record becomes one map appended to dataList. getString throws for a
                    // missing customerId, customerName or customerType, and the map is still added
                    // with only the fields put before the throw. customerPhone uses optString, so
                    // a missing phone becomes "".
                    for (int i=0;i<jsonArray.length();i++){
                        Map<String, Object> map = new HashMap<>();
                        try {
                            //界面所关心的实体数据
                            map.put("customerId",jsonArray.getJSONObject(i).getString("customerId"));
                            map.put("customerName",jsonArray.getJSONObject(i).getString("customerName"));
                            map.put("customerType",jsonArray.getJSONObject(i).getString("customerType"));
                            map.put("customerPhone",jsonArray.getJSONObject(i).optString("customerPhone"));

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }

                    // The search label needs both the flag and a non-empty key; a search submitted
                    // with an empty box shows the plain total.
                    if (search_flag && !key.equals("")) {
                        tv_total.setText("搜索到" + total + "个与 “" + key + "” 相关客户");
                    } else {
                        tv_total.setText("客户总数：" + total);
                    }

                    //刷新列表
                    mLoadMoreWrapper.notifyDataSetChanged();

                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);

                    //加载数据完成
                    loadMore=true;

                    break;
                case 4:
                    load.dismiss();
                    // Same page rollback as case 1, but with no toast because there is no server
                    // message.
                    page = Math.max(1, dataList.size() / size);
                    loadMore = true;
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first, such as returning from AddCustomerActivity, reloads from
        // page 1. key is not reset, so the current search term is reused.
        if (is){
            //重新加载
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            page=1;
            initData();
        }else {
            is=true;
        }

    }

}
