/*
 * Feeds a grid of image or video paths or URLs, loaded through Glide with rounded corners. The
 * constructor keeps the caller's list without adding anything, so items map one to one to its
 * entries. setPhotos replaces the list and inserts the add-tile asset path only when the new list
 * is empty. Tiles equal to that path hide their delete icon, and .mp4 paths show a play icon that
 * opens the movie screen. Photo and delete taps report their position to the registered listener.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.PlayMovieActivity;

import java.util.List;

/**
 * 九宫格适配器，提供相册或者URL来源
 */

public class PhotoSelAdapter2 extends RecyclerView.Adapter<PhotoSelAdapter2.PhotoViewHolder> {
    private Context mContext;
    private List<String> mPhotos;
    /**
     * Matched by string equality during binding to tell the add tile apart from real entries.
     */
    public static final String mPhotoAdd = "file:///android_asset/photo_add.png";//添加图标

    public PhotoSelAdapter2(Context context, List<String> data) {
        mContext = context;
        mPhotos = data;

    }

    public interface OnItemClickListener {
        void onPhotoClick(int position);

        void onDelete(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so layout parameters on the item layout's root are not applied.
        View itemView = View.inflate(viewGroup.getContext(), R.layout.nine_gird_img, null);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder photoViewHolder, final int position) {
        if (mPhotos.get(position).equals(mPhotoAdd)) {//判断是否添加
            photoViewHolder.mIvDelete.setVisibility(View.GONE);
        } else {
            photoViewHolder.mIvDelete.setVisibility(View.VISIBLE);
        }

        RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(20)); //对图片进行圆角处理
        Glide.with(mContext).load(mPhotos.get(position))
                .apply(requestOptions)
                .into(photoViewHolder.mIvPhoto);
        // Positions passed to the listener are the ones captured at bind time; taps are ignored
        // while no listener is set.
        photoViewHolder.mIvPhoto.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onPhotoClick(position);
            }
        });
        photoViewHolder.mIvDelete.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onDelete(position);
            }
        });
        //播放视频

        if (mPhotos.get(position).endsWith(".mp4")) {//判断是否为视频
            photoViewHolder.mIvPlay.setVisibility(View.VISIBLE);
        } else {
            photoViewHolder.mIvPlay.setVisibility(View.GONE);
        }
        // Sends the tile's path with a fixed type value of 1 to the movie screen.
        photoViewHolder.mIvPlay.setOnClickListener(view -> {

            Intent intent = new Intent(mContext, PlayMovieActivity.class);
            intent.putExtra("path", mPhotos.get(position));
            intent.putExtra("type", "1");
            mContext.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    /**
     * The given list is kept, not copied, so adding the add tile to an empty list changes the
     * caller's list as well.
     */
    public void setPhotos(List<String> photos) {
        mPhotos = photos;

        if(mPhotos.size()==0){
            mPhotos.add(mPhotoAdd);
        }
        notifyDataSetChanged();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvPhoto;
        ImageView mIvDelete,mIvPlay;

        PhotoViewHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.iv_photo);
            mIvDelete = itemView.findViewById(R.id.iv_delete);
            mIvPlay = itemView.findViewById(R.id.play);
        }
    }
}
