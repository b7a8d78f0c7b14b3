/*
 * Binds each line map of the return to a return_pro_row with an editable quantity. Each holder's
 * quantity field gets one watcher, added in its constructor. On every change the watcher looks up
 * the holder's current position, stores the typed quantity and the recomputed amount in that
 * line's map, updates the row, and sends message 3 so the activity recounts. The binding flag
 * stops the programmatic setText in onBindViewHolder from being treated as typing. A delete
 * removes the map from the activity's shared list and sends message 6; this adapter does not
 * notify itself.
 */
package hdu.com.rmsearch.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ReturnActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * The lines of a return (ReturnActivity). The quantity of each line can be typed; its amount
 * becomes unit price x quantity and the activity recounts the total (case 3). A removed line is
 * not returned; the activity recounts and redraws (case 6).
 */
public class ReturnProListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ReturnActivity mContext;
    /**
     * The activity's own list, so the quantities and amounts written by the watcher are what the
     * activity totals.
     */
    private List<Map<String, Object>> data;

    public ReturnProListAdapter(ReturnActivity context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.return_pro_row, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        // customerUseName, unitPrice, quantity and amount must be non-null here because each is
        // read with toString().
        Map<String, Object> map = data.get(position);
        viewHolder.proName.setText(map.get("customerUseName").toString());
        viewHolder.price.setText("单价: " + map.get("unitPrice").toString());
        // Filling the row must not count as typing.
        viewHolder.binding = true;
        // Without the flag, this setText would fire the watcher, overwrite the map and send a
        // recount on every scroll.
        viewHolder.quantity.setText(map.get("quantity").toString());
        viewHolder.binding = false;
        viewHolder.amount.setText("金额: " + map.get("amount").toString());
        viewHolder.delete.setOnClickListener(v -> {
            // The activity's case 6 handles both the recount and the redraw after the removal.
            data.remove(position);
            mContext.handler.sendEmptyMessage(6);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView proName, price, amount, delete;
        EditText quantity;
        /**
         * True only while onBindViewHolder fills the quantity field.
         */
        boolean binding;

        RecyclerViewHolder(View view) {
            super(view);
            proName = view.findViewById(R.id.tv_return_pro_name);
            price = view.findViewById(R.id.tv_return_price);
            quantity = view.findViewById(R.id.et_return_quantity);
            amount = view.findViewById(R.id.tv_return_amount);
            delete = view.findViewById(R.id.tv_return_delete);
            // Added once per holder. Because holders are reused across rows, the watcher finds its
            // line through getAdapterPosition() each time rather than a bound index.
            quantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not currently tied to a line, so there is no
                    // map to update.
                    if (binding || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Map<String, Object> map = data.get(position);
                    String q = s.toString().trim();
                    // An empty or unfinished number counts as nothing returned.
                    BigDecimal lineAmount;
                    try {
                        // A unit price of "12.5" and a quantity of "2" give 25.0. An empty
                        // quantity or a lone "-" fails to parse and gives 0.
                        lineAmount = new BigDecimal(map.get("unitPrice").toString()).multiply(new BigDecimal(q));
                    } catch (NumberFormatException e) {
                        lineAmount = BigDecimal.ZERO;
                    }
                    // The quantity is stored as typed even when it is not a number; the amount is
                    // then "0".
                    map.put("quantity", q);
                    map.put("amount", lineAmount.toPlainString());
                    amount.setText("金额: " + lineAmount.toPlainString());
                    // Sent on each edit, so the total follows every keystroke.
                    mContext.handler.sendEmptyMessage(3);
                }
            });
        }
    }
}
