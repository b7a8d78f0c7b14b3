/*
 * Lists orders held as RecordsBean objects, each row showing customer, amount, a colored status,
 * order number and date, plus a nested list of the order's product lines. onBindViewHolder calls
 * changeType, which returns the status label and sets the color field that the following line
 * reads, so the two must run in that order. A row with product lines gets its own
 * ProDetailAdapter2 and linear layout; a row without them shows the empty view instead. Tapping
 * anywhere in the row, including the nested list, opens the order detail screen with the order id,
 * the raw status and the type given to the constructor.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.OrderDetailsActivity;
import hdu.com.rmsearch.activity.OrderStatisticsActivity;
import hdu.com.rmsearch.bean.RecordsBean;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.math.BigDecimal;
import java.util.List;

public class OrderStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RecordsBean> mDataList;
    private OrderStatisticsActivity mContext;
    /**
     * Passed unchanged to the detail screen as the type extra on every row click.
     */
    private String mType;
    public String type;
    /**
     * Set by changeType for the row being bound and read immediately after; it starts out null.
     */
    private String color;


    public OrderStatisticsAdapter(OrderStatisticsActivity mContext, List<RecordsBean> dataList, String type) {
        this.mDataList = dataList;
        this.mContext = mContext;
        this.mType = type;
        System.out.println("data" + mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder mHolder = (RecyclerViewHolder) holder;
        mHolder.customerName.setText(mDataList.get(position).getCustomerName());


        // An empty amount shows plain 0.00 with no currency; otherwise it is truncated to two
        // decimals, so 12.349 shows as 12.34 after the currency.
        if (!mDataList.get(position).getRealityAmount2().equals("")) {
            BigDecimal b = new BigDecimal(mDataList.get(position).getRealityAmount2());
            mHolder.price.setText(mDataList.get(position).getValuationCurrency() + " " + b.setScale(2, BigDecimal.ROUND_DOWN));//取两位小数
        } else {
            mHolder.price.setText("0.00");
        }
        mHolder.tv_state_name.setText(changeType(mDataList.get(position).getOrderStatus().toString()));

        mHolder.tv_state_name.setTextColor(Color.parseColor(color));
        mHolder.tv_orderNumber.setText(mDataList.get(position).getOrderNumber().toString());
        mHolder.time.setText(mDataList.get(position).getCreateDate().toString());


        // Both branches set ll and tv_empty explicitly because holders are reused and may still
        // carry another row's visibility.
        if (mDataList.get(position).getOrderDetailsList().size() > 0) {
            mHolder.ll.setVisibility(View.VISIBLE);
            mHolder.tv_empty.setVisibility(View.GONE);

            //初始化产品适配器
            ProDetailAdapter2 mProDetailAdapter = new ProDetailAdapter2(mContext, mDataList.get(position).getOrderDetailsList());
            // Each bind installs a fresh layout manager and, below, a fresh ProDetailAdapter2 for
            // this row's product lines, replacing whatever a reused holder had.
            mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

            if (mHolder.recyclerView.getItemDecorationCount() > 1) {//需要间隔
                mHolder.recyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(1)));//设置RecyclerView item的间隔
            }

            mHolder.recyclerView.setAdapter(mProDetailAdapter);//设置RecycleView适配器
        } else {
            mHolder.tv_empty.setVisibility(View.VISIBLE);
            mHolder.ll.setVisibility(View.GONE);
        }
        // Forwards touches on the nested list to the row view, so taps landing on product lines
        // still reach the row's click listener; the return value reports whether the row consumed
        // the event.
        mHolder.recyclerView.setOnTouchListener((view, motionEvent) -> {
            return mHolder.itemView.onTouchEvent(motionEvent);

        });

        mHolder.itemView.setOnClickListener((view) -> {

            Intent intent1 = new Intent(mContext, OrderDetailsActivity.class);
            // The id is sent as a string via String.valueOf, and the status below as its raw code
            // rather than the translated label.
            intent1.putExtra("orderId", String.valueOf(mDataList.get(position).getOrderId())); //订单id
            System.out.println("ddd=======" + mDataList.get(position).getOrderId());
            intent1.putExtra("orderState", mDataList.get(position).getOrderStatus().toString());
            intent1.putExtra("type", mType);


            mContext.startActivity(intent1);

        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView customerName, time, price, tv_state_name, cancel;
        TextView tv_orderNumber, tv_empty;
        RecyclerView recyclerView;

        LinearLayout ll;

        RecyclerViewHolder(View view) {
            super(view);
            customerName = view.findViewById(R.id.proName);
            time = view.findViewById(R.id.time);
            price = view.findViewById(R.id.price);
            cancel = view.findViewById(R.id.cancel);
            tv_state_name = view.findViewById(R.id.tv_state_name);
            tv_orderNumber = view.findViewById(R.id.orderNumber);
            recyclerView = view.findViewById(R.id.recycler_view);
            tv_empty = view.findViewById(R.id.tv_empty);
            ll = view.findViewById(R.id.ll);
        }
    }

    /**
     * Maps Completed, Deliver, Ready, Delivery and Canceled to labels and colors; an unmatched
     * status is returned as is and color keeps its previous value. The eight-digit colors put
     * alpha first, since Color.parseColor reads #AARRGGBB.
     */
    public String changeType(String type) {
        String newSatate = type;
        switch (type.toString()) {
            // 完成
            case "Completed":
                newSatate = "已付款";
                color = "#ff42dc01";
                break;

            case "Deliver":
                newSatate = "已发货";
                color = "#ff01bcff";
                break;

            case "Ready":
                newSatate = "未发货";
                color = "#01BCFF";
                break;
            case "Delivery":
                newSatate = "已收货";

                color = "#2F54EB";
                break;
            case "Canceled":
                newSatate = "已取消";
                color = "#fffd4f3a";
                break;

        }
        return newSatate;

    }

}
