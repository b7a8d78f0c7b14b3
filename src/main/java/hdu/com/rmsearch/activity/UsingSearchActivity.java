/*
 * Searches tutorial details within one group and shows the matches in a paged list with
 * pull-to-refresh and scroll-to-load, next to a tag cloud of past search terms saved under the
 * "using" history key. A search starts from the keyboard Enter key, the search button or a history
 * tag: each resets page to 1, clears dataList, saves the term and calls initData. initData posts
 * vtGroupId, page, size and the trimmed key, then parses the reply on an OkHttp worker thread.
 * That worker only fills msg, total and jsonArray and posts a message code to handler, which does
 * all view updates on the main thread. The fields page, total and isLoadingMore are shared by the
 * search triggers, the scroll listener and the handler.
 */
package hdu.com.rmsearch.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.UsingTutorialsListDetailAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.ZFlowLayout;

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

public class UsingSearchActivity extends BaseActivity {
    private String TAG = "----------UsingSearchActivity----------";
    /**
     * Backing list for the adapter: cleared on each new search and on refresh, and appended to by
     * handler case 3, one map per record.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private LinearLayout ll_search_result, ll_empty, ll_history;
    private Button button_search;//提交按钮
    private ZFlowLayout historyFl;//搜索历史标签
    private EditText et_search; // 搜索的框
    private RelativeLayout rl_history, rl_empty;
    private ImageView delete;
    private TextView tv_total, tv_content, tv_del_all, tv_close;//已搜索到条数,搜索文本内容
    /**
     * key is the trimmed query sent as vtDetailsName; vtGroupId comes from the launching intent's
     * "vtGroupId" extra.
     */
    private String key = "", vtGroupId;//搜索内容及分组id
    /**
     * Example with size 20 and total 45: pages 1, 2 and 3 bring dataList to 20, 40 and 45 rows,
     * after which dataList.size() < total fails and the footer switches to state 3.
     */
    private int page = 1, size = 20, total;//加载页码,每页条数,数据总条数
    /**
     * When true, initHistory shows a delete icon on each tag and disables tapping the tag text.
     */
    private Boolean isDel = false;
    private RecyclerView mRecyclerView;
    private UsingTutorialsListDetailAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingDialogUtil load;
    private JSONArray jsonArray;
    private String msg;
    /**
     * Set when a next-page load is scheduled; onLoadMore ignores scroll events while it is true.
     */
    private boolean isLoadingMore = false;

