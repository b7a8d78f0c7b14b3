/*
 * Splits a fixed gap between neighbouring grid cells so every column keeps the same width and the
 * outer edges get no gap.
 */
package hdu.com.rmsearch.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格条目之间的等宽间隔（外边不留），space 为像素
 */
public class GridDividerItem2 extends RecyclerView.ItemDecoration {
    private int space;

    public GridDividerItem2(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With 3 spans and space 30, the columns get left/right offsets of 0/20, 10/10 and 20/0.
        // Each gap between cells is 30, and each cell gives up 20.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Rows after the first get space above them. Without a GridLayoutManager, spanCount stays
        // 1.
        outRect.top = position >= spanCount ? space : 0;
    }
}
