/*
 * Shows up to ten of an enterprise's products on CheckEnterpriseInfoActivity as cards with image,
 * name, number, type and price. A tap opens the second detail activity for a user with a stored
 * token, and sends anyone without one to login. getItemCount caps the row count, so only the first
 * ten maps of the list are ever bound.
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
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.CheckEnterpriseInfoActivity;
import hdu.com.rmsearch.activity.GoodsDetailsActivity2;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.view.CornerTransform;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CompanyProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference. Each bound map needs non-null img1Url, productName, productNumber,
     * productTypeId, inventoryQuantity, unitPrice, valuationCurrency and productId, all read
     * through toString().
     */
    private List<Map<String, Object>> data;
    private CheckEnterpriseInfoActivity mContext;


    public CompanyProductListAdapter(CheckEnterpriseInfoActivity context, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = context;
    }

    // 1.当RecyclerView需要一个新 viewHodler 的时候调用这个方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.companyproduct_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }


    // 2.当某一个子项需要展示的时候调用这个方法
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;


        // Passes a radius of 30 to the project's CornerTransform; the flags below choose which
        // corners keep it.
        CornerTransform transformation = new CornerTransform(mContext, 30.0F);
        //只是绘制左上角和右上角圆角
        transformation.setExceptCorner(false, false, true, true);
        RequestOptions options = new RequestOptions().transform(transformation);

        Glide.with(mContext)
                .load(data.get(position).get("img1Url").toString())
                .apply(options)
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .into(recyclerViewHolder.img);


        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());
        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        // productTypeId must be an integer string; Constant.changeString turns it into the shown
        // label.
        recyclerViewHolder.type.setText(Constant.changeString((Integer.valueOf(data.get(position).get("productTypeId").toString()))));
        new BigDecimal(data.get(position).get("inventoryQuantity").toString());

        // An empty or non-positive price shows the no-quote text. Otherwise the currency is joined
        // to the price with no space and the price is truncated to two places, so 8.999 shows as
        // the currency followed by 8.99.
        if (data.get(position).get("unitPrice").toString().equals("")) {
            recyclerViewHolder.price.setText("暂无报价");
        } else {
            BigDecimal a = new BigDecimal(data.get(position).get("unitPrice").toString());
            BigDecimal c = new BigDecimal(0);
            if (a.compareTo(c) <= 0) {
                recyclerViewHolder.price.setText("暂无报价");
            } else {
                recyclerViewHolder.price.setText((data.get(position).get("valuationCurrency").toString()) + a.setScale(2, BigDecimal.ROUND_DOWN));//报价
            }
        }

        // An empty number hides the label, so a reused holder does not keep it visible.
        if (!data.get(position).get("productNumber").toString().equals("")) {
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.proNumber.setVisibility(View.GONE);
        }

        // The token is read from shared preferences on each tap, so logging in or out takes effect
        // without rebinding.
        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String token = (String) ((MySharedPreferences.SpUtil.getInstance(mContext)).getData("token", ""));
                if (token == null || token.equals("")) {
                    Intent iLogin = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(iLogin);
                } else {
                    // Marks the origin as "company" and sends an empty recordState along with the
                    // tapped row's productId.
                    Intent iToProDetail = new Intent(mContext, GoodsDetailsActivity2.class);
                    iToProDetail.putExtra("productId", data.get(position).get("productId").toString());
                    iToProDetail.putExtra("activity", "company");
                    iToProDetail.putExtra("recordState", "");
                    mContext.startActivity(iToProDetail);
                }
            }
        });


    }


    //自定义ViewHolder内部类
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Finds the card's five views once per holder.
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);
            //利用itemView.findViewById("xxx");
            img = (ImageView) itemView.findViewById(R.id.image);
            proName = (TextView) itemView.findViewById(R.id.proName);
            proNumber = (TextView) itemView.findViewById(R.id.proNumber);
            price = (TextView) itemView.findViewById(R.id.price);
            type = (TextView) itemView.findViewById(R.id.type);
        }

        ImageView img;
        TextView proName;
        TextView proNumber;
        TextView price;
        TextView type;
    }


    @Override
    public int getItemCount() {
        // Caps the rows at ten: with 25 products only positions 0–9 are shown; with 4, all 4 are.
        if (data.size() > 10) {
            return 10;
        } else {
            return data.size();
        }
    }

}
