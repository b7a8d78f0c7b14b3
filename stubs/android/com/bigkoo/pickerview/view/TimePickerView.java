/*
 * Imitates the library's time picker with platform NumberPicker wheels in a Dialog; getDialog here
 * always returns that dialog, while the library creates one only for a picker built as a dialog.
 */
package com.bigkoo.pickerview.view;

// Stand-in for the Android-PickerView library (not served by the registry): wheels for the year,
// month, day, hours, minutes and seconds that the type shows, in a dialog with "取消" and "确定";
// "确定" reports the date the wheels show. The wheels start at the current time.

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final TimePickerBuilder builder;
    private final Dialog dialog;
    private final LinearLayout container;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final TextView title;
    private View clickView;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(builder.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(builder.context);
        TextView cancel = button("取消");
        title = button(builder.title);
        TextView submit = button("确定");
        title.setTextColor(Color.BLACK);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        container.addView(bar);

        LinearLayout row = new LinearLayout(builder.context);
        Calendar now = Calendar.getInstance();
        int[] min = {1900, 1, 1, 0, 0, 0};
        int[] max = {2100, 12, now.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        int[] value = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
        for (int i = 0; i < 6; i++) {
            wheels[i] = new NumberPicker(builder.context);
            wheels[i].setMinValue(min[i]);
            wheels[i].setMaxValue(max[i]);
            wheels[i].setValue(value[i]);
            final int index = i;
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> changed(index));
            // a hidden wheel keeps the current value for its field
            if (builder.type[i]) {
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        container.addView(row);
        dialog.setContentView(container);

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (builder.cancelListener != null) {
                builder.cancelListener.onClick(v);
            }
        });
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            builder.listener.onTimeSelect(getDate(), clickView);
        });
    }

    private TextView button(String text) {
        TextView view = new TextView(builder.context);
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(40, 30, 40, 30);
        view.setTextColor(Color.rgb(0x05, 0x7d, 0xff));
        return view;
    }

    private void changed(int index) {
        // the day wheel ends at the length of the chosen month
        if (index < 2) {
            Calendar month = Calendar.getInstance();
            month.clear();
            month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
            wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        if (builder.changeListener != null) {
            builder.changeListener.onTimeSelectChanged(getDate());
        }
    }

    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        return calendar.getTime();
    }

    // v is handed back to the listener, so a caller can tell which field opened the picker.
    public void show(View v) {
        clickView = v;
        dialog.show();
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
