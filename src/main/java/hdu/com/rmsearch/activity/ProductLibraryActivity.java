/*
 * Shows a paged product list that can be searched, sorted, filtered by category and split into
 * public and non-public tabs, with loads triggered by pull-to-refresh, scrolling and a "ref"
 * broadcast. Every user action edits shared request state (page, sortField, sortOrder,
 * open_search_flag, the two search keys, searchType, productTypeId), usually clears dataList and
 * resets page to 1, then calls initData. initData posts JSON with OkHttp; its callback runs off
 * the UI thread, stores parsed values in fields and posts a message code to handler, which fills
 * dataList or sortList and notifies the adapters on the handler's thread. getTypeList loads the
 * category drawer the same way through message code 4. The chosen category is kept in shared
 * preferences under "typeProLibraryId", and onResume re-reads it to reload when it has changed.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ProLibraryTypeListAdapter;
import hdu.com.rmsearch.adapter.ProductListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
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

public class ProductLibraryActivity extends BaseActivity {

    /**
     * Prefix printed in front of each product-list response body logged by initData.
     */
    private String TAG = "----------ProductLibraryActivity----------";

    /**
     * Rows for ProductListAdapter, which is given this same list object, so changes appear after a
     * notify call. Handler case 3 appends one map per record, and every reload clears it first.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private ProductListAdapter adapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Wraps adapter and is the adapter actually set on mRecyclerView, so notify calls go through
     * it. Load state 1 is set when a next-page load starts, 3 when every row is already loaded,
     * and 2 after a refresh, a re-sort or a next-page request.
     */
    private LoadMoreWrapper mLoadMoreWrapper;

    private LoadingDialogUtil load;

    /**
     * One-based page number sent by initData and getTypeList. Reloads reset it to 1, load-more
     * adds 1, and handler case 1 can step it back after a failed page.
     */
    private int page = 1;
    /**
     * Rows asked for per page. For example, with a total of 45, pages 1, 2 and 3 bring dataList to
     * 20, 40 and 45 rows, and load-more then stops because the size is no longer below total.
     */
    private int size = 20;

    /**
     * Chooses which of open_key or close_key initData sends, and is itself sent as openSearchFlag.
     */
    private String open_search_flag = "Y";   //Y 公开  N 非公开

    /**
     * Each tab keeps its own last search term, so switching tabs sends that tab's stored term
     * rather than whatever text is in etSearch.
     */
    private String open_key = "", close_key = "";

    /**
     * Copy of the active tab's key, made in initData and used by handler cases 2 and 3 in the
     * "found N results" label.
     */
    private String key;

    private ImageView colour; //颜色搜索

    private DrawerLayout dlShow; //筛选框

    private ImageView close_dl; //关闭筛选框

    private EditText etSearch; // 搜索框

    private ImageView btnSearch; // 搜索图标

    private boolean is = false;

    private LinearLayout open, close; // 公开 /非公开

    private TextView tv_open, tv_close;

    private View v1, v2; // 公开  非公开底部下划线

    private ImageView takePhoto; // 拍照识别

    /**
     * Sent as searchProductFlag. Changing it does not reload the list; it takes effect on the next
     * search.
     */
    private String searchType = "0";   //0 输入产品名称  1 输入产品编号

    private TextView tv_name, tv_number; // 搜索类型

    private TextView add_pro;//添加产品

    private View v_number, v_name; // 产品编号  产品名字下划线

    /**
     * Total reported by the last successful product-list reply. Load-more compares dataList.size()
     * with it to decide whether another page exists.
     */
    private int total = 0; //产品总数

    private TextView tv_total; // 搜索内容  产品总数

    private LinearLayout ll_empty; // 无数据

    private TextView tv_proNumber, proName, proStock, proPrice, tv_def; // 产品编号 产品名称 产品数量 产品价格  默认

    private TextView tv_sort; //分类

    /**
     * Empty string means the server's default order; the header clicks set productName,
     * inventoryQuantity, unitPrice or productNumber.
     */
    private String sortField = "";


    /**
     * "ascend" or "descend", or empty together with sortField for the default order.
     */
    private String sortOrder = "";

    /**
     * Direction toggle for the product-name header: false means the next click sorts ascending.
     * Only the product-name click changes it.
     */
    private boolean b_proName;

    /**
     * Direction toggles for the stock, price and number headers. Clicking any other header resets
     * them to false, so returning to one of them starts again with ascending.
     */
    private boolean img = false, b_price = false, b_number = false;

    private LinearLayout ll_proName, ll_def, ll_count, ll_price, ll_proNum;//产品名称 默认 产品数量 产品价格 产品编号背景色

    private RecyclerView sortRv; //分类列表
    /**
     * Written on the OkHttp callback thread just before a message is sent; handler cases 3 and 4
     * read them.
     */
    private JSONArray jsonArray, sortArray;
    private ProLibraryTypeListAdapter typeAdapter;

    /**
     * Passed to ProductListAdapter as the screen name.
     */
    private String type = "ProductLibraryActivity";

    /**
     * Gates onLoadMore so only one next-page request starts at a time. It is cleared when a
     * load-more begins and set back to true in handler case 3, after a page of records has been
     * appended, and in handler case 1 after an error.
     */
    private boolean loadMore = true;

    /**
     * Category rows for typeAdapter, each holding productTypeId, productTypeName and typeDescribe.
     * Handler case 4 appends to it.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();

    /**
     * Error text set by the request callbacks before they post message 1. The handler reads it as
     * ProductLibraryActivity.this.msg because its Message parameter has the same name.
     */
    private String msg;

    private UserPermissionsPopupWindow popupWindow;

    /**
     * productTypeId is the category sent in requests. typeId is the category the list was last
     * loaded for, and onResume compares the two to spot a change saved by another screen.
     */
    private String productTypeId = "", typeId = "";

    /**
     * Wires up every view and listener, starts the first product load and the category load, and
     * registers the refresh receiver. The first initData call comes before the recycler view and
     * wrapper are set up; its result only reaches them later through handler.
     */
    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("产品库");

        // Reads the stored category id, which is an empty string when nothing has been saved yet.
        productTypeId = MySharedPreferences.SpUtil.getInstance(this).getData("typeProLibraryId", "").toString();

        System.out.println("a====" + productTypeId);

        // The loading dialog stays up until one of handler cases 1, 2 or 3 dismisses it, so every
        // path that calls load.show() relies on a reply or error message arriving.
        load = new LoadingDialogUtil(this);
        load.show();

        add_pro = (TextView) findViewById(R.id.add_pro);
        takePhoto = (ImageView) findViewById(R.id.ph);
        // The add-product button is shown only when Constant.product equals "W".
        if (Constant.product.equals("W")) add_pro.setVisibility(View.VISIBLE);
        else add_pro.setVisibility(View.GONE);

        add_pro.setOnClickListener(view -> {
            Intent intent = new Intent(ProductLibraryActivity.this, AddProductActivity.class);
            intent.putExtra("fromActivity", "ProductLibraryActivity");
            startActivity(intent);
        });
        // The explanation popup is shown first; startPreviewWithPermission closes it in both the
        // granted and the denied callback.
        takePhoto.setOnClickListener(view -> {
            show_permissions();
            startPreviewWithPermission();
        });

        /*
        产品名称类型
         */
        tv_name = (TextView) findViewById(R.id.tv_name);

        tv_number = (TextView) findViewById(R.id.tv_number);

        v_number = findViewById(R.id.v_number);

        v_name = findViewById(R.id.v_name);


        /*
        分类
         */
        dlShow = (DrawerLayout) findViewById(R.id.dlShow);

        close_dl = (ImageView) findViewById(R.id.close_dl);

        //分类跳转
        tv_sort = (TextView) findViewById(R.id.tv_sort);


        // The drawer is locked closed below, so this click is how the code opens it. The type list
        // is redrawn each time it opens.
        tv_sort.setOnClickListener(view -> {
            System.out.println("1232222222");
            dlShow.openDrawer(Gravity.LEFT);
            SoftKeyboardUtil.hideSoftKeyboard(this);
            typeAdapter.notifyDataSetChanged();
        });

        // On first use the category becomes "0" and is saved. Trace: empty becomes "0", the label
        // reads the "all" text, and onResume then reads "0", finds it equal to typeId and does not
        // reload a second time.
        if (productTypeId.equals("")) {
            productTypeId = "0";
            typeId = "0";
            tv_sort.setText("全部");

            MySharedPreferences.SpUtil.getInstance(this).saveData("typeProLibraryId", productTypeId);
        } else {
            typeId = productTypeId;
            tv_sort.setText(Constant.changeString(Integer.valueOf(productTypeId)));
        }

        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open; openDrawer and
        // closeDrawers in code still work.
        dlShow.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        dlShow.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                System.out.println("关闭了");
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        close_dl.setOnClickListener(view -> {
            dlShow.closeDrawers();
        });


        // Switches the search mode to product name by setting searchType to "0" and the hint text;
        // the list is not reloaded until the next search.
        tv_name.setOnClickListener(view -> {

            tv_name.setTextColor(getResources().getColor(R.color.black));
            tv_number.setTextColor(getResources().getColor(R.color.def_color));

            v_number.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.VISIBLE);

            searchType = "0";
            etSearch.setHint("输入产品名称");
        });

        // Switches the search mode to product number by setting searchType to "1"; like the name
        // tab, it does not reload.
        tv_number.setOnClickListener(view -> {

            tv_number.setTextColor(getResources().getColor(R.color.black));
            tv_name.setTextColor(getResources().getColor(R.color.def_color));

            v_number.setVisibility(View.VISIBLE);
            v_name.setVisibility(View.INVISIBLE);

            searchType = "1";
            etSearch.setHint("输入产品编号");
        });

        /*
        产品总数
         */
        tv_total = (TextView) findViewById(R.id.count);


        /*
        产品名称升降序
         */
        proName = (TextView) findViewById(R.id.proName);


        /*
        默认
         */
        tv_def = (TextView) findViewById(R.id.def);


        /*
        产品库存
         */
        proStock = (TextView) findViewById(R.id.count_id);


        /*
        价格升降序
         */
        proPrice = (TextView) findViewById(R.id.price_up_down);

        /*
        产品编号升降序
         */
        tv_proNumber = (TextView) findViewById(R.id.number_up_down);

        /*
        产品名称 默认 产品数量 产品价格 背景色
         */
        ll_proName = (LinearLayout) findViewById(R.id.ll_proName);
        ll_def = (LinearLayout) findViewById(R.id.ll_def);
        ll_count = (LinearLayout) findViewById(R.id.ll_count);
        ll_price = (LinearLayout) findViewById(R.id.ll_price);

        ll_proNum = (LinearLayout) findViewById(R.id.ll_proNum);

        colour = (ImageView) findViewById(R.id.colour);
        colour.setOnClickListener(view -> {
            Intent intent = new Intent(ProductLibraryActivity.this, ColorSearchActivity.class);
            intent.putExtra("activity", "ProductLibraryActivity");
            intent.putExtra("typeId", productTypeId);
            startActivity(intent);
        });


        /*
        搜索框
         */
        etSearch = (EditText) findViewById(R.id.et_search);

        // On key code 66 with ACTION_DOWN this runs the same search as the search icon. Returning
        // false lets the EditText go on handling the key.
        etSearch.setOnKeyListener((view, i, keyEvent) -> {
            if (i == 66 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(this);
                load.show();
                if (open_search_flag.equals("Y")) {
                    open_key = etSearch.getText().toString().trim();
                } else if (open_search_flag.equals("N")) {
                    close_key = etSearch.getText().toString().trim();
                }
                // The old size is read before clearing so notifyItemRangeRemoved can report how
                // many rows went away; notifying after clear keeps the wrapper in step with
                // dataList.
                int dataSize = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
                page = 1;
                initData();

            }

            return false;
        });
        /*
        搜索图标
         */
        btnSearch = (ImageView) findViewById(R.id.search_btn);

        // Saves the trimmed box text as the active tab's key and reloads from page 1, the same
        // steps as pressing the key in the box.
        btnSearch.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(this);
            load.show();
            if (open_search_flag.equals("Y")) {
                open_key = etSearch.getText().toString().trim();
            } else if (open_search_flag.equals("N")) {
                close_key = etSearch.getText().toString().trim();
            }
            int dataSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
            page = 1;
            initData();

        });

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

        open = (LinearLayout) findViewById(R.id.open); // 公开

        close = (LinearLayout) findViewById(R.id.close); // 非公开


        tv_open = (TextView) findViewById(R.id.tv_open);

        tv_close = (TextView) findViewById(R.id.tv_close);

        v1 = findViewById(R.id.v_o); // 公开 底部下划线

        v2 = findViewById(R.id.v_c); // 非公开 底部下划线

        // Switches to the public tab and reloads using open_key, which may differ from the text
        // now in etSearch.
        open.setOnClickListener(view -> {
            int dataSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
            page = 1;
            SoftKeyboardUtil.hideSoftKeyboard(this);
            open_search_flag = "Y";
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.INVISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.tab_color));
            tv_close.setTextColor(getResources().getColor(R.color.uncheck));

            load.show();
            initData();
        });

        // Switches to the non-public tab and reloads using close_key.
        close.setOnClickListener(view -> {
            int dataSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
            SoftKeyboardUtil.hideSoftKeyboard(this);
            page = 1;
            open_search_flag = "N";
            v2.setVisibility(View.VISIBLE);
            v1.setVisibility(View.INVISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.uncheck));
            tv_close.setTextColor(getResources().getColor(R.color.tab_color));

            load.show();
            initData();
        });


        /*
        加载数据
         */
        initData();

        /*
        下拉刷新
         */
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        adapter = new ProductListAdapter(ProductLibraryActivity.this, dataList, type);

        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(ProductLibraryActivity.this));

        SpacesItemDecoration decoration = new SpacesItemDecoration(30);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // Pull-to-refresh reloads page 1 with the current filters. The spinner is stopped after
        // 1000 ms whether or not the reply has arrived, and the list stays empty until handler
        // case 2 or 3 runs.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            //初始化数据
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            //1000毫秒后取消刷新
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

        });

        // Called by the custom scroll listener near the end of the list. The loadMore gate keeps
        // overlapping scroll events from requesting the same page twice.
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    //设置加载状态 为加载中。
                    mLoadMoreWrapper.setLoadStateNotify(1);

                    //判断集合中的数据数量  如果小于总数  加载更多，否则显示无更多数据
                    if (dataList.size() < total) {
                        //延迟加载
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                //在UI线程中刷新数据
                                runOnUiThread(() -> {
                                    page = page + 1;
                                    //加载数据
                                    initData();
                                    //刷新Adapter中的数据
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);

                    } else {
                        //显示加载到底的提示  加载完毕，不再加载
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });


        /*
        点击默认
         */
        tv_def.setOnClickListener(view -> {
            tv_def.setTextColor(getResources().getColor(R.color.white));

            proName.setTextColor(getResources().getColor(R.color.uncheck));

            proStock.setTextColor(getResources().getColor(R.color.uncheck));
            proStock.setCompoundDrawables(null, null, null, null);
            img = false;

            tv_proNumber.setTextColor(getResources().getColor(R.color.uncheck));
            tv_proNumber.setCompoundDrawables(null, null, null, null);
            b_number = false;

            proPrice.setTextColor(getResources().getColor(R.color.uncheck));
            proPrice.setCompoundDrawables(null, null, null, null);

            ll_def.setBackground(getResources().getDrawable(R.mipmap.button04));
            ll_proName.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proNum.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_price.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_count.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));

            b_price = false;
            sortField = "";
            sortOrder = "";
            dataList.clear();
            page = 1;
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
            initData();
        });

        /*
        点击产品名称  升降序
         */
        proName.setOnClickListener(view -> {
            proName.setTextColor(getResources().getColor(R.color.white));

            tv_def.setTextColor(getResources().getColor(R.color.uncheck));

            proStock.setTextColor(getResources().getColor(R.color.uncheck));
            proStock.setCompoundDrawables(null, null, null, null);
            img = false;

            tv_proNumber.setTextColor(getResources().getColor(R.color.uncheck));
            tv_proNumber.setCompoundDrawables(null, null, null, null);
            b_number = false;

            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proName.setBackground(getResources().getDrawable(R.mipmap.button04));
            ll_proNum.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_price.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_count.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));



            proPrice.setTextColor(getResources().getColor(R.color.uncheck));
            proPrice.setCompoundDrawables(null, null, null, null);
            b_price = false;


            sortField = "productName";

            // The arrow drawable needs setBounds before setCompoundDrawables, or it is drawn with
            // empty bounds.
            if (!b_proName) {
                Drawable img_down = this.getResources().getDrawable(R.mipmap.up);
                img_down.setBounds(0, 0, img_down.getMinimumWidth(), img_down.getMinimumHeight());
                proName.setCompoundDrawables(null, null, img_down, null);
                proName.setCompoundDrawablePadding(8);
                b_proName = true;
                sortOrder = "ascend";

            } else {
                Drawable img_down2 = this.getResources().getDrawable(R.mipmap.down_1);
                img_down2.setBounds(0, 0, img_down2.getMinimumWidth(), img_down2.getMinimumHeight());
                proName.setCompoundDrawables(null, null, img_down2, null);
                proName.setCompoundDrawablePadding(8);
                b_proName = false;
                sortOrder = "descend";
            }

            // dataList is cleared here without a remove notification; handler case 3 calls
            // notifyDataSetChanged once the new page arrives.
            dataList.clear();
            page = 1;

            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
            initData();
        });

        /*
           点击产品库存  升降序
         */
        proStock.setOnClickListener(view -> {
            proName.setTextColor(getResources().getColor(R.color.uncheck));

            tv_def.setTextColor(getResources().getColor(R.color.uncheck));

            proPrice.setTextColor(getResources().getColor(R.color.uncheck));
            proPrice.setCompoundDrawables(null, null, null, null);
            b_price = false;


            tv_proNumber.setTextColor(getResources().getColor(R.color.uncheck));
            tv_proNumber.setCompoundDrawables(null, null, null, null);
            b_number = false;

            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proName.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proNum.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_price.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_count.setBackground(getResources().getDrawable(R.mipmap.button04));


            proStock.setTextColor(getResources().getColor(R.color.white));

            sortField = "inventoryQuantity";
            if (!img) {
                Drawable img_down3 = this.getResources().getDrawable(R.mipmap.up);
                img_down3.setBounds(0, 0, img_down3.getMinimumWidth(), img_down3.getMinimumHeight());
                proStock.setCompoundDrawables(null, null, img_down3, null);
                proStock.setCompoundDrawablePadding(8);
                img = true;
                page = 1;
                sortOrder = "ascend";

            } else {
                Drawable img_down4 = this.getResources().getDrawable(R.mipmap.down_1);
                img_down4.setBounds(0, 0, img_down4.getMinimumWidth(), img_down4.getMinimumHeight());
                proStock.setCompoundDrawables(null, null, img_down4, null);
                proStock.setCompoundDrawablePadding(8);
                img = false;
                page = 1;
                sortOrder = "descend";
            }

            dataList.clear();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
            initData();
        });

        /*
        点击价格升降序
         */
        proPrice.setOnClickListener(view -> {
            tv_def.setTextColor(getResources().getColor(R.color.uncheck));

            proName.setTextColor(getResources().getColor(R.color.uncheck));

            proStock.setTextColor(getResources().getColor(R.color.uncheck));
            proStock.setCompoundDrawables(null, null, null, null);
            img = false;

            tv_proNumber.setTextColor(getResources().getColor(R.color.uncheck));
            tv_proNumber.setCompoundDrawables(null, null, null, null);
            b_number = false;

            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proName.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proNum.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_price.setBackground(getResources().getDrawable(R.mipmap.button04));
            ll_count.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));


            proPrice.setTextColor(getResources().getColor(R.color.white));

            sortField = "unitPrice";
            if (!b_price) {
                Drawable img_down5 = this.getResources().getDrawable(R.mipmap.up);
                img_down5.setBounds(0, 0, img_down5.getMinimumWidth(), img_down5.getMinimumHeight());
                proPrice.setCompoundDrawables(null, null, img_down5, null);
                proPrice.setCompoundDrawablePadding(8);
                b_price = true;
                sortOrder = "ascend";

            } else {
                Drawable img_down6 = this.getResources().getDrawable(R.mipmap.down_1);
                img_down6.setBounds(0, 0, img_down6.getMinimumWidth(), img_down6.getMinimumHeight());
                proPrice.setCompoundDrawables(null, null, img_down6, null);
                proPrice.setCompoundDrawablePadding(8);
                b_price = false;
                sortOrder = "descend";
            }
            page = 1;
            dataList.clear();

            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
            initData();
        });

        /*
        产品编号升降序
         */
        tv_proNumber.setOnClickListener(view -> {
            tv_def.setTextColor(getResources().getColor(R.color.uncheck));

            proName.setTextColor(getResources().getColor(R.color.uncheck));

            proStock.setTextColor(getResources().getColor(R.color.uncheck));
            proStock.setCompoundDrawables(null, null, null, null);
            img = false;

            proPrice.setTextColor(getResources().getColor(R.color.uncheck));
            proPrice.setCompoundDrawables(null, null, null, null);
            b_price = false;

            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proName.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_proNum.setBackground(getResources().getDrawable(R.mipmap.button04));
            ll_price.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_count.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));


            tv_proNumber.setTextColor(getResources().getColor(R.color.white));


            sortField = "productNumber";

            if (!b_number) {
                Drawable img_down5 = this.getResources().getDrawable(R.mipmap.up);
                img_down5.setBounds(0, 0, img_down5.getMinimumWidth(), img_down5.getMinimumHeight());
                tv_proNumber.setCompoundDrawables(null, null, img_down5, null);
                tv_proNumber.setCompoundDrawablePadding(8);
                b_number = true;
                sortOrder = "ascend";

            } else {
                Drawable img_down6 = this.getResources().getDrawable(R.mipmap.down_1);
                img_down6.setBounds(0, 0, img_down6.getMinimumWidth(), img_down6.getMinimumHeight());
                tv_proNumber.setCompoundDrawables(null, null, img_down6, null);
                tv_proNumber.setCompoundDrawablePadding(8);
                b_number = false;
                sortOrder = "descend";
            }
            page = 1;
            dataList.clear();

            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
            initData();
        });


        /*
        接收刷新广播  刷新数据
         */
        mReceiver = new RefreshReceiver();
        registerReceiver();

        /*
        分类
         */
        sortRv = (RecyclerView) findViewById(R.id.sortRv);
        typeAdapter = new ProLibraryTypeListAdapter(sortList, this);
        sortRv.setLayoutManager(new LinearLayoutManager(this));
        sortRv.setAdapter(typeAdapter);

        // Picking a category reloads page 1 for it and closes the drawer. Id "999" is saved as
        // "9", and initData turns "9" back into "999" when it builds the request, so both forms
        // ask the server for the same category.
        typeAdapter.setOnItemClickListener((view, position) -> {
            System.out.println("po=====" + position);
            tv_sort.setText(sortList.get(position).get("productTypeName").toString());
            productTypeId = sortList.get(position).get("productTypeId").toString();
            typeId = sortList.get(position).get("productTypeId").toString();

            if (productTypeId.equals("999"))
                MySharedPreferences.SpUtil.getInstance(ProductLibraryActivity.this).saveData("typeProLibraryId", "9");
            else
                MySharedPreferences.SpUtil.getInstance(ProductLibraryActivity.this).saveData("typeProLibraryId", productTypeId);

            int dataSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
            page = 1;
            initData();
            dlShow.closeDrawers();

        });

        // Loads the drawer's category list once, while page still holds its starting value.
        getTypeList();

    }

    /*
    获取分类
     */
    public void getTypeList() {
        // Fetches the category list with the current page and size. Each success with code "200"
        // posts message 4, with the records or with an empty array when total is zero; a failure
        // or any other code is only logged.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("size", size);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);

        RequestBody body = RequestBody.create(mediaType, json.toString());

        Request request = new Request.Builder()
                .url("https://api.service.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();

        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a String once. A body that is not JSON goes to the
                // JSONException catch and nothing is posted.
                String responseText = response.body().string();
                System.out.println("商品类型列表====" + responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);

                    if (response.isSuccessful()) {

                        if (jsonObject.getString("code").equals("200")) {

                            int total = jsonObject.getJSONObject("data").getInt("total");

                            if (total > 0) {

                                // The records are re-parsed from text into a new JSONArray, which
                                // handler case 4 reads on its own thread.
                                sortArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            } else {
                                //为空
                                sortArray = new JSONArray();
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    请求相机及存储权限  并打开相机
     */
    private void startPreviewWithPermission() {
        // Asks for the camera and storage permissions through BaseActivity. When they are granted,
        // CameraActivity opens with the current productTypeId; when they are denied, a long toast
        // is shown. Either way the explanation popup is closed first.
        requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BaseActivity.RequestPermissionCallBack() {
            @Override
            public void granted() {
                closeCusPop();
                Intent intent = new Intent(ProductLibraryActivity.this, CameraActivity.class);
                intent.putExtra("mSwitch", "1");
                intent.putExtra("type", "proLibrary");
                intent.putExtra("companyId", "0");
                intent.putExtra("typeId", productTypeId);
                startActivity(intent);
            }

            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(ProductLibraryActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
    显示权限说明弹框
     */
    public void show_permissions() {
        // Builds the explanation text from Constant.camera and Constant.photo and shows it at the
        // top centre, anchored to a freshly inflated fragment_home view. The popup is kept in
        // permissionsPopupWindow so closeCusPop can dismiss it.
        String msg = Constant.camera + "\n\n" + Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, msg);
        View rootView = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /*
    关闭弹框的方法
     */
    public void closeCusPop() {
        // Does nothing if no popup has been shown yet.
        if (permissionsPopupWindow != null) permissionsPopupWindow.dismiss();
    }


    /**
     * Sends one product-list page request built from the current shared state, then hands the
     * outcome to handler: 3 when rows exist, 2 when total is zero, and 1 with msg set on any
     * error. It never touches views itself, because its callback runs off the UI thread.
     */
    public void initData() {

        String userId = (String) MySharedPreferences.SpUtil.getInstance(ProductLibraryActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(ProductLibraryActivity.this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        // The key is taken from the active tab at send time, so a tab switch followed by initData
        // sends that tab's own stored term.
        if (open_search_flag.equals("Y"))
            key = open_key;
        else key = close_key;
        try {
            json.put("lastModifyUserId", userId);
            json.put("token", token);
            json.put("page", page);
            json.put("size", size);
            json.put("searchProduct", key);
            json.put("sortField", sortField);
            json.put("sortOrder", sortOrder);
            json.put("openSearchFlag", open_search_flag);
            json.put("searchProductFlag", searchType); //0 输入产品名称  1 输入产品编号

            // A stored "9" is sent as "999"; any other id, including "0" for all categories, is
            // sent unchanged.
            if (productTypeId.equals("9"))
                json.put("productType", "999");
            else
                json.put("productType", productTypeId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中隐去token
        String logText = (token == null || token.isEmpty()) ? json.toString() : json.toString().replace(token, "***");
        System.out.println("请求参数============" + logText);
        // The page is captured at send time because page may change before the reply arrives.
        // Trace: load-more sends page 3 and it fails, so case 1 sees arg1 3 equal to page 3 and
        // steps page back to 2; if a reload had already set page to 1, arg1 3 no longer matches
        // and page is left alone.
        final int requestPage = page;

        RequestBody body = RequestBody.create(mediaType, json.toString());

        Request request = new Request.Builder()
                .url("https://api.service.example/product/findSearchEnterpriseProductList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.obtainMessage(1, requestPage, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before parsing; its text is logged after TAG.
                String responseText = response.body().string();
                System.out.println(TAG + responseText);

                try {
                    JSONObject jsonObject = new JSONObject(responseText);

                    if (response.isSuccessful()) {

                        if (jsonObject.getString("code").equals("200")) {

                            // This writes the field before the message is posted, and handler
                            // cases 2 and 3 and the load-more check all read it. On failure or on
                            // a non-2xx response, handler case 1 closes the loading dialog.
                            total = jsonObject.getJSONObject("data").getInt("total");

                            // A positive total moves the records to jsonArray for case 3. A zero
                            // total posts case 2, which shows the empty layout and leaves dataList
                            // as the caller left it.
                            if (total > 0) {

                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(3);
                            } else {
                                //为空
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // A non-"200" code shows the server's own msg text in the case-1
                            // toast.
                            msg = jsonObject.getString("msg");
                            handler.obtainMessage(1, requestPage, 0).sendToTarget();
                        }
                    } else {
                        msg = "网络请求失败，请稍后重试";
                        handler.obtainMessage(1, requestPage, 0).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.obtainMessage(1, requestPage, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Reloads page 1 with the current filters whenever a broadcast with action "ref" is received
     * while the activity is registered.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            switch (action) {
                case "ref":
                    int dataSize = dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
                    page = 1;
                    initData();
                    break;
            }
        }
    }


    /**
     * Runs result messages on the looper of the thread that created the activity, so dataList,
     * sortList and the views change on that thread only. Codes: 1 error, 2 empty result, 3 a page
     * of rows, 4 category list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Dismisses the loading dialog, adjusts page, reopens load-more and shows the
                    // msg field as a centred toast.
                    load.dismiss();
                    // A failed page is asked for again on the next scroll.
                    if (msg.arg1 == page && page > 1) page--;
                    loadMore = true;
                    ToastUtils.showShortToastCenter(ProductLibraryActivity.this, ProductLibraryActivity.this.msg);
                    break;
                // Empty result: the list is hidden and the empty layout shown. The label shows the
                // plain total, or the search text when the active tab's key is not empty.
                case 2:

                    load.dismiss();
                    tv_total.setText("产品总数：" + total);
                    if (open_search_flag.equals("Y")) {
                        if (!open_key.equals(""))
                            tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");

                    } else {
                        if (!close_key.equals(""))
                            tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");
                    }
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    load.dismiss();
                    // Each record becomes one map. productId and productName use getString, which
                    // throws when they are missing; the catch then leaves the map partly filled,
                    // and it is still added. The optString fields fall back to an empty string.
                    for (int s = 0; s < jsonArray.length(); s++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("productId", jsonArray.getJSONObject(s).getString("productId"));
                            map.put("productName", jsonArray.getJSONObject(s).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(s).optString("productNumber"));
                            map.put("unitPrice", jsonArray.getJSONObject(s).optString("unitPrice"));
                            map.put("shortageFlag", jsonArray.getJSONObject(s).optString("shortageFlag")); //短缺标识
                            map.put("valuationCurrency", jsonArray.getJSONObject(s).optString("valuationCurrency"));//计价货币
                            map.put("inventoryQuantity", jsonArray.getJSONObject(s).optString("inventoryQuantity")); //库存数量
                            map.put("productTypeId", jsonArray.getJSONObject(s).optString("productType")); //id
                            map.put("img1Url", jsonArray.getJSONObject(s).optString("img1Url"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dataList.add(map);
                    }

                    // The label is set to the plain total first and replaced with the search
                    // wording only when the active tab's key is not empty.
                    tv_total.setText("产品总数：" + total);
                    if (open_search_flag.equals("Y")) {
                        if (!open_key.equals(""))
                            tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");
                    } else {
                        if (!close_key.equals(""))
                            tv_total.setText("搜索到" + total + "条与 “" + key + "” 相关数据");
                    }

                    // A full notify is used because rows were appended after earlier clears, some
                    // of which were not reported to the wrapper.
                    mLoadMoreWrapper.notifyDataSetChanged();

                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                    ll_empty.setVisibility(View.GONE);
                    // Re-opens load-more after rows actually arrived. An empty page leaves it
                    // closed, and case 1 re-opens it after an error.
                    loadMore = true;

                    break;

                case 4:

                    // Each category record is copied into a map and appended to sortList; a
                    // missing field is caught the same way as in case 3, and the partial map is
                    // still added.
                    for (int a = 0; a < sortArray.length(); a++) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            map.put("productTypeId", sortArray.getJSONObject(a).getString("productTypeId"));
                            map.put("productTypeName", sortArray.getJSONObject(a).getString("productTypeName"));
                            map.put("typeDescribe", sortArray.getJSONObject(a).getString("typeDescribe"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(map);
                    }

                    typeAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    /**
     * A result with request code 10086 and result code 10000 reloads the list from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086 && resultCode == 10000) {
            int dataSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
            page = 1;
            initData();
        }
    }

    /**
     * The filter matches only the "ref" action handled by RefreshReceiver.
     */
    private void registerReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("ref");
        registerReceiver(mReceiver, localIntentFilter);
    }

    /**
     * Picks up a category saved by another screen. The label always follows the stored id; the
     * list reloads only when that id differs from typeId, which is then updated so the next resume
     * does not reload again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("11111111111111111111111111111111111111111111111");
        productTypeId = MySharedPreferences.SpUtil.getInstance(ProductLibraryActivity.this).getData("typeProLibraryId", "").toString();
        tv_sort.setText(Constant.changeString(Integer.valueOf(productTypeId)));

        if (!typeId.equals(productTypeId)) {
            System.out.println("选了其他类，刷新数据");
            typeId = productTypeId;
            int dataSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, dataSize);
            page = 1;
            initData();
        }
    }

    /**
     * Releases the receiver registered in main so the activity is not kept by the system after it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Gives BaseActivity the layout resource for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.productlibrary_activity;
    }

    /**
     * Created and registered in main, and unregistered in onDestroy.
     */
    private RefreshReceiver mReceiver;
}
