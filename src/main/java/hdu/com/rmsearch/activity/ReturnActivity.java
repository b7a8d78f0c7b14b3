/*
 * Shows one order's details and lets the user file a return for it. main() wires the views and
 * listeners, then starts two asynchronous OkHttp POSTs: one for the enterprise return-note
 * template and one for the order and its detail rows. Each callback stores parsed values in fields
 * and posts a message number to the handler, which updates the views on the main thread; case 2
 * rebuilds the row list, the adapter and the total. Confirming the return button calls
 * cancelOrder, which posts the rows, amounts, notes and lastModifyDate to one of two endpoints
 * chosen by the orderState extra.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ReturnProListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.DecimalInputTextWatcher;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnActivity extends BaseActivity {
    /**
     * userId and token come from shared preferences, orderId and orderState from the launching
     * intent; orderState picks both the status sent by initData and the endpoint used by
     * cancelOrder.
     */
    private String userId, token, orderId,orderState;
    private LoadingDialogUtil load;
    private TextView tv_customerName, tv_contacts, tv_customerPhone, tv_address, tv_createDate, tv_createName, tv_orderStatus, tv_realityAmount,
            tv_freight,tv_orderNumber,tv_orderNote,tv_modifyNote,tv_deliverDate,tv_deliveryDate,tip_currency,hasNum,hasNum2;
    private RecyclerView mRecyclerView;
    private ReturnProListAdapter adapter;
    private EditText et_total, et_freight,et_remarks,et_modifyNote;
    /**
     * Added to the field lengths in the two note counters; nothing in this class changes them from
     * 0, so the counters show the plain text length.
     */
    private int num = 0,num2=0;
    private Spinner spinner;
    /**
     * Sum of the rows' "amount" values from the last recomputation, kept unscaled; it is null
     * until the first successful load and is sent as returnAutoAmount.
     */
    private BigDecimal total;
    private TextView tvCancel;
    private Button cancel;
    /**
     * Detail rows from the last successful order response, copied in the callback and turned into
     * list rows by handler case 2.
     */
    private JSONArray jsonArray;
    /**
     * These order fields are written on the OkHttp callback thread and read only inside the
     * handler; currency starts as "" so the spinner's currency check waits until an order has
     * loaded.
     */
    private String msg, remarks,TAG = "--------ReturnActivity------------", customerName, contacts, customerPhone, customerCity, address, createDate,
            createName, state, orderStatus, realityAmount, freight, currency = "", orderNumber, orderNote, modifyNote,lastModifyDate,deliverDate,deliveryDate;
    /**
     * One map per non-deleted detail row; the same list object is cleared and refilled on every
     * reload, so the adapter and cancelOrder always see the latest rows.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Starts as "￥", then is replaced by the server's freightCurrency on load or by the spinner
     * choice, whichever came last.
     */
    private String freightCurrency = "￥";
    private LinearLayout ll_deliver,ll_delivery;
    /**
     * Callbacks run off the main thread, so they only set fields and post a what code here; this
     * Handler is created with the activity and runs on its thread, where views may be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The qualified name is needed because the parameter msg shadows the field
                    // holding the text to show.
                    ToastUtils.showShortToastCenter(ReturnActivity.this, ReturnActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    tv_customerName.setText(customerName);
                    tv_contacts.setText(contacts);
                    tv_customerPhone.setText(customerPhone);
                    tv_address.setText(customerCity + address);
                    tv_createDate.setText(createDate);
                    tv_createName.setText(createName);
                    tv_orderStatus.setText(orderStatus);
                    // realityAmount comes from getString, so an empty string is the only blank
                    // case checked; the et_total text set in either branch is replaced further
                    // down by the sum of the row amounts.
                    if (realityAmount.equals("")) {
                        tv_realityAmount.setText(currency + " 0.00");
                        et_total.setText(currency + " 0.00");
                    } else {
                        // setScale truncates to two decimals, e.g. "12.5" shows as "12.50" and
                        // "12.345" as "12.34".
                        BigDecimal decimal = new BigDecimal(realityAmount);
                        tv_realityAmount.setText(currency + " " + decimal.setScale(2, BigDecimal.ROUND_DOWN));
                        et_total.setText(currency + " " + decimal.setScale(2, BigDecimal.ROUND_DOWN));
                    }
                    // freight comes from optString, so a missing freightAmount arrives as "" and
                    // is shown as 0.00 with the freight currency.
                    if (freight.equals("")){
                        tv_freight.setText(freightCurrency + " 0.00");
                    }else {
                        BigDecimal decimal = new BigDecimal(freight);
                        tv_freight.setText(freightCurrency + " " + decimal.setScale(2, BigDecimal.ROUND_DOWN));
                    }

                    tv_orderNumber.setText(orderNumber);
                    tv_orderNote.setText(orderNote);
                    // An empty modify note is shown as the placeholder text instead of a blank
                    // field.
                    if (modifyNote.equals("")) {
                        tv_modifyNote.setText("无");
                    } else {
                        tv_modifyNote.setText(modifyNote);
                    }
                    // The shipping date row is shown for every status except not shipped and
                    // cancelled; these rows are only ever made visible here, never hidden.
                    if (!orderStatus.equals("未发货")&&!orderStatus.equals("已取消(报废)")){
                        ll_deliver.setVisibility(View.VISIBLE);
                        tv_deliverDate.setText(deliverDate);
                    }
                    // This test uses the orderState extra passed in the intent, not the status
                    // returned by the server, while still excluding cancelled orders.
                    if (orderState.equals("Completed")&&!orderStatus.equals("已取消(报废)")){
                        ll_delivery.setVisibility(View.VISIBLE);
                        tv_deliveryDate.setText(deliveryDate);
                    }
                    // Clearing first keeps reloads (the reload button, or code 279 after a return)
                    // from doubling the rows.
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map map = new HashMap<>();
                        try {
                            // Rows whose deleteFlag is "R" are left out. If getString finds a
                            // required key missing, it throws before list.add, so only that row is
                            // dropped and the loop goes on.
                            if (!jsonArray.getJSONObject(i).getString("deleteFlag").equals("R")){
                                map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                                map.put("productNumber", jsonArray.getJSONObject(i).getString("productNumber"));
                                map.put("customerUseNumber", jsonArray.getJSONObject(i).getString("customerUseNumber"));
                                map.put("quantity", jsonArray.getJSONObject(i).getString("quantity"));
                                map.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                                // The row amount is read from "amount2" with optString, so a
                                // missing key is stored as "".
                                map.put("amount", jsonArray.getJSONObject(i).optString("amount2"));

                                map.put("customerUseName", jsonArray.getJSONObject(i).optString("customerUseName"));
                                map.put("note", jsonArray.getJSONObject(i).optString("note"));
                                map.put("orderDetailsId", jsonArray.getJSONObject(i).optString("orderDetailsId"));

                                list.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // A new adapter is built on each load over the same list object, replacing the
                    // previous one on the RecyclerView.
                    ReturnActivity.this.bindData();

                    // Adds every row amount and truncates to two decimals, e.g. rows "10.005" and
                    // "2.5" sum to 12.505 and show as "12.50"; the unscaled sum stays in total for
                    // cancelOrder.
                    total = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        BigDecimal b = new BigDecimal(list.get(i).get("amount").toString());
                        total = total.add(b);
                    }
                    et_total.setText(total.setScale(2, BigDecimal.ROUND_DOWN) + "");

                    break;
                // Recomputes the total from the current rows without rebuilding them; case 6 does
                // the same and also tells the adapter to redraw the rows.
                case 3:
                    total = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        BigDecimal b = new BigDecimal(list.get(i).get("amount").toString());
                        total = total.add(b);
                    }
                    et_total.setText(total.setScale(2, BigDecimal.ROUND_DOWN) + "");
                    break;
                // Puts the note template from getRemarks into the return note field, replacing any
                // text already there.
                case 4:
                    et_remarks.setText(remarks);
                    break;
                // Posted when a return comes back with code 279: shows the server message and
                // reloads the order, which refreshes lastModifyDate and the rows before the next
                // attempt.
                case 5:
                    ToastUtils.showShortToastCenter(ReturnActivity.this,ReturnActivity.this.msg);
                    initData();
                    break;
                case 6:
                    total = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        BigDecimal b = new BigDecimal(list.get(i).get("amount").toString());
                        total = total.add(b);
                    }
                    et_total.setText(total.setScale(2, BigDecimal.ROUND_DOWN) + "");
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {

        return R.layout.return_order_activity;
    }

    @Override
    protected void main() {
        super.main();
        // The loading dialog is shown before the views are looked up and is dismissed by the order
        // request's callback or by handler cases 1 and 2.
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("新增退货单");
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderState = intent.getStringExtra("orderState");
        System.out.println( "========"+orderState);
        load = new LoadingDialogUtil(ReturnActivity.this);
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
        cancel = findViewById(R.id.cancel_btn);
        et_total = (EditText) findViewById(R.id.et_amount);
        et_freight = findViewById(R.id.et_freight);
        spinner = findViewById(R.id.sp_currency);
        ll_deliver = findViewById(R.id.ll_deliver);
        ll_delivery = findViewById(R.id.ll_delivery);
        tv_deliverDate = findViewById(R.id.tv_deliverDate);
        tv_deliveryDate = findViewById(R.id.tv_deliveryDate);
        et_remarks = findViewById(R.id.et_remarks);
        tvCancel = findViewById(R.id.tvCancel);
        et_modifyNote = findViewById(R.id.et_modifyNote);
        tip_currency = findViewById(R.id.tip_currency);
        hasNum = findViewById(R.id.hasNum);
        hasNum2 = findViewById(R.id.hasNum2);
        //金额组件数据监听，使其以金额形式输入
        et_total.addTextChangedListener(new DecimalInputTextWatcher(et_total, 23, 2));
        et_freight.addTextChangedListener(new DecimalInputTextWatcher(et_freight, 10, 2));
        // The return button is made visible only when Constant.order equals "W"; otherwise it
        // keeps whatever visibility the layout gives it.
        if (Constant.order.equals("W")){
            cancel.setVisibility(View.VISIBLE);
        }
        //发起退货按键
        cancel.setOnClickListener(v->{
            // Shows a confirmation dialog first; only the positive button reopens the loading
            // dialog and sends the return.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("是否发起退货？");
            builder.setPositiveButton("确定", (dialog, which) -> {
                load.show();
                cancelOrder();
            });
            builder.setNeutralButton("取消", (dialog, which) -> dialog.dismiss());
            builder.show();

        });
        //运费货币选择，与计价货币不一致时显示提示
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 selects "￥" and position 1 selects "$"; any other position keeps the
                // current freight currency.
                if (i == 0) {
                    freightCurrency = "￥";
                } else if (i == 1) {
                    freightCurrency = "$";
                }
                // The check waits until an order has loaded and set currency, so the initial
                // selection fired before the response does not show the mismatch tip.
                if (!currency.equals("") && !freightCurrency.equals("")) {
                    check();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //备注设置滚动条
        et_remarks.setOnTouchListener((v, event) -> {
            // Stops the scrolling parent from taking the drag, so the multi-line field can scroll
            // its own text; the lock is released on ACTION_UP, and returning false lets the
            // EditText still handle the touch.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        //修改备注设置滚动条
        et_modifyNote.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        //修改备注数量超过规定数字后，自动去除
        et_modifyNote.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is redrawn after every change, e.g. 37 characters shows "37/100".
                int number = num + s.length();
                hasNum.setText(number + "/100");
                selectionStart = et_modifyNote.getSelectionStart();
                selectionEnd = et_modifyNote.getSelectionEnd();
                // temp is the sequence captured in beforeTextChanged. Past the limit, the
                // character just before the cursor, plus any selected range, is deleted, the field
                // is rewritten and the cursor is moved back to its earlier start.
                if (temp.length() > 100) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_modifyNote.setText(s);
                    et_modifyNote.setSelection(tempSelection);
                }
            }
        });
        //备注数量超过规定数字后，自动去除
        et_remarks.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same scheme as the modify-note watcher, with a limit of 300 characters for the
                // return note.
                int number = num2 + s.length();
                hasNum2.setText(number + "/300");
                selectionStart = et_remarks.getSelectionStart();
                selectionEnd = et_remarks.getSelectionEnd();
                if (temp.length() > 300) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_remarks.setText(s);
                    et_remarks.setSelection(tempSelection);
                }
            }
        });
        //重新加载订单数据
        tvCancel.setOnClickListener(v->{
            // Reloads the order from the server, which also resets the rows and the computed
            // total.
            initData();
        });
        // Both requests are asynchronous and run independently; whichever answers first is shown
        // first, and they update different fields.
        getRemarks();
        initData();

    }

    /**
     * Fetches the order header and detail rows; on code 200 it fills the order fields and posts
     * case 2, on any other code it posts case 1 with the server message.
     */
    public void initData() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        String url = "https://api.orderdesk.example/order-completed/findAllOrderDetails";
        try {
            // Ready, Deliver and Delivery are queried as "Active" orders; any other orderState,
            // such as Completed, is queried as "Completed".
            if (orderState.equals("Ready")||orderState.equals("Deliver")||orderState.equals("Delivery")){
                jsonObject.put("orderStatus", "Active");
            }else {
                jsonObject.put("orderStatus", "Completed");
            }
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(TAG + url);
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(ReturnActivity.this).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read once into a string; a non-2xx response posts nothing, and a
                // JSON error is only printed.
                String responseText = response.body().string();
                load.dismiss();
                System.out.println(TAG + responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            orderNumber = jsonObject.getJSONObject("data").optString("orderNumber");
                            customerName = jsonObject.getJSONObject("data").getString("customerName");
                            contacts = jsonObject.getJSONObject("data").getString("contact");
                            customerPhone = jsonObject.getJSONObject("data").getString("contactPhone");
                            customerCity = jsonObject.getJSONObject("data").getString("customerCity");
                            address = jsonObject.getJSONObject("data").getString("customerAddress");
                            createDate = jsonObject.getJSONObject("data").getString("createDate");
                            // changeType turns the server status code into the display label that
                            // handler case 2 compares against.
                            orderStatus = changeType(jsonObject.getJSONObject("data").getString("orderStatus"));
                            createName = jsonObject.getJSONObject("data").getString("createName");
                            realityAmount = jsonObject.getJSONObject("data").getString("realityAmount2");
                            freight = jsonObject.getJSONObject("data").optString("freightAmount");
                            freightCurrency = jsonObject.getJSONObject("data").getString("freightCurrency");
                            currency = jsonObject.getJSONObject("data").getString("valuationCurrency");
                            orderNote = jsonObject.getJSONObject("data").getString("orderNote");
                            modifyNote = jsonObject.getJSONObject("data").getString("modifyNote");
                            lastModifyDate = jsonObject.getJSONObject("data").getString("lastModifyDate");
                            deliverDate = jsonObject.getJSONObject("data").optString("deliverDate");
                            deliveryDate = jsonObject.getJSONObject("data").optString("deliveryDate");
                            // A missing or null orderDetailsList gives an empty array. The array is
                            // copied by reparsing its text.
                            JSONArray details = jsonObject.getJSONObject("data").optJSONArray("orderDetailsList");
                            jsonArray = details == null ? new JSONArray() : new JSONArray(details.toString());
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = jsonObject.getString("msg");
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
     * Loads the enterprise note template for type "RG"; on code 200 it posts case 4 to fill the
     * return note, and failures are only printed.
     */
    private  void getRemarks(){
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("templateType", "RG");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.orderdesk.example/order-template/getEnterpriseOrderTemplate")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(ReturnActivity.this).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseText = response.body().string();
                System.out.println(responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (response.isSuccessful()){
                        if (jsonObject.getString("code").equals("200")){
                            // optString gives "" when enterpriseNote is missing, so the note field
                            // is then cleared.
                            remarks= jsonObject.optJSONObject("data").optString("enterpriseNote");
                            handler.sendEmptyMessage(4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The adapter is given the activity's list; handler case 6 recomputes from that list and then
     * notifies this adapter.
     */
    private void bindData() {
        adapter = new ReturnProListAdapter(ReturnActivity.this, list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ReturnActivity.this));
        //通过setAdapter将适配器“安装”在RecyclerView上，从而展示我们的Item
        mRecyclerView.setAdapter(adapter);
    }

    private void cancelOrder() {
        String url;
        // Unfinished orders (Ready, Deliver, Delivery or Active) go to the undone-return endpoint;
        // every other orderState goes to the completed-return endpoint.
        if (orderState.equals("Ready")||orderState.equals("Deliver")||orderState.equals("Delivery")||orderState.equals("Active")){
            url="https://api.orderdesk.example/order-return/undoneOrderReturn";
        }else {
            url = "https://api.orderdesk.example/order-return/completedOrderReturn";
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // One JSON object per current row. org.json's put drops a key whose value is null, so keys
        // missing from a row map, such as productId or auAmount when absent, are left out of that
        // object.
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("productName", list.get(i).get("productName"));
                object.put("unitPrice", list.get(i).get("unitPrice"));
                object.put("productId", list.get(i).get("productId"));
                object.put("amount", list.get(i).get("amount"));
                object.put("auAmount", list.get(i).get("auAmount"));
                object.put("quantity", list.get(i).get("quantity"));
                object.put("orderDetailsId", list.get(i).get("orderDetailsId"));
                object.put("customerUseName", list.get(i).get("customerUseName"));
                object.put("customerUseNumber", list.get(i).get("customerUseNumber"));
                object.put("note", list.get(i).get("note"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        System.out.println("array=111111111111==" + array);
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("valuationCurrency", currency);
            // A blank amount field is sent as "0"; otherwise the trimmed text typed by the user,
            // or the computed total it was filled with, is sent.
            if (et_total.getText().toString().trim().equals("")) {
                jsonObject.put("returnRealityAmount", "0");
            } else {
                jsonObject.put("returnRealityAmount", et_total.getText().toString().trim());
            }
            // The unscaled sum from the last recomputation goes here, separately from the amount
            // field text; if no order has loaded yet, total is null and put leaves the key out.
            jsonObject.put("returnAutoAmount", total);
            if (et_freight.getText().toString().trim().equals("")) {
                jsonObject.put("freightAmount", "0");
            } else {
                jsonObject.put("freightAmount", et_freight.getText().toString().trim());
            }
            jsonObject.put("freightCurrency", freightCurrency);
            jsonObject.put("returnNote", et_remarks.getText().toString().trim());
            jsonObject.put("modifyNote", et_modifyNote.getText().toString().trim());
            jsonObject.put("orderDetailsList", array);
            // The lastModifyDate from the last load is sent back with the return; a code 279 reply
            // leads to a reload that refreshes it.
            jsonObject.put("lastModifyDate", lastModifyDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(ReturnActivity.this).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseText = response.body().string();
                System.out.println(TAG + responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // msg is read before the status checks so every branch that posts case 1 or 5
                    // can show the server's message; if the reply has no "msg", the JSON error
                    // skips every branch.
                    msg = jsonObject.getString("msg");
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // On success the order details screen is closed through its static
                            // instance, the message is shown, and the order list opens with
                            // orderTypeStatus "return" before this screen finishes.
                            OrderDetailsActivity.sInstance.finish();
                            handler.sendEmptyMessage(1);
                            Intent intent = new Intent(ReturnActivity.this, OrderListActivity.class);
                            intent.putExtra("orderTypeStatus", "return");
                            startActivity(intent);
                            finish();
                        } else if(jsonObject.getString("code").equals("279")){
                            handler.sendEmptyMessage(5);
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Maps a server status code to its display label and also stores it in orderStatus; Ready and
     * Deliver also set state to the next step. An unknown code leaves orderStatus unchanged, so
     * the label from an earlier load (or null on the first) is returned.
     */
    public String changeType(String status) {

        switch (status.toString()) {
            case "Ready":
                orderStatus = "未发货";
                state = "Deliver";
                break;
            case "Deliver":
                orderStatus = "已发货";
                state = "Delivery";
                break;
            case "Delivery":
                orderStatus = "已收货";
                break;
            case "Completed":
                orderStatus = "已付款(已完成)";
                break;
            case "Canceled":
                orderStatus = "已取消(报废)";
                break;
            default:

        }
        return orderStatus;

    }
    /**
     * Shows the tip whenever the order's currency and the freight currency differ, e.g. "$"
     * against "￥", and hides it when they match.
     */
    private void check() {
        if (currency.equals(freightCurrency)) {
            tip_currency.setVisibility(View.GONE);
        } else {
            tip_currency.setVisibility(View.VISIBLE);
        }
    }
}
