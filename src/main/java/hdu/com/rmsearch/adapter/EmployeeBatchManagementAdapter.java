/*
 * Lists employees with a checkbox on each row so several can be selected for a batch change, while
 * a tap on the row opens EmployeeInfoActivity for that one employee. Selection is stored twice, in
 * mCheckStates keyed by position and as a "check" entry in each row map, and both setSelect and
 * the checkbox listener update both. Each checkbox change also sends an empty message with code 5
 * to the activity's handler. Rows whose dcPermissionFlag is "Y" hide the checkbox and show the
 * oner icon instead, so they cannot be ticked from the row.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.EmployeeBatchManagementActivity;
import hdu.com.rmsearch.activity.EmployeeInfoActivity;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 员工批量设置
 */
public class EmployeeBatchManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The concrete activity type is needed to reach its handler field.
     */
    private EmployeeBatchManagementActivity mContext;
    private List<Map<String, Object>> mDataList;
    public String type;//单个设置还是批量设置  single batch
    /**
     * Selection keyed by position; SparseBooleanArray.get returns false for an index that was
     * never put, so such positions read as unchecked.
     */
    public SparseBooleanArray mCheckStates = new SparseBooleanArray();



    public EmployeeBatchManagementAdapter(EmployeeBatchManagementActivity mContext,List<Map<String, Object>> data) {
        mDataList=data;
        this.mContext = mContext;
        System.out.println("data"+mDataList);
        // Starts with every row unselected and writes check=false into each map, so the maps
        // passed in must be mutable.
        setSelect(false);
    }
    /**
     * 全选或全不选
     * @param isSelect
     */
    public void setSelect(boolean isSelect){
        // Covers only the rows present at call time and does not notify the adapter, so visible
        // checkboxes change only when they are bound again.
        for(int i=0;i<mDataList.size();i++){
            mCheckStates.put(i, isSelect);
            mDataList.get(i).put("check",isSelect);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_batch_manage_item,parent,false);
        return new EmployeeBatchManagementAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 将数据bind到ViewHolder中
        EmployeeBatchManagementAdapter.RecyclerViewHolder recyclerHolder = (EmployeeBatchManagementAdapter.RecyclerViewHolder) holder;
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(recyclerHolder.img);
        recyclerHolder.userName.setText(mDataList.get(position).get("userName").toString());
        recyclerHolder.phone.setText(mDataList.get(position).get("ecardPhone").toString());

        // Both an empty string and the literal text "null" count as no department and are shown as
        // 未设置.
        if(mDataList.get(position).get("ecardNote").toString().equals("")||mDataList.get(position).get("ecardNote").toString().equals("null")){
            recyclerHolder.ecardNote.setText("所属部门 - "+"未设置");
        }else{
            recyclerHolder.ecardNote.setText("所属部门 - "+mDataList.get(position).get("ecardNote").toString());
        }
        // Compares the raw Object with equals, so only a String "Y" matches.
        if(mDataList.get(position).get("dcPermissionFlag").equals("Y")){
            recyclerHolder.checkBox.setVisibility(View.GONE);
            recyclerHolder.oner.setVisibility(View.VISIBLE);
        }else{
            recyclerHolder.checkBox.setVisibility(View.VISIBLE);
            recyclerHolder.oner.setVisibility(View.GONE);
        }
        // The position goes into the tag so the listener can read which row the checkbox belongs
        // to.
        recyclerHolder.checkBox.setTag(position);
        // Restores the stored state for this position, because a recycled checkbox still shows the
        // previous row's tick.
        recyclerHolder.checkBox.setChecked(mCheckStates.get((int) recyclerHolder.checkBox.getTag()));


        recyclerHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("adter==="+isChecked);
                // Updates both stores so a caller reading either the array or the map's "check"
                // value sees the same choice.
                mCheckStates.put((int) buttonView.getTag(), isChecked);
                mDataList.get((int) buttonView.getTag()).put("check", isChecked);
                //发消息到主线程
                mContext.handler.sendEmptyMessage(5);

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, EmployeeInfoActivity.class);
                // recordeId, userId, dcPermissionFlag, a_m and p_m are copied as strings and must
                // all be present in the row map; type is fixed to single.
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
        public CheckBox checkBox;

        RecyclerViewHolder(View view) {
            super(view);
            img = (CircleImageView) view.findViewById(R.id.image);
            userName = (TextView) view.findViewById(R.id.text1);
            phone = (TextView) view.findViewById(R.id.text2);
            ecardNote = (TextView) view.findViewById(R.id.text3);
            oner = (ImageView) view.findViewById(R.id.text4);
            checkBox = (CheckBox) view.findViewById(R.id.ck);
        }
    }



}
