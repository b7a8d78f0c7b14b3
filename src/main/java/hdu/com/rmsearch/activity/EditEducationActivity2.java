/*
 * Edits one education entry held in the static list JobUpdateCVActivity.e_list, picked by the
 * numeric "pos" intent extra. main finds the views, builds one month picker shared by both date
 * fields, and then BindData loads the entry's schoolName, speciality, intakeDate, graduateDate and
 * degree into the form. The speciality row is visible only for degree codes above 3, and that
 * visibility later decides whether confirm requires and keeps a speciality. Confirm validates the
 * form, writes every field back into the same map with the degree encoded as "1" to "8", and
 * finishes. Delete drops the entry and finishes.
 */
package hdu.com.rmsearch.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditEducationActivity2 extends BaseActivity implements View.OnClickListener {
    private String TAG = "-------------EditEducationActivity---------------";
    private Button btnAdd;
    private EditText et_school_Name;
    private EditText et_speciality;
    private String school_Name;
    private String degree;
    private String speciality;
    private TextView et_time;
    private TextView et_time2;
    private String time;
    private String time2;

    private TextView tv_degree;
    private LinearLayout ll_speciality;
    private Button delete_btn;
    /**
     * Position in JobUpdateCVActivity.e_list of the entry being edited; loading, saving and
     * deleting all go through it.
     */
    private int pos;

    /**
     * 时间段选择
     */
    private TimePickerView pvTime;

    /**
     * Selects the target of the shared picker: "time" means the intake field and "time2" means the
     * graduation field. It is set before each show and read in the select callback.
     */
    private String timeType = "";
    /**
     * Title for the picker; it is empty at build time and is set before each show.
     */
    private String tip = "";

    @Override
    protected void main() {
        super.main();
        setTitle("编辑教育背景");
        // 沉浸式状态栏
        SetTitleBarUtils.setTransparentStatusBar(this);

        // A missing extra makes getStringExtra return null, and parseInt(null) throws
        // NumberFormatException.
        pos = Integer.parseInt(getIntent().getStringExtra("pos"));

        btnAdd = (Button) findViewById(R.id.confirm);
        et_school_Name = (EditText) findViewById(R.id.et_school_Name);
        et_speciality = (EditText) findViewById(R.id.et_speciality);
        et_time = (TextView) findViewById(R.id.et_time);
        et_time2 = (TextView) findViewById(R.id.et_time2);
        tv_degree=(TextView) findViewById(R.id.tv_degree);
        ll_speciality=(LinearLayout) findViewById(R.id.ll_speciality);
        delete_btn=(Button)findViewById(R.id.delete_btn);

        btnAdd.setOnClickListener(this);
        et_time.setOnClickListener(this);
        et_time2.setOnClickListener(this);
        tv_degree.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        // 初始化时间选择器
        initTimePicker();
        // Must run after the views are found since it writes into them; the speciality visibility
        // it sets is what confirm checks.
        BindData();
    }

    private void BindData(){
        // The degree is a numeric string, and an empty string keeps the row hidden. Codes above 3
        // show it: for example "5" shows the row and "2" hides it. A missing key makes toString()
        // throw.
        if (!JobUpdateCVActivity.e_list.get(pos).get("degree").toString().equals("")
                && Integer.parseInt(JobUpdateCVActivity.e_list.get(pos).get("degree").toString())> 3) {
            ll_speciality.setVisibility(View.VISIBLE);
        } else {
            ll_speciality.setVisibility(View.GONE);
        }
        et_school_Name.setText(JobUpdateCVActivity.e_list.get(pos).get("schoolName").toString());
        et_speciality.setText(JobUpdateCVActivity.e_list.get(pos).get("speciality").toString());
        et_time.setText(JobUpdateCVActivity.e_list.get(pos).get("intakeDate").toString());
        et_time2.setText(JobUpdateCVActivity.e_list.get(pos).get("graduateDate").toString());

        // Only a stored code is converted into a label through Constant.changeDegree; an empty
        // label is later rejected by confirm as no degree chosen.
        if (!JobUpdateCVActivity.e_list.get(pos).get("degree").toString().equals("")){
            tv_degree.setText(Constant.changeDegree(Integer.parseInt(JobUpdateCVActivity.e_list.get(pos).get("degree").toString())));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_education_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm:
                // Only the school name is trimmed; the other fields are read as they stand.
                school_Name = et_school_Name.getText().toString().trim();
                speciality = et_speciality.getText().toString();
                time = et_time.getText().toString();
                time2 = et_time2.getText().toString();
                degree = tv_degree.getText().toString();
                // Validation runs in form order and returns at the first empty field with a
                // centered toast, so nothing is written.
                if (TextUtils.isEmpty(school_Name)) {
                    ToastUtils.showShortToastCenter(EditEducationActivity2.this,"请输入学校名称！");
                    return;
                }
                if (TextUtils.isEmpty(degree)) {
                    ToastUtils.showShortToastCenter(EditEducationActivity2.this,"请选择学历！");
                    return;
                }
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.showShortToastCenter(EditEducationActivity2.this,"请选择入校时间！");
                    return;
                }
                if (TextUtils.isEmpty(time2)) {
                    ToastUtils.showShortToastCenter(EditEducationActivity2.this,"请选择毕业时间！");
                    return;
                }
                // A speciality is demanded only when its row is shown, which depends on the
                // current degree.
                if (ll_speciality.getVisibility()== View.VISIBLE){
                    if (TextUtils.isEmpty(speciality)) {
                        ToastUtils.showShortToastCenter(EditEducationActivity2.this,"请输入专业！");
                        return;
                    }
                }
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Turns the label into its code: 小学 1, 初中 2, 高中 3, 中专 4, 大专 5, 本科 6, 硕士 7. Any
                // other text, 博士 included, falls through to "8". For example, 硕士 yields "7", so on
                // reload BindData shows the speciality row.
                String dgree=degree.equals("小学")?"1":degree.equals("初中")?"2":degree.equals("高中")?"3":degree.equals("中专")?"4":
                        degree.equals("大专")?"5":degree.equals("本科")?"6":degree.equals("硕士")?"7":"8";
                // With the row hidden, an empty speciality overwrites any earlier value.
                if (ll_speciality.getVisibility()==View.VISIBLE) {//有专业
                    JobUpdateCVActivity.e_list.get(pos).put("speciality", speciality);
                }else {
                    JobUpdateCVActivity.e_list.get(pos).put("speciality", "");
                }
                // Writes go straight into the map inside the static list, so the edited entry is
                // what remains there after finish.
                JobUpdateCVActivity.e_list.get(pos).put("schoolName", school_Name);
                JobUpdateCVActivity.e_list.get(pos).put("intakeDate", time);
                JobUpdateCVActivity.e_list.get(pos).put("graduateDate", time2);
                JobUpdateCVActivity.e_list.get(pos).put("degree", dgree);
                System.out.println("e====" + JobUpdateCVActivity.e_list);
                finish();
                break;
            case R.id.delete_btn:
                // Deletes the entry at pos; entries after it move down one index.
                JobUpdateCVActivity.e_list.remove(pos);
                finish();
                break;
            case R.id.et_time:
                // 时间选择器
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Setting timeType and the title before show makes the shared picker write into
                // the intake field.
                timeType = "time";
                tip = "入校时间";
                pvTime.setTitleText(tip);
                pvTime.show(view);
                break;
            case R.id.et_time2:
                // 时间选择器
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // The same picker is pointed at the graduation field instead.
                timeType = "time2";
                tip = "毕业时间";
                pvTime.setTitleText(tip);
                pvTime.show(view);
                break;
            case R.id.tv_degree:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showDegree();
                break;
        }
    }

    /**
     * 学历选择
     */
    private void showDegree() {
        // A fresh picker is created per tap, listing the eight labels in code order 1 to 8.
        OptionPicker picker = new OptionPicker(EditEducationActivity2.this, new String[]{
                "小学", "初中", "高中", "中专", "大专",
                "本科", "硕士", "博士"
        });
        picker.setOffset(2);
        // Starts on the first label rather than on the degree already chosen.
        picker.setSelectedIndex(0);
        picker.setTextSize(14);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // Labels with codes 1 to 3 hide the speciality row and all others show it, which
                // is consistent with the > 3 rule in BindData.
                if (option.equals("小学")){
                    ll_speciality.setVisibility(View.GONE);
                }else if (option.equals("初中")){
                    ll_speciality.setVisibility(View.GONE);
                }else if (option.equals("高中")){
                    ll_speciality.setVisibility(View.GONE);
                }else {
                    ll_speciality.setVisibility(View.VISIBLE);
                }
                showToast(option);
            }

            // Writes the chosen label into tv_degree, where confirm later reads it back to derive
            // the code.
            private void showToast(String option) {
                tv_degree.setText(option);
            }
        });
        picker.show();
    }

    /**
     * 时间选择器
     */
    private void initTimePicker() {
        // The callback sends the formatted date to the field named by timeType; with timeType
        // still empty, neither field changes.
        pvTime = new TimePickerBuilder(EditEducationActivity2.this, (date, v) -> {
            if (timeType.equals("time")) {
                et_time.setText(getTime(date));
            }else if (timeType.equals("time2")) {
                et_time2.setText(getTime(date));
            }
        })
                .setTimeSelectChangeListener(date-> {

                })
                // 只显示年、月
                .setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)//是否显示为对话框样式
                .setTitleText(tip)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .build();

        // Anchors the dialog version of the picker to the bottom at full width, with a 0.3 dim.
        // When the dialog or its window is null, this styling is skipped.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.popwindow_anim_style);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }
    /**
     * 把所选日期格式化为年-月
     */
    private String getTime(Date date) {
        // Produces year-month text; for example, a date in November 2019 gives "2019-11", which
        // becomes intakeDate or graduateDate.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

}
