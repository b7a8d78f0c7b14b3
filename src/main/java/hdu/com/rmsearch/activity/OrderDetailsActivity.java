/*
 * Shows one order's details fetched from the order service and lets the user post state changes, a
 * collection, a cancellation or a return check for it. Every request is enqueued with OkHttp, so
 * its callbacks run on a worker thread. They store results in fields and post a what code to
 * handler, which updates the views on the main thread. changeType turns the server's raw status
 * into a display label, a colour, a button text, a confirm text and the next status that deliver
 * sends, so a successful initData must come before deliver. The return flow re-reads the order and
 * compares lastModifyDate values before opening the return screen, and onResume reloads on every
 * resume after the first.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ProDetailAdapter;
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
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @work 订单详情的页面
 */
public class OrderDetailsActivity extends BaseActivity {

    /**
     * View fields bound in main; only handler case 2 writes order data into them.
     */
    private TextView tv_customerName, tv_contacts, tv_customerPhone, tv_address, tv_createDate, tv_createName,
            tv_orderStatus, tv_realityAmount, tv_freight, tv_orderNumber, tv_orderNote, tv_modifyNote, tv_return, tv_deliverDate, tv_deliveryDate;
    /**
     * Order values copied from the last successful initData response, plus values changeType
     * derives: state is the next status deliver sends and btn_text is the deliver button label.
     * orderState starts as the intent extra and is then replaced by the server's raw status, or by
     * "Completed" after a 273 reply in getAgainData. msg carries the text that handler case 1
     * toasts, written by whichever callback ran last.
     */
    private String orderId, returnFlag, orderState, orderNumber, customerName, customerPhone, address, createDate, createName
            , orderStatus, realityAmount, freightCurrency, orderNote, modifyNote, deliverDate, state, btn_text, type, deliveryDate, contacts, msg,
            userId, token, currency, lastModifyDate, freight, customerCity;
    /**
     * lastModifyDate as re-read by getAgainData; handler case 3 opens the return screen only when
     * it still equals the lastModifyDate of the displayed load.
     */
    private String lastModifyDate2 = "";
    private RecyclerView mRecyclerView;
    /**
     * Built over list in bindData; case 2 refills that same list object and calls
     * notifyDataSetChanged, so the adapter never needs a new list.
     */
    private ProDetailAdapter adapter;
    // 关于退货的布局
    private RelativeLayout rl_find;
    // 预览订单的图片按钮
    private ImageView preview, ig_find;
    // 一键结算的按钮
    private Button btn_settle;
    private Button cancel, btnReturn, btn_deliver, btn_change;
    /**
     * Shown in main, in cancelOrder and deliver, and before the reloads in cases 3, 4 and 6;
     * dismissed by the initData and getAgainData responses and by handler cases 1, 2 and 5.
     */
    private LoadingDialogUtil load;
    private LinearLayout ll_deliver, ll_delivery, ll_contacts;
    /**
     * Copy of the order's orderDetailsList, empty when the server omits it; case 2 builds the
     * product rows and the count of deleteFlag "R" rows from it.
     */
    private JSONArray jsonArray;
    /**
     * Order amount set in case 2, zero when realityAmount2 is empty; only the return button check
     * reads it.
     */
    private BigDecimal bigDecimal;
    /**
     * Rows for the adapter, one map per product, rebuilt on every case 2.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Message of the confirm dialog; changeType sets it for Ready, Deliver and Delivery, and the
     * settle button overwrites it.
     */
    private String dialogText = "";
    // 获取一键结算状态
    private String settle = "0";
    private String TAG = "--------OrderDetailsActivity------------";
    /**
     * False until the first onResume, so that call does not trigger a second load.
     */
    private boolean ref = false;
    /**
     * Hex colour for the status text; it stays empty until changeType recognizes a status.
     */
    private String mColor = "";
    private View v_contacts;

    /**
     * Static handle set in main to the latest instance; nothing in this class clears it.
     */
    public static OrderDetailsActivity sInstance;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The intent must carry orderState, because initData calls equals on it before any server
        // value replaces it.
        sInstance = OrderDetailsActivity.this;
        setTitle("订单详情");

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        type = intent.getStringExtra("type");
        orderState = intent.getStringExtra("orderState");
        System.out.println("orderState================" + orderState);

