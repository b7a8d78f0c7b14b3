/*
 * Binds each string of data to one atr_pop_list_row. A tap on a row wraps that same string in a
 * new Message for the activity's handler, then closes the popup. The list passed in is kept by
 * reference, so the caller's changes show up after a notify.
 */
package hdu.com.rmsearch.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddProductActivity;

import java.util.List;

/**
 * Attribute choices of ProAtrPopWindow. A tap hands the chosen text to AddProductActivity's
 * handler (case 6, bundle key "name") and closes the popup.
 */
public class ProAtrPopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as the concrete activity because the row taps need its handler and closePop().
     */
    private AddProductActivity mContext;
    private List<String> data;

    public ProAtrPopListAdapter(AddProductActivity context, List<String> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.atr_pop_list_row, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        viewHolder.name.setText(data.get(position));
        // The listener uses the position captured at bind time, and a new Message is built for
        // each tap.
        viewHolder.itemView.setOnClickListener(v -> {
            Message message = new Message();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putString("name", data.get(position));
            message.setData(bundle);
            // The message is only queued, so the handler applies the choice on the main looper
            // after closePop() has already run.
            mContext.handler.sendMessage(message);
            mContext.closePop();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        RecyclerViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_atr_name);
        }
    }
}
