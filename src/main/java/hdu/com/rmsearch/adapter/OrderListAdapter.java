/*
 * Lists either orders or return orders, depending on the mode string passed to the constructor.
 * "return" shows return amounts, statuses and numbers; any other value shows regular orders. Each
 * row nests a ProDetailAdapter2 list of the order's products and opens the matching detail screen
 * on tap. Status labels come from changeType or change, which also set the shared color field that
 * binding reads right after, so the mapping call must come before Color.parseColor.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.OrderDetailsActivity;
import hdu.com.rmsearch.activity.OrderListActivity;
import hdu.com.rmsearch.activity.ReturnOrderDetailsActivity;
import hdu.com.rmsearch.bean.RecordsBean;

import java.math.BigDecimal;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RecordsBean> mDataList;
    private OrderListActivity mContext;
    public String type;
    /**
     * Mode string: "return" selects return orders. It is also forwarded as the "type" extra to the
     * order detail screen.
     */
    private String s;
    /**
     * Text colour of the last mapped status. It is written by changeType and change and read by
     * onBindViewHolder in the same bind. A status that no case matches leaves the value from the
     * previous call in place.
     */
    private String color;


    public OrderListAdapter(OrderListActivity context, List<RecordsBean> list, String string) {
        this.mDataList = list;
        this.mContext = context;
        this.s = string;

        System.out.println("data"+mDataList);
     }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder =(RecyclerViewHolder)holder;
        recyclerViewHolder.customerName.setText(mDataList.get(position).getCustomerName());
        if (s.equals("return")) {
            // getReturnRealityAmount must be a decimal string, since the BigDecimal constructor
            // rejects anything else, including an empty string.
            BigDecimal bigDecimal = new BigDecimal(mDataList.get(position).getReturnRealityAmount());
            recyclerViewHolder.tv_state_name.setText(change(mDataList.get(position).getReturnStatus()));
            recyclerViewHolder.tv_state_name.setTextColor(Color.parseColor(color));
            // setScale(2) pads "7.5" to "7.50". ROUND_DOWN truncates toward zero: "7.505"
            // shows as "7.50".
            recyclerViewHolder.price.setText(mDataList.get(position).getValuationCurrency() + " " +bigDecimal.setScale(2, BigDecimal.ROUND_DOWN) );
            recyclerViewHolder.tv_state_name.setText(change(mDataList.get(position).getReturnStatus()));
            recyclerViewHolder.tv_orderNumber.setText("编号："+mDataList.get(position).getReturnOrderNumber());
        } else {
            // An empty order amount shows "0.00" with no currency prefix. Otherwise the row shows
            // the currency, a space and the amount truncated to two decimals, so "12.999" shows as
            // the currency followed by "12.99".
            if(! mDataList.get(position).getRealityAmount2().equals("")){
                BigDecimal bigDecimal = new BigDecimal(mDataList.get(position).getRealityAmount2());
                recyclerViewHolder.price.setText(mDataList.get(position).getValuationCurrency() + " " + bigDecimal.setScale(2, BigDecimal.ROUND_DOWN));
            }
            else{
                recyclerViewHolder.price.setText("0.00");
            }
            recyclerViewHolder.tv_state_name.setText(changeType(mDataList.get(position).getOrderStatus()));
            recyclerViewHolder.tv_state_name.setTextColor(Color.parseColor(color));
            recyclerViewHolder.tv_orderNumber.setText("编号："+mDataList.get(position).getOrderNumber());
        }
        recyclerViewHolder.time.setText(mDataList.get(position).getCreateDate().toString());
        // Each bind builds a new ProDetailAdapter2 and layout manager for the row's products. An
        // empty product list hides the nested list and shows tv_empty instead.
        if (mDataList.get(position).getOrderDetailsList().size() > 0) {

            recyclerViewHolder.recyclerView.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_empty.setVisibility(View.GONE);
            ProDetailAdapter2 proDetailAdapter = new ProDetailAdapter2(mContext, mDataList.get(position).getOrderDetailsList());
            recyclerViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerViewHolder.recyclerView.setAdapter(proDetailAdapter);
        }
        else{
            recyclerViewHolder.tv_empty.setVisibility(View.VISIBLE);
            recyclerViewHolder.recyclerView.setVisibility(View.GONE);
        }
        // Touches on the nested list are passed to the row view and its result returned, so a tap
        // on the product area reaches the row's click handling.
        recyclerViewHolder.recyclerView.setOnTouchListener((v, event) -> recyclerViewHolder.itemView.onTouchEvent(event));

        //item的点击事件开始
        holder.itemView.setOnClickListener(view -> {
            Intent intent;
          // Return rows open ReturnOrderDetailsActivity with orderReturnId. Other rows open
          // OrderDetailsActivity with orderId as a string, the raw orderStatus, and the mode
          // string as "type".
          if (s.equals("return")) {
                intent = new Intent(mContext, ReturnOrderDetailsActivity.class);
                intent.putExtra("orderReturnId", mDataList.get(position).getOrderReturnId());
            } else {
              intent = new Intent(mContext, OrderDetailsActivity.class);
              intent.putExtra("orderId", String.valueOf(mDataList.get(position).getOrderId()));
              System.out.println("ddd======="+mDataList.get(position).getOrderId());
              intent.putExtra("orderState", mDataList.get(position).getOrderStatus().toString());
              intent.putExtra("type", s);
          }
          mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView customerName, time, tv_state_name, price,cancel ,tv_orderNumber,tv_empty;
        LinearLayout ll;
        RecyclerView recyclerView;

        RecyclerViewHolder(View view) {
            super(view);
            customerName = (TextView) view.findViewById(R.id.proName);
            time = (TextView) view.findViewById(R.id.time);
            price = (TextView) view.findViewById(R.id.price);
            cancel = (TextView) view.findViewById(R.id.cancel);
            tv_state_name = (TextView) view.findViewById(R.id.tv_state_name);
            tv_orderNumber = (TextView) view.findViewById(R.id.orderNumber);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            tv_empty = view.findViewById(R.id.tv_empty);
            ll =  view.findViewById(R.id.ll);
        }
    }

     /**
      * Maps an order status code to its display label and sets color. Ready, Deliver, Delivery,
      * Completed and Canceled each have a label and hex colour; any other code is returned
      * unchanged and color is left as it was.
      */
     public String changeType(String state) {
        String status=state;
        switch (state.toString()) {
            case "Ready":
                color = "#C49423";
                status = "未发货";
                break;
            case "Deliver":
                color = "#1890FF";
                status = "已发货";
                break;
            case "Delivery":
                color = "#2F54EB";
                status = "已收货";
                break;
            case "Completed":
                color = "#389E0D";
                status = "已完成";
                break;
            case "Canceled":
                color = "#999999";
                status = "已取消";
                break;


        }
        return status;
    }
    /**
     * Return-order counterpart of changeType, handling returning, returned and Canceled. Like
     * changeType, it returns an unknown status as is without touching color.
     */
    public String change(String state) {
        String status=state;
        switch (state.toString()) {
            case "returning":
                status = "退货中";
                color = "#F5222D";
                break;
           case "returned":
               status = "已完成";
                color = "#00BAFF";
                break;
            case "Canceled":
                status = "已取消";
                color = "#999999";
                break;

        }
        return status;
    }


}
