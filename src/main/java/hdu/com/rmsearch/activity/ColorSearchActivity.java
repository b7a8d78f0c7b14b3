/*
 * Lets a user pick a target color from a color picker dialog, a color library dialog or a "color"
 * broadcast that carries a color value and a Lab triple, then searches a paged product list for
 * similar colors. Each color source writes mColor, csState and colorType. The picker and broadcast
 * paths also store transformed Lab numbers in the shared jsonObject, which initData later fills
 * with page, size, color and type fields and posts. Network callbacks run off the main thread and
 * pass results to the handler, which appends rows, toggles the empty view and turns loadMore back
 * on. Tapping a row opens a dialog that walks dataList with last and next buttons, and it fetches
 * the next page when it reaches the end of the loaded rows.
 */
package hdu.com.rmsearch.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ColorSearchGoodsListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.ColorPickerDialog;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UtilsColor;
import hdu.com.rmsearch.view.ColorChoseDialog;
import hdu.com.rmsearch.view.GoodsTypePopupWindow;
import hdu.com.rmsearch.view.LoadMoreWrapper2;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * The screen is built entirely in main(), and getLayoutId() supplies the layout. The receiver
 * registered at the end of main() is released in onDestroy, so those two calls must stay paired.
 */
public class ColorSearchActivity extends BaseActivity {

    private String TAG = "---------------ColorSearchActivity---------------------------";

    private ImageView colorBtn, search, search_goods, find;
    private TextView tv_rgb, tv_color, tv_product_type ;
    /**
     * Current target color as an ARGB int. Zero also means nothing has been picked yet, and the
     * swatch click refuses to open its dialog while it is 0. Opaque black is 0xFF000000, so it is
     * not mistaken for that marker.
     */
    private int mColor = 0;
    private EditText etSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ColorSearchGoodsListAdapter adapter;
    private LoadMoreWrapper2 mLoadMoreWrapper;
    /**
     * Text for the toast in message 1. Network callbacks write it before they send that message.
     */
    private String msg = "";
    private SearchColorReceiver mReceiver;
    private GoodsTypePopupWindow goodsTypePopupWindow;
    private LinearLayout ll_empty, ll_goods, ll_color;
    private TextView tv_empty_name, tv_result;
    private View new_color_panel,pro_color;
    /**
     * Shown by the search button. Dismissed by messages 2 and 3 and by request failures.
     */
    private LoadingDialogUtil loading;
    private ImageView copy, close, img, copy2;
    private TextView d_tv_rgb, tv_type,d_tv_rgb2,tv_chromatism;
    private TextView tv_proName, tv_proNumber, tv_price;
    private TextView tv_proType,tv_pro_color_text;
    private LinearLayout ll;
    private TextView tv;
    private View mViewColor;
    /**
     * Product type sent to the server. It starts from the typeId extra and is replaced by the type
     * popup (message 4). initData sends "9" as "999", and message 4 saves "999" to preferences as
     * "9", so the two spellings map onto each other.
     */
    private String productTypeId = "0";
    /**
     * Gate for loading. It is cleared while a scroll-triggered page fetch is pending and set again
     * when a page is handled or a request fails. The search button does nothing while it is false.
     */
    private boolean loadMore = true;
    private String mRgb;
    /**
     * Rows shown in the list and walked by the detail dialog, one map of string values per record,
     * keyed as in message 3. The adapter is built on this same list instance, so it is cleared and
     * appended in place and never replaced.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Paging state. page is 1-based and is sent with size on each request. total is the server's
     * count for the current search and bounds both scroll loading and the dialog's next button.
     * Example: size 20 and total 45 give three pages, and the last page holds 5 rows.
     */
    private int page = 1;
    private int size = 20;
    private int total = 0;
    /**
     * csState records where the color came from: empty before any pick (search is refused), "1"
     * after the picker or the broadcast, and "2" after a library color. colorId is set only by
     * library picks but is sent with every search.
     */
    private String colorId = "", csState = "", colorSearch = "";
    private boolean active = false;
    /**
     * Request body shared by all searches. It is created once and only added to, so Lab keys
     * written by the picker or the broadcast stay in it through later searches; later picks
     * overwrite them but never remove them.
     */
    private JSONObject jsonObject = new JSONObject();
    private String labL;
    private String labA;
    private String labB;
    /**
     * Chooses which dialog layouts are used: "1" shows the hex value of mColor, and "2" shows the
     * library colorName and colorNumber.
     */
    private String colorType = "1";
    private String colorName;
    private String colorNumber;
    private String proUrl;
    private String proName;
    private String proNumber;
    private String proPrice;
    private int proType;
    private String currency;
    /**
     * Records from the latest successful page. They are written on the network thread just before
     * message 3 is sent and read by the handler on the main thread.
     */
    private JSONArray jsonArray;
    private String mActivity;
    private String companyName = "";
    private String companyId = "0";

    private String sColor;
    /**
     * Index into dataList of the row shown in the detail dialog, or -1 when there is none; a new
     * search resets it. openState is true while that dialog is open, so a page that arrives from
     * its next button can move the index forward.
     */
    private int position = -1;
    private boolean openState = false;

