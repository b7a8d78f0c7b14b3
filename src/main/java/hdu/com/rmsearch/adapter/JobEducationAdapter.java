/*
 * Shows education entries in a RecyclerView, one row per map in the list given to the constructor.
 * onCreateViewHolder inflates a row and keeps its three text views in the holder, and
 * onBindViewHolder fills them from the map at that position by key. The list is held by reference,
 * and getItemCount reads its size on each call.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;

import java.util.List;
import java.util.Map;

//员工简历-教育经历 RecyclerView Adapter

public class JobEducationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String type;                                                 //数据的类型

    private Context mContext;                                           //当前上下文环境
    private List<Map<String, Object>> mDataList;                        //数据源

    private String token = "";

    public JobEducationAdapter(Context context, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mContext = context;
        System.out.println("data" + mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_education_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        RecyclerViewHolder hold = ((RecyclerViewHolder) holder);


        // The intakeDate and graduateDate values are joined with a hyphen, so "A" and "B" show as
        // "A-B". Each key must map to a non-null value because toString is called on the lookup.
        hold.time.setText(mDataList.get(position).get("intakeDate").toString() + "-" +mDataList.get(position).get("graduateDate").toString());   //设置入学日期-毕业日期
        hold.text.setText(mDataList.get(position).get("schoolName").toString());                                                     //设置学校名字
        hold.text2.setText(mDataList.get(position).get("speciality").toString());                                                    //设置专业
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView time;      //时间
        public TextView text; //学校名字
        public TextView text2; //专业


        /**
         * Looks up the three views once by id so that each bind reuses them.
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            text = itemView.findViewById(R.id.text);
            text2 = itemView.findViewById(R.id.text2);
        }
    }

}
