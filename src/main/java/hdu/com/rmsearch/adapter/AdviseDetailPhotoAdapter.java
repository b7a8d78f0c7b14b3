/*
 * Shows feedback-detail attachments as rounded thumbnails, marking videos with a play icon. Each
 * entry of the first list is loaded as an image source; any entry containing .mp4 counts as video
 * and opens PlayMovieActivity on tap. A tap on any other entry opens FullImageViewActivity with
 * the whole second list and the tapped position.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AdviseDetailActivity;
import hdu.com.rmsearch.activity.FullImageViewActivity;
import hdu.com.rmsearch.activity.PlayMovieActivity;

import java.util.ArrayList;
import java.util.List;

public class AdviseDetailPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> mDataList;
    /**
     * Typed as AdviseDetailActivity rather than Context because the click handler calls
     * overridePendingTransition on it.
     */
    private AdviseDetailActivity mContext;
    /**
     * Image list handed whole to the full-screen viewer; it must be an ArrayList, since it is cast
     * when a row is clicked.
     */
    private List<String> photo;

    public AdviseDetailPhotoAdapter(AdviseDetailActivity context, List<String> data, List<String> photoData) {
        this.mDataList = data;
        mContext = context;
        this.photo = photoData;
        System.out.println("data"+mDataList);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.advise_photo_item, parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        int radius = 20;
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(radius));

        Glide.with(mContext)
                .load(mDataList.get(position))
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(options).into(recyclerViewHolder.img);

        // The .mp4 test matches the substring anywhere in the string, and both branches set
        // visibility so a recycled row does not keep the play icon.
        if (mDataList.get(position).contains(".mp4")) {
            recyclerViewHolder.play.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.play.setVisibility(View.GONE);
        }


        recyclerViewHolder.itemView.setOnClickListener(view -> {
            if (mDataList.get(position).contains(".mp4")) {
                Intent intent=new Intent(mContext, PlayMovieActivity.class);
                intent.putExtra("path",mDataList.get(position));
                mContext.startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, FullImageViewActivity.class);
                intent.putStringArrayListExtra("path", (ArrayList<String>) photo);
                // pos is sent as a string and is the row's index in mDataList, not an index looked
                // up in photo.
                intent.putExtra("pos", String.valueOf(position));
                mContext.startActivity(intent);
                // Called right after startActivity so the zoom animations replace the default
                // transition.
                mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }

        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView img,play;

        RecyclerViewHolder(View view)
        {
            super(view);
            img = (ImageView)view.findViewById(R.id.img);
            play=(ImageView)view.findViewById(R.id.play);
        }
    }

}
