/*
 * Loads one product's detail record over HTTPS and fills a scrolling page with it. The user can
 * also open the seller, view the product color, toggle a favorite and save its pictures or video.
 * OkHttp callbacks run off the main thread, so each one stores its results in fields and posts a
 * numbered message to the handler, which does all view work on the main thread. main binds the
 * views, starts the detail and recent-viewers requests and wires the clicks. Handler case 1 then
 * builds the pager pages, the pager adapter and the dots in that order, because the last two read
 * the page list the first one builds. onResume reruns the detail request when the screen comes
 * back.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AndroidDownloadManager;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.EmptyUtils;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SavePhotoUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.utils.UtilsColor;
import hdu.com.rmsearch.view.MyJzvdStd;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the state lives in the parsed response fields below. They are written on a network
 * thread and read by handler cases on the main thread, so a field must be assigned before the
 * message that reads it is sent.
 */
public class GoodsDetailsActivity2 extends BaseActivity {

    /**
     * Prefix printed before the raw detail and favorite responses in the console log.
     */
    private String TAG = "----------GoodsDetailsActivity2----------";
    /**
     * rl_collect toggles the favorite and rl_find opens the seller screen. rl_self is made visible
     * only by handler case 4, when the server answers code 273.
     */
    private RelativeLayout rl_collect, rl_find, rl_self, rl_share;
    /**
     * One loading dialog is shared by every request. main, collectGoods, getFootmarksList and a
     * granted download show it. Handler cases 1, 3, 4, 5 and 6 and the video download callbacks
     * dismiss it; case 7 does not.
     */
    LoadingDialogUtil load;
    boolean flag;//视频下载结束(成功或失败)时由下载监听类置为true
    private ViewPager topVp; //轮播View
    private ViewFlipper viewFlipper; //滚动浏览View
    private LinearLayout lin_points;
    private List<TextView> txtPoints; //轮播点s列表
    private List<View> imageViews; //轮播数据s列表
    /**
     * In practice view is assigned the color swatch in main, while view1 to view6 hold the pager
     * pages built by initImageViews.
     */
    private View view, view1, view2, view3, view4, view5, view6; //轮播数据子项View
    /**
     * color_tip is shown only next to a real color swatch, and company_logo receives the seller
     * image with rounded corners.
     */
    private ImageView img_collect, company_logo, color_tip;
    /**
     * Product key read from the launching intent and sent with the detail, favorite and
     * recent-viewer requests.
     */
    private String productId;
    /**
     * Text for the toasts of handler cases 3 and 5. Each callback sets it before posting: the
     * server's text on a readable reply, or a fixed failure text for network, HTTP and parse
     * errors.
     */
    private String msg;
    /**
     * Views bound in main and filled only by handler case 1, so they show layout defaults until
     * the first detail reply arrives.
     */
    private TextView tv_pro_number, tv_pro_price, tv_pro_zf, tv_pro_grade, tv_proName, tv_hitsCount, tv_profile,
            tv_proThickness, tv_proHardness, tv_workmanship, tv_skin, tv_f, tv_h, tv_g, tv_proType, tv_companyName,
            tv_address, no_set, tv_share, tv_collect, tv_color, tv_contacts, tv_customerPhone;
    /**
     * Label and value views for the numbered attribute rows 2 to 14 used by product types 2 to 8.
     * Label N shows the type's attribute name N and value N shows attributeValueN, sometimes with
     * a companion value appended.
     */
    private TextView tv_atr_name2, tv_atr_name3, tv_atr_name4, tv_atr_name5, tv_atr_name6, tv_atr_name7, tv_atr_name8,
            tv_atr_name9, tv_atr_name10, tv_atr_name11, tv_atr_name12, tv_atr_name13, tv_atr_name14;
    private TextView tv_atr_value2, tv_atr_value3, tv_atr_value4, tv_atr_value5, tv_atr_value6, tv_atr_value7,
            tv_atr_value8, tv_atr_value9, tv_atr_value10, tv_atr_value11, tv_atr_value12, tv_atr_value13, tv_atr_value14;
    /**
     * Detail fields parsed in initData's success path. Fields ending in 2 hold the upper end of a
     * range, and the *_unit fields are appended after the value. optString yields "" for a missing
     * key, which case 1 treats as not set.
     */
    private String proName, proNumber, proPrice, proZf, proZf2, proGrade, proThickness, proThickness2, proHardness, proHardness2, collects,
            proFile, f, h, g, workmanship, skin, thickness_unit, hardness_unit, videoUrl, zf_unit, price_unit, forwards, currency,
            atr_name2, atr_name3, atr_name4, atr_name5, atr_name6, atr_name7, atr_name8, atr_name9, atr_name10,
            atr_name11, atr_name12, atr_name13, atr_name14, atr_name15, atr_name16;
    /**
     * Raw attributeValueN strings by number, read by the type 2 to 8 branches of case 1.
     */
    private String atr1, atr2, atr3, atr4, atr5, atr6, atr7, atr8, atr9, atr10,
            atr11, atr12, atr13, atr14, atr15, atr16;
    /**
     * View count read with optLong, so a missing field shows 0.
     */
    private long hitsCount;
    /**
     * Selects the attribute branch in case 1. Type 1 fills the fixed layout ll_type1, types 2 to 8
     * fill numbered rows in ll_type2, and 999 hides the attribute block. Any other value leaves
     * that block as it was.
     */
    private int proType;
    /**
     * Hand-off from the image download thread to handler case 6, which saves it.
     */
    private Bitmap bitmap;
    /**
     * Video player inside the first pager page. It is recreated on every initImageViews call and
     * released in onDestroy.
     */
    private MyJzvdStd myJzvdStd;
    /**
     * Image URLs of the current product. Case 1 replaces the contents with the response list, and
     * onResume clears it before a reload. FullImageViewActivity receives this same object, which
     * is why it must stay an ArrayList for the casts in the click handlers.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Seller data from enterpriseInfo. rl_find passes enterpriseId on, so a tap before the first
     * detail reply passes null.
     */
    private String customerName, customerCity, address, enterpriseId, contacts, customerPhone;
    /**
     * pfState is the favorite state from the server ("Y" or "N"). fState holds the opposite value,
     * the one collectGoods sends to flip it. fState stays "" until a reply with "Y" or "N"
     * arrives.
     */
    private String fState = "", logoUrl, pfState;
    /**
     * is turns true on the first onResume, so only later resumes reload the details.
     */
    private boolean is = false, slience = false;
    /**
     * Rows of the type 1 layout, each hidden when its value is empty. ll_color opens the color
     * dialog.
     */
    private LinearLayout ll_h, ll_color, ll_gy, ll_cz, ll_zf, ll_grade, ll_goods_atr, ll_type1, ll_type2, ll_y;
    private LinearLayout ll_atr2, ll_atr3, ll_atr4, ll_atr5, ll_atr6, ll_atr7, ll_atr8, ll_atr9, ll_atr10, ll_atr11, ll_atr12, ll_atr13, ll_atr14;
    /**
     * Parsed color as an int. 0 means no color was parsed, and both the dialog and the swatch also
     * require sColor to be non-empty.
     */
    private int mColor = 0;
    /**
     * sColor is the raw rgbValue text and colorStr the color label. type and recordState come from
     * the intent extras "activity" and "recordState"; recordState is sent back with each detail
     * request.
     */
    private String sColor = "", colorStr, type = "", recordState = "";
    /**
     * Made visible by case 1 and hidden by case 4.
     */
    private ScrollView sv;

