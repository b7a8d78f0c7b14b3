/*
 * Shows the details of one return order whose id arrives in the launching intent, and lets the
 * user cancel it or confirm it as finished. main binds the views, wires two confirmation dialogs,
 * then calls initData to fetch the order over OkHttp and bindData to attach the adapter to the row
 * list. Network callbacks run off the UI thread, so they only store parsed values in fields and
 * post numeric codes to the handler, which updates the views on the UI thread. supply posts the
 * cancel or finish request chosen by the type field and closes the screen when the server answers
 * code 200.
 */
package hdu.com.rmsearch.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnOrderDetailsActivity2 extends BaseActivity{

    /**
     * Prefix for the System.out logging of the request id and of raw response bodies.
     */
    private String TAG = "--------ReturnOrderDetailsActivity2------------";
    private TextView tv_customerName, tv_createName;//客户名称
    private TextView tv_contacts, tv_deliverDate, tv_deliveryDate;//联系人
    private TextView tv_customerPhone;//联系电话
    private TextView tv_address;//地址
    private TextView tv_createDate;//申请日期
    private TextView tv_orderStatus, tv_realityAmount;//订单状态、货币金额
    private TextView tv_freightCurrency, tv_orderNumber, tv_orderNote, tv_modifyNote, tv_returnNote, tv_aboutNumber;//运费、订单编号、调整备注、修改备注、退货备注
    /**
     * These string fields are written by the detail callback on a network thread and read by
     * handler code 2, which is posted only after a code-200 reply has filled them.
     */
    private String orderReturnId, orderNumber, createName, createDate, realityAmount, currency, freight, freightCurrency;
    private String customerName, contacts, customerPhone, customerCity, address, returnStatus, orderId, returnType, aboutNumber;
    private String orderNote, modifyNote, returnNote, lastModifyDate, deliverDate, deliveryDate;
    private RecyclerView mRecyclerView;//订单详情recycleview
    private ReturnOrderDetailAdapter adapter;
    /**
     * Passed to the adapter in bindData; handler code 3 appends one map per product here and then
     * calls notifyDataSetChanged.
     */
    private List<Map<String,Object>> list=new ArrayList<>();
    private Button cancel, finish_btn;
    private LinearLayout ll_btn, ll_title, ll_deliver, ll_delivery;
    /**
     * Set to "cancel" or "finish" by a dialog's positive button just before supply() runs; supply
     * treats any value other than "cancel" as finish.
     */
    String type;
    /**
     * Toast text for handler code 1; each callback writes it before posting that code.
     */
    private String msg;
    /**
     * Product rows taken from orderDetailsList, assigned before code 3 is posted so the handler
     * can read them.
     */
    private JSONArray jsonArray;

    /**
     * One loading dialog, shown while the details load and again before each cancel or finish
     * request.
     */
    LoadingDialogUtil load;

    @Override
    protected int getLayoutId() {
        return R.layout.return_orderdetail_activity2;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("退货单详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // This id is sent as orderReturnId by both the detail request and the cancel or finish
        // request, so it must be read before initData runs.
        orderReturnId = getIntent().getStringExtra("orderReturnId");

        load = new LoadingDialogUtil(this);
        // Dismissed when the detail reply arrives, or by handler code 1 or 2.
        load.show();// 载圈

        tv_customerName = (TextView) findViewById(R.id.tv_customerName);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_customerPhone = (TextView) findViewById(R.id.tv_contactsPhone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_createDate = (TextView) findViewById(R.id.tv_createDate);
        tv_createName = (TextView) findViewById(R.id.tv_createName);
        tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
        tv_realityAmount = (TextView) findViewById(R.id.tv_realityAmount);
        tv_freightCurrency = (TextView) findViewById(R.id.tv_freightCurrency);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_orderNote = (TextView) findViewById(R.id.tv_orderNote);
        tv_modifyNote = (TextView) findViewById(R.id.tv_modifyNote);
        tv_returnNote = (TextView) findViewById(R.id.tv_returnNote);
        cancel = (Button) findViewById(R.id.cancel_btn);
        finish_btn = (Button) findViewById(R.id.finish_btn);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        ll_deliver = (LinearLayout) findViewById(R.id.ll_deliver);
        ll_delivery = (LinearLayout) findViewById(R.id.ll_delivery);
        tv_deliverDate = (TextView) findViewById(R.id.tv_deliverDate);
        tv_deliveryDate = (TextView) findViewById(R.id.tv_deliveryDate);
        tv_aboutNumber = (TextView) findViewById(R.id.tv_aboutNumber);

        // Cancel only asks for confirmation; the positive button sets type and sends the request,
        // while the neutral button just closes the dialog.
        cancel.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("是否取消(作废)此次退货？？");
            builder.setPositiveButton("确定", (di, i) -> {
                // type must be set before supply() because supply picks its endpoint from it.
                type = "cancel";
                load.show();
                supply();
            });
            builder.setNeutralButton("取消", (di, i) -> di.dismiss());
            builder.show();
        });
        // Same flow as cancel but with type "finish", which routes supply to the state-update
        // endpoint.
        finish_btn.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("是否确认此次退货已经完成？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    type = "finish";
                    load.show();
                    supply();
                }
            });
            builder.setNeutralButton("取消", (di, i) -> di.dismiss());
            builder.show();
        });

        // initData only enqueues the call and returns at once, so bindData attaches the adapter to
        // the still-empty list; rows arrive later through handler code 3.
        initData();
        bindData();

    }
    /**
     * Reads userId and token from shared preferences, with an empty string when absent, posts them
     * with orderReturnId as JSON, and also sends the token in a header.
     */
    public void initData() {
        String userId=(String)MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token=(String)MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId",userId);
            jsonObject.put("token",token);
            jsonObject.put("orderReturnId",orderReturnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG+"orderReturnId="+orderReturnId);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        // The header value is "Bearer" joined to the token with no space, so token "abc" gives
        // "Bearerabc".
        Request request = new Request.Builder()
                .url("https://api.shop.example/order-return/findOrderReturnDetails")
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        // enqueue runs the callback on an OkHttp worker thread, which is why results reach the
        // views only through the handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                // On a network failure this text is toasted by code 1, which also dismisses the
                // loader.
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp response body can be consumed only once, so it is read into str and
                // everything below parses that string.
                String str = response.body().string();
                load.dismiss();
                System.out.println(TAG + str);
                try {
                    JSONObject obj = new JSONObject(str);
                    // The fields are filled only for a successful HTTP status with JSON code
                    // "200"; any other JSON code toasts the server's msg instead.
                    if(response.isSuccessful()) {
                        if (obj.getString("code").equals("200")) {
                            orderNumber = obj.getJSONObject("data").getString("returnOrderNumber");
                            orderId = obj.getJSONObject("data").getString("orderId");
                            returnType = obj.getJSONObject("data").getString("returnType");
                            // returnType "Active" takes the customer data from orderActive; any
                            // other value takes it from orderCompleted, so both branches fill the
                            // same six fields.
                            if (obj.getJSONObject("data").getString("returnType").equals("Active")) {
                                customerName = obj.getJSONObject("data").getJSONObject("orderActive").getString("customerName");
                                contacts = obj.getJSONObject("data").getJSONObject("orderActive").getString("contact");
                                customerPhone = obj.getJSONObject("data").getJSONObject("orderActive").getString("contactPhone");
                                customerCity = obj.getJSONObject("data").getJSONObject("orderActive").getString("customerCity");
                                address = obj.getJSONObject("data").getJSONObject("orderActive").getString("customerAddress");
                                aboutNumber = obj.getJSONObject("data").getJSONObject("orderActive").getString("orderNumber");
                            }else{
                                customerName = obj.getJSONObject("data").getJSONObject("orderCompleted").getString("customerName");
                                contacts = obj.getJSONObject("data").getJSONObject("orderCompleted").getString("contact");
                                customerPhone = obj.getJSONObject("data").getJSONObject("orderCompleted").getString("contactPhone");
                                customerCity = obj.getJSONObject("data").getJSONObject("orderCompleted").getString("customerCity");
                                address = obj.getJSONObject("data").getJSONObject("orderCompleted").getString("customerAddress");
                                aboutNumber = obj.getJSONObject("data").getJSONObject("orderCompleted").getString("orderNumber");
                            }
                            // changeType maps, for example, "returning" to 退货中, the label handler
                            // code 2 compares against to decide whether to show the action
                            // buttons.
                            returnStatus = changeType(obj.getJSONObject("data").getString("returnStatus"));
                            createName = obj.getJSONObject("data").getString("createName");
                            createDate = obj.getJSONObject("data").getString("createDate");
                            // This amount has no currency; code 2 prints currency, a space and the
                            // amount, so "USD" and "12.50" show as "USD 12.50".
                            realityAmount = obj.getJSONObject("data").getString("returnRealityAmount2");//币种跟金额分开
                            freight = obj.getJSONObject("data").getString("freightAmount");
                            freightCurrency = obj.getJSONObject("data").getString("freightCurrency");
                            currency = obj.getJSONObject("data").getString("valuationCurrency");
                            // optString yields an empty string for a missing key where getString
                            // would throw; code 2 then shows 无 for an empty note, and an empty
                            // date leaves its row untouched.
                            orderNote = obj.getJSONObject("data").optString("orderNote");
                            modifyNote = obj.getJSONObject("data").optString("modifyNote");
                            returnNote = obj.getJSONObject("data").optString("returnNote");
                            deliverDate = obj.getJSONObject("data").optString("deliverDate");
                            deliveryDate = obj.getJSONObject("data").optString("deliveryDate");
                            lastModifyDate = obj.getJSONObject("data").getString("lastModifyDate");
                            // optString is empty when the key is absent; then code 4 hides the
                            // list title instead of building rows.
                            if (!obj.getJSONObject("data").optString("orderDetailsList").toString().equals("")) {
                                // Re-parsed from the array's JSON text into the field that handler
                                // code 3 walks.
                                jsonArray = new JSONArray(obj.getJSONObject("data").optJSONArray("orderDetailsList").toString());
                                handler.sendEmptyMessage(3);
                            }else{
                                handler.sendEmptyMessage(4);
                            }
                            // Code 3 or 4 is queued before code 2, and the handler takes messages
                            // in order, so list rows are built before the header fields are
                            // filled.
                            handler.sendEmptyMessage(2);
                        }else{
                            // A non-200 JSON code carries the server's own message, which becomes
                            // the toast.
                            msg = obj.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    // Parsing errors are only printed here, and no handler code is posted in that
                    // case.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gives the list a vertical LinearLayoutManager and an adapter over list; the adapter is
     * created once, and later changes arrive only through notifyDataSetChanged.
     */
    private void bindData() {
        adapter = new ReturnOrderDetailAdapter(this,list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Created during construction on the UI thread, so every message runs there; the network
     * callbacks only store fields and post codes. Codes: 1 toasts the server msg or a failure text,
     * 2 fills the header fields, 3 fills the product list, 4 hides the list title.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.what carries the code posted by the network callbacks.
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The parameter msg hides the field, so the text is read through the outer
                    // instance.
                    ToastUtils.showShortToastCenter(ReturnOrderDetailsActivity2.this,ReturnOrderDetailsActivity2.this.msg);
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
                    tv_realityAmount.setText(currency+" "+realityAmount);
                    tv_freightCurrency.setText(freightCurrency+" "+freight);
                    tv_orderNumber.setText(orderNumber);
                    tv_aboutNumber.setText(aboutNumber);
                    // A note counts as empty when it is an empty string or the literal text
                    // "null", and 无 is shown in its place.
                    if (!orderNote.equals("") && orderNote != null && !orderNote.equals("null")) {
                        tv_orderNote.setText(orderNote);
                    }else{
                        tv_orderNote.setText("无");
                    }
                    if (!modifyNote.equals("") && modifyNote != null && !modifyNote.equals("null")) {
                        tv_modifyNote.setText(modifyNote);
                    }else{
                        tv_modifyNote.setText("无");
                    }
                    if (!returnNote.equals("") && returnNote != null && !returnNote.equals("null")) {
                        tv_returnNote.setText(returnNote);
                    }else{
                        tv_returnNote.setText("无");
                    }
                    // A date row is made visible only for a non-empty date; this code never hides
                    // it again.
                    if (deliveryDate != null && !deliveryDate.equals("")) {
                        ll_delivery.setVisibility(View.VISIBLE);
                        tv_deliveryDate.setText(deliveryDate);
                    }
                    if (deliverDate != null && !deliverDate.equals("")) {
                        ll_deliver.setVisibility(View.VISIBLE);
                        tv_deliverDate.setText(deliverDate);
                    }
                    // The action buttons appear only when Constant.order equals "W" and the status
                    // label is 退货中, which comes from the server status "returning".
                    if (Constant.order.equals("W") && returnStatus.equals("退货中")){
                        ll_btn.setVisibility(View.VISIBLE);
                    }else{
                        ll_btn.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    ll_title.setVisibility(View.VISIBLE);
                    // Each element becomes a map with eight keys; the first five use getString, so
                    // a missing key throws, the exception is printed, and the partly filled map is
                    // still added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String,Object> item=new HashMap<>();
                        try {
                            item.put("productName",jsonArray.getJSONObject(i).getString("productName"));
                            item.put("productNumber",jsonArray.getJSONObject(i).getString("productNumber"));
                            item.put("customerUseNumber",jsonArray.getJSONObject(i).getString("customerUseNumber"));
                            item.put("quantity",jsonArray.getJSONObject(i).getString("quantity"));
                            item.put("unitPrice",jsonArray.getJSONObject(i).getString("unitPrice"));
                            // amount2 holds the price without its currency.
                            item.put("amount",jsonArray.getJSONObject(i).optString("amount2"));//售价币种跟售价分开
                            item.put("customerUseName",jsonArray.getJSONObject(i).optString("customerUseName"));
                            item.put("note",jsonArray.getJSONObject(i).optString("note"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(item);
                    }
                    // One refresh after the whole loop rather than one per row.
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    ll_title.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Builds the same body and token header as initData and differs only in the URL, which depends
     * on type.
     */
    final void supply () {
        String userId=(String) MySharedPreferences.SpUtil.getInstance(ReturnOrderDetailsActivity2.this).getData("userId","");
        String token=(String)MySharedPreferences.SpUtil.getInstance(ReturnOrderDetailsActivity2.this).getData("token","");
        OkHttpClient okHttpClient = new HTTPSUtils(ReturnOrderDetailsActivity2.this).getInstance();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        String host = "";
        // type "cancel" selects cancelOrderReturn; any other value, including "finish", selects
        // updateOrderReturnState.
        if (type.equals("cancel")) {
            host = "https://api.shop.example/order-return/cancelOrderReturn";
        }else{
            host = "https://api.shop.example/order-return/updateOrderReturnState";
        }
        try {
            jsonObject.put("lastModifyUserId",userId);
            jsonObject.put("token",token);
            jsonObject.put("orderReturnId",orderReturnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("jsonObject====orderReturnId="+orderReturnId);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(host)
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject obj = new JSONObject(str);
                    if(response.isSuccessful()) {
                        // On any successful HTTP reply the server's msg is toasted, whether or not
                        // the code is 200.
                        msg = obj.getString("msg");
                        handler.sendEmptyMessage(1);
                        if (obj.getString("code").equals("200")) {
                            // Only code 200 closes the screen; the toast is queued before finish
                            // is called.
                            ReturnOrderDetailsActivity2.this.finish();
                        }
                    } else {
                        // A non-2xx status gets a generic failure text instead of a server
                        // message.
                        msg = "请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike initData, a parse error here still tells the user through a generic
                    // failure toast.
                    msg = "请求失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
    /**
     * The parameter named type hides the field of the same name. It also writes the returnStatus
     * field; matching is case-sensitive ("Canceled" with a capital C), and any other keyword
     * leaves the field unchanged and returns its current value, which is null if nothing was set
     * earlier.
     */
    public String changeType(String type) {
        switch (type.toString()) {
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
}
