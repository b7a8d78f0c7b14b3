/*
 * Shows a paged, pull-to-refresh list of purchase posts filtered by product type, with a row of
 * product-type tabs above it, both fetched from JSON POST endpoints. Network callbacks run off the
 * main thread, so they only store results in fields (jsonArray, sortArray, msg, total) and post a
 * message number to the handler, which updates the list, the empty view and the tabs on the main
 * thread. Refresh, a tab change, a returned publish result and the "ref" broadcast each reset
 * current to 1, clear dataList and call getList. Scrolling to the end raises current and appends
 * the next page. Every getList call takes a new sequence number, and only the newest call's
 * response is applied.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.SelectTypeListAdapter;
import hdu.com.rmsearch.adapter.SupplyPostListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.ProTypeWindow;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class SupplyPostListActivity extends BaseActivity {
    private String TAG = "--------SupplyPostListActivity----------";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private SupplyPostListAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Page number sent as "page". It starts at 1, is raised before each scroll load and is lowered
     * again by endLoad when that load fails.
     */
    private int current = 1;
    private int size = 20;
    /**
     * Record count reported by the last applied list response; scroll loading stops once dataList
     * holds this many entries.
     */
    private int total;
    /**
     * Product type sent inside productTypeSearch; it is 0 until a tab is selected, then that tab's
     * productTypeId.
     */
    private int typeId = 0;
    private String postHead = "";
    private TextView publish, tv_empty, tv_type_name;
    private TextView tv_sort;
    private ProTypeWindow proTypeWindow;
    private boolean is = false;
    private TabLayout mTableLayout;
    /**
     * One map per tab, in tab order, so a tab's position indexes its productTypeId and
     * typeDescribe.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private List<Integer> typeList = new ArrayList<>();
    private LoadingDialogUtil load;
    private RecyclerView typeRv;
    private SelectTypeListAdapter typeAdapter;
    /**
     * Records from the latest response, written on the network thread and read by handler messages
     * 2 and 4.
     */
    private JSONArray jsonArray, sortArray;
    private String msg;
    private Set<Integer> mSet = new HashSet<>();
    /**
     * Lets only one scroll-triggered page load run at a time. It is cleared when a load starts and
     * set again after a page is appended (message 2) or the load fails (endLoad).
     */
    private boolean loadMore = true;
    private RefreshReceiver mReceiver;
    /**
     * Delays each scroll load by one second; it is cancelled in onDestroy.
     */
    private Timer loadTimer = new Timer();
    /**
     * Number of the newest getList call; volatile because the network callbacks read it off the
     * main thread.
     */
    private volatile int listRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.supplypostlist_activity;
    }

    @Override
    protected void main() {
        super.main();

        setTitle("我在找料");
        SetTitleBarUtils.setTransparentStatusBar(this);
        mReceiver = new RefreshReceiver();
        registerReceiver(); //注册广播

        load = new LoadingDialogUtil(this);
        load.show();
        publish = findViewById(R.id.publish);
        tv_empty = findViewById(R.id.tv_empty);
        tv_sort = findViewById(R.id.tv_sort);
        typeRv = findViewById(R.id.mRecycler_view);
        mTableLayout = findViewById(R.id.tab);
        tv_type_name = findViewById(R.id.tv_type_name);
        publish.setVisibility(View.VISIBLE);
        // Publishing needs a stored token; without one the login screen opens instead. Request
        // code 1 ties the result to onActivityResult.
        publish.setOnClickListener(view -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
            if (token != null && !token.equals("")) {
                Intent addIntent = new Intent(this, PublishPurchaseActivity.class);
                addIntent.putExtra("fromActivity", "2");
                startActivityForResult(addIntent, 1);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        });

        //刷新控件
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new SupplyPostListAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置行间距
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // Pull-to-refresh drops all loaded posts and requests page 1 again for the current type.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current = 1;
            dataList.clear();
            getList();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after one second whatever the request's outcome, since no
            // response path stops it.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // Shows the loading footer on every end-of-list event, even when a load is already
                // pending.
                mLoadMoreWrapper.setLoadStateNotify(1);
                if (loadMore) {
                    loadMore = false;
                    // Example: with size 20 and total 45, pages 1 to 3 fill dataList to 45
                    // entries, so the next scroll shows footer state 3 instead of asking for page
                    // 4.
                    if (dataList.size() < total) {
                        loadTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer's own thread, so the page change and
                                // the request are moved to the main thread, where current and the
                                // adapter are used.
                                runOnUiThread(() -> {
                                    current++;
                                    getList();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });
        // The list and type requests start together and finish independently.
        getList();
        getTypeList();
    }

    /**
     * Posts the current page, size and typeId, then hands the result to the handler: message 2
     * appends records, 3 shows the empty view, 1 shows the server's msg. Failures go through
     * endLoad.
     */
    public void getList() {
        // A response whose number no longer matches listRequest belongs to a superseded query,
        // such as the previous tab's, and is dropped so it cannot append to the new list.
        final int thisRequest = ++listRequest;
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject json = new JSONObject();
        JSONArray proType = new JSONArray();
        proType.put(typeId);
        try {
            json.put("postUserId", userId);
            json.put("token", token);
            json.put("postHead", postHead);
            json.put("page", current);
            json.put("size", size);
            json.put("productTypeSearch", proType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is masked in the log
        String logged = token == null || token.isEmpty() ? json.toString() : json.toString().replace(token, "***");
        System.out.println("请求参数============" + logged);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/forum/forum-buy/forumBuySearchList")
                .post(body)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                if (thisRequest == listRequest) {
                    endLoad();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println(TAG + res);
                if (thisRequest != listRequest) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // For a non-2xx status or a JSON parse failure, the dialog is dismissed and
                    // paging is enabled again.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Stored before the handler appends the page; onLoadMore compares
                            // dataList.size() against it.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // Passed to the handler through a field because the handler
                                // message carries no payload.
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            // Kept in a field for handler message 1, which shows it as a toast.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        endLoad();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endLoad();
                }
            }
        });
    }

    /**
     * Fetches up to 20 product types sorted by forumIndex and posts message 4 to build one tab per
     * type. Failures and empty results are only logged, so no tabs appear.
     */
    public void getTypeList() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject json = new JSONObject();
        try {
            json.put("page", 1);
            json.put("size", 20);
            json.put("sortField", "forumIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println("商品类型列表====" + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // A local total, so the type count never overwrites the post total
                            // used for paging.
                            int total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                sortArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            } else {
                                System.out.println("商品类型列表为空");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("r===" + requestCode);
        System.out.println("sssss===" + resultCode);
        // Request code 1 is the publish screen started from the publish button; result code 3 from
        // it reloads the list from page 1.
        if (requestCode == 1 && resultCode == 3) {
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            current = 1;
            getList();
        }
    }

    /**
     * Created on the main thread without a Looper argument, so handleMessage runs on the main
     * thread. Message numbers: 1 server error, 2 append a page, 3 empty result, 4 build the type
     * tabs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(SupplyPostListActivity.this, SupplyPostListActivity.this.msg);
                    break;
                case 2:
                    // Appends instead of replacing; every caller that requests page 1 clears
                    // dataList first.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // getString throws for a missing field, which leaves the map with only the
                        // keys read so far, and the map is still added. optString fields become
                        // empty strings instead.
                        try {
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            map.put("postHead", jsonArray.getJSONObject(i).getString("postHead"));
                            map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));
                            map.put("userName", jsonArray.getJSONObject(i).getString("userName"));
                            map.put("previewContent", jsonArray.getJSONObject(i).optString("previewContent"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).getString("userAvatarUrl"));
                            map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));
                            map.put("postLocation", jsonArray.getJSONObject(i).getString("postLocation"));
                            map.put("productType", jsonArray.getJSONObject(i).getString("productType"));
                            map.put("deleteFlag", jsonArray.getJSONObject(i).getString("deleteFlag"));
                            map.put("videoUrl", jsonArray.getJSONObject(i).optString("videoUrl"));
                            // A non-empty image link gets a resize query asking for a 200×200
                            // filled thumbnail; a missing one stays an empty string.
                            if (!jsonArray.getJSONObject(i).optString("mobject1").equals("")) {
                                map.put("mobject1", jsonArray.getJSONObject(i).optString("mobject1") + "?x-oss-process=image/resize,m_fill,h_200,w_200");
                            } else {
                                map.put("mobject1", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + String.valueOf(dataList));
                    mLoadMoreWrapper.notifyDataSetChanged();
                    tv_empty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Reopens scroll loading now that this page is in the list.
                    loadMore = true;
                    load.dismiss();
                    break;
                case 3:
                    // Reached only when the server reports total 0, so the list is hidden in
                    // favour of the empty text.
                    mRecyclerView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 4:
                    // Each type record becomes a tab, a name in nameList and a map in sortList,
                    // all at the same index.
                    for (int i = 0; i < sortArray.length(); i++) {
                        TabLayout.Tab t = mTableLayout.newTab();
                        t.setCustomView(R.layout.tab_item);
                        mTableLayout.addTab(t);
                        final TextView title = t.getCustomView().findViewById(R.id.tab_item_time);
                        try {
                            title.setText(sortArray.getJSONObject(i).getString("productTypeName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The first tab is styled as selected; the listener below restyles tabs
                        // only on later changes. The plain setTextSize call uses sp, matching the
                        // listener's explicit sp sizes.
                        if (i == 0) {
                            title.setTextColor(Color.parseColor("#0276F4"));
                            title.setTextSize(21);
                        } else {
                            title.setTextColor(Color.parseColor("#000000"));
                            title.setTextSize(16);
                        }
                        try {
                            nameList.add(sortArray.getJSONObject(i).getString("productTypeName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> tab1 = new HashMap<>();
                        try {
                            tab1.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            tab1.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            tab1.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(tab1);
                    }
                    // Attached after the loop, so adding the tabs does not start any reload.
                    mTableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            System.out.println("tab===" + tab);
                            final TextView title = tab.getCustomView().findViewById(R.id.tab_item_time);
                            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            title.setTextColor(Color.parseColor("#0276F4"));
                            int position = tab.getPosition();
                            // Position 0 has no description line; other tabs show their
                            // typeDescribe.
                            if (position==0){
                                tv_type_name.setVisibility(View.GONE);
                            }else {
                                tv_type_name.setText(sortList.get(position).get("typeDescribe").toString());
                                tv_type_name.setVisibility(View.VISIBLE);
                            }
                            String f = sortList.get(position).get("productTypeId").toString();
                            // The chosen type replaces typeId, and the list restarts at page 1
                            // under a new request number, so a response still in flight for the
                            // old type is ignored.
                            typeId = Integer.valueOf(f);
                            // The count is read before clearing so the adapter is told the exact
                            // range that was removed.
                            int size = dataList.size();
                            dataList.clear();
                            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                            current = 1;
                            getList();
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            // Returns the tab to the unselected size and colour used when the tabs
                            // were built.
                            final TextView title = tab.getCustomView().findViewById(R.id.tab_item_time);
                            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            title.setTextColor(Color.parseColor("#000000"));
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Listens for the "ref" action so other screens can force a reload; paired with the unregister
     * call in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ref");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Stops pending delayed page loads from running after the activity is gone.
        loadTimer.cancel();
    }

    /**
     * Called from network callbacks, so the state changes are moved to the main thread. Example: a
     * failed load of page 3 sets current back to 2, and the next scroll raises it to 3 again; page
     * 1 stays at 1.
     */
    private void endLoad() {
        runOnUiThread(() -> {
            // A failed next page is asked for again on the next scroll.
            if (current > 1) {
                current--;
            }
            load.dismiss();
            loadMore = true;
        });
    }

    /**
     * 接收器
     */
    private class RefreshReceiver extends BroadcastReceiver {
        public RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null){Log.i("deep", action);}
            switch (action) {
                case "ref":
                    // Same reset as pull-to-refresh, but the adapter is notified at once so the
                    // old rows disappear before the response arrives.
                    current = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getList();
                    break;
            }
        }
    }
}
