package com.zhy.view.flowlayout;

// Stand-in for the FlowLayout library (not served by the registry): a FlowLayout that gets its tags
// from a TagAdapter. A tap toggles the tag's selection (a selected tag view is setSelected(true), and
// setChecked(true) where it is Checkable) and reports the tap and the selected positions. The
// layout attribute max_select limits the selection: 1 moves it to the tapped tag, more ignores taps
// once full, -1 (the default) has no limit.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter<?> adapter;
    private int maxSelect = -1;
    // Handed to OnSelectListener as it is, so a caller holding it sees later changes.
    private final Set<Integer> selected = new HashSet<>();
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("max_select".equals(attrs.getAttributeName(i))) {
                maxSelect = attrs.getAttributeIntValue(i, -1);
            }
        }
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        changed();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    // Builds the tags again from the adapter, with the adapter's selected positions.
    void changed() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.selectedList);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = tagView(adapter, i);
            mark(tag, selected.contains(i));
            final int position = i;
            tag.setOnClickListener(v -> tap(v, position));
            addView(tag);
        }
    }

    private <T> View tagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void tap(View tag, int position) {
        boolean changed = true;
        if (selected.contains(position)) {
            selected.remove(position);
            mark(tag, false);
        } else if (maxSelect == 1 && selected.size() == 1) {
            mark(getChildAt(selected.iterator().next()), false);
            selected.clear();
            selected.add(position);
            mark(tag, true);
        } else if (maxSelect <= 0 || selected.size() < maxSelect) {
            selected.add(position);
            mark(tag, true);
        } else {
            changed = false;
        }
        if (changed && onSelectListener != null) {
            onSelectListener.onSelected(selected);
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tag, position, this);
        }
    }

    private static void mark(View tag, boolean selected) {
        tag.setSelected(selected);
        if (tag instanceof Checkable) {
            ((Checkable) tag).setChecked(selected);
        }
    }
}
