/*
 * Shows one enterprise's products as a paged list, with search by name or number, a product-type
 * drawer, a photo search entry and a colour search entry. main wires the views and listeners, then
 * calls initData for the first page and getTypeList for the drawer. Both requests go through
 * OkHttp; their callbacks store results in fields (jsonArray, total, msg, sortArray) and post a
 * message number to handler, which updates dataList, sortList and the views on the main thread.
 * Each reset path (search, type choice, type change seen in onResume) captures the row count,
 * clears dataList, notifies the removal, sets page to 1 and calls initData, in that order. The
 * chosen type is kept in preferences under typeHomeId and compared with typeId to decide when to
 * reload.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.AllGoodsListAdapter;
import hdu.com.rmsearch.adapter.HomeTypeListAdapter;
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
import hdu.com.rmsearch.view.PermissionPopupWindow;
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

public class EnterpriseAllGoodsActivity  extends BaseActivity {
    private String TAG = "----------EnterpriseAllGoodsActivity----------";
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新
    private RecyclerView mRecyclerView,sortRv;//商品列表
    private AllGoodsListAdapter adapter;//商品适配器
    /**
     * Rows shown by adapter; handler case 2 appends each page here, so the list grows across pages
     * until a reset clears it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * 1-based page that initData requests; onLoadMore increments it and every reset sets it back
     * to 1.
     */
    private int page = 1;
    /**
     * Rows per request; with total 45 the list holds 20, then 40, then 45 rows over three pages.
     */
    private int size = 20;
    /**
     * Records of the latest product page, written on the OkHttp thread just before message 2 is
     * sent and read by handler case 2.
     */
    private JSONArray jsonArray;
    /**
     * Type records written by getTypeList's callback just before message 4 is sent.
     */
    private JSONArray sortArray;
    /**
     * Row count the server reported for the current query; onLoadMore stops paging once dataList
     * reaches it, and both count labels show it.
     */
    private int total=0;

    private LoadingDialogUtil load;//加载动画
    /**
     * msg holds the text that handler case 1 shows; each failing branch of initData sets it before
     * sending message 1.
     */
    private String msg,type = "EnterpriseAllGoodsActivity";

    private EditText et_search;//搜索框
    private ImageView button_search,takePhoto,close_dl,colour;//搜索按钮，照相按钮
    private PermissionPopupWindow permissionPopupWindow;
    private TextView tv_total,tv_sort,tv_name,tv_number;//搜索到xx条数据
    /**
     * Keyword captured when a search runs and used only in the result label; the request body
     * reads the search field again.
     */
    private String productName = "";//搜索关键字
    /**
     * searchType "1" sends the text as productName and any other value as productNumber.
     * productTypeId is the type sent with requests, typeId the type the list was last loaded for.
     */
    private String searchType ="1",companyId,typeId,productTypeId,companyName;//搜索类型1商品名称2商品编号

    private View v_number,v_name;
    private DrawerLayout dlShow;//类型
    /**
     * Set once a search runs; with a non-empty search field it switches the label from the product
     * total to the search-result wording. Nothing in this class sets it back to false.
     */
    private boolean search =false;//搜索
    private LinearLayout ll_empty;
    private List<Map<String, Object>> sortList = new ArrayList<>();
    private HomeTypeListAdapter typeAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.all_goodslist_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // The dialog stays until handler case 1, 2 or 3 dismisses it for the first page.
        load.show();
        tv_total =findViewById(R.id.count);
        // These extras pick the enterprise whose products load and are passed on to the camera and
        // colour screens.
        companyId = getIntent().getStringExtra("enterpriseId");
        companyName = getIntent().getStringExtra("companyName");
        et_search = findViewById(R.id.et_search);
        button_search = findViewById(R.id.search_btn);
        takePhoto =findViewById(R.id.ph);
        tv_total =findViewById(R.id.count);
        ll_empty =findViewById(R.id.ll_empty);
        dlShow =findViewById(R.id.dlShow);
        close_dl =findViewById(R.id.close_dl);
        tv_sort =findViewById(R.id.tv_sort);
        sortRv =findViewById(R.id.sortRv);
        colour =findViewById(R.id.colour);
        tv_name =findViewById(R.id.tv_name);
        tv_number =findViewById(R.id.tv_number);
        v_number =findViewById(R.id.v_number);
        v_name =findViewById(R.id.v_name);
        // Choosing name mode only changes the tab style, hint and searchType; the list reloads
        // only on the next search.
        tv_name.setOnClickListener(v->{
            tv_name.setTextColor(getResources().getColor(R.color.black));
            tv_number.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.VISIBLE);
            searchType="1";
            et_search.setHint("输入商品名称");
        });
        tv_number.setOnClickListener(v->{
            tv_number.setTextColor(getResources().getColor(R.color.black));
            tv_name.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.VISIBLE);
            v_name.setVisibility(View.INVISIBLE);
            searchType="2";
            et_search.setHint("输入商品编号");
        });
        // The row count is taken before clearing so the wrapper removes exactly the rows that were
        // shown, then loading restarts from page 1 with the current field text.
        button_search.setOnClickListener(v ->{
            //隐藏键盘
            SoftKeyboardUtil.hideSoftKeyboard(EnterpriseAllGoodsActivity.this);
            productName = et_search.getText().toString();
            load.show();
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            page = 1;
            initData();
            search =true;
        });
        // Enter repeats the search button's steps, only on ACTION_DOWN so one press runs one
        // search; returning false lets the field still handle the key.
        et_search.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //隐藏键盘
                SoftKeyboardUtil.hideSoftKeyboard(EnterpriseAllGoodsActivity.this);
                productName = et_search.getText().toString();
                load.show();
                int size = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                page = 1;
                initData();
                search =true;
            }
            return false;
        });
        tv_sort.setOnClickListener(v->{
            System.out.println("1232222222");
            // Opens the type drawer; the adapter refresh shows sortList as filled by handler case
            // 4.
            dlShow.openDrawer(Gravity.LEFT);
            SoftKeyboardUtil.hideSoftKeyboard(EnterpriseAllGoodsActivity.this);
            typeAdapter.notifyDataSetChanged();
        });
        //确认禁用手势滑动
        dlShow.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        dlShow.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }
            //关闭时
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                System.out.println("关闭了");
            }
        });
        close_dl.setOnClickListener(v ->dlShow.closeDrawers());
        // The colour search screen receives the current type, enterprise id and company name as
        // extras.
        colour.setOnClickListener(v ->{
            Intent intent=new Intent(EnterpriseAllGoodsActivity.this, ColorSearchActivity.class);
            intent.putExtra("activity","ColorSearchActivity");
            intent.putExtra("typeId",productTypeId);
            intent.putExtra("companyId",companyId);
            intent.putExtra("companyName",companyName);
            startActivity(intent);
        });
        takePhoto.setOnClickListener(v -> {
            //拍照
            startPreviewWithPermission();
        });
        typeAdapter =new HomeTypeListAdapter(sortList, EnterpriseAllGoodsActivity.this);
        sortRv.setLayoutManager(new LinearLayoutManager(EnterpriseAllGoodsActivity.this));
        sortRv.setAdapter(typeAdapter);
        // Picking a type updates the label and ids, stores the choice under typeHomeId, sends the
        // "refType" and "search" broadcasts, closes the drawer and reloads from page 1. The map
        // keys read here must match those set in handler case 4.
        typeAdapter.setOnItemClickListener((view, po) -> {
            System.out.println("po====="+po);
            tv_sort.setText(sortList.get(po).get("productTypeName").toString());
            productTypeId = sortList.get(po).get("productTypeId").toString();
            typeId = sortList.get(po).get("productTypeId").toString();
            // Type "999" is saved to preferences as "9", and typeId keeps "999" until the next
            // onResume reads "9" back and reloads. Every other id is saved unchanged and typeId
            // matches it.
            if (productTypeId.equals("999")){
                SpUtil.getInstance(EnterpriseAllGoodsActivity.this).saveData("typeHomeId","9");
            }else{
                SpUtil.getInstance(EnterpriseAllGoodsActivity.this).saveData("typeHomeId",productTypeId);
                typeId =productTypeId;
            }
            sendBroadcast(new Intent("refType"));
            Intent intent=new Intent("search");
            mContext.sendBroadcast(intent);
            dlShow.closeDrawers();
            page =1;
            load.show();
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            initData();
        });
        // The starting type comes from preferences and must parse as an int, since Integer.valueOf
        // throws NumberFormatException otherwise. typeId is set equal to it so onResume reloads
        // only when the saved type later changes.
        productTypeId = SpUtil.getInstance(EnterpriseAllGoodsActivity.this).getData("typeHomeId","").toString();
        typeId=productTypeId;
        tv_sort.setText(Constant.changeString(Integer.valueOf(productTypeId)));
        System.out.println("a===="+productTypeId);
        //下拉刷新
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        //初始化列表
        mRecyclerView = findViewById(R.id.recycler_view);
        //设置下拉刷新字体颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // The adapter reads dataList directly, so rows added in handler case 2 appear once the
        // wrapper, which also draws the load-more footer, is notified.
        adapter = new AllGoodsListAdapter(EnterpriseAllGoodsActivity.this, dataList);
        //上拉加载
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        //设置布局管理器为线性布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(EnterpriseAllGoodsActivity.this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //设置上间距
        SpacesItemDecoration decoration = new SpacesItemDecoration(20);
        mRecyclerView.addItemDecoration(decoration);
        // Pull to refresh clears the rows and reloads page 1; the footer is set back to complete
        // at once and the spinner is hidden after 1000 ms whether or not the response has arrived.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(mLoadMoreWrapper.LOADING_COMPLETE);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
        // Another page loads only while dataList holds fewer than total rows. With total 45: at 20
        // and 40 rows pages 2 and 3 are requested; at 45 the footer switches to LOADING_END.
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(mLoadMoreWrapper.LOADING);
                if (dataList.size()<total){
                    //此处模拟延时加载
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    page = page + 1;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(mLoadMoreWrapper.LOADING_COMPLETE);
                                }

                            });

                        }
                    }, 1000);
                }else {
                    mLoadMoreWrapper.setLoadStateNotify(mLoadMoreWrapper.LOADING_END);
                }
            }
        });
        // The product list and the type list are requested together; either may answer first.
        initData();
        getTypeList();
    }
    /**
     * Fetches the first 20 product types and hands them to handler case 4, which appends them to
     * sortList, so each call adds its types again. Failures are only logged, leaving the drawer
     * empty.
     */
    public void getTypeList() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.goods-lookup.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        new HTTPSUtils(EnterpriseAllGoodsActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String json = response.body().string();
                System.out.println("商品类型列表====" + json);
                //Json的解析类对象
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // Message 4 is sent only for HTTP success with code "200"; a total of 0 yields
                    // an empty array, so case 4 adds nothing.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            if (jsonObject.getJSONObject("data").getInt("total") > 0) {
                                sortArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            } else {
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
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //提示信息
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(EnterpriseAllGoodsActivity.this, EnterpriseAllGoodsActivity.this.msg);
                    break;
                // Each record becomes a map; getString on productId or productName throws when the
                // key is absent, leaving a partial map that is still added, while optString fills
                // missing fields with "". The server key productType is stored as productTypeId.
                case 2:
                    load.dismiss();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("productId",jsonArray.getJSONObject(i).getString("productId"));
                            map.put("productName",jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber",jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice",jsonArray.getJSONObject(i).optString("unitPrice"));
                            map.put("shortageFlag",jsonArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("valuationCurrency",jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("inventoryQuantity",jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("productTypeId",jsonArray.getJSONObject(i).optString("productType"));
                            map.put("img1Url",jsonArray.getJSONObject(i).optString("img1Url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data====="+ dataList);
                    // The search wording is used only when a search has run and the field is still
                    // non-empty, e.g. total 3 with keyword "abc" gives the search sentence;
                    // otherwise the plain total is shown.
                    if (search&&!et_search.getText().toString().equals("")){
                        tv_total.setText("搜索到"+total+"条与 “"+productName+"” 相关数据");
                    }else {
                        tv_total.setText("商品总数："+total);
                    }
                    ll_empty.setVisibility(View.GONE);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    break;
                // Reached when total is 0: the list is hidden and the empty view shown; each
                // caller has already cleared dataList.
                case 3:
                    load.dismiss();
                    if (search&&!et_search.getText().toString().equals("")){
                        tv_total.setText("搜索到"+total+"条与 “"+productName+"” 相关数据");
                    }else {
                        tv_total.setText("商品总数："+total);
                    }
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                //商品类型列表
                case 4:
                    for (int i = 0; i < sortArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("productTypeId",sortArray.getJSONObject(i).getString("productTypeId"));
                            map.put("productTypeName",sortArray.getJSONObject(i).getString("productTypeName"));
                            map.put("typeDescribe",sortArray.getJSONObject(i).getString("typeDescribe"));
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
     * Shows the permission notice first, then requests camera and storage permissions; both
     * outcomes close that popup. On grant it opens CameraActivity with mSwitch "1", type
     * "Enterprise" and the current enterprise and type ids.
     */
    private void startPreviewWithPermission() {
        show_permissions();
        requestPermissions(this,new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BaseActivity.RequestPermissionCallBack() {
            @Override
            public void granted() {
                AppConfig.checkFile();
                closeCusPop();
                Intent intent = new Intent(EnterpriseAllGoodsActivity.this, CameraActivity.class);
                intent.putExtra("mSwitch","1");
                intent.putExtra("type","Enterprise");
                intent.putExtra("companyId",companyId);
                intent.putExtra("typeId",productTypeId);
                startActivity(intent);
            }

            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(EnterpriseAllGoodsActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * The popup text joins the camera and photo notices from Constant, and the popup is shown at
     * the top centre.
     */
    public void show_permissions() {
        String content = Constant.camera+ "\n\n" + Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, content);
        View view = LayoutInflater.from(this).inflate(R.layout.all_goodslist_activity, null);
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /**
     * The null check allows this to run before any popup has been shown.
     */
    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }
    /**
     * 企业商品列表数据
     */
    public void initData() {
        // Requests one page for companyId with the current page, size, search text, type and
        // token; the token goes both in the body and in a token header. Results reach handler as 2
        // when total > 0, 3 when total is 0, and 1 with msg on network error, HTTP failure, a
        // non-"200" code or unparseable JSON.
        String userId = (String) SpUtil.getInstance(EnterpriseAllGoodsActivity.this).getData("userId", "");
        String token = (String) SpUtil.getInstance(EnterpriseAllGoodsActivity.this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enterpriseId", companyId);
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            jsonObject.put("lastModifyUserId",userId);
            // The search text is read from the field at request time and trimmed; searchType picks
            // which key carries it.
            if (searchType.equals("1")){
                jsonObject.put("productName", et_search.getText().toString().trim());
            }else{
                jsonObject.put("productNumber", et_search.getText().toString().trim());
            }
            // This reverses the item-click mapping: a saved "9" is sent as "999", and every other
            // id is sent as is.
            if (productTypeId.equals("9")){
                jsonObject.put("productType", "999");
            }else {
                jsonObject.put("productType", productTypeId);
            }
            jsonObject.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.goods-lookup.example/product/openEnterpriseProductList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(EnterpriseAllGoodsActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String json = response.body().string();
                System.out.println(TAG + json);
                //Json的解析类对象
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // total is stored before branching so onLoadMore and both labels see
                            // the latest count, even when it is 0.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            // A non-"200" reply must carry a "msg" string; if it is absent,
                            // getString throws and the catch below shows the parse-failure text
                            // instead.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败，请稍后重试";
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
    private boolean isNullorEmpty(String content) {
        return content == null || "".equals(content);
    }
    @Override
    protected void onResume() {
        super.onResume();
        productTypeId = SpUtil.getInstance(EnterpriseAllGoodsActivity.this).getData("typeHomeId","").toString();
        System.out.println("po====="+SpUtil.getInstance(EnterpriseAllGoodsActivity.this).getData("typeHomeName","").toString());
        // The saved value must parse as an int here too, as in main.
        tv_sort.setText(Constant.changeString(Integer.valueOf(productTypeId)));
        if (!typeId.equals(productTypeId)){
            System.out.println("选了其他类，刷新数据");
            typeId = productTypeId;
            int size = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            page =1;
            initData();
        }
    }
}
