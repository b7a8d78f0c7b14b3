/*
 * Shows the signed-in user's favorites in two tabs, products and enterprises, each a
 * pull-to-refresh RecyclerView with a load-more footer. Every list load or unfavorite call is an
 * OkHttp POST sent with the stored userId and token. The OkHttp callbacks run off the main thread,
 * so they only hand results to the main-thread handler, which appends parsed rows and switches the
 * visible view. Paging counters, the shared total and loadMore flag, and the last server message
 * are fields shared by the scroll listeners, the callbacks and the handler. After an unfavorite
 * succeeds, the tab is reloaded from page 1.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.MyFavoritesEnterpriseListAdapter;
import hdu.com.rmsearch.adapter.MyFavoritesListAdapter;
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

public class MyFavoritesListActivity extends BaseActivity {

    /**
     * Prefix printed before each raw list response body.
     */
    private String TAG = "--------MyFavoritesListActivity----------";

    /**
     * Shown before each tab load and dismissed by handler cases 1, 2, 3 and 5 or by onListFailed.
     */
    private LoadingDialogUtil load;

    private MyFavoritesListAdapter adapter;

    private MyFavoritesEnterpriseListAdapter adapter2;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private SwipeRefreshLayout mSwipeRefreshLayout2;

    private RecyclerView mRecyclerView;

    private RecyclerView mRecyclerView2;

    private LinearLayout open, close;

    private TextView tv_open, tv_close, tv_empty;

    private View v1, v2;

    /**
     * Wraps the product adapter to add the footer. Its state is set to 1 when a load-more starts,
     * 2 once a later page is scheduled or a refresh begins, and 3 when the list already holds
     * total rows.
     */
    private LoadMoreWrapper mLoadMoreWrapper;

    private LoadMoreWrapper mLoadMoreWrapper2;

    /**
     * Product rows, keyed as built in handler case 2. The field is never reassigned; it is cleared
     * and appended in place, then the wrapper is notified.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    private List<Map<String,Object>> enterpriseList = new ArrayList<>();

    /**
     * One-based product page number sent as "page". It is reset to 1 on tab switch, refresh,
     * resume and unfavorite, and raised by one per load-more.
     */
    private int current = 1;

    private int size = 20;

    /**
     * One-based enterprise page number. It follows the same reset and increment rules as current.
     */
    private int page = 1;

    /**
     * "1" means the product tab is active and "2" the enterprise tab. onResume reads it to pick
     * which list to reload.
     */
    private String type = "1";

    /**
     * Last server "msg" from a list or unfavorite response, or fixed failure text. It is written
     * on OkHttp threads and shown by handler case 1.
     */
    private String msg;

    /**
     * Total row count from whichever list response came last. Both scroll listeners compare their
     * own list size against it.
     */
    private int total;

    /**
     * Stays false until the first onResume, so the resume right after main does not reload a list
     * that is already loading. Later resumes reload the active tab from page 1.
     */
    private boolean is = false;

    @Override
    protected int getLayoutId() {
        return R.layout.my_favorites_activity;
    }

    /**
     * One flag for both tabs. It is cleared when a load-more starts and set again when a page
     * arrives (case 2 or 5) or a list request fails.
     */
    private boolean loadMore = true;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("我的收藏");
        load = new LoadingDialogUtil(this);
        load.show();
        // Safe before the views are bound: the response is delivered through the main-thread
        // handler, which cannot run until this method has returned.
        getList();
        tv_empty = findViewById(R.id.tv_empty);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout2 = findViewById(R.id.swipe_refresh_layout2);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView2 = findViewById(R.id.recycler_view2);
        open = (LinearLayout)findViewById(R.id.open);
        close = (LinearLayout)findViewById(R.id.close);
        tv_open = (TextView)findViewById(R.id.tv_open);
        tv_close = (TextView)findViewById(R.id.tv_close);
        v1 = findViewById(R.id.v_o);
        v2 = findViewById(R.id.v_c);
        // Switches to the product tab. The row count is read before clearing so
        // notifyItemRangeRemoved gets the old range, for example 20 rows gives (0, 20). Then page
        // 1 is requested.
        open.setOnClickListener(view -> {
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.INVISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.tab_color));
            tv_close.setTextColor(getResources().getColor(R.color.uncheck));
            load.show();
            type = "1";
            current = 1;
            dataList.clear();
            getList();
        });
        // Switches to the enterprise tab. The list is emptied and the view told before page 1 is
        // requested.
        close.setOnClickListener(view -> {
            v2.setVisibility(View.VISIBLE);
            v1.setVisibility(View.INVISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.uncheck));
            tv_close.setTextColor(getResources().getColor(R.color.tab_color));
            load.show();
            type = "2";
            page = 1;
            enterpriseList.clear();
            mLoadMoreWrapper2.notifyDataSetChanged();
            findEnterpriseFavoritesList();
        });
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        mSwipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new MyFavoritesListAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        // Sends the unfavorite request, then drops the row at once so it vanishes without waiting.
        // A code 200 reply (case 4) then reloads the whole list from page 1. The bounds check
        // ignores positions outside the list.
        adapter.setOnDelListener(position -> {
            if (position >= 0 && position < dataList.size()) {
                collectGoods(dataList.get(position).get("productId").toString());
                dataList.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        adapter2 = new MyFavoritesEnterpriseListAdapter(this, enterpriseList);
        mLoadMoreWrapper2 = new LoadMoreWrapper(adapter2);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        // Same as the product delete, keyed by enterpriseId. Success is handled by case 6.
        adapter2.setOnDelListener(position -> {
            if (position >= 0 && position < enterpriseList.size()) {
                collectEnterprise(enterpriseList.get(position).get("enterpriseId").toString());
                enterpriseList.remove(position);
                adapter2.notifyItemRemoved(position);
            }
        });
        mRecyclerView2.setAdapter(mLoadMoreWrapper2);
        // Pull-to-refresh restarts from page 1. The spinner is hidden after a fixed 1000 ms
        // whether or not the response has arrived yet.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current = 1;
            dataList.clear();
            getList();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        });
        // Pull-to-refresh for the enterprise tab, with the same fixed 1000 ms spinner timeout.
        mSwipeRefreshLayout2.setOnRefreshListener(() -> {
            page = 1;
            enterpriseList.clear();
            findEnterpriseFavoritesList();
            mLoadMoreWrapper2.setLoadStateNotify(2);
            mSwipeRefreshLayout2.postDelayed(() -> {
                if (mSwipeRefreshLayout2 != null) {
                    if (mSwipeRefreshLayout2.isRefreshing()) {
                        mSwipeRefreshLayout2.setRefreshing(false);
                    }
                }
            }, 1000);
        });
        // Runs only when loadMore is set, which blocks a second request while one page is pending.
        // For example, with total 45 and 20 per page, 20 and then 40 rows are below 45, so pages 2
        // and 3 are fetched. At 45 rows the footer goes to state 3 and loadMore stays false until
        // another page arrives.
        mRecyclerView.addOnScrollListener(new OnScrollListener(){
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    if (dataList.size() < total) {
                        // The delayed task is posted to the main-thread handler, where the lists
                        // and counters are changed.
                        handler.postDelayed(() -> {
                            current++;
                            getList();
                            mLoadMoreWrapper.setLoadStateNotify(2);
                        }, 1000);
                    } else mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
        // Same paging rule for enterprises. It compares against the shared total, which is set by
        // whichever list responded last.
        mRecyclerView2.addOnScrollListener(new OnScrollListener(){
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper2.setLoadStateNotify(1);
                    if (enterpriseList.size() < total) {
                        handler.postDelayed(() -> {
                            page++;
                            findEnterpriseFavoritesList();
                            mLoadMoreWrapper2.setLoadStateNotify(2);
                        }, 1000);
                    } else mLoadMoreWrapper2.setLoadStateNotify(3);
                }
            }
        });
    }

    /**
     * Posts page current of the product favorites and routes the outcome. Code 200 with rows goes
     * to message 2, and total 0 goes to message 3. Any other code goes to message 1, which toasts
     * msg. A non-success HTTP status, a network error, or a body that is not JSON or lacks "msg"
     * goes to onListFailed.
     */
    public void getList() {
        String url = "https://api.backend.example/product-favorites/findProductFavoritesList";
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("page", current);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured so onListFailed can tell whether current has moved on since this request was
        // sent.
        final int requestPage = current;
        // the token is masked so it does not end up in the log
        System.out.println("请求参数============" + (TextUtils.isEmpty(token) ? json : json.toString().replace(token, "***")));
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                onListFailed(true, requestPage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body stream can be read only once, so it is kept in this string for logging
                // and parsing.
                String body = response.body().string();
                System.out.println(TAG + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    msg = jsonObject.getString("msg");
                    // If the HTTP status is not successful, the loading dialog is closed and
                    // paging is enabled again.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Also updates the shared total that the scroll listeners compare
                            // against.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // Passed with message 2 so each response appends its own page.
                                JSONArray records = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(2, records).sendToTarget();
                            } else handler.sendEmptyMessage(3);
                        } else handler.sendEmptyMessage(1);
                    } else onListFailed(true, requestPage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onListFailed(true, requestPage);
                }
            }
        });
    }

    /**
     * Enterprise counterpart of getList. It uses page and posts rows as message 5.
     */
    public void findEnterpriseFavoritesList() {
        String url = "https://api.backend.example/enterprise-favorites/findEnterpriseFavoritesList";
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("page", page);
            // Sent as the string "20", while the product request sends the int field size.
            json.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int requestPage = page;
        // the token is masked so it does not end up in the log
        System.out.println("请求参数============" + (TextUtils.isEmpty(token) ? json : json.toString().replace(token, "***")));
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                onListFailed(false, requestPage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                System.out.println(TAG + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    msg = jsonObject.getString("msg");
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // Passed the same way as the product page, but read by message 5.
                                JSONArray records = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(5, records).sendToTarget();
                            } else handler.sendEmptyMessage(3);
                        } else handler.sendEmptyMessage(1);
                    } else onListFailed(false, requestPage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onListFailed(false, requestPage);
                }
            }
        });
    }

    /**
     * Asks the server to unfavorite one product by sending pfState "N". A code 200 reply triggers
     * message 4. Any other code is ignored without a message, and a network error toasts fixed
     * text through message 1.
     */
    public void collectGoods(String productId) {
        String userId = (String)MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String)MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        String url = "https://api.backend.example/product-favorites/addCancelProductFavorites";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("productId", productId);
            json.put("pfState", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is masked so it does not end up in the log
        System.out.println("请求参数============" + (TextUtils.isEmpty(token) ? json : json.toString().replace(token, "***")));
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + requestBody);
        OkHttpClient okHttpClient = new HTTPSUtils(mContext).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getString("code").equals("200")) handler.sendEmptyMessage(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to unfavorite one enterprise by sending efState "N"; the token goes only in
     * the header. A code 200 reply triggers message 6. Any other code toasts the server's msg, or
     * an empty string if it has none.
     */
    public void collectEnterprise(String enterpriseId) {
        String userId = (String)MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String)MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        String url = "https://api.backend.example/enterprise-favorites/addCancelEnterpriseFavorites";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("enterpriseId", enterpriseId);
            json.put("efState", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This body carries no token, so it is logged without masking.
        System.out.println("请求参数============" + json);
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + requestBody);
        OkHttpClient okHttpClient = new HTTPSUtils(mContext).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getString("code").equals("200")) handler.sendEmptyMessage(6);
                    else {
                        msg = jsonObject.optString("msg");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The list is emptied and the view notified before the request, so rows from before the pause
     * are not shown twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (is) {
            if (type.equals("1")) {
                current = 1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                getList();
            } else if (type.equals("2")) {
                page = 1;
                enterpriseList.clear();
                mLoadMoreWrapper2.notifyDataSetChanged();
                findEnterpriseFavoritesList();
            }
        } else is = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued results and pending delayed load-more tasks so none of them touch views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the handler because it is called from OkHttp threads. For example, a scroll raises
     * current from 2 to 3; if page 3 fails while current is still 3, current goes back to 2, and
     * the next scroll asks for 3 again. If a refresh has reset current to 1 in the meantime,
     * requestPage 3 does not match and current is left alone.
     */
    private void onListFailed(boolean products, int requestPage) {
        handler.post(() -> {
            load.dismiss();
            // A failed page is asked for again on the next scroll.
            if (products && requestPage == current && current > 1) current--;
            if (!products && requestPage == page && page > 1) page--;
            loadMore = true;
        });
    }

    /**
     * Bound to the main looper because the activity is built on the main thread. Message codes: 1
     * toast msg, 2 product page, 3 empty list, 4 product unfavorited, 5 enterprise page, 6
     * enterprise unfavorited.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Also reached from unfavorite failures, where no dialog is showing.
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MyFavoritesListActivity.this, MyFavoritesListActivity.this.msg);
                    break;
                // Appends one map per record. If one of the four required fields is missing,
                // getString throws, and the map is still added with only the fields put before it.
                // Optional fields become "" when absent.
                case 2:
                    load.dismiss();
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String,Object> map = new HashMap<>();
                        try {
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("img1Url", jsonArray.getJSONObject(i).getString("img1Url"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("openSearchFlag", jsonArray.getJSONObject(i).optString("openSearchFlag"));
                            map.put("productType", jsonArray.getJSONObject(i).optString("productType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + dataList);
                    // Shows the product list and hides the enterprise list and the empty text,
                    // since both lists share this screen area.
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.GONE);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // This, case 5 and a failed list request set loadMore back to true. If a
                    // request returns a non-200 code or comes back empty, scrolling cannot
                    // trigger another page.
                    loadMore = true;
                    break;
                // Used by either tab when total is 0. The empty text replaces both lists.
                case 3:
                    load.dismiss();
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    break;
                // Reloads from page 1 so that the rows and total match the server after the
                // deletion. No loading dialog is shown for this reload.
                case 4:
                    ToastUtils.showShortToastCenter(MyFavoritesListActivity.this, "取消收藏成功");
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    current = 1;
                    getList();
                    break;
                // Builds enterprise maps the same way. Here efId, eimage1 and city are required,
                // and enterpriseName is stored under the key "name".
                case 5:
                    load.dismiss();
                    JSONArray array = (JSONArray) msg.obj;
                    for (int i = 0; i < array.length(); i++) {
                        Map<String,Object> map = new HashMap<>();
                        try {
                            map.put("efId", array.getJSONObject(i).getString("efId"));
                            map.put("eimage1", array.getJSONObject(i).getString("eimage1"));
                            map.put("city", array.getJSONObject(i).getString("city"));
                            map.put("address", array.getJSONObject(i).optString("address"));
                            map.put("name", array.getJSONObject(i).optString("enterpriseName"));
                            map.put("enterpriseId", array.getJSONObject(i).optString("enterpriseId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        enterpriseList.add(map);
                    }
                    System.out.println("enterpriseList==" + enterpriseList);
                    // Mirror of case 2: the enterprise list is shown and the other two views are
                    // hidden.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    mLoadMoreWrapper2.notifyDataSetChanged();
                    loadMore = true;
                    break;
                // Reloads the enterprise tab from page 1 after a successful unfavorite.
                case 6:
                    ToastUtils.showShortToastCenter(MyFavoritesListActivity.this, "取消收藏成功");
                    enterpriseList.clear();
                    mLoadMoreWrapper2.notifyDataSetChanged();
                    page = 1;
                    findEnterpriseFavoritesList();
                    break;
            }
        }
    };
}
