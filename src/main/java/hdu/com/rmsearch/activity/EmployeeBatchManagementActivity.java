/*
 * Shows a paged, searchable list of enterprise employees and lets the user tick rows and send
 * their record ids to ChangeEmployeePermissionActivity for batch permission changes. Each list
 * load is a JSON POST to the enterprise user list endpoint, built in initData from the page
 * number, the search text and an optional permission filter. OkHttp answers arrive on a background
 * thread and are forwarded to the main-thread handler: what 1 is an error, 2 is an empty result
 * and 3 is a page of rows. A right-side drawer of eight grids fills the shared jsonObject filter,
 * which is sent once confirm reloads from page 1. A second request fetches the "a_m" and "p_m"
 * values that are copied into every row.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EmployeeBatchManagementAdapter;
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

/**
 * Clicks on the confirm, batch-set and select-all views all go through onClick below, which
 * switches on the view id.
 */
public class EmployeeBatchManagementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix printed before each raw list response in initData.
     */
    private String TAG = "----------EmployeeBatchManagementActivity----------";

    private RecyclerView mRecyclerView;
    private DrawerLayout dlShow;
    private EmployeeBatchManagementAdapter adapter;
    /**
     * Rows shown by the adapter, which is built over this same list, so clear and add here only
     * show up after a notify on mLoadMoreWrapper. Each map holds userId, recordeId, ecardNote,
     * userName, userAvatarUrl, ecardPhone, dcPermissionFlag, a Boolean "check", and the a_m and
     * p_m values.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private LoadMoreWrapper mLoadMoreWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout; // 刷新
    /**
     * One-based page number sent as "page". It is reset to 1 by a search, a pull refresh or
     * confirm, and raised by one for each load-more request.
     */
    private int page = 1;

    private LoadingDialogUtil load;

    private RelativeLayout rlSet;
    private CheckBox allSet;
    private Button set;

    private GridView gridLevel;
    private GridView gridCategory;
    private GridView gridIdentity;
    private GridView gridOperation;
    private GridView gridPersonnel;
    private GridView gridFunction;
    private GridView gridImage;
    private GridView gridAccess;
    private ArrayAdapter arrayAdapter;
    private ArrayAdapter arrayAdapter1;
    private ArrayAdapter arrayAdapter2;
    private ArrayAdapter arrayAdapter3;
    private ArrayAdapter arrayAdapter4;
    private ArrayAdapter arrayAdapter5;
    private ArrayAdapter arrayAdapter6;
    private ArrayAdapter arrayAdapter7;
    private String key, token, userId;
    private EditText etSearch;
    /**
     * Filter built from the drawer grids, one value per category key. It is sent as
     * "userPermission" only when it has at least one key, and it also decides the colour of the
     * filter icon.
     */
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    /**
     * msg is written on the network thread just before what 1 is sent, and the handler reads it
     * for the toast. The two permission fields stay null until getPermission gets a reply.
     */
    private String selectedValue, msg, adminPermission, personnelPermission;
    private boolean filterActive = false;
    private TextView headerText;
    private TextView confirm;
    private TextView reset;

    /**
     * mSet true means the next tap on allSet selects every row; false means the next tap clears
     * them.
     */
    private boolean aBoolean = true, mSet = true; // aBoolean代表筛选栏开启或者关闭

    private ImageView screenImage;
    private TextView tv_empty;
    /**
     * Labels for the three-choice grids; change() maps positions 0, 1 and 2 to "R", "W" and "D".
     */
    private String[] chose = {"查看", "查看/编辑", "不可见"};
    /**
     * Only two labels, so the grid that uses it can only produce "R" or "W".
     */
    private String[] conInfo = {"查看", "查看/编辑"};

    /**
     * Record ids of the ticked rows, rebuilt on each batch-set tap and passed on as an extra.
     */
    private List<String> list = new ArrayList<>(); //接收id集合
    /**
     * Row count reported by the server in data.total, used to decide whether another page is
     * requested.
     */
    private int total; //人数
    @Override
    protected int getLayoutId() {
        return R.layout.employeebatchmanage_activity;
    }

    /**
     * Gate that lets only one load-more request run at a time. The handler opens it again after an
     * error (what 1) or a loaded page (what 3).
     */
    private boolean loadMore = true; //是否可以加载更多
    @Override
    protected void main() {
        // Sets up the views and listeners, then starts the permission request and the first list
        // request.
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("权限批量管理");
        // Both values are read once here and reused in the body and header of every request this
        // activity sends.
        userId = (String) MySharedPreferences.SpUtil.getInstance( this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        load = new LoadingDialogUtil(this);
        // The dialog stays up until the first reply; each handler case 1 to 3 dismisses it, and
        // onResponse dismisses it as well.
        load.show();
        screenImage = findViewById(R.id.screen_img);

        rlSet = findViewById(R.id.rlSet);
        tv_empty = findViewById(R.id.tv_empty);
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps a single Enter press from searching twice, once
                // on the press and once on the release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SoftKeyboardUtil.hideSoftKeyboard(EmployeeBatchManagementActivity.this); // 收起键盘
                    // Clears the ticks and the select-all state before the rows are dropped, so a
                    // new search starts with nothing selected.
                    adapter.setSelect(false);
                    mLoadMoreWrapper.notifyDataSetChanged(); // 刷新
                    allSet.setChecked(false);
                    mSet = true;
                    // Restarts paging; initData reads the current search text from etSearch
                    // itself.
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    initData();
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });


        headerText = findViewById(R.id.tv);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this); // 确定
        reset = findViewById(R.id.reset);

        allSet = findViewById(R.id.allSet);

        set = findViewById(R.id.set);
        set.setOnClickListener(this); // 批量设置
        allSet.setOnClickListener(this); // 全选
        adapter = new EmployeeBatchManagementAdapter(EmployeeBatchManagementActivity.this, dataList);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout); // 刷新
        mRecyclerView = findViewById(R.id.recycler_view); // RecyclerView 本体
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        // This is the instance that is wrapped and shown, and the one that later setSelect calls
        // and mCheckStates reads reach.
        adapter = new EmployeeBatchManagementAdapter(EmployeeBatchManagementActivity.this, dataList);
        // The wrapper is what the RecyclerView shows, so refreshes after changes to dataList go
        // through it.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter); //添加上拉加载的功能
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));  // 设置分割线

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                page = 1;
                // Rows are dropped before the request, so page 1 of the reply replaces the list
                // rather than adding to it.
                dataList.clear();
                initData(); // 加载数据

                mLoadMoreWrapper.setLoadStateNotify(2);
                // The spinner is hidden after a fixed 1000 ms whether or not the reply has come
                // back.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //设置不刷新
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        //上拉刷新方法
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // Scroll callbacks can fire many times near the bottom; closing the gate first
                // keeps them from raising page more than once per request.
                if (loadMore) {
                    loadMore = false;
                    //加载更多数据
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // For example, with total 45 and 20 rows loaded, 20 < 44 so page 2 is fetched;
                    // with 44 or more rows loaded it goes to the else branch. Only rows whose
                    // dcPermissionFlag is "N" are kept, so dataList can stay smaller than total.
                    if (dataList.size() < total -1) {
                        //这里我写了一个Timer的延时操作
                        Timer mTimer = new Timer();
                        // The Timer runs on its own thread, so after the 1000 ms delay the work is
                        // moved to the UI thread, where page and initData touch views. Cancelling
                        // the timer inside its only task ends that thread.
                        mTimer.schedule(new TimerTask() {
                            public void run() {
                                mTimer.cancel();
                                runOnUiThread(() -> {
                                    page ++;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        // loadMore stays false on this branch, so later scrolls do nothing until a
                        // loaded page or an error opens the gate again.
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });

        /*----------------------筛选菜单创建--------------------------*/
        dlShow = findViewById(R.id.dlShow);
        // 设置抽屉默认关闭手势
        dlShow.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // 抽屉状态监听
        dlShow.addDrawerListener(new DrawerLayout.DrawerListener() {
            /**
             * 监听抽屉关闭
             * @param drawerView
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                System.out.println("关闭了");
                // Closing the drawer in any way, including by confirm, resets the icon and
                // aBoolean, so the next tap on the icon opens the drawer again.
                screenImage.setImageResource(R.mipmap.shaixuan);  // 设置图片
                aBoolean = true; // 设置aBoolean为true
            }
            /**
             * 监听抽屉打开
             * @param drawerView
             */
            @Override
            public void onDrawerOpened(View drawerView) {}

            /**
             * 抽屉状态改变
             * @param newState
             */
            @Override
            public void onDrawerStateChanged(int newState) {}

            /**
             * 抽屉滑动过程
             * @param drawerView
             * @param slideOffset
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
        });

        // An empty filter means no "userPermission" field is sent until a grid item is tapped.
        jsonObject = new JSONObject();
        // 员工级别
        gridLevel = (GridView) findViewById(R.id.g);
        gridLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                // Marks the tapped item as selected and clears the other children. getChildAt only
                // returns views that are attached at that moment.
                for(int i=0;i<gridLevel.getCount();i++){
                    View v=gridLevel.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                // Position 0 gives "R", 1 gives "W" and 2 gives "D"; selectedValue is shared by
                // all eight grids, and each grid writes it right after setting it.
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                } else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // put replaces any earlier value under the same key, so a later tap in this
                    // grid overwrites the earlier choice.
                    jsonObject.put("p_l", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 成员归类
        gridCategory = (GridView) findViewById(R.id.g1);
        gridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                for(int i=0;i<gridCategory.getCount();i++){
                    View v=gridCategory.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                }  else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // Same pattern as the grid above, stored under "c_m".
                    jsonObject.put("c_m", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 员工信息
        gridIdentity = (GridView) findViewById(R.id.g2);
        gridIdentity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                for(int i=0;i<gridIdentity.getCount();i++){
                    View v=gridIdentity.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                // This grid uses conInfo, so only positions 0 and 1 are possible and the value is
                // "R" or "W".
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                } else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // Stored under "e_i".
                    jsonObject.put("e_i", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 修订操作
        gridOperation = (GridView) findViewById(R.id.g3);
        gridOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                for(int i=0;i<gridOperation.getCount();i++){
                    View v=gridOperation.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                }  else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // Stored under "o_m".
                    jsonObject.put("o_m", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 人员权限管理
        gridPersonnel = (GridView) findViewById(R.id.g4);
        gridPersonnel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                for(int i=0;i<gridPersonnel.getCount();i++){
                    View v=gridPersonnel.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                }  else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // Stored under "p_m".
                    jsonObject.put("p_m", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 功能设置
        gridFunction = (GridView) findViewById(R.id.g5);
        gridFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                for(int i=0;i<gridFunction.getCount();i++){
                    View v=gridFunction.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                }  else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // Stored under "f_s".
                    jsonObject.put("f_s", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 图谱管理
        gridImage = (GridView) findViewById(R.id.g6);
        gridImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                for(int i=0;i<gridImage.getCount();i++){
                    View v=gridImage.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                }  else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // Stored under "i_m".
                    jsonObject.put("i_m", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 记忆体查询
        gridAccess = (GridView) findViewById(R.id.g7);
        gridAccess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 根据位置Position修改上一次点击的状态
             */
            private void change(int position, View view){
                for(int i=0;i<gridAccess.getCount();i++){
                    View v=gridAccess.getChildAt(i);
                    if(position ==i ){
                        view.setSelected(true);
                    }else{
                        v.setSelected(false);
                    }   }
                if (position == 0) {
                    selectedValue = "R";
                } else if (position == 1) {
                    selectedValue = "W";
                }  else if (position == 2) {
                    selectedValue = "D";
                }
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                change(position, view);
                try {
                    // Stored under "a_m".
                    jsonObject.put("a_m", selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Fills the eight grids with their labels before any item can be tapped.
        setData();
        // 显示筛选页面
        screenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // aBoolean tracks whether the drawer is closed; each tap opens or closes it and
                // swaps the icon to match.
                if (aBoolean) {
                    screenImage.setImageResource(R.mipmap.shaixuan_red); // 设置图片
                    dlShow.openDrawer(Gravity.RIGHT); // 打开右边的抽屉
                    // Hides the keyboard so it does not stay over the drawer.
                    SoftKeyboardUtil.hideSoftKeyboard(EmployeeBatchManagementActivity.this); // 收起键盘
                    aBoolean = false;
                } else if (aBoolean == false) {
                    screenImage.setImageResource(R.mipmap.shaixuan);  // 设置图片
                    dlShow.closeDrawers(); // 关闭所有的抽屉
                    aBoolean = true;
                }
            }
        });

        // 重置
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新list
                arrayAdapter.notifyDataSetChanged();
                arrayAdapter1.notifyDataSetChanged();
                arrayAdapter2.notifyDataSetChanged();
                arrayAdapter3.notifyDataSetChanged();
                arrayAdapter4.notifyDataSetChanged();
                arrayAdapter5.notifyDataSetChanged();
                arrayAdapter6.notifyDataSetChanged();
                arrayAdapter7.notifyDataSetChanged();
                // setData builds new adapters, so the grids redraw with no item selected.
                setData();
                // The new empty filter only takes effect on the next request; reset does not
                // reload the list by itself.
                jsonObject = new JSONObject();
            }
        });

        // 获取权限参数
        getPermission();

        initData(); // 加载数据
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm: // 确定
                // Applies the filter: the drawer closes and the list reloads from page 1 with the
                // current jsonObject and search text.
                screenImage.setImageResource(R.mipmap.shaixuan); // 设置图片
                dlShow.closeDrawers();
                aBoolean = true; // 设置aBoolean为true

                page = 1;
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                initData();
                break;

            case R.id.set: // 批量设置
                // Cleared first so ids from an earlier tap are not sent again.
                list.clear();
                for (int i = 0; i < dataList.size(); i++){
                    // "check" holds a Boolean, and equals(true) compares it with the boxed true;
                    // only ticked rows add their recordeId.
                    if (dataList.get(i).get("check").equals(true)){
                        list.add(dataList.get(i).get("recordeId").toString());
                    }
                }
                System.out.println("选中id======="+ list);
                System.out.println("选中data======="+ dataList.size());
                System.out.println("选中datasss======="+dataList);
                System.out.println("选中list======="+ list.size());

                // With nothing ticked no screen is opened and a toast asks the user to choose
                // people.
                if (list.size() > 0){
                    Intent intent = new Intent(this, ChangeEmployeePermissionActivity.class);
                    intent.putExtra("type", "batch");
                    // The cast holds because list is created as an ArrayList.
                    intent.putStringArrayListExtra("list", (ArrayList<String>) list);
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToastCenter(this, "请选择人员！");
                }
                break;
            case R.id.allSet: // 全选
                // Tapping a CheckBox toggles it by itself, so with no rows it is set back to
                // unchecked at once.
                if (dataList.size() > 0) {
                    System.out.println("mset====="+ mSet);
                    // The box's checked state is set from mSet and not from the tap, so the box
                    // and the rows stay in step.
                    if (mSet == true) {
                        System.out.println("全选");
                        adapter.setSelect(true);
                        mLoadMoreWrapper.notifyDataSetChanged(); // 刷新
                        allSet.setChecked(true);
                        mSet = false;
                    } else if (mSet == false) {
                        System.out.println("取消全选");
                        adapter.setSelect(false);
                        mLoadMoreWrapper.notifyDataSetChanged(); // 刷新
                        allSet.setChecked(false);
                        mSet = true;
                    }
                } else {
                    allSet.setChecked(false);
                    ToastUtils.showShortToastCenter(this, "没有更多人啦！");
                }
                break;

        }
    }

    /**
     * 设置适配器
     */
    private void setData() {
        // gridView数据
        arrayAdapter = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, chose);
        // Each grid gets a new ArrayAdapter over the same label arrays; reset calls this again to
        // clear the grid selection.
        gridLevel.setAdapter(arrayAdapter); // 员工级别
        arrayAdapter1 = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, chose);
        gridCategory.setAdapter(arrayAdapter1); // 成员归类
        arrayAdapter2 = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, conInfo);
        // The staff-info grid is the only one that uses the two-choice labels.
        gridIdentity.setAdapter(arrayAdapter2); // 员工信息

        arrayAdapter3 = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, chose);
        gridOperation.setAdapter(arrayAdapter3); // 修订操作
        arrayAdapter4 = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, chose);
        gridPersonnel.setAdapter(arrayAdapter4); // 人员权限管理
        arrayAdapter5 = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, chose);
        gridFunction.setAdapter(arrayAdapter5); // 功能设置
        arrayAdapter6 = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, chose);
        gridImage.setAdapter(arrayAdapter6); // 图谱管理
        arrayAdapter7 = new ArrayAdapter<String>(EmployeeBatchManagementActivity.this,
                R.layout.item, R.id.text, chose);
        gridAccess.setAdapter(arrayAdapter7); // 记忆体查询


    }

    /**
     * Created on the main thread as the activity is built, so handleMessage runs there and may
     * change views; the network callbacks reach the UI only through it.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // Network failure, an HTTP error, a non-"200" code or a JSON parse error, shown
                // with the text left in msg.
                case 1: // 返回错误信息
                    load.dismiss();
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) {
                        page--;
                    }
                    // Opens the load-more gate again so scrolling can retry.
                    loadMore = true;
                    ToastUtils.showShortToastCenter(EmployeeBatchManagementActivity.this, EmployeeBatchManagementActivity.this.msg);
                    break;

                case 2: // 返回无数据
                    load.dismiss();
                    // The icon turns red while any filter key is set, so an active filter stays
                    // visible even when the drawer is closed.
                    if (jsonObject != null && jsonObject.length() > 0) {
                        screenImage.setImageResource(R.mipmap.shaixuan_red); // 设置图片
                    } else {
                        screenImage.setImageResource(R.mipmap.shaixuan); // 设置图片
                    }
                    // An empty result hides the list and the select bar and shows the empty text
                    // instead.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    rlSet.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    break;

                case 3: // 有数据
                    load.dismiss();
                    if (jsonObject != null && jsonObject.length() > 0) {
                        screenImage.setImageResource(R.mipmap.shaixuan_red); // 设置图片
                    } else {
                        screenImage.setImageResource(R.mipmap.shaixuan); // 设置图片
                    }
                    // Rows are added to dataList: after a reset that is a fresh page 1, and for
                    // later pages they extend the list.
                    jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Rows whose dcPermissionFlag is not "N" are skipped, so one page can
                            // add fewer than 20 rows.
                            if (jsonArray.getJSONObject(i).getString("dcPermissionFlag").equals("N")) {
                                Map<String, Object> map = new HashMap<>();
                                // getString throws if the key is absent, and the catch then skips
                                // the whole row; the optString fields fall back to an empty string
                                // instead.
                                map.put("userId", jsonArray.getJSONObject(i).getString("userId"));
                                map.put("recordeId", jsonArray.getJSONObject(i).getString("recordeId"));
                                map.put("ecardNote", jsonArray.getJSONObject(i).optString("ecardNote"));
                                map.put("userName", jsonArray.getJSONObject(i).optString("ecardName"));
                                map.put("userAvatarUrl", jsonArray.getJSONObject(i).optString("userAvatarUrl"));
                                map.put("ecardPhone", jsonArray.getJSONObject(i).optString("ecardPhone"));
                                map.put("dcPermissionFlag", jsonArray.getJSONObject(i).getString("dcPermissionFlag"));
                                // New rows start unticked. a_m and p_m come from the fields and
                                // are still null if the permission reply has not arrived yet.
                                map.put("check", false);
                                map.put("a_m", adminPermission);
                                map.put("p_m", personnelPermission);
                                dataList.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clears every tick, including ticks on rows already loaded, each time a page
                    // is added.
                    adapter.setSelect(false);
                    mLoadMoreWrapper.notifyDataSetChanged(); // 刷新
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    rlSet.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    // Opens the load-more gate again now that this page is in the list.
                    loadMore = true;
                    break;

                // Sets the select-all box from the adapter's per-row states: checked only when no
                // entry is false, so an empty mCheckStates also leaves it checked. mSet is updated
                // to match, so the next tap does the opposite.
                case 5: // 全选
                    boolean all_flag = true;
                    for (int i = 0; i < adapter.mCheckStates.size(); i++) {
                        if (adapter.mCheckStates.get(i) == false) {
                            System.out.println("set all_flag = false");
                            all_flag = false;
                            break;
                        } else{
                            System.out.println("进来了====");
                        }

                    }
                    if (all_flag){
                        allSet.setChecked(true);
                        mSet = false;
                        System.out.println("-----全选");
                    } else {
                        allSet.setChecked(false);
                        mSet = true;
                        System.out.println("-----不全选");
                    }
                    break;
            }
        }
    };

    /**
     * Builds one list request from the current page, search text and filter, and sends it without
     * blocking; the reply reaches the handler as what 1, 2 or 3.
     */
    public void initData() {
        String enterpriseId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("enterpriseId", "");
        // Trimmed search text, sent as "ecardName" even when the box is blank.
        key = etSearch.getText().toString().trim();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put( "userId", userId);
            json.put("token", token);
            json.put("page", page);
            // Page size of 20 rows, sent as a string.
            json.put("size", "20");
            json.put("enterpriseId", enterpriseId);
            json.put("ecardName", key);
            // The filter is added only when at least one grid has been used, so a reset filter
            // sends no "userPermission" field.
            if (jsonObject.length() > 0) {
                json.put("userPermission", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // RequestBody: 请求正文
        RequestBody body = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.company.example/enterprise-user/enterpriseUserList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // enqueue returns at once and OkHttp calls back on its own thread, so nothing below may
        // change views directly.
        new HTTPSUtils(EmployeeBatchManagementActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            // 请求失败
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                // msg is set before the message is sent so the handler has the text to show.
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }
            // 请求成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in s for logging and parsing.
                String s = response.body().string();
                load.dismiss();
                System.out.println(TAG + s); //  返回的数据
                Log.i("s=====", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // An HTTP error status goes to the error path even if the body parsed as JSON.
                    if(response.isSuccessful()){//回调的方法执行在子线程。
                        // Success is decided by the body's "code" string being "200", not by the
                        // HTTP status alone.
                        if (object.getString("code").equals("200")) { // 返回正确信息
                            // total also feeds the load-more check in the scroll listener.
                            total = object.getJSONObject("data").getInt("total");
                            System.out.println("total===="+total);
                            if (total > 0){ // 有数据
                                // The records array is rebuilt from its text, so the handler gets
                                // its own JSONArray.
                                handler.obtainMessage(3, new JSONArray(object.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else { // 没有数据
                                // A total of 0 or less shows the empty view.
                                handler.sendEmptyMessage(2);
                            }
                        } else { // 返回错误信息
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing key or bad JSON in the reply ends here and is shown as a parse
                    // error.
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * 获取权限参数
     */
    private void getPermission(){
        // Fetches the current user's "a_m" and "p_m" values from the audit endpoint and copies
        // them into every row, both the rows already loaded and the rows added later.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            // This request sends the user id as "applicantId", not "userId".
            json.put( "applicantId", userId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // RequestBody: 请求正文
        RequestBody body = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.company.example/enterprise-audit/findEnterpriseAuditStateAndInfo")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(EmployeeBatchManagementActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            // 请求失败
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure here is only logged; rows keep whatever a_m and p_m values they
                // already have.
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            // 请求成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                System.out.println(s); //  返回的数据
                try {
                    JSONObject object = new JSONObject(s);
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        if (object.getString("code").equals("200")) { // 返回正确信息
                            // Both values come from data.userPermission; if either key is missing,
                            // getString throws and the post below does not run.
                            adminPermission = object.getJSONObject("data").getJSONObject("userPermission").getString("a_m");
                            personnelPermission = object.getJSONObject("data").getJSONObject("userPermission").getString("p_m");
                            // Runs on the main thread through the handler, so dataList is changed
                            // on the same thread as the list code, and rows loaded before this
                            // reply get the values. Rows loaded after it read the fields directly.
                            handler.post(() -> {
                                for (Map<String, Object> row : dataList) {
                                    row.put("a_m", adminPermission);
                                    row.put("p_m", personnelPermission);
                                }
                                mLoadMoreWrapper.notifyDataSetChanged();
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
