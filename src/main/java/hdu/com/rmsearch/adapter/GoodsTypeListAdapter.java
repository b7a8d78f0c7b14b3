/*
 * Binds product type maps to the rows of a type picker in ColorSearchActivity. The row whose index
 * matches a stored selected index gets the gray background; which preference key holds that index
 * depends on the activity string passed in. Tapping a row sends the activity's handler a message
 * with what 4 carrying the type id and name, then calls closeGoodsTypePop.
 */
package hdu.com.rmsearch.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorSearchActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.util.List;
import java.util.Map;

public class GoodsTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Map<String,Object>> data;
    private ColorSearchActivity mContext;
    /**
     * Compared with "ProductLibraryActivity" to choose between the typeProLibraryId and typeHomeId
     * preference keys.
     */
    private String activity;
    public GoodsTypeListAdapter(ColorSearchActivity mContext, List<Map<String,Object>> dataList,String activity) {
        this.data = dataList;
        this.mContext = mContext;
        this.activity = activity;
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.goodstype_list_item, parent, false);
        RecyclerViewHolder mHolder = new RecyclerViewHolder(v);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        final int position = p;
        viewHolder.typeName.setText(data.get(position).get("productTypeName").toString());
        // Row 0 hides the description line, and every other row shows typeDescribe. Both branches
        // set visibility because holders are recycled between positions.
        if(position == 0){
            viewHolder.typeName2.setVisibility(View.GONE);
        }else{
            viewHolder.typeName2.setText(data.get(position).get("typeDescribe").toString());
            viewHolder.typeName2.setVisibility(View.VISIBLE);
        }
        // Precondition: the chosen preference must hold an integer string. Integer.valueOf throws
        // NumberFormatException on the empty default.
        int typeId=0;
        if(activity.equals("ProductLibraryActivity")){
            typeId = Integer.valueOf(MySharedPreferences.SpUtil.getInstance(mContext).getData("typeProLibraryId", "").toString());
        }else{
            typeId = Integer.valueOf(MySharedPreferences.SpUtil.getInstance(mContext).getData("typeHomeId", "").toString());
        }
        // The stored value is compared with the row index, not with productTypeId, so the
        // highlight follows list order. For example, a stored "2" highlights the third row.
        if (position == typeId ) {
            viewHolder.ll.setBackground(mContext.getResources().getDrawable(R.drawable.gray_item_10));
        } else {
            viewHolder.ll.setBackground(mContext.getResources().getDrawable(R.color.white));
        }
        viewHolder.itemView.setOnClickListener(view -> {
            // The id and name travel as strings in a Bundle. The what value 4 tags the message for
            // the receiving handler.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("productTypeId",data.get(position).get("productTypeId").toString());
            bundle.putString("productTypeName",data.get(position).get("productTypeName").toString());
            message.setData(bundle);
            message.what = 4;
            mContext.handler.sendMessage(message);
            // The popup is closed after the message has been sent to the handler.
            mContext.closeGoodsTypePop();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
