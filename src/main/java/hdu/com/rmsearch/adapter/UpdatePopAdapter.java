/*
 * Shows a checkable list of named entries. Each checkbox change is written back into that entry's
 * map under "check", as the string "true" or "false". Because the list is kept by reference, the
 * caller's own maps carry the selection once the user toggles items.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;

import java.util.List;
import java.util.Map;

public class UpdatePopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Map<String,Object>> data;
    private Context context;
    public UpdatePopAdapter(Context context , List<Map<String,Object>> data){
        this.data =  data;
        this.context = context;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gy_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder myHolder = (RecyclerViewHolder)holder;
        myHolder.typeName.setText(data.get(position).get("name").toString());
        // Detaching the old listener first matters for recycled holders. Otherwise setChecked
        // below would fire the previous row's listener and overwrite that row's "check" value.
        myHolder.checkBox.setOnCheckedChangeListener(null);
        // Only the String "true" counts as checked. Any other value, including a Boolean true,
        // shows as unchecked, and a missing key throws.
        if(data.get(position).get("check").equals("true")){
            myHolder.checkBox.setChecked(true);
        }else{
            myHolder.checkBox.setChecked(false);
        }
        // The new listener writes to the entry at this bind's position.
        myHolder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                data.get(position).put("check","true");
            }else{
                data.get(position).put("check","false");
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        TextView typeName;
        CheckBox checkBox;
        RecyclerViewHolder(View view){
            super(view);
            typeName = view.findViewById(R.id.typeName);
            checkBox = view.findViewById(R.id.ck);
        }
    }
}
