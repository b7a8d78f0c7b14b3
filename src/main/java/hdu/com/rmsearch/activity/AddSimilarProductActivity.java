/*
 * Loads a product's details, lets the user edit them and submits them as a new product. main()
 * binds views and listeners, initData() fetches the product named by "productId", and handler
 * message 2 copies the reply into per-type fields and fills the form through BindData(). Chosen
 * media are cropped or compressed, then uploadImg() stores the returned URL in the slot named by
 * fileType and posts handler messages. addProduct() rebuilds attribute for productTypeId, merges
 * it into the persistent parameter object and posts it to saveUrl(). Network callbacks set shared
 * fields, then post to the handler for view work.
 */
package hdu.com.rmsearch.activity;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.bigkoo.pickerview.view.MultiWheelPickerView;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import hdu.com.rmsearch.bean.CodeTable;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil2;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.PhotoPopupWindow;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.view.AddSimProAtrPopWindow;
import hdu.com.rmsearch.view.UpdatePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UtilsColor;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import android.view.MotionEvent;
import android.widget.AdapterView;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.DecimalInputTextWatcher;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import com.zhy.view.flowlayout.FlowLayout;
import hdu.com.rmsearch.http.HTTPSUtils;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import android.text.TextUtils;
import hdu.com.rmsearch.view.ColorPickerDialog2;
import java.util.Arrays;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import java.math.BigDecimal;
import android.provider.MediaStore;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.utils.Constant;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import com.bigkoo.pickerview.builder.MultiWheelPickerBuilder;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.MultiWheelSelectListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.hw.videoprocessor.VideoProcessor;
import com.zhihu.matisse.Matisse;
import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.crop.CropImageActivity;
import hdu.com.rmsearch.http.CountingRequestBody;
import java.io.FileInputStream;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import android.content.BroadcastReceiver;
import android.content.Context;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 新增相似产品
 */