    /**
     * The OkHttp callback runs off the main thread and only writes msg, total and jsonArray. This
     * handler does all view work: 1 = error text, 2 = no matches, 3 = records to append.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared on every message, success or failure, so the next scroll to the bottom can
            // schedule another page.
            isLoadingMore = false;
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The outer-class qualifier is needed because the parameter msg hides the msg
                    // field that holds the error text.
                    ToastUtils.showShortToastCenter(UsingSearchActivity.this, UsingSearchActivity.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    break;
                case 2:
                    load.dismiss();
                    tv_total.setText("搜索到" + total + "个与");
                    tv_content.setText("“" + key + "”");
                    ll_search_result.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);

                    break;
                case 3:
                    // Only vtDetailsName and vtDetailsUrl are kept; if a record lacks a key, the
                    // map is still added with whatever was put before the exception.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("vtDetailsName", jsonArray.getJSONObject(i).getString("vtDetailsName"));
                            map.put("vtDetailsUrl", jsonArray.getJSONObject(i).getString("vtDetailsUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    tv_total.setText("搜索到" + total + "个与");
                    tv_content.setText("“" + key + "”");
                    ll_search_result.setVisibility(View.VISIBLE);
                    // Notifies through the wrapper, because the RecyclerView is bound to
                    // mLoadMoreWrapper and not to the inner adapter.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    load.dismiss();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.using_search_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // getStringExtra returns null when the extra is absent, and that null is then put into the
        // request body as vtGroupId.
        vtGroupId = getIntent().getStringExtra("vtGroupId");
        historyFl = findViewById(R.id.history_fl);
        et_search = findViewById(R.id.et_search);
        rl_history = findViewById(R.id.rl_history);
        tv_total = findViewById(R.id.count);
        ll_empty = findViewById(R.id.ll_empty);
        ll_search_result = findViewById(R.id.ll_search_result);
        tv_content = findViewById(R.id.tv_content);
        tv_del_all = findViewById(R.id.tv_del_all);
        tv_close = findViewById(R.id.tv_close);

        button_search = findViewById(R.id.search_btn);
        delete = findViewById(R.id.delete);
        rl_empty = findViewById(R.id.rl_empty);
        ll_history = findViewById(R.id.ll_history);
        initHistory();

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down of Enter, so one press runs a single search; returning
                // false lets the EditText handle the key as usual.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    SoftKeyboardUtil.hideSoftKeyboard(UsingSearchActivity.this);
                    // Whitespace-only input passes this check but fails the trimmed check below,
                    // so it is not saved to history and the search runs with an empty key.
                    if (!isNullorEmpty(et_search.getText().toString())) {
                        if (!isNullorEmpty(et_search.getText().toString().trim())) {
                            // The untrimmed text is saved to history, while key below is the
                            // trimmed text.
                            MySharedPreferences.SpUtil.getInstance(UsingSearchActivity.this).save(et_search.getText().toString(), "using");
                        }
                        initHistory();
                        load.show();
                        page = 1;
                        key = et_search.getText().toString().trim();
                        // The count is taken before clearing so notifyItemRangeRemoved gets the
                        // number of rows removed; this local size hides the page-size field.
                        int size = dataList.size();
                        dataList.clear();
                        mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                        initData();
                    } else {
                        ToastUtils.showShortToastCenter(UsingSearchActivity.this, "请输入搜索内容");
                    }
                    // The history area is hidden after every Enter press, including the
                    // empty-input case that only shows a toast.
                    rl_history.setVisibility(View.GONE);
                    historyFl.setVisibility(View.GONE);
                }
                return false;
            }
        });

        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch rebuilds the history tags so recent saves show up; returning false
                // keeps the normal cursor and focus handling.
                initHistory();
                et_search.setFocusable(true);
                et_search.requestFocus();
                et_search.setFocusableInTouchMode(true);
                return false;
            }
        });

        // Runs the same steps as the Enter key handler: hide the keyboard, save the term, reset
        // paging, clear the list and fetch page 1.
        button_search.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(UsingSearchActivity.this);
            if (!isNullorEmpty(et_search.getText().toString())) {
                if (!isNullorEmpty(et_search.getText().toString().trim())) {
                    MySharedPreferences.SpUtil.getInstance(UsingSearchActivity.this).save(et_search.getText().toString(), "using");
                }
                initHistory();
                load.show();
                page = 1;
                key = et_search.getText().toString().trim();
                int size = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                initData();
            } else {
                ToastUtils.showShortToastCenter(UsingSearchActivity.this, "请输入搜索内容");
            }
            rl_history.setVisibility(View.GONE);
            historyFl.setVisibility(View.GONE);
        });

        // Enters delete mode: shows the edit bar, hides this trash icon and rebuilds the tags with
        // per-tag delete icons.
        delete.setOnClickListener(view -> {
            ll_history.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            isDel = true;
            initHistory();
        });


        tv_del_all.setOnClickListener(view -> {
            //创建一个AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            //对AlertDialog进行简单的配置
            builder.setMessage("确认删除全部历史记录？");
            //添加一个"确定"按钮，并为这个按钮注册点击事件的监听器
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Removes every "using" history entry, then rebuilds the tag views from what
                    // remains.
                    MySharedPreferences.SpUtil.getInstance(UsingSearchActivity.this).cleanHistory("using");
                    initHistory();
                }
            });
            //添加一个"中立"按钮，并为这个按钮注册点击事件的监听器
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        });

        // Leaves delete mode, restoring the trash icon and rebuilding the tags as tappable search
        // terms.
        tv_close.setOnClickListener(view -> {
            ll_history.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            isDel = false;
            initHistory();
        });


        /**
         * 初始化下拉刷新组件 ：mSwipeRefreshLayout
         */
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        /**
         * 初始化数据列表 ：mRecyclerView
         */
        mRecyclerView = findViewById(R.id.recycler_view);
        /**
         * 配置下拉刷新UI
         */
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));//设置下拉刷新进度旋转动画的颜色

        // LoadMoreWrapper adds the footer row; this screen sets it to 1 while loading, 2 when a
        // load finishes and 3 when all rows are loaded.
        adapter = new UsingTutorialsListDetailAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        /**刷新指令
         * 在每次下拉刷新时调用
         */
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
                    // 重置加载标志与页
                    page = 1;
                    // 清空列表数据
                    dataList.clear();
                    // 网络加载数据
                    initData();
                    // 加载完成
                    mLoadMoreWrapper.setLoadStateNotify(2);
                    // 延迟1000毫秒
                    mSwipeRefreshLayout.postDelayed(new Runnable() {
                        // Stops the spinner after a fixed 1000 ms, whether or not the refresh
                        // response has arrived by then.
                        @Override
                        public void run() {
                            // 停止刷新动画
                            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, 1000);
                }
        );
        /**
         * 加载指令
         * 列表滑动到底部时调用
         */
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // Stops a second timer from being scheduled while a page is still pending.
                if (isLoadingMore) {
                    return;
                }
                // 设置状态为正在加载
                mLoadMoreWrapper.setLoadStateNotify(1);//更新底部View状态

                // Fetches more only while fewer rows are shown than the server's total, e.g. 40 of
                // 45 leads to page 3.
                if (dataList.size() < total) {
                    isLoadingMore = true;
                    // 延迟1000毫秒后加载下一页
                    final Timer timer = new Timer();
                    // TimerTask runs on a background thread, so the page change and the request go
                    // through runOnUiThread; the timer cancels itself after this single run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            UsingSearchActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // page only goes up here; handler case 1 lowers it again when
                                    // the request fails.
                                    page = page + 1;
                                    // 网络加载数据
                                    initData();
                                    //更新底部View状态为加载完成
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                }
                            });
                        }
                    }, 1000);
                } else {
                    // 已全部加载
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });


    }

    /**
     * 调用网络请求数据方法
     */
    public void initData() {
        // Sends a POST with a JSON body; the reply is handled asynchronously and reaches the views
        // only through handler.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vtGroupId", vtGroupId);
            // The terminal field is always sent as "A".
            jsonObject.put("terminal", "A");
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            jsonObject.put("vtDetailsName", key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());//请求参数

        Request request = new Request.Builder()
                .url("https://api.tutorials.example/forum/vt-details/getVtDetailsList")
                .post(body)
                .build();

        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        // enqueue returns at once; both callbacks run on an OkHttp thread, so they only set fields
        // and post message codes.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string once, since a response body can be read only one
                // time.
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jo = new JSONObject(str);
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        // getString turns a numeric code into text, so both 200 and "200" match
                        // here.
                        if (jo.getString("code").equals("200")) {
                            total = jo.getJSONObject("data").getInt("total");
                            // A total of 0 posts message 2 for the empty state; otherwise message
                            // 3 appends the records.
                            if (total > 0) {
                                // The records are copied into a new array held in a field, which
                                // the handler reads on the main thread.
                                jsonArray = new JSONArray(jo.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(3);

                            } else {
                                handler.sendEmptyMessage(2);
                            }

                        } else {
                            msg = jo.getString("msg");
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

    private boolean isNullorEmpty(String data) {
        // Does not trim, so a string of spaces counts as non-empty.
        return data == null || "".equals(data);
    }

    /**
     * Rebuilds the tag cloud from the stored "using" history, one inflated search_item view per
     * entry, with a 10-pixel margin on each side.
     */
    private void initHistory() {
        final String[] data = MySharedPreferences.SpUtil.getInstance(this).getHistoryList("using");//初始化历史标签
        ViewGroup.MarginLayoutParams lp =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置 item 水平和竖直方向的间隔
        lp.setMargins(10, 10, 10, 10);
        // Old tags are removed first; without this, each call would add another copy of every tag.
        historyFl.removeAllViews();
        System.out.println("data11111111111===" + data);
        for (int i = 0; i < data.length; i++) {
            System.out.println("data===" + data[i]);
            // The first empty entry hides the whole history area and ends the loop, so later
            // entries get no tag; an empty array leaves visibility unchanged.
            if (isNullorEmpty(data[i])) {
                rl_history.setVisibility(View.GONE);
                historyFl.setVisibility(View.GONE);
                return;
            } else {
                rl_history.setVisibility(View.VISIBLE);
                historyFl.setVisibility(View.VISIBLE);
                // 创建并添加标签
                // item为需要添加的布局

                View item = getLayoutInflater().inflate(R.layout.search_item, null);
                TextView tv_content = item.findViewById(R.id.tv_content);
                ImageView delete = item.findViewById(R.id.delete);
                if (isDel) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
                tv_content.setText(data[i]);
                historyFl.addView(item, lp);//添加到布局
                if (delete.getVisibility() == View.VISIBLE) {
                    // In delete mode the text is disabled, so tapping a tag removes it through its
                    // icon instead of starting a search.
                    tv_content.setEnabled(false);
                } else {
                    tv_content.setEnabled(true);
                }

                // Copies the loop index into an effectively final local so the lambdas can capture
                // it.
                int finalI = i;
                tv_content.setOnClickListener(v -> {
                    if (!isNullorEmpty(data[finalI])) {
                        load.show();
                        page = 1;
                        et_search.setText(data[finalI]);
                        et_search.setSelection(data[finalI].length());
                        // Saves the tapped term again before searching.
                        MySharedPreferences.SpUtil.getInstance(UsingSearchActivity.this).save(et_search.getText().toString(), "using");
                        key = et_search.getText().toString().trim();
                        int size = dataList.size();
                        dataList.clear();
                        mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                        initData();
                        rl_history.setVisibility(View.GONE);
                        historyFl.setVisibility(View.GONE);
                    }
                });

                delete.setOnClickListener(v -> {
                    // Deletes this single entry and rebuilds the tags; isDel is unchanged, so
                    // delete mode stays on.
                    MySharedPreferences.SpUtil.getInstance(UsingSearchActivity.this).deleteContent(data[finalI], "using");
                    initHistory();
                });

            }


        }

    }
}
