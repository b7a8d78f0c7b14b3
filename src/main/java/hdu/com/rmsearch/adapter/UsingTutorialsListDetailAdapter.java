/*
 * Lists the entries of one tutorial group by vtDetailsName and plays the tapped one. The entry's
 * vtDetailsUrl goes to PlayMovieActivity under the "path" extra. The context is a plain Context,
 * not a specific activity type, so any screen that can start activities can host this list.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.PlayMovieActivity;

import java.util.List;
import java.util.Map;

public class UsingTutorialsListDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Map<String, Object>> data;

    public UsingTutorialsListDetailAdapter(Context context, List<Map<String, Object>> data) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.using_list_detail_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    //赋值
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;
        // vtDetailsName and vtDetailsUrl must be present and non-null in every row map, as
        // toString is called on them directly.
        h.name.setText(data.get(position).get("vtDetailsName").toString());

        h.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PlayMovieActivity.class);
            // Only "path" is sent here, whereas the play button in VideoSelAdapter also sends a
            // "type" extra of "1".
            intent.putExtra("path", data.get(position).get("vtDetailsUrl").toString());
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
