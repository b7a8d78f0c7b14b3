/*
 * Shows a product talk's media in ProductTalkListDetail as a grid of rounded thumbnails, and opens
 * the tapped item full screen. Two lists are read by the same index: data gives the media paths
 * and data2 the thumbnails to load. The row count is taken from data, so data2 needs at least that
 * many entries. A path ending in ".mp4" gets a play badge and opens the player with only that
 * path. Other paths open the image viewer with the whole list and the tapped position.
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
import hdu.com.rmsearch.activity.PlayMovieActivity;
import hdu.com.rmsearch.activity.ProductTalkListDetail;

import java.util.ArrayList;
import java.util.List;

public class PostDetailPhotoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index-aligned lists: data holds the media paths used for the badge and for opening, and
     * data2 holds the thumbnail loaded into each cell.
     */
    private List<String> data,data2;
    private ProductTalkListDetail mContext;
    public PostDetailPhotoListAdapter2(ProductTalkListDetail context, List<String> data, List<String> data2) {
        this.data = data;
        this.data2 = data2;
        mContext = context;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nine_gird_img2, parent, false);
        return new RecyclerViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        //圆角大小
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
        // While loading, loading_background is shown, and load_fail replaces it on error. Results
        // are kept in both the disk and memory caches, and the image appears without animation.
        Glide.with(mContext).load(data2.get(position))
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .dontAnimate()
                .apply(options).into(recyclerViewHolder.img);
        //判断是视频否是视频
        if (data.get(position).endsWith(".mp4")) {
            recyclerViewHolder.play.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.play.setVisibility(View.GONE);
        }
        //放大视频或者图片
        recyclerViewHolder.itemView.setOnClickListener(view -> {
            if(data.get(position).endsWith(".mp4")){
                Intent intent = new Intent(mContext, PlayMovieActivity.class);
                intent.putExtra("path", data.get(position));
                intent.putExtra("type","1");
                mContext.startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, FullImageViewActivity.class);
                // Tapping an image fails with ClassCastException unless data is really an
                // ArrayList. The viewer receives every path in data, including any videos.
                intent.putStringArrayListExtra("path", (ArrayList<String>) data);
                // The viewer receives the index as text; for example, the first item sends "0".
                intent.putExtra("pos",String.valueOf(position));//跳转时传入当前的位置
                mContext.startActivity(intent);
                // The zoom animations only take effect because this is called right after
                // startActivity.
                mContext.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
            }
        });
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img,play;
        RecyclerViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.iv_photo);
            play = view.findViewById(R.id.play);
        }
    }
}
