/*
 * Shows customers in a RecyclerView and opens CustomerInfoActivity for the tapped row. Each row is
 * a map with customerName, customerType and customerId. onCreateViewHolder inflates
 * customer_list_item and caches its views in RecyclerViewHolder, and onBindViewHolder fills them
 * from the map at that position and picks an icon by type. changeType turns the raw type code into
 * the label used in the row and in the extra sent to the detail screen.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.CustomerInfoActivity;
import hdu.com.rmsearch.activity.CustomerListActivity;

import java.util.List;
import java.util.Map;

/**
 * 客户列表适配器
 */
public class CustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Held as the concrete activity and used as the Context for building and starting the detail
     * Intent.
     */
    private CustomerListActivity mContext;
    //数据源
    private List<Map<String, Object>> data;

    public CustomerListAdapter(CustomerListActivity mContext, List<Map<String, Object>> data) {
        this.data=data;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_list_item,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 将数据绑定到ViewHolder中
        RecyclerViewHolder recyclerViewHolder = (CustomerListAdapter.RecyclerViewHolder) holder;
        // Every row map must hold customerName, customerType and customerId with non-null values,
        // because toString is called on each one without a check.
        recyclerViewHolder.customerName.setText(data.get(position).get("customerName").toString());
        // The customerPhone view is bound to R.id.customerType and shows the type label, e.g. "C"
        // becomes 个人.
        recyclerViewHolder.customerPhone.setText(changeType(data.get(position).get("customerType").toString()));
        // Only an exact "B" gets the enterprise icon; "C" and any other code get the personal
        // icon.
        if(data.get(position).get("customerType").toString().equals("B")){
            recyclerViewHolder.head.setImageResource(R.mipmap.qiye);
        }else{
            recyclerViewHolder.head.setImageResource(R.mipmap.geren);
        }
        //监听item
        holder.itemView.setOnClickListener(v->{
            Intent intent=new Intent(mContext, CustomerInfoActivity.class);
            // The detail screen receives the id as a String and the type already converted to its
            // label, not the raw code.
            intent.putExtra("customerId",data.get(position).get("customerId").toString()); //客户id
            intent.putExtra("customerType",changeType(data.get(position).get("customerType").toString()));//客户类型
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 客户类型 B企业 C个人，其他原样返回
     */
    private String changeType(String str){
        // Codes are compared case-sensitively, so "b" or any unknown code comes back unchanged.
        String type=str;
        if(type.equals("B")){
            type="企业";
        }else if(type.equals("C")){
            type="个人";
        }
        return type;
    }
    /**
     * 内部类 ViewHolder
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView customerName,customerPhone;

        RecyclerViewHolder(View view) {
            super(view);
            head = (ImageView)view.findViewById(R.id.image);
            customerName = (TextView)view.findViewById(R.id.customerName);
            customerPhone = (TextView)view.findViewById(R.id.customerType);

        }
    }
}
