package com.bigkoo.pickerview.listener;

import java.util.Date;

// Stand-in for the Android-PickerView library (not served by the registry): called with the date
// the wheels show whenever one of them turns.
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
