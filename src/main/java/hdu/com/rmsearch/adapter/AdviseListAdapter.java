/*
 * Lists feedback entries, each with a type label, description, creation date and reply state.
 * changeString turns the numeric fbType into its label, and fbrFlag picks the state text and
 * colour, adding a red dot beside the label only for replied entries. Tapping a row opens
 * AdviseDetailActivity with that entry's fbId if a token is stored, and LoginActivity otherwise.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AdviseDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.util.List;
import java.util.Map;

public class AdviseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> mDataList;
    private Context mContext;
    /**
     * Overwritten with the stored token on every click before it is checked, so its initial empty
     * value never decides anything.
     */
    private String token = "";
    public String type;

    public AdviseListAdapter(Context context, List<Map<String, Object>> data) {
        this.mDataList = data;
        mContext = context;
        System.out.println("data"+mDataList);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.advise_list_item, parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        // fbType must be an integer string; Integer.parseInt throws NumberFormatException
        // otherwise.
        System.out.println("a=="+changeString(Integer.parseInt(mDataList.get(position).get("fbType").toString())));
        recyclerViewHolder.type.setText(changeString(Integer.parseInt(mDataList.get(position).get("fbType").toString()))+":");
        recyclerViewHolder.text.setText(mDataList.get(position).get("fbDescribe").toString());
        recyclerViewHolder.time.setText(mDataList.get(position).get("createDate").toString());
        // W shows 待回复 (awaiting reply) and R shows 已读 (read); any other flag counts as replied.
        if(mDataList.get(position).get("fbrFlag").toString().equals("W")){
            recyclerViewHolder.tv_state.setText("待回复");
            recyclerViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.price));
            // Clearing the drawables matters because holders are recycled: a row bound earlier as
            // replied would otherwise keep its red dot.
            recyclerViewHolder.type.setCompoundDrawables(null, null, null, null);
        }else if(mDataList.get(position).get("fbrFlag").toString().equals("R")){
            recyclerViewHolder.tv_state.setText("已读");
            recyclerViewHolder.type.setCompoundDrawables(null, null, null, null);
            recyclerViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
        }else{
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.point_red_2);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without bounds nothing would be drawn.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            recyclerViewHolder.type.setCompoundDrawables(drawable,null,null,null);
            recyclerViewHolder.tv_state.setText("已回复");
            recyclerViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.fb));
        }


        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time so a login after binding is honoured; a null or empty result
                // sends the user to login instead of the detail screen.
                token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token","");

                if(token == null || token.equals("")){
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent=new Intent(mContext, AdviseDetailActivity.class);
                    intent.putExtra("fbId",mDataList.get(position).get("fbId").toString());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Maps 0, 1, 2 and 9 to their labels; any other code returns an empty string, so the row shows
     * only a colon. For example 1 gives 意见建议 and 5 gives "".
     */
    public String changeString(int changeFbType) {
        String fbType = "";
        switch (changeFbType) {
            case 9:
                fbType = "其他";
                break;

            case 0:
                fbType = "功能异常";
                break;

            case 1:
                fbType = "意见建议";
                break;

            case 2:
                fbType = "投诉建议";
                break;

            default:
                break;
        }
        return fbType;
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder
    {

        public TextView type,text, time,tv_state,text2, time2;

        RecyclerViewHolder(View view)
        {
            super(view);
            type = (TextView)view.findViewById(R.id.type);
            text = (TextView) view.findViewById(R.id.text);
            time = (TextView) view.findViewById(R.id.time);

            tv_state = (TextView) view.findViewById(R.id.state);
            text2 = (TextView) view.findViewById(R.id.text2);
            time2 = (TextView) view.findViewById(R.id.time2);
        }
    }
}
