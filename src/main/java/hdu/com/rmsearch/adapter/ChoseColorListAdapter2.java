/*
 * Lists colour entries by csName and passes taps to a listener supplied from outside instead of to
 * a fixed activity. The caller registers an OnItemOnClickListener, and each row bound while one is
 * set forwards its view and position to it.
 */
package hdu.com.rmsearch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;

import java.util.List;
import java.util.Map;

public class ChoseColorListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> data;


    public ChoseColorListAdapter2(List<Map<String, Object>> data) {
        this.data = data;
    }
    /**
     * The callback receives the tapped row view and its position but no map, so the receiver must
     * look the entry up in its own data by that index.
     */
    public interface OnItemOnClickListener {
        void onItemOnClick(View v, int pos);
    }

    private ChoseColorListAdapter2.OnItemOnClickListener mOnItemOnClickListener;

    /**
     * Binding checks this field, so only rows bound after this call get a click handler; set it
     * before the adapter is attached so every row is bound with it.
     */
    public void setOnItemClickListener(ChoseColorListAdapter2.OnItemOnClickListener mOnItemOnClickListener) {
        this.mOnItemOnClickListener = mOnItemOnClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chosecolor_list_item2, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;

        // Each map must hold a non-null csName, or binding throws NullPointerException.
        h.colorName.setText(data.get(position).get("csName").toString());
        // When no listener has been set, this bind attaches no click handler to the row.
        if( mOnItemOnClickListener != null){
            h.itemView.setOnClickListener((view) -> {
                mOnItemOnClickListener.onItemOnClick(h.itemView, position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView colorName;

        RecyclerViewHolder(View view) {
            super(view);
            colorName = (TextView) view.findViewById(R.id.colorName);
        }
    }
}
