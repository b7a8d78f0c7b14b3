package com.bigkoo.pickerview.builder;

// Stand-in for the multi-wheel picker of the PickerView fork (not served by the registry): build()
// makes the picker for the context and the listener.

import android.content.Context;

import com.bigkoo.pickerview.listener.MultiWheelSelectListener;
import com.bigkoo.pickerview.view.MultiWheelPickerView;

public class MultiWheelPickerBuilder<T> {
    private final Context context;
    private final MultiWheelSelectListener<T> listener;

    public MultiWheelPickerBuilder(Context context, MultiWheelSelectListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    public MultiWheelPickerView<T> build() {
        return new MultiWheelPickerView<>(context, listener);
    }
}
