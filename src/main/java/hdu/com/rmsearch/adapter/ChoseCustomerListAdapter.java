/*
 * Lists customers with name, phone and an icon chosen by customer type, for picking one inside
 * AddOrderActivity. A tap copies six of the row's fields into a Bundle, sends it through the
 * activity's handler with what set to 1, and calls the activity's closeCusPop. The adapter depends
 * on that activity's handler field and closeCusPop method directly.
 */
package hdu.com.rmsearch.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddOrderActivity;

import java.util.List;
import java.util.Map;

public class ChoseCustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AddOrderActivity mContext;
    private List<Map<String, Object>> data;

    public ChoseCustomerListAdapter(AddOrderActivity mContext, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chosecustomer_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;

        // Name and phone must be non-null in each map, or binding throws NullPointerException.
        h.customerName.setText(data.get(position).get("customerName").toString());
        h.customerPhone.setText(data.get(position).get("customerPhone").toString());
        // Only the exact string "B" picks the qiye image; any other value, such as "C" or
        // lowercase "b", gets geren.
        if (data.get(position).get("customerType").toString().equals("B")) {
            h.head.setImageResource(R.mipmap.qiye);
        } else {
            h.head.setImageResource(R.mipmap.geren);
        }

        h.itemView.setOnClickListener((view) -> {
            // 发消息到订单
            Message message = new Message();
            Bundle bundle = new Bundle();
            // customerId is parsed to an int, so a non-numeric value such as "12a" throws
            // NumberFormatException on tap; the other five fields go as strings and each must be
            // non-null.
            bundle.putInt("customerId", Integer.parseInt(data.get(position).get("customerId").toString()));
            bundle.putString("customerName", data.get(position).get("customerName").toString());
            bundle.putString("customerPhone", data.get(position).get("customerPhone").toString());
            bundle.putString("contact", data.get(position).get("contact").toString());
            bundle.putString("customerCity", data.get(position).get("customerCity").toString());
            bundle.putString("customerAddress", data.get(position).get("customerAddress").toString());
            message.setData(bundle);
            // This adapter sends 1, while the other customer adapters send 5 and 4 to their own
            // activities, so each activity's handler must match its own code.
            message.what = 1;
            mContext.handler.sendMessage(message);
            // The message is only queued, so closeCusPop is called without waiting for the handler
            // to read the bundle.
            mContext.closeCusPop();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the icon and the two text views from chosecustomer_list_item, found once per inflated
     * row.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView customerName;
        TextView customerPhone;

        RecyclerViewHolder(View view) {
            super(view);
            head = (ImageView) view.findViewById(R.id.image);
            customerName = (TextView) view.findViewById(R.id.customerName);
            customerPhone = (TextView) view.findViewById(R.id.customerPhone);
        }
    }

    /**
     * Maps "B" to the Chinese word for enterprise and "C" to the word for individual; any other
     * value comes back unchanged, and a null type throws NullPointerException.
     */
    private String changeType(String type) {
        if (type.equals("B")) {
            type = "企业";
        } else if (type.equals("C")) {
            type = "个人";
        }
        return type;
    }
}
