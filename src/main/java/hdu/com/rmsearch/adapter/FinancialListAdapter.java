/*
 * Binds a list of financial record maps to RecyclerView rows, one row per map. Each row shows the
 * customer name, a display label that changeType derives from the record's stockCtype code, the
 * amount with its currency and sign prefix, and the creation date. Tapping a row opens
 * FinancialDetailsActivity for that record's stockRecordId.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.FinancialDetailsActivity;
import hdu.com.rmsearch.activity.FinancialListActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class FinancialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Each map must hold non-null customerName, stockCtype, realityAmount, valuationCurrency,
     * amountChangeType, createDate and stockRecordId values, because binding and clicking call
     * toString on each of them.
     */
    private List<Map<String,Object>> mDataList;
    /**
     * Kept as the concrete activity. It serves as the Context for the detail Intent and is the
     * component that starts it.
     */
    private FinancialListActivity mContext;
    public FinancialListAdapter(FinancialListActivity context, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mContext = context;
        System.out.println("data" + mDataList);
    }

    /**
     * Caches the row's text views once per inflated view, so rebinding a recycled row does not
     * repeat the findViewById lookups.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView customerName;
        TextView orderStatus;
        TextView time;
        TextView price;
        TextView cancel;
        RecyclerViewHolder(View view) {
            super(view);
            customerName = view.findViewById(R.id.proName);
            // The view with id proNumber is used to show the changeType label, not a number.
            orderStatus = view.findViewById(R.id.proNumber);
            time = view.findViewById(R.id.time);
            price = view.findViewById(R.id.price);
            cancel = view.findViewById(R.id.cancel);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the item's layout params resolve against
        // the RecyclerView while leaving attachment to the RecyclerView itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.financial_list_item, viewGroup, false);
        FinancialListAdapter.RecyclerViewHolder mHolder = new FinancialListAdapter.RecyclerViewHolder(v);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int posi) {
        FinancialListAdapter.RecyclerViewHolder holder = (FinancialListAdapter.RecyclerViewHolder) viewHolder;
        // The index is copied into a final local so the click listener can capture it. The
        // listener reads the list at click time using this captured index.
        final int position = posi;
        holder.customerName.setText(mDataList.get(position).get("customerName").toString());
        holder.orderStatus.setText(changeType(mDataList.get(position).get("stockCtype").toString()));
        // realityAmount must be a numeric string. BigDecimal throws NumberFormatException on an
        // empty or non-numeric value.
        BigDecimal bigDecimal = new BigDecimal(mDataList.get(position).get("realityAmount").toString());
        // The amount is rounded half up to two places and placed directly after the sign prefix.
        // For example, currency "USD", prefix "-" and 12.345 give "USD -12.35".
        holder.price.setText(mDataList.get(position).get("valuationCurrency").toString()+ " " + mDataList.get(position).get("amountChangeType").toString()+ bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));
        holder.time.setText(mDataList.get(position).get("createDate").toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FinancialDetailsActivity.class);
                // The record id is passed as a String extra under the key stockRecordId.
                intent.putExtra("stockRecordId", mDataList.get(position).get("stockRecordId").toString());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return mDataList.size();
    }

    /**
     * Maps a stock change type code to a display label. A code that matches no case, including one
     * that differs only in letter case, is returned unchanged. A null argument throws
     * NullPointerException at the switch.
     */
    public String changeType(String status){
        switch (status.toString()){
            case "INP0":
                status = "采购支出";
                break;
            case "INP1":
                status = "采购支出(其它)";
                break;
            case "CINP":
                status = "取消支出";
                break;
            case "OUT0":
                status = "产品报废";
                break;
            case "OUT1":
                status = "其它出库";
                break;
            case "OUT2":
                status = "供应商退款";
                break;
            case "COUT":
                status = "作废(出库)";
                break;
            case "SAOT1":
                status = "部分销售出库";
                break;
            case "SAOT2":
                status = "销售损失(异常全量销售出库)";
                break;
            case "SAOT0A":
                status = "销售收入";
                break;
            case "SAIN1":
                status = "退款支出";
                break;
            case "SAIN2":
                status = "异常退货(异常全量销售退货)";
                break;
            case "SAIN0A":
                status = "退货入库(扣款)";
                break;
            case "FA":
                status = "运费支出(未完成订单)";
                break;
            case "FAC":
                status = "运费支出(已完成订单)";
                break;
            case "FAG":
                status = "运费支出(退货单)";
                break;
        }
        // Each case overwrites the parameter, so the method returns either the label or the
        // original code.
        return status;
    }
}
