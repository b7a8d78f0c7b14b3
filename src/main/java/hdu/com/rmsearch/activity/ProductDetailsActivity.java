/*
 * Shows one product's details. main() binds the views and wires the buttons, then initData() posts
 * the product id, the stored user id and the token over OkHttp. The response callback runs on
 * OkHttp's thread and copies JSON fields into this activity's fields, then signals a handler on
 * the main thread. In that handler, message 1 fills the views for the product type, message 3
 * closes the loader and toasts msg, and message 6 saves a downloaded bitmap. Message 1 ends by
 * building the carousel pages from the video URL and image list, then the pager adapter, then the
 * dots, in that order. Returning to the screen reloads everything through onResume.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AndroidDownloadListener;
import hdu.com.rmsearch.utils.AndroidDownloadManager;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.EmptyUtils;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SavePhotoUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SharePopupWindow2;
import hdu.com.rmsearch.utils.ToastUtils;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hand data from the network callback to the UI. The callback writes plain strings, and
 * the handler reads them on the main thread when message 1 runs. Many of the strings hold raw
 * attribute values, and what each one means depends on proType.
 */
public class ProductDetailsActivity extends BaseActivity {

    /**
     * Prefix printed before the raw response body and used as the log tag for video download
     * progress and errors.
     */
    private String TAG = "----------ProductDetailsActivity----------";

    private TextView tv_proName;
    private TextView tv_pro_number;
    private TextView tv_proType;
    private TextView tv_pro_price;
    private TextView tv_color;
    private TextView tv_pro_zf;
    private TextView tv_pro_grade;
    private TextView tv_pro_search;
    private TextView tv_pro_q;
    private TextView tv_profile;
    private TextView tv_proThickness;
    private TextView tv_proHardness;
    private TextView tv_userName;
    private TextView tv_time;
    private TextView tv_quantity;
    private TextView tv_workmanship;
    private TextView tv_skin;
    private TextView tv_attr9Flag;
    private TextView tv_attr10Flag;
    private TextView tv_attr11Flag;
    private TextView tv_atr_name2;
    private TextView tv_atr_name3;
    private TextView tv_atr_name4;
    private TextView tv_atr_name5;
    private TextView tv_atr_name6;
    private TextView tv_atr_name7;
    private TextView tv_atr_name8;
    private TextView tv_atr_name9;
    private TextView tv_atr_name10;
    private TextView tv_atr_name11;
    private TextView tv_atr_name12;
    private TextView tv_atr_name13;
    private TextView tv_atr_name14;
    private TextView tv_atr_value2;
    private TextView tv_atr_value3;
    private TextView tv_atr_value4;
    private TextView tv_atr_value5;
    private TextView tv_atr_value6;
    private TextView tv_atr_value7;
    private TextView tv_atr_value8;
    private TextView tv_atr_value9;
    private TextView tv_atr_value10;
    private TextView tv_atr_value11;
    private TextView tv_atr_value12;
    private TextView tv_atr_value13;
    private TextView tv_atr_value14;
    private TextView tv_atr_value15;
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
    private LinearLayout ll_atr15;
    private TextView tv_atr_name15;
    /**
     * Row titles read from data.productTypes typeAttribute1 to typeAttribute16 with optString, so
     * a missing key gives an empty title. Which of them appear on screen depends on proType, and
     * message 1 sets them only in the type 2 to 8 branches.
     */
    private String atr_name1;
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
    /**
     * Raw values read from data.productAttribute attributeValue1 to attributeValue16 and kept
     * under the same number. For proType 2 to 8 the handler shows some of them as a value followed
     * by a unit, and the index used as the unit differs by type. For example, type 5 shows atr3
     * followed by atr4, while type 6 shows atr4 followed by atr5.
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
     * Units and upper bounds used only by the proType 1 layout. They come from the same
     * productAttribute keys as the atr fields: thickness unit from attributeValue4, hardness unit
     * from 6 and zf unit from 13. The second bounds come from 14, 15 and 16.
     */
    private String hardness_unit;
    private String thickness_unit;
    private String proThickness2;
    private String proHardness2;
    private String zf_unit;
    private String proZf2;
    private TextView no_set;
    private TextView tv_hitsCount;
    private String workmanship;
    private String skin;
    /**
     * proSearch and proQ hold the 是 or 否 text made by changeType, not the raw flag letters from
     * the response.
     */
    private String proSearch;
    private String userName;
    private String time;
    private String proQ;
    private String proGrade;
    private String proZf;
    private String proThickness;
    private String proHardness;
    private String proPrice;
    private String proFile;
    /**
     * Id taken from the launching intent under "productId". It is sent in every details request
     * and passed on to the edit, add-similar, quantity and share screens.
     */
    private String productId;
    /**
     * colorStr is the color name text. The swatch instead uses sColor and mColor, so a product can
     * have a name without a swatch, or a swatch without a name.
     */
    private String colorStr;
    private String proName;
    private String proNumber;
    /**
     * productType from the response, read with getInt. Values 1 to 8 each select a layout in
     * message 1. Any other value, including the default 0, hides both attribute groups.
     */
    private int proType;
    /**
     * valuationCurrency with a trailing space already added, so message 1 can put the rounded
     * price straight after it.
     */
    private String currency;
    /**
     * Text for the message 3 toast. It is written on OkHttp's thread, on image download threads
     * and in the video listener, and read on the main thread when message 3 runs. It must
     * therefore be set before each sendEmptyMessage(3).
     */
    private String msg;
    private Button changeBtn;
    private Button add_btn;

    /**
     * The color swatch view. Message 1 gives it a rounded background in mColor, or hides it when
     * there is no color.
     */
    private View view;
    private ImageView find;
    private ImageView changeQuantity,share;
    private ImageView color_tip;
    private ViewPager topVp;//头部轮播图ViewPager
    private LinearLayout lin_points;//头部轮播图下小圆点
    /**
     * Image URLs from data.proUrlList. The contents are replaced only on the main thread. The same
     * list object is handed to the share popup for its first entry and to FullImageViewActivity as
     * the full gallery.
     */
    private List<String> images = new ArrayList<>();
    private List<View> imageViews;//存放头部图片的View的集合
    private List<TextView> txtPoints;//存放头部图片下小圆点的文本框集合

    private LinearLayout ll_color;
    private LinearLayout ll_type1,ll_type2;
    private RelativeLayout rl_record;//进出库记录
    private boolean resumed = false;//用于区别第一次进入还是返回的时候

    /**
     * Last bitmap fetched by an image download thread. It is kept in a field so message 6 can save
     * it on the main thread.
     */
    private Bitmap bitmap;
    private MyJzvdStd myJzvdStd;//视频播放控件
    private String videoUrl;//视频URL
    private boolean slience = false;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View view6;

