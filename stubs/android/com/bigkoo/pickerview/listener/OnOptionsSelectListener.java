package com.bigkoo.pickerview.listener;

// Stand-in for the Android-PickerView library (not served by the registry): called with the index
// chosen on each wheel (0 for a wheel that is not shown) and the view given to show(View), if any.
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, android.view.View v);
}
