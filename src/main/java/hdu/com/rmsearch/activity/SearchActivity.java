/*
 * Runs three searches on one screen, chosen by searchType: products by name ("pro"), enterprises
 * by name ("enterprise"), and enterprises by address and region ("address"). Each mode has its own
 * input box, result list, page counter, total and "has searched" flag. A search resets its page,
 * clears its list in place and posts a JSON request through OkHttp; the callback stores the total
 * and records in fields and posts a code to the handler, which builds row maps, appends them and
 * switches panes. Search history is kept per searchType in SpUtil and redrawn by initHistory. A
 * locked side drawer lists product types from getTypeList, and a three-level region picker built
 * from an asset file supplies the city for address searches.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EnterpriseFindAdapter;
import hdu.com.rmsearch.adapter.HomeTypeListAdapter;
import hdu.com.rmsearch.adapter.ProductListAdapter;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;
import hdu.com.rmsearch.view.ZFlowLayout;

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
 * Members used here but not declared in the class, such as getLayoutId and main as overridden
 * hooks, requestPermissions, RequestPermissionCallBack, mContext, permissionsPopupWindow and
 * closeWindows, come from BaseActivity. main wires every view, adapter and wrapper, so the
 * listeners and the handler rely on it having run first.
 */
public class SearchActivity extends BaseActivity {
    private String TAG = "----------SearchActivity----------";
    private EditText et_search,et_shop_search,et_address_search;

    private RecyclerView mRecyclerView,mRecyclerView2,mRecyclerView3,sortRv;
    private ProductListAdapter adapter;
    private EnterpriseFindAdapter adapter2;
    private LinearLayout ll_empty,ll_pro,ll_history,ll_enterprise,ll_address,ll_bg;
    private RelativeLayout rl_history,rl_empty,rl_empty3;
    private RelativeLayout rl_good_search,rl_shop_search,rl_address_search;
    /**
     * Backs ProductListAdapter. The three row lists are handed to their adapters and then cleared
     * and appended in place, never replaced, so each adapter keeps seeing the same list object.
     */
    private List<Map<String, Object>> dataList =new ArrayList<Map<String, Object>>();
    /**
     * Backs the EnterpriseFindAdapter built with "search" mode; rows hold city, enterpriseName,
     * enterpriseId and url.
     */
    private List<Map<String, Object>> enterpriseList =new ArrayList<Map<String, Object>>();
    /**
     * Backs the second EnterpriseFindAdapter ("search_address"); rows carry the same keys as
     * enterpriseList plus address.
     */
    private List<Map<String, Object>> addressList =new ArrayList<Map<String, Object>>();
    private LoadingDialogUtil load;
    /**
     * One-based page counters: page for products, page2 for enterprises, page3 for addresses.
     * Every new search resets its counter to 1, and a load-more bumps it by one before the request
     * is sent.
     */
    private int page=1;
    private int page2=1;
    private int page3=1;
    /**
     * Page size sent by all three list requests.
     */
    private int size=20;
    /**
     * Server totals for the three modes. They start at -1, so before the first response a
     * load-more sees 0 < -1 as false and reports load state 3 without a request. Later, with total
     * 45 and 40 rows loaded, 40 < 45 fetches page 3.
     */
    private int total = -1;
    private int enterpriseTotal = -1;
    private int total3 = -1;

    private String type = "SearchActivity";
    /**
     * Also the key under which SpUtil stores and clears history. Checks compare only against "pro"
     * and "address"; any other value is treated as enterprise mode.
     */
    private String searchType = "pro";
    /**
     * Set to "etSearch" when the address search comes from the input box and to "choseSearch" when
     * it comes from the tab or the region picker.
     */
    private String addressType = "etSearch";
    /**
     * Space-joined province, city and district from the picker. It stays empty until a region is
     * chosen, and searchAddressEnterprise then sends city "0".
     */
    private String city = "";
    /**
     * Delete mode for the history chips: when true, initHistory shows a remove icon on each chip
     * and disables tapping its text.
     */
    private Boolean isDel = false;
    /**
     * String flags holding "true" once a search has run in the product, enterprise or address
     * mode. The tab listeners and the drawer use them to decide whether to restore the results or
     * show the history.
     */
    private String isSearch = "false";
    private String isSearchE = "false";
    private String isSearchAddress = "false";

    private ZFlowLayout historyFl;
    private LinearLayout ll_search_result,ll_search_result2,ll_search_result3;
    SwipeRefreshLayout mSwipeRefreshLayout,mSwipeRefreshLayout2;
    private SwipeRefreshLayout mSwipeRefreshLayout3;
    /**
     * Records from the last enterprise (array), product (jsonArray) and address (array3) response.
     * An OkHttp thread writes each one just before posting its handler code, and the handler reads
     * it on the main thread.
     */
    private JSONArray array,jsonArray,array3;
    /**
     * Trimmed search words for products, addresses and enterprises. initData and the other two
     * search methods leave them out of the request when they are "" or the text "null".
     */
    private String key = "";
    private String key_address = "";
    private String key_shop = "";
    private LoadMoreWrapper mLoadMoreWrapper,mLoadMoreWrapper2,mLoadMoreWrapper3;
    private TextView tv_del_all, tv_close, tv_total, tv;
    private TextView tv_total2;
    private TextView tv_total3;
    private ImageView takePhoto,button_search,btn_shop_search,btn_address_search;
    private ImageView delete,colour;
    private TextView tv_address;
    private TextView tv_name, tv_number,tv_content2,tv_content;
    private TextView tv_content3;
    private View v_number, v_name,v_address;
    /**
     * Text the handler shows for code 1. The callbacks set it before posting that code.
     */
    private String msg;
    private TextView tv_sort;
    /**
     * Product type id as a string, read from SpUtil key "typeHomeId". main and onResume parse it
     * with Integer.valueOf, so the stored value has to be an integer string. The drawer stores
     * "999" as "9", and initData sends "9" back as "999".
     */
    private String productTypeId;

    @Override
    protected int getLayoutId() {
        return R.layout.search_activity;
    }
    private UserPermissionsPopupWindow popupWindow;
    /**
     * Drawer list of product types, backed by sortList and filled by handler code 4.
     */
    private HomeTypeListAdapter typeAdapter;
    private List<Map<String, Object>> sortList =new ArrayList<Map<String, Object>>();
    private JSONArray sortArray;
    private DrawerLayout dlShow;
    private ImageView close_dl;
    private TextView btn_address;