    /**
     * Recreated on every share tap in showDialog. The field keeps only the most recent popup.
     */
    private SharePopupWindow2 popupWindow;
    /**
     * hitsCount is read with optLong, so a missing or non-numeric value becomes 0 and is shown as
     * "0".
     */
    private long hitsCount;
    private String price_unit;
    /**
     * Raw rgbValue string from the response. It starts as "" so that the color checks in message 1
     * and in the color-row click never meet null before the first load.
     */
    private String sColor="";
    /**
     * Color int parsed from sColor by UtilsColor, or 0 when sColor is empty or "null". Message 1
     * and the color-row click both treat 0 as no color, so a parsed value of exactly 0 also shows
     * as unset.
     */
    private int mColor=0;
    /**
     * Loading dialog created and shown in main(). Messages 1, 3 and 6 dismiss it, and each image
     * or video download shows it again until its result message arrives.
     */
    LoadingDialogUtil load;
    boolean flag;//视频下载结束(成功或失败)时由下载监听类置为true
    /**
     * Raw inventoryQuantity string. Message 1 formats it to two decimals for display, while
     * ChangeQuantityActivity receives this unformatted text.
     */
    private String quantity;
    /**
     * Flag texts from attributeValue9 to attributeValue11, already turned into 是 or 否 by
     * changeType.
     */
    private String attr9Flag;
    private String attr10Flag;
    private String attr11Flag;

