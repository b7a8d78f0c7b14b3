package hdu.com.rmsearch.activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.zhy.view.flowlayout.TagFlowLayout;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.DecimalInputTextWatcher;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil2;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;

/**
 * 新增相似产品
 */
public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {

    //声明控件
    private ImageView pro1; // 产品图1
    private ImageView pro2; // 产品图2
    private ImageView pro3; // 产品图3
    private ImageView pro4; // 产品图4
    private ImageView pro5; // 产品图5
    private ImageView pro_atr; // 参数图片
    private Button btnAdd; // 提交按钮

    private EditText et_proName; // 产品名称
    private EditText et_proNumber; // 产品原码
    private EditText et_profile;
    /**
     * Set by sp_grade to "未设置" or one of the grade strings; stays null until that spinner reports
     * a selection.
     */
    private String atr_8; // 参数
    /**
     * Set by sp_currency to "￥" at position 0 or "$" at position 1; null until the spinner reports
     * a selection.
     */
    private String currency; // 货币
    private Spinner sp_currency; // 货币单位下拉选框
    private Spinner sp_grade; // 等级下拉选框
    /**
     * Its listener writes atr_13 as "平方英尺/张" at position 0 or "平方尺/张" at position 1.
     */
    private Spinner sp_scale;
    /**
     * Bound to R.id.sp_unit, an id not named after this field. Its listener writes atr_1 as
     * "/平方英尺" or "/平方尺".
     */
    private Spinner sp_skin_unit; // 单位下拉选框
    private Spinner sp_shoe_unit; // 单位下拉选框
    private Spinner sp_box_atr1; // 单位下拉选框
    private Spinner sp_box_atr8; // 单位下拉选框
    private Spinner sp_box_atr10; // 单位下拉选框
    private RadioGroup rg_f; // 防伪单选按钮
    private RadioGroup rg_h; // 环保单选按钮
    private RadioGroup rg_g; // 工艺科技单选按钮
    private RadioGroup rg_search; // 查重单选按钮
    private RadioGroup rg_q; // 缺货单选按钮
    private RadioButton rb_f_y; // 防伪单选按钮：Y
    private RadioButton rb_f_n; // 防伪单选按钮：N
    private RadioButton rb_h_y; // 环保单选按钮：Y
    private RadioButton rb_h_n; // 环保单选按钮：N
    private RadioButton rb_g_y; // 工艺科技单选按钮：Y
    private RadioButton rb_g_n; // 工艺科技单选按钮：N
    private RadioButton rb_sr_y; // 查重单选按钮：Y
    private RadioButton rb_sr_n; // 查重单选按钮：N
    private RadioButton rb_q_y; // 缺货单选按钮：Y
    private RadioButton rb_q_n; // 缺货单选按钮：N
    private ImageView delete_pro1; // 删除产品图1按钮
    private ImageView delete_pro2; // 删除产品图2按钮
    private ImageView delete_pro3; // 删除产品图3按钮
    private ImageView delete_pro4; // 删除产品图4按钮
    private ImageView delete_pro5; // 删除产品图5按钮
    private EditText et_proPrice; // 价格文本框
    private EditText et_proThickness; // 厚度文本框
    private EditText et_proHardness; // 硬度文本框
    private EditText et_proZf; // 正负文本框
    private EditText et_proThickness2; // 厚度文本框
    private EditText et_proHardness2; // 硬度文本框
    private EditText et_proZf2; // 正负文本框

    private ImageView setColor; // 选择颜色按钮
    private Button cleanColor; // 清除颜色按钮

    private RelativeLayout rl_other;
    private EditText et_other_atr1;
    private EditText et_pro_color;
    private LinearLayout ll_clean;
    private LinearLayout ll_set;

    private LinearLayout ll_workmanship;
    private LinearLayout ll_skin;

    //鞋
    private LinearLayout ll_shoe_gy = null;
    private LinearLayout ll_shoe_cz = null;
    private LinearLayout ll_shoe_style = null;
    private LinearLayout ll_shoe_gn = null;

    private Spinner sp_shoe_size = null;
    private Spinner sp_shoe_type = null;
    private EditText et_size_min = null;
    private EditText et_size_max = null;

    private EditText et_shoe_atr10 = null;
    private EditText et_shoe_atr11 = null;
    private EditText et_shoe_atr12 = null;
    private EditText et_shoe_atr13 = null;
    private EditText et_shoe_atr14 = null;

    private Spinner sp_shoe_atr15 = null;

    //排除表格
    private LinearLayout ll_type2_atr2 = null;
    private LinearLayout ll_type2_atr3 = null;
    private LinearLayout ll_type2_atr4 = null;
    private LinearLayout ll_type2_atr5 = null;

    private EditText et_type2_atr6 = null;
    private EditText et_type2_atr8 = null;
    private EditText et_type2_atr9 = null;
    private Spinner sp_type2_atr1 = null;
    private Spinner sp_type2_atr7 = null;
    private Spinner sp_type2_atr10 = null;

    //表格型地板
    private Spinner sp_type5_atr1 = null;

    private LinearLayout ll_type5_atr2 = null;
    private EditText et_type5_atr3 = null;
    private EditText et_type5_atr5 = null;
    private EditText et_type5_atr7 = null;

    private Spinner sp_type5_atr4 = null;
    private Spinner sp_type5_atr6 = null;
    private Spinner sp_type5_atr8 = null;

    //石塑地板
    private LinearLayout ll_type6_atr2 = null;
    private LinearLayout ll_type6_atr3 = null;
    private EditText et_type6_atr4 = null;
    private EditText et_type6_atr6 = null;
    private EditText et_type6_atr8 = null;

    //排除鞋
    private LinearLayout ll_type7_atr4 = null;
    private LinearLayout ll_type7_atr5 = null;

    private EditText et_type7_atr6 = null;
    private EditText et_type7_atr7 = null;
    private EditText et_type7_atr2 = null;
    private EditText et_type7_atr3 = null;

    //五金
    private LinearLayout ll_wj_gy = null;
    private LinearLayout ll_wj_cz = null;

    private EditText et_wj_atr4 = null;
    private EditText et_wj_atr5 = null;
    private EditText et_wj_atr6 = null;
    private EditText et_wj_atr8 = null;
    private EditText et_wj_atr10 = null;
    private EditText et_wj_atr12 = null;

    //包装
    private LinearLayout ll_box_type = null;
    private EditText et_box_atr3 = null;
    private EditText et_box_atr4 = null;
    private EditText et_box_atr5 = null;
    private EditText et_box_atr6 = null;
    private EditText et_box_atr7 = null;
    private EditText et_box_atr9 = null;

    private LinearLayout ll_atr_1 = null;
    private LinearLayout ll_atr_2 = null;
    private LinearLayout ll_atr_3 = null;
    private LinearLayout ll_atr_4 = null;
    private LinearLayout ll_atr_5 = null;
    private LinearLayout ll_atr_6 = null;
    private LinearLayout ll_atr_7 = null;
    private LinearLayout ll_atr_8 = null;

    //视频
    private RelativeLayout rl_play;
    private ImageView add_vd; // 上传视频的按钮
    private ImageView delete_video; // 删除视频按钮
    private ImageView play; // 播放按钮

    /**
     * main() sets this to "" only when the "id" extra is 0 or absent. For any other id, main()
     * leaves it null.
     */
    private String path; // 视频播放路径

    /**
     * 产品id
     */
    private String productId;

    /**
     * Shown at the start of main() and not dismissed anywhere in main(), so it is still showing
     * when main() returns.
     */
    private LoadingDialogUtil load;
    LoadingUtil mLoad;

    /**
     * 是否开启查重标志位
     */
    private String openSearchFlag;
    /**
     * 是否缺货的标识
     */
    private String shortageFlag;

    private LoadingDialogUtil2 load2;
    /**
     * Created at the very end of main(), after initData() and initJsonData(); null before that
     * point.
     */
    private AddSimilarProductReceiver mReceiver;

    /**
     * Builds the add-similar-product form. It binds every view, then wires click, touch, spinner
     * and radio listeners, then loads data and sets up the receiver. Each choice the user makes is
     * copied into a String field when it is made, so those fields, not the widgets, hold the
     * current selections.
     */
    @Override
    protected void main() {
        // The superclass setup runs first, before the status bar and title are changed here.
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("新增相似产品");

        load = new LoadingDialogUtil(this);
        load2 = new LoadingDialogUtil2(this);
        mLoad = new LoadingUtil(this);
        // The loading dialog goes up before any view is looked up. It therefore covers the whole
        // build of the form and the initData() and initJsonData() calls at the end.
        load.show();

        // Null when the starting intent carries no "productId" extra.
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
        // ll_workmanship and ll_skin are bound to R.id.ll_gy and R.id.ll_cz; the field names do
        // not match the ids.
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

        // Every view registered with this is routed to the one onClick(View) of this activity, so
        // a newly added clickable view also needs handling there.
        btnAdd.setOnClickListener(this);

        setColor.setOnClickListener(this);
        cleanColor.setOnClickListener(this);
        ll_workmanship.setOnClickListener(this);
        ll_skin.setOnClickListener(this);


        Intent intent = getIntent();
        // getIntExtra returns 0 when "id" is absent, so a missing extra and an explicit 0 take the
        // same branch below.
        int i = intent.getIntExtra("id", 0);
        if (i == 0) {
            // Only the id == 0 case is handled: the add-video button is shown, the play area is
            // hidden, and path is cleared to "". For any other id this method touches neither
            // these views nor path.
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

        // The shoe widgets are bound to ids numbered by attribute, not by meaning. sp_shoe_size is
        // sp_shoe_atr7, sp_shoe_type is sp_shoe_atr2, and et_size_min and et_size_max are
        // et_shoe_atr5 and et_shoe_atr6.
        sp_shoe_size = (Spinner) findViewById(R.id.sp_shoe_atr7);
        sp_shoe_type = (Spinner) findViewById(R.id.sp_shoe_atr2);
        et_size_min = (EditText) findViewById(R.id.et_shoe_atr5);
        et_size_max = (EditText) findViewById(R.id.et_shoe_atr6);

        // et_shoe_atr10 to et_shoe_atr14 and sp_shoe_atr15 are bound to type4 ids, so look for
        // them in the layout under type4 names, not shoe names.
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
        // Together with the price line above, price and both ± fields pass 10 as the first number,
        // and the thickness and hardness fields pass 5. Every field passes 2 as the last number.
        et_proThickness.addTextChangedListener(new DecimalInputTextWatcher(et_proThickness, 5, 2));
        et_proThickness2.addTextChangedListener(new DecimalInputTextWatcher(et_proThickness2, 5, 2));
        et_proHardness.addTextChangedListener(new DecimalInputTextWatcher(et_proHardness, 5, 2));
        et_proHardness2.addTextChangedListener(new DecimalInputTextWatcher(et_proHardness2, 5, 2));
        et_proZf.addTextChangedListener(new DecimalInputTextWatcher(et_proZf, 10, 2));
        et_proZf2.addTextChangedListener(new DecimalInputTextWatcher(et_proZf2, 10, 2));

        // The name, number and numeric fields all get this same touch handler, which makes the
        // field focusable in touch mode when touched. It runs for every MotionEvent of a touch,
        // not only the first, so the three calls repeat during a drag.
        et_proName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // requestFocus runs before the field is made focusable. If the field is not
                // focusable at that moment, Android ignores the request, and focus comes from the
                // EditText's own touch handling instead.
                et_proName.requestFocus();
                et_proName.setFocusable(true);
                et_proName.setFocusableInTouchMode(true);
                // Returning false leaves the event unconsumed, so the EditText still handles it
                // itself and cursor placement, focus and the soft keyboard keep working.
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

        // Same handler as above, written as a lambda; it must also keep returning false, for the
        // same reason.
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

        // All spinner listeners below map the selected position, not the item text, to a fixed
        // string. The order of the spinner entries must therefore match the order of the branches;
        // reordering entries without changing the branches stores a different unit.
        sp_wj_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The soft keyboard is hidden before the choice is stored.
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // A position with no branch leaves wj_atr_1 unchanged, so it keeps whichever unit
                // was chosen before.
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

        sp_wj_atr11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                // Only position 0 is mapped here, so any other selection leaves wj_atr_11 at its
                // earlier value.
                if (position == 0) {
                    wj_atr_11 = "g";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_shoe_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    // Values that start with "/" are stored with the slash included, for example
                    // "/双".
                    shoe_atr_1 = "/双";
                } else if (position == 1) {
                    shoe_atr_1 = "/只";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_shoe_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    // Position 0 stores the literal "未设置" rather than null, so an unset choice
                    // still yields a non-null string.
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

        sp_shoe_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    // These three strings appear in the same order as in type7_atr_8 below, so the
                    // same position gives the same value in both.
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

        sp_box_atr8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    // This spinner's order is cm then mm, the reverse of the mm-then-cm spinners
                    // above, so position 0 means cm here.
                    box_atr_8 = "cm";
                } else if (position == 1) {
                    box_atr_8 = "mm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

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
            // The checked id is matched against this group's two button ids and mapped to "Y" or
            // "N".
            switch (checkedId) {
                case R.id.f_y:
                    atr_9 = "Y";
                    break;
                case R.id.f_n:
                    atr_9 = "N";
                    break;
                // Any other id, including -1 when the group is cleared, leaves atr_9 unchanged.
                // The other four groups below follow the same rule.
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
            // openSearchFlag is set only by a check change. It stays null until one of the two
            // buttons is checked after this listener is attached, so a check made before that
            // point is not recorded here.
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
            // Same rule as the search flag: null until a check change, then "Y" or "N".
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

        // Unlike the unit spinners, the currency, grade, scale and skin-unit listeners do not hide
        // the soft keyboard.
        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions after 1 leave currency unchanged.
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
                if (position == 0) {
                    // Grades are stored as their display strings, from "未设置" at position 0 through
                    // "四级" at position 4.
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
                // type2_atr_1 and type2_atr_10 use the same four strings in the same order: "/米",
                // "/码", "/平方英尺", "/平方尺".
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

        sp_type2_atr7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftKeyboardUtil.hideSoftKeyboard(AddSimilarProductActivity.this);
                if (position == 0) {
                    // Only position 0, "mm", is mapped for this spinner. The same holds for
                    // type5_atr_4, type6_atr_5 and box_atr_1.
                    type2_atr_7 = "mm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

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
                if (position == 0) {
                    // The type5 and type6 per-unit lists start with "/码" then "/米", the reverse of
                    // the type2 list. The same position therefore stands for a different unit
                    // across these spinners.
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
                if (position == 0) {
                    // These length units carry no slash, unlike the per-unit values: "码", "米", "尺"
                    // and "cm" at positions 0 to 3. type5_atr_8, type6_atr_7 and type6_atr_9 use
                    // the same list.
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
                if (position == 0) {
                    // Same "/双", "/只" order as shoe_atr_1.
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
        // initData() and initJsonData() run only after every view and listener above is in place.
        // The receiver is created after both, and registerReceiver() is called last, once
        // mReceiver is non-null.
        initJsonData();

        //创建接收器
        mReceiver = new AddSimilarProductReceiver();
        //注册广播接收者
        registerReceiver();
    }

}
