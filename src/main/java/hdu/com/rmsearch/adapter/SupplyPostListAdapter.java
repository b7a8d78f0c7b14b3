/*
 * Renders post summaries in a RecyclerView and, on tap, opens the post's detail screen, or the
 * login screen when no token is stored. Each row comes from a map whose values are read with
 * toString(), so every key used in onBindViewHolder must be present and non-null. Binding chooses
 * a cover image, an avatar, a status badge, up to three type labels and a date line. Every branch
 * sets visibility explicitly, because a recycled holder keeps whatever the previous row left.
 * Images load asynchronously through Glide, with a placeholder while loading and a failure image
 * on error.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.SupplyPostListDetail;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class SupplyPostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String,Object>>data;
    private Context mContext;


    public SupplyPostListAdapter(Context mContext,List<Map<String,Object>> mDataList) {
        this.data = mDataList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.supply_post_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder myHolder = (RecyclerViewHolder) holder;
        // The cover image is hidden when both mobject1 and videoUrl are empty. mobject1 is used
        // whenever it is non-empty, and videoUrl is loaded only when mobject1 is empty.
        if (data.get(position).get("mobject1").toString().equals("") && data.get(position).get("videoUrl").toString().equals("")) {
            myHolder.mUrl.setVisibility(View.GONE);
        } else {
            if(data.get(position).get("mobject1").toString().equals("") && !data.get(position).get("videoUrl").toString().equals("")) {
                myHolder.mUrl.setVisibility(View.VISIBLE);
                // Corners are rounded with a radius of 20 pixels, and dontAnimate turns off
                // Glide's transition when the image replaces the placeholder.
                RequestOptions requestOptions = new RequestOptions()
                        .transform(new RoundedCorners(20));
                Glide.with(mContext)
                        .load(data.get(position).get("videoUrl").toString())
                        .placeholder(R.mipmap.loading_background)
                        .error(R.mipmap.load_fail)
                        .apply(requestOptions)
                        .dontAnimate()
                        .into(myHolder.mUrl);
            }else{
                myHolder.mUrl.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions()
                        .transform(new RoundedCorners(20));
                Glide.with(mContext)
                        .load(data.get(position).get("mobject1").toString())
                        .placeholder(R.mipmap.loading_background)
                        .error(R.mipmap.load_fail)
                        .apply(requestOptions)
                        .dontAnimate()
                        .into(myHolder.mUrl);
            }
        }
        // The avatar always loads, with no rounding transform applied here.
        Glide.with(mContext)
                .load(data.get(position).get("userAvatarUrl").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .into(myHolder.head);
        myHolder.title.setText(data.get(position).get("postHead").toString());
        // The comment count is hidden on every row, whatever the data holds.
        myHolder.comments.setVisibility(View.GONE);   //评论
        myHolder.author.setText(data.get(position).get("userName").toString());
        // A deleteFlag of "E" or "F" each picks its own badge drawable. Any other value hides the
        // badge, so a recycled row does not keep a previous row's badge.
        if(data.get(position).get("deleteFlag").toString().equals("E")) {  //判断是有效期
            myHolder.expired.setBackground(mContext.getDrawable(R.mipmap.expired_icon));
            myHolder.expired.setVisibility(View.VISIBLE);
        }else if(data.get(position).get("deleteFlag").toString().equals("F")){   //直到找到
            myHolder.expired.setBackground(mContext.getDrawable(R.mipmap.found_icon));
            myHolder.expired.setVisibility(View.VISIBLE);
        }else{
            myHolder.expired.setVisibility(View.GONE);
        }
        // productType is a comma-separated list of integer codes. "4,7" fills two labels and hides
        // the third. A single code, or more than three codes, shows only the first label, so
        // "1,2,3,4" shows just the label for 1. A non-integer piece makes Integer.valueOf throw.
        if(!data.get(position).get("productType").toString().equals("")){
            String productType[] = data.get(position).get("productType").toString().split(",");
            if(productType.length == 3){
                myHolder.tv_type1.setText(Constant.changeString(Integer.valueOf(productType[0])));
                myHolder.tv_type2.setText(Constant.changeString(Integer.valueOf(productType[1])));
                myHolder.tv_type3.setText(Constant.changeString(Integer.valueOf(productType[2])));
                myHolder.tv_type1.setVisibility(View.VISIBLE);
                myHolder.tv_type2.setVisibility(View.VISIBLE);
                myHolder.tv_type3.setVisibility(View.VISIBLE);
            }else if(productType.length == 2){
                myHolder.tv_type1.setText(Constant.changeString(Integer.valueOf(productType[0])));
                myHolder.tv_type2.setText(Constant.changeString(Integer.valueOf(productType[1])));
                myHolder.tv_type1.setVisibility(View.VISIBLE);
                myHolder.tv_type2.setVisibility(View.VISIBLE);
                myHolder.tv_type3.setVisibility(View.GONE);
            }else{
                myHolder.tv_type1.setText(Constant.changeString(Integer.valueOf(productType[0])));
                myHolder.tv_type1.setVisibility(View.VISIBLE);
                myHolder.tv_type2.setVisibility(View.GONE);
                myHolder.tv_type3.setVisibility(View.GONE);
            }
        }else{
            myHolder.tv_type1.setVisibility(View.GONE);
            myHolder.tv_type2.setVisibility(View.GONE);
            myHolder.tv_type3.setVisibility(View.GONE);
        }
        myHolder.content.setText(data.get(position).get("previewContent").toString());
        String location = data.get(position).get("postLocation").toString();
        // Only the part of postLocation before the first "*" is shown, so "A*B" appends " 来自A".
        // Without "*", the date is shown alone.
        if(location.equals("") || !location.contains("*")){
            myHolder.tv_time.setText(data.get(position).get("createDate").toString());
        }else{
            myHolder.tv_time.setText(data.get(position).get("createDate").toString() + " 来自" +  location.substring(0, location.indexOf("*")));
        }
        // The token is read from shared preferences when the row is tapped, not when it is bound,
        // so a later login takes effect without rebinding the list.
        myHolder.itemView.setOnClickListener(v -> {
            MySharedPreferences.SpUtil spUtil = MySharedPreferences.SpUtil.getInstance(mContext);
            // A missing token yields the empty default, which routes the tap to the login screen.
            String token = (String) spUtil.getData("token","");
            if (token!=null && !token.equals("")) {
                Intent intent = new Intent(mContext, SupplyPostListDetail.class);   //跳到供需信息详细页面
                intent.putExtra("postId",data.get(position).get("postId").toString());
                mContext.startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, LoginActivity.class);   //跳转到登录页面
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Looks up the row's eleven views once per inflated row.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        CircleImageView head;
        TextView author;
        TextView content;
        ImageView mUrl;
        ImageView expired;
        TextView comments;
        TextView tv_time,tv_type1,tv_type2,tv_type3;
        RecyclerViewHolder(View view){
            super(view);
            head = view.findViewById(R.id.image);
            mUrl = view.findViewById(R.id.mUrl);
            expired = view.findViewById(R.id.expired);
            title = view.findViewById(R.id.text1);
            author = view.findViewById(R.id.text2);
            content = view.findViewById(R.id.tv_content);
            tv_time = view.findViewById(R.id.tv_time);
            comments = view.findViewById(R.id.tv_comments);
            tv_type1 = view.findViewById(R.id.tv_type1);
            tv_type2 = view.findViewById(R.id.tv_type2);
            tv_type3 = view.findViewById(R.id.tv_type3);
        }
    }
}
