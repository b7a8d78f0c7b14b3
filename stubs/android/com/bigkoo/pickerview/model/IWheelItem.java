package com.bigkoo.pickerview.model;

import java.util.List;

// Stand-in for the multi-wheel picker of the PickerView fork (not served by the registry): an item
// of MultiWheelPickerView, with its text and the items of the next wheel (none ends the chain).
public interface IWheelItem<T> {
    String getShowText();

    List<T> getChildren();
}
