/*
 * Lists trading posts in a RecyclerView, one row per map. Each row shows an optional main image,
 * the poster's avatar and name, the title, preview text, comment count and a time line. Images
 * load asynchronously through Glide, with a placeholder while loading and a fallback image on
 * error. The time line adds the first part of the post location when one is given. Tapping a row
 * opens the post detail screen with that post's postId.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.MaterialPostListDetail;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

//原料交易 - 帖子列表 RecyclerView Adapter

public class MaterialPostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Map<String, Object>> data;

    private String token;

    public MaterialPostListAdapter(Context context, List<Map<String, Object>> data) {
        this.data = data;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.supply_post_list_item3, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RecyclerViewHolder mHolder = ((RecyclerViewHolder) holder);

        // An empty mobject1 means the post has no main image, so the view is removed from the
        // layout. The other branch must make it visible again because a reused holder may have
        // been hidden by an earlier row.
        if (data.get(position).get("mobject1").toString().equals("")){
            mHolder.img.setVisibility(View.GONE);
        }else {
            mHolder.img.setVisibility(View.VISIBLE);
            // RoundedCorners takes its radius in pixels, so the loaded image is cropped with
            // 20-pixel corners.
            RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
            Glide.with(mContext).load(data.get(position).get("mobject1").toString())
                    .placeholder(R.mipmap.loading_background)
                    .error(R.mipmap.load_fail)
                    .apply(options)
                    .into(mHolder.img);

        }


        // The avatar is loaded for every row, with the same placeholder and error images as the
        // main image but no corner transform.
        Glide.with(mContext).load(data.get(position).get("userAvatarUrl").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .into(mHolder.head);

        mHolder.title.setText(data.get(position).get("postHead").toString());                   //设置帖子标题
        mHolder.tv_content.setText(data.get(position).get("previewContent").toString());        //设置帖子内容
        mHolder.author.setText(data.get(position).get("userName").toString());                  //设置用户昵称
        // comments is shown as its string form, so a count of 12 shows as "12".
        mHolder.tv_comments.setText(data.get(position).get("comments").toString());              //设置评论数

        //设置发帖位置
        String location = data.get(position).get("postLocation").toString();
        // postLocation holds parts joined by "*", and only the text before the first "*" is shown.
        // For example, createDate "T" and location "P*C*D" give "T 来自P". A location with no "*"
        // shows the date alone.
        if (location.equals("") || !location.contains("*")) {
            // Testing for "*" first keeps substring from getting an index of -1 from indexOf,
            // which would throw.
            mHolder.tv_time.setText(data.get(position).get("createDate").toString());
        }else {
            mHolder.tv_time.setText(data.get(position).get("createDate").toString() + " 来自" + location.substring(0,location.indexOf("*")));
        }


        // The listener captures this bind's position, so the postId is read from the list only
        // when the row is tapped. That row must have a postId key.
        mHolder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MaterialPostListDetail.class);
            intent.putExtra("postId", data.get(position).get("postId").toString());
            mContext.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img;          //主图
        TextView title;         //帖子标题
        TextView author;        //用户昵称
        TextView tv_content;    //帖子内容
        CircleImageView head;   //用户头像
        TextView tv_comments;   //评论数
        TextView tv_time;       //发帖时间


        /**
         * Looks up each view once by id so that binds reuse the references, and the layout must
         * contain all seven ids.
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.mUrl);
            title = itemView.findViewById(R.id.text1);
            author = itemView.findViewById(R.id.text2);
            tv_content = itemView.findViewById(R.id.tv_content);
            head = itemView.findViewById(R.id.image);
            tv_comments = itemView.findViewById(R.id.tv_comments);
            tv_time = itemView.findViewById(R.id.tv_time);
        }

    }
}
