/*
 * Shows one tutorial group's entries as a paged list that grows as the user scrolls and restarts
 * on pull-to-refresh. The group id and name arrive as intent extras. Each load goes through
 * initData, which posts the group id with the current page and size. The network callback runs off
 * the UI thread, so it hands records, an empty result or an error text to the handler. The handler
 * appends rows to dataList, which the adapter and its load-more wrapper share. page, total and
 * dataList tie the scroll listener, initData and the handler together.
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
import hdu.com.rmsearch.adapter.UsingTutorialsListDetailAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.listener.OnScrollListener;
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
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用教程详情
 */

public class UsingTutorialsDetailActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;//下拉刷新layout
    private RecyclerView mRecyclerView;//列表
    private RelativeLayout rl_search;//教程搜索
    private TextView tv_name;//教程名称
    /**
     * msg is the error text that handler case 1 shows. vtGroupId goes into every list request and
     * is passed on to the search screen.
     */
    private String msg, name,vtGroupId;
    /**
     * The adapter shares this list. Each row is a map with the keys vtDetailsName and
     * vtDetailsUrl, filled by handler case 3.
     */
    private List<Map<String, Object>> dataList=new ArrayList<>();
    private UsingTutorialsListDetailAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;//加载更多
    private boolean loadMore = true;//是否加载更多

    /**
     * page counts from 1 and is sent with each request. With size 20 and a total of 45, pages 1, 2
     * and 3 give 20, 20 and 5 rows.
     */
    private int page = 1, size = 20;
    /**
     * Set from each successful response. onLoadMore compares it with dataList.size() to decide
     * whether another page exists.
     */
    private int total = 0;

    private Button btnSearch;//搜索按钮

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);

        Intent intent = getIntent();
        name = intent.getStringExtra("vtGroupName");
        vtGroupId = intent.getStringExtra("vtGroupId");
        rl_search = findViewById(R.id.rl_search);
        tv_name = findViewById(R.id.tv_name);
        rl_search.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        tv_name.setText(name);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));//设置进度圈的颜色
        adapter = new UsingTutorialsListDetailAdapter(this, dataList);
        // The RecyclerView gets the wrapper rather than the adapter, so refreshes later go through
        // the wrapper's notify calls.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page. The list is emptied before the new
                // request, so page 1's rows are not appended after old ones.
                page = 1;
                dataList.clear();
                initData();
                mLoadMoreWrapper.setLoadStateNotify(2);
                //千万别忘了告诉控件刷新完毕了哦！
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
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                // In the 45-item example, once page 3 has added its 5 rows the size is 45, which
                // is not less than total, so the else branch sets state 3 and no request is sent.
                if (dataList.size()<total) {
                    //设置timer延时操作
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside the task ends the timer's thread after its single
                            // run.
                            timer.cancel();
                            // The timer runs on its own thread. Switching to the UI thread keeps
                            // page and the initData call on the same thread that the handler uses
                            // to update dataList.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    page += 1;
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
        // First load: page is 1 and dataList is empty.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //教程搜索
            case R.id.rl_search:
                Intent intent1=new Intent(this,UsingSearchActivity.class);
                intent1.putExtra("vtGroupId",vtGroupId);
                startActivity(intent1);
                break;
                default:
                    break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.using_tutorials_detial_activity;
    }

    /**
     * 教程列表
     */

    public void initData() {

        // Builds a JSON POST of vtGroupId, terminal, page and size. It reads page at call time, so
        // callers must set page first.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vtGroupId", vtGroupId);
            jsonObject.put("terminal", "A");
            jsonObject.put("page", page);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject.toString());
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        final Request request = new Request.Builder().url("https://api.rmsearch.cn/forum/vt-details/getVtDetailsList").post(body).build();
        // enqueue runs the callbacks on an OkHttp worker thread. Views are never touched here, and
        // every result goes through the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str===" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    // A non-success HTTP status, or a JSONException, sends no message, so the user
                    // sees nothing.
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            total=object.getJSONObject("data").getInt("total");
                            if (total>0) {
                                // Re-parsing the array's text gives the handler its own JSONArray
                                // object. A positive total sends the records to case 3.
                                handler.obtainMessage(3, new JSONArray(object.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else {
                                // A total of zero sends case 2, which hides the list.
                                handler.sendEmptyMessage(2);
                            }

                        } else {
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created as the activity is built on the main thread, so handleMessage runs on the UI thread.
     */
    public android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The parameter msg hides the field of the same name, so the error text is
                    // read through the outer instance.
                    ToastUtils.showShortToastCenter(UsingTutorialsDetailActivity.this, UsingTutorialsDetailActivity.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    break;
                case 2:
                    // Only sent when the server reports a total of zero.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("vtDetailsName",jsonArray.getJSONObject(i).getString("vtDetailsName"));
                            map.put("vtDetailsUrl",jsonArray.getJSONObject(i).getString("vtDetailsUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The map is added even if a key was missing. In that case the row holds
                        // only the fields read before the exception.
                        dataList.add(map);
                    }

                    // The wrapper is notified because it is the adapter attached to the
                    // RecyclerView.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    loadMore=true;
                    break;
            }
        }
    };
}
