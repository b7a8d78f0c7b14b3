/*
 * Finds products in the enterprise product library that look like a query image, which arrives
 * through the intent as a file path. The image is uploaded as a multipart search, and the product
 * ids and scores that come back are sent in a second request for the full product records. Each
 * network callback stores its result in a shared field (array, productIds, jsonArray, sortArray,
 * total, msg) before it posts a numbered message, so the handler can read that field on the main
 * thread. A drawer of product categories reruns the whole search. Tapping a row opens a dialog
 * whose arrows step through the results.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import hdu.com.rmsearch.adapter.ProLibraryTypeListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.view.LoadMoreWrapper2;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProLibrarySearchActivity extends BaseActivity {
    private RecyclerView mRecyclerView;                          //列表
    private LoadMoreWrapper2 mLoadMoreWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String TAG = "----------ProLibrarySearchActivity----------";
    private final int mRequestCode = 10089;
    private ALSearchProductListAdapter adapter;
    /**
     * Rows of the result list. The adapter holds this same list object, so the code changes it in
     * place and then notifies the wrapper instead of replacing it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private String msg, type;
    /**
     * array holds the raw search hits with productId and score, productIds the ids sent to the
     * record request, jsonArray the records, and sortArray the categories. Each is written on a
     * network thread before its message is posted.
     */
    private JSONArray array, productIds, jsonArray, sortArray;
    private String imgUrl;
    private ImageView target_img, find, camera, close_dl;                //图片url,发布采购
    private TextView tv_total, tv_sort;                              //结果数量,筛选分类
    private RecyclerView sortRv;                                     //分类列表
    private List<Map<String, Object>> sortList = new ArrayList<>();  //分类集合
    private DrawerLayout dlShow;                                      //侧滑
    private ProLibraryTypeListAdapter typeAdapter;
    private LoadingDialogUtil load;
    /**
     * total is the server's record count kept as text. The handler parses it and compares it with
     * the number of loaded rows.
     */
    private String companyId = "", typeId, total = "";
    /**
     * Index into dataList of the row the detail dialog shows. It is -1 until a row is tapped, and
     * the previous and next buttons then move it.
     */
    private int selectedPosition = -1;                                  //选中的位置
    /**
     * These views belong to the most recently opened dialog. bindData writes into them, so it may
     * only run after a dialog has set them.
     */
    private TextView tv_score, tv_proName, tv_proNumber, tv_price, tv_proType, tv_state;
    private ImageView url_img;
    private UserPermissionsPopupWindow popupWindow;
    @Override
    protected int getLayoutId() {
        return R.layout.prolibrarysearch_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("产品库查找结果");
        load = new LoadingDialogUtil(this);
        // The loading dialog stays up until the handler receives message 1, 2 or 3.
        load.show();

        Intent intent = getIntent();
        imgUrl = intent.getStringExtra("imgUrl");
        type = intent.getStringExtra("type");
        companyId = getIntent().getStringExtra("companyId");
        typeId = getIntent().getStringExtra("typeId");
        System.out.println("企业id====" + companyId);
        System.out.println("url====" + imgUrl);
        System.out.println("typeId====" + typeId);
        target_img = findViewById(R.id.target_img);
        //圆角图片
        RequestOptions requestOptions2 = new RequestOptions().transform(new RoundedCorners(30));
        Glide.with(this).load(imgUrl).apply(requestOptions2).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE) //去除缓存
                .into(target_img);
        target_img.setOnClickListener(v -> {
            Intent intent1 = new Intent(ProLibrarySearchActivity.this, EnlargeImageActivity.class);
            intent1.putExtra("url", imgUrl);
            startActivity(intent1);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        camera = findViewById(R.id.img);
        tv_total = findViewById(R.id.tv_total);
        tv_sort = findViewById(R.id.tv_sort);
        sortRv = findViewById(R.id.sortRv);
        dlShow = findViewById(R.id.dlShow);
        close_dl = findViewById(R.id.close_dl);
        find = findViewById(R.id.find);
        // Publishing a purchase needs a login. With an empty or "null" stored token the user goes
        // to login; otherwise the purchase screen gets fromActivity "3" and the query image.
        find.setOnClickListener(v -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
            if (token.equals("") || token == null || token.equals("null")) {
                startActivity(new Intent(mContext, LoginActivity.class));
                return;
            } else {
                Intent intent1 = new Intent(mContext, PublishPurchaseActivity.class);
                intent1.putExtra("fromActivity", "3");
                intent1.putExtra("imgUrl", imgUrl);
                startActivity(intent1);
            }

        });

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));//此处设置了一个颜色, 有时间的小伙伴可以换换其它颜色
        // The adapter gets the shared list and the type from the intent. LoadMoreWrapper2 wraps it
        // and is the RecyclerView's adapter, so change notifications go to the wrapper.
        adapter = new ALSearchProductListAdapter(ProLibrarySearchActivity.this, dataList, type);
        mLoadMoreWrapper = new LoadMoreWrapper2(adapter);  //初始化下拉加载 listview的adapter
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));  //设置rv的layoutManager 这个就直接在xml中设置也行
        mRecyclerView.setAdapter(mLoadMoreWrapper);  //设置rv的adapter
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        //不设置下拉刷新
        mSwipeRefreshLayout.setEnabled(false);
        // A tap opens a dialog that compares the query image with the product's image. The
        // dialog's views are stored in fields so that bindData and the previous and next buttons
        // can refill them for other rows.
        adapter.setOnItemClickListener((view, position) -> {
            selectedPosition = position;
            AlertDialog.Builder builder = new AlertDialog.Builder(ProLibrarySearchActivity.this);
            View dialogView = LayoutInflater.from(ProLibrarySearchActivity.this).inflate(R.layout.dialog_photo_pro_search2, null, false);
            builder.setView(dialogView);
            tv_score = dialogView.findViewById(R.id.score);
            ImageView close = dialogView.findViewById(R.id.close);
            ImageView default_img = dialogView.findViewById(R.id.default_img);
            url_img = dialogView.findViewById(R.id.url_img);
            tv_proName = dialogView.findViewById(R.id.proName);
            tv_proNumber = dialogView.findViewById(R.id.proNumber);
            tv_price = dialogView.findViewById(R.id.price);
            tv_proType = dialogView.findViewById(R.id.type);
            tv_state = dialogView.findViewById(R.id.state);
            ImageView last = dialogView.findViewById(R.id.last);
            ImageView next = dialogView.findViewById(R.id.next);
            LinearLayout ll = dialogView.findViewById(R.id.ll);
            // imageList holds the query image first and the product image second, so pos "0" and
            // "1" in the full image viewer pick one of them. The navigation buttons rebuild the
            // list for each row.
            List<String> imageList = new ArrayList<>();
            imageList.add(imgUrl);
            imageList.add(dataList.get(position).get("img1Url").toString());
            //圆角图片
            Glide.with(this).load(imgUrl).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE) //去除缓存
                    .placeholder(R.mipmap.loading_background)
                    .error(R.mipmap.load_fail)
                    .apply(requestOptions2)
                    .into(default_img);
            url_img.setOnClickListener(v -> {
                Intent intent2 = new Intent(ProLibrarySearchActivity.this, FullImageViewActivity.class);
                intent2.putStringArrayListExtra("path", (ArrayList<String>) imageList);
                intent2.putExtra("pos", "1");
                startActivity(intent2);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            });
            // Uses selectedPosition, not the tapped position, so the details opened are for
            // whichever row the arrows last reached.
            ll.setOnClickListener(v -> {
                Intent intent1 = new Intent(ProLibrarySearchActivity.this, ProductDetailsActivity.class);
                intent1.putExtra("productId", dataList.get(selectedPosition).get("productId").toString());
                mContext.startActivity(intent1);
            });
            default_img.setOnClickListener(v -> {
                Intent intent2 = new Intent(ProLibrarySearchActivity.this, FullImageViewActivity.class);
                intent2.putStringArrayListExtra("path", (ArrayList<String>) imageList);
                intent2.putExtra("pos", "0");
                startActivity(intent2);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            });
            bindData(position);
            // Steps back one row, for example from row 3 to row 2. At row 0 it only shows a toast.
            last.setOnClickListener(v -> {
                int p = selectedPosition;
                if (p <= 0) {
                    ToastUtils.showShortToastCenter(this, "已经是第一个！");
                } else {
                    p--;
                    selectedPosition = p;
                    System.out.println("p==" + p);
                    imageList.clear();
                    imageList.add(imgUrl);
                    imageList.add(dataList.get(p).get("img1Url").toString());
                    bindData(p);
                }
            });
            next.setOnClickListener(v -> {
                // The upper bound is the last loaded row. For example, 5 loaded rows allow
                // positions 0 to 4.
                if (selectedPosition >= dataList.size() - 1) {
                    ToastUtils.showShortToastCenter(this, "已经是最后一个！");
                } else {
                    int p = selectedPosition;
                    p++;
                    selectedPosition = p;
                    System.out.println("p==" + p);
                    imageList.clear();
                    imageList.add(imgUrl);
                    imageList.add(dataList.get(p).get("img1Url").toString());
                    bindData(p);
                }
            });
            //显示提示和点击的对话框
            final AlertDialog dialog = builder.create();
            // The transparent window background lets only the custom layout's own drawable show.
            // setView with zero spacing removes the dialog padding around it.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.show();
            close.setOnClickListener(v -> dialog.dismiss());
        });
        // The explanation popup is shown first. The permission callback closes it whether access
        // is granted or denied.
        camera.setOnClickListener(v -> {
            show_permissions();
            startPreviewWithPermission();
        });
        tv_sort.setOnClickListener(v -> {
            dlShow.openDrawer(Gravity.LEFT);
            //隐藏软键盘
            SoftKeyboardUtil.hideSoftKeyboard(this);
        });
        close_dl.setOnClickListener(v -> {
            dlShow.closeDrawers();
        });
        // The stored category id replaces the typeId read from the intent, so the first upload
        // sends the stored category. The sort label is derived from that id through
        // Constant.changeString.
        typeId = MySharedPreferences.SpUtil.getInstance(this).getData("typeProLibraryId", "").toString();
        tv_sort.setText(Constant.changeString(Integer.valueOf(typeId)));
        typeAdapter = new ProLibraryTypeListAdapter(sortList, this);
        sortRv.setLayoutManager(new LinearLayoutManager(this));
        sortRv.setAdapter(typeAdapter);
        // Choosing a category clears the results and runs the whole search again with the new
        // typeId. The id "999" is stored as "9", so the next time this screen opens it starts from
        // "9", while this search still sends "999".
        typeAdapter.setOnItemClickListener((view, position) -> {
            System.out.println("po=====" + position);
            tv_sort.setText(sortList.get(position).get("productTypeName").toString());
            typeId = sortList.get(position).get("productTypeId").toString();
            if (typeId.equals("999")) {
                MySharedPreferences.SpUtil.getInstance(this).saveData("typeProLibraryId", "9");
            } else {
                MySharedPreferences.SpUtil.getInstance(this).saveData("typeProLibraryId", typeId);
            }
            load.show();
            // Clearing before the reload keeps hits from the old category out of the new results.
            // The wrapper is notified at once, so the list empties while the upload runs.
            productIds = new JSONArray();
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            //上传图片获取产品id集合
            uploadImg(imgUrl);
            dlShow.closeDrawers();
        });
        //上传图片获取产品id集合
        uploadImg(imgUrl);
        //获取商品类型
        getTypeList();
    }

    /**
     * Fills the dialog views from the given row of dataList and then scrolls the list to
     * selectedPosition. Every caller passes the same value for both.
     */
    private void bindData(int position) {
        RequestOptions requestOptions2 = new RequestOptions().transform(new RoundedCorners(30));
        Glide.with(this).load(dataList.get(position).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(requestOptions2).into(url_img);
        tv_proName.setText(dataList.get(position).get("productName").toString());
        tv_proNumber.setText(dataList.get(position).get("productNumber").toString());
        tv_proType.setText(Constant.changeString(Integer.valueOf(dataList.get(position).get("productTypeId").toString())));
        System.out.println("==============" + dataList.get(position).get("shortageFlag").toString());
        // The stored inventory text must be numeric for BigDecimal to parse it.
        BigDecimal bigDecimal = new BigDecimal(dataList.get(position).get("inventoryQuantity").toString());
        // Status rule: when shortageFlag is "N", stock decides, so zero or less shows out of stock
        // in gray and more shows on sale. Any other flag shows the item as displayed out of stock,
        // whatever the stock.
        if (dataList.get(position).get("shortageFlag").equals("N")) {
            if (bigDecimal.compareTo(new BigDecimal(0)) <= 0) {
                tv_state.setText("缺货");
                tv_state.setTextColor(mContext.getResources().getColor(R.color.gray1));
            } else {
                tv_state.setText("在售");
                tv_state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }
        } else {
            tv_state.setText("对外显示缺货");
            tv_state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        }
        // Price rule: an empty price, or one not above zero, shows no quote. Otherwise the
        // currency is followed by the price cut to two decimals without rounding, e.g. CNY and
        // 12.349 give "CNY 12.34".
        if (!dataList.get(position).get("unitPrice").toString().equals("")) {
            BigDecimal bigDecimal3 = new BigDecimal(dataList.get(position).get("unitPrice").toString());
            if (bigDecimal3.compareTo(new BigDecimal(0)) <= 0) {
                tv_price.setText("暂无报价");
            } else {
                tv_price.setText(dataList.get(position).get("valuationCurrency").toString() + " " + bigDecimal3.setScale(2,BigDecimal.ROUND_DOWN));
            }
        } else {
            tv_price.setText("暂无报价");
        }
        // The score is a fraction shown as a percentage rounded half up to two places, e.g.
        // 0.87656 becomes 87.66.
        BigDecimal b = new BigDecimal(dataList.get(position).get("score").toString());
        System.out.println("b===" + b);
        String s = b.multiply(new BigDecimal(100)).setScale(2,BigDecimal.ROUND_HALF_UP).toString();

        tv_score.setText("相似度: " + s + "%");
        mRecyclerView.smoothScrollToPosition(selectedPosition);
    }

    /**
     * Closes the screen after the base class has handled the back tap.
     */
    @Override
    public void backClick(View v) {
        super.backClick(v);
        finish();
    }

    /**
     * The handler is built while the activity is constructed, so it uses that thread's looper and
     * runs these cases on the main thread. The network callbacks post to it: 1 is an error toast
     * with msg, 2 is no hits, 3 is records ready, 4 is ids ready for the record request, and 5 is
     * categories ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //错误
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProLibrarySearchActivity.this, ProLibrarySearchActivity.this.msg);
                    break;
                case 2: //返回产品id集合为空
                    // With no hits, the list state is set to 3 with the query image and the count
                    // reads zero.
                    mLoadMoreWrapper.setLoadStateNotify(3, imgUrl);
                    total = "0";
                    tv_total.setText("搜索到" + total + "条与所选图片相似数据");
                    load.dismiss();
                    break;
                case 3:
                    //解析数据
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            maps.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            maps.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            maps.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            maps.put("unitPrice", jsonArray.getJSONObject(i).optString("unitPrice"));
                            maps.put("shortageFlag", jsonArray.getJSONObject(i).optString("shortageFlag"));
                            maps.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            maps.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            maps.put("productTypeId", jsonArray.getJSONObject(i).optString("productType"));
                            String matchedImages = "";
                            // The score and the image field name come from the search hit with the
                            // same productId. If several hits match, the last one wins.
                            for (int j = 0; j < array.length(); j++) {
                                if (jsonArray.getJSONObject(i).getString("productId").equals(array.getJSONObject(j).getString("productId"))) {
                                    maps.put("score", array.getJSONObject(j).getString("score"));
                                    matchedImages = array.getJSONObject(j).optString("matchedImages");
                                }
                            }
                            // matchedImages names a field of the record, and that field's value
                            // becomes the row's image.
                            maps.put("img1Url", jsonArray.getJSONObject(i).optString(matchedImages));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(maps);
                        tv_total.setText("搜索到" + total + "条与所选图片相似数据");
                        tv_total.setVisibility(View.VISIBLE);
                        load.dismiss();
                    }
                    //排序
                    Collections.sort(dataList, (o1, o2) -> {
                        Double chatClick1 = Double.parseDouble(o1.get("score").toString());
                        Double chatClick2 = Double.parseDouble(o2.get("score").toString());
                        return chatClick2.compareTo(chatClick1);
                    });

                    System.out.println("dataList====" + String.valueOf(dataList));
                    System.out.println("s====" + String.valueOf(array));
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // When the server total is below the row count, state 2 is set; otherwise
                    // state 3 is set with the query image. For example, total "8" with 8 rows
                    // gives state 3.
                    if (Integer.valueOf(total) < dataList.size()) {
                        mLoadMoreWrapper.setLoadStateNotify(2, "");
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3, imgUrl);
                    }
                    break;
                case 4:
                    // The ids are ready, so the record request starts here on the main thread. Its
                    // callback then runs on a network thread.
                    initData();
                    break;
                case 5:
                    // Appends to sortList without clearing it. getTypeList runs only once, from
                    // main.
                    for (int i = 0; i < sortArray.length(); i++) {
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            maps.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            maps.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            maps.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(maps);
                    }
                    typeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Requests camera and storage access. On success it opens the camera screen, and on refusal it
     * shows a toast. Either outcome first closes the explanation popup.
     */
    private void startPreviewWithPermission() {
        requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                closeCusPop();
                // checkFile runs, and if the capture path still doesn't exist it runs again. The
                // camera opens only if the path exists after that second run, so with no path
                // nothing starts.
                AppConfig.checkFile();
                String cameraPath = AppConfig.CAMERA_IMAGE_PATH;
                File captureFile = new File(cameraPath);

                if (!captureFile.exists()) {
                    AppConfig.checkFile();
                    if (captureFile.exists()) {
                        Intent intent = new Intent(ProLibrarySearchActivity.this, CameraActivity.class);
                        // The camera screen gets mSwitch "1", the current type and companyId "0".
                        intent.putExtra("mSwitch", "1");
                        intent.putExtra("type", type);
                        intent.putExtra("companyId", "0");
                        startActivity(intent);
                    }
                } else {
                    try {
                        Intent it = new Intent(ProLibrarySearchActivity.this, CameraActivity.class);
                        it.putExtra("mSwitch", "1");
                        it.putExtra("type", type);
                        it.putExtra("companyId", "0");
                        startActivity(it);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(ProLibrarySearchActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the permission explanation from the camera and photo texts and shows it at the top of
     * the screen. The inflated fragment_home view serves only as the anchor for showAtLocation.
     */
    public void show_permissions() {
        String contents = Constant.camera + "\n\n" + Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, contents);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /**
     * Dismisses the explanation popup if one was shown. Both permission outcomes call it.
     */
    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * Uploads the query image as a multipart form with the token, the user id, a result count of
     * 100 and the current typeId. It then posts 2 for no hits, 4 after filling productIds, or 1
     * after setting msg.
     */
    private void uploadImg(String imgUrl) {
        // This block only reads and prints the file size. An IOException is printed and the upload
        // still goes ahead.
        try {
            FileInputStream fis2 = new FileInputStream(new File(imgUrl));
            long len2 = fis2.available();
            System.out.println("imageUrl======" + len2);
            fis2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        final String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        File file = new File(imgUrl);
        System.out.println("--------------file--------------" + file);
        // The image goes in as the form part named "file", under its own file name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

        //用这个对象携带图片数据以及对应的信息
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("lastModifyUserId", userId)
                //返回数量
                .addFormDataPart("num", "100")
                .addFormDataPart("productType", typeId)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        System.out.println("requestBody===" + requestBody);
        // The token is sent twice, as a form field and in a token header prefixed with "Bearer".
        Request request = new Request.Builder().url("https://api.shop-service.example/product/aLiEnterpriseProductImageSearch").post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        // The call runs asynchronously; a failure or an unreadable reply posts code 1 with a
        // message.
        new HTTPSUtils(ProLibrarySearchActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str===============" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Only a "200" code in the body counts as success. The HTTP status is not
                    // checked here, unlike in initData.
                    if (jsonObject.getString("code").toString().equals("200")) {
                        // An empty data array posts 2, so the record request never starts.
                        if (jsonObject.getJSONArray("data").length() < 1) {
                            handler.sendEmptyMessage(2);
                        } else {
                            array = jsonObject.getJSONArray("data");
                            productIds = new JSONArray();
                            // Collects each hit's productId in order, while array keeps the scores
                            // for the handler to join later.
                            for (int i = 0; i < array.length(); i++) {
                                productIds.put(array.getJSONObject(i).getString("productId"));
                            }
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
     * Sends the collected productIds as productIdList in a JSON body. A "200" reply stores total
     * and the records and posts 3; any other reply posts 1 with msg set.
     */
    public void initData() {
        final String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        final String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //创建一个大的JSON对象
        JSONObject hjson = new JSONObject();
        try {
            hjson.put("lastModifyUserId", userId);
            hjson.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("产品集合id============" + productIds);
        try {
            hjson.put("productIdList", productIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建一个RequestBody(参数1：数据类型 参数2传递的json串)
        RequestBody requestBody = RequestBody.create(JSON, hjson.toString());
        Request request = new Request.Builder()
                .url("https://api.shop-service.example/product/aLiEnterpriseProductImageSearchList")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(ProLibrarySearchActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println(TAG + str);

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The body is parsed before the status is checked. A non-JSON error body
                    // therefore lands in the catch and shows the parse message, while a JSON body
                    // with a failing status shows the network message.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            total = jsonObject.getJSONObject("data").getString("total");
                            // The records are copied by reparsing their text, so jsonArray is a
                            // separate array from the reply.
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
     * 商品类型列表获取
     * */
    public void getTypeList() {
        // Fetches the product types for the drawer; a success posts code 5, even with no types.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //创建一个大的JSON对象
        JSONObject hjson = new JSONObject();
        // Requests page 1 with a page size of 20.
        try {
            hjson.put("page", "1");
            hjson.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + hjson);
        //创建一个RequestBody(参数1：数据类型 参数2传递的json串)
        RequestBody requestBody = RequestBody.create(JSON, hjson.toString());
        // This request carries no token, either as a header or in the body.
        Request request = new Request.Builder()
                .url("https://api.shop-service.example/product-type/findSearchProductTypeList")
                .post(requestBody)
                .build();

        new HTTPSUtils(ProLibrarySearchActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only printed and no message is posted, so the drawer stays empty
                // and the loading dialog is left as it is.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("商品类型列表====" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // A zero total fills the drawer with an empty list.
                            if (jsonObject.getJSONObject("data").getInt("total") > 0) {
                                sortArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(5);
                            } else {
                                sortArray = new JSONArray();
                                handler.sendEmptyMessage(5);
                            }
                        } else {
                            // A code other than "200" is only printed, and a failing HTTP status
                            // does nothing at all.
                            System.out.println("商品类型列表获取失败====" + jsonObject.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
