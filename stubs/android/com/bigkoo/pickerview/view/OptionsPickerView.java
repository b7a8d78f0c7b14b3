package com.bigkoo.pickerview.view;

// Stand-in for the Android-PickerView library (not served by the registry): one to three linked
// option wheels in a dialog; the second wheel shows the list of the item chosen on the first, the
// third the list of the items chosen on the first two. "确定" reports the chosen indexes.

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener extends com.bigkoo.pickerview.listener.OnOptionsSelectListener {
    }

    private final OptionsPickerBuilder builder;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        Context context = builder.context;
        LinearLayout row = new LinearLayout(context);
        int count = options3 != null ? 3 : options2 != null ? 2 : 1;
        for (int i = 0; i < count; i++) {
            wheels[i] = new NumberPicker(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = count; i < 3; i++) {
            wheels[i] = null;
        }
        setValues(wheels[0], texts(options1), builder.selectOptions[0]);
        fill(1, builder.selectOptions[1]);
        fill(2, builder.selectOptions[2]);
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(1, 0);
            fill(2, 0);
        });
        if (wheels[1] != null) {
            wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> fill(2, 0));
        }
        new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> builder.listener.onOptionsSelect(
                        value(0), value(1), value(2), null))
                .show();
    }

    // Fills the wheel of the given level from the items chosen on the wheels above it.
    private void fill(int level, int index) {
        if (wheels[level] == null) {
            return;
        }
        List<?> items = level == 1 ? options2.get(value(0)) : options3.get(value(0)).get(value(1));
        setValues(wheels[level], texts(items), index);
    }

    private int value(int level) {
        return wheels[level] == null ? 0 : wheels[level].getValue();
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        return texts;
    }

    // Shows the texts on the wheel (one blank entry for none) and turns it to index.
    static void setValues(NumberPicker wheel, List<String> texts, int index) {
        if (texts.isEmpty()) {
            texts.add("");
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.size() - 1);
        wheel.setDisplayedValues(texts.toArray(new String[0]));
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(index, texts.size() - 1)));
    }
}
