package com.bigkoo.pickerview.view;

// Stand-in for the multi-wheel picker of the PickerView fork (not served by the registry): a dialog
// with one wheel for the items, then a wheel for the children of each chosen item while it has any.
// An item is an IWheelItem (its text and children); any other item shows toString() and has none.
// The chosen positions are kept, so the picker opens where it was left.

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.MultiWheelSelectListener;
import com.bigkoo.pickerview.model.IWheelItem;

import java.util.ArrayList;
import java.util.List;

public class MultiWheelPickerView<T> {
    private final Context context;
    private final MultiWheelSelectListener<T> listener;
    private String title = "";
    private List<T> items = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private LinearLayout row;

    public MultiWheelPickerView(Context context, MultiWheelSelectListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setWheelItems(List<T> items) {
        this.items = items;
        positions.clear();
    }

    public void show() {
        row = new LinearLayout(context);
        fillFrom(0);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    List<T> result = new ArrayList<>();
                    for (T item : chosen()) {
                        if (listener.isAddToResult(item)) {
                            result.add(item);
                        }
                    }
                    listener.onSelect(result);
                })
                .show();
    }

    // Rebuilds the wheels from the given level down.
    private void fillFrom(int level) {
        while (row.getChildCount() > level) {
            row.removeViewAt(level);
        }
        List<T> list = items;
        for (int i = 0; i < level; i++) {
            list = children(list.get(positions.get(i)));
        }
        for (int l = level; list != null && !list.isEmpty(); l++) {
            if (positions.size() <= l) {
                positions.add(0);
            }
            int position = Math.min(positions.get(l), list.size() - 1);
            positions.set(l, position);
            List<String> texts = new ArrayList<>();
            for (T item : list) {
                texts.add(item instanceof IWheelItem ? ((IWheelItem<?>) item).getShowText() : String.valueOf(item));
            }
            NumberPicker wheel = new NumberPicker(context);
            OptionsPickerView.setValues(wheel, texts, position);
            final int wheelLevel = l;
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                positions.set(wheelLevel, newVal);
                fillFrom(wheelLevel + 1);
                listener.onChange(chosen());
            });
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            list = children(list.get(position));
        }
    }

    @SuppressWarnings("unchecked")
    private List<T> children(T item) {
        return item instanceof IWheelItem ? ((IWheelItem<T>) item).getChildren() : null;
    }

    // The item chosen on each wheel shown, from the first down.
    private List<T> chosen() {
        List<T> chosen = new ArrayList<>();
        List<T> list = items;
        for (int l = 0; l < row.getChildCount(); l++) {
            T item = list.get(positions.get(l));
            chosen.add(item);
            list = children(item);
        }
        return chosen;
    }
}
