/*
 * Lists the work-experience entries of a resume, one row per map. A row shows the company,
 * position, start and end dates, salary, location and responsibilities, plus performance when
 * present. Tapping a row opens one of two edit screens, chosen by the activity tag passed to the
 * constructor. Only the row index travels, as the string extra "pos"; no entry data is sent with
 * it.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.EditWorkActivity;
import hdu.com.rmsearch.activity.EditWorkActivity2;

import java.util.List;
import java.util.Map;

public class WorkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Map<String, Object>> data;
    /**
     * Name of the hosting screen; only the value "JobUpdateCVActivity" sends taps to
     * EditWorkActivity2.
     */
    private String activity;

    public WorkListAdapter(Context context, List<Map<String, Object>> data, String activity) {
        this.data = data;
        this.mContext = context;
        this.activity = activity;
    }

    //自定义RecyclerViewHolder继承ViewHolder
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tv_post_name;
        TextView tv_company_Name;
        TextView tv_time;
        TextView tv_time2;
        TextView tv_salary;
        TextView tv_city;
        TextView tv_responsibility;
        TextView tv_performance;
        LinearLayout ll_performance;

        RecyclerViewHolder(View view) {
            super(view);
            tv_post_name = view.findViewById(R.id.tv_post_name);
            tv_company_Name = view.findViewById(R.id.tv_company_Name);
            tv_time = view.findViewById(R.id.tv_time);
            tv_time2 = view.findViewById(R.id.tv_time2);
            tv_salary = view.findViewById(R.id.tv_salary);
            tv_city = view.findViewById(R.id.tv_city);
            tv_responsibility = view.findViewById(R.id.tv_responsibility);
            tv_performance = view.findViewById(R.id.tv_performance);
            ll_performance = view.findViewById(R.id.ll_performance);
        }
    }

    //创建视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    //赋值
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RecyclerViewHolder h = (RecyclerViewHolder) holder;
        // Every key read here must hold a non-null value, since toString is called on each
        // directly.
        h.tv_company_Name.setText(data.get(position).get("corporateName").toString());
        h.tv_post_name.setText(data.get(position).get("position").toString());
        h.tv_time.setText(data.get(position).get("intoDate").toString());
        h.tv_time2.setText(data.get(position).get("outDate").toString());
        h.tv_salary.setText(data.get(position).get("salary").toString());
        h.tv_city.setText(data.get(position).get("workLocation").toString());
        h.tv_responsibility.setText(data.get(position).get("responsibility").toString());

        // Compares the raw map value with an empty string, so only an empty String hides the
        // performance block; any other value is shown.
        if (data.get(position).get("performance").equals("")) {
            h.ll_performance.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because row views are recycled: a view reused
            // after an entry with no performance would otherwise keep the block hidden.
            h.tv_performance.setText(data.get(position).get("performance").toString());
            h.ll_performance.setVisibility(View.VISIBLE);
        }

        h.itemView.setOnClickListener(v -> {
            System.out.println("pos===" + position);
            // The index is sent as a String, e.g. the third row sends "2".
            String pos = String.valueOf(position);
            Intent intent;
            // Any other tag falls back to EditWorkActivity.
            if (activity.equals("JobUpdateCVActivity")) {
                intent = new Intent(mContext, EditWorkActivity2.class);
            } else {
                intent = new Intent(mContext, EditWorkActivity.class);
            }
            intent.putExtra("pos", pos);
            mContext.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
