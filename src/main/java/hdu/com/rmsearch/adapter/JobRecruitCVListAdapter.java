/*
 * Lists job postings in a RecyclerView, one row per map, with the title, salary, creation date,
 * received-resume count and a status badge. The badge is chosen from the deleteFlag value, and
 * "S", "N", an empty string and any other value each get their own text or visibility. Tapping a
 * row reads the saved login token at that moment. With a token it opens the resume list for that
 * posting's postId, and otherwise it opens the login screen.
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
import hdu.com.rmsearch.activity.JobManageCVListActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

//用户管理-简历管理页 按职位分类的 RecyclerView Adapter

public class JobRecruitCVListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String type;

    private Context mContext;
    private List<Map<String, Object>> mDataList;

    private String token = "";

    public JobRecruitCVListAdapter(Context context, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mContext = context;
        System.out.println("data" + mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_recruit_cv_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        RecyclerViewHolder hold = ((RecyclerViewHolder) holder);//招聘岗位

        hold.jobName.setText(mDataList.get(position).get("position").toString());               //设置职位名称
        hold.salary.setText(mDataList.get(position).get("salary").toString());                  //设置薪资
        hold.createDate.setText(mDataList.get(position).get("createDate").toString());          //设置创建日期

        // resumeCount is placed between two fixed strings, so a count of 3 shows as "查看3份已投递简历".
        hold.count.setText("查看" + mDataList.get(position).get("resumeCount").toString() + "份已投递简历");   //设置已投递的简历数

        //设置过期标签
        hold.date.setVisibility(View.VISIBLE);
        // The badge is made visible just before this check because the empty-flag branch hides it
        // and holders are reused. The branches test the same flag, so only one of them applies.
        if (mDataList.get(position).get("deleteFlag").toString().equals("S")){
            hold.date.setText("未发布");
            hold.date.setBackground(mContext.getResources().getDrawable(R.mipmap.weifabu));
        } else if (mDataList.get(position).get("deleteFlag").toString().equals("N")){
            // expirationDate is parsed with a yyyy-MM-dd pattern and then formatted back with the
            // same pattern. A value with a time after the date therefore keeps only its date part,
            // since parse stops once the pattern is matched.
            String dateTime = mDataList.get(position).get("expirationDate").toString();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf1.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String str = sdf2.format(date );

            System.out.println(str);

            // The badge text is the formatted date followed by "过期".
            hold.date.setText(str + "过期");
            hold.date.setBackground(mContext.getResources().getDrawable(R.mipmap.daoqi));
        } else if (mDataList.get(position).get("deleteFlag").toString().equals("")){
            // INVISIBLE rather than GONE keeps the badge's space in the row layout.
            hold.date.setVisibility(View.INVISIBLE);
        }else {
            // Any flag other than "S", "N" or an empty string lands here and shows the expired
            // badge.
            hold.date.setText("已过期");
            hold.date.setBackground(mContext.getResources().getDrawable(R.mipmap.guoqi));
        }

        hold.itemView.setOnClickListener(view -> {
            // The token is read on each tap rather than at bind time, so a login made after the
            // list was shown takes effect. A null or empty token sends the user to the login
            // screen instead.
            token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token != null && !token.equals("")) {
                Intent intent = new Intent(mContext, JobManageCVListActivity.class);
                // The position captured at bind time selects the row, and its postId key must be
                // present because toString is called on it.
                intent.putExtra("postId", mDataList.get(position).get("postId").toString());

                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView jobName;
        public TextView date;
        public TextView createDate;
        public TextView salary;
        public TextView count;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            jobName = itemView.findViewById(R.id.text1);
            date = itemView.findViewById(R.id.date);
            createDate = itemView.findViewById(R.id.createDate);
            salary = itemView.findViewById(R.id.salary);
            count = itemView.findViewById(R.id.count);
        }
    }



}