    /**
     * Static reference to the instance that most recently ran main(). It is assigned there.
     */
    public static ProductDetailsActivity sInstance;

    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs on that thread and may touch views. Background code reaches the UI only by sending
     * message 1, 3 or 6 or by posting a Runnable here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Sent only after a response with code 200 has filled the fields. The image-swap
                // Runnable posted just before it runs first, because both pass through this
                // handler's queue in order.
                case 1:
                    // Type 1 uses named fields instead of the atr values. Each empty single field
                    // shows 未设置. Each min/max pair follows one rule: both empty shows 未设置, one
                    // side alone shows that side with its unit, and both present show min ~ max
                    // with the unit.
                    if (proType == 1){
                        if(proGrade.equals("")){
                            tv_pro_grade.setText("未设置");
                        } else{
                            tv_pro_grade.setText(proGrade);
                        }
                        if (proZf.equals("")&&proZf2.equals("")){
                            tv_pro_zf.setText( "未设置");
                        } else if (!proZf.equals("")&&proZf2.equals("")){
                            tv_pro_zf.setText( proZf+zf_unit);
                        } else if (proZf.equals("")&&!proZf2.equals("")){
                            tv_pro_zf.setText( proZf2+zf_unit);
                        } else{
                            tv_pro_zf.setText(proZf+" ~ "+proZf2 + zf_unit);
                        }

                        // Example: proThickness "2", proThickness2 "" and thickness_unit "mm" show
                        // "2mm". With proThickness2 "5", the same inputs show "2 ~ 5mm". When both
                        // are empty the row shows 未设置 and the unit is not used.
                        if (proThickness.equals("")&&proThickness2.equals("")){
                            tv_proThickness.setText( "未设置");
                        } else if (!proThickness.equals("")&&proThickness2.equals("")){
                            tv_proThickness.setText( proThickness + thickness_unit);
                        } else if (proThickness.equals("")&&!proThickness2.equals("")){
                            tv_proThickness.setText( proThickness2+ thickness_unit);
                        } else{
                            tv_proThickness.setText(proThickness+ " ~ " +proThickness2 + thickness_unit);
                        }

                        // workmanship comes from attributeValue7 and skin from attributeValue2.
                        // For this type both are shown as plain text with the 未设置 fallback.
                        if (workmanship.equals("")){
                            tv_workmanship.setText("未设置");
                        } else {
                            tv_workmanship.setText(workmanship);
                        }

                        if (skin.equals("")){
                            tv_skin.setText("未设置");
                        } else {
                            tv_skin.setText(skin);
                        }

                        // Hardness uses the same four-way rule with hardness_unit. Example: only
                        // proHardness2 "70" gives "70" followed by the unit.
                        if (proHardness.equals("")&&proHardness2.equals("")){
                            tv_proHardness.setText("未设置");
                        } else if (!proHardness.equals("")&&proHardness2.equals("")){
                            tv_proHardness.setText(proHardness+hardness_unit);
                        } else if (proHardness.equals("")&&!proHardness2.equals("")){
                            tv_proHardness.setText(proHardness2+hardness_unit);
                        } else{
                            tv_proHardness.setText(proHardness+" ~ "+proHardness2+hardness_unit);
                        }
                        // Type 1 shows the first group and hides the second. Every branch sets
                        // both groups, so a reload that returns a different type leaves no stale
                        // group on screen.
                        ll_type1.setVisibility(View.VISIBLE);
                        ll_type2.setVisibility(View.GONE);
                    } else if (proType == 2){
                        tv_atr_name2.setText(atr_name2);
                        tv_atr_name3.setText(atr_name3);
                        tv_atr_name4.setText(atr_name4);
                        tv_atr_name5.setText(atr_name5);
                        tv_atr_name6.setText(atr_name6);
                        tv_atr_name8.setText(atr_name8);
                        tv_atr_name9.setText(atr_name9);
                        ll_atr4.setVisibility(View.VISIBLE);
                        ll_atr5.setVisibility(View.VISIBLE);
                        ll_atr6.setVisibility(View.VISIBLE);
                        ll_atr8.setVisibility(View.VISIBLE);
                        ll_atr7.setVisibility(View.GONE);
                        ll_atr9.setVisibility(View.VISIBLE);
                        ll_atr10.setVisibility(View.GONE);
                        ll_atr11.setVisibility(View.GONE);
                        ll_atr12.setVisibility(View.GONE);
                        ll_atr13.setVisibility(View.GONE);
                        ll_atr14.setVisibility(View.GONE);
                        // In every branch an empty value shows 未设置, and a present value is shown
                        // with its suffix, if any. An empty unit after a present value still
                        // leaves the joining space.
                        if (atr2.equals("")){
                            tv_atr_value2.setText("未设置");
                        } else {
                            tv_atr_value2.setText(atr2);
                        }
                        if (atr3.equals("")){
                            tv_atr_value3.setText("未设置");
                        }else {
                            tv_atr_value3.setText(atr3);
                        }
                        if (atr4.equals("")){
                            tv_atr_value4.setText("未设置");
                        }else {
                            tv_atr_value4.setText(atr4);
                        }
                        if (atr5.equals("")){
                            tv_atr_value5.setText("未设置");
                        }else {
                            tv_atr_value5.setText(atr5);
                        }
                        if (atr6.equals("")){
                            tv_atr_value6.setText("未设置");
                        }else {
                            // Example: atr6 "5" and atr7 "kg" show "5kg". When atr6 is empty the
                            // row shows 未设置 even if atr7 has text.
                            tv_atr_value6.setText(atr6+atr7);
                        }
                        if (atr8.equals("")){
                            tv_atr_value8.setText("未设置");
                        }else {
                            tv_atr_value8.setText(atr8+" "+atr10);
                        }
                        if (atr9.equals("")){
                            tv_atr_value9.setText("未设置");
                        }else {
                            tv_atr_value9.setText(atr9+" "+atr10);
                        }
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.VISIBLE);
                    } else  if(proType == 3) {
                        tv_atr_name2.setText(atr_name2);
                        tv_atr_name3.setText(atr_name3);
                        tv_atr_name4.setText(atr_name4);
                        tv_atr_name5.setText(atr_name5);
                        tv_atr_name6.setText(atr_name6);
                        tv_atr_name8.setText(atr_name8);
                        tv_atr_name10.setText(atr_name10);
                        tv_atr_name12.setText(atr_name12);
                        ll_atr4.setVisibility(View.VISIBLE);
                        ll_atr8.setVisibility(View.VISIBLE);
                        ll_atr10.setVisibility(View.VISIBLE);
                        ll_atr5.setVisibility(View.VISIBLE);
                        ll_atr6.setVisibility(View.VISIBLE);
                        ll_atr7.setVisibility(View.GONE);
                        ll_atr9.setVisibility(View.GONE);
                        ll_atr11.setVisibility(View.GONE);
                        ll_atr12.setVisibility(View.VISIBLE);
                        ll_atr13.setVisibility(View.GONE);
                        ll_atr14.setVisibility(View.GONE);
                        if (atr2.equals("")){
                            tv_atr_value2.setText("未设置");
                        } else {
                            tv_atr_value2.setText(atr2);
                        }
                        if (atr3.equals("")){
                            tv_atr_value3.setText("未设置");
                        }else {
                            tv_atr_value3.setText(atr3);
                        }
                        if (atr4.equals("")){
                            tv_atr_value4.setText("未设置");
                        }else {
                            tv_atr_value4.setText(atr4+" "+atr7);
                        }
                        if (atr5.equals("")){
                            tv_atr_value5.setText("未设置");
                        }else {
                            tv_atr_value5.setText(atr5+" "+atr7);
                        }
                        if (atr6.equals("")){
                            tv_atr_value6.setText("未设置");
                        }else {
                            tv_atr_value6.setText(atr6+" "+atr7);
                        }
                        if (atr8.equals("")){
                            tv_atr_value8.setText("未设置");
                        }else {
                            tv_atr_value8.setText(atr8+" "+atr9);
                        }
                        if (atr10.equals("")){
                            tv_atr_value10.setText("未设置");
                        }else {
                            tv_atr_value10.setText(atr10+" "+atr11);
                        }
                        if (atr12.equals("")){
                            tv_atr_value12.setText("未设置");
                        }else {
                            tv_atr_value12.setText(atr12+" "+atr7);
                        }
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.VISIBLE);
                    } else  if (proType == 4){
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
                        ll_atr4.setVisibility(View.VISIBLE);
                        ll_atr5.setVisibility(View.VISIBLE);
                        ll_atr8.setVisibility(View.VISIBLE);
                        ll_atr9.setVisibility(View.VISIBLE);
                        ll_atr6.setVisibility(View.VISIBLE);
                        ll_atr7.setVisibility(View.GONE);
                        ll_atr10.setVisibility(View.VISIBLE);
                        ll_atr11.setVisibility(View.VISIBLE);
                        ll_atr12.setVisibility(View.VISIBLE);
                        ll_atr13.setVisibility(View.VISIBLE);
                        ll_atr14.setVisibility(View.VISIBLE);
                        if (atr2.equals("")){
                            tv_atr_value2.setText("未设置");
                        } else {
                            tv_atr_value2.setText(atr2);
                        }
                        if (atr3.equals("")){
                            tv_atr_value3.setText("未设置");
                        }else {
                            tv_atr_value3.setText(atr3);
                        }
                        if (atr4.equals("")){
                            tv_atr_value4.setText("未设置");
                        }else {
                            tv_atr_value4.setText(atr4);
                        }
                        if (atr5.equals("")){
                            tv_atr_value5.setText("未设置");
                        }else {
                            tv_atr_value5.setText(atr5+" "+atr7);
                        }
                        if (atr6.equals("")){
                            tv_atr_value6.setText("未设置");
                        }else {
                            tv_atr_value6.setText(atr6+" "+atr7);
                        }
                        // Rows 8 and 9 get the raw text with no 未设置 fallback, so an empty value
                        // leaves the row blank.
                        tv_atr_value8.setText(atr8);
                        tv_atr_value9.setText(atr9);
                        if (atr10.equals("")){
                            tv_atr_value10.setText("未设置");
                        }else {
                            tv_atr_value10.setText(atr10+" "+atr15);
                        }
                        if (atr11.equals("")){
                            tv_atr_value11.setText("未设置");
                        }else {
                            tv_atr_value11.setText(atr11+" "+atr15);
                        }
                        if (atr12.equals("")){
                            tv_atr_value12.setText("未设置");
                        }else {
                            tv_atr_value12.setText(atr12+" "+atr15);
                        }
                        if (atr13.equals("")){
                            tv_atr_value13.setText("未设置");
                        }else {
                            tv_atr_value13.setText(atr13+" "+atr15);
                        }
                        if (atr14.equals("")){
                            tv_atr_value14.setText("未设置");
                        }else {
                            tv_atr_value14.setText(atr14+" "+atr15);
                        }
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.VISIBLE);
                    } else if(proType == 5) {
                        tv_atr_name2.setText(atr_name2);
                        tv_atr_name3.setText(atr_name3);
                        tv_atr_name5.setText(atr_name5);
                        tv_atr_name7.setText(atr_name7);
                        ll_atr5.setVisibility(View.VISIBLE);
                        ll_atr7.setVisibility(View.VISIBLE);
                        ll_atr4.setVisibility(View.GONE);
                        ll_atr6.setVisibility(View.GONE);
                        ll_atr8.setVisibility(View.GONE);
                        ll_atr9.setVisibility(View.GONE);
                        ll_atr10.setVisibility(View.GONE);
                        ll_atr11.setVisibility(View.GONE);
                        ll_atr12.setVisibility(View.GONE);
                        ll_atr13.setVisibility(View.GONE);
                        ll_atr14.setVisibility(View.GONE);
                        if (atr2.equals("")){
                            tv_atr_value2.setText("未设置");
                        } else {
                            tv_atr_value2.setText(atr2);
                        }
                        if (atr3.equals("")){
                            tv_atr_value3.setText("未设置");
                        }else {
                            tv_atr_value3.setText(atr3+" "+atr4);
                        }
                        if (atr5.equals("")){
                            tv_atr_value5.setText("未设置");
                        }else {
                            tv_atr_value5.setText(atr5+" "+atr6);
                        }
                        if (atr7.equals("")){
                            tv_atr_value7.setText("未设置");
                        }else {
                            tv_atr_value7.setText(atr7+" "+atr8);
                        }
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.VISIBLE);
                    } else if (proType == 6){
                        tv_atr_name2.setText(atr_name2);
                        tv_atr_name3.setText(atr_name3);
                        tv_atr_name4.setText(atr_name4);
                        tv_atr_name6.setText(atr_name6);
                        tv_atr_name8.setText(atr_name8);
                        ll_atr4.setVisibility(View.VISIBLE);
                        ll_atr6.setVisibility(View.VISIBLE);
                        ll_atr8.setVisibility(View.VISIBLE);
                        ll_atr5.setVisibility(View.GONE);
                        ll_atr7.setVisibility(View.GONE);
                        ll_atr9.setVisibility(View.GONE);
                        ll_atr10.setVisibility(View.GONE);
                        ll_atr11.setVisibility(View.GONE);
                        ll_atr12.setVisibility(View.GONE);
                        ll_atr13.setVisibility(View.GONE);
                        ll_atr14.setVisibility(View.GONE);
                        if (atr2.equals("")){
                            tv_atr_value2.setText("未设置");
                        } else {
                            tv_atr_value2.setText(atr2);
                        }
                        if (atr3.equals("")){
                            tv_atr_value3.setText("未设置");
                        }else {
                            tv_atr_value3.setText(atr3);
                        }
                        if (atr4.equals("")){
                            tv_atr_value4.setText("未设置");
                        }else {
                            tv_atr_value4.setText(atr4+" "+atr5);
                        }
                        if (atr6.equals("")){
                            tv_atr_value6.setText("未设置");
                        }else {
                            tv_atr_value6.setText(atr6+" "+atr7);
                        }
                        if (atr8.equals("")){
                            tv_atr_value8.setText("未设置");
                        }else {
                            tv_atr_value8.setText(atr8+" "+atr9);
                        }
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.VISIBLE);
                    } else if (proType == 7){
                        tv_atr_name2.setText(atr_name2);
                        tv_atr_name3.setText(atr_name3);
                        tv_atr_name4.setText(atr_name4);
                        tv_atr_name5.setText(atr_name5);
                        tv_atr_name6.setText(atr_name6);
                        tv_atr_name7.setText(atr_name7);
                        ll_atr4.setVisibility(View.VISIBLE);
                        ll_atr5.setVisibility(View.VISIBLE);
                        ll_atr6.setVisibility(View.VISIBLE);
                        ll_atr8.setVisibility(View.GONE);
                        ll_atr7.setVisibility(View.VISIBLE);
                        ll_atr9.setVisibility(View.GONE);
                        ll_atr10.setVisibility(View.GONE);
                        ll_atr11.setVisibility(View.GONE);
                        ll_atr12.setVisibility(View.GONE);
                        ll_atr13.setVisibility(View.GONE);
                        ll_atr14.setVisibility(View.GONE);
                        if (atr2.equals("")){
                            tv_atr_value2.setText("未设置");
                        } else {
                            tv_atr_value2.setText(atr2);
                        }
                        if (atr3.equals("")){
                            tv_atr_value3.setText("未设置");
                        }else {
                            tv_atr_value3.setText(atr3);
                        }
                        // atr4 and atr5 are shown as they are, so empty values leave these rows
                        // blank instead of showing 未设置.
                        tv_atr_value4.setText(atr4);
                        tv_atr_value5.setText(atr5);
                        if (atr6.equals("")){
                            tv_atr_value6.setText("未设置");
                        }else {
                            tv_atr_value6.setText(atr6+" "+atr8);
                        }
                        if (atr7.equals("")){
                            tv_atr_value7.setText("未设置");
                        }else {
                            tv_atr_value7.setText(atr7+" "+atr8);
                        }
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.VISIBLE);
                    } else if(proType == 8) {
                        tv_atr_name2.setText(atr_name2);
                        tv_atr_name3.setText(atr_name3);
                        tv_atr_name4.setText(atr_name4);
                        tv_atr_name5.setText(atr_name5);
                        tv_atr_name6.setText(atr_name6);
                        tv_atr_name7.setText(atr_name7);
                        tv_atr_name9.setText(atr_name9);
                        ll_atr4.setVisibility(View.VISIBLE);
                        ll_atr5.setVisibility(View.VISIBLE);
                        ll_atr9.setVisibility(View.VISIBLE);
                        ll_atr6.setVisibility(View.VISIBLE);
                        ll_atr7.setVisibility(View.VISIBLE);
                        ll_atr8.setVisibility(View.GONE);
                        ll_atr10.setVisibility(View.GONE);
                        ll_atr11.setVisibility(View.GONE);
                        ll_atr12.setVisibility(View.GONE);
                        ll_atr13.setVisibility(View.GONE);
                        ll_atr14.setVisibility(View.GONE);
                        if (atr2.equals("")){
                            tv_atr_value2.setText("未设置");
                        } else {
                            tv_atr_value2.setText(atr2);
                        }
                        if (atr3.equals("")){
                            tv_atr_value3.setText("未设置");
                        }else {
                            tv_atr_value3.setText(atr3);
                        }
                        if (atr4.equals("")){
                            tv_atr_value4.setText("未设置");
                        }else {
                            tv_atr_value4.setText(atr4);
                        }
                        if (atr5.equals("")){
                            tv_atr_value5.setText("未设置");
                        }else {
                            tv_atr_value5.setText(atr5+" "+atr8);
                        }
                        if (atr6.equals("")){
                            tv_atr_value6.setText("未设置");
                        }else {
                            tv_atr_value6.setText(atr6+" "+atr8);
                        }
                        if (atr7.equals("")){
                            tv_atr_value7.setText("未设置");
                        }else {
                            tv_atr_value7.setText(atr7+" "+atr8);
                        }
                        if (atr9.equals("")){
                            tv_atr_value9.setText("未设置");
                        }else {
                            tv_atr_value9.setText(atr9+" "+atr10);
                        }
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.VISIBLE);
                    } else {
                        ll_type1.setVisibility(View.GONE);
                        ll_type2.setVisibility(View.GONE);
                    }
                    // The swatch appears only when mColor is nonzero and rgbValue is not empty.
                    // Otherwise the 未设置 label replaces it and the tip icon is hidden. This is the
                    // same test the color-row click uses to ignore taps.
                    if (mColor==0||sColor.equals("")){
                        view.setVisibility(View.GONE);
                        no_set.setVisibility(View.VISIBLE);
                        color_tip.setVisibility(View.GONE);
                    } else {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);//矩形
                        gradientDrawable.setCornerRadius(30);//设置圆角
                        gradientDrawable.setColor(mColor);//注意：不能简单设置背景颜色，否则无法实现圆角
                        view.setBackground(gradientDrawable);
                        view.setVisibility(View.VISIBLE);
                        no_set.setVisibility(View.GONE);
                        color_tip.setVisibility(View.VISIBLE);
                    }

                    //产品名称、类型、颜色
                    tv_proName.setText(proName);
                    // Constant.changeString turns the numeric proType into the label text shown
                    // here.
                    tv_proType.setText(Constant.changeString(proType));
                    // getString("colorStr") either yields a string or has already thrown during
                    // parsing, so only the empty case needs the standard-color label.
                    if (colorStr.equals("")){
                        tv_color.setText("产品标准色");
                    } else {
                        tv_color.setText(colorStr);
                    }

                    // An empty or null price, or any price of zero or less, shows 暂无报价.
                    if (proPrice.equals("")||proPrice.equals("null")){
                        tv_pro_price.setText("暂无报价");
                    } else {
                        // proPrice must be a plain decimal string for BigDecimal. Example:
                        // "12.345" rounds half up to 12.35 and shows as currency, then 12.35, then
                        // price_unit. "0" or "-3" shows 暂无报价.
                        BigDecimal price = new BigDecimal(proPrice);
                        if( price.compareTo(new BigDecimal(0)) <= 0){
                            tv_pro_price.setText("暂无报价");
                        } else {
                            tv_pro_price.setText(currency+price.setScale(2, BigDecimal.ROUND_HALF_UP)+price_unit);
                        }
                    }
                    tv_hitsCount.setText(hitsCount+"");


                    // These four strings are shown as received. proSearch and proQ already hold 是
                    // or 否, and the user name and time are optString results that may be empty.
                    tv_pro_search.setText(proSearch);
                    tv_pro_q.setText(proQ);
                    tv_userName.setText(userName);
                    tv_time.setText(time);
                    System.out.println("====="+quantity);
                    // An empty or null quantity shows 未设置. Any other value has to be a decimal
                    // string. For example, "3" shows as 3.00 and "2.005" as 2.01.
                    if (quantity.equals("")||quantity.equals("null")){
                        tv_quantity.setText("未设置");
                    } else {
                        BigDecimal quan = new BigDecimal(quantity);
                        tv_quantity.setText(quan.setScale(2, BigDecimal.ROUND_HALF_UP)+"");
                    }
                    // The three flag rows always show 是 or 否, since changeType never returns
                    // anything else.
                    tv_attr9Flag.setText(attr9Flag);
                    tv_attr10Flag.setText(attr10Flag);
                    tv_attr11Flag.setText(attr11Flag);
                    // An empty number shows a labelled 未设置. A present number is shown on its own.
                    if (proNumber.equals("")){
                        tv_pro_number.setText("编号：未设置");
                    } else {
                        tv_pro_number.setText(proNumber);
                    }

                    if (proFile.equals("")){
                        tv_profile.setText("未设置");
                    } else {
                        tv_profile.setText(proFile);
                    }
                    // initImageViews must run first, because initVp and initCircle both read the
                    // imageViews list it rebuilds. Its JSONException is caught here so the
                    // adapter, the dots and the loader dismissal still run.
                    try {
                        initImageViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initVp();
                    initCircle();
                    load.dismiss();
                    break;
                // Shared failure and notice path for network errors, non-200 codes, HTTP errors,
                // parse errors and download results. The toast shows whatever msg holds when this
                // message is handled.
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProductDetailsActivity.this,msg);
                    break;
                // Saves the bitmap fetched by a download thread on the main thread, then closes
                // the loader that the download tap opened.
                case 6:
                    SavePhotoUtil.saveBitmap(ProductDetailsActivity.this,bitmap);
                    load.dismiss();
                    break;
            }
        }
    };

    /**
     * Layout for this screen. showDialog inflates it again as the parent view for the share popup.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.productdetails_activity;
    }

    /**
     * Shows the loader, reads productId, binds the views, applies the Constant-based visibility
     * and starts the first request, then wires the click handlers. The loader stays up until a
     * handler message dismisses it.
     */
    @Override
    protected void main() {
        super.main();
        sInstance = this;

        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("产品详情");
        load = new LoadingDialogUtil(this);
        load.show();
        // null when the intent has no "productId" extra.
        productId = getIntent().getStringExtra("productId");
        tv_proName = (TextView) findViewById(R.id.tv_pro_name);
        tv_pro_number = (TextView) findViewById(R.id.tv_pro_number);
        tv_proType = (TextView) findViewById(R.id.tv_proType);
        tv_pro_price = (TextView) findViewById(R.id.tv_pro_price);
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_pro_zf = (TextView) findViewById(R.id.tv_pro_zf);
        tv_pro_grade = (TextView) findViewById(R.id.tv_pro_grade);
        tv_pro_search = (TextView) findViewById(R.id.tv_pro_search);
        tv_pro_q = (TextView) findViewById(R.id.tv_pro_q);
        tv_profile = (TextView) findViewById(R.id.tv_profile);
        tv_proThickness = (TextView) findViewById(R.id.tv_proThickness);
        tv_proHardness = (TextView) findViewById(R.id.tv_proHardness);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_workmanship = (TextView) findViewById(R.id.tv_workmanship);
        tv_skin = (TextView) findViewById(R.id.tv_skin);
        tv_attr9Flag = (TextView) findViewById(R.id.tv_f);
        tv_attr10Flag = (TextView) findViewById(R.id.tv_h);
        tv_attr11Flag = (TextView) findViewById(R.id.tv_g);
        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        tv_hitsCount = (TextView) findViewById(R.id.tv_hitsCount);
        no_set = (TextView) findViewById(R.id.no_setColor);
        color_tip = (ImageView) findViewById(R.id.color_tip);
        rl_record = (RelativeLayout) findViewById(R.id.rl_record);
        view = findViewById(R.id.view_color);
        changeBtn = (Button) findViewById(R.id.change_btn);
        find = (ImageView) findViewById(R.id.find);
        changeQuantity = (ImageView) findViewById(R.id.change_quantity);
        add_btn = (Button) findViewById(R.id.add_btn);
        ll_color = (LinearLayout) findViewById(R.id.ll_color);
        share = (ImageView) findViewById(R.id.share);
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
        // Constant.product and Constant.i_m are compared with fixed letters. "W" on product shows
        // the edit and add-similar buttons. "W" or "R" on i_m shows the record row, and only "W"
        // on i_m shows the quantity button. The two buttons are never hidden here, so any other
        // value leaves the layout's own visibility.
        if (Constant.product.equals("W")) {
            changeBtn.setVisibility(View.VISIBLE);
            add_btn.setVisibility(View.VISIBLE);
        }
        if (Constant.i_m.equals("W") || Constant.i_m.equals("R")) {
            rl_record.setVisibility(View.VISIBLE);
        } else {
            rl_record.setVisibility(View.GONE);
        }
        if (Constant.i_m.equals("W")) {
            changeQuantity.setVisibility(View.VISIBLE);
        }
        lin_points = (LinearLayout) findViewById(R.id.lin_points);
        topVp = (ViewPager) findViewById(R.id.viewPager);
        // initData returns at once. The fields it fills stay null until the response is parsed, so
        // the handlers below can read null product data if tapped that early.
        initData();
        // Opens the edit screen for this id. Coming back triggers onResume, which reloads the
        // details.
        changeBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this,UpdateProductInfoActivity.class);
            intent.putExtra("productId",productId);
            startActivity(intent);
        });

        // Opens the add-similar screen with the same product id. The details also reload on
        // return.
        add_btn.setOnClickListener(v -> {
            Intent intent = new Intent(this,AddSimilarProductActivity.class);
            intent.putExtra("productId",productId);
            startActivity(intent);
        });

        // Passes the loaded name, number, skin text and raw quantity string. Before the first
        // successful load these extras are null.
        changeQuantity.setOnClickListener(v -> {
            Intent intent = new Intent(this,ChangeQuantityActivity.class);
            intent.putExtra("productId",productId);
            intent.putExtra("proName",proName);
            intent.putExtra("proNumber",proNumber);
            intent.putExtra("skin",skin);
            intent.putExtra("quantity",quantity);
            startActivity(intent);
        });

        // The inventory record list is opened by product name, not by id.
        find.setOnClickListener(v -> {
            Intent intent = new Intent(this,InventoryRecordListActivity.class);
            intent.putExtra("proName",proName);
            startActivity(intent);
        });

        // Opens a rounded color dialog only when a color was loaded. With no color the tap does
        // nothing, so it cannot show a swatch for 0.
        ll_color.setOnClickListener(v -> {
            if (mColor==0||sColor.equals("")){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_color,null,false);
            builder.setView(dialog_view);
            View panel = dialog_view.findViewById(R.id.new_color_panel);
            TextView textView = (TextView)dialog_view.findViewById(R.id.tv_rgb);
            ImageView close = dialog_view.findViewById(R.id.close);
            ImageView copy = dialog_view.findViewById(R.id.copy);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);//矩形
            gradientDrawable.setCornerRadius(30);//设置圆角
            gradientDrawable.setColor(mColor);//注意：不能简单设置背景颜色，否则无法实现圆角
            panel.setBackground(gradientDrawable);

            // The dialog shows the RGB text that UtilsColor makes from mColor, not the raw
            // rgbValue string.
            textView.setText(UtilsColor.convertToRGB(mColor));

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//去除透明的边角
            dialog.setView(dialog_view,0,0,0,0);//去除空余的padding
            dialog.show();

            // Copy hands the RGB text view to CopyButtonLibrary each time it is tapped.
            copy.setOnClickListener(v1 -> new CopyButtonLibrary(this, textView).init());

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        });

        // Share opens the bottom popup built in showDialog.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Builds a new popup on each tap from the product name, the proSearch text, the first image
     * URL and the id, then shows it at the bottom centre of a freshly inflated copy of this
     * screen's layout.
     */
    public void showDialog() {
        // The share popup takes the first image, or "" when the list is empty.
        popupWindow = new SharePopupWindow2(mContext,proName,proSearch,images.isEmpty() ? "" : images.get(0),productId);
        // 设置layout在PopupWindow中显示的位置
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.productdetails_activity, null);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    // ----------------------------------------------------------------------------------------- 初始化数据

    public void initData() {
        // Reads the saved userId and token, each "" when absent, and sends them with productId as
        // a JSON POST. The call is asynchronous, and results come back only through handler
        // messages. Each successful call overwrites every loaded field, which is how a reload from
        // onResume refreshes the screen.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(ProductDetailsActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(ProductDetailsActivity.this).getData("token", "");
        // The client comes from HTTPSUtils, built for this activity's context.
        OkHttpClient mOkHttp = new HTTPSUtils(ProductDetailsActivity.this).getInstance();
        String url = "https://api.catalog.example/product/findEnterpriseProductDetails";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Body keys: the user id goes under lastModifyUserId, next to token and productId. A
        // JSONException from put is only printed, and the request is sent anyway.
        JSONObject postData = new JSONObject();
        try {
            postData.put("lastModifyUserId",userId);
            postData.put("token",token);
            postData.put("productId",productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + postData);
        okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, postData.toString());
        // The token is sent twice: in the JSON body, and in a header where "Bearer" is put
        // directly in front of it.
        okhttp3.Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // Both callbacks run on an OkHttp thread, so they only set fields and send messages or
        // post Runnables. They never touch views.
        mOkHttp.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Connection-level failure, such as no network or a timeout. The generic text
                // reaches the user through message 3, which also closes the loader.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in data for both logging and
                // parsing.
                String data = response.body().string();
                System.out.println(TAG +data);
                try {
                    JSONObject object = new JSONObject(data);
                    // A response that is not HTTP 2xx sends message 3 with a generic message.
                    if (response.isSuccessful()) {
                        // A new list is filled while parsing and swapped in on the main thread, so
                        // a reload replaces the images instead of appending to them.
                        final List<String> newImages = new ArrayList<>();
                        // msg is read with getString before the code is checked. A body without
                        // "msg" throws, and the JSONException catch reports a generic message.
                        msg = object.getString("msg");
                        // Only code "200" fills the fields. Code "273" shows the server msg and
                        // closes this screen. Any other code shows the server msg and stays.
                        if ("200".equals(object.getString("code"))) {
                            proName = object.getJSONObject("data").getString("productName");
                            proNumber = object.getJSONObject("data").optString("productNumber");
                            // getInt and every getString call throw JSONException when the key is
                            // missing. That ends parsing and shows the generic message, leaving
                            // earlier fields set. The optString calls give "" instead.
                            proType = object.getJSONObject("data").getInt("productType");
                            colorStr = object.getJSONObject("data").getString("colorStr");
                            quantity = object.getJSONObject("data").optString("inventoryQuantity");
                            hitsCount = object.getJSONObject("data").optLong("hitsCount");
                            proPrice = object.getJSONObject("data").optString("unitPrice");
                            // Unit appended after the rounded price in message 1.
                            price_unit = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            proFile = object.getJSONObject("data").optString("introduction");
                            userName = object.getJSONObject("data").optString("lastModifyUsername");
                            time = object.getJSONObject("data").optString("lastModifyDate");
                            // optString gives "" for a missing key and the text "null" for a JSON
                            // null, which is why both values are tested below.
                            sColor = object.getJSONObject("data").optString("rgbValue");
                            // mColor is recomputed only for a real value. Empty or "null" resets
                            // it to 0, the unset state.
                            if (!sColor.equals("")&&!sColor.equals("null")&&sColor!=null){
                                mColor = UtilsColor.convertToColorInt(object.getJSONObject("data").optString("rgbValue"));
                            } else {
                                mColor = 0;
                            }
                            proFile = object.getJSONObject("data").optString("introduction");
                            // shortageFlag and openSearchFlag are required keys. Each becomes 是
                            // only when it is exactly "Y".
                            proQ = changeType(object.getJSONObject("data").getString("shortageFlag"));
                            proSearch = changeType(object.getJSONObject("data").getString("openSearchFlag"));
                            //币种
                            currency = object.getJSONObject("data").optString("valuationCurrency")+" ";
                            // videoUrl may be "" or "null" in the same way. initImageViews adds
                            // the video page only when it is neither.
                            videoUrl = object.getJSONObject("data").optString("videoUrl");
                            attr9Flag = changeType(object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9"));
                            attr10Flag = changeType(object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10"));
                            attr11Flag = changeType(object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11"));
                            // The type 1 fields read the same attributeValue keys as the atr
                            // fields below, under other names. For example, skin and atr2 both
                            // come from attributeValue2, and workmanship and atr7 both come from
                            // attributeValue7.
                            workmanship = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            skin = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            proGrade = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            proZf = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            proZf2 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                            zf_unit = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            proThickness = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            proThickness2 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            thickness_unit = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            proHardness = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            proHardness2 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                            hardness_unit = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            // Raw copies of every attribute value for the type 2 to 8 layouts.
                            // Message 1 picks among them by proType.
                            atr2 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            atr3 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            atr4 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            atr5 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            atr6 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            atr7 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            atr8 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            atr9 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            atr10 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                            atr11 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11");
                            atr12 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            atr13 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            atr14 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            atr15 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                            atr16 = object.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                            // Titles for the rows of the type 2 to 8 layouts, taken from the
                            // product type record.
                            atr_name1 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute1");
                            atr_name2 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute2");
                            atr_name3 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute3");
                            atr_name4 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute4");
                            atr_name5 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute5");
                            atr_name6 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute6");
                            atr_name7 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute7");
                            atr_name8 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute8");
                            atr_name9 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute9");
                            atr_name10 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute10");
                            atr_name11= object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute11");
                            atr_name12 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute12");
                            atr_name13 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute13");
                            atr_name14 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute14");
                            atr_name15 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute15");
                            atr_name16 = object.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute16");
                            // isNull is true for a missing or JSON-null proUrlList. newImages then
                            // stays empty, so the carousel gets no image pages. Each element is
                            // stored as its toString, so a non-string element becomes its JSON
                            // text.
                            if (!object.optJSONObject("data").isNull("proUrlList")) {
                                // The array is re-parsed from its JSON text before its elements
                                // are read.
                                JSONArray jsonArray = new JSONArray(object.optJSONObject("data").optJSONArray("proUrlList").toString());
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        newImages.add(jsonArray.get(i).toString());
                                    }
                                }
                            }
                            // All other fields are written on OkHttp's worker thread, while the
                            // image list is replaced on the main thread. Views are touched only
                            // after this message reaches the main thread.
                            handler.post(() -> {
                                images.clear();
                                images.addAll(newImages);
                            });
                            // Sent after the swap Runnable, so message 1 always sees the new image
                            // list.
                            handler.sendEmptyMessage(1);
                        } else if ("273".equals(object.getString("code"))) {
                            // The toast message is queued before finish(), so it still shows while
                            // this screen closes.
                            handler.sendEmptyMessage(3);
                            finish();
                        } else {
                            // Non-200 codes other than 273 keep the screen open. The server's msg,
                            // read above, is the toast text.
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // HTTP status outside 2xx. The body has already been parsed as JSON, so a
                        // non-JSON error body ends in the catch below instead.
                        msg = "请求失败";
                        handler.sendEmptyMessage(3);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing required key or malformed body lands here. Fields assigned
                    // before the failure keep their new values, but message 1 is not sent.
                    msg = "请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Maps a flag to display text. Exactly "Y" gives 是. Anything else, including "", "y" and
     * "null", gives 否.
     */
    private String changeType(String s){
        String type = "否";
        if (s.equals("Y")){
            type = "是";
        }
        return type;
    }

    // ---------------------------------------------------------------------------------------- 初始化小圆点
    private void initCircle() {
        // Builds one dot per carousel page, with the first checked, only when there are two or
        // more pages. With zero or one page the dot row stays empty. Old dots are removed first so
        // a reload does not stack them.
        txtPoints = new ArrayList<>();
        txtPoints.clear();
        lin_points.removeAllViews();
        if (imageViews.size() > 1) {
            for (int i = 0; i < imageViews.size(); i++) {
                TextView textView = new TextView(this);
                if (i == 0) {
                    textView.setBackgroundResource(R.drawable.point_check);
                } else {
                    textView.setBackgroundResource(R.drawable.point_uncheck);
                }
                // Each dot is 20 by 20 pixels with a 7-pixel margin on every side. These are raw
                // pixel values, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(7, 7, 7, 7);
                textView.setLayoutParams(params);
                txtPoints.add(textView);
                lin_points.addView(textView);
            }
        }
    }
    // ---------------------------------------------------------------------------------------- 轮播图设置
    private void initImageViews() throws JSONException {
        // 存放头部图片的View的集合
        imageViews = new ArrayList<>();
        // Rebuilds the page list on every message 1: an optional video page, then one page per
        // image for up to five images. Images past the fifth get no page but stay in the list
        // handed to the full-screen viewer.
        imageViews.clear();
        // The video view is always inflated and its buttons always wired, even without a video.
        // After this runs, myJzvdStd is set, so onDestroy can release it.
        view1 = View.inflate(this, R.layout.pro_pager_video_item, null);
        myJzvdStd = view1.findViewById(R.id.jz_video);
        // The video page is added only for a real URL. Glide is given the same URL to fill the
        // player's thumbnail.
        if (!videoUrl.equals("")&&!videoUrl.equals("null")) {
            myJzvdStd.setUp(videoUrl);
            Glide.with(ProductDetailsActivity.this).load(videoUrl).into(myJzvdStd.thumbImageView);
            imageViews.add(view1);
        }
        //进入全屏
        myJzvdStd.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fullscreen opens PlayMovieActivity with the video URL and type "1".
                Intent intent = new Intent(ProductDetailsActivity.this, PlayMovieActivity.class);
                intent.putExtra("path",videoUrl);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });

        myJzvdStd.downLoad.setOnClickListener(view -> {
            // Without storage permission, the tap only requests it with code 100 and downloads
            // nothing. Once it is granted, a later tap shows the loader and starts the download.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                // The loader shown here is closed by message 3, which the download listener sends
                // on success and on error.
                load.show();
                downLoadVideo(videoUrl);
            }
        });

        // Image pages come after the optional video page, so pager positions shift by one when a
        // video exists. The pos extra below always indexes the images list, not the pager.
        if (images.size() > 0){
            view2 = View.inflate(this, R.layout.pager_view_two, null);
            ImageView imageView2 = (ImageView)view2.findViewById(R.id.v2);
            ImageView download = (ImageView)view2.findViewById(R.id.download);
            // The first image uses the pager_view_two layout. Images two to five share
            // pager_view_three and look up views by the same ids.
            Glide.with(ProductDetailsActivity.this).load(images.get(0)).into(imageView2);
            imageViews.add(view2);
            // Opens the full-screen viewer at image 0 with the whole list. pos is passed as a
            // string.
            imageView2.setOnClickListener(view -> {
                Intent intent = new Intent(this,FullImageViewActivity.class);
                // images is created as an ArrayList, so this cast holds and the viewer gets every
                // URL, including any beyond the fifth.
                intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                intent.putExtra("pos","0");
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
            });
            download.setOnClickListener(view -> {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    load.show();
                    // The fetch runs on a new thread because getBitmap blocks on a network stream.
                    // On success, message 6 saves the bitmap field. If the bitmap is not present,
                    // the failure text is set and message 3 is sent.
                    new Thread(() -> {
                        bitmap = getBitmap(images.get(0));
                        // getBitmap returns null on any failure, and EmptyUtils decides whether
                        // the result counts as present.
                        if (EmptyUtils.isNotEmpty(bitmap)) {
                            handler.sendEmptyMessage(6);
                        } else {
                            msg = "图片下载失败";
                            handler.sendEmptyMessage(3);
                        }
                    }).start();
                }
            });

            // Same page, viewer and download wiring as the first image, for index 1.
            if (images.size() > 1){
                view3 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView imageView3 = (ImageView)view3.findViewById(R.id.v3);
                ImageView download3 = (ImageView)view3.findViewById(R.id.download);
                Glide.with(ProductDetailsActivity.this).load(images.get(1)).into(imageView3);
                imageViews.add(view3);
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ProductDetailsActivity.this,FullImageViewActivity.class);
                        intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                        intent.putExtra("pos","1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                });
                download3.setOnClickListener(view -> {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        load.show();
                        new Thread(() -> {
                            bitmap = getBitmap(images.get(1));
                            if (EmptyUtils.isNotEmpty(bitmap)) {
                                handler.sendEmptyMessage(6);
                            } else {
                                msg = "图片下载失败";
                                handler.sendEmptyMessage(3);
                            }
                        }).start();
                    }
                });
            }

            // Index 2, with wiring identical to the page above.
            if (images.size() > 2){
                view4 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView imageView4 = (ImageView)view4.findViewById(R.id.v3);
                ImageView download4 = (ImageView)view4.findViewById(R.id.download);
                Glide.with(ProductDetailsActivity.this).load(images.get(2)).into(imageView4);
                imageViews.add(view4);
                imageView4.setOnClickListener(view -> {
                    Intent intent = new Intent(this,FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos","2");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download4.setOnClickListener(view -> {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        load.show();
                        new Thread(() -> {
                            bitmap = getBitmap(images.get(2));
                            if (EmptyUtils.isNotEmpty(bitmap)) {
                                handler.sendEmptyMessage(6);
                            } else {
                                msg = "图片下载失败";
                                handler.sendEmptyMessage(3);
                            }
                        }).start();
                    }
                });
            }

            // Index 3, with wiring identical to the pages above.
            if (images.size() > 3){
                view5 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView imageView5 = (ImageView)view5.findViewById(R.id.v3);
                ImageView download5 = (ImageView)view5.findViewById(R.id.download);
                Glide.with(ProductDetailsActivity.this).load(images.get(3)).into(imageView5);
                imageViews.add(view5);
                imageView5.setOnClickListener(view -> {
                    Intent intent = new Intent(this,FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos","3");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download5.setOnClickListener(view -> {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        load.show();
                        new Thread(() -> {
                            bitmap = getBitmap(images.get(3));
                            if (EmptyUtils.isNotEmpty(bitmap)) {
                                handler.sendEmptyMessage(6);
                            } else {
                                msg = "图片下载失败";
                                handler.sendEmptyMessage(3);
                            }
                        }).start();
                    }
                });
            }

            // Index 4, the last image that gets a page of its own.
            if (images.size() > 4){
                view6 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView imageView6 = (ImageView)view6.findViewById(R.id.v3);
                ImageView download6 = (ImageView)view6.findViewById(R.id.download);
                Glide.with(ProductDetailsActivity.this).load(images.get(4)).into(imageView6);
                imageViews.add(view6);
                imageView6.setOnClickListener(view -> {
                    Intent intent = new Intent(this,FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos","4");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download6.setOnClickListener(view -> {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        load.show();
                        new Thread(() -> {
                            bitmap = getBitmap(images.get(4));
                            if (EmptyUtils.isNotEmpty(bitmap)) {
                                handler.sendEmptyMessage(6);
                            } else {
                                msg = "图片下载失败";
                                handler.sendEmptyMessage(3);
                            }
                        }).start();
                    }
                });
            }
        }


    }

    /**
     * Blocking download and decode of one image URL, which callers run off the main thread. It
     * returns null when the URL is malformed, the connection is not HTTP, reading fails or
     * BitmapFactory cannot decode the data. Every exception is caught and only printed.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        InputStream inputStream=null;
        BufferedInputStream bufferedStream=null;
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            // getContentLength opens the connection if it is not yet open and returns -1 when the
            // length is unknown. The connect() call after it does nothing more on an already open
            // connection.
            int bytetotal = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            inputStream = conn.getInputStream();
            // the content length is -1 when the server does not send it
            bufferedStream = bytetotal > 0
                    ? new BufferedInputStream(inputStream, bytetotal)
                    : new BufferedInputStream(inputStream);
            // Example: a 40,000-byte response gets a 40,000-byte buffer, while an unknown length
            // uses the default buffer size. BitmapFactory returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(bufferedStream);
            bufferedStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers must treat null as failure. The outer bitmap field is set only by the download
        // threads, not here.
        return bitmap;
    }

    /**
     * Runs AndroidDownloadManager for the video URL on a new thread. The loader shown by the
     * caller stays up until the listener sends message 3.
     */
    private void downLoadVideo(String url) {

        new Thread(() -> {
            new AndroidDownloadManager(ProductDetailsActivity.this, url).setListener(new AndroidDownloadListener() {

                // Both success and error reuse message 3. Either way the loader closes and the
                // toast shows the download result set just before the message is sent.
                @Override
                public void onDownloadSuccess(String path) {
                    // msg is set on the activity before the message is sent, so the toast reads
                    // the success text.
                    ProductDetailsActivity.this.msg = "视频已保存到相册";
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onDownloadError(Throwable msg) {
                    Log.e(TAG, "onDownloadError: " + msg.toString());
                    // The error itself is only logged. The user sees this fixed text through
                    // message 3.
                    ProductDetailsActivity.this.msg = "视频下载失败，请重新下载!";
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onDownloading(int progress) {
                    // Progress is only logged, and the UI is not updated during the download.
                    Log.e(TAG, "onDownloading: " + progress);
                }
            }).download();
        }).start();
    }

    // ---------------------------------------------------------------------------------------- 轮播ViewPager设置
    private void initVp() {
        // 给ViewPager设置数据
        topVp.setAdapter(new PagerAdapter() {
            // The adapter serves the imageViews list as initImageViews built it. getCount equals
            // the list size, so the modulo in the methods below leaves each position unchanged.
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the view itself, so the object returned from instantiateItem
                // is the view to match.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the exact view from the list that instantiateItem added for this
                // position.
                container.removeView(imageViews.get(position % imageViews.size()));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is created once in initImageViews and reused. The same object is
                // added to the container and returned as the page key.
                container.addView(imageViews.get(position % imageViews.size()));
                return imageViews.get(position % imageViews.size());
            }
        });

        // Keeps the dots in step with the selected page. Only onPageSelected does any work.
        topVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Example: with a video and two images, selecting page 2 checks the third dot,
                // which belongs to the second image.
                changePoints(arg0 % imageViews.size());
            }
        });
    }

    /**
     * 更改轮播图下圆点的焦点
     *
     * @param pos 轮播图的当前位置
     */
    public void changePoints(int pos) {
        // Checks the dot at pos and unchecks the rest. It does nothing before initCircle has run,
        // and with one page the list is empty, so no dot changes.
        if (null != txtPoints) {
            for (int i = 0; i < txtPoints.size(); i++) {
                if (pos == i) {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_uncheck);
                }
            }
        }
    }


    /**
     * The first call only sets the flag, since main() already issued the request. Each later call,
     * such as returning from the edit, add-similar or quantity screens, reloads the details so
     * changes appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            initData();
        } else {
            resumed = true;
        }
    }

    /**
     * Wraps the base context so lookups of the audio service go to the application context. Every
     * other service still comes from the activity's own context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    /**
     * Releases the player only if initImageViews has run at least once. Before that, myJzvdStd is
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myJzvdStd != null) {
            myJzvdStd.releaseVideos();
        }
    }
}
