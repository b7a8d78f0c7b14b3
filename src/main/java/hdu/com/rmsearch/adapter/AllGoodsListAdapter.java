/*
 * Binds product maps to rows of allgoods_list_item with a rounded image, name, number, type label,
 * price and sale state. Every value is read from the row map by key and converted with toString,
 * so the keys used here must be present and non-null. A row click opens GoodsDetailsActivity2 with
 * the product id when a token is stored, and LoginActivity when it is not.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.GoodsDetailsActivity2;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

public class AllGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Map<String, Object>> data;

    public AllGoodsListAdapter(Context context, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext= context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.allgoods_list_item, parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;


        int radius = 20;
        // RoundedCorners(20) rounds the image corners by 20 pixels; the placeholder shows while
        // loading and load_fail if loading fails.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(radius));

        Glide.with(mContext).load(data.get(position).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(options).into(recyclerViewHolder.img);

        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());

        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        // productTypeId must parse as an integer before Constant.changeString produces the label.
        recyclerViewHolder.type.setText(Constant.changeString((Integer.valueOf(data.get(position).get("productTypeId").toString()))));
        // The empty check comes first because new BigDecimal("") throws; empty, zero and negative
        // prices all show 暂无报价 (no quote).
        if(data.get(position).get("unitPrice").toString().equals("")){
            recyclerViewHolder.price.setText("暂无报价");
        }else{
            BigDecimal b = new BigDecimal(data.get(position).get("unitPrice").toString());
            int result = b.compareTo(new BigDecimal(0));
            if(result <= 0){
                recyclerViewHolder.price.setText("暂无报价");
            }else{
                // A positive price is truncated, not rounded, to two places, so 12.999 becomes
                // 12.99, preceded by the currency text.
                recyclerViewHolder.price.setText(data.get(position).get("valuationCurrency").toString()+" "+b.setScale(2,RoundingMode.DOWN));
            }
        }

        // An empty number is hidden with GONE; setting visibility in both branches keeps recycled
        // rows correct.
        if(!data.get(position).get("productNumber").toString().equals("")){
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        }else{
            recyclerViewHolder.proNumber.setVisibility(View.GONE);
        }
        // Only a String equal to Y marks the item 缺货 (out of stock) in grey; any other non-null
        // value shows 在售 (on sale). Both branches set the colour so recycled rows do not keep the
        // old one.
        if(data.get(position).get("shortageFlag").equals("Y")){
            recyclerViewHolder.state.setText("缺货");
            recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        }else{
            recyclerViewHolder.state.setText("在售");
            recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
        }

        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read on each click, so logging in after the list appears is
                // honoured without rebinding.
                String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token","");


                if(token == null || token.equals("")){
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, GoodsDetailsActivity2.class);

                    intent.putExtra("productId",data.get(position).get("productId").toString());

                    // activity=allGoods and an empty recordState are sent along with the product
                    // id.
                    intent.putExtra("activity", "allGoods");
                    intent.putExtra("recordState", "");
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated so binds can reuse them.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img;
        TextView proName, proNumber, price, state,type;

        RecyclerViewHolder(View view)
        {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            proName = (TextView) view.findViewById(R.id.proName);
            proNumber = (TextView) view.findViewById(R.id.proNumber);
            price = (TextView) view.findViewById(R.id.price);
            state = (TextView) view.findViewById(R.id.state);
            type = (TextView) view.findViewById(R.id.type);
        }
    }

}
