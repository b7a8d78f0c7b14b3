/*
 * Shows a searchable, paged product list in a popup, fed from a server endpoint and displayed
 * through ChoseProductLibraryAdapter wrapped in LoadMoreWrapper. initData posts page, size, key
 * and searchType together with the stored userId and token. The OkHttp callback records total and
 * msg and passes the outcome to handler, which on the main thread appends rows to dataList,
 * updates the count label and switches between the list and the empty view. Search,
 * pull-to-refresh and load-more each adjust page (and key or dataList) before calling initData, so
 * these fields are state shared by the UI callbacks, the network thread and handler.
 */
package hdu.com.rmsearch.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddOrderActivity;
import hdu.com.rmsearch.adapter.ChoseProductLibraryAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.view.LoadMoreWrapper;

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
 * 选择产品的弹出窗口，支持搜索、下拉刷新和上拉加载
 */
public class ProductPopupWindow extends PopupWindow {

    private AddOrderActivity mContext;
    private View mView;
    private LinearLayout ll_empty;
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新控件
    private RecyclerView mRecyclerView;
    private ImageView btnSearch;
    private EditText etSearch;
    private ChoseProductLibraryAdapter adapter;
    /**
     * The adapter holds this same list, so it is only cleared and appended to, never replaced, and
     * the wrapper must be notified after each change.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();//数据
    private LoadMoreWrapper mLoadMoreWrapper;
    private TextView tv_total;
    /**
     * Trimmed search text, copied only when a search is submitted; refresh and load-more reuse it
     * even if the box has been edited since.
     */
    private String key = "";
    //分页
    private int page = 1;
    /**
     * page is 1-based and size is the number of records asked for per call; total is the server's
     * full match count, which is compared with dataList.size() to decide whether another page
     * exists.
     */
    private int size = 20;
    private int total = 0;
    /**
     * Set when a search is submitted; it only changes the wording of the count label.
     */
    private boolean search_flag = false;
    /**
     * Error text written by the network callback and shown by handler case 1.
     */
    private String msg;
    private String currency;
    private TextView tv_name, tv_number;
    private View v_name, v_number;
    /**
     * Sent as searchProductFlag: "0" by default and after the tv_name tab is tapped, "1" after
     * tv_number. It is read only when a request is built, so a tab change applies on the next
     * search, refresh or page.
     */
    private String searchType = "0";

    public ProductPopupWindow(AddOrderActivity context, String currency) {
        super(context);
        this.mContext = context;
        this.currency = currency;
        Init();
    }

    private void Init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mView = mLayoutInflater.inflate(R.layout.pop_productlist, null);
        ll_empty = mView.findViewById(R.id.ll_empty);
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        btnSearch = mView.findViewById(R.id.search_btn);
        tv_total = mView.findViewById(R.id.count);
        etSearch = mView.findViewById(R.id.et_search);
        tv_name = mView.findViewById(R.id.tv_name);
        tv_number = mView.findViewById(R.id.tv_number);
        v_number = mView.findViewById(R.id.v_number);
        v_name = mView.findViewById(R.id.v_name);
        // The two tabs only restyle themselves and set searchType; neither sends a request.
        tv_name.setOnClickListener(v -> {
            tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_number.setTextColor(mContext.getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.VISIBLE);
            searchType = "0";
        });

