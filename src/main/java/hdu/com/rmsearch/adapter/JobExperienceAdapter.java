/*
 * Shows work-experience entries in a RecyclerView, one row per map in the list given to the
 * constructor. Each bind fills seven text views from the row's map by key. It also starts the row
 * with its detail section hidden and a down arrow beside the toggle label. Tapping the label
 * switches the section between hidden and shown and swaps the label text and arrow to match. The
 * expanded state lives only in the row's views, so a row is collapsed again whenever it is
 * rebound.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;

import java.util.List;
import java.util.Map;

//员工简历-工作经历 RecyclerView Adapter

public class JobExperienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String type;                                                 //数据的类型

    private Context mContext;                                           //当前上下文环境
    private List<Map<String, Object>> mDataList;                        //数据源

    private String token = "";

    public JobExperienceAdapter(Context context, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mContext = context;
        System.out.println("data" + mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        RecyclerViewHolder hold = ((RecyclerViewHolder) holder);


        // Every key read in this block must map to a non-null value, because toString is called on
        // each lookup. A missing key throws and the bind fails.
        hold.time.setText(mDataList.get(position).get("intoDate").toString() + "-" +mDataList.get(position).get("outDate").toString());  //设置入职日期-离职日期
        hold.text.setText(mDataList.get(position).get("corporateName").toString());                                                     //设置工作单位
        hold.text2.setText(mDataList.get(position).get("position").toString());                                                    //设置职位
        hold.tv_city.setText(mDataList.get(position).get("workLocation").toString());                       //设置工作地点
        hold.tv_salary.setText(mDataList.get(position).get("salary").toString());                           //设置薪资
        hold.tv_responsibility.setText(mDataList.get(position).get("responsibility").toString());            //设置工作职责
        hold.tv_performance.setText(mDataList.get(position).get("performance").toString());                 //设置工作业绩
        // Holders are reused across positions, so the section, label and arrow are reset here.
        // Without this reset, a holder that was expanded for an earlier row would come up already
        // expanded.
        hold.ll.setVisibility(View.GONE);
        hold.tv_off.setText("工作经历更多详情");
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
        // image's minimum size first. With empty bounds the arrow would not be drawn.
        Drawable down = mContext.getResources().getDrawable(R.mipmap.down_blue);
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
        hold.tv_off.setCompoundDrawables(null, null, down, null);


        //点击详情时展开或收起
        hold.tv_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures hold, so it acts on whichever entry this holder shows at
                // the moment of the tap. Each branch picks an arrow, and it is sized once after
                // the branch.
                Drawable drawable;
                // The toggle reads the current visibility of ll, not a stored flag. The first tap
                // therefore expands, since each bind starts ll as GONE.
                if (hold.ll.getVisibility() ==View.GONE) {
                    hold.ll.setVisibility(View.VISIBLE);
                    hold.tv_off.setText("收起");
                    drawable = mContext.getResources().getDrawable(R.mipmap.up_blue);
                } else {
                    hold.ll.setVisibility(View.GONE);
                    hold.tv_off.setText("工作经历更多详情");
                    drawable = mContext.getResources().getDrawable(R.mipmap.down_blue);
                }
                //初始化图片宽高
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                //左上右下 4个位置，只在右侧画图标
                hold.tv_off.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView time;           //时间
        public TextView text;           //工作单位
        public TextView text2;          //职位
        public TextView tv_salary;      //薪资
        public TextView tv_city;        //工作地点
        public TextView tv_responsibility;      //工作职责
        public TextView tv_performance;         //工作业绩
        public TextView tv_off;                 //工作经历更多详情
        public LinearLayout ll;                 //工作经历主体



        /**
         * Looks up each of the nine views once by id so that binds reuse the references. The
         * layout must contain every id, or the matching field stays null and the bind throws.
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            text = itemView.findViewById(R.id.text);
            text2 = itemView.findViewById(R.id.text2);
            tv_salary = itemView.findViewById(R.id.tv_salary);
            tv_city = itemView.findViewById(R.id.tv_city);
            tv_responsibility = itemView.findViewById(R.id.tv_responsibility);
            tv_performance = itemView.findViewById(R.id.tv_performance);
            tv_off = itemView.findViewById(R.id.tv_off);
            ll = itemView.findViewById(R.id.ll);
        }
    }

}
