package com.chad.library.adapter.base;

// Stand-in for the BaseRecyclerViewAdapterHelper library (not served by the registry): the holder
// of one row, with setters that find a view of the row by id.

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = itemView.findViewById(viewId);
        view.setText(value);
        return this;
    }
}
