/*
 * Grid adapter for picked pictures that always ends with an "add" tile. The constructor appends an
 * empty string to the caller's list, and convert shows the add button for that empty entry and a
 * Glide thumbnail for every other one. Tapping the add button calls the registered
 * OnAddPicturesListener.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.listener.OnAddPicturesListener;

import java.util.List;

public class NineGridAdapter extends CommonAdapter<String> {
    private Context context;
    OnAddPicturesListener listener;
    private int deletePosition;

    public NineGridAdapter(Context context, List<String> imgs, RecyclerView recyclerView) {
        super(context, R.layout.item_img, imgs);
        this.context = context;
        // trailing empty entry is shown as the "add" tile
        imgs.add("");
        System.out.println("dd==" + imgs+"bb ");

    }

    public void setOnAddPicturesListener(OnAddPicturesListener listener) {
        this.listener = listener;
    }

    private class PicturesClickListener implements View.OnClickListener {
        int position;

        public PicturesClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_add:
                    // Clicks on the add tile are dropped when no listener is set, and thumbnail
                    // taps do nothing.
                    if (listener != null)
                        listener.onAdd();
                    break;
                case R.id.iv_thum:

                    break;
            }
        }
    }


    @Override
    protected void convert(ViewHolder holder, String o, final int position) {
        ImageView iv = (ImageView) holder.getView(R.id.iv_thum);
        ImageView addView = (ImageView) holder.getView(R.id.iv_add);
        System.out.println("a==="+o);
        // Any empty string, not only the last one, is drawn as an add tile.
        if (o.equals("")) {
            iv.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(o).into(iv);
        iv.setOnClickListener(new PicturesClickListener(position));
        addView.setOnClickListener(new PicturesClickListener(position));
    }
}
