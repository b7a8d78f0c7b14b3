/*
 * Lists integer type codes as text labels in a RecyclerView, one row per code. Each bind adds 1 to
 * the stored code before passing it to Constant.changeString, so a stored 0 is shown with the
 * label for 1.
 */
package hdu.com.rmsearch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.SupplyPostListActivity;
import hdu.com.rmsearch.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class SelectTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This empty list is replaced by the constructor argument, which is then kept by reference.
     */
    private List<Integer> typeList = new ArrayList<>();
    private SupplyPostListActivity mContext;

    public SelectTypeListAdapter(SupplyPostListActivity mContext, List<Integer> typeList) {
            this.typeList = typeList;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.protype, parent, false);
            RecyclerViewHolder holder = new RecyclerViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecyclerViewHolder myHolder = (RecyclerViewHolder) holder;
            // The addition happens inside the call, so for a stored 2 changeString receives 3. The
            // trailing +"" turns the result into text.
            myHolder.typeName.setText(Constant.changeString(typeList.get(position)+1)+"");
        }

    @Override
    public int getItemCount() {
            return typeList.size();
        }

        /**
         * Holds the single label view, found once per inflated row.
         */
        private class RecyclerViewHolder extends RecyclerView.ViewHolder {
            TextView typeName;

            RecyclerViewHolder(View view) {
                super(view);
                typeName = view.findViewById(R.id.tv_type);
            }
        }
}
