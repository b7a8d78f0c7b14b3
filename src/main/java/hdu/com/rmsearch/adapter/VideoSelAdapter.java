/*
 * Shows a grid of selected media paths, each cell with a delete badge and a play button. When
 * nothing is selected, a placeholder asset image stands in as an "add" cell. The constructor and
 * setPhotos both put the placeholder into an empty supplied list, so the grid has at least one
 * cell. Photo and delete taps are only reported by position to the optional OnItemClickListener,
 * which decides what to change and then calls setPhotos; play taps open PlayMovieActivity
 * directly.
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

public class VideoSelAdapter extends RecyclerView.Adapter<VideoSelAdapter.PhotoViewHolder> {

    /**
     * Placeholder URI that Glide loads from the app assets; onBindViewHolder recognises it by
     * string equality with the same literal.
     */
    public static final String mPhotoAdd = "file:///android_asset/photo_add.png";

    private Context mContext;
    private List<String> mPhotos;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public VideoSelAdapter(Context context, List<String> photos) {
        mContext = context;
        mPhotos = photos;
        // Adds the placeholder to the caller's own list object, so an empty list passed in
        // afterwards holds one element and getItemCount returns 1.
        if (mPhotos.size() == 0) {
            mPhotos.add(mPhotoAdd);
        }
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.nine_gird_img, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        if (mPhotos.get(position).equals("file:///android_asset/photo_add.png")) {
            holder.mIvDelete.setVisibility(View.GONE);
        } else {
            holder.mIvDelete.setVisibility(View.VISIBLE);
        }
        // Glide's RoundedCorners takes its radius in pixels, so the corners are 30 px whatever the
        // screen density.
        RoundedCorners roundedCorners = new RoundedCorners(30);
        RequestOptions options = new RequestOptions().transform(roundedCorners);
        Glide.with(mContext).load(mPhotos.get(position)).apply(options).into(holder.mIvPhoto);
        holder.mIvPhoto.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onPhotoClick(position);
            }
        });

        holder.mIvDelete.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onDelete(position);
            }
        });

        // Checks the whole list, not this cell: while the placeholder is anywhere in the list
        // every cell hides play, e.g. [placeholder] hides it and ["a.mp4"] shows it.
        if (mPhotos.contains("file:///android_asset/photo_add.png")) {
            holder.mIvPlay.setVisibility(View.GONE);
        } else {
            holder.mIvPlay.setVisibility(View.VISIBLE);
        }

        holder.mIvPlay.setOnClickListener(v -> {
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
     * Replaces the reference rather than copying, applies the same empty-list placeholder rule,
     * then rebinds every cell.
     */
    public void setPhotos(List<String> list) {
        mPhotos = list;
        if (mPhotos.size() == 0) {
            mPhotos.add(mPhotoAdd);
        }
        notifyDataSetChanged();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvPhoto;
        ImageView mIvDelete;
        ImageView mIvPlay;

        PhotoViewHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.iv_photo);
            mIvDelete = itemView.findViewById(R.id.iv_delete);
            mIvPlay = itemView.findViewById(R.id.play);
        }
    }

    /**
     * Positions are the ones captured when the cell was bound; the adapter never edits mPhotos
     * itself in response to these calls.
     */
    public interface OnItemClickListener {
        void onPhotoClick(int position);

        void onDelete(int position);
    }
}
