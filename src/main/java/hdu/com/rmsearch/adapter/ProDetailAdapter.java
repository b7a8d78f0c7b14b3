/*
 * Lists the product lines of an order detail, each row showing the customer's product name,
 * quantity, unit price and either the line amount or a returned label. Map entries are turned into
 * text with toString, and numeric ones go through toDecimal and a two-decimal ROUND_DOWN display.
 * Tapping a row builds a new dialog with the full product fields and the same three numbers. The
 * dialog sits on a transparent window and closes from its cancel text.
 */
package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 *   订单详情报价
 */
public class ProDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<Map<String,Object>> data;




    public ProDetailAdapter(Context mContext, List<Map<String,Object>> data) {
        this.data=data;
        this.mContext=mContext;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_list_details_item, parent, false);
        return new RecyclerViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerviewholder = (RecyclerViewHolder) holder;

        // Both values must be numeric strings or empty, which counts as zero. setScale(2, ROUND_DOWN)
        // pads "3" to "3.00" and truncates "1.234" to "1.23", as the dialog does.
        BigDecimal quantity = toDecimal(data.get(position).get("quantity"));
        BigDecimal unitPrice = toDecimal(data.get(position).get("unitPrice"));

        recyclerviewholder.proName.setText(data.get(position).get("customerUseName").toString());
        recyclerviewholder.et_quantity.setText(quantity.setScale(2, BigDecimal.ROUND_DOWN)+"");

        recyclerviewholder.et_unitPrice.setText(unitPrice.setScale(2, BigDecimal.ROUND_DOWN)+"");


        // A deleteFlag of "R" replaces the amount with the returned label in red. Any other flag
        // prints the amount in black, and setting the color in both branches keeps a recycled row
        // from staying red.
        if (data.get(position).get("deleteFlag").toString().equals("R")){
            recyclerviewholder.et_amount.setText("已退货");
            recyclerviewholder.et_amount.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            // amount is parsed only for rows that are not returned, so a returned row's amount is
            // not read here.
            BigDecimal amount = toDecimal(data.get(position).get("amount"));
            recyclerviewholder.et_amount.setText(amount.setScale(2, BigDecimal.ROUND_DOWN)+"");
            System.out.println("dd======"+amount.setScale(2, BigDecimal.ROUND_DOWN));
            System.out.println("dd22222======"+data.get(position).get("amount").toString());
            recyclerviewholder.et_amount.setTextColor(mContext.getResources().getColor(R.color.black));
        }


        // The listener keeps the position from this bind and reads the map again on each tap, so
        // the dialog shows the map's values at click time.
        recyclerviewholder.itemView.setOnClickListener(v ->{

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Inflated with no parent because the dialog window becomes the view's container.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_order_detail_pro_value, null, false);
            builder.setView(view);
            TextView bt_unitPrice = (TextView)view.findViewById(R.id.et_unitPrice);
            TextView bt_amount = (TextView) view.findViewById(R.id.et_amount);
            TextView bt_quantity = (TextView) view.findViewById(R.id.quantity);
            TextView bt_saleName = (TextView) view.findViewById(R.id.et_saleName);
            TextView bt_remark = (TextView) view.findViewById(R.id.et_remark);
            TextView bt_proName = (TextView) view.findViewById(R.id.proName);
            TextView bt_proNumber = (TextView) view.findViewById(R.id.proNumber);
            TextView et_new_proNumber = (TextView) view.findViewById(R.id.new_proNumber);

            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

            // The dialog puts customerUseName in its sale-name field and customerUseNumber in its
            // new-number field, next to productName and productNumber; note must also be present,
            // and all five must be non-null.
            bt_saleName.setText(data.get(position).get("customerUseName").toString());
            bt_proName.setText(data.get(position).get("productName").toString());
            bt_proNumber.setText(data.get(position).get("productNumber").toString());
            et_new_proNumber.setText(data.get(position).get("customerUseNumber").toString());
            bt_remark.setText(data.get(position).get("note").toString());

            // Like the row, the dialog truncates with ROUND_DOWN and does not throw. For
            // example, "1.239" shows as "1.23", and an empty value shows "0.00".
            if (!data.get(position).get("unitPrice").toString().equals("")){
                BigDecimal unitPrice1 = new BigDecimal(data.get(position).get("unitPrice").toString());
                bt_unitPrice.setText(unitPrice1.setScale(2, BigDecimal.ROUND_DOWN)+"");
            }else{
                bt_unitPrice.setText("0.00");
            }

            if (!data.get(position).get("quantity").toString().equals("")){
                BigDecimal quantity1 = new BigDecimal(data.get(position).get("quantity").toString());
                bt_quantity.setText(quantity1.setScale(2, BigDecimal.ROUND_DOWN)+"");
            }else{
                bt_quantity.setText("0.00");
            }

            if (!data.get(position).get("amount").toString().equals("")){
                BigDecimal amount1 = new BigDecimal(data.get(position).get("amount").toString());
                bt_amount.setText(amount1.setScale(2, BigDecimal.ROUND_DOWN)+"");
            }else{
                bt_amount.setText("0.00");
            }


            // create comes before the window calls because getWindow belongs to the built
            // AlertDialog, not to the builder.
            final AlertDialog dialog = builder.create();
            //透明背景，只显示自定义布局
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The zero spacing removes the default padding around the custom view; it passes the
            // same view the builder already set.
            dialog.setView(view,0,0,0,0);//在show之前设置无边距的视图
            dialog.show();

            // Each tap inflates its own view, so this cancel text dismisses only the dialog built
            // for that tap.
            tv_cancel.setOnClickListener(v1 -> dialog.dismiss()
            );

        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Turns a map value into a BigDecimal: "" becomes zero, and anything else must be a numeric
     * string. For example, "7.5" gives 7.5, "abc" throws NumberFormatException, and a null value
     * throws NullPointerException at toString.
     */
    private static BigDecimal toDecimal(Object value) {
        String s = value.toString();
        return s.equals("") ? BigDecimal.ZERO : new BigDecimal(s);
    }

    /**
     * Holds the four text views of one row, looked up once when the row is inflated.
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
