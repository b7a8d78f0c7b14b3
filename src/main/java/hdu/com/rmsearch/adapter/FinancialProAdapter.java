/*
 * Binds a list of product maps to RecyclerView rows showing productName, the customerUseName value
 * and a signed stock change quantity. The adapter does no click handling and keeps no state
 * besides the list it receives.
 */
package hdu.com.rmsearch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class FinancialProAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Each map needs non-null productName, customerUseName, stockChangeNumber and stockChangeType
     * values.
     */
    private List<Map<String,Object>> data;
    public FinancialProAdapter(List<Map<String, Object>> data) {
        this.data = data;
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView proName;
        TextView customerUseName;
        TextView stockChangeNumber;
        RecyclerViewHolder(View view) {
            super(view);
            proName = view.findViewById(R.id.proName);
            customerUseName = view.findViewById(R.id.customerUseName);
            stockChangeNumber = view.findViewById(R.id.tv_stockChangeNumber);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.financial_pro_list_item, viewGroup, false);
        FinancialProAdapter.RecyclerViewHolder mHolder = new FinancialProAdapter.RecyclerViewHolder(v);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int p) {
        FinancialProAdapter.RecyclerViewHolder holder= (FinancialProAdapter.RecyclerViewHolder) viewHolder;
        final int position = p;
        holder.proName.setText(data.get(position).get("productName").toString());
        holder.customerUseName.setText(data.get(position).get("customerUseName").toString());
        // An empty stockChangeNumber skips setting the quantity text. Any other value must parse
        // as a number.
        if(!data.get(position).get("stockChangeNumber").toString().equals("")){
            BigDecimal bigDecimal = new BigDecimal(data.get(position).get("stockChangeNumber").toString());
            // The quantity is rounded half up to two decimals and appended after the type prefix.
            // For example, "+" and 3.005 give "+3.01".
            holder.stockChangeNumber.setText(data.get(position).get("stockChangeType").toString()+ bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
