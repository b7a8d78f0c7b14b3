/*
 * Binds each product map in the shared list to a card row. The card shows image, name, type,
 * number, colour difference with a derived similarity percentage, price, stock state and an
 * optional colour swatch, and a tap on it goes to a detail screen or to login. The caller passes
 * the list, the hosting ColorSearchActivity and a screen tag; the tag, held in mActivity, picks
 * the stock wording and which detail activity opens. Taps on the swatch go to an
 * OnItemOnClickListener instead, which must be registered through setOnItemOnClickListener before
 * rows are bound, because onBindViewHolder only attaches that handler when a listener is already
 * present.
 */
package hdu.com.rmsearch.adapter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorSearchActivity;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.GoodsDetailsActivity2;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.ProductDetailsActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.UtilsColor;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ColorSearchGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, so the caller changes this same list and then notifies the adapter. Every
     * map must hold non-null values for the keys read in onBindViewHolder, since each is read
     * through toString().
     */
    private List<Map<String, Object>> data;
    private ColorSearchActivity mContext;
    /**
     * Screen tag compared with "ProductLibraryActivity" and "ColorSearchActivity"; any other value
     * takes the default branches for stock text and detail target. It must not be null, as equals
     * is called on it.
     */
    public String mActivity;


    public ColorSearchGoodsListAdapter(ColorSearchActivity context, List<Map<String, Object>> data, String activity) {
        this.data = data;
        this.mContext = context;
        this.mActivity = activity;
    }

    // 1.当RecyclerView需要一个新 viewHodler 的时候调用这个方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.colorsearch_pro_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    // 2.当某一个子项需要展示的时候调用这个方法
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Rounds the image corners by 30 px; built on each bind and applied to the Glide request
        // below.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(30));
        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());//名称
        // productTypeId is parsed as an int before Constant.changeString turns it into the shown
        // label, so a non-numeric value throws NumberFormatException.
        recyclerViewHolder.type.setText(Constant.changeString((Integer.valueOf(data.get(position).get("productTypeId").toString()))));

        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        recyclerViewHolder.chromatism.setText("色差值：" + "\u0394E*ab" + " " + data.get(position).get("diffV").toString());

        // An empty diffV hides the similarity label, while the colour difference text above is set
        // either way. Otherwise similarity = (100 − 3·diffV)/100 as a fraction, shown as a
        // percentage with two decimals: diffV 2.5 gives (100 − 7.5)/100 = 0.925, times 100 = 92.5,
        // shown as "(相似度：92.50%)".
        if (data.get(position).get("diffV").toString().equals("")) {
            recyclerViewHolder.text.setVisibility(View.GONE);
        } else {
            float f = (100 - (Float.parseFloat(data.get(position).get("diffV").toString()) * 3)) / 100;
            // The float's exact binary value is carried into the BigDecimal, and HALF_UP at two
            // places absorbs it: 0.964f times 100 is 96.3999… and prints 96.40.
            BigDecimal b = new BigDecimal(f);
            System.out.println("b===" + b);
            BigDecimal a = b.multiply(new BigDecimal(100));//转为%数值
            String p = a.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            recyclerViewHolder.text.setText("(相似度：" + p + "%)");//相似度
            recyclerViewHolder.text.setVisibility(View.VISIBLE);
        }

        // An empty number hides the label, so a reused holder does not keep it visible.
        if (!data.get(position).get("productNumber").toString().equals("")) {
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.proNumber.setVisibility(View.GONE);
        }


        // An empty price, or any value at or below zero, shows the no-quote text. A positive price
        // is truncated, not rounded, to two places and prefixed by the currency and a space:
        // unitPrice 12.349 shows the currency, a space and 12.34.
        if (!data.get(position).get("unitPrice").toString().equals("")) {

            BigDecimal a = new BigDecimal(data.get(position).get("unitPrice").toString());
            BigDecimal b = new BigDecimal(0);
            if (a.compareTo(b) <= 0) {
                recyclerViewHolder.price.setText("暂无报价");
            } else {
                recyclerViewHolder.price.setText(data.get(position).get("valuationCurrency").toString() + " " + a.setScale(2, BigDecimal.ROUND_DOWN));//报价
            }
        } else {
            recyclerViewHolder.price.setText("暂无报价");
        }

        // shortageFlag "Y" always reads as out of stock in gray, worded as externally shown on the
        // product library screen. Otherwise only the product library screen checks
        // inventoryQuantity (zero or below is out of stock, gray). Every other screen shows
        // on-sale in the tab color without reading the inventory.
        if (data.get(position).get("shortageFlag").toString().equals("Y")) {//判断是否缺货
            if (mActivity.equals("ProductLibraryActivity")) {
                recyclerViewHolder.state.setText("对外显示缺货");
            } else {
                recyclerViewHolder.state.setText("缺货");
            }

            recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        } else {
            // Parsed only on this branch, so inventoryQuantity must be numeric whenever
            // shortageFlag is not "Y".
            BigDecimal a = new BigDecimal(data.get(position).get("inventoryQuantity").toString());
            BigDecimal b = new BigDecimal(0);
            if (mActivity.equals("ProductLibraryActivity")) {
                if (a.compareTo(b) <= 0) {
                    recyclerViewHolder.state.setText("缺货");
                    recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
                } else {
                    recyclerViewHolder.state.setText("在售");
                    recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
                }
            } else {
                recyclerViewHolder.state.setText("在售");
                recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }

        }

        // Loads the first image URL asynchronously into the holder's image. It shows the loading
        // placeholder until the image arrives and the failure image on error.
        Glide.with(mContext)
                .load(data.get(position).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(options)
                .into(recyclerViewHolder.img);

        // A fresh drawable on each bind, so setting one row's swatch color never changes another
        // row's.
        GradientDrawable background = new GradientDrawable();//创建drawable
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(20);

        // rgbValue is run through UtilsColor.desEncrypt and the result converted to a color int
        // for the swatch. An empty value hides the swatch, so a recycled holder does not keep the
        // previous row's color.
        if (!data.get(position).get("rgbValue").toString().equals("")) {
            background.setColor(UtilsColor.convertToColorInt(UtilsColor.desEncrypt(data.get(position).get("rgbValue").toString())));
            recyclerViewHolder.rl_color.setBackground(background);
            recyclerViewHolder.rl_color.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.rl_color.setVisibility(View.GONE);
        }

        // The stored token is read at tap time; if it is empty or missing, the user is sent to
        // login. Otherwise mActivity picks the detail screen, and the productId of this row is
        // attached whichever screen it is.
        recyclerViewHolder.ll.setOnClickListener(v -> {

            String token = (String) ((MySharedPreferences.SpUtil.getInstance(mContext)).getData("token", ""));
            if (token == null || token.equals("")) {
                Intent iLogin = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(iLogin);
            } else {
                Intent iToProDetail = null;
                if (mActivity.equals("ProductLibraryActivity")) {
                    iToProDetail = new Intent(mContext, ProductDetailsActivity.class);
                } else if (mActivity.equals("ColorSearchActivity")) {
                    // Only the color search screen's target gets the empty recordState extra; the
                    // other destinations receive just activity and productId, or productId alone.
                    iToProDetail = new Intent(mContext, GoodsDetailsActivity2.class);
                    iToProDetail.putExtra("activity", "homeProduct");
                    iToProDetail.putExtra("recordState", "");
                } else {
                    iToProDetail = new Intent(mContext, GoodsDetailsActivity.class);
                    iToProDetail.putExtra("activity", "homeProduct");
                }
                iToProDetail.putExtra("productId", data.get(position).get("productId").toString());
                mContext.startActivity(iToProDetail);
            }
        });

        // Attached only when a listener exists at bind time; the bind-time position is what the
        // listener receives.
        if (mListener != null) {
            recyclerViewHolder.rl_color.setOnClickListener(v -> mListener.onItemOnClick(recyclerViewHolder.rl_color, position));
        }

    }


    //自定义ViewHolder内部类
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looks up every view once when the holder is created, so each bind only sets content.
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);
            //利用itemView.findViewById("xxx");
            img = (ImageView) itemView.findViewById(R.id.image);
            proName = (TextView) itemView.findViewById(R.id.proName);
            proNumber = (TextView) itemView.findViewById(R.id.proNumber);
            price = (TextView) itemView.findViewById(R.id.price);
            chromatism = (TextView) itemView.findViewById(R.id.chromatism);
            state = (TextView) itemView.findViewById(R.id.state);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            type = (TextView) itemView.findViewById(R.id.type);
            text = (TextView) itemView.findViewById(R.id.text);
            rl_color = (RelativeLayout) itemView.findViewById(R.id.rl_color);
        }

        ImageView img;
        TextView proName;
        TextView proNumber;
        TextView price;
        TextView chromatism;
        TextView state;
        LinearLayout ll;
        TextView type;
        TextView text;
        RelativeLayout rl_color;

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * item的颜色点击事件监听器
     */
    private OnItemOnClickListener mListener;

    /**
     * item的颜色点击事件监听器的接口，要接收事件的类要实现该接口
     */
    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }

    /**
     * 设置颜色点击事件监听器
     *
     * @param listener
     */
    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        // Replaces any earlier listener; rows already bound keep whatever swatch handler they got
        // at their last bind until they are rebound.
        this.mListener = listener;
    }
}
