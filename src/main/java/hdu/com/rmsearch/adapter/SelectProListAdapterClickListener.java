package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * All values are set once in the constructor, and every click passes those same views, row holder
 * and dialog.
 */
public final class SelectProListAdapterClickListener implements View.OnClickListener {
    private final SelectProListAdapter f$0;
    private final int f$1;
    private final EditText f$2;
    private final EditText f$3;
    private final TextView f$4;
    private final EditText f$5;
    private final SelectProListAdapter.RecyclerViewHolder f$6;
    private final EditText f$7;
    private final EditText f$8;
    private final AlertDialog f$9;

    public SelectProListAdapterClickListener(SelectProListAdapter selectProListAdapter, int i, EditText editText, EditText editText2, TextView textView, EditText editText3, SelectProListAdapter.RecyclerViewHolder recyclerViewHolder, EditText editText4, EditText editText5, AlertDialog alertDialog) {
        this.f$0 = selectProListAdapter;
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
        // Order must match the target method's parameters, with the view last. Five arguments
        // share the EditText type, so a swap would still compile.
        this.f$0._lambda$null$2$SelectProListAdapter(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, view);
    }
}