public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {

    public static String result = "";
    /**
     * Built on the first fixedPicker() call and reused on later calls, so the wheel data from
     * getPickerData() is set only once per activity instance.
     */
    MultiWheelPickerView<CodeTable> fixedPickerView;//自定义选项选择器
    /**
     * Holds the list popup created by the latest pop() call; closePop() dismisses that instance,
     * and each new pop() call replaces it.
     */
    private AddSimProAtrPopWindow popWindow;
    private EditText et_shoe_atr10;
    private EditText et_shoe_atr11;
    private EditText et_shoe_atr12;
    private EditText et_shoe_atr13;
    private EditText et_shoe_atr14;
    private ImageView delete_pro1;
    private ImageView delete_pro2;
    private ImageView delete_pro3;
    private ImageView delete_pro4;
    private ImageView delete_pro5;
    private ImageView delete_video;
    /**
     * Prefix printed before request bodies, server replies and attribute dumps written to standard
     * output.
     */
    private String TAG = "-------------AddSimilarProductActivity---------------";
    /**
     * Created near the end of main() and registered for the "color" action; onDestroy()
     * unregisters this same instance.
     */
    private AddSimilarProductReceiver mReceiver;
    /**
     * Progress dialog for uploads. It is shown directly for uncompressed uploads, or by handler
     * message 10 once compression finishes. It receives a percentage through setDa and is closed
     * by messages 5 and 9 or by the failure paths inside uploadImg().
     */
    LoadingUtil mLoad;
    private TextView tv_type;
    private TextView tv_mst;
    /**
     * 是否开启查重标志位
     */
    private String openSearchFlag;
    /**
     * Copied from the "mSwitch" extra of a gallery result and passed on unchanged to the crop
     * screen in displayImage().
     */
    private String mSwitch = "";
    private Spinner sp_box_atr1;
    private Spinner sp_box_atr8;
    private Spinner sp_box_atr10;
    private EditText et_box_atr3;
    private EditText et_box_atr4;
    private EditText et_box_atr5;
    private EditText et_box_atr6;
    private EditText et_box_atr7;
    private EditText et_box_atr9;
    private LinearLayout ll_box_type;
    /**
     * Tag adapter built in bindTypeData() from nameList; tag position p matches index p in
     * nameList and sortList.
     */
    private TagAdapter mAdapter;
    private TagFlowLayout typeFl;
    /**
     * Becomes true when slot 1 is uploaded (handler message 5 with fileType "img1") and false when
     * that image is deleted. The add button refuses to open the confirm dialog while it is false.
     */
    protected boolean proPt1 = false;
    private ImageView pro_atr;//结构化产品手册
    private ImageView add_vd;//上传视频
    private ImageView vdPhoto;//上传视频的封面
    private Button btnAdd;//添加按钮
    private ImageView pro1;//产品图片1
    private ImageView pro2;//产品图片2
    private ImageView pro3;//产品图片3
    private ImageView pro4;//产品图片4
    private ImageView pro5;//产品图片5
    private ImageView play;//播放视频
    private RelativeLayout rl_play;
    private View view;
    /**
     * Reply of the details request. initData() assigns it on the OkHttp thread and handler message
     * 2 reads it on the main thread; a later reply replaces it.
     */
    protected JSONObject jsonObject;
    /**
     * 产品id
     */
    private String productId;//产品ID
    private String proName;
    private String proNumber;
    private String proPrice;
    /**
     * proQ and proSearch are copies of the loaded shortage and duplicate-search flags that
     * BindData() uses only to check the matching radio buttons. The values sent on save come from
     * the separate shortageFlag and openSearchFlag fields, which the radio listeners update.
     */
    private String proQ;
    private String proSearch;
    private String currency;
    /**
     * 是否缺货的标识
     */
    private String shortageFlag;
    /**
     * Title of the option popup opened by pop(). Handler message 8 compares it with the same
     * literal strings to decide which text view receives the chosen name, so the titles set in
     * onClick() and the ones tested in message 8 must match exactly.
     */
    private String content;
    private String userName;
    /**
     * URL returned by the most recent successful upload of any kind; handler messages 5 and 9 load
     * it into the image or video preview.
     */
    private String uploadUrl;
    /**
     * Local path of the recorded or picked video, handed to PlayMovieActivity by the play button.
     * main() sets it to "" when the "id" extra is 0.
     */
    protected String path;
    /**
     * Upload slot of the pending media: "img1" to "img5" or "video". It is set before the chooser
     * opens, sent as the fileName form part, and read again when the upload reply arrives and in
     * handler message 5. It must therefore not change while an upload is running.
     */
    private String fileType;
    private boolean video = false;//判断有没上传视频
    private EditText et_proName;
    private EditText et_proNumber;
    private EditText et_profile;
    private EditText et_proPrice;
    private Spinner sp_grade;
    private Spinner sp_scale;
    private Spinner sp_currency;
    private TextView tv_workmanship;
    private LinearLayout ll_workmanship;
    private EditText et_proHardness;//硬度
    private EditText et_proHardness2;
    private EditText et_proThickness;//厚度
    private EditText et_proThickness2;
    private EditText et_proZf;//张幅
    private EditText et_proZf2;
    private LinearLayout ll_set;
    private LinearLayout ll_clean;
    private LinearLayout ll_skin;
    private TextView tv_skin;
    private ImageView setColor;
    private Button cleanColor;
    private EditText et_pro_color;//颜色
    /**
     * Object sent under "productAttribute"; addProduct() replaces it with a new object on every
     * call.
     */
    private JSONObject attribute = new JSONObject();
    private String profile;
    private String labL;
    private String labA;
    private String labB;
    /**
     * RGB string of the chosen colour, set from loaded data or by the colour receiver. It is put
     * into parameter as "rgbValue" only when non-empty, and the clean button resets it to "".
     */
    private String mRgb = "";//RGB色
    /**
     * Text shown by handler message 1. Every network callback assigns it before sending that
     * message. The save reply also stores the server's own msg here.
     */
    private String msg;
    /**
     * Code string of the latest upload reply; only "200" stores a URL and fires onSuccess.
     */
    private String code;
    /**
     * Main loading dialog. It is shown in main() and in addProduct(), and closed by BindData() and
     * by handler messages 1, 3, 4 and 6.
     */
    private LoadingDialogUtil load;
    /**
     * Dialog shown while a large video is compressed; handler message 10 or the
     * compression-failure runnable closes it.
     */
    private LoadingDialogUtil2 load2;
    private PhotoPopupWindow mPhotoPopupWindow;
    private UserPermissionsPopupWindow permissionsPopupWindow;
    private Uri imageUri;
    private Uri cropImageUri;
    private File fileUri;
    private File fileCropUri;
    /**
     * Three parallel lists for the workmanship picker, filled by initJsonData().
     * options2Items.get(i) holds the second-level names under options1Items.get(i).
     * options3Items.get(i).get(j) holds the third-level names under that entry, or a single ""
     * when there are none.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private boolean is = false;
    /**
     * True while the structured attribute panel is collapsed. pro_atr flips it, and clicking a
     * type tag resets it to true and shows the "open" icon.
     */
    private boolean aBoolean = true;
    /**
     * Colour as an int. 0 means no colour was loaded or picked, so BindData() shows the set-colour
     * row instead of the swatch. It is also the starting colour handed to the colour picker
     * dialog.
     */
    private int mColor = 0;//颜色值
    /**
     * Unlike slots 2 to 5, img1Url starts as null and is put into parameter without an emptiness
     * check. The add button requires proPt1, which only a successful "img1" upload sets.
     */
    protected String img1Url;
    protected String img2Url = "";
    protected String img3Url = "";
    protected String img4Url = "";
    /**
     * Slot 5 is sent under the key "ruleImgUrl", not "img5Url".
     */
    protected String img5Url = "";
    protected String videoUrl = "";
    /**
     * Request body of the save call. It lives as long as the activity, so keys written by an
     * earlier save remain until overwritten or removed. The same applies to the Lab values put by
     * message 2 or by the colour receiver.
     */
    protected JSONObject parameter = new JSONObject();
    private RadioGroup rg_f;
    private RadioGroup rg_g;
    private RadioGroup rg_h;
    private RadioGroup rg_q;
    private RadioGroup rg_search;
    private RadioButton rb_f_y;
    private RadioButton rb_f_n;
    private RadioButton rb_g_y;
    private RadioButton rb_g_n;
    private RadioButton rb_h_y;
    private RadioButton rb_h_n;
    private RadioButton rb_q_y;
    private RadioButton rb_q_n;
    private RadioButton rb_sr_y;
    private RadioButton rb_sr_n;
    /**
     * atr_1 to atr_16 hold the attributes of type "1". Each default equals what the matching
     * spinner or radio writes for its first choice. Message 2 overwrites all sixteen from
     * attributeValue1 to attributeValue16 of the loaded product.
     */
    private String atr_1 = "/平方英尺";
    private String atr_2;
    private String atr_3;
    private String atr_4;
    private String atr_5;
    private String atr_6;
    private String atr_7;
    private String atr_8;
    private String atr_9 = "Y";
    private String atr_10 = "Y";
    private String atr_11 = "Y";
    private String atr_12;
    private String atr_13 = "平方英尺/张";
    private String atr_14;
    private String atr_15;
    private String atr_16;
    private static final int CODE_GALLERY_REQUEST = 0xa0;//请求照片
    private static final int CODE_CAMERA_REQUEST = 0xa1;//拍照
    private static final int CODE_VIDEO_REQUEST = 0xa3;//拍摄视频
    /**
     * One map per product type with productTypeId, productTypeName and typeDescribe, filled by
     * handler message 7. Index i here matches index i in nameList and tag position i.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();
    /**
     * Type records from getTypeList(), assigned on the network thread before message 7 reads them
     * on the main thread.
     */
    private JSONArray sortArray;
    private List<String> nameList = new ArrayList<>();
    /**
     * Product type key, compared as a string: "1" to "8" or "999". It picks which attribute fields
     * message 2 reads, which unit spinner and panel are shown, and which branch BindData() and
     * addProduct() take. It is sent as "productType" and saved under "typeAddPro" after a
     * successful save.
     */
    private String productTypeId = "";//产品细分类型id
    private Spinner sp_type2_atr1;
    private LinearLayout ll_type2_atr2;
    private LinearLayout ll_type2_atr3;
    private LinearLayout ll_type2_atr4;
    private LinearLayout ll_type2_atr5;
    private TextView tv_type2_atr2;
    private TextView tv_type2_atr3;
    private TextView tv_type2_atr4;
    private TextView tv_type2_atr5;
    private TextView tv_box_atr2;
    private EditText et_type2_atr6;
    private Spinner sp_type2_atr7;
    private EditText et_type2_atr8;
    private EditText et_type2_atr9;
    private Spinner sp_type2_atr10;
    /**
     * Fields of type "2". The unit defaults match position 0 of their spinners, while addProduct()
     * reads the chosen and typed values straight from the views.
     */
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

    private RelativeLayout rl_other;
    private LinearLayout ll_atr_1;
    private LinearLayout ll_atr_2;
    private LinearLayout ll_atr_3;
    private LinearLayout ll_atr_4;
    private LinearLayout ll_atr_5;
    private LinearLayout ll_atr_6;
    private LinearLayout ll_atr_7;
    private LinearLayout ll_atr_8;
    private EditText et_other_atr1;//其他属性
    /**
     * Single attribute of type "999". It is stored with a leading "/", which BindData() strips for
     * display and addProduct() adds back.
     */
    private String other_atr1 = "";
    private Spinner sp_type5_atr1;
    private LinearLayout ll_type5_atr2;
    private TextView tv_type5_atr2;
    private EditText et_type5_atr3;
    private Spinner sp_type5_atr4;
    private EditText et_type5_atr5;
    private Spinner sp_type5_atr6;
    private EditText et_type5_atr7;
    private Spinner sp_type5_atr8;
    /**
     * Fields of type "5"; each unit default matches the first entry its spinner maps.
     */
    private String type5_atr_1 = "/码";
    private String type5_atr_2 = "";
    private String type5_atr_3 = "";
    private String type5_atr_4 = "mm";
    private String type5_atr_5 = "";
    private String type5_atr_6 = "码";
    private String type5_atr_7 = "";
    private String type5_atr_8 = "码";
    private Spinner sp_type6_atr1;
    private LinearLayout ll_type6_atr2;
    private TextView tv_type6_atr2;
    private EditText et_type6_atr4;
    private Spinner sp_type6_atr5;
    private LinearLayout ll_type6_atr3;
    private TextView tv_type6_atr3;
    private EditText et_type6_atr6;
    private Spinner sp_type6_atr7;
    private EditText et_type6_atr8;
    private Spinner sp_type6_atr9;
    /**
     * Fields of type "6"; each unit default matches the first entry its spinner maps.
     */
    private String type6_atr_1 = "/码";
    private String type6_atr_2 = "";
    private String type6_atr_3 = "";
    private String type6_atr_4 = "";
    private String type6_atr_5 = "mm";
    private String type6_atr_6 = "";
    private String type6_atr_7 = "码";
    private String type6_atr_8 = "";
    private String type6_atr_9 = "码";
    private LinearLayout ll_shoe_style;

    private TextView tv_shoe_style;
    private LinearLayout ll_shoe_gn;
    private TextView tv_shoe_gn;
    private LinearLayout ll_shoe_gy;
    private TextView tv_shoe_gy;
    private LinearLayout ll_shoe_cz;
    private TextView tv_shoe_cz;
    private Spinner sp_shoe_type;
    private Spinner sp_shoe_unit;
    private Spinner sp_shoe_size;
    private Spinner sp_shoe_atr15;
    private Spinner sp_type7_atr1;
    private LinearLayout ll_type7_atr4;
    private TextView tv_type7_atr4;
    private TextView tv_type7_atr5;
    private EditText et_type7_atr6;
    private EditText et_type7_atr7;
    private Spinner sp_type7_atr8;
    /**
     * Fields of type "7"; type7_atr_1 and type7_atr_8 default to the first values of their
     * spinners.
     */
    private String type7_atr_1 = "/双";
    private String type7_atr_2 = "";
    private String type7_atr_3 = "";
    private String type7_atr_4 = "";
    private String type7_atr_5 = "mm";
    private String type7_atr_6 = "";
    private String type7_atr_7 = "";
    private String type7_atr_8 = "国际码";
    /**
     * Option list for the next pop() call; onClick() assigns it together with content.
     */
    private List<String> data = new ArrayList<>();
    /**
     * Fields of type "4". shoe_atr10 to shoe_atr14 and shoe_atr15 are declared separately but
     * follow the same attributeValueN numbering.
     */
    private String shoe_atr_1 = "/双";
    private String shoe_atr_2 = "未设置";
    private String shoe_atr_3 = "";
    private String shoe_atr_4 = "";
    private String shoe_atr_5 = "";
    private String shoe_atr_6 = "";
    private String shoe_atr_7 = "国际码";
    private String shoe_atr_8 = "";
    private String shoe_atr_9 = "";
    private String shoe_atr15 = "mm";
    /**
     * Free-text popup opened by gyPop(); its callback writes straight into tv_wj_atr3.
     */
    private UpdatePopWindow mPopWindow;
    private EditText et_type7_atr3;

    private EditText et_type7_atr2;
    private LinearLayout ll_type7_atr5;
    private String shoe_atr10;
    private String shoe_atr11;
    private String shoe_atr12;
    private String shoe_atr13;
    private String shoe_atr14;
    private LinearLayout ll_wj_gy;
    private LinearLayout ll_wj_cz;
    private Spinner sp_wj_atr7;
    private Spinner sp_wj_atr9;
    private EditText et_wj_atr8;
    private Spinner sp_wj_atr11;
    private Spinner sp_wj_unit;
    private TextView tv_wj_atr2;
    private TextView tv_wj_atr3;
    private EditText et_wj_atr4;
    private EditText et_wj_atr5;
    private EditText et_wj_atr6;
    private EditText et_wj_atr10;
    private EditText et_wj_atr12;
    /**
     * Fields of type "3"; the unit defaults match the first entries of their spinners.
     */
    private String wj_atr_1 = "/个";
    private String wj_atr_2 = "";
    private String wj_atr_3 = "";
    private String wj_atr_4 = "";
    private String wj_atr_5 = "";
    private String wj_atr_6 = "";
    private String wj_atr_7 = "mm";
    private String wj_atr_8 = "";
    private String wj_atr_9 = "mm";
    private String wj_atr_10 = "mm";
    private String wj_atr_11 = "g";
    private String wj_atr_12 = "";
    /**
     * Fields of type "8"; box_atr_1, box_atr_8 and box_atr_10 default to the first entries of
     * their spinners.
     */
    private String box_atr_1 = "/个";
    private String box_atr_2 = "";
    private String box_atr_3 = "";
    private String box_atr_4 = "";
    private String box_atr_5 = "";
    private String box_atr_6 = "";
    private String box_atr_7 = "";
    private String box_atr_8 = "cm";
    private String box_atr_9 = "";
    private String box_atr_10 = "寸";
    private Spinner sp_skin_unit;
    private EditText et_size_max;
    private EditText et_size_min;

    // Receives results from background work and updates the product form:
    // loads product data, shows the attribute views for each product type,
    // and refreshes uploaded images and type selections.
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // new Handler() without arguments binds to the Looper of the thread that creates the
            // activity, the main thread, so network threads reach the views by sending these
            // message codes.
            switch (msg.what) {
                case 1:
                    // Message 1 is the shared failure path. It closes the main dialog and shows
                    // whatever msg the sender stored just before, e.g. "网络请求失败，请稍后重试" after a
                    // network failure.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddSimilarProductActivity.this, AddSimilarProductActivity.this.msg);
                    break;
                case 2://加载产品详情
                    try {
                        // Each key is read with optString, so a missing one reads as "" and the
                        // later fields are still read. The visibility switch and BindData() below
                        // run after this block.
                        proName = jsonObject.getJSONObject("data").optString("productName");
                        proNumber = jsonObject.getJSONObject("data").optString("productNumber");
                        productTypeId = jsonObject.getJSONObject("data").optString("productType");
                        et_pro_color.setText(jsonObject.getJSONObject("data").optString("colorStr"));
                        // The type list is requested only when the loaded product has a type,
                        // because bindTypeData() later turns productTypeId into the index of the
                        // preselected tag.
                        if (!productTypeId.equals("")) {
                            getTypeList();
                        }
                        proPrice = jsonObject.getJSONObject("data").optString("unitPrice");
                        mRgb = jsonObject.getJSONObject("data").optString("rgbValue");
                        labL = jsonObject.getJSONObject("data").optString("labL");
                        labA = jsonObject.getJSONObject("data").optString("labA");
                        labB = jsonObject.getJSONObject("data").optString("labB");
                        // The Lab triple goes into parameter right away, so a save that leaves the
                        // colour alone resends the loaded values. The clean button removes these
                        // three keys.
                        if (!labL.equals("")) {
                            try {
                                parameter.put("labL", labL);
                                parameter.put("labA", labA);
                                parameter.put("labB", labB);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The colour int is derived only when rgbValue is present and is not the
                        // literal text "null". Otherwise mColor stays 0 and BindData() shows the
                        // set-colour row.
                        if (!mRgb.equals("") && !mRgb.equals("null") && mRgb != null) {
                            mColor = UtilsColor.convertToColorInt(jsonObject.getJSONObject("data").optString("rgbValue"));
                        }
                        currency = jsonObject.getJSONObject("data").optString("valuationCurrency");
                        profile = jsonObject.getJSONObject("data").optString("introduction");
                        // The flags are stored twice. proQ and proSearch drive the radio buttons
                        // in BindData(), while shortageFlag and openSearchFlag are what
                        // addProduct() sends, and the radio listeners update them.
                        proQ = jsonObject.getJSONObject("data").optString("shortageFlag");
                        proSearch = jsonObject.getJSONObject("data").optString("openSearchFlag");
                        shortageFlag = jsonObject.getJSONObject("data").optString("shortageFlag");
                        openSearchFlag = jsonObject.getJSONObject("data").optString("openSearchFlag");
                        // Each branch copies attributeValueN into the fields of one type. Other
                        // types keep their defaults, so switching to another tag later starts from
                        // those defaults. Type "1" uses a separate if; the other types form one
                        // chain.
                        if (productTypeId.equals("1")) {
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
                    // Each branch hides the eight expandable attribute panels and shows only the
                    // unit spinner of the loaded type, or rl_other for "999". The panels stay
                    // collapsed until pro_atr is pressed. A type not listed leaves visibility as
                    // it was.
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
                    // BindData() runs even if the parsing above threw a JSONException, writing
                    // whatever fields were set by then, and it closes the main dialog.
                    BindData();
                    break;
                // Message 3 answers reply code "275" from the save call. Confirm calls
                // addProduct() again, which rebuilds attribute and reposts parameter; cancel only
                // closes the dialog.
                case 3://xinzeng
                    load.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("该产品已被" + userName + "修改过,是否确定新增？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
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
                // Message 4 answers code "273" from either the details or the save call. After one
                // second it opens ProductLibraryActivity and finishes both this screen and the
                // details screen.
                case 4://系统内不存在
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddSimilarProductActivity.this, "产品不存在！");
                    // The Timer runs its task once on the Timer's own thread, and t.cancel()
                    // inside the task ends that thread after the single run.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(AddSimilarProductActivity.this, ProductLibraryActivity.class);
                            startActivity(intent);
                            ProductDetailsActivity.sInstance.finish();
                            finish();
                            t.cancel();
                        }
                    }, 1000);
                    break;
                // Message 5 follows a successful image upload, and fileType names the slot. Only
                // slot 1 sets proPt1 and hides the tv_mst hint; each slot shows its delete button.
                case 5://图片保存
                    // Glide loads uploadUrl, the server URL from the latest upload rather than the
                    // local file, with corners rounded by 20.
                    RequestOptions options = new RequestOptions()
                            .transform(new RoundedCorners(20));
                    if (fileType.equals("img1")) {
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
                    // what=10 is expected to end with what=5, what=9 or a failed upload.
                    mLoad.dismiss();
                    break;
                // Message 6 follows code "200" from the save call. It broadcasts "ref" and
                // remembers the saved type under "typeAddPro", then afterSave() closes this screen
                // and the details screen.
                case 6:
                    load.dismiss();

                    Intent intent = new Intent("ref");
                    sendBroadcast(intent);
                    MySharedPreferences.SpUtil.getInstance(AddSimilarProductActivity.this).saveData("typeAddPro", productTypeId);
                    afterSave();
                    break;
                case 7:
                    // the first entry of the type list is skipped
                    for (int i = 1; i < sortArray.length(); i++) {
                        try {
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

                        // The lists are appended to, never cleared, so each successful
                        // getTypeList() reply adds its records after the first. E.g. records A, B,
                        // C give nameList [B, C] and sortList indexes 0 and 1.
                        sortList.add(maps);
                    }
                    // bindTypeData() must run after the lists are filled, because it indexes
                    // sortList by productTypeId.
                    bindTypeData();
                    break;
                // Message 8 carries a chosen option under "name" in its Bundle. The target view is
                // picked first by productTypeId and then by the popup title in content. Type "8"
                // ignores content because its only list popup is the box type.
                case 8:
                    Bundle bu = msg.getData();
                    switch (productTypeId) {
                        case "2":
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
                            tv_box_atr2.setText(bu.getString("name"));
                            break;
                    }
                    break;
                // Message 9 follows a successful video upload. The add button is hidden, the
                // player row is shown and the cover is loaded from uploadUrl.
                case 9://视频封面显示
                    add_vd.setVisibility(View.GONE);
                    rl_play.setVisibility(View.VISIBLE);
                    RequestOptions options1 = new RequestOptions()
                            .transform(new RoundedCorners(20));
                    Glide.with(AddSimilarProductActivity.this).load(AddSimilarProductActivity.this.uploadUrl).apply(options1).into(vdPhoto);
                    mLoad.dismiss();
                    break;
                case 10:
                    // what=10 swaps the first loading dialog for mLoad, which then stays up until
                    // what=5, what=9 or a failed upload closes it.
                    load2.dismiss();
                    mLoad.show();
                    break;
            }
        }
    };

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("新增相似产品");

        // The three dialogs are created before any request starts, because the handler and the
        // upload callbacks dismiss them. load is shown now and stays up until BindData() or a
        // failure message closes it.
        load = new LoadingDialogUtil(this);
        load2 = new LoadingDialogUtil2(this);
        mLoad = new LoadingUtil(this);
        load.show();

        // Product whose details are loaded and copied; initData() sends it as "productId".
        productId = getIntent().getStringExtra("productId");

        add_vd = (ImageView) findViewById(R.id.add_video);
        vdPhoto = (ImageView) findViewById(R.id.img_video);

        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        tv_type = (TextView) findViewById(R.id.tv_type);
        play = (ImageView) findViewById(R.id.play);

        pro1 = (ImageView) findViewById(R.id.ig_pro1);
        pro2 = (ImageView) findViewById(R.id.ig_pro2);
        pro3 = (ImageView) findViewById(R.id.ig_pro3);
        pro4 = (ImageView) findViewById(R.id.ig_pro4);
        pro5 = (ImageView) findViewById(R.id.ig_pro5);

        btnAdd = (Button) findViewById(R.id.add_btn);

        delete_pro1 = (ImageView) findViewById(R.id.delete_img1);
        delete_pro2 = (ImageView) findViewById(R.id.delete_img2);
        delete_pro3 = (ImageView) findViewById(R.id.delete_img3);
        delete_pro4 = (ImageView) findViewById(R.id.delete_img4);
        delete_pro5 = (ImageView) findViewById(R.id.delete_img5);
        delete_video = (ImageView) findViewById(R.id.delete_video);

        tv_workmanship = (TextView) findViewById(R.id.tv_workmanship);


        et_other_atr1 = (EditText) findViewById(R.id.et_other_atr1);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        et_pro_color = (EditText) findViewById(R.id.et_pro_color);


        tv_skin = (TextView) findViewById(R.id.tv_skin);

        ll_set = (LinearLayout) findViewById(R.id.ll_set);
        ll_clean = (LinearLayout) findViewById(R.id.ll_clean);


        setColor = (ImageView) findViewById(R.id.color_btn);
        cleanColor = (Button) findViewById(R.id.clean_btn);
        ll_workmanship = (LinearLayout) findViewById(R.id.ll_gy);
        ll_skin = (LinearLayout) findViewById(R.id.ll_cz);
        view = findViewById(R.id.view_color);
        tv_mst = (TextView) findViewById(R.id.tv_mst);

        typeFl = (TagFlowLayout) findViewById(R.id.flowlayout);

        pro_atr = (ImageView) findViewById(R.id.pro_atr);
        pro_atr.setOnClickListener(this);

        view.setOnClickListener(this);

        delete_pro1.setOnClickListener(this);
        delete_pro2.setOnClickListener(this);
        delete_pro3.setOnClickListener(this);
        delete_pro4.setOnClickListener(this);
        delete_pro5.setOnClickListener(this);
        delete_video.setOnClickListener(this);
        add_vd.setOnClickListener(this);
        play.setOnClickListener(this);
        vdPhoto.setOnClickListener(this);

        btnAdd.setOnClickListener(this);

        setColor.setOnClickListener(this);
        cleanColor.setOnClickListener(this);
        ll_workmanship.setOnClickListener(this);
        ll_skin.setOnClickListener(this);


        Intent intent = getIntent();
        // With no "id" extra the default 0 applies: the add-video button is shown, the player row
        // is hidden and path is reset to "". Any other value leaves the layout as inflated.
        int i = intent.getIntExtra("id", 0);
        if (i == 0) {
            add_vd.setVisibility(View.VISIBLE);
            rl_play.setVisibility(View.GONE);
            path = "";
        }

        et_proName = (EditText) findViewById(R.id.et_pro_name);
        et_proNumber = (EditText) findViewById(R.id.et_pro_number);
        et_proPrice = (EditText) findViewById(R.id.et_pro_price);
        et_proThickness = (EditText) findViewById(R.id.et_pro_thickness);
        et_proHardness = (EditText) findViewById(R.id.et_pro_hardness);
        et_proZf = (EditText) findViewById(R.id.et_pro_zf);

        et_profile = (EditText) findViewById(R.id.et_profile);
        et_proThickness2 = (EditText) findViewById(R.id.et_pro_thickness2);
        et_proHardness2 = (EditText) findViewById(R.id.et_pro_hardness2);
        et_proZf2 = (EditText) findViewById(R.id.et_pro_zf2);

        ll_atr_1 = (LinearLayout) findViewById(R.id.ll_atr_1);
        ll_atr_2 = (LinearLayout) findViewById(R.id.ll_atr_2);
        ll_atr_3 = (LinearLayout) findViewById(R.id.ll_atr_3);
        ll_atr_4 = (LinearLayout) findViewById(R.id.ll_atr_4);
        ll_atr_5 = (LinearLayout) findViewById(R.id.ll_atr_5);
        ll_atr_6 = (LinearLayout) findViewById(R.id.ll_atr_6);
        ll_atr_7 = (LinearLayout) findViewById(R.id.ll_atr_7);
        ll_atr_8 = (LinearLayout) findViewById(R.id.ll_atr_8);
        //鞋
        tv_shoe_gy = (TextView) findViewById(R.id.tv_shoe_atr4);
        tv_shoe_cz = (TextView) findViewById(R.id.tv_shoe_atr3);
        tv_shoe_style = (TextView) findViewById(R.id.tv_shoe_atr8);
        tv_shoe_gn = (TextView) findViewById(R.id.tv_shoe_atr9);

        ll_shoe_gy = (LinearLayout) findViewById(R.id.ll_shoe_gy);
        ll_shoe_cz = (LinearLayout) findViewById(R.id.ll_shoe_cz);
        ll_shoe_style = (LinearLayout) findViewById(R.id.ll_shoe_style);
        ll_shoe_gn = (LinearLayout) findViewById(R.id.ll_shoe_gn);

        sp_shoe_size = (Spinner) findViewById(R.id.sp_shoe_atr7);
        sp_shoe_type = (Spinner) findViewById(R.id.sp_shoe_atr2);
        et_size_min = (EditText) findViewById(R.id.et_shoe_atr5);
        et_size_max = (EditText) findViewById(R.id.et_shoe_atr6);

        et_shoe_atr10 = (EditText) findViewById(R.id.et_type4_atr10);
        et_shoe_atr11 = (EditText) findViewById(R.id.et_type4_atr11);
        et_shoe_atr12 = (EditText) findViewById(R.id.et_type4_atr12);
        et_shoe_atr13 = (EditText) findViewById(R.id.et_type4_atr13);
        et_shoe_atr14 = (EditText) findViewById(R.id.et_type4_atr14);

        sp_shoe_atr15 = (Spinner) findViewById(R.id.sp_type4_atr15);
        ll_shoe_gy.setOnClickListener(this);
        ll_shoe_cz.setOnClickListener(this);
        ll_shoe_style.setOnClickListener(this);
        ll_shoe_gn.setOnClickListener(this);

//        鞋

        //排除表格
        ll_type2_atr2 = (LinearLayout) findViewById(R.id.ll_type2_atr2);
        ll_type2_atr3 = (LinearLayout) findViewById(R.id.ll_type2_atr3);
        ll_type2_atr4 = (LinearLayout) findViewById(R.id.ll_type2_atr4);
        ll_type2_atr5 = (LinearLayout) findViewById(R.id.ll_type2_atr5);

        et_type2_atr6 = (EditText) findViewById(R.id.et_type2_atr6);
        et_type2_atr8 = (EditText) findViewById(R.id.et_type2_atr8);
        et_type2_atr9 = (EditText) findViewById(R.id.et_type2_atr9);
        sp_type2_atr1 = (Spinner) findViewById(R.id.sp_type2_atr1);
        sp_type2_atr7 = (Spinner) findViewById(R.id.sp_type2_atr7);
        sp_type2_atr10 = (Spinner) findViewById(R.id.sp_type2_atr10);

        tv_type2_atr2 = (TextView) findViewById(R.id.tv_type2_atr2);
        tv_type2_atr3 = (TextView) findViewById(R.id.tv_type2_atr3);
        tv_type2_atr4 = (TextView) findViewById(R.id.tv_type2_atr4);
        tv_type2_atr5 = (TextView) findViewById(R.id.tv_type2_atr5);

        ll_type2_atr2.setOnClickListener(this);
        ll_type2_atr3.setOnClickListener(this);
        ll_type2_atr4.setOnClickListener(this);
        ll_type2_atr5.setOnClickListener(this);
        //排除表格


        sp_type5_atr1 = (Spinner) findViewById(R.id.sp_type5_atr1);

        ll_type5_atr2 = (LinearLayout) findViewById(R.id.ll_type5_atr2);
        et_type5_atr3 = (EditText) findViewById(R.id.et_type5_atr3);
        et_type5_atr5 = (EditText) findViewById(R.id.et_type5_atr5);
        et_type5_atr7 = (EditText) findViewById(R.id.et_type5_atr7);

        tv_type5_atr2 = (TextView) findViewById(R.id.tv_type5_atr2);

        sp_type5_atr4 = (Spinner) findViewById(R.id.sp_type5_atr4);
        sp_type5_atr6 = (Spinner) findViewById(R.id.sp_type5_atr6);
        sp_type5_atr8 = (Spinner) findViewById(R.id.sp_type5_atr8);

        ll_type5_atr2.setOnClickListener(this);
        //biaogeleixing


        sp_type6_atr1 = (Spinner) findViewById(R.id.sp_type6_atr1);

        ll_type6_atr2 = (LinearLayout) findViewById(R.id.ll_type6_atr2);
        ll_type6_atr3 = (LinearLayout) findViewById(R.id.ll_type6_atr3);
        et_type6_atr4 = (EditText) findViewById(R.id.et_type6_atr4);
        et_type5_atr7 = (EditText) findViewById(R.id.et_type5_atr7);
        et_type6_atr6 = (EditText) findViewById(R.id.et_type6_atr6);
        et_type6_atr8 = (EditText) findViewById(R.id.et_type6_atr8);

        sp_type6_atr5 = (Spinner) findViewById(R.id.sp_type6_atr5);
        sp_type6_atr7 = (Spinner) findViewById(R.id.sp_type6_atr7);
        sp_type6_atr9 = (Spinner) findViewById(R.id.sp_type6_atr9);

        tv_type6_atr2 = (TextView) findViewById(R.id.tv_type6_atr2);
        tv_type6_atr3 = (TextView) findViewById(R.id.tv_type6_atr3);

        ll_type6_atr2.setOnClickListener(this);
        ll_type6_atr3.setOnClickListener(this);
        //shishudiban

        ll_wj_cz = (LinearLayout) findViewById(R.id.ll_wj_cz);
        ll_wj_gy = (LinearLayout) findViewById(R.id.ll_wj_gy);

        et_wj_atr4 = (EditText) findViewById(R.id.et_wj_atr4);
        et_wj_atr5 = (EditText) findViewById(R.id.et_wj_atr5);
        et_wj_atr6 = (EditText) findViewById(R.id.et_wj_atr6);
        et_wj_atr8 = (EditText) findViewById(R.id.et_wj_atr8);
        et_wj_atr10 = (EditText) findViewById(R.id.et_wj_atr10);
        et_wj_atr12 = (EditText) findViewById(R.id.et_wj_atr12);

        sp_wj_atr7 = (Spinner) findViewById(R.id.sp_wj_atr7);
        sp_wj_atr9 = (Spinner) findViewById(R.id.sp_wj_atr9);
        sp_wj_atr11 = (Spinner) findViewById(R.id.sp_wj_atr11);


        tv_wj_atr2 = (TextView) findViewById(R.id.tv_wj_atr2);
        tv_wj_atr3 = (TextView) findViewById(R.id.tv_wj_atr3);

        ll_wj_cz.setOnClickListener(this);
        ll_wj_gy.setOnClickListener(this);


        sp_type7_atr1 = (Spinner) findViewById(R.id.sp_type7_atr1);
        et_type7_atr2 = (EditText) findViewById(R.id.et_type7_atr2);
        et_type7_atr3 = (EditText) findViewById(R.id.et_type7_atr3);

        ll_type7_atr4 = (LinearLayout) findViewById(R.id.ll_type7_atr4);
        ll_type7_atr5 = (LinearLayout) findViewById(R.id.ll_type7_atr5);

        tv_type7_atr4 = (TextView) findViewById(R.id.tv_type7_atr4);
        tv_type7_atr5 = (TextView) findViewById(R.id.tv_type7_atr5);

        et_type7_atr6 = (EditText) findViewById(R.id.et_type7_atr6);
        et_type7_atr7 = (EditText) findViewById(R.id.et_type7_atr7);
        sp_type7_atr8 = (Spinner) findViewById(R.id.sp_type7_atr8);

        ll_type7_atr4.setOnClickListener(this);
        ll_type7_atr5.setOnClickListener(this);


        //包装
        ll_box_type = (LinearLayout) findViewById(R.id.ll_box_type);

        et_box_atr3 = (EditText) findViewById(R.id.et_box_atr3);
        et_box_atr4 = (EditText) findViewById(R.id.et_box_atr4);
        et_box_atr5 = (EditText) findViewById(R.id.et_box_atr5);
        et_box_atr6 = (EditText) findViewById(R.id.et_box_atr6);
        et_box_atr7 = (EditText) findViewById(R.id.et_box_atr7);
        et_box_atr9 = (EditText) findViewById(R.id.et_box_atr9);

        sp_box_atr1 = (Spinner) findViewById(R.id.sp_box_atr1);
        sp_box_atr8 = (Spinner) findViewById(R.id.sp_box_atr8);
        sp_box_atr10 = (Spinner) findViewById(R.id.sp_box_atr10);

        tv_box_atr2 = (TextView) findViewById(R.id.tv_box_atr2);

        ll_box_type.setOnClickListener(this);

        //设置小数位
        et_proPrice.addTextChangedListener(new DecimalInputTextWatcher(et_proPrice, 10, 2));
        et_proThickness.addTextChangedListener(new DecimalInputTextWatcher(et_proThickness, 5, 2));
        et_proThickness2.addTextChangedListener(new DecimalInputTextWatcher(et_proThickness2, 5, 2));
        et_proHardness.addTextChangedListener(new DecimalInputTextWatcher(et_proHardness, 5, 2));
        et_proHardness2.addTextChangedListener(new DecimalInputTextWatcher(et_proHardness2, 5, 2));
        et_proZf.addTextChangedListener(new DecimalInputTextWatcher(et_proZf, 10, 2));
        et_proZf2.addTextChangedListener(new DecimalInputTextWatcher(et_proZf2, 10, 2));

        // The media buttons make these fields non-focusable to keep the keyboard away. Each touch
        // listener restores focusability and returns false, so the EditText still handles the
        // touch itself.
        et_proName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et_proName.requestFocus();
                et_proName.setFocusable(true);
                et_proName.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_proPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et_proPrice.requestFocus();
                et_proPrice.setFocusable(true);
                et_proPrice.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_proNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et_proNumber.requestFocus();
                et_proNumber.setFocusable(true);
                et_proNumber.setFocusableInTouchMode(true);
                return false;
            }
        });

        // Same focus restore as the listeners above, written as lambdas for the measurement
        // fields.
        et_proHardness.setOnTouchListener((view, motionEvent) -> {
            et_proHardness.requestFocus();
            et_proHardness.setFocusable(true);
            et_proHardness.setFocusableInTouchMode(true);
            return false;
        });

        et_proThickness.setOnTouchListener((view, motionEvent) -> {
            et_proThickness.requestFocus();
            et_proThickness.setFocusable(true);
            et_proThickness.setFocusableInTouchMode(true);
            return false;
        });

        et_proZf.setOnTouchListener((view, motionEvent) -> {
            et_proZf.requestFocus();
            et_proZf.setFocusable(true);
            et_proZf.setFocusableInTouchMode(true);
            return false;
        });

        et_proHardness2.setOnTouchListener((view, motionEvent) -> {
            et_proHardness2.requestFocus();
            et_proHardness2.setFocusable(true);
            et_proHardness2.setFocusableInTouchMode(true);
            return false;
        });

        et_proThickness2.setOnTouchListener((view, motionEvent) -> {
            et_proThickness2.requestFocus();
            et_proThickness2.setFocusable(true);
            et_proThickness2.setFocusableInTouchMode(true);
            return false;
        });

        et_proZf2.setOnTouchListener((view, motionEvent) -> {
            et_proZf2.requestFocus();
            et_proZf2.setFocusable(true);
            et_proZf2.setFocusableInTouchMode(true);
            return false;
        });


        // 实例化单选按钮
        rg_f = (RadioGroup) findViewById(R.id.f);
        rb_f_y = (RadioButton) findViewById(R.id.f_y);
        rb_f_n = (RadioButton) findViewById(R.id.f_n);

        rg_h = (RadioGroup) findViewById(R.id.h);
        rb_h_y = (RadioButton) findViewById(R.id.h_y);
        rb_h_n = (RadioButton) findViewById(R.id.h_n);

        rg_g = (RadioGroup) findViewById(R.id.g);
        rb_g_y = (RadioButton) findViewById(R.id.g_y);
        rb_g_n = (RadioButton) findViewById(R.id.g_n);

        rg_search = (RadioGroup) findViewById(R.id.search);
        rb_sr_y = (RadioButton) findViewById(R.id.search_y);
        rb_sr_n = (RadioButton) findViewById(R.id.search_n);

        rg_q = (RadioGroup) findViewById(R.id.q);
        rb_q_y = (RadioButton) findViewById(R.id.q_y);
        rb_q_n = (RadioButton) findViewById(R.id.q_n);


        sp_shoe_unit = (Spinner) findViewById(R.id.sp_shoe_unit);
        sp_wj_unit = (Spinner) findViewById(R.id.sp_wj_unit);
        sp_box_atr1 = (Spinner) findViewById(R.id.sp_box_atr1);
        sp_wj_atr7 = (Spinner) findViewById(R.id.sp_wj_atr7);
        sp_wj_atr9 = (Spinner) findViewById(R.id.sp_wj_atr9);
        sp_wj_atr11 = (Spinner) findViewById(R.id.sp_wj_atr11);

        // Each spinner listener maps a position to a fixed unit string kept in a field that
        // addProduct() sends, and BindData() maps the same strings back to positions. Here
        // position 1 gives "/条", and BindData() selects 1 for any wj_atr_1 other than "/个".
        // Positions without a branch leave the field unchanged.
        sp_wj_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    wj_atr_1 = "/个";
                } else if (position == 1) {
                    wj_atr_1 = "/条";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Length unit for hardware attribute 7: position 0 gives "mm" and 1 gives "cm"; BindData()
        // selects 0 for "mm" and 1 for anything else.
        sp_wj_atr7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    wj_atr_7 = "mm";
                } else if (position == 1) {
                    wj_atr_7 = "cm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same mm/cm mapping for hardware attribute 9.
        sp_wj_atr9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    wj_atr_9 = "mm";
                } else if (position == 1) {
                    wj_atr_9 = "cm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only position 0 is mapped, so any other position keeps the previous weight unit.
        sp_wj_atr11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    wj_atr_11 = "g";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shoe price unit: position 0 gives "/双" and 1 gives "/只"; BindData() selects 1 for
        // anything other than "/双".
        sp_shoe_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    shoe_atr_1 = "/双";
                } else if (position == 1) {
                    shoe_atr_1 = "/只";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shoe part type: positions 0 to 2 give "未设置", "大底" and "鞋跟"; BindData() maps any
        // unrecognised text to position 2.
        sp_shoe_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    shoe_atr_2 = "未设置";
                } else if (position == 1) {
                    shoe_atr_2 = "大底";
                } else if (position == 2) {
                    shoe_atr_2 = "鞋跟";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shoe size system: positions 0 to 2 give "国际码", "欧码" and "美码"; BindData() maps any other
        // stored text to position 2.
        sp_shoe_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    shoe_atr_7 = "国际码";
                } else if (position == 1) {
                    shoe_atr_7 = "欧码";
                } else if (position == 2) {
                    shoe_atr_7 = "美码";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Unit for shoe attribute 15: position 0 gives "mm" and 1 gives "cm"; BindData() selects 1
        // for anything other than "mm".
        sp_shoe_atr15.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    shoe_atr15 = "mm";
                } else if (position == 1) {
                    shoe_atr15 = "cm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only position 0 is mapped, so box_atr_1 keeps its previous value for any other position.
        sp_box_atr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    box_atr_1 = "/个";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 here is "cm" and position 1 "mm", the reverse of the other length spinners;
        // BindData() selects 0 only for "cm".
        sp_box_atr8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    box_atr_8 = "cm";
                } else if (position == 1) {
                    box_atr_8 = "mm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 gives "寸" and 1 gives "英寸"; BindData() selects 1 for anything other than "寸".
        sp_box_atr10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    box_atr_10 = "寸";
                } else if (position == 1) {
                    box_atr_10 = "英寸";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 防伪
        rg_f.setOnCheckedChangeListener((group, checkedId) -> {
            // The radio listeners store "Y" or "N". BindData() calls setChecked on these buttons,
            // which fires the group listener when the check changes, so loaded values also flow
            // into atr_9, atr_10, atr_11, openSearchFlag and shortageFlag.
            switch (checkedId) {
                case R.id.f_y:
                    atr_9 = "Y";
                    break;
                case R.id.f_n:
                    atr_9 = "N";
                    break;
                default:
                    break;
            }
        });

        // 环保
        rg_h.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.h_y:
                    atr_10 = "Y";
                    break;
                case R.id.h_n:
                    atr_10 = "N";
                    break;
                default:
                    break;
            }
        });

        // 工艺科技
        rg_g.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.g_y:
                    atr_11 = "Y";
                    break;
                case R.id.g_n:
                    atr_11 = "N";
                    break;
                default:
                    break;
            }
        });


        // 商家是否同意产品参与查重
        rg_search.setOnCheckedChangeListener((group, checkedId) -> {
            // The chosen value is sent as "openSearchFlag" by addProduct().
            switch (checkedId) {
                case R.id.search_y:
                    openSearchFlag = "Y";
                    break;
                case R.id.search_n:
                    openSearchFlag = "N";
                    break;
                default:
                    break;
            }
        });
        // 是否缺货的标识
        rg_q.setOnCheckedChangeListener((group, checkedId) -> {
            // The chosen value is sent as "shortageFlag" by addProduct().
            switch (checkedId) {
                case R.id.q_y:
                    shortageFlag = "Y";
                    break;
                case R.id.q_n:
                    shortageFlag = "N";
                    break;
                default:
                    break;
            }
        });

        sp_currency = (Spinner) findViewById(R.id.sp_currency);
        sp_grade = (Spinner) findViewById(R.id.sp_grade);
        sp_scale = (Spinner) findViewById(R.id.sp_scale);
        sp_skin_unit = (Spinner) findViewById(R.id.sp_unit);

        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Currency symbol sent as "valuationCurrency": position 0 gives "￥" and position 1
                // gives "$". The value copied from the loaded product stays in currency until this
                // listener runs.
                if (position == 0) {
                    currency = "￥";
                } else if (position == 1) {
                    currency = "$";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Grade text of type "1": positions 0 to 4 map to "未设置" through "四级". BindData()
                // maps these five strings back, and any other text leaves the selection as it was.
                if (position == 0) {
                    atr_8 = "未设置";
                } else if (position == 1) {
                    atr_8 = "一级";
                } else if (position == 2) {
                    atr_8 = "二级";
                } else if (position == 3) {
                    atr_8 = "三级";
                } else if (position == 4) {
                    atr_8 = "四级";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_scale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 give "平方英尺/张" and "平方尺/张"; BindData() selects 0 only for the
                // first string and 1 for anything else.
                if (position == 0) {
                    atr_13 = "平方英尺/张";
                } else if (position == 1) {
                    atr_13 = "平方尺/张";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_skin_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Price unit of type "1"; BindData() selects 0 for "/平方英尺" and 1 for any other
                // text.
                if (position == 0) {
                    atr_1 = "/平方英尺";
                } else if (position == 1) {
                    atr_1 = "/平方尺";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //排除表格
        sp_type2_atr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Four price units of type "2". BindData() maps any text other than the first
                // three to position 3, e.g. an empty loaded value selects "/平方尺".
                if (position == 0) {
                    type2_atr_1 = "/米";
                } else if (position == 1) {
                    type2_atr_1 = "/码";
                } else if (position == 2) {
                    type2_atr_1 = "/平方英尺";
                } else if (position == 3) {
                    type2_atr_1 = "/平方尺";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only position 0 is mapped, so type2_atr_7 keeps its previous value for any other
        // position.
        sp_type2_atr7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    type2_atr_7 = "mm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same four units as the first type "2" spinner, with the same mapping back in BindData().
        sp_type2_atr10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    type2_atr_10 = "/米";
                } else if (position == 1) {
                    type2_atr_10 = "/码";
                } else if (position == 2) {
                    type2_atr_10 = "/平方英尺";
                } else if (position == 3) {
                    type2_atr_10 = "/平方尺";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //排除表格

        //biaogeleixing
        sp_type5_atr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Three price units of type "5"; BindData() maps any text other than "/码" and "/米"
                // to position 2.
                if (position == 0) {
                    type5_atr_1 = "/码";
                } else if (position == 1) {
                    type5_atr_1 = "/米";
                } else if (position == 2) {
                    type5_atr_1 = "/尺";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only position 0 is mapped, so type5_atr_4 keeps its previous value for any other
        // position.
        sp_type5_atr4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    type5_atr_4 = "mm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_type5_atr6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Four length units, also used by the spinners for type "5" attribute 8 and type
                // "6" attributes 7 and 9. BindData() maps any text other than the first three to
                // position 3, "cm".
                if (position == 0) {
                    type5_atr_6 = "码";
                } else if (position == 1) {
                    type5_atr_6 = "米";
                } else if (position == 2) {
                    type5_atr_6 = "尺";
                } else if (position == 3) {
                    type5_atr_6 = "cm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_type5_atr8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    type5_atr_8 = "码";
                } else if (position == 1) {
                    type5_atr_8 = "米";
                } else if (position == 2) {
                    type5_atr_8 = "尺";
                } else if (position == 3) {
                    type5_atr_8 = "cm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //biaogeleixing


        //shishudiban
        sp_type6_atr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Three price units of type "6"; BindData() maps any text other than "/码" and "/米"
                // to position 2.
                if (position == 0) {
                    type6_atr_1 = "/码";
                } else if (position == 1) {
                    type6_atr_1 = "/米";
                } else if (position == 2) {
                    type6_atr_1 = "/尺";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_type6_atr5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Only position 0 is mapped, so type6_atr_5 keeps its previous value for any other
                // position.
                if (position == 0) {
                    type6_atr_5 = "mm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_type6_atr7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    type6_atr_7 = "码";
                } else if (position == 1) {
                    type6_atr_7 = "米";
                } else if (position == 2) {
                    type6_atr_7 = "尺";
                } else if (position == 3) {
                    type6_atr_7 = "cm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_type6_atr9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    type6_atr_9 = "码";
                } else if (position == 1) {
                    type6_atr_9 = "米";
                } else if (position == 2) {
                    type6_atr_9 = "尺";
                } else if (position == 3) {
                    type6_atr_9 = "cm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //shishudiban
        sp_type7_atr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Price unit of type "7": position 0 gives "/双" and 1 gives "/只"; BindData()
                // selects 1 for anything other than "/双".
                if (position == 0) {
                    type7_atr_1 = "/双";
                } else if (position == 1) {
                    type7_atr_1 = "/只";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_type7_atr8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Size system of type "7", mapped like the shoe size spinner; any other stored
                // text selects position 2.
                if (position == 0) {
                    type7_atr_8 = "国际码";
                } else if (position == 1) {
                    type7_atr_8 = "欧码";
                } else if (position == 2) {
                    type7_atr_8 = "美码";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 初始化数据
        initData();
        // initData() just above only enqueues the details request, so the form is filled later on
        // the main thread. initJsonData() reads the workmanship tree from assets synchronously
        // before main() returns.
        initJsonData();

        //创建接收器
        mReceiver = new AddSimilarProductReceiver();
        //注册广播接收者
        registerReceiver();
    }
    /**
     * Listens only for the "color" action. The receiver must stay registered until onDestroy(),
     * which unregisters it.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("color");
        registerReceiver(mReceiver, filter);
    }

    private void bindTypeData(){
        // Tags show nameList in order, so tag position p stands for sortList entry p, which is
        // record p+1 of the type reply.
        mAdapter = new TagAdapter<String>(nameList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.protype, null);
                TextView type = view.findViewById(R.id.tv_type);
                type.setText(s);
                return type;
            }
        };
        typeFl.setAdapter(mAdapter);
        // The preselected tag comes from productTypeId: "999" selects position 8 and any other id
        // n selects n-1, e.g. "3" selects position 2. The description uses the same index, so the
        // reply has to list types in id order, with the "999" type ninth after the skipped first
        // record.
        if (productTypeId.equals("999")){
            mAdapter.setSelectedList(8);
        }else {
            mAdapter.setSelectedList(Integer.parseInt(productTypeId) - 1);
        }
        //类型描述
        if (productTypeId.equals("999")){
            tv_type.setText("类型说明： "+sortList.get(8).get("typeDescribe").toString());
        }else {
            tv_type.setText("类型说明： "+sortList.get(Integer.parseInt(productTypeId)-1).get("typeDescribe").toString());
        }
        // A tag click switches productTypeId to that entry's id, shows its description, collapses
        // the attribute panel and shows only that type's unit spinner or rl_other. Values typed
        // under the previous type stay in their views, but addProduct() reads only the new type's
        // views. Returning true marks the click as handled.
        typeFl.setOnTagClickListener((view, position, parent) -> {
            productTypeId = sortList.get(position).get("productTypeId").toString();
            //类型描述
            tv_type.setText("类型说明： "+sortList.get(position).get("typeDescribe").toString());
            aBoolean=true;
            pro_atr.setImageResource(R.mipmap.atr_open);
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
            }
            return true;
        });
    }

    public void getTypeList(){
        // Requests page 1 of the type list with 20 entries per page; the reply is parsed on the
        // OkHttp thread.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json=new JSONObject();
        //添加parameter
        try {
            json.put("page",1);
            json.put("size",20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.product-search.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        HTTPSUtils https = new HTTPSUtils(this);
        https.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; no message is sent, so no tags appear.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //非主线程中输出的结果
                String s = response.body().string();
                System.out.println("商品类型列表===="+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // With code "200" and a positive total, the records are copied into sortArray
                    // and message 7 builds the tags. A total of 0 sends message 1, which shows
                    // whatever msg holds. Other codes send nothing.
                    if (response.isSuccessful() && jsonObject.getString("code").equals("200")) {
                        if (jsonObject.getJSONObject("data").getInt("total") > 0){
                            sortArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                            handler.sendEmptyMessage(7);
                        }else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Click dispatcher for every view that main() gave this listener.
        switch (view.getId()) {
            // Clearing videoUrl keeps the video out of the save request, because addProduct() puts
            // it only when non-empty; path is left as it was.
            case R.id.delete_video:
                rl_play.setVisibility(View.GONE);
                add_vd.setVisibility(View.VISIBLE);
                videoUrl = "";
                break;
            // The hardware workmanship field uses gyPop(). Its callback writes the text directly,
            // so neither content, data nor message 8 is involved.
            case R.id.ll_wj_gy:{
                SoftKeyboardUtil.hideSoftKeyboard(this);
                gyPop();
                break;
            }
            case R.id.ll_wj_cz:{
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择材质";
                // content and data are set before pop(), because the popup is built from them and
                // message 8 later reads content to route the chosen name.
                data = Arrays.asList("未设置", "铜", "铁", "铝", "锌合金", "不绣钢");
                pop();

                break;
            }

            case R.id.add_btn:
                // Validation order: an empty price becomes "0", then a missing name is reported
                // before a missing main image, and only when both checks pass does the confirm
                // dialog open. E.g. name "A" with no price and proPt1 true leads to a save with
                // unitPrice "0".
                proName = et_proName.getText().toString().trim();
                proNumber = et_proNumber.getText().toString().trim();
                if (et_proPrice.getText().toString().trim().equals("")) {
                    proPrice = "0";
                } else {
                    proPrice = et_proPrice.getText().toString().trim();
                }
                profile = et_profile.getText().toString().trim();
                if (TextUtils.isEmpty(proName)) {
                    ToastUtils.showShortToastCenter(this, "请输入产品名称");
                } else if (!proPt1) {
                    ToastUtils.showShortToastCenter(this, "请上传产品主图");
                } else {
                    my_dialog();
                }

                // The attribute printed here is the one built by the previous addProduct() call,
                // or the empty object before the first save, since the new one is built only after
                // confirmation.
                System.out.println(TAG + attribute);

                break;
            case R.id.add_video:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Focus is removed from the text fields and they are made non-focusable so the
                // keyboard does not return over the chooser; the touch listeners in main() undo
                // this.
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

                // fileType "video" makes the upload reply store its URL in videoUrl.
                fileType = "video";
                choseVideo();
                break;
            case R.id.pro_atr:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Expanding shows only ll_atr_n for type n, "1" to "8". Any other type, "999"
                // included, shows no panel but still flips the icon and the flag.
                if (aBoolean) {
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
                // Opens the material picker; its selection goes to tv_skin and atr_2, sent as
                // attributeValue2 for type "1".
                fixedPicker();

                break;
            }
            case R.id.ll_gy:{
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Opens the three-level workmanship picker; its selection goes to tv_workmanship
                // and atr_7.
                choseWorkmanShip();
                break;
            }
            case R.id.view_color:
            case R.id.color_btn:
                // The listener passed to the picker does nothing. In this class, mColor, mRgb and
                // the Lab values change only in the "color" broadcast receiver or from loaded
                // data.
                new ColorPickerDialog2.Builder(this, mColor)
                        .setHexValueEnabled(true)
                        .setOnColorPickedListener((color, colorHex) -> {
                        })
                        .build()
                        .show();
                break;

            case R.id.clean_btn:
                // Clearing the colour shows the set-colour row again, empties mRgb so addProduct()
                // puts no new rgbValue, and removes the three Lab keys from parameter.
                ll_set.setVisibility(View.VISIBLE);
                ll_clean.setVisibility(View.GONE);
                mRgb = "";
                parameter.remove("labL");
                parameter.remove("labA");
                parameter.remove("labB");
                break;
            case R.id.play:
                // The player receives the local video path and the type "2".
                Intent intent = new Intent(this, PlayMovieActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;

            case R.id.ll_box_type://包类型
                // Box type list; message 8 writes the pick into tv_box_atr2 without checking
                // content.
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择款式";
                data = Arrays.asList("未设置", "公文包", "手包", "钱包", "斜跨包", "胸包", "旅行包", "背包", "腰包");
                pop();
                break;
            case R.id.ll_shoe_gn:
            // Shoes and type "7" share this list and the title "选择功能"; message 8 uses
            // productTypeId to choose between tv_shoe_gn and tv_type7_atr5.
            case R.id.ll_type7_atr5: {//功能
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择功能";
                data = Arrays.asList("未设置", "按摩", "防滑", "减震", "抗静电", "耐油", "轻便", "透明", "透气", "增高", "其它");
                pop();
                break;
            }
            case R.id.ll_shoe_style:
            case R.id.ll_type7_atr4: {//风格
                // Style list shared by shoes and type "7" under the title "选择风格"; message 8 picks
                // tv_shoe_style or tv_type7_atr4 by productTypeId.
                SoftKeyboardUtil.hideSoftKeyboard(this);
                content = "选择风格";
                data = Arrays.asList("未设置", "正装鞋", "时装鞋", "高跟鞋", "运动鞋", "商务鞋", "时尚潮鞋", "滑板鞋", "马丁靴", "凉鞋/拖鞋", "豆豆鞋", "拉线鞋", "雪地靴", "其它");
                pop();
                break;
            }
            case R.id.ll_shoe_cz: {//材质
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Shoe sole material list. Message 8 routes "选择材质" under type "4" to tv_shoe_cz,
                // while the same title under type "3" goes to tv_wj_atr2.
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
                // Shoe workmanship list under "选择工艺", routed by message 8 to tv_shoe_gy for type
                // "4".
                String[] strings = new String[]{"未设置", "擦色", "车翻（车线）", "渡色", "喷漆", "水转印", "贴沿条", "围边", "组合", "其它"};
                content = "选择工艺";
                data = Arrays.asList(strings);
                pop();
                break;
            }
            case R.id.ll_type2_atr2: {//底基类型
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // The four type "2" lists differ only in options and title, and each title maps to
                // one of tv_type2_atr2 to tv_type2_atr5 in message 8.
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
                // Type "6" material list; its title "选择材质类型" is shared with type "5", and message
                // 8 tells them apart by productTypeId.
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
            case R.id.delete_img1:
                // Deleting slot 1 clears img1Url, resets proPt1 so saving is blocked again, and
                // shows the tv_mst hint.
                pro1.setImageResource(R.mipmap.photo02);
                delete_pro1.setVisibility(View.GONE);
                img1Url = "";
                proPt1 = false;
                tv_mst.setVisibility(View.VISIBLE);
                break;
            case R.id.delete_img2:
                // Clearing the URL keeps this slot out of the save request, because addProduct()
                // puts slots 2 to 5 only when non-empty.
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

    public void productClick(View view) {
        // Tapping an image slot clears focus from six of the text fields, records the slot in
        // fileType and opens the photo chooser. The reply of the resulting upload is filed under
        // this slot.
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

    // 保存成功后关闭的页面
    protected void afterSave() {
        // Called by message 6 after a successful save: AppManager closes the details screen, then
        // this screen finishes. It is protected so a subclass can close different screens.
        AppManager.finishActivity(ProductDetailsActivity.class);
        AddSimilarProductActivity.this.finish();
    }

    // 保存前确认框的文字
    protected String confirmText() {
        // Text of the confirm dialog built by my_dialog(); a subclass can return other text.
        return "确定新增？";
    }

    public void my_dialog() {
        // The dialog uses a custom layout and cannot be cancelled, so only its two buttons close
        // it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText(confirmText());
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view).setCancelable(false).create();
        // addProduct is called before the dialog is dismissed, and parameter, less its token, is
        // printed right after that call.
        view.findViewById(R.id.confirm).setOnClickListener(view12 -> {
            addProduct();
            System.out.println(TAG + EnterpriseJoinActivity.withoutToken(parameter));
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> dialog.dismiss());
        // The background is set on the created dialog's window before show(), and the gravity
        // after show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void initData() {
        // userId and token come from shared preferences with "" as default. The body carries
        // userId as lastModifyUserId, the token and productId, and the token is also sent in a
        // header.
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
        // withoutToken keeps the token out of the printed request.
        System.out.println("请求参数============" + EnterpriseJoinActivity.withoutToken(obj));
        RequestBody body = RequestBody.create(mediaType, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.product-service.example/product/findEnterpriseProductDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is logged and message 1 closes the dialog and says so.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println(TAG + responseData);
                try {
                    // Stored in the field so handler message 2 can read it after this thread
                    // returns.
                    jsonObject = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        // Only codes "200" and "273" post a message to the handler. Other codes
                        // post nothing; an unsuccessful HTTP response posts message 1.
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        msg = "请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    public void pop() {
        // Each call builds a new popup from content and data. The activity layout is inflated only
        // to give showAtLocation an anchor view, and the popup is shown at the bottom centre.
        System.out.println("da===" + data);
        popWindow = new AddSimProAtrPopWindow(this, content, data);
        View rootView = LayoutInflater.from(this).inflate(R.layout.add_similarproduct_activity, null);
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void gyPop() {
        // The popup starts with tv_wj_atr3's current text, and its callback writes the result back
        // to that view, so no handler message is involved.
        mPopWindow = new UpdatePopWindow(this, tv_wj_atr3.getText().toString(), content -> tv_wj_atr3.setText(content));
        View rootView = LayoutInflater.from(this).inflate(R.layout.add_similarproduct_activity, null);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void closePop() {
        // Dismisses the popup most recently created by pop().
        popWindow.dismiss();
    }

    public void show_permissions(String content) {
        // Shows the permission explanation at the top of the screen while the system request runs;
        // closeCusPop() dismisses it if one was created.
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, content);
        View rootView = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    // 展示每个产品详情内容
    protected void BindData() {

        // Writes the loaded fields into the form, one branch per product type, then closes the
        // main dialog. Handler message 2 calls it after the type-specific fields were read.
        et_proName.setText(proName);
        et_proNumber.setText(proNumber);
        et_profile.setText(profile);

        // An empty or "null" price leaves the field blank, and so does zero or less. A positive
        // price is cut to two decimals without rounding, e.g. "12.349" shows "12.34".
        if (proPrice == null || proPrice.equals("") || proPrice.equals("null")) {

        } else {
            BigDecimal dNum = new BigDecimal(proPrice);
            if (dNum.compareTo(new BigDecimal(0)) <= 0) {
                et_proPrice.setText("");
            } else {
                et_proPrice.setText(dNum.setScale(2, BigDecimal.ROUND_DOWN) + "");
            }
        }

        // Anything but "Y", an empty value included, checks the "no" button.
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


        // With a colour, a rounded swatch fills the colour view, the clear row shows and the set
        // row hides; without one, only the set row shows.
        if (mColor != 0) {// 判断产品色块
            GradientDrawable startColor = new GradientDrawable();//创建drawable
            startColor.setShape(GradientDrawable.RECTANGLE);
            startColor.setCornerRadius(30);
            startColor.setColor(mColor);
            view.setBackground(startColor);
            ll_clean.setVisibility(View.VISIBLE);
            ll_set.setVisibility(View.GONE);
        } else {
            ll_clean.setVisibility(View.GONE);
            ll_set.setVisibility(View.VISIBLE);
        }

        if (productTypeId.equals("1")) {
            //皮子详情
            et_proThickness.setText(atr_3);
            // Type "1": the thickness pair comes from atr_3 and atr_14, hardness from atr_5 and
            // atr_15, and the width pair from atr_12 and atr_16. Workmanship is atr_7 and material
            // atr_2.
            et_proThickness2.setText(atr_14);
            et_proHardness.setText(atr_5);
            et_proHardness2.setText(atr_15);
            et_proZf.setText(atr_12);
            et_proZf2.setText(atr_16);
            tv_workmanship.setText(atr_7);
            tv_skin.setText(atr_2);

            // atr_9 to atr_11 hold "Y" or "N"; any other text checks the "no" button.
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

            if (atr_1.equals("/平方英尺")) {
                sp_skin_unit.setSelection(0);
            } else {
                sp_skin_unit.setSelection(1);
            }

            System.out.println("atr_1===" + atr_1);
            if (atr_13.equals("平方英尺/张")) {
                sp_scale.setSelection(0);
            } else {
                sp_scale.setSelection(1);
            }

            System.out.println("grade===" + atr_8);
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

            // Type "2": the two unit spinners use the same four-way mapping, and the four picked
            // options and three typed values go into their views.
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
            // Type "3": the picked material and workmanship go to text views, the typed sizes to
            // edit texts, and each unit spinner is set by a two-way test.
            tv_wj_atr3.setText(wj_atr_3);
            et_wj_atr4.setText(wj_atr_4);
            et_wj_atr5.setText(wj_atr_5);
            et_wj_atr6.setText(wj_atr_6);
            // "/个" selects position 0 and anything else position 1; the mm/cm spinners below
            // follow the same two-way test.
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
                // Type "4": units and size system go to spinners, and the picked material,
                // workmanship, style and function go to text views. The size range and attributes
                // 10 to 14 go to edit texts.
                sp_shoe_unit.setSelection(0);
            } else {
                sp_shoe_unit.setSelection(1);
            }
            // "未设置" selects 0, "大底" selects 1, and any other text selects 2.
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
            // Type "5": the price unit uses a three-way test and the two length units a four-way
            // test, ending in "cm" for unrecognised text.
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
            // Type "6": the same three-way and four-way tests as type "5", plus two picked options
            // shown in text views.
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
            // Type "7": price unit and size system go to spinners, and two picked options and four
            // typed values go to their views.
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
                // Type "8": only "/个" sets the first spinner, and any text other than "cm" or "寸"
                // selects position 1 on the other two.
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

            if (box_atr_10.equals("寸")) {
                sp_box_atr10.setSelection(0);
            } else {
                sp_box_atr10.setSelection(1);
            }

        } else if (productTypeId.equals("999")) {
            // 其他详情
            String atr = other_atr1.replace("/","");
            // replace removes every "/", not only the leading one that addProduct() adds, e.g.
            // "/a/b" shows "ab".
            et_other_atr1.setText(atr);
        }

        // Closes the dialog shown in main(), ending the initial load.
        load.dismiss();
    }

    /**
     * parameter is a field and is not cleared here. Keys written by an earlier call remain and are
     * sent again unless this call overwrites them. attribute is rebuilt on every call.
     */
    // 保存到的接口：新增产品（修改产品页面改用更新接口）
    protected String saveUrl() {
        return "https://api.shop.example/product/addProduct";
    }

    private void addProduct() {
        // productTypeId is compared as a string. Only "1" to "8" and "999" fill attributes. Any
        // other value, including the default "", sends an empty attribute. The same
        // attributeValueN key means different things for different types, so its position matters
        // only within one branch.
        attribute = new JSONObject();
        // Type "1": a unit key is written only when a value is present. attributeValue4 becomes
        // "mm" if either thickness field has text, and attributeValue6 becomes "N/mm²" if either
        // hardness field does. E.g. an empty first thickness and "1.2" in the second give
        // attributeValue3 "", attributeValue14 "1.2" and attributeValue4 "mm".
        if (productTypeId.equals("1")){
            try {
                attribute.put("attributeValue1", atr_1);
                attribute.put("attributeValue2",atr_2);
                attribute.put("attributeValue7", atr_7);
                attribute.put("attributeValue8", atr_8);
                attribute.put("attributeValue9", atr_9);
                attribute.put("attributeValue10", atr_10);
                attribute.put("attributeValue11", atr_11);
                attribute.put("attributeValue13", atr_13);
                if (!TextUtils.isEmpty(et_proThickness.getText().toString().trim())){
                    attribute.put("attributeValue3", et_proThickness.getText().toString().trim());
                    attribute.put("attributeValue4", "mm");
                }else {
                    attribute.put("attributeValue3", "");
                }

                if (!TextUtils.isEmpty(et_proThickness2.getText().toString().trim())){
                    attribute.put("attributeValue14", et_proThickness2.getText().toString().trim());
                    attribute.put("attributeValue4", "mm");
                }else {
                    attribute.put("attributeValue14", "");
                }

                if (!TextUtils.isEmpty(et_proHardness.getText().toString().trim())){
                    attribute.put("attributeValue5", et_proHardness.getText().toString().trim());
                    attribute.put("attributeValue6", "N/mm\u00B2");
                }else {
                    attribute.put("attributeValue5", "");
                }

                if (!TextUtils.isEmpty(et_proHardness2.getText().toString().trim())){
                    attribute.put("attributeValue15", et_proHardness2.getText().toString().trim());
                    attribute.put("attributeValue6", "N/mm\u00B2");
                }else {
                    attribute.put("attributeValue15", "");
                }

                // The width values are sent without a unit key of their own; an empty field sends
                // "".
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
        }else if (productTypeId.equals("2")){
            System.out.println("jinlai ------------------------------");
            try {
                // Type "2": the unit spinners supply their stored strings, while the picked
                // options and typed values are read from the views, so an untouched option sends
                // whatever text its view shows.
                attribute.put("attributeValue1", type2_atr_1);
                attribute.put("attributeValue2", tv_type2_atr2.getText().toString().trim());
                attribute.put("attributeValue3", tv_type2_atr3.getText().toString().trim());
                attribute.put("attributeValue4", tv_type2_atr4.getText().toString().trim());
                attribute.put("attributeValue5", tv_type2_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_type2_atr6.getText().toString().trim());
                attribute.put("attributeValue7", type2_atr_7);
                attribute.put("attributeValue8", et_type2_atr8.getText().toString().trim());
                attribute.put("attributeValue9", et_type2_atr9.getText().toString().trim());
                attribute.put("attributeValue10", type2_atr_10);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("3")){
            try {
                // Type "3": twelve values in attributeValue order; units 7, 9 and 11 come from
                // spinner fields and the rest from the views.
                attribute.put("attributeValue1", wj_atr_1);
                attribute.put("attributeValue2", tv_wj_atr2.getText().toString().trim());
                attribute.put("attributeValue3", tv_wj_atr3.getText().toString().trim());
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
        }else if (productTypeId.equals("4")){
            try {
                // Type "4": units, part type and size system come from spinner fields, and
                // everything else is read from the views at save time.
                attribute.put("attributeValue1", shoe_atr_1);
                attribute.put("attributeValue2", shoe_atr_2);
                attribute.put("attributeValue3", tv_shoe_cz.getText().toString().trim());
                attribute.put("attributeValue4", tv_shoe_gy.getText().toString().trim());
                attribute.put("attributeValue5", et_size_min.getText().toString().trim());
                attribute.put("attributeValue6", et_size_max.getText().toString().trim());
                attribute.put("attributeValue7", shoe_atr_7);
                attribute.put("attributeValue8", tv_shoe_style.getText().toString().trim());
                attribute.put("attributeValue9", tv_shoe_gn.getText().toString().trim());
                attribute.put("attributeValue10", et_shoe_atr10.getText().toString().trim());
                attribute.put("attributeValue11", et_shoe_atr11.getText().toString().trim());
                attribute.put("attributeValue12", et_shoe_atr12.getText().toString().trim());
                attribute.put("attributeValue13", et_shoe_atr13.getText().toString().trim());
                attribute.put("attributeValue14", et_shoe_atr14.getText().toString().trim());
                attribute.put("attributeValue15", shoe_atr15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("5")){
            try {
                // Type "5": odd keys 1, 4, 6 and 8 are spinner units, and the other keys are read
                // from the views.
                attribute.put("attributeValue1", type5_atr_1);
                attribute.put("attributeValue2", tv_type5_atr2.getText().toString().trim());
                attribute.put("attributeValue3", et_type5_atr3.getText().toString().trim());
                attribute.put("attributeValue4", type5_atr_4);
                attribute.put("attributeValue5", et_type5_atr5.getText().toString().trim());
                attribute.put("attributeValue6", type5_atr_6);
                attribute.put("attributeValue7", et_type5_atr7.getText().toString().trim());
                attribute.put("attributeValue8", type5_atr_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("6")){
            try {
                // Type "6": keys 1, 5, 7 and 9 are spinner units, and keys 2 to 4, 6 and 8 are
                // read from the views.
                attribute.put("attributeValue1", type6_atr_1);
                attribute.put("attributeValue2", tv_type6_atr2.getText().toString().trim());
                attribute.put("attributeValue3", tv_type6_atr3.getText().toString().trim());
                attribute.put("attributeValue4", et_type6_atr4.getText().toString().trim());
                attribute.put("attributeValue5", type6_atr_5);
                attribute.put("attributeValue6", et_type6_atr6.getText().toString().trim());
                attribute.put("attributeValue7", type6_atr_7);
                attribute.put("attributeValue8", et_type6_atr8.getText().toString().trim());
                attribute.put("attributeValue9", type6_atr_9);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("7")){
            try {
                // Type "7": keys 1 and 8 come from spinner fields, and keys 2 to 7 from the views.
                attribute.put("attributeValue1", type7_atr_1);
                attribute.put("attributeValue2", et_type7_atr2.getText().toString().trim());
                attribute.put("attributeValue3", et_type7_atr3.getText().toString().trim());
                attribute.put("attributeValue4", tv_type7_atr4.getText().toString().trim());
                attribute.put("attributeValue5", tv_type7_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_type7_atr6.getText().toString().trim());
                attribute.put("attributeValue7", et_type7_atr7.getText().toString().trim());
                attribute.put("attributeValue8", type7_atr_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("8")){
            try {
                // Type "8": keys 1, 8 and 10 come from spinner fields, and the rest from the
                // views.
                attribute.put("attributeValue1", box_atr_1);
                attribute.put("attributeValue2", tv_box_atr2.getText().toString().trim());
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
        }else if (productTypeId.equals("999")){
            try {
                // The "/" prefix is added here and stripped again by BindData(), e.g. "abc" is
                // sent as "/abc".
                attribute.put("attributeValue1", "/"+et_other_atr1.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The main dialog stays up until the handler handles the reply through message 1, 3, 4 or
        // 6.
        load.show();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // Token and userId are read from shared preferences on each save, with "" as default.
        String token = MySharedPreferences.SpUtil.getInstance(this).getData("token",
                "").toString();
        String userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId",
                "").toString();
        try {
            parameter.put("productName", proName);
            parameter.put("productNumber", proNumber);
            // The add button sets proPrice before any save can start, turning an empty field into
            // "0", so unitPrice is written on every save.
            if (!proPrice.equals("")){
                parameter.put("unitPrice", proPrice);
            }
            // rgbValue is written only when mRgb is non-empty.
            if (!mRgb.equals("")){
                parameter.put("rgbValue", mRgb);
            }

            // These shared keys are written on every save and replace earlier values in parameter,
            // and productAttribute receives the attribute object built above.
            parameter.put("lastModifyUserId", userId);
            parameter.put("token", token);
            parameter.put("introduction", profile);
            parameter.put("openSearchFlag", openSearchFlag);
            parameter.put("shortageFlag", shortageFlag);
            parameter.put("valuationCurrency", currency);
            parameter.put("productType", productTypeId);
            parameter.put("source", "android");
            parameter.put("colorStr", et_pro_color.getText().toString().trim());
            parameter.put("productAttribute", attribute);
            // The proPt1 check on the add button ensures slot 1 was uploaded before the first save
            // reaches this point.
            parameter.put("img1Url", img1Url);
            if (!img2Url.equals("")){
                parameter.put("img2Url", img2Url);
            }
            if (!img3Url.equals("")){
                parameter.put("img3Url", img3Url);
            }
            if (!img4Url.equals("")){
                parameter.put("img4Url", img4Url);
            }
            if (!img5Url.equals("")){
                parameter.put("ruleImgUrl", img5Url);
            }
            if (!videoUrl.equals("")){
                parameter.put("videoUrl", videoUrl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // log the request without the token
        try {
            // Copying through the string form gives a separate object, so removing the token
            // affects only the printed copy.
            JSONObject logParameter = new JSONObject(parameter.toString());
            logParameter.remove("token");
            System.out.println(TAG+logParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parameter is serialised now, so later changes to it do not alter this request.
        RequestBody body = RequestBody.create(mediaType, parameter.toString());
        // The URL comes from saveUrl(), so a subclass can post the same body to another endpoint.
        Request request = new Request.Builder()
                .url(saveUrl())
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request
        ).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                System.out.println(TAG+responseText);

                try {
                    JSONObject json_info = new JSONObject(responseText);
                    // msg is stored before the status checks, so the handler can show the server
                    // message for success and failure alike. If the body is not JSON, or lacks msg
                    // or code, the JSONException is caught and message 1 is sent.
                    msg=json_info.getString("msg");
                    if (response.isSuccessful()) {
                        // Reply codes: "200" sends message 6, "275" message 3 and "273" message 4.
                        // Any other code, or an unsuccessful HTTP status, sends message 1 with the
                        // server's msg.
                        if (json_info.getString("code").equals("200")) {
                            handler.sendEmptyMessage(6);
                        }else if (json_info.getString("code").equals("275")) {
                            handler.sendEmptyMessage(3);
                        }else if (json_info.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else{
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }

    /**
     * Two-button chooser for a video: the first choice picks from the album, the second records
     * one. Each choice dismisses the chooser, shows the permission explanation and asks for
     * permissions with a callback object that handles the answer.
     */
    public void choseVideo(){
        //实例化PhotoPopupWindow
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> {
            //相册选择视频
            show_permissions(Constant.photo);
            mPhotoPopupWindow.dismiss();

            // The album needs only storage read permission, while recording asks for camera and
            // microphone.
            requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    new AddSimilarProductActivity$37(this));

        },v -> {
            //录制视频
            mPhotoPopupWindow.dismiss();
            show_permissions(Constant.camera+"\n\n"+Constant.video);

            requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    new AddSimilarProductActivity$38(this));

        });

        //显示窗口
        View rootview = LayoutInflater.from(this).inflate(R.layout.personinfo_activity, null);
        // The inflated layout serves only as the anchor for showing the chooser at the bottom
        // centre.
        mPhotoPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
    /**
     * Same chooser for images, album or camera. fileType was set by the slot tap before this call.
     */
    public void setImg() {
        //实例化PhotoPopupWindow
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> {
            //相册选择图片
            mPhotoPopupWindow.dismiss();
            show_permissions(Constant.photo);

            requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    new AddSimilarProductActivity$39(this));

        },v -> {
            //拍照
            mPhotoPopupWindow.dismiss();
            show_permissions(Constant.camera+"\n\n"+Constant.photo+"\n\n");

            // Taking a photo asks for camera and storage permissions together.
            requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new AddSimilarProductActivity$40(this));

        });
        //显示窗口
        View rootview = LayoutInflater.from(this).inflate(R.layout.changeproductinfo_activity, null);
        mPhotoPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent() calls return this intent. Its "path" extra is uploaded
        // into the slot named by fileType, with mLoad showing progress.
        super.onNewIntent(intent);
        setIntent(intent);
        System.out.println("新增相识产品信息页面================");
        String path = intent.getStringExtra("path");
        System.out.println("==========="+path);
        //展示
        mLoad.show();
        // onSuccess posts message 5 to show the preview. onFailed does nothing, because
        // uploadImg() itself closes mLoad and shows a toast on its failure paths.
        uploadImg(path, fileType, new UploadCallBack() {
            @Override
            public void onSuccess(boolean response) {
                System.out.println("上传成功");
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onUploading(long p) {
                // Percentages above 100 are ignored.
                if (p<=100){
                    System.out.println("p===="+p);
                    mLoad.setDa((int)p);
                }
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }
    /**
     * Request codes matched in onActivityResult(); a result with any other code is ignored.
     */
    final static int REQUEST_MORE1 = 160;//选照片的
    final static int REQUEST_IMAGE_VIDEO = 163;//选视频的
    final static int REQUEST_VIDEO = 7;//录视频的 7

    @Override
    protected int getLayoutId() {
        // This layout is also inflated by pop() and gyPop(), only as an anchor view.
        return R.layout.add_similarproduct_activity;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode==="+requestCode);
        System.out.println("resultCode==="+resultCode);

        // Only RESULT_OK is handled; cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //选择照片
                case REQUEST_MORE1:
                    System.out.println("mSwitch===="+data.getStringExtra("mSwitch"));
                    // Only the first picked URI is used, and displayImage() hands its file path to
                    // the crop screen together with mSwitch.
                    mSwitch=data.getStringExtra("mSwitch");
                    List<Uri> uris =Matisse.obtainResult(data);
                    Uri uri=Uri.parse(uris.get(0).toString());
                    displayImage(getRealPathFromURI(uri));
                    break;

                //录视频
                case REQUEST_VIDEO:
                    // Width, height and bitrate are read from the recording before its size is
                    // checked, because compression reuses them.
                    path = data.getStringExtra("path");
                    File file=new File(path);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getAbsolutePath());
                    int outWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int outHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bitRate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    long fileSize=0;
                    try {
                        mmr.release();
                        FileInputStream fis = new FileInputStream(file);
                        // The size comes from available() on a new stream and stays 0 if opening
                        // the file fails.
                        fileSize = fis.available();
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("视频大小==="+fileSize);
                    // Files over 20*1000*1000 = 20,000,000 bytes are compressed on a new thread to
                    // AppConfig.VIDEO + "/product.mp4" at the same size and half the bitrate, e.g.
                    // 8,000,000 becomes 4,000,000. Smaller files are uploaded as they are.
                    if (fileSize>20*1000*1000){
                        System.out.println("进来压缩------");
                        // load2 covers compression, and message 10 later swaps it for mLoad.
                        load2.show();
                        new Thread(() -> {
                            boolean success=false;
                            try {
                                VideoProcessor.processor(getApplicationContext())
                                        .input(new File(path).getPath())
                                        .output(AppConfig.VIDEO + "/product.mp4")
                                        .outWidth(outWidth)
                                        .outHeight(outHeight)
                                        .bitrate(bitRate / 2)
                                        .process();
                                success=true;
                            } catch (Exception e) {
                                success=false;
                                e.printStackTrace();
                            }
                            // The upload starts only after compression succeeds and reads the
                            // compressed file, not the original.
                            if (success) {
                                System.out.println("压缩成功！！！");
                                video=true;
                                // This gives the worker thread its own message loop. loop()
                                // further down then keeps the thread running its queue until an
                                // upload callback quits it.
                                Looper.prepare();
                                final Looper looper = Looper.myLooper();
                                handler.sendEmptyMessage(10);//关掉压缩对话框
                                // The percentage callback is empty, so mLoad shows no progress for
                                // this upload until message 9 closes it.
                                uploadImg(AppConfig.VIDEO + "/product.mp4", fileType, new UploadCallBack() {
                                    @Override
                                    public void onSuccess(boolean flag) {
                                        System.out.println("视频上传成功");
                                        handler.sendEmptyMessage(9);
                                        looper.quit();
                                    }

                                    @Override
                                    public void onUploading(long percent) {
                                        if (percent<=100) {

                                        }
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        looper.quit();
                                    }
                                });
                                Looper.loop();
                            } else {
                                // handler.post runs the runnable on the main thread, which closes
                                // load2 and shows the error toast.
                                handler.post(() -> {
                                    load2.dismiss();
                                    ToastUtils.showShortToastCenter(AddSimilarProductActivity.this,"视频出错了！");
                                });
                            }
                        }).start();


                    } else {
                        // Small files are uploaded right away with progress shown in mLoad, and
                        // message 9 shows the cover.
                        System.out.println("不压缩---------");
                        video=true;
                        mLoad.show();
                        uploadImg(path, fileType, new UploadCallBack() {
                            @Override
                            public void onSuccess(boolean flag) {
                                System.out.println("视频上传成功");
                                handler.sendEmptyMessage(9);
                            }

                            @Override
                            public void onUploading(long percent) {
                                if (percent<=100) {
                                    mLoad.setDa((int)percent);
                                }
                            }

                            @Override
                            public void onFailed(Exception e) {

                            }
                        });
                    }
                    break;

                //选择视频
                case REQUEST_IMAGE_VIDEO:
                    // A picked video follows the same path as a recording, plus a length limit.
                    List<Uri> uris1 =Matisse.obtainResult(data);
                    Uri uri1=Uri.parse(uris1.get(0).toString());

                    path = getRealPathFromURI(uri1);
                    Log.d("path","path=="+path);
                    File file1=new File(path);
                    MediaMetadataRetriever mmr1 = new MediaMetadataRetriever();
                    mmr1.setDataSource(file1.getAbsolutePath());
                    int outWidth1 = Integer.parseInt(mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int outHeight1 = Integer.parseInt(mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bitRate1 = Integer.parseInt(mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    // Length in milliseconds as text, parsed for the limit check below.
                    String duration=mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Log.d("ddd","duration=="+duration);
                    long fileSize1=0;
                    try {
                        mmr1.release();
                        FileInputStream fis = new FileInputStream(file1);
                        fileSize1 = fis.available();
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("视频大小==="+fileSize1);
                    // Videos longer than 15*1000 = 15000 ms are rejected with a toast and nothing
                    // is uploaded, e.g. 16000 is rejected while exactly 15000 passes.
                    if (Integer.parseInt(duration)>15*1000){
                        Toast.makeText(getApplicationContext(), "视频时长已超过15秒，请重新选择", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same 20,000,000-byte threshold and compression settings as for
                        // recordings.
                        if (fileSize1>20*1000*1000){
                            System.out.println("进来压缩------");
                            load2.show();
                            new Thread(() -> {
                                boolean success=false;
                                try {
                                    VideoProcessor.processor(getApplicationContext())
                                            .input(new File(path).getPath())
                                            .output(AppConfig.VIDEO + "/product.mp4")
                                            .outWidth(outWidth1)
                                            .outHeight(outHeight1)
                                            .bitrate(bitRate1 / 2)
                                            .process();
                                    success=true;
                                } catch (Exception e) {
                                    success=false;
                                    e.printStackTrace();
                                }
                                if (success) {
                                    System.out.println("压缩成功！！！");
                                    video=true;
                                    Looper.prepare();
                                    final Looper looper = Looper.myLooper();
                                    handler.sendEmptyMessage(10);//关掉压缩对话框
                                    uploadImg(AppConfig.VIDEO + "/product.mp4", fileType, new UploadCallBack() {
                                        @Override
                                        public void onSuccess(boolean flag) {
                                            System.out.println("视频上传成功");
                                            handler.sendEmptyMessage(9);
                                            looper.quit();
                                        }

                                        @Override
                                        public void onUploading(long percent) {
                                            if (percent<=100) {

                                            }
                                        }

                                        @Override
                                        public void onFailed(Exception e) {
                                            looper.quit();
                                        }
                                    });
                                    Looper.loop();
                                } else {
                                    handler.post(() -> {
                                        load2.dismiss();
                                        ToastUtils.showShortToastCenter(AddSimilarProductActivity.this,"视频出错了！");
                                    });
                                }
                            }).start();


                        } else {
                            System.out.println("不压缩---------");
                            mLoad.show();
                            video=true;
                            uploadImg(path, fileType, new UploadCallBack() {
                                @Override
                                public void onSuccess(boolean flag) {
                                    System.out.println("视频上传成功");
                                    handler.sendEmptyMessage(9);
                                }

                                @Override
                                public void onUploading(long percent) {
                                    if (percent<=100) {
                                        mLoad.setDa((int)percent);
                                    }
                                }

                                @Override
                                public void onFailed(Exception e) {

                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    //进行裁剪
    private void displayImage(String imagePath) {
        // A null path, which getRealPathFromURI() returns when the URI has no row, opens nothing.
        if (imagePath != null) {
            System.out.println("imagePath======"+imagePath);
            //进行裁剪
            Intent intent1 = new Intent(this, CropImageActivity.class);
            intent1.putExtra("imagePath", imagePath);
            intent1.putExtra("mSwitch", mSwitch);
            intent1.putExtra("type", getClass().getSimpleName());//裁剪后回到本页面(或修改产品页面)
            intent1.putExtra("companyId","0");//企业信息id赋值
            startActivity(intent1);
        }
    }

    //根据获取到的的文件路径进行上传
    private void uploadImg(String mCropImagedUri, String fileType, UploadCallBack callBack) {

        // The multipart form carries userId, the token, fileName set to the slot name, the file
        // and source "android", and the token is also sent in a header.
        String token_sp = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();// 用户token
        String userId_sp = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();// 用户id
        File file = new File(mCropImagedUri);
        System.out.println("--------------file--------------"+file);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId_sp)
                .addFormDataPart("token", token_sp)
                .addFormDataPart("fileName", fileType)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("source", "android")
                .build();

        // CountingRequestBody reports bytes written, and the percentage uses integer division,
        // e.g. 512 of 2048 bytes gives 25 and 2047 of 2048 gives 99; 100 appears only when
        // everything is written.
        CountingRequestBody countingRequestBody = new CountingRequestBody(body, (current, total) -> {
            long percent = current * 100 / total;
            callBack.onUploading(percent);
        });

        String FileOssPath = "https://api.app-backend.example/eduoss/fileoss/uploadProductOssFile";

        Request request = new Request.Builder()
                .url(FileOssPath)
                .addHeader("Connection", "close")
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token_sp)
                .build();

        HTTPSUtils httpsUtils=new HTTPSUtils(this);
        OkHttpClient okhttpClient=httpsUtils.getInstance();

        // The reply is parsed on the OkHttp thread, and view work is posted to the handler.
        okhttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure closes mLoad and shows the failure toast on the main thread;
                // the caller's callback is not called.
                System.out.println("--------------onFailure--------------"+e.toString());
                handler.post(() -> {
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(AddSimilarProductActivity.this, "上传失败，请稍后重试");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str"+str);
                try {
                    JSONObject j=new JSONObject(str);
                    // getString throws JSONException when "code", "msg" or "data" is missing. The
                    // catch below closes the progress dialog, and the callback never fires for such
                    // a response.
                    code=j.getString("code").toString();
                    msg=j.getString("msg").toString();
                    if (code.equals("200")) {
                        // The slot is taken from the fileType field when the reply arrives, not
                        // from the fileType argument, so the URL goes to the slot chosen last.
                        if (AddSimilarProductActivity.this.fileType.equals("img1")) {
                            img1Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img2")) {
                            img2Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img3")) {
                            img3Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img4")) {
                            img4Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img5")) {
                            img5Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("video")) {
                            videoUrl=j.getString("data");
                        }
                            // uploadUrl always ends up holding the URL of the latest successful
                            // upload, whatever its type. onSuccess fires only when code is "200".
                            // Other codes leave code and msg set with no callback; they and a
                            // network failure close the progress dialog and say so.
                            uploadUrl=j.getString("data");//拿到上传的图片路径
                            callBack.onSuccess(true);
                    } else {
                        handler.post(() -> {
                            mLoad.dismiss();
                            ToastUtils.showShortToastCenter(AddSimilarProductActivity.this, "上传失败，请稍后重试");
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(() -> {
                        mLoad.dismiss();
                        ToastUtils.showShortToastCenter(AddSimilarProductActivity.this, "上传失败，请稍后重试");
                    });
                }
            }
        });
    }

    //将从相册中返回的Uri转化为文件路径
    public String getRealPathFromURI(Uri contentUri) {
        // Queries the DATA column of the content URI, which holds the file path; when the cursor
        // has no row the result stays null.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    //选择工艺对话框
    private void choseWorkmanShip() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx;

                // A second-level entry with no third level holds a single "", so the text then has
                // two parts, e.g. "A -> B", and otherwise three, "A -> B -> C". The result becomes
                // atr_7, sent as attributeValue7 for type "1".
                if (options3Items.get(options1).get(option2).get(options3).equals("")) {
                    tx = options1Items.get(options1).getPickerViewText()+" -> "+options2Items.get(options1).get(option2);
                } else {
                    tx = options1Items.get(options1).getPickerViewText()+" -> "
                            + options2Items.get(options1).get(option2)+" -> "
                            + options3Items.get(options1).get(option2).get(options3);
                }
                tv_workmanship.setText(tx);
                atr_7=tv_workmanship.getText().toString();//添加值
            }
        })
                .setTitleText("工艺选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // The three lists must share indexes, which initJsonData() ensures by adding one entry to
        // options2Items and options3Items for each first-level item.
        pvOptions.setPicker(options1Items, options2Items,options3Items);//三级选择器
        pvOptions.show();
    }

    //解析提供的json数据
    private void initJsonData() {//解析数据
        // Reads workmanship.json from assets, parses it into JsonBean items and builds the
        // parallel lists used by choseWorkmanShip(). main() calls it once; options1Items is
        // replaced on each call, while options2Items and options3Items are appended to.
        String JsonData = new GetJsonDataUtil().getJson(this, "workmanship.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson解析出来的数据放到一级消息集合中
        options1Items=jsonBean;

        for (int i=0;i<jsonBean.size();i++) {//遍历一级
            //二级所有名字合集
            ArrayList<String> CityList = new ArrayList<>();
            //二级对应的所有三级合集
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int c=0;c<jsonBean.get(i).getCityList().size();c++){
                //添加二级
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);
                //添加二级对应的所有三级
                ArrayList<String> City_AreaList = new ArrayList<>();
                //如果三级等于null，或者大小为0  就添加空字符串
                if (jsonBean.get(i).getCityList().get(c).getArea()==null ||
                        jsonBean.get(i).getCityList().get(c).getArea().size()==0){
                    // The "" placeholder keeps every second-level index valid in options3Items, so
                    // the picker always finds a third-level list.
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }

                Province_AreaList.add(City_AreaList);
            }

            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    //解析Json数据
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        // Each array element becomes a JsonBean through Gson. Any exception stops the loop and
        // returns the entries parsed so far, or an empty list when the text is not a JSON array.
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i=0;i<data.length();i++){
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    //皮质选择
    private void fixedPicker() {
        // The picker is built once and reused. onSelect joins the chosen levels' show text with
        // "->", e.g. 动物皮, 牛皮, 黄牛, 头层 gives "动物皮->牛皮->黄牛->头层", which becomes tv_skin's text and
        // atr_2.
        if (fixedPickerView==null) {
            fixedPickerView = new MultiWheelPickerBuilder<CodeTable>(AddSimilarProductActivity.this, new MultiWheelSelectListener<CodeTable>() {
                @Override
                public void onChange(List<CodeTable> change) {
                    showChange(change);
                }

                @Override
                public void onSelect(List<CodeTable> item) {
                    StringBuffer buffer=new StringBuffer();
                    int j=item.size();
                    for(int i=0;i<j;i++){
                        if(i!=0) buffer.append("->");
                        buffer.append(item.get(i).getShowText());

                    }
                    tv_skin.setText(buffer.toString());//展示用户选择结果
                    atr_2=tv_skin.getText().toString();
                }

                @Override
                public boolean isAddToResult(CodeTable item) {
                    // Items whose code equals "all", in any case, are left out of the selected
                    // list; none of the items built in getPickerData() uses that code.
                    return !item.getCode().equalsIgnoreCase("all");
                }
            }).build();//创建对象后构造数据源
            fixedPickerView.setTitleText("材质选择");
            fixedPickerView.setWheelItems(getPickerData());
        }
        fixedPickerView.show();
    }

    /**
     * Builds the material tree: two top-level groups, each with its child list attached by
     * reference. The five cattle entries share one layer list, and entries created without a list
     * end the path at that level.
     */
    protected List<CodeTable> getPickerData() {
        //牛皮的分层
        List<CodeTable> oneDataList = new ArrayList<>();
        oneDataList.add(new CodeTable("22","头层"));
        oneDataList.add(new CodeTable("22","二层"));
        oneDataList.add(new CodeTable("22","三层"));
        oneDataList.add(new CodeTable("22","皮毛一体"));
        oneDataList.add(new CodeTable("22","其它"));

        //牛皮种类
        List<CodeTable> oneDataList0 = new ArrayList<>();
        oneDataList0.add(new CodeTable("11","黄牛", oneDataList));
        oneDataList0.add(new CodeTable("11","水牛",oneDataList));
        oneDataList0.add(new CodeTable("11","小牛",oneDataList));
        oneDataList0.add(new CodeTable("11","胎牛",oneDataList));
        oneDataList0.add(new CodeTable("11","耗牛",oneDataList));
        oneDataList0.add(new CodeTable("11","其它"));

        List<CodeTable> oneDataList5 = new ArrayList<>();
        oneDataList5.add(new CodeTable("11","山羊"));
        oneDataList5.add(new CodeTable("11","绵羊"));
        oneDataList5.add(new CodeTable("11","混种羊"));
        oneDataList5.add(new CodeTable("11","其它"));

        List<CodeTable> oneDataList6 = new ArrayList<>();
        oneDataList6.add(new CodeTable("11","狐狸皮"));
        oneDataList6.add(new CodeTable("11","狐狸毛"));

        List<CodeTable> oneDataList7 = new ArrayList<>();
        oneDataList7.add(new CodeTable("11","再生皮"));
        oneDataList7.add(new CodeTable("11","复合皮"));
        oneDataList7.add(new CodeTable("11","弹力皮"));
        oneDataList7.add(new CodeTable("11","仿鹿皮"));
        oneDataList7.add(new CodeTable("11","超纤贴皮"));
        oneDataList7.add(new CodeTable("11","其它"));

        //动物皮种类
        List<CodeTable> dataList = new ArrayList<>();
        dataList.add(new CodeTable("11","牛皮",oneDataList0));
        dataList.add(new CodeTable("11","羊皮",oneDataList5));
        dataList.add(new CodeTable("11","猪皮"));
        dataList.add(new CodeTable("11","鹿皮"));
        dataList.add(new CodeTable("11","鱼皮"));
        dataList.add(new CodeTable("11","鳄鱼皮"));
        dataList.add(new CodeTable("11","鸵鸟皮"));
        dataList.add(new CodeTable("11","马皮"));
        dataList.add(new CodeTable("11","兔毛"));
        dataList.add(new CodeTable("11","狐狸",oneDataList6));
        dataList.add(new CodeTable("11","貂皮"));
        dataList.add(new CodeTable("11","其它"));

        //第一级
        List<CodeTable> provinceList = new ArrayList<>();
        provinceList.add(new CodeTable("98","动物皮",dataList));
        provinceList.add(new CodeTable("98","复合皮",oneDataList7));

        return provinceList;
    }

    protected void showChange(List<CodeTable> list) {
        StringBuffer buffer=new StringBuffer();
        int j=list.size();
        for(int i=0;i<j;i++){
            if(i!=0) buffer.append("->");
            buffer.append(list.get(i).getShowText());
        }
    }

    //判断sd卡是否存在
    public static boolean hasSdcard(){
        String state = Environment.getExternalStorageState();//判断sd卡是否存在
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that main() registered.
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    //    创造广播接收器
    private class AddSimilarProductReceiver extends BroadcastReceiver{
        public AddSimilarProductReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the "color" broadcast. The "data" extra becomes a colour int and RGB string,
            // and the swatch replaces the set row. The "lab" array is scaled by 100 and rounded to
            // whole numbers, e.g. 0.537 becomes "54", then put into parameter as labL, labA and
            // labB for the next save.
            String action=intent.getAction();
            if (action!=null){
                Log.i("deep",action);
            }
            Serializable result=intent.getSerializableExtra("data");
            double[] lab=intent.getDoubleArrayExtra("lab");
            switch(action){
                case "color":
                    System.out.println("data==="+result);
                    mColor=UtilsColor.convertToColorInt(result.toString());
                    mRgb=UtilsColor.convertToRGB(mColor);
//                   设置圆角矩形
                    GradientDrawable shape=new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    shape.setCornerRadius(30);
                    shape.setColor(mColor);
                    view.setBackground(shape);
                    ll_set.setVisibility(View.GONE);
                    ll_clean.setVisibility(View.VISIBLE);
                    // DecimalFormat("0") rounds to a whole number using half-even rounding, e.g.
                    // 53.7 gives "54" and 12.5 gives "12".
                    DecimalFormat decimalFormat = new DecimalFormat("0");
                    labL = decimalFormat.format(lab[0]*100);
                    labA = decimalFormat.format(lab[1]*100);
                    labB = decimalFormat.format(lab[2]*100);
                    try {
                        parameter.put("labL",labL);
                        parameter.put("labA",labA);
                        parameter.put("labB",labB);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
