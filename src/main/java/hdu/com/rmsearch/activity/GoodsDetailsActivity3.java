/*
 * Shows one product's details from the server, picked by the productId extra, plus a rolling list
 * of users who viewed it, a favourite toggle and image or video downloads. Each network call runs
 * on an OkHttp worker thread, copies the parts of the response it needs into activity fields, and
 * then posts a numbered message to the handler, which updates the views on the main thread.
 * Message 1 fills the page from the detail response, 7 fills the viewer list, 5 flips the
 * favourite state, 6 saves a downloaded picture, and 3 and 4 handle errors and the special code
 * "273". Inside message 1, initImageViews builds the pager pages before initVp and initCircle read
 * them. After the first time, each return to the screen in onResume fetches the details again.
 */
package hdu.com.rmsearch.activity;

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
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.utils.UtilsColor;
import hdu.com.rmsearch.view.MyJzvdStd;

import java.io.BufferedInputStream;
import java.io.File;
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
 * The detail callback assigns the product fields below on an OkHttp thread and only then posts
 * message 1, so the handler reads complete values on the main thread. Each message code has its
 * own meaning, and a single shared msg field carries the text that message 3 shows.
 */
public class GoodsDetailsActivity3 extends BaseActivity {

    /**
     * Prefix printed before every raw response body logged by the detail and favourite callbacks,
     * so their output can be told apart in the console.
     */
    private String TAG = "----------GoodsDetailsActivity3----------";
    private TextView tv_proName, tv_pro_number, tv_pro_zf, tv_pro_grade, tv_profile, tv_companyName, tv_address, tv_proType;
    private TextView tv_workmanship, tv_proThickness, tv_proHardness, tv_skin, tvAttr9Flag, tvAttr10Flag, tvAttr11Flag;
    private LinearLayout ll_color, lin_points, ll_goods_atr, ll_grade;
    private TextView no_set, tv_pro_price, tv_color, tv_share, tv_collect, tv_contacts, tv_customerPhone;
    private ImageView color_tip, img_collect, company_logo;
    private RelativeLayout rl_self, rl_find, rl_collect, rl_share;
    private String proName, contacts;
    private LinearLayout ll_gy, ll_cz, ll_h, ll_y, ll_zf;
    private String logoUrl, workmanship, skin, proThickness, proHardness, proGrade, proNumber, atr6, atr7, attr9Flag, attr10Flag, attr11Flag;
    private TextView tv_atr_name2, tv_atr_name3, tv_atr_name4, tv_atr_name5, tv_atr_name6, tv_atr_name7, tv_atr_name8, tv_atr_name9, tv_atr_name10, tv_atr_name11, tv_atr_name12, tv_atr_name13, tv_atr_name14;
    private TextView tv_atr_value2, tv_atr_value3, tv_atr_value4, tv_atr_value5, tv_atr_value6, tv_atr_value7, tv_atr_value8, tv_atr_value9, tv_atr_value10, tv_atr_value11, tv_atr_value12, tv_atr_value13, tv_atr_value14;
    private LinearLayout ll_atr2, ll_atr3, ll_atr4, ll_atr5, ll_atr6, ll_atr7, ll_atr8, ll_atr9, ll_atr10, ll_atr11, ll_atr12, ll_atr13, ll_atr14;
    private LinearLayout ll_type1, ll_type2;
    private TextView tv_hitsCount;
    private ScrollView sv;
    /**
     * Shared loading dialog. main, collectGoods, getFootmarksList and a granted download each show
     * it. The handler cases and the failure and download callbacks close it again.
     */
    LoadingDialogUtil load;
    boolean flag;//视频下载结束(成功或失败)时由下载监听类置为true
    private ViewFlipper viewFlipper;


    private String atr1, atr2, atr3, atr4, atr5, atr8, atr9, atr10, atr11, atr12, atr13, atr14, atr15, atr16;
    private String atr_name2, atr_name3, atr_name4, atr_name5, atr_name6, atr_name7, atr_name8, atr_name9, atr_name10, atr_name11, atr_name12, atr_name13, atr_name14, atr_name15, atr_name16;

    /**
     * Records array of the viewer-history response. It is replaced on the callback thread before
     * message 7 is sent, and the handler only reads it.
     */
    private JSONArray EArray;
    /**
     * Rebuilt on every message 7: one map per record, holding just the possibly shortened
     * "userName".
     */
    private List<Map<String, Object>> comList = new ArrayList<>();

    /**
     * Pager pages in display order: the video page first when there is a video, then one page for
     * each of the first five image URLs. PagerAdapter counts and indexes this list, and initCircle
     * builds one dot per entry.
     */
    private List<View> imageViews;// 图片组
    private ViewPager topVp;
    /**
     * Dot views in page order, so dot i marks page i. changePoints recolours them.
     */
    private List<TextView> txtPoints;// 点数
    /**
     * Image URLs of the product. Case 1 replaces the contents with the list carried by the
     * message. The pages, the full-screen viewer and the photo download all index into this list.
     */
    private List<String> images = new ArrayList<>();
    private String proFile, customerName, address, colorStr, videoUrl, customerPhone, enterpriseId, customerCity;
    private String proZf, proZf2, zf_unit, proThickness2, thickness_unit, proHardness2, hardness_unit;
    private int proType;
    /**
     * fState is the value sent as pfState by collectGoods, which is the state the next click asks
     * for. It holds "N" when the product is already a favourite (a click cancels it) and "Y" when
     * it is not (a click adds it). sColor starts as "", so the colour checks in the handler and in
     * the colour dialog fail until a colour arrives.
     */
    private String productId, collects, forwards, sColor = "", fState = "", recordState = "", pfState, msg, currency, type = "";
    private long hitsCount;
    private String price_unit, proPrice;


    /**
     * mColor stays 0 until a usable rgbValue is parsed. Code below reads 0 as "no colour" and
     * hides the swatch.
     */
    private boolean slience = false;
    private int mColor = 0;


