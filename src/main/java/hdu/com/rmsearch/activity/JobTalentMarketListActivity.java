/*
 * Shows a paged, searchable list of resumes fetched from a server. main binds the views and wires
 * the Enter key, the search button, pull-to-refresh and scroll-to-load-more, and each of these
 * resets or advances the page counter before calling getList. getList posts the user id, search
 * text, page and page size as JSON through OkHttp. Its callbacks run off the main thread, so they
 * only set fields and send handler messages. On the main thread, the handler shows an error toast,
 * appends one page to dataList, or shows the empty view.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.TalentMarketListAdapter;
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

public class JobTalentMarketListActivity extends BaseActivity {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_no;
    private RecyclerView mRecyclerView;
    private EditText et_search;
    private ImageView search_btn;
    private LoadMoreWrapper mLoadMoreWrapper;
    private LoadingDialogUtil load;
    private String TAG = "--------JobTalentMarketListActivity----------";
    private TalentMarketListAdapter adapter;
    /**
     * Backing list shared by the adapter and the handler; it is changed only in view listeners and
     * the handler, all of which run on the main thread.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * One-based page number sent as "page": search and refresh reset it to 1, and load-more adds
     * 1.
     */
    private int current = 1;
    private int size = 20;
    /**
     * Record count the server reports for the current search, written on the OkHttp callback
     * thread; load-more compares the loaded row count against it.
     */
    private int total;
    /**
     * Error text set just before message 1 is sent; case 1 of the handler shows it.
     */
    private String msg;
    /**
     * Search text sent as "positionSearch"; it starts empty, so the first load asks for an
     * unfiltered list.
     */
    private String key = "";

    @Override
    protected int getLayoutId() {
        return R.layout.talentmarket_list_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("人才市场");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // The dialog is shown before each request, and every handler case dismisses it.
        load.show();
        getList();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_no = (TextView) findViewById(R.id.tv_no);
        et_search = (EditText) findViewById(R.id.et_market_search);
        et_search.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so one Enter press runs the search once rather than
            // again on key up; returning false lets the event continue to other handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                SoftKeyboardUtil.hideSoftKeyboard(JobTalentMarketListActivity.this);
                load.show();
                key = et_search.getText().toString().trim();
                // The size is captured before clearing so the removal notice covers exactly the
                // rows that were shown, e.g. 40 rows gives notifyItemRangeRemoved(0, 40).
                int s = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, s);
                // A new search starts again from the first page.
                current = 1;
                getList();
            }
            return false;
        });
        search_btn = (ImageView) findViewById(R.id.search_btn);
        // Runs the same steps as the Enter key path above.
        search_btn.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(JobTalentMarketListActivity.this);
            load.show();
            key = et_search.getText().toString().trim();
            int s = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, s);
            current = 1;
            getList();
        });
//        设置进度条颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new TalentMarketListAdapter(this, dataList, "2");
//        加载动画
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Refresh keeps the current key, so it reloads page 1 of the last search.
            current = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            getList();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after a fixed 1000 ms, whether or not the response has
            // arrived.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                // More pages are fetched only while fewer rows are loaded than total. With total
                // 45 and size 20, pages 1 and 2 give 40 rows, so page 3 is fetched; after that
                // there are 45 rows and the next scroll takes the else branch.
                if (dataList.size() < total) {
                    // This one-shot Timer delays the fetch by 1000 ms. Its task hands the page
                    // increment and request to the main thread, then cancels the timer so its
                    // thread ends after this single run.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                current += 1;
                                getList();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                            timer.cancel();
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
    }

    public void getList(){//获取信息
        // Both values are read from shared preferences and fall back to an empty string when
        // absent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType MediaType_JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("userId", userId);
            jsObj.put("positionSearch", key);
            jsObj.put("page", current);
            jsObj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+jsObj);
        RequestBody body = RequestBody.create(MediaType_JSON, jsObj.toString());
        Request request = new Request.Builder()
                .url("https://api.talent-app.example/forum/forum-resume/forumResumeList")
                .post(body)
                .addHeader("token", "Bearer"+token)
                .build();
        // enqueue returns at once; the response arrives later on an OkHttp thread, which is why
        // the callbacks report through the handler instead of touching views.
        new HTTPSUtils(this).getInstance().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any transport failure, such as no connection or a timeout, ends in
                        // message 1 with a fixed text.
                        System.out.println("--------------onFailure--------------" + e.toString());
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseInfo = response.body().string();
                        System.out.println(TAG + responseInfo);
                        try {
                            // The body is parsed before the HTTP status is checked, so a non-JSON
                            // error body lands in the JSONException branch and also shows "请求失败".
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            // Only a successful HTTP status with code "200" reaches the list. Any
                            // other HTTP status shows an error message.
                            if (response.isSuccessful()) {
                                String code = jsonObject.getString("code");
                                if (code.equals("200")) {
                                    total = jsonObject.getJSONObject("data").getInt("total");
                                    // Zero matches shows the empty view; a positive total sends
                                    // the records array to be appended.
                                    if (total > 0){
                                        // Passed to the main thread in the message; case 2 of
                                        // the handler reads it.
                                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                        handler.obtainMessage(2, jsonArray).sendToTarget();
                                    }else {
                                        handler.sendEmptyMessage(3);
                                    }
                                } else {
                                    // For a JSON reply whose code is not "200", the server's own
                                    // "msg" text is shown.
                                    msg = jsonObject.getString("msg");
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
    /**
     * This runs on the main thread. Message 1 shows msg, message 2 appends the page held in
     * msg.obj, and message 3 shows the empty view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what values 1, 2 and 3 are handled; any other value is ignored.
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobTalentMarketListActivity.this, JobTalentMarketListActivity.this.msg);
                    break;
                case 2:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    tv_no.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Each record becomes a map with fixed keys. optString yields an empty string
                    // for a missing field, and "contactValue" is stored under "phone".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("resumeId", jsonArray.getJSONObject(i).optString("resumeId"));
                            map.put("position", jsonArray.getJSONObject(i).optString("position"));
                            map.put("salary", jsonArray.getJSONObject(i).optString("salary"));
                            map.put("name", jsonArray.getJSONObject(i).optString("name"));
                            map.put("phone", jsonArray.getJSONObject(i).optString("contactValue"));
                            map.put("topDegree", jsonArray.getJSONObject(i).optString("topDegree"));
                            map.put("workAge", jsonArray.getJSONObject(i).optString("workAge"));
                            map.put("jobHunt", jsonArray.getJSONObject(i).optString("jobHunt"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + dataList);
                    // Notifying the wrapper rebinds every row, including rows from earlier pages,
                    // after the new page has been appended.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    load.dismiss();
                    break;
                case 3:
                    // The list is hidden and the empty view shown; dataList itself is left
                    // unchanged here.
                    tv_no.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    load.dismiss();
                    break;
            }
        }
    };
}
