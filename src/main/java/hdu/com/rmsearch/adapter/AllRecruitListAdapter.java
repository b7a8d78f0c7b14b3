/*
 * Shows job postings, each a map of string keys to values, in a RecyclerView in one of two modes
 * set by the type string given at construction. Mode "1" uses the first row layout, shows a
 * formatted creation date and opens the recruitment detail screen on tap. Every other type uses
 * the second layout and opens the delivered-position detail screen, and type "2" also sets a
 * status badge from deleteFlag. A tap first reads the saved token from shared preferences and
 * sends the user to the login screen when it is null or empty.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AllRecruitListDetailActivity;
import hdu.com.rmsearch.activity.JobDeliveryPositionListDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.DateUtil;
import hdu.com.rmsearch.view.CircleImageView;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public class AllRecruitListAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; its size drives getItemCount, and each row map must contain every key
     * read during binding and tapping, because each value is turned into text with toString.
     */
    private List<Map<String, Object>> mDataList;
    private Context mContext;
    /**
     * Mode flag read on every create, bind and tap; it is compared with equals, so it must not be
     * null.
     */
    public String type;

    public AllRecruitListAdapter(Context mContext, List<Map<String, Object>> data,String type) {
        mDataList = data;
        this.mContext = mContext;
        this.type = type;
        System.out.println("data"+mDataList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        // "1" selects recruit_list_item; any other value, including "2", selects
        // recruit_list_item2.
        if(type.equals("1")){
            view  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recruit_list_item, parent, false);
        }else {
            view  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recruit_list_item2, parent, false);
        }


        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        recyclerViewHolder.jobName.setText(mDataList.get(position).get("position").toString());
        recyclerViewHolder.companyName.setText(mDataList.get(position).get("enterpriseName").toString());
        if(type.equals("1")){
            // Starts empty, so a createDate that DateUtil cannot parse leaves the time label blank
            // instead of showing the raw value.
            String date = "";
            try {
                 date = DateUtil.getDateString(mDataList.get(position).get("createDate").toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            recyclerViewHolder.tv_time.setText(date);
            // The time label is made visible only in mode 1; this adapter never sets its
            // visibility in any other mode.
            recyclerViewHolder.tv_time.setVisibility(View.VISIBLE);

        }
        recyclerViewHolder.salary.setText(mDataList.get(position).get("salary").toString());
        if(type.equals("2")){
            // Badge mapping: "N" shows the recruiting image, "S" shows the suspended image, and
            // any other flag shows the closed image.
            if(mDataList.get(position).get("deleteFlag").toString().equals("N")){
                recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.job_recruit));
            }else{
                if(mDataList.get(position).get("deleteFlag").equals("S")){
                    recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.job_suspend));
                }else {
                    recyclerViewHolder.type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.job_close));
                }
            }
        }
        // Glide rounds the image corners with a radius of 20 pixels before loading the eimage1 URL
        // into the head view.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
        Glide.with(mContext)
                .load(mDataList.get(position).get("eimage1").toString())
                .apply(options)
                .into(recyclerViewHolder.head);

        recyclerViewHolder.itemView.setOnClickListener(view -> {
            // The token is read again on every tap, so logging in or out takes effect without
            // rebuilding the list.
            token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                Intent intent2 = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent2);
            }else {
                Intent intent = null;
                // Mode 1 passes only postId; the other modes also pass resuintoId, so rows in
                // those modes must carry that key.
                if (type.equals("1")){
                    intent = new Intent(mContext, AllRecruitListDetailActivity.class);
                }else {
                    intent = new Intent(mContext, JobDeliveryPositionListDetailActivity.class);
                    intent.putExtra("resuintoId",mDataList.get(position).get("resuintoId").toString());

                }

                // Both detail screens receive the row's post id under the key postId.
                intent.putExtra("postId",mDataList.get(position).get("postId").toString());
                mContext.startActivity(intent);
            }


        });
    }

    /**
     * Holds the token read by the most recent tap; only the click listener reads or writes it.
     */
    private String token = "";


    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Caches the six row views once per inflated layout; tv_time is used only in mode 1 and
     * type_bg only in mode 2.
     */
    private  class RecyclerViewHolder extends RecyclerView.ViewHolder {
        // 公司名
        public TextView companyName;
        //岗位
        public TextView jobName;
        // 薪水
        public TextView salary;
        //HR头像
        public CircleImageView head;
        //新增时间
        public TextView tv_time;
        // 在职 失效等标签
        public ImageView type_bg;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            jobName = itemView.findViewById(R.id.text1);
            salary = itemView.findViewById(R.id.salary);
            companyName = itemView.findViewById(R.id.companyName);
            head = itemView.findViewById(R.id.head);
            type_bg = itemView.findViewById(R.id.type_bg);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

}