    /**
     * A no-argument Handler binds to the looper of the thread that creates it. This field is
     * initialised when the activity object is built, which Android does on the main thread, so all
     * view work in handleMessage runs there. Every callback talks to the UI through what (1, 3, 4,
     * 5, 6, 7) and the shared fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // The old URLs are dropped first, so a reload shows only the pictures in the
                    // new response. initImageViews below reads this list.
                    images.clear();
                    images.addAll((List<String>) message.obj);
                    sv.setVisibility(View.VISIBLE);
                    // The swatch needs both a parsed colour and a non-empty rgbValue. When either
                    // is missing, the "no colour set" text is shown in its place and the tip icon
                    // is hidden.
                    if (mColor != 0 && !sColor.equals("")) {
                        GradientDrawable drawable = new GradientDrawable();
                        //设置对角的圆角半径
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
                    // Only the exact string "0" gives the bare label. Any other value, including
                    // "", is passed through Constant.count and appended after a space.
                    if (forwards.equals("0")) {
                        tv_share.setText("分享");
                    } else {
                        tv_share.setText("分享 " + Constant.count(forwards));
                    }
                    if (collects.equals("0")) {
                        tv_collect.setText("收藏");
                    } else {
                        tv_collect.setText("收藏 " + Constant.count(collects));
                    }
                    // An empty product number leaves the view's existing text unchanged instead of
                    // clearing it.
                    if (!proNumber.equals("")) {
                        tv_pro_number.setText("商品编号 " + proNumber);
                    }
                    tv_proType.setText(Constant.changeString(proType));
                    if (colorStr.equals("")) {
                        tv_color.setText("商品标准色");
                    } else {
                        tv_color.setText(colorStr);
                    }
                    //处理数字
                    BigDecimal num = (proPrice.equals("") || proPrice.equals("null")) ? new BigDecimal(0) : new BigDecimal(proPrice);
                    // An empty price or the text "null" counts as 0. Any value at or below zero
                    // shows 暂无报价, so "0.00" and "-5" both show that text and "12.5" goes on to the
                    // formatted branch.
                    if (num.compareTo(new BigDecimal(0)) <= 0) {
                        tv_pro_price.setText("暂无报价");

                    } else {
                        // Rounded half up to two places, so "12.345" shows as
                        // "12.35", "12.344" as "12.34" and "8" as "8.00". currency already ends
                        // with a space, and price_unit follows the number with none.
                        tv_pro_price.setText(currency + num.setScale(2, BigDecimal.ROUND_HALF_UP) + price_unit);
                    }

                    //点击量
                    tv_hitsCount.setText(hitsCount + "");
                    // Falls back to 暂无简介 when the introduction is empty.
                    if (proFile.equals("")) {
                        tv_profile.setText("暂无简介");
                    } else {
                        tv_profile.setText(proFile);
                    }
                    tv_companyName.setText(customerName);
                    // City and address are joined with no separator, so a city "A" and an address
                    // "B 1" show as "AB 1".
                    tv_address.setText(customerCity + address);
                    // The company logo is loaded asynchronously by Glide and clipped to 20-pixel
                    // rounded corners.
                    RequestOptions options1 = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(GoodsDetailsActivity3.this)
                            .load(logoUrl)
                            .apply(options1)
                            .into(company_logo);
                    // pfState from the server is the current favourite state, and fState is set to
                    // its opposite for the next request. For example, "Y" (already a favourite)
                    // makes fState "N" and shows the filled icon. Any other value leaves fState
                    // and the icon as they were.
                    if (pfState.equals("Y")) {
                        fState = "N";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                    } else if (pfState.equals("N")) {
                        fState = "Y";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    }

                    // initImageViews must run first: it rebuilds imageViews, and initVp and
                    // initCircle both size themselves from that list.
                    try {
                        initImageViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initVp();
                    initCircle();

                    // proType 1 uses a fixed layout (ll_type1) built from named fields. Types 2 to
                    // 8 reuse the numbered name/value rows in ll_type2, with labels from
                    // productTypes and values from productAttribute. Type 999 hides the whole
                    // attribute block. Any other type leaves these containers as they are.
                    if (proType == 1) {
                        // These labels show 是 or 否, as already mapped by changeType when the
                        // response was parsed.
                        tvAttr9Flag.setText(attr9Flag);
                        tvAttr10Flag.setText(attr10Flag);
                        tvAttr11Flag.setText(attr11Flag);
                        // Each type-1 row is hidden when its value is empty. Otherwise the value
                        // is set and the row shown, so a reload with different data can bring a
                        // row back.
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
                        // Thickness, hardness and the zf value are each a range of two ends
                        // sharing one unit. With unit "mm": "2" and "" show "2mm", "" and "3" show
                        // "3mm", "2" and "3" show "2 ~ 3mm". When both ends are empty, the row is
                        // hidden.
                        if (proThickness.equals("") && proThickness2.equals("")) {
                            ll_h.setVisibility(View.GONE);
                        } else {
                            if (!proThickness.equals("") && proThickness2.equals("")) {
                                tv_proThickness.setText(proThickness + thickness_unit);
                            } else if (proThickness.equals("") && !proThickness2.equals("")) {
                                tv_proThickness.setText(proThickness2 + thickness_unit);
                            } else {
                                tv_proThickness.setText(proThickness + " ~ " + proThickness2 + thickness_unit);
                            }
                            ll_h.setVisibility(View.VISIBLE);
                        }
                        if (proHardness.equals("") && proHardness2.equals("")) {
                            ll_y.setVisibility(View.GONE);
                        } else {
                            if (!proHardness.equals("") && proHardness2.equals("")) {
                                tv_proHardness.setText(proHardness + hardness_unit);
                            } else if (proHardness.equals("") && !proHardness2.equals("")) {
                                tv_proHardness.setText(proHardness2 + hardness_unit);
                            } else {
                                tv_proHardness.setText(proHardness + " ~ " + proHardness2 + hardness_unit);
                            }
                            ll_y.setVisibility(View.VISIBLE);
                        }
                        if (proZf.equals("") && proZf2.equals("")) {
                            ll_zf.setVisibility(View.GONE);
                        } else {
                            if (!proZf.equals("") && proZf2.equals("")) {
                                tv_pro_zf.setText(proZf + zf_unit);
                            } else if (proZf.equals("") && !proZf2.equals("")) {
                                tv_pro_zf.setText(proZf2 + zf_unit);
                            } else {
                                tv_pro_zf.setText(proZf + " ~ " + proZf2 + zf_unit);
                            }
                            ll_zf.setVisibility(View.VISIBLE);
                        }
                        // The grade row is hidden for an empty grade and also for the placeholder
                        // 未设置.
                        if (proGrade.equals("") || proGrade.equals("未设置")) {
                            ll_grade.setVisibility(View.GONE);
                        } else {
                            tv_pro_grade.setText(proGrade);
                            ll_grade.setVisibility(View.VISIBLE);
                        }
                        ll_type1.setVisibility(View.VISIBLE);
                        ll_type2.setVisibility(View.GONE);
                        ll_goods_atr.setVisibility(View.VISIBLE);
                    } else if (proType == 2) {
                        // The whole block is hidden only when every value checked here is empty or
                        // 未设置. atr7 and atr10 are left out because in this type they only add a
                        // unit or suffix to other rows.
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) &&
                                (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) &&
                                (atr8.equals("") || atr8.equals("未设置")) && (atr9.equals("") || atr9.equals("未设置"))) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
                            // The labels are set before the visibility checks. Because the
                            // numbered rows are shared by all types, rows this type never fills
                            // are hidden outright just below.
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
                            // atr6 and the rows after it are tested only for "", so a 未设置 value is
                            // displayed. atr6 has its unit glued on with no space, so "12" and
                            // "kg" show "12kg".
                            if (atr6.equals("")) {
                                ll_atr6.setVisibility(View.GONE);
                            } else {
                                //atr7,单位
                                tv_atr_value6.setText(atr6 + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            // Rows 8 and 9 share atr10 as their suffix after a space. For example,
                            // atr8 "A" and atr10 "GB" show "A GB".
                            if (atr8.equals("")) {
                                ll_atr8.setVisibility(View.GONE);
                            } else {
                                //atr10,标准名称
                                tv_atr_value8.setText(atr8 + " " + atr10);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("")) {
                                ll_atr9.setVisibility(View.GONE);
                            } else {
                                //atr10,标准名称
                                tv_atr_value9.setText(atr9 + " " + atr10);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }

                    } else if (proType == 3) {
                        // For type 3, atr7 is the unit shared by rows 4, 5, 6 and 12, atr9 is the
                        // suffix of row 8, and atr11 the suffix of row 10. Those three are
                        // therefore not part of the all-empty check.
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) &&
                                (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) &&
                                (atr8.equals("") || atr8.equals("未设置")) && (atr10.equals("") || atr10.equals("未设置")) && (atr12.equals("") || atr12.equals("未设置"))) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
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
                            // Row 12 is made visible here and then decided again by the atr12
                            // check below, so only that later check counts.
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
                            // From here on, values are tested only against "". Each shown value
                            // gets a space and then its unit, so "5" with atr7 "cm" shows "5 cm".
                            if (atr4.equals("")) {
                                ll_atr4.setVisibility(View.GONE);
                            } else {
                                //atr7,单位
                                tv_atr_value4.setText(atr4 + " " + atr7);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")) {
                                ll_atr5.setVisibility(View.GONE);
                            } else {
                                //atr7,单位
                                tv_atr_value5.setText(atr5 + " " + atr7);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")) {
                                ll_atr6.setVisibility(View.GONE);
                            } else {
                                //atr7,单位
                                tv_atr_value6.setText(atr6 + " " + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")) {
                                ll_atr8.setVisibility(View.GONE);
                            } else {
                                tv_atr_value8.setText(atr8 + " " + atr9);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            if (atr10.equals("")) {
                                ll_atr10.setVisibility(View.GONE);
                            } else {
                                //atr11,标准名称
                                tv_atr_value10.setText(atr10 + " " + atr11);
                                ll_atr10.setVisibility(View.VISIBLE);
                            }
                            if (atr12.equals("")) {
                                ll_atr12.setVisibility(View.GONE);
                            } else {
                                //atr7,单位
                                tv_atr_value12.setText(atr12 + " " + atr7);
                                ll_atr12.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    } else if (proType == 4) {
                        // Type 4 uses the most rows: atr7 is the unit of rows 5 and 6, and atr15
                        // the unit of rows 10 to 14. Those two are the only values left out of the
                        // all-empty check.
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) &&
                                (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) &&
                                (atr8.equals("") || atr8.equals("未设置")) && (atr9.equals("") || atr9.equals("未设置")) && (atr10.equals("") || atr10.equals("未设置")) &&
                                (atr11.equals("") || atr11.equals("未设置")) && (atr12.equals("") || atr12.equals("未设置")) && (atr13.equals("") || atr13.equals("未设置")) &&
                                (atr14.equals("") || atr14.equals("未设置"))) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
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
                            // Row 6 is hidden here but shown again below when atr6 is non-empty.
                            // Row 7 stays hidden for this type.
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
                            if (atr5.equals("")) {
                                ll_atr5.setVisibility(View.GONE);
                            } else {
                                //atr7,单位
                                tv_atr_value5.setText(atr5 + " " + atr7);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")) {
                                ll_atr6.setVisibility(View.GONE);
                            } else {
                                //atr7,单位
                                tv_atr_value6.setText(atr6 + " " + atr7);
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
                            // Rows 10 to 14 share atr15 as their unit. For example, atr12 "30" and
                            // atr15 "%" show "30 %".
                            if (atr10.equals("")) {
                                ll_atr10.setVisibility(View.GONE);
                            } else {
                                //atr15,单位
                                tv_atr_value10.setText(atr10 + " " + atr15);
                                ll_atr10.setVisibility(View.VISIBLE);
                            }
                            if (atr11.equals("")) {
                                ll_atr11.setVisibility(View.GONE);
                            } else {
                                //atr15,单位
                                tv_atr_value11.setText(atr11 + " " + atr15);
                                ll_atr11.setVisibility(View.VISIBLE);
                            }
                            if (atr12.equals("")) {
                                ll_atr12.setVisibility(View.GONE);
                            } else {
                                //atr15,单位
                                tv_atr_value12.setText(atr12 + " " + atr15);
                                ll_atr12.setVisibility(View.VISIBLE);
                            }
                            if (atr13.equals("")) {
                                ll_atr13.setVisibility(View.GONE);
                            } else {
                                //atr15,单位
                                tv_atr_value13.setText(atr13 + " " + atr15);
                                ll_atr13.setVisibility(View.VISIBLE);
                            }
                            if (atr14.equals("")) {
                                ll_atr14.setVisibility(View.GONE);
                            } else {
                                //atr15,单位
                                tv_atr_value14.setText(atr14 + " " + atr15);
                                ll_atr14.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    } else if (proType == 5) {
                        // Type 5 pairs each shown value with the next attribute as its suffix: 3
                        // with 4, 5 with 6, 7 with 8. That is why only atr2, atr3, atr5 and atr7
                        // decide whether the block appears.
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) &&
                                (atr5.equals("") || atr5.equals("未设置")) && (atr7.equals("") || atr7.equals("未设置"))) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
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
                            // atr3 is tested only for "", so a 未设置 value is shown together with
                            // its atr4 suffix.
                            if (atr3.equals("")) {
                                ll_atr3.setVisibility(View.GONE);
                            } else {
                                //atr4,单位
                                tv_atr_value3.setText(atr3 + " " + atr4);
                                ll_atr3.setVisibility(View.VISIBLE);
                            }
                            if (atr5.equals("")) {
                                ll_atr5.setVisibility(View.GONE);
                            } else {
                                tv_atr_value5.setText(atr5 + " " + atr6);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")) {
                                ll_atr7.setVisibility(View.GONE);
                            } else {
                                tv_atr_value7.setText(atr7 + " " + atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    } else if (proType == 6) {
                        // Type 6 pairs value and suffix as 4 with 5, 6 with 7 and 8 with 9. Row 8
                        // is hidden first and then re-decided by the atr8 check further down.
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) &&
                                (atr4.equals("") || atr4.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) && (atr8.equals("") || atr8.equals("未设置"))) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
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
                            if (atr4.equals("")) {
                                ll_atr4.setVisibility(View.GONE);
                            } else {
                                tv_atr_value4.setText(atr4 + " " + atr5);
                                ll_atr4.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")) {
                                ll_atr6.setVisibility(View.GONE);
                            } else {
                                tv_atr_value6.setText(atr6 + " " + atr7);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr8.equals("")) {
                                ll_atr8.setVisibility(View.GONE);
                            } else {
                                tv_atr_value8.setText(atr8 + " " + atr9);
                                ll_atr8.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    } else if (proType == 7) {
                        // Type 7 uses atr8 as the shared suffix of rows 6 and 7. atr8 takes no row
                        // of its own here, and its row is hidden.
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) &&
                                (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) &&
                                (atr7.equals("") || atr7.equals("未设置"))) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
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
                            // Unlike the other types, atr2 and atr3 are tested here only for "",
                            // so a 未设置 value is displayed.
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
                            if (atr6.equals("")) {
                                // Prints the empty value to standard output before hiding the row.
                                // It has no effect on the screen.
                                System.out.println("123===" + atr6);
                                ll_atr6.setVisibility(View.GONE);
                            } else {
                                tv_atr_value6.setText(atr6 + " " + atr8);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")) {
                                System.out.println("123===" + atr7);
                                ll_atr7.setVisibility(View.GONE);
                            } else {
                                tv_atr_value7.setText(atr7 + " " + atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);

                        }
                    } else if (proType == 8) {
                        // Type 8 uses atr8 as the suffix of rows 5, 6 and 7, and atr10 as the
                        // suffix of row 9. Labels 10 to 14 are set, but those rows stay hidden.
                        if ((atr2.equals("") || atr2.equals("未设置")) && (atr3.equals("") || atr3.equals("未设置")) &&
                                (atr4.equals("") || atr4.equals("未设置")) && (atr5.equals("") || atr5.equals("未设置")) && (atr6.equals("") || atr6.equals("未设置")) &&
                                (atr7.equals("") || atr7.equals("未设置")) && (atr9.equals("") || atr9.equals("未设置"))) {
                            ll_goods_atr.setVisibility(View.GONE);
                        } else {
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
                            // Rows 5 to 7 are hidden first and then re-decided here, so their
                            // final state depends only on whether each value is empty.
                            if (atr5.equals("")) {
                                ll_atr5.setVisibility(View.GONE);
                            } else {
                                tv_atr_value5.setText(atr5 + " " + atr8);
                                ll_atr5.setVisibility(View.VISIBLE);
                            }
                            if (atr6.equals("")) {
                                ll_atr6.setVisibility(View.GONE);
                            } else {
                                tv_atr_value6.setText(atr6 + " " + atr8);
                                ll_atr6.setVisibility(View.VISIBLE);
                            }
                            if (atr7.equals("")) {
                                ll_atr7.setVisibility(View.GONE);
                            } else {
                                tv_atr_value7.setText(atr7 + " " + atr8);
                                ll_atr7.setVisibility(View.VISIBLE);
                            }
                            if (atr9.equals("")) {
                                ll_atr9.setVisibility(View.GONE);
                            } else {
                                tv_atr_value9.setText(atr9 + " " + atr10);
                                ll_atr9.setVisibility(View.VISIBLE);
                            }
                            ll_type1.setVisibility(View.GONE);
                            ll_type2.setVisibility(View.VISIBLE);
                            ll_goods_atr.setVisibility(View.VISIBLE);
                        }
                    } else if (proType == 999) {
                        // Type 999 shows no attributes at all. The type name above is still set
                        // through Constant.changeString.
                        ll_goods_atr.setVisibility(View.GONE);
                    }
                    // Closes the dialog that main opened before the detail request. It happens
                    // only after every view for this response is filled.
                    load.dismiss();
                    break;

                // Shows whichever text a callback last stored in msg: the server's message, or a
                // failure text set just before posting.
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(GoodsDetailsActivity3.this, msg);
                    break;

                // Server code "273" from any of the three requests replaces the content with the
                // rl_self view. The scroll content and the enterprise link are hidden.
                case 4:
                    System.out.println("播放------------------------");
                    load.dismiss();
                    sv.setVisibility(View.GONE);
                    rl_find.setVisibility(View.GONE);
                    rl_self.setVisibility(View.VISIBLE);
                    break;

                // Posted only after the server accepts a favourite change, so the local state
                // flips once per successful request. For example, fState "N" (a cancel was sent)
                // becomes "Y" and shows the empty icon.
                case 5:
                    load.dismiss();

                    ToastUtils.showShortToastCenter(GoodsDetailsActivity3.this, msg);
                    if (fState.equals("N")) {
                        fState = "Y";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    } else if (fState.equals("Y")) {
                        fState = "N";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                    }
                    break;
                // bitmap was assigned by the download thread before this message was sent.
                // SavePhotoUtil writes it out on the main thread.
                case 6:
                    SavePhotoUtil.saveBitmap(GoodsDetailsActivity3.this, bitmap);
                    load.dismiss();
                    break;
                // Builds one flipping line per history record. A userName longer than 8 characters
                // after trimming keeps its first 6 characters plus "***", so "abcdefghij" shows as
                // "abcdef***" and "abcdefgh" stays whole. An empty records array hides the
                // flipper.
                case 7:
                    if (EArray.length() > 0) {
                        comList.clear();
                        for (int i = 0; i < EArray.length(); i++) {
                            Map<String, Object> listems = new HashMap<String, Object>();
                            try {
                                if (EArray.getJSONObject(i).getString("userName").toString().trim().length() > 8) {
                                    listems.put("userName", EArray.getJSONObject(i).getString("userName").subSequence(0, 6) + "***");
                                } else {
                                    listems.put("userName", EArray.getJSONObject(i).getString("userName"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            comList.add(listems);
                        }
                        // Old lines are removed before the new ones are added, so repeated history
                        // responses do not pile up in the flipper.
                        viewFlipper.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        for (int i = 0; i < comList.size(); i++) {
                            View productView = inflater.inflate(R.layout.goods_foot_list_item, null);
                            TextView textView = productView.findViewById(R.id.text1);
                            textView.setText("用户" + comList.get(i).get("userName").toString() + "浏览过此商品");
                            viewFlipper.addView(productView);
                            viewFlipper.setAutoStart(true);
                        }
                        //开始自动翻页
                        viewFlipper.startFlipping();
                        viewFlipper.setVisibility(View.VISIBLE);
                    } else {
                        viewFlipper.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    /**
     * Layout resource for this screen, supplied to BaseActivity through this override.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.goodsdetails_activity;
    }


    /**
     * Reads three Intent extras: productId, activity (into type) and recordState. It then binds
     * every view, starts the detail request, attaches the click listeners and starts the history
     * request. The two requests run at the same time, and their messages can reach the handler in
     * either order.
     */
    @Override
    protected void main() {
        super.main();
        setTitle("商品详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // Shown before both requests start. The detail outcome closes it in case 1, 3 or 4, or in
        // onFailure.
        load = new LoadingDialogUtil(this);
        load.show();
        Intent intent = getIntent();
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
        tv_proThickness = findViewById(R.id.tv_proThickness);
        tv_proHardness = findViewById(R.id.tv_proHardness);
        tv_workmanship = findViewById(R.id.tv_workmanship);
        tv_skin = findViewById(R.id.tv_skin);
        tvAttr9Flag = findViewById(R.id.tv_f);
        tvAttr10Flag = findViewById(R.id.tv_h);
        tvAttr11Flag = findViewById(R.id.tv_g);
        ll_goods_atr = (LinearLayout) findViewById(R.id.ll_goods_atr);
        no_set = (TextView) findViewById(R.id.no_setColor);
        color_tip = findViewById(R.id.color_tip);
        rl_self = (RelativeLayout) findViewById(R.id.rl_self);
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);
        tv_proType = (TextView) findViewById(R.id.tv_proType);
        tv_address = (TextView) findViewById(R.id.tv_address);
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
        ll_zf = findViewById(R.id.ll_zf);
        ll_grade = findViewById(R.id.ll_grade);
        ll_gy = (LinearLayout) findViewById(R.id.ll_workmanship);
        ll_cz = (LinearLayout) findViewById(R.id.ll_skin);
        ll_h = (LinearLayout) findViewById(R.id.ll_h);
        ll_y = (LinearLayout) findViewById(R.id.ll_y);
        ll_color = (LinearLayout) findViewById(R.id.ll_color);
        viewFlipper = findViewById(R.id.viewFlipper);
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

        // The listeners below read enterpriseId, mColor and fState only when clicked. Until the
        // detail response arrives, those still hold null, 0 and "".
        initData();

        // enterpriseId comes from the detail response, so a click before it arrives passes null to
        // the enterprise screen.
        rl_find.setOnClickListener(v -> {
            Intent intent1 = new Intent(GoodsDetailsActivity3.this, CheckEnterpriseInfoActivity.class);
            intent1.putExtra("enterpriseId", enterpriseId);
            startActivity(intent1);
        });

        // The colour dialog opens only when a colour is known. It repeats the swatch with 30-pixel
        // corners and shows UtilsColor.convertToRGB of the colour. The copy icon hands that text
        // view to CopyButtonLibrary.
        ll_color.setOnClickListener(v -> {
            if (mColor != 0 && !sColor.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailsActivity3.this);
                View views = LayoutInflater.from(GoodsDetailsActivity3.this).inflate(R.layout.dialog_color, null, false);
                builder.setView(views);
                View colorGrid = views.findViewById(R.id.new_color_panel);
                TextView tvRGB = views.findViewById(R.id.tv_rgb);
                ImageView close = views.findViewById(R.id.close);
                ImageView copy = views.findViewById(R.id.copy);
                GradientDrawable drawable = new GradientDrawable();
                //设置对角的圆角半径
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(30);
                drawable.setColor(mColor);
                colorGrid.setBackground(drawable);
                tvRGB.setText(UtilsColor.convertToRGB(mColor));
                AlertDialog dialog = builder.create();
                // A transparent window background and zero view spacing leave only the dialog
                // layout's own shape visible around the content.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setView(views, 0, 0, 0, 0);
                dialog.show();
                copy.setOnClickListener(v1 -> new CopyButtonLibrary(GoodsDetailsActivity3.this, tvRGB).init());
                close.setOnClickListener(v12 -> dialog.dismiss());

            }
        });


