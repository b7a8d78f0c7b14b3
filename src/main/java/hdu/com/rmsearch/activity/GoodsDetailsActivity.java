/*
 * Loads one product's details from the server and shows them, with a picture and video carousel,
 * favourite and share actions, picture and video downloads, and a ticker of users who recently
 * viewed the product. Each request runs on an OkHttp thread and only stores results in fields and
 * posts a message code. The main-thread handler then reads those fields and updates the views.
 * Code 1 renders the detail, 3 shows the toast in msg, 4 swaps the detail for rl_self, 5 flips the
 * favourite state and reloads, 6 saves a downloaded bitmap, 7 fills the ticker and 8 reloads.
 * main() must find every view before it starts initData and getFootmarksList, because any reply
 * may reach the handler as soon as those requests are queued.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import hdu.com.rmsearch.utils.SharePopupWindow;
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
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */

@SuppressLint("SetTextI18n")
public class GoodsDetailsActivity extends BaseActivity {

    /**
     * Shared loading dialog. main, collectGoods, getFootmarksList and a granted download
     * permission show it. Handler codes 1, 3, 4, 5 and 6 dismiss it, as do the failure paths of
     * the detail request and of both downloads.
     */
    LoadingDialogUtil load;
    boolean flag;//视频下载结束(成功或失败)时由下载监听类置为true
    /**
     * Product id from the "productId" intent extra. Every request sends it, and the share link is
     * built from it. If the extra is absent it is null, and JSONObject.put with a null value
     * leaves the key out of the request body.
     */
    private String productId;
    /**
     * Set from data.productType and used by the handler to pick an attribute layout. Type 1 shows
     * the fixed rows in ll_type1, types 2 to 8 show the numbered rows in ll_type2, and 999 hides
     * the attribute box. Any other value leaves the attribute views as they were.
     */
    private int proType;
    /**
     * Raw text of unitPrice. The handler parses it with BigDecimal and treats "" or "null" as
     * zero, so the price shows as "暂无报价".
     */
    private String proPrice;
    private String proFile;
    /**
     * Currency code with a trailing space added when parsed, so a price reads as currency, space,
     * amount, then unit; for example "X " + "12.50" + "/m" gives "X 12.50/m".
     */
    private String currency;
    private UserPermissionsPopupWindow popupWindow;
    /**
     * Colour swatch. On code 1 its background becomes a rounded drawable filled with mColor, or it
     * is hidden when no colour is set.
     */
    private View view;
    private TextView tv_proName;      //名称
    private String proName;
    private String proNumber;     //型号
    private TextView tv_companyName;  //公司
    private String customerName;
    private TextView tv_customerPhone; //电话
    private String customerPhone;
    /**
     * Label shown in place of the swatch when the product has no usable colour value.
     */
    private TextView no_set;
    private String customerCity;  //城市
    private TextView tv_address;   //地址
    private String address;
    private TextView tv_proType;   //类型
    private TextView tv_pro_number;   //编号
    private TextView tv_pro_price;   //报价
    private TextView tv_contacts;    //联系人
    private String contacts;
    private TextView tv_color;    //商品标准色
    private TextView tv_pro_zf;    //ph值
    private TextView tv_pro_grade;    //等级
    private TextView tv_profile;    //简介
    private TextView tv_proThickness;    //厚度
    private TextView tv_proHardness;    //硬度
    private TextView tv_workmanship;    //工艺
    private TextView tv_skin;    //革皮
    private TextView tv_f;    //f
    private TextView tv_h;    //h
    private TextView tv_g;    //g

    private TextView tv_atr_name2;    //字段名称
    private TextView tv_atr_name3;    //字段名称
    private TextView tv_atr_name4;    //字段名称
    private TextView tv_atr_name5;    //字段名称
    private TextView tv_atr_name6;    //字段名称
    private TextView tv_atr_name7;    //字段名称
    private TextView tv_atr_name8;    //字段名称
    private TextView tv_atr_name9;    //字段名称
    private TextView tv_atr_name10;    //字段名称
    private TextView tv_atr_name11;    //字段名称
    private TextView tv_atr_name12;    //字段名称
    private TextView tv_atr_name13;    //字段名称
    private TextView tv_atr_name14;    //字段名称

    private TextView tv_atr_value2;    //字段值
    private TextView tv_atr_value3;    //字段值
    private TextView tv_atr_value4;    //字段值
    private TextView tv_atr_value5;    //字段值
    private TextView tv_atr_value6;    //字段值
    private TextView tv_atr_value7;    //字段值
    private TextView tv_atr_value8;    //字段值
    private TextView tv_atr_value9;    //字段值
    private TextView tv_atr_value10;    //字段值
    private TextView tv_atr_value11;    //字段值
    private TextView tv_atr_value12;    //字段值
    private TextView tv_atr_value13;    //字段值
    private TextView tv_atr_value14;    //字段值

    private LinearLayout ll_atr2;
    private LinearLayout ll_atr3;
    private LinearLayout ll_atr4;
    private LinearLayout ll_atr5;
    private LinearLayout ll_atr6;
    private LinearLayout ll_atr7;
    private LinearLayout ll_atr8;
    private LinearLayout ll_atr9;
    private LinearLayout ll_atr10;
    private LinearLayout ll_atr11;
    private LinearLayout ll_atr12;
    private LinearLayout ll_atr13;
    private LinearLayout ll_atr14;

    private TextView tv_hitsCount;   //点击次数
    /**
     * Share count as text. The handler shows a plain "分享" label for "0", otherwise the label plus
     * Constant.count(forwards).
     */
    private String forwards;
    /**
     * Favourite count as text, shown the same way as forwards next to the collect icon.
     */
    private String collects;
    /**
     * Bitmap handed from the picture download thread to handler code 6, which saves it. It is
     * written before the message is sent, so the handler reads the finished value.
     */
    private Bitmap bitmap;

    private TextView tv_share;
    private TextView tv_collect;

    /**
     * Browse records copied from the footmarks reply on an OkHttp thread just before message 7 is
     * posted. Only the handler reads it.
     */
    private JSONArray EArray;

    private String videoUrl;  //视频地址

    /**
     * Text that codes 3 and 5 show in a toast. Every callback writes it just before posting a
     * message, and all callbacks share this one field. The last reply to arrive decides the text,
     * and getFootmarksList also overwrites it with the text of its "data" value.
     */
    private String msg;

    /**
     * Raw attribute strings attributeValueN from data.productAttribute. optString gives "" for a
     * missing key and "null" for a JSON null. What each slot means depends on proType, and some
     * slots act only as a unit appended to another row.
     */
    private String atr1;
    private String atr2;
    private String atr3;
    private String atr4;
    private String atr5;
    private String atr6;
    private String atr7;
    private String atr8;
    private String atr9;
    private String atr10;
    private String atr11;
    private String atr12;
    private String atr13;
    private String atr14;
    private String atr15;
    private String atr16;

    /**
     * Row labels typeAttributeN from data.productTypes. The handler copies the ones matching the
     * rows that the current proType can show.
     */
    private String atr_name2;
    private String atr_name3;
    private String atr_name4;
    private String atr_name5;
    private String atr_name6;
    private String atr_name7;
    private String atr_name8;
    private String atr_name9;
    private String atr_name10;
    private String atr_name11;
    private String atr_name12;
    private String atr_name13;
    private String atr_name14;
    private String atr_name15;
    private String atr_name16;


    private String proGrade;  //等级

    private String proZf;  //ph值

    /**
     * Upper end of the ph range. With both ends set the row reads "a ~ b" plus zf_unit; with only
     * one end set, that end alone is shown.
     */
    private String proZf2;  //ph值

