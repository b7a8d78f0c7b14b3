/*
 * Lists résumé summaries in a RecyclerView, one per row map from the caller. Each row shows the
 * position sought, a line of work years, degree and salary, and the person's name. A tap opens
 * JobAsteriskCVListDetailActivity with the row's resumeId, or LoginActivity when no token is
 * stored.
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
import hdu.com.rmsearch.activity.JobAsteriskCVListDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;

import java.util.List;
import java.util.Map;

/**
 * 功能：简历列表适配器
 */

public class JobAsteriskCVListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> mDataList;
    private Context mContext;
    /**
     * Refreshed on each tap with the token read from shared preferences at that moment.
     */
    private String token = "";

    public JobAsteriskCVListAdapter(Context context, List<Map<String, Object>> mVacDataList) {
        this.mDataList = mVacDataList;
        this.mContext = context;
        System.out.println("data" + mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.asterisk_cv_list_item, parent, false);

        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;

        String highestEducation;
        // An empty topDegree shows 未填写. Otherwise it is parsed as an int and turned into text by
        // Constant.changeDegree, so a non-numeric value throws NumberFormatException.
        if (mDataList.get(position).get("topDegree").toString().equals("")) {
            highestEducation = "未填写";
        } else {
            highestEducation = Constant.changeDegree(Integer.parseInt(mDataList.get(position).get("topDegree").toString()));
        }
        String workingYear;
        // A workAge of 3 gives 3年, and an empty one gives 无.
        if (mDataList.get(position).get("workAge").toString().equals("")) {
            workingYear = "无";
        } else {
            workingYear = mDataList.get(position).get("workAge").toString() + "年";
        }
        viewHolder.jobName.setText(mDataList.get(position).get("position").toString());

        // With workAge 3, an empty topDegree and salary 10k, the line reads 3年 | 未填写 | 10k. The
        // salary is shown as given.
        viewHolder.text.setText(workingYear + " | " + highestEducation + " | " + mDataList.get(position).get("salary").toString());
        viewHolder.userName.setText(mDataList.get(position).get("name").toString());


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {    //给item加设监听
            @Override
            public void onClick(View v) {

                String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
                JobAsteriskCVListAdapter.this.token = token;
                // Only a null or empty token sends the user to login. Unlike the reply adapter,
                // the text null is treated as a token.
                if (token == null || token.equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {

                    Intent intent = new Intent(mContext, JobAsteriskCVListDetailActivity.class);
                    System.out.println("adapter===" + mDataList.get(position).get("resumeId").toString());
                    // resumeId is the only extra the detail screen receives.
                    intent.putExtra("resumeId", mDataList.get(position).get("resumeId").toString());
                    mContext.startActivity(intent);

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Finds the row's text views once per inflated item.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView jobName, text, userName, tv_state, phone;

        RecyclerViewHolder(View view) {
            super(view);
            jobName = (TextView) view.findViewById(R.id.positionName);
            text = (TextView) view.findViewById(R.id.text);

            userName = (TextView) view.findViewById(R.id.userName);
            tv_state = (TextView) view.findViewById(R.id.state);
        }
    }


}
