/*
 * Binds one row per product line of an order document from string-keyed maps, showing name, note,
 * quantity, unit price, row number, product number and amount. Lines flagged as returned show a
 * red marker in place of the amount.
 */
package hdu.com.rmsearch.adapter;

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

public class PdfProAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> data;
    /**
     * Used only to look up the red and black color resources.
     */
    private Context mContext;

    public PdfProAdapter(Context context, List<Map<String, Object>> dataList) {
        this.data = dataList;
        this.mContext = context;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_pdf_details_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder mHolder = (RecyclerViewHolder) holder;

        // Quantity and unit price print with exactly two decimals, truncated with ROUND_DOWN. For
        // example, "3" shows as 3.00 and "1.239" as 1.23.
        BigDecimal b = new BigDecimal(data.get(position).get("quantity").toString());
        BigDecimal b1 = new BigDecimal(data.get(position).get("unitPrice").toString());

        mHolder.proName.setText(data.get(position).get("customerUseName").toString());
        mHolder.note.setText(data.get(position).get("note").toString());
        mHolder.et_quantity.setText(b.setScale(2, BigDecimal.ROUND_DOWN) + "");
        mHolder.et_unitPrice.setText(b1.setScale(2, BigDecimal.ROUND_DOWN) + "");
        // Numbering is one-based: the addition runs before the string concatenation, so position 0
        // shows 1.
        mHolder.number.setText(position+1 + "");
        // Both an empty value and the literal text null count as no product number and show the
        // placeholder.
        if (!data.get(position).get("productNumber").equals("") && !data.get(position).get("productNumber").equals("null")) {
            mHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        } else {
            mHolder.proNumber.setText("无");
        }

        // A deleteFlag of R marks a returned line and its amount is not parsed at all. The text
        // color is set in both branches so reused rows never keep the wrong one.
        if (data.get(position).get("deleteFlag").toString().equals("R")) {
            mHolder.et_amount.setText("已退货");
            mHolder.et_amount.setTextColor(mContext.getResources().getColor(R.color.red));

        } else {
            // The amount is truncated the same way, so 45.678 shows as 45.67.
            BigDecimal b2 = new BigDecimal(data.get(position).get("amount").toString());
            mHolder.et_amount.setText(b2.setScale(2, BigDecimal.ROUND_DOWN) + "");
            mHolder.et_amount.setTextColor(mContext.getResources().getColor(R.color.black));

        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView proName, et_amount, et_unitPrice, et_quantity, number, proNumber,note;

        RecyclerViewHolder(View view) {
            super(view);
            proName = view.findViewById(R.id.proName);
            et_amount = view.findViewById(R.id.et_amount);
            et_unitPrice = view.findViewById(R.id.et_unitPrice);
            et_quantity = view.findViewById(R.id.quantity);
            number = view.findViewById(R.id.number);
            proNumber = view.findViewById(R.id.proNumber);
            note = view.findViewById(R.id.note);
        }
    }

}
