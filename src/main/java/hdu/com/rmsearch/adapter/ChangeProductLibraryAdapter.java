/*
 * Shows the product library inside a popup of ChangeOrderActivity and lets the user add a product
 * to the order's line items, held in the static ChangeOrderActivity.list. Each row shows the
 * image, name, number, stock truncated to two decimals, type label, price and a sale state. A tap
 * is rejected when stock is zero or below, or when five items are already chosen. Otherwise a
 * line-item map with quantity 1 is built and appended. Its unit price comes from the product, or
 * is 0 when the product has no price or is priced in a currency other than the order's. After
 * appending, the adapter sends message 2 to the activity's handler and closes the popup.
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

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ChangeOrderActivity;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeProductLibraryAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> data;
    /**
     * Typed as ChangeOrderActivity rather than a plain Context, because taps need its handler and
     * closeProPop.
     */
    private ChangeOrderActivity mContext;
    /**
     * The order's settlement currency; a product whose valuationCurrency differs is added with a
     * unit price of 0.
     */
    private String currency;

    public ChangeProductLibraryAdapter(ChangeOrderActivity mContext, List<Map<String, Object>> data,String currency) {
        this.data = data;
        this.mContext = mContext;
        this.currency = currency;
    }

    private  class RecyclerViewHolder extends RecyclerView.ViewHolder {
        //产品名称
        TextView proName;
        //型号
        TextView proNumber;
        ImageView img;
        //状态
        TextView state;
        //产品类型
        TextView type;
        //价格
        TextView price;
        //库存数量
        TextView quantity;


        RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            proName = itemView.findViewById(R.id.proName);
            proNumber = itemView.findViewById(R.id.proNumber);
            price = itemView.findViewById(R.id.price);
            state = itemView.findViewById(R.id.state);
            quantity = itemView.findViewById(R.id.quantity);
            type = itemView.findViewById(R.id.type);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_list_item, parent, false);

        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Glide shows loading_background while the image loads and load_fail if the load fails.
        Glide.with(mContext).load(data.get(position).get("img1Url").toString()).placeholder(R.mipmap.loading_background).error(R.mipmap.load_fail).into(recyclerViewHolder.img);
        recyclerViewHolder.proName.setText(data.get(position).get("productName").toString());
        recyclerViewHolder.proNumber.setText(data.get(position).get("productNumber").toString());
        recyclerViewHolder.quantity.setText("库存数量: " + data.get(position).get("inventoryQuantity").toString());
        // productTypeId must parse as an integer; Constant.changeString turns it into the label
        // shown.
        recyclerViewHolder.type.setText(Constant.changeString(Integer.valueOf(data.get(position).get("productTypeId").toString()).intValue()));
        // Stock is parsed once and reused for both the label and the in-stock check below;
        // ROUND_DOWN truncates, so 12.349 shows as 12.34.
        BigDecimal decimal=new BigDecimal(data.get(position).get("inventoryQuantity").toString());
        recyclerViewHolder.quantity.setText("库存数量: " + decimal.setScale(2,BigDecimal.ROUND_DOWN));
        // A non-empty unitPrice is shown after the valuationCurrency text, truncated to two places
        // (9.999 shows as 9.99); an empty price shows the no-quote text.
        if (!data.get(position).get("unitPrice").equals("")&&!data.get(position).get("unitPrice").equals("")&&data.get(position).get("unitPrice")!=null){
            BigDecimal decimalPrice=new BigDecimal(data.get(position).get("unitPrice").toString());
            recyclerViewHolder.price.setText(data.get(position).get("valuationCurrency").toString() +" " + decimalPrice.setScale(2,BigDecimal.ROUND_DOWN));
        }else {
            recyclerViewHolder.price.setText("暂无报价");
        }

        // The number view is made visible only for a non-empty productNumber; an empty number
        // leaves the layout's own visibility.
        if(!data.get(position).get("productNumber").toString().equals("")){
            recyclerViewHolder.proNumber.setVisibility(View.VISIBLE);
        }
        // With shortageFlag "N" the state follows stock: 0 or below shows out of stock in gray,
        // and above 0 shows on sale in the tab colour. Any other flag shows the
        // shown-as-out-of-stock label in gray, whatever the stock.
        if(data.get(position).get("shortageFlag").equals("N")){
            if(decimal.compareTo(new BigDecimal(0)) <= 0){
                recyclerViewHolder.state.setText("缺货");
                recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
            }else {
                recyclerViewHolder.state.setText("在售");
                recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }
        }else {
            recyclerViewHolder.state.setText("对外显示缺货");
            recyclerViewHolder.state.setTextColor(mContext.getResources().getColor(R.color.gray1));
        }
        

        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stock is compared numerically, so any value of 0 or less blocks the tap.
                if(new BigDecimal(data.get(position).get("inventoryQuantity").toString()).compareTo(BigDecimal.ZERO) <= 0){
                    ToastUtils.showShortToastCenter(mContext,"您的库存已经见底啦！");
                    return;
                }
                // A size above 4 means five items are already chosen, so a sixth is refused with a
                // dialog; this check runs before the price warning and the duplicate scan.
                if(ChangeOrderActivity.list.size() > 4){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("每个订单最多选择5个商品！");
//                    创建PositiveButton
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    // The empty-price dialog does not stop the tap; the product is still added
                    // below with unit price 0 unless it is a duplicate.
                    if (data.get(position).get("unitPrice").equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(data.get(position).get("productName").toString() +  "暂无报价，默认将其单价置零，请手动设置该商品单价");
//                    创建PositiveButton
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                    // With items present, the list is scanned for the same productId before
                    // adding; with an empty list the scan is skipped and the else branch builds
                    // the same map directly.
                    if (ChangeOrderActivity.list.size() > 0) {
                        boolean isContain = false;
                        for (int i = 0; i < ChangeOrderActivity.list.size(); i++) {
                            // IDs are compared as parsed integers, so "7" and "07" count as the
                            // same product.
                            if (Integer.parseInt(ChangeOrderActivity.list.get(i).get("productId").toString())
                                    == Integer.parseInt(data.get(position).get("productId").toString())) {
                                ToastUtils.showShortToastCenter(mContext,"您已加入过该商品啦！");
                                isContain = true;

                            }
                        }
                        if (!isContain) {
                            Message message = new Message();
                            Map<String, Object> map = new HashMap<>();


                            // The currency check comes before the price check, so even a priced
                            // product gets unitPrice 0 and amount "0" and a dialog asks the user
                            // to set its price.
                            if(!data.get(position).get("valuationCurrency").equals(currency)){
                                // unitPrice is stored here as the integer 0 but as a string when
                                // copied from the product, so readers of the list must accept both
                                // forms.
                                map.put("unitPrice",0);
                                map.put("amount","0");
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(data.get(position).get("productName").toString() +  "与当前订单的结算货币类型不一致，默认将其单价置零，请手动设置该商品单价！");
//                    创建PositiveButton
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.show();
                            }else {
                                if ( data.get(position).get("unitPrice").equals("") || data.get(position).get("unitPrice").equals("") || data.get(position).get("unitPrice") == null){
                                    map.put("unitPrice",0);
                                    map.put("amount","0");
                                } else {
                                    // amount starts equal to the unit price, since quantity starts
                                    // at 1.
                                    map.put("unitPrice",data.get(position).get("unitPrice").toString());
                                    map.put("amount",data.get(position).get("unitPrice").toString());
                                }
                            }

                            map.put("productName",data.get(position).get("productName").toString());
                            // customerUseName and customerUseNumber start as copies of the
                            // product's own name and number.
                            map.put("customerUseName", data.get(position).get("productName").toString());
                            map.put("productNumber", data.get(position).get("productNumber").toString());
                            map.put("customerUseNumber", data.get(position).get("productNumber").toString());
                            map.put("note","");
                            map.put("productId", data.get(position).get("productId").toString());
                            map.put("quantity", "1");

                            // Appended to the static list shared with ChangeOrderActivity, then
                            // what = 2 is sent to its handler and the product popup is closed.
                            ChangeOrderActivity.list.add(map);

                            message.what = 2;
                            mContext.handler.sendMessage(message);
                            mContext.closeProPop();
                        }
                    } else {
                        // First item of the order: no duplicate scan is needed, and the map is
                        // built by the same rules as above.
                        Message message = new Message();
                        Map<String, Object> map = new HashMap<>();

                        //商品的计价单位与订单货币不同时
                        if(!data.get(position).get("valuationCurrency").equals(currency)){
                            map.put("unitPrice",0);
                            map.put("amount","0");
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(data.get(position).get("productName").toString() +  "与当前订单的结算货币类型不一致，默认将其单价置零，请手动设置该商品单价！");
//                    创建PositiveButton
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }else {
                            if ( data.get(position).get("unitPrice").equals("") || data.get(position).get("unitPrice").equals("") || data.get(position).get("unitPrice") == null){
                                map.put("unitPrice",0);
                                map.put("amount","0");
                            } else {
                                map.put("unitPrice",data.get(position).get("unitPrice").toString());
                                map.put("amount",data.get(position).get("unitPrice").toString());
                            }
                        }




                        map.put("productName",data.get(position).get("productName").toString());
                        map.put("productNumber", data.get(position).get("productNumber").toString());
                        map.put("customerUseName", data.get(position).get("productName").toString());
                        map.put("customerUseNumber", data.get(position).get("productNumber").toString());
                        map.put("note","");
                        map.put("productId", data.get(position).get("productId").toString());
                        map.put("quantity", "1");

                        // Same hand-off as the non-empty branch: append to the shared list, signal
                        // the handler with what = 2, then close the popup.
                        ChangeOrderActivity.list.add(map);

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
        // The row count comes from the same list that binding and tapping index by position.
        return data.size();
    }

}