    private List<Map<String, Object>> comList = new ArrayList<>(); //浏览记录列表
    /**
     * Written by the recent-viewers callback on a network thread just before message 7, which
     * reads it.
     */
    private JSONArray EArray; //浏览记录数组

    /**
     * Binds views, starts the detail request, wires the clicks and then starts the recent-viewers
     * request. The two requests run concurrently, so message 7 may arrive before or after message
     * 1. The dialog shown here stays up until a detail result reaches the handler.
     */
    @Override
    protected void main() {
        super.main();
        setTitle("商品详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        load.show();
        Intent intent = getIntent();
        // A missing extra yields null, and a null put into org.json removes the key, so the
        // request body then carries no productId.
        productId = intent.getStringExtra("productId");
        type = intent.getStringExtra("activity");
        recordState = intent.getStringExtra("recordState");
        tv_proName = (TextView) findViewById(R.id.tv_pro_name);
        tv_pro_number = (TextView) findViewById(R.id.tv_pro_number);
        tv_pro_price = (TextView) findViewById(R.id.tv_pro_price);
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_pro_zf = (TextView) findViewById(R.id.tv_pro_zf);
        tv_pro_grade = (TextView) findViewById(R.id.tv_pro_grade);
        tv_profile = (TextView) findViewById(R.id.tv_profile);
        tv_proThickness = (TextView) findViewById(R.id.tv_proThickness);
        tv_proHardness = (TextView) findViewById(R.id.tv_proHardness);
        tv_workmanship = (TextView) findViewById(R.id.tv_workmanship);
        tv_skin = (TextView) findViewById(R.id.tv_skin);
        tv_f = (TextView) findViewById(R.id.tv_f);
        tv_h = (TextView) findViewById(R.id.tv_h);
        tv_g = (TextView) findViewById(R.id.tv_g);
        ll_goods_atr = (LinearLayout) findViewById(R.id.ll_goods_atr);
        no_set = (TextView) findViewById(R.id.no_setColor);
        color_tip = (ImageView) findViewById(R.id.color_tip);
        rl_self = (RelativeLayout) findViewById(R.id.rl_self);
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);
        tv_proType = (TextView) findViewById(R.id.tv_proType);
        tv_address = (TextView) findViewById(R.id.tv_address);
        view = findViewById(R.id.view_color);
        lin_points = (LinearLayout) findViewById(R.id.lin_points);
        rl_find = (RelativeLayout) findViewById(R.id.rl_find);
        tv_hitsCount = (TextView) findViewById(R.id.tv_hitsCount);
        topVp = (ViewPager) findViewById(R.id.viewPager);
        sv = (ScrollView) findViewById(R.id.sv);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        img_collect = (ImageView) findViewById(R.id.img_collect);
        company_logo = (ImageView) findViewById(R.id.company_logo);
        ll_zf = (LinearLayout) findViewById(R.id.ll_zf);
        ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
        ll_gy = (LinearLayout) findViewById(R.id.ll_workmanship);
        ll_cz = (LinearLayout) findViewById(R.id.ll_skin);
        ll_h = (LinearLayout) findViewById(R.id.ll_h);
        ll_y = (LinearLayout) findViewById(R.id.ll_y);
        ll_color = (LinearLayout) findViewById(R.id.ll_color);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_atr_name2 = (TextView) findViewById(R.id.tv_name2);
        tv_atr_name3 = (TextView) findViewById(R.id.tv_name3);
        tv_atr_name4 = (TextView) findViewById(R.id.tv_name4);
        tv_atr_name5 = (TextView) findViewById(R.id.tv_name5);
        tv_atr_name6 = (TextView) findViewById(R.id.tv_name6);
        tv_atr_name7 = (TextView) findViewById(R.id.tv_name7);
        tv_atr_name8 = (TextView) findViewById(R.id.tv_name8);
        tv_atr_name9 = (TextView) findViewById(R.id.tv_name9);
        tv_atr_name10 = (TextView) findViewById(R.id.tv_name10);
        tv_atr_name11 = (TextView) findViewById(R.id.tv_name11);
        tv_atr_name12 = (TextView) findViewById(R.id.tv_name12);
        tv_atr_name13 = (TextView) findViewById(R.id.tv_name13);
        tv_atr_name14 = (TextView) findViewById(R.id.tv_name14);
        tv_atr_value2 = (TextView) findViewById(R.id.tv_atr2);
        tv_atr_value3 = (TextView) findViewById(R.id.tv_atr3);
        tv_atr_value4 = (TextView) findViewById(R.id.tv_atr4);
        tv_atr_value5 = (TextView) findViewById(R.id.tv_atr5);
        tv_atr_value6 = (TextView) findViewById(R.id.tv_atr6);
        tv_atr_value7 = (TextView) findViewById(R.id.tv_atr7);
        tv_atr_value8 = (TextView) findViewById(R.id.tv_atr8);
        tv_atr_value9 = (TextView) findViewById(R.id.tv_atr9);
        tv_atr_value10 = (TextView) findViewById(R.id.tv_atr10);
        tv_atr_value11 = (TextView) findViewById(R.id.tv_atr11);
        tv_atr_value12 = (TextView) findViewById(R.id.tv_atr12);
        tv_atr_value13 = (TextView) findViewById(R.id.tv_atr13);
        tv_atr_value14 = (TextView) findViewById(R.id.tv_atr14);
        ll_atr2 = (LinearLayout) findViewById(R.id.ll_atr2);
        ll_atr3 = (LinearLayout) findViewById(R.id.ll_atr3);
        ll_atr4 = (LinearLayout) findViewById(R.id.ll_atr4);
        ll_atr5 = (LinearLayout) findViewById(R.id.ll_atr5);
        ll_atr6 = (LinearLayout) findViewById(R.id.ll_atr6);
        ll_atr7 = (LinearLayout) findViewById(R.id.ll_atr7);
        ll_atr8 = (LinearLayout) findViewById(R.id.ll_atr8);
        ll_atr9 = (LinearLayout) findViewById(R.id.ll_atr9);
        ll_atr10 = (LinearLayout) findViewById(R.id.ll_atr10);
        ll_atr11 = (LinearLayout) findViewById(R.id.ll_atr11);
        ll_atr12 = (LinearLayout) findViewById(R.id.ll_atr12);
        ll_atr13 = (LinearLayout) findViewById(R.id.ll_atr13);
        ll_atr14 = (LinearLayout) findViewById(R.id.ll_atr14);
        ll_type1 = (LinearLayout) findViewById(R.id.ll_type1);
        ll_type2 = (LinearLayout) findViewById(R.id.ll_type2);

        // The detail request starts only after every findViewById call, because its handler case
        // writes into these views. It completes asynchronously, so main carries on at once.
        initData();
        // enterpriseId is read at tap time, not when the listener is built, so taps after the
        // details arrive pass the loaded id.
        rl_find.setOnClickListener(v -> {
            Intent intent1 = new Intent(this, CheckEnterpriseInfoActivity.class);
            intent1.putExtra("enterpriseId", enterpriseId);
            startActivity(intent1);
        });
        // Does nothing until a color has been parsed. The dialog shows the color as a rectangle
        // with 30 px corner radius, plus its RGB text from UtilsColor.convertToRGB, with copy and
        // close buttons.
        ll_color.setOnClickListener(v -> {
            if (mColor != 0 && !sColor.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater lf = LayoutInflater.from(this);
                View v_group = lf.inflate(R.layout.dialog_color, null, false);
                builder.setView(v_group);
                View new_color = v_group.findViewById(R.id.new_color_panel);
                TextView text = v_group.findViewById(R.id.tv_rgb);
                ImageView close = v_group.findViewById(R.id.close);
                // This local named view shadows the swatch field of the same name inside the
                // lambda.
                ImageView view = v_group.findViewById(R.id.copy);

                GradientDrawable drawable = new GradientDrawable();// 创建drawable
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(30);
                drawable.setColor(mColor);
                new_color.setBackground(drawable);

                text.setText(UtilsColor.convertToRGB(mColor));

                final AlertDialog dialog = builder.create();
                // The transparent window background and the zero spacing passed to setView let the
                // dialog layout's own shape show without the default frame and padding.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setView(v_group, 0, 0, 0, 0);
                dialog.show();
                // The copy button hands the RGB TextView to CopyButtonLibrary. Both listeners act
                // only on later taps, so attaching them after show still works.
                view.setOnClickListener(v2 -> new CopyButtonLibrary(this, text).init());
                close.setOnClickListener(v1 -> dialog.dismiss());

            }
        });
        // Each tap sends one toggle request, using the value of fState at the moment of the tap.
        rl_collect.setOnClickListener(v -> collectGoods());

        // Fills the scrolling strip of recent viewers through message 7, independently of the
        // detail request.
        getFootmarksList();
    }

