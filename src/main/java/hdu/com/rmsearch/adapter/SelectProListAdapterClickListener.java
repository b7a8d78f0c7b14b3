/*
 * Stores one selection row's price, quantity, amount, name, number and note widgets, its holder
 * and its dialog. Each click forwards them, with the tapped view, to
 * SelectProListAdapter.confirmEdit, which does all the work.
 */
package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class SelectProListAdapterClickListener implements View.OnClickListener {
    private final SelectProListAdapter adapter;
    /**
     * This is a snapshot of the row index at creation time; it is not re-read from the holder when
     * the click arrives.
     */
    private final int position;
    private final EditText etPrice;
    private final EditText etQuantity;
    private final TextView tvAmount;
    private final EditText etUseName;
    private final SelectProListAdapter.RecyclerViewHolder holder;
    private final EditText etUseNumber;
    private final EditText etNote;
    private final AlertDialog dialog;

    public SelectProListAdapterClickListener(SelectProListAdapter adapter, int position, EditText etPrice, EditText etQuantity, TextView tvAmount, EditText etUseName, SelectProListAdapter.RecyclerViewHolder holder, EditText etUseNumber, EditText etNote, AlertDialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.etPrice = etPrice;
        this.etQuantity = etQuantity;
        this.tvAmount = tvAmount;
        this.etUseName = etUseName;
        this.holder = holder;
        this.etUseNumber = etUseNumber;
        this.etNote = etNote;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.confirmEdit(this.position, this.etPrice, this.etQuantity, this.tvAmount, this.etUseName, this.holder, this.etUseNumber, this.etNote, this.dialog, view);
    }
}
