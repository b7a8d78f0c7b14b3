package com.zhy.adapter.recyclerview.base;

// Stand-in for the base-rvadapter library (not served by the registry): the holder of one row,
// which finds the row's views by id.

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public <V extends View> V getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
