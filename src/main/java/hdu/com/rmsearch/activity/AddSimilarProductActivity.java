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

/**
 * The form keeps one group of fields for each product kind (atr_, type2_, type5_, type6_, type7_,
 * shoe_, wj_, box_), and each field has its own default unit string.
 */
public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the value outlives this activity instance and is shared with any other code that
     * reads it; it starts empty rather than null.
     */
    public static String result = "";
    MultiWheelPickerView<CodeTable> fixedPickerView;//自定义选项选择器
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
     * The tag is an instance field, so each activity instance holds its own copy.
     */
    private String TAG = "-------------AddSimilarProductActivity---------------";
    private AddSimilarProductReceiver mReceiver;
    LoadingUtil mLoad;
    private TextView tv_type;
    private TextView tv_mst;
    private String openSearchFlag;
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
    private TagAdapter mAdapter;
    private TagFlowLayout typeFl;
    private boolean proPt1 = false;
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
    private JSONObject jsonObject;
    private String productId;//产品ID
    private String proName;
    private String proNumber;
    private String proPrice;
    private String proQ;
    private String proSearch;
    private String currency;
    private String shortageFlag;
    private String content;
    private String userName;
    private String uploadUrl;
    private String path;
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
     * Created up front so that properties can be added before any other setup runs; parameter
     * below is created the same way.
     */
    private JSONObject attribute = new JSONObject();
    private String profile;
    private String labL;
    private String labA;
    private String labB;
    private String mRgb = "";//RGB色
    private String msg;
    private String code;
    private LoadingDialogUtil load;
    private LoadingDialogUtil2 load2;
    private PhotoPopupWindow mPhotoPopupWindow;
    private UserPermissionsPopupWindow permissionsPopupWindow;
    private Uri imageUri;
    private Uri cropImageUri;
    private File fileUri;
    private File fileCropUri;
    /**
     * The three option lists nest one level per picker wheel: options2Items holds one inner list
     * for each entry of options1Items, and options3Items adds one more level below that.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private boolean is = false;
    private boolean aBoolean = true;
    /**
     * Zero is also a valid colour value, so this field alone cannot show whether a colour was ever
     * chosen; mRgb starts empty for that case.
     */
    private int mColor = 0;//颜色值
    /**
     * Unlike img2Url to img5Url and videoUrl, which start empty, this one starts null, so any use
     * must treat null and empty alike.
     */
    private String img1Url;
    private String img2Url = "";
    private String img3Url = "";
    private String img4Url = "";
    private String img5Url = "";
    private String videoUrl = "";
    private JSONObject parameter = new JSONObject();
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
     * Price units carry a leading slash, as in "/平方英尺", while size units such as "mm" or "cm" do
     * not; each product-type group below follows the same pattern for its defaults.
     */
    private String atr_1 = "/平方英尺";
    private String atr_2;
    private String atr_3;
    private String atr_4;
    private String atr_5;
    private String atr_6;
    private String atr_7;
    private String atr_8;
    /**
     * These Y/N flags start as "Y", so a form that is never changed still sends "Y".
     */
    private String atr_9 = "Y";
    private String atr_10 = "Y";
    private String atr_11 = "Y";
    private String atr_12;
    private String atr_13 = "平方英尺/张";
    private String atr_14;
    private String atr_15;
    private String atr_16;
    /**
     * Request codes must stay distinct and fit in the lower 16 bits that FragmentActivity allows
     * for startActivityForResult; 0xa0 is 160, well inside that range. Results are told apart only
     * by this value.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;//请求照片
    private static final int CODE_CAMERA_REQUEST = 0xa1;//拍照
    private static final int CODE_VIDEO_REQUEST = 0xa3;//拍摄视频
    private List<Map<String, Object>> sortList = new ArrayList<>();
    /**
     * Stays null until it is assigned, unlike sortList and nameList, which start as empty lists.
     */
    private JSONArray sortArray;
    private List<String> nameList = new ArrayList<>();
    /**
     * Empty until a subtype is chosen, so reads before that get "" rather than null.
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
    private String type7_atr_1 = "/双";
    private String type7_atr_2 = "";
    private String type7_atr_3 = "";
    private String type7_atr_4 = "";
    private String type7_atr_5 = "mm";
    private String type7_atr_6 = "";
    private String type7_atr_7 = "";
    /**
     * The shoe groups default their size standard to "国际码" (type7_atr_8 and shoe_atr_7).
     */
    private String type7_atr_8 = "国际码";
    private List<String> data = new ArrayList<>();
    private String shoe_atr_1 = "/双";
    /**
     * The default is the visible text "未设置" rather than an empty string, so an emptiness check
     * alone will not see this field as unset.
     */
    private String shoe_atr_2 = "未设置";
    private String shoe_atr_3 = "";
    private String shoe_atr_4 = "";
    private String shoe_atr_5 = "";
    private String shoe_atr_6 = "";
    private String shoe_atr_7 = "国际码";
    private String shoe_atr_8 = "";
    private String shoe_atr_9 = "";
    private String shoe_atr15 = "mm";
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
}
