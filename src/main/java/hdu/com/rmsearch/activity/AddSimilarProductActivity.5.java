package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.ColorPickerDialog2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;

public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "-------------AddSimilarProductActivity---------------";

    private LinearLayout ll_atr_1,ll_atr_2,ll_atr_3,ll_atr_4,ll_atr_5,ll_atr_6,ll_atr_7,ll_atr_8,ll_clean,ll_set;
    private ImageView pro_atr,pro1,pro2,pro3,pro4,pro5,add_vd, delete_pro1,delete_pro2,delete_pro3,delete_pro4,delete_pro5;
    private RelativeLayout rl_play;
    private EditText et_proName,et_proNumber,et_proPrice,et_proZf,et_proThickness,et_proHardness,et_proThickness2,et_proZf2,et_proHardness2,et_profile;
    private TextView tv_mst;

    /**
     * Null until assigned. The other image URLs start as "" and are reset to "".
     */
    private String img1Url;

    private String content;

    private String path;

    /**
     * The add button stops with a toast while this is false. Deleting the main image sets it back
     * to false.
     */
    private boolean proPt1 = false;

    private JSONObject attribute = new JSONObject();

    /**
     * mRgb is empty when no color is set; clean_btn puts it back to "".
     */
    private String mRgb = "", fileType, proName, profile, proNumber, proPrice;
    /**
     * True means the attribute panel is closed, so the next pro_atr click opens it. Each click
     * flips it.
     */
    private boolean aBoolean = true;
    private int mColor = 0;

    private String img2Url = "", img3Url = "", img4Url = "", img5Url = "";
    private String videoUrl = "";
    /**
     * Holds the labL, labA and labB keys that clean_btn removes.
     */
    private JSONObject parameter = new JSONObject();

    /**
     * Picks which attribute panel opens. Only "1" to "8" show a panel; any other value, including
     * the initial empty string, keeps all eight hidden.
     */
    private String productTypeId = "";

    /**
     * Each picker case replaces this with Arrays.asList, a fixed-size list: add or remove on it
     * throws UnsupportedOperationException, while set still works.
     */
    private List<String> data = new ArrayList<>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_video:
                rl_play.setVisibility(View.GONE);
                add_vd.setVisibility(View.VISIBLE);
                // Reset to "" rather than null, the same as the other cleared URLs.
                videoUrl = "";
                break;
            // gyPop() is called without setting content or data here.
            case R.id.ll_wj_gy:{
                SoftKeyboardUtil.hideSoftKeyboard(this);
                gyPop();
                break;
            }
            case R.id.ll_wj_cz:{
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Each picker case sets content (the title) and data (the options) before calling
                // pop(), which takes no arguments. Keep that order when adding a case.
                content = "选择材质";
                // Every option list starts with "未设置" (not set), so the first entry always means
                // no value.
                data = Arrays.asList("未设置", "铜", "铁", "铝", "锌合金", "不绣钢");
                pop();

                break;
            }

            case R.id.add_btn:
                proName = et_proName.getText().toString().trim();
                proNumber = et_proNumber.getText().toString().trim();
                // A blank price is sent as "0". The text is not parsed, so any non-blank input is
                // kept as typed: "  " becomes "0" and " 12.5 " becomes "12.5".
                if (et_proPrice.getText().toString().trim().equals("")) {
                    proPrice = "0";
                } else {
                    proPrice = et_proPrice.getText().toString().trim();
                }
                profile = et_profile.getText().toString().trim();
                // Checks run in order, name first and then main image, so only one toast appears
                // per click. my_dialog() runs only when both pass.
                if (TextUtils.isEmpty(proName)) {
                    ToastUtils.showShortToastCenter(this, "请输入产品名称");
                } else if (!proPt1) {
                    ToastUtils.showShortToastCenter(this, "请上传产品主图");
                } else {
                    my_dialog();
                }

                // Printed on every add click, whether or not validation passed.
                System.out.println(TAG + attribute);

                break;
            // Unlike productClick, this also covers the three "2" fields; et_profile is left
            // focusable in both.
            case R.id.add_video:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Each field is made non-focusable before its focus is cleared, so the cleared
                // focus cannot settle on one of these fields and bring the keyboard back. This
                // handler does not make them focusable again.
                et_proName.setFocusable(false);
                et_proName.clearFocus();
                et_proNumber.setFocusable(false);
                et_proNumber.clearFocus();
                et_proPrice.setFocusable(false);
                et_proPrice.clearFocus();
                et_proThickness.setFocusable(false);
                et_proThickness.clearFocus();
                et_proHardness.setFocusable(false);
                et_proHardness.clearFocus();
                et_proZf.setFocusable(false);
                et_proZf.clearFocus();
                et_proThickness2.setFocusable(false);
                et_proThickness2.clearFocus();
                et_proHardness2.setFocusable(false);
                et_proHardness2.clearFocus();
                et_proZf2.setFocusable(false);
                et_proZf2.clearFocus();

                // fileType records which slot the chosen file belongs to. It is set before the
                // chooser opens.
                fileType = "video";
                choseVideo();
                break;
            case R.id.pro_atr:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                if (aBoolean) {
                    pro_atr.setImageResource(R.mipmap.atr_close);
                    aBoolean = false;
                    // At most one of ll_atr_1 to ll_atr_8 is visible at a time. Every branch sets
                    // all eight, so a panel left open from another type is hidden too.
                    if (productTypeId.equals("1")){
                        ll_atr_1.setVisibility(View.VISIBLE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }else if (productTypeId.equals("2")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.VISIBLE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }else if (productTypeId.equals("3")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.VISIBLE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }else if (productTypeId.equals("4")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.VISIBLE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }else if (productTypeId.equals("5")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.VISIBLE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }else if (productTypeId.equals("6")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.VISIBLE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }else if (productTypeId.equals("7")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.VISIBLE);
                        ll_atr_8.setVisibility(View.GONE);
                    }else if (productTypeId.equals("8")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.VISIBLE);
                    }else {
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }

                } else {
                    // Closing hides all eight panels whatever the product type.
                    pro_atr.setImageResource(R.mipmap.atr_open);
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    aBoolean = true;
                }
                break;
            case R.id.ll_cz:{
                SoftKeyboardUtil.hideSoftKeyboard(this);
                fixedPicker();

                break;
            }
            case R.id.ll_gy:{
                SoftKeyboardUtil.hideSoftKeyboard(this);
                choseWorkmanShip();
                break;
            }
            case R.id.view_color:
            case R.id.color_btn:
                // Opens with mColor as the starting color, which is 0 unless assigned elsewhere.
                new ColorPickerDialog2.Builder(this, mColor)
                        .setHexValueEnabled(true)
                        .setOnColorPickedListener((color, colorHex) -> {
                        })
                        .build()
                        .show();
                break;

            // Reverses the color selection: the set row comes back, the clean row hides, and mRgb
            // and the three lab keys are dropped together.
            case R.id.clean_btn:
                ll_set.setVisibility(View.VISIBLE);
                ll_clean.setVisibility(View.GONE);
                mRgb = "";
                // JSONObject.remove returns null for a missing key, so clearing twice, or before
                // any color was set, does not throw.
                parameter.remove("labL");
                parameter.remove("labA");
                parameter.remove("labB");
                break;
            // path is passed unchanged and is null until assigned.
            case R.id.play:
                Intent intent = new Intent(this, PlayMovieActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;

            case R.id.ll_box_type://包类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择款式";
                data = Arrays.asList("未设置", "公文包", "手包", "钱包", "斜跨包", "胸包", "旅行包", "背包", "腰包");
                pop();
                break;
            case R.id.ll_shoe_gn:
            // Two view ids share this list, so both open the same function options.
            case R.id.ll_type7_atr5: {//功能
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择功能";
                data = Arrays.asList("未设置", "按摩", "防滑", "减震", "抗静电", "耐油", "轻便", "透明", "透气", "增高", "其它");
                pop();
                break;
            }
            case R.id.ll_shoe_style:
            // Two view ids share this list, so both open the same style options.
            case R.id.ll_type7_atr4: {//风格
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择风格";
                data = Arrays.asList("未设置", "正装鞋", "时装鞋", "高跟鞋", "运动鞋", "商务鞋", "时尚潮鞋", "滑板鞋", "马丁靴", "凉鞋/拖鞋", "豆豆鞋", "拉线鞋", "雪地靴", "其它");
                pop();
                break;
            }
            case R.id.ll_shoe_cz: {//材质
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "爆米花", "二次发泡（XQR）", "二次MD", "聚氨酯（PU）", "气垫",
                        "轻质发泡（QRB）", "橡胶（RB）", "橡胶发泡（TCR）", "EVA", "PVC", "TPR", "TPU", "TR",
                        "TRB", "TPU+PU", "橡胶（RB） + 发泡", "二次MD + TPR + 气垫", "其它"};
                content = "选择材质";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_shoe_gy: {//工艺
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "擦色", "车翻（车线）", "渡色", "喷漆", "水转印", "贴沿条", "围边", "组合", "其它"};
                content = "选择工艺";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type2_atr2: {//底基类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "佳积布", "弹力布", "无纺布", "超细纤维", "其它"};
                content = "选择底基类型";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type2_atr3: {//工艺类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "喷色", "贴膜", "压花", "印花", "其它"};
                content = "选择工艺类型";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type2_atr4: {//风格类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "幻彩", "亮面", "镭射", "磨砂", "哑光", "其它"};
                content = "选择风格类型";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type2_atr5: {//产品功能
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "防水", "抗菌", "透气", "吸水", "耐变黄", "其它"};
                content = "选择产品功能";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type5_atr2: {//材质类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "网布", "编织布", "弹力布", "亮片布", "沙丁布", "其它"};
                content = "选择材质类型";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type6_atr2: {//材质类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "麻", "纸", "线", "超纤", "涤纶", "木皮", "皮革", "拉菲草", "玛特草", "PP", "PET", "PU革", "PVC", "其它"};
                content = "选择材质类型";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type6_atr3: {//编织类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                String[] strings = new String[]{"未设置", "十字", "线编", "手工编织", "机器编织", "半手工编织", "其它"};
                content = "选择编织类型";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            // Only the main image also resets proPt1 and shows tv_mst again, so the product cannot
            // be submitted until a new main image is chosen.
            case R.id.delete_img1:
                pro1.setImageResource(R.mipmap.photo02);
                delete_pro1.setVisibility(View.GONE);
                img1Url = "";
                proPt1 = false;
                tv_mst.setVisibility(View.VISIBLE);
                break;
            case R.id.delete_img2:
                pro2.setImageResource(R.mipmap.photo02);
                delete_pro2.setVisibility(View.GONE);
                img2Url = "";
                break;
            case R.id.delete_img3:
                pro3.setImageResource(R.mipmap.photo02);
                delete_pro3.setVisibility(View.GONE);
                img3Url = "";
                break;
            case R.id.delete_img4:
                pro4.setImageResource(R.mipmap.photo02);
                delete_pro4.setVisibility(View.GONE);
                img4Url = "";
                break;
            case R.id.delete_img5:
                pro5.setImageResource(R.mipmap.photo02);
                delete_pro5.setVisibility(View.GONE);
                img5Url = "";
                break;
        }

    }

    /**
     * Handles taps on the five image slots. Only the first six text fields lose focus here.
     */
    public void productClick(View view) {
        switch (view.getId()) {
            case R.id.ig_pro1:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                et_proName.setFocusable(false);
                et_proName.clearFocus();
                et_proNumber.setFocusable(false);
                et_proNumber.clearFocus();
                et_proPrice.setFocusable(false);
                et_proPrice.clearFocus();
                et_proThickness.setFocusable(false);
                et_proThickness.clearFocus();
                et_proHardness.setFocusable(false);
                et_proHardness.clearFocus();
                et_proZf.setFocusable(false);
                et_proZf.clearFocus();
                // Same pattern as add_video, for image slots img1 to img5. fileType is set before
                // setImg() so the chosen picture goes to the slot that was tapped.
                fileType = "img1";
                setImg();
                break;
            case R.id.ig_pro2:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                et_proName.setFocusable(false);
                et_proName.clearFocus();
                et_proNumber.setFocusable(false);
                et_proNumber.clearFocus();
                et_proPrice.setFocusable(false);
                et_proPrice.clearFocus();
                et_proThickness.setFocusable(false);
                et_proThickness.clearFocus();
                et_proHardness.setFocusable(false);
                et_proHardness.clearFocus();
                et_proZf.setFocusable(false);
                et_proZf.clearFocus();
                fileType = "img2";
                setImg();

                break;
            case R.id.ig_pro3:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                et_proName.setFocusable(false);
                et_proName.clearFocus();
                et_proNumber.setFocusable(false);
                et_proNumber.clearFocus();
                et_proPrice.setFocusable(false);
                et_proPrice.clearFocus();
                et_proThickness.setFocusable(false);
                et_proThickness.clearFocus();
                et_proHardness.setFocusable(false);
                et_proHardness.clearFocus();
                et_proZf.setFocusable(false);
                et_proZf.clearFocus();
                fileType = "img3";
                setImg();
                break;
            case R.id.ig_pro4:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                et_proName.setFocusable(false);
                et_proName.clearFocus();
                et_proNumber.setFocusable(false);
                et_proNumber.clearFocus();
                et_proPrice.setFocusable(false);
                et_proPrice.clearFocus();
                et_proThickness.setFocusable(false);
                et_proThickness.clearFocus();
                et_proHardness.setFocusable(false);
                et_proHardness.clearFocus();
                et_proZf.setFocusable(false);
                et_proZf.clearFocus();
                fileType = "img4";
                setImg();
                break;
            case R.id.ig_pro5:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                et_proName.setFocusable(false);
                et_proName.clearFocus();
                et_proNumber.setFocusable(false);
                et_proNumber.clearFocus();
                et_proPrice.setFocusable(false);
                et_proPrice.clearFocus();
                et_proThickness.setFocusable(false);
                et_proThickness.clearFocus();
                et_proHardness.setFocusable(false);
                et_proHardness.clearFocus();
                et_proZf.setFocusable(false);
                et_proZf.clearFocus();
                fileType = "img5";
                setImg();
                break;
        }

    }

}
