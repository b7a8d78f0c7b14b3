/*
 * Shows the same customer rows as the order-entry picker, but for OrderStatisticsActivity: each
 * row has name, phone and a type icon. A tap sends only customerId, as an int, and customerName
 * through that activity's handler with what set to 5, then calls its closeCusPop. It inflates the
 * shared chosecustomer_list_item layout, so it looks up the same view ids as the other customer
 * adapters.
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
import hdu.com.rmsearch.activity.OrderStatisticsActivity;

import java.util.List;
import java.util.Map;

public class ChoseCustomerListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OrderStatisticsActivity mContext;
    private List<Map<String, Object>> data;

    public ChoseCustomerListAdapter2(OrderStatisticsActivity mContext, List<Map<String, Object>> data) {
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

        // customerName, customerPhone and customerType must be non-null in every map, or binding
        // throws NullPointerException.
        h.customerName.setText(data.get(position).get("customerName").toString());
        h.customerPhone.setText(data.get(position).get("customerPhone").toString());
        // An exact match on "B" picks qiye; any other value falls through to geren.
        if (data.get(position).get("customerType").toString().equals("B")) {
            h.head.setImageResource(R.mipmap.qiye);
        } else {
            h.head.setImageResource(R.mipmap.geren);
        }

        h.itemView.setOnClickListener((view) -> {
            // 发消息到订单
            Message message = new Message();
            Bundle bundle = new Bundle();
            // A customerId that is not a decimal int string, for example "7.0", throws
            // NumberFormatException when the row is tapped.
            bundle.putInt("customerId", Integer.parseInt(data.get(position).get("customerId").toString()));
            bundle.putString("customerName", data.get(position).get("customerName").toString());
            message.setData(bundle);
            // The handler reads what to tell messages apart, so this value and the activity's
            // matching case must change together.
            message.what = 5;
            mContext.handler.sendMessage(message);
            // sendMessage only queues the message; closeCusPop is called at once, before the
            // handler has used the bundle.
            mContext.closeCusPop();
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list held by reference from the constructor.
        return data.size();
    }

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
}
