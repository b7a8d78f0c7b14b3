/*
 * Shows a paged list of operators fetched from the server, with pull-to-refresh and
 * scroll-to-load, and returns the rows the user ticks to the calling screen. main() wires the
 * views and starts the first getPersonList() call. Each request runs on an OkHttp thread, which
 * writes total or msg and posts a message to handler. handler runs on the main thread and
 * dismisses the loading dialog; message 1 reports an error and rewinds current, message 2 appends
 * a page to dataList, and message 3 shows the empty view. current, dataList, total and loadMore
 * are shared by the scroll listener, the refresh listener and handler.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ModifierListAdapter;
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
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseEmployeeList extends BaseActivity {
    private String TAG = "--------ChoseEmployeeList----------";
    private SwipeRefreshLayout mSwipeRefreshLayout;//下拉刷新
    private RecyclerView mRecyclerView;
    private ModifierListAdapter adapter;
    /**
     * Rows shown by ModifierListAdapter, one map per record. handler case 2 appends to it and a
     * refresh clears it. Each map carries a "check" string, "true" or "false", which confirm reads
     * and cancel resets.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * User ids of the ticked rows, rebuilt from dataList on each confirm and returned in the
     * result Intent. listName holds their ecardName values in the same order.
     */
    private List<String> list = new ArrayList<>();
    private List<String> listName = new ArrayList<>();
    private LoadMoreWrapper mLoadMoreWrapper;
    private Button confirm, cancel;
    private JSONArray jsonArray;
    private LoadingDialogUtil load;
    private RelativeLayout rl;
    private TextView empty_view;
    /**
     * Text for the error toast, written by the network callback just before it posts message 1.
     * handler reaches it as ChoseEmployeeList.this.msg because its Message parameter has the same
     * name.
     */
    private String msg;
    /**
     * current is the 1-based page number sent as "current"; size is the page length sent as
     * "size".
     */
    private int current = 1, size = 20;
    /**
     * Cleared when a page request starts and set back to true when a page of records arrives
     * (message 2) or the request fails (message 1), so repeated scroll events cannot stack requests.
     */
    private boolean loadMore = true;//是否能加载更多
    /**
     * Record count the server reports in data.total. It is written on the network thread and
     * compared with dataList.size() to decide whether another page exists.
     */
    private int total;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(ChoseEmployeeList.this);
        setTitle("操作人");
        load = new LoadingDialogUtil(ChoseEmployeeList.this);
        // The dialog stays up until handler processes message 1, 2 or 3.
        load.show();
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);
        rl = findViewById(R.id.rl);
        empty_view = findViewById(R.id.empty_view);
        // Calling this before the adapter exists works because the reply is processed by handler
        // on the main thread, which cannot run until main() returns.
        getPersonList();
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new ModifierListAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1 and empties dataList first, so case 2 adds page
                // 1 to an empty list instead of after the old rows.
                current = 1;
                dataList.clear();
                getPersonList();
                mLoadMoreWrapper.setLoadStateNotify(2);
                // The spinner is stopped after one second whether or not the reply has arrived;
                // the rows themselves change only when case 2 runs.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        //加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // With 40 rows held and total 45, 40 < 45, so another page is requested. Once
                    // dataList holds 45 rows, the wrapper gets state 3 instead.
                    if (dataList.size() < total) {
                        // The page number and the list are changed on the UI thread after a short
                        // delay, posted through handler so it is dropped when the activity is destroyed.
                        handler.postDelayed(() -> {
                            current = current + 1;
                            getPersonList();
                            mLoadMoreWrapper.setLoadStateNotify(2);
                        }, 1000);
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });
        // Gathers the userId and ecardName of every row whose "check" is "true", in list order.
        // The result uses code 200 and carries the id list plus firstName; twoName is added only
        // when two or more rows are ticked.
        confirm.setOnClickListener(v -> {
            list.clear();
            listName.clear();
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).get("check").equals("true")) {
                    list.add(dataList.get(i).get("userId").toString());
                    listName.add(dataList.get(i).get("ecardName").toString());
                }
            }
            if (list.size() == 1) {
                Intent intent = new Intent();
                // The cast holds because list is created as an ArrayList.
                intent.putStringArrayListExtra("list", (ArrayList<String>) list);
                intent.putExtra("firstName", listName.get(0));
                setResult(200, intent);
                finish();
            } else if (list.size() > 1) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("list", (ArrayList<String>) list);
                intent.putExtra("firstName", listName.get(0));
                intent.putExtra("twoName", listName.get(1));
                setResult(200, intent);
                finish();
            } else {
                // With nothing ticked, the screen stays open and only a toast is shown.
                ToastUtils.showShortToastCenter(ChoseEmployeeList.this, "请选择修改人！");
            }
        });
        // Unticks every row in place and redraws through the wrapper; the screen stays open.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.clear();
                listName.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).get("check").equals("true")) {
                        dataList.get(i).put("check", "false");
                    }
                }
                mLoadMoreWrapper.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.employeelist_dialog_layout;
    }

    @Override
    protected void onDestroy() {
        // Removing all pending messages and runnables stops a delayed page request, or a late
        // reply, from being processed after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 分页查询操作人列表
     */
    public void getPersonList() {
        // The stored userId is sent as changeUserId. Both reads fall back to an empty string when
        // nothing is saved.
        String strToken = (String) MySharedPreferences.SpUtil.getInstance(ChoseEmployeeList.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(ChoseEmployeeList.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("changeUserId", strToken);
            jsonObject.put("token", token);
            jsonObject.put("current", current);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.stock-app.example/stock-record/productStockSearchOperator").post(body).addHeader("token", "Bearer" + token).build();
        HTTPSUtils https = new HTTPSUtils(ChoseEmployeeList.this);
        // enqueue returns at once and both callbacks run on an OkHttp thread, so they touch no
        // views and pass results to handler.
        https.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // msg is set before the message is sent, so case 1 shows this text.
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    // The body is parsed before the status is checked, so a body that is not JSON
                    // goes to the catch below and posts message 1 whatever the status.
                    JSONObject jso = new JSONObject(str);
                    // A non-success HTTP status posts message 1 with a generic text.
                    if (response.isSuccessful()) {
                        String code = jso.getString("code");
                        // Only a body code of "200" counts as success; any other code shows the
                        // server's own msg.
                        if (code.equals("200")) {
                            total = jso.getJSONObject("data").getInt("total");
                            // A total of 0 posts message 3, which hides the list and shows
                            // empty_view.
                            if (total > 0) {
                                // Each page travels with its own message, and case 2 appends it to
                                // dataList.
                                handler.obtainMessage(2, new JSONArray(jso.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            msg = jso.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ChoseEmployeeList.this, ChoseEmployeeList.this.msg);
                    // Point back at the last page held, so the next load-more asks for the failed page again.
                    current = dataList.size() / size;
                    // Reopening loadMore lets the next scroll retry. For example, with 40 rows
                    // held, current becomes 2, and the retry adds one and asks for page 3 again.
                    loadMore = true;
                    break;
                case 2:
                    load.dismiss();
                    // obj is the copy of the records array made in the callback.
                    jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // userId and ecardName are read with getString, which throws when the
                            // key is absent. The other fields use optString and become "" when
                            // missing.
                            map.put("userId", jsonArray.getJSONObject(i).getString("userId"));
                            map.put("ecardName", jsonArray.getJSONObject(i).getString("ecardName"));
                            map.put("ecardPhone", jsonArray.getJSONObject(i).optString("ecardPhone"));
                            map.put("ecardNote", jsonArray.getJSONObject(i).optString("ecardNote"));
                            map.put("sex", jsonArray.getJSONObject(i).optString("sex"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).optString("userAvatarUrl"));
                            // Every new row starts unticked.
                            map.put("check", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + dataList);
                    // The wrapper is notified because it, not the inner adapter, is set on the
                    // RecyclerView.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    rl.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                    // Reopening loadMore after appending lets the next scroll fetch another page.
                    loadMore = true;
                    break;
                case 3:
                    load.dismiss();
                    // Reached only when the server reports total 0; loadMore is not changed here.
                    rl.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
}
