package com.bigkoo.pickerview.listener;

// Stand-in for the Android-PickerView library (not served by the registry): called with the date
// the wheels show whenever one of them turns.

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
