/*
 * Shows a searchable, paged list of an enterprise's employees, with a side drawer of permission
 * filters. main wires the views and ends by calling getPermission. That request stores the user's
 * own a_m and p_m and posts handler message 4, so the first list load comes from there and not
 * from main. initData posts the search text, the page and any chosen filters. Its background
 * callback stores results in shared fields (total, jsonArray, msg) and posts a message number to
 * the main-thread handler, which fills dataList and switches views. Search, refresh, confirm and
 * scrolling to the bottom all lead to initData.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EmployeeListAdapter;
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

public class EmployeeListActivity extends BaseActivity {

    private LoadingDialogUtil load;
    private TextView btn, reset;
    private String key, userId, token, msg;
    /**
     * Row count the server reports for the current query; onLoadMore compares dataList's size with
     * it to decide whether another page exists.
     */
    private int total;
    private EmployeeListAdapter adapter;
    private EditText et_search;
    private ImageView ig, imgAdd;
    private String TAG = "----------EmployeeListActivity----------";
    /**
     * Shared by reference with EmployeeListAdapter; changes appear only after a notify call on
     * mLoadMoreWrapper, which wraps that adapter.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private JSONArray jsonArray;
    private LoadMoreWrapper mLoadMoreWrapper;
    private RecyclerView mRecyclerView;
    /**
     * 1-based page number written into each request; raised before a scroll load and lowered again
     * when a request fails.
     */
    private int page = 1;
    private TextView tv_empty;
    /**
     * aBoolean is true while the filter drawer is closed; the icon click, confirm button,
     * drawer-closed callback and onResume keep it in step with the drawer.
     */
    private boolean is = false, aBoolean = true;
    private DrawerLayout dlShow;
    private GridView g, g1, g2, g3, g4, g5, g6, g7;
    /**
     * Chosen filters, keyed by the field each grid writes. When empty, no userPermission object is
     * sent and the filter icon is drawn in its plain form.
     */
    private JSONObject jsonObject;
    /**
     * s holds the last code produced by change; a_m and p_m hold the current user's permission
     * values, copied into every row map.
     */
    private String s, a_m, p_m;
    private ArrayAdapter arrayAdapter, arrayAdapter1, arrayAdapter2, arrayAdapter3, arrayAdapter4, arrayAdapter5, arrayAdapter6, arrayAdapter7;
    /**
     * Grid labels: positions 0, 1 and 2 map through change to R, W and D. chose1 has only the
     * first two, so its grid can only yield R or W.
     */
    private String[] chose = {"查看", "查看/编辑", "不可见"};
    private String[] chose1 = {"查看", "查看/编辑"};
    private Parcelable parcelable;
    private boolean loadMore = true;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.employeelist_activity;
    }

    @Override
    protected void main() {
        super.main();
        //设置状态栏透明
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("员工列表");
        // Read once here and reused by both requests; a missing entry yields the empty-string
        // default.
        userId = (String) MySharedPreferences.SpUtil.getInstance(EmployeeListActivity.this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(EmployeeListActivity.this).getData("token", "");
        load = new LoadingDialogUtil(EmployeeListActivity.this);
        // The dialog stays up until the handler receives message 1, 2 or 3.
        load.show();
        ig = findViewById(R.id.screen_img);
        imgAdd = findViewById(R.id.add_customer);
        tv_empty = findViewById(R.id.tv_empty);
        reset = findViewById(R.id.reset);
        // The add button appears only when the static p_m held by EmployeeManagerActivity equals
        // "W"; that value is set elsewhere.
        if (EmployeeManagerActivity.p_m.equals("W")) {
            imgAdd.setVisibility(View.VISIBLE);
        }
        imgAdd.setOnClickListener(view -> startActivity(new Intent(EmployeeListActivity.this, UserSearchActivity.class)));
        et_search = findViewById(R.id.et_search);
        // Enter on key-down starts a fresh search from page 1 with the current text. Returning
        // false lets the key event continue to other handlers.
        et_search.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(EmployeeListActivity.this);
                page = 1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
            }
            return false;
        });
        btn = findViewById(R.id.confirm);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new EmployeeListAdapter(EmployeeListActivity.this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(EmployeeListActivity.this));  //垂直布局
        // The RecyclerView is given the wrapper rather than the adapter, so every list
        // notification goes through mLoadMoreWrapper.
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        // Refresh clears dataList without notifying; the rows on screen are replaced only when
        // message 3 notifies the wrapper.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            initData();
            // load state 2: loading finished
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after one second whatever the request's state, since no
            // handler message calls setRefreshing.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        });
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // loadMore blocks repeated scroll triggers. It turns true again when message 3
                // adds a page or message 1 reports an error, so only an empty response leaves
                // further paging off.
                if (loadMore) {
                    loadMore = false;
                    // load state 1: loading
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // Example: with total 45, page 1 leaves 20 rows and page 2 leaves 40, so a
                    // third scroll load still runs; at 45 rows the footer switches to state 3
                    // instead.
                    if (dataList.size() < total) {
                        // The delay runs on a Timer thread, so the page change and request are
                        // moved back to the UI thread. The task cancels its own timer so it fires
                        // only once.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                EmployeeListActivity.this.runOnUiThread(() -> {
                                    // page must rise before initData, which reads it into the
                                    // request body.
                                    page++;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        // load state 3: no more data
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });

        dlShow = findViewById(R.id.dlShow);
        // Swipe gestures cannot open the drawer; the filter icon opens it through openDrawer.
        dlShow.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        dlShow.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                // Runs whichever way the drawer closes, resetting the icon and flag just as the
                // icon click does.
                System.out.println("关闭了");
                ig.setImageResource(R.mipmap.shaixuan);
                aBoolean = true;
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        jsonObject = new JSONObject();
        g = findViewById(R.id.g);
        // Each grid acts as a single-choice group: the tapped cell is selected and the others are
        // cleared, then its position becomes a code stored under the grid's key. Example: tapping
        // the third cell of g calls change(2), so s becomes "D" and jsonObject gets "p_l":"D".
        // getChildAt indexes only the children currently laid out.
        g.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("p_l", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        g1 = findViewById(R.id.g1);
        // Same single-choice pattern as g, storing the code under c_m.
        g1.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("c_m", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        g2 = findViewById(R.id.g2);
        // g2 shows chose1, so only R or W can be stored under e_i.
        g2.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("e_i", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        g3 = findViewById(R.id.g3);
        // Same pattern for the remaining grids, each writing its own key: o_m, p_m, f_s, i_m and
        // a_m.
        g3.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("o_m", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        g4 = findViewById(R.id.g4);
        g4.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("p_m", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        g5 = findViewById(R.id.g5);
        g5.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("f_s", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        g6 = findViewById(R.id.g6);
        g6.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("i_m", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        g7 = findViewById(R.id.g7);
        g7.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int y = 0; y < adapterView.getCount(); y++) {
                View v = adapterView.getChildAt(y);
                if (i == y) {
                    view.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            change(i);
            try {
                jsonObject.put("a_m", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        //设置适配器
        setData();
        // Toggles the drawer according to aBoolean, tinting the icon red while it is open.
        ig.setOnClickListener(view -> {
            if (aBoolean) {
                ig.setImageResource(R.mipmap.shaixuan_red);
                dlShow.openDrawer(Gravity.RIGHT);
                SoftKeyboardUtil.hideSoftKeyboard(EmployeeListActivity.this);
                aBoolean = false;
            } else if (!aBoolean) {
                ig.setImageResource(R.mipmap.shaixuan);
                dlShow.closeDrawers();
                aBoolean = true;
            }
        });
        // Confirm closes the drawer and reloads from page 1 with whatever filters jsonObject
        // currently holds.
        btn.setOnClickListener(view -> {
            ig.setImageResource(R.mipmap.shaixuan);
            dlShow.closeDrawers();
            aBoolean = true;
            page = 1;
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            initData();
        });
        // Reset rebuilds every grid adapter, which redraws the cells without a selection, and
        // swaps in an empty jsonObject. The list itself is not reloaded until search, refresh or
        // confirm.
        reset.setOnClickListener(v -> {
            arrayAdapter.notifyDataSetChanged();
            arrayAdapter1.notifyDataSetChanged();
            arrayAdapter2.notifyDataSetChanged();
            arrayAdapter3.notifyDataSetChanged();
            arrayAdapter4.notifyDataSetChanged();
            arrayAdapter5.notifyDataSetChanged();
            arrayAdapter6.notifyDataSetChanged();
            arrayAdapter7.notifyDataSetChanged();
            setData();
            jsonObject = new JSONObject();
        });
        // Called last, after every view and listener used by the handler has been set up, because
        // its response can start the first list load.
        getPermission();
    }

    /**
     * Maps a grid position to a permission code and also leaves it in s, which the grid listeners
     * read. A position outside 0 to 2 leaves s unchanged.
     */
    private String change(int i) {
        if (i == 0) {
            s = "R";
        } else if (i == 1) {
            s = "W";
        } else if (i == 2) {
            s = "D";
        }
        return s;
    }

    //设置适配器
    private void setData() {
        // New adapters are built on every call, so a reset gets freshly drawn, unselected cells.
        // Only g2 uses the two-label array.
        arrayAdapter = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose);
        g.setAdapter(arrayAdapter);
        arrayAdapter1 = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose);
        g1.setAdapter(arrayAdapter1);
        arrayAdapter2 = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose1);
        g2.setAdapter(arrayAdapter2);
        arrayAdapter3 = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose);
        g3.setAdapter(arrayAdapter3);
        arrayAdapter4 = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose);
        g4.setAdapter(arrayAdapter4);
        arrayAdapter5 = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose);
        g5.setAdapter(arrayAdapter5);
        arrayAdapter6 = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose);
        g6.setAdapter(arrayAdapter6);
        arrayAdapter7 = new ArrayAdapter(EmployeeListActivity.this, R.layout.item, R.id.text, chose);
        g7.setAdapter(arrayAdapter7);
    }

    //获取数据
    public void initData() {
        // enterpriseId and the search text are read on every call, so each request reflects the
        // current input.
        String enterpriseId = (String) MySharedPreferences.SpUtil.getInstance(EmployeeListActivity.this).getData("enterpriseId", "");
        key = et_search.getText().toString().trim();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("token", token);
            // Pages hold 20 rows: page n asks for rows (n-1)*20+1 to n*20, so page 3 covers rows
            // 41 to 60.
            jsonObject1.put("page", page);
            jsonObject1.put("size", "20");
            jsonObject1.put("enterpriseId", enterpriseId);
            jsonObject1.put("ecardName", key);
            // With no filter chosen, the userPermission key is left out of the request entirely.
            if (jsonObject.length() > 0) {
                jsonObject1.put("userPermission", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is masked in the log output
        System.out.println("请求参数============" + jsonObject1.toString().replace(JSONObject.quote(token), "\"***\""));
        RequestBody body = RequestBody.create(JSON, jsonObject1.toString());
        Request request = new Request.Builder()
                .url("https://api.staff-directory.example/enterprise-user/enterpriseUserList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // Both callbacks run off the UI thread, so they only set fields and post handler messages;
        // views are touched only in the handler.
        new HTTPSUtils(EmployeeListActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed before the status is checked, so a non-JSON error body lands
                // in the JSONException branch with the parse-failure text.
                String responseData = response.body().string();
                System.out.println(TAG + responseData);
                try {
                    // This local jsonObject shadows the filter field of the same name; the handler
                    // later reads the field, not this response.
                    JSONObject jsonObject = new JSONObject(responseData);
                    // A response that is not HTTP-successful posts message 1.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // total is written before the message is posted, so the next
                            // onLoadMore check sees the new count.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The records are copied into the shared jsonArray field, which
                                // message 3 reads on the UI thread.
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(3);
                            } else {
                                // A zero total posts message 2, which hides the list and shows the
                                // empty view.
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    //获取当前用户对员工管理权限
    private void getPermission() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject1 = new JSONObject();
        try {
            // Only the applicant id and token are sent; of the reply, only userPermission's a_m
            // and p_m are kept.
            jsonObject1.put("applicantId", userId);
            jsonObject1.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject1.toString());
        Request request = new Request.Builder()
                .url("https://api.staff-directory.example/enterprise-audit/findEnterpriseAuditStateAndInfo")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(EmployeeListActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println(responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // getString throws if either key is missing, which becomes message 1
                            // with the parse-failure text, and no list request follows.
                            a_m = jsonObject.getJSONObject("data").getJSONObject("userPermission").getString("a_m");
                            p_m = jsonObject.getJSONObject("data").getJSONObject("userPermission").getString("p_m");
                            handler.sendEmptyMessage(4);
                        } else {
                            // optString gives an empty toast text when msg is absent, whereas
                            // initData's getString would route that case to the parse-failure
                            // text.
                            msg = jsonObject.optString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Created with the activity on the UI thread, so the no-argument constructor binds it to the
     * main looper. Messages: 1 is an error text, 2 means no rows, 3 means rows are waiting
     * in jsonArray, 4 means permissions are loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Every error path ends here, including a failed permission request, after
                    // which no list request is sent.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(EmployeeListActivity.this, EmployeeListActivity.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    loadMore = true;
                    break;
                case 2:
                    load.dismiss();
                    // Checks the filter field: a non-empty filter keeps the icon red so active
                    // filters stay visible even on an empty result.
                    if ((jsonObject != null) && jsonObject.length() > 0) {
                        ig.setImageResource(R.mipmap.shaixuan_red);
                    } else {
                        ig.setImageResource(R.mipmap.shaixuan);
                    }
                    // The list and the empty view are shown alternately; message 3 reverses this
                    // switch.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    load.dismiss();
                    if ((jsonObject != null) && jsonObject.length() > 0) {
                        ig.setImageResource(R.mipmap.shaixuan_red);
                    } else {
                        ig.setImageResource(R.mipmap.shaixuan);
                    }
                    // Rows are appended rather than replaced, so every page-1 path clears dataList
                    // before calling initData.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // userId, recordeId and dcPermissionFlag use getString and throw when
                            // absent; the map is still added with the keys put before the throw.
                            // The other fields fall back to empty strings.
                            map.put("userId", jsonArray.getJSONObject(i).getString("userId"));
                            map.put("recordeId", jsonArray.getJSONObject(i).getString("recordeId"));
                            map.put("ecardNote", jsonArray.getJSONObject(i).optString("ecardNote"));
                            map.put("userName", jsonArray.getJSONObject(i).optString("ecardName"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).optString("userAvatarUrl"));
                            map.put("ecardPhone", jsonArray.getJSONObject(i).optString("ecardPhone"));
                            map.put("dcPermissionFlag", jsonArray.getJSONObject(i).getString("dcPermissionFlag"));
                            // Each row carries the user's own permission values, so the adapter
                            // can read them per row.
                            map.put("a_m", a_m);
                            map.put("p_m", p_m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    // Paging is re-enabled only after the new rows are in, so the size check in
                    // onLoadMore compares against the updated list.
                    loadMore = true;
                    break;
                case 4:
                    // Permissions are now in a_m and p_m, so rows built from this load will carry
                    // them.
                    initData();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a drawer left open, for example after returning from UserSearchActivity, and
        // keeps aBoolean in step.
        if (!aBoolean) {
            dlShow.closeDrawers();
            aBoolean = true;
        }
    }
}
