/*
 * Lists the education entries of a CV and sends a tap to one of two edit screens. Each entry is a
 * map with schoolName, degree, intakeDate, graduateDate and speciality. Binding converts a numeric
 * degree code to text through Constant.changeDegree and hides the speciality row when that value
 * is empty. The activity string given to the constructor picks the target: JobUpdateCVActivity
 * opens EditEducationActivity2 and any other value opens EditEducationActivity. Both screens
 * receive only the row position, as a String in the extra "pos".
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.EditEducationActivity;
import hdu.com.rmsearch.activity.EditEducationActivity2;
import hdu.com.rmsearch.utils.Constant;

import java.util.List;
import java.util.Map;

/**
 * 个人简历--教育经历列表适配器
 */
public class EducationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<Map<String, Object>> data;
    /**
     * Name of the hosting screen; the click handler compares it by exact string to choose the edit
     * screen, so it must not be null.
     */
    private String activity;


    public EducationListAdapter(Context mContext, List<Map<String, Object>> data, String activity) {
        this.data=data;
        this.mContext = mContext;
        this.activity=activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.education_list_item,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 将数据bind到ViewHolder中
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Stays empty when the stored degree is an empty string. Otherwise the value must parse as
        // an int: "3" gives whatever Constant.changeDegree maps 3 to, and non-numeric text throws
        // NumberFormatException.
        String degree="";
        if(!data.get(position).get("degree").toString().equals("")){
            degree= Constant.changeDegree(Integer.parseInt(data.get(position).get("degree").toString()));
        }

        // The view ids come from a job-style layout: tv_company_Name gets the school, tv_post_name
        // the degree and tv_salary the speciality.
        recyclerViewHolder.tv_company_Name.setText(data.get(position).get("schoolName").toString());
        recyclerViewHolder.tv_post_name.setText(degree);
        recyclerViewHolder.tv_time.setText(data.get(position).get("intakeDate").toString());
        recyclerViewHolder.tv_time2.setText(data.get(position).get("graduateDate").toString());
        // Visibility is set in both branches because a recycled holder keeps the state left by the
        // previous row.
        if(data.get(position).get("speciality").toString().equals("")){
            recyclerViewHolder.ll_sp.setVisibility(View.GONE);
        }else{
            recyclerViewHolder.tv_salary.setText(data.get(position).get("speciality").toString());
            recyclerViewHolder.ll_sp.setVisibility(View.VISIBLE);
        }
        //监听item
        holder.itemView.setOnClickListener(v->{
            System.out.println("pos==="+position);
            // The position is captured when the row is bound and sent as text, e.g. the third row
            // sends "2".
            String pos=String.valueOf(position);
            //简历修改页面跳转
            if(activity.equals("JobUpdateCVActivity")){
                Intent intent=new Intent(mContext, EditEducationActivity2.class);
                intent.putExtra("pos",pos);
                mContext.startActivity(intent);
            }else{
                Intent intent=new Intent(mContext, EditEducationActivity.class);
                intent.putExtra("pos",pos);
                mContext.startActivity(intent);
            }

        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 内部类
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_post_name,tv_company_Name,tv_time,tv_time2,tv_salary;
        LinearLayout ll_sp;

        RecyclerViewHolder(View view) {
            super(view);
            tv_post_name = (TextView)view.findViewById(R.id.tv_post_name);
            tv_company_Name = (TextView)view.findViewById(R.id.tv_company_Name);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            tv_time2 = (TextView)view.findViewById(R.id.tv_time2);
            tv_salary = (TextView)view.findViewById(R.id.tv_salary);
            ll_sp = (LinearLayout) view.findViewById(R.id.ll_sp);
        }
    }
}
