/*
 * Lists industry posts for IndustryTrendsActivity, binding each row map to an optional picture,
 * the author's avatar, title, preview text, comment count and a time line with an optional origin.
 * A tap opens PostListDetail through startActivityForResult with request code 1, so the hosting
 * activity receives the result when that screen closes. The adapter keeps the activity itself
 * rather than a Context because startActivityForResult is an Activity method.
 */
package hdu.com.rmsearch.adapter;

import android.annotation.SuppressLint;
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
import hdu.com.rmsearch.activity.IndustryTrendsActivity;
import hdu.com.rmsearch.activity.PostListDetail;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 功能：行业动态帖子列表适配器
 */

public class IndustryTrendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> data;
    private IndustryTrendsActivity mContext;

    public IndustryTrendsListAdapter(IndustryTrendsActivity activity, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.industry_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        // Both branches set visibility because a recycled holder keeps the last row's state.
        // Without the VISIBLE call, a row with a picture bound after one without would stay
        // hidden.
        if (data.get(position).get("mobject1").toString().equals("")) {       //不加载图片
            viewHolder.mUrl.setVisibility(View.GONE);
        } else {
            RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));//圆角
            Glide.with(mContext)
                    .load(data.get(position).get("mobject1").toString())
                    .placeholder(R.mipmap.loading_background)     // 加载中显示
                    .error(R.mipmap.load_fail)    // 加载失败显示
                    .apply(options)
                    .into(viewHolder.mUrl);
            viewHolder.mUrl.setVisibility(View.VISIBLE);
        }

        // The avatar is always loaded, with no rounding transform, but with the same placeholder
        // and error images as the picture.
        Glide.with(mContext)
                .load(data.get(position).get("userAvatarUrl").toString())
                .placeholder(R.mipmap.loading_background)     // 加载中显示
                .error(R.mipmap.load_fail)    // 加载失败显示
                .into(viewHolder.head);
        viewHolder.title.setText(data.get(position).get("postHead").toString());
        viewHolder.content.setText(data.get(position).get("previewContent").toString());
        // An empty userName shows 该用户已注销 instead of a blank author line.
        if (data.get(position).get("userName").toString().equals("")) {
            viewHolder.author.setText("该用户已注销");
        } else {
            viewHolder.author.setText(data.get(position).get("userName").toString());
        }
        // The comment count is shown exactly as it arrives in the map.
        viewHolder.comments.setText(data.get(position).get("comments").toString());
        String location = data.get(position).get("postLocation").toString();
        // Only the text before the first '*' is shown, so A*B*C gives 来自A. A postLocation
        // without '*' shows the date alone.
        if (location.equals("") || !location.contains("*")) {
            viewHolder.tv_time.setText(data.get(position).get("createDate").toString());

        } else {
            // indexOf returns the first '*', so substring keeps only the characters before it.
            String province = location.substring(0, location.indexOf("*"));
            viewHolder.tv_time.setText(data.get(position).get("createDate").toString() + " " + "来自" + province);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {    //给item加设监听
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PostListDetail.class);
                // postId and mediumId are read when the row is tapped, so a row missing either one
                // binds normally and fails only on the tap.
                intent.putExtra("postId", data.get(position).get("postId").toString());
                intent.putExtra("mediumId", data.get(position).get("mediumId").toString());
                // Request code 1 is the value the activity's result handler sees for this screen.
                mContext.startActivityForResult(intent, 1);

            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the seven row views once per inflated item. head is a CircleImageView, the others
     * are plain views.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView title, author, content, comments, tv_time;
        CircleImageView head;
        ImageView mUrl;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            head = (CircleImageView) itemView.findViewById(R.id.image);
            mUrl = (ImageView) itemView.findViewById(R.id.mUrl);
            title = (TextView) itemView.findViewById(R.id.text1);
            author = (TextView) itemView.findViewById(R.id.text2);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            comments = (TextView) itemView.findViewById(R.id.tv_comments);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

}
