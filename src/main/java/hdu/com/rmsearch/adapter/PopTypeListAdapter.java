/*
 * Renders a list of type names as tappable rows and highlights one selected row. Each row's text
 * comes from the "productTypeName" entry of its map. The row whose index equals the stored
 * selection index gets a blue rounded background, and every other row gets white. Taps are passed,
 * with the row index, to a listener registered before binding. The adapter never moves the
 * selection or notifies on its own; a caller must call set and then have the rows rebound.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.MyApplication;
import hdu.com.rmsearch.R;

import java.util.List;
import java.util.Map;

public class PopTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> data;
    private OnItemOnClickListener mOnItemOnClickListener;
    private Context context;
    /**
     * Index of the highlighted row. A value outside 0..size-1, such as -1, leaves every row white.
     */
    private int po;
    private String type;

    public PopTypeListAdapter(String type,int po,List<Map<String, Object>> data) {
        this.data = data;
        this.po=po;
        this.type=type;
    }
    public void setOnItemClickListener(OnItemOnClickListener mOnItemOnClickListener) {
        this.mOnItemOnClickListener = mOnItemOnClickListener;
    }

    /**
     * Only stores the new index, so rows already on screen keep their old background until the
     * caller triggers a rebind, for example with notifyDataSetChanged.
     */
    public void set(int pos) {
        po=pos;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poptype_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Every map must contain "productTypeName", because calling toString on a missing entry
        // throws NullPointerException.
        recyclerViewHolder.typeName.setText(data.get(position).get("productTypeName").toString());
        // The text colour and the background are both set on every bind because recycled rows
        // would otherwise keep the other state.
        recyclerViewHolder.typeName.setTextColor(MyApplication.context.getResources().getColor(R.color.black));
        if (po==position){
            System.out.println("选中==========="+ po);
            System.out.println("position==========="+ position);
           recyclerViewHolder.typeName.setBackground(MyApplication.context.getResources().getDrawable(R.drawable.blue_item_15));
        }
        else {
            System.out.println("未选中==========="+ position);
            recyclerViewHolder.typeName.setBackground(MyApplication.context.getResources().getDrawable(R.color.white));
        }
        //点击事件
        if (mOnItemOnClickListener != null) {
            recyclerViewHolder.itemView.setOnClickListener(view -> mOnItemOnClickListener.onItemOnClick(recyclerViewHolder.itemView, position));
        }
    }

    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView typeName;
        RecyclerViewHolder(View view) {
            super(view);
            typeName = view.findViewById(R.id.typeName);
        }

    }
}
