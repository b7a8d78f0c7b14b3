/*
 * Lists tutorial groups by their vtGroupName, one row per map, and opens
 * UsingTutorialsDetailActivity for a tapped row. The tap passes the row's vtGroupId and
 * vtGroupName as string extras, so the detail screen receives both the group's key and its title.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.UsingTutorialsActivity;
import hdu.com.rmsearch.activity.UsingTutorialsDetailActivity;

import java.util.List;
import java.util.Map;

public class UsingTutorialsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private UsingTutorialsActivity mContext;
    private List<Map<String, Object>> data;

    public UsingTutorialsListAdapter(UsingTutorialsActivity context, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = context;
    }

    //自定义RecyclerViewHolder继承ViewHolder
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        RecyclerViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    //创建视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.using_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    //赋值
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;
        // Each row map needs non-null vtGroupName and vtGroupId values; toString on a missing key
        // throws a NullPointerException.
        h.name.setText(data.get(position).get("vtGroupName").toString());

        // Both extras are converted with toString whatever type the map holds, so the receiving
        // screen reads them as strings.
        h.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, UsingTutorialsDetailActivity.class);
            intent.putExtra("vtGroupId", data.get(position).get("vtGroupId").toString());
            intent.putExtra("vtGroupName", data.get(position).get("vtGroupName").toString());
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
