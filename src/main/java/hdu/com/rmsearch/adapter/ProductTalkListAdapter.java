/*
 * Binds a list of post maps to RecyclerView rows inflated from supply_post_list_item3, one row per
 * map. onBindViewHolder reads each field from the map at the row's position, loads the post image
 * and the avatar with Glide, and builds the time-and-place line. It also wires a tap that opens a
 * detail screen for the post's postId. The list is kept by reference, so the caller's later
 * changes show once the adapter is notified.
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
import hdu.com.rmsearch.activity.ProductTalkListDetail;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class ProductTalkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every map must hold a non-null value for each key read in onBindViewHolder, because toString
     * is called on each value.
     */
    private List<Map<String, Object>> data;
    private Context mContext;
    private String token="";

    public ProductTalkListAdapter(Context mcontext, List<Map<String, Object>> list) {
        this.data = list;
        this.mContext = mcontext;
    }

    /**
     * Caches the row's child views once per inflated row, so binding only sets their contents. The
     * field named time is bound to R.id.tv_content and shows the preview text.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView author, time, title,tv_time;
        CircleImageView head;
        TextView tv_comments;
        RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.mUrl);
            title = itemView.findViewById(R.id.text1);
            author = itemView.findViewById(R.id.text2);
            time = itemView.findViewById((R.id.tv_content));
            tv_comments = itemView.findViewById(R.id.tv_comments);
            head = itemView.findViewById(R.id.image);
            tv_time = itemView.findViewById(R.id.tv_time);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.supply_post_list_item3, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder itemHolder = (RecyclerViewHolder) holder;

        // An empty mobject1 hides the image. Both branches set visibility because a recycled row
        // may still carry the other state.
        if(data.get(position).get("mobject1").toString().equals("")){
            itemHolder.img.setVisibility(View.GONE);
        }else {
            itemHolder.img.setVisibility(View.VISIBLE);
            // RoundedCorners takes a radius in pixels, so the corners are 20 px at any screen
            // density.
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new RoundedCorners(20));
            Glide.with(this.mContext)
                    .load(data.get(position).get("mobject1").toString())
                    .placeholder(R.mipmap.loading_background)//占位图片
                    .error(R.mipmap.load_fail) //异常时候显示的图片
                    .apply(requestOptions)
                    .into(itemHolder.img);

        }

        // The avatar is loaded on every bind with the same placeholder and error images as the
        // post image, but without rounding.
        Glide.with(this.mContext)
                .load(data.get(position).get("userAvatarUrl").toString())
                .placeholder(R.mipmap.loading_background)//占位图片
                .error(R.mipmap.load_fail) //异常时候显示的图片
                .into(itemHolder.head);

        itemHolder.title.setText(data.get(position).get("postHead").toString());
        itemHolder.author.setText(data.get(position).get("userName").toString());
        itemHolder.tv_comments.setText(data.get(position).get("comments").toString());
        itemHolder.time.setText(data.get(position).get("previewContent").toString());
        // Only the text before the first "*" is shown, and a postLocation without "*" adds nothing.
        // For example, createDate plus "P*C*D" gives "<createDate> 来自P".
        String location=data.get(position).get("postLocation").toString();
        if(location.equals("") || !location.contains("*")){
            itemHolder.tv_time.setText(data.get(position).get("createDate").toString());
        }else{
            itemHolder.tv_time.setText(data.get(position).get("createDate").toString()+" 来自"+location.substring(0,location.indexOf("*")));
        }

        //材料库信息列表
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, MaterialPostListDetail.class);
                intent.putExtra("postId",data.get(position).get("postId").toString());
                mContext.startActivity(intent);
            }
        });

        //产品交流圈帖子列表
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ProductTalkListDetail.class);
                intent.putExtra("postId",data.get(position).get("postId").toString());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one row per map, so an empty list shows no rows.
        return data.size();
    }
}
