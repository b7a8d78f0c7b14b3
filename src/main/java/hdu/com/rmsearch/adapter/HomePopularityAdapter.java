/*
 * A BaseAdapter for an AdapterView that recycles rows by storing a ViewHolder in each view's tag.
 * Each position shows a Glide-loaded product image with rounded corners, the product name, a price
 * or a no-quote label, and a proNumber view toggled by productNumber. Position 20 instead hides
 * that content and shows only the more image.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class HomePopularityAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String,Object>> data;

    public HomePopularityAdapter(Context context, List<Map<String,Object>> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the holder comes back from the tag, which is why
        // both branches below set the visibility of every toggled view.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.popularity_list_item, null );
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Index 20 becomes the more cell and reads nothing from data. The list still needs at
        // least 21 entries, through getCount, for this position to appear.
        if(position==20){
            holder.ll.setVisibility(View.GONE);
            holder.more.setVisibility(View.VISIBLE);
        }else{
            holder.ll.setVisibility(View.VISIBLE);
            holder.more.setVisibility(View.GONE);
            RequestOptions requestOptions = new RequestOptions();
            // Glide's RoundedCorners takes a radius in pixels, so the images are rounded with a
            // 30-pixel radius.
            requestOptions = requestOptions.transform(new RoundedCorners(30));
            Glide.with(mContext).load(data.get(position).get("img1Url").toString()).apply(requestOptions).placeholder(R.mipmap.loading_background)
                    .error(R.mipmap.load_fail).into(holder.img);
            holder.proName.setText(data.get(position).get("productName").toString());
            // An empty unitPrice shows the no-quote label. Any other value must parse as a number,
            // and a value of zero or less also shows that label.
            if(data.get(position).get("unitPrice").toString().equals("")){
                holder.price.setText("暂无报价");
            }else{
                BigDecimal bigDecimal = new BigDecimal(data.get(position).get("unitPrice").toString());
                if(bigDecimal.compareTo(new BigDecimal(0))<=0){
                    holder.price.setText("暂无报价");
                }else{
                    // The price is truncated toward zero to two places. For example, 19.999 with
                    // currency "USD" shows as "USD 19.99".
                    holder.price.setText(data.get(position).get("valuationCurrency").toString()+" "+bigDecimal
                            .setScale(2, BigDecimal.ROUND_DOWN));
                }
            }
            // Only visibility is toggled here; the text of proNumber is not set by this adapter.
            if(!data.get(position).get("productNumber").toString().equals("")){
                holder.proNumber.setVisibility(View.VISIBLE);
            }else{
                holder.proNumber.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the six views looked up once per inflated row.
     */
    class ViewHolder {
        ImageView img;
        ImageView more;
        LinearLayout ll;
        TextView proName;
        TextView proNumber;
        TextView price;

        public ViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.image);
            more = (ImageView) convertView.findViewById(R.id.more);
            ll = (LinearLayout) convertView.findViewById(R.id.ll);
            proName = (TextView) convertView.findViewById(R.id.proName);
            proNumber = (TextView) convertView.findViewById(R.id.proNumber);
            price = (TextView) convertView.findViewById(R.id.price);
        }
    }
}
