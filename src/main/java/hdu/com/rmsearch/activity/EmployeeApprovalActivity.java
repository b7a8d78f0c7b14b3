/*
 * Shows the user's approval records as a paged, searchable list with pull-to-refresh and
 * load-more, all fed by one JSON POST endpoint. Every load goes through initData, which sends the
 * stored user id and token, the current page and the trimmed search text. The OkHttp callback
 * parses the reply off the main thread, stores total or msg in fields, and posts a code to
 * handler, which appends to dataList and redraws on the main thread. Search, refresh and resume
 * reset page to 1 and clear dataList before calling initData, so the appended page replaces the
 * old list instead of extending it.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ApprovalAdapter;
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
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeApprovalActivity extends BaseActivity {

    private String TAG = "----------PersonnelApprovalActivity----------";

    private LoadingDialogUtil load;
    /**
     * Backing list handed to ApprovalAdapter, so it is final and only mutated in place: the
     * handler's case 3 appends to it and each reset path clears it.
     */
    private final List<Map<String, Object>> dataList = new ArrayList<>();

    private LinearLayout ll_empty;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreWrapper mLoadMoreWrapper;
    private RecyclerView mRecyclerView;
    private ApprovalAdapter adapter;

    private EditText etSearch;
    private String key;

    /**
     * One-based page number sent in the request; only the load-more path increments it, every
     * reset sets it back to 1.
     */
    private int page = 1;
    /**
     * Record count reported by the server in the last successful reply; load-more compares
     * dataList.size() against it. It starts at 0, so load-more before the first reply goes
     * straight to state 3.
     */
    private int total;
    /**
     * Written on the network thread just before code 1 is sent; the handler reads it as
     * EmployeeApprovalActivity.this.msg because its own parameter shadows this name.
     */
    private String msg;

    @Override
    protected int getLayoutId() {
        return R.layout.personnelapproval_activity;
    }

    /**
     * Stays false through the first onResume, which follows main, so that resume does not fetch
     * page 1 again on top of the initData call at the end of main.
     */
    private boolean is = false; // 判断onResume是否首次加载

    @Override
    protected void main() {

        super.main();

        SetTitleBarUtils.setTransparentStatusBar(EmployeeApprovalActivity.this);   //设置状态栏颜色

        setTitle("审批信息"); // 初始化标题

        load = new LoadingDialogUtil(this); // 加载
        // The dialog is dismissed by each of the handler's three codes; later searches and
        // refreshes do not show it again.
        load.show();

        etSearch = findViewById(R.id.et_search);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the ENTER key-down; returning false in both branches lets the
                // EditText still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 按回车键搜索
                    SoftKeyboardUtil.hideSoftKeyboard(EmployeeApprovalActivity.this);   //隐藏键盘
                    page = 1;
                    dataList.clear();
                    // Notifies right after clearing so the RecyclerView drops rows for the emptied
                    // list before the new results are appended.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    initData();
                    return false;
                }
                return false;
            }
        });

        ll_empty = findViewById(R.id.ll_empty);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new ApprovalAdapter(this, dataList);
        // Adapter changes are notified through the wrapper, which also draws the load-state footer
        // set by setLoadStateNotify.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));

        //设置下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                dataList.clear();
                initData();
                // Footer state 2 is set as soon as the request is queued, not when it answers; the
                // spinner is stopped after 1000 ms whether or not the reply has arrived.
                mLoadMoreWrapper.setLoadStateNotify(2);
                //停止刷新
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check avoids toggling a spinner that was already stopped or a view
                        // that is gone by the time the delayed task runs.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });

        //RecyclerView添加滚动监听
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                // With a page size of 20 and total 45: after two pages the list holds 40, 40 < 45,
                // so page 3 is requested; after it the list holds 45, the test fails and the
                // footer goes to state 3.
                if (dataList.size() < total) {
                    // One-shot 1000 ms delay; run cancels the timer so its thread ends, then hops
                    // to the UI thread because initData reads etSearch and touches the wrapper.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            //更新UI需要在主线程中更新
                            EmployeeApprovalActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    page = page + 1;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                }
                            });
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });

        // First fetch, page 1 with whatever the search box holds.
        initData(); //初始化解析数据
    }

    /**
     * The network callback runs off the main thread, so it only sets fields and posts one of these
     * codes. 1 toasts msg, 2 swaps the list for the empty view, and 3 appends the posted
     * records, redraws them and shows the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(EmployeeApprovalActivity.this, EmployeeApprovalActivity.this.msg);
                    break;

                case 2:
                    load.dismiss();
                    // Code 2 is sent for any page whose records array is empty, not only the
                    // first, and it hides the whole list.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    load.dismiss();
                    // msg.obj is the records list built in onResponse; appending keeps page N
                    // after page N-1.
                    dataList.addAll((List<Map<String, Object>>) msg.obj);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public void initData() {
        // Both values fall back to the empty string when nothing is stored, and the request is
        // still sent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        // The trimmed search text goes out as the phone filter; an empty box sends an empty
        // filter.
        key = etSearch.getText().toString().trim();

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");   // post上传json格式
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("page", page);
            // size is sent as the string "20" while page is sent as a number.
            jsonObject.put("size", "20");
            jsonObject.put("phone", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(TAG + jsonObject);
        final RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        final Request request = new Request.Builder()
                .url("https://api.service.example/into-eapply/enterpriseApproval")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why neither callback
        // touches views and both go through handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // msg is assigned before the message is sent so the handler reads the new text.
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() consumes the body, so it is read exactly once here and reused below.
                String responseData = response.body().string();
                System.out.println(TAG + responseData);
                final List<Map<String, Object>> records = new ArrayList<>();
                try {
                    // The body is parsed before isSuccessful is checked, so a non-JSON error body
                    // throws here, lands in the catch with no records, and shows the load-failure
                    // toast.
                    JSONObject rootObject = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        // getString also returns "200" when the server sends the code as a number,
                        // so both forms pass.
                        if (rootObject.getString("code").equals("200")) {
                            // Set on the worker thread and read by the scroll listener on the main
                            // thread.
                            total = rootObject.getJSONObject("data").getInt("total");
                            // Rebuilds the array from its own text; the result holds the same
                            // entries as the records array.
                            JSONArray jsonArray = new JSONArray(rootObject.getJSONObject("data").getJSONArray("records").toString());
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    // applyId, applyType and createDate use getString, which
                                    // throws when the field is absent. That ends parsing of this
                                    // page: records already parsed are still posted and shown.
                                    // The other fields use optString and become empty
                                    // strings when missing.
                                    map.put("applyId", jsonArray.getJSONObject(i).getString("applyId"));
                                    map.put("resultNote", jsonArray.getJSONObject(i).optString("resultNote")); // 审批结果
                                    map.put("applyNote", jsonArray.getJSONObject(i).optString("applyNote")); // 申请内容
                                    map.put("applyType", jsonArray.getJSONObject(i).getString("applyType")); // 申请类型
                                    map.put("userName", jsonArray.getJSONObject(i).optString("userName"));   // 申请人昵称
                                    map.put("userAvatarUrl", jsonArray.getJSONObject(i).optString("userAvatarUrl")); // 申请人头像路径
                                    map.put("createDate", jsonArray.getJSONObject(i).getString("createDate")); // 申请时间
                                    map.put("targetUserName", jsonArray.getJSONObject(i).optString("targetUserName"));  // 接收审批人昵称
                                    map.put("targetUserAvatarUrl", jsonArray.getJSONObject(i).optString("targetUserAvatarUrl")); // 接收审批人头像路径
                                    map.put("handleFlag", jsonArray.getJSONObject(i).optString("handleFlag")); // 审批状况

                                    records.add(map);
                                }
                                // The list travels in the message object, so the handler sees
                                // exactly the records parsed for this page.
                                handler.obtainMessage(3, records).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // The server's own message is shown when code is not 200; a missing
                            // msg field throws and takes the catch path instead.
                            msg = rootObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "数据加载失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A field error midway through the array still posts the records parsed before
                    // it; with none parsed the user gets the failure toast.
                    if (!records.isEmpty()) {
                        handler.obtainMessage(3, records).sendToTarget();
                    } else {
                        msg = "数据加载失败";
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first reloads page 1 from scratch, for example on returning from
        // another screen.
        if (is) {
            //重新刷新数据
            page = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            initData();
        } else {
            is = true;
        }
    }
}
