/*
 * Shows résumé summaries in a RecyclerView and, on tap, opens one of two detail screens with the
 * résumé id, or the login screen when no token is stored. The type string passed to the
 * constructor picks the screen. "1" selects JobManageCVListDetailActivity, and any other value
 * selects JobTalentMarketListDetailActivity. Each row's map values are read through toString(), so
 * every key used must be present and non-null.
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
import hdu.com.rmsearch.activity.JobManageCVListDetailActivity;
import hdu.com.rmsearch.activity.JobTalentMarketListDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;

import java.util.List;
import java.util.Map;

public class TalentMarketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Map<String,Object>> mDataList;
    private Context mContext;
    /**
     * This field is overwritten with the stored token on every tap, so it holds whatever was read
     * last. Binding never reads it.
     */
    private String token="";
    /**
     * Must be non-null before any row is tapped, because the click handler calls equals on it.
     */
    public String type;
    public TalentMarketListAdapter(Context mContext,List<Map<String, Object>> mDataList,String type) {
        this.mDataList = mDataList;
        this.mContext = mContext;
        this.type = type;
        System.out.println("data"+mDataList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder myHolder = (RecyclerViewHolder) holder;
        // topDegree must be empty or an integer string. An empty value shows "未填写"; anything else
        // is parsed and passed to Constant.changeDegree, and a non-integer makes parseInt throw.
        String degree = !mDataList.get(position).get("topDegree").toString().equals("") ? Constant.changeDegree(Integer.parseInt(mDataList.get(position).get("topDegree").toString())) : "未填写" ;
        // workAge gets a "年" suffix, so "3" becomes "3年", while an empty value shows "无".
        String workExperience = mDataList.get(position).get("workAge").toString().equals("") ? "无" : mDataList.get(position).get("workAge").toString() + "年";

        myHolder.jobName.setText(mDataList.get(position).get("position").toString()); //工作标题渲染
        // Joins experience, degree and salary with " | ". For example, with degree label X and
        // salary "8000", the line reads "3年 | X | 8000".
        myHolder.text.setText(workExperience + " | " + degree + " | " + mDataList.get(position).get("salary").toString()); //工作经历 教育经历 渲染
        myHolder.userName.setText(mDataList.get(position).get("name").toString()); //用户名字 渲染
        myHolder.phone.setText(mDataList.get(position).get("phone").toString()); //手机号 渲染

        myHolder.itemView.setOnClickListener(v -> {
            MySharedPreferences.SpUtil spUtil = MySharedPreferences.SpUtil.getInstance(mContext);
            token = (String) spUtil.getData("token","");
            if (token !=null &&!token.equals("")) {
                // Only the target class differs between the two branches; both receive the same
                // resumeId string extra.
                Intent intent;
                if(type.equals("1")) {
                    intent = new Intent(mContext, JobManageCVListDetailActivity.class);

                }
                else {
                    intent = new Intent(mContext, JobTalentMarketListDetailActivity.class);
                }
                    System.out.println("adapter==="+mDataList.get(position).get("resumeId").toString());
                    //传用户简历id   根据简历id查询用户信息

                    intent.putExtra("resumeId",mDataList.get(position).get("resumeId").toString());
                    mContext.startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, LoginActivity.class);   //跳到登录页面
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
    /**
     * Caches the row's five views once per inflated row.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        public TextView jobName;
        public TextView text;
        public TextView userName;
        public TextView tv_state;
        public  TextView phone;
        RecyclerViewHolder(View view){
            super(view);
            jobName = view.findViewById(R.id.positionName);
            text = view.findViewById(R.id.text);
            userName = view.findViewById(R.id.userName);
            tv_state = view.findViewById(R.id.state);
            phone = view.findViewById(R.id.phone);
        }
    }
}
