/*
 * Shows job posts as rows of position name and salary, taken from a list of maps passed in at
 * construction. RecyclerView inflates each row from check_post_list_item, binds the two text
 * fields by position, and attaches a click listener. The listener reads the saved token only when
 * the row is tapped. An empty or null token opens LoginActivity; otherwise
 * CheckPostListDetailActivity opens with the row's postId as a string extra.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.CheckPostListDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.util.List;
import java.util.Map;

public class CheckAllPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list are what the next
     * bind and getItemCount see.
     */
    private List<Map<String, Object>> mDataList;
    private Context mContext;
    /**
     * Overwritten on every row tap with the stored value, so it holds the last token read, not the
     * state at bind time.
     */
    private String token = "";
    public String type;

    public CheckAllPostsAdapter(Context mContext, List<Map<String, Object>> data) {
        mDataList = data;
        this.mContext = mContext;
        System.out.println("data" + mDataList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_post_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;
        // Each map needs non-null "position" and "salary" values; toString on a missing key throws
        // NullPointerException while the row is bound.
        h.jobName.setText(mDataList.get(position).get("position").toString());
        h.salary.setText(mDataList.get(position).get("salary").toString());

        h.itemView.setOnClickListener((view) -> {
            //判断登陆状态
            token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            // Both null and the empty string count as not logged in and send the user to the login
            // screen instead of the detail page.
            if (token == null || token.equals("")) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                // 将postId传递到详情页
                Intent intent = new Intent(mContext, CheckPostListDetailActivity.class);
                // postId is turned into a string whatever type the map stores, so it travels as a
                // String extra.
                intent.putExtra("postId", mDataList.get(position).get("postId").toString());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Finds the two TextViews once per inflated row, so each bind only has to set text.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView jobName;
        public TextView salary;

        RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            jobName = (TextView) itemView.findViewById(R.id.text1);
            salary = (TextView) itemView.findViewById(R.id.tv_salary);
        }
    }


}
