package com.bigkoo.pickerview.model;

// Stand-in for the multi-wheel picker of the PickerView fork (not served by the registry): an item
// of MultiWheelPickerView, with its text and the items of the next wheel (none ends the chain).

import java.util.List;

public interface IWheelItem<T> {
    String getShowText();

    List<T> getChildren();
}