    @Override
    protected void main() {
        super.main();
        //将状态栏设置为透明
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The activity extra selects the entry mode and is compared with equals in many places
        // below, so it must be present. The typeId extra must parse as an integer for the type
        // label.
        mActivity = getIntent().getStringExtra("activity");
        productTypeId = getIntent().getStringExtra("typeId");
        // Only this entry mode carries a company. Otherwise companyId stays "0", and initData
        // sends that as enterpriseId for non-library searches.
        if (mActivity.equals("ColorSearchActivity")) {
            companyName = getIntent().getStringExtra("companyName");
            companyId = getIntent().getStringExtra("companyId");
        }
        loading = new LoadingDialogUtil(ColorSearchActivity.this);
        colorBtn = findViewById(R.id.color_btn);
        mViewColor = findViewById(R.id.view_color);
        tv_rgb = findViewById(R.id.tv_rgb);
        tv_product_type = findViewById(R.id.tv_product_type);
        tv_color = findViewById(R.id.tv_color);
        etSearch = findViewById(R.id.et_search);
        search = findViewById(R.id.search);
        search_goods = findViewById(R.id.search_goods);
        ll_empty = findViewById(R.id.ll_empty);
        ll_goods = findViewById(R.id.ll_goods);
        ll_color = findViewById(R.id.ll_color);
        tv_result = findViewById(R.id.tv_result);
        tv_empty_name = findViewById(R.id.tv_empty_name);

        // Constant.changeString turns the numeric type id into the label shown in the type
        // selector.
        tv_product_type.setText(Constant.changeString(Integer.valueOf(productTypeId)));

        find = findViewById(R.id.find);
        // Publishing a purchase needs a stored token. An empty token, or the literal text "null",
        // sends the user to LoginActivity instead.
        find.setOnClickListener(view -> {
            String token = (String) SpUtil.getInstance(ColorSearchActivity.this).getData("token", "");
            if (token.equals("") || token == null || token.equals("null")) {
                startActivity(new Intent(ColorSearchActivity.this, LoginActivity.class));
            } else {
                Intent intent = new Intent(mContext, PublishPurchaseActivity.class);
                intent.putExtra("fromActivity", "1");
                startActivity(intent);
            }
        });

        // Library entry changes the title, the empty-list text and the search icon; every other
        // entry value uses the goods wording.
        if (mActivity.equals("ProductLibraryActivity")) { // 产品库进入
            setTitle("产品库颜色搜索");
            tv_empty_name.setText("暂无相关产品");
            search_goods.setImageResource(R.mipmap.search_pro);
        } else {
            setTitle("颜色搜索");
            search_goods.setImageResource(R.mipmap.search_goods);
            tv_empty_name.setText("暂无相关商品！");
        }

        ll_goods.setOnClickListener(v -> {
            choseGoodsType();
        });

        ll_color.setOnClickListener(v -> {
            choseColor();
        });

        // Both branches open the same ColorPickerDialog and handle the result the same way. They
        // differ only in the starting color: mColor when the current color came from the picker, 0
        // when it came from the library.
        colorBtn.setOnClickListener(v -> {
            // 调色板页面选色
            if (colorType.equals("1")) {
                new ColorPickerDialog.Builder(ColorSearchActivity.this, mColor)
                        .setHexValueEnabled(true)//设置颜色16进制是否可点击编辑
                        .setOnColorPickedListener((mColor, color) -> {
                            System.out.println("labbbbbbbbbbbb====" + color);
                            // 颜色采集
                            colorType = "1";
                            this.mColor = mColor;
                            System.out.println("color=====" + mColor);
                            mRgb = UtilsColor.convertToRGB(this.mColor);
                            System.out.println("mRgb=====" + mColor);
                            System.out.println("mRgb======" + mRgb);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            //绘制矩形
                            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                            //矩形圆角
                            gradientDrawable.setCornerRadius(30);
                            //设置着色色
                            gradientDrawable.setColor(this.mColor);
                            mViewColor.setBackground(gradientDrawable);
                            tv_color.setText("色库选色");
                            tv_rgb.setText(" #" + mRgb);

                            csState = "1";
                            // 获取Lab值
                            if (color == null) { // 获取用户自定义的颜色获取不到lab值
                                // Masks out the three RGB channels and ignores alpha in the top
                                // byte. Example: 0xFF3366CC gives r = 0x33 = 51, g = 0x66 = 102, b
                                // = 0xCC = 204.
                                int r = (mColor & 0xFF0000) >> 16;
                                int g = (mColor & 0x00FF00) >> 8;
                                int b = (mColor & 0x0000FF);
                                System.out.println("r===" + r);
                                System.out.println("g===" + g);
                                System.out.println("b===" + b);
                                System.out.println("l====" + UtilsColor.RGB2LAB(r, g, b)[0]);
                                System.out.println("a====" + UtilsColor.RGB2LAB(r, g, b)[1]);
                                System.out.println("b====" + UtilsColor.RGB2LAB(r, g, b)[2]);
                                // The pattern "0" with Locale.ROOT rounds to a whole number
                                // (half-even by default), using plain ASCII digits, a leading '-'
                                // for negatives and no grouping, so Long.parseLong can read the
                                // strings below. Each Lab component is scaled by 100 first, so a
                                // component of 53.24 becomes "5324".
                                DecimalFormat df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ROOT));
                                labL = df.format(UtilsColor.RGB2LAB(r, g, b)[0] * 100);
                                labA = df.format(UtilsColor.RGB2LAB(r, g, b)[1] * 100);
                                labB = df.format(UtilsColor.RGB2LAB(r, g, b)[2] * 100);

                                // Each scaled value goes through its own multiply-and-add before
                                // it is sent. "5324" gives 5324 * 13 + 123 = 69335, and "-1250"
                                // for a gives -1250 * 17 + 456 = -20794. These numbers, not the
                                // Lab strings, become the request fields.
                                long labLy = Long.parseLong(labL) * 13 + 123;
                                long labAy = Long.parseLong(labA) * 17 + 456;
                                long labBy = Long.parseLong(labB) * 19 + 789;

                                // The keys go into the shared request body at once; the search
                                // button later sends them together with the page and color fields.
                                try {
                                    jsonObject.put("labL", labLy);
                                    jsonObject.put("labA", labAy);
                                    jsonObject.put("labB", labBy);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .build()
                        .show();
            } else {
                // Same handling as the branch above, but starting the picker from 0. After a pick,
                // colorType returns to "1", so the hex-style dialogs are used again.
                new ColorPickerDialog.Builder(ColorSearchActivity.this, 0)
                        .setHexValueEnabled(true)//设置颜色16进制是否可点击编辑
                        .setOnColorPickedListener((mColor, color) -> {
                            System.out.println("labbbbbbbbbbbb====" + color);
                            // 颜色采集
                            colorType = "1";
                            this.mColor = mColor;
                            System.out.println("color=====" + mColor);
                            mRgb = UtilsColor.convertToRGB(this.mColor);
                            System.out.println("mRgb=====" + mColor);
                            System.out.println("mRgb======" + mRgb);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            //绘制矩形
                            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                            //矩形圆角
                            gradientDrawable.setCornerRadius(30);
                            //设置着色色
                            gradientDrawable.setColor(this.mColor);
                            mViewColor.setBackground(gradientDrawable);
                            tv_color.setText("色库选色");
                            tv_rgb.setText(" #" + mRgb);

                            csState = "1";
                            // 获取Lab值
                            if (color == null) { // 获取用户自定义的颜色获取不到lab值
                                int r = (mColor & 0xFF0000) >> 16;
                                int g = (mColor & 0x00FF00) >> 8;
                                int b = (mColor & 0x0000FF);
                                System.out.println("r===" + r);
                                System.out.println("g===" + g);
                                System.out.println("b===" + b);
                                System.out.println("l====" + UtilsColor.RGB2LAB(r, g, b)[0]);
                                System.out.println("a====" + UtilsColor.RGB2LAB(r, g, b)[1]);
                                System.out.println("b====" + UtilsColor.RGB2LAB(r, g, b)[2]);
                                DecimalFormat df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ROOT));
                                labL = df.format(UtilsColor.RGB2LAB(r, g, b)[0] * 100);
                                labA = df.format(UtilsColor.RGB2LAB(r, g, b)[1] * 100);
                                labB = df.format(UtilsColor.RGB2LAB(r, g, b)[2] * 100);

                                long labLy = Long.parseLong(labL) * 13 + 123;
                                long labAy = Long.parseLong(labA) * 17 + 456;
                                long labBy = Long.parseLong(labB) * 19 + 789;

                                try {
                                    jsonObject.put("labL", labLy);
                                    jsonObject.put("labA", labAy);
                                    jsonObject.put("labB", labBy);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .build()
                        .show();
            }
        });

        // 搜索
        search_goods.setOnClickListener(view -> {
            System.out.println("load========" + loadMore);
            // Ignored while a scroll load is pending, so a fresh search can't interleave its first
            // page with an older page. An empty csState means no source has chosen a color yet.
            if (loadMore) {
                if (csState.equals("")) {
                    ToastUtils.showShortToastCenter(ColorSearchActivity.this, "请先选择颜色！");
                } else {
                    loading.show();
                    find.setVisibility(View.VISIBLE);
                    // The old size is captured before clear() so the wrapper can be told exactly
                    // which range was removed. page and position are reset so the new search
                    // starts at the first row with no dialog row selected.
                    int positionStart = dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, positionStart);
                    page = 1;
                    position = -1;
                    initData();
                }
            }
        });

        mViewColor.setOnClickListener(v -> { // 采集当前选中颜色
            // An mColor of 0 means nothing has been picked, so there is no swatch to show.
            if (mColor == 0) {
                ToastUtils.showShortToastCenter(ColorSearchActivity.this, "请先在调色板选择颜色！");
            } else {
                System.out.println("type=====" + colorType);
                AlertDialog.Builder builder = new AlertDialog.Builder(ColorSearchActivity.this);
                // A picker or broadcast color shows its hex string with a copy button. A library
                // color shows its name and number, and copy takes the number.
                if (colorType.equals("1")) { // 色库加载的颜色 调色板选色
                    // 2.指定Dialog样式
                    View colorView = LayoutInflater.from(ColorSearchActivity.this).inflate(R.layout.dialog_color, null, false);
                    builder.setView(colorView);
                    View newColor = colorView.findViewById(R.id.new_color_panel);
                    ImageView copy = colorView.findViewById(R.id.copy);
                    TextView tv_rgb = colorView.findViewById(R.id.tv_rgb);
                    ImageView close = colorView.findViewById(R.id.close);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    //绘制矩形
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    //矩形圆角
                    gradientDrawable.setCornerRadius(30);
                    // 设置着色色
                    gradientDrawable.setColor(mColor);
                    newColor.setBackground(gradientDrawable);
                    tv_rgb.setText(UtilsColor.convertToRGB(mColor));

                    AlertDialog dialog = builder.create();
                    // Calling setView with zero spacing after create() removes the dialog's
                    // default inset around the view inside the transparent window.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //设置背景色透明
                    dialog.setView(colorView, 0, 0, 0, 0);
                    dialog.show();

                    // tv_rgb here is the dialog's local view, which shadows the activity field, so
                    // the copied text is the hex shown in this dialog.
                    copy.setOnClickListener(view -> {
                        new CopyButtonLibrary(this, tv_rgb).init();
                    });

                    close.setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                } else {
                    // 2.指定Dialog样式
                    View colorView = LayoutInflater.from(mContext).inflate(R.layout.dialog_colour, null, false);
                    builder.setView(colorView);
                    View newColor = colorView.findViewById(R.id.new_color_panel);
                    TextView name = colorView.findViewById(R.id.name);
                    TextView number = colorView.findViewById(R.id.number);
                    ImageView close = colorView.findViewById(R.id.close);
                    ImageView copy = colorView.findViewById(R.id.copy);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    //绘制矩形
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    //矩形圆角
                    gradientDrawable.setCornerRadius(30);
                    // 设置着色色
                    gradientDrawable.setColor(mColor);
                    newColor.setBackground(gradientDrawable);
                    name.setText(colorName);
                    number.setText(colorNumber);

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //设置背景色透明
                    dialog.setView(colorView, 0, 0, 0, 0);
                    dialog.show();

                    close.setOnClickListener(view -> {
                        dialog.dismiss();
                    });

                    copy.setOnClickListener(view -> {
                        new CopyButtonLibrary(mContext.getApplicationContext(), number).init();
                    });
                }
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        // 为SwipeRefreshLayout设置颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // 初始化适配器
        adapter = new ColorSearchGoodsListAdapter(this, dataList,mActivity);
        //实例化上拉加载适配器
        mLoadMoreWrapper = new LoadMoreWrapper2(adapter);
        //设置适配器
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        // Item点击事件
        adapter.setOnItemOnClickListener((view1, position2) -> {
            String token = (String) SpUtil.getInstance(ColorSearchActivity.this).getData("token", "");
            if (token.equals("") || token == null || token.equals("null")) {
                startActivity(new Intent(ColorSearchActivity.this, LoginActivity.class));
            } else {
                position = position2;
                openState = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(ColorSearchActivity.this);
                // Picker colors use the layout with a hex label for the target color; library
                // colors use the layout that shows its name and number instead.
                if (colorType.equals("1")) { // 色库加载的颜色 调色板选色
                    // 2.指定Dialog样式
                    View colorView = LayoutInflater.from(mContext).inflate(R.layout.dialog_color_pro_search, null, false);
                    builder.setView(colorView);
                    new_color_panel = colorView.findViewById(R.id.new_color_panel);
                    pro_color = colorView.findViewById(R.id.pro_color);
                    copy = colorView.findViewById(R.id.copy);
                    ll = colorView.findViewById(R.id.ll);
                    copy2 = colorView.findViewById(R.id.copy2);
                    d_tv_rgb = colorView.findViewById(R.id.tv_rgb);
                    d_tv_rgb2 = colorView.findViewById(R.id.tv_rgb2);
                    tv_chromatism = colorView.findViewById(R.id.chromatism);
                    close = colorView.findViewById(R.id.close);
                    tv_proType = colorView.findViewById(R.id.tv_proType);
                    tv_pro_color_text = colorView.findViewById(R.id.tv_pro_color_text);
                    ImageView last = colorView.findViewById(R.id.last);
                    ImageView next = colorView.findViewById(R.id.next);
                    ImageView collect = colorView.findViewById(R.id.collect);
                    img = colorView.findViewById(R.id.image);
                    tv_proName = colorView.findViewById(R.id.proName);
                    tv_proNumber = colorView.findViewById(R.id.proNumber);
                    tv_price = colorView.findViewById(R.id.price);
                    tv_type = colorView.findViewById(R.id.type);
                    // Library entry hides the collect button and uses the product wording.
                    if (mActivity.equals("ProductLibraryActivity")) { // 产品库进入
                        tv_proType.setText("对应产品");
                        tv_pro_color_text.setText("产品颜色");
                        collect.setVisibility(View.GONE);
                    } else {
                        tv_proType.setText("对应商品");
                        tv_pro_color_text.setText("商品颜色");
                        collect.setVisibility(View.VISIBLE);
                    }
                    // Reads position at tap time, so after last or next it opens the row currently
                    // shown. Library entry opens ProductDetailsActivity. Otherwise the detail
                    // screen depends on the entry mode, and every branch except the final fallback
                    // passes recordState "N".
                    ll.setOnClickListener(view -> {
                        String token1 = (String) SpUtil.getInstance(ColorSearchActivity.this).getData("token", "");
                        if (token1 != null && !token1.equals("")) {
                            Intent intent;
                            if (mActivity.equals("ProductLibraryActivity")) { // 产品库进入
                                intent = new Intent(ColorSearchActivity.this, ProductDetailsActivity.class);
                            } else {
                                if (mActivity.equals("ColorSearchActivity")) {
                                    intent = new Intent(ColorSearchActivity.this, GoodsDetailsActivity2.class);
                                    intent.putExtra("activity", "homeProduct");
                                    intent.putExtra("recordState", "N");
                                } else if (mActivity.equals("HomeFragment")) {
                                    intent = new Intent(ColorSearchActivity.this, GoodsDetailsActivity3.class);
                                    intent.putExtra("activity", "homeProduct");
                                    intent.putExtra("recordState", "N");
                                } else {
                                    intent = new Intent(ColorSearchActivity.this, GoodsDetailsActivity.class);
                                    intent.putExtra("activity", "homeProduct");
                                }
                            }
                            intent.putExtra("productId", dataList.get(position).get("productId").toString());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(ColorSearchActivity.this, LoginActivity.class));
                        }
                    });
                    // Corner radii come as x/y pairs, clockwise from top-left, so this rounds the
                    // top-left and bottom-left corners by 30. bindData rounds the opposite two
                    // corners on the product swatch.
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    //绘制矩形
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    // 设置着色色
                    gradientDrawable.setColor(mColor);
                    //矩形圆角
                    gradientDrawable
                            .setCornerRadii(new float[]{30, 30, 0, 0, 0, 0, 30, 30});
                    new_color_panel.setBackground(gradientDrawable);
                    d_tv_rgb.setText("# " + UtilsColor.convertToRGB(mColor));
                    // Fills the product half from dataList at position. It must run after the
                    // dialog views above are assigned, because bindData writes through those
                    // fields.
                    bindData(position);

                    // Moves back only within the loaded rows; at index 0 it shows a toast instead.
                    last.setOnClickListener(view -> {
                        if (position <= 0) {
                            ToastUtils.showShortToastCenter(ColorSearchActivity.this, "已经是第一个！");
                        } else {
                            position--;
                            System.out.println("p==" + position);
                            bindData(position);
                        }
                    });

                    // Three cases. At the server's last row (position >= total - 1) it shows a
                    // toast. At the last loaded row with more rows on the server, it requests the
                    // next page, and message 3 advances position and rebinds when the page
                    // arrives. Otherwise it shows the next loaded row. Example: size 20, total 45
                    // and position 19 request page 2, and once it arrives position becomes 20.
                    next.setOnClickListener(view -> {
                        if (position >= total - 1) {
                            ToastUtils.showShortToastCenter(ColorSearchActivity.this, "已经是最后一个！");
                        } else if (position == dataList.size() - 1 && position <= (total - 1)) {
                            System.out.println("p2=====" + position);
                            System.out.println("p3=====" + dataList.size());
                            page++;
                            initData();
                        } else {
                            position++;
                            System.out.println("p==" + position);
                            bindData(position);
                        }
                    });

                    // Sends a favorite request with pfState Y for the row currently shown; the
                    // server's reply arrives as a toast through message 1.
                    collect.setOnClickListener(view -> {
                        collectGoods(dataList.get(position).get("productId").toString());
                    });

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //设置背景色透明
                    dialog.setView(colorView, 0, 0, 0, 0);
                    dialog.show();

                    // copy takes the activity field tv_rgb, the label on the main screen, because
                    // this layout's tv_rgb is held in d_tv_rgb. copy2 copies the product's hex.
                    copy.setOnClickListener(view -> {
                        new CopyButtonLibrary(mContext, tv_rgb).init();
                    });
                    copy2.setOnClickListener(view -> {
                        new CopyButtonLibrary(mContext, d_tv_rgb2).init();
                    });
                    // Clearing openState stops a late page from moving position after the dialog
                    // is gone.
                    close.setOnClickListener(view -> {
                        openState = false;
                        dialog.dismiss();
                    });
                } else {
                    // 2.指定Dialog样式
                    View colorView = LayoutInflater.from(mContext).inflate(R.layout.dialog_color_pro_search2, null, false);
                    builder.setView(colorView);
                    new_color_panel = colorView.findViewById(R.id.new_color_panel);
                    pro_color = colorView.findViewById(R.id.pro_color);
                    copy = colorView.findViewById(R.id.copy);
                    ll = colorView.findViewById(R.id.ll);
                    copy2 = colorView.findViewById(R.id.copy2);
                    TextView name = colorView.findViewById(R.id.name);
                    TextView number = colorView.findViewById(R.id.number);
                    d_tv_rgb2 = colorView.findViewById(R.id.tv_rgb2);
                    tv_chromatism = colorView.findViewById(R.id.chromatism);
                    close = colorView.findViewById(R.id.close);
                    tv_proType = colorView.findViewById(R.id.tv_proType);
                    tv_pro_color_text = colorView.findViewById(R.id.tv_pro_color_text);
                    ImageView last = colorView.findViewById(R.id.last);
                    ImageView next = colorView.findViewById(R.id.next);
                    ImageView collect = colorView.findViewById(R.id.collect);
                    img = colorView.findViewById(R.id.image);
                    tv_proName = colorView.findViewById(R.id.proName);
                    tv_proNumber = colorView.findViewById(R.id.proNumber);
                    tv_price = colorView.findViewById(R.id.price);
                    tv_type = colorView.findViewById(R.id.type);
                    if (mActivity.equals("ProductLibraryActivity")) { // 产品库进入
                        tv_proType.setText("对应产品");
                        tv_pro_color_text.setText("产品颜色");
                        collect.setVisibility(View.GONE);
                    } else {
                        tv_proType.setText("对应商品");
                        tv_pro_color_text.setText("商品颜色");
                        collect.setVisibility(View.VISIBLE);
                    }
                    ll.setOnClickListener(view -> {
                        String token1 = (String) SpUtil.getInstance(ColorSearchActivity.this).getData("token", "");
                        if (token1 != null && !token1.equals("")) {
                            Intent intent;
                            // Same routing as the picker variant except that there is no
                            // HomeFragment case, so that entry mode opens GoodsDetailsActivity
                            // here.
                            if (mActivity.equals("ProductLibraryActivity")) { // 产品库进入
                                intent = new Intent(ColorSearchActivity.this, ProductDetailsActivity.class);
                            } else {
                                if (mActivity.equals("ColorSearchActivity")) {
                                    intent = new Intent(ColorSearchActivity.this, GoodsDetailsActivity2.class);
                                    intent.putExtra("activity", "homeProduct");
                                    intent.putExtra("recordState", "N");
                                } else {
                                    intent = new Intent(ColorSearchActivity.this, GoodsDetailsActivity.class);
                                    intent.putExtra("activity", "homeProduct");
                                }
                            }
                            intent.putExtra("productId", dataList.get(position).get("productId").toString());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(ColorSearchActivity.this, LoginActivity.class));
                        }
                    });
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    //绘制矩形
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    // 设置着色色
                    gradientDrawable.setColor(mColor);
                    //矩形圆角
                    gradientDrawable
                            .setCornerRadii(new float[]{30, 30, 0, 0, 0, 0, 30, 30});
                    new_color_panel.setBackground(gradientDrawable);
                    name.setText(colorName);
                    number.setText(colorNumber);
                    bindData(position);

                    last.setOnClickListener(view -> {
                        if (position <= 0) {
                            ToastUtils.showShortToastCenter(ColorSearchActivity.this, "已经是第一个！");
                        } else {
                            position--;
                            System.out.println("p==" + position);
                            bindData(position);
                        }
                    });

                    next.setOnClickListener(view -> {
                        if (position >= total - 1) {
                            ToastUtils.showShortToastCenter(ColorSearchActivity.this, "已经是最后一个！");
                        } else if (position == dataList.size() - 1 && position <= (total - 1)) {
                            System.out.println("p2=====" + position);
                            System.out.println("p3=====" + dataList.size());
                            page++;
                            initData();
                        } else {
                            position++;
                            System.out.println("p==" + position);
                            bindData(position);
                        }
                    });

                    collect.setOnClickListener(view -> {
                        collectGoods(dataList.get(position).get("productId").toString());
                    });

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //设置背景色透明
                    dialog.setView(colorView, 0, 0, 0, 0);
                    dialog.show();

                    close.setOnClickListener(view -> {
                        openState = false;
                        dialog.dismiss();
                    });
                    copy.setOnClickListener(view -> {
                        new CopyButtonLibrary(mContext.getApplicationContext(), tv_chromatism).init();
                    });
                }
            }
        });

        // 下拉刷新数据
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Refresh rebuilds from page 1 like a new search, but it keeps position and does not
            // check loadMore or csState. The spinner stops after one second whether or not the
            // response has arrived.
            int positionStart = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, positionStart);
            page = 1;
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2, "");
            mSwipeRefreshLayout.postDelayed(() -> {
                // 停止刷新
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        // 上拉加载
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // When fewer rows are held than the server total, the footer shows its pending
                // state and the next page is requested after a one-second delay. Otherwise the
                // footer shows the state that message 3 also uses when every row is loaded.
                if (loadMore) {
                    mLoadMoreWrapper.setLoadStateNotify(1, "");
                    // loadMore is cleared before the delayed fetch and set back to true when a
                    // page is handled (message 3) or the request fails. This blocks a second
                    // scroll load or a new search from overlapping the request.
                    if (dataList.size() < total) {
                        loadMore = false;
                        // The Timer thread cancels itself after its single run and moves to the UI
                        // thread, because initData and the wrapper touch views and the paging
                        // fields. page is raised there, after the delay, not before it.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(() -> {
                                    page += 1;
                                    initData();
                                    mLoadMoreWrapper.setLoadStateNotify(2, "");
                                });
                            }
                        }, 1000);
                    } else {
                        loadMore = true;
                        mLoadMoreWrapper.setLoadStateNotify(3, "");
                    }
                }
            }
        });

        // Registered last, after every view exists, because the receiver writes to tv_rgb and
        // mViewColor.
        mReceiver = new SearchColorReceiver();
        registerReceiver();
    }

    /**
     * Callers always pass the position field, and the dialog views must already be assigned. For
     * non-library entry it also posts a details request whose reply is only printed. At the end,
     * the list behind the dialog scrolls to the same row.
     */
    private void bindData(int position) {
        if (!mActivity.equals("ProductLibraryActivity")) {
            String pId=dataList.get(position).get("productId").toString();
            getData(pId);
        }
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(30));
        // Glide shows the placeholder while the image loads and load_fail if the URL can't be
        // loaded, with corners rounded by 30.
        Glide.with(this).load(dataList.get(position).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background).error(R.mipmap.load_fail)
                .apply(options).into(img);
        tv_proName.setText(dataList.get(position).get("productName").toString());
        tv_proNumber.setText(dataList.get(position).get("productNumber").toString());
        // An empty price, or one at or below zero, shows the no-quote text. Otherwise it shows the
        // currency and the amount truncated, not rounded, to two places: "12.349" gives "12.34"
        // and "5" gives "5.00". A non-numeric price string makes BigDecimal throw.
        if (!dataList.get(position).get("unitPrice").toString().equals("")) {
            BigDecimal b = new BigDecimal(dataList.get(position).get("unitPrice").toString());
            if (b.compareTo(new BigDecimal(0)) <= 0) {
                tv_price.setText("暂无报价");
            } else {
                tv_price.setText(dataList.get(position).get("valuationCurrency").toString() +
                        " " + b.setScale(2, BigDecimal.ROUND_DOWN));
            }
        } else {
            tv_price.setText("暂无报价");
        }

        // productTypeId here is the record's productType field, and it must parse as an integer.
        tv_type.setText(Constant.changeString(Integer.valueOf(dataList.get(position).get("productTypeId").toString())));
        GradientDrawable gradientDrawable = new GradientDrawable();
        //绘制矩形
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        //矩形圆角
        gradientDrawable
                .setCornerRadii(new float[]{0, 0, 30, 30, 30, 30, 0, 0});
        // 设置着色色
        gradientDrawable.setColor(UtilsColor.convertToColorInt(
                UtilsColor.desEncrypt(dataList.get(position).get("rgbValue").toString())));
        pro_color.setBackground(gradientDrawable);
        d_tv_rgb2.setText("# " + UtilsColor.desEncrypt(dataList.get(position).get("rgbValue").toString()));
        // Similarity is (100 - 3 * diffV) percent, computed in float and rounded half-up to two
        // places. Example: diffV "2.5" gives (100 - 7.5) / 100 = 0.925f, which BigDecimal holds as
        // about 0.9250000119, and times 100 rounded that is 92.50. Any diffV above 100/3 gives a
        // negative percentage, and an empty diffV leaves the previous row's text in place.
        if (!dataList.get(position).get("diffV").toString().equals("")) {
            // 相似度==（100- diffV * 3）/100 *100
            float a = (100 - Float.parseFloat(dataList.get(position).get("diffV").toString()) * 3) / 100;
            BigDecimal b2 = new BigDecimal(a);
            System.out.println("b===" + b2);
            BigDecimal b = b2.multiply(new BigDecimal(100));
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            String s = b.toString();
            tv_chromatism.setText("色差值：ΔE*ab " + dataList.get(position).get("diffV").toString()
                    + "  (相似度：" + s.toString() + "%)");
        }
        // Uses the field rather than the parameter; every caller in this class passes the field,
        // so the two are equal.
        mRecyclerView.smoothScrollToPosition(this.position);
    }

    // 获取产品信息
    public void getData(String pId) {
        String userId= (String) SpUtil.getInstance(this).getData("userId","");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lastModifyUserId", userId);
                jsonObject.put("token", token);
                jsonObject.put("productId", pId);
                jsonObject.put("source", "android");
                jsonObject.put("recordState", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 请求参数中含 token，只输出 productId
            System.out.println("请求参数============productId=" + pId);
            // RequestBody.create(MediaType, String) encodes the JSON text using the charset named
            // in the media type, UTF-8 here.
            RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
            String url = "https://api.palette-shop.example/product/productImageSearchDetails";
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("token", "Bearer" + token)
                    .build();
            System.out.println("body============" + requestBody);
            // enqueue runs the call asynchronously, and both callbacks run on an OkHttp worker
            // thread, so they must not touch views directly.
            new HTTPSUtils(ColorSearchActivity.this).getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    System.out.println("--------------onFailure--------------" + e.toString());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String responeData = response.body().string();
                    System.out.println(TAG + responeData);
                }
            });
    }

    // 收藏
    public void collectGoods(String productId) {
        String applicantId= (String) SpUtil.getInstance(this).getData("userId","");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", applicantId);
            jsonObject.put("token", token);
            jsonObject.put("productId", productId);
            jsonObject.put("pfState", "Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 请求参数中含 token，只输出 productId
        System.out.println("请求参数============productId=" + productId);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        String url = "https://api.palette-shop.example/product-favorites/addCancelProductFavorites";
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + requestBody);
        new HTTPSUtils(ColorSearchActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // msg is written on the callback thread before the message is sent; the handler
                // reads it on the main thread when message 1 arrives.
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responeData = response.body().string();
                System.out.println(TAG + responeData);
                try {
                    JSONObject jsonObject = new JSONObject(responeData);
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
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there, and every view update after a network reply goes through it. Message codes: 1 shows
     * msg as a toast, 2 shows the empty result, 3 appends a page, 4 applies a chosen product type,
     * 5 applies a chosen library color.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The parameter msg shadows the String field of the same name, which is why the toast
            // in case 1 reads ColorSearchActivity.this.msg.
            super.handleMessage(msg);
            switch (msg.what) {
                // Same state changes as the choseColor callback, with colorName, colorNumber,
                // colorId and rgbValue taken from the message bundle. Afterwards the swatch
                // dialogs use the library layouts.
                case 5:
                    Bundle data = msg.getData();
                    colorName = data.getString("colorName");
                    colorNumber = data.getString("colorNumber");
                    tv_color.setText(data.getString("colorName"));
                    colorId = data.getString("colorId");
                    tv_rgb.setText(data.getString("colorNumber"));
                    mColor = UtilsColor.convertToColorInt(data.getString("rgbValue"));
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    //绘制矩形
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    //矩形圆角
                    gradientDrawable.setCornerRadius(30);
                    // 设置着色色
                    gradientDrawable.setColor(mColor);
                    mViewColor.setBackground(gradientDrawable);
                    csState = "2";
                    colorType = "2";
                    break;

                case 4:
                    // 获取商品类型
                    Bundle data4 = msg.getData();
                    tv_product_type.setText(data4.getString("productTypeName"));
                    productTypeId = data4.getString("productTypeId");
                    if (mActivity.equals("ProductLibraryActivity")) { // 产品库进入
                        if (productTypeId.equals("999")) {
                            SpUtil.getInstance(ColorSearchActivity.this).saveData("typeProLibraryId", "9");
                        } else {
                            SpUtil.getInstance(ColorSearchActivity.this).saveData("typeProLibraryId", productTypeId);
                        }
                    } else {
                        if (productTypeId.equals("999")) {
                            SpUtil.getInstance(ColorSearchActivity.this).saveData("typeHomeId", "9");
                        } else {
                            SpUtil.getInstance(ColorSearchActivity.this).saveData("typeHomeId", productTypeId);
                        }
                        // 广播
                        Intent intent2 = new Intent("refType");
                        sendBroadcast(intent2);
                    }
                    break;

                case 3:
                    // Appends the page held in jsonArray to dataList. Required fields use
                    // getString, so a record missing one throws; its map keeps whatever was put
                    // before the failure and is still added. Optional fields use optString and
                    // become "" when absent.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> hashMap = new HashMap<>();
                        try {
                            hashMap.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            hashMap.put("img1Url", jsonArray.getJSONObject(i).getString("img1Url"));
                            hashMap.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                            hashMap.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            hashMap.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            hashMap.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            hashMap.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            hashMap.put("productTypeId", jsonArray.getJSONObject(i).optString("productType"));
                            hashMap.put("shortageFlag", jsonArray.getJSONObject(i).optString("shortageFlag"));
                            hashMap.put("diffV", jsonArray.getJSONObject(i).optString("diffV"));
                            hashMap.put("rgbValue", jsonArray.getJSONObject(i).optString("rgbValue"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(hashMap);
                    }
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    // More pages remain while the rows held now are fewer than the server total.
                    if (dataList.size() < Integer.valueOf(total)) {
                        mLoadMoreWrapper.setLoadStateNotify(2, "");
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3, "");
                    }
                    tv_result.setText("搜索到" + total + "条与所选颜色相似数据");
                    tv_result.setVisibility(View.VISIBLE);
                    // Turns searching and scroll loading back on now that this page is in
                    // dataList.
                    loadMore = true;

                    // When the page was requested by the dialog's next button, moves to the first
                    // row of the new page and shows it. This test skips the case where position is
                    // 0.
                    if (position > 0 && openState) {
                        position = position + 1;
                        bindData(position);
                    }
                    loading.dismiss();
                    break;

                case 2:
                    // total was 0, so the list is hidden and the empty message is shown.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    tv_result.setVisibility(View.GONE);
                    loading.dismiss();
                    break;

                case 1:
                    ToastUtils.showShortToastCenter(ColorSearchActivity.this, ColorSearchActivity.this.msg);
                    break;
            }
        }
    };


    /**
     * Listens only for the "color" action. The receiver is registered as not exported, so
     * broadcasts from other apps do not reach it.
     */
    private void registerReceiver() {
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("color");
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    // 选择商品类型
    public void choseGoodsType() {
        // Shows the type popup anchored at the bottom center. Each call creates a new popup and
        // keeps it in goodsTypePopupWindow, so closeGoodsTypePop works only after this has run at
        // least once.
        goodsTypePopupWindow = new GoodsTypePopupWindow(ColorSearchActivity.this, mActivity);
        View view = LayoutInflater.from(ColorSearchActivity.this).inflate(R.layout.colorsearch_activity, null);
        goodsTypePopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);   //显示窗口
    }

    // 关闭选择商品类型

    public void closeGoodsTypePop() {
        // Dismisses the popup from the latest choseGoodsType call; goodsTypePopupWindow is null
        // before the first one.
        goodsTypePopupWindow.dismiss();
    }

    // 选择色库颜色
    public void choseColor() {
        // Opens the library dialog. A pick updates the labels and the swatch, stores colorId for
        // initData and sets csState and colorType to "2"; it does not start a search.
        ColorChoseDialog colorChoseDialog = new ColorChoseDialog(ColorSearchActivity.this,
                (colorName, colorNumber, colorId, rgbValue) -> {
                    this.colorName = colorName;
                    this.colorNumber = colorNumber;
                    tv_color.setText(colorName);
                    this.colorId = colorId;
                    tv_rgb.setText(colorNumber);
                    mColor = UtilsColor.convertToColorInt(rgbValue);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    //绘制矩形
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    //矩形圆角
                    gradientDrawable.setCornerRadius(30);
                    // 设置着色色
                    gradientDrawable.setColor(mColor);
                    mViewColor.setBackground(gradientDrawable);
                    csState = "2";
                    colorType = "2";
                });
        colorChoseDialog.show(getSupportFragmentManager(), "colorDialog");
    }

    /**
     * Sends one page of the current search. The endpoint and one extra id key depend on the entry
     * mode: library entry adds lastModifyUserId, and other modes add enterpriseId from companyId.
     * page, size, colorId, csState and productType are rewritten into the shared jsonObject on
     * every call, so any Lab keys already there are sent too.
     */
    public void initData() {
        String applicantId= (String) SpUtil.getInstance(this).getData("userId","");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String url = "";
        if (mActivity.equals("ProductLibraryActivity")) { // 产品库进入
            try {
                jsonObject.put("lastModifyUserId", applicantId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = "https://api.palette-shop.example/product/findColorSearchEnterpriseProductList";
        } else {
            // 请求参数
            try {
                jsonObject.put("enterpriseId", companyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = "https://api.palette-shop.example/product/findColorSearchProductList";
        }

        // 请求参数
        try {
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            jsonObject.put("colorId", colorId);
            jsonObject.put("csState", csState);
            // The type selector stores "9" where the server expects "999".
            if (productTypeId.equals("9")) {
                jsonObject.put("productType", "999");
            } else {
                jsonObject.put("productType", productTypeId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(ColorSearchActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Failure handling runs on the main thread through the handler because it touches
                // the loading dialog and shows a toast. onResponse also routes HTTP errors and
                // unparsable bodies here.
                handler.post(() -> {
                    loading.dismiss();
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) {
                        page--;
                    }
                    loadMore = true;
                    ToastUtils.showShortToastCenter(ColorSearchActivity.this, "网络请求失败，请稍后重试");
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responeData = response.body().string();
                System.out.println(TAG + responeData);
                try {
                    JSONObject jsonObject = new JSONObject(responeData);
                    if (response.isSuccessful()) {
                        // HTTP 200 with code "200" and total 0 shows the empty view (message 2). A
                        // different code shows the server's msg (message 1). A non-successful HTTP
                        // response, a bad body or a network failure closes the dialog and says so.
                        if (jsonObject.getString("code").equals("200")) {
                            // total is written on this background thread and later read on the
                            // main thread by the handler, the next button and the scroll listener.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // Copied through toString into a new array, held in the field that
                                // message 3 reads.
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(3);
                            }else{
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    // 获取产品信息
    public void initData(String pId) {
        String userId = (String) SpUtil.getInstance(this).getData("userId", "");
        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("productId", pId);
            jsonObject.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 请求参数中含 token，只输出 productId
        System.out.println("请求参数============productId=" + pId);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        String url = "https://api.palette-shop.example/product/productImageSearchDetails";
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + requestBody);
        new HTTPSUtils(ColorSearchActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responeData = response.body().string();
                System.out.println(TAG + responeData);
            }
        });
    }

    /**
     * Takes a color delivered by broadcast: a Serializable "data" extra whose toString is the
     * color text, and a "lab" double array of at least three values. If either is missing or the
     * array is shorter, the call returns without changing anything.
     */
    private class SearchColorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            Serializable data = intent.getSerializableExtra("data");
            double[] lab = intent.getDoubleArrayExtra("lab");
            if (action == null || data == null || lab == null || lab.length < 3) {
                return;
            }

            switch (action) {
                case "color":
                    System.out.println("data===" + data);
                    // 颜色采集
                    mColor = UtilsColor.convertToColorInt(data.toString());
                    tv_rgb.setText(data.toString());
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    //绘制矩形
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    //矩形圆角
                    gradientDrawable.setCornerRadius(30);
                    //设置着色色
                    gradientDrawable.setColor(mColor);
                    mViewColor.setBackground(gradientDrawable);
                    // 获取Lab值
                    DecimalFormat df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ROOT));
                    labL = df.format(lab[0] * 100);
                    labA = df.format(lab[1] * 100);
                    labB = df.format(lab[2] * 100);

                    long labLy = Long.parseLong(labL) * 13 + 123;
                    long labAy = Long.parseLong(labA) * 17 + 456;
                    long labBy = Long.parseLong(labB) * 19 + 789;

                    try {
                        jsonObject.put("labL", labLy);
                        jsonObject.put("labA", labAy);
                        jsonObject.put("labB", labBy);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("取色仪参数====" + jsonObject);
                    csState = "1";
                    colorType = "1";
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in main(). unregisterReceiver throws for a receiver that
        // isn't registered, so the two calls must stay matched.
        super.onDestroy();
        // 注销广播
        unregisterReceiver(mReceiver);
    }

    @Override
    protected int getLayoutId() {
        // BaseActivity inflates this layout; choseGoodsType also inflates a copy of it as the
        // popup anchor.
        return R.layout.colorsearch_activity;
    }
}
