/*
 * Fills a list of users who applied, showing each one's avatar, name, application time and note
 * from a row map. getView reuses convertView through a ViewHolder kept in the view's tag. The view
 * lookups and the fixed visibility changes (apply button hidden, note shown) happen only when a
 * row is first inflated.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 功能：申请用户列表适配器
 */

public class InvitationAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> data;
    private LayoutInflater mInflater = null;

    /**
     * The list is raw-typed, so every element must be a Map<String, Object> or the casts in
     * getView fail.
     */
    public InvitationAdapter(Context context, List data) {
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position as an Integer, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflating with a null parent drops the layout parameters declared on the item's root
            // view.
            convertView = mInflater.inflate(R.layout.user_search_item, null);
            holder.img = (CircleImageView) convertView.findViewById(R.id.image);
            holder.userName = (TextView) convertView.findViewById(R.id.text1);
            holder.date = (TextView) convertView.findViewById(R.id.text2);
            holder.note = (TextView) convertView.findViewById(R.id.text3);
            holder.btn = (Button) convertView.findViewById(R.id.apply);
            // Set only at creation because every row needs the same visibility, and recycled views
            // keep it.
            holder.btn.setVisibility(View.GONE);
            holder.note.setVisibility(View.VISIBLE);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar, name, date and note are rebound on every call, so a reused view never shows
        // an older row.
        Glide.with(mContext).load(data.get(position).get("userAvatarUrl").toString())
                .into(holder.img);

        holder.userName.setText(data.get(position).get("userName").toString());
        holder.date.setText(data.get(position).get("createDate").toString());
        holder.note.setText(data.get(position).get("applyNote").toString());

        return convertView;
    }


    public class ViewHolder {
        public CircleImageView img;
        public TextView userName;
        public TextView date, note;     //申请时间,备注
        public Button btn;


    }


}
