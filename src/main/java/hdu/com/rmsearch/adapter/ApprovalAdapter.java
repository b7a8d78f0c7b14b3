/*
 * Lists approval requests, each a map, in a RecyclerView using one row layout. Binding fills in
 * the date, the target user's name and the avatar, then branches on applyType. Rows with type "I"
 * show an invite sentence and a status note whose text and colour depend on handleFlag. All other
 * rows show a quit or join label with a pending note. A tap opens the approval detail screen with
 * the row's applyId and applyType.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ApprovalDetailsActivity;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class ApprovalAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> mDataList;
    private Context mContext;
    public String type;

    public ApprovalAdapter(Context mContext, List<Map<String, Object>> data) {
        mDataList = data;
        this.mContext = mContext;
        System.out.println("data"+mDataList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.approval_list_item, parent, false);

        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // createDate is shown exactly as received, without any date formatting.
        recyclerViewHolder.date.setText(mDataList.get(position).get("createDate").toString());
        recyclerViewHolder.userName.setText(mDataList.get(position).get("targetUserName").toString());
        Glide.with(mContext).
                load(mDataList.get(position).get("targetUserAvatarUrl").toString()).
                into(recyclerViewHolder.img);
        // Only "I" rows read handleFlag and userName, so those keys are needed only on invite
        // rows.
        if(mDataList.get(position).get("applyType").toString().equals("I")){
            // "S" shows the request's applyNote in red; any other flag shows a
            // waiting-for-the-other-party message in the tab colour.
            if(mDataList.get(position).get("handleFlag").toString().equals("S")){
                recyclerViewHolder.note.setTextColor(mContext.getResources().getColor(R.color.red));
                recyclerViewHolder.note.setText(mDataList.get(position).get("applyNote").toString());
            }else {
                recyclerViewHolder.note.setText("待对方同意");
                recyclerViewHolder.note.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }
            Glide.with(mContext).load(mDataList.get(position).get("targetUserAvatarUrl").toString()).into(recyclerViewHolder.img);
            // Builds the sentence as userName + "invited" + targetUserName + "to join", so invite
            // rows need both name keys.
            recyclerViewHolder.detail.setText(mDataList.get(position).get("userName").toString()+
            "邀请"+mDataList.get(position).get("targetUserName").toString()+"加入");
        }else {
            // "Q" labels the row as a request to quit; any other non-"I" type is labelled as a
            // request to join, and both get the pending note in the tab colour.
            if(mDataList.get(position).get("applyType").toString().equals("Q")){
                recyclerViewHolder.detail.setText("申请退出");
            }else {
                recyclerViewHolder.detail.setText("申请加入");
            }
            recyclerViewHolder.note.setText("待处理");
            recyclerViewHolder.note.setTextColor(mContext.getResources().getColor(R.color.tab_color));
        }
        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ApprovalDetailsActivity.class);
                // Both extras are converted with toString, so every row must carry applyId and
                // applyType.
                intent.putExtra("applyId",mDataList.get(position).get("applyId").toString());
                intent.putExtra("applyType",mDataList.get(position).get("applyType").toString());
                mContext.startActivity(intent);
            }
        });
    }



    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Caches the avatar, name, date, status and detail views that are looked up once per inflated
     * row.
     */
    private  class RecyclerViewHolder extends RecyclerView.ViewHolder {

        //头像
        public CircleImageView img;
        //用户名
        public TextView userName;
        //时间
        public TextView date;
        // 状态
        public TextView note;

        public TextView detail;
        RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            userName = itemView.findViewById(R.id.text1);
            date = itemView.findViewById(R.id.text2);
            note = itemView.findViewById(R.id.text3);
            detail = itemView.findViewById(R.id.detail);
        }
    }

}
