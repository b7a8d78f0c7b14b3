/*
 * Edits one education entry: school, degree, start and graduation month, and a major that is asked
 * for only when the degree is above senior high school. Degree comes from a fixed option picker,
 * which also toggles the major row. Both dates share one month picker, and timeType, set just
 * before it opens, tells it which field to fill. On confirm, the fields are checked, the degree is
 * mapped to a code, and the values are returned to the caller in a map with result code 2 before
 * the activity finishes.
 */
package hdu.com.rmsearch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.qqtheme.framework.picker.OptionPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddEducationActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "-------------AddEducationActivity---------------";
    private EditText et_school_Name;
    private EditText et_speciality;
    private TextView et_time;
    private TextView et_time2;
    private TextView tv_degree;
    private LinearLayout ll_speciality;
    private Button btnAdd;
    private String school_Name;//输入内容
    private String speciality;
    private String time;
    private String time2;
    private String degree;
    private String msg;
    private TimePickerView pvTime;
    /**
     * timeType routes the shared picker's result: "time" fills et_time and "time2" fills et_time2.
     * tip is the picker's title.
     */
    private String timeType = "",tip = "";//通过两个不同的参数，确定了时间标识

    @Override
    protected int getLayoutId() {
        return R.layout.add_education_activity;
    }

    //加载控件以及其他参数，并且调用时间选择方法
    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);//设置标题栏背景颜色透明
        setTitle("添加教育背景");

        //加载控件
        btnAdd = (Button) findViewById(R.id.confirm);
        et_school_Name = (EditText) findViewById(R.id.et_school_Name);
        et_speciality = (EditText) findViewById(R.id.et_speciality);
        et_time = (TextView) findViewById(R.id.et_time);
        et_time2 = (TextView) findViewById(R.id.et_time2);
        tv_degree = (TextView) findViewById(R.id.tv_degree);
        ll_speciality = (LinearLayout) findViewById(R.id.ll_speciality);
        btnAdd.setOnClickListener(this);
        et_time.setOnClickListener(this);
        et_time2.setOnClickListener(this);
        tv_degree.setOnClickListener(this);

        initTimePicker();//初始化日期选择器
    }

    /**
     * 处理点击事件，confirm为提交数据，跳转回新建简历页面，et_time，et_time2为时间确认，调用日期选择器。
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm://数据非空判断以及打包
                school_Name = et_school_Name.getText().toString().trim();
                speciality = et_speciality.getText().toString().trim();//可为空的判断
                // The dates are not trimmed because only the picker writes them.
                time = et_time.getText().toString();
                time2 = et_time2.getText().toString();
                degree = tv_degree.getText().toString();
                // Checks run in this order: school, degree, start, graduation, then major only
                // while its row is visible. The first failure shows a toast and returns without
                // setting a result.
                if (TextUtils.isEmpty(school_Name)) {
                    ToastUtils.showShortToastCenter(this, "请输入学校名称！");
                    return;
                }
                if (TextUtils.isEmpty(degree)) {
                    ToastUtils.showShortToastCenter(this, "请选择学历！");
                    return;
                }
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.showShortToastCenter(this, "请选择入校时间！");
                    return;
                }
                if (TextUtils.isEmpty(time2)) {
                    ToastUtils.showShortToastCenter(this, "请选择毕业时间！");
                    return;
                }
                if(ll_speciality.getVisibility() == View.VISIBLE){
                    if (TextUtils.isEmpty(speciality)) {
                        ToastUtils.showShortToastCenter(this, "请输入专业！");
                        return;
                    }
                }
                SoftKeyboardUtil.hideSoftKeyboard(AddEducationActivity.this);
                Map<String,String> map = new HashMap<>();
                // Maps the picker labels, in picker order, to codes "1" to "8". Any text outside
                // the first seven labels maps to "8", so "本科" gives "6" and "博士" gives "8".
                map.put("degree", degree.equals("小学")?"1":degree.equals("初中")?"2":degree.equals("高中")?"3":degree.equals("中专")?"4": degree.equals("大专") ? "5" : degree.equals("本科") ? "6" : degree.equals("硕士") ? "7" : "8");
                map.put("intakeDate",time);
                map.put("graduateDate",time2);
                map.put("schoolName",school_Name);
                // When the major row is hidden an empty string is sent, even if text remains in
                // the field from an earlier choice.
                if(ll_speciality.getVisibility() == View.VISIBLE){
                    map.put("speciality",et_speciality.getText().toString().trim());
                }else {map.put("speciality","");}
                // The caller receives this intent with result code 2 and reads the HashMap from
                // the Serializable extra "map".
                Intent intent = new Intent();
                intent.setClass(this,AddCVActivity.class);
                intent.putExtra("map", (Serializable) map);
                setResult(2, intent);
                finish();
                break;
            case R.id.et_time://入校时间
                SoftKeyboardUtil.hideSoftKeyboard(AddEducationActivity.this);
                // timeType is set before show() so the shared picker's select callback writes into
                // et_time.
                timeType = "time";
                tip = "入校时间";
                pvTime.setTitleText(tip);
                pvTime.show(view);
                break;
            case R.id.et_time2://毕业时间
                SoftKeyboardUtil.hideSoftKeyboard(AddEducationActivity.this);
                // Same picker, now pointed at et_time2 with the graduation title.
                timeType = "time2";
                tip = "毕业时间";
                pvTime.setTitleText(tip);
                pvTime.show(view);
                break;
            case R.id.tv_degree:
                SoftKeyboardUtil.hideSoftKeyboard(AddEducationActivity.this);
                showDegree();
                break;
        }
    }

    /**
     * 弹框对话框，再次确认
     */
    public void publish() {
        // Both buttons only dismiss the dialog, and setCancelable(false) blocks closing it with
        // back or an outside tap.
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("确定发新增工作经历？");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        View confirm, cancel;//提示框的确定取消按钮ID
        confirm = view.findViewById(R.id.confirm);
        cancel = view.findViewById(R.id.cancel);
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        //对话框背景
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    //选择学历弹窗
    private void showDegree() {
        // The option order matches the code mapping in onClick.
        final OptionPicker picker = new OptionPicker(this, new String[]{
                "小学", "初中", "高中", "中专", "大专", "本科", "硕士", "博士"

        });
        picker.setOffset(2);
        picker.setSelectedIndex(0);
        picker.setTextSize(14);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // Primary, junior and senior high school hide the major row; any other choice
                // shows it, for example "大专".
                if(option.equals("小学")){
                    ll_speciality.setVisibility(View.GONE);
                }else if(option.equals("初中")){
                    ll_speciality.setVisibility(View.GONE);
                }else if(option.equals("高中")){
                    ll_speciality.setVisibility(View.GONE);
                }else{
                    ll_speciality.setVisibility(View.VISIBLE);
                }
                showToast(option);
            }
            // Writes the chosen option into tv_degree, which onClick later reads and maps to a
            // code.
            private void showToast(String option) {
                tv_degree.setText(option);
            }
        });

       picker.show();
    }

    /**
     * 初始化日期选择器
     */
    private void initTimePicker() {

        // Formats the picked date as year-month into the field named by timeType. When timeType is
        // still empty, neither field changes.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            if (timeType.equals("time")){
                et_time.setText(getTime(date));
            }else if (timeType.equals("time2")){
                et_time2.setText(getTime(date));
            }
        }).setTimeSelectChangeListener(date -> {
        }).setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .setTitleText(tip)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .build();

        // In dialog mode the picker's container is stretched to full width at the bottom, and the
        // window gets the bottom animation and a 0.3 dim.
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
                dialogWindow.setDimAmount(0.3f);//设置灰度
            }
        }
    }

    /**
     * 传输时间格式转换方法，例：2023-10
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Yields a four-digit year, a hyphen and a two-digit month, which is the text sent as
        // intakeDate and graduateDate.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }
}
