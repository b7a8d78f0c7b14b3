/*
 * Binds a list of favorite products, each a map of string-keyed fields, into swipeable rows that
 * show name, number, price, type and a rounded image. Rows whose "openSearchFlag" is "Y" show the
 * product image and details. Any other flag shows a fixed icon and hides price, number and type.
 * Tapping a row opens the goods details screen for its "productId" when a login token is stored,
 * and the login screen otherwise. The delete button passes the row's current position to the
 * listener set through setOnDelListener, and the adapter itself never removes items from the list.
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
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.MyFavoritesListActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.view.SwipeMenuLayout;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class MyFavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list reference, not a copy. Each map must hold every key read in
     * onBindViewHolder, since each value is turned into text with toString().
     */
    private List<Map<String, Object>> data;
    /**
     * Typed as the activity so it can serve both as the Glide lifecycle owner and as the context
     * for starting activities.
     */
    private MyFavoritesListActivity mContext;

    /**
     * Null until setOnDelListener is called; delete taps are ignored while it is null.
     */
    private onSwipeListener mOnSwipeListener;

    /**
     * Callback for the delete button; pos is the adapter position read at tap time.
     */
    public interface onSwipeListener {
        void onDel(int pos);
    }

    public String type;

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    public MyFavoritesListAdapter(MyFavoritesListActivity mContext, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = mContext;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, since RecyclerView attaches rows itself.
        // The layout root must be a SwipeMenuLayout, because onBindViewHolder casts itemView to
        // it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myfavorites_list_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        ImageView img;//商品图片
        TextView proName, proNumber;//名称、编号
        TextView price,type;
        ImageView btnDelete;
        RecyclerViewHolder(View view) {
            super(view);
            img = (ImageView)view.findViewById(R.id.image);
            proName = (TextView)view.findViewById(R.id.proName);
            proNumber = (TextView)view.findViewById(R.id.proNumber);
            price = (TextView)view.findViewById(R.id.price);
            btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
            ll = (LinearLayout)view.findViewById(R.id.ll);
            type=(TextView)view.findViewById(R.id.type);
        }
    }

    /**
     * Runs for every row shown or recycled, so the swipe settings, texts, visibilities and
     * listeners are all set again here rather than kept from an earlier item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SwipeMenuLayout) holder.itemView).setIos(false).setLeftSwipe(true);
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Rounds corners with a 30-pixel radius, applied to both the product image and the fixed
        // icon.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(30));
        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());
        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        if (!"".equals(data.get(position).get("productNumber").toString())) {
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        }
        // An empty "unitPrice", or a value of zero or below, shows the fixed no-price text.
        // Otherwise the text is the currency, a space and the price cut, not rounded, to two
        // decimals: "USD" with "12.349" gives "USD 12.34".
        if (!"".equals(data.get(position).get("unitPrice").toString())) {
            BigDecimal priceBigDecimal = new BigDecimal(data.get(position).get("unitPrice").toString());
            if (priceBigDecimal.compareTo(new BigDecimal(0)) <= 0) {
                recyclerViewHolder.price.setText("暂无报价");
            } else {
                recyclerViewHolder.price.setText(data.get(position).get("valuationCurrency").toString() + " " +priceBigDecimal.setScale(2, BigDecimal.ROUND_DOWN));
            }
        } else {
            recyclerViewHolder.price.setText("暂无报价");
        }
        // Only the exact string "Y" takes this branch. Both branches set visibility explicitly,
        // because a recycled row may still carry the other branch's state.
        if (data.get(position).get("openSearchFlag").toString().equals("Y")) {
            Glide.with(mContext).load(data.get(position).get("img1Url").toString()).placeholder(R.mipmap.loading_background).error(R.mipmap.load_fail).apply(options).into(recyclerViewHolder.img);
            recyclerViewHolder.price.setVisibility(View.VISIBLE);
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
            if (!"".equals(data.get(position).get("productType").toString())) {
                // A non-empty "productType" is parsed as an int and turned into display text by
                // Constant.changeString; an empty one clears the text.
                recyclerViewHolder.type.setText(Constant.changeString(Integer.valueOf(data.get(position).get("productType").toString())));
            } else {
                recyclerViewHolder.type.setText("");
            }
            recyclerViewHolder.type.setVisibility(View.VISIBLE);
        } else {
            // Loads a bundled icon instead of a URL, with no placeholder or error image.
            Glide.with(mContext).load(R.mipmap.off_self_icon).apply(options).into(recyclerViewHolder.img);
            recyclerViewHolder.price.setVisibility(View.GONE);
            recyclerViewHolder.proNumber.setVisibility(View.GONE);
            recyclerViewHolder.type.setVisibility(View.GONE);
        }
        // The tap is attached to the inner "ll" layout. The token is read when the tap happens, so
        // logging in or out after binding takes effect without a rebind.
        recyclerViewHolder.ll.setOnClickListener(v -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent i = new Intent(mContext, GoodsDetailsActivity.class);
                // The details screen receives the product id and the fixed source tag
                // "homeProduct".
                i.putExtra("productId", data.get(position).get("productId").toString());
                i.putExtra("activity", "homeProduct");
                mContext.startActivity(i);
            }
        });
        recyclerViewHolder.btnDelete.setOnClickListener(v -> {
            if (mOnSwipeListener != null) {
                // Reads the position at tap time rather than using the bound one, so the index
                // matches the list after earlier removals. RecyclerView returns NO_POSITION (-1)
                // while the row has no current position.
                mOnSwipeListener.onDel(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list, so whoever changes the list must notify the
        // adapter.
        return data.size();
    }

}
