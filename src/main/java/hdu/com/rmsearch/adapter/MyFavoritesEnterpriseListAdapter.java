/*
 * Lists saved enterprises in swipeable rows, showing an image, name and location; each row's
 * delete button reports it to a listener set by the caller. Binding loads eimage1 with rounded
 * corners and fills in the text. Tapping the row body opens the enterprise details when a token is
 * stored, and the login screen otherwise. Nothing here removes a row: that is left to the
 * onSwipeListener, which receives the holder's current adapter position.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.CheckEnterpriseInfoActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.MyFavoritesListActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.view.SwipeMenuLayout;

import java.util.List;
import java.util.Map;

public class MyFavoritesEnterpriseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Map<String, Object>> data;
    private MyFavoritesListActivity mContext;
    public String type;
    /**
     * Optional; while it is null, the delete button does nothing.
     */
    private onSwipeListener mOnSwipeListener;

    /**
     * Receives the position of the row whose delete button was pressed. For the row to disappear,
     * the implementer must change data and notify the adapter.
     */
    public interface onSwipeListener {
        void onDel(int pos);
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    public MyFavoritesEnterpriseListAdapter(MyFavoritesListActivity context, List<Map<String, Object>> dataList) {
        this.data = dataList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.myfavorites_enterprise_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((SwipeMenuLayout) holder.itemView).setIos(false).setLeftSwipe(true);
        // The item layout's root must be a SwipeMenuLayout, or the cast just above throws
        // ClassCastException; the swipe settings are applied again on every bind.
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // 设置图片圆角角度
        RoundedCorners roundedCorners = new RoundedCorners(30);
        //通过RequestOptions扩展功能
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
        //加载圆角图片
        Glide.with(mContext).load(data.get(position).get("eimage1").toString())
                .error(R.mipmap.load_fail)
                .placeholder(R.mipmap.loading_background)
                .apply(options)
                .into(recyclerViewHolder.img);
        // eimage1, name, city and address must be present. city and address are joined directly,
        // with no separator between them.
        recyclerViewHolder.name.setText(data.get(position).get("name").toString());
        recyclerViewHolder.address.setText(data.get(position).get("city").toString() + data.get(position).get("address").toString());

        // The body tap uses the position passed to this bind and sends enterpriseId, which must be
        // present; the delete button below asks the holder for its position at click time instead.
        recyclerViewHolder.ll.setOnClickListener(v -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                //未登录
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                //已登录
                //打开企业详情页
                Intent intent = new Intent(mContext, CheckEnterpriseInfoActivity.class);
                intent.putExtra("enterpriseId", data.get(position).get("enterpriseId").toString());
                mContext.startActivity(intent);
            }
        });
        recyclerViewHolder.btnDelete.setOnClickListener(view -> {
            if (mOnSwipeListener != null) {
                // getAdapterPosition reflects removals made since the bind. It returns NO_POSITION
                // (-1) if the holder is no longer tied to an item, and that value is passed on
                // unchanged.
                mOnSwipeListener.onDel(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the image, delete button, two text views and the clickable body layout, so that binds
     * do not search the view tree again.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView btnDelete;
        TextView name, address;
        LinearLayout ll;

        RecyclerViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.text1);
            address = (TextView) view.findViewById(R.id.text2);
            btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
            ll = (LinearLayout) view.findViewById(R.id.ll);
        }
    }

}