        load = new LoadingDialogUtil(OrderDetailsActivity.this);
        // Stays up until the first initData response or failure dismisses it.
        load.show();

        tv_customerName = (TextView) findViewById(R.id.tv_customerName);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_customerPhone = (TextView) findViewById(R.id.tv_contactsPhone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_createDate = (TextView) findViewById(R.id.tv_createDate);
        tv_createName = (TextView) findViewById(R.id.tv_createName);
        tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
        tv_realityAmount = (TextView) findViewById(R.id.tv_realityAmount);
        tv_freight = (TextView) findViewById(R.id.tv_freightCurrency);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_orderNote = (TextView) findViewById(R.id.tv_orderNote);
        tv_modifyNote = (TextView) findViewById(R.id.tv_modifyNote);
        ll_deliver = (LinearLayout) findViewById(R.id.ll_deliver);
        ll_delivery = (LinearLayout) findViewById(R.id.ll_delivery);
        tv_deliverDate = (TextView) findViewById(R.id.tv_deliverDate);
        tv_deliveryDate = (TextView) findViewById(R.id.tv_deliveryDate);
        cancel = (Button) findViewById(R.id.cancel_btn);
        btnReturn = (Button) findViewById(R.id.return_btn);
        btn_deliver = (Button) findViewById(R.id.btn_deliver);
        tv_return = (TextView) findViewById(R.id.tv_return);
        ig_find = (ImageView) findViewById(R.id.ig_find);
        rl_find = (RelativeLayout) findViewById(R.id.rl_find);
        preview = (ImageView) findViewById(R.id.preview);
        btn_settle = (Button) findViewById(R.id.btn_settle);
        btn_change = (Button) findViewById(R.id.btn_change);
        ll_contacts = (LinearLayout) findViewById(R.id.ll_contacts);
        v_contacts = findViewById(R.id.v_contacts);

        // Preview here, and in case 2 the deliver, settle, change, cancel and return button rules,
        // apply only when Constant.order is "W".
        if (Constant.order.equals("W")) {
            preview.setVisibility(View.VISIBLE);
        } else {
            preview.setVisibility(View.GONE);
        }

        // 订单取消
        cancel.setOnClickListener(view -> {
            cancelDialog();
        });
        // 订单一键还货
        btnReturn.setOnClickListener(v -> {
            getAgainData();
        });
        // 订单发货
        btn_deliver.setOnClickListener(v -> {
            settle = "0";
            // orderState holds the server's raw status from the last load here, so state, the
            // value deliver will send, matches the order on screen.
            changeType(orderState);
            my_dialog();
        });
        // 预览订单
        preview.setOnClickListener(v -> {
            // The preview screen gets the same order id and current raw status.
            Intent intent1 = new Intent(OrderDetailsActivity.this, PreViewOrderDetailsActivity.class);
            intent1.putExtra("orderId", orderId);
            intent1.putExtra("orderState", orderState);
            startActivity(intent1);
        });
        // 一键结算
        btn_settle.setOnClickListener(v -> {
            // settle switches deliver to the collection endpoint and replaces the dialog text set
            // by changeType. The deliver button sets settle back to "0" and restores the dialog
            // text from changeType.
            settle = "1";
            dialogText = "确定一键结算？";

            my_dialog();

        });
        // 修改订单
        btn_change.setOnClickListener(v -> {
            // Returning from the edit screen triggers onResume, which reloads the order.
            Intent intent1 = new Intent(OrderDetailsActivity.this, ChangeOrderActivity.class);
            intent1.putExtra("orderId", orderId);
            startActivity(intent1);
        });

        // initData only enqueues the request, and its result is handled by the handler after main
        // returns on this thread, so bindData has set up the adapter before case 2 calls
        // notifyDataSetChanged.
        initData();
        bindData();
    }

