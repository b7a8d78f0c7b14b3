/*
 * Shows the results of an image search and lets the user browse, favourite and open matching
 * products. The flow is a chain of calls: main() sets up the views and calls uploadImg, which
 * posts the picture file to the search endpoint and keeps the returned ids and scores. initData
 * then fetches the product records for those ids, and the handler merges records with scores into
 * dataList, which the result list displays. OkHttp callbacks run off the main thread, so they only
 * write shared fields (msg, array, jsonArray, productIdArray, sortArray, total) and post a
 * numbered message; the handler reads those fields on the main thread and updates the UI. Changing
 * the product type from the drawer, or receiving a "search" broadcast, clears the list and runs
 * the whole search again.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ALSearchProductListAdapter;
import hdu.com.rmsearch.adapter.HomeTypeListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.view.LoadMoreWrapper2;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找结果
 */
public class ALSearchProductActivity extends BaseActivity {
    /**
     * Prefix printed before some response bodies in the console output.
     */
    private String TAG = "----------ALSearchProductActivity----------";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ALSearchProductListAdapter adapter;
    private LoadMoreWrapper2 mLoadMoreWrapper;
    /**
     * The same list object is handed to ALSearchProductListAdapter, so adding to or clearing it
     * here changes what the adapter shows once the wrapper is notified.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * msg is written by network callbacks and read by handler case 1 as the toast text. companyId
     * and typeId start as "" but are replaced by intent extras in main(), which are null when the
     * extra is absent.
     */
    private String msg, imgUrl, type, companyId = "", typeId = "";
    private int total;
    private LoadingDialogUtil load;
    private TextView tv_total, tv_score, tv_proName, tv_proNumber, tv_price, tv_proType, tv_state, tv_sort;
    private ImageView camera, url_img, target_img, find, close_dl;
    /**
     * array holds the raw search hits (productId, score, matchedImages), productIdArray their ids
     * in hit order, jsonArray the product records returned for those ids, and sortArray the
     * product-type records for the drawer.
     */
    private JSONArray array, jsonArray, productIdArray, sortArray;
    private RefreshReceiver mReceiver;
    private UserPermissionsPopupWindow popupWindow;
    private DrawerLayout dlShow;
    private final int mRequestCode = 10089;
    private RecyclerView sortRv;
    /**
     * Backing list of HomeTypeListAdapter; handler case 5 appends to it.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();
    private HomeTypeListAdapter typeAdapter;
    /**
     * Index in dataList of the product shown in the detail dialog; -1 until a row is tapped, then
     * moved by the previous/next buttons.
     */
    private int selectedPos = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.alsearch_product_activity;
    }

    /**
     * Reads the query image and search scope from the intent, wires every listener, then starts
     * the image search and the type-list request. The stored typeHomeId is read into typeId before
     * uploadImg runs, because uploadImg sends typeId as productType.
     */
    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("查找结果");
        // The loading dialog opened here stays up until a handler message dismisses it after the
        // search succeeds, fails or finds nothing.
        load = new LoadingDialogUtil(this);
        load.show();
        // Registered at once so a "search" broadcast can restart the search while this screen is
        // open; onDestroy unregisters it.
        mReceiver = new RefreshReceiver();
        registerReceiver();
        Intent intent = getIntent();
        imgUrl = intent.getStringExtra("imgUrl");
        type = intent.getStringExtra("type");
        companyId = getIntent().getStringExtra("companyId");
        typeId = getIntent().getStringExtra("typeId");//大类id
        System.out.println("企业id====" + companyId);
        System.out.println("url====" + imgUrl);
        System.out.println("type====" + type);
        System.out.println("typeId====" + typeId);
        target_img = (ImageView) findViewById(R.id.target_img);//目标图片
        // Rounded-corner options, reused for the query image inside the detail dialog.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(30));
        // Skipping both Glide caches makes Glide read the file at imgUrl again on each load
        // instead of showing a cached bitmap from an earlier photo at the same path.
        Glide.with(this)
                .load(imgUrl)
                .apply(options)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(target_img);
        target_img.setOnClickListener(v -> {
            Intent i = new Intent(this, EnlargeImageActivity.class);
            i.putExtra("url", imgUrl);
            System.out.println("i====" + imgUrl);
            System.out.println("type====" + type);
            startActivity(i);
            //缩放动画
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        });
        find = (ImageView) findViewById(R.id.find);
        // A stored token that is neither empty nor the text "null" counts as logged in; otherwise
        // the user is sent to the login screen. The same check guards the result-item dialog.
        find.setOnClickListener(v -> {
            String userId = (String) SpUtil.getInstance(this).getData("token", "");
            if (!(userId.equals("")) && (userId != null) && (!(userId.equals("null")))) {
                Intent intent1 = new Intent(mContext, PublishPurchaseActivity.class);
                //标识从图像搜索界面跳转
                intent1.putExtra("fromActivity", "1");
                intent1.putExtra("imgUrl", imgUrl);
                startActivity(intent1);
            } else {
                Intent intent1 = new Intent(mContext, LoginActivity.class);
                startActivity(intent1);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        camera = (ImageView) findViewById(R.id.img);//重新拍摄
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        sortRv = (RecyclerView) findViewById(R.id.sortRv);
        dlShow = (DrawerLayout) findViewById(R.id.dlShow);
        close_dl = (ImageView) findViewById(R.id.close_dl);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // The adapter gets the search type, and the RecyclerView is given the LoadMoreWrapper2
        // around it, so list refreshes go through mLoadMoreWrapper.
        adapter = new ALSearchProductListAdapter(this, dataList, type);
        mLoadMoreWrapper = new LoadMoreWrapper2(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        // Pull-to-refresh is switched off; the list reloads only through the type drawer or the
        // "search" broadcast.
        mSwipeRefreshLayout.setEnabled(false);

        // A tap on a result row opens a detail dialog for that row. Each tap inflates a new dialog
        // and reassigns the tv_* and url_img fields, so bindData always writes into the dialog
        // opened last.
        adapter.setOnItemClickListener((v, p) -> {
            String userId = (String) SpUtil.getInstance(this).getData("token", "");
            if (!(userId.equals("")) && (userId != null) && (!(userId.equals("null")))) {
                selectedPos = p;
                //使用LayoutInflater来加载dialog_photo_pro_search布局
                AlertDialog.Builder builder = new AlertDialog.Builder(this);//先得到构造器
                // A null parent means the layout's root parameters are not applied; the dialog
                // gets its size from setView below.
                View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo_pro_search, null, false);
                builder.setView(dialogView);
                tv_score = (TextView) dialogView.findViewById(R.id.score);
                url_img = (ImageView) dialogView.findViewById(R.id.url_img);
                tv_proName = (TextView) dialogView.findViewById(R.id.proName);
                tv_proNumber = (TextView) dialogView.findViewById(R.id.proNumber);
                tv_price = (TextView) dialogView.findViewById(R.id.price);
                tv_proType = (TextView) dialogView.findViewById(R.id.type);
                tv_state = (TextView) dialogView.findViewById(R.id.state);
                ImageView last = dialogView.findViewById(R.id.last);//上一个
                ImageView next = dialogView.findViewById(R.id.next);//下一个
                ImageView collect = dialogView.findViewById(R.id.collect);//收藏
                ImageView iv_close = dialogView.findViewById(R.id.close);//关闭
                ImageView default_img = dialogView.findViewById(R.id.default_img);//默认图片
                LinearLayout ll = dialogView.findViewById(R.id.ll);//整个dialog部分
                // Two-entry image list for the full-screen viewer: index 0 is the query picture
                // and index 1 the current product's matched image. The "pos" extra picks which
                // entry is shown first.
                List<String> path = new ArrayList<>();
                path.add(imgUrl);
                path.add(dataList.get(selectedPos).get("img1Url").toString());
                // Shows the user's own query picture in the dialog so it can be compared with the
                // product image that bindData loads.
                Glide.with(this)
                        .load(imgUrl)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.mipmap.loading_background)
                        .error(R.mipmap.load_fail)
                        .apply(options)
                        .into(default_img);

                url_img.setOnClickListener(v1 -> {
                    Intent intent1 = new Intent(this, FullImageViewActivity.class);
                    intent1.putStringArrayListExtra("path", (ArrayList<String>) path);
                    intent1.putExtra("pos", "1");
                    //缩放动画
                    startActivity(intent1);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                // Fills the dialog for the tapped row; this also sends the details request and
                // scrolls the list to that row.
                bindData(p);

                // Steps back one row. At position 0 it only shows a toast. Otherwise it rebuilds
                // path so the full-screen viewer opens the newly shown product image.
                last.setOnClickListener(v1 -> {
                    if (selectedPos <= 0) {
                        ToastUtils.showShortToastCenter(this, "已经是第一个！");
                    } else {
                        selectedPos--;
                        System.out.println("p==" + selectedPos);
                        path.clear();
                        path.add(imgUrl);
                        path.add(dataList.get(selectedPos).get("img1Url").toString());
                        bindData(selectedPos);
                    }
                });

                // Steps forward one row and rebuilds path in the same way as the previous button.
                next.setOnClickListener(v1 -> {
                    // The upper bound is the last loaded row. For example, 5 loaded rows allow
                    // positions 0 to 4.
                    if (selectedPos >= (dataList.size() - 1)) {
                        ToastUtils.showShortToastCenter(this, "已经是最后一个！");
                    } else {
                        selectedPos++;
                        System.out.println("p==" + selectedPos);
                        path.clear();
                        path.add(imgUrl);
                        path.add(dataList.get(selectedPos).get("img1Url").toString());
                        bindData(selectedPos);
                    }
                });
                // Sends a favourite request for the product currently shown, not for the row first
                // tapped.
                collect.setOnClickListener(v1 -> {
                    //收藏商品
                    collectGoods(dataList.get(selectedPos).get("productId").toString());

                });

                // Tapping the dialog body opens the product details. Enterprise searches go to
                // GoodsDetailsActivity2 with activity "s"; every other type goes to
                // GoodsDetailsActivity3 with activity "search".
                ll.setOnClickListener(v1 -> {
                    if (type.equals("Enterprise")) {
                        Intent intent1 = new Intent(mContext, GoodsDetailsActivity2.class);
                        intent1.putExtra("productId", dataList.get(selectedPos).get("productId").toString());
                        intent1.putExtra("activity", "s");
                        intent1.putExtra("recordState", "N");
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(this, GoodsDetailsActivity3.class);
                        intent1.putExtra("productId", dataList.get(selectedPos).get("productId").toString());
                        intent1.putExtra("activity", "search");
                        intent1.putExtra("recordState", "N");
                        startActivity(intent1);
                    }
                });
                default_img.setOnClickListener(v1 -> {
                    Intent intent1 = new Intent(this, FullImageViewActivity.class);
                    intent1.putStringArrayListExtra("path", (ArrayList<String>) path);
                    intent1.putExtra("pos", "0");
                    //缩放动画
                    startActivity(intent1);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                // The transparent background and zero padding are set on the created dialog before
                // show(), so only the inflated layout is visible.
                AlertDialog dialog = builder.create();
                //设置透明背景
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                //消除边距
                dialog.setView(dialogView, 0, 0, 0, 0);
                dialog.show();
                // Attached after show(); the listener captures this particular dialog instance.
                iv_close.setOnClickListener(v1 -> dialog.dismiss());
            } else {
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);
            }
        });

        //重新拍摄
        camera.setOnClickListener(v -> {
            // The explanation popup is shown first and stays up while the permission request runs;
            // both permission callbacks close it.
            show_permissions();
            startPreviewWithPermission();
        });
        // Opens the type drawer and refreshes the type list so it redraws with the latest data.
        tv_sort.setOnClickListener(v -> {
            dlShow.openDrawer(Gravity.LEFT);
            SoftKeyboardUtil.hideSoftKeyboard(this);
            typeAdapter.notifyDataSetChanged();
        });
        close_dl.setOnClickListener(v -> dlShow.closeDrawers());
        // Replaces the typeId taken from the intent with the stored typeHomeId. Searches, the
        // drawer label and the camera intent all use this stored value.
        typeId = SpUtil.getInstance(this).getData("typeHomeId", "").toString();
        tv_sort.setText(Constant.changeString(Integer.valueOf(typeId)));
        typeAdapter = new HomeTypeListAdapter(sortList, this);
        sortRv.setLayoutManager(new LinearLayoutManager(this));
        sortRv.setAdapter(typeAdapter);
        // Picking a type stores it and sends a "refType" broadcast, then clears the current
        // results and repeats the image search with the new productType. A type id of "999" is
        // stored as "9" in typeHomeId, while typeId itself keeps "999" for this search.
        typeAdapter.setOnItemClickListener((v, p) -> {
            System.out.println("po=====" + p);
            tv_sort.setText(sortList.get(p).get("productTypeName").toString());
            typeId = sortList.get(p).get("productTypeId").toString();
            if (typeId.equals("999")) {
                SpUtil.getInstance(this).saveData("typeHomeId", "9");
            } else {
                SpUtil.getInstance(this).saveData("typeHomeId", typeId);
            }
            //发送类型变更广播
            Intent intent2 = new Intent("refType");
            sendBroadcast(intent2);
            load.show();
            // Resetting the id array and list before uploadImg keeps old results out of the new
            // search, since case 3 appends to dataList.
            productIdArray = new JSONArray();
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            typeAdapter.notifyDataSetChanged();
            uploadImg(imgUrl);
            dlShow.closeDrawers();
        });
        // Starts the search chain (uploadImg, then handler case 4, then initData, then case 3)
        // and, independently, the request that fills the type drawer.
        uploadImg(imgUrl);
        getTypeList();
    }

    /**
     * Fills the open dialog from dataList row p. It reads every field as a string and expects
     * productTypeId and score to parse as numbers.
     */
    private void bindData(int p) {
        // Sends a details request for this product; the response is only printed, so the dialog
        // does not wait for it.
        getData(dataList.get(p).get("productId").toString());
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(30));
        Glide.with(this)
                .load(dataList.get(p).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(options)
                .into(url_img);
        tv_proName.setText(dataList.get(p).get("productName").toString());
        tv_proNumber.setText(dataList.get(p).get("productNumber").toString());
        tv_proType.setText(Constant.changeString(Integer.valueOf
                (dataList.get(p).get("productTypeId").toString())));
        System.out.println("==============" + dataList.get(p).get("shortageFlag").toString());
        // Only "N" is shown as on sale; any other value, including the "" that optString gives for
        // a missing field, is shown as out of stock.
        if (dataList.get(p).get("shortageFlag").toString().equals("N")) {
            tv_state.setText("在售");
            tv_state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
        } else {
            tv_state.setText("缺货");
            tv_state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        }

        // An empty price, or one that is zero or negative, shows as no quote. Otherwise the price
        // is cut to two decimals without rounding up, e.g. "12.349" with currency "USD" shows "USD
        // 12.34".
        if (!(dataList.get(p).get("unitPrice").toString()).equals("")) {
            BigDecimal b = new BigDecimal(dataList.get(p).get("unitPrice").toString());
            if (b.compareTo(new BigDecimal(0)) <= 0) {
                tv_price.setText("暂无报价");
            } else {
                tv_price.setText(dataList.get(p).get("valuationCurrency").toString() + " " + b.setScale(2, BigDecimal.ROUND_DOWN));
            }
        } else {
            tv_price.setText("暂无报价");
        }
        // The score is taken as a fraction and shown as a percentage rounded half-up to two
        // decimals, e.g. 0.87654 becomes 87.654, which shows as "87.65%".
        BigDecimal b = new BigDecimal(dataList.get(p).get("score").toString());
        System.out.println("b===" + b);
        String value = b.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toString();
        tv_score.setText("相似度: " + value + "%");
        // Keeps the list behind the dialog in step with the product being viewed.
        mRecyclerView.smoothScrollToPosition(selectedPos);
    }

    /**
     * Posts the product id, user id and token to the details endpoint. The parameter is a product
     * id despite its name. Both the success and failure callbacks only log.
     */
    public void getData(String typeId) {
        String userId = (String) SpUtil.getInstance(this).getData("userId", "");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("productId", typeId);
            jsonObject.put("source", "android");
            jsonObject.put("recordState", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product/productImageSearchDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        HTTPSUtils u = new HTTPSUtils(this);
        u.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG + str);
            }
        });
    }

    /**
     * Asks for camera and storage permissions and, if they are granted, opens CameraActivity to
     * take a new query photo. The current type, companyId and typeId are passed on so the next
     * search keeps the same scope.
     */
    private void startPreviewWithPermission() {
        // 申请相机和存储权限
        requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {

            @Override
            public void granted() {
                closeCusPop();

                //照相的临时目录
                AppConfig.checkFile();
                // AppConfig.checkFile() is called before the path is read so that the temporary
                // photo location can exist before the File check.
                String CAMERA_IMAGE_PATH = AppConfig.CAMERA_IMAGE_PATH;
                File CAMERA_IMAGE_FILE = new File(CAMERA_IMAGE_PATH);

                //拍照临时目录未生成时再创建一次，生成后才打开相机
                if (!CAMERA_IMAGE_FILE.exists()) {
                    // If the folder is still missing, creation is tried once more and the camera
                    // opens only when that succeeds; otherwise nothing happens.
                    AppConfig.checkFile();
                    if (CAMERA_IMAGE_FILE.exists()) {
                        Intent intent = new Intent(ALSearchProductActivity.this, CameraActivity.class);
                        intent.putExtra("mSwitch", "1");
                        intent.putExtra("type", type);
                        intent.putExtra("companyId", companyId);
                        intent.putExtra("typeId", typeId);
                        startActivity(intent);
                    }
                } else {
                    // Any exception from starting the camera is caught and dropped, so the tap
                    // simply has no effect.
                    try {
                        Intent intent = new Intent(ALSearchProductActivity.this, CameraActivity.class);
                        intent.putExtra("mSwitch", "1");
                        intent.putExtra("type", type);
                        intent.putExtra("companyId", companyId);
                        intent.putExtra("typeId", typeId);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }

            // Denial closes the explanation popup and only shows a long toast; the camera is not
            // opened.
            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(ALSearchProductActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The message joins the camera and photo permission texts from Constant with a blank line
     * between them.
     */
    public void show_permissions() {
        String msg = Constant.camera + "\n\n" + Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, msg);
        // This inflated layout is never attached to the screen; it serves only as the anchor that
        // showAtLocation requires for the popup.
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);//显示popupWindow
    }

    /**
     * Safe to call when no popup was shown, since it checks for null before dismissing.
     */
    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * finish() after the base handling makes sure the screen closes when the back control is used.
     */
    @Override
    public void backClick(View view) {
        super.backClick(view);
        finish();
    }

    /*
     * 收藏商品
     * */
    public void collectGoods(String productId) {
        // Posts a favourite request with pfState "Y". On an HTTP success the server's msg is shown
        // through handler case 1. On a network failure a fixed retry message is shown; a body that
        // does not parse is only logged.
        String userId = (String) SpUtil.getInstance(this).getData("userId", "");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("productId", productId);
            jsonObject.put("pfState", "Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product-favorites/addCancelProductFavorites")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        HTTPSUtils u = new HTTPSUtils(this);
        u.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // A non-2xx reply whose body still parses shows nothing.
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the local file at imgUrl as a multipart form and asks for up to 100 matches of type
     * typeId. Only a body code of "200" counts as success; the HTTP status is not checked.
     */
    private void uploadImg(String imgUrl) {
        String userId = (String) SpUtil.getInstance(this).getData("userId", "");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        //创建File对象
        File file = new File(imgUrl);
        // imgUrl is treated as a local file path here, while Glide loads the same string as an
        // image source.
        System.out.println("--------------file--------------" + file);
        //创建RequestBody,用于封装请求体
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        // 使用 MultipartBody.Builder 创建多部分请求体
        System.out.println("type===========" + type);
        System.out.println("typeId===========" + typeId);
        RequestBody requestBody;
        // Enterprise searches also send the token, the user id and enterpriseId=companyId; other
        // types send only num, productType and the file.
        if (type.equals("Enterprise")) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM) // 设置请求类型为表单类型
                    .addFormDataPart("token", token)
                    .addFormDataPart("lastModifyUserId", userId)
                    .addFormDataPart("enterpriseId", companyId)
                    .addFormDataPart("num", "100")
                    .addFormDataPart("productType", typeId)
                    .addFormDataPart("file", file.getName(), fileBody) // 添加图片文件
                    .build();
        } else {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM) // 设置请求类型为表单类型
                    .addFormDataPart("num", "100")
                    .addFormDataPart("productType", typeId)
                    .addFormDataPart("file", file.getName(), fileBody) // 添加图片文件
                    .build();
        }
        System.out.println("requestBody===" + requestBody);
        //创建一个Request，其中包含请求的url、请求方式和请求体（也就是参数部分）
        Request request = new Request.Builder()
                .url("https://api.shop.example/product/aLiProductImageSearch")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("token111111111111============" + (token.isEmpty() ? "" : "***"));
        HTTPSUtils u = new HTTPSUtils(this);
        // Callbacks run on an OkHttp worker thread, so the results are stored in fields and handed
        // on as handler messages.
        u.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getString("code").toString().equals("200")) {
                        // An empty data array leads to handler case 2, which shows the no-results
                        // state instead of calling initData.
                        if (jsonObject.getJSONArray("data").length() < 1) { //没有搜索结果
                            handler.sendEmptyMessage(2);
                        } else {
                            // Keeps the full hit list for case 3, which looks up each product's
                            // score and matched image field in it. Only the ids go on to initData.
                            array = jsonObject.getJSONArray("data");
                            productIdArray = new JSONArray();
                            for (int i = 0; i < array.length(); i++) {
                                productIdArray.put(array.getJSONObject(i).getString("productId"));
                            }
                            // The follow-up request is started from the handler rather than from
                            // here, so initData runs on the main thread.
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        msg = jsonObject.getString("msg");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Posts the ids collected by uploadImg and stores the returned records and total for handler
     * case 3. Unlike the other requests it sends no token header. It is only called from handler
     * case 4, after productIdArray is filled.
     */
    public void initData() {
        String userId = (String) SpUtil.getInstance(this).getData("userId", "");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        System.out.println("产品集合id============" + productIdArray);
        try {
            jsonObject.put("productIdList", productIdArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("产品id请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());

        Request request = new Request.Builder()
                .url("https://api.shop.example/product/aLiProductImageSearchList")
                .post(body)
                .build();
        HTTPSUtils u = new HTTPSUtils(this);
        u.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            total = (jsonObject.getJSONObject("data").getInt("total"));
                            // The records are copied by re-parsing their text, so jsonArray does
                            // not share the parsed response object.
                            jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                            handler.sendEmptyMessage(3);
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


    /*
     * 获取搜索商品类型列表
     * */
    public void getTypeList() {
        // Requests the first 20 searchable product types for the drawer. A total above zero leads
        // to case 5; a zero total or a non-200 code leads to case 1. Network and parse failures
        // are only logged.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "1");
            jsonObject.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        HTTPSUtils u = new HTTPSUtils(this);
        u.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("商品类型列表====" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            int total = (jsonObject.getJSONObject("data").getInt("total"));
                            if (total > 0) { //返回了商品搜索类型列表
                                sortArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(5);
                            } else {
                                // msg is not set on this path, so case 1 shows whatever text an
                                // earlier request left in the field.
                                handler.sendEmptyMessage(1);
                            }
                        } else {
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
     * A Handler made during field setup is tied to the main thread's looper, so handleMessage runs
     * on the UI thread. Message numbers: 1 toast of msg, 2 no results, 3 product records ready, 4
     * ids ready, 5 type list ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://显示提示信息
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ALSearchProductActivity.this, ALSearchProductActivity.this.msg);
                    break;

                case 2://没有搜索结果
                    // State 3 carries imgUrl; the same state is used at the end of case 3 when
                    // every match has been loaded.
                    mLoadMoreWrapper.setLoadStateNotify(3, imgUrl);
                    tv_total.setVisibility(View.GONE);
                    load.dismiss();
                    break;

                case 3://有新数据
                    // Turns each product record into a map for the adapter. Fields read with
                    // optString become "" when missing, while a missing productId or productName
                    // throws and leaves that map partly filled.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> item = new HashMap<>();
                        try {
                            item.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            item.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            item.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            item.put("unitPrice", jsonArray.getJSONObject(i).optString("unitPrice"));
                            item.put("shortageFlag", jsonArray.getJSONObject(i).optString("shortageFlag"));
                            item.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            item.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            // The record's productType is stored under productTypeId, which
                            // bindData passes to Constant.changeString.
                            item.put("productTypeId", jsonArray.getJSONObject(i).optString("productType"));
                            // The score and image are found by matching productId against the raw
                            // hits in array. When several hits share an id, the last one wins;
                            // with no match, score is never set and img stays "".
                            String img = "";
                            for (int j = 0; j < array.length(); j++) {
                                if (jsonArray.getJSONObject(i).getString("productId").equals(array.getJSONObject(j).getString("productId"))) {
                                    item.put("score", array.getJSONObject(j).getString("score"));
                                    img = array.getJSONObject(j).optString("matchedImages");
                                }
                            }
                            // The hit's matchedImages value is used as the field name to read from
                            // the product record. If no hit matched, optString("") returns "".
                            item.put("img1Url", jsonArray.getJSONObject(i).optString(img));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The total label and dismissal are repeated for every record; this has an
                        // effect only when there is at least one record.
                        dataList.add(item);
                        tv_total.setText("搜索到" + total + "条与所选图片相似数据");
                        tv_total.setVisibility(View.VISIBLE);
                        load.dismiss();
                    }
                    //按相似度从高到低排序
                    Collections.sort(dataList, new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> m1, Map<String, Object> m2) {
                            //排序的规则
                            Double a = Double.parseDouble(m1.get("score").toString());
                            // Descending order comes from comparing b with a, e.g. scores 0.75 and
                            // 0.91 give 0.91 first. The comparison parses every map's score, so
                            // each map must hold a numeric score.
                            Double b = Double.parseDouble(m2.get("score").toString());
                            return b.compareTo(a);
                        }
                    });
                    System.out.println("dataList====" + dataList);
                    System.out.println("s====" + array);
                    System.out.println("total====" + total);
                    System.out.println("dataList.size()====" + dataList.size());
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // State 2 is chosen only when the reported total is smaller than the number of
                    // loaded rows. Otherwise, e.g. total 100 with 100 rows, it is state 3, the
                    // same one used for no results.
                    if ((Integer.valueOf(total)) < dataList.size()) {
                        mLoadMoreWrapper.setLoadStateNotify(2, "");
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3, imgUrl);
                    }
                    break;

                case 4://产品id获取成功
                    // Starts the second request with the productIdArray just filled by uploadImg.
                    initData();
                    break;

                case 5://商品搜索类型列表
                    // Appends to sortList without clearing it first, so each call adds the types
                    // again.
                    for (int i = 0; i < sortArray.length(); i++) {
                        Map<String, Object> item = new HashMap<>();
                        try {
                            item.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            item.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            item.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(item);
                    }
                    typeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Listens only for the "search" action; the "refType" broadcast this screen sends is not in
     * the filter.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("search");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Repeats the search when another screen broadcasts "search". It reloads the type from
     * typeHomeId, updates the drawer label, clears the results and calls uploadImg with the same
     * image.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            // Because the filter holds only "search", that is the only action that reaches this
            // switch.
            switch (action) {
                case "search":
                    System.out.println("接受广播------------------");
                    // The stored value must parse as an Integer for the label; it is also used as
                    // the next search's productType.
                    typeId = SpUtil.getInstance(ALSearchProductActivity.this).getData("typeHomeId", "").toString();
                    tv_sort.setText(Constant.changeString(Integer.valueOf(typeId)));
                    productIdArray = new JSONArray();
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    uploadImg(imgUrl);
                    break;
            }
        }
    }

    /**
     * Matches the registration in main(), so the receiver stops calling into this activity once it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
