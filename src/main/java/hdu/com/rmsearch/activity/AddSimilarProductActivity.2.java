package hdu.com.rmsearch.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil2;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UtilsColor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {

    private String uploadUrl;
    private JSONObject jsonObject;
    private LoadingDialogUtil load;
    LoadingUtil mLoad;
    private JSONArray sortArray;
    private String userName;
    private String msg;
    private LoadingDialogUtil2 load2;
    private JSONObject parameter = new JSONObject();
    private ImageView add_vd;
    private String atr_12;
    private String atr_14;
    private String atr_15;
    private String atr_16;
    private String atr_2;
    private String atr_3;
    private String atr_4;
    private String atr_5;
    private String atr_6;
    private String atr_7;
    private String atr_8;
    private String content;
    private String currency;
    private ImageView delete_pro1;
    private ImageView delete_pro2;
    private ImageView delete_pro3;
    private ImageView delete_pro4;
    private ImageView delete_pro5;
    private EditText et_pro_color;
    private String fileType;
    private String labA;
    private String labB;
    private String labL;
    private LinearLayout ll_atr_1;
    private LinearLayout ll_atr_2;
    private LinearLayout ll_atr_3;
    private LinearLayout ll_atr_4;
    private LinearLayout ll_atr_5;
    private LinearLayout ll_atr_6;
    private LinearLayout ll_atr_7;
    private LinearLayout ll_atr_8;
    private String openSearchFlag;
    private ImageView pro1;
    private ImageView pro2;
    private ImageView pro3;
    private ImageView pro4;
    private ImageView pro5;
    private String proName;
    private String proNumber;
    private String proPrice;
    private String proQ;
    private String proSearch;
    private String profile;
    private RelativeLayout rl_other;
    private RelativeLayout rl_play;
    private String shoe_atr10;
    private String shoe_atr11;
    private String shoe_atr12;
    private String shoe_atr13;
    private String shoe_atr14;
    private String shortageFlag;
    private Spinner sp_box_atr1;
    private Spinner sp_shoe_unit;
    private Spinner sp_skin_unit;
    private Spinner sp_type2_atr1;
    private Spinner sp_type5_atr1;
    private Spinner sp_type6_atr1;
    private Spinner sp_type7_atr1;
    private Spinner sp_wj_unit;
    private TextView tv_box_atr2;
    private TextView tv_mst;
    private TextView tv_shoe_cz;
    private TextView tv_shoe_gn;
    private TextView tv_shoe_gy;
    private TextView tv_shoe_style;
    private TextView tv_type2_atr2;
    private TextView tv_type2_atr3;
    private TextView tv_type2_atr4;
    private TextView tv_type2_atr5;
    private TextView tv_type5_atr2;
    private TextView tv_type6_atr2;
    private TextView tv_type6_atr3;
    private TextView tv_type7_atr4;
    private TextView tv_type7_atr5;
    private TextView tv_wj_atr2;
    private TextView tv_wj_atr3;
    private ImageView vdPhoto;
    private boolean proPt1 = false;
    private String mRgb = "";
    private int mColor = 0;
    private String atr_1 = "/平方英尺";
    private String atr_9 = "Y";
    private String atr_10 = "Y";
    private String atr_11 = "Y";
    private String atr_13 = "平方英尺/张";
    private List<Map<String, Object>> sortList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private String productTypeId = "";
    private String type2_atr_1 = "/米";
    private String type2_atr_2 = "";
    private String type2_atr_3 = "";
    private String type2_atr_4 = "";
    private String type2_atr_5 = "";
    private String type2_atr_6 = "";
    private String type2_atr_7 = "mm";
    private String type2_atr_8 = "";
    private String type2_atr_9 = "";
    private String type2_atr_10 = "/米";
    private String type5_atr_1 = "/码";
    private String type5_atr_2 = "";
    private String type5_atr_3 = "";
    private String type5_atr_4 = "mm";
    private String type5_atr_5 = "";
    private String type5_atr_6 = "码";
    private String type5_atr_7 = "";
    private String type5_atr_8 = "码";
    private String type6_atr_1 = "/码";
    private String type6_atr_2 = "";
    private String type6_atr_3 = "";
    private String type6_atr_4 = "";
    private String type6_atr_5 = "mm";
    private String type6_atr_6 = "";
    private String type6_atr_7 = "码";
    private String type6_atr_8 = "";
    private String type6_atr_9 = "码";
    private String type7_atr_1 = "/双";
    private String type7_atr_2 = "";
    private String type7_atr_3 = "";
    private String type7_atr_4 = "";
    private String type7_atr_5 = "mm";
    private String type7_atr_6 = "";
    private String type7_atr_7 = "";
    private String type7_atr_8 = "国际码";
    private String shoe_atr_1 = "/双";
    private String shoe_atr_2 = "未设置";
    private String shoe_atr_3 = "";

    // Receives results from background work and updates the product form:
    // loads product data, shows the attribute views for each product type,
    // and refreshes uploaded images and type selections.
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // All cases run on the main thread: the no-argument Handler binds to the looper of the
            // thread that builds the activity, so background work must post here rather than touch
            // views itself.
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // This is the String field msg, not the Message parameter that hides it, so
                    // the field must be set before what=1 is sent.
                    ToastUtils.showShortToastCenter(AddSimilarProductActivity.this, AddSimilarProductActivity.this.msg);
                    break;
                case 2://加载产品详情
                    try {
                        // getString throws on a missing key, so any later field in this block
                        // keeps its earlier value or default. The visibility switch and BindData()
                        // below still run after such a failure.
                        proName = jsonObject.getJSONObject("data").getString("productName");
                        proNumber = jsonObject.getJSONObject("data").getString("productNumber");
                        productTypeId = jsonObject.getJSONObject("data").getString("productType");
                        et_pro_color.setText(jsonObject.getJSONObject("data").getString("colorStr"));
                        // The type list is only requested when a type is known. An empty type
                        // leaves the type spinner without data and skips every attribute branch
                        // below.
                        if (!productTypeId.equals("")) {
                            getTypeList();
                        }
                        // optString gives "" for a missing key, so the empty-string checks below
                        // cover absent fields as well as empty ones.
                        proPrice = jsonObject.getJSONObject("data").optString("unitPrice");
                        mRgb = jsonObject.getJSONObject("data").optString("rgbValue");
                        labL = jsonObject.getJSONObject("data").optString("labL");
                        labA = jsonObject.getJSONObject("data").optString("labA");
                        labB = jsonObject.getJSONObject("data").optString("labB");
                        // The Lab values are only added to the request parameters when labL is
                        // non-empty. labA and labB are then copied even if they are empty.
                        if (!labL.equals("")) {
                            try {
                                parameter.put("labL", labL);
                                parameter.put("labA", labA);
                                parameter.put("labB", labB);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A JSON null comes through optString as the text "null", so both "" and
                        // "null" mean no colour. In that case mColor stays 0.
                        if (!mRgb.equals("") && !mRgb.equals("null") && mRgb != null) {
                            mColor = UtilsColor.convertToColorInt(jsonObject.getJSONObject("data").optString("rgbValue"));
                        }
                        currency = jsonObject.getJSONObject("data").optString("valuationCurrency");
                        profile = jsonObject.getJSONObject("data").optString("introduction");
                        // proQ and shortageFlag are read from the same key, as are proSearch and
                        // openSearchFlag, so each pair starts with equal values.
                        proQ = jsonObject.getJSONObject("data").getString("shortageFlag");
                        proSearch = jsonObject.getJSONObject("data").getString("openSearchFlag");
                        shortageFlag = jsonObject.getJSONObject("data").getString("shortageFlag");
                        openSearchFlag = jsonObject.getJSONObject("data").getString("openSearchFlag");
                        // Type "1" has its own if and the rest form an else-if chain. Only one
                        // branch can match because the ids are distinct.
                        if (productTypeId.equals("1")) {
                            // Each branch reads productAttribute and expects it to be present for
                            // the loaded type. A missing attributeValueN becomes "" and overwrites
                            // the unit default set at the field, so defaults such as "/平方英尺" only
                            // survive for types that were not loaded.
                            atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            atr_9 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            atr_10 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                            atr_11 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11");
                            atr_12 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            atr_13 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            atr_14 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            atr_15 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                            atr_16 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue16");
                        }
                        if (productTypeId.equals("2")) {
                            type2_atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            type2_atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            type2_atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            type2_atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            type2_atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            type2_atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            type2_atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            type2_atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            type2_atr_9 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            type2_atr_10 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                        } else if (productTypeId.equals("3")) {
                            wj_atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            wj_atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            wj_atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            wj_atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            wj_atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            wj_atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            wj_atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            wj_atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            wj_atr_9 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            wj_atr_10 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                            wj_atr_11 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11");
                            wj_atr_12 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                        } else if (productTypeId.equals("4")) {
                            shoe_atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            shoe_atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            shoe_atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            shoe_atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            shoe_atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            shoe_atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            shoe_atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            shoe_atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            shoe_atr_9 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            shoe_atr10 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                            shoe_atr11 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue11");
                            shoe_atr12 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue12");
                            shoe_atr13 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue13");
                            shoe_atr14 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue14");
                            shoe_atr15 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue15");
                        } else if (productTypeId.equals("5")) {
                            type5_atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            type5_atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            type5_atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            type5_atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            type5_atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            type5_atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            type5_atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            type5_atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                        } else if (productTypeId.equals("6")) {
                            type6_atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            type6_atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            type6_atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            type6_atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            type6_atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            type6_atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            type6_atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            type6_atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            type6_atr_9 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                        } else if (productTypeId.equals("7")) {
                            type7_atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            type7_atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            type7_atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            type7_atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            type7_atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            type7_atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            type7_atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            type7_atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                        } else if (productTypeId.equals("8")) {
                            box_atr_1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                            box_atr_2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue2");
                            box_atr_3 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue3");
                            box_atr_4 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue4");
                            box_atr_5 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue5");
                            box_atr_6 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue6");
                            box_atr_7 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue7");
                            box_atr_8 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue8");
                            box_atr_9 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue9");
                            box_atr_10 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue10");
                        } else if (productTypeId.equals("999")) {
                            other_atr1 = jsonObject.getJSONObject("data").optJSONObject("productAttribute").optString("attributeValue1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Every case hides the eight ll_atr rows and shows exactly one unit spinner,
                    // or rl_other for "999". An empty or unlisted type changes no visibility, but
                    // BindData() still runs.
                    switch (productTypeId) {
                        case "1":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.VISIBLE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.GONE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "2":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.VISIBLE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.GONE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "3":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.VISIBLE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.GONE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "4":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.VISIBLE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.GONE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "5":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.VISIBLE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.GONE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "6":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.VISIBLE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "7":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.VISIBLE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "8":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.VISIBLE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.GONE);
                            rl_other.setVisibility(View.GONE);
                            break;
                        case "999":
                            ll_atr_1.setVisibility(View.GONE);
                            ll_atr_2.setVisibility(View.GONE);
                            ll_atr_3.setVisibility(View.GONE);
                            ll_atr_4.setVisibility(View.GONE);
                            ll_atr_5.setVisibility(View.GONE);
                            ll_atr_6.setVisibility(View.GONE);
                            ll_atr_7.setVisibility(View.GONE);
                            ll_atr_8.setVisibility(View.GONE);
                            sp_skin_unit.setVisibility(View.GONE);
                            sp_wj_unit.setVisibility(View.GONE);
                            sp_shoe_unit.setVisibility(View.GONE);
                            sp_box_atr1.setVisibility(View.GONE);
                            sp_type2_atr1.setVisibility(View.GONE);
                            sp_type5_atr1.setVisibility(View.GONE);
                            sp_type6_atr1.setVisibility(View.GONE);
                            sp_type7_atr1.setVisibility(View.GONE);
                            rl_other.setVisibility(View.VISIBLE);
                            break;
                    }
                    // BindData() runs after the type-specific views are shown or hidden, so it
                    // sees the final layout for this type.
                    BindData();
                    break;
                case 3://xinzeng
                    load.dismiss();
                    // what=3 means another user has already changed this product. Saving happens
                    // only if the user confirms, and cancelling just closes the dialog and leaves
                    // the form as it is.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("该产品已被" + userName + "修改过,是否确定新增？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The name in the dialog text comes from the userName field, which
                            // must be filled before what=3 is posted.
                            addProduct();
                        }
                    });
                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case 4://系统内不存在
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddSimilarProductActivity.this, "产品不存在！");
                    // The 1000 ms delay lets the "product does not exist" toast be seen before the
                    // screens close.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(AddSimilarProductActivity.this, ProductLibraryActivity.class);
                            startActivity(intent);
                            // Relies on ProductDetailsActivity.sInstance holding a live detail
                            // screen, so the back stack returns to the library and not to a detail
                            // page for a missing product.
                            ProductDetailsActivity.sInstance.finish();
                            finish();
                            // Cancelling after the single run lets the timer's thread end. Without
                            // it, each what=4 would leave an idle thread behind.
                            t.cancel();
                        }
                    }, 1000);
                    break;
                case 5://图片保存
                    // Slot images are drawn with a corner radius of 20 px, the same radius the
                    // video cover uses in what=9.
                    RequestOptions options = new RequestOptions()
                            .transform(new RoundedCorners(20));
                    // fileType picks which of the five slots gets uploadUrl. An unknown value
                    // updates no slot, but the loading view is still dismissed below.
                    if (fileType.equals("img1")) {
                        // Only slot 1 sets proPt1 and hides tv_mst. Slots 2 to 5 just show the
                        // image and their delete button.
                        proPt1 = true;
                        tv_mst.setVisibility(View.GONE);
                        delete_pro1.setVisibility(View.VISIBLE);
                        Glide.with(AddSimilarProductActivity.this).load(uploadUrl).apply(options).into(pro1);
                    } else if (fileType.equals("img2")) {
                        Glide.with(AddSimilarProductActivity.this).load(uploadUrl).apply(options).into(pro2);
                        delete_pro2.setVisibility(View.VISIBLE);
                    } else if (fileType.equals("img3")) {
                        Glide.with(AddSimilarProductActivity.this).load(uploadUrl).apply(options).into(pro3);
                        delete_pro3.setVisibility(View.VISIBLE);
                    } else if (fileType.equals("img4")) {
                        Glide.with(AddSimilarProductActivity.this).load(uploadUrl).apply(options).into(pro4);
                        delete_pro4.setVisibility(View.VISIBLE);
                    } else if (fileType.equals("img5")) {
                        Glide.with(AddSimilarProductActivity.this).load(uploadUrl).apply(options).into(pro5);
                        delete_pro5.setVisibility(View.VISIBLE);
                    }
                    // mLoad is the loader shown in what=10, so each upload that starts with
                    // what=10 is expected to end with what=5 or what=9.
                    mLoad.dismiss();
                    break;
                case 6:
                    load.dismiss();

                    // The "ref" broadcast lets other screens listening for that action reload
                    // after the new product is saved.
                    Intent intent = new Intent("ref");
                    sendBroadcast(intent);
                    // The saved type under "typeAddPro" keeps the product type of this addition
                    // available after the screen closes.
                    MySharedPreferences.SpUtil.getInstance(AddSimilarProductActivity.this).saveData("typeAddPro", productTypeId);
                    // Both the detail screen and this one close, so back navigation does not
                    // return to the copied product.
                    AppManager.finishActivity(ProductDetailsActivity.class);
                    AddSimilarProductActivity.this.finish();
                    break;
                case 7:
                    // the first entry of the type list is skipped
                    for (int i = 1; i < sortArray.length(); i++) {
                        // nameList and sortList are appended to and never cleared, so a second
                        // what=7 adds every type again.
                        try {
                            // The name and the map are filled in separate try blocks. If an entry
                            // lacks productTypeName, sortList still gets a partial map while
                            // nameList skips it, and the two lists stop lining up by index.
                            nameList.add(sortArray.getJSONObject(i).getString("productTypeName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> maps = new HashMap<>();
                        try {
                            maps.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            maps.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            maps.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The map is added even when a key was missing, so sortList always gains
                        // one entry per array element from index 1.
                        sortList.add(maps);
                    }
                    bindTypeData();
                    break;
                case 8:
                    // The picked value arrives under "name". Which field receives it depends on
                    // the product type and on the content title the picker was opened with.
                    Bundle bu = msg.getData();
                    switch (productTypeId) {
                        case "2":
                            // These titles must match the text the picker was opened with exactly.
                            // A title that matches nothing leaves every field unchanged.
                            if (content.equals("选择底基类型")) {
                                tv_type2_atr2.setText(bu.getString("name"));
                            } else if (content.equals("选择工艺类型")) {
                                tv_type2_atr3.setText(bu.getString("name"));
                            } else if (content.equals("选择风格类型")) {
                                tv_type2_atr4.setText(bu.getString("name"));
                            } else if (content.equals("选择产品功能")) {
                                tv_type2_atr5.setText(bu.getString("name"));
                            }
                            break;
                        case "3":
                            if (content.equals("选择材质")) {
                                tv_wj_atr2.setText(bu.getString("name"));
                            } else if (content.equals("选择工艺")) {
                                tv_wj_atr3.setText(bu.getString("name"));
                            }
                            break;
                        case "4":
                            if (content.equals("选择工艺")) {
                                tv_shoe_gy.setText(bu.getString("name"));
                            } else if (content.equals("选择材质")) {
                                tv_shoe_cz.setText(bu.getString("name"));
                            } else if (content.equals("选择风格")) {
                                tv_shoe_style.setText(bu.getString("name"));
                            } else if (content.equals("选择功能")) {
                                tv_shoe_gn.setText(bu.getString("name"));
                            }
                            break;
                        case "5":
                            if (content.equals("选择材质类型")) {
                                tv_type5_atr2.setText(bu.getString("name"));
                            }
                            break;
                        case "6":
                            if (content.equals("选择材质类型")) {
                                tv_type6_atr2.setText(bu.getString("name"));
                            } else if (content.equals("选择编织类型")) {
                                tv_type6_atr3.setText(bu.getString("name"));
                            }
                            break;
                        case "7":
                            if (content.equals("选择风格")) {
                                tv_type7_atr4.setText(bu.getString("name"));
                            } else if (content.equals("选择功能")) {
                                tv_type7_atr5.setText(bu.getString("name"));
                            }
                            break;
                        case "8":
                            // Type "8" has one selectable field, so the title in content is not
                            // checked here.
                            tv_box_atr2.setText(bu.getString("name"));
                            break;
                    }
                    break;
                case 9://视频封面显示
                    // The add-video button is swapped for the play layout, so only one of them is
                    // shown at a time.
                    add_vd.setVisibility(View.GONE);
                    rl_play.setVisibility(View.VISIBLE);
                    RequestOptions options1 = new RequestOptions()
                            .transform(new RoundedCorners(20));
                    // uploadUrl is shared with the image slots, so it must hold the cover URL when
                    // what=9 is sent.
                    Glide.with(AddSimilarProductActivity.this).load(AddSimilarProductActivity.this.uploadUrl).apply(options1).into(vdPhoto);
                    mLoad.dismiss();
                    break;
                case 10:
                    // what=10 swaps the first loading dialog for mLoad, which then stays up until
                    // what=5 or what=9 closes it.
                    load2.dismiss();
                    mLoad.show();
                    break;
            }
        }
    };

}