    private String zf_unit;  //单位

    private String proThickness;  //厚度

    /**
     * Upper end of the thickness range. It is combined with proThickness and thickness_unit the
     * same way as the ph pair.
     */
    private String proThickness2;  //厚度

    private String thickness_unit;  //厚度单位

    private String proHardness;  //硬度

    /**
     * Upper end of the hardness range. It is combined with proHardness and hardness_unit the same
     * way as the ph pair.
     */
    private String proHardness2;  //硬度

    private String hardness_unit;  //硬度单位

    private String price_unit;  //报价单位

    private String workmanship;  //缝制工艺

    private String skin;

    /**
     * Already turned into "是" or "否" by changeType, so the handler shows it directly. featureH and
     * featureG work the same way.
     */
    private String featureF;

    private String featureH;

    private String featureG;

    private LinearLayout ll_zf;
    private LinearLayout ll_grade;
    private LinearLayout ll_gy;
    private LinearLayout ll_cz;
    private LinearLayout ll_h;
    private LinearLayout ll_y;
    private LinearLayout ll_color;

    private LinearLayout ll_type1;
    private LinearLayout ll_type2;

    private LinearLayout ll_goods_atr;
    private ImageView share;


    private ImageView company_logo;  // 商家logo

    /**
     * Read from data.enterpriseInfo. It is passed to CheckEnterpriseInfoActivity and to the
     * forward record, and stays null until a detail reply has been parsed.
     */
    private String enterpriseId;  //企业id

    private String logoUrl;  //企业logo

    /**
     * Colour name. An empty value makes the handler show the generic "商品标准色" label instead.
     */
    private String colorStr;  //标准色

    private RelativeLayout rl_share;

    private RelativeLayout rl_collect;

    private ImageView img_collect;
    private String type;

    /**
     * Favourite flag from the detail reply. "Y" means the product is already a favourite; the
     * handler sets fState to the opposite letter and picks the matching icon.
     */
    private String pfState;
    /**
     * Read with optLong, so a missing count shows as 0.
     */
    private long hitsCount;

    private ViewPager topVp;   //中间图片容器

    /**
     * Prebuilt carousel pages: a video page first when a video URL exists, then one page per
     * picture for at most five pictures. The list is rebuilt on every code 1, and the adapter and
     * the dots both take their counts from it.
     */
    private List<View> imageViews;
    /**
     * Picture URLs of the current product. Only handler code 1 fills it, from the message object;
     * reloads clear it first. Page download buttons index into it, and the full-screen viewer gets
     * the whole list.
     */
    private List<String> images = new ArrayList<>();

    //底部小圆点

    private LinearLayout lin_points;

    /**
     * One indicator dot per carousel page. It stays empty when there is only a single page, so
     * changePoints then has nothing to update.
     */
    private List<TextView> txtPoints;

    private RelativeLayout rl_find;

    private MyJzvdStd myJzvdStd;
    private ScrollView sv;

    /**
     * False until the first onResume, which comes right after main(); later resumes see true and
     * reload.
     */
    private boolean resumed = false;

    private RelativeLayout rl_self;
    private boolean slience = false;

    /**
     * Colour parsed from rgbValue by UtilsColor. 0 stands for no colour, so the swatch and the
     * colour dialog both stay off when it is 0.
     */
    private int mColor = 0;

    /**
     * Raw rgbValue text. Together with mColor it decides whether the swatch and the colour dialog
     * are offered.
     */
    private String sColor = "";

    private ImageView color_tip;
    private String TAG = "----------GoodsDetailsActivity----------";

    private final int mRequestCode = 10089;

    /**
     * Rebuilt on each code 7, one map per record. Each map holds only a "userName" entry,
     * shortened when the name is long.
     */
    private List<Map<String, Object>> comList = new ArrayList<>(); //浏览记录列表

    private ViewFlipper viewFlipper;

    /**
     * State to send as pfState on the next favourite toggle. It is "N" while the product is a
     * favourite and "Y" while it is not, and it stays "" until a detail reply with Y or N arrives.
     */
    private String fState = ""; // 收藏状态
    @Override
    protected int getLayoutId() {
        return R.layout.goodsdetails_activity;
    }

    /**
     * Created again on every share tap with the product name, first picture and link known at that
     * moment.
     */
    private SharePopupWindow shareWindow;

