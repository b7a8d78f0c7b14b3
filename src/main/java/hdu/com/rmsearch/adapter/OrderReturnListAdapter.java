/*
 * Fills each row of a return-order list from a map of string keys to values, showing customer,
 * last modifier, amount with currency, order number, creation date and a colored status label.
 * onBindViewHolder first calls change on the row's returnStatus. That call returns the display
 * label and stores the label color in the shared color field, which the very next step reads, so
 * the two calls must stay in this order. Tapping a row opens the return-order detail screen with
 * the row's orderReturnId.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AboutReturnListActivity;
import hdu.com.rmsearch.activity.ReturnOrderDetailsActivity2;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class OrderReturnListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are read by key and turned into text with toString, so each key used in
     * onBindViewHolder must be present and non-null in every map.
     */
    private List<Map<String, Object>> mDataList;
    private AboutReturnListActivity mContext;
    public String type;
    /**
     * Written by change and read straight after it for the same row; it starts out null.
     */
    public String color;


    public OrderReturnListAdapter(AboutReturnListActivity mContext, List<Map<String, Object>> dataList) {
        this.mDataList = dataList;
        this.mContext = mContext;
        System.out.println("adapterList===" + mDataList);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_return_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder mHolder = (RecyclerViewHolder) holder;
        mHolder.customerName.setText(mDataList.get(position).get("customerName").toString());

        mHolder.lastModifyUsername.setText(mDataList.get(position).get("lastModifyUsername").toString());

        // setScale(2) with no rounding mode only pads, so 7.5 becomes 7.50; a value with more than
        // two decimals makes it throw ArithmeticException, so amounts are expected to carry at
        // most two.
        BigDecimal b1 = new BigDecimal(mDataList.get(position).get("returnRealityAmount2").toString());
        mHolder.tv_state_name.setText(change(mDataList.get(position).get("returnStatus").toString()));
        // Reads the color that change stored one line earlier for this same row.
        mHolder.tv_state_name.setTextColor(Color.parseColor(color));
        mHolder.price.setText(mDataList.get(position).get("valuationCurrency") + " " + b1.setScale(2));
        mHolder.tv_orderNumber.setText("编号：" + mDataList.get(position).get("returnOrderNumber"));
        mHolder.time.setText(mDataList.get(position).get("createDate").toString());

        // The lambda captures the position this row was bound at, not the adapter position at
        // click time.
        mHolder.itemView.setOnClickListener((view) -> {
            Intent intent1 = new Intent(mContext, ReturnOrderDetailsActivity2.class);
            intent1.putExtra("orderReturnId", mDataList.get(position).get("orderReturnId").toString()); //返回订单id
            mContext.startActivity(intent1);

        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView customerName, time, price, tv_state_name;
        TextView tv_orderNumber, lastModifyUsername;

        RecyclerViewHolder(View view) {
            super(view);
            customerName = view.findViewById(R.id.proName);
            time = view.findViewById(R.id.time);
            price = view.findViewById(R.id.price);
            tv_state_name = view.findViewById(R.id.tv_state_name);
            tv_orderNumber = view.findViewById(R.id.orderNumber);
            lastModifyUsername = view.findViewById(R.id.lastModifyUsername);

        }
    }

    /**
     * Maps returning, returned and Canceled to their labels and colors; any other value is
     * returned unchanged and leaves color as it was.
     */
    public String change(String type) {
        String newSatate = type;
        switch (type.toString()) {
            case "returning":
                newSatate = "退货中";
                color = "#F5222D";
                break;

            case "returned":
                newSatate = "已完成";
                color = "#00BAFF";
                break;

            case "Canceled":
                newSatate = "已取消";
                color = "#999999";
                break;

        }
        return newSatate;

    }

}
