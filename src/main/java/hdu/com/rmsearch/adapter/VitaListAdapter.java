/*
 * Lists resumes, one row per map. A row shows the position, a summary line of work years, top
 * degree and salary, the candidate's name and phone, and a public or not-public badge. Tapping a
 * row reads the stored login token at that moment. Without a token it opens LoginActivity;
 * otherwise it opens JobCVListDetailActivity with the row's resumeId. changeString turns the
 * numeric degree code into the label used in the summary.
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
import hdu.com.rmsearch.activity.JobCVListDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.util.List;
import java.util.Map;

public class VitaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Map<String, Object>> mDataList;
    public String type;
    /**
     * Holds the last token read by a row click; it is refreshed on every tap, not at construction.
     */
    private String token = "";

    public VitaListAdapter(Context context, List<Map<String, Object>> data) {
        this.mDataList = data;
        this.mContext = context;
        System.out.println("data" + data);
    }

    //自定义RecyclerViewHolder继承ViewHolder
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView jobName;
        public TextView text;
        public TextView userName;
        public TextView tv_state;
        public TextView phone;

        RecyclerViewHolder(View view) {
            super(view);
            jobName = view.findViewById(R.id.positionName);
            text = view.findViewById(R.id.text);
            userName = view.findViewById(R.id.userName);
            tv_state = view.findViewById(R.id.state);
            phone = view.findViewById(R.id.phone);
        }
    }

    //创建视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vita_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    //赋值
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;
        // An empty topDegree shows a "not filled in" label; otherwise the value must parse as an
        // integer (a non-numeric string throws NumberFormatException), e.g. "6" maps through
        // changeString to 本科.
        String topDegree = mDataList.get(position).get("topDegree").toString().equals("") ? "未填写" : changeString(Integer.parseInt(mDataList.get(position).get("topDegree").toString()));
        // An empty workAge shows a "none" label; otherwise the year suffix is appended, e.g. "3"
        // becomes "3年".
        String workAge = mDataList.get(position).get("workAge").toString().equals("") ? "无" : mDataList.get(position).get("workAge").toString() + "年";

        h.jobName.setText(mDataList.get(position).get("position").toString());
        // Example: workAge "3", topDegree "6" and salary "8000" give "3年 | 本科 | 8000".
        h.text.setText(workAge + " | " + topDegree + " | " + mDataList.get(position).get("salary").toString());
        h.userName.setText(mDataList.get(position).get("name").toString() + " · ");
        h.phone.setText(mDataList.get(position).get("phone").toString());

        // Only the exact flag "S" marks the resume not public with the bg_close badge; any other
        // value, including an empty one, shows it as public.
        if (mDataList.get(position).get("deleteFlag").toString().equals("S")) {
            h.tv_state.setText("未公开");
            h.tv_state.setBackground(mContext.getResources().getDrawable(R.drawable.bg_close));
        } else {
            h.tv_state.setText("公开中");
            h.tv_state.setBackground(mContext.getResources().getDrawable(R.drawable.bg_open));
        }

        h.itemView.setOnClickListener(v -> {
            // Reading preferences at click time means a login or logout after the list was bound
            // takes effect without rebinding.
            token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (null == token || token.equals("")) {
                // 未登录
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                // 已登录
                Intent intent = new Intent(mContext, JobCVListDetailActivity.class);
                intent.putExtra("resumeId", mDataList.get(position).get("resumeId").toString());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Maps degree codes 1 to 8 to labels from primary school up to doctorate; any other code
     * returns an empty string, which leaves a blank slot in the summary line.
     */
    public String changeString(int degree) {
        String s = "";
        switch (degree) {
            case 1:
                s = "小学";
                break;
            case 2:
                s = "初中";
                break;
            case 3:
                s = "高中";
                break;
            case 4:
                s = "中专";
                break;
            case 5:
                s = "大专";
                break;
            case 6:
                s = "本科";
                break;
            case 7:
                s = "硕士";
                break;
            case 8:
                s = "博士";
                break;
        }
        return s;
    }
}
