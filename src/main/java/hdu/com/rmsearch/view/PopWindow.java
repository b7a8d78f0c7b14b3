/*
 * Filter panel for an inventory record list: it holds a product name, a product number, a person
 * choice and a begin/end date range, and drops down below an anchor view. Dates come from today or
 * this-month shortcuts or from one wheel picker shared by both date fields, with timeType
 * recording which field opened it. The person is picked by starting ChoseEmployeeList for a
 * result, and setTv_change_personal lets the activity write the chosen name back into the panel.
 * Confirm reads the name, number and both date labels, turns the placeholder labels into empty
 * strings, hands the values to the SendListener and dismisses.
 */
package hdu.com.rmsearch.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ChoseEmployeeList;
import hdu.com.rmsearch.activity.InventoryRecordListActivity;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PopWindow extends PopupWindow{

    private EditText et_proName;
    private EditText et_proNumber;
    private TextView tv_change_personal;
    private TextView confirm;
    private TextView reset;
    private TextView tv_day,tv_month,tv_b_date,tv_f_date;
    /**
     * Serves as the context, launches the person picker for a result and is passed to the keyboard
     * helper.
     */
    private InventoryRecordListActivity mContext;
    /**
     * One picker instance is reused for both the begin and the end field.
     */
    private TimePickerView pvTime;

    private String bDate = "";
    private String fDate = "";
    /**
     * Either "b_date" or "f_date", set just before the picker opens; while empty, a picked time
     * fills neither field.
     */
    private String timeType = "";

    /**
     * initView runs before initTimePicker, and the picker's callback writes to views that initView
     * finds.
     */
    public PopWindow(InventoryRecordListActivity Context, SendListener sendListener) {
        mContext = Context;
        confirmListener = sendListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop, null);
        initView(view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(50));
        setAnimationStyle(R.style.AnimationPreview);
        //初始化日期控件
        initTimePicker();
        // 给发送评论的按钮贴上监听器
        confirm.setOnClickListener(v -> {
            checkContent();
        });
    }

    public void initView(View view) {
        et_proName = view.findViewById(R.id.et_pro_name);
        et_proNumber = view.findViewById(R.id.et_pro_number);
        tv_change_personal = view.findViewById(R.id.tv_change_personal);
        confirm = view.findViewById(R.id.confirm);
        reset = view.findViewById(R.id.reset);

        tv_day = view.findViewById(R.id.tv_day);
        tv_month = view.findViewById(R.id.tv_month);

        tv_b_date = view.findViewById(R.id.tv_b_date);
        tv_f_date = view.findViewById(R.id.tv_f_date);

        // Sets the range to the whole of the current day, 00:00:00 to 23:59:59; only the labels
        // change, and checkContent reads the labels.
        tv_day.setOnClickListener(view1 -> {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dayText = String.valueOf(dayFormat.format(new Date()));
            tv_b_date.setText(dayText + " 00:00:00");
            tv_f_date.setText(dayText + " 23:59:59");
        });

        tv_change_personal.setOnClickListener(view1 -> {
            Intent intent = new Intent(mContext, ChoseEmployeeList.class);
            // Request code 100 identifies this launch when the activity receives the result.
            mContext.startActivityForResult(intent,100);
        });

        // Sets the range from midnight on day 01 of the current month to the end of today, both in
        // the labels and in bDate/fDate.
        tv_month.setOnClickListener(view1 -> {
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String monthText = String.valueOf(monthFormat.format(new Date()));
            String dayText = String.valueOf(dayFormat.format(new Date()));
            tv_b_date.setText(monthText + "-01 00:00:00");
            tv_f_date.setText(dayText + " 23:59:59");

            bDate = monthText + "-01 00:00:00";
            fDate = dayText + " 23:59:59";
        });

        // The keyboard is hidden first so it does not stay over the picker dialog.
        tv_b_date.setOnClickListener(view1 -> {
            //关闭软键盘
            SoftKeyboardUtil.hideSoftKeyboard(mContext);
            timeType = "b_date";
            pvTime.show(view1);
        });

        tv_f_date.setOnClickListener(view1 -> {
            //关闭软键盘
            SoftKeyboardUtil.hideSoftKeyboard(mContext);
            timeType = "f_date";
            pvTime.show(view1);
        });

        // Restores the placeholder texts, which must match the strings checkContent compares
        // against so they turn back into empty filters.
        reset.setOnClickListener(view1 ->{
            //关闭软键盘
            SoftKeyboardUtil.hideSoftKeyboard(mContext);
            bDate = "";
            fDate = "";
            et_proName.setText("");
            et_proNumber.setText("");
            tv_change_personal.setText("请选择");
            tv_b_date.setText("开始时间");
            tv_f_date.setText("结束时间");
        });
    }

    public void setTv_change_personal(String text) {
        tv_change_personal.setText(text);
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {//Dialog 模式下，在底部弹出
        // On confirm in the picker, the chosen date is formatted and written to whichever field
        // timeType names.
        pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if(timeType.equals("b_date")){
                    tv_b_date.setText(getTime(date));
                    bDate = getTime(date);
                }
                else if(timeType.equals("f_date")){
                    tv_f_date.setText(getTime(date));
                    fDate = getTime(date);
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, true})
                .isDialog(true)//Dialog 模式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)//设置间距倍数
                .isAlphaGradient(true)
                .build();

        // The dialog is present because isDialog(true) was set; its container is made full width
        // and anchored to the bottom.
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
                dialogWindow.setWindowAnimations(R.style.popwindow_anim_style); //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM); //改成Bottom
                dialogWindow.setDimAmount(0.3f); //设置灰色背景色深度
            }
        }
    }

    /**
     * 将Date类型转换为String类型，格式为：yyyy-MM-dd HH:mm:ss
     */
    private String getTime(Date date) {
        // Formats in the device's default time zone and locale, giving the same pattern the day
        // and month shortcuts produce.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Works as a toggle: it shows the panel 3 pixels below the anchor, or dismisses it if it is
     * already showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 以下拉的方式显示
            showAsDropDown(parent, 0, 3);
        } else {
            this.dismiss();
        }
    }

    //发送评论的监听器
    private SendListener confirmListener;
    /**
     * Receives the trimmed name, the number and the two date strings, with unset dates as empty
     * strings.
     */
    public interface SendListener {
        void sendComment(String proName,String proNum,String b_date,String f_date);
    }

    //检查内容
    private void checkContent() {
        // Empty inputs pass through as empty strings after trimming.
        String proName = et_proName.getText().toString().trim();
        String proNum = et_proNumber.getText().toString().trim();
        String b_date = tv_b_date.getText().toString().trim();
        String f_date = tv_f_date.getText().toString().trim();

        // The placeholder labels mean no date was chosen, so they are sent as empty.
        if(b_date.equals("开始时间"))
            b_date = "";
        if(f_date.equals("结束时间"))
            f_date = "";

        confirmListener.sendComment(proName,proNum,b_date,f_date);
        // Dismisses only after the listener has received the values.
        dismiss();
    }
}
