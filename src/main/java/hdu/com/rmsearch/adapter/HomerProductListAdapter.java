/*
 * Shows product cards in a RecyclerView, one per map in the list given to the constructor.
 * onCreateViewHolder inflates the card layout. onBindViewHolder fills the picture, name and price
 * from the keys img1Url, productName, unitPrice and valuationCurrency. A tap opens LoginActivity
 * when no token is stored in shared preferences, and GoodsDetailsActivity otherwise. The token is
 * read at tap time, so a login made after the list is shown counts from the next tap.
 */
package hdu.com.rmsearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 功能：产品列表适配器
 */

public class HomerProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference and getItemCount reports its size, so the caller must
     * notify the adapter after changing it.
     */
    private List<Map<String, Object>> data;
    private String token;
    private Context mContext;
    public HomerProductListAdapter(Context context, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotproduct_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        // RoundedCorners takes its radius in pixels, so the corner size does not scale with screen
        // density.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(30));//圆角
        Glide.with(mContext)
                .load(data.get(position).get("img1Url").toString())
                .apply(options)
                .placeholder(R.mipmap.loading_background)     // 加载中显示
                .error(R.mipmap.load_fail)    // 加载失败显示
                .diskCacheStrategy(DiskCacheStrategy.ALL)// 硬盘缓存所有图片
                .skipMemoryCache(false)             // 是否跳过内存缓存
                .dontAnimate()// 不使用图片渐变进入的动画
                .into(viewHolder.img);
        // Each row must hold non-null values for every key read here, because each value is turned
        // into text with toString.
        viewHolder.proName.setText(data.get(position).get("productName").toString());

        // An empty or non-positive unitPrice shows 暂无报价. Otherwise ROUND_DOWN cuts the price to
        // two decimals without rounding: 12.349 with currency USD shows USD 12.34. A non-empty
        // value that is not a number makes the BigDecimal constructor throw.
        if (data.get(position).get("unitPrice").toString().equals("")) {
            viewHolder.price.setText("暂无报价");
        } else {
            BigDecimal unitPrice = new BigDecimal(data.get(position).get("unitPrice").toString());
            if (unitPrice.compareTo(new BigDecimal(0)) <= 0) {
                viewHolder.price.setText("暂无报价");
            } else {
                viewHolder.price.setText(data.get(position).get("valuationCurrency").toString() + " " + unitPrice.setScale(2, BigDecimal.ROUND_DOWN));
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {    //给item加设监听
            @Override
            public void onClick(View v) {
                String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
                if(token==null||token.equals("")){
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, GoodsDetailsActivity.class);
                    // The row's productId is read only when the card is tapped. The extra activity
                    // carries the fixed value homeProduct for the detail screen to read.
                    intent.putExtra("productId", data.get(position).get("productId").toString());
                    intent.putExtra("activity", "homeProduct");
                    mContext.startActivity(intent);
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes when rows are inserted or removed before it.
        return position;
    }


    /**
     * Finds the picture, name and price views once per inflated card, so binding does no view
     * lookups.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView proName, proNumber, price, quantity, state;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.image);
            proName = (TextView) itemView.findViewById(R.id.proName);
             price = (TextView) itemView.findViewById(R.id.price);
        }
    }


}