    /**
     * Confirm dialog shared by the deliver and settle buttons; only the confirm button calls
     * deliver, which reads settle, orderStatus and state at that moment. setCancelable(false)
     * keeps back and outside touches from closing it, so the user must press confirm or cancel.
     */
    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView confirm_name = view.findViewById(R.id.message);
        confirm_name.setText(dialogText);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();

        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            deliver();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Same dialog layout with a fixed question; confirm runs cancelOrder, cancel only closes the
     * dialog.
     */
    public void cancelDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView confirm_name = view.findViewById(R.id.message);
        confirm_name.setText("是否取消该订单？");

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();

        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            cancelOrder();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Loads the order and posts what 2 after filling every order field, or what 1 with an error
     * text. The request's orderStatus follows orderState: Ready, Deliver, Delivery or Active ask
     * for "Active", All asks for "All", and anything else asks for "Completed". For example, after
     * getAgainData sets orderState to "Completed" the reload asks for completed orders.
     */
    public void initData() {
        // Both default to "" when not stored; the fields are also what cancelOrder sends.
        userId = (String) MySharedPreferences.SpUtil.getInstance(OrderDetailsActivity.this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(OrderDetailsActivity.this).getData("token", "");

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        String OrderUrl = "";
        try {
            OrderUrl = "https://api.orderhub.example/order-completed/findAllOrderDetails";

            if (orderState.equals("Ready") || orderState.equals("Deliver") || orderState.equals("Delivery") || orderState.equals("Active")) {
                jsonObject.put("orderStatus", "Active");
            } else if (orderState.equals("All")) {
                jsonObject.put("orderStatus", "All");
            } else {
                jsonObject.put("orderStatus", "Completed");
            }

            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中不输出 token
        System.out.println(TAG + "orderId=" + orderId);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url(OrderUrl)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue returns at once; the callbacks below run off the main thread, so they pass
        // results through fields and handler instead of touching views.
        new HTTPSUtils(OrderDetailsActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，请稍后重试";
                // Case 1 dismisses the loading dialog and toasts this text.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData1 = response.body().string();
                // Dismissed for every response; a non-2xx status then posts no message, so the
                // page keeps its previous content.
                load.dismiss();
                System.out.println(TAG + responseData1);
                try {
                    JSONObject jsonObject1 = new JSONObject(responseData1);
                    if (response.isSuccessful()) {
                        if (jsonObject1.getString("code").equals("200")) {
                            orderNumber = jsonObject1.getJSONObject("data").getString("orderNumber");
                            customerName = jsonObject1.getJSONObject("data").getString("customerName");
                            contacts = jsonObject1.getJSONObject("data").getString("contact");
                            customerPhone = jsonObject1.getJSONObject("data").getString("contactPhone");
                            customerCity = jsonObject1.getJSONObject("data").getString("customerCity");
                            address = jsonObject1.getJSONObject("data").getString("customerAddress");
                            // orderState takes the raw server status, replacing the intent value;
                            // later initData and getAgainData calls derive their request from it.
                            orderState = jsonObject1.getJSONObject("data").getString("orderStatus");
                            createDate = jsonObject1.getJSONObject("data").getString("createDate");
                            // changeType also sets mColor, state, dialogText and btn_text as side
                            // effects, which case 2 and the deliver button rely on.
                            orderStatus = changeType(jsonObject1.getJSONObject("data").getString("orderStatus"));
                            createName = jsonObject1.getJSONObject("data").getString("createName");
                            realityAmount = jsonObject1.getJSONObject("data").getString("realityAmount2");
                            // optString gives "" for a missing key; case 2 treats "" freight as
                            // zero and an empty deliver or delivery date as no date row.
                            freight = jsonObject1.getJSONObject("data").optString("freightAmount");
                            freightCurrency = jsonObject1.getJSONObject("data").getString("freightCurrency");
                            currency = jsonObject1.getJSONObject("data").getString("valuationCurrency");
                            orderNote = jsonObject1.getJSONObject("data").getString("orderNote");
                            modifyNote = jsonObject1.getJSONObject("data").getString("modifyNote");
                            lastModifyDate = jsonObject1.getJSONObject("data").getString("lastModifyDate");
                            returnFlag = jsonObject1.getJSONObject("data").getString("returnFlag");
                            deliverDate = jsonObject1.getJSONObject("data").optString("deliverDate");
                            deliveryDate = jsonObject1.getJSONObject("data").optString("deliveryDate");
                            JSONArray details = jsonObject1.getJSONObject("data").optJSONArray("orderDetailsList");
                            // A missing list becomes an empty array so case 2's loops run zero
                            // times; otherwise the array is copied through its JSON text.
                            jsonArray = details == null ? new JSONArray() : new JSONArray(details.toString());
                            handler.sendEmptyMessage(2);

                        } else {
                            msg = jsonObject1.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-reads the order before a return with the same request as initData, but keeps only
     * lastModifyDate, in lastModifyDate2, and posts what 3 so the handler can compare it with the
     * displayed value. A 273 reply sets orderState to "Completed" and posts 7, which reloads the
     * order. Other codes toast the server's msg.
     */
    public void getAgainData() {
        userId = (String) MySharedPreferences.SpUtil.getInstance(OrderDetailsActivity.this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(OrderDetailsActivity.this).getData("token", "");

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        String OrderUrl = "";
        try {
            OrderUrl = "https://api.orderhub.example/order-completed/findAllOrderDetails";

            if (orderState.equals("Ready") || orderState.equals("Deliver") || orderState.equals("Delivery") || orderState.equals("Active")) {
                jsonObject.put("orderStatus", "Active");
            } else if (orderState.equals("All")) {
                jsonObject.put("orderStatus", "All");
            } else {
                jsonObject.put("orderStatus", "Completed");
            }

            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中不输出 token
        System.out.println(TAG + "orderId=" + orderId);
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url(OrderUrl)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(OrderDetailsActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData1 = response.body().string();
                load.dismiss();
                System.out.println(TAG + responseData1);
                try {
                    JSONObject jsonObject1 = new JSONObject(responseData1);
                    if (response.isSuccessful()) {
                        if (jsonObject1.getString("code").equals("200")) {
                            lastModifyDate2 = jsonObject1.getJSONObject("data").getString("lastModifyDate");
                            handler.sendEmptyMessage(3);

                        } else if (jsonObject1.getString("code").equals("273")) {
                            orderState = "Completed";
                            handler.sendEmptyMessage(7);
                        } else {
                            msg = jsonObject1.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper. what 1 toasts msg, 2 renders the loaded order, 3 checks lastModifyDate
     * before a return, 4, 6 and 7 toast and reload, and 5 toasts and closes the page.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg1) {
            super.handleMessage(msg1);

            switch (msg1.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(OrderDetailsActivity.this, msg);
                    break;
                case 2:
                    load.dismiss();
                    // mColor must already hold a hex colour from changeType, because
                    // Color.parseColor rejects an empty string.
                    tv_orderStatus.setTextColor(Color.parseColor(mColor));
                    tv_customerName.setText(customerName);

                    // An empty contact hides both the contact row and its divider line.
                    if (contacts.equals("")) {
                        ll_contacts.setVisibility(View.GONE);
                        v_contacts.setVisibility(View.GONE);
                    } else {
                        tv_contacts.setText(contacts);
                        ll_contacts.setVisibility(View.VISIBLE);
                        v_contacts.setVisibility(View.VISIBLE);
                    }

                    tv_customerPhone.setText(customerPhone);
                    // City and street are joined with no separator.
                    tv_address.setText(customerCity + address);
                    tv_createDate.setText(createDate);
                    tv_createName.setText(createName);
                    tv_orderStatus.setText(orderStatus);

                    System.out.println("1=====" + realityAmount);
                    if (realityAmount.equals("")) {
                        tv_realityAmount.setText(currency + " 0.00");
                        bigDecimal = BigDecimal.ZERO;
                    } else {
                        // bigDecimal is kept for the return button check below. setScale truncates
                        // to two decimals, so "12.5" with currency "CNY" shows as "CNY 12.50".
                        bigDecimal = new BigDecimal(realityAmount);
                        tv_realityAmount.setText(currency + " " + bigDecimal.setScale(2, BigDecimal.ROUND_DOWN));
                    }
                    // Empty freight becomes "0" and shows as "0.00"; ROUND_DOWN truncates, so
                    // "8.999" shows as "8.99".
                    BigDecimal freight_b = new BigDecimal(freight.equals("") ? "0" : freight);
                    tv_freight.setText(freightCurrency + " " + freight_b.setScale(2, BigDecimal.ROUND_DOWN));
                    tv_orderNumber.setText(orderNumber);
                    // A JSON null read with getString arrives as the text "null", so it shows "无"
                    // like an empty note.
                    if (orderNote.equals("") || orderNote == null || orderNote.equals("null")) {
                        tv_orderNote.setText("无");
                    } else {
                        tv_orderNote.setText(orderNote);
                    }
                    if (modifyNote.equals("") || modifyNote == null || modifyNote.equals("null")) {
                        tv_modifyNote.setText("无");
                    } else {
                        tv_modifyNote.setText(modifyNote);
                    }
                    // The ship date row hides for an unshipped order, for the "已取消(报废)" label, or
                    // when the server sent no deliverDate.
                    if (orderStatus.equals("未发货") || orderStatus.equals("已取消(报废)") || deliverDate.equals("")) {
                        ll_deliver.setVisibility(View.GONE);
                    } else {
                        ll_deliver.setVisibility(View.VISIBLE);
                        tv_deliverDate.setText(deliverDate);
                    }
                    // "N" shows "无" without the arrow; any other flag shows "查看" and makes the row
                    // open the return list for this order.
                    if (returnFlag.equals("N")) {
                        tv_return.setText("无");
                        ig_find.setVisibility(View.GONE);
                    } else {
                        tv_return.setText("查看");
                        tv_return.setTextColor(getResources().getColor(R.color.text19));
                        ig_find.setVisibility(View.VISIBLE);
                        rl_find.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(OrderDetailsActivity.this, AboutReturnListActivity.class);
                                intent.putExtra("orderId", orderId);
                                startActivity(intent);
                            }
                        });
                    }
                    System.out.println("orderStatus=====" + orderStatus);
                    if (deliveryDate == null || deliveryDate.equals("")) {
                        ll_delivery.setVisibility(View.GONE);
                    } else {
                        ll_delivery.setVisibility(View.VISIBLE);
                        tv_deliveryDate.setText(deliveryDate);
                    }
                    // Clearing first makes a reload replace the rows instead of appending them;
                    // this is the list the adapter holds.
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map map = new HashMap<String, Object>();
                        try {
                            // getString throws for a missing key; the catch keeps the keys put so
                            // far and the partial row is still added. amount is read from amount2,
                            // and a missing optional key gives "".
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).getString("productNumber"));
                            map.put("customerUseNumber", jsonArray.getJSONObject(i).getString("customerUseNumber"));
                            map.put("quantity", jsonArray.getJSONObject(i).getString("quantity"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                            map.put("amount", jsonArray.getJSONObject(i).optString("amount2"));
                            map.put("deleteFlag", jsonArray.getJSONObject(i).optString("deleteFlag"));
                            map.put("customerUseName", jsonArray.getJSONObject(i).optString("customerUseName"));
                            map.put("note", jsonArray.getJSONObject(i).optString("note"));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(map);
                    }
                    // 统计订单返回的列表中报废状态的条数
                    int n = 0;
                    // n counts detail rows whose deleteFlag is "R"; for example, 3 rows with flags
                    // R, R and N give n = 2.
                    if (jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                if (jsonArray.getJSONObject(j).optString("deleteFlag").equals("R")) {
                                    n++;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    if (Constant.order.equals("W")) {
                        // 判断操作类型
                        if(type.equals("Active")) {
                            btn_deliver.setText(btn_text);
                            btn_deliver.setVisibility(View.VISIBLE);
                        }else {
                            if(orderState.equals("Completed") || orderState.equals("Canceled")) {
                                btn_deliver.setVisibility(View.GONE);
                            }else{
                                btn_deliver.setText(btn_text);
                                btn_deliver.setVisibility(View.VISIBLE);
                            }
                        }

                        // Of changeType's labels, only 未发货 and 已发货 leave the settle button
                        // visible.
                        if (orderStatus.equals("已付款") || orderStatus.equals("已取消") || orderStatus.equals("已收货")) {
                            btn_settle.setVisibility(View.GONE);
                        } else {
                            btn_settle.setVisibility(View.VISIBLE);
                        }

                        // Editing is offered only while the order is unshipped.
                        if (orderStatus.equals("未发货")) {
                            btn_change.setVisibility(View.VISIBLE);
                        }else{
                            btn_change.setVisibility(View.GONE);
                        }

                        // For 未发货 the return button hides and cancel shows; for 已取消 the return
                        // button hides and cancel keeps its current visibility.
                        if (orderStatus.equals("未发货") || orderStatus.equals("已取消")) {
                            // 一键还货不可见
                            btnReturn.setVisibility(View.GONE);
                            // 如果为待发货 取消按钮为可见
                            if (orderStatus.equals("未发货")) {
                                cancel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            cancel.setVisibility(View.GONE);

                            // compareTo returns 1 only for a positive amount, so the return button
                            // hides when the truncated amount is 0.00 or less and the order is
                            // 已取消(报废) or every row is flagged R. An empty list counts as all
                            // flagged, since n and the length are both 0. For example, amount
                            // "0.009" truncates to 0.00, and with 2 rows both flagged R the button
                            // hides; amount "5" keeps it visible.
                            if (bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).compareTo(BigDecimal.ZERO) != 1 && (orderStatus.equals("已取消(报废)") || n == jsonArray.length())) {
                                btnReturn.setVisibility(View.GONE);
                                System.out.println("t22222====" + realityAmount);
                            } else {
                                // 一键还货可见
                                btnReturn.setVisibility(View.VISIBLE);
                                System.out.println("t====" + realityAmount);

                            }
                        }
                    }
                    // These button styles apply whatever Constant.order is.
                    if (orderStatus.equals("已收货")) {
                        btn_deliver.setBackground(getResources().getDrawable(R.mipmap.button01));
                        btn_deliver.setTextColor(getResources().getColor(R.color.white));
                    } else if (orderStatus.equals("已付款")) {
                        btnReturn.setBackground(getResources().getDrawable(R.mipmap.button01));
                        btnReturn.setTextColor(getResources().getColor(R.color.white));
                    }

                    // Redraws the RecyclerView from the refilled list.
                    adapter.notifyDataSetChanged();

                    break;
                case 3:
                    //比较LastModifyDate 一样就执行跳转 不一样弹出提示 刷新页面
                    if (lastModifyDate.equals(lastModifyDate2)) {
                        Intent intent1 = new Intent(OrderDetailsActivity.this, ReturnActivity.class);
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("type",type);
                        intent1.putExtra("orderState",orderState);
                        startActivity(intent1);
                    } else {
                        ToastUtils.showLongToastCenter(OrderDetailsActivity.this, "该订单状态已改变，正在请求最新的订单数据。");
                        // 请求最新的订单数据
                        load.show();
                        initData();

                    }

                    break;
                // Posted by deliver on code 275: the order changed since it was shown, so it is
                // reloaded.
                case 4:
                    ToastUtils.showLongToastCenter(OrderDetailsActivity.this, "该订单状态已改变，正在请求最新的订单数据。");
                    // 请求最新的订单数据
                    load.show();
                    initData();
                    break;

                // Posted by deliver on code 273; the page closes without reloading.
                case 5:
                    load.dismiss();
                    ToastUtils.showLongToastCenter(OrderDetailsActivity.this, "该订单已完成，不可重复提交！");
                    finish();
                    break;
                // Posted by cancelOrder on code 275.
                case 6:
                    ToastUtils.showLongToastCenter(OrderDetailsActivity.this, "该订单已发货，不可取消，正在请求最新的订单数据。");
                    // 请求最新的订单数据
                    load.show();
                    initData();
                    break;
                // Posted by getAgainData on code 273 after it set orderState to "Completed";
                // unlike cases 3, 4 and 6 this reload does not show the loading dialog.
                case 7:
                    ToastUtils.showLongToastCenter(OrderDetailsActivity.this, "该订单状态已改变，正在请求最新的订单数据。");
                    initData();
                    break;
            }
        }
    };

    /**
     * Must run before the first case 2, which calls notifyDataSetChanged on this adapter.
     */
    private void bindData() {
        adapter = new ProDetailAdapter(OrderDetailsActivity.this, list);
        //设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置adapter
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Posts the cancel request. Reply 200 toasts msg and closes the page, 273 closes it
        // without a toast, and 275 posts 6 to toast and reload; other codes and non-2xx statuses
        // post nothing.
        load.show();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // userId and token are the fields last set by initData or getAgainData.
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中不输出 token
        System.out.println("orderId====" + orderId);

        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.orderhub.example/order-active/scrappedOrderActive")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(OrderDetailsActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println(TAG + responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(1);
                            finish();
                        } else if (jsonObject.getString("code").equals("273")) {
                            finish();
                        } else if (jsonObject.getString("code").equals("275")) {
                            handler.sendEmptyMessage(6);  //订单已发货，不可取消

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the confirmed action. Both bodies carry lastModifyDate from the displayed load. Reply
     * 200 toasts msg and finishes, 275 posts 4 to reload, 273 posts 5 to close, and any other code
     * toasts msg.
     */
    private void deliver() {
        load.show();
        // These locals are re-read from preferences and shadow the userId and token fields.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(OrderDetailsActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(OrderDetailsActivity.this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        // 判断一键收货 按钮或者结算 访问一键收货接口
        String url = "";
        // The 已收货 label (raw status Delivery) or the settle flag selects the collection endpoint
        // with no status in the body. Otherwise state is sent: for example, a Ready order sends
        // "Deliver" and a Deliver order sends "Delivery".
        if (orderStatus.equals("已收货") || settle.equals("1")) {
            try {
                jsonObject.put("lastModifyUserId", userId);
                jsonObject.put("token", token);
                jsonObject.put("orderId", orderId);
                jsonObject.put("lastModifyDate", lastModifyDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = "https://api.orderhub.example/order-active/reviseOrderActiveStateCollection";
        } else {
            try {
                jsonObject.put("lastModifyUserId", userId);
                jsonObject.put("token", token);
                jsonObject.put("orderId", orderId);
                jsonObject.put("lastModifyDate", lastModifyDate);
                jsonObject.put("orderStatus", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = "https://api.orderhub.example/order-active/reviseOrderActiveState";

        }
        // 日志中不输出 token
        System.out.println("orderId====" + orderId);
        System.out.println("url====" + url);

        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(OrderDetailsActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println(TAG + responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(1);
                            finish();
                        } else if (jsonObject.getString("code").equals("275")) {
                            handler.sendEmptyMessage(4);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    // 根据订单状态判断该按钮显示
    public String changeType(String orderStatus) {
        // Maps a raw status to its label in this.orderStatus and sets its colour. For Ready,
        // Deliver and Delivery it also sets the confirm text and button text, but only Ready and
        // Deliver set state. Delivery, Completed and Canceled leave state as it was, and an
        // unknown status changes nothing and returns the previous label. The parameter shadows the
        // field, hence the this prefix.
        switch (orderStatus.toString()) {
            case "Ready":
                this.orderStatus = "未发货";
                state = "Deliver";
                dialogText = "是否已发货？";
                btn_text = "确认发货";
                mColor = "#C49423";
                break;
            case "Deliver":
                this.orderStatus = "已发货";
                state = "Delivery";
                dialogText = "是否已收货？";
                btn_text = "确认客户收货";
                mColor = "#1890FF";
                break;
            case "Delivery":
                this.orderStatus = "已收货";
                dialogText = "是否已付款？";
                btn_text = "确认客户收款";
                mColor = "#2F54EB";
                break;
            case "Completed":
                this.orderStatus = "已付款";
                mColor = "#389E0D";
                break;
            case "Canceled":
                this.orderStatus = "已取消";
                mColor = "#999999";
                // 表示订单已取消;
                break;
        }
        return this.orderStatus;
    }

    // 刷新页面
    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only sets ref and leaves the first load to main. Every later resume,
        // for example back from the return or edit screen, empties the product list and reloads
        // with initData without showing the loading dialog.
        if (ref) {
            list.clear();
            System.out.println("刷新数据");
            initData();
        } else {
            ref = true;
        }

    }

    @Override
    protected int getLayoutId() {
        // Layout holding every view id that main looks up.
        return R.layout.orderdetail_activity;
    }

}
