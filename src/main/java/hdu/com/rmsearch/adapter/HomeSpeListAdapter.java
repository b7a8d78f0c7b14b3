/*
 * Lays products out three to a RecyclerView row, so adapter position p covers list indices 3p,
 * 3p+1 and 3p+2. Each cell shows a center-cropped Glide image and a name, and only the first cell
 * also shows a price. Tapping a cell reads the stored token: with none it opens LoginActivity,
 * otherwise it opens GoodsDetailsActivity for that cell's productId. A listener set through
 * setOnItemClickListener receives whole-row clicks with the row position.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.view.CornerTransform;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class HomeSpeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Map<String,Object>> data;
    private Context mContext;
    private HomeSpeListAdapter.OnItemOnClickListener mOnItemOnClickListener;
    private String token;

    public HomeSpeListAdapter(Context context, List<Map<String, Object>> dataList) {
        this.data = dataList;
        this.mContext = context;
    }

    /**
     * Set this before rows are bound. Holders bound while no listener is set get no whole-row
     * click handler.
     */
    public void setOnItemClickListener(HomeSpeListAdapter.OnItemOnClickListener listener){
        this.mOnItemOnClickListener = listener;
    }

    /**
     * Holds the views of the three cells. Each rl container is the click target for its cell.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl1;
        ImageView img;
        TextView proName;
        TextView price;

        RelativeLayout rl2;
        ImageView img2;
        TextView proName2;

        RelativeLayout rl3;
        ImageView img3;
        TextView proName3;

        RecyclerViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.image);
            proName = view.findViewById(R.id.proName);
            price = view.findViewById(R.id.price);
            rl1 = view.findViewById(R.id.rl_pro);

            img2 = view.findViewById(R.id.image2);
            proName2 = view.findViewById(R.id.proName2);
            rl2 = view.findViewById(R.id.rl_pro2);

            img3 = view.findViewById(R.id.image3);
            proName3 = view.findViewById(R.id.proName3);
            rl3 = view.findViewById(R.id.rl_pro3);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homespe_list_item, parent, false);
        RecyclerViewHolder mHolder = new RecyclerViewHolder(v);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int posi) {
        HomeSpeListAdapter.RecyclerViewHolder holder= (HomeSpeListAdapter.RecyclerViewHolder) viewHolder;
        final int position = posi;
        // A new CornerTransform with value 30 is built on every bind and shared by the three image
        // loads of the row.
        CornerTransform transformation = new CornerTransform(mContext, 30);
        transformation.setExceptCorner(false, false, false, false);
        // In Glide, the placeholder shows while an image loads and the error image replaces it if
        // loading fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .transform(transformation);

        System.out.println("pos========"+position);
        // each row shows three consecutive products
        Glide.with(mContext).load(data.get(position*3).get("img1Url").toString()).apply(options).into(holder.img);
        holder.proName.setText(data.get(position*3).get("productName").toString());
        // Only the first product of a row shows a price. Its unitPrice must be empty or parse as
        // a number. An empty value, zero or a negative
        // price shows the no-quote label.
        String unitPrice = data.get(position*3).get("unitPrice").toString();
        BigDecimal bigDecimal = unitPrice.equals("") ? BigDecimal.ZERO : new BigDecimal(unitPrice);
        if(bigDecimal.compareTo(new BigDecimal(0))<=0){
            holder.price.setText("暂无报价");
        }else{
            holder.price.setText(data.get(position*3).get("valuationCurrency").toString()+ " "+bigDecimal.setScale(2, BigDecimal.ROUND_DOWN));
        }
        // Cells two and three get only an image and a name; their price fields are never read.
        Glide.with(mContext).load(data.get(position*3+1).get("img1Url").toString()).apply(options).into(holder.img2);
        holder.proName2.setText(data.get(position*3+1).get("productName").toString());
        Glide.with(mContext).load(data.get(position*3+2).get("img1Url").toString()).apply(options).into(holder.img3);
        holder.proName3.setText(data.get(position*3+2).get("productName").toString());

        if(mOnItemOnClickListener!=null){
            // The listener receives the row position, not a list index. Position 2, for example,
            // covers products 6, 7 and 8.
            holder.itemView.setOnClickListener(view -> mOnItemOnClickListener.onItemOnClick(holder.itemView, position));
        }
        // The token is read from preferences at click time, so a login that happens after binding
        // takes effect without rebinding.
        holder.rl1.setOnClickListener(view -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                Intent goToLogin = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(goToLogin);
            }else{
                Intent goToDeatils = new Intent(mContext, GoodsDetailsActivity.class);
                // The detail screen receives the productId as a String extra, plus the activity
                // marker homeProduct.
                goToDeatils.putExtra("productId", data.get(position*3).get("productId").toString());
                goToDeatils.putExtra("activity", "homeProduct");
                mContext.startActivity(goToDeatils);
            }
        });
        holder.rl2.setOnClickListener(view -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                Intent goToLogin = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(goToLogin);
            }else{
                Intent goToDeatils = new Intent(mContext, GoodsDetailsActivity.class);
                goToDeatils.putExtra("productId", data.get(position*3+1).get("productId").toString());
                goToDeatils.putExtra("activity", "homeProduct");
                mContext.startActivity(goToDeatils);
            }
        });
        holder.rl3.setOnClickListener(view -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                Intent goToLogin = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(goToLogin);
            }else{
                Intent goToDeatils = new Intent(mContext, GoodsDetailsActivity.class);
                goToDeatils.putExtra("productId", data.get(position*3+2).get("productId").toString());
                goToDeatils.putExtra("activity", "homeProduct");
                mContext.startActivity(goToDeatils);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Integer division drops trailing products that do not fill a row. For example, 8 products
        // give 2 rows, and indices 6 and 7 are not shown. The same division keeps 3p+2 inside the
        // list for every bound position.
        return data.size()/3;
    }

    /**
     * Callback for whole-row clicks, which receives the row's view and its adapter position.
     */
    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }
}
