/*
 * Shows a grid of post media where data holds each item's path and data2 holds the image loaded
 * for it, matched by index. onCreateViewHolder inflates one cell. onBindViewHolder loads data2's
 * entry with rounded corners and shows a play badge for paths ending in ".mp4". It also sets a
 * click that opens either the movie player with that one path or the full-screen image viewer with
 * the whole data list and the tapped index. The row count comes from data, so data2 needs at least
 * as many entries.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.FullImageViewActivity;
import hdu.com.rmsearch.activity.MaterialPostListDetail;
import hdu.com.rmsearch.activity.PlayMovieActivity;

import java.util.ArrayList;
import java.util.List;

public class PostDetailPhotoListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as the detail activity rather than a plain Context because the click handler calls
     * overridePendingTransition on it.
     */
    private MaterialPostListDetail mContext;

    private List<String> data;
    private List<String> data2;

    public PostDetailPhotoListAdapter3(MaterialPostListDetail mContext, List<String> data,List<String> data2) {
        this.data = data;
        this.data2 = data2;
        this.mContext=mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nine_gird_img2, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        RecyclerViewHolder recyclerviewholder = (RecyclerViewHolder) holder;

        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(20));

        // The picture comes from data2 while the video check and click use data, so both lists
        // must stay in the same order; dontAnimate swaps the placeholder for the image without a
        // crossfade.
        Glide.with(mContext)
                .load(data2.get(position))
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .dontAnimate()
                .apply(options)
                .into(recyclerviewholder.img);


        // endsWith is case-sensitive, so "clip.MP4" gets no play badge and opens as an image. Both
        // branches set visibility so a recycled holder does not keep the previous row's badge.
        if (data.get(position).endsWith(".mp4")) {
            recyclerviewholder.play.setVisibility(View.VISIBLE);

        } else {
            recyclerviewholder.play.setVisibility(View.GONE);

        }
        holder.itemView.setOnClickListener(v -> {
            if (data.get(position).endsWith(".mp4")) {
                Intent intent = new Intent(mContext, PlayMovieActivity.class);
                intent.putExtra("path", data.get(position));
                intent.putExtra("type","1");
                mContext.startActivity(intent);
            } else {
                Intent intents = new Intent(mContext, FullImageViewActivity.class);
                // The cast needs data to be an ArrayList at runtime, or it throws
                // ClassCastException. The viewer gets every path, videos included, and gets "pos"
                // as a string such as "3".
                intents.putStringArrayListExtra("path", (ArrayList<String>) data);
                intents.putExtra("pos", String.valueOf(position));
                mContext.startActivity(intents);
                mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        ImageView play;

        RecyclerViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.iv_photo);
            play=view.findViewById(R.id.play);
        }
    }
}
