/*
 * Shows a two-column grid of products fetched page by page from a POST endpoint, with the list
 * kind and product type taken from the launching intent. initData sends the current page on an
 * OkHttp background thread. Its callback passes the outcome to the handler as message 1 (error), 2
 * (records) or 3 (no results), tagged with the generation current when the request was built.
 * Pull-to-refresh resets page to 1, clears dataList and bumps generation so that replies to older
 * requests are ignored. Scrolling to the end asks for the next page after a one-second delay while
 * dataList holds fewer items than total.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.MoreGoodsListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.GridDividerItem;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;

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

public class MoreGoodsActivity extends BaseActivity {

    private String TAG = "----------MoreGoodsActivity----------";
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private LoadMoreWrapper mLoadMoreWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MoreGoodsListAdapter adapter;
    /**
     * One-based page number sent in each request. Load-more raises it, message 1 lowers it after a
     * failed later page, and refresh resets it to 1.
     */
    private int page = 1;
    private int size = 20;
    /**
     * Item count the server reports for the whole list, which onLoadMore compares with
     * dataList.size() to decide whether another page exists.
     */
    private int total = 0;
    private LoadingDialogUtil load;
    private JSONArray jsonArray;
    /**
     * Error text written on the OkHttp thread just before message 1 is posted and read by the
     * handler. The handleMessage parameter hides it, hence MoreGoodsActivity.this.msg there.
     */
    private String msg;
    private LinearLayout ll_empty;
    private String type = "AllGoodsActivity";
    /**
     * While false, scroll events request nothing, so at most one load-more page is pending.
     */
    private boolean loadMore = true;
    private String state;
    private String productTypeId;
    /**
     * Bumped on every refresh and captured by initData and the load-more timer, so messages and
     * delayed page requests from before the latest refresh are discarded.
     */
    private int generation = 0;

    /**
     * Created on the main thread, so handleMessage runs there. Messages 1, 2 and 3 are posted from
     * the OkHttp callback with the request generation in arg1. Message 1 reads msg from a field;
     * messages 2 and 3 carry total in arg2 and message 2 carries the records in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MoreGoodsActivity.this, MoreGoodsActivity.this.msg);
                    // Example: a load-more for page 3 fails, page drops to 2, and the next scroll
                    // raises it back to 3; a failed page 1 keeps page at 1. The dismissal and
                    // toast above run even for a stale generation.
                    if (msg.arg1 == generation) {
                        // A failed page is asked for again on the next scroll.
                        if (page > 1) page--;
                        loadMore = true;
                    }
                    break;
                case 2:
                    load.dismiss();
                    if (msg.arg1 != generation) break;
                    total = msg.arg2;
                    jsonArray = (JSONArray) msg.obj;
                    // productId and productName use getString, which throws when the key is
                    // absent; the catch then keeps whatever keys were already put, and that
                    // partial map is still added. The optString fields become empty strings when
                    // missing.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).optString("unitPrice"));
                            map.put("shortageFlag", jsonArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("img1Url", jsonArray.getJSONObject(i).optString("img1Url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data=====" + dataList);
                    ll_empty.setVisibility(View.GONE);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    // A non-empty page or message 1 for the current request turns load-more back
                    // on. After message 3, onLoadMore stays inactive.
                    loadMore = true;
                    break;

                case 3:
                    load.dismiss();
                    if (msg.arg1 != generation) break;
                    // A zero total swaps the grid for the empty view; loadMore is left unchanged.
                    total = msg.arg2;
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.more_goodslist_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        load.show();
        state = getIntent().getStringExtra("state");
        productTypeId = getIntent().getStringExtra("productTypeId");
        // States "1", "2" and "3" pick their own titles; any other value falls to the last branch.
        if (state.equals("1")) {
            setTitle("人气最高");
        } else if (state.equals("2")) {
            setTitle("热门商品");
        } else if (state.equals("3")) {
            setTitle("新品推荐");
        } else {
            setTitle("新品上架");
        }
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        initData();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new MoreGoodsListAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        // Two columns per row, with 30 passed to the divider decoration.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new GridDividerItem(30));
        //设置下拉刷新监听事件
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Order matters: generation is bumped before initData so the new request carries the
            // new number and replies already in flight are dropped.
            page = 1;
            generation++;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // Hides the spinner after one second whether or not the reply has arrived; the
            // isRefreshing check skips the call when it is already off.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    //延迟1s后关闭刷新按钮
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
        /**
         * RecycleView加载更多事件监听
         */

        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // Example with total 45 and size 20: after page 1 (20 items) and page 2 (40)
                    // another page is fetched; after page 3 (45) the list is full and state 3 is
                    // shown.
                    if (dataList.size() < total) {
                        //延迟1s后加载下一页
                        final int gen = generation;
                        // The Timer runs on its own thread; cancelling it inside run ends that
                        // thread after the single firing, and runOnUiThread moves the page change
                        // and request back to the UI thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A refresh during the one-second wait bumps generation,
                                        // so this stale page request is skipped.
                                        if (gen != generation) return;
                                        page++;
                                        initData();
                                        mLoadMoreWrapper.setLoadStateNotify(2);
                                    }
                                });
                            }
                        }, 1000);
                    } else {
                        //显示加载到底的提示
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });

    }

    /**
     * 获取数据
     */

    public void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("state", state);
            object.put("page", page);
            object.put("size", size);
            // Product type "9" is sent to the server as "999"; every other id is sent unchanged.
            if (productTypeId.equals("9")) {
                object.put("productType", "999");
            } else {
                object.put("productType", productTypeId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + object);
        // Captured now so each reply is tagged with the generation of the request that produced
        // it, even if a refresh happens before it returns.
        final int gen = generation;
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.goods-service.example/product/popularProductsList")
                .post(body)
                .build();
        new HTTPSUtils(MoreGoodsActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logs and posts message 1 so the dialog closes and the error is shown.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.obtainMessage(1, gen, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string first; a body that is not JSON throws in the
                // parse below and ends in the catch branch.
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // A non-2xx response posts message 1.
                    if (response.isSuccessful()) {
                        // Success also requires the body's code to be the string "200"; otherwise
                        // the server's own msg text is shown through message 1.
                        if (jsonObject.getString("code").equals("200")) {
                            int count = jsonObject.getJSONObject("data").getInt("total");
                            System.out.println("t=====" + count);
                            if (count > 0) {
                                // The records are copied into a fresh JSONArray through toString
                                // before being handed to the main thread, with the count in arg2.
                                handler.obtainMessage(2, gen, count, new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else {
                                handler.obtainMessage(3, gen, count).sendToTarget();
                            }
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.obtainMessage(1, gen, 0).sendToTarget();
                        }
                    } else {
                        msg = "请求失败";
                        handler.obtainMessage(1, gen, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.obtainMessage(1, gen, 0).sendToTarget();
                }
            }
        });
    }

}
