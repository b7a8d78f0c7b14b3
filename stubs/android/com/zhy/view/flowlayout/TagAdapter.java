package com.zhy.view.flowlayout;

// Stand-in for the FlowLayout library (not served by the registry): gives TagFlowLayout one view
// per item (getView) and the positions to show selected.

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    final Set<Integer> selectedList = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    public void setSelectedList(Set<Integer> set) {
        selectedList.clear();
        selectedList.addAll(set);
        notifyDataChanged();
    }

    // Makes the layout build its tags again, with the positions of setSelectedList selected.
    public void notifyDataChanged() {
        if (layout != null) {
            layout.changed();
        }
    }

    int getCount() {
        return datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }
}
