/*
 * Shows product search or library results from maps, each row with a rounded image, name, model
 * number, type label, price, stock and a sale state. The type string passed in changes three
 * things. "ProductLibraryActivity" shows the stock line, marks unflagged products with zero or
 * less stock as out of stock, and opens the product detail screen on tap. Any other value hides
 * the stock line and opens the goods detail screen with a search marker. Each tap first checks the
 * stored login token and sends the user to the login screen when it is missing.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.ProductDetailsActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ProductListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Map<String,Object>> data;
    /**
     * Overwritten from shared preferences on every tap, so it follows the current login state
     * rather than the state at construction.
     */
    private String token = "";
    private  String type ;

    private Context mContext;

    public ProductListAdapter(Context mContext, List<Map<String,Object>> data,String type) {
        this.data=data;
        this.mContext=mContext;
        this.type =type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerviewholder = (RecyclerViewHolder) holder;
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(20));
        Glide.with(mContext)
                .load(data.get(position).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(options)
                .into(recyclerviewholder.img);

        recyclerviewholder.proName.setText(data.get(position).get("productName").toString());
        recyclerviewholder.proNumber.setText(data.get(position).get("productNumber").toString());
        // productTypeId must be an integer string, or Integer.valueOf throws
        // NumberFormatException; the parsed number is passed to Constant.changeString for the
        // label text.
        recyclerviewholder.type.setText(Constant.changeString(Integer.valueOf(data.get(position).get("productTypeId").toString())));

        // Parsed even when the stock line is hidden, because the sale-state check below uses it;
        // "3" shows as "库存数量: 3.00".
        BigDecimal inventoryQuantity = new BigDecimal(data.get(position).get("inventoryQuantity").toString());
        recyclerviewholder.quantity.setText("库存数量: "+inventoryQuantity.setScale(2, BigDecimal.ROUND_DOWN));


        // An empty price and a price of zero or less both show the no-quote text. Otherwise the
        // row shows the currency and the price cut to two decimals, so "USD" and "9.999" give "USD
        // 9.99".
        if (data.get(position).get("unitPrice").toString().equals("")){
            recyclerviewholder.price.setText("暂无报价");

        }else{
            BigDecimal unitPrice = new BigDecimal(data.get(position).get("unitPrice").toString());
            if (unitPrice.compareTo(new BigDecimal(0))<=0){
                recyclerviewholder.price.setText("暂无报价");
            }else{
                recyclerviewholder.price.setText(data.get(position).get("valuationCurrency").toString()+" "+unitPrice.setScale(2, BigDecimal.ROUND_DOWN));
            }


        }

        // Hides the model number when it is empty and shows it otherwise, so a recycled row never
        // keeps the last row's setting.
        if (!data.get(position).get("productNumber").toString().equals("")){
            recyclerviewholder.proNumber.setVisibility(View.VISIBLE);
        }else{
            recyclerviewholder.proNumber.setVisibility(View.GONE);
        }

        // With flag "N", a library row with stock 0 or less shows 缺货 in gray, and other "N" rows
        // show 在售 in the tab color. Any other flag shows gray text: 对外显示缺货 in the library and 缺货
        // elsewhere. A missing shortageFlag throws NullPointerException at equals.
        if(data.get(position).get("shortageFlag").equals("N")){
            if(type.equals("ProductLibraryActivity")&&inventoryQuantity.compareTo(new BigDecimal(0))<=0){
                recyclerviewholder.state.setText("缺货");
                recyclerviewholder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
            }else{
                recyclerviewholder.state.setText("在售");
                recyclerviewholder.state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }
        }else{
            if(type.equals("ProductLibraryActivity")) {
                recyclerviewholder.state.setText("对外显示缺货");
            }else{
                recyclerviewholder.state.setText("缺货");
            }
            recyclerviewholder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        }
        /**
         * 库存数量只在产品库展示
         */
        if(type.equals("ProductLibraryActivity")) {
            recyclerviewholder.quantity.setVisibility(View.VISIBLE);
        }else{
            recyclerviewholder.quantity.setVisibility(View.GONE);
        }




        recyclerviewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read at click time; null or empty opens LoginActivity and no detail
                // screen.
                token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
                if(token == null||token.equals("")){
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);

                }else{
                    if(type.equals("ProductLibraryActivity")){
                        Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                        // Both detail screens get productId as a string; the goods screen also
                        // gets the extra "activity" set to "search".
                        intent.putExtra("productId",data.get(position).get("productId").toString());
                        mContext.startActivity(intent);

                    }else{
                        Intent intent = new Intent(mContext, GoodsDetailsActivity.class);
                        intent.putExtra("productId",data.get(position).get("productId").toString());
                        intent.putExtra("activity","search");
                        mContext.startActivity(intent);

                    }

                }



            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the seven child views of a product row, looked up once per inflated view.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView proName;
        TextView proNumber;
        TextView price;
        TextView state;
        TextView quantity;
        TextView type;


        /**
         * 自定义的构造函数
         *
         * @param view
         */
        RecyclerViewHolder(View view) {
            super(view);
             img=view.findViewById(R.id.image);
             proName=view.findViewById(R.id.proName);
             proNumber=view.findViewById(R.id.proNumber);
             price=view.findViewById(R.id.price);
             state=view.findViewById(R.id.state);
             quantity=view.findViewById(R.id.quantity);
             type=view.findViewById(R.id.type);



        }
    }
}