    @Override
    protected void main() {
        super.main();
        setTitle("商品详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(GoodsDetailsActivity.this);
        // The loading dialog stays up until the handler dismisses it on codes 1, 3, 4, 5 or 6, or
        // until a failed detail request or picture download closes it.
        load.show();
        Intent intent = getIntent();
        // The "activity" extra read into type on the next line is not needed for loading; only
        // productId drives the requests.
        productId = intent.getStringExtra("productId");
        type = intent.getStringExtra("activity");

        tv_proName = findViewById(R.id.tv_pro_name);
        tv_pro_number = findViewById(R.id.tv_pro_number);
        tv_pro_price = findViewById(R.id.tv_pro_price);
        tv_color = findViewById(R.id.tv_color);
        tv_pro_zf = findViewById(R.id.tv_pro_zf);
        tv_pro_grade = findViewById(R.id.tv_pro_grade);
        tv_profile = findViewById(R.id.tv_profile);
        tv_proThickness = findViewById(R.id.tv_proThickness);
        tv_proHardness = findViewById(R.id.tv_proHardness);
        tv_workmanship = findViewById(R.id.tv_workmanship);
        tv_skin = findViewById(R.id.tv_skin);
        tv_f = findViewById(R.id.tv_f);
        tv_h = findViewById(R.id.tv_h);
        tv_g = findViewById(R.id.tv_g);
        ll_goods_atr = findViewById(R.id.ll_goods_atr);
        no_set = findViewById(R.id.no_setColor);  //商品标准色未设置
        color_tip = findViewById(R.id.color_tip);

        rl_self = findViewById(R.id.rl_self);


        tv_companyName = findViewById(R.id.tv_companyName);
        tv_proType = findViewById(R.id.tv_proType);
        tv_address = findViewById(R.id.tv_address);

        view = findViewById(R.id.view_color);
        lin_points = findViewById(R.id.lin_points);
        rl_find = findViewById(R.id.rl_find);

        tv_hitsCount = findViewById(R.id.tv_hitsCount);

        topVp = findViewById(R.id.viewPager);
        sv = findViewById(R.id.sv);
        rl_collect = findViewById(R.id.rl_collect);
        rl_share = findViewById(R.id.rl_share);
        tv_collect = findViewById(R.id.tv_collect);
        tv_share = findViewById(R.id.tv_share);
        img_collect = findViewById(R.id.img_collect);
        company_logo = findViewById(R.id.company_logo);

        ll_zf = findViewById(R.id.ll_zf); //Ph值
        ll_grade = findViewById(R.id.ll_grade); //等级
        ll_gy = findViewById(R.id.ll_workmanship); //工艺
        ll_cz = findViewById(R.id.ll_skin);
        ll_h = findViewById(R.id.ll_h); //厚度
        ll_y = findViewById(R.id.ll_y); //硬度
        ll_color = findViewById(R.id.ll_color); //标准色

        share = findViewById(R.id.share);

        viewFlipper = findViewById(R.id.viewFlipper);


        //存放属性字段名称
        tv_atr_name2 = findViewById(R.id.tv_name2);
        tv_atr_name3 = findViewById(R.id.tv_name3);
        tv_atr_name4 = findViewById(R.id.tv_name4);
        tv_atr_name5 = findViewById(R.id.tv_name5);
        tv_atr_name6 = findViewById(R.id.tv_name6);
        tv_atr_name7 = findViewById(R.id.tv_name7);
        tv_atr_name8 = findViewById(R.id.tv_name8);
        tv_atr_name9 = findViewById(R.id.tv_name9);
        tv_atr_name10 = findViewById(R.id.tv_name10);
        tv_atr_name11 = findViewById(R.id.tv_name11);
        tv_atr_name12 = findViewById(R.id.tv_name12);
        tv_atr_name13 = findViewById(R.id.tv_name13);
        tv_atr_name14 = findViewById(R.id.tv_name14);

        //存放属性字段值
        tv_atr_value2 = findViewById(R.id.tv_atr2);
        tv_atr_value3 = findViewById(R.id.tv_atr3);
        tv_atr_value4 = findViewById(R.id.tv_atr4);
        tv_atr_value5 = findViewById(R.id.tv_atr5);
        tv_atr_value6 = findViewById(R.id.tv_atr6);
        tv_atr_value7 = findViewById(R.id.tv_atr7);
        tv_atr_value8 = findViewById(R.id.tv_atr8);
        tv_atr_value9 = findViewById(R.id.tv_atr9);
        tv_atr_value10 = findViewById(R.id.tv_atr10);
        tv_atr_value11 = findViewById(R.id.tv_atr11);
        tv_atr_value12 = findViewById(R.id.tv_atr12);
        tv_atr_value13 = findViewById(R.id.tv_atr13);
        tv_atr_value14 = findViewById(R.id.tv_atr14);

        ll_atr2 = findViewById(R.id.ll_atr2);
        ll_atr3 = findViewById(R.id.ll_atr3);
        ll_atr4 = findViewById(R.id.ll_atr4);
        ll_atr5 = findViewById(R.id.ll_atr5);
        ll_atr6 = findViewById(R.id.ll_atr6);
        ll_atr7 = findViewById(R.id.ll_atr7);
        ll_atr8 = findViewById(R.id.ll_atr8);
        ll_atr9 = findViewById(R.id.ll_atr9);
        ll_atr10 = findViewById(R.id.ll_atr10);
        ll_atr11 = findViewById(R.id.ll_atr11);
        ll_atr12 = findViewById(R.id.ll_atr12);
        ll_atr13 = findViewById(R.id.ll_atr13);
        ll_atr14 = findViewById(R.id.ll_atr14);

        ll_type1 = findViewById(R.id.ll_type1);
        ll_type2 = findViewById(R.id.ll_type2);

        // Queues the detail request. Its reply is handled on the main thread after main() returns,
        // so the listeners below are attached before any detail data is shown.
        initData();


        // enterpriseId is null until the detail has loaded, so a tap before that passes a null
        // extra.
        rl_find.setOnClickListener(v -> {
            Intent intent1 = new Intent(GoodsDetailsActivity.this, CheckEnterpriseInfoActivity.class);
            intent1.putExtra("enterpriseId", enterpriseId);
            startActivity(intent1);
        });

        //点击“分享” 分享
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the forward record in the background and does not wait for it, so the
                // popup opens at once. Its reply may still show a toast through code 3 or switch
                // the screen through code 4.
                putProductForward(); //提交转发记录
                // The share image is the first picture, or "" when the product has none. The link
                // is Constant.goodsInfoUrl followed by the product id.
                shareWindow = new SharePopupWindow(mContext,proName,productId,images.isEmpty() ? "" : images.get(0),Constant.goodsInfoUrl+productId);
                // Inflates a detached copy of the screen layout only to have an anchor view for
                // showAtLocation.
                View view = LayoutInflater.from(mContext).inflate(R.layout.goodsdetails_activity,null);
                shareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        //点击标准色查看色彩详情
        ll_color.setOnClickListener(v -> {
            // Same test the handler uses to hide the swatch. Without a parsed colour a tap does
            // nothing.
            if (mColor == 0 || sColor.equals("")){  //标准色并没有 RGB 值，则添加限制
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailsActivity.this);
                @SuppressLint("InflateParams") View contentView = LayoutInflater.from(GoodsDetailsActivity.this).inflate(R.layout.dialog_color, null, false);
                builder.setView(contentView);
                View view_new =  contentView.findViewById(R.id.new_color_panel);  //新标准色
                TextView rgb =contentView.findViewById(R.id.tv_rgb);  //rgb 值
                ImageView close = contentView.findViewById(R.id.close);
                ImageView copy = contentView.findViewById(R.id.copy);

                //设置圆角
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                // Radius 30 matches the swatch drawable the handler builds, so the dialog preview
                // has the same shape.
                gradientDrawable.setCornerRadius(30);
                gradientDrawable.setColor(mColor);
                view_new.setBackground(gradientDrawable);
                // The copy button below copies from this TextView, so the text shown here is
                // exactly what gets copied.
                rgb.setText(UtilsColor.convertToRGB(mColor));
                AlertDialog dialog = builder.create();
                //透明背景
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Sets the content view again with zero spacing so the dialog adds no padding
                // around the colour panel.
                dialog.setView(contentView, 0, 0, 0, 0);  //消除Dialog边框
                dialog.show();
                // Each tap creates its own copy helper bound to the rgb view of this dialog.
                copy.setOnClickListener(l -> new CopyButtonLibrary(GoodsDetailsActivity.this, rgb).init());
                close.setOnClickListener(lis -> dialog.dismiss());
            }
        });

        //收藏
        rl_collect.setOnClickListener(v -> GoodsDetailsActivity.this.collectGoods());

        //浏览列表
        getFootmarksList();
    }


    /**
     * Posts the product id, user id, token and source to the detail endpoint. The reply is parsed
     * on the OkHttp thread into the fields above, and the result is signalled to the handler as
     * code 1 with the picture URL list, 4 for code "273", or 3 with msg for anything else. Callers
     * that reload (onResume and codes 5 and 8) clear images first.
     */
    public void initData(){
        // Missing preferences fall back to "", so a signed-out user still sends the request with
        // empty id and token.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId",userId);
            jsonObject.put("token",token);
            jsonObject.put("productId",productId);
            // Fixed tag marking the request as coming from the Android client.
            jsonObject.put("source","android");//来源
        } catch (JSONException e) {
            e.printStackTrace();
        }
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product/productImageSearchDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        System.out.println("body============" + body);

