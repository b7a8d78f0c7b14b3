/*
 * Binds search-result product maps to rows of alsearch_list_item, showing a rounded image, name,
 * type label, similarity percentage, number, stock, price and sale state. The type string given at
 * construction decides whether stock is shown, how the shortage state reads and which activity a
 * row click opens. Row clicks start activities directly, while clicks on the comparison area go to
 * an OnItemOnClickListener. Every value is read from the row's map by key and converted with
 * toString, so each map must hold the keys used here with non-null values.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.GoodsDetailsActivity2;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.ProductDetailsActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

public class ALSearchProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Map<String, Object>> data;
    /**
     * Mode string compared against proLibrary and Enterprise; any other value takes the
     * token-checked path on click. It must be non-null because equals is called on it.
     */
    private String type;
    private OnItemOnClickListener mListener;

    /**
     * Callback for the comparison area; position is the adapter position captured when the row was
     * bound.
     */
    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemOnClickListener listener) {
        this.mListener = listener;
    }

    public ALSearchProductListAdapter(Context context, List<Map<String, Object>> data, String type) {
        this.data = data;
        this.mContext= context;
        this.type = type;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alsearch_list_item, parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        //图片圆角
        int radius = 30;
        // RoundedCorners(30) rounds the loaded bitmap's corners by 30 pixels before it is shown.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(radius));

        // loading_background shows while the image loads, and load_fail replaces it if loading
        // fails.
        Glide.with(mContext).load(data.get(position).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(options).into(recyclerViewHolder.img);

        // score is read as a fraction: 0.87654 times 100 is 87.65400, and ROUND_HALF_UP to two
        // places gives 87.65, shown as 相似度: 87.65%. A non-numeric score throws
        // NumberFormatException from the BigDecimal constructor.
        BigDecimal b = new BigDecimal(data.get(position).get("score").toString());
        System.out.println("b==="+b);
        BigDecimal v2 = new BigDecimal(100);
        BigDecimal c = b.multiply(v2);
        String d = c.setScale(2,BigDecimal.ROUND_HALF_UP).toString();
        System.out.println("d==="+d);

        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());

        // productTypeId must parse as an integer; Constant.changeString turns it into the label
        // text.
        recyclerViewHolder.type.setText(Constant.changeString((Integer.valueOf(data.get(position).get("productTypeId").toString()))));
        recyclerViewHolder.score.setText("相似度: "+d+"%");
        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        // An empty productNumber hides the view with GONE so it takes no space; both branches set
        // visibility so a recycled row does not keep the old state.
        if(!data.get(position).get("productNumber").toString().equals("")){
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        }else{
            recyclerViewHolder.proNumber.setVisibility(View.GONE);
        }

        // RoundingMode.DOWN truncates toward zero, so 12.349 shows as 12.34 and 5 as 5.00. The
        // parsed quantity is reused below to decide the out-of-stock state.
        BigDecimal quantity = new BigDecimal(data.get(position).get("inventoryQuantity").toString());
        recyclerViewHolder.quantity.setText("库存数量: "+quantity.setScale(2,RoundingMode.DOWN));

        // The empty check must come before parsing, since new BigDecimal("") throws. An empty
        // price and a price of zero or below both show 暂无报价 (no quote).
        if(data.get(position).get("unitPrice").toString().equals("")){
            recyclerViewHolder.price.setText("暂无报价");
        }else{
            BigDecimal price = new BigDecimal(data.get(position).get("unitPrice").toString());
            int result = price.compareTo(new BigDecimal(0));
            if(result <= 0){
                recyclerViewHolder.price.setText("暂无报价");
            }else{
                // Currency text precedes the price truncated to two places, so 19.999 becomes
                // 19.99.
                recyclerViewHolder.price.setText(data.get(position).get("valuationCurrency").toString()+" "+price.setScale(2,RoundingMode.DOWN));
            }
        }

        // The raw map value is compared, so only a String equal to N counts as not short. Even
        // then, proLibrary mode shows 缺货 (out of stock) when quantity is zero or less; any other
        // flag shows out of stock, worded 对外显示缺货 in proLibrary mode.
        if(data.get(position).get("shortageFlag").equals("N")){
            if(type.equals("proLibrary") && quantity.compareTo(new BigDecimal(0)) <= 0){
                recyclerViewHolder.state.setText("缺货");
                recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
            }else{
                recyclerViewHolder.state.setText("在售");
                recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }
        }else{
            if(type.equals("proLibrary")){
                recyclerViewHolder.state.setText("对外显示缺货");
            }else{
                recyclerViewHolder.state.setText("缺货");
            }

            // Every branch sets both text and colour, since a recycled row would otherwise keep
            // the previous row's colour.
            recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        }

        // Quantity is only visible in proLibrary mode, though its text is bound for every row.
        if(type.equals("proLibrary")){
            recyclerViewHolder.quantity.setVisibility(View.VISIBLE);
        }else{
            recyclerViewHolder.quantity.setVisibility(View.GONE);
        }

        //商品点击
        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time, so a login made after the list appeared takes
                // effect without rebinding; only the final branch consults it.
                String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token","");
                System.out.println("type===="+type);
                // proLibrary and Enterprise rows open their detail screens with no token check;
                // every other type needs a non-empty token, otherwise LoginActivity opens instead
                // of GoodsDetailsActivity.
                if(type.equals("proLibrary")){
                    Intent intent = new Intent(mContext,ProductDetailsActivity.class);
                    intent.putExtra("productId",data.get(position).get("productId").toString());
                    mContext.startActivity(intent);
                }else if(type.equals("Enterprise")){
                    Intent intent = new Intent(mContext, GoodsDetailsActivity2.class);
                    intent.putExtra("productId",data.get(position).get("productId").toString());
                    // Enterprise mode tags the launch with activity=search and an empty
                    // recordState.
                    intent.putExtra("activity", "search");
                    intent.putExtra("recordState", "");
                    mContext.startActivity(intent);
                } else {
                    System.out.println("token===="+token);
                    if(token == null || token.equals("")){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mContext, GoodsDetailsActivity.class);
                        intent.putExtra("productId",data.get(position).get("productId").toString());
                        intent.putExtra("activity", "search");
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        //商品对比点击
        if (mListener != null) {
            // mListener is checked at bind time, so setOnItemClickListener must be called before
            // rows bind; a row bound earlier gets no handler until it is bound again.
            recyclerViewHolder.rl_contrast.setOnClickListener(view -> {
                mListener.onItemOnClick(recyclerViewHolder.rl_contrast, position);
            });
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views once per inflated layout so each bind avoids repeated findViewById.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img;
        TextView proName, proNumber, price, state, score,type, quantity;
        RelativeLayout rl_contrast;

        RecyclerViewHolder(View view)
        {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            proName = (TextView) view.findViewById(R.id.proName);
            proNumber = (TextView) view.findViewById(R.id.proNumber);
            price = (TextView) view.findViewById(R.id.price);
            state = (TextView) view.findViewById(R.id.state);
            quantity = (TextView) view.findViewById(R.id.quantity);
            score = (TextView) view.findViewById(R.id.score);
            type = (TextView) view.findViewById(R.id.type);
            rl_contrast = (RelativeLayout) view.findViewById(R.id.rl_contrast);
        }
    }

}
