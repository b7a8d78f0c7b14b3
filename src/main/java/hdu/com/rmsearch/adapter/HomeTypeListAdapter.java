/*
 * Binds product type maps to the rows of a home type list. The description is hidden on the first
 * row, and the row whose index equals the integer stored under typeHomeId is highlighted. Clicks
 * are forwarded with the row position to a listener registered through setOnItemClickListener;
 * when none is set, bind attaches no click handler.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.util.List;
import java.util.Map;

public class HomeTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Map<String,Object>> data;
    private Context mContext;
    private HomeTypeListAdapter.OnItemOnClickListener mOnItemOnClickListener;

    public HomeTypeListAdapter(List<Map<String,Object>> dataList , Context context) {
        this.data = dataList;
        this.mContext = context;
    }

    /**
     * Set this before binding, because the listener is attached only to rows bound while it is
     * non-null.
     */
    public void setOnItemClickListener(HomeTypeListAdapter.OnItemOnClickListener listener){
        this.mOnItemOnClickListener = listener;
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        TextView typeName;
        TextView typeName2;
        RecyclerViewHolder(View view) {
            super(view);
            typeName = view.findViewById(R.id.typeName);
            typeName2 = view.findViewById(R.id.typeName2);
            ll = view.findViewById(R.id.ll);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hometype_list_item, parent, false);
        RecyclerViewHolder mHolder = new RecyclerViewHolder(v);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        final int position = p;
        viewHolder.typeName.setText(data.get(position).get("productTypeName").toString());
        // The first row hides typeDescribe, and other rows show it. Both branches set visibility
        // because holders are reused.
        if(position == 0){
            viewHolder.typeName2.setVisibility(View.GONE);
        }else{
            viewHolder.typeName2.setText(data.get(position).get("typeDescribe").toString());
            viewHolder.typeName2.setVisibility(View.VISIBLE);
        }
        // typeHomeId must hold an integer string, because the empty default makes Integer.valueOf
        // throw NumberFormatException. The value is matched against the row index, so a stored "0"
        // highlights the first row.
        int typeId = Integer.valueOf(MySharedPreferences.SpUtil.getInstance(mContext).getData("typeHomeId", "").toString());
        if (position == typeId ) {
            // The background is set in both branches so a recycled row never keeps the highlight
            // of its previous position.
            viewHolder.ll.setBackground(mContext.getResources().getDrawable(R.drawable.gray_item_10));
        } else {
            viewHolder.ll.setBackground(mContext.getResources().getDrawable(R.color.white));
        }
        if(mOnItemOnClickListener!=null){
            // The position is captured at bind time and passed through unchanged to the listener.
            viewHolder.itemView.setOnClickListener(view -> mOnItemOnClickListener.onItemOnClick(viewHolder.itemView, position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }
}
