package com.contrarywind.interfaces;

// Stand-in for the wheel view library under Android-PickerView (not served by the registry): an item
// that gives the text a picker wheel shows for it (other items show toString()).
public interface IPickerViewData {
    String getPickerViewText();
}
