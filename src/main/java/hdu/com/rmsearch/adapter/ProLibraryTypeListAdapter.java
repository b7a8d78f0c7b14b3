/*
 * Shows product-library categories from maps, one row per category with its name. Every row except
 * the first also shows a description. The row whose position matches the integer saved in shared
 * preferences under "typeProLibraryId" gets a gray background. Taps are forwarded with the row
 * view and position to an optional OnItemOnClickListener.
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

/**
 * 产品库类型列表
 */
public class ProLibraryTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<Map<String, Object>> data;

    public ProLibraryTypeListAdapter(List<Map<String, Object>> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hometype_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerviewholder = (RecyclerViewHolder) holder;




        recyclerviewholder.typeName.setText(data.get(position).get("productTypeName").toString());
        // Row 0 never shows a description, so its map needs no "typeDescribe" entry. Every later
        // row must have one, since toString on a missing value throws.
        if (position==0){
            recyclerviewholder.typeName2.setVisibility(View.GONE);

        }else{
            recyclerviewholder.typeName2.setText(data.get(position).get("typeDescribe").toString());
            recyclerviewholder.typeName2.setVisibility(View.VISIBLE);

        }

        System.out.println("id==="+MySharedPreferences.SpUtil.getInstance(mContext).getData("typeProLibraryId","").toString());
        System.out.println("p==="+position);
        // The saved value must be an integer string; "2", for example, highlights the third row,
        // while an empty value fails in Integer.valueOf with NumberFormatException. Both branches
        // set the background so a reused row loses an old highlight.
        if (position==Integer.valueOf(MySharedPreferences.SpUtil.getInstance(mContext).getData("typeProLibraryId","").toString())) {
            System.out.println("pipsaddddddddddddd");
            recyclerviewholder.ll.setBackground(mContext.getResources().getDrawable(R.drawable.gray_item_10));
        }else{
            System.out.println("333333333333333333333");
            recyclerviewholder.ll.setBackground(mContext.getResources().getDrawable(R.color.white));
        }

        // The click handler is attached only when a listener is already set, so rows bound before
        // setOnItemClickListener get none until they are bound again. The position passed is the
        // one from this bind.
        if (mOnItemOnClickListener != null) {
            recyclerviewholder.itemView.setOnClickListener(v -> {
                mOnItemOnClickListener.onItemOnClick(recyclerviewholder.itemView, position);
            });
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemOnClickListener listener) {
        mOnItemOnClickListener = listener;
    }

    /**
     * One listener shared by all rows; it stays null until setOnItemClickListener is called.
     */
    private OnItemOnClickListener mOnItemOnClickListener;

    /**
     * 自定义RecyclerView的Item的onClick接口
     */
    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView typeName;
        TextView typeName2;
        LinearLayout ll;


        /**
         * 自定义的构造函数
         *
         * @param view
         */
        RecyclerViewHolder(View view) {
            super(view);

           typeName=view.findViewById(R.id.typeName);
           typeName2=view.findViewById(R.id.typeName2);
           ll=view.findViewById(R.id.ll);

        }
    }
}
