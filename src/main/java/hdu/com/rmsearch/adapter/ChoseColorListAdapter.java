/*
 * Lists colour entries by their csName and hands a tapped one back to ColorLibraryActivity. A tap
 * packs the row's csId and csName into a Bundle, sends it through the activity's handler with what
 * set to 4, and then calls the activity's closeCusPop. The adapter is typed to that activity
 * because it reaches its handler field and closeCusPop method directly.
 */
package hdu.com.rmsearch.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorLibraryActivity;

import java.util.List;
import java.util.Map;

public class ChoseColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ColorLibraryActivity mContext;
    private List<Map<String, Object>> data;


    public ChoseColorListAdapter(ColorLibraryActivity mContext, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chosecolor_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;

        // Each map needs non-null csName and csId values; a missing one throws
        // NullPointerException on bind or on tap.
        h.colorName.setText(data.get(position).get("csName").toString());
        h.itemView.setOnClickListener((view) -> {
            // 把选中的颜色发给颜色库页面
            Message message = new Message();
            Bundle bundle = new Bundle();
            // Both values are sent as strings, even if the map holds csId as a number.
            bundle.putString("csId", data.get(position).get("csId").toString());
            bundle.putString("csName", data.get(position).get("csName").toString());
            message.setData(bundle);
            // The activity's handler tells messages apart by what, so this value and the handler's
            // matching case must change together.
            message.what = 4;
            mContext.handler.sendMessage(message);
            // sendMessage only queues the message; closeCusPop is called right away without
            // waiting for the handler to process the selection.
            mContext.closeCusPop();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the single colour-name TextView from chosecolor_list_item.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView colorName;

        RecyclerViewHolder(View view) {
            super(view);
            colorName = (TextView) view.findViewById(R.id.colorName);
        }
    }
}
