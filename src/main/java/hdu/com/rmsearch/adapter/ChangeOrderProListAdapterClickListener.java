/*
 * Holds one change-order row's edit widgets, its row holder and its dialog, all fixed at
 * construction. On a click it passes them, with the clicked view, to
 * ChangeOrderProListAdapter.confirmEdit. It keeps no logic or state of its own beyond these
 * references.
 */
package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ChangeOrderProListAdapterClickListener implements View.OnClickListener {
    private final ChangeOrderProListAdapter adapter;
    /**
     * The row index is captured once when the listener is built. A later click still sends this
     * value, even if the list has shifted since.
     */
    private final int position;
    private final EditText etPrice;
    private final EditText etQuantity;
    private final TextView tvAmount;
    private final EditText etUseName;
    private final ChangeOrderProListAdapter.RecyclerViewHolder holder;
    private final EditText etUseNumber;
    private final EditText etNote;
    private final AlertDialog dialog;

    public ChangeOrderProListAdapterClickListener(ChangeOrderProListAdapter adapter, int position, EditText etPrice, EditText etQuantity, TextView tvAmount, EditText etUseName, ChangeOrderProListAdapter.RecyclerViewHolder holder, EditText etUseNumber, EditText etNote, AlertDialog dialog) {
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
