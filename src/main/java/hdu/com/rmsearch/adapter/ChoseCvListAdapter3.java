/*
 * Lists résumés as rows of position, name with a dot separator, and contact value, inside
 * JobDeliveryPositionListDetailActivity. A tap sends the row's resumeId as a string through that
 * activity's handler with what set to 3. It calls nothing else on the activity. Apart from the
 * activity type, it binds and handles taps exactly as the other two résumé adapters do.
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
import hdu.com.rmsearch.activity.JobDeliveryPositionListDetailActivity;

import java.util.List;
import java.util.Map;

public class ChoseCvListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private JobDeliveryPositionListDetailActivity mContext;
    private List<Map<String, Object>> mDataList;

    public ChoseCvListAdapter3(JobDeliveryPositionListDetailActivity mContext, List<Map<String, Object>> data) {
        mDataList = data;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chosecv_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;
        // position, name and contactValue must each be present and non-null, or binding throws
        // NullPointerException.
        h.jobName.setText(mDataList.get(position).get("position").toString());
        // Appending " · " here means a name "Zhao" shows as "Zhao · ", and an empty name still
        // leaves " · " on screen.
        h.userName.setText(mDataList.get(position).get("name").toString() + " · ");
        h.phone.setText(mDataList.get(position).get("contactValue").toString());

        h.itemView.setOnClickListener((view) -> {
            Message message = new Message();
            Bundle bundle = new Bundle();
            // The id goes as a String through toString, whatever type the map stores.
            bundle.putString("resumeId", mDataList.get(position).get("resumeId").toString());
            message.setData(bundle);
            // 3 is the what code JobDeliveryPositionListDetailActivity's handler must match to
            // receive the résumé id.
            message.what = 3;
            mContext.handler.sendMessage(message);
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in, which is held by reference rather than copied.
        return mDataList.size();
    }

    /**
     * Holds the position, name and phone TextViews of chosecv_list_item, found once when the row
     * is inflated.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView jobName;
        public TextView userName;
        public TextView phone;

        RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            jobName = (TextView) itemView.findViewById(R.id.positionName);
            userName = (TextView) itemView.findViewById(R.id.userName);
            phone = (TextView) itemView.findViewById(R.id.phone);
        }
    }


}
