/*
 * Binds a list of product maps into rows showing name, number, price, product type and a rounded
 * image loaded from "img1Url". Every row shows its image, price and number; the type view is
 * hidden only when "productType" is empty. Tapping anywhere on a row checks for a stored login
 * token at that moment. It then opens either the login screen or the goods details screen for the
 * row's "productId". The adapter only reads the list it is given.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.MyFootMarksListActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class MyFootMarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list reference, not a copy. Every map must hold each key read in
     * onBindViewHolder, since all values are read through toString().
     */
    private List<Map<String, Object>> data;
    private MyFootMarksListActivity mContext;

    public String type;

    public MyFootMarksAdapter(MyFootMarksListActivity mContext, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myfootmarks_list_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img;//商品图片
        TextView proName, proNumber;//名称、编号
        TextView price, type;

        RecyclerViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            proName = (TextView) view.findViewById(R.id.proName);
            proNumber = (TextView) view.findViewById(R.id.proNumber);
            price = (TextView) view.findViewById(R.id.price);
            type = (TextView) view.findViewById(R.id.type);
        }
    }

    /**
     * Runs for each shown or recycled row, so all texts, visibilities and the click listener are
     * set again on every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Rounds image corners with a 20-pixel radius.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());
        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        if (!"".equals(data.get(position).get("productNumber").toString())) {
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        }
        // An empty "unitPrice", or one of zero or below, shows the fixed no-price text. Otherwise
        // the price is cut to two decimals after the currency: "EUR" with "7.999" gives "EUR
        // 7.99", and "0" gives the no-price text.
        if (!"".equals(data.get(position).get("unitPrice").toString())) {
            BigDecimal priceBigDecimal = new BigDecimal(data.get(position).get("unitPrice").toString());
            if (priceBigDecimal.compareTo(new BigDecimal(0)) <= 0) {
                recyclerViewHolder.price.setText("暂无报价");
            } else {
                recyclerViewHolder.price.setText(data.get(position).get("valuationCurrency").toString() + " " + priceBigDecimal.setScale(2, BigDecimal.ROUND_DOWN));
            }
        } else {
            recyclerViewHolder.price.setText("暂无报价");
        }
        // Glide shows the loading placeholder until the URL loads and the failure image if it
        // cannot.
        Glide.with(mContext).load(data.get(position).get("img1Url").toString()).placeholder(R.mipmap.loading_background).error(R.mipmap.load_fail).apply(options).into(recyclerViewHolder.img);
        recyclerViewHolder.price.setVisibility(View.VISIBLE);
        recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        // Both branches set visibility, because a recycled row may still hold a hidden or shown
        // type view. A non-empty value is parsed as an int and turned into text by
        // Constant.changeString.
        if (data.get(position).get("productType").toString().equals("")) {
            recyclerViewHolder.type.setVisibility(View.GONE);
        } else {
            recyclerViewHolder.type.setText(Constant.changeString(Integer.valueOf(data.get(position).get("productType").toString())));
            recyclerViewHolder.type.setVisibility(View.VISIBLE);
        }
        // The whole row is the tap target. The token is read at tap time, so a login after binding
        // is seen without rebinding.
        holder.itemView.setOnClickListener(v -> {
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
    }

    @Override
    public int getItemCount() {
        // The row count tracks the caller's list, so changes to that list must be followed by an
        // adapter notification.
        return data.size();
    }

}
