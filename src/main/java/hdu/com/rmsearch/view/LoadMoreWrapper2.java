/*
 * Load-more adapter wrapper for picture and colour searches whose footer stacks a picture above
 * the state text. The picture, loaded with Glide from the path passed to setLoadStateNotify, shows
 * only in the end state and only when that path is non-empty; otherwise it is hidden. Item rows
 * still go to the wrapped adapter through the parent class.
 */
package hdu.com.rmsearch.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * 图片/颜色搜索用的加载更多包装：结束状态时底部行还显示所搜的图片（传入的图片路径）
 */
public class LoadMoreWrapper2 extends LoadMoreWrapper {
    /**
     * Empty means no picture; kept non-null so that the equals check in onBindViewHolder cannot
     * fail.
     */
    private String text = "";

    public LoadMoreWrapper2(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the footer type is built here; other types go to the parent, which passes them to
        // the wrapped adapter.
        if (viewType != TYPE_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        }
        LinearLayout ll = new LinearLayout(parent.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ll.setPadding(0, 30, 0, 30);
        ll.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView img = new ImageView(parent.getContext());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The picture is a fixed 200 by 200 pixels and is cropped to fill that square.
        ll.addView(img, new LinearLayout.LayoutParams(200, 200));
        TextView tv = new TextView(parent.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(14);
        ll.addView(tv);
        return new FootViewHolder2(ll, img, tv);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder built by the wrapped adapter goes to the parent's binding, which forwards it
        // with the same position.
        if (!(holder instanceof FootViewHolder2)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        FootViewHolder2 h = (FootViewHolder2) holder;
        h.tv.setText(stateText(loadState));
        // Both conditions are needed: in the end state with an empty path, as for a colour search,
        // the footer shows only the text.
        if (loadState == LOADING_END && !text.equals("")) {
            Glide.with(h.img).load(text).into(h.img);
            h.img.setVisibility(View.VISIBLE);
        } else {
            // Also hides a picture left on a recycled footer once the state moves away from the
            // end state.
            h.img.setVisibility(View.GONE);
        }
    }

    /**
     * 设置加载状态；text 为所搜图片的路径，颜色搜索传 ""
     */
    public void setLoadStateNotify(int loadState, String text) {
        // Null is stored as "" so that a null path behaves like a colour search.
        this.text = text == null ? "" : text;
        // Sets the state and refreshes the whole list through the parent's method.
        setLoadStateNotify(loadState);
    }

    private static class FootViewHolder2 extends RecyclerView.ViewHolder {
        final ImageView img;
        final TextView tv;

        FootViewHolder2(View itemView, ImageView img, TextView tv) {
            super(itemView);
            this.img = img;
            this.tv = tv;
        }
    }
}
