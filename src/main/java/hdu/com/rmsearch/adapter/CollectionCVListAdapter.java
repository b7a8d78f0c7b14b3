/*
 * Shows a list of collected résumés, each with the position, a "work age | degree | salary"
 * summary, the name and the phone number. Tapping an item reads the login token from shared
 * preferences at that moment. With a non-empty token it opens JobCVCollectionListDetailActivity,
 * passing resumeId and resumeCollectId as extras; otherwise it opens LoginActivity.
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
import hdu.com.rmsearch.activity.JobCVCollectionListDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;

import java.util.List;
import java.util.Map;

public class CollectionCVListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String,Object>> mDataList;
    private Context mContext;
    /**
     * Overwritten on every tap from shared preferences, so a login made after the list was bound
     * counts on the next tap.
     */
    private String token = "";

    public CollectionCVListAdapter(Context context, List<Map<String,Object>> list) {
        mDataList = list;
        mContext = context;
        System.out.println("data"+mDataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_cv_list_item,parent,false);
        RecyclerView.ViewHolder viewHolder = new CollectionCVListAdapter.RecyclerViewHolder(layout);
        return viewHolder;
    }

    @Override //对上面选择器中的内容进行设置
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CollectionCVListAdapter.RecyclerViewHolder viewHolder = (CollectionCVListAdapter.RecyclerViewHolder) holder;

        String degree = "";
        String years = "";

        // An empty topDegree shows "not filled in"; otherwise the text is parsed as an int code
        // and turned into a label by Constant.changeDegree.
        if (mDataList.get(position).get("topDegree").toString().equals("")) {
            degree = "未填写";
        } else {
            int degreeCode = Integer.parseInt(mDataList.get(position).get("topDegree").toString());
            degree = Constant.changeDegree(degreeCode);
        }

        // An empty workAge shows "none"; otherwise the years suffix is appended, so "3" becomes
        // "3年".
        if (mDataList.get(position).get("workAge").toString().equals("")) {
            years = "无";
        } else {
            years = mDataList.get(position).get("workAge").toString() + "年";
        }

        viewHolder.jobName.setText(mDataList.get(position).get("position").toString());
        // The three parts are joined with " | ", for example "3年 | <degree label> | <salary>".
        viewHolder.text.setText(years + " | " + degree + " | " + mDataList.get(position).get("salary").toString());
        viewHolder.userName.setText(mDataList.get(position).get("name").toString());
        viewHolder.phone.setText(mDataList.get(position).get("phone").toString());

        viewHolder.itemView.setOnClickListener((v)->{
            // getData returns an Object cast to String, with "" as the default when no token has
            // been stored.
            String temp = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            token = temp;
            // A null or empty token counts as logged out and sends the user to the login screen
            // instead of the detail page.
            if(token!=null&&!token.equals("")){
                Intent intent = new Intent(mContext, JobCVCollectionListDetailActivity.class);
                System.out.println("adapter==="+mDataList.get(position).get("resumeId").toString());
                intent.putExtra("resumeId", mDataList.get(position).get("resumeId").toString());
                intent.putExtra("resumeCollectId", mDataList.get(position).get("resumeCollectId").toString());
                mContext.startActivity(intent);
            }else{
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
        public TextView userName,tv_state,jobName,text,phone;

        RecyclerViewHolder(View view) {
            super(view);
            jobName =  view.findViewById(R.id.positionName);
            text = view.findViewById(R.id.text);
            userName = view.findViewById(R.id.userName);
            tv_state = view.findViewById(R.id.state);
            phone = view.findViewById(R.id.phone);
        }
    }
}
