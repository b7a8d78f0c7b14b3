/*
 * Loads one existing order from the server, shows it in editable form, and posts the edited order
 * back. main() looks up the views, attaches input filters and listeners, then starts initData's
 * request and binds the adapter. Both requests run their callbacks on an OkHttp thread, so they
 * only store results in fields and send a message code to the handler. The handler then updates
 * the views on the main thread. Order lines live in the public static list, which is shared by the
 * adapter, the handler's totals and addOrder's request body. Cases 2, 3 and 6 of the handler are
 * never sent from within this class.
 */
package hdu.com.rmsearch.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ChangeOrderProListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.ChangeProductPopupWindow;
import hdu.com.rmsearch.utils.InputFilterMinMax;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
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
 *订单信息加载
 **/
public class ChangeOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix printed in front of each raw server reply.
     */
    private String TAG = "----------ChangeOrderActivity-------------";
    /**
     * Each map is one order line holding productName, productNumber, unitPrice, productId,
     * quantity, amount, auAmount, customerUseName, customerUseNumber and note. The adapter gets
     * this same list instance, so handler case 1 clears and refills it in place rather than
     * replacing it. Being static, it outlives the activity until a successful submit clears it.
     */
    public static List<Map<String, Object>> list = new ArrayList<>();
    private ChangeOrderProListAdapter adapter;
    private RecyclerView mRecyclerView;
    private Button add;
    private TextView addPro;
    private ChangeProductPopupWindow productPopupWindow;
    private TextView tv_customer, tv_contacts, tv_phone, tv_createName, tv_createDate,tv_address, tv_tipC, tv_tipFc;
    private EditText et_total, et_freight, et_orderNote, et_modifyNote;
    private LinearLayout ll_title, ll_contacts;
    private Spinner spinner, sp_freight;
    private TextView tv_orderStatus, tv_orderNumber, hasNum, hasNum2;
    /**
     * Sum of every line's "amount", rebuilt by handler cases 1, 4 and 6, and sent as autoAmount.
     */
    private BigDecimal total;
    /**
     * result_msg is written on the OkHttp thread and read by handler case 5.
     */
    private String token, userId, orderId = "", result_msg;
    /**
     * Filled by initData's response on the OkHttp thread and read only after message 1 reaches the
     * handler.
     */
    private String orderNumber, customerName = "", contacts, phone,customerCity, customerAddress, createDate, orderStatus, createName, realityAmount, freightAmount, freightCurrency, orderNote, modifyNote;
    /**
     * Set from the loaded order with optInt, so it becomes 0 when the reply has no usable
     * customerId.
     */
    public static int customerId = 0;
    /**
     * Starts as "0". It is replaced by "￥" or "$" from the spinner or by the server's
     * valuationCurrency. It is handed to the product popup and sent as valuationCurrency.
     */
    private String currency = "0";// 货币
    /**
     * Server message for a load reply whose code is not "200", shown by handler case 0.
     */
    private String msg = "";
    /**
     * Own copy of the loaded orderDetailsList; empty when the reply has none.
     */
    private JSONArray jsonArray;
    /**
     * num and num2 are offsets added to the two note counters. Neither is changed in this class,
     * so the counters show the plain text length.
     */
    private int num = 0;
    private int num2 = 0;

    @Override
    protected void main() {
        super.main();

        SetTitleBarUtils.setTransparentStatusBar(this);
        // 设置标题
        setTitle("修改订单");

        //获取本地序列化存取的用户信息
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        // Identifies the order both to load and to submit.
        orderId = getIntent().getStringExtra("orderId");

        // Every view must be found before the listeners and the handler run, because they write to
        // these fields.
        addPro = (TextView) findViewById(R.id.more_pro);
        tv_customer = (TextView) findViewById(R.id.et_customer_name);
        tv_contacts = (TextView) findViewById(R.id.et_contacts);
        tv_phone = (TextView) findViewById(R.id.et_phone);
        tv_address = (TextView) findViewById(R.id.et_address);
        et_total = (EditText) findViewById(R.id.et_amount);
        et_freight = (EditText) findViewById(R.id.et_freight);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_tipC = (TextView) findViewById(R.id.tip_currency);
        tv_tipFc = (TextView) findViewById(R.id.tip_fCurrency);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        add = (Button) findViewById(R.id.add_order);
        spinner = (Spinner) findViewById(R.id.sp_currency);
        sp_freight = (Spinner) findViewById(R.id.sp_fCurrency);
        et_orderNote = (EditText) findViewById(R.id.et_order_remarks);
        et_modifyNote = (EditText) findViewById(R.id.et_remarks);
        tv_orderStatus = (TextView) findViewById(R.id.tv_orderState);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        tv_createName = (TextView) findViewById(R.id.tv_createName);
        tv_createDate = (TextView) findViewById(R.id.tv_createDate);
        hasNum = (TextView) findViewById(R.id.hasNum);
        hasNum2 = (TextView) findViewById(R.id.hasNum2);
        ll_contacts = (LinearLayout) findViewById(R.id.ll_contacts);

        // 输入范围
        String sMin = "0";
        // The bounds are passed as strings to InputFilterMinMax. The total field gets a far larger
        // ceiling than the freight field.
        String sMax = "10000000000000000000000";
        et_total.setFilters(new InputFilter[]{new InputFilterMinMax(sMin, sMax)});
        et_freight.setFilters(new InputFilter[]{new InputFilterMinMax(sMin, "10000000000")});

        addPro.setOnClickListener(this);
        add.setOnClickListener(this);

        // Stops the parent from intercepting touches while the finger is down, so a long note can
        // scroll inside its own box. Masking with ACTION_MASK drops the pointer-index bits before
        // the UP test. Returning false lets normal editing handle the event.
        et_orderNote.setOnTouchListener((view, event) -> {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

        // Same touch handling for the modification note box.
        et_modifyNote.setOnTouchListener((view, event) -> {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

        // Position 0 selects "￥" and position 1 selects "$"; any other position leaves currency
        // unchanged. check() then refreshes the currency mismatch tips. The selection set in
        // handler case 1 also arrives here.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  //添加监听
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 == 0) {
                    currency = "￥";

                } else if (arg2 == 1) {
                    currency = "$";
                }
                check();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Same mapping for the freight currency, followed by the same mismatch check.
        sp_freight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  //添加监听
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 == 0) {
                    freightCurrency = "￥";

                } else if (arg2 == 1) {
                    freightCurrency = "$";
                }
                check();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Keeps the order note's "n/300" counter current. When the text seen in beforeTextChanged
        // is over 300 characters, it deletes the character before the cursor and restores the
        // cursor position.
        et_orderNote.addTextChangedListener(new TextWatcher() {//备注限制输入字数
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                temp = arg0;

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // For example, with num at 0 and 12 characters typed, the counter reads "12/300".
                int count = num + arg0.length();

                String hasNumText = count + "/300"; // 当前已输入字符数
                hasNum.setText(hasNumText);

                selectionStart = et_orderNote.getSelectionStart();
                selectionEnd = et_orderNote.getSelectionEnd();

                // 超过300字时删除刚输入的字符
                if (temp.length() > 300) {
                    arg0.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_orderNote.setText(arg0);
                    et_orderNote.setSelection(tempSelection);
                }
            }
        });

        // Same limiter for the modification note, with a limit of 100 and the hasNum2 counter.
        et_modifyNote.addTextChangedListener(new TextWatcher() {//备注限制输入字数
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                temp = arg0;
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // With num2 at 0 and 40 characters, the counter reads "40/100".
                int count = num2 + arg0.length();

                String hasNumText = count + "/100"; // 当前已输入字符数
                hasNum2.setText(hasNumText);

                selectionStart = et_modifyNote.getSelectionStart();
                selectionEnd = et_modifyNote.getSelectionEnd();

                // 超过100字时删除刚输入的字符
                if (temp.length() > 100) {
                    arg0.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_modifyNote.setText(arg0);
                    et_modifyNote.setSelection(tempSelection);
                }
            }
        });

        // initData only queues the request, so bindData's adapter exists before the reply's
        // message 1 can reach the handler and call notifyDataSetChanged.
        initData();
        bindData();
    }

    //点击监听
    @Override
    public void onClick(View v) {
        // Both buttons hide the soft keyboard before acting, so the popup or dialog is not
        // covered.
        switch (v.getId()) {
            case R.id.more_pro:
                SoftKeyboardUtil.hideSoftKeyboard(ChangeOrderActivity.this);
                choseProduct();
                break;

            case R.id.add_order:
                SoftKeyboardUtil.hideSoftKeyboard(ChangeOrderActivity.this);
                // The checks run in order: an empty total field, then an empty line list. Only
                // when both pass is the confirm dialog shown, and only its positive button calls
                // addOrder.
                if (TextUtils.isEmpty(et_total.getText().toString().trim())) {
                    ToastUtils.showShortToastCenter(ChangeOrderActivity.this, "请输入订单总额！");
                } else {
                    if (list.size() < 1) {
                        ToastUtils.showShortToastCenter(ChangeOrderActivity.this, "请选择商品！");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("确定修改订单？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addOrder();

                            }
                        });

                        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }

                }

                break;

            default:
                break;
        }
    }

    //点击选择商品
    public void choseProduct() {

        // A new popup is built on every tap with the current currency. The freshly inflated layout
        // serves only as the anchor for showing it at the bottom centre with no offset.
        productPopupWindow = new ChangeProductPopupWindow(ChangeOrderActivity.this,currency);
        View rootview = LayoutInflater.from(ChangeOrderActivity.this).inflate(R.layout.addorder_activity, null);
        productPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Dismisses the popup created by the most recent choseProduct, so it must not be called before
     * choseProduct has run once.
     */
    public void closeProPop() {
        productPopupWindow.dismiss();
    }

    //填充总额
    private void bindData() {
        // The adapter wraps the static list itself, so later in-place changes show up after a
        // notify.
        adapter = new ChangeOrderProListAdapter(ChangeOrderActivity.this, list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ChangeOrderActivity.this));
        mRecyclerView.setAdapter(adapter);

        // bindData runs right after initData starts its request. This first sum therefore uses
        // whatever the static list already holds. Once the order loads, case 1 puts the server
        // amount in the field instead and sums the loaded lines.
        handler.sendEmptyMessage(4);
    }


    //修改订单的请求
    private void addOrder() {

        // Converts each line map into a JSON object for orderDetailsList, then wraps the lines
        // with the order-level fields.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        JSONObject object;
        JSONArray array = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            object = new JSONObject();
            try {
                object.put("productName", list.get(i).get("productName"));
                object.put("productNumber", list.get(i).get("productNumber"));
                object.put("unitPrice", list.get(i).get("unitPrice"));
                object.put("productId", list.get(i).get("productId"));
                object.put("amount", list.get(i).get("amount"));
                object.put("auAmount", list.get(i).get("auAmount"));
                object.put("quantity", list.get(i).get("quantity"));
                // An empty customerUseName falls back to the product name. For example, a line
                // with productName "Bolt" and customerUseName "" is sent as "Bolt".
                // customerUseNumber is left out entirely when it is empty.
                if(list.get(i).get("customerUseName").equals("")){
                    object.put("customerUseName",list.get(i).get("productName"));
                }else {
                    object.put("customerUseName",list.get(i).get("customerUseName"));
                }
                if(!list.get(i).get("customerUseNumber").equals("")){
                    object.put("customerUseNumber",list.get(i).get("customerUseNumber"));
                }

                object.put("note", list.get(i).get("note"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is appended even if a put above threw, so that line may be sent with only
            // some of its keys.
            array.put(object);
        }
        System.out.println("array=111111111111==" +array);
        try {
            // autoAmount carries the computed line sum, while realityAmount carries what the user
            // typed. The order note is trimmed; the modification note and freight amount are sent
            // as typed.
            jsonObject.put("orderId", orderId);
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("valuationCurrency", currency);
            jsonObject.put("autoAmount", total);
            jsonObject.put("realityAmount", et_total.getText().toString().trim());
            jsonObject.put("orderNote", et_orderNote.getText().toString().trim());
            jsonObject.put("modifyNote", et_modifyNote.getText().toString());
            jsonObject.put("freightAmount", et_freight.getText().toString());
            jsonObject.put("freightCurrency", freightCurrency);
            jsonObject.put("orderDetailsList", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token travels both in the JSON body and in the "token" header.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.orderapp.example/order-active/reviseOrderActive")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        // enqueue runs the callbacks off the main thread, which is why UI work goes through the
        // handler.
        httpsUtils.getInstance().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("--------------onFailure--------------" + e.toString());
                        // A network failure gets a fixed message, which handler case 5 shows.
                        result_msg = "网络请求失败，请稍后重试";
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reads the whole reply body once as a string before parsing.
                        String result = response.body().string();
                        System.out.println(TAG + result);
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            result_msg = jsonObject1.getString("msg");
                            handler.sendEmptyMessage(5);
                            // The server message is toasted for any reply that parses as JSON.
                            // Only an HTTP success with code "200" empties the static list and
                            // closes the screen. Replies that don't parse are only logged.
                            if (response.isSuccessful()) {
                                if (jsonObject1.getString("code").equals("200")) {
                                    list.clear();
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    //初始化
    public void initData() {
        // Asks for one order's details, sending a fixed "Active" status with the user, token and
        // order id.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        String url = "https://api.orderapp.example/order-completed/findAllOrderDetails";
        try {
            jsonObject.put("orderStatus", "Active");
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only printed; the screen keeps its empty fields.
                        System.out.println("--------------onFailure--------------" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        System.out.println(TAG + result);
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // An HTTP error status does nothing. A "200" code stores the order and
                            // sends message 1. Any other code stores the server message and sends
                            // message 0.
                            if (response.isSuccessful()) {
                                if (jsonObject1.getString("code").equals("200")) {
                                    // getString throws when a key is missing, which skips the rest
                                    // and sends no message. The optInt and optString calls fall
                                    // back to 0 and "" instead.
                                    orderNumber = jsonObject1.getJSONObject("data").getString("orderNumber");
                                    customerName = jsonObject1.getJSONObject("data").getString("customerName");
                                    customerId = jsonObject1.getJSONObject("data").optInt("customerId");
                                    contacts = jsonObject1.getJSONObject("data").getString("contact");
                                    phone = jsonObject1.getJSONObject("data").getString("contactPhone");
                                    customerCity = jsonObject1.getJSONObject("data").getString("customerCity");
                                    customerAddress = jsonObject1.getJSONObject("data").getString("customerAddress");
                                    createDate = jsonObject1.getJSONObject("data").getString("createDate");
                                    // Converts the status code into its display label before
                                    // storing it.
                                    orderStatus = changeType(jsonObject1.getJSONObject("data").getString("orderStatus"));
                                    createName = jsonObject1.getJSONObject("data").getString("createName");
                                    realityAmount = jsonObject1.getJSONObject("data").getString("realityAmount2");
                                    freightAmount = jsonObject1.getJSONObject("data").optString("freightAmount");
                                    freightCurrency = jsonObject1.getJSONObject("data").getString("freightCurrency");
                                    currency = jsonObject1.getJSONObject("data").getString("valuationCurrency");
                                    orderNote = jsonObject1.getJSONObject("data").getString("orderNote");
                                    modifyNote = jsonObject1.getJSONObject("data").getString("modifyNote");
                                    JSONArray details = jsonObject1.getJSONObject("data").optJSONArray("orderDetailsList");
                                    // The details are copied by reparsing their text, and a
                                    // missing list becomes an empty array, so handler case 1 can
                                    // always loop over jsonArray.
                                    jsonArray = details == null ? new JSONArray() : new JSONArray(details.toString());

                                    handler.sendEmptyMessage(1);

                                } else {
                                    msg = jsonObject1.getString("msg");
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });
    }


    //订单交易状态
    public String changeType(String type) {
        // Maps five status codes to labels, writes the label into orderStatus and returns it. For
        // example, "Deliver" becomes "已发货". An unrecognised code leaves orderStatus as it was,
        // which is null on the first load.
        switch (type) {
            case "Ready":
                orderStatus = "未发货";
                break;
            case "Deliver":
                orderStatus = "已发货";
                break;
            case "Delivery":
                orderStatus = "已收货";
                break;
            case "Completed":
                orderStatus = "已付款";
                break;
            case "Canceled":
                orderStatus = "已取消";
                break;

        }
        return orderStatus;
    }


    /**
     * Shows both tips when the order and freight currencies differ and hides them when they match.
     * For example, "￥" with "$" shows them, and "$" with "$" hides them. A freight currency that
     * is still null counts as different.
     */
    private void check() {
        if (currency.equals(freightCurrency)) {
            tv_tipC.setVisibility(View.GONE);
            tv_tipFc.setVisibility(View.GONE);
        } else {
            tv_tipC.setVisibility(View.VISIBLE);
            tv_tipFc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout used for this screen.
        return R.layout.changeorder_activity;
    }

    /**
     * Created on the main thread, so every message code runs there and may touch views. Codes: 1
     * fills the loaded order, 2 rebinds, 3 hides the title row, 0 and 5 show toasts, and 4 and 6
     * recompute the total.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg2) {
            super.handleMessage(msg2);
            switch (msg2.what) {
                case 1://填充数据
                    // The address shown is the city followed directly by the street address.
                    tv_customer.setText(customerName);
                    tv_address.setText(customerCity + customerAddress);
                    // The contact row is hidden when contacts is "" or "null". org.json's
                    // getString turns a JSON null into the text "null".
                    if(contacts.equals("")||contacts.equals("null")||contacts == null){
                        ll_contacts.setVisibility(View.GONE);
                    }else {
                        tv_contacts.setText(contacts);
                        ll_contacts.setVisibility(View.VISIBLE);
                    }
                    tv_phone.setText(phone);
                    tv_orderNumber.setText(orderNumber);
                    tv_orderStatus.setText(orderStatus);
                    tv_createName.setText(createName);
                    tv_createDate.setText(createDate);

                    et_orderNote.setText(orderNote);
                    et_modifyNote.setText(modifyNote);
                    et_freight.setText(freightAmount);

                    // The counters start at the loaded note lengths, because the watchers read
                    // their offsets as 0.
                    hasNum.setText(orderNote.length()+"/300");
                    hasNum2.setText(modifyNote.length()+ "/100");
                    // A currency of "￥" selects position 0; anything else selects position 1. The
                    // freight spinner below uses the same rule.
                    if (currency.equals("￥")) {
                        spinner.setSelection(0);
                    } else {
                        spinner.setSelection(1);
                    }
                    if (freightCurrency.equals("￥")) {
                        sp_freight.setSelection(0);
                    } else {
                        sp_freight.setSelection(1);
                    }
                    // The server amount is shown cut to two decimals. ROUND_DOWN truncates, so
                    // "12.349" shows as "12.34".
                    BigDecimal bigDecimal = new BigDecimal(realityAmount);
                    et_total.setText(bigDecimal.setScale(2, BigDecimal.ROUND_DOWN) + "");

                    check();

                    // The shared list is rebuilt from the loaded details. amount and auAmount come
                    // from the "amount2" and "auAmount2" keys and become "" when absent.
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).getString("productNumber"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("quantity",jsonArray.getJSONObject(i).optString("quantity"));
                            map.put("amount",jsonArray.getJSONObject(i).optString("amount2"));
                            map.put("auAmount",jsonArray.getJSONObject(i).optString("auAmount2"));
                            map.put("customerUseName",jsonArray.getJSONObject(i).getString("customerUseName"));
                            map.put("customerUseNumber",jsonArray.getJSONObject(i).getString("customerUseNumber"));

                            map.put("note", jsonArray.getJSONObject(i).optString("note"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The map is added even if a getString above threw, so a line can lack
                        // keys.
                        list.add(map);
                    }
                    // autoAmount is the sum of the loaded lines until a line changes; the total
                    // field keeps the server's realityAmount.
                    total = new BigDecimal(0);
                    // For example, amounts "10.5" and "2.25" make total 12.75, while the total
                    // field keeps the loaded realityAmount.
                    for (int i = 0; i < list.size(); i++) {
                        total = total.add(new BigDecimal(list.get(i).get("amount").toString()));
                    }
                    // The header row above the lines appears only once lines are loaded.
                    ll_title.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Shows the title row and recreates the adapter; bindData also sends message
                    // 4, which resets the total field.
                    ll_title.setVisibility(View.VISIBLE);
                    bindData();
                    break;
                case 3:
                    // Hides the line title row.
                    ll_title.setVisibility(View.GONE);
                    break;
                case 0:
                    // Shows the load error stored in msg.
                    ToastUtils.showShortToastCenter(ChangeOrderActivity.this, msg);
                    break;

                case 4:

                    System.out.println("list===========" + list);
                    // Sums the lines and overwrites the total field, cut to two decimals. For
                    // example, "3.333" and "1" make "4.33". An empty list writes "0".
                    total = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        BigDecimal child = new BigDecimal(list.get(i).get("amount").toString());
                        total = total.add(child);
                    }
                    if (list.size() > 0) {
                        et_total.setText(total.setScale(2, BigDecimal.ROUND_DOWN) + "");
                    } else {
                        et_total.setText("0");
                    }

                    break;
                case 5:
                    // Shows the submit result or the network failure text.
                    ToastUtils.showShortToastCenter(ChangeOrderActivity.this, result_msg);
                    break;
                case 6:
                    // Same total recomputation as case 4, followed by a refresh of the line list,
                    // for use after lines are edited.
                    total = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        BigDecimal child = new BigDecimal(list.get(i).get("amount").toString());
                        total = total.add(child);
                    }
                    if (list.size() > 0) {
                        et_total.setText(total.setScale(2, BigDecimal.ROUND_DOWN) + "");
                    } else {
                        et_total.setText("0");
                    }
                    adapter.notifyDataSetChanged();

                    System.out.println("list===" + list);
                    break;

            }
        }
    };

}
