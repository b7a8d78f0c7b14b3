/*
 * Lists stock change records as RecyclerView rows, one row per map. Binding shows the record's
 * time, operator, product number and name, and turns the stockCtype code into a label through
 * changeType. The quantity is shown with a sign chosen by code group. A tap opens the record
 * detail by stockRecordId. A cancel icon appears only for records flagged as cancellable that have
 * no relationId.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.InventoryRecordDetailActivity;
import hdu.com.rmsearch.activity.InventoryRecordListActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> mDataList;
    private InventoryRecordListActivity mContext;
    /**
     * Holds the label from the latest changeType call. The local variable type in onBindViewHolder
     * shadows this field.
     */
    public String type;

    public RecordListAdapter(InventoryRecordListActivity mcontext, List<Map<String, Object>> mDataList){
        this.mDataList=mDataList;
        this.mContext=mcontext;
        System.out.println("data"+mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.record_list_item,parent,false);
        RecyclerViewHolder recyclerViewHolder=new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder itemHolder=(RecyclerViewHolder)holder;
        // Each key read from the map must be present with a non-null value, since toString is
        // called on it.
        String type=mDataList.get(position).get("stockCtype").toString();
        String relationId=mDataList.get(position).get("relationId").toString();

        //用于显示操作时间
        itemHolder.time.setText(mDataList.get(position).get("createDate").toString());
        //用于显示操作类型
        itemHolder.type.setText(changeType(mDataList.get(position).get("stockCtype").toString()));
        //用于显示操作人
        itemHolder.personal.setText(mDataList.get(position).get("changeUsername").toString());

        //用于显示产品型号
        if(mDataList.get(position).get("productNumber").toString().equals("")){
            itemHolder.productNumber.setText("未设置");
        }else{
            if(mDataList.get(position).get("productNumber").toString().equals(mDataList.get(position).get("customerUseNumber").toString())||
                    mDataList.get(position).get("customerUseNumber").toString().equals("")) {
                itemHolder.productNumber.setText(mDataList.get(position).get("productNumber").toString());
            }else{
                itemHolder.productNumber.setText(mDataList.get(position).get("productNumber").toString()+"("+
                        mDataList.get(position).get("customerUseNumber").toString()+")");
            }
        }

        //用于显示产品名称
        if(mDataList.get(position).get("productName").toString().equals(mDataList.get(position).get("customerUseName").toString())||
                mDataList.get(position).get("customerUseName").toString().equals("")) {
            itemHolder.proName.setText(mDataList.get(position).get("productName").toString());
        }else{
            itemHolder.proName.setText(mDataList.get(position).get("productName").toString()+"("+
                    mDataList.get(position).get("customerUseName").toString()+")");
        }


        //用于显示库存变更
        BigDecimal mTotalNumber=new BigDecimal(mDataList.get(position).get("stockChangeNumber").toString());
        // Codes that add stock get a plus sign and codes that remove stock get a minus sign.
        // ROUND_DOWN truncates toward zero at two decimal places, so 12.349 with INP0 shows "库存数量:
        // +12.34". Codes in neither list leave the price text as it was.
        if(type.equals("INP0")
                || type.equals("INP1")
                || type.equals("COUT")
                || type.equals("SAIN0")
                || type.equals("CSAOT0")
                || type.equals("CSAOT1")){
            itemHolder.price.setText("库存数量: +"+mTotalNumber.setScale(2,BigDecimal.ROUND_DOWN));
        }else if(type.equals("OUT0")
                || type.equals("OUT1")
                || type.equals("OUT2")
                || type.equals("CINP")
                || type.equals("SAOT0")
                || type.equals("SAOT1")){
            itemHolder.price.setText("库存数量: -"+mTotalNumber.setScale(2,BigDecimal.ROUND_DOWN));
        }

        //库存记录详情
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, InventoryRecordDetailActivity.class);
                intent.putExtra("stockRecordId",mDataList.get(position).get("stockRecordId").toString());
                mContext.startActivity(intent);
            }
        });

        //撤销库存信息
        if(mDataList.get(itemHolder.getAdapterPosition()).get("cancelFlag").equals("Y") && relationId.equals("")) {
            itemHolder.cancel.setVisibility(View.VISIBLE);
        }else {
            itemHolder.cancel.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        TextView proName;
        TextView time;
        TextView personal;
        TextView price;
        TextView type;
        TextView productNumber;
        ImageView cancel;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            proName=itemView.findViewById(R.id.proName);
            time= itemView.findViewById(R.id.time);
            personal= itemView.findViewById(R.id.personal);
            price=itemView.findViewById(R.id.price);
            type=itemView.findViewById(R.id.type);
            productNumber=itemView.findViewById(R.id.productNumber);

            cancel=itemView.findViewById(R.id.cancel);

        }
    }


    /**
     * Maps each known code to its label, stores the label in the type field and returns it. A code
     * with no case leaves the field unchanged, so the call returns the previous label, or null if
     * no label has been set yet.
     */
    public String changeType(String type) {
        switch (type) {
            case "INP0":
                this.type = "入库(采购)";
                break;
            case "INP1":
                this.type = "入库(其它)";
                break;
            case "CINP":
                this.type = "库存扣除(取消入库)";
                break;
            case "OUT0":
                this.type = "产品报废";
                break;
            case "OUT1":
                this.type = "其它出库";
                break;
            case "OUT2":
                this.type = "退回供应商";
                break;
            case "COUT":
                this.type = "库存恢复";
                break;
            case "SAOT0":
                this.type = "销售出库";
                break;
            case "CSAOT0":
                this.type = "库存恢复(订单取消)";
                break;
            case "SAIN0":
                this.type = "库存恢复(订单退货)";
                break;
            case "SAOT1":
                this.type = "销售出库(订单修改)";
                break;
            case "CSAOT1":
                this.type = "库存恢复(订单修改)";
                break;
        }
        return this.type;
    }


}
