package com.bigkoo.pickerview.listener;

// Stand-in for the Android-PickerView library (not served by the registry): called with the chosen
// date and the view given to show(View).

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
