/*
 * Fills a list of hot products from maps keyed by field name, showing at most the first ten
 * entries. getView reuses rows through a ViewHolder stored in the view's tag and loads the product
 * image with Glide. It then writes the name, the model number and a price line built from the
 * currency and unit price. Every key read with toString must be present and non-null in each map
 * that is shown.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ProAdapter extends BaseAdapter {
    private List<Map<String, Object>> data;
    private String token;
    private Context mContext;

    public ProAdapter(Context mContext, List<Map<String, Object>> data) {

        // Reads the stored login token once, when the adapter is built, defaulting to an empty
        // string.
        token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        this.data = data;
        this.mContext = mContext;
        System.out.println("size===" + this.data.size());
    }

    // 获取数据集中项目的数量
    @Override
    public int getCount() {
        // Caps the list at ten rows: with 25 maps getCount returns 10, with 4 it returns 4;
        // getItem still accepts any index of data.
        if (data.size() > 10) {
            return 10;
        }
        return data.size();
    }

    // 获取数据集中与索引相关的项目
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    // 获取item的id
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 获取将显示的数据的视图
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; a recycled convertView already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.hotproduct_list_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.proName = (TextView) convertView.findViewById(R.id.proName);
            holder.proNumber = (TextView) convertView.findViewById(R.id.proNumber);
            holder.price = (TextView) convertView.findViewById(R.id.price);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Glide.with(mContext).load(data.get(position).get("img1Url").toString()).into(holder.img);

        holder.proName.setText(data.get(position).get("productName").toString());
        holder.proNumber.setText(data.get(position).get("productNumber").toString());//型号

        // The stock value must parse as a number, or the BigDecimal constructor throws
        // NumberFormatException before the row is filled.
        BigDecimal inventoryQuantity = new BigDecimal(data.get(position).get("inventoryQuantity").toString());
        if (data.get(position).get("unitPrice") == null ||
                data.get(position).get("unitPrice").equals("") ||
                data.get(position).get("unitPrice").equals("")) {
            holder.price.setText("暂无报价");

        } else {
            // Shows the currency, a space and the price cut to two decimals, so currency "USD" and
            // price "12.349" give "USD 12.34"; a missing currency throws at toString.
            BigDecimal unitPrice = new BigDecimal(data.get(position).get("unitPrice").toString());
            holder.price.setText(data.get(position).get("valuationCurrency").toString() + " " + unitPrice.setScale(2, BigDecimal.ROUND_DOWN));
        }

        // Only switches the model number on; when the number is empty, the view keeps the
        // visibility left by the layout or by an earlier binding.
        if (!data.get(position).get("productNumber").toString().equals("")) {
            holder.proNumber.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {

        ImageView img;
        TextView proName;
        TextView proNumber;
        TextView price;

    }

}
