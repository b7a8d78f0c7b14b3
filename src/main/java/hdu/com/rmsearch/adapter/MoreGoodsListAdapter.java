/*
 * Shows a product list with an image, name, optional number and price; a tap goes either to the
 * login screen or to the product details. Binding loads img1Url through Glide with fixed options,
 * fills in the text, hides the number when it is empty and formats the price. The tap handler
 * reads a saved token to decide which screen to start. The list is held by reference, so its size
 * and contents are read at bind time and at tap time.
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
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.view.CornerTransform;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class MoreGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Map<String, Object>> data;
    private Context mContext;

    public MoreGoodsListAdapter(Context context, List<Map<String, Object>> dataList) {
        this.data = dataList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.moregoods_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        //设置图片圆角角度
        CornerTransform transformation = new CornerTransform(mContext, 20);
        //只是绘制左上角和右上角圆角
        transformation.setExceptCorner(false, false, true, true);
        //设置占位图 设置错误图片的显示 设置显示的大小 设置缓存
        RequestOptions options = new RequestOptions();
        // The request is resized to 400 by 400, stored in the disk cache in every form, kept in
        // the memory cache and not animated. The bitmap is centre-cropped and then passed through
        // the corner transform. loading_background shows while the image loads and load_fail if it
        // fails.
        options.centerCrop()
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .override(400, 400)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false).dontAnimate()
                .transform(new MultiTransformation<>(new CenterCrop(), transformation));

        // img1Url, productName and productNumber must be present, since toString() is called on
        // each.
        Glide.with(mContext).load(data.get(position).get("img1Url").toString()).apply(options).into(recyclerViewHolder.img);
        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());
        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        // unitPrice must be empty or a numeric string. Empty, zero or below shows "暂无报价". Otherwise
        // the currency is shown with the price cut, not rounded, to two places: 12.349 with "CNY"
        // gives "CNY 12.34", and 5 gives "CNY 5.00".
        String unitPrice = data.get(position).get("unitPrice").toString();
        // Any other text, such as letters or surrounding spaces, makes new BigDecimal throw
        // NumberFormatException.
        BigDecimal decimalPrice = unitPrice.equals("") ? BigDecimal.ZERO : new BigDecimal(unitPrice);
        if (decimalPrice.compareTo(new BigDecimal(0)) <= 0) {
            recyclerViewHolder.price.setText("暂无报价");
        } else {
            recyclerViewHolder.price.setText(data.get(position).get("valuationCurrency").toString() + " " + decimalPrice.setScale(2, BigDecimal.ROUND_DOWN));
        }

        // Both branches set visibility, because a recycled holder may have been hidden for an
        // earlier row with no number.
        if (data.get(position).get("productNumber").toString().equals("")) {
            recyclerViewHolder.proNumber.setVisibility(View.GONE);
        } else {
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        }

        // The token is read from preferences on each tap, so logging in or out takes effect
        // without rebinding. A null or empty token counts as not logged in.
        recyclerViewHolder.itemView.setOnClickListener(v -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                //未登录
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                //已登录
                Intent intent = new Intent(mContext, GoodsDetailsActivity.class);
                // Passes productId and the homeProduct source tag to the detail screen; productId
                // must be present or the tap throws.
                intent.putExtra("productId", data.get(position).get("productId").toString());
                intent.putExtra("activity", "homeProduct");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only img, proName, proNumber and price are looked up in the item layout.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView proName, proNumber, state, price, quantity;

        RecyclerViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            proName = (TextView) view.findViewById(R.id.proName);
            proNumber = (TextView) view.findViewById(R.id.proNumber);
            price = (TextView) view.findViewById(R.id.price);
        }
    }


}
