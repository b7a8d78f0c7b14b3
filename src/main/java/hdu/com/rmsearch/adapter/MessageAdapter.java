/*
 * Shows a list of membership messages in a RecyclerView, one string-keyed map per row, and opens a
 * detail screen when a row is tapped. onCreateViewHolder inflates message_list_item and caches its
 * views in RecyclerViewHolder. onBindViewHolder then loads the row's image with Glide and picks
 * the label, message text, text colour and backgrounds from applyType; for J and Q it also uses
 * handleFlag and result. The adapter keeps the caller's list by reference rather than copying it,
 * so getItemCount, every bind and every tap read whatever the list holds at that moment.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.MessageDetailsActivity;

import java.util.List;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each map needs url, applyType and enterpriseName to bind, and applyId, enterpriseId,
     * handleFlag and result to be tapped, because toString() is called on each of them and a
     * missing key throws NullPointerException.
     */
    private List<Map<String, Object>> mDataList;
    /**
     * Used for Glide requests, for colour and drawable lookups, and to start the detail activity.
     */
    private Context mContext;
    public String type;

    /**
     * Stores the list by reference, then prints it to standard output.
     */
    public MessageAdapter(Context context, List<Map<String, Object>> dataList) {
        this.mDataList = dataList;
        this.mContext = context;
        System.out.println("data" + mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the item root's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.message_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType is not overridden, so every holder comes from onCreateViewHolder and
        // this cast always succeeds.
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // 设置图片圆角角度
        RoundedCorners roundedCorners = new RoundedCorners(20);
        //通过RequestOptions扩展功能
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
        //加载圆角图片
        Glide.with(mContext).load(mDataList.get(position).get("url").toString()).error(R.mipmap.not_qiye).apply(options).into(recyclerViewHolder.img);

        // If the url fails to load, Glide shows not_qiye instead. This first chain decides the
        // company name: XQ and XD blank it and set a complete red notice themselves, while every
        // other type shows enterpriseName and is styled by the second chain below.
        if (mDataList.get(position).get("applyType").toString().equals("XQ")) {
            recyclerViewHolder.companyName.setText("");
            // For XQ, the label and text say the user has left because the enterprise is preparing
            // to dissolve. They are shown in red with caution02.
            recyclerViewHolder.info_type.setText("退出企业");
            recyclerViewHolder.tv_name.setText("该企业准备解散，您已退出该企业。");
            recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
            recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.red_bg_5dp));
            recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution02));
        } else if (mDataList.get(position).get("applyType").equals("XD")) {
            // XD differs from XQ only in its wording: the enterprise has already dissolved.
            recyclerViewHolder.companyName.setText("");
            recyclerViewHolder.info_type.setText("企业解散");
            recyclerViewHolder.tv_name.setText("该企业已解散，您已退出该企业。");
            recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
            recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.red_bg_5dp));
            recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution02));
        } else {
            // This is the only place companyName gets a value. The XQ and XD branches blank it so
            // that a recycled holder does not keep an earlier row's name.
            recyclerViewHolder.companyName.setText(mDataList.get(position).get("enterpriseName").toString());
        }

        // Holders are recycled, and only the branches that match set the label, text and colours.
        // For J and Q, only handleFlag W, or S with result N or Y, changes the view.
        if (mDataList.get(position).get("applyType").toString().equals("J")) {
            // W means the request is waiting for review. It is shown with yellow text, a yellow
            // background and caution01.
            if (mDataList.get(position).get("handleFlag").toString().equals("W")) {
                recyclerViewHolder.info_type.setText("申请加入");
                recyclerViewHolder.tv_name.setText("您申请加入该公司，待公司管理员审核！");
                recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.yellow1));
                recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.yellow_bg_5dp));
                recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution01));
            } else if (mDataList.get(position).get("handleFlag").toString().equals("S")) {
                // Once the request is handled, N and Y share the label and the red styling and
                // differ only in the text. For example, applyType J with handleFlag S and result Y
                // shows the approval message.
                if (mDataList.get(position).get("result").toString().equals("N")) {
                    recyclerViewHolder.info_type.setText("申请加入");
                    recyclerViewHolder.tv_name.setText("您加入该公司的申请，管理员已拒绝！");
                    recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
                    recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.red_bg_5dp));
                    recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution02));
                } else if (mDataList.get(position).get("result").toString().equals("Y")) {
                    recyclerViewHolder.info_type.setText("申请加入");
                    recyclerViewHolder.tv_name.setText("您加入该公司的申请，管理员已同意！");
                    recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
                    recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.red_bg_5dp));
                    recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution02));
                }
            }
        } else if (mDataList.get(position).get("applyType").toString().equals("Q")) {
            // Q follows the same W / S-with-N-or-Y structure as J, with leave wording instead of
            // join wording.
            if (mDataList.get(position).get("handleFlag").toString().equals("W")) {
                recyclerViewHolder.info_type.setText("申请退出");
                recyclerViewHolder.tv_name.setText("您申请退出该公司，待公司管理员审核！");
                recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.yellow1));
                recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.yellow_bg_5dp));
                recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution01));
            } else if (mDataList.get(position).get("handleFlag").toString().equals("S")) {
                if (mDataList.get(position).get("result").toString().equals("N")) {
                    recyclerViewHolder.info_type.setText("申请退出");
                    recyclerViewHolder.tv_name.setText("您退出该公司的申请，管理员已拒绝！");
                    recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
                    recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.red_bg_5dp));
                    recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution02));
                } else if (mDataList.get(position).get("result").toString().equals("Y")) {
                    recyclerViewHolder.info_type.setText("申请退出");
                    recyclerViewHolder.tv_name.setText("您退出该公司的申请，管理员已同意！");
                    recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
                    recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.red_bg_5dp));
                    recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution02));
                }
            }
        } else if (mDataList.get(position).get("applyType").toString().equals("I")) {
            // For I, enterpriseName is placed before the invitation text, and the row uses blue
            // text, a blue background and caution03.
            recyclerViewHolder.info_type.setText("邀请加入");
            recyclerViewHolder.tv_name.setText(mDataList.get(position).get("enterpriseName").toString() + "邀请您加入，请处理！");
            recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.DeepSkyBlue));
            recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.blue_bg_5dp));
            recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution03));
        } else if (mDataList.get(position).get("applyType").toString().equals("D")) {
            // D needs no handleFlag or result: it always shows the removal notice in red.
            recyclerViewHolder.info_type.setText("管理员移除");
            recyclerViewHolder.tv_name.setText("管理员已经将你移除企业！");
            recyclerViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
            recyclerViewHolder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.red_bg_5dp));
            recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.caution02));
        }

        // Each bind sets a new listener, replacing the one from the holder's previous row. The
        // listener captures the position passed to this bind.
        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情
                Intent intent = new Intent(mContext, MessageDetailsActivity.class);
                intent.putExtra("applyId", mDataList.get(position).get("applyId").toString());
                intent.putExtra("enterpriseId", mDataList.get(position).get("enterpriseId").toString());
                intent.putExtra("applyType", mDataList.get(position).get("applyType").toString());
                intent.putExtra("handleFlag", mDataList.get(position).get("handleFlag").toString());
                intent.putExtra("result", mDataList.get(position).get("result").toString());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so the caller must notify the adapter after
        // changing that list.
        return mDataList.size();
    }

    /**
     * Finds the item's views once per inflated row, so later binds do not search the view tree
     * again.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView img, type_bg;
        public TextView companyName, info_type, tv_name;
        private RelativeLayout ll_bg;

        RecyclerViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            companyName = (TextView) view.findViewById(R.id.text1);
            info_type = (TextView) view.findViewById(R.id.info_type);
            type_bg = (ImageView) view.findViewById(R.id.type_bg);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ll_bg = (RelativeLayout) view.findViewById(R.id.ll_bg);
        }
    }

}