        // Each click sends the current fState. The state flips only when message 5 arrives, so a
        // click made while a request is still pending sends the same value again.
        rl_collect.setOnClickListener(v -> collectGoods());
        getFootmarksList();

    }

    /**
     * Posts a JSON body with the stored userId (as lastModifyUserId), the token, productId,
     * recordState and source "android". The header value is "Bearer" joined directly to the token,
     * so a token "abc" gives "Bearerabc". Stored values default to "" when absent.
     */
    public void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("lastModifyUserId", userId);
            json.put("token", token);
            json.put("productId", productId);
            json.put("source", "android");
            json.put("recordState", recordState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + productId);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/product/productImageSearchDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is logged and closes the loading dialog; no message is posted.
                System.out.println("--------------onFailure--------------" + e.toString());
                // The callback runs on an OkHttp thread, so closing the dialog is passed to the
                // main thread.
                runOnUiThread(() -> load.dismiss());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and parsed from here on.
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // msg is read before the code is checked, so message 3 shows the server's
                        // own text for codes other than "200" and "273". A missing "msg" key
                        // throws JSONException, which leads to 请求失败.
                        msg = jb.getString("msg");
                        // Only an HTTP success with code "200" fills the fields. Code "273" posts
                        // message 4 and any other code posts message 3, which shows msg. A non-2xx
                        // status or a parse error posts message 3 with a failure text.
                        if (jb.getString("code").equals("200")) {
                            // getString, getInt and getJSONObject make productName, productType
                            // and the listed enterpriseInfo fields required: a missing one throws
                            // JSONException and leads to message 3. optString returns "" for a
                            // missing key and the text "null" for a JSON null, which is why the
                            // price, colour and video URL are also compared with "null".
                            proName = jb.getJSONObject("data").getString("productName");
                            proNumber = jb.getJSONObject("data").optString("productNumber");
                            proType = jb.getJSONObject("data").getInt("productType");
                            proPrice = jb.getJSONObject("data").optString("unitPrice");
                            colorStr = jb.getJSONObject("data").optString("colorStr");
                            forwards = jb.getJSONObject("data").optString("forwards");
                            collects = jb.getJSONObject("data").optString("collects");
                            System.out.println("p====" + proPrice);
                            sColor = jb.getJSONObject("data").optString("rgbValue");
                            pfState = jb.getJSONObject("data").optString("pfState");
                            // optLong gives 0 when hitsCount is missing or not a number.
                            hitsCount = jb.getJSONObject("data").optLong("hitsCount");
                            // mColor is parsed only for a real rgbValue. Otherwise it keeps its
                            // previous value, which is 0 on the first load.
                            if (!sColor.equals("") && !sColor.equals("null") && sColor != null) {
                                mColor = UtilsColor.convertToColorInt(jb.getJSONObject("data").optString("rgbValue"));
                            }
                            // The unit is shown straight after the rounded price. For example,
                            // unitPrice "8" with unit "/m" and currency "USD" displays "USD
                            // 8.00/m".
                            price_unit = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            proFile = jb.getJSONObject("data").optString("introduction");
                            currency = jb.getJSONObject("data").optString("valuationCurrency") + " ";
                            videoUrl = jb.getJSONObject("data").optString("videoUrl");
                            // Attributes 9 to 11 are yes/no flags stored as "Y" or something else.
                            // changeType turns them into 是 or 否 for the type-1 labels.
                            attr9Flag = changeType(jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9"));
                            attr10Flag = changeType(jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10"));
                            attr11Flag = changeType(jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11"));
                            // The type-1 fields read the same attributeValue keys as the generic
                            // atr fields below; skin and atr2, for example, both come from
                            // attributeValue2. The proType branch decides which set is shown.
                            workmanship = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            skin = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            proGrade = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            proZf = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            proZf2 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                            zf_unit = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            proThickness = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            proThickness2 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            thickness_unit = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            proHardness = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            proHardness2 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                            hardness_unit = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            // Enterprise name, city, address, id and logo are required. Contact
                            // and telephone use optString and may be "".
                            customerName = jb.getJSONObject("data").getJSONObject("enterpriseInfo").getString("enterpriseName");
                            contacts = jb.getJSONObject("data").getJSONObject("enterpriseInfo").optString("contact");
                            customerPhone = jb.getJSONObject("data").getJSONObject("enterpriseInfo").optString("enterpriseTelephone");
                            customerCity = jb.getJSONObject("data").getJSONObject("enterpriseInfo").getString("city");
                            address = jb.getJSONObject("data").getJSONObject("enterpriseInfo").getString("address");
                            enterpriseId = jb.getJSONObject("data").getJSONObject("enterpriseInfo").getString("enterpriseId");
                            logoUrl = jb.getJSONObject("data").getJSONObject("enterpriseInfo").getString("eimage1");
                            // Generic attribute values 2 to 16, read by the proType 2 to 8
                            // branches of case 1.
                            atr2 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            atr3 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            atr4 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            atr5 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            atr6 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            atr7 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            atr8 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            atr9 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            atr10 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                            atr11 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11");
                            atr12 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            atr13 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            atr14 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            atr15 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                            atr16 = jb.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                            // Labels for the numbered rows, taken from the product type definition
                            // with the same index as the value they label.
                            atr_name2 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute2");
                            atr_name3 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute3");
                            atr_name4 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute4");
                            atr_name5 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute5");
                            atr_name6 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute6");
                            atr_name7 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute7");
                            atr_name8 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute8");
                            atr_name9 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute9");
                            atr_name10 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute10");
                            atr_name11 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute11");
                            atr_name12 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute12");
                            atr_name13 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute13");
                            atr_name14 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute14");
                            atr_name15 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute15");
                            atr_name16 = jb.getJSONObject("data").optJSONObject("productTypes").optString("typeAttribute16");
                            List<String> urls = new ArrayList<>();
                            // isNull is true both for a missing proUrlList and for a JSON null,
                            // and either leaves the list empty. Each element is added as its
                            // string form.
                            if (!jb.optJSONObject("data").isNull("proUrlList")) {
                                JSONArray data = new JSONArray(jb.optJSONObject("data").optJSONArray("proUrlList").toString());
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        urls.add(data.get(i).toString());
                                    }
                                }
                            }
                            // The URL list travels inside the message instead of a shared field.
                            // It is sent only after every field above is assigned, so case 1 never
                            // sees a partly filled product.
                            handler.obtainMessage(1, urls).sendToTarget();
                        } else if (jb.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // A non-2xx status whose body still parses as JSON falls here. A body that
                        // does not parse ends in the catch below with the same text.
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
     * 收藏功能
     */
    public void collectGoods() {
        // Sends the stored userId, token, productId and fState (as pfState). A "200" response
        // leads to message 5, which flips the local state. A network failure, a non-2xx status or
        // a parse error shows a toast through message 3.
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("productId", productId);
            // Before the detail response sets it, fState is still its initial "", and that is what
            // gets sent.
            json.put("pfState", fState);
            json.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + productId);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/product-favorites/addCancelProductFavorites")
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
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // This request takes its message text from the "data" field rather than
                        // "msg", so the toast after a favourite change shows whatever the server
                        // puts there.
                        msg = jb.getString("data");
                        if (jb.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else if (jb.getString("code").equals("200")) {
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

    /**
     * 商品足迹
     */
    public void getFootmarksList() {
        // Requests page 1 with up to 30 history records, with size and page sent as strings. On
        // "200", the records array is stored in EArray and message 7 fills the flipper. A network
        // failure or a parse error is only logged, and no message is posted.
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("lastModifyUserId", userId);
            json.put("productId", productId);
            json.put("size", "30");
            json.put("page", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/product/productUserFootmarksList")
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
                String result = response.body().string();
                System.out.println("浏览记录==========" + result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // A missing "data" key throws JSONException here, which the catch below
                        // only logs.
                        msg = jb.getString("data");
                        if (jb.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else if (jb.getString("code").equals("200")) {
                            // EArray is assigned before message 7 is sent, so the handler sees the
                            // new records.
                            EArray = new JSONArray(jb.getJSONObject("data").getJSONArray("records").toString());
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


    /*
    "Y" 显示为“是”，其他为“否”
     */
    private String changeType(String s) {
        // Only the exact value "Y" gives 是. Anything else, including "", "y" or "null", gives 否.
        return s.equals("Y") ? "是" : "否";
    }

    /*
    圆点提示器
     */
    private void initCircle() {
        // Rebuilds the dot indicator from scratch. Dots appear only when there are at least two
        // pages: each dot is 40 by 40 pixels with 7-pixel margins, and the first starts checked to
        // match page 0. With zero or one page, the row is left empty.
        txtPoints = new ArrayList<TextView>();
        txtPoints.clear();
        lin_points.removeAllViews();
        if (imageViews.size() > 1) {
            for (int i = 0; i < imageViews.size(); i++) {
                //循环加入点数组
                TextView txt = new TextView(this);
                //设置显示样式
                if (i == 0) {
                    txt.setBackgroundResource(R.drawable.point_check);
                } else {
                    txt.setBackgroundResource(R.drawable.point_uncheck);
                }
                LinearLayout.LayoutParams lin = new LinearLayout.LayoutParams(40, 40);
                lin.setMargins(7, 7, 7, 7);
                txt.setLayoutParams(lin);
                txtPoints.add(txt);
                lin_points.addView(txt);
            }

        }

    }

    /**
     * Rebuilds the page list in order: the video page when videoUrl is neither "" nor "null", then
     * one page each for images 0 to 4. With a video and three images, pages 0 to 3 are the video
     * and images 0, 1 and 2. Images past the fifth get no page, but the full list still reaches
     * FullImageViewActivity.
     */
    private void initImageViews() throws JSONException {
        //初始化数据
        imageViews = new ArrayList<View>();
        imageViews.clear();
        // The video view is inflated even when there is no video, so myJzvdStd is never null after
        // this call. The listener setup below and onDestroy rely on that.
        view1 = View.inflate(GoodsDetailsActivity3.this, R.layout.pager_video_item, null);
        myJzvdStd = view1.findViewById(R.id.jz_video);
        if (!videoUrl.equals("") && !videoUrl.equals("null")) {
            myJzvdStd.setUp(videoUrl);
            Glide.with(GoodsDetailsActivity3.this)
                    .load(videoUrl)
                    .into(myJzvdStd.thumbImageView);
            imageViews.add(view1);
        }


        // Full-screen playback opens PlayMovieActivity with the URL and type "1" instead of
        // expanding the inline player.
        myJzvdStd.fullscreenButton.setOnClickListener(v -> {
            Intent intent = new Intent(GoodsDetailsActivity3.this, PlayMovieActivity.class);
            intent.putExtra("path", videoUrl);
            intent.putExtra("type", "1");
            startActivity(intent);
        });

        // Every download button first shows the permission explanation popup and then asks for
        // storage permission. Both permission outcomes close the popup.
        myJzvdStd.downLoad.setOnClickListener(v -> {
            show_permissions();
            startPreviewWithPermission("video", 0);
        });
        if (images.size() > 0) {
            // The first image uses the pager_view_two layout with its v2 view. The later images
            // use pager_view_three with v3.
            view2 = View.inflate(GoodsDetailsActivity3.this, R.layout.pager_view_two, null);
            ImageView view2Bg = view2.findViewById(R.id.v2);
            ImageView download = view2.findViewById(R.id.download);
            Glide.with(GoodsDetailsActivity3.this)
                    .load(images.get(0))
                    .into(view2Bg);
            imageViews.add(view2);
            view2Bg.setOnClickListener(v -> {
                Intent intent = new Intent(GoodsDetailsActivity3.this, FullImageViewActivity.class);
                // images is created as an ArrayList, so the cast holds. The full-screen viewer
                // gets every URL, with pos as a string index of the tapped picture.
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
                view3 = View.inflate(GoodsDetailsActivity3.this, R.layout.pager_view_three, null);
                ImageView view3Bg = view3.findViewById(R.id.v3);
                ImageView download3 = view3.findViewById(R.id.download);
                Glide.with(GoodsDetailsActivity3.this)
                        .load(images.get(1))
                        .into(view3Bg);
                imageViews.add(view3);
                view3Bg.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity3.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download3.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 1);
                });
            }
            if (images.size() > 2) {
                view4 = View.inflate(GoodsDetailsActivity3.this, R.layout.pager_view_three, null);
                ImageView view4Bg = view4.findViewById(R.id.v3);
                ImageView download4 = view4.findViewById(R.id.download);
                Glide.with(GoodsDetailsActivity3.this)
                        .load(images.get(2))
                        .into(view4Bg);
                imageViews.add(view4);
                view4Bg.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity3.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "2");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download4.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 2);
                });
            }
            if (images.size() > 3) {
                view5 = View.inflate(GoodsDetailsActivity3.this, R.layout.pager_view_three, null);
                ImageView view5Bg = view5.findViewById(R.id.v3);
                ImageView download5 = view5.findViewById(R.id.download);
                Glide.with(GoodsDetailsActivity3.this)
                        .load(images.get(3))
                        .into(view5Bg);
                imageViews.add(view5);
                view5Bg.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity3.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "3");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download5.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 3);
                });
            }
            if (images.size() > 4) {
                view6 = View.inflate(GoodsDetailsActivity3.this, R.layout.pager_view_three, null);
                ImageView view6Bg = view6.findViewById(R.id.v3);
                Glide.with(GoodsDetailsActivity3.this)
                        .load(images.get(4))
                        .into(view6Bg);
                ImageView download6 = view6.findViewById(R.id.download);
                imageViews.add(view6);
                view6Bg.setOnClickListener(v -> {
                    Intent intent = new Intent(GoodsDetailsActivity3.this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "4");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
                download6.setOnClickListener(v -> {
                    show_permissions();
                    startPreviewWithPermission("photo", 4);
                });
            }
        }


    }


    /**
     * view is the colour swatch. view1 is the video page, and view2 to view6 are the image pages
     * for images 0 to 4.
     */
    private View view, view1, view2, view3, view4, view5, view6;

    /**
     * The type parameter shadows the field of the same name. "video" downloads videoUrl, and any
     * other value downloads the image at posi, which is the image index of that page and not its
     * pager position.
     */
    private void startPreviewWithPermission(String type, int posi) {
        String[] permissions1 = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        requestPermissions(GoodsDetailsActivity3.this, permissions1, new BaseActivity.RequestPermissionCallBack() {
            @Override
            public void granted() {
                //用户允许权限
                closeCusPop();
                // Shown before the download starts. downLoadPhoto and downLoadVideo close it on
                // both success and failure.
                load.show();
                if (type.equals("video")) {
                    downLoadVideo(videoUrl);
                } else {
                    downLoadPhoto(images.get(posi).toString());
                }

            }

            @Override
            public void denied() {
                closeCusPop();
                //用户拒绝权限申请
                Toast.makeText(GoodsDetailsActivity3.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the permission explanation popup with the Constant.photo text and shows it at the top
     * centre. A freshly inflated fragment_home view serves only as the anchor token for
     * showAtLocation. The popup is stored so closeCusPop can close it later, and it is also passed
     * to closeWindows.
     */
    public void show_permissions() {
        String s = Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(GoodsDetailsActivity3.this, s);
        View views = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(views, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /**
     * 权限弹框消失
     */
    public void closeCusPop() {
        // The null check covers the case where no popup has been shown yet.
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * Runs on a new thread because Android forbids network access on the main thread. The bitmap
     * is passed through the shared field and handled by message 6.
     */
    private void downLoadPhoto(String url) {
        new Thread(() -> {
            //调用getBitmap()函数将图片下载下来
            bitmap = getBitmap(url);
            // Only a decoded bitmap is handed over; when the result is null, the dialog is closed
            // and 下载失败 is shown.
            if (EmptyUtils.isNotEmpty(bitmap)) {
                //用消息将下载好的图片传递出去
                handler.sendEmptyMessage(6);
            } else {
                runOnUiThread(() -> {
                    load.dismiss();
                    Toast.makeText(GoodsDetailsActivity3.this, "下载失败", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private Bitmap bitmap = null;

    /**
     * Returns the decoded image, or null when the connection, the stream or the decoding fails,
     * since every exception is caught and printed. A positive Content-Length is used as the buffer
     * size: a 20480-byte image gets a 20480-byte buffer. An unknown length (-1) falls back to the
     * default buffer.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            //获得连接
            URLConnection conn = new URL(url).openConnection();
            // Reading the content length already makes HttpURLConnection connect to fetch the
            // headers, so the explicit connect() that follows has nothing left to do.
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            //得到数据流
            InputStream is = conn.getInputStream();
            //加入流缓冲区
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            //解析流缓冲区数据，创建图片
            bitmap = BitmapFactory.decodeStream(bis);

            //关闭流
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The download runs through AndroidDownloadManager. Progress updates are ignored, success
     * closes the dialog and shows 下载完成, and an error only closes the dialog. Both callbacks post
     * to the main thread because the listener may be called off it.
     */
    private void downLoadVideo(String url) {
        new Thread(() -> {
            // 创建下载对象
            new AndroidDownloadManager(this, url)
                    .setListener(new AndroidDownloadManager.OnDownloadListener() {
                        @Override
                        public void downloading(int max, int progress) {
                        }

                        @Override
                        public void done(File apk) {
                            runOnUiThread(() -> {
                                load.dismiss();
                                Toast.makeText(GoodsDetailsActivity3.this, "下载完成", Toast.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void error(Exception e) {
                            runOnUiThread(() -> load.dismiss());
                        }
                    })
                    .download();
        }).start();


    }

    /**
     * The adapter hands out the views in imageViews directly. getCount equals the list size, so
     * every position is smaller than the size and the modulo returns the position unchanged. An
     * empty list gives a count of 0, and no page is ever created.
     */
    private void initVp() {
        //设置适配器，加载图片到vp页面
        topVp.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                //把当前视图从容器中删除
                container.removeView(imageViews.get(position % imageViews.size()));

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                //向容器中添加一个视图并返回和这个视图相关联的对象
                container.addView(imageViews.get(position % imageViews.size()));

                return imageViews.get(position % imageViews.size());
            }

            // instantiateItem returns the page view itself, so a page matches its key only when
            // the two are the same object.
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                //判断View view 和object key是不是对应的
                return arg0 == arg1;
            }

        });
        // Keeps the dot indicator in step with swipes. The selected page index is also the dot
        // index, because dots and pages come from the same list.
        topVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                //更改点数

                changePoints(arg0 % imageViews.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    /**
     * Checks only the dot at pos and unchecks the others. When txtPoints is empty (one page or
     * none), nothing changes.
     */
    public void changePoints(int pos) {
        //切换点数
        if (txtPoints != null) {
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
     * Skips the first onResume, which follows main where the detail request was already started.
     * Each later resume, such as returning from the full-screen viewer or the enterprise screen,
     * loads the details again.
     */
    private boolean hasResumed = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (hasResumed) {
            // Case 1 replaces images with the pictures of the response; the list is also emptied
            // here before every reload.
            images.clear();
            initData();
        } else {
            hasResumed = true;
        }
    }


    /**
     * Wraps the base context so a lookup of the audio service is answered by the application
     * context. Every other service name goes through the normal lookup.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context contextWrapper = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // 记得排除掉获取AudioManager的情况
                if (AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(contextWrapper);
    }


    /**
     * Releases the player that initImageViews created. When the detail response never arrived,
     * myJzvdStd is still null and nothing is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myJzvdStd != null){
            myJzvdStd.releaseVideos();
        }
    }

    /**
     * Inline video player inside view1. It is replaced on every initImageViews call, and onDestroy
     * releases it.
     */
    private MyJzvdStd myJzvdStd;
}
