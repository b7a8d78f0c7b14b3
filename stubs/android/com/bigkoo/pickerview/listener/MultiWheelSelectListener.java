package com.bigkoo.pickerview.listener;

// Stand-in for the multi-wheel picker of the PickerView fork (not served by the registry): the
// items chosen on the wheels, from the first wheel down.

import java.util.List;

public interface MultiWheelSelectListener<T> {
    // On confirm, with the chosen items for which isAddToResult is true.
    void onSelect(List<T> selectData);

    boolean isAddToResult(T item);

    // Whenever a wheel turns, with all the items the wheels then show as chosen.
    void onChange(List<T> changedData);
}
