/*
 * Shows order detail lines from OrderDetailsListBean objects in the same row layout as the
 * map-based order detail adapter, with no click handling and no returned-item state. Each bind
 * reads quantity, unit price and amount from the bean, parses them as BigDecimal and prints each
 * one with two decimals cut by ROUND_DOWN.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.bean.OrderDetailsListBean;

import java.math.BigDecimal;
import java.util.List;

public class ProDetailAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<OrderDetailsListBean> data;




    public ProDetailAdapter2(Context mContext, List<OrderDetailsListBean> data) {
        this.data=data;
        this.mContext=mContext;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_list_details_item, parent, false);
        return new RecyclerViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerviewholder = (RecyclerViewHolder) holder;

        // Quantity, unit price and amount must parse as numbers; an empty quantity counts as zero.
        // Values with more than two decimals are cut to two for display, so 2.125 shows as 2.12.
        BigDecimal quantity = new BigDecimal(data.get(position).getQuantity().equals("") ? "0" : data.get(position).getQuantity());
        // Unlike quantity, an empty unit price is not replaced, so an empty string here throws
        // NumberFormatException.
        BigDecimal unitPrice = new BigDecimal(data.get(position).getUnitPrice());

        recyclerviewholder.proName.setText(data.get(position).getCustomerUseName().toString());

        recyclerviewholder.et_quantity.setText(quantity.setScale(2, BigDecimal.ROUND_DOWN)+"");

        recyclerviewholder.et_unitPrice.setText(unitPrice.setScale(2, BigDecimal.ROUND_DOWN)+"");



            // Every row shows a parsed amount; there is no returned-row branch here, so an empty
            // amount also throws.
            BigDecimal amount = new BigDecimal(data.get(position).getAmount());
            recyclerviewholder.et_amount.setText(amount.setScale(2, BigDecimal.ROUND_DOWN)+"");
            // The color is set to black on each bind; ProDetailAdapter colors this same layout's
            // amount view red for returned rows.
            recyclerviewholder.et_amount.setTextColor(mContext.getResources().getColor(R.color.black));

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the name, quantity, unit price and amount views found by id when a row is inflated.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView proName;
        TextView et_quantity;
        TextView et_amount;
        TextView et_unitPrice;



        /**
         * 自定义的构造函数
         *
         * @param view
         */
        RecyclerViewHolder(View view) {
            super(view);
             proName=view.findViewById(R.id.proName);


             et_amount=view.findViewById(R.id.et_amount);
             et_unitPrice=view.findViewById(R.id.et_unitPrice);
             et_quantity=view.findViewById(R.id.quantity);
        }
    }
}