        //创建一个Call
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                runOnUiThread(() -> {
                    load.dismiss();
                    Toast.makeText(GoodsDetailsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This runs on an OkHttp thread, so it only fills fields and posts a code; views
                // are touched only in the handler. string() consumes the body, so this text is the
                // only copy. If a required key is missing, a JSONException ends processing in the
                // catch, and a non-2xx response is not parsed; both cases post code 3.
                String body = response.body().string();
                System.out.println(TAG + body);

                try {
                    JSONObject json = new JSONObject(body);
                    // isSuccessful covers HTTP 200 to 299. Any other status skips parsing and
                    // shows "请求失败" through code 3.
                    if (response.isSuccessful()){
                        msg = json.getString("msg");
                        // org.json's getString returns a number in string form, so a numeric code
                        // 200 and a string "200" both match.
                        if(json.getString("code").equals("200")) {
                            // The get* calls throw JSONException when a key is missing and so end
                            // in code 3; the opt* calls give "" for a missing key instead. That is
                            // why the handler tests optional text with equals("") and, where a
                            // JSON null is possible, also with equals("null").
                            proName = json.getJSONObject("data").getString("productName");
                            proNumber = json.getJSONObject("data").optString("productNumber");
                            // getInt accepts a number or numeric text; anything else throws and
                            // the reply is treated as failed.
                            proType = json.getJSONObject("data").getInt("productType");
                            proPrice = json.getJSONObject("data").optString("unitPrice");
                            colorStr = json.getJSONObject("data").optString("colorStr");
                            forwards = json.getJSONObject("data").optString("forwards");
                            collects = json.getJSONObject("data").optString("collects");
                            System.out.println("p===="+proPrice);
                            System.out.println("forwards===="+forwards);
                            System.out.println("collects===="+collects);
                            sColor = json.getJSONObject("data").optString("rgbValue"); //标准色值
                            pfState = json.getJSONObject("data").optString("pfState");  //提供这条信息收藏的状态
                            hitsCount = json.getJSONObject("data").optLong("hitsCount");  //点击次数
                            // optString turns a JSON null into the text "null", so both "" and
                            // "null" count as no colour; mColor then stays 0 and the swatch is
                            // hidden.
                            if (!sColor.equals("") && !sColor.equals("null") && sColor != null) {
                                mColor = UtilsColor.convertToColorInt(json.getJSONObject("data").optString("rgbValue"));  //标准色值
                            } else {
                                mColor = 0;
                            }
                            //报价时的单位
                            price_unit = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            proFile = json.getJSONObject("data").optString("introduction");  //简介
                            // A missing currency becomes a single space, so the price text still
                            // starts with a separator.
                            currency =  json.getJSONObject("data").optString("valuationCurrency") + " "; //报价币种
                            videoUrl = json.getJSONObject("data").optString("videoUrl");  //视频url
                            // changeType needs a non-null string; optString never returns null, so
                            // these calls are always given one.
                            featureF = changeType(json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9"));  //是否f
                            featureH = changeType(json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10"));  //是否h
                            featureG = changeType(json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11"));  //是否g
                            workmanship = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7"); //获取工艺
                            skin = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2"); //皮的类型
                            proGrade = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8"); //等级
                            proZf = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            proZf2 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                            zf_unit = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13"); // zf 值单位
                            proThickness = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3"); // 厚度
                            proThickness2 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14"); // 厚度
                            thickness_unit = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4"); // 厚度单位
                            proHardness = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5"); // 硬度
                            proHardness2 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15"); // 硬度
                            hardness_unit = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6"); // 硬度单位
                            // Company fields are required: a missing name, city, address, id or
                            // logo key throws, and the catch replaces the server message with
                            // "请求失败".
                            customerName = json.getJSONObject("data").getJSONObject("enterpriseInfo").getString("enterpriseName");
                            contacts = json.getJSONObject("data").getJSONObject("enterpriseInfo").optString("contact");
                            customerPhone = json.getJSONObject("data").getJSONObject("enterpriseInfo").optString("enterpriseTelephone");
                            customerCity = json.getJSONObject("data").getJSONObject("enterpriseInfo").getString("city");
                            address = json.getJSONObject("data").getJSONObject("enterpriseInfo").getString("address");
                            enterpriseId = json.getJSONObject("data").getJSONObject("enterpriseInfo").getString("enterpriseId");
                            // Logo URL that Glide later loads into company_logo with rounded
                            // corners.
                            logoUrl = json.getJSONObject("data").getJSONObject("enterpriseInfo").getString("eimage1");
                            atr2 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2"); //字段值2
                            atr3 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3"); //字段值3
                            atr4 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4"); //字段值4
                            atr5 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5"); //字段值5
                            atr6 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6"); //字段值6
                            atr7 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7"); //字段值7
                            atr8 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8"); //字段值8
                            atr9 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9"); //字段值9
                            atr10 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10"); //字段值10
                            atr11 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11"); //字段值11
                            atr12 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12"); //字段值12
                            atr13 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13"); //字段值13
                            atr14 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14"); //字段值14
                            atr15 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15"); //字段值15
                            atr16 = json.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16"); //字段值16

                            // Labels for the numbered rows. The handler only copies the ones that
                            // the current proType displays.
                            atr_name2 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute2");  //字段值名称2
                            atr_name3 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute3"); //字段值名称3
                            atr_name4 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute4"); //字段值名称4
                            atr_name5 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute5"); //字段值名称5
                            atr_name6 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute6"); //字段值名称6
                            atr_name7 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute7"); //字段值名称7
                            atr_name8 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute8"); //字段值名称8
                            atr_name9 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute9"); //字段值名称9
                            atr_name10 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute10"); //字段值名称10
                            atr_name11 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute11"); //字段值名称11
                            atr_name12 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute12"); //字段值名称12
                            atr_name13 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute13"); //字段值名称13
                            atr_name14 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute14"); //字段值名称14
                            atr_name15 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute15"); //字段值名称15
                            atr_name16 = json.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute16"); //字段值名称16

                            // The URL list is built locally and passed inside the message, so
                            // images itself is only changed on the main thread in case 1.
                            List<String> urls = new ArrayList<>();
                            // isNull is true for both a missing key and a JSON null, so in either
                            // case the list stays empty and the carousel gets no picture pages.
                            if(!json.optJSONObject("data").isNull("proUrlList")){
                                JSONArray jsonArray = new JSONArray(json.optJSONObject("data").optJSONArray("proUrlList").toString());
                                if (jsonArray.length() > 0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element is turned into text with toString, so a
                                        // string element gives its plain value without quotes.
                                        urls.add(jsonArray.get(i).toString());
                                    }
                                }
                            }
                            // The message object carries the URL list; case 1 copies it into
                            // images before building the pages.
                            handler.obtainMessage(1, urls).sendToTarget();
                        }else if (json.getString("code").equals("273")){
                            // Code "273" switches the screen to the rl_self layout through handler
                            // code 4 instead of showing the detail.
                            handler.sendEmptyMessage(4);
                        }else {
                            handler.sendEmptyMessage(3);
                        }
                    }else {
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

    /**
     * Toggles the favourite by sending fState, the state to switch to, with the user and product
     * ids. A reply with code 200 leads to handler code 5, which flips fState and the icon and
     * reloads the detail. "273" goes to code 4, and every other outcome, including a network
     * failure, goes to code 3 with a message.
     */
    public void collectGoods(){
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("token",token);
            jsonObject.put("productId",productId);  //商品id
            // fState is "Y" to add the product as a favourite and "N" to remove it, as set by case
            // 1 from the pfState in the last detail reply.
            jsonObject.put("pfState",fState);  //收藏状态
            jsonObject.put("source","android");//来源
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product-favorites/addCancelProductFavorites")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        System.out.println("body============" + body);

        //创建一个Call
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String body = response.body().string();
                System.out.println(TAG + body);

                try {
                    JSONObject json = new JSONObject(body);
                    if (response.isSuccessful()){
                        // On success this "data" text is the toast that case 5 shows. A reply
                        // without "data" throws and is reported as "请求失败".
                        msg = json.getString("data");
                        if (json.getString("code").equals("273")){
                            handler.sendEmptyMessage(4);
                        }else if(json.getString("code").equals("200")){
                            handler.sendEmptyMessage(5);
                        }else {
                            handler.sendEmptyMessage(3);
                        }
                    }else {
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

    //浏览过程记录
    public void getFootmarksList(){
        // Shows the shared loader too. Its own success code 7 does not dismiss it, so the loader
        // closes when the detail reply's code runs.
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId",userId);
            jsonObject.put("productId",productId);
            // Asks for page "1" with size "30", both sent as strings, so the ticker shows at most
            // the first 30 records the server returns.
            jsonObject.put("size","30");
            jsonObject.put("page","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product/productUserFootmarksList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        System.out.println("body============" + body);

        //创建一个Call
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the ticker keeps its layout state and no toast
                // appears.
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String body = response.body().string();
                System.out.println("浏览记录==========" + body);

                try {
                    JSONObject json = new JSONObject(body);
                    // Non-2xx replies are dropped without a message, and a parse failure is only
                    // printed.
                    if (response.isSuccessful()){
                        msg = json.getString("data");
                        if (json.getString("code").equals("273")){
                            handler.sendEmptyMessage(4);
                        }else if(json.getString("code").equals("200")){
                            //分析数据
                            EArray = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                            handler.sendEmptyMessage(7);
                        }else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //提交转发行为
    public void putProductForward(){
        // Records a share of the current product. It is called from the share click before the
        // popup opens, and its reply is reported through the handler like the other requests.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("productId",productId);
            // enterpriseId and proName are null before the detail loads; JSONObject.put with a
            // null value leaves those keys out of the body.
            jsonObject.put("enterpriseId",enterpriseId);
            jsonObject.put("productName",proName);
            jsonObject.put("productType",proType);
            jsonObject.put("source","android");//来源
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product-forwards-details/productForwardRecords")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        System.out.println("body============" + body);

        //创建一个Call
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String body = response.body().string();
                System.out.println("浏览记录==========" + body);

                try {
                    JSONObject json = new JSONObject(body);
                    if (response.isSuccessful()){
                        msg = json.getString("data");
                        if (json.getString("code").equals("273")){
                            handler.sendEmptyMessage(4);
                        }else if(json.getString("code").equals("200")){
                            // Success posts code 3 too, which dismisses the loader and shows the
                            // "data" text of this reply as a toast.
                            handler.sendEmptyMessage(3);
                        }else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //"Y" 转为 "是"，其余转为 "否"
    private String changeType(String e){
        String s = "";
        if(e.equals("Y")){
            s="是";
        }else {
            s = "否";
        }
        return s;
    }

    /**
     * Builds the indicator dots for the pages already in imageViews, so it must run after
     * initImageViews. Each dot is a 40 by 40 pixel TextView with a 7 pixel margin on every side,
     * and the first one starts selected.
     */
    private void initCircle() {
        txtPoints = new ArrayList<>();
        txtPoints.clear();
        lin_points.removeAllViews();
        // With zero pages or a single page no dots are added, and txtPoints stays empty.
        if (imageViews.size() > 1) {
            for (int i = 0; i < imageViews.size(); i++) {
                TextView textView = new TextView(this);
                if (i == 0)
                    textView.setBackgroundResource(R.drawable.point_check);
                else
                    textView.setBackgroundResource(R.drawable.point_uncheck);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
                params.setMargins(7, 7, 7, 7);
                textView.setLayoutParams(params);
                txtPoints.add(textView);
                lin_points.addView(textView);
            }

        }
    }

    /**
     * Rebuilds the carousel pages from videoUrl and images. The video page comes first when a
     * usable URL exists, then one page per picture up to the fifth. Each picture page opens
     * FullImageViewActivity at its index and has a download button that goes through the storage
     * permission flow.
     */
    private void initImageViews() throws JSONException {
        imageViews = new ArrayList<>();
        imageViews.clear();
        // The video page is inflated and myJzvdStd assigned even when there is no video. The page
        // is then simply not added, but onDestroy still finds a non-null player to release.
        view1 = View.inflate(this, R.layout.pager_video_item, null);
        myJzvdStd = view1.findViewById(R.id.jz_video);
        // "null" appears when the reply held a JSON null, which optString turns into text; such a
        // URL is treated like an empty one.
        if (!videoUrl.equals("") && !videoUrl.equals("null")) {
            myJzvdStd.setUp(videoUrl);
            // The thumbnail is loaded by Glide straight from the video URL.
            Glide.with(this).load(videoUrl)
                    .into(myJzvdStd.thumbImageView);
            imageViews.add(view1);
        }
        myJzvdStd.fullscreenButton.setOnClickListener(v -> {
            Intent intent = new Intent(GoodsDetailsActivity.this, PlayMovieActivity.class);
            intent.putExtra("path", videoUrl);
            intent.putExtra("type", "1"); //视频播放
            startActivity(intent);
        });

        //视频下载
        myJzvdStd.downLoad.setOnClickListener(v -> {
            // Shows the explanation popup first and then asks for storage permission; both the
            // grant and the deny callback close the popup.
            show_permissions();
            startPreviewWithPermission("video",0);
        });

        if (images.size() > 0) {
            // The first picture uses pager_view_two, while the later ones share pager_view_three,
            // whose image view id is v3.
            view2 = View.inflate(this, R.layout.pager_view_two, null);
            final ImageView v2 = view2.findViewById(R.id.v2);
            final ImageView v2Download = view2.findViewById(R.id.download);
            Glide.with(this).load(images.get(0)).into(v2);
            imageViews.add(view2);
            v2.setOnClickListener(v -> {
                Intent intent = new Intent(GoodsDetailsActivity.this, FullImageViewActivity.class);
                // The cast holds because images is created as an ArrayList, and the viewer gets
                // the full list even when it holds more than five pictures.
                intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                // The start index is passed as a string ("0" to "4").
                intent.putExtra("pos", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            });

            //图片下载
            v2Download.setOnClickListener(v -> {
                show_permissions();
                startPreviewWithPermission("photo",0);
            });
            // The nested size checks add page k only when a (k+1)-th picture exists. For example,
            // three pictures give the pages v2, v3 and v4, and a sixth or later picture gets no
            // carousel page.
            if (images.size() > 1) {
                view3 = View.inflate(this, R.layout.pager_view_three, null);
                final ImageView v3 = view3.findViewById(R.id.v3);
                final ImageView v3Download = view3.findViewById(R.id.download);
                Glide.with(this).load(images.get(1)).into(v3);
                imageViews.add(view3);
                v3.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                v3Download.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo",1);
                });
            }
            if (images.size() > 2) {
                view4 = View.inflate(this, R.layout.pager_view_three, null);
                final ImageView v4 = view4.findViewById(R.id.v3);
                final ImageView v4Download = view4.findViewById(R.id.download);
                Glide.with(this).load(images.get(2)).into(v4);
                imageViews.add(view4);
                v4.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "2");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                v4Download.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo",2);
                });
            }

            if (images.size() > 3) {
                view5 = View.inflate(this, R.layout.pager_view_three, null);
                final ImageView v5 = view5.findViewById(R.id.v3);
                final ImageView v5Download = view5.findViewById(R.id.download);
                Glide.with(this).load(images.get(3)).into(v5);
                imageViews.add(view5);
                v5.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "3");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                v5Download.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo",3);
                });
            }

            if (images.size() > 4) {
                view6 = View.inflate(this, R.layout.pager_view_three, null);
                final ImageView v6 = view6.findViewById(R.id.v3);
                Glide.with(this).load(images.get(4)).into(v6);
                final ImageView v6Download = view6.findViewById(R.id.download);
                imageViews.add(view6);
                v6.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "4");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                v6Download.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo",4);
                });
            }
        }
    }

    /**
     * Asks for storage read and write permission with the given callback. On grant it closes the
     * popup, shows the loader and downloads either the video or the picture at position; on deny
     * it closes the popup and shows a long toast. The type parameter hides the field of the same
     * name.
     */
    private void startPreviewWithPermission(String type, int position) {
        requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                           closeCusPop();
                        load.show();
                            if (type.equals("video")) {
                                downLoadVideo(videoUrl);
                            } else {
                                // position was fixed when the page was built and is looked up in
                                // images only now, at grant time.
                                downLoadPhoto(images.get(position).toString());
                            }
                    }

                    @Override
                    public void denied() {
                        closeCusPop();
                        Toast.makeText(GoodsDetailsActivity.this,"部分权限获取失败，正常功能受到影响",Toast.LENGTH_LONG).show();
                    }
                });

    }

    @SuppressLint("InflateParams")
    public void show_permissions(){
        String permissions = Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(this,permissions);
        @SuppressLint("InflateParams") View rootview = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(rootview, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    public void closeCusPop(){
        // The popup exists only after show_permissions has run once, so the null check covers a
        // grant or deny before that.
        if (permissionsPopupWindow != null){
            permissionsPopupWindow.dismiss();
        }
    }

    //图片下载
    private void downLoadPhoto(String src) {
        new Thread(() -> {
            bitmap = getBitmap(src);
            if (EmptyUtils.isNotEmpty(bitmap)) {
                handler.sendEmptyMessage(6);
            } else {
                runOnUiThread(() -> {
                    load.dismiss();
                    Toast.makeText(GoodsDetailsActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();

    }

    /**
     * Opens the URL, reads the whole stream through a buffer and decodes it with BitmapFactory. It
     * returns null when anything throws, for example a malformed URL, a non-HTTP connection
     * failing the cast, or an I/O error, and also when the data cannot be decoded.
     */
    public Bitmap getBitmap(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            URLConnection conn = url.openConnection();
            // Asking for the content length makes the connection connect implicitly; the value is
            // -1 when the server sends no length.
            int length = ((HttpURLConnection) conn).getContentLength();  //获取文件大小
            conn.connect();

            // The buffer is sized to the content length the server reported, when it reported one.
            try (InputStream is = conn.getInputStream();
                 BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is)) {  //创建缓冲流
                bitmap = BitmapFactory.decodeStream(bis);
            } finally {
                ((HttpURLConnection) conn).disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //视频下载
    private void downLoadVideo(String url) {
        Thread thread = new Thread(() -> {
            AndroidDownloadManager androidDownloadManager = new AndroidDownloadManager(GoodsDetailsActivity.this, url);
            androidDownloadManager.setListener(new AndroidDownloadManager.DownloadListener() {
                @Override
                public void onErr(HttpException arg0, String msg) {
                    //下载失败回调
                    runOnUiThread(() -> load.dismiss());
                }

                @Override
                public void onFinish(String result) {
                    //下载成功回调
                    runOnUiThread(() -> load.dismiss());
                }

            });

            androidDownloadManager.download();
        });
        thread.start(); //启动线程
    }


    /**
     * Puts a new adapter over the current imageViews and listens for page changes to move the
     * selected dot. It runs after initImageViews on every code 1.
     */
    private void initVp() {
        topVp.setAdapter(new MyPagerAdapter());
        topVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // getCount equals imageViews.size(), so positions are already in range and the
                // modulo leaves them unchanged; for example, page 2 of 4 selects dot 2.
                changePoints(position % imageViews.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });
    }

    // 轮播图页面：视频一页，图片最多五页
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View view6;

    //自定义pageAdapter
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The stored view is detached from the pager so it can be attached again when the user
            // scrolls back to it.
            container.removeView(imageViews.get(position % imageViews.size()));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(imageViews.get(position % imageViews.size()));

            return imageViews.get(position % imageViews.size());
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume comes right after main(), which has already called initData, so it is
        // skipped; a second request would be redundant. Later resumes, for example
        // after returning from another screen, reload so counters and favourite state are current.
        if (resumed) {
            // Case 1 replaces images with the pictures of the response; the list is also emptied
            // here before every reload.
            images.clear();
            initData();
        } else {
            resumed = true;
        }
    }

    /**
     * Marks only the dot at currentPage as selected. A null or empty dot list makes this a no-op.
     */
    public void changePoints(int currentPage) {
        if (txtPoints != null) {
            for (int i = 0; i < txtPoints.size(); i++) {
                if (currentPage == i) {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_uncheck);
                }
            }
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // images is replaced wholesale with the list carried by the message, so a
                    // reload never keeps stale URLs.
                    images.clear();
                    images.addAll((List<String>) message.obj);

                    // The scroll view may have been hidden by an earlier code 4; a successful
                    // detail shows it again.
                    sv.setVisibility(View.VISIBLE);

                    if (mColor == 0 || sColor.equals("")){  //标准色并没有 RGB 值，则添加限制
                        view.setVisibility(View.GONE);
                        no_set.setVisibility(View.VISIBLE);  //商品标准色未设置
                        color_tip.setVisibility(View.GONE);
                    }else {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setCornerRadius(30);
                        drawable.setColor(mColor);
                        view.setBackground(drawable);
                        view.setVisibility(View.VISIBLE);
                        no_set.setVisibility(View.GONE);  //商品标准色未设置
                        color_tip.setVisibility(View.VISIBLE); //查看色彩详情
                    }

                    tv_proName.setText(proName);
                    if (forwards.equals("0")){
                        tv_share.setText("分享");
                    }else{
                        tv_share.setText("分享 "+Constant.count(forwards));
                    }
                    if (collects.equals("0")){
                        tv_collect.setText("收藏");
                    }else {
                        tv_collect.setText("收藏 "+Constant.count(collects));
                    }
                    // An empty product number leaves whatever text the view already had.
                    if (!proNumber.equals(""))  tv_pro_number.setText("商品编号 "+proNumber);  //商品编号
                    tv_proType.setText(Constant.changeString(proType));
                    if (colorStr.equals("")) {
                        tv_color.setText("商品标准色");   //商品标准色
                    } else {
                        tv_color.setText(colorStr);
                    }
                    // Prices that are empty, "null", zero or negative show "暂无报价". Text that is
                    // not a number would make the BigDecimal constructor throw here on the main
                    // thread.
                    BigDecimal b = (proPrice.equals("") || proPrice.equals("null")) ? BigDecimal.ZERO : new BigDecimal(proPrice);
                    if (b.compareTo(new BigDecimal(0)) <= 0){
                        tv_pro_price.setText("暂无报价");
                    }else {
                        // Two decimals, rounding half up. For example "12.345" with currency "X "
                        // and unit "/m" shows "X 12.35/m", and "2.004" shows "X 2.00/m".
                        tv_pro_price.setText(currency+b.setScale(2,BigDecimal.ROUND_HALF_UP)+price_unit);
                    }
                        tv_hitsCount.setText(hitsCount+"");  //点击次数

                    if (proFile.equals("")){
                        tv_profile.setText("暂无简介");  //简介
                    }else{
                        tv_profile.setText(proFile);  //简介
                    }


                    tv_companyName.setText(customerName);
                    // City and address are joined with no separator between them.
                    tv_address.setText(customerCity+address); //城市 + 地址
                    RequestOptions options =  new RequestOptions().transform(new RoundedCorners(20));  //设置圆角半径
                    Glide.with(GoodsDetailsActivity.this).load(logoUrl).apply(options).into(company_logo);  //使用 Glide 以圆角图片形式加载网络图片
                    //收藏
                    if (pfState.equals("Y")) {
                        //收藏
                        fState = "N";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                    } else if (pfState.equals("N")) {
                        //未收藏
                        fState = "Y";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    }

                    // Order matters: the pages must exist before initVp gives them to the adapter,
                    // and initCircle counts them to make the dots.
                    try {
                        initImageViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initVp();
                    initCircle();

                    //判断类型信息显示
                    if (proType == 1 ) {
                        tv_f.setText(featureF);  //特性 F
                        tv_h.setText(featureH); //特性 H
                        tv_g.setText(featureG);  //特性 G
                        if (workmanship.equals("")){  //如果工艺为空，即不显示工艺
                            ll_gy.setVisibility(View.GONE);
                        }else {
                            tv_workmanship.setText(workmanship); //工艺
                            ll_gy.setVisibility(View.VISIBLE);
                        }
                        if (skin.equals("")){
                            ll_cz.setVisibility(View.GONE);
                        }else {
                            tv_skin.setText(skin);
                            ll_cz.setVisibility(View.VISIBLE);
                        }

                        if (proThickness.equals("") && proThickness2.equals("")){
                            ll_h.setVisibility(View.GONE);
                        }else {
                            if (!proThickness.equals("") && proThickness2.equals("")){
                                tv_proThickness.setText(proThickness + thickness_unit);
                            }else if (proThickness.equals("") && !proThickness2.equals("")){
                                tv_proThickness.setText(proThickness2 + thickness_unit);
                            }else {
                                tv_proThickness.setText(proThickness + " ~ " + proThickness2 + thickness_unit);
                            }
                            ll_h.setVisibility(View.VISIBLE);
                        }

                        if (proHardness.equals("") && proHardness2.equals("")){
                            ll_y.setVisibility(View.GONE);
                        }else {
                            if (!proHardness.equals("") && proHardness2.equals("")){
                                tv_proHardness.setText(proHardness + hardness_unit);
                            }else if (proHardness.equals("") && !proHardness2.equals("")){
                                tv_proHardness.setText(proHardness2 + hardness_unit);
                            }else {
                                tv_proHardness.setText(proHardness + " ~ " + proHardness2 + hardness_unit);
                            }
                            ll_y.setVisibility(View.VISIBLE);
                        }

                        if (proZf.equals("") && proZf2.equals("")){
                            ll_zf.setVisibility(View.GONE);
                        }else {
                            if (!proZf.equals("") && proZf2.equals("")){
                                tv_pro_zf.setText(proZf + zf_unit);
                            }else if (proZf.equals("") && !proZf2.equals("")){
                                tv_pro_zf.setText(proZf2 + zf_unit);
                            }else {
                                tv_pro_zf.setText(proZf + " ~ " + proZf2 + zf_unit);
                            }
                            ll_zf.setVisibility(View.VISIBLE);
                        }

                        // A grade of "未设置" is treated like an empty one, and the grade row is
                        // hidden.
                        if (proGrade.equals("") || proGrade.equals("未设置")){
                            ll_grade.setVisibility(View.GONE);
                        }else {
                            tv_pro_grade.setText(proGrade);
                            ll_grade.setVisibility(View.VISIBLE);
                        }
                        //切换到 组合
                        ll_type1.setVisibility(View.VISIBLE);
                        ll_type2.setVisibility(View.GONE);
                        ll_goods_atr.setVisibility(View.VISIBLE);


                    }else if (proType == 2) {
                        if((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) && (atr4.equals("") || atr4.equals("未设置")) &&
                                (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) &&
                                (atr8.equals("") || atr8.equals("未设置")) && (atr9.equals("") || atr9.equals("未设置"))  ){
                            ll_goods_atr.setVisibility(View.GONE);
                        }else {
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

                            if (atr2.equals("") || atr2.equals("未设置")){
                                ll_atr2.setVisibility(View.GONE);
                            }else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")){
                                ll_atr3.setVisibility(View.GONE);
                            }else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("") || atr4.equals("未设置")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("") || atr5.equals("未设置")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            // This row is hidden only for ""; a value of "未设置" would still be
                            // shown together with atr7.
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")){
                                ll_atr8.setVisibility(View.GONE);
                            }else {
                                tv_atr_value8.setText(atr8 + " " + atr10);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("")){
                                ll_atr9.setVisibility(View.GONE);
                            }else {
                                tv_atr_value9.setText(atr9 + " " + atr10);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            //切换到 组合
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 3) {
                        if((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) && (atr4.equals("") || atr4.equals("未设置")) &&
                                (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) && (atr8.equals("") || atr8.equals("未设置")) &&
                                (atr10.equals("") || atr10.equals("未设置")) && (atr12.equals("") || atr12.equals("未设置"))  ){
                            ll_goods_atr.setVisibility(View.GONE);
                        }else {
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
                            // Set visible here, then decided again by the atr12 check further
                            // down.
                            ll_atr12.setVisibility(View.VISIBLE);
                            ll_atr13.setVisibility(View.GONE);
                            ll_atr14.setVisibility(View.GONE);

                            if (atr2.equals("") || atr2.equals("未设置")){
                                ll_atr2.setVisibility(View.GONE);
                            }else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")){
                                ll_atr3.setVisibility(View.GONE);
                            }else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4 + " " + atr7);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5 + " " + atr7);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + " " + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")){
                                ll_atr8.setVisibility(View.GONE);
                            }else {
                                tv_atr_value8.setText(atr8 + " " + atr9);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr10.equals("")){
                                ll_atr10.setVisibility(View.GONE);
                            }else {
                                tv_atr_value10.setText(atr10 + " " + atr11);
                                ll_atr10.setVisibility(View.VISIBLE);
                            }
                            if (atr12.equals("")){
                                ll_atr12.setVisibility(View.GONE);
                            }else {
                                tv_atr_value12.setText(atr12 + " " + atr7);
                                ll_atr12.setVisibility(View.VISIBLE);
                            }
                            //切换到 组合
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 4) {
                        if((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) && (atr4.equals("") || atr4.equals("未设置")) &&
                                (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) && (atr8.equals("") || atr8.equals("未设置")) &&
                                (atr9.equals("") || atr9.equals("未设置")) && (atr10.equals("") || atr10.equals("未设置")) && (atr11.equals("") || atr11.equals("未设置")) &&
                                (atr12.equals("") || atr12.equals("未设置")) && (atr13.equals("") || atr13.equals("未设置")) && (atr14.equals("") || atr14.equals("未设置")) ){
                            ll_goods_atr.setVisibility(View.GONE);
                        }else {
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
                            if (atr2.equals("") || atr2.equals("未设置")){
                                ll_atr2.setVisibility(View.GONE);
                            }else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")){
                                ll_atr3.setVisibility(View.GONE);
                            }else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("") || atr4.equals("未设置")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5 + " " + atr7);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + " " + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("") || atr8.equals("未设置")){
                                ll_atr8.setVisibility(View.GONE);
                            }else {
                                tv_atr_value8.setText(atr8);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("") || atr9.equals("未设置")){
                                ll_atr9.setVisibility(View.GONE);
                            }else {
                                tv_atr_value9.setText(atr9);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            if (atr10.equals("")){
                                ll_atr10.setVisibility(View.GONE);
                            }else {
                                tv_atr_value10.setText(atr10 + " " + atr15);
                                ll_atr10.setVisibility(View.VISIBLE);
                            }
                            if (atr11.equals("")){
                                ll_atr11.setVisibility(View.GONE);
                            }else {
                                tv_atr_value11.setText(atr11 + " " + atr15);
                                ll_atr11.setVisibility(View.VISIBLE);
                            }
                            if (atr12.equals("")){
                                ll_atr12.setVisibility(View.GONE);
                            }else {
                                tv_atr_value12.setText(atr12 + " " + atr15);
                                ll_atr12.setVisibility(View.VISIBLE);
                            }
                            if (atr13.equals("")){
                                ll_atr13.setVisibility(View.GONE);
                            }else {
                                tv_atr_value13.setText(atr13 + " " + atr15);
                                ll_atr13.setVisibility(View.VISIBLE);
                            }
                            if (atr14.equals("")){
                                ll_atr14.setVisibility(View.GONE);
                            }else {
                                tv_atr_value14.setText(atr14 + " " + atr15);
                                ll_atr14.setVisibility(View.VISIBLE);
                            }
                            //切换到 组合
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 5) {
                        if((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置")) &&
                                (atr7.equals("") || atr7.equals("未设置")) ){
                            ll_goods_atr.setVisibility(View.GONE);
                        }else {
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

                            if (atr2.equals("") || atr2.equals("未设置")){
                                ll_atr2.setVisibility(View.GONE);
                            }else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("")){
                                ll_atr3.setVisibility(View.GONE);
                            }else {
                                tv_atr_value3.setText(atr3 + " " + atr4);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5 + " " + atr6);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")){
                                ll_atr7.setVisibility(View.GONE);
                            }else {
                                tv_atr_value7.setText(atr7 + " " + atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            //切换到 组合
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 6) {
                        if((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) && (atr4.equals("") || atr4.equals("未设置")) &&
                                (atr6.equals("") || atr6.equals("未设置")) && (atr8.equals("") || atr8.equals("未设置")) ){
                            ll_goods_atr.setVisibility(View.GONE);
                        }else {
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

                            if (atr2.equals("") || atr2.equals("未设置")){
                                ll_atr2.setVisibility(View.GONE);
                            }else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("") || atr3.equals("未设置")){
                                ll_atr3.setVisibility(View.GONE);
                            }else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4 + " " + atr5);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + " " + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")){
                                ll_atr8.setVisibility(View.GONE);
                            }else {
                                tv_atr_value8.setText(atr8 + " " + atr9);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            //切换到 组合
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 7) {
                        if((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) && (atr4.equals("") || atr4.equals("未设置")) &&
                                (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) && (atr7.equals("") || atr7.equals("未设置")) ){
                            ll_goods_atr.setVisibility(View.GONE);
                        }else {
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

                            if (atr2.equals("")){
                                ll_atr2.setVisibility(View.GONE);
                            }else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("")){
                                ll_atr3.setVisibility(View.GONE);
                            }else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("") || atr4.equals("未设置")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("") || atr5.equals("未设置")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                System.out.println("123==="+atr6);
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + " " + atr8);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")){
                                System.out.println("123==="+atr7);
                                ll_atr7.setVisibility(View.GONE);
                            }else {
                                tv_atr_value7.setText(atr7 + " " + atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            //切换到 组合
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 8) {
                        if((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) && (atr4.equals("") || atr4.equals("未设置")) &&
                                (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) && (atr7.equals("") || atr7.equals("未设置")) &&
                                (atr9.equals("") || atr9.equals("未设置")) ){
                            ll_goods_atr.setVisibility(View.GONE);
                        }else {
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

                            if (atr2.equals("") || atr2.equals("未设置")){
                                ll_atr2.setVisibility(View.GONE);
                            }else {
                                tv_atr_value2.setText(atr2);
                                ll_atr2.setVisibility(View.VISIBLE);
                            }
                            if (atr3.equals("")){
                                ll_atr3.setVisibility(View.GONE);
                            }else {
                                tv_atr_value3.setText(atr3);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr4.equals("")){
                                ll_atr4.setVisibility(View.GONE);
                            }else {
                                tv_atr_value4.setText(atr4);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")){
                                ll_atr5.setVisibility(View.GONE);
                            }else {
                                tv_atr_value5.setText(atr5 + " " + atr8);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")){
                                ll_atr6.setVisibility(View.GONE);
                            }else {
                                tv_atr_value6.setText(atr6 + " " + atr8);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")){
                                ll_atr7.setVisibility(View.GONE);
                            }else {
                                tv_atr_value7.setText(atr7 + " " + atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("")){
                                ll_atr9.setVisibility(View.GONE);
                            }else {
                                tv_atr_value9.setText(atr9 + " " + atr10);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            //切换到 组合
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    }else if (proType == 999) {
                        ll_goods_atr.setVisibility(View.GONE);
                    }

                    // Reached after every proType branch, including values matched by no branch,
                    // so the loader always closes on code 1.
                    load.dismiss();
                    break;
                // Generic outcome for failed or non-matching replies, and for a successful forward
                // record. It shows whatever msg was last written.
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(GoodsDetailsActivity.this,msg);
                    break;

                // Posted by any of the four requests when the reply code is "273". It hides the
                // detail and the enterprise link and shows rl_self instead.
                case 4:
                    System.out.println("播放------------------------");
                    load.dismiss();
                    sv.setVisibility(View.GONE);
                    rl_find.setVisibility(View.GONE);
                    rl_self.setVisibility(View.VISIBLE);
                    break;
                // Flips the stored state after the server confirms. For example, a product that
                // was not a favourite has fState "Y"; after a confirmed tap it becomes "N" and the
                // icon turns to collected. The reload that follows resets both from the new
                // pfState.
                case 5: //收藏状态切换成功
                    load.dismiss();
                    ToastUtils.showShortToastCenter(GoodsDetailsActivity.this,msg);
                    if (fState.equals("N")) {
                        fState = "Y";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    } else if (fState.equals("Y")) {
                        fState = "N";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                    }
                    images.clear(); //重新加载图片
                    initData();
                    break;

                // The download thread wrote the bitmap field before posting this code; it is saved
                // here on the main thread.
                case 6:
                    //存储图片成功
                    SavePhotoUtil.saveBitmap(GoodsDetailsActivity.this,bitmap);
                    load.dismiss();
                    break;
                // Shows one line per browse record in the view flipper. A name longer than 8
                // characters after trimming is cut to its first 6 characters plus "***"; for
                // example, a 10-character name becomes its first 6 characters followed by "***",
                // while a name of exactly 8 is kept whole. The cut is taken from the untrimmed
                // name, so leading spaces count toward the 6.
                case 7: //获取浏览记录
                    if (EArray.length()>0){
                        comList.clear();
                        for (int i = 0; i < EArray.length(); i++){
                            // 依次取出最近浏览的用户
                            Map<String,Object> com = new HashMap<>();

                            //用户名称超过8位时截取前6位，后面替换成 ***
                            try {
                            if (EArray.getJSONObject(i).getString("userName").toString().trim().length() > 8){
                                    com.put("userName",EArray.getJSONObject(i).getString("userName").subSequence(0,6)+"***");
                            }else {
                                com.put("userName",EArray.getJSONObject(i).getString("userName"));
                            }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            comList.add(com);
                        }
                        // Old lines are removed first, so repeated code 7 messages do not stack
                        // duplicate entries.
                        viewFlipper.removeAllViews();
                        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        for (int i = 0; i < comList.size();i++) {
                            //1、使用inflate方法渲染XML对象
                            View view = mInflater.inflate(R.layout.goods_foot_list_item,null);
                            //2、找到要填充的组件并填充对应的数据
                            TextView tv = view.findViewById(R.id.text1);
                            tv.setText("用户"+ comList.get(i).get("userName").toString() + "浏览过此商品");
                            //3、增加到viewFlipper中
                            viewFlipper.addView(view);
                            viewFlipper.setAutoStart(true);
                        }
                            //4、开始轮播
                            viewFlipper.startFlipping();
                            viewFlipper.setVisibility(View.VISIBLE);
                    }else {
                        // With no records the flipper is hidden.
                        viewFlipper.setVisibility(View.GONE);
                    }
                    break;
                // Reloads the detail the same way case 5 does after a toggle: it empties images
                // and sends the detail request again.
                case 8: //刷新列表
                    images.clear(); //重新加载图片
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myJzvdStd != null){
            myJzvdStd.releaseVideos();
        }
    }

}
