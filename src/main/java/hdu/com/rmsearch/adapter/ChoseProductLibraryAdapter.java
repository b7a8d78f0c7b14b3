/*
 * Lists products from a product library so the user can pick lines for an order in
 * AddOrderActivity. Each bound row shows the image, name, number, stock truncated to two decimals,
 * type label, price and a sale status. Tapping a row checks stock, the five-line limit shared in
 * AddOrderActivity.list, a missing price, duplicates and currency, and may then add a new
 * order-line map. It then signals the activity's handler with message 2 and closes the product
 * popup.
 */
package hdu.com.rmsearch.adapter;

import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddOrderActivity;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseProductLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row maps keyed by server field names such as productName, productId, unitPrice,
     * valuationCurrency, inventoryQuantity and shortageFlag; the caller's list is kept by
     * reference, not copied.
     */
    private List<Map<String,Object>> data;
    /**
     * Typed as AddOrderActivity rather than Context because the click handler posts to its handler
     * and calls closeProPop.
     */
    private AddOrderActivity mContext;
    /**
     * Settlement currency of the current order, compared with each product's valuationCurrency
     * when a row is picked.
     */
    private String currency;

    public ChoseProductLibraryAdapter(AddOrderActivity context, List<Map<String, Object>> newNoticeList, String info1) {
        this.data = newNoticeList;
        this.mContext = context;
        this.currency = info1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item,parent,false);
        RecyclerView.ViewHolder viewHolder = new ChoseProductLibraryAdapter.RecyclerViewHolder(layout);
        return viewHolder;
    }

    @Override //对上面选择器中的内容进行设置
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ChoseProductLibraryAdapter.RecyclerViewHolder viewHolder = (ChoseProductLibraryAdapter.RecyclerViewHolder) holder;

        //设置标签图片圆角
        RequestOptions requestOptions = new RequestOptions()
                .transform(new RoundedCorners(20));

        //通过Glide加载图片（服务器图片，占位图，加载失败图，圆角效果）
        Glide.with(mContext)
                .load(data.get(position).get("img1Url").toString())
                .placeholder(R.mipmap.loading_background)
                .error(R.mipmap.load_fail)
                .apply(requestOptions)
                .into(viewHolder.img);

        viewHolder.proName.setText(data.get(position).get("productName").toString());
        viewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        viewHolder.quantity.setText("库存数量: " + data.get(position).get("inventoryQuantity").toString());
        // productTypeId arrives as text, is parsed to an Integer, and is mapped to a display label
        // by Constant.changeString.
        viewHolder.type.setText(Constant.changeString(Integer.valueOf(data.get(position).get("productTypeId").toString())));

        // Stock is parsed once as a BigDecimal and reused for the label, the status and the click
        // check; ROUND_DOWN truncates, so "12.345" shows as 12.34.
        BigDecimal stock = new BigDecimal(data.get(position).get("inventoryQuantity").toString());
        viewHolder.quantity.setText("库存数量: "+stock.setScale(2, BigDecimal.ROUND_DOWN));

        // A null or empty unitPrice shows "no quote"; otherwise the product's own currency is
        // shown before the price, truncated like the stock, so "8.519" in CNY shows "CNY 8.51".
        if(data.get(position).get("unitPrice")==null||data.get(position).get("unitPrice").equals("")){
            viewHolder.price.setText("暂无报价");
        }else{
            BigDecimal unitPrice = new BigDecimal(data.get(position).get("unitPrice").toString());
            viewHolder.price.setText(data.get(position).get("valuationCurrency").toString()+" "+unitPrice.setScale(2, BigDecimal.ROUND_DOWN));
        }

        if (!data.get(position).get("productNumber").toString().equals("")){
            viewHolder.proNumber.setVisibility(View.VISIBLE);
        }

        // Any shortageFlag other than "N" shows "shown externally as out of stock" whatever the
        // stock is; only with "N" does the stock decide between out of stock (zero or below) and
        // on sale.
        if(!data.get(position).get("shortageFlag").equals("N")){
            viewHolder.state.setText("对外显示缺货");
            viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        }else{
            if(stock.compareTo(new BigDecimal(0))<=0){
                viewHolder.state.setText("缺货");
                viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
            }else{
                viewHolder.state.setText("在售");
                viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }
        }
        viewHolder.itemView.setOnClickListener((v)->{
            // Selection is refused when the stock is zero or below.
            if (stock.compareTo(new BigDecimal(0))<=0){
                ToastUtils.showShortToastCenter(mContext, "您的库存已经见底啦！");
            }else {
                // AddOrderActivity.list is the static list of lines already chosen; a size above 4
                // means five are present, so a sixth is refused with a dialog.
                if (AddOrderActivity.list.size() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("每个订单最多选择5个商品！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // The dialog does not block: show() returns at once and the code below still
                    // adds the line, with its price set to zero by the branches that follow.
                    if (data.get(position).get("unitPrice").equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(data.get(position).get("productName").toString() + "暂无报价，默认将其单价置零，请手动设置该商品单价");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    // With lines already present, every entry is compared by productId as parsed
                    // integers; the loop does not stop at a match, so flag ends true if any entry
                    // matches.
                    if (AddOrderActivity.list.size() > 0) {
                        boolean flag = false;
                        for (int i = 0; i < AddOrderActivity.list.size(); i++) {
                            if (Integer.parseInt(AddOrderActivity.list.get(i).get("productId").toString()) == Integer.parseInt(data.get(position).get("productId").toString())) {
                                ToastUtils.showShortToastCenter(mContext, "您已加入过该商品啦！");
                                flag = true;
                            }
                        }
                        if (!flag) {
                            Message message = new Message();
                            Map<String, Object> map = new HashMap<String, Object>();
                            // A product priced in a different currency from the order gets unit
                            // price, amount and auAmount of zero, and the user is told to set the
                            // price by hand.
                            if (!data.get(position).get("valuationCurrency").equals(currency)) {
                                map.put("unitPrice", 0);
                                map.put("amount", "0");
                                map.put("auAmount", "0");
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(data.get(position).get("productName").toString() + "与当前订单的结算货币类型不一致，默认将其单价置零，请手动设置该商品单价！");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else {
                                // Same currency with a price: amount and auAmount start equal to
                                // the unit price because the quantity below starts at "1", so a
                                // price of "8.50" gives amount "8.50".
                                if (!data.get(position).get("unitPrice").equals("") && !data.get(position).get("unitPrice").equals("") && data.get(position).get("unitPrice") != null) {
                                    map.put("unitPrice", data.get(position).get("unitPrice").toString());
                                    map.put("amount", data.get(position).get("unitPrice").toString());
                                    map.put("auAmount", data.get(position).get("unitPrice").toString());
                                } else {
                                    map.put("unitPrice", 0);
                                    map.put("amount", "0");
                                    map.put("auAmount", "0");
                                }
                            }
                            // The customer-facing name and number start as copies of the library's
                            // name and number; every value is stored as a String except the
                            // numeric zero unitPrice.
                            map.put("productName", data.get(position).get("productName").toString());
                            map.put("customerUseName", data.get(position).get("productName").toString());
                            map.put("productNumber", data.get(position).get("productNumber").toString());
                            map.put("customerUseNumber", data.get(position).get("productNumber").toString());
                            map.put("inventoryQuantity", data.get(position).get("inventoryQuantity").toString());
                            map.put("note", "");
                            map.put("productId", data.get(position).get("productId").toString());
                            map.put("quantity", "1");
                            // The map is appended to the shared list before the message is sent.
                            AddOrderActivity.list.add(map);
                            message.what = 2;
                            // sendMessage queues message 2 on the handler's looper, so its
                            // handling runs after this click callback has returned.
                            mContext.handler.sendMessage(message);
                            mContext.closeProPop();
                        }
                    } else {
                        // An empty list needs no duplicate check, so the line is built straight
                        // away with the same currency and price rules as above.
                        Message message = new Message();
                        Map<String, Object> map = new HashMap<String, Object>();
                        if (!data.get(position).get("valuationCurrency").equals(currency)) {
                            map.put("unitPrice", "0");
                            map.put("amount", "0");
                            map.put("auAmount", "0");
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(data.get(position).get("productName").toString() + "与当前订单的结算货币类型不一致，默认将其单价置零，请手动设置该商品单价！");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            // Empty unitPrice gives a zero price; otherwise the product's price is
                            // copied into unitPrice, amount and auAmount, matching the quantity of
                            // "1".
                            if (data.get(position).get("unitPrice").equals("") || data.get(position).get("unitPrice").equals("") || data.get(position).get("unitPrice") == null) {
                                map.put("unitPrice", 0);
                                map.put("amount", "0");
                                map.put("auAmount", "0");
                            } else {
                                System.out.println("jinlai--------------------");
                                map.put("unitPrice", data.get(position).get("unitPrice").toString());
                                map.put("amount", data.get(position).get("unitPrice").toString());
                                map.put("auAmount", data.get(position).get("unitPrice").toString());
                            }
                        }
                        map.put("productName", data.get(position).get("productName").toString());
                        map.put("productNumber", data.get(position).get("productNumber").toString());
                        map.put("customerUseName", data.get(position).get("productName").toString());
                        map.put("customerUseNumber", data.get(position).get("productNumber").toString());
                        map.put("inventoryQuantity", data.get(position).get("inventoryQuantity").toString());
                        map.put("note", "");
                        map.put("productId", data.get(position).get("productId").toString());
                        map.put("quantity", "1");
                        AddOrderActivity.list.add(map);
                        message.what = 2;
                        mContext.handler.sendMessage(message);
                        mContext.closeProPop();
                    }
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // The count comes from the list passed to the constructor.
        return data.size();
    }

    /**
     * Caches the views of one product_list_item so onBindViewHolder only sets their contents.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView proName,proNumber,price,state,quantity,type;

        RecyclerViewHolder(View view) {
            super(view);
            img =  view.findViewById(R.id.image);
            proName = view.findViewById(R.id.proName);
            proNumber = view.findViewById(R.id.proNumber);
            price = view.findViewById(R.id.price);
            state = view.findViewById(R.id.state);
            quantity = view.findViewById(R.id.quantity);
            type = view.findViewById(R.id.type);
        }
    }
}
