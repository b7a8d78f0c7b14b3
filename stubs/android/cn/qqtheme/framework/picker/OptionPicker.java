package cn.qqtheme.framework.picker;

// Stand-in for the AndroidPicker library (not served by the registry): shows the options as a
// single-choice list in a dialog, starting at the selected index; "确定" reports the chosen option.

import android.app.Activity;
import android.app.AlertDialog;

public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    private final Activity activity;
    private final String[] options;
    private int selectedIndex;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    // The look of the original's wheel: a list has no use for them.
    public void setOffset(int offset) {
    }

    public void setTextSize(int size) {
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(options, selectedIndex, (dialog, which) -> selectedIndex = which)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener != null) {
                        listener.onOptionPicked(options[selectedIndex]);
                    }
                })
                .show();
    }
}
