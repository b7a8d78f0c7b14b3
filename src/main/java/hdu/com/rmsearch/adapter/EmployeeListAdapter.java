/*
 * Shows the employee list for employee management, with an avatar loaded by Glide, the name,
 * phone, department and an icon marking administrators. Rows have no selection. A tap opens
 * EmployeeInfoActivity with the same extras as the batch screen, including type single. Rows come
 * from a list of maps supplied by the caller and are read at bind time, so every map must hold the
 * keys used below with non-null values.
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

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.EmployeeInfoActivity;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 员工管理-员工列表适配器
 */
public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<Map<String, Object>> mDataList;
    public String type;//单个设置还是批量设置  single batch



    /**
     * The list is kept by reference, so the caller's later changes show once the adapter is
     * notified and the rows are bound again.
     */
    public EmployeeListAdapter(Context mContext,List<Map<String, Object>> data) {
        mDataList=data;
        this.mContext = mContext;
        System.out.println("data"+mDataList);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_list_item,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 将数据bind到ViewHolder中
        RecyclerViewHolder recyclerHolder = (RecyclerViewHolder) holder;
        // toString is called on the url before loading, so a null userAvatarUrl throws instead of
        // reaching Glide.
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(recyclerHolder.img);//头像
        recyclerHolder.userName.setText(mDataList.get(position).get("userName").toString());//姓名
        recyclerHolder.phone.setText(mDataList.get(position).get("ecardPhone").toString());//手机号
        // Visibility is set both ways so a recycled row from an administrator does not keep its
        // icon.
        if(mDataList.get(position).get("dcPermissionFlag").toString().equals("Y")){//是否为管理员
            recyclerHolder.oner.setVisibility(View.VISIBLE);
        }else{
            recyclerHolder.oner.setVisibility(View.GONE);
        }

        // An empty value or the text "null" is shown as 未设置; any other value is appended after
        // 所属部门 - .
        if(mDataList.get(position).get("ecardNote").toString().equals("")||mDataList.get(position).get("ecardNote").toString().equals("null")){
            recyclerHolder.ecardNote.setText("所属部门 - "+"未设置");//所属部门
        }else{
            recyclerHolder.ecardNote.setText("所属部门 - "+mDataList.get(position).get("ecardNote").toString());
        }

        //监听item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordeId, userId, dcPermissionFlag, a_m and p_m are copied as strings, and type
                // is fixed to single.
                Intent intent=new Intent(mContext, EmployeeInfoActivity.class);
                intent.putExtra("recordeId",mDataList.get(position).get("recordeId").toString());//recordeId
                intent.putExtra("userId",mDataList.get(position).get("userId").toString());//userId
                intent.putExtra("dcPermissionFlag",mDataList.get(position).get("dcPermissionFlag").toString());//管理员权限  Y管理员
                intent.putExtra("a_m",mDataList.get(position).get("a_m").toString());
                intent.putExtra("p_m",mDataList.get(position).get("p_m").toString());
                intent.putExtra("type","single");//单个管理
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * 内部类
     */
    private  class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;
        public TextView userName,phone,ecardNote;
        public ImageView oner;

        /**
         * The ids text1 to text3 hold name, phone and department; text4 is cast to ImageView and
         * used for the oner icon.
         */
        RecyclerViewHolder(View view) {
            super(view);
            img = (CircleImageView) view.findViewById(R.id.image);
            userName = (TextView) view.findViewById(R.id.text1);
            phone = (TextView) view.findViewById(R.id.text2);
            ecardNote = (TextView) view.findViewById(R.id.text3);
            oner = (ImageView) view.findViewById(R.id.text4);

        }
    }



}
