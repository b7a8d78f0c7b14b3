/*
 * Shows one return order, fetched by its orderReturnId extra, and lets the user cancel it or mark
 * it finished. main() binds the views and click handlers, then initData() posts the id to the
 * details endpoint; the OkHttp callback runs off the main thread, stores the parsed values in
 * fields, and posts numbered messages to handler. On the main thread, handler shows a toast (1),
 * fills the header (2), fills the product rows (3) or hides the row title (4). The cancel and
 * finish buttons both open my_dialog(), which calls supply() on confirm; supply() picks its
 * endpoint from the type field and closes the screen when the server answers code 200. Every
 * onResume() after the first clears the rows and runs initData() again.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ReturnOrderDetailAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//退货单详情
public class ReturnOrderDetailsActivity extends BaseActivity {
    private String TAG = "--------ReturnOrderDetailsActivity------------";
    private TextView tv_customerName, tv_contacts, tv_customerPhone, tv_address, tv_createDate, tv_createName, tv_orderStatus,
            tv_realityAmount, tv_freightCurrency, tv_orderNumber,tv_orderNote,tv_modifyNote,tv_returnNote,
            tv_deliverDate,tv_deliveryDate,tv_aboutNumber;
    private RecyclerView mRecyclerView;
    private ReturnOrderDetailAdapter adapter;
    /**
     * Product rows, one map per entry of orderDetailsList. The list is handed to the adapter in
     * bindData(). Handler case 3 appends to it and then notifies the adapter, and onResume()
     * clears it before reloading.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private Button cancel, finish_btn;
    private LinearLayout ll_btn,ll_deliver,ll_delivery,ll_find,ll_title;

    /**
     * False until the first onResume(), which comes right after main() has already started a load.
     * From then on, each onResume() sees true and reloads.
     */
    private boolean ref = false;


    /**
     * Written by the network callback thread and read by handler case 2 on the main thread. That
     * is only safe because case 2 is posted after all of them are assigned.
     */
    private String orderId, orderReturnId, orderNumber, customerName, contacts, customerPhone, customerCity, address, createName,
            createDate, realityAmount, freight, returnStatus, lastModifyDate, returnType,currency,freightCurrency,deliveryDate,deliverDate,
            orderNote,modifyNote,returnNote,aboutNumber;
    /**
     * Product array kept from the last details response, so that handler case 3 can turn it into
     * rows on the main thread.
     */
    private JSONArray jsonArray;
    /**
     * msg is the text handler case 1 toasts, set by both callbacks before they post message 1.
     * type is "cancel" or "finish", set by the button that opened the dialog and read by supply()
     * to choose the endpoint.
     */
    private String msg, type;
    /**
     * Question shown in the confirmation dialog. It is set by the same click that sets type, just
     * before my_dialog() reads it.
     */
    private String dialogText = "";
    private LoadingDialogUtil load;

    @Override
    protected int getLayoutId() {
        return R.layout.return_orderdetail_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("退货单详情");

        // The key for every request on this screen. Both initData() and supply() send it as
        // orderReturnId.
        orderReturnId = getIntent().getStringExtra("orderReturnId");

        load = new LoadingDialogUtil(ReturnOrderDetailsActivity.this);
        // The dialog is dismissed in onResponse or by handler case 1 or 2. A response that fails
        // JSON parsing dismisses it in onResponse, before the parse.
        load.show();

        tv_customerName = findViewById(R.id.tv_customerName);
        tv_contacts = findViewById(R.id.tv_contacts);
        tv_customerPhone = findViewById(R.id.tv_contactsPhone);
        tv_address = findViewById(R.id.tv_address);
        tv_createDate = findViewById(R.id.tv_createDate);
        tv_createName = findViewById(R.id.tv_createName);
        tv_orderStatus = findViewById(R.id.tv_orderStatus);
        tv_realityAmount = findViewById(R.id.tv_realityAmount);
        tv_freightCurrency = findViewById(R.id.tv_freightCurrency);
        tv_orderNumber = findViewById(R.id.tv_orderNumber);
        mRecyclerView = findViewById(R.id.recycler_view);
        tv_orderNote = findViewById(R.id.tv_orderNote);
        tv_modifyNote = findViewById(R.id.tv_modifyNote);
        tv_returnNote = findViewById(R.id.tv_returnNote);
        cancel = findViewById(R.id.cancel_btn);
        finish_btn = findViewById(R.id.finish_btn);
        ll_btn = findViewById(R.id.ll_btn);
        ll_deliver = findViewById(R.id.ll_deliver);
        ll_delivery = findViewById(R.id.ll_delivery);
        tv_deliverDate = findViewById(R.id.tv_deliverDate);
        tv_deliveryDate = findViewById(R.id.tv_deliveryDate);
        tv_aboutNumber = findViewById(R.id.tv_aboutNumber);
        ll_find = findViewById(R.id.ll_find);
        ll_title = findViewById(R.id.ll_title);

        // Cancel and finish share one dialog and one supply() call. Only type and dialogText
        // differ, and they must be set before my_dialog() reads dialogText.
        cancel.setOnClickListener(view -> {
            type = "cancel";
            dialogText = "确认取消(作废)此次退货？";
            my_dialog();
        });

        finish_btn.setOnClickListener(v -> {
            type = "finish";
            dialogText = "确认此次退货已经完成？";
            my_dialog();
        });

        // Opens the original order using orderId and returnType from the last details response,
        // passing returnType as both orderState and type. Before that response arrives both values
        // are null.
        ll_find.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, OrderDetailsActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderState", returnType);
            intent.putExtra("type", returnType);
            startActivity(intent);
        });

        // initData() only enqueues the request, and bindData() creates the adapter afterwards.
        // This order works because handler messages run on the main thread only after main()
        // returns, so adapter exists before case 3 touches it.
        initData();
        bindData();
    }

    /**
     * Builds a non-cancelable confirmation dialog from R.layout.dialog showing dialogText. Confirm
     * runs supply() and then dismisses the dialog; cancel only dismisses it.
     */
    public void my_dialog(){
        //从xml中找到view
        View view = LayoutInflater.from(ReturnOrderDetailsActivity.this).inflate(R.layout.dialog, null);

        TextView tv_dialog = (TextView) view.findViewById(R.id.message);
        tv_dialog.setText(dialogText);

        //diolog的生成
        final AlertDialog noticeDialog = new AlertDialog.Builder(ReturnOrderDetailsActivity.this)
                .setView(view)
                .setCancelable(false)//点击外部不取消
                .create();

        //确认按钮
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            supply();
            noticeDialog.dismiss();//取消
        });
        //取消按钮
        view.findViewById(R.id.cancel).setOnClickListener(v -> noticeDialog.dismiss());
        // The window styling is applied before show(), while gravity is set just after.
        noticeDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        noticeDialog.show();
        //让dialog居中显示
        noticeDialog.getWindow().setGravity(Gravity.CENTER);

    }


    /**
     * Posts the user id, token and orderReturnId to the details endpoint, then parses the reply on
     * OkHttp's thread. The parsed fields are left to handler messages for drawing.
     */
    public void initData() {

        // Both values come from preferences with "" as the fallback. The token goes both in the
        // JSON body and in the token header.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String url = "https://api.orderdesk.example/order-return/findOrderReturnDetails";
        JSONObject jsonObject = new JSONObject();// 首先创建一个JSONObject对象
        try {
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderReturnId", orderReturnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(TAG+orderReturnId);

        RequestBody body = RequestBody.create(JSON, jsonObject.toString()); //新建一个RequestBody,就是把json转换成可操作对象
        Request request = new Request.Builder()
                .url(url)//请求的url
                .post(body)
                .addHeader("token", "Bearer"+token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败回调
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功即收到服务器返回后，在这里处理数据
                String json = response.body().string();
                // Dismissed as soon as any body is read, so it closes even when the JSON later
                // fails to parse and no message is posted.
                load.dismiss();
                //打印服务器返回数据
                System.out.println(TAG+json);
                try {
                    JSONObject jsonobject = new JSONObject(json);
                    // An HTTP error status posts nothing, so neither the header nor a toast
                    // updates.
                    if (response.isSuccessful()) {
                        if (jsonobject.getString("code").equals("200")) {
                            orderNumber = jsonobject.getJSONObject("data").getString("returnOrderNumber");
                            orderId = jsonobject.getJSONObject("data").getString("orderId");
                            returnType = jsonobject.getJSONObject("data").getString("returnType");
                            // "Active" reads the customer block from orderActive; any other
                            // returnType reads it from orderCompleted. aboutNumber is that block's
                            // orderNumber, as opposed to returnOrderNumber.
                            if (jsonobject.getJSONObject("data").getString("returnType").equals("Active")) {
                                customerName = jsonobject.getJSONObject("data").getJSONObject("orderActive").getString("customerName");
                                contacts = jsonobject.getJSONObject("data").getJSONObject("orderActive").getString("contact");
                                customerPhone = jsonobject.getJSONObject("data").getJSONObject("orderActive").getString("contactPhone");
                                customerCity = jsonobject.getJSONObject("data").getJSONObject("orderActive").getString("customerCity");
                                address = jsonobject.getJSONObject("data").getJSONObject("orderActive").getString("customerAddress");
                                aboutNumber = jsonobject.getJSONObject("data").getJSONObject("orderActive").getString("orderNumber");
                            } else {
                                customerName = jsonobject.getJSONObject("data").getJSONObject("orderCompleted").getString("customerName");
                                contacts = jsonobject.getJSONObject("data").getJSONObject("orderCompleted").getString("contact");
                                customerPhone = jsonobject.getJSONObject("data").getJSONObject("orderCompleted").getString("contactPhone");
                                customerCity = jsonobject.getJSONObject("data").getJSONObject("orderCompleted").getString("customerCity");
                                address = jsonobject.getJSONObject("data").getJSONObject("orderCompleted").getString("customerAddress");
                                aboutNumber = jsonobject.getJSONObject("data").getJSONObject("orderCompleted").getString("orderNumber");
                            }
                            // The raw status is mapped to display text here. Handler case 2 later
                            // compares that text, not the raw code.
                            returnStatus = changeType(jsonobject.getJSONObject("data").getString("returnStatus"));
                            createName = jsonobject.getJSONObject("data").getString("createName");
                            createDate = jsonobject.getJSONObject("data").getString("createDate");
                            realityAmount = jsonobject.getJSONObject("data").getString("returnRealityAmount2");
                            // optString fields become "" when the key is absent, where getString
                            // would throw and skip every message. Freight and the notes then hit
                            // the empty checks in case 2.
                            freight = jsonobject.getJSONObject("data").optString("freightAmount");
                            freightCurrency = jsonobject.getJSONObject("data").getString("freightCurrency");
                            currency = jsonobject.getJSONObject("data").getString("valuationCurrency");
                            returnNote = jsonobject.getJSONObject("data").optString("returnNote");
                            orderNote = jsonobject.getJSONObject("data").optString("orderNote");
                            modifyNote = jsonobject.getJSONObject("data").optString("modifyNote");
                            returnNote = jsonobject.getJSONObject("data").optString("returnNote");
                            deliverDate = jsonobject.getJSONObject("data").optString("deliverDate");
                            deliveryDate = jsonobject.getJSONObject("data").optString("deliveryDate");
                            lastModifyDate = jsonobject.getJSONObject("data").getString("lastModifyDate");

                            // optString gives "" when orderDetailsList is missing, so message 4
                            // hides the row title. Otherwise the array is copied through its
                            // string form into jsonArray.
                            if (!jsonobject.getJSONObject("data").optString("orderDetailsList").toString().equals("")) {
                                jsonArray = new JSONArray(jsonobject.getJSONObject("data").optJSONArray("orderDetailsList").toString());
                                handler.sendEmptyMessage(3);
                            }else {
                                handler.sendEmptyMessage(4);
                            }

                            // Posted after message 3 or 4, so the handler draws the rows before
                            // the header. A JSONException on any getString above skips all three
                            // messages.
                            handler.sendEmptyMessage(2);

                        } else {
                            // A non-200 code shows the server's msg and leaves the fields
                            // unchanged.
                            msg = jsonobject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ReturnOrderDetailsActivity.this, ReturnOrderDetailsActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    tv_customerName.setText(customerName);
                    tv_contacts.setText(contacts);
                    tv_customerPhone.setText(customerPhone);
                    // City and address are joined with no separator.
                    tv_address.setText(customerCity+address);
                    tv_createDate.setText(createDate);
                    tv_createName.setText(createName);
                    tv_orderStatus.setText(returnStatus);

                    // setScale(2) without a rounding mode only pads or keeps the scale, for
                    // example "12.5" becomes 12.50. A value with more than two decimal places
                    // throws ArithmeticException here.
                    BigDecimal b=new BigDecimal(realityAmount);
                    BigDecimal reality = b.setScale(2);
                    tv_realityAmount.setText(currency+" "+reality);

                    System.out.println("f===="+freight);
                    // Missing freight shows a bare "0" with no currency. Otherwise it is shown
                    // with two decimals after freightCurrency, for example "15" becomes 15.00.
                    if (freight.equals("")||freight==null||freight.equals("null")){
                        tv_freightCurrency.setText("0");
                    }else {
                        BigDecimal fr=new BigDecimal(freight);
                        BigDecimal f2 = fr.setScale(2);
                        tv_freightCurrency.setText(freightCurrency+" "+f2);
                    }


                    tv_orderNumber.setText(orderNumber);
                    tv_aboutNumber.setText(aboutNumber);

                    // Each note shows "无" when the server omitted it or sent the text "null".
                    if (orderNote.equals("")||orderNote==null||orderNote.equals("null")){
                        tv_orderNote.setText("无");
                    }else {
                        tv_orderNote.setText(orderNote);
                    }

                    if (modifyNote.equals("")||modifyNote==null||modifyNote.equals("null")){
                        tv_modifyNote.setText("无");
                    }else {
                        tv_modifyNote.setText(modifyNote);
                    }

                    if (returnNote.equals("")||returnNote==null||returnNote.equals("null")){
                        tv_returnNote.setText("无");
                    }else {
                        tv_returnNote.setText(returnNote);
                    }

                    // The two date rows start out however the layout sets them and are only ever
                    // made visible here. An empty date leaves its row as it was.
                    if (deliveryDate!=null && !deliveryDate.equals("")){
                        ll_delivery.setVisibility(View.VISIBLE);
                        tv_deliveryDate.setText(deliveryDate);
                    }


                    if (deliverDate!=null && !deliverDate.equals("")){
                        ll_deliver.setVisibility(View.VISIBLE);
                        tv_deliverDate.setText(deliverDate);
                    }

                    //判断订单类型和退货状态，决定是否显示按钮
                    if (Constant.order.equals("W") && returnStatus.equals("退货中")) {
                       ll_btn.setVisibility(View.VISIBLE);
                    } else {
                        ll_btn.setVisibility(View.GONE);
                    }

                    break;
                case 3:
                    ll_title.setVisibility(View.VISIBLE);
                    // Each product becomes one map. getString on productName, productNumber,
                    // quantity or unitPrice throws for a missing key, and the partly filled map is
                    // still added. amount is read from amount2, and missing optional keys become
                    // "".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map map = new HashMap<>();
                        try {

                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).getString("productNumber"));
                            map.put("quantity", jsonArray.getJSONObject(i).getString("quantity"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                            map.put("amount", jsonArray.getJSONObject(i).optString("amount2"));

                            map.put("customerUseName", jsonArray.getJSONObject(i).optString("customerUseName"));
                            map.put("customerUseNumber", jsonArray.getJSONObject(i).optString("customerUseNumber"));
                            map.put("note", jsonArray.getJSONObject(i).optString("note"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(map);
                    }
                    // One full refresh after all rows are appended, rather than one per row.
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    ll_title.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Vertical list that draws the shared row list through ReturnOrderDetailAdapter.
     */
    private void bindData() {
        adapter = new ReturnOrderDetailAdapter(this, list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }


    /**
     * Sends the same three-field body as initData() to the cancel endpoint when type is "cancel",
     * and to the state-update endpoint for any other type. The server's msg is toasted whenever
     * the HTTP status is successful, whatever the code.
     */
    private void supply() {

        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String url;
        // type is null until a button has been clicked. supply() is only reached through the
        // dialog, which those clicks open.
        if (type.equals("cancel")) {
            url = "https://api.orderdesk.example/order-return/cancelOrderReturn";
        } else {
            url = "https://api.orderdesk.example/order-return/updateOrderReturnState";
        }
        JSONObject jsonObject = new JSONObject();// 首先创建一个JSONObject对象
        try {
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderReturnId", orderReturnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("orderReturnId====" + orderReturnId);

        RequestBody body = RequestBody.create(JSON, jsonObject.toString()); //新建一个RequestBody,就是把json转换成可操作对象
        Request request = new Request.Builder()
                .url(url)//请求的url
                .post(body)
                .addHeader("token", "Bearer"+token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败回调
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功即收到服务器返回后，在这里处理数据
                String json = response.body().string();

                //打印服务器返回数据
                System.out.println(TAG + json);
                try {
                    JSONObject jsonobject = new JSONObject(json);
                    if (response.isSuccessful()) {
                        msg = jsonobject.getString("msg");
                        handler.sendEmptyMessage(1);
                        // On code 200 the screen closes, while message 1 is already queued to
                        // toast the server's text. Other codes keep the screen open with the toast
                        // alone.
                        if (jsonobject.getString("code").equals("200")) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the raw status to display text by writing the returnStatus field and returning it. A
     * status other than "returning", "returned" or "Canceled" leaves the field as it was, so the
     * previous text, or null on the first load, is returned.
     */
    public String changeType(String type) {
        switch (type) {
            case "returning":
                returnStatus = "退货中";
                break;
            case "returned":
                returnStatus = "已完成";
                break;
            case "Canceled":
                returnStatus = "已取消";
                break;
        }
        return returnStatus;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A reload clears the rows and notifies the adapter first, so the old products disappear
        // before initData() appends the new ones.
        if (ref) {
            list.clear();
            adapter.notifyDataSetChanged();
            System.out.println("刷新数据");
            initData();
        } else {
            //首次显示时数据已在main()中加载
            ref = true;
        }

    }
}