    @Override
    protected void main() {
        // Base setup runs first, before any view lookup below.
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        historyFl = (ZFlowLayout) findViewById(R.id.history_fl);
        et_search = (EditText) findViewById(R.id.et_search);
        et_shop_search = (EditText) findViewById(R.id.et_shop_search);
        et_address_search = (EditText) findViewById(R.id.et_address_search);
        colour = (ImageView) findViewById(R.id.colour);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        takePhoto = (ImageView) findViewById(R.id.ph);
        delete = (ImageView) findViewById(R.id.delete);
        tv_sort = findViewById(R.id.tv_sort);
        sortRv = findViewById(R.id.sortRv);
        tv_total = (TextView) findViewById(R.id.count);
        tv_total2 = (TextView) findViewById(R.id.count2);
        tv_total3 = (TextView) findViewById(R.id.count3);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
        ll_search_result2 = (LinearLayout) findViewById(R.id.ll_search_result2);
        ll_search_result3 = (LinearLayout) findViewById(R.id.ll_search_result3);
        tv = (TextView) findViewById(R.id.tv);
        rl_empty3 = (RelativeLayout) findViewById(R.id.rl_empty3);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);
        tv_content3 = (TextView) findViewById(R.id.tv_content3);

        initHistory();

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_address = (TextView) findViewById(R.id.tv_address);
        v_number = findViewById(R.id.v_number);
        v_name = findViewById(R.id.v_name);
        v_address = findViewById(R.id.v_address);
        dlShow = findViewById(R.id.dlShow);
        close_dl = findViewById(R.id.close_dl);
        button_search = (ImageView) findViewById(R.id.search_btn);

