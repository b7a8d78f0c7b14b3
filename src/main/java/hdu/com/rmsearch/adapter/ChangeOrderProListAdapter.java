/*
 * Binds each line map to an order_pro_edit_row showing its name, product name and number, price,
 * quantity and truncated amount. A tap opens an edit dialog whose watcher keeps the shown amount
 * equal to price × quantity as the user types. The confirm button's listener calls confirmEdit,
 * which checks the numbers with amountOf, writes back into the same map the activity holds,
 * redraws the row and sends message 4. A delete removes the map from that shared list, rebinds all
 * rows and also sends 4.
 */
package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ChangeOrderActivity;
import hdu.com.rmsearch.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * The product lines of an order being changed (ChangeOrderActivity.list). A tap on a line opens a
 * dialog to change its price, quantity, customer name and number, and note; the amount is price x
 * quantity. After a change or a removal the activity's handler recounts the total (case 4).
 */
public class ChangeOrderProListAdapter extends RecyclerView.Adapter<ChangeOrderProListAdapter.RecyclerViewHolder> {

    /**
     * Supplies the dialog context and the handler that recounts the order total.
     */
    private ChangeOrderActivity mContext;
    /**
     * The activity's own list; each map is one line whose keys productName, productNumber,
     * unitPrice, quantity, amount, customerUseName, customerUseNumber and note must all be
     * non-null, since they are read with toString().
     */
    private List<Map<String, Object>> data;

    public ChangeOrderProListAdapter(ChangeOrderActivity context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_pro_edit_row, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        show(holder, data.get(position));
        holder.delete.setOnClickListener(v -> {
            // Removes by the position captured at bind. notifyDataSetChanged then rebinds every
            // row, so the listeners of the remaining rows get their new positions.
            data.remove(position);
            notifyDataSetChanged();
            mContext.handler.sendEmptyMessage(4);
        });
        holder.itemView.setOnClickListener(v -> {
            // The map is looked up when the row is tapped, so the dialog shows the line's current
            // values.
            Map<String, Object> map = data.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Inflated without a parent because the AlertDialog supplies the container.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_order_pro_edit, null, false);
            builder.setView(view);
            TextView proName = view.findViewById(R.id.tv_edit_pro_name);
            EditText etPrice = view.findViewById(R.id.et_edit_unit_price);
            EditText etQuantity = view.findViewById(R.id.et_edit_quantity);
            TextView tvAmount = view.findViewById(R.id.tv_edit_amount);
            EditText etUseName = view.findViewById(R.id.et_edit_use_name);
            EditText etUseNumber = view.findViewById(R.id.et_edit_use_number);
            EditText etNote = view.findViewById(R.id.et_edit_note);
            proName.setText(map.get("productName").toString());
            etPrice.setText(map.get("unitPrice").toString());
            etQuantity.setText(map.get("quantity").toString());
            // The raw stored amount is shown here, while the row shows it cut to two decimals.
            tvAmount.setText(map.get("amount").toString());
            etUseName.setText(map.get("customerUseName").toString());
            etUseNumber.setText(map.get("customerUseNumber").toString());
            etNote.setText(map.get("note").toString());
            // The amount follows the price and quantity as they are typed.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String amount = amountOf(etPrice.getText().toString().trim(), etQuantity.getText().toString().trim());
                    tvAmount.setText(amount == null ? "" : amount);
                }
            };
            // One watcher serves both fields. It is added after the fields are filled, so the
            // prefill does not recompute the amount.
            etPrice.addTextChangedListener(watcher);
            etQuantity.addTextChangedListener(watcher);
            AlertDialog dialog = builder.create();
            dialog.show();
            view.findViewById(R.id.tv_edit_cancel).setOnClickListener(v1 -> dialog.dismiss());
            // The listener passes these dialog views back to confirmEdit, which does the
            // validation and saving.
            view.findViewById(R.id.tv_edit_confirm).setOnClickListener(new ChangeOrderProListAdapterClickListener(this,
                    position, etPrice, etQuantity, tvAmount, etUseName, holder, etUseNumber, etNote, dialog));
        });
    }

    /**
     * Confirm of the edit dialog (called by ChangeOrderProListAdapterClickListener): stores the typed
     * values in the line, shows them in its row and has the total recounted.
     */
    void confirmEdit(int position, EditText etPrice, EditText etQuantity, TextView tvAmount, EditText etUseName,
                     RecyclerViewHolder holder, EditText etUseNumber, EditText etNote, AlertDialog dialog, View view) {
        String price = etPrice.getText().toString().trim();
        String quantity = etQuantity.getText().toString().trim();
        // Input such as "" or "abc" is rejected with a toast; the dialog stays open and the map is
        // left unchanged.
        if (amountOf(price, quantity) == null) {
            ToastUtils.showShortToastCenter(mContext, "请输入正确的单价和数量");
            return;
        }
        Map<String, Object> map = data.get(position);
        map.put("unitPrice", price);
        map.put("quantity", quantity);
        // Uses the text the watcher last wrote, or the original amount if neither field was
        // edited; the same value goes into both amount and auAmount.
        map.put("amount", tvAmount.getText().toString());
        map.put("auAmount", tvAmount.getText().toString());
        map.put("customerUseName", etUseName.getText().toString().trim());
        map.put("customerUseNumber", etUseNumber.getText().toString().trim());
        map.put("note", etNote.getText().toString().trim());
        // Only this row's views are refreshed, with no adapter notify.
        show(holder, map);
        dialog.dismiss();
        // Sent after the map is updated, so the activity's recount sees the new amount.
        mContext.handler.sendEmptyMessage(4);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void show(RecyclerViewHolder holder, Map<String, Object> map) {
        holder.proName.setText(map.get("customerUseName").toString());
        holder.proNumber.setText(map.get("productName").toString() + "  " + map.get("productNumber").toString());
        holder.price.setText("单价: " + map.get("unitPrice").toString());
        holder.quantity.setText("数量: " + map.get("quantity").toString());
        // Truncates toward zero to two places, so "10.129" shows as 10.12. A non-numeric amount
        // throws here.
        holder.amount.setText("金额: " + new BigDecimal(map.get("amount").toString()).setScale(2, BigDecimal.ROUND_DOWN));
    }

    /**
     * price x quantity as plain text, or null when either is not a number.
     */
    private static String amountOf(String price, String quantity) {
        try {
            // toPlainString avoids exponent notation; "0.5" × "3" gives "1.5". An empty string
            // throws NumberFormatException and yields null.
            return new BigDecimal(price).multiply(new BigDecimal(quantity)).toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Public because confirmEdit, which the listener class calls, takes it as a parameter.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView proName, proNumber, price, quantity, amount, delete;

        public RecyclerViewHolder(View view) {
            super(view);
            proName = view.findViewById(R.id.tv_pro_name);
            proNumber = view.findViewById(R.id.tv_pro_number);
            price = view.findViewById(R.id.tv_pro_price);
            quantity = view.findViewById(R.id.tv_pro_quantity);
            amount = view.findViewById(R.id.tv_pro_amount);
            delete = view.findViewById(R.id.tv_pro_delete);
        }
    }
}
