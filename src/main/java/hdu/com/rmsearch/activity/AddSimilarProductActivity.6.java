package hdu.com.rmsearch.activity;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.view.AddSimProAtrPopWindow;
import hdu.com.rmsearch.view.UpdatePopWindow;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an existing product by productId, shows its common and type-specific attributes for
 * editing, and adds a new product after the user confirms.
 */
public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {
    private JSONObject jsonObject;
    private String TAG = "-------------AddSimilarProductActivity---------------";
    private String productId;
    private LoadingDialogUtil load;
    private String proName;
    private EditText et_proName;
    private EditText et_proNumber;
    private EditText et_profile;
    private EditText et_proPrice;
    private String proNumber;
    private String profile;
    private String proPrice;
    private String proQ;
    private String proSearch;
    private RadioButton rb_sr_y;
    private RadioButton rb_sr_n;
    private RadioButton rb_q_y;
    private RadioButton rb_q_n;
    private int mColor = 0;//颜色
    private View view;
    private LinearLayout ll_clean;
    private LinearLayout ll_set;
    private JSONObject parameter = new JSONObject();
    private String atr_1 = "/平方英尺";
    private String atr_2;
    private String atr_3;
    private String atr_5;
    private String atr_7;
    private String atr_12;
    private String atr_14;
    private String atr_15;
    private String atr_16;
    private EditText et_proThickness;
    private EditText et_proThickness2;
    private EditText et_proHardness;
    private EditText et_proHardness2;
    private EditText et_proZf;
    private EditText et_proZf2;
    private TextView tv_workmanship;
    private TextView tv_skin;
    private RadioButton rb_f_y;
    private RadioButton rb_f_n;
    private String atr_9 = "Y";
    private RadioButton rb_h_y;
    private RadioButton rb_h_n;
    private String atr_10 = "Y";
    private RadioButton rb_g_y;
    private RadioButton rb_g_n;
    private String atr_11 = "Y";
    private Spinner sp_skin_unit;
    private Spinner sp_scale;
    private Spinner sp_grade;
    private String atr_8;
    private String productTypeId = "";
    private UpdatePopWindow mPopWindow;
    private UserPermissionsPopupWindow permissionsPopupWindow;
    private String content;
    private AddSimProAtrPopWindow popWindow;
    private List<String> data = new ArrayList<>();
    private Spinner sp_type2_atr1;
    private TextView tv_type2_atr2;
    private TextView tv_type2_atr3;
    private TextView tv_type2_atr4;
    private TextView tv_type2_atr5;
    private EditText et_type2_atr6;
    private EditText et_type2_atr8;
    private Spinner sp_type2_atr7;
    private EditText et_type2_atr9;
    private Spinner sp_type2_atr10;
    private TextView tv_wj_atr2;
    private TextView tv_wj_atr3;
    private EditText et_wj_atr4;
    private EditText et_wj_atr5;
    private EditText et_wj_atr6;
    private Spinner sp_wj_unit;
    private Spinner sp_wj_atr7;
    private EditText et_wj_atr8;
    private Spinner sp_wj_atr9;
    private EditText et_wj_atr10;
    private EditText et_wj_atr12;
    private Spinner sp_wj_atr11;
    private Spinner sp_shoe_unit;
    private Spinner sp_shoe_type;
    private TextView tv_shoe_cz;
    private TextView tv_shoe_gy;
    private EditText et_size_min;
    private EditText et_size_max;
    private Spinner sp_shoe_size;
    private TextView tv_shoe_style;
    private TextView tv_shoe_gn;
    private EditText et_shoe_atr10;
    private EditText et_shoe_atr11;
    private EditText et_shoe_atr12;
    private EditText et_shoe_atr13;
    private EditText et_shoe_atr14;
    private Spinner sp_shoe_atr15;
    private String shoe_atr10;
    private String shoe_atr11;
    private String shoe_atr12;
    private String shoe_atr13;
    private String shoe_atr14;
    private Spinner sp_type5_atr1;
    private TextView tv_type5_atr2;
    private EditText et_type5_atr3;
    private Spinner sp_type5_atr4;
    private EditText et_type5_atr5;
    private Spinner sp_type5_atr6;
    private EditText et_type5_atr7;
    private Spinner sp_type5_atr8;
    private Spinner sp_type6_atr1;
    private TextView tv_type6_atr2;
    private TextView tv_type6_atr3;
    private EditText et_type6_atr4;
    private Spinner sp_type6_atr5;
    private EditText et_type6_atr6;
    private Spinner sp_type6_atr7;
    private EditText et_type6_atr8;
    private Spinner sp_type6_atr9;
    private Spinner sp_type7_atr1;
    private EditText et_type7_atr2;
    private EditText et_type7_atr3;
    private TextView tv_type7_atr4;
    private TextView tv_type7_atr5;
    private EditText et_type7_atr6;
    private EditText et_type7_atr7;
    private Spinner sp_type7_atr8;
    private Spinner sp_box_atr1;
    private TextView tv_box_atr2;
    private EditText et_box_atr3;
    private EditText et_box_atr4;
    private EditText et_box_atr5;
    private EditText et_box_atr6;
    private EditText et_box_atr7;
    private Spinner sp_box_atr8;
    private EditText et_box_atr9;
    private Spinner sp_box_atr10;
    private EditText et_other_atr1;

    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText("确定新增？");
        // With setCancelable(false), only the confirm and cancel buttons close this dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view).setCancelable(false).create();
        // addProduct is called before the dialog is dismissed, and parameter is printed right
        // after that call.
        view.findViewById(R.id.confirm).setOnClickListener(view12 -> {
            addProduct();
            System.out.println(TAG + parameter);
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> dialog.dismiss());
        // The background is set before show(), and the gravity is applied once the dialog is
        // showing.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Requests the details of productId and signals the handler with 2 on code "200" or 4 on code
     * "273".
     */
    public void initData() {
        // The user id and token default to empty strings when nothing is stored under these keys.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("lastModifyUserId", userId);
            obj.put("token", token);
            obj.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + obj);
        RequestBody body = RequestBody.create(mediaType, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.product-service.example/product/findEnterpriseProductDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // OkHttp runs these callbacks off the main thread, so the UI is reached only through
        // handler messages.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged. No handler message is sent for it.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be read only once.
                String responseData = response.body().string();
                System.out.println(TAG + responseData);
                try {
                    jsonObject = new JSONObject(responseData);
                    // The body is parsed before the HTTP status is checked, so a non-JSON body
                    // ends in the JSONException branch whatever the status is.
                    if (response.isSuccessful()) {
                        // Only codes "200" and "273" post a message to the handler. Other codes
                        // and unsuccessful HTTP responses post nothing.
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void pop() {
        System.out.println("da===" + data);
        // A new popup is built on every call from the current content and data list.
        popWindow = new AddSimProAtrPopWindow(this, content, data);
        View rootView = LayoutInflater.from(this).inflate(R.layout.add_similarproduct_activity, null);
        // The popup is anchored at the bottom centre with no offset.
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void gyPop() {
        // The popup starts from the current text of tv_wj_atr3 and writes the chosen content back
        // into it.
        mPopWindow = new UpdatePopWindow(this, tv_wj_atr3.getText().toString(), content -> tv_wj_atr3.setText(content));
        View rootView = LayoutInflater.from(this).inflate(R.layout.add_similarproduct_activity, null);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void closePop() {
        // popWindow is created only by pop(), so pop() must have run before this call.
        popWindow.dismiss();
    }

    public void show_permissions(String content) {
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, content);
        View rootView = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    public void closeCusPop() {
        // The null check allows this to be called before any permissions popup has been shown.
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    // 展示每个产品详情内容
    private void BindData() {

        et_proName.setText(proName);
        et_proNumber.setText(proNumber);
        et_profile.setText(profile);

        // A missing price, an empty one, or the literal text "null" leaves the price field as it
        // was. Anything else must parse as a decimal for BigDecimal.
        if (proPrice == null || proPrice.equals("") || proPrice.equals("null")) {

        } else {
            BigDecimal dNum = new BigDecimal(proPrice);
            // A zero or negative price leaves the field empty instead of showing "0.00".
            if (dNum.compareTo(new BigDecimal(0)) <= 0) {
                et_proPrice.setText("");
            } else {
                // ROUND_DOWN cuts extra digits toward zero and never rounds up, and setScale pads
                // short values. For example "12.349" shows as "12.34" and "5" shows as "5.00".
                et_proPrice.setText(dNum.setScale(2, BigDecimal.ROUND_DOWN) + "");
            }
        }

        // Any value other than "Y" checks the "no" button, and proSearch must not be null here.
        // The same rule applies to proQ and to atr_9, atr_10 and atr_11 below.
        if (proSearch.equals("Y")) {
            rb_sr_y.setChecked(true);
        } else {
            rb_sr_n.setChecked(true);
        }

        if (proQ.equals("Y")) {
            rb_q_y.setChecked(true);
        } else {
            rb_q_n.setChecked(true);
        }


        // A colour value of 0 means no colour block, so a stored colour that is exactly 0 cannot
        // be shown as a swatch. Exactly one of ll_clean and ll_set is visible after this step.
        if (mColor != 0) {// 判断产品色块
            GradientDrawable startColor = new GradientDrawable();//创建drawable
            startColor.setShape(GradientDrawable.RECTANGLE);
            // Rounds the corners of the colour swatch by 30 pixels.
            startColor.setCornerRadius(30);
            startColor.setColor(mColor);
            view.setBackground(startColor);
            ll_clean.setVisibility(View.VISIBLE);
            ll_set.setVisibility(View.GONE);
        } else {
            ll_clean.setVisibility(View.GONE);
            ll_set.setVisibility(View.VISIBLE);
        }

        // The product type is compared as a string. Only "1" to "8" and "999" bind extra
        // attributes. Any other id fills only the common fields above.
        if (productTypeId.equals("1")) {
            //皮子详情
            et_proThickness.setText(atr_3);
            et_proThickness2.setText(atr_14);
            et_proHardness.setText(atr_5);
            et_proHardness2.setText(atr_15);
            et_proZf.setText(atr_12);
            et_proZf2.setText(atr_16);
            tv_workmanship.setText(atr_7);
            tv_skin.setText(atr_2);

            if (atr_9.equals("Y")) {
                rb_f_y.setChecked(true);
            } else {
                rb_f_n.setChecked(true);
            }

            if (atr_10.equals("Y")) {
                rb_h_y.setChecked(true);
            } else {
                rb_h_n.setChecked(true);
            }
            if (atr_11.equals("Y")) {
                rb_g_y.setChecked(true);
            } else {
                rb_g_n.setChecked(true);
            }

            // Spinner positions are tied to the order of the items in the spinner. Any unit other
            // than "/平方英尺" selects position 1, so reordering the items changes what is shown.
            if (atr_1.equals("/平方英尺")) {
                sp_skin_unit.setSelection(0);
            } else {
                sp_skin_unit.setSelection(1);
            }

            System.out.println("atr_1===" + atr_1);
            // Any scale other than "平方英尺/张" selects position 1.
            if (atr_13.equals("平方英尺/张")) {
                sp_scale.setSelection(0);
            } else {
                sp_scale.setSelection(1);
            }

            System.out.println("grade===" + atr_8);
            // A grade outside these five values leaves the spinner on its current selection.
            if (atr_8.equals("未设置")) {
                sp_grade.setSelection(0);
            } else if (atr_8.equals("一级")) {
                sp_grade.setSelection(1);
            } else if (atr_8.equals("二级")) {
                sp_grade.setSelection(2);
            } else if (atr_8.equals("三级")) {
                sp_grade.setSelection(3);
            } else if (atr_8.equals("四级")) {
                sp_grade.setSelection(4);
            }
        } else if (productTypeId.equals("2")) {

            // An unmatched unit falls through to position 3, so the spinner needs at least four
            // items.
            if (type2_atr_1.equals("/米")) {
                sp_type2_atr1.setSelection(0);
            } else if (type2_atr_1.equals("/码")) {
                sp_type2_atr1.setSelection(1);
            } else if (type2_atr_1.equals("/平方英尺")) {
                sp_type2_atr1.setSelection(2);
            } else {
                sp_type2_atr1.setSelection(3);
            }

            tv_type2_atr2.setText(type2_atr_2);
            tv_type2_atr3.setText(type2_atr_3);
            tv_type2_atr4.setText(type2_atr_4);
            tv_type2_atr5.setText(type2_atr_5);
            et_type2_atr6.setText(type2_atr_6);
            // Only "mm" sets a selection. Any other value leaves the spinner on whatever it
            // already shows.
            if (type2_atr_7.equals("mm")) {
                sp_type2_atr7.setSelection(0);
            }
            et_type2_atr8.setText(type2_atr_8);
            et_type2_atr9.setText(type2_atr_9);
            if (type2_atr_10.equals("/米")) {
                sp_type2_atr10.setSelection(0);
            } else if (type2_atr_10.equals("/码")) {
                sp_type2_atr10.setSelection(1);
            } else if (type2_atr_10.equals("/平方英尺")) {
                sp_type2_atr10.setSelection(2);
            } else {
                sp_type2_atr10.setSelection(3);
            }
        } else if (productTypeId.equals("3")) {
            // 五金详情
            tv_wj_atr2.setText(wj_atr_2);
            tv_wj_atr3.setText(wj_atr_3);
            et_wj_atr4.setText(wj_atr_4);
            et_wj_atr5.setText(wj_atr_5);
            et_wj_atr6.setText(wj_atr_6);
            // Any unit other than "/个" selects position 1.
            if (wj_atr_1.equals("/个")) {
                sp_wj_unit.setSelection(0);
            } else {
                sp_wj_unit.setSelection(1);
            }
            if (wj_atr_7.equals("mm")) {
                sp_wj_atr7.setSelection(0);
            } else {
                sp_wj_atr7.setSelection(1);
            }
            et_wj_atr8.setText(wj_atr_8);
            if (wj_atr_9.equals("mm")) {
                sp_wj_atr9.setSelection(0);
            } else {
                sp_wj_atr9.setSelection(1);
            }
            et_wj_atr10.setText(wj_atr_10);
            et_wj_atr12.setText(wj_atr_12);

            if (wj_atr_11.equals("mm")) {
                sp_wj_atr11.setSelection(0);
            }
        } else if (productTypeId.equals("4")) {
            // 鞋部详情
            if (shoe_atr_1.equals("/双")) {
                sp_shoe_unit.setSelection(0);
            } else {
                sp_shoe_unit.setSelection(1);
            }
            // Any type other than "未设置" or "大底" selects position 2.
            if (shoe_atr_2.equals("未设置")) {
                sp_shoe_type.setSelection(0);
            } else if (shoe_atr_2.equals("大底")) {
                sp_shoe_type.setSelection(1);
            } else {
                sp_shoe_type.setSelection(2);
            }
            tv_shoe_cz.setText(shoe_atr_3);
            tv_shoe_gy.setText(shoe_atr_4);
            et_size_min.setText(shoe_atr_5);

            et_size_max.setText(shoe_atr_6);
            // Any size system other than "国际码" or "欧码" selects position 2.
            if (shoe_atr_7.equals("国际码")) {
                sp_shoe_size.setSelection(0);
            } else if (shoe_atr_7.equals("欧码")) {
                sp_shoe_size.setSelection(1);
            } else {
                sp_shoe_size.setSelection(2);
            }
            tv_shoe_style.setText(shoe_atr_8);
            tv_shoe_gn.setText(shoe_atr_9);

            et_shoe_atr10.setText(shoe_atr10);
            et_shoe_atr11.setText(shoe_atr11);
            et_shoe_atr12.setText(shoe_atr12);
            et_shoe_atr13.setText(shoe_atr13);
            et_shoe_atr14.setText(shoe_atr14);

            if (shoe_atr15.equals("mm")) {
                sp_shoe_atr15.setSelection(0);
            } else {
                sp_shoe_atr15.setSelection(1);
            }
        } else if (productTypeId.equals("5")) {
            if (type5_atr_1.equals("/码")) {
                sp_type5_atr1.setSelection(0);
            } else if (type5_atr_1.equals("/米")) {
                sp_type5_atr1.setSelection(1);
            } else {
                sp_type5_atr1.setSelection(2);
            }
            tv_type5_atr2.setText(type5_atr_2);
            et_type5_atr3.setText(type5_atr_3);
            if (type5_atr_4.equals("mm")) {
                sp_type5_atr4.setSelection(0);
            }
            et_type5_atr5.setText(type5_atr_5);

            // An unmatched length unit falls through to position 3.
            if (type5_atr_6.equals("码")) {
                sp_type5_atr6.setSelection(0);
            } else if (type5_atr_6.equals("米")) {
                sp_type5_atr6.setSelection(1);
            } else if (type5_atr_6.equals("尺")) {
                sp_type5_atr6.setSelection(2);
            } else {
                sp_type5_atr6.setSelection(3);
            }
            et_type5_atr7.setText(type5_atr_7);
            if (type5_atr_8.equals("码")) {
                sp_type5_atr8.setSelection(0);
            } else if (type5_atr_8.equals("米")) {
                sp_type5_atr8.setSelection(1);
            } else if (type5_atr_8.equals("尺")) {
                sp_type5_atr8.setSelection(2);
            } else {
                sp_type5_atr8.setSelection(3);
            }
        } else if (productTypeId.equals("6")) {
            if (type6_atr_1.equals("/码")) {
                sp_type6_atr1.setSelection(0);
            } else if (type6_atr_1.equals("/米")) {
                sp_type6_atr1.setSelection(1);
            } else {
                sp_type6_atr1.setSelection(2);
            }
            tv_type6_atr2.setText(type6_atr_2);
            tv_type6_atr3.setText(type6_atr_3);
            et_type6_atr4.setText(type6_atr_4);
            if (type6_atr_5.equals("mm")) {
                sp_type6_atr5.setSelection(0);
            }
            et_type6_atr6.setText(type6_atr_6);

            if (type6_atr_7.equals("码")) {
                sp_type6_atr7.setSelection(0);
            } else if (type6_atr_7.equals("米")) {
                sp_type6_atr7.setSelection(1);
            } else if (type6_atr_7.equals("尺")) {
                sp_type6_atr7.setSelection(2);
            } else {
                sp_type6_atr7.setSelection(3);
            }
            et_type6_atr8.setText(type6_atr_8);
            if (type6_atr_9.equals("码")) {
                sp_type6_atr9.setSelection(0);
            } else if (type6_atr_9.equals("米")) {
                sp_type6_atr9.setSelection(1);
            } else if (type6_atr_9.equals("尺")) {
                sp_type6_atr9.setSelection(2);
            } else {
                sp_type6_atr9.setSelection(3);
            }
        } else if (productTypeId.equals("7")) {
            if (type7_atr_1.equals("/双")) {
                sp_type7_atr1.setSelection(0);
            } else {
                sp_type7_atr1.setSelection(1);
            }
            et_type7_atr2.setText(type7_atr_2);
            et_type7_atr3.setText(type7_atr_3);
            tv_type7_atr4.setText(type7_atr_4);
            tv_type7_atr5.setText(type7_atr_5);
            et_type7_atr6.setText(type7_atr_6);
            et_type7_atr7.setText(type7_atr_7);
            if (type7_atr_8.equals("国际码")) {
                sp_type7_atr8.setSelection(0);
            } else if (type7_atr_8.equals("欧码")) {
                sp_type7_atr8.setSelection(1);
            } else {
                sp_type7_atr8.setSelection(2);
            }
        } else if (productTypeId.equals("8")) {
            // 纸箱详情
            if (box_atr_1.equals("/个")) {
                // Only "/个" sets a selection. Any other unit leaves the spinner unchanged.
                sp_box_atr1.setSelection(0);
            }
            tv_box_atr2.setText(box_atr_2);
            et_box_atr3.setText(box_atr_3);
            et_box_atr4.setText(box_atr_4);
            et_box_atr5.setText(box_atr_5);
            et_box_atr6.setText(box_atr_6);
            et_box_atr7.setText(box_atr_7);
            if (box_atr_8.equals("cm")) {
                sp_box_atr8.setSelection(0);
            } else {
                sp_box_atr8.setSelection(1);
            }
            et_box_atr9.setText(box_atr_9);

            // Any unit other than "寸" selects position 1.
            if (box_atr_10.equals("寸")) {
                sp_box_atr10.setSelection(0);
            } else {
                sp_box_atr10.setSelection(1);
            }

        } else if (productTypeId.equals("999")) {
            // 其他详情
            String atr = other_atr1.replace("/","");
            et_other_atr1.setText(atr);
        }

        // The loading dialog is closed only after every field is bound, so it stays up while the
        // fields are filled.
        load.dismiss();
    }

}
