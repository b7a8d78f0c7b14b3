/*
 * Adds space pixels of gap to the left of each list item except the first, so gaps sit only
 * between neighbours.
 */
package hdu.com.rmsearch.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of space pixels between the items of a horizontal list.
 */
public class GridDividerItem3 extends RecyclerView.ItemDecoration {

    private final int space;

    public GridDividerItem3(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no offset; a view being removed reports NO_POSITION (-1), which also
        // fails this test.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