        btn_shop_search = (ImageView) findViewById(R.id.btn_shop_search);
        btn_address_search = (ImageView) findViewById(R.id.btn_address_search);
        btn_address = (TextView) findViewById(R.id.btn_address);
        ll_enterprise = (LinearLayout) findViewById(R.id.ll_enterprise);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        ll_pro = (LinearLayout) findViewById(R.id.ll_pro);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        tv_del_all = (TextView) findViewById(R.id.tv_del_all);
        tv_close = (TextView) findViewById(R.id.tv_close);
        rl_good_search = (RelativeLayout) findViewById(R.id.rl_good_search);
        rl_shop_search = (RelativeLayout) findViewById(R.id.rl_shop_search);
        rl_address_search = (RelativeLayout) findViewById(R.id.rl_address_search);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);

        // Restores the last chosen product type and shows its label through Constant.changeString
        // on the parsed int.
        productTypeId =  SpUtil.getInstance(SearchActivity.this).getData("typeHomeId","").toString();
        System.out.println("po====="+productTypeId);
        tv_sort.setText(Constant.changeString(Integer.valueOf(productTypeId)));

        // Opens the type drawer from code. The drawer is locked closed further down, which blocks
        // swipe opening, but openDrawer still works. Both input boxes lose focusability so the
        // keyboard stays hidden; their touch listeners turn it back on.
        tv_sort.setOnClickListener(v -> {
            System.out.println("1232222222");
            dlShow.openDrawer(Gravity.LEFT);//设置打开
            SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
            et_search.setFocusable(false);
            et_shop_search.setFocusable(false);
            typeAdapter.notifyDataSetChanged();

            // If a search already ran, restores the current mode's result pane and hides history
            // behind the drawer. Any mode other than "pro" uses the enterprise panes here.
            if (isSearch.equals("true")){
                if (searchType.equals("pro")){
                    System.out.println("进来了------------------");
                    ll_search_result.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_pro.setVisibility(View.VISIBLE);
                    rl_history.setVisibility(View.GONE);
                    historyFl.setVisibility(View.GONE);
                }else{
                    System.out.println("进来了------------------");
                    ll_search_result2.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                    ll_enterprise.setVisibility(View.VISIBLE);
                    rl_history.setVisibility(View.GONE);
                    historyFl.setVisibility(View.GONE);
                }
            }

        });
        // Locking closed means users can't swipe the drawer open; only the sort label opens it and
        // close_dl or a type choice closes it.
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
        close_dl.setOnClickListener(v -> dlShow.closeDrawers());

        // Tapping the background leaves the input state: it drops focus from the current mode's
        // box, shows only that mode's search bar and result container, and hides history.
        ll_bg.setOnClickListener(v -> {
            if (searchType.equals("pro")){
                et_search.setFocusable(false);
                rl_good_search.setVisibility(View.VISIBLE);
                rl_shop_search.setVisibility(View.GONE);
                rl_address_search.setVisibility(View.GONE);
                ll_pro.setVisibility(View.VISIBLE);
                ll_enterprise.setVisibility(View.GONE);
                ll_address.setVisibility(View.GONE);
            }else if (searchType.equals("address")){
                et_address_search.setFocusable(false);
                rl_good_search.setVisibility(View.GONE);
                rl_shop_search.setVisibility(View.GONE);
                rl_address_search.setVisibility(View.VISIBLE);
                ll_pro.setVisibility(View.GONE);
                ll_enterprise.setVisibility(View.GONE);
                ll_address.setVisibility(View.VISIBLE);
            }else{
                et_shop_search.setFocusable(false);
                rl_good_search.setVisibility(View.GONE);
                rl_address_search.setVisibility(View.GONE);
                rl_shop_search.setVisibility(View.VISIBLE);
                ll_pro.setVisibility(View.GONE);
                ll_enterprise.setVisibility(View.VISIBLE);
                ll_address.setVisibility(View.GONE);
            }
            rl_history.setVisibility(View.GONE);
            historyFl.setVisibility(View.GONE);

        });

        //商品搜索
        tv_name.setOnClickListener(v -> {
            tv_name.setTextColor(getResources().getColor(R.color.black));
            tv_number.setTextColor(getResources().getColor(R.color.def_color));
            tv_address.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.INVISIBLE);
            v_address.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.VISIBLE);
            searchType="pro";
            rl_good_search.setVisibility(View.VISIBLE);
            rl_shop_search.setVisibility(View.GONE);
            rl_address_search.setVisibility(View.GONE);
            ll_pro.setVisibility(View.VISIBLE);
            ll_enterprise.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
            isDel = false;
            delete.setVisibility(View.VISIBLE);
            ll_history.setVisibility(View.GONE);
            System.out.println("is====="+isSearch);
            if (isSearch.equals("true")){
                if (dataList.size() > 0){
                    ll_empty.setVisibility(View.GONE);
                    ll_search_result.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }else{
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_search_result.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                }
                rl_history.setVisibility(View.GONE);
                historyFl.setVisibility(View.GONE);
            }else{
                initHistory();
                ll_search_result.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
            }
        });
        //店铺搜索
        tv_number.setOnClickListener(v -> {
            tv_number.setTextColor(getResources().getColor(R.color.black));
            tv_name.setTextColor(getResources().getColor(R.color.def_color));
            tv_address.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.VISIBLE);
            v_name.setVisibility(View.INVISIBLE);
            v_address.setVisibility(View.INVISIBLE);
            searchType = "enterprise";
            rl_good_search.setVisibility(View.GONE);
            rl_address_search.setVisibility(View.GONE);
            rl_shop_search.setVisibility(View.VISIBLE);
            ll_pro.setVisibility(View.GONE);
            ll_enterprise.setVisibility(View.VISIBLE);
            ll_address.setVisibility(View.GONE);
            isDel = false;
            delete.setVisibility(View.VISIBLE);
            ll_history.setVisibility(View.GONE);

            if (isSearchE.equals("true")){
                if (enterpriseList.size() > 0){
                    rl_empty.setVisibility(View.GONE);
                    ll_search_result2.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                }else{
                    rl_empty.setVisibility(View.VISIBLE);
                    ll_search_result2.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                }
                rl_history.setVisibility(View.GONE);
                historyFl.setVisibility(View.GONE);
            }else{
                initHistory();
                ll_search_result2.setVisibility(View.GONE);
                mSwipeRefreshLayout2.setVisibility(View.GONE);
            }
        });

        //地址搜索
        tv_address.setOnClickListener(v -> {
            tv_address.setTextColor(getResources().getColor(R.color.black));
            tv_number.setTextColor(getResources().getColor(R.color.def_color));
            tv_name.setTextColor(getResources().getColor(R.color.def_color));
            v_address.setVisibility(View.VISIBLE);
            v_number.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.INVISIBLE);
            searchType = "address";
            rl_good_search.setVisibility(View.GONE);
            rl_shop_search.setVisibility(View.GONE);
            rl_address_search.setVisibility(View.VISIBLE);
            ll_pro.setVisibility(View.GONE);
            ll_enterprise.setVisibility(View.GONE);
            ll_address.setVisibility(View.VISIBLE);
            isDel = false;
            delete.setVisibility(View.VISIBLE);
            ll_history.setVisibility(View.GONE);

            if (isSearchAddress.equals("true")){
                if (addressList.size() > 0){
                    rl_empty.setVisibility(View.GONE);
                    ll_search_result3.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout3.setVisibility(View.VISIBLE);
                }else{
                    rl_empty.setVisibility(View.VISIBLE);
                    ll_search_result3.setVisibility(View.GONE);
                    mSwipeRefreshLayout3.setVisibility(View.GONE);
                }
            }else{
                ll_search_result3.setVisibility(View.GONE);
                mSwipeRefreshLayout3.setVisibility(View.GONE);
            }
            rl_history.setVisibility(View.GONE);
            historyFl.setVisibility(View.GONE);
            load.show();
            page3=1;
            addressList.clear();
            // The list is cleared before the request, and the adapter is notified at once so it
            // never renders rows that are gone.
            mLoadMoreWrapper3.notifyDataSetChanged();
            addressType = "choseSearch";
            searchAddressEnterprise();



        });

        // Opens the color search screen, passing where it came from and the current product type
        // id.
        colour.setOnClickListener(v -> {
            Intent intent = new Intent(SearchActivity.this, ColorSearchActivity.class);
            intent.putExtra("activity","SearchActivity");
            intent.putExtra("typeId",productTypeId);
            startActivity(intent);

        });

        // Reacts only to ACTION_DOWN of Enter, so one key press (down plus up) starts one search.
        // It returns false so the EditText still gets its normal key handling.
        et_search.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
                // The check uses the untrimmed text, so input of only spaces passes. The history
                // save is then skipped because the trimmed text is empty, and the search runs with
                // key "", which initData leaves out of the request.
                if (!isNullorEmpty(et_search.getText().toString())) {
                    isSearch = "true";
                    if (!isNullorEmpty(et_search.getText().toString().trim())) {
                        SpUtil.getInstance(SearchActivity.this).save(et_search.getText().toString()
                                , searchType);
                    }
                    initHistory();
                    load.show();
                    page = 1;
                    key = et_search.getText().toString().trim();
                    // The old count is taken before clear() so notifyItemRangeRemoved can report
                    // how many rows were removed; after clear() the size would be 0.
                    int size = dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                    initData();

                } else {
                    ToastUtils.showShortToastCenter(SearchActivity.this,"请输入搜索内容");
                }
                rl_history.setVisibility(View.GONE);
                historyFl.setVisibility(View.GONE);
            }
            return false;
        });
        // Every touch on the product box redraws history, hides the product results and turns
        // focus back on, since other handlers turn it off. It returns false so the EditText still
        // handles the touch and shows the cursor and keyboard.
        et_search.setOnTouchListener((view, motionEvent) -> {
            initHistory();
            ll_pro.setVisibility(View.GONE);
            et_search.setFocusable(true);
            et_search.requestFocus();
            et_search.setFocusableInTouchMode(true);
            return false;
        });
        // Same focus and history steps for the enterprise box, hiding the enterprise results.
        et_shop_search.setOnTouchListener((view, motionEvent) -> {
            initHistory();
            ll_enterprise.setVisibility(View.GONE);
            et_shop_search.setFocusable(true);
            et_shop_search.requestFocus();
            et_shop_search.setFocusableInTouchMode(true);
            return false;
        });
        // Same focus and history steps for the address box, hiding the address results.
        et_address_search.setOnTouchListener((view, motionEvent) -> {
            initHistory();
            ll_address.setVisibility(View.GONE);
            et_address_search.setFocusable(true);
            et_address_search.requestFocus();
            et_address_search.setFocusableInTouchMode(true);
            return false;
        });
        // Enterprise search on Enter. The outer check already trims, so the inner check always
        // passes when reached. isSearchE becomes "true" only after the request is sent.
        et_shop_search.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
                if (!isNullorEmpty(et_shop_search.getText().toString().trim())) {
                    if (!isNullorEmpty(et_shop_search.getText().toString().trim())) {
                        SpUtil.getInstance(SearchActivity.this).save(et_shop_search.getText().toString()
                                , searchType);
                    }
                    initHistory();
                    load.show();
                    page2=1;
                    key_shop = et_shop_search.getText().toString().trim();
                    int size = enterpriseList.size();
                    enterpriseList.clear();
                    mLoadMoreWrapper2.notifyItemRangeRemoved(0,size);
                    searchEnterprise();
                    isSearchE = "true";

                } else {
                    ToastUtils.showShortToastCenter(SearchActivity.this,"请输入搜索内容");
                }
                rl_history.setVisibility(View.GONE);
                historyFl.setVisibility(View.GONE);
            }
            return false;
        });
        // Address search on Enter, with no guard on empty input. Empty text is not saved to
        // history, but the search still runs with key_address "", so only the city filters the
        // results.
        et_address_search.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
                if (!isNullorEmpty(et_address_search.getText().toString().trim())) {
                    SpUtil.getInstance(SearchActivity.this).save(et_address_search.getText().toString()
                            , searchType);
                }
                initHistory();
                load.show();
                page3=1;
                key_address = et_address_search.getText().toString().trim();
                int size = addressList.size();
                addressList.clear();
                mLoadMoreWrapper3.notifyItemRangeRemoved(0,size);
                searchAddressEnterprise();
                isSearchAddress = "true";
                addressType = "etSearch";

                rl_history.setVisibility(View.GONE);
                historyFl.setVisibility(View.GONE);
            }
            return false;
        });

        // Search button for products. It works like the Enter handler, except that isSearch is set
        // after initData is called instead of before.
        button_search.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
            if (!isNullorEmpty(et_search.getText().toString())) {
                if (!isNullorEmpty(et_search.getText().toString().trim())) {
                    SpUtil.getInstance(SearchActivity.this).save(et_search.getText().toString()
                            , searchType);
                }
                initHistory();
                load.show();
                page = 1;
                key = et_search.getText().toString().trim();
                int size = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0,size);
                initData();
                isSearch = "true";

            } else {
                ToastUtils.showShortToastCenter(SearchActivity.this,"请输入搜索内容");
            }
            rl_history.setVisibility(View.GONE);
            historyFl.setVisibility(View.GONE);
        });
        // Enterprise search button, with the same steps as its Enter handler.
        btn_shop_search.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
            if (!isNullorEmpty(et_shop_search.getText().toString().trim())) {
                if (!isNullorEmpty(et_shop_search.getText().toString().trim())) {
                    SpUtil.getInstance(SearchActivity.this).save(et_shop_search.getText().toString()
                            , searchType);
                }
                initHistory();
                load.show();
                page2=1;
                key_shop = et_shop_search.getText().toString().trim();
                int size = enterpriseList.size();
                enterpriseList.clear();
                mLoadMoreWrapper2.notifyItemRangeRemoved(0,size);
                searchEnterprise();
                isSearchE = "true";

            } else {
                ToastUtils.showShortToastCenter(SearchActivity.this,"请输入搜索内容");
            }
            rl_history.setVisibility(View.GONE);
            historyFl.setVisibility(View.GONE);
        });

        // Address search button, with the same steps as its Enter handler, including the search on
        // empty input.
        btn_address_search.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
            if (!isNullorEmpty(et_address_search.getText().toString().trim())) {
                SpUtil.getInstance(SearchActivity.this).save(et_address_search.getText().toString()
                        , searchType);
            }
            initHistory();
            load.show();
            page3=1;
            key_address = et_address_search.getText().toString().trim();
            int size = addressList.size();
            addressList.clear();
            mLoadMoreWrapper3.notifyItemRangeRemoved(0,size);
            searchAddressEnterprise();
            isSearchAddress = "true";
            addressType = "etSearch";

            rl_history.setVisibility(View.GONE);
            historyFl.setVisibility(View.GONE);
        });

        // Enters delete mode: shows the history action bar (delete all and close), hides the trash
        // icon and redraws the chips with their remove icons.
        delete.setOnClickListener(v -> {
            ll_history.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            isDel = true;
            initHistory();
        });
        // Asks for confirmation before clearing all history. Only the current searchType's history
        // is wiped, then the chips are redrawn.
        tv_del_all.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("确认删除全部历史记录？");
            builder.setPositiveButton("确认", (di, i) -> {
                SpUtil.getInstance(SearchActivity.this).cleanHistory(searchType);
                initHistory();
            });
            builder.setNeutralButton("取消", (di, i) -> di.dismiss());
            builder.show();


        });
        // Leaves delete mode and redraws the chips without remove icons, so tapping them searches
        // again.
        tv_close.setOnClickListener(v -> {
            ll_history.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            isDel = false;
            initHistory();
        });
        //点击图标进入拍照页
        takePhoto.setOnClickListener(view -> {
            show_permissions();
            startPreviewWithPermission();
        });

        //商品分类列表
        typeAdapter = new HomeTypeListAdapter(sortList, this);
        sortRv.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
        sortRv.setAdapter(typeAdapter);
        // Tapping a type in the drawer updates the label and the id. The id "999" is saved as "9"
        // while productTypeId keeps "999"; initData sends "999" either way. It broadcasts
        // "refType" and, if a product search already ran, reloads only the product list from page
        // 1, whatever mode is on screen.
        typeAdapter.setOnItemClickListener((view, i) -> {
            System.out.println("po====="+i);
            System.out.println("isSearch====="+isSearch);
            tv_sort.setText(sortList.get(i).get("productTypeName").toString());
            productTypeId = sortList.get(i).get("productTypeId").toString();
            if (productTypeId.equals("999")) {
                SpUtil.getInstance(SearchActivity.this).saveData("typeHomeId","9");
            }else{
                SpUtil.getInstance(SearchActivity.this).saveData("typeHomeId",productTypeId);
            }
            dlShow.closeDrawers();
            sendBroadcast(new Intent("refType"));
            page = 1;
            if (isSearch.equals("true")){
                if (searchType.equals("pro")){
                    ll_search_result.setVisibility(View.GONE);
                }else{
                    ll_search_result2.setVisibility(View.GONE);
                    ll_search_result3.setVisibility(View.GONE);
                }
                load.show();
                int size = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0,size);
                initData();

            }

        });


        //商品搜索
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The RecyclerView is given LoadMoreWrapper, which wraps the product adapter, so all
        // change notifications go to the wrapper.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new ProductListAdapter(SearchActivity.this, dataList,type);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //刷新操作
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            },1000);
        });
        //加载更多
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                if(dataList.size()<total) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                page = page + 1;
                                initData();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);

                }else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });

        //企业搜索
        mSwipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout2);
        mRecyclerView2 = (RecyclerView) findViewById(R.id.recycler_view2);
        mSwipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter2 = new EnterpriseFindAdapter(SearchActivity.this, enterpriseList,"search");
        mLoadMoreWrapper2 = new LoadMoreWrapper(adapter2);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView2.setAdapter(mLoadMoreWrapper2);
        //刷新操作
        mSwipeRefreshLayout2.setOnRefreshListener(() -> {
            page2 = 1;
            enterpriseList.clear();
            searchEnterprise();
            mLoadMoreWrapper2.setLoadStateNotify(2);
            mSwipeRefreshLayout2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout2 != null && mSwipeRefreshLayout2.isRefreshing()) {
                        mSwipeRefreshLayout2.setRefreshing(false);
                    }
                }
            },1000);
        });

        //加载更多
        mRecyclerView2.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper2.setLoadStateNotify(1);
                if(enterpriseList.size()<enterpriseTotal) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    page2 = page2 + 1;
                                    searchEnterprise();
                                    mLoadMoreWrapper2.setLoadStateNotify(2);
                                }
                            });
                        }
                    }, 1000);

                }else {
                    mLoadMoreWrapper2.setLoadStateNotify(3);
                }
            }
        });

        //地址搜索
        mSwipeRefreshLayout3 = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout3);
        mRecyclerView3 = (RecyclerView) findViewById(R.id.recycler_view3);
        mSwipeRefreshLayout3.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // adapter2 is assigned again here. From now on it points to the address adapter, so
        // handler code 6 notifies that adapter, and the enterprise list is refreshed through
        // mLoadMoreWrapper2.
        adapter2 = new EnterpriseFindAdapter(SearchActivity.this, addressList,"search_address");
        mLoadMoreWrapper3 = new LoadMoreWrapper(adapter2);
        mRecyclerView3.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView3.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView3.setAdapter(mLoadMoreWrapper3);
        //刷新操作
        mSwipeRefreshLayout3.setOnRefreshListener(() -> {
            page3 = 1;
            addressList.clear();
            searchAddressEnterprise();
            mLoadMoreWrapper3.setLoadStateNotify(2);
            mSwipeRefreshLayout3.postDelayed(() -> {
                if (mSwipeRefreshLayout3 != null && mSwipeRefreshLayout3.isRefreshing()) {
                    mSwipeRefreshLayout3.setRefreshing(false);
                }
            },1000);
        });

        //加载更多
        mRecyclerView3.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper3.setLoadStateNotify(1);
                if(addressList.size()<total3) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> {
                                page3 = page3 + 1;
                                searchAddressEnterprise();
                                mLoadMoreWrapper3.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);

                }

                else {
                    mLoadMoreWrapper3.setLoadStateNotify(3);
                }
            }
        });

        // Hides the keyboard so it doesn't cover the picker, then opens the region picker.
        btn_address.setOnClickListener(view -> {
            //选项选取
            SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
            showPickerView();

        });

        // The region data is parsed from the asset on the main thread before the type list request
        // is queued, so the picker lists are ready before the address button can be tapped.
        initJsonData();//Json数据初始化
        getTypeList();
    }

    /*
    拍照权限
     */
    public void show_permissions() {
        // Builds the explanation text from the camera and photo strings in Constant. The
        // fragment_home layout is inflated only to give showAtLocation a view to anchor to.
        String text = Constant.camera + "\n\n" + Constant.photo ;
        permissionsPopupWindow = new UserPermissionsPopupWindow(SearchActivity.this, text);
        View inflate = LayoutInflater.from(SearchActivity.this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(inflate, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
        closeWindows(permissionsPopupWindow);

    }
    /**
     * Dismisses the popup created by show_permissions, so it has to be called after that method
     * has run at least once.
     */
    public void closeCusPop(){
        permissionsPopupWindow.dismiss();
    }

    //获取商品分类列表
    public void getTypeList() {
        //请求服务器数据
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Asks for page 1 with size 20 of the product types. If the request fails or the code is
        // not "200", nothing is posted and the drawer stays empty. When the code is "200" and
        // total is above zero, the records are kept; when total is zero, an empty array is kept.
        // Either case posts code 4.
        JSONObject object = new JSONObject();
        try {
            //添加参数
            object.put("page", 1);
            object.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + object);
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request=new Request.Builder()
                .url("https://api.shop-catalog.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        new HTTPSUtils(SearchActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final  String res=response.body().string();
                System.out.println("商品类型列表===="+res);
                JSONObject json = null;
                try {
                    json = new JSONObject(res);
                    if (response.isSuccessful()) {
                        if (json.getString("code").equals("200")) {

                            if (json.getJSONObject("data").getInt("total") > 0) {
                                // The records array is rebuilt from its string form, giving the
                                // handler its own JSONArray.
                                sortArray = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            } else {
                                //无信息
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

    //权限设置
    private void startPreviewWithPermission() {
        // Requests camera and storage permissions. If granted, AppConfig.checkFile runs before
        // CameraActivity starts in switch mode "1", type "all" and company "0".
        requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                closeCusPop();
                AppConfig.checkFile();
                Intent intent = new Intent(SearchActivity.this, CameraActivity.class);
                intent.putExtra("mSwitch", "1");
                intent.putExtra("type","all");
                intent.putExtra("companyId","0");
                startActivity(intent);

            }

            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(SearchActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Created on the main thread along with the activity, so handleMessage runs there. Network
     * callbacks run on OkHttp threads, so they only store results in fields and post a message
     * here, and every view change happens in this handler. Codes: 1 is a server or network error,
     * 2/3 are product results (none/some), 4 is the type list, 5/6 are enterprise results, and 7/8
     * are address results.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 3, 6 and 8 append to their lists instead of replacing them. A new search or
            // refresh has to clear the list first, and a load-more depends on the existing rows
            // staying.
            switch (msg.what) {
                case 1: //接口返回错误
                    load.dismiss();
                    ToastUtils.showShortToastCenter(SearchActivity.this,SearchActivity.this.msg);
                    break;

                case 2: //商品搜索成功-无数据
                    load.dismiss();
                    // Code 2 comes only when total is zero or less, so the count line shows that
                    // number next to the search word above the empty view.
                    tv_total.setText("搜索到" + total + "个与");
                    tv_content.setText("“"+key+"”");
                    ll_search_result.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_pro.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.VISIBLE);

                    break;

                case 3: //商品搜索成功
                    System.out.println("11111111111111111111111111111111111111111111111111111111111");
                    load.dismiss();
                    // getString throws when productId or productName is missing; the exception is
                    // printed and the map is still added with the fields read so far. The
                    // optString fields become "" when missing. The row key productTypeId is read
                    // from the field "productType".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).optString("unitPrice"));
                            map.put("shortageFlag",jsonArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("valuationCurrency",jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("inventoryQuantity",jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("productTypeId",jsonArray.getJSONObject(i).optString("productType"));
                            map.put("img1Url", jsonArray.getJSONObject(i).optString("img1Url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    tv_total.setText("搜索到" + total + "个与");
                    tv_content.setText("“"+key+"”");
                    ll_search_result.setVisibility(View.VISIBLE);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_pro.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;
                case 4:
                    // Appends the types to sortList. getTypeList is called once from main; a
                    // second call would add the same types again.
                    for (int i = 0; i < sortArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            map.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            map.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(map);
                    }
                    typeAdapter.notifyDataSetChanged();
                    break;

                case 5: //企业搜索成功-无数据
                    load.dismiss();
                    tv_total2.setText("搜索到" + enterpriseTotal + "家与");
                    tv_content2.setText("“"+key_shop+"”");
                    ll_search_result2.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    ll_enterprise.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.VISIBLE);
                    break;
                case 6: //企业搜索成功
                    load.dismiss();
                    // Each enterprise row keeps the record's eimage1 under the key "url". A
                    // missing field throws, is printed, and the partly filled map is added anyway.
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("city", array.getJSONObject(i).getString("city"));
                            map.put("enterpriseName", array.getJSONObject(i).getString("enterpriseName"));
                            map.put("enterpriseId", array.getJSONObject(i).getString("enterpriseId"));
                            map.put("url", array.getJSONObject(i).getString("eimage1"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        enterpriseList.add(map);
                    }
                    System.out.println("enterpriseList"+enterpriseList);
                    adapter2.notifyDataSetChanged();
                    mLoadMoreWrapper2.notifyDataSetChanged();
                    mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                    tv_total2.setText("搜索到" + enterpriseTotal + "家与");
                    tv_content2.setText("“"+key_shop+"”");
                    ll_search_result2.setVisibility(View.VISIBLE);
                    ll_enterprise.setVisibility(View.VISIBLE);
                    break;

                // The address empty case hides the list and shows rl_empty3. Unlike codes 2 and 5,
                // it leaves the count text unchanged.
                case 7: //地址搜索成功-无数据
                    load.dismiss();
                    ll_search_result3.setVisibility(View.GONE);
                    mSwipeRefreshLayout3.setVisibility(View.GONE);
                    ll_address.setVisibility(View.VISIBLE);
                    rl_empty3.setVisibility(View.VISIBLE);
                    break;

                case 8: //地址搜索成功
                    load.dismiss();
                    // Address rows carry the same keys as enterprise rows plus "address".
                    for (int i = 0; i < array3.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("city", array3.getJSONObject(i).getString("city"));
                            map.put("address", array3.getJSONObject(i).getString("address"));
                            map.put("enterpriseName", array3.getJSONObject(i).getString("enterpriseName"));
                            map.put("enterpriseId", array3.getJSONObject(i).getString("enterpriseId"));
                            map.put("url", array3.getJSONObject(i).getString("eimage1"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        addressList.add(map);
                    }
                    System.out.println("enterpriseList"+addressList);
                    adapter2.notifyDataSetChanged();
                    mLoadMoreWrapper3.notifyDataSetChanged();
                    mSwipeRefreshLayout3.setVisibility(View.VISIBLE);
                    rl_empty3.setVisibility(View.GONE);
                    ll_search_result3.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.VISIBLE);
                    break;


            }
        }
    };

    //获取商品列表

    public void initData() {
        //请求服务器数据
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The request body holds page, size and productType, and productName when key has real
        // text. For example, productTypeId "9" with key "" sends page, size 20 and productType
        // "999" with no productName.
        JSONObject object = new JSONObject();
        try {
            //添加参数
            object.put("page", page);
            object.put("size", size);
            if (productTypeId.equals("9")){
                object.put("productType","999");
            }else{
                object.put("productType",productTypeId);
            }

            if (!key.equals("")&& !key.equals("null")){

                object.put("productName",key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + object);
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.shop-catalog.example/product/findSearchProductList")
                .post(body)
                .build();
        new HTTPSUtils(SearchActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading body().string() on the OkHttp thread consumes and closes the body.
                // Everything after it only writes fields and posts messages, leaving all view
                // changes to the handler.
                final String res = response.body().string();
                System.out.println(TAG+res);
                JSONObject json = null;
                try {
                    json = new JSONObject(res);
                    // The body is parsed as JSON before the HTTP status is checked. A non-JSON
                    // error page goes to the JSONException branch and shows "请求失败" (request
                    // failed); a JSON error body with a failed status takes the else branch with
                    // the same text.
                    if (response.isSuccessful()) {
                        if (json.getString("code").equals("200")) {

                            // total is set before records are read, so load-more compares against
                            // the newest total even when the page is empty.
                            total = json.getJSONObject("data").getInt("total");
                            if (total > 0){
                                jsonArray = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(3);
                            } else {
                                    handler.sendEmptyMessage(2);//搜索
                            }
                        }else{
                            // For a non-200 code the server's own msg text is shown.
                            msg = json.getString("msg");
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

    //查询企业

    public void searchEnterprise() {
        //请求服务器数据
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Same request shape as initData, but with page2 and an optional enterpriseName filter,
        // and no product type.
        JSONObject object = new JSONObject();
        try {
            //添加参数
            object.put("page", page2);
            object.put("size", size);
            if (!key_shop.equals("")&& !key_shop.equals("null")){
                object.put("enterpriseName",key_shop);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + object);
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.shop-catalog.example/enterprise/openEnterpriseSearchList")
                .post(body)
                .build();
        new HTTPSUtils(SearchActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                System.out.println(TAG+res);
                JSONObject json = null;
                try {
                    json = new JSONObject(res);
                    if (response.isSuccessful()) {
                        if (json.getString("code").equals("200")) {
                            // enterpriseTotal above zero posts 6 with the records; zero or less
                            // posts 5.
                            enterpriseTotal = json.getJSONObject("data").getInt("total");
                            if (enterpriseTotal > 0){
                                array = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(6);
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }else{
                            msg = json.getString("msg");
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

    //查询地址

    public void searchAddressEnterprise() {
        //请求服务器数据
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        System.out.println("地址======="+city);
        // Turns the picker string into the city filter. An empty string or exactly "全国"
        // (nationwide) gives "0". Otherwise everything before the first 全 is kept: "X Y 全Z"
        // becomes "X Y ", trailing space included. A string without 全 is sent unchanged.
        String mCity = city;
        if (mCity.trim().equals("全国") || city.trim().equals("")){
            mCity = "0";
        }else{
            int pos = mCity.indexOf('全');
            // 判断该字符是否存在
            if (pos >= 0) {
                // 截取该字符之前的所有字符
                mCity = mCity.substring(0, pos);
                System.out.println("截取后的地址======="+mCity);
            } else {
                // 不存在判断
                System.out.println("该字符不存在");
            }
        }

        // Uses the same endpoint as searchEnterprise, but filters by city and an optional address
        // instead of enterpriseName.
        try {
            //添加参数
            object.put("page", page3);
            object.put("size", size);
            object.put("city", mCity);
            if (!key_address.equals("")&& !key_address.equals("null")){
                object.put("address",key_address);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + object);
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.shop-catalog.example/enterprise/openEnterpriseSearchList")
                .post(body)
                .build();
        new HTTPSUtils(SearchActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                System.out.println(TAG+res);
                JSONObject json = null;
                try {
                    json = new JSONObject(res);
                    if (response.isSuccessful()) {
                        if (json.getString("code").equals("200")) {
                            // total3 above zero posts 8 with the records; zero or less posts 7.
                            total3 = json.getJSONObject("data").getInt("total");
                            if (total3 > 0){
                                array3 = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(8);
                            } else {
                                handler.sendEmptyMessage(7);
                            }
                        }else{
                            msg = json.getString("msg");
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
     * Does not trim, so a string of spaces counts as non-empty; callers trim first when they want
     * to reject blanks.
     */
    private boolean isNullorEmpty(final String string) {
        return string == null || "".equals(string);
    }

    private void initHistory() {
        // Loads the history words saved for the current searchType and rebuilds every chip from
        // scratch, so it is safe to call after any change to history or delete mode.
        String[] historyList = SpUtil.getInstance(SearchActivity.this).getHistoryList(searchType);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // Each chip gets a 10 px margin on all sides inside the flow layout.
        layoutParams.setMargins(10, 10, 10, 10);
        historyFl.removeAllViews();
        //循环加载历史搜索集合中的数据
        for (int i = 0; i < historyList.length; i++) {
            //加载条目布局
            if (isNullorEmpty(historyList[i])) {
                rl_history.setVisibility(View.GONE);
                historyFl.setVisibility(View.GONE);
                return;
            }
            rl_history.setVisibility(View.VISIBLE);
            historyFl.setVisibility(View.VISIBLE);
            View historyItem = getLayoutInflater().inflate(R.layout.search_item, null);
            TextView history_words = (TextView) historyItem.findViewById(R.id.tv_content);
            ImageView deleteOne = (ImageView) historyItem.findViewById(R.id.delete);
            if (isDel){
                deleteOne.setVisibility(View.VISIBLE);
            }else{
                deleteOne.setVisibility(View.GONE);
            }

            history_words.setText(historyList[i]);
            historyFl.addView(historyItem, layoutParams);
            // In delete mode the word is disabled so a tap doesn't start a search; only the remove
            // icon reacts.
            if (deleteOne.getVisibility() == View.VISIBLE){
                history_words.setEnabled(false);
            }else{
                history_words.setEnabled(true);
            }

            //条目点击事件
            //搜索历史内容
            final int position = i;
            // Tapping a chip puts the word in the current mode's box with the cursor at the end
            // and saves it to history again. It then clears that mode's list and runs its search
            // from the first page.
            history_words.setOnClickListener(view -> {
                if (!isNullorEmpty(historyList[position])) {
                    load.show();
                    // page is reset here for every mode, and the address and enterprise branches
                    // then reset their own page and start their own searches.
                    page = 1;
                    //将搜索的关键字显示在搜索框中
                    if (searchType.equals("pro")){
                        isSearch = "true";
                        et_search.setText(historyList[position]);
                        et_search.setSelection(historyList[position].length());
                        SpUtil.getInstance(SearchActivity.this).save(et_search.getText().toString()
                                , searchType);
                        key = et_search.getText().toString().trim();
                        int size = dataList.size();
                        dataList.clear();
                        mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                        //进行搜索
                        initData();
                    }else if (searchType.equals("address")){
                        isSearchAddress = "true";
                        et_address_search.setText(historyList[position]);
                        et_address_search.setSelection(historyList[position].length());
                        SpUtil.getInstance(SearchActivity.this).save(et_address_search.getText().toString()
                                , searchType);
                        key_address = et_address_search.getText().toString().trim();
                        page3 = 1;
                        int size = addressList.size();
                        addressList.clear();
                        mLoadMoreWrapper3.notifyItemRangeRemoved(0,size);
                        searchAddressEnterprise();
                    }else{
                        isSearchE = "true";
                        et_shop_search.setText(historyList[position]);
                        et_shop_search.setSelection(historyList[position].length());
                        SpUtil.getInstance(SearchActivity.this).save(et_shop_search.getText().toString()
                                , searchType);
                        key_shop = et_shop_search.getText().toString().trim();
                        page2 = 1;
                        int size = enterpriseList.size();
                        enterpriseList.clear();
                        mLoadMoreWrapper2.notifyItemRangeRemoved(0,size);
                        searchEnterprise();
                    }
                    rl_history.setVisibility(View.GONE);
                    historyFl.setVisibility(View.GONE);
                }
            });

            //根据内容删除记录
            deleteOne.setOnClickListener(view -> {
                // Removes this entry from the current searchType's history and redraws the chips.
                // The delete mode stays the same, so the remove icons stay visible.
                SpUtil.getInstance(SearchActivity.this).deleteContent(historyList[position]
                        , searchType);
                initHistory();
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the type id each time the screen comes back, picking up any change saved
        // elsewhere. The stored "9" is parsed and labelled the same way as in main.
        productTypeId =  SpUtil.getInstance(SearchActivity.this).getData("typeHomeId","").toString();
        System.out.println("po====="+ SpUtil.getInstance(SearchActivity.this).getData("typeHomeName","").toString());
        tv_sort.setText(Constant.changeString(Integer.valueOf(productTypeId)));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the history overlay when results exist, bringing the result pane back,
        // and only otherwise finishes the activity. Every mode other than "pro" checks
        // enterpriseList and the enterprise panes. Returning true consumes the key, so the default
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("进来了-----死死死-------------");
            if (searchType.equals("pro")) {
                System.out.println("进来了哎哎哎------------------");
                if (dataList.size() > 0 && rl_history.getVisibility() == View.VISIBLE) {
                    System.out.println("进来了------------------");
                    ll_search_result.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_pro.setVisibility(View.VISIBLE);
                    rl_history.setVisibility(View.GONE);
                    historyFl.setVisibility(View.GONE);
                }else{
                    finish();
                }
            }else{
                if (enterpriseList.size() > 0 && rl_history.getVisibility() == View.VISIBLE) {
                    System.out.println("进来了------------------");
                    ll_search_result2.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                    ll_enterprise.setVisibility(View.VISIBLE);
                    rl_history.setVisibility(View.GONE);
                    historyFl.setVisibility(View.GONE);
                }else {
                    finish();
                }
            }
            return true;
        } else {
            System.out.println("按了吗------");
            // All other keys go to the default handling.
            return super.onKeyDown(keyCode, event);
        }

    }

    //省市区联动
    private int selectedProvinceIndex , selectedCityIndex , selectedDistrictIndex;
    /**
     * Index-aligned picker data: provinces, then the city names for each province, then the
     * district names for each city of each province. options3Items.get(p).get(c) lists the
     * districts of city c in province p.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private void showPickerView() {// 弹出选择器
        // The callback receives the picked province, city and district indexes. city gets the
        // space-joined names for the search request, and b joins the same names without spaces to
        // build a fallback label.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            city = options1Items.get(options1).getPickerViewText()
                    + " " + options2Items.get(options1).get(option2)
                    + " " + options3Items.get(options1).get(option2).get(options3);

            //传递当前的参数，重新获取条目时保持默认选中项
            selectedProvinceIndex = options1;
            selectedCityIndex = option2;
            selectedDistrictIndex = options3;

            String b =  options1Items.get(options1).getPickerViewText()
                    + options2Items.get(options1).get(option2)
                    + options3Items.get(options1).get(option2).get(options3);

          String cityS =  b;
            // If every picked name is empty, city is two spaces, trims to "", and the label
            // becomes "全国"; otherwise the text is cut before its first 全 as in
            // searchAddressEnterprise.
            if (cityS.trim().equals("全国") || city.trim().equals("")){
                cityS = "全国";
            }else{
                int pos = cityS.indexOf('全');
                // 判断该字符是否存在
                if (pos >= 0) {
                    // 截取该字符之前的所有字符
                    cityS = cityS.substring(0, pos);
                    System.out.println("截取后的地址======="+cityS);
                } else {
                    // 不存在判断
                    System.out.println("该字符不存在");
                }
            }
            // Label choice: if the district name is not empty, district index 0 shows the city
            // name and any other index shows the district. If it is empty, city index 0 shows the
            // province and any other index shows the city. For example, picking (2, 0, 0) with a
            // non-empty district shows the city name at [2][0].
            if (!options3Items.get(options1).get(option2).get(options3).equals("")){
                if (options3 == 0){
                    btn_address.setText(options2Items.get(options1).get(option2));//地址类型：省/市/区
                }else{
                    btn_address.setText(options3Items.get(options1).get(option2).get(options3));//地址类型：省/市/区
                }
            }else{
                if (!options2Items.get(options1).get(option2).equals("")){
                    if (option2 == 0){
                        btn_address.setText(options1Items.get(options1).getPickerViewText());//地址类型：省/市/区
                    }else{
                        btn_address.setText(options2Items.get(options1).get(option2));//地址类型：省/市/区
                    }
                }else {
                    btn_address.setText(cityS);//地址类型：省/市/区
                }
            }
                //查询服务
            addressList.clear();
            mLoadMoreWrapper3.notifyDataSetChanged();
            page3=1;
            load.show();
            rl_history.setVisibility(View.GONE);
            historyFl.setVisibility(View.GONE);
            addressType = "choseSearch";
            key_address = "";
            searchAddressEnterprise();

        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setSelectOptions(selectedProvinceIndex, selectedCityIndex, selectedDistrictIndex)
                .build();
        // The three lists have to stay index-aligned for the linked columns to work.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    private void initJsonData() {//解析数据

        // Reads the province, city and district file from assets and turns it into beans.
        String JsonData = new GetJsonDataUtil().getJson(this, "ap-pca.json");//获取assets目录下的json文件数据

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        System.out.println("a==="+jsonBean);

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */


        options1Items = jsonBean;

        System.out.println("b======"+options1Items);

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // For each city, its name goes into the second column list and its district names into
            // a list of their own. The district lists are gathered per province for the third
            // column.
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                    for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }


    }

    /**
     * Parses the top-level JSON array element by element with Gson. Any exception, such as bad
     * JSON, a null string or a non-object element whose optJSONObject is null, is printed, and the
     * beans parsed so far are returned, possibly none.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