        tv_number.setOnClickListener(v -> {
            tv_number.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_name.setTextColor(mContext.getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.VISIBLE);
            v_name.setVisibility(View.INVISIBLE);
            searchType = "1";
        });
        this.setContentView(mView);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // Acting only on ACTION_DOWN keeps a single Enter press from searching twice, and
        // returning false leaves the key to the EditText's default handling.
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //点击搜索的时候隐藏软键盘
                SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
                // Starting at page 1 with an emptied list makes the results replace the current
                // ones instead of being appended.
                search_flag = true;
                page = 1;
                key = etSearch.getText().toString().trim();
                dataList.clear();
                // mLoadMoreWrapper is assigned later in Init; this works because the listener can
                // only fire after Init has finished.
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
            }
            return false;
        });
        btnSearch.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
            search_flag = true;
            page = 1;
            key = etSearch.getText().toString().trim();
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            initData();
        });
        // This first request goes out before the adapter exists. Its response reaches handler
        // through the main thread's message queue, so it is handled only after Init returns and
        // mLoadMoreWrapper is set.
        initData();
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new ChoseProductLibraryAdapter(mContext, dataList, currency);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        //下拉刷新，重新设置数据
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            //重置页码
            page = 1;
            // The list is cleared before the request so that the refreshed page 1 replaces it.
            dataList.clear();
            initData();
            //将加载状态设置为加载完成
            mLoadMoreWrapper.setLoadStateNotify(2);
            //设置1秒后结束刷新
            mSwipeRefreshLayout.postDelayed(() -> {
                // The spinner stops after one second whether or not the response has arrived.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        //上拉加载
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                //加载中
                mLoadMoreWrapper.setLoadStateNotify(1);
                // E.g. total 45 and size 20: with 40 rows loaded, page 3 is requested; once 45
                // rows are loaded, 45 is not below 45 and state 3 (no more data) is shown.
                if (dataList.size() < total) {
                    //延时1秒后加载下一页
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            mContext.runOnUiThread(() -> {
                                page++;
                                initData();
                                // State 2 is set as soon as the request is sent, not when its
                                // result arrives.
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    //已加载全部数据，无更多数据
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
    }

    /**
     * Sends one request for the current page, size, key and searchType and returns at once. It
     * never touches dataList, so callers that start over clear it first.
     */
    public void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("lastModifyUserId", userId);
            json.put("token", token);
            json.put("page", page);
            json.put("size", size);
            json.put("searchProduct", key);
            json.put("searchProductFlag", searchType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        //请求地址
        Request request = new Request.Builder()
                .url("https://api.shop-catalog.example/product/findSearchEnterpriseProductList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // onResponse runs on an OkHttp worker thread. It stores total and msg in fields, passes the
        // records in the message and leaves all view work to handler.
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            //请求数据成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed before the HTTP status is checked. A body that is not JSON,
                // or that lacks code or data, raises JSONException, which is only printed, so no
                // message is sent and the list stays as it was.
                String result = response.body().string();
                System.out.println(result);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);

                    // A non-2xx status sends nothing to handler and leaves the screen unchanged; a
                    // reply whose code is not "200" shows its msg through case 1.
                    if (response.isSuccessful()) {//返回结果是否成功
                        if (obj.getString("code").equals("200")) {
                            // total is written here on the worker thread and read later by handler
                            // and by the load-more check.
                            total = obj.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // A copy of records is passed with the message because the handler
                                // reads it later, on another thread.
                                JSONArray records = new JSONArray(obj.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(3, records).sendToTarget();
                            } else {//没有数据
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            msg = obj.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            //请求数据失败
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the list and labels keep their previous state, and the user is told.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }
        });

    }

    //更新Ui线程
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Error path, reached from a non-200 code or a network failure. E.g. if page 3
                // fails, page goes back to 2 and the next load-more asks for 3 again.
                case 1:
                    // The qualified name is needed because the Message parameter msg shadows the
                    // String field.
                    ToastUtils.showShortToastCenter(mContext, ProductPopupWindow.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    break;
                // Zero matches: the list is hidden and the empty view is shown. The label gives
                // the plain count, or the search wording when key is non-empty.
                case 2:
                    tv_total.setText("产品总数：" + total);
                    if (search_flag = !key.equals("")) {
                        tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");
                    }
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    //获取数据成功
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // productId and productName use getString, so if either is missing the
                            // exception is printed and the map is still appended, holding whatever
                            // was put before the failure.
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            // The remaining fields use optString, which gives an empty string when
                            // a field is absent.
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).optString("unitPrice"));
                            map.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("shortageFlag", jsonArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("img1Url", jsonArray.getJSONObject(i).optString("img1Url"));
                            // The server field productType is stored under the key productTypeId.
                            map.put("productTypeId", jsonArray.getJSONObject(i).optString("productType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    // The search wording replaces the plain count only when a search was submitted
                    // with a non-empty key.
                    tv_total.setText("产品总数：" + total);
                    if (search_flag && !key.equals("")) {
                        tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");
                    }
                    // The RecyclerView's adapter is the wrapper, so the wrapper is the one
                    // notified of the appended rows.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;

            }
        }
    };

}
