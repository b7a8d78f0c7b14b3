/*
 * RecyclerView adapter that wraps another adapter and adds one footer row after its items, showing
 * the load state as text. Positions below the wrapped adapter's count, view types other than the
 * footer's, creation and binding all go to the wrapped adapter, and its change notifications are
 * forwarded unchanged. Callers set the state through setLoadStateNotify, which refreshes the whole
 * list.
 */
package hdu.com.rmsearch.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 加载更多包装：在被包装的适配器的条目下面加一行底部提示，显示加载状态
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 底部行的类型，与被包装适配器的类型区分开
    static final int TYPE_FOOTER = -10001;
    /**
     * The three state constants are instance fields, but stateText matches the literal values 1
     * and 3, so changing a value here needs the same change in stateText.
     */
    public final int LOADING = 1;           // 正在加载
    public final int LOADING_COMPLETE = 2;  // 加载完成
    public final int LOADING_END = 3;       // 没有更多了

    /**
     * Raw type, so binding forwards holders without generic checks; the unchecked warning is
     * suppressed on onBindViewHolder.
     */
    final RecyclerView.Adapter adapter;
    /**
     * Starts at LOADING_COMPLETE, so before any call to setLoadStateNotify the footer shows the
     * complete text.
     */
    int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        // Observer positions can be forwarded as they are only because the footer sits after all
        // wrapped items and never shifts them.
        this.adapter = adapter;
        // 被包装的适配器自己通知的变化也转给列表（底部行在最后，位置不变）
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position just past the wrapped items: with 5 items, positions 0 to 4
        // are delegated and position 5 is the footer; with no items the footer alone is at
        // position 0.
        if (position == adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_FOOTER is negative so that it stays apart from the view types the wrapped adapter
        // returns; any other type is passed on to the wrapped adapter.
        if (viewType == TYPE_FOOTER) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not dp.
            tv.setPadding(0, 30, 0, 30);
            tv.setTextColor(Color.GRAY);
            tv.setTextSize(14);
            return new FootViewHolder(tv);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Chosen by holder class, not by position; any other holder is bound by the wrapped
        // adapter at the same position, which is valid because the footer comes last.
        if (holder instanceof FootViewHolder) {
            ((TextView) holder.itemView).setText(stateText(loadState));
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * Any value other than 1 or 3, including LOADING_COMPLETE, falls through to the default "加载完成"
     * text.
     */
    static String stateText(int state) {
        switch (state) {
            case 1:
                return "正在加载...";
            case 3:
                return "没有更多了";
            default:
                return "加载完成";
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the wrapped count, because of the footer row.
        return adapter.getItemCount() + 1;
    }

    // 网格布局里底部行占满一行
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager already set when the adapter is attached gets this; it replaces
        // any span-size lookup set on it earlier.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full span count, so in a 3-column grid it fills its own
                    // row; every other item takes one column.
                    return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 设置加载状态并刷新列表（调用方常在此之前清空数据，只刷新底部行会让列表与数据不一致）
     */
    public void setLoadStateNotify(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Its class marks a footer holder in onBindViewHolder.
     */
    private static class FootViewHolder extends RecyclerView.ViewHolder {
        FootViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
