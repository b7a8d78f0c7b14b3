/*
 * Shows one row per return-order line in a RecyclerView and opens a detail dialog when a row is
 * tapped. onCreateViewHolder inflates the row layout, and RecyclerViewHolder looks up its four
 * text views once per inflated row. onBindViewHolder fills those views from the map at that
 * position and attaches a click listener. The listener inflates a separate dialog layout and fills
 * it from the same map entry. The list is kept by reference, so binds read the caller's list as it
 * is at that moment.
 */
package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ReturnOrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each map must hold every key read below with a non-null value, because every value is turned
     * into text with toString(). The numeric keys must hold either a number or an empty string.
     */
    private List<Map<String,Object>> data;
    private Context mContext;

    public ReturnOrderDetailAdapter(Context mContext, List<Map<String,Object>> data) {
        this.data = data;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_list_details_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder myHolder = (RecyclerViewHolder)holder;
        // An empty string becomes 0 before parsing, and any other non-numeric text makes the
        // BigDecimal constructor throw. This local holds the parsed "quantity" value, which is
        // written to the quantity view below.
        BigDecimal unitPrice = new BigDecimal(data.get(position).get("quantity").toString().equals("") ? "0" : data.get(position).get("quantity").toString());
        // This local holds the parsed "unitPrice" value, which is written to the unit-price view
        // below.
        BigDecimal amount = new BigDecimal(data.get(position).get("unitPrice").toString().equals("") ? "0" : data.get(position).get("unitPrice").toString());
        myHolder.proName.setText(data.get(position).get("customerUseName").toString());
        // setScale(2, ROUND_DOWN) truncates to two decimals like the dialog; "5" shows as "5.00".
        // An empty string shows as "0.00".
        myHolder.quantity.setText(unitPrice.setScale(2, BigDecimal.ROUND_DOWN)+"");
        myHolder.unitPrice.setText(amount.setScale(2, BigDecimal.ROUND_DOWN)+"");
        // The amount is shown exactly as stored, without the two-decimal truncation the dialog
        // applies. For example, "12.5" appears as "12.5" here but as "12.50" in the dialog.
        myHolder.amount.setText(data.get(position).get("amount").toString());
        // The lambda captures the position from this bind, so a tap reads whatever entry is at
        // that index in the list.
        myHolder.itemView.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_order_detail_pro_value, null, false);
            builder.setView(view);
            //获取控件并赋值
            final AlertDialog dialog;
            TextView unitPrice1 = view.findViewById(R.id.et_unitPrice);
            TextView amount1 = view.findViewById(R.id.et_amount);
            TextView quantity = view.findViewById(R.id.quantity);
            TextView uName = view.findViewById(R.id.et_saleName);
            TextView remark = view.findViewById(R.id.et_remark);
            TextView productName = view.findViewById(R.id.proName);
            TextView oldProNumber = view.findViewById(R.id.proNumber);
            TextView newProNumber = view.findViewById(R.id.new_proNumber);
            TextView tv_cancel = view.findViewById(R.id.tv_cancel);

            //设置弹窗控件
            uName.setText(data.get(position).get("customerUseName").toString());
            oldProNumber.setText(data.get(position).get("productNumber").toString());
            // An empty customerUseNumber shows the placeholder text "无" instead of a blank field.
            if (data.get(position).get("customerUseNumber").toString().equals("")) {
                newProNumber.setText("无");
            } else {
                newProNumber.setText(data.get(position).get("customerUseNumber").toString());

            }
            productName.setText(data.get(position).get("productName").toString());
            remark.setText(data.get(position).get("note").toString());
            // Each numeric field in the dialog is truncated toward zero to two decimals, so
            // "3.149" shows as "3.14", and an empty value shows as "0.00".
            if (!data.get(position).get("unitPrice").toString().equals("")) {
                BigDecimal unitPricee = new BigDecimal(data.get(position).get("unitPrice").toString());
                unitPrice1.setText(unitPricee.setScale(2, BigDecimal.ROUND_DOWN) + "");
            } else {
                unitPrice1.setText("0.00");
            }
            if (!data.get(position).get("quantity").toString().equals("")) {
                BigDecimal quantityy = new BigDecimal(data.get(position).get("quantity").toString());
                quantity.setText(quantityy.setScale(2, BigDecimal.ROUND_DOWN) + "");
            } else {
                quantity.setText("0.00");
            }
            if (!data.get(position).get("amount").toString().equals("")) {
                BigDecimal amounte = new BigDecimal(data.get(position).get("amount").toString());
                amount1.setText(amounte.setScale(2, BigDecimal.ROUND_DOWN) + "");
            } else {
                amount1.setText("0.00");
            }

            // The dialog variable must be assigned before the cancel listener below can capture
            // it, which is why create() runs before that listener is attached.
            dialog = builder.create();
            // A transparent window background lets the custom layout's own background show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // 设置自定义布局
            dialog.setView(view, 0, 0, 0, 0);
            // The second setView call, with zero spacing on all four sides, runs on the created
            // dialog before show(), so the custom view sits without an inset.
            dialog.show();
            tv_cancel.setOnClickListener(view1 -> {
                dialog.dismiss();
            });
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Caches the four row views so that each bind avoids repeated findViewById lookups.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        TextView proName,amount,unitPrice,quantity;
        RecyclerViewHolder(View view){
            super(view);
            proName = view.findViewById(R.id.proName);
            amount = view.findViewById(R.id.et_amount);
            unitPrice = view.findViewById(R.id.et_unitPrice);
            quantity = view.findViewById(R.id.quantity);
        }
    }
}
