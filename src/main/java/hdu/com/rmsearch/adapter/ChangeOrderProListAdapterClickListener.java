package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Every value is fixed at construction, so each click reuses the same views, row holder and
 * dialog.
 */
public final class ChangeOrderProListAdapterClickListener implements View.OnClickListener {
    private final ChangeOrderProListAdapter f$0;
    private final int f$1;
    private final EditText f$2;
    private final EditText f$3;
    private final TextView f$4;
    private final EditText f$5;
    private final ChangeOrderProListAdapter.RecyclerViewHolder f$6;
    private final EditText f$7;
    private final EditText f$8;
    private final AlertDialog f$9;

    public ChangeOrderProListAdapterClickListener(ChangeOrderProListAdapter changeOrderProListAdapter, int i, EditText editText, EditText editText2, TextView textView, EditText editText3, ChangeOrderProListAdapter.RecyclerViewHolder recyclerViewHolder, EditText editText4, EditText editText5, AlertDialog alertDialog) {
        this.f$0 = changeOrderProListAdapter;
        this.f$1 = i;
        this.f$2 = editText;
        this.f$3 = editText2;
        this.f$4 = textView;
        this.f$5 = editText3;
        this.f$6 = recyclerViewHolder;
        this.f$7 = editText4;
        this.f$8 = editText5;
        this.f$9 = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Arguments follow constructor order, with the clicked view last. Five are EditText, so
        // swapping two still compiles but mixes up the fields.
        this.f$0._lambda$null$2$ChangeOrderProListAdapter(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, view);
    }
}
