/*
 * Runs the form screen that creates one product. The user picks a product type from a list the
 * server sends, fills in the common fields and that type's attribute panel, uploads up to five
 * images and one video, and submits it all as one JSON request. Network and worker threads never
 * touch views; they store results in shared fields (uploadUrl, sortArray, msg, the img*Url
 * strings) and send a numbered message to handler, which applies them on the main thread. fileType
 * ties an image or video slot tap to the later upload, the URL field that upload writes and the
 * slot that gets refreshed. productTypeId chooses the visible unit control, the attribute panel
 * and the attributeValueN keys that addProduct sends.
 */
package hdu.com.rmsearch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.MultiWheelPickerBuilder;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.MultiWheelSelectListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.MultiWheelPickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hw.videoprocessor.VideoProcessor;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.bean.CodeTable;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.crop.CropImageActivity;
import hdu.com.rmsearch.http.CountingRequestBody;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.DecimalInputTextWatcher;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil2;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.PhotoPopupWindow;
import hdu.com.rmsearch.utils.PhotoPopupWindow2;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.utils.UtilsColor;
import hdu.com.rmsearch.view.ColorPickerDialog2;
import hdu.com.rmsearch.view.ProAtrPopWindow;
import hdu.com.rmsearch.view.UpdatePopWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class AddProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix for the console prints of the submit payload and the submit response; it is not
     * passed to Log.
     */
    private String TAG = "-------------AddProductActivity---------------";
    /**
     * Progress dialog for file uploads. The onUploading callbacks feed it a 0 to 100 percentage
     * through setDa, and handler cases 1, 3 and 7 close it.
     */
    LoadingUtil mLoad;
    /**
     * path holds the local file path of the recorded or picked video; compression, upload and the
     * play button all use it. mSwitch is copied from a gallery image result and passed on to the
     * crop screen.
     */
    private String path,mSwitch = "";
    /**
     * Code and message of the latest server reply. msg is written on OkHttp threads by both
     * uploadImg and the submit callback, and handler cases 2 and 4 show it, so the toast shows
     * whichever reply wrote last.
     */
    private String code,msg;
    private boolean video = false;
    /**
     * True while the attribute panel is collapsed. The pro_atr tap opens the panel for
     * productTypeId and sets it false, the next tap hides every panel and sets it true, and a tap
     * on a type tag resets it to true.
     */
    private boolean aBoolean = true;
    /**
     * Set true by handler case 1 once the main image (fileType "img1") has uploaded and is shown,
     * and cleared by that slot's delete icon. The submit button refuses to go on while it is
     * false.
     */
    private boolean proPt1 = false;
    private boolean proPt2 = false;
    private boolean proPt3 = true;
    private boolean proPt4 = true;
    /**
     * Top-level Y/N flags sent as openSearchFlag and shortageFlag. They keep these starting values
     * until the user changes the rg_search or rg_q radio group.
     */
    private String openSearchFlag = "Y";
    private String shortageFlag = "N";
    /**
     * mRgb is the RGB text of the picked color, or empty when no color is set or the color was
     * cleared. productTypeId is the selected type id as text, "1" to "8" or "999". It is compared
     * as a string everywhere, restored from preferences in bindTypeData and saved again after a
     * successful submit.
     */
    private String mRgb = "",productTypeId = "";
    private LinearLayout ll_box_type, ll_wj_cz, ll_wj_gy, ll_cz, ll_gy,ll_set,ll_clean, ll_profile, ll_type2_atr2, ll_type2_atr3, ll_type2_atr4, ll_type2_atr5, ll_type5_atr2, ll_type6_atr2, ll_type6_atr3, ll_type7_atr4, ll_type7_atr5, ll_shoe_cz,
            ll_shoe_gn, ll_shoe_gy, ll_shoe_style;
    private LinearLayout ll_atr_1, ll_atr_2, ll_atr_3, ll_atr_4,ll_atr_5,ll_atr_6,ll_atr_7,ll_atr_8;
    private RelativeLayout rl_other;
    private Spinner sp_shoe_size, sp_shoe_type, sp_grade, sp_scale,sp_skin_unit,sp_wj_unit,sp_shoe_unit,sp_box_atr1, sp_currency, sp_shoe_atr15,sp_box_atr8,sp_box_atr10,
            sp_wj_atr7,sp_wj_atr9,sp_wj_atr11,sp_type2_atr1,sp_type2_atr7,sp_type2_atr10,sp_type5_atr1,sp_type5_atr4,sp_type5_atr6,sp_type5_atr8,sp_type6_atr5,sp_type6_atr7,sp_type6_atr9,sp_type6_atr1,sp_type7_atr1,sp_type7_atr8;
    private EditText et_size_min, et_size_max, et_shoe_atr10, et_shoe_atr11, et_shoe_atr12, et_shoe_atr13, et_shoe_atr14,et_type2_atr6,et_type2_atr8,et_type2_atr9,et_type5_atr3,et_type5_atr5,et_type5_atr7,et_type6_atr4,et_type6_atr6,et_type6_atr8,et_type7_atr2,et_type7_atr3,et_type7_atr6,et_type7_atr7,et_box_atr3,et_box_atr4,et_box_atr5,et_box_atr6,et_box_atr7,et_box_atr9,et_other_atr1;
    private EditText et_wj_atr4,et_wj_atr5,et_wj_atr6,et_wj_atr8,et_wj_atr10,et_wj_atr12,et_pro_color;
    private TextView tv_skin, tv_workmanship, tv_mst, tv_shoe_gy, tv_shoe_cz, tv_shoe_style,tv_shoe_gn, tv_type,tv_wj_atr2,tv_wj_atr3,tv_type2_atr2,tv_type2_atr3,tv_type2_atr4,tv_type2_atr5,tv_type5_atr2,tv_type6_atr2,tv_type6_atr3,tv_type7_atr5,tv_type7_atr4,tv_box_atr2;
    private ImageView delete_pro1, delete_pro2, delete_pro3, delete_pro4,delete_pro5, setColor;
    private Button cleanColor;
    private View view;
    private String shoe_atr10, shoe_atr11, shoe_atr12, shoe_atr13, shoe_atr14;
    private ImageView pro1, pro2, pro3, pro4,pro5, add_vd, play,vdPhoto,delete_video,pro_atr;
    private EditText et_proName, et_proNumber, et_proThickness, et_proHardness, et_profile,et_proPrice,et_proZf,et_proZf2,et_proThickness2,et_proHardness2;
    private RelativeLayout rl_play;
    private RadioGroup rg_f, rg_h,rg_g,rg_search,rg_q;
    private Button btnAdd;
    private int mColor;
    private String fileType, proName, proNumber, proPrice,profile, img1Url = "", img2Url = "", img3Url = "",img4Url = "",img5Url = "",videoUrl = ""; // img1Url主图
    /**
     * jsonObject lives as long as the screen and is never cleared. jsonObject also receives Lab
     * values from the color receiver. attribute is rebuilt on every submit.
     */
    private JSONObject jsonObject = new JSONObject(), attribute = new JSONObject();
    private List<View> viewList = new ArrayList<>();
    /**
     * Holds one map per product-type record, with keys productTypeId, productTypeName and
     * typeDescribe. Handler case 5 fills it in the same order as nameList, so one tag position
     * indexes both lists.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();
    /**
     * sortArray holds the raw type records that getTypeList stores before it sends message 5.
     * jsonArray is the list that handler case 8 appends to listUrl.
     */
    private JSONArray sortArray,jsonArray;
    private TagFlowLayout typeFl;
    private TagAdapter mAdapter;
    private List<String> nameList = new ArrayList<>();
    /**
     * Option list for the next ProAtrPopWindow. Each option row in onClick replaces it with a
     * fixed list, whose first entry is the not-set label, before it calls pop().
     */
    private List<String> data = new ArrayList<>();
    /**
     * content is the popup title, and handler case 6 also uses it to decide which TextView gets
     * the chosen option. The title strings in onClick and in case 6 must therefore stay identical.
     * p_atr_2 gets the material path text from fixedPicker.
     */
    private String content, p_atr_2; // 属性2的值 皮的名称
    /**
     * Type 1 attribute values. p_atr_1 and p_atr_13 start with the same text that position 0 of
     * sp_skin_unit and sp_scale assigns, so a submit carries a unit even before either spinner
     * reports a selection.
     */
    private String p_atr_1 = "/平方英尺"; // 对应属性1
    private String p_atr_8;
    /**
     * These three start as "Y" and follow the rg_f, rg_h and rg_g radio groups. addProduct sends
     * them as attributeValue9 to attributeValue11 for type 1 only.
     */
    private String p_atr_9 = "Y";
    private String p_atr_10 = "Y";
    private String p_atr_11 = "Y";
    private String p_atr_13 = "平方英尺/张";
    /**
     * uploadUrl is the URL from the latest successful upload. uploadImg writes it on an OkHttp
     * thread, and handler cases 1 and 3 read it to load the thumbnail. p_atr_7 gets the
     * workmanship picker text and becomes attributeValue7 for type 1.
     */
    private String p_atr_3,p_atr_7,p_atr_12,p_atr_14,p_atr_15,p_atr_16,uploadUrl;
    private String atr_5;
    private String labL,labA,labB;
    /**
     * mPopWindow serves only the hardware workmanship row through gyPop. popWindow is the shared
     * option list that pop() opens and closePop() dismisses.
     */
    private UpdatePopWindow mPopWindow;
    private ProAtrPopWindow popWindow;
    private String fromActivity;
    private Uri imageUri,cropImageUri;
    /**
     * Unit fields for types 2, 5, 6 and 7. Each non-empty default equals the text its spinner
     * assigns at position 0, for example type2_atr_10 starts as "/米", which is what sp_type2_atr10
     * assigns at position 0.
     */
    private String type2_atr_1 = "/米",type2_atr_2 = "",type2_atr_3 = "",type2_atr_4 = "",type2_atr_5 = "",type2_atr_6 = "",type2_atr_7 = "mm",type2_atr_8 = "",type2_atr_9 = "",type2_atr_10 = "/米";
    private String type5_atr_1 = "/码",type5_atr_2 = "",type5_atr_3 = "",type5_atr_4 = "mm",type5_atr_5 = "",type5_atr_6 = "码",type5_atr_7 = "",type5_atr_8 = "码";
    private String type6_atr_1 = "/码",type6_atr_2 = "",type6_atr_3 = "",type6_atr_4 = "",type6_atr_5 = "mm",type6_atr_6 = "",type6_atr_7 = "码",type6_atr_8 = "",type6_atr_9 = "码";
    private String type7_atr_1 = "/双",type7_atr_2 = "",type7_atr_3 = "",type7_atr_4 = "",type7_atr_5 = "mm",type7_atr_6 = "",type7_atr_7 = "", type7_atr_8 = "国际码";
    /**
     * Shoe and hardware unit fields. Here too each default equals the position 0 text of its
     * spinner, such as shoe_atr_7 and sp_shoe_size, or wj_atr_11 and sp_wj_atr11.
     */
    private String shoe_atr_1 = "/双",shoe_atr_2 = "未设置",shoe_atr_3 = "",shoe_atr_4 = "",shoe_atr_5 = "",shoe_atr_6 = "",shoe_atr_7 = "国际码",shoe_atr_8 = "",shoe_atr_9 = "",shoe_atr15 ="mm"; // 鞋靴
    private String wj_atr_1 = "/个",wj_atr_2 = "",wj_atr_3 = "",wj_atr_4 = "",wj_atr_5 = "",wj_atr_6 = "",wj_atr_7 = "mm",wj_atr_8 = "",wj_atr_9 = "mm",wj_atr_10 = "mm",wj_atr_11 = "g"; // 五金
    /**
     * Bag unit fields, with defaults equal to the position 0 text of sp_box_atr1, sp_box_atr8 and
     * sp_box_atr10.
     */
    private String box_atr_1 = "/个",box_atr_2 = "",box_atr_3 = "",box_atr_4 = "",box_atr_5 = "",box_atr_6 = "",box_atr_7 = "",box_atr_8 = "cm",box_atr_9 = "",box_atr_10 = "寸";
    /**
     * currency has no default. Only the sp_currency listener sets it, and addProduct sends it as
     * valuationCurrency.
     */
    private String currency,other_atr1 = "";
    /**
     * Dialog for the product submit. addProduct shows it, and handler cases 2 and 4 or the submit
     * failure callback close it.
     */
    private LoadingDialogUtil load;
    private UserPermissionsPopupWindow permissionsPopupWindow;
    private List<String> list=new ArrayList<>();
    private List<String> listUrl=new ArrayList<>();
    private PhotoPopupWindow  mPhotoPopupWindow;
    private PhotoPopupWindow2  mPhotoPopupWindow2;
    /**
     * Built by fixedPicker on first use and reused on every later opening.
     */
    MultiWheelPickerView<CodeTable> fixedPickerView;
    /**
     * Three parallel levels for the workmanship picker, filled once by initJsonData.
     * options2Items.get(i) lists the second-level names under options1Items.get(i).
     * options3Items.get(i).get(j) lists the third level under that pair.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private AddProductActivity.AddProductColorReceiver mReceiver;
    /**
     * Dialog shown while a large video is compressed. Handler case 9 closes it and shows mLoad
     * when the upload starts.
     */
    private LoadingDialogUtil2 load2;

    /**
     * Request codes checked in onActivityResult: 0xa0 is 160 and 0xa3 is 163. The recorder result
     * uses the literal 7 instead of a constant.
     */
    static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    static final int CODE_VIDEO_REQUEST = 0xa3;

    private Bitmap bitmap;
    private File fileCropUri;
    private File fileUri;
    /**
     * Binds the views and wires the click, touch, radio and spinner listeners. Then, in this
     * order, it loads the workmanship tree, starts the type list request and registers the color
     * receiver. The type tags, the type description and the unit spinner for the saved type appear
     * only once getTypeList's reply reaches handler case 5, so no code here may rely on sortList
     * or nameList being filled.
     */
    @Override
    protected void main(){
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("新增产品");
        // Three separate loaders. load covers the submit, load2 covers video compression and mLoad
        // shows upload progress, and each is closed by its own handler cases.
        load = new LoadingDialogUtil(this);
        load2 = new LoadingDialogUtil2(this);
        mLoad  = new LoadingUtil(this);
        ll_profile = findViewById(R.id.ll_profile);
        ll_profile.setVisibility(View.VISIBLE);
        add_vd = findViewById(R.id.add_video);
        tv_type = findViewById(R.id.tv_type);
        vdPhoto = findViewById(R.id.img_video);
        rl_play = findViewById(R.id.rl_play);
        play = findViewById(R.id.play);
        pro1 = findViewById(R.id.ig_pro1);
        pro2 = findViewById(R.id.ig_pro2);
        pro3 = findViewById(R.id.ig_pro3);
        pro4 = findViewById(R.id.ig_pro4);
        pro5 = findViewById(R.id.ig_pro5);
        delete_pro1 = findViewById(R.id.delete_img1);
        delete_pro2 = findViewById(R.id.delete_img2);
        delete_pro3 = findViewById(R.id.delete_img3);
        delete_pro4 = findViewById(R.id.delete_img4);
        delete_pro5 = findViewById(R.id.delete_img5);
        delete_video = findViewById(R.id.delete_video);
        et_pro_color = findViewById(R.id.et_pro_color);
        et_other_atr1 = findViewById(R.id.et_other_atr1);
        // Delete icons and the other views below share onClick, which tells them apart by view id.
        delete_pro1.setOnClickListener(this);
        delete_pro2.setOnClickListener(this);
        delete_pro3.setOnClickListener(this);
        delete_pro4.setOnClickListener(this);
        delete_pro5.setOnClickListener(this);
        delete_video.setOnClickListener(this);
        btnAdd = findViewById(R.id.add_btn);
        tv_workmanship = findViewById(R.id.tv_workmanship);
        tv_skin = findViewById(R.id.tv_skin);
        view = findViewById(R.id.view_color);
        ll_set = findViewById(R.id.ll_set);
        ll_clean = findViewById(R.id.ll_clean);
        setColor = findViewById(R.id.color_btn);
        cleanColor = findViewById(R.id.clean_btn);
        typeFl = findViewById(R.id.flowlayout);
        ll_atr_1 = findViewById(R.id.ll_atr_1);
        ll_atr_2 = findViewById(R.id.ll_atr_2);
        ll_atr_3 = findViewById(R.id.ll_atr_3);
        ll_atr_4 = findViewById(R.id.ll_atr_4);
        ll_atr_5 = findViewById(R.id.ll_atr_5);
        ll_atr_6 = findViewById(R.id.ll_atr_6);
        ll_atr_7 = findViewById(R.id.ll_atr_7);
        ll_atr_8 = findViewById(R.id.ll_atr_8);
        pro_atr = findViewById(R.id.pro_atr);
        ll_gy = findViewById(R.id.ll_gy);
        ll_cz = findViewById(R.id.ll_cz);
        tv_mst = findViewById(R.id.tv_mst);
        tv_shoe_gy = findViewById(R.id.tv_shoe_atr4);
        tv_shoe_cz = findViewById(R.id.tv_shoe_atr3);
        tv_shoe_style =findViewById(R.id.tv_shoe_atr8);
        tv_shoe_gn = findViewById(R.id.tv_shoe_atr9);
        ll_shoe_gy = findViewById(R.id.ll_shoe_gy);
        ll_shoe_cz = findViewById(R.id.ll_shoe_cz);
        ll_shoe_style = findViewById(R.id.ll_shoe_style);
        ll_shoe_gn = findViewById(R.id.ll_shoe_gn);
        sp_shoe_size = findViewById(R.id.sp_shoe_atr7);
        sp_shoe_type = findViewById(R.id.sp_shoe_atr2);
        et_size_min = findViewById(R.id.et_shoe_atr5);
        et_size_max = findViewById(R.id.et_shoe_atr6);
        et_shoe_atr10 = findViewById(R.id.et_type4_atr10);
        et_shoe_atr11 = findViewById(R.id.et_type4_atr11);
        et_shoe_atr12 = findViewById(R.id.et_type4_atr12);
        et_shoe_atr13 = findViewById(R.id.et_type4_atr13);
        et_shoe_atr14 = findViewById(R.id.et_type4_atr14);
        sp_shoe_atr15 = findViewById(R.id.sp_type4_atr15);
        ll_shoe_gy.setOnClickListener(this);
        ll_shoe_cz.setOnClickListener(this);
        ll_shoe_style.setOnClickListener(this);
        ll_shoe_gn.setOnClickListener(this);
        view.setOnClickListener(this);
        pro_atr.setOnClickListener(this);
        ll_gy.setOnClickListener(this);
        ll_cz.setOnClickListener(this);
        add_vd.setOnClickListener(this);
        play.setOnClickListener(this);
        vdPhoto.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        ll_profile.setOnClickListener(this);
        setColor.setOnClickListener(this);
        cleanColor.setOnClickListener(this);
        // A missing id extra reads as 0, which is the new-product case: the add-video button
        // shows, the player area hides and path starts empty. Any other id leaves those views as
        // the layout set them.
        int id = getIntent().getIntExtra("id",0);
        // Kept for handler case 4, which opens the product library after a successful submit only
        // when this equals "SupplyFragment".
        fromActivity = getIntent().getStringExtra("fromActivity");
        if (id == 0){
            add_vd.setVisibility(View.VISIBLE);
            rl_play.setVisibility(View.GONE);
            path = "";
        }
        et_proName = findViewById(R.id.et_pro_name);
        et_proNumber = findViewById(R.id.et_pro_number);
        et_proPrice = findViewById(R.id.et_pro_price);
        et_proThickness = findViewById(R.id.et_pro_thickness);
        et_proHardness =  findViewById(R.id.et_pro_hardness);
        et_proZf =  findViewById(R.id.et_pro_zf);
        et_proThickness2 = findViewById(R.id.et_pro_thickness2);
        et_proHardness2 =  findViewById(R.id.et_pro_hardness2);
        et_proZf2 =  findViewById(R.id.et_pro_zf2);
        et_profile = findViewById(R.id.et_profile);
        ll_wj_cz = findViewById(R.id.ll_wj_cz);
        ll_wj_gy = findViewById(R.id.ll_wj_gy);
        et_wj_atr4 = findViewById(R.id.et_wj_atr4);
        et_wj_atr5 = findViewById(R.id.et_wj_atr5);
        et_wj_atr6 = findViewById(R.id.et_wj_atr6);
        et_wj_atr8 = findViewById(R.id.et_wj_atr8);
        et_wj_atr10 = findViewById(R.id.et_wj_atr10);
        et_wj_atr12 = findViewById(R.id.et_wj_atr12);
        sp_wj_atr7 = findViewById(R.id.sp_wj_atr7);
        sp_wj_atr9 = findViewById(R.id.sp_wj_atr9);
        sp_wj_atr11 = findViewById(R.id.sp_wj_atr11);
        tv_wj_atr2 = findViewById(R.id.tv_wj_atr2);
        tv_wj_atr3 = findViewById(R.id.tv_wj_atr3);
        ll_wj_cz.setOnClickListener(this);
        ll_wj_gy.setOnClickListener(this);
        ll_type2_atr2 = findViewById(R.id.ll_type2_atr2);
        ll_type2_atr3 = findViewById(R.id.ll_type2_atr3);
        ll_type2_atr4 = findViewById(R.id.ll_type2_atr4);
        ll_type2_atr5 = findViewById(R.id.ll_type2_atr5);
        et_type2_atr6 = findViewById(R.id.et_type2_atr6);
        et_type2_atr8 = findViewById(R.id.et_type2_atr8);
        et_type2_atr9 = findViewById(R.id.et_type2_atr9);
        sp_type2_atr1 = findViewById(R.id.sp_type2_atr1);
        sp_type2_atr7 = findViewById(R.id.sp_type2_atr7);
        sp_type2_atr10 = findViewById(R.id.sp_type2_atr10);
        tv_type2_atr2 = findViewById(R.id.tv_type2_atr2);
        tv_type2_atr3 = findViewById(R.id.tv_type2_atr3);
        tv_type2_atr4= findViewById(R.id.tv_type2_atr4);
        tv_type2_atr5 = findViewById(R.id.tv_type2_atr5);
        ll_type2_atr2.setOnClickListener(this);
        ll_type2_atr3.setOnClickListener(this);
        ll_type2_atr4.setOnClickListener(this);
        ll_type2_atr5.setOnClickListener(this);
        sp_type5_atr1 = findViewById(R.id.sp_type5_atr1);
        ll_type5_atr2 = findViewById(R.id.ll_type5_atr2);
        et_type5_atr3 = findViewById(R.id.et_type5_atr3);
        et_type5_atr5 = findViewById(R.id.et_type5_atr5);
        et_type5_atr7 = findViewById(R.id.et_type5_atr7);
        tv_type5_atr2 = findViewById(R.id.tv_type5_atr2);
        sp_type5_atr4 = findViewById(R.id.sp_type5_atr4);
        sp_type5_atr6 = findViewById(R.id.sp_type5_atr6);
        sp_type5_atr8 = findViewById(R.id.sp_type5_atr8);
        ll_type5_atr2.setOnClickListener(this);

        sp_type6_atr1 = findViewById(R.id.sp_type6_atr1);
        ll_type6_atr2 = findViewById(R.id.ll_type6_atr2);
        ll_type6_atr3 = findViewById(R.id.ll_type6_atr3);
        et_type6_atr4 = findViewById(R.id.et_type6_atr4);
        et_type5_atr7 = findViewById(R.id.et_type5_atr7);
        et_type6_atr6 = findViewById(R.id.et_type6_atr6);
        et_type6_atr8 = findViewById(R.id.et_type6_atr8);
        sp_type6_atr5  = findViewById(R.id.sp_type6_atr5);
        sp_type6_atr7  = findViewById(R.id.sp_type6_atr7);
        sp_type6_atr9  = findViewById(R.id.sp_type6_atr9);
        tv_type6_atr2 = findViewById(R.id.tv_type6_atr2);
        tv_type6_atr3 = findViewById(R.id.tv_type6_atr3);
        ll_type6_atr2.setOnClickListener(this);
        ll_type6_atr3.setOnClickListener(this);

        sp_type7_atr1 = findViewById(R.id.sp_type7_atr1);
        et_type7_atr2 = findViewById(R.id.et_type7_atr2);
        et_type7_atr3 = findViewById(R.id.et_type7_atr3);
        ll_type7_atr4 = findViewById(R.id.ll_type7_atr4);
        ll_type7_atr5 = findViewById(R.id.ll_type7_atr5);
        tv_type7_atr4 = findViewById(R.id.tv_type7_atr4);
        tv_type7_atr5 = findViewById(R.id.tv_type7_atr5);
        et_type7_atr6 = findViewById(R.id.et_type7_atr6);
        et_type7_atr7 = findViewById(R.id.et_type7_atr7);
        sp_type7_atr8 = findViewById(R.id.sp_type7_atr8);
        ll_type7_atr4.setOnClickListener(this);
        ll_type7_atr5.setOnClickListener(this);

        ll_box_type = findViewById(R.id.ll_box_type);
        et_box_atr3 = findViewById(R.id.et_box_atr3);
        et_box_atr4 = findViewById(R.id.et_box_atr4);
        et_box_atr5 = findViewById(R.id.et_box_atr5);
        et_box_atr6 = findViewById(R.id.et_box_atr6);
        et_box_atr7 = findViewById(R.id.et_box_atr7);
        et_box_atr9 = findViewById(R.id.et_box_atr9);
        sp_box_atr1 = findViewById(R.id.sp_box_atr1);
        sp_box_atr8 = findViewById(R.id.sp_box_atr8);
        sp_box_atr10 = findViewById(R.id.sp_box_atr10);
        tv_box_atr2 = findViewById(R.id.tv_box_atr2);
        ll_box_type.setOnClickListener(this);

        rl_other = findViewById(R.id.rl_other);
        // 产品名称 编号 输入框获取焦点
        et_proName.setOnTouchListener((v,e)->{
            et_proName.requestFocus();
            et_proName.setFocusable(true);
            et_proName.setFocusableInTouchMode(true);
            return false;
        });
        et_proPrice.setOnTouchListener((v,e)->{
            et_proPrice.requestFocus();
            et_proPrice.setFocusable(true);
            et_proPrice.setFocusableInTouchMode(true);
            return false;
        });
        // Each numeric field gets its own watcher bound to that field. Price and the two zf fields
        // get 10 and 2, and thickness and hardness get 5 and 2.
        et_proPrice.addTextChangedListener(new DecimalInputTextWatcher(et_proPrice, 10, 2));
        et_proThickness.addTextChangedListener(new DecimalInputTextWatcher(et_proThickness, 5, 2));
        et_proThickness2.addTextChangedListener(new DecimalInputTextWatcher(et_proThickness2, 5, 2));
        et_proHardness.addTextChangedListener(new DecimalInputTextWatcher(et_proHardness, 5, 2));
        et_proHardness2.addTextChangedListener(new DecimalInputTextWatcher(et_proHardness2, 5, 2));
        et_proZf.addTextChangedListener(new DecimalInputTextWatcher(et_proZf, 10, 2));
        et_proZf2.addTextChangedListener(new DecimalInputTextWatcher(et_proZf2, 10, 2));
        et_proNumber.setOnTouchListener((v,e)->{
            et_proNumber.requestFocus();
            et_proNumber.setFocusable(true);
            et_proNumber.setFocusableInTouchMode(true);
            return false;
        });
        et_proHardness.setOnTouchListener((v,e)->{
            et_proHardness.requestFocus();
            et_proHardness.setFocusable(true);
            et_proHardness.setFocusableInTouchMode(true);
            return false;
        });
        et_proThickness.setOnTouchListener((v,e)->{
            et_proThickness.requestFocus();
            et_proThickness.setFocusable(true);
            et_proThickness.setFocusableInTouchMode(true);
            return false;
        });
        et_proZf.setOnTouchListener((v,e)->{
            et_proZf.requestFocus();
            et_proZf.setFocusable(true);
            et_proZf.setFocusableInTouchMode(true);
            return false;
        });
        et_proHardness2.setOnTouchListener((v,e)->{
            et_proHardness2.requestFocus();
            et_proHardness2.setFocusable(true);
            et_proHardness2.setFocusableInTouchMode(true);
            return false;
        });
        et_proThickness2.setOnTouchListener((v,e)->{
            et_proThickness2.requestFocus();
            et_proThickness2.setFocusable(true);
            et_proThickness2.setFocusableInTouchMode(true);
            return false;
        });
        et_proZf2.setOnTouchListener((v,e)->{
            et_proZf2.requestFocus();
            et_proZf2.setFocusable(true);
            et_proZf2.setFocusableInTouchMode(true);
            return false;
        });
        // Each radio group maps its two buttons to "Y" or "N" and hides the keyboard first. A
        // check id outside the two cases changes nothing. rg_f, rg_h and rg_g feed type 1
        // attributes, and rg_search and rg_q feed the top-level flags.
        rg_f = findViewById(R.id.f);
        rg_h = findViewById(R.id.h);
        rg_g = findViewById(R.id.g);
        rg_search = findViewById(R.id.search);
        rg_q = findViewById(R.id.q);
        rg_f.setOnCheckedChangeListener((group,checkId)->{
            switch (checkId) {
                case R.id.f_y:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    p_atr_9 = "Y";
                    break;
                case R.id.f_n:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    p_atr_9 = "N";
                    break;
            }
        });
        rg_h.setOnCheckedChangeListener((group,checkId)->{
            switch (checkId) {
                case R.id.h_y:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    p_atr_10 = "Y";
                    break;
                case R.id.h_n:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    p_atr_10 = "N";
                    break;
            }
        });
        rg_g.setOnCheckedChangeListener((group,checkId)->{
            switch (checkId) {
                case R.id.g_y:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    p_atr_11 = "Y";
                    break;
                case R.id.g_n:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    p_atr_11 = "N";
                    break;
            }
        });
        rg_search.setOnCheckedChangeListener((group,checkId)->{
            switch (checkId) {
                case R.id.search_y:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    openSearchFlag = "Y";
                    break;
                case R.id.search_n:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    openSearchFlag = "N";
                    break;
            }
        });
        rg_q.setOnCheckedChangeListener((group,checkId)->{
            switch (checkId) {
                case R.id.q_y:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    shortageFlag = "Y";
                    break;
                case R.id.q_n:
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    shortageFlag = "N";
                    break;
            }
        });
        // The spinner listeners below turn a position into the unit or label text that addProduct
        // sends. Only the listed positions assign a value; any other position keeps the previous
        // value. Spinners with a single case can only ever reassign their default.
        sp_currency  = findViewById(R.id.sp_currency);
        sp_grade = findViewById(R.id.sp_grade);
        sp_scale = findViewById(R.id.sp_scale);
        sp_skin_unit = findViewById(R.id.sp_skin_unit);
        sp_shoe_unit = findViewById(R.id.sp_shoe_unit);
        sp_wj_unit = findViewById(R.id.sp_wj_unit);
        // These four were already found above. Finding them again returns the same views, so the
        // listeners below attach to the same instances.
        sp_box_atr1 = findViewById(R.id.sp_box_atr1);
        sp_wj_atr7 = findViewById(R.id.sp_wj_atr7);
        sp_wj_atr9 = findViewById(R.id.sp_wj_atr9);
        sp_wj_atr11 = findViewById(R.id.sp_wj_atr11);
        // Hardware price unit: position 0 is per piece and 1 is per strip. addProduct sends it as
        // attributeValue1 for type 3.
        sp_wj_unit.setOnItemSelectedListener(new OnItemSelectedListener() { // 五金 规格单位
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    wj_atr_1 = "/个";
                }
                else if (i == 1){
                    wj_atr_1 = "/条";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Units for the hardware dimension fields: position 0 gives "mm" and 1 gives "cm".
        // sp_wj_atr7 feeds attributeValue7 and sp_wj_atr9 feeds attributeValue9.
        sp_wj_atr7.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    wj_atr_7 = "mm";
                }
                else if (i == 1){
                    wj_atr_7 = "cm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_wj_atr9.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    wj_atr_9 = "mm";
                }
                else if (i == 1){
                    wj_atr_9 = "cm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Only position 0 ("g") is handled, so wj_atr_11 never changes from its default.
        sp_wj_atr11.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    wj_atr_11 = "g";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Shoe price unit: position 0 is per pair and 1 is per single shoe. It becomes
        // attributeValue1 for type 4.
        sp_shoe_unit.setOnItemSelectedListener(new OnItemSelectedListener() { //鞋靴
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    shoe_atr_1 = "/双";
                }
                else if (i == 1){
                    shoe_atr_1 = "/只";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Unit sent as attributeValue15 with the shoe measurements: position 0 gives "mm" and 1
        // gives "cm".
        sp_shoe_atr15.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    shoe_atr15 = "mm";
                }
                else if (i == 1){
                    shoe_atr15 = "cm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A single-case listener, so box_atr_1 stays "/个".
        sp_box_atr1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    box_atr_1 = "/个";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Bag measurement units: sp_box_atr8 gives "cm" or "mm" (attributeValue8), and
        // sp_box_atr10 gives one of two inch labels (attributeValue10).
        sp_box_atr8.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    box_atr_8 = "cm";
                }
                else if (i == 1){
                    box_atr_8 = "mm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_box_atr10.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    box_atr_10 = "寸";
                }
                else if (i == 1){
                    box_atr_10 = "英寸";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Shoe part: position 0 is the not-set label and 1 and 2 are the two part labels. It is
        // sent as attributeValue2 for type 4.
        sp_shoe_type.setOnItemSelectedListener(new OnItemSelectedListener() { //鞋靴
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    shoe_atr_2 = "未设置";
                }
                else if (i == 1){
                    shoe_atr_2 = "大底";
                } else if (i == 2){
                    shoe_atr_2 = "鞋跟";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Size system for shoes: positions 0 to 2 map to three size labels. It is sent as
        // attributeValue7 for type 4. sp_type7_atr8 below uses the same three labels for type 7.
        sp_shoe_size.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    shoe_atr_7 = "国际码";
                }
                else if (i == 1){
                    shoe_atr_7 = "欧码";
                } else if (i == 2){
                    shoe_atr_7 = "美码";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Position 0 gives the yuan sign and 1 the dollar sign. The symbol is sent as
        // valuationCurrency whatever the product type.
        sp_currency.setOnItemSelectedListener(new OnItemSelectedListener() { // 币种
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    currency = "￥";
                }
                else if (i == 1){
                    currency = "$";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Position 0 is the not-set label and positions 1 to 4 map to four grade labels. p_atr_8
        // is null until this listener runs, and it is sent as attributeValue8 for type 1.
        sp_grade.setOnItemSelectedListener(new OnItemSelectedListener() { // 珠光
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    p_atr_8 = "未设置";
                }
                else if (i == 1){
                    p_atr_8 = "一级";
                } else if (i == 2){
                    p_atr_8 = "二级";
                } else if (i == 3){
                    p_atr_8 = "三级";
                } else if (i == 4){
                    p_atr_8 = "四级";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Leather sheet size unit, per sheet, sent as attributeValue13. sp_skin_unit below sets
        // the price unit sent as attributeValue1. Both have two positions.
        sp_scale.setOnItemSelectedListener(new OnItemSelectedListener() { // 皮规格
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    p_atr_13 = "平方英尺/张";
                }
                else if (i == 1){
                    p_atr_13 = "平方尺/张";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_skin_unit.setOnItemSelectedListener(new OnItemSelectedListener() { // 皮规格
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    p_atr_1 = "/平方英尺";
                }
                else if (i == 1){
                    p_atr_1 = "/平方尺";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Fabric price unit and width unit (sp_type2_atr10) offer the same four positions and map
        // them to the same four strings.
        sp_type2_atr1.setOnItemSelectedListener(new OnItemSelectedListener() { // 面料 规格/单位
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type2_atr_1 = "/米";
                }
                else if (i == 1){
                    type2_atr_1 = "/码";
                } else if (i == 2){
                    type2_atr_1 = "/平方英尺";
                } else if (i == 3){
                    type2_atr_1 = "/平方尺";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Single-case listeners (sp_type2_atr7, sp_type5_atr4, sp_type6_atr5) only reassign "mm",
        // the default.
        sp_type2_atr7.setOnItemSelectedListener(new OnItemSelectedListener() { // 面料 厚度
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type2_atr_7 = "mm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_type2_atr10.setOnItemSelectedListener(new OnItemSelectedListener() { // 面料 门幅单位
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type2_atr_10 = "/米";
                }
                else if (i == 1){
                    type2_atr_10 = "/码";
                } else if (i == 2){
                    type2_atr_10 = "/平方英尺";
                } else if (i == 3){
                    type2_atr_10 = "/平方尺";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Mesh and knit price unit: three positions, per yard, per metre or per chi. sp_type6_atr1
        // below has the same mapping.
        sp_type5_atr1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type5_atr_1 = "/码";
                }
                else if (i == 1){
                    type5_atr_1 = "/米";
                } else if (i == 2){
                    type5_atr_1 = "/尺";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_type5_atr4.setOnItemSelectedListener(new OnItemSelectedListener() { // 网布、针织布 规格单位
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type5_atr_4 = "mm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Width units for mesh (sp_type5_atr6, sp_type5_atr8) and for type 6 (sp_type6_atr7,
        // sp_type6_atr9) share the same four-position mapping, ending with "cm".
        sp_type5_atr6.setOnItemSelectedListener(new OnItemSelectedListener() { // 网布、针织布 门幅单位
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type5_atr_6 = "码";
                }
                else if (i == 1){
                    type5_atr_6 = "米";
                } else if (i == 2){
                    type5_atr_6 = "尺";
                } else if (i == 3){
                    type5_atr_6 = "cm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_type5_atr8.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type5_atr_8 = "码";
                }
                else if (i == 1){
                    type5_atr_8 = "米";
                } else if (i == 2){
                    type5_atr_8 = "尺";
                } else if (i == 3){
                    type5_atr_8 = "cm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_type6_atr1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type6_atr_1 = "/码";
                }
                else if (i == 1){
                    type6_atr_1 = "/米";
                } else if (i == 2){
                    type6_atr_1 = "/尺";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_type6_atr5.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type6_atr_5 = "mm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_type6_atr7.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type6_atr_7 = "码";
                }
                else if (i == 1){
                    type6_atr_7 = "米";
                } else if (i == 2){
                    type6_atr_7 = "尺";
                } else if (i == 3){
                    type6_atr_7 = "cm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_type6_atr9.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type6_atr_9 = "码";
                }
                else if (i == 1){
                    type6_atr_9 = "米";
                } else if (i == 2){
                    type6_atr_9 = "尺";
                } else if (i == 3){
                    type6_atr_9 = "cm";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Garment price unit: per pair or per single item, sent as attributeValue1 for type 7.
        sp_type7_atr1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type7_atr_1 = "/双";
                }
                else if (i == 1){
                    type7_atr_1 = "/只";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_type7_atr8.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SoftKeyboardUtil.hideSoftKeyboard(AddProductActivity.this);
                if (i == 0){
                    type7_atr_8 = "国际码";
                }
                else if (i == 1){
                    type7_atr_8 = "欧码";
                } else if (i == 2){
                    type7_atr_8 = "美码";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // initJsonData must fill the picker lists before ll_gy can open choseWorkmanShip.
        // getTypeList only queues the request, so main returns before any type tag exists.
        initJsonData();
        getTypeList();
        // The receiver instance is created before registerReceiver() uses it. onDestroy
        // unregisters this same instance.
        mReceiver = new AddProductActivity.AddProductColorReceiver();
        registerReceiver();
    }
    /**
     * Registers mReceiver for broadcasts whose action is "color". The matching unregisterReceiver
     * call is in onDestroy.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("color");
        registerReceiver(mReceiver,filter);
    }
    /**
     * Receives a color picked elsewhere. The "data" extra holds a color value and "lab" holds
     * three doubles. The receiver paints the swatch, swaps the set and clear controls, and stores
     * rounded Lab values in jsonObject so the next submit carries them.
     */
    private class AddProductColorReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread for a dynamically registered receiver, so it can update views
         * directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                Log.i("deep",action);
            }

            // Both extras are read before the action switch; only the "color" case uses them.
            Serializable data = intent.getSerializableExtra("data");
            double[] lab = intent.getDoubleArrayExtra("lab");
            switch (action) {
                case "color":
                    System.out.println("新增产品data===" + data);
                    // mColor keeps the int color, which also seeds the color picker dialog. mRgb
                    // is its RGB text, sent as rgbValue.
                    mColor = UtilsColor.convertToColorInt(data.toString());
                    mRgb = UtilsColor.convertToRGB(mColor);
                    // The swatch gets a new rectangle with 30 px rounded corners filled with the
                    // color, replacing its previous background. The set control hides and the
                    // clear control shows.
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setCornerRadius(30);
                    gd.setColor(mColor);
                    view.setBackground(gd);
                    ll_set.setVisibility(View.GONE);
                    ll_clean.setVisibility(View.VISIBLE);
                    // Each Lab component is multiplied by 100 and formatted with no fraction
                    // digits, so 0.4567 becomes 45.67 and then "46". DecimalFormat rounds
                    // half-even by default, so 0.125 becomes 12.5 and then "12".
                    DecimalFormat df = new DecimalFormat("0");
                    labL = df.format(lab[0] * 100);
                    labA = df.format(lab[1] * 100);
                    labB = df.format(lab[2] * 100);
                    // The values go into the long-lived jsonObject rather than attribute, so they
                    // stay until the clear button removes them.
                    try {
                        jsonObject.put("labL",labL);
                        jsonObject.put("labA",labA);
                        jsonObject.put("labB",labB);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * 属性选择弹窗
     */
    public void pop(){
        System.out.println("da==="+data);
        // Creates a new popup on each call, passing the current title and option list to its
        // constructor, so callers set content and data first. The layout inflated here is never
        // attached to the screen; it is only the parent given to showAtLocation.
        popWindow = new ProAtrPopWindow(this, content,data);
        View view  = LayoutInflater.from(this).inflate(R.layout.addproduct_activity, null);
        //设置窗口显示的位置为整个屏幕窗口的BOTTOM_CENTER
        popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Dismisses the popup from the most recent pop() call. It needs pop() to have run, since
     * popWindow starts null.
     */
    public void closePop(){
        popWindow.dismiss();
    }
    /**
     * Opens the hardware workmanship chooser with the current tv_wj_atr3 text. Its callback writes
     * the chosen name straight back to tv_wj_atr3, so this row bypasses content and handler case
     * 6.
     */
    public void gyPop(){
        mPopWindow = new UpdatePopWindow(this, tv_wj_atr3.getText().toString(), name -> tv_wj_atr3.setText(name));
        View view  = LayoutInflater.from(this).inflate(R.layout.addproduct_activity, null);
        //设置窗口显示的位置为整个屏幕窗口的BOTTOM_CENTER
        mPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Shows an explanation popup at the top of the screen with the given text just before a
     * permission request, then hands the popup to closeWindows from the base class. The parameter
     * hides the content field of the same name inside this method.
     */
    public void show_permissions(String content){
        permissionsPopupWindow  = new UserPermissionsPopupWindow(this,content);
        View view  = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        //设置窗口显示的位置为整个屏幕窗口的TOP_CENTER
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }
    /**
     * Does nothing until show_permissions has created the popup at least once.
     */
    public void closeCusPop(){
        if(permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * 绑定商品类型数据
     */
    private void bindTypeData() {
        // Builds the type tags from nameList, restores the type saved after the last successful
        // submit and wires tag taps. Each tag view is the TextView inside the protype layout, and
        // that TextView is returned instead of the inflated root.
        typeFl.setAdapter(mAdapter = new TagAdapter<String>(nameList){
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                System.out.println("getView====");
                LayoutInflater layoutInflater = AddProductActivity.this.getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.protype,null);
                TextView tv = view.findViewById(R.id.tv_type);
                tv.setText(s);
                return tv;
            }
        });
        //获取先前保存的数据
        productTypeId = SpUtil.getInstance(AddProductActivity.this).getData("typeAddPro", "").toString();
        System.out.println("a===="+ productTypeId);
        // Tag positions are assumed to follow the ids: id n sits at position n - 1 and "999" at
        // position 8. For a saved "4", the tag at position 3 is selected and its description is
        // read from sortList.get(3).
        if (productTypeId.equals("")){
            mAdapter.setSelectedList(0);
            productTypeId = "1";
        }
        else if (productTypeId.equals("999")){
            mAdapter.setSelectedList(8);
        }
        else {
            mAdapter.setSelectedList(Integer.valueOf(productTypeId) - 1);
        }

        if (productTypeId.equals("999")){
            tv_type.setText("类型说明： " + sortList.get(8).get("typeDescribe").toString());
        }
        else {
            tv_type.setText("类型说明： " + sortList.get(Integer.parseInt(productTypeId) - 1).get("typeDescribe").toString());
        }
        // Shows the unit control for the restored type before the user taps anything.
        changeType(productTypeId);
        //设置监听
        typeFl.setOnTagClickListener((view,position,parent)->{
            productTypeId = sortList.get(position).get("productTypeId").toString();
            tv_type.setText("类型说明： " + sortList.get(position).get("typeDescribe").toString());
            aBoolean  = true;
            pro_atr.setImageResource(R.mipmap.atr_open);
            changeType(productTypeId);
            return true;
        });
    }
    /**
     * Hides all eight attribute panels, so switching type always leaves the panel collapsed. It
     * then shows exactly one price-unit control: the spinner for types 1 to 8, or the free-text
     * rl_other block for "999". An id that matches no case leaves the views unchanged.
     */
    private void changeType(String productTypeId){
        switch (productTypeId){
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
                sp_type7_atr1.setVisibility(View.GONE);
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
            default:
                break;
        }
    }

    /**
     * 查询商品类型列表
     */
    public void getTypeList() {
        // Asks for the first page of product types, with a page size of 20, and hands the records
        // to the main thread. The callback runs on an OkHttp thread, so it only stores sortArray
        // and sends 5 when records exist or 1 when the total is 0. In case 1 that only closes
        // mLoad, because fileType is still null unless a slot was already tapped. A transport
        // failure is only logged.
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject jObj  = new JSONObject();
        try {
            jObj.put("page", 1);
            jObj.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jObj);
        RequestBody body  = RequestBody.create(type,  jObj.toString());
        Request request = new Request.Builder()
                .url("https://api.catalog.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        // enqueue returns at once; the callbacks below run later on an OkHttp worker thread.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Reads the whole body as a string before parsing; the body can be read only once.
                final String str = response.body().string();
                System.out.println("商品类型列表====" + str);
                try {
                    JSONObject object  = new JSONObject(str);
                    // A message is sent only when the HTTP status is successful and the body's
                    // code is the string "200".
                    if (response.isSuccessful()) { // 请求成功
                        if (object.getString("code").equals("200")){
                            JSONObject obj  = object.getJSONObject("data");
                            int total = obj.getInt("total");
                            if (total > 0){
                                // The records array is rebuilt through its string form into a new
                                // JSONArray before the hand-off to handler case 5.
                                sortArray = new JSONArray(object.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(5);
                            }
                            else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One click handler for every view registered in main; the view id chooses the action. Option
     * rows only set content and data and call pop(); the chosen value is applied later by handler
     * case 6.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Submit path. It reads the four common text fields into fields that addProduct uses
            // later, requires a non-empty name and an uploaded main image (proPt1), and only then
            // opens the confirmation dialog. Empty number, price and description are allowed.
            case R.id.add_btn: // 新增产品
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
                System.out.println(TAG + attribute);
                proName = et_proName.getText().toString().trim();
                proNumber = et_proNumber.getText().toString().trim();
                proPrice = et_proPrice.getText().toString().trim();
                profile = et_profile.getText().toString().trim();
                if (TextUtils.isEmpty(proName)){
                    ToastUtils.showShortToastCenter(this, "请输入产品名称");
                    break;
                }
                if (!proPt1){
                    ToastUtils.showShortToastCenter(this, "请上传产品主图");
                    break;
                }
                my_dialog();
                break;
            // The picker starts from mColor. The screen is updated from the "color" broadcast
            // handled by AddProductColorReceiver, not from this dialog's listener.
            case R.id.color_btn:
            case R.id.view_color:
                ColorPickerDialog2.Builder builder = new ColorPickerDialog2.Builder(this, mColor)
                        .setHexValueEnabled(true)
                        .setOnColorPickedListener((color, hexVal) -> {});
                builder.build().show();
                break;
            // Clearing empties mRgb and removes the Lab keys from jsonObject, so the next submit
            // sends no Lab values and an empty rgbValue. mColor keeps the old color as the
            // picker's starting value.
            case R.id.clean_btn: // 撤销
                ll_set.setVisibility(View.VISIBLE);
                ll_clean.setVisibility(View.GONE);
                mRgb = "";
                jsonObject.remove("labL");
                jsonObject.remove("labA");
                jsonObject.remove("labB");
                break;
            // Leather workmanship uses the three-level picker built from initJsonData's lists.
            // ll_cz below opens the multi-wheel material picker.
            case R.id.ll_gy: // 选择工艺类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
                choseWorkmanShip();
                break;
            case R.id.ll_cz: // 选择材质类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
                fixedPicker();
                break;
            case R.id.ll_profile: // 弹出软键盘
                SoftKeyboardUtil.showSoftInputFromWindow(this,et_profile);
                break;

            // Toggles the attribute panel. While collapsed, a tap opens only the panel for
            // productTypeId (ll_atr_1 for "1" through ll_atr_8 for "8"); for "999" every panel
            // stays hidden. While open, a tap hides all eight panels and flips the flag back.
            case R.id.pro_atr: //属性列表下拉框
                SoftKeyboardUtil.hideSoftKeyboard(this);
                if (aBoolean){
                    pro_atr.setImageResource(R.mipmap.atr_close);
                    aBoolean = false;
                    if (productTypeId.equals("1")){
                        ll_atr_1.setVisibility(View.VISIBLE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                    else if (productTypeId.equals("2")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.VISIBLE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                    else if (productTypeId.equals("3")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.VISIBLE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                    else if (productTypeId.equals("4")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.VISIBLE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                    else if (productTypeId.equals("5")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.VISIBLE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                    else if (productTypeId.equals("6")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.VISIBLE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                    else if (productTypeId.equals("7")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.VISIBLE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                    else if (productTypeId.equals("8")){
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.VISIBLE);
                    }
                    else {
                        ll_atr_1.setVisibility(View.GONE);
                        ll_atr_2.setVisibility(View.GONE);
                        ll_atr_3.setVisibility(View.GONE);
                        ll_atr_4.setVisibility(View.GONE);
                        ll_atr_5.setVisibility(View.GONE);
                        ll_atr_6.setVisibility(View.GONE);
                        ll_atr_7.setVisibility(View.GONE);
                        ll_atr_8.setVisibility(View.GONE);
                    }
                }
                else {
                    pro_atr.setImageResource(R.mipmap.atr_open);
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    aBoolean  = true;
                }
                break;
            // Makes the text fields unfocusable, which the touch listeners in main undo on the
            // next touch. It also sets fileType to "video" so uploadImg stores the returned URL in
            // videoUrl.
            case R.id.add_video: // 视频
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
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
                fileType = "video";
                choseVideo();

                break;
            // Plays the local file in path, not the uploaded videoUrl. The "type" extra is fixed
            // at "2".
            case R.id.play: // 播放视频
                Intent intent = new Intent(this, PlayMovieActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            // Removing the main image clears img1Url and proPt1, which blocks submit until a new
            // main image is uploaded. tv_mst shows again over the empty slot.
            case R.id.delete_img1: //删除主图
                pro1.setImageResource(R.mipmap.photo02);
                delete_pro1.setVisibility(View.GONE);
                tv_mst.setVisibility(View.VISIBLE);
                img1Url = "";
                proPt1 = false;
                break;
            // For the optional images and the video, an empty URL makes addProduct leave the
            // matching key out of the request.
            case R.id.delete_img2: //删除图2
                pro2.setImageResource(R.mipmap.photo02);
                delete_pro2.setVisibility(View.GONE);
                img2Url = "";
                proPt2 = false;
                break;
            case R.id.delete_img3: //删除图3
                pro3.setImageResource(R.mipmap.photo02);
                delete_pro3.setVisibility(View.GONE);
                img3Url = "";
                proPt3 = false;
                break;
            case R.id.delete_img4: //删除图4
                pro4.setImageResource(R.mipmap.photo02);
                delete_pro4.setVisibility(View.GONE);
                img4Url = "";
                proPt4 = false;
                break;
            case R.id.delete_img5: //删除图5
                pro5.setImageResource(R.mipmap.photo02);
                delete_pro5.setVisibility(View.GONE);
                img5Url = "";
                break;
            case R.id.delete_video: // 删除视频
                rl_play.setVisibility(View.GONE);
                add_vd.setVisibility(View.VISIBLE);
                videoUrl = "";
                break;
            // Option rows follow one pattern: set the popup title in content, replace data with a
            // fixed list and open the popup. The title chooses the target TextView in handler case
            // 6.
            case R.id.ll_wj_cz: // 材质
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择材质";
                data = Arrays.asList("未设置", "铜", "铁", "铝", "锌合金", "不绣钢");
                pop();
                break;
            // The hardware workmanship row uses its own popup, which writes the result directly.
            case R.id.ll_wj_gy: // 工艺
                SoftKeyboardUtil.hideSoftKeyboard(this);
                gyPop();
                break;

            case R.id.ll_type2_atr2: // 底基类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择底基类型";
                data = Arrays.asList("未设置", "佳积布", "弹力布", "无纺布", "超细纤维", "其它");
                pop();
                break;
            case R.id.ll_type2_atr3: // 工艺
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择工艺类型";
                data = Arrays.asList("未设置", "喷色", "贴膜", "压花", "印花", "其它");
                pop();
                break;
            case R.id.ll_type2_atr4: // 风格
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择风格类型";
                data = Arrays.asList("未设置", "幻彩", "亮面", "镭射", "磨砂", "哑光", "其它");
                pop();
                break;
            case R.id.ll_type2_atr5: // 功能
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择产品功能";
                data = Arrays.asList("未设置", "防水", "抗菌", "透气", "吸水", "耐变黄", "其它");
                pop();
                break;
            // Types 5 and 6 both use the same material title; handler case 6 tells them apart by
            // productTypeId.
            case R.id.ll_type5_atr2: // 材质类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择材质类型";
                data = Arrays.asList("未设置", "网布", "编织布", "弹力布", "亮片布", "沙丁布", "其它");
                pop();
                break;
            case R.id.ll_type6_atr2: // 材质类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择材质类型";
                data = Arrays.asList("未设置", "麻", "纸", "线", "超纤", "涤纶", "木皮", "皮革", "拉菲草", "玛特草", "PP", "PET", "PU革", "PVC", "其它");
                pop();
                break;
            case R.id.ll_type6_atr3: // 编织类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择编织类型";
                data = Arrays.asList("未设置", "十字", "线编", "手工编织", "机器编织", "半手工编织", "其它");
                pop();
                break;
            case R.id.ll_type7_atr4: // 风格
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择风格";
                data = Arrays.asList("未设置", "正装鞋", "时装鞋", "高跟鞋", "运动鞋", "商务鞋", "时尚潮鞋", "滑板鞋", "马丁靴", "凉鞋/拖鞋", "豆豆鞋", "拉线鞋", "雪地靴", "其它");
                pop();
                break;
            case R.id.ll_type7_atr5: // 功能
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择功能";
                data = Arrays.asList("未设置", "按摩", "防滑", "减震", "抗静电", "耐油", "轻便", "透明", "透气", "增高", "其它");
                pop();
                break;
            case R.id.ll_box_type: // 款式
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择款式";
                data = Arrays.asList("未设置", "公文包", "手包", "钱包", "斜跨包", "胸包", "旅行包", "背包", "腰包");
                pop();
                break;
            // Shoe rows reuse titles that hardware (material) and garments (style, function) also
            // use; handler case 6 separates them by productTypeId.
            case R.id.ll_shoe_gy: // 工艺
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择工艺";
                data = Arrays.asList("未设置", "擦色", "车翻（车线）", "渡色", "喷漆", "水转印", "贴沿条", "围边", "组合", "其它");
                pop();
                break;
            case R.id.ll_shoe_cz: // 材质
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择材质";
                List<String> data1 = Arrays.asList("未设置", "爆米花", "二次发泡（XQR）", "二次MD", "聚氨酯（PU）", "气垫", "轻质发泡（QRB）", "橡胶（RB）", "橡胶发泡（TCR）", "EVA", "PVC", "TPR", "TPU", "TR", "TRB", "TPU+PU", "橡胶（RB） + 发泡", "二次MD + TPR + 气垫", "其它");
                this.data =data1;
                pop();
                break;
            case R.id.ll_shoe_gn: // 功能
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择功能";
                data = Arrays.asList("未设置", "按摩", "防滑", "减震", "抗静电", "耐油", "轻便", "透明", "透气", "增高", "其它");
                pop();
                break;
            case R.id.ll_shoe_style: // 风格
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择风格";
                data = Arrays.asList("未设置", "正装鞋", "时装鞋", "高跟鞋", "运动鞋", "商务鞋", "时尚潮鞋", "滑板鞋", "马丁靴", "凉鞋/拖鞋", "豆豆鞋", "拉线鞋", "雪地靴", "其它");
                pop();
                break;

        }
    }

    /**
     * Handles taps on the five image slots. Each case makes the main text fields unfocusable and
     * records the slot in fileType ("img1" to "img4" or "ruleImgUrl"). It then opens the edit menu
     * if the slot's delete icon is visible, meaning an image is present, or the plain pick menu if
     * not. Every slot passes nameType 1.
     */
    public void productClick(View view) {
        switch (view.getId()) {
            case R.id.ig_pro1: //主图
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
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
                // fileType must be set before the chooser opens, because onNewIntent, uploadImg
                // and handler case 1 all read it when the image comes back.
                fileType = "img1";
                if (delete_pro1.getVisibility() == View.VISIBLE){ // 编辑图片
                    setImg2(1);
                }
                else { //上传图片
                    setImg(1);
                }

                break;
            case R.id.ig_pro2: //图二
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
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
                if (delete_pro2.getVisibility() == View.VISIBLE){ // 编辑图片
                    setImg2(1);
                }
                else {
                    setImg(1);
                }
                break;
            case R.id.ig_pro3: //图三
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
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
                if (delete_pro3.getVisibility() == View.VISIBLE){ // 编辑图片
                    setImg2(1);
                }
                else {
                    setImg(1);
                }

                break;
            case R.id.ig_pro4: //图四
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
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
                if (delete_pro4.getVisibility() == View.VISIBLE){ // 编辑图片
                    setImg2(1);
                }
                else {
                    setImg(1);
                }

                break;
            case R.id.ig_pro5: //规格图
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(et_profile,this);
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
                fileType = "ruleImgUrl";
                if (delete_pro5.getVisibility() == View.VISIBLE){ // 编辑图片
                    setImg2(1);
                }
                else {
                    setImg(1);
                }

                break;
        }
    }

    /**
     * Confirmation dialog that cannot be cancelled, so only its two buttons close it. Confirm
     * calls addProduct first and then dismisses; addProduct returns at once because its request is
     * asynchronous. The window background and centered gravity come from the app's own drawable
     * and are applied around show().
     */
    public void my_dialog(){
        View outerView = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        final AlertDialog dialog =new AlertDialog.Builder(this).setView(outerView).setCancelable(false) .create();
        View tv_cancel=  outerView .findViewById(R.id.cancel);
        View tv_confirm =  outerView .findViewById(R.id.confirm);
        tv_confirm.setOnClickListener(view->{
            addProduct();
            dialog.dismiss();
        });
        tv_cancel.setOnClickListener(view->{
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * 新增商品
     */
    private void addProduct() {
        // Builds the request in two layers. attribute is rebuilt from scratch and holds
        // attributeValueN keys whose meaning depends on productTypeId. jsonObject holds the common
        // fields and nests attribute as productAttribute. Each type branch reads either unit
        // strings kept by the spinner listeners or the current text of its panel's views. A
        // JSONException leaves the remaining keys of that branch unset.
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        attribute = new JSONObject();
        // 1  皮 皮规格
        if (productTypeId.equals("1")){
            try {
                attribute.put("attributeValue1", p_atr_1); //皮 皮规格
                attribute.put("attributeValue2", p_atr_2); //皮 皮名称
                attribute.put("attributeValue7", p_atr_7); // 皮 工艺
                attribute.put("attributeValue8", p_atr_8); // 皮 珠光
                attribute.put("attributeValue9", p_atr_9);
                attribute.put("attributeValue10", p_atr_10);
                attribute.put("attributeValue11", p_atr_11);
                attribute.put("attributeValue13", p_atr_13); //皮 皮规格 平方英尺/张
                // Two thickness inputs share one unit key: attributeValue4 is "mm" when either
                // input has a value and is absent when both are empty. The hardness pair does the
                // same with attributeValue6. Empty inputs are still sent as empty strings.
                if (!TextUtils.isEmpty(et_proThickness.getText().toString().trim())){
                    attribute.put("attributeValue3", et_proThickness.getText().toString().trim());//皮厚度
                    attribute.put("attributeValue4", "mm"); // 皮 厚度单位
                }
                else {
                    attribute.put("attributeValue3", "");//皮厚度
                }
                if (!TextUtils.isEmpty(et_proThickness2.getText().toString().trim())){
                    attribute.put("attributeValue14", et_proThickness2.getText().toString().trim());//皮厚度
                    attribute.put("attributeValue4", "mm"); // 皮 厚度单位
                }
                else {
                    attribute.put("attributeValue14", "");//皮厚度
                }
                if (!TextUtils.isEmpty(et_proHardness.getText().toString().trim())){
                    attribute.put("attributeValue5", et_proHardness.getText().toString().trim()); //皮 硬度
                    attribute.put("attributeValue6",  "N/mm²");
                }
                else {
                    attribute.put("attributeValue5", ""); //皮 硬度
                }
                if (!TextUtils.isEmpty(et_proHardness2.getText().toString().trim())){
                    attribute.put("attributeValue15", et_proHardness2.getText().toString().trim());
                    attribute.put("attributeValue6",  "N/mm²");
                }
                else {
                    attribute.put("attributeValue15", "");
                }
                // The zf pair has no unit key and is sent as entered, or as an empty string.
                if (!TextUtils.isEmpty(et_proZf.getText().toString().trim())){
                    attribute.put("attributeValue12", et_proZf.getText().toString().trim());
                }
                else {
                    attribute.put("attributeValue12", "");
                }
                if (!TextUtils.isEmpty(et_proZf2.getText().toString().trim())){
                    attribute.put("attributeValue16", et_proZf2.getText().toString().trim());
                }
                else {
                    attribute.put("attributeValue16", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 2  面料
        else if (productTypeId.equals("2")){
            System.out.println("jinlai ------------------------------");
            try {
                // Units come from the spinner fields. Option labels are sent as the TextViews show
                // them, so an option the user never chose is sent as whatever text the layout put
                // there.
                attribute.put("attributeValue1", type2_atr_1); // 规格单位
                attribute.put("attributeValue2", tv_type2_atr2.getText().toString().trim()); // 底基类型
                attribute.put("attributeValue3", tv_type2_atr3.getText().toString().trim()); // 工艺类型
                attribute.put("attributeValue4", tv_type2_atr4.getText().toString().trim()); // 风格类型
                attribute.put("attributeValue5", tv_type2_atr5.getText().toString().trim()); // 产品功能
                attribute.put("attributeValue6", et_type2_atr6.getText().toString().trim());
                attribute.put("attributeValue7", type2_atr_7); // 厚度单位
                attribute.put("attributeValue8", et_type2_atr8.getText().toString().trim());
                attribute.put("attributeValue9", et_type2_atr9.getText().toString().trim());
                attribute.put("attributeValue10", type2_atr_10); // 门幅单位
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 3 五金配件
        else if (productTypeId.equals("3")){
            try {
                // The hardware dimensions pair each entered value with the unit from its spinner:
                // 6 with 7, 8 with 9, 10 with 11. attributeValue12 has no unit key.
                attribute.put("attributeValue1", wj_atr_1); // 规格单位 /个
                attribute.put("attributeValue2", tv_wj_atr2.getText().toString().trim()); // 材质
                attribute.put("attributeValue3", tv_wj_atr3.getText().toString().trim()); // 工艺
                attribute.put("attributeValue4", et_wj_atr4.getText().toString().trim());
                attribute.put("attributeValue5", et_wj_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_wj_atr6.getText().toString().trim());
                attribute.put("attributeValue7", wj_atr_7);
                attribute.put("attributeValue8", et_wj_atr8.getText().toString().trim());
                attribute.put("attributeValue9", wj_atr_9);
                attribute.put("attributeValue10", et_wj_atr10.getText().toString().trim());
                attribute.put("attributeValue11", wj_atr_11);
                attribute.put("attributeValue12", et_wj_atr12.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 4  鞋靴
        else if (productTypeId.equals("4")){
            try {
                // The size range is two separate keys, 5 for the minimum and 6 for the maximum.
                // They are sent as typed, with no ordering or numeric check.
                attribute.put("attributeValue1", shoe_atr_1); // 规格单位 /双
                attribute.put("attributeValue2", shoe_atr_2); // 大底 鞋跟
                attribute.put("attributeValue3", tv_shoe_cz.getText().toString().trim()); // 材质
                attribute.put("attributeValue4", tv_shoe_gy.getText().toString().trim()); // 工艺
                attribute.put("attributeValue5", et_size_min.getText().toString().trim()); // 尺码范围
                attribute.put("attributeValue6", et_size_max.getText().toString().trim()); // 尺码范围
                attribute.put("attributeValue7", shoe_atr_7); // 尺码类型： 国际码 欧码 美码
                attribute.put("attributeValue8", tv_shoe_style.getText().toString().trim()); // 风格
                attribute.put("attributeValue9", tv_shoe_gn.getText().toString().trim()); // 功能
                attribute.put("attributeValue10", et_shoe_atr10.getText().toString().trim());
                attribute.put("attributeValue11", et_shoe_atr11.getText().toString().trim());
                attribute.put("attributeValue12", et_shoe_atr12.getText().toString().trim());
                attribute.put("attributeValue13", et_shoe_atr13.getText().toString().trim());
                attribute.put("attributeValue14", et_shoe_atr14.getText().toString().trim());
                attribute.put("attributeValue15",  shoe_atr15  );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 5 网布、针织布
        else if (productTypeId.equals("5")){
            try {
                attribute.put("attributeValue1", type5_atr_1); // 规格单位
                attribute.put("attributeValue2", tv_type5_atr2.getText().toString().trim()); // 材质类型
                attribute.put("attributeValue3", et_type5_atr3.getText().toString().trim());
                attribute.put("attributeValue4", type5_atr_4);
                attribute.put("attributeValue5", et_type5_atr5.getText().toString().trim());// 门幅
                attribute.put("attributeValue6", type5_atr_6); // 门幅单位
                attribute.put("attributeValue7", et_type5_atr7.getText().toString().trim());
                attribute.put("attributeValue8", type5_atr_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 6 線麻纸
        else if (productTypeId.equals("6")){
            try {
                attribute.put("attributeValue1", type6_atr_1); // 规格单位
                attribute.put("attributeValue2", tv_type6_atr2.getText().toString().trim()); // 材质类型
                attribute.put("attributeValue3", tv_type6_atr3.getText().toString().trim());// 编织类型
                attribute.put("attributeValue4", et_type6_atr4.getText().toString().trim());
                attribute.put("attributeValue5", type6_atr_5);
                attribute.put("attributeValue6", et_type6_atr6.getText().toString().trim());
                attribute.put("attributeValue7", type6_atr_7);
                attribute.put("attributeValue8", et_type6_atr8.getText().toString().trim());
                attribute.put("attributeValue9", type6_atr_9);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 7 成衣
        else if (productTypeId.equals("7")){
            try {
                attribute.put("attributeValue1", type7_atr_1);// 规格单位
                attribute.put("attributeValue2", et_type7_atr2.getText().toString().trim());
                attribute.put("attributeValue3", et_type7_atr3.getText().toString().trim());
                attribute.put("attributeValue4", tv_type7_atr4.getText().toString().trim()); // 风格
                attribute.put("attributeValue5", tv_type7_atr5.getText().toString().trim());// 功能
                attribute.put("attributeValue6", et_type7_atr6.getText().toString().trim());
                attribute.put("attributeValue7",  et_type7_atr7.getText().toString().trim());
                attribute.put("attributeValue8", type7_atr_8); // 尺码类型
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 8 包袋
        else if (productTypeId.equals("8")){
            System.out.println("第八个==============");
            try {
                attribute.put("attributeValue1", box_atr_1);// 规格单位
                attribute.put("attributeValue2", tv_box_atr2.getText().toString().trim()); // 款式
                attribute.put("attributeValue3", et_box_atr3.getText().toString().trim());
                attribute.put("attributeValue4", et_box_atr4.getText().toString().trim());
                attribute.put("attributeValue5", et_box_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_box_atr6.getText().toString().trim());
                attribute.put("attributeValue7", et_box_atr7.getText().toString().trim());
                attribute.put("attributeValue8", box_atr_8);
                attribute.put("attributeValue9", et_box_atr9.getText().toString().trim());
                attribute.put("attributeValue10", box_atr_10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("第八个=============="+attribute);
        }
        else if (productTypeId.equals("999")){
            try {
                // The free-text unit gets a leading slash to match the spinner units: typing kg
                // sends "/kg", and an empty box sends "/".
                attribute.put("attributeValue1", "/"+et_other_atr1.getText().toString().trim());// 规格单位
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // token and userId come from preferences and default to empty strings. The token travels
        // in the body and, in the header, directly after the literal "Bearer".
        String token = SpUtil.getInstance(AddProductActivity.this).getData("token", "").toString();
        String userId = SpUtil.getInstance(AddProductActivity.this).getData("userId", "").toString();
        try {
            jsonObject.put("productName", proName);
            jsonObject.put("productNumber", proNumber);
            // unitPrice is left out for an empty price. img1Url is always sent because submit
            // already required the main image.
            if (!proPrice.equals("")){
                jsonObject.put("unitPrice", proPrice);
            }
            jsonObject.put("rgbValue", mRgb);
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("introduction", profile);
            jsonObject.put("openSearchFlag", openSearchFlag);
            jsonObject.put("shortageFlag", shortageFlag);
            jsonObject.put("valuationCurrency", currency);
            jsonObject.put("source", "android");
            jsonObject.put("colorStr", et_pro_color.getText().toString().trim());
            jsonObject.put("img1Url", img1Url);
            // Nests the attribute object built above. For an id outside the listed branches it is
            // an empty object.
            jsonObject.put("productAttribute", attribute);
            jsonObject.put("productType", productTypeId);
            if (!img2Url.equals("")){
                jsonObject.put("img2Url", img2Url);
            }
            if (!img3Url.equals("")){
                jsonObject.put("img3Url", img3Url);
            }
            if (!img4Url.equals("")){
                jsonObject.put("img4Url", img4Url);
            }
            if (!img5Url.equals("")){
                jsonObject.put("ruleImgUrl", img5Url);
            }
            if (!videoUrl.equals("")){
                jsonObject.put("videoUrl", videoUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown before the request is queued. Handler case 4 or 2, or the failure
        // callback, closes it.
        load.show();
        RequestBody body = RequestBody.create(type,  jsonObject.toString());
        //创建一个请求
        Request request = new Request.Builder()
                .url("https://api.catalog.example/product/addProduct")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // Callbacks run on an OkHttp thread. The failure path posts its UI work to handler, and
        // the response path stores msg and sends 4 for code "200" or 2 otherwise.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                handler.post(() -> {
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddProductActivity.this, "请求失败");
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object  = new JSONObject(res);
                    // Messages are sent only when the HTTP status is successful and the body
                    // parses as JSON.
                    if (response.isSuccessful()) { // 请求成功
                        msg = object.getString("msg").toString();
                        if (object.getString("code").equals("200")){
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拍摄 相册选择
     */
    public void choseVideo(){
        // Two-option chooser for the video slot. Gallery asks for storage permissions and opens
        // Matisse for exactly one video, which returns to onActivityResult with
        // CODE_VIDEO_REQUEST. Record asks for camera and microphone and starts RecordActivity with
        // request code 7. Both close the chooser and show the permission explanation before
        // requesting.
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> { //相册选择
            show_permissions(Constant.photo);
            mPhotoPopupWindow.dismiss();
            requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionsResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            // 打开相册选择视频
                            Matisse.from(AddProductActivity.this)
                                    .choose(MimeType.ofVideo())
                                    .showSingleMediaType(true)
                                    .countable(false)
                                    .maxSelectable(1)
                                    .forResult(CODE_VIDEO_REQUEST);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
        }, v -> { // 拍摄
            show_permissions(Constant.camera + "\n\n" + Constant.video);
            mPhotoPopupWindow.dismiss();
            requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    new PermissionsResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            // 录制视频，结果在 onActivityResult 中处理
                            Intent intent = new Intent(AddProductActivity.this, RecordActivity.class);
                            intent.putExtra("companyId","0");
                            startActivityForResult(intent, 7);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
        });
        // The chooser is anchored at the bottom center of the screen, using a detached inflated
        // layout as its parent view.
        View view = LayoutInflater.from(this).inflate(R.layout.personinfo_activity, null);
        //设置窗口显示的位置为整个屏幕窗口的BOTTOM_CENTER
        mPhotoPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 拍照 相册选择
     */
    public void setImg(int nameType) {
        // Chooser for an empty image slot. Both options start their screen with startActivity
        // rather than for a result, so the chosen path is read later from the "result" extra in
        // onNewIntent. CoverActivity gets nameType, phoneType 2 and companyId "0"; the camera
        // option uses PhotoActivity.
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> { //相册选择
            show_permissions(Constant.photo);
            mPhotoPopupWindow.dismiss();
            requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionsResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            Intent intent = new Intent(AddProductActivity.this, CoverActivity.class);
                            intent.putExtra("nameType",nameType);
                            intent.putExtra("phoneType",2);
                            intent.putExtra("companyId", "0");
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
        }, v -> { // 拍照
            show_permissions(Constant.camera + "\n\n" + Constant.photo);
            mPhotoPopupWindow.dismiss();
            requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionsResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            Intent intent = new Intent(AddProductActivity.this,PhotoActivity.class);
                            intent.putExtra("companyId","0");
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
        });
        View view = LayoutInflater.from(this).inflate(R.layout.addproduct_activity, null);
        //设置窗口显示的位置为整个屏幕窗口的BOTTOM_CENTER
        mPhotoPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * 拍照 相册选择 查看大图
     */
    public void setImg2(int nameType) {
        // Chooser for a filled slot. It offers the same gallery option, a camera option that uses
        // PhotoActivity2, and a third option that opens the slot's uploaded URL full screen. The
        // URL is chosen by fileType, which productClick set just before.
        mPhotoPopupWindow2 = new PhotoPopupWindow2(this, v -> { //相册选择
            mPhotoPopupWindow2.dismiss();
            show_permissions(Constant.photo);
            requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionsResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            Intent intent = new Intent(AddProductActivity.this, CoverActivity.class);
                            intent.putExtra("nameType",nameType);
                            intent.putExtra("phoneType",2);
                            intent.putExtra("companyId", "0");
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
        }, v -> { // 拍照
            mPhotoPopupWindow2.dismiss();
            show_permissions(Constant.camera + "\n\n" + Constant.photo);
            requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionsResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            Intent intent = new Intent(AddProductActivity.this, PhotoActivity2.class);
                            intent.putExtra("companyId","0");
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
        }, v -> { // 查看大图
            Intent intent = new Intent(AddProductActivity.this, EnlargeImageActivity.class);
            // The five fileType values match the five URL fields; any other value starts the
            // viewer without a "url" extra.
            if (fileType.equals("img1")){
                intent.putExtra("url", img1Url);
            }
            else if (fileType.equals("img2")){
                intent.putExtra("url", img2Url);
            }
            else if (fileType.equals("img3")){
                intent.putExtra("url", img3Url);
            }
            else if (fileType.equals("img4")){
                intent.putExtra("url", img4Url);
            }
            else if (fileType.equals("ruleImgUrl")){
                intent.putExtra("url", img5Url);
            }

            startActivity(intent);
            // Replaces the default transition with the zoom-in and zoom-out animations for the
            // viewer.
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            mPhotoPopupWindow2.dismiss();
        });
        View view = LayoutInflater.from(this).inflate(R.layout.addproduct_activity, null);
        //设置窗口显示的位置为整个屏幕窗口的BOTTOM_CENTER
        mPhotoPopupWindow2.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Receives a picked or cropped image returning to this existing activity. setIntent keeps
     * getIntent in step with the newest intent. The path in "result" is uploaded under the current
     * fileType; success sends 1 to show the thumbnail, failure sends 7, and progress values up to
     * 100 go to mLoad.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        System.out.println("进来新增产品页面================");
        String img = intent.getStringExtra("result");
        System.out.println("==========="+img);
        mLoad.show();
        uploadImg(img, fileType, new UploadCallBack() {
            @Override
            public void onSuccess(boolean isSuccess) {
                System.out.println("上传成功");
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onFailed(Exception e) {
                handler.sendEmptyMessage(7);
            }
            @Override
            public void onUploading(long p) {
                // Values above 100 are ignored; uploadImg reports bytesWritten * 100 /
                // contentLength.
                if (p <= 100){
                    System.out.println("p===="+p);
                    mLoad.setDa((int) p);
                }
            }
        });
    }
    /**
     * 拍摄视频 相册选择结果
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Handles video results (request 7 from the recorder and CODE_VIDEO_REQUEST from the
        // gallery) and CODE_GALLERY_REQUEST for a picked image that goes on to cropping. Results
        // other than RESULT_OK are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 7: // ### 拍摄视频 ###
                {
                    // The recorder returns the file path directly in the "path" extra.
                    path = data.getStringExtra("path");
                    File file = new File(path);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getAbsolutePath());
                    // Width, height and bitrate are read up front because a compression pass
                    // reuses them. The retriever is released before the size check.
                    int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bit = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    long p = 0;
                    try {
                        mmr.release();
                        // available() on a freshly opened FileInputStream gives the remaining
                        // bytes, used here as the file size. If opening fails, p stays 0 and the
                        // video is uploaded without compression.
                        FileInputStream fis = new FileInputStream(file);
                        p =  fis.available();
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("视频大小===" + p);
                    // Above 20,000,000 bytes the video is re-encoded first. For example, a
                    // 30,000,000-byte file at 8,000,000 bit/s is written to AppConfig.VIDEO +
                    // "/product.mp4" at the same width and height and 4,000,000 bit/s, and that
                    // file is uploaded. Each compressed video overwrites this one output file.
                    if (p > 20000000){ // 超过20000000字节先压缩
                        System.out.println("进来压缩------");
                        load2.show();
                        // Compression runs on a new thread because process() blocks until it
                        // finishes. UI changes go through handler: case 9 swaps load2 for mLoad,
                        // and a failure posts a toast that closes load2.
                        new Thread(()->{
                            boolean success2 = false;
                            try {
                                VideoProcessor.processor(getApplicationContext())
                                        .input(new File(path).getPath())
                                        .output(AppConfig.VIDEO + "/product.mp4")
                                        .outWidth(width)
                                        .outHeight(height)
                                        .bitrate(bit / 2)
                                        .process();
                                success2 = true;
                            } catch (Exception e) {
                                success2 = false;
                                e.printStackTrace();
                            }
                            if (success2){
                                System.out.println("压缩成功！！！");
                                handler.sendEmptyMessage(9);
                                video = true;
                                // Looper.prepare gives this worker thread its own message queue,
                                // for code run from it that needs a Looper. Looper.loop then
                                // blocks the thread until an upload callback quits it.
                                Looper.prepare();
                                final Looper looper = Looper.myLooper();
                                // On success the callback sends message 3 with the output path in
                                // obj; on failure it sends 7. Either way it quits this thread's
                                // looper so Looper.loop returns and the thread can end.
                                uploadImg(AppConfig.VIDEO + "/product.mp4", fileType, new UploadCallBack() {
                                    @Override
                                    public void onSuccess(boolean isSuccess) {
                                        Message msg = Message.obtain();
                                        msg.obj = AppConfig.VIDEO + "/product.mp4";
                                        // Handler case 3 does not read obj; it loads the thumbnail
                                        // from uploadUrl.
                                        msg.what = 3;
                                        AddProductActivity.this.handler.sendMessage(msg);
                                        looper.quit();
                                    }
                                    @Override
                                    public void onFailed(Exception e) {
                                        handler.sendEmptyMessage(7);
                                        looper.quit();
                                    }
                                    @Override
                                    public void onUploading(long p) {
                                        if (p <= 100){
                                            AddProductActivity.this.mLoad.setDa((int) p);
                                        }
                                    }
                                });
                                Looper.loop();
                            }
                            else {
                                handler.post(() -> {
                                    load2.dismiss();
                                    ToastUtils.showShortToastCenter(this, "视频出错了！");
                                });

                            }
                        }).start();
                    }
                    else {
                        // Files at or below the limit are uploaded from their original path on the
                        // calling thread's callbacks.
                        System.out.println("不压缩---------");
                        video = true;
                        mLoad.show();
                        uploadImg(path, fileType, new UploadCallBack() {
                            @Override
                            public void onSuccess(boolean isSuccess) {
                                System.out.println("视频上传成功");
                                handler.sendEmptyMessage(3);
                            }
                            @Override
                            public void onFailed(Exception e) {
                                handler.sendEmptyMessage(7);
                            }
                            @Override
                            public void onUploading(long p) {
                                if (p <= 100){
                                    AddProductActivity.this.mLoad.setDa((int) p);
                                }
                            }
                        });
                    }
                    break;
                }
                case CODE_GALLERY_REQUEST: // ### 相册选择 ###
                {
                    System.out.println(TAG + "mSwitch====" + data.getStringExtra("mSwitch"));
                    System.out.println(TAG + "data====" + Matisse.obtainResult(data));
                    mSwitch = data.getStringExtra("mSwitch");
                    // Only the first Matisse result is used. Its content Uri is turned into a file
                    // path and sent to the crop screen with the saved mSwitch.
                    Uri uri = Uri.parse(Matisse.obtainResult(data).get(0).toString());
                    String imagePath = getRealPathFromURI(uri);
                    displayImage(imagePath);
                    break;
                }
                case CODE_VIDEO_REQUEST: // ### 相册选择视频 ###
                {
                    // The gallery Uri is turned into a file path through MediaStore, then read
                    // like a recorded file.
                    path = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
                    Log.d("path", "path==" + path);
                    File file = new File(path);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getAbsolutePath());
                    int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bit = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Log.d("ddd", "duration==" + duration);
                    long p = 0;
                    try {
                        mmr.release();
                        FileInputStream fis = new FileInputStream(file);
                        p =  fis.available();
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("视频大小===" + p);
                    // Gallery videos longer than 15,000 ms are rejected before any compression or
                    // upload; a 16,200 ms clip shows the toast and returns. Recorded videos get no
                    // duration check.
                    if (Integer.parseInt(duration) > 15000) {
                        Toast.makeText(getApplicationContext(), "视频时长已超过15秒，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same size rule and single output file as the recorder branch above.
                    if (p > 20000000){ // 超过20000000字节先压缩
                        System.out.println("进来压缩------");
                        load2.show();
                        new Thread(()->{
                            boolean success2 = false;
                            try {
                                VideoProcessor.processor(getApplicationContext())
                                        .input(new File(path).getPath())
                                        .output(AppConfig.VIDEO + "/product.mp4")
                                        .outWidth(width)
                                        .outHeight(height)
                                        .bitrate(bit / 2)
                                        .process();
                                success2 = true;
                            } catch (Exception e) {
                                success2 = false;
                                e.printStackTrace();
                            }
                            if (success2){
                                System.out.println("压缩成功！！！");
                                handler.sendEmptyMessage(9);
                                video = true;
                                Looper.prepare();
                                final Looper looper = Looper.myLooper();
                                uploadImg(AppConfig.VIDEO + "/product.mp4", fileType, new UploadCallBack() {
                                    @Override
                                    public void onSuccess(boolean isSuccess) {
                                        Message msg = Message.obtain();
                                        msg.obj = AppConfig.VIDEO + "/product.mp4";
                                        msg.what = 3;
                                        AddProductActivity.this.handler.sendMessage(msg);
                                        looper.quit();
                                    }
                                    @Override
                                    public void onFailed(Exception e) {
                                        handler.sendEmptyMessage(7);
                                        looper.quit();
                                    }
                                    @Override
                                    public void onUploading(long p) {
                                        if (p <= 100){
                                            AddProductActivity.this.mLoad.setDa((int) p);
                                        }
                                    }
                                });
                                Looper.loop();
                            }
                            else {
                                handler.post(() -> {
                                    load2.dismiss();
                                    ToastUtils.showShortToastCenter(this, "视频出错了！");
                                });

                            }
                        }).start();
                    }
                    else {
                        System.out.println("不压缩---------");
                        mLoad.show();
                        video = true;
                        uploadImg(path, fileType, new UploadCallBack() {
                            @Override
                            public void onSuccess(boolean isSuccess) {
                                System.out.println("视频上传成功");
                                handler.sendEmptyMessage(3);
                            }
                            @Override
                            public void onFailed(Exception e) {
                                handler.sendEmptyMessage(7);
                            }
                            @Override
                            public void onUploading(long p) {
                                if (p <= 100){
                                    AddProductActivity.this.mLoad.setDa((int) p);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * 初始化工艺列表
     */
    private void initJsonData() {
        // Reads the workmanship tree from the assets file workmanship.json and flattens it into
        // the three parallel lists the options picker needs. Each list gets one entry per
        // first-level item, so the index i stays aligned across all three.
        String JsonData = new GetJsonDataUtil().getJson(this, "workmanship.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson转换成实体对象

        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历第一级
            ArrayList<String> cityList = new ArrayList<>();//第二级列表
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//第三级列表

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历第二级
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);
                ArrayList<String> city_AreaList = new ArrayList<>();
                //如果无第三级数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // For a second-level entry with no areas the third level becomes [""], so
                    // options3Items.get(i).get(c).get(0) exists, and choseWorkmanShip then shows
                    // only two levels.
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                province_AreaList.add(city_AreaList);
            }
            /**
             * 添加第二级数据
             */
            options2Items.add(cityList);
            /**
             * 添加第三级数据
             */
            options3Items.add(province_AreaList);
        }
    }

    /**
     * 工艺选择
     */
    private void choseWorkmanShip() {
        // Builds a new three-level picker on each call over the lists from initJsonData. The
        // choice is joined with " -> ", and the third part is dropped when it is the empty
        // placeholder: first, second and "" give "first -> second", otherwise all three parts
        // appear. The shown text is also kept in p_atr_7.
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1Tx = options1Items.get(options1).getPickerViewText();
                String opt2Tx = options2Items.get(options1).get(option2);
                String opt3Tx = options3Items.get(options1).get(option2).get(options3).equals("")
                        ? "" : options3Items.get(options1).get(option2).get(options3);
                if (options3Items.get(options1).get(option2).get(options3).equals("")){
                    tv_workmanship.setText(opt1Tx + " -> " + opt2Tx);
                }
                else {
                    tv_workmanship.setText(opt1Tx + " -> " + opt2Tx + " -> " + opt3Tx);
                }
                p_atr_7 = tv_workmanship.getText().toString();
            }
        })
                .setTitleText("工艺选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvNoLinkOptions.setPicker(options1Items, options2Items, options3Items);//三级选择
        pvNoLinkOptions.show();
    }

    /**
     * Parses the JSON array one element at a time with Gson. Any exception stops parsing, and the
     * items parsed so far are returned, which may be an empty list; the picker then has no
     * entries.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;
    }

    /**
     * Builds the multi-wheel material picker on first use and reuses it afterwards. onSelect joins
     * the show text of each selected level with "->", so three levels A, B and C give "A->B->C",
     * and writes it to tv_skin and p_atr_2. isAddToResult leaves out entries whose code is "all"
     * in any letter case.
     */
    private void fixedPicker() {
        if (fixedPickerView == null) {
            MultiWheelPickerBuilder<CodeTable> builder = new MultiWheelPickerBuilder<>(this,new MultiWheelSelectListener<CodeTable>() {
                @Override
                public void onSelect(List<CodeTable> selectData) {
                    StringBuffer sb = new StringBuffer();
                    int size = selectData.size();
                    for (int i = 0; i < size; i++) {
                        if (i != 0) {
                            sb.append("->");
                        }
                        sb.append(selectData.get(i).getShowText());
                    }
                    tv_skin.setText(sb.toString());
                    p_atr_2 = tv_skin.getText().toString();
                }
                @Override
                public boolean isAddToResult(CodeTable codeTable) {
                    return !codeTable.getCode().equalsIgnoreCase("all");
                }
                @Override
                public void onChange(List<CodeTable> changedData) {
                    showChange(changedData);
                }
            });
            fixedPickerView = builder.build();
            fixedPickerView.setTitleText("材质选择");
            fixedPickerView.setWheelItems(getPickerData());
        }
        fixedPickerView.show();
    }
    /**
     * Fixed tree for the material wheels: two top entries, each with its own child list, some
     * children with a further list, up to four levels deep (top, animal, cattle kind, layer). The
     * same layer list object is shared by five cattle entries. The codes used are "98", "11" and
     * "22", none equal to "all", so every chosen level is kept.
     */
    protected List<CodeTable> getPickerData() {
        List<CodeTable> ry = new ArrayList<>();
        ry.add(new CodeTable("22", "头层"));
        ry.add(new CodeTable("22", "二层"));
        ry.add(new CodeTable("22", "三层"));
        ry.add(new CodeTable("22", "皮毛一体"));
        ry.add(new CodeTable("22", "其它"));

        List<CodeTable> niu = new ArrayList<>();
        niu.add(new CodeTable("11", "黄牛", ry));
        niu.add(new CodeTable("11", "水牛", ry));
        niu.add(new CodeTable("11", "小牛", ry));
        niu.add(new CodeTable("11", "胎牛", ry));
        niu.add(new CodeTable("11", "耗牛", ry));
        niu.add(new CodeTable("11", "其它"));

        List<CodeTable> yang = new ArrayList<>();
        yang.add(new CodeTable("11", "山羊"));
        yang.add(new CodeTable("11", "绵羊"));
        yang.add(new CodeTable("11", "混种羊"));
        yang.add(new CodeTable("11", "其它"));

        List<CodeTable> he = new ArrayList<>();
        he.add(new CodeTable("11", "狐狸皮"));
        he.add(new CodeTable("11", "狐狸毛"));

        List<CodeTable> fz = new ArrayList<>();
        fz.add(new CodeTable("11", "再生皮"));
        fz.add(new CodeTable("11", "复合皮"));
        fz.add(new CodeTable("11", "弹力皮"));
        fz.add(new CodeTable("11", "仿麂皮"));
        fz.add(new CodeTable("11", "超纤贴皮"));
        fz.add(new CodeTable("11", "其它"));

        List<CodeTable> animalSkin = new ArrayList<>();
        animalSkin.add(new CodeTable("11", "牛皮", niu));
        animalSkin.add(new CodeTable("11", "羊皮", yang));
        animalSkin.add(new CodeTable("11", "猪皮"));
        animalSkin.add(new CodeTable("11", "鹿皮"));
        animalSkin.add(new CodeTable("11", "鱼皮"));
        animalSkin.add(new CodeTable("11", "鳄鱼皮"));
        animalSkin.add(new CodeTable("11", "鸵鸟皮"));
        animalSkin.add(new CodeTable("11", "马皮"));
        animalSkin.add(new CodeTable("11", "兔毛"));
        animalSkin.add(new CodeTable("11", "狐狸", he));
        animalSkin.add(new CodeTable("11", "貂皮"));
        animalSkin.add(new CodeTable("11", "其它"));

        List<CodeTable> secondH = new ArrayList<>();
        secondH.add(new CodeTable("98", "动物皮", animalSkin));
        secondH.add(new CodeTable("98", "复合皮", fz));
        return secondH;
    }
    protected void showChange(List<CodeTable>changedData){
        StringBuffer sb = new StringBuffer();
        int size = changedData.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append("->");
            }
            sb.append(changedData.get(i).getShowText());
        }
    }
    /**
     * True only when the external storage state equals MEDIA_MOUNTED; a read-only mount reports a
     * different state and gives false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
    // handle接收消息
    public Handler handler = new Handler() {
        // Created with the no-argument constructor while the activity is built on the main thread,
        // so every message runs on the main looper. Message numbers: 1 image uploaded (or empty
        // type list), 2 server error, 3 video uploaded, 4 product added, 5 types loaded, 6 option
        // chosen, 7 upload failed, 8 image list, 9 compression finished.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1: // 显示上传的图片
                    mLoad.dismiss();
                    // fileType is null until a slot is tapped, which is the case when getTypeList
                    // sends 1 for an empty type list; only the dialog closes then.
                    if (fileType == null) {
                        break;
                    }
                    // The thumbnail is loaded from uploadUrl with 20 px rounded corners into the
                    // slot that fileType names. Only "img1" sets proPt1, the flag that submit
                    // checks.
                    RequestOptions options  = new RequestOptions().transform(new RoundedCorners(20));
                    if (fileType.equals("img1")){
                        proPt1 = true;
                        Glide.with(AddProductActivity.this)
                                .load(uploadUrl)
                                .apply(options)
                                .into(pro1);
                        delete_pro1.setVisibility(View.VISIBLE);
                        tv_mst.setVisibility(View.GONE);
                    }
                    else if (fileType.equals("img2")){
                        Glide.with(AddProductActivity.this)
                                .load(uploadUrl)
                                .apply(options)
                                .into(pro2);
                        delete_pro2.setVisibility(View.VISIBLE);
                    }
                    else if (fileType.equals("img3")){
                        Glide.with(AddProductActivity.this)
                                .load(uploadUrl)
                                .apply(options)
                                .into(pro3);
                        delete_pro3.setVisibility(View.VISIBLE);
                    }
                    else if (fileType.equals("img4")){
                        Glide.with(AddProductActivity.this)
                                .load(uploadUrl)
                                .apply(options)
                                .into(pro4);
                        delete_pro4.setVisibility(View.VISIBLE);
                    }
                    else if (fileType.equals("ruleImgUrl")){
                        Glide.with(AddProductActivity.this)
                                .load(uploadUrl)
                                .apply(options)
                                .into(pro5);
                        delete_pro5.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sent for a non-200 submit or upload reply. It closes load; for an upload,
                // onFailed then sends 7, which closes mLoad.
                case 2: // 请求失败
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddProductActivity.this,msg);
                    break;
                case 3: //视频
                    add_vd.setVisibility(View.GONE);
                    rl_play.setVisibility(View.VISIBLE);
                    RequestOptions options2 = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(AddProductActivity.this)
                            .load(uploadUrl)
                            .apply(options2)
                            .into(vdPhoto);
                    mLoad.dismiss();
                    break;
                // After success it broadcasts "ref" and saves the current type id under
                // "typeAddPro", so bindTypeData selects it next time. It opens the product library
                // only when fromActivity is "SupplyFragment", and then closes this screen.
                case 4: // 新增商品成功
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddProductActivity.this,msg);
                    Intent intent = new Intent("ref");
                    sendBroadcast(intent);
                    SpUtil.getInstance(AddProductActivity.this).saveData("typeAddPro", productTypeId);
                    if (fromActivity.equals("SupplyFragment")){
                        startActivity(new Intent(AddProductActivity.this, ProductLibraryActivity.class));
                    }
                    finish();
                    break;
                case 5: //商品分类数据
                    // The loop starts at index 1, so record 0 gets no tag and no sortList entry,
                    // and tag position p maps to record p + 1. Keys read before a JSONException
                    // stay in that record's map, and the map is still added.
                    for (int i = 1; i < sortArray.length(); i++) {
                        try {
                            nameList.add(sortArray.getJSONObject(i).getString("productTypeName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> map2 = new HashMap<>();
                        try {
                            map2.put("productTypeId",  sortArray.getJSONObject(i).getString("productTypeId"));
                            map2.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            map2.put("typeDescribe",  sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(map2);
                    }
                    bindTypeData();
                    break;
                // Sends a chosen option name, from the bundle's "name" key, to a TextView chosen
                // first by productTypeId and then by the popup title in content. Type 8 has one
                // option row and ignores content. Types 1 and 999 have no such rows and fall to
                // default.
                case 6: //接受值
                    Bundle  bundle = message.getData();
                    switch (productTypeId){
                        case "2": // 面料 底基类型 工艺类型 风格类型 产品功能
                            if (content.equals("选择底基类型")){
                                tv_type2_atr2.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择工艺类型")){
                                tv_type2_atr3.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择风格类型")){
                                tv_type2_atr4.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择产品功能")){
                                tv_type2_atr5.setText(bundle.getString("name"));
                            }
                            break;
                        case "3": // 五金配件 材质 工艺
                            if (content.equals("选择材质")){
                                tv_wj_atr2.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择工艺")){
                                tv_wj_atr3.setText(bundle.getString("name"));
                            }
                            break;
                        case "4": //鞋靴 工艺 材质 风格 功能
                            if (content.equals("选择工艺")){
                                tv_shoe_gy.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择材质")){
                                tv_shoe_cz.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择风格")){
                                tv_shoe_style.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择功能")){
                                tv_shoe_gn.setText(bundle.getString("name"));
                            }
                            break;
                        case "5": // 网布 材质类型
                            if (content.equals("选择材质类型")){
                                tv_type5_atr2.setText(bundle.getString("name"));
                            }
                            break;
                        case "6": // 綫麻纸 材质类型 编织类型
                            if (content.equals("选择材质类型")){
                                tv_type6_atr2.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择编织类型")){
                                tv_type6_atr3.setText(bundle.getString("name"));
                            }
                            break;
                        case "7": // 成衣 风格 功能
                            if (content.equals("选择风格")){
                                tv_type7_atr4.setText(bundle.getString("name"));
                            }
                            else if (content.equals("选择功能")){
                                tv_type7_atr5.setText(bundle.getString("name"));
                            }
                            break;
                        case "8": // 包袋 款式
                            tv_box_atr2.setText(bundle.getString("name"));
                            break;
                        default:
                            break;
                    }
                    break;
                case 7: // 文件上传失败
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(AddProductActivity.this,"文件上传失败");
                    break;
                case 8: // 显示图片
                    // Appends every jsonArray entry to listUrl, which keeps growing across
                    // messages. It then fills only the first slot whose flag is set, with slot n
                    // taking listUrl.get(n - 1).
                    for(int i = 0; i < jsonArray.length(); i++){
                        try {
                            listUrl.add(jsonArray.getJSONObject(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    System.out.println("listUrl===" + listUrl);
                    RequestOptions options4 = new RequestOptions().transform(new RoundedCorners(20));
                    if (proPt1){
                        proPt1 = true;
                        Glide.with(AddProductActivity.this)
                                .load(listUrl.get(0))
                                .apply(options4)
                                .into(pro1);
                        delete_pro1.setVisibility(View.VISIBLE);
                        tv_mst.setVisibility(View.GONE);
                    }
                    else if (proPt2){
                        proPt2 = true;
                        Glide.with(AddProductActivity.this)
                                .load(listUrl.get(1))
                                .apply(options4)
                                .into(pro2);
                        delete_pro2.setVisibility(View.VISIBLE);
                    }
                    else if (proPt3){
                        proPt3 = true;
                        Glide.with(AddProductActivity.this)
                                .load(listUrl.get(2))
                                .apply(options4)
                                .into(pro3);
                        delete_pro3.setVisibility(View.VISIBLE);
                    }
                    else if (proPt4){
                        proPt4 = true;
                        Glide.with(AddProductActivity.this)
                                .load(listUrl.get(3))
                                .apply(options4)
                                .into(pro4);
                        delete_pro4.setVisibility(View.VISIBLE);
                    }
                    break;
                // Compression is done and the upload has begun, so the compression dialog gives
                // way to the progress dialog.
                case 9: // 压缩完成，开始上传
                    load2.dismiss();
                    mLoad.show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Layout id returned to BaseActivity. The same layout is also inflated detached as the parent
     * view for the popups.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.addproduct_activity;
    }
    /**
     * 上传文件
     * @param path 文件路径
     * @param type 文件名称
     * @param callBack 上传回调
     */
    private void uploadImg(String path,String type,UploadCallBack callBack) {
        // Uploads one file as a multipart form with userId, token, fileName set to type, the file
        // and source "android". Progress, success and failure are reported through callBack on
        // OkHttp threads. On code "200" the returned URL goes into the field chosen by the
        // fileType field, not the type argument, so callers pass fileType to keep the two aligned;
        // uploadUrl always gets the URL.
        String token = SpUtil.getInstance(AddProductActivity.this).getData("token", "").toString();
        String userId = SpUtil.getInstance(AddProductActivity.this).getData("userId", "").toString();
        File file = new File(path);
        System.out.println("--------------file--------------" + file);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody rb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("fileName", type)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("source", "android")
                .build();
        // Progress is the integer percentage bytesWritten * 100 / contentLength in long
        // arithmetic; 5,000,000 of 20,000,000 bytes gives 25.
        CountingRequestBody countingRequestBody  = new CountingRequestBody(rb, (bytesWritten, contentLength) -> callBack.onUploading(bytesWritten * 100 / contentLength));
        // The Connection: close header asks the server to close the connection after this response
        // instead of keeping it alive.
        Request request = new Request.Builder().url("https://api.catalog.example/eduoss/fileoss/uploadProductOssFile")
                .addHeader("Connection", "close")
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                callBack.onFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject object  = new JSONObject(str);
                    code = object.getString("code");
                    msg = object.getString("msg");
                    if(code.equals("200")) {
                        if (fileType.equals("img1")){
                            img1Url = object.getString("data");
                        }
                        else if (fileType.equals("img2")){
                            img2Url = object.getString("data");
                        }
                        else if (fileType.equals("img3")){
                            img3Url = object.getString("data");
                        }
                        else if (fileType.equals("img4")){
                            img4Url = object.getString("data");
                        }
                        else if (fileType.equals("ruleImgUrl")){
                            img5Url = object.getString("data");
                        }
                        else if (fileType.equals("video")){
                            videoUrl = object.getString("data");
                        }
                        uploadUrl = object.getString("data").toString();
                        callBack.onSuccess(true);
                    }
                    else {
                        // A non-200 code sends 2, which closes load and shows msg, then calls
                        // onFailed with msg as the exception text.
                        handler.sendEmptyMessage(2);
                        callBack.onFailed(new Exception(msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Turns a content Uri into a file path through the MediaStore DATA column, and returns null
     * when the query yields no row. Used for both images and videos.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    /**
     * Sends the picked image to CropImageActivity with the type tag "AddProductActivity",
     * companyId "0" and the mSwitch value; a null path starts nothing.
     */
    private void displayImage(String imagePath) {
        if (imagePath != null) {
            System.out.println("imagePath======" + imagePath);
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("mSwitch", mSwitch);
            intent.putExtra("type", "AddProductActivity");
            intent.putExtra("companyId", "0");
            startActivity(intent);
        }
    }
    /**
     * Unregisters the receiver that main registered, after the base class teardown runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
