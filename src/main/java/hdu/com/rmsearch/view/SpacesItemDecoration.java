/*
 * RecyclerView decoration that spaces a vertical list: each item gets space pixels below, the
 * first also above, none at the sides.
 */
package hdu.com.rmsearch.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = space;

        // Only adapter position 0 gets a top gap, so gaps between items are not doubled.
        if (parent.getChildPosition(view) == 0) {
            outRect.top = space;
        }
    }

    //将dp转化为px
    public static int px2dp(float value) {
        // Scales by screen density and rounds to nearest: density 2.0 and value 8 give 16.5, cast
        // to 16.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }
}
