/*
 * Lists job postings with position, salary, creation date and a status badge set by deleteFlag.
 * "S" shows 未发布, "N" shows the expiration date followed by 过期, an empty flag hides the badge while
 * keeping its space, and any other value shows 已过期, each with its own background. A tap first
 * reads the login token from MySharedPreferences. Without a token the user is sent to
 * LoginActivity; otherwise the posting's postId opens EnterpriseRecruitListDetailActivity.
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
import hdu.com.rmsearch.activity.EnterpriseRecruitListDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 职位管理--招聘--招聘列表适配器
 */
public class EnterpriseRecruitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<Map<String, Object>> mDataList;
    /**
     * Set only by the three-argument constructor, and null after the two-argument one.
     */
    public String type;
    /**
     * Read again from preferences on each tap rather than once at creation, so a login made after
     * the list was built is picked up.
     */
    private String token="";


    public EnterpriseRecruitListAdapter(Context mContext,List<Map<String, Object>> data) {
        mDataList=data;
        this.mContext = mContext;
        System.out.println("data"+mDataList);
    }

    public EnterpriseRecruitListAdapter(Context mContext, List<Map<String, Object>> data, String type) {
        // Delegates first so the list and context are set before type.
        this(mContext, data);
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enterpriserecruit_list_item,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 将数据bind到ViewHolder中
        RecyclerViewHolder recyclerHolder = (RecyclerViewHolder) holder;

        recyclerHolder.jobName.setText(mDataList.get(position).get("position").toString());//岗位
        recyclerHolder.salary.setText(mDataList.get(position).get("salary").toString());//工资
        recyclerHolder.createDate.setText(mDataList.get(position).get("createDate").toString());    //创建日期
        // Made visible on every bind because the empty-flag branch sets it to INVISIBLE and
        // holders are reused.
        recyclerHolder.date.setVisibility(View.VISIBLE);
        if (mDataList.get(position).get("deleteFlag").toString().equals("S")){  //S表示未发布  N表示未过期，显示 过期时间
            recyclerHolder.date.setText("未发布");
            recyclerHolder.date.setBackground(mContext.getResources().getDrawable(R.mipmap.weifabu));//圆角背景
        }else if (mDataList.get(position).get("deleteFlag").toString().equals("N")){
            //获取过期时间
            String temp = mDataList.get(position).get("expirationDate").toString();
            // Parsing and then formatting with the same yyyy-MM-dd pattern normalises the text: a
            // single-digit month or day gains a leading zero, and any trailing time part is
            // dropped.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = null;
            try {
                dt = fmt.parse(temp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
            String  str = dft.format(dt);
            System.out.println(str);


            recyclerHolder.date.setText(str+"过期");  //过期时间
            recyclerHolder.date.setBackground(mContext.getResources().getDrawable(R.mipmap.daoqi));//圆角背景
        }else if (mDataList.get(position).get("deleteFlag").toString().equals("")){
           // INVISIBLE hides the badge but still reserves its space in the layout.
           recyclerHolder.date.setVisibility(View.INVISIBLE);
        }
        else{
            // Any flag other than "S", "N" or empty counts as expired.
            recyclerHolder.date.setText("已过期");
            recyclerHolder.date.setBackground(mContext.getResources().getDrawable(R.mipmap.guoqi));//圆角背景
        }

        //监听item，未登录时跳转登录页
        holder.itemView.setOnClickListener(v->{

            token= (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token","");
            // Checks for null as well as empty, since the stored value is cast from Object.
            if(token==null||token.equals("")){
                Intent intent=new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                // Returns so the detail screen is not opened on top of the login screen.
                return;
            }

            Intent intent=new Intent(mContext, EnterpriseRecruitListDetailActivity.class);
            intent.putExtra("postId",mDataList.get(position).get("postId").toString());
            mContext.startActivity(intent);
        });



    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * 内部类
     */
    private  class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView jobName,createDate,salary,date;


        RecyclerViewHolder(View view) {
            super(view);
            jobName = (TextView) view.findViewById(R.id.text1);
            date = (TextView) view.findViewById(R.id.date);
            createDate=(TextView) view.findViewById(R.id.createDate);
            salary = (TextView) view.findViewById(R.id.salary);





        }
    }



}
