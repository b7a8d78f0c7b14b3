/*
 * Shows a popup list of color series that are fetched page by page from a remote endpoint, with a
 * search box, pull-to-refresh and loading on scroll. The search, refresh and scroll listeners
 * change the shared page and key, then call initData. initData's OkHttp callback runs off the main
 * thread; it stores total or an error text and posts a numbered message. The handler then appends
 * records, hides the list or shows a toast on the main thread. loadMore gates scroll paging: it is
 * cleared when a later page is asked for and set again by messages 1 and 3.
 */
package hdu.com.rmsearch.view;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorLibraryActivity;
import hdu.com.rmsearch.adapter.ChoseColorListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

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

public class ColorPopupWindow extends PopupWindow {

    private ColorLibraryActivity mContext;
    private View mView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EditText etSearch;
    private LoadMoreWrapper mLoadMoreWrapper;
    private ChoseColorListAdapter adapter;
    /**
     * Shared with the adapter: the handler appends rows to it, and a search or refresh clears it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private LinearLayout ll_empty;
    /**
     * Error text written by the network callback just before it sends message 1; the handler then
     * reads it for the toast.
     */
    private String msg;

    /**
     * Search text sent as csName; it is empty until Enter is pressed in the search box.
     */
    private String key = "";
    /**
     * Page numbers start at 1; a search or refresh resets the page to 1, and a scroll that needs
     * more rows increments it.
     */
    private int page = 1;
    private int size = 20;
    /**
     * Updated from data.total on the network thread by each successful response.
     */
    private int total = 0;
    private boolean loadMore = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the window, so
     * messages sent from the OkHttp thread are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(mContext, ColorPopupWindow.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    loadMore = true;
                    break;
                // An empty result hides the list but leaves loadMore unchanged.
                case 2:
                    mSwipeRefreshLayout.setVisibility(View.GONE);

                    break;
                case 3:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // If a record lacks either key, the exception is only logged, and the map
                        // is still added with whatever was put before the failure.
                        try {
                            map.put("csId", jsonArray.getJSONObject(i).getString("csId"));
                            map.put("csName", jsonArray.getJSONObject(i).getString("csName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    // The wrapper is notified rather than the inner adapter, because the wrapper
                    // is what the RecyclerView holds.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    loadMore = true;
                    break;
            }
        }
    };

    public ColorPopupWindow(ColorLibraryActivity context) {
        super(context);
        this.mContext = context;
        Init();
    }

    private void Init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_colorlist, null);
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        etSearch = mView.findViewById(R.id.et_search);

        this.setContentView(mView);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置弹出框的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);// 获取焦点
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 触摸弹出框以外的地方，弹出框消失
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the panel's top edge counts as an outside tap. For example, with
                // the panel top at 300 px, lifting the finger at y=120 dismisses the window.
                // Returning true consumes every touch on the root view.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int x = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 隐藏键盘
                SoftKeyboardUtil.hideSoftKeyboard(etSearch, mContext);
                // A new search restarts at page 1 and empties the list before fetching, so old
                // rows never mix with new results.
                key = etSearch.getText().toString().trim();
                page = 1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
            }
            // Returning false lets the EditText still process the key itself.
            return false;
        });
        // 准备数据及数据适配器
        initData();

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new ChoseColorListAdapter(mContext, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // Pull-to-refresh reloads page 1 with the current key. The spinner is stopped after 1000
        // ms whether or not the response has arrived.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // More rows exist while the loaded count is below the server total. With total
                    // 45 and size 20, 40 rows fetch a third page; at 45 rows state 3 is set
                    // instead, and loadMore stays false.
                    if (dataList.size() < total) {
                        // The timer waits 1000 ms, cancels itself, then moves the page increment
                        // and fetch onto the UI thread, where the handler also runs.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                mContext.runOnUiThread(() -> {
                                    page++;
                                    initData();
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
    }

    /**
     * Posts page, size and the typed series name; the response needs HTTP success, a string code
     * of "200", and data.total plus data.records.
     */
    public void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("size", size);
            json.put("csName", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.colorsearch.example/color-library/findSearchColorLibraryList")
                .post(body)
                .build();

        Call call = new HTTPSUtils(mContext).getInstance().newCall(request);
        // 发送请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call sends message 1, which shows the error and reopens paging.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read into a string first and then
                // parsed.
                String mMessage = response.body().string();
                System.out.println("色系列表====" + mMessage);
                try {
                    JSONObject object = new JSONObject(mMessage);
                    if (response.isSuccessful()) {
                        // The code is compared as a string, so a numeric 200 in the JSON also
                        // matches, because getString converts numbers to text.
                        if (object.getString("code").equals("200")) {
                            total = object.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The records are copied into a new JSONArray through its text
                                // form before they are handed to the main thread.
                                handler.obtainMessage(3, new JSONArray(object.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Server-side errors show the server's own msg text.
                            msg = object.getString("msg");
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
}