    //初始化数据
    public void initData(){
        // Posts the product detail query and routes the outcome to the handler. Code 200 parses
        // the data object into fields and sends message 1 with the image list. 273 sends 4, and
        // any other code or HTTP error sends 3. userId and token come from shared preferences with
        // "" as default, so empty strings are sent when they are absent.
        String id = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("lastModifyUserId", id);
            jsonParams.put("token", token);
            jsonParams.put("productId", productId);
            jsonParams.put("source", "android");
            jsonParams.put("recordState", recordState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
//                                区别是post中传入的是string对象
        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonParams.toString());
        // The token goes both in the JSON body and in the token header, where "Bearer" is joined
        // to it directly with no space.
        Request request = new Request.Builder()
                .url("https://api.catalog.example/product/productImageSearchDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        // enqueue returns at once and calls back on an OkHttp worker thread. That is why neither
        // callback touches views and both go through the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // msg is set before posting 3 because case 3 shows whatever msg holds at that
                // moment.
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() consumes the body and can be read once only, so the text is kept
                // for both logging and parsing.
                final String responseData = response.body().string();
                System.out.println(TAG + responseData);
                JSONObject jsObj = null;
                try {
                    // Parsing comes before the HTTP status check. A non-JSON body on any status
                    // therefore lands in the catch below and sends message 3.
                    jsObj = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        // Taken before the code test so that, for a code other than 200 or 273,
                        // case 3 shows the server's own message.
                        msg = jsObj.getString("msg");
                        if (jsObj.getString("code").equals("200")) {
                            // getString/getInt/getJSONObject on a missing field throws
                            // JSONException. The catch below prints it and sends message 3 with a
                            // failure text.
                            proName = jsObj.getJSONObject("data").getString("productName");
                            proNumber = jsObj.getJSONObject("data").optString("productNumber");
                            // productType decides which attribute branch case 1 runs.
                            proType = jsObj.getJSONObject("data").getInt("productType");
                            proPrice = jsObj.getJSONObject("data").optString("unitPrice");
                            colorStr = jsObj.getJSONObject("data").optString("colorStr");
                            forwards = jsObj.getJSONObject("data").optString("forwards");
                            collects = jsObj.getJSONObject("data").optString("collects");
                            System.out.println("p====" + proPrice);
                            sColor = jsObj.getJSONObject("data").optString("rgbValue");
                            pfState = jsObj.getJSONObject("data").optString("pfState");
                            hitsCount = jsObj.getJSONObject("data").optLong("hitsCount");
                            // optString gives the text "null" for a JSON null and "" for a missing
                            // key. Both count as no color, and mColor then keeps its previous
                            // value.
                            if (sColor.equals("") || sColor.equals("null") || sColor == null) {
                            } else {
                                mColor = UtilsColor.convertToColorInt(jsObj.getJSONObject("data").optString("rgbValue"));
                            }
                            // The type 1 fields read the same keys as the numbered atr fields; for
                            // example, skin and atr2 both hold attributeValue2.
                            price_unit = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            proFile = jsObj.getJSONObject("data").optString("introduction");
                            // A space is appended so the price reads currency, space, amount. With
                            // "USD", price "12.5" and unit "/kg", case 1 shows "USD 12.50/kg".
                            currency = jsObj.getJSONObject("data").optString("valuationCurrency") + " ";
                            videoUrl = jsObj.getJSONObject("data").optString("videoUrl");
                            // changeType turns these three flags into yes/no labels.
                            f = changeType(jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9"));
                            h = changeType(jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10"));
                            g = changeType(jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11"));
                            workmanship = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            skin = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            proGrade = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            proZf = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            proZf2 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                            zf_unit = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            proThickness = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            proThickness2 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            thickness_unit = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            proHardness = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            proHardness2 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                            hardness_unit = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            // Seller fields use getString, so enterpriseName, city, address,
                            // enterpriseId and eimage1 must all be present. contact and
                            // enterpriseTelephone may be missing.
                            customerName = jsObj.getJSONObject("data").getJSONObject("enterpriseInfo").getString("enterpriseName");
                            contacts = jsObj.getJSONObject("data").getJSONObject("enterpriseInfo").optString("contact");
                            customerPhone = jsObj.getJSONObject("data").getJSONObject("enterpriseInfo").optString("enterpriseTelephone");
                            customerCity = jsObj.getJSONObject("data").getJSONObject("enterpriseInfo").getString("city");
                            address = jsObj.getJSONObject("data").getJSONObject("enterpriseInfo").getString("address");
                            enterpriseId = jsObj.getJSONObject("data").getJSONObject("enterpriseInfo").getString("enterpriseId");
                            logoUrl = jsObj.getJSONObject("data").getJSONObject("enterpriseInfo").getString("eimage1");
                            atr2 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            atr3 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            atr4 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            atr5 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            atr6 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            atr7 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            atr8 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            atr9 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            atr10 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                            atr11 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11");
                            atr12 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            atr13 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            atr14 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            atr15 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                            atr16 = jsObj.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                            // Attribute labels for types 2 to 8 come from productTypes and are
                            // numbered like the values, so label N belongs with value N.
                            atr_name2 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute2");
                            atr_name3 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute3");
                            atr_name4 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute4");
                            atr_name5 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute5");
                            atr_name6 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute6");
                            atr_name7 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute7");
                            atr_name8 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute8");
                            atr_name9 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute9");
                            atr_name10 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute10");
                            atr_name11 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute11");
                            atr_name12 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute12");
                            atr_name13 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute13");
                            atr_name14 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute14");
                            atr_name15 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute15");
                            atr_name16 = jsObj.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute16");

                            //获取商品图片列表
                            List<String> urls = new ArrayList<>();
                            // isNull is true both for a missing key and for a JSON null, leaving
                            // urls empty. Each element's toString is taken as one image URL.
                            if (!jsObj.optJSONObject("data").isNull("proUrlList")) {
                                JSONArray array = new JSONArray(jsObj.optJSONObject("data").optJSONArray("proUrlList").toString());
                                if (array.length() > 0) {
                                    for (int j = 0; j < array.length(); j++) {
                                        urls.add(array.get(j).toString());
                                    }
                                }
                            }
                            // urls rides in the message so case 1 can copy it into images on the
                            // main thread. Every field case 1 reads has been assigned above this
                            // send.
                            handler.obtainMessage(1, urls).sendToTarget();
                        } else if (jsObj.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    //收藏商品
    public void collectGoods(){
        // Sends a favorite toggle for this product with fState as the wanted state. On code 200,
        // case 5 shows the server's data text and flips fState and the icon. Example: the details
        // said pfState "Y", so fState is "N". A tap sends "N", and on success fState becomes "Y"
        // with the not-favorited icon.
        load.show();
        String id = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", id);
            jsonParams.put("token", token);
            jsonParams.put("productId", productId);
            // Before any detail reply fState is "" and is sent as such. Case 5 then changes
            // nothing, since it only flips "Y" and "N".
            jsonParams.put("pfState", fState);
            jsonParams.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
//                                区别是post中传入的是string对象
        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonParams.toString());
        Request request = new Request.Builder()
                .url("https://api.catalog.example/product-favorites/addCancelProductFavorites")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();
                System.out.println(TAG + responseData);
                JSONObject jsObj = null;
                try {
                    jsObj = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        // The data value becomes the success toast text. This getString must
                        // succeed before any code is checked, so a reply without data goes to the
                        // catch and message 3.
                        msg = jsObj.getString("data");
                        if (jsObj.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else if (jsObj.getString("code").equals("200")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    //获取浏览记录列表
    public void getFootmarksList(){
        // Fetches page 1 of recent viewers with up to 30 records and hands them to case 7. The
        // token goes only in the header here, not in the body. Network failures, non-2xx replies
        // and parse errors are only logged, so case 7 is not reached and the strip is left
        // untouched.
        load.show();
        String id = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("lastModifyUserId", id);
            jsonParams.put("productId", productId);
            // size and page are sent as JSON strings, not numbers.
            jsonParams.put("size", "30");
            jsonParams.put("page", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonParams);
//                                区别是post中传入的是string对象
        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonParams.toString());
        Request request = new Request.Builder()
                .url("https://api.catalog.example/product/productUserFootmarksList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();
                System.out.println("浏览记录==========" + responseData);
                JSONObject jsObj = null;
                try {
                    jsObj = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        // As in collectGoods, a reply lacking data fails here and is only printed.
                        msg = jsObj.getString("data");
                        if (jsObj.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else if (jsObj.getString("code").equals("200")) {
                            // The records array is stored in a field because message 7 carries no
                            // payload; case 7 reads EArray.
                            EArray = new JSONArray(jsObj.getJSONObject("data").getJSONArray("records").toString());
                            handler.sendEmptyMessage(7);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread, and every case runs there. The codes are: 1 details parsed, 3
     * error toast, 4 code 273, 5 favorite toggled, 6 bitmap ready, 7 recent viewers ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // The URL list from initData is copied in before the pages are built, because
                    // initImageViews reads images.
                    images.clear();
                    images.addAll((List<String>) message.obj);
                    sv.setVisibility(View.VISIBLE);
                    // Shows the rounded swatch only for a parsed color. Otherwise it shows the
                    // not-set label and hides the color hint icon.
                    if (mColor != 0 && !sColor.equals("")) {
                        GradientDrawable drawable = new GradientDrawable();// 创建drawable
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setCornerRadius(30);
                        drawable.setColor(mColor);
                        view.setBackground(drawable);
                        view.setVisibility(View.VISIBLE);
                        no_set.setVisibility(View.GONE);
                        color_tip.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                        no_set.setVisibility(View.VISIBLE);
                        color_tip.setVisibility(View.GONE);
                    }
                    tv_proName.setText(proName);
                    // A count of exactly "0" shows the bare label. Any other value is formatted by
                    // Constant.count and placed after a space.
                    if (forwards.equals("0")){
                        tv_share.setText("分享");
                    }else {
                        tv_share.setText("分享 " + Constant.count(forwards));
                    }

                    if (collects.equals("0")){
                        tv_collect.setText("收藏");
                    }else {
                        tv_collect.setText("收藏 " + Constant.count(collects));
                    }
                    // When the number is empty the view keeps the text it already had.
                    if (!proNumber.equals("")) {
                        tv_pro_number.setText("商品编号 " + proNumber);
                    }
                    tv_proType.setText(Constant.changeString(proType));
                    if (colorStr.equals("")) {
                        tv_color.setText("商品标准色");
                    } else {
                        tv_color.setText(colorStr);
                    }
                    // Missing, empty or "null" prices count as zero, and zero or negative shows
                    // the no-quote text. A positive price is rounded half-up to two places, so
                    // "12.345" shows as 12.35 between the currency and price_unit.
                    BigDecimal b_p = (proPrice == null || proPrice.equals("") || proPrice.equals("null")) ? BigDecimal.ZERO : new BigDecimal(proPrice);
                    if ((b_p).compareTo(new BigDecimal(0)) <= 0) {
                        tv_pro_price.setText("暂无报价");
                    } else {
                        tv_pro_price.setText(currency + b_p.setScale(2, BigDecimal.ROUND_HALF_UP) + price_unit);
                    }
                    tv_hitsCount.setText(hitsCount + "");
                    if (proFile.equals("")) {
                        tv_profile.setText("暂无简介");
                    } else {
                        tv_profile.setText(proFile);
                    }
                    tv_companyName.setText(customerName);
                    // City and street are joined with no separator.
                    tv_address.setText(customerCity + address);
                    RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(GoodsDetailsActivity2.this).load(logoUrl).apply(requestOptions).into(company_logo);
                    // The icon and fState are set together so the next tap requests the opposite
                    // of the server state. Any value other than "Y" or "N" leaves both unchanged.
                    if (pfState.equals("Y")){
                        fState = "N";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                    }else if (pfState.equals("N")){
                        fState = "Y";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    }
                    // The pages must exist before initVp and initCircle, which size the adapter
                    // and the dots from imageViews.
                    try {
                        initImageViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initVp();
                    initCircle(); //圆点标识初始化
                    // Type 1 fills the fixed layout with yes/no flags, optional text rows and
                    // value ranges.
                    if(proType==1){
                        tv_f.setText(f);
                        tv_h.setText(h);
                        tv_g.setText(g);
                        if (workmanship.equals("")) {
                            ll_gy.setVisibility(View.GONE);
                        } else {
                            tv_workmanship.setText(workmanship);
                            ll_gy.setVisibility(View.VISIBLE);
                        }
                        if (skin.equals("")) {
                            ll_cz.setVisibility(View.GONE);
                        } else {
                            tv_skin.setText(skin);
                            ll_cz.setVisibility(View.VISIBLE);
                        }
                        // A range row hides when both ends are empty. If only one end is set, it
                        // shows that end plus the unit. If both are set, it shows "low ~ high"
                        // plus the unit, so "2", "3" and "mm" read "2 ~ 3mm". Hardness and the zf
                        // value below follow the same rule.
                        if (proThickness.equals("") && proThickness2.equals("")) {
                            ll_h.setVisibility(View.GONE);
                        } else {
                            if (!proThickness.equals("") && proThickness2.equals("")){
                                tv_proThickness.setText(proThickness + thickness_unit);
                            }else if (proThickness.equals("") && !proThickness2.equals("")){
                                tv_proThickness.setText(proThickness2 + thickness_unit);
                            }else {
                                tv_proThickness.setText(proThickness + " ~ " + proThickness2 + thickness_unit);
                            }
                            ll_h.setVisibility(View.VISIBLE);
                        }
                        if (proHardness.equals("") && proHardness2.equals("")) {
                            ll_y.setVisibility(View.GONE);
                        } else {
                            if (!proHardness.equals("") && proHardness2.equals("")){
                                tv_proHardness.setText(proHardness + hardness_unit);
                            }else if (proHardness.equals("") && !proHardness2.equals("")){
                                tv_proHardness.setText(proHardness2 + hardness_unit);
                            }else {
                                tv_proHardness.setText(proHardness + " ~ " + proHardness2 + hardness_unit);
                            }
                            ll_y.setVisibility(View.VISIBLE);
                        }
                        if (proZf.equals("") && proZf2.equals("")) {
                            ll_zf.setVisibility(View.GONE);
                        } else {
                            if (!proZf.equals("") && proZf2.equals("")){
                                tv_pro_zf.setText(proZf + zf_unit);
                            }else if (proZf.equals("") && !proZf2.equals("")){
                                tv_pro_zf.setText(proZf2 + zf_unit);
                            }else {
                                tv_pro_zf.setText(proZf + " ~ " + proZf2 + zf_unit);
                            }
                            ll_zf.setVisibility(View.VISIBLE);
                        }
                        // The grade row also hides when it holds the literal text 未设置, not only
                        // when empty.
                        if (proGrade.equals("") || proGrade.equals("未设置")) {
                            ll_grade.setVisibility(View.GONE);
                        } else {
                            tv_pro_grade.setText(proGrade);
                            ll_grade.setVisibility(View.VISIBLE);
                        }
                        // Type 1 shows its own layout and hides the numbered-row layout.
                        ll_type1.setVisibility(View.VISIBLE);
                        ll_type2.setVisibility(View.GONE);
                        ll_goods_atr.setVisibility(View.VISIBLE);
                    }else if (proType == 2){
                        //当属性值均为空时，隐藏属性图标
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置"))
                                && (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置"))
                                && (atr6.equals("") || atr6.equals("未设置")) && (atr8.equals("") || atr8.equals("未设置"))
                                && (atr9.equals("") || atr9.equals("未设置"))
                                && (atr2.equals("") || atr2.equals("未设置"))
                        ) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // Type 2 uses rows 2 to 6, 8 and 9, and hides rows 7 and 10 to 14.
                            // Rows 2 to 5 hide on empty or 未设置; rows 6, 8 and 9 hide only on
                            // empty. Row 6 appends atr7 with no space, while rows 8 and 9 append
                            // atr10 after a space.
                            tv_atr_name2.setText(atr_name2);
                            tv_atr_name3.setText(atr_name3);
                            tv_atr_name4.setText(atr_name4);
                            tv_atr_name5.setText(atr_name5);
                            tv_atr_name6.setText(atr_name6);
                            tv_atr_name8.setText(atr_name8);
                            tv_atr_name9.setText(atr_name9);
                            ll_atr7.setVisibility(View.GONE);
                            ll_atr10.setVisibility(View.GONE);
                            ll_atr11.setVisibility(View.GONE);
                            ll_atr12.setVisibility(View.GONE);
                            ll_atr13.setVisibility(View.GONE);
                            ll_atr14.setVisibility(View.GONE);
                            if (atr2.equals("") || atr2.equals("未设置")) {
                                ll_atr2.setVisibility(View.GONE);
                            } else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("") || atr4.equals("未设置")) {
                                ll_atr4.setVisibility(View.GONE);
                            } else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("") || atr5.equals("未设置")) {
                                ll_atr5.setVisibility(View.GONE);
                            } else {
                                tv_atr_value5.setText(atr5);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")){
                                ll_atr8.setVisibility(View.GONE);
                            }else {
                                tv_atr_value8.setText(atr8 + " " +atr10);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("")){
                                ll_atr9.setVisibility(View.GONE);
                            }else {
                                tv_atr_value9.setText(atr9+ " " +atr10);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 3){
                        //当属性值均为空时，隐藏属性图标
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置"))
                                && (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置"))
                                && (atr6.equals("") || atr6.equals("未设置")) && (atr8.equals("") || atr8.equals("未设置"))
                                && (atr10.equals("") || atr10.equals("未设置"))
                                && (atr12.equals("") || atr12.equals("未设置"))
                        ) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // Type 3 uses rows 2 to 6, 8, 10 and 12, and hides rows 7, 9, 11, 13
                            // and 14. Row 12 is first made visible, then its own empty check below
                            // decides. Rows 4, 5, 6 and 12 append atr7, row 8 appends atr9 and row
                            // 10 appends atr11, each after a space.
                            tv_atr_name2.setText(atr_name2);
                            tv_atr_name3.setText(atr_name3);
                            tv_atr_name4.setText(atr_name4);
                            tv_atr_name5.setText(atr_name5);
                            tv_atr_name6.setText(atr_name6);
                            tv_atr_name8.setText(atr_name8);
                            tv_atr_name10.setText(atr_name10);
                            tv_atr_name12.setText(atr_name12);
                            ll_atr7.setVisibility(View.GONE);
                            ll_atr9.setVisibility(View.GONE);
                            ll_atr11.setVisibility(View.GONE);
                            ll_atr12.setVisibility(View.VISIBLE);
                            ll_atr13.setVisibility(View.GONE);
                            ll_atr14.setVisibility(View.GONE);
                            if (atr2.equals("") || atr2.equals("未设置")) {
                                ll_atr2.setVisibility(View.GONE);
                            } else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4+ " " +atr7);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5+ " " +atr7);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6+ " " +atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")){
                                ll_atr8.setVisibility(View.GONE);
                            }else {
                                tv_atr_value8.setText(atr8+ " " +atr9);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr10.equals("")){
                                ll_atr10.setVisibility(View.GONE);
                            }else {
                                tv_atr_value10.setText(atr10+ " " +atr11);
                                ll_atr10.setVisibility(View.VISIBLE);
                            }
                            if (atr12.equals("")){
                                ll_atr12.setVisibility(View.GONE);
                            }else {
                                tv_atr_value12.setText(atr12+ " " +atr7);
                                ll_atr12.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 4){
                        //当属性值均为空时，隐藏属性图标
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置"))
                                && (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置"))
                                && (atr6.equals("") || atr6.equals("未设置")) && (atr8.equals("") || atr8.equals("未设置"))
                                && (atr9.equals("") || atr9.equals("未设置"))
                                && (atr10.equals("") || atr10.equals("未设置"))
                                && (atr11.equals("") || atr11.equals("未设置"))
                                && (atr12.equals("") || atr12.equals("未设置"))
                                && (atr13.equals("") || atr13.equals("未设置"))
                                && (atr14.equals("") || atr14.equals("未设置"))
                        ) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // Type 4 uses rows 2 to 6 and 8 to 14, and keeps row 7 hidden. Row 6
                            // is hidden here, but its own check below shows it again when atr6 is
                            // non-empty. Rows 5 and 6 append atr7, and rows 10 to 14 append atr15.
                            // Rows 2, 3, 4, 8 and 9 also hide on 未设置.
                            tv_atr_name2.setText(atr_name2);
                            tv_atr_name3.setText(atr_name3);
                            tv_atr_name4.setText(atr_name4);
                            tv_atr_name5.setText(atr_name5);
                            tv_atr_name6.setText(atr_name6);
                            tv_atr_name8.setText(atr_name8);
                            tv_atr_name9.setText(atr_name9);
                            tv_atr_name10.setText(atr_name10);
                            tv_atr_name11.setText(atr_name11);
                            tv_atr_name12.setText(atr_name12);
                            tv_atr_name13.setText(atr_name13);
                            tv_atr_name14.setText(atr_name14);
                            ll_atr6.setVisibility(View.GONE);
                            ll_atr7.setVisibility(View.GONE);
                            if (atr2.equals("") || atr2.equals("未设置")) {
                                ll_atr2.setVisibility(View.GONE);
                            } else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("") || atr4.equals("未设置")) {
                                ll_atr4.setVisibility(View.GONE);
                            } else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5+ " " +atr7);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6+ " " +atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("") || atr8.equals("未设置")) {
                                ll_atr8.setVisibility(View.GONE);
                            } else {
                                tv_atr_value8.setText(atr8);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("") || atr9.equals("未设置")) {
                                ll_atr9.setVisibility(View.GONE);
                            } else {
                                tv_atr_value9.setText(atr9);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            if (atr10.equals("")){
                                ll_atr10.setVisibility(View.GONE);
                            }else {
                                tv_atr_value10.setText(atr10+ " " +atr15);
                                ll_atr10.setVisibility(View.VISIBLE);
                            }
                            if (atr11.equals("")){
                                ll_atr11.setVisibility(View.GONE);
                            }else {
                                tv_atr_value11.setText(atr11+ " " +atr15);
                                ll_atr11.setVisibility(View.VISIBLE);
                            }
                            if (atr12.equals("")){
                                ll_atr12.setVisibility(View.GONE);
                            }else {
                                tv_atr_value12.setText(atr12+ " " +atr15);
                                ll_atr12.setVisibility(View.VISIBLE);
                            }
                            if (atr13.equals("")){
                                ll_atr13.setVisibility(View.GONE);
                            }else {
                                tv_atr_value13.setText(atr13+ " " +atr15);
                                ll_atr13.setVisibility(View.VISIBLE);
                            }
                            if (atr14.equals("")){
                                ll_atr14.setVisibility(View.GONE);
                            }else {
                                tv_atr_value14.setText(atr14 + " " +atr15);
                                ll_atr14.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 5){
                        //当属性值均为空时，隐藏属性图标
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置"))
                                && (atr5.equals("") || atr5.equals("未设置")) && (atr7.equals("") || atr7.equals("未设置"))
                        ) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // Type 5 uses only rows 2, 3, 5 and 7 and hides all the others. Rows
                            // 3, 5 and 7 append atr4, atr6 and atr8 respectively, and only row 2
                            // also hides on 未设置.
                            tv_atr_name2.setText(atr_name2);
                            tv_atr_name3.setText(atr_name3);
                            tv_atr_name5.setText(atr_name5);
                            tv_atr_name7.setText(atr_name7);
                            ll_atr4.setVisibility(View.GONE);
                            ll_atr6.setVisibility(View.GONE);
                            ll_atr8.setVisibility(View.GONE);
                            ll_atr9.setVisibility(View.GONE);
                            ll_atr10.setVisibility(View.GONE);
                            ll_atr11.setVisibility(View.GONE);
                            ll_atr12.setVisibility(View.GONE);
                            ll_atr13.setVisibility(View.GONE);
                            ll_atr14.setVisibility(View.GONE);
                            if (atr2.equals("") || atr2.equals("未设置")) {
                                ll_atr2.setVisibility(View.GONE);
                            } else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                tv_atr_value3.setText(atr3+ " " +atr4);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5+ " " +atr6);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")){
                                ll_atr7.setVisibility(View.GONE);
                            }else {
                                tv_atr_value7.setText(atr7 + " " +atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 6){
                        //当属性值均为空时，隐藏属性图标
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置"))
                                && (atr4.equals("") || atr4.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置"))
                                && (atr8.equals("") || atr8.equals("未设置"))
                        ) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // Type 6 uses rows 2, 3, 4, 6 and 8, and hides the rest. Row 8 is
                            // hidden here and then rechecked below. Rows 4, 6 and 8 append atr5,
                            // atr7 and atr9 after a space.
                            tv_atr_name2.setText(atr_name2);
                            tv_atr_name3.setText(atr_name3);
                            tv_atr_name4.setText(atr_name4);
                            tv_atr_name6.setText(atr_name6);
                            tv_atr_name8.setText(atr_name8);
                            ll_atr5.setVisibility(View.GONE);
                            ll_atr7.setVisibility(View.GONE);
                            ll_atr8.setVisibility(View.GONE);
                            ll_atr9.setVisibility(View.GONE);
                            ll_atr10.setVisibility(View.GONE);
                            ll_atr11.setVisibility(View.GONE);
                            ll_atr12.setVisibility(View.GONE);
                            ll_atr13.setVisibility(View.GONE);
                            ll_atr14.setVisibility(View.GONE);
                            if (atr2.equals("") || atr2.equals("未设置")) {
                                ll_atr2.setVisibility(View.GONE);
                            } else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4+ " " +atr5);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + " " +atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")){
                                ll_atr8.setVisibility(View.GONE);
                            }else {
                                tv_atr_value8.setText(atr8 + " " +atr9);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 7){
                        //当属性值均为空时，隐藏属性图标
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置"))
                                && (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置"))
                                && (atr6.equals("") || atr6.equals("未设置"))
                                && (atr7.equals("") || atr7.equals("未设置"))
                        ) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // Type 7 uses rows 2 to 7 and hides rows 8 to 14. Rows 4 and 5 also
                            // hide on 未设置, while rows 2, 3, 6 and 7 hide only when empty. Rows 6
                            // and 7 both append atr8.
                            tv_atr_name2.setText(atr_name2);
                            tv_atr_name3.setText(atr_name3);
                            tv_atr_name4.setText(atr_name4);
                            tv_atr_name5.setText(atr_name5);
                            tv_atr_name6.setText(atr_name6);
                            tv_atr_name7.setText(atr_name7);
                            ll_atr8.setVisibility(View.GONE);
                            ll_atr9.setVisibility(View.GONE);
                            ll_atr10.setVisibility(View.GONE);
                            ll_atr11.setVisibility(View.GONE);
                            ll_atr12.setVisibility(View.GONE);
                            ll_atr13.setVisibility(View.GONE);
                            ll_atr14.setVisibility(View.GONE);
                            if (atr2.equals("")) {
                                ll_atr2.setVisibility(View.GONE);
                            } else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("") || atr4.equals("未设置")) {
                                ll_atr4.setVisibility(View.GONE);
                            } else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("") || atr5.equals("未设置")) {
                                ll_atr5.setVisibility(View.GONE);
                            } else {
                                tv_atr_value5.setText(atr5);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                System.out.println("123==="+atr6);
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6+ " " +atr8);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")){
                                System.out.println("123==="+atr7);
                                ll_atr7.setVisibility(View.GONE);
                            }else {
                                tv_atr_value7.setText(atr7+ " " +atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 8){
                        //当属性值均为空时，隐藏属性图标
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置"))
                                && (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置"))
                                && (atr6.equals("") || atr6.equals("未设置")) && (atr7.equals("") || atr7.equals("未设置"))
                                && (atr9.equals("") || atr9.equals("未设置"))
                        ) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // Type 8 uses rows 2 to 7 and 9. Rows 8 and 10 to 14 stay hidden, and
                            // rows 6 and 7 are hidden here but rechecked below. Rows 5, 6 and 7
                            // append atr8 and row 9 appends atr10. Only row 2 also hides on 未设置.
                            tv_atr_name2.setText(atr_name2);
                            tv_atr_name3.setText(atr_name3);
                            tv_atr_name4.setText(atr_name4);
                            tv_atr_name5.setText(atr_name5);
                            tv_atr_name6.setText(atr_name6);
                            tv_atr_name7.setText(atr_name7);
                            tv_atr_name9.setText(atr_name9);
                            tv_atr_name10.setText(atr_name10);
                            tv_atr_name11.setText(atr_name11);
                            tv_atr_name12.setText(atr_name12);
                            tv_atr_name13.setText(atr_name13);
                            tv_atr_name14.setText(atr_name14);
                            ll_atr6.setVisibility(View.GONE);
                            ll_atr7.setVisibility(View.GONE);
                            ll_atr8.setVisibility(View.GONE);
                            ll_atr10.setVisibility(View.GONE);
                            ll_atr11.setVisibility(View.GONE);
                            ll_atr12.setVisibility(View.GONE);
                            ll_atr13.setVisibility(View.GONE);
                            ll_atr14.setVisibility(View.GONE);
                            if (atr2.equals("") || atr2.equals("未设置")) {
                                ll_atr2.setVisibility(View.GONE);
                            } else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("")) {
                                ll_atr4.setVisibility(View.GONE);
                            } else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5+ " " +atr8);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6+ " " +atr8);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")){
                                ll_atr7.setVisibility(View.GONE);
                            }else {
                                tv_atr_value7.setText(atr7+ " " +atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("")){
                                ll_atr9.setVisibility(View.GONE);
                            }else {
                                tv_atr_value9.setText(atr9+ " " +atr10);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 999){
                        // Type 999 hides the attribute block. A type not listed in any branch
                        // changes neither attribute layout.
                        ll_goods_atr.setVisibility(View.GONE);
                    }

                    // The dialog closes only after every view has been filled.
                    load.dismiss();
                    break;
                case 3:
                    // Shows msg as set by whichever callback posted 3.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(GoodsDetailsActivity2.this, msg);
                    break;
                case 4:
                    System.out.println("播放------------------------");
                    load.dismiss();
                    // Code 273 replaces the product content with rl_self and hides the seller
                    // button; no toast is shown.
                    sv.setVisibility(View.GONE);
                    rl_find.setVisibility(View.GONE);
                    rl_self.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(GoodsDetailsActivity2.this, msg);
                    // fState held the state just requested, so on success it takes the opposite
                    // value for the next tap and the icon is switched to match.
                    if(fState.equals("N")){
                        fState = "Y";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    }else if(fState.equals("Y")){
                        fState = "N";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                    }
                    break;
                case 6:
                    // bitmap was assigned by the download thread before it posted 6.
                    SavePhotoUtil.saveBitmap(GoodsDetailsActivity2.this, bitmap);
                    load.dismiss();
                    break;
                case 7:
                    // Builds one flipper page per record. A name whose trimmed length exceeds 8 is
                    // cut to its first six characters plus "***", so "abcdefghij" becomes
                    // "abcdef***", while an 8-character name is shown whole. An empty records
                    // array hides the strip.
                    if (EArray.length() > 0) {
                        comList.clear();
                        for (int i = 0; i < EArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            try {
                                if (EArray.getJSONObject(i).getString("userName").toString().trim().length() > 8) {
                                    map.put("userName", EArray.getJSONObject(i).getString("userName").subSequence(0, 6) + "***");
                                } else {
                                    map.put("userName", EArray.getJSONObject(i).getString("userName"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            comList.add(map);
                        }
                        // Old pages are removed first so repeated loads do not stack pages.
                        viewFlipper.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) GoodsDetailsActivity2.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        for (int i = 0; i < comList.size(); i++) {
                            View view = inflater.inflate(R.layout.goods_foot_list_item, null);
                            TextView tv = (TextView) view.findViewById(R.id.text1);
                            tv.setText("用户" + comList.get(i).get("userName").toString() + "浏览过此商品");
                            viewFlipper.addView(view);
                            viewFlipper.setAutoStart(true);
                        }
                        viewFlipper.startFlipping();
                        viewFlipper.setVisibility(View.VISIBLE);
                    } else {
                        viewFlipper.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Any value other than exactly "Y", including "" from a missing key, maps to the no label.
     */
    private String changeType(String atr) {
        String type = "";
        if (atr.equals("Y")){
            type = "是";
        }else {
            type = "否";
        }
        return type;
    }

    /**
     * Builds one dot per pager page, the first marked as checked, each 40 by 40 px with 7 px
     * margins. With one page or none, no dots are built and txtPoints stays empty, so changePoints
     * has nothing to update.
     */
    private void initCircle() {
        txtPoints = new ArrayList<>();
        txtPoints.clear();
        lin_points.removeAllViews();
        if (imageViews.size() > 1) {
            for (int i = 0; i < imageViews.size(); i++) {
                TextView txtPoint = new TextView(this);
                if (i == 0) {
                    txtPoint.setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoint.setBackgroundResource(R.drawable.point_uncheck);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
                layoutParams.setMargins(7, 7, 7, 7);
                txtPoint.setLayoutParams(layoutParams);
                txtPoints.add(txtPoint);
                lin_points.addView(txtPoint);
            }
        }
    }

    /**
     * Rebuilds the pager pages: an optional video page first, then up to five image pages for
     * images 0 to 4; later images get no page. When a video exists, page index and image index
     * differ by one. That is why each click passes its image index explicitly instead of the pager
     * position.
     */
    private void initImageViews() throws JSONException {
        imageViews = new ArrayList<>();
        imageViews.clear();
        //第一项为视频数据
        view1 = View.inflate(this, R.layout.pager_video_item, null);//加载item布局
        myJzvdStd = view1.findViewById(R.id.jz_video);
        // A video page is added only for a non-empty URL other than "null". The player and its
        // listeners are still set up otherwise, but that page is never shown.
        if (!videoUrl.equals("") && !videoUrl.equals("null")) {
            myJzvdStd.setUp(videoUrl);
            // Glide loads the video URL into the player's thumbnail view.
            Glide.with(this).load(videoUrl).into(myJzvdStd.thumbImageView);
            imageViews.add(view1);
        }
        // Full screen opens PlayMovieActivity with the URL and type "1" instead of using the
        // inline player's own full-screen mode.
        myJzvdStd.fullscreenButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, PlayMovieActivity.class);
            intent.putExtra("path", videoUrl);
            intent.putExtra("type", "1");
            startActivity(intent);
        });

        // Shows the explanation popup first, then asks for storage permission; the download starts
        // only from the granted callback.
        myJzvdStd.downLoad.setOnClickListener(v -> {
            show_permissions();
            startPreviewWithPermission("video", 0);
        });
        //第二项为图片数据
        if (images.size() > 0) {
            // The first image uses the pager_view_two layout, and each later one uses
            // pager_view_three.
            view2 = View.inflate(this, R.layout.pager_view_two, null);//加载item布局
            ImageView img = view2.findViewById(R.id.v2);
            ImageView download = view2.findViewById(R.id.download);
            Glide.with(this).load(images.get(0)).into(img);
            imageViews.add(view2);
            img.setOnClickListener(v -> {
                Intent intent = new Intent(this, FullImageViewActivity.class);
                // Passes the whole list with the tapped index as a string so the viewer opens on
                // that picture.
                intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                intent.putExtra("pos", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            });
            download.setOnClickListener(v -> {
                show_permissions();
                startPreviewWithPermission("photo", 0);
            });
            if (images.size() > 1) {
                view3 = View.inflate(this, R.layout.pager_view_three, null);//加载item布局
                ImageView img2 = view3.findViewById(R.id.v3);
                ImageView download2 = view3.findViewById(R.id.download);
                Glide.with(this).load(images.get(1)).into(img2);
                imageViews.add(view3);
                img2.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download2.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 1);
                });
            }
            if (images.size() > 2) {
                view4 = View.inflate(this, R.layout.pager_view_three, null);//加载item布局
                ImageView img3 = view4.findViewById(R.id.v3);
                ImageView download3 = view4.findViewById(R.id.download);
                Glide.with(this).load(images.get(2)).into(img3);
                imageViews.add(view4);
                img3.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "2");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download3.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 2);
                });
            }
            if (images.size() > 3) {
                view5 = View.inflate(this, R.layout.pager_view_three, null);//加载item布局
                ImageView img4 = view5.findViewById(R.id.v3);
                ImageView download4 = view5.findViewById(R.id.download);
                Glide.with(this).load(images.get(3)).into(img4);
                imageViews.add(view5);
                img4.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "3");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download4.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 3);
                });
            }
            if (images.size() > 4) {
                view6 = View.inflate(this, R.layout.pager_view_three, null);//加载item布局
                ImageView img5 = view6.findViewById(R.id.v3);
                Glide.with(this).load(images.get(4)).into(img5);
                ImageView download5 = view6.findViewById(R.id.download);
                imageViews.add(view6);
                img5.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "4");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download5.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 4);
                });
            }
        }
    }

    /**
     * Asks for read and write storage permission through the inherited requestPermissions. Once
     * granted, it closes the popup, shows the loading dialog and downloads either the video or the
     * image at index. A denial closes the popup and shows a long toast without showing the loading
     * dialog.
     */
    private void startPreviewWithPermission(String type, int index) {
        requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                closeCusPop();
                load.show();
                if (type.equals("video")) {
                    downLoadVideo(videoUrl);
                } else {
                    // index is fixed when the listener is built in initImageViews, which runs on
                    // each details load, so it refers to the list case 1 just filled.
                    downLoadPhoto(images.get(index).toString());
                }
            }

            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(
                        GoodsDetailsActivity2.this,
                        "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    //权限弹窗提示
    public void show_permissions() {
        // Shows the photo permission explanation at the top center. The popup is kept in
        // permissionsPopupWindow so closeCusPop can dismiss it when the permission answer arrives,
        // and it is also handed to closeWindows.
        String permission = Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(GoodsDetailsActivity2.this, permission);
        View parentView = LayoutInflater.from(GoodsDetailsActivity2.this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    public void closeCusPop() {
        // The check covers a permission answer arriving before any popup was created.
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /*下载图片*/
    private void downLoadPhoto(String url_img) {
        // The bitmap is fetched off the main thread because Android forbids network access there.
        // It is kept in a field for handler case 6 to save; a null result closes the dialog and
        // shows a failure toast.
        new Thread(() -> {
            bitmap = getBitmap(url_img);
            if (EmptyUtils.isNotEmpty(bitmap)) {
                handler.sendEmptyMessage(6);
            } else {
                // The failure path switches to the main thread itself because it closes the dialog
                // and shows a toast.
                runOnUiThread(() -> {
                    load.dismiss();
                    Toast.makeText(GoodsDetailsActivity2.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    //根据图片url获取Bitmap对象
    public Bitmap getBitmap(String url_img) {
        // Downloads and decodes one image synchronously, so it must run off the main thread. Any
        // exception is printed and yields null, including a malformed URL, an I/O failure, or a
        // non-HTTP URL failing the cast. A body that is not a decodable image also yields null
        // from decodeStream.
        Bitmap bmp = null;
        URL url;
        BufferedInputStream bis = null;
        InputStream is = null;
        try {
            url = new URL(url_img);
            URLConnection uc = url.openConnection();
            int total = ((HttpURLConnection) uc).getContentLength();
            uc.connect();
            is = uc.getInputStream();
            // When the length is known, the buffer is sized to the whole body, for example 204800
            // bytes for a 200 KB image. An unknown length of -1 falls back to the default buffer
            // size.
            bis = total > 0 ? new BufferedInputStream(is, total) : new BufferedInputStream(is);
            bmp = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Hands the URL to AndroidDownloadManager from a new thread. Completion and failure close the
     * loading dialog on the main thread, and the other callbacks do nothing.
     */
    private void downLoadVideo(String url_video) {
        new Thread(() -> {
            // 调用API进行视频下载
            new AndroidDownloadManager(GoodsDetailsActivity2.this, url_video).setListener(new AndroidDownloadManager.OnDownloadListener() {
                @Override
                public void downloadStart() {
                }

                @Override
                public void downloadInProgress(long progress, long max) {
                }

                @Override
                public void downloadCompleted(long uniqueId) {
                    runOnUiThread(() -> load.dismiss());
                }

                @Override
                public void downloadFailed(long uniqueId) {
                    runOnUiThread(() -> load.dismiss());
                }

                @Override
                public void downloadCanceled() {
                }

                @Override
                public void downloadAlreadyStartedOrFinished(long uniqueId) {
                }
            }).download();
        }).start();
    }

    /**
     * 实现轮播图
     * 初始化轮播页面
     */
    private void initVp() {
        // A new adapter is set on each details load so the pager reflects the rebuilt page list.
        // The page count equals imageViews.size(), so an empty list shows no pages and
        // instantiateItem is never called.
        topVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                //销毁图片的资源
                container.removeView(imageViews.get(position % imageViews.size()));
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(imageViews.get(position % imageViews.size())); //对position 取模,避免越界意外
                return imageViews.get(position % imageViews.size());
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == o;
            }
        });
        topVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page index maps straight to a dot, counting the video page as the
                // first dot when present.
                changePoints(position % imageViews.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 圆点更换
     *
     * @param circle 轮播到当前index（实际轮播的index，非循环数）
     */
    public void changePoints(int circle) {
        // txtPoints is null until case 1 first runs initCircle, so selection events before then
        // are ignored.
        if (txtPoints != null) {
            for (int i = 0; i < txtPoints.size(); i++) {
                if (circle == i) {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_uncheck);
                }
            }
        }
    }

    /**
     * On the first resume, main() has already called initData, so the flag only arms itself. Later
     * resumes reload the details. Case 1 replaces images with the pictures of the response; the
     * list is also emptied here before every reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (is) {
            images.clear();
            initData();
        } else {
            is = true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that audio service lookups are answered by the application
        // context and every other service by the normal path. The AudioManager handed out is then
        // bound to the application context rather than to this activity.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(@NonNull String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen closed before the first details load; otherwise the
        // player's releaseVideos is called.
        if (myJzvdStd != null) {
            myJzvdStd.releaseVideos();
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout resource returned to the base class for this screen.
        return R.layout.goodsdetails_activity2;
    }

}
