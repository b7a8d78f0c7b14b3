/*
 * Collects a sales order on one screen (customer, region, address, currencies, freight, product
 * lines and two remark fields) and posts it as JSON to the order service. On start it asks the
 * server for a saved draft. If one is returned, handler message 5 loads it back into the form;
 * otherwise message 8 requests an order template, and that template's note becomes the default
 * order remark. Network callbacks run off the main thread, so they pass UI changes to the handler
 * by message number. Product lines live in a static list that the adapter displays. Leaving the
 * screen with changes offers to save a draft rather than submit.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.SelectProListAdapter;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CustomerPopupWindow;
import hdu.com.rmsearch.utils.DecimalInputTextWatcher;
import hdu.com.rmsearch.utils.ProductPopupWindow;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen works in two modes. Submit goes through the confirm dialog to addOrder. Leaving with
 * changes goes through SaveDialog to saveText. Both build the same order JSON from the form fields
 * and the shared product list.
 */
public class AddOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView charge, addPro, tv_city,hasNum,hasNum2;
    private EditText et_customer, et_freight, et_contacts, et_phone, et_address, et_total, et_order_remarks, et_modifyNote;
    private RecyclerView mRecyclerView;
    private SelectProListAdapter adapter;
    private Button add;
    /**
     * These are three parallel lists for the region picker. Index i selects a province in
     * options1Items, options2Items.get(i) holds that province's cities, and
     * options3Items.get(i).get(c) holds the areas of city c. initJsonData fills them in that same
     * order.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * This id is static, so a value set by a customer pick or a restored draft outlives this
     * instance until it is reset. backClick resets it to 0 when leaving without changes.
     */
    public static int customerId;
    /**
     * customerName keeps the name that came with the picked or restored customer. addOrder and
     * saveText send customerId only while the name field still equals it. orderId stays "" unless
     * a draft supplied one, and it is sent only when non-empty.
     */
    private String customerCity, customerName = "", customerAddress, contact, phone, orderId="", currency, freightCurrency, realityAmount,orderNote,modifyNote;
    /**
     * The starting freight is "0". The back-press checks compare the freight field against this
     * value to decide whether anything changed.
     */
    private String freight="0";
    private JSONArray jsonArray;
    private String result_msg;
    private LinearLayout ll_title;
    private CustomerPopupWindow customerPopupWindow;
    private ProductPopupWindow productPopupWindow;
    /**
     * This list holds the product lines as maps keyed by productName, productNumber, unitPrice,
     * productId, quantity, amount, auAmount, customerUseName, customerUseNumber, note and
     * inventoryQuantity. It is static and public, so every instance shares the same lines, and
     * they persist until one of the clear calls runs.
     */
    public static List<Map<String, Object>> list = new ArrayList<>();
    /**
     * total is the sum of line amounts that the unchanged-form checks compare against the total
     * field. autoAmount is the same sum, computed only in message 4 and sent only by addOrder.
     */
    private BigDecimal total, autoAmount;
    private String TAG = "----------AddOrderActivity-------------";
    private String token, userId;
    private Spinner spinner,sp_freight;
    private TextView tv_currency,tv_f_currency,tv_tipC,tv_tipFc;
    /**
     * This is the enterprise template note. It is set by getOrderRemarks and compared against the
     * order-remarks field to tell whether the user edited it.
     */
    private String info;
    /**
     * This flag is set to true when either currency spinner moves to index 1 or a region is
     * picked. Once set, leaving the screen always shows the save dialog.
     */
    private boolean save=false;
    /**
     * These offsets are added to the text length in the remark counters. Nothing in this class
     * changes them from 0, so the counters show the plain field length.
     */
    private int num=0,num2=0;
    /**
     * This comes from the launching Intent. The value "1" makes a successful submit open the order
     * list before finishing.
     */
    private String type="";
    @Override
    protected int getLayoutId() {
        return R.layout.addorder_activity;
    }

    @Override
    protected void main() {
        // The order of calls matters here. The token and userId must be read before
        // getOrderActiveNotes builds its request. initJsonData fills the picker lists
        // synchronously. bindData attaches the adapter before any draft lines from message 5
        // arrive and call notifyDataSetChanged.
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("新增订单");
        type=getIntent().getStringExtra("type");
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        charge = findViewById(R.id.more_customer);
        addPro = findViewById(R.id.more_pro);
        tv_city = findViewById(R.id.tv_city);
        et_customer = findViewById(R.id.et_customer_name);
        et_contacts = findViewById(R.id.et_contacts);
        et_phone = findViewById(R.id.et_phone);
        et_address = findViewById(R.id.et_address);
        et_total = findViewById(R.id.et_amount);
        et_freight = findViewById(R.id.et_freight);
        mRecyclerView = findViewById(R.id.recycler_view);
        tv_tipC = findViewById(R.id.tip_currency);
        tv_tipFc = findViewById(R.id.tip_fCurrency);
        ll_title = findViewById(R.id.ll_title);
        add = findViewById(R.id.add_order);
        spinner = findViewById(R.id.sp_currency);
        sp_freight = findViewById(R.id.sp_fCurrency);
        et_order_remarks = findViewById(R.id.et_order_remarks);
        et_modifyNote = findViewById(R.id.et_remarks);
        hasNum = findViewById(R.id.hasNum);
        hasNum2 = findViewById(R.id.hasNum2);
        tv_currency = findViewById(R.id.tv_currency);
        tv_f_currency = findViewById(R.id.tv_f_currency);
        // Both amount fields go through DecimalInputTextWatcher, with the numbers 10 and 2 for
        // freight and 22 and 2 for the total.
        et_freight.addTextChangedListener(new DecimalInputTextWatcher(et_freight, 10,2));
        et_total.addTextChangedListener(new DecimalInputTextWatcher(et_total, 22,2));
        initJsonData();
        getOrderActiveNotes();
        bindData();
        tv_city.setOnClickListener(this);
        charge.setOnClickListener(this);
        addPro.setOnClickListener(this);
        add.setOnClickListener(this);
        tv_currency.setText("("+currency+")");
        tv_f_currency.setText("("+freightCurrency+")");
        // Position 0 maps to "￥" and position 1 to "$". Choosing "$" marks the form as changed.
        // check then refreshes the currency labels and the mismatch tips. Android also calls this
        // listener for the spinner's initial selection, which gives currency its first value.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    currency = "￥";
                } else if (i == 1) {
                    currency = "$";
                    save=true;
                }
                check();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // This listener repeats the currency mapping for freight. Position 0 is "￥" and position 1
        // is "$", and "$" also sets save. check keeps the two currency tips in step.
        sp_freight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    freightCurrency = "￥";
                } else if (i == 1) {
                    freightCurrency = "$";
                    save=true;
                }
                check();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The remark field sits inside a scrolling parent. The listener asks the parent not to
        // intercept touches, so a drag scrolls the text rather than the page, and releases the
        // parent on ACTION_UP. It returns false so the EditText still handles the event itself.
        et_order_remarks.setOnTouchListener((View v, MotionEvent event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        et_modifyNote.setOnTouchListener((View v, MotionEvent event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        //订单备注300字
        et_order_remarks.addTextChangedListener(new TextWatcher() {
            // temp holds the CharSequence passed to beforeTextChanged. afterTextChanged reads its
            // length to decide whether to trim.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = num + s.length();
                hasNum.setText(number + "/300");
                selectionStart = et_order_remarks.getSelectionStart();
                selectionEnd = et_order_remarks.getSelectionEnd();
                if (temp.length() > 300) {
                    // For example, typing a 301st character with the cursor at 301 deletes the
                    // range 300 to 301, which leaves 300 characters. The cursor is then set back
                    // to the stored start position.
                    s.delete(selectionStart - 1, selectionEnd);
                    int position = selectionStart;
                    et_order_remarks.setText(s);
                    et_order_remarks.setSelection(position);
                }
            }
        });
        //修改备注100字
        et_modifyNote.addTextChangedListener(new TextWatcher() {
            private CharSequence temp2;
            private int selectionStart2;
            private int selectionEnd2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp2 = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = num2 + s.length();
                hasNum2.setText(number + "/100");
                selectionStart2 = et_modifyNote.getSelectionStart();
                selectionEnd2 = et_modifyNote.getSelectionEnd();
                if (temp2.length() > 100) {
                    // This has the same trim as the order remark. With the cursor at 101, the
                    // range 100 to 101 is removed and the cursor is restored to the stored
                    // position.
                    s.delete(selectionStart2 - 1, selectionEnd2);
                    int position = selectionStart2;
                    et_modifyNote.setText(s);
                    et_modifyNote.setSelection(position);
                }
            }
        });
    }

    @Override
    public void backClick(View v) {
        // The form counts as untouched only when all of these hold. No currency or region change
        // was made. No product lines are present. The remark still equals the template note. The
        // customer, modify-note, phone and contact fields are empty. The total text equals
        // String.valueOf(total), which is "0" after message 4 runs on an empty list. The freight
        // still equals freight. If info is still null, the remark comparison fails and the dialog
        // is shown.
        if (!save && list.size()<=0 && et_order_remarks.getText().toString().trim().equals(info)
                && TextUtils.isEmpty(et_customer.getText().toString().trim())
                && TextUtils.isEmpty(et_modifyNote.getText().toString().trim())
                && TextUtils.isEmpty(et_phone.getText().toString().trim())
                && TextUtils.isEmpty(et_contacts.getText().toString().trim())
                && et_total.getText().toString().trim().equals(String.valueOf(total))
                && et_freight.getText().toString().trim().equals(String.valueOf(freight))){
            // The static id is reset before finishing, so a customer picked here does not carry
            // into the next instance.
            customerId=0;
            finish();
        }
        else {
            SaveDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch hides the soft keyboard first, so the popup, picker or dialog is not covered
        // by it.
        switch (v.getId()) {
            case R.id.more_customer:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                System.out.println("s===" + Constant.customer);
                // When the permission constant equals "D", a toast is shown instead of the
                // customer popup. The user then types the customer by hand.
                if (Constant.customer.equals("D")) {
                    ToastUtils.showShortToastCenter(this, "没有查看客户权限，请手动输入！ ");
                } else {
                    choseCustomer();
                }
                break;
            case R.id.more_pro:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // The product popup is blocked the same way when Constant.product equals "D".
                if (Constant.product.equals("D")) {
                    ToastUtils.showShortToastCenter(this, "没有查看产品库权限，请联系管理员！ ");
                } else {
                    choseProduct();
                }
                break;
            case R.id.tv_city:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showPickerView();
                break;
            case R.id.add_order:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // The phone field is read into the phone field before validation, and addOrder
                // sends this stored value as contactPhone. Validation stops at the first empty
                // required field and shows its toast. The confirm dialog opens only when every
                // required field is filled and at least one product line exists.
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(et_customer.getText().toString().trim())) {
                    ToastUtils.showShortToastCenter(this, "请输入客户名称！");
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系电话！");
                } else if (TextUtils.isEmpty(tv_city.getText().toString().trim())) {
                    ToastUtils.showShortToastCenter(this, "请选择地区！");
                } else if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
                    ToastUtils.showShortToastCenter(this, "请输入具体地址！");
                } else if (TextUtils.isEmpty(et_total.getText().toString().trim())) {
                    ToastUtils.showShortToastCenter(this, "请输入订单总额！");
                } else if (list.size() < 1) {
                    ToastUtils.showShortToastCenter(this, "请选择商品！");
                } else {
                    my_dialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * This dialog cannot be cancelled by touching outside it. Confirm starts addOrder and
     * dismisses the dialog; the request then continues on its own, and the result arrives through
     * handler messages 6 and 10.
     */
    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            addOrder();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // The window background and gravity are applied through getWindow on the dialog just
        // created. Gravity is set after show.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * A new popup is created on each call. A freshly inflated copy of the activity layout is
     * passed as the anchor for showAtLocation, which places the popup at the bottom centre.
     */
    public void choseCustomer() {
        customerPopupWindow = new CustomerPopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.addorder_activity, null);
        customerPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * This dismisses the popup held in customerPopupWindow. That field is assigned only in
     * choseCustomer, so choseCustomer must have run first.
     */
    public void closeCusPop() {
        customerPopupWindow.dismiss();
    }

    public void choseProduct() {
        // The popup receives the current valuation currency, so products are listed for the
        // currency chosen at the moment it opens.
        productPopupWindow = new ProductPopupWindow(this,currency);
        View view = LayoutInflater.from(this).inflate(R.layout.addorder_activity, null);
        productPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * This dismisses the product popup. Like closeCusPop, it requires that choseProduct has
     * already assigned the field.
     */
    public void closeProPop() {
        productPopupWindow.dismiss();
    }

    /**
     * This handler runs on the main thread and is public, so other classes holding this activity
     * can post to it. The network callbacks also use it to update views by message number.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 fills the customer fields from the Bundle keys. It records customerId
                // and customerName, so a later submit can send the id as long as the name field is
                // left as is.
                case 1:
                    Bundle b = msg.getData();
                    tv_city.setText(b.getString("customerCity"));
                    et_customer.setText(b.getString("customerName"));
                    et_address.setText(b.getString("customerAddress"));
                    et_contacts.setText(b.getString("contact"));
                    et_phone.setText(b.getString("customerPhone"));
                    customerId = b.getInt("customerId");
                    customerName = b.getString("customerName");
                    System.out.println("cid======" + customerId);
                    break;
                // Message 2 shows the product header row and rebuilds the adapter. bindData then
                // posts message 4 to recompute the total.
                case 2:
                    ll_title.setVisibility(View.VISIBLE);
                    bindData();
                    break;
                case 3:
                    ll_title.setVisibility(View.GONE);
                    break;
                // Message 4 sums the "amount" value of every line into both total and autoAmount.
                // The total field shows that sum truncated to 2 decimals. For example, amounts
                // "12.345" and "1.009" give 13.354, which is shown as "13.35". With no lines the
                // field shows "0", which matches String.valueOf(total) for the unchanged-form
                // checks.
                case 4:
                    System.out.println("list===========" + list);
                    total = new BigDecimal(0);
                    autoAmount = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        // Each line's amount must be a numeric string; new BigDecimal would throw
                        // on anything else.
                        BigDecimal amount = new BigDecimal(list.get(i).get("amount").toString());
                        total=total.add(amount);
                        autoAmount = autoAmount.add(amount);
                    }
                    if (list.size() > 0) {
                        et_total.setText(total.setScale(2,BigDecimal.ROUND_DOWN) + "");
                    } else{
                        et_total.setText("0");
                    }
                    break;
                // Message 5 restores a draft from the fields set by getOrderActiveNotes. It sets
                // the spinners from the saved currencies: "￥" selects 0 and anything else selects
                // 1. It rebuilds the product lines from jsonArray. optString gives "" for a
                // missing note, so the counter lengths work on an empty remark.
                case 5:
                    tv_city.setText(customerCity);
                    et_customer.setText(customerName);
                    et_address.setText(customerAddress);
                    et_contacts.setText(contact);
                    et_phone.setText(phone);
                    et_freight.setText(freight);
                    et_order_remarks.setText(orderNote);
                    et_modifyNote.setText(modifyNote);
                    hasNum.setText(orderNote.length()+"/300");
                    hasNum2.setText(modifyNote.length()+"/100");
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
                    check();
                    // The lines are appended to the shared list, and notifyDataSetChanged shows
                    // them. The total field is then overwritten with the saved realityAmount
                    // rather than a recomputed sum.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each draft line gets a new map, and keys read with getString that
                            // are missing throw. The exception is only printed, so the map is
                            // still added with whatever keys were set before the failure.
                            Map<String, Object> map = new HashMap<String, Object>();
                            try {
                                map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                                map.put("productNumber", jsonArray.getJSONObject(i).getString("productNumber"));
                                map.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                                map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                                map.put("quantity", jsonArray.getJSONObject(i).optString("quantity"));
                                map.put("amount", jsonArray.getJSONObject(i).optString("amount"));
                                map.put("auAmount", jsonArray.getJSONObject(i).optString("auAmount"));
                                map.put("customerUseName", jsonArray.getJSONObject(i).getString("customerUseName"));
                                map.put("customerUseNumber", jsonArray.getJSONObject(i).getString("customerUseNumber"));
                                map.put("note", jsonArray.getJSONObject(i).optString("note"));
                                map.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            list.add(map);
                        }
                        ll_title.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        System.out.println("====="+realityAmount);
                        et_total.setText(realityAmount);
                    }
                    break;
                // Message 6 shows result_msg as a toast. The network callbacks set result_msg just
                // before posting this message.
                case 6:
                    ToastUtils.showShortToastCenter(AddOrderActivity.this, result_msg);
                    break;
                // Message 7 puts the template note into the order remark. That note also becomes
                // the baseline that the back-press checks compare against.
                case 7:
                    et_order_remarks.setText(info);
                    break;
                // Message 8 is posted when the draft request returns a non-200 code. It then
                // requests the template note.
                case 8:
                    getOrderRemarks();
                    break;
                // Message 9 recomputes the total after the list changes and refreshes the adapter.
                // It uses the same 2-decimal truncation as message 4 but leaves autoAmount
                // untouched.
                case 9:
                    total = new BigDecimal(0);
                    for (int j = 0; j < list.size(); j++) {
                        BigDecimal amount=new BigDecimal(list.get(j).get("amount").toString());
                        total=total.add(amount);
                    }
                    if (list.size() > 0) {
                        et_total.setText(total.setScale(2,BigDecimal.ROUND_DOWN) + "");
                    } else
                    {
                        et_total.setText("0");
                    }
                    adapter.notifyDataSetChanged();
                    System.out.println("list===" + list);
                    break;
                // Message 10 follows a successful submit. It clears the shared list so the next
                // order starts empty, opens the order list when type is "1", and finishes this
                // screen.
                case 10:
                    list.clear();
                    if(type.equals("1")){
                        Intent i=new Intent(AddOrderActivity.this,OrderListActivity.class);
                        i.putExtra("orderTypeStatus","");
                        startActivity(i);
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * This creates a new adapter over the shared static list on each call, so later changes to
     * list reach the view through notifyDataSetChanged. The queued message 4 then recomputes the
     * totals.
     */
    private void bindData() {
        adapter = new SelectProListAdapter(this, list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        handler.sendEmptyMessage(4);
    }

    /**
     * This builds the submit payload from the form and the product lines, then posts it
     * asynchronously. The response is reported by toast, and a code of "200" on a successful HTTP
     * response triggers message 10.
     */
    private void addOrder() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject row = new JSONObject();
            try {
                row.put("productName", list.get(i).get("productName"));
                row.put("productNumber", list.get(i).get("productNumber"));
                row.put("unitPrice", list.get(i).get("unitPrice"));
                row.put("productId", list.get(i).get("productId"));
                row.put("amount", list.get(i).get("amount"));
                row.put("auAmount", list.get(i).get("auAmount"));
                row.put("quantity", list.get(i).get("quantity"));
                // An empty customer-facing name falls back to the product name. An empty
                // customer-facing number is left out of the row here, while saveText fills it with
                // the product number.
                if (list.get(i).get("customerUseName").equals("")) {
                    row.put("customerUseName", list.get(i).get("productName"));
                } else {
                    row.put("customerUseName", list.get(i).get("customerUseName"));
                }
                if (!list.get(i).get("customerUseNumber").equals("")) {
                    row.put("customerUseNumber", list.get(i).get("customerUseNumber"));
                }
                row.put("note",list.get(i).get("note"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(row);
        }
        System.out.println("array=111111111111==" + array);
        try {
            // The picked id is sent only while the name field still matches the name that came
            // with it. For example, picking "Shop One" with id 42 and then editing the field to
            // "Shop Two" sends customerId 0.
            if (customerName.equals(et_customer.getText().toString().trim()) && customerId != 0) {
                object.put("customerId", customerId);
                System.out.println("有 customerId");
            } else {
                object.put("customerId", 0);
                System.out.println("没有客户id");
            }
            if(!orderId.equals("")){
                object.put("orderId", orderId);
            }
            object.put("customerName", et_customer.getText().toString().trim());
            object.put("contactPhone", phone);
            object.put("contact", et_contacts.getText().toString().trim());
            object.put("customerCity", tv_city.getText().toString().trim());
            object.put("customerAddress", et_address.getText().toString().trim());
            object.put("lastModifyUserId", userId);
            object.put("token", token);
            object.put("valuationCurrency", currency);
            // An empty total or freight field is sent as "0". The freight text is sent untrimmed.
            if(et_total.getText().toString().trim().equals("")){
                object.put("realityAmount","0");
            }
            else {
                object.put("realityAmount", et_total.getText().toString().trim());
            }
            object.put("orderNote",et_order_remarks.getText().toString().trim());
            object.put("modifyNote",et_modifyNote.getText().toString());
            if(et_freight.getText().toString().trim().equals("")){
                object.put("freightAmount","0");
            }
            else{
                object.put("freightAmount", et_freight.getText().toString());
            }
            object.put("freightCurrency",freightCurrency);
            object.put("autoAmount", autoAmount);
            object.put("orderDetailsList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is sent both in the JSON body and in the "token" header with a "Bearer"
        // prefix. HTTPSUtils supplies the OkHttp client.
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.orderdesk.example/order-active/addOrderActive")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure, a fixed message is shown through message 6, and the form
                // stays open for another try.
                System.out.println("--------------onFailure--------------" + e.toString());
                result_msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The response body is read once as a string. A non-JSON body is caught and only
                // printed, so no toast appears in that case.
                String msg = response.body().string();
                System.out.println(TAG + msg);
                try {
                    JSONObject object = new JSONObject(msg);
                    // The server's msg is always shown. Only an HTTP success together with code
                    // "200" closes the screen. Any other code leaves the form as is for
                    // correction.
                    result_msg = object.getString("msg");
                    handler.sendEmptyMessage(6);
                    if (response.isSuccessful() && object.getString("code").equals("200")) {
                        handler.sendEmptyMessage(10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This asks for the user's saved draft. A 200 code stores each draft field in the activity and
     * posts message 5. Any other code posts message 8 to load the template note. A failed HTTP
     * status or a transport error posts nothing, which leaves info null.
     */
    private void getOrderActiveNotes() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("lastModifyUserId", userId);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.orderdesk.example/order-active/findOrderActiveNotes")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String msg = response.body().string();
                System.out.println(TAG + msg);
                try {
                    JSONObject object = new JSONObject(msg);
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            customerCity = object.getJSONObject("data").optString("customerCity");
                            customerName = object.getJSONObject("data").optString("customerName");
                            customerAddress = object.getJSONObject("data").optString("customerAddress");
                            contact = object.getJSONObject("data").optString("contact");
                            phone = object.getJSONObject("data").optString("contactPhone");
                            // optInt gives 0 when the draft has no customer, which matches the "no
                            // customer" value that addOrder and saveText check for.
                            customerId = object.getJSONObject("data").optInt("customerId");
                            realityAmount= object.getJSONObject("data").optString("realityAmount");
                            currency= object.getJSONObject("data").optString("valuationCurrency");
                            freightCurrency=object.getJSONObject("data").optString("freightCurrency");
                            freight=object.getJSONObject("data").optString("freightAmount");
                            orderNote=object.getJSONObject("data").optString("orderNote");
                            modifyNote=object.getJSONObject("data").optString("modifyNote");
                            orderId=object.getJSONObject("data").optString("orderId");
                            // orderDetailsList is read with getJSONArray, so a draft without it
                            // throws here. In that case message 5 is not sent and none of the
                            // restored fields are shown.
                            jsonArray = new JSONArray(object.getJSONObject("data").getJSONArray("orderDetailsList").toString());
                            handler.sendEmptyMessage(5);
                        }
                        else{
                            handler.sendEmptyMessage(8);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This fetches the enterprise order template of type "SA". Its enterpriseNote goes into info,
     * and message 7 shows it as the default order remark.
     */
    private void getOrderRemarks() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("lastModifyUserId", userId);
            object.put("token", token);
            object.put("templateType","SA");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.orderdesk.example/order-template/getEnterpriseOrderTemplate")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String msg = response.body().string();
                System.out.println(msg);
                try {
                    JSONObject object = new JSONObject(msg);
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // optJSONObject returns null when data is missing or not an object.
                            // The chained optString call would then throw a NullPointerException,
                            // which the JSONException catch does not handle.
                            info = object.optJSONObject("data").optString("enterpriseNote");
                            handler.sendEmptyMessage(7);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * This saves the current form as a draft through the revise endpoint. The payload is the same
     * as addOrder's, with these differences: the phone is read straight from its field, an empty
     * customer-facing number falls back to the product number, and autoAmount is not sent. The
     * JSON is built synchronously before the request is queued, so the list.clear that follows in
     * SaveDialog does not affect it.
     */
    private void saveText() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject row = new JSONObject();
            try {
                row.put("productName", list.get(i).get("productName"));
                row.put("productNumber", list.get(i).get("productNumber"));
                row.put("unitPrice", list.get(i).get("unitPrice"));
                row.put("productId", list.get(i).get("productId"));
                row.put("amount", list.get(i).get("amount"));
                row.put("auAmount", list.get(i).get("auAmount"));
                row.put("quantity", list.get(i).get("quantity"));
                if (list.get(i).get("customerUseName").equals("")) {
                    row.put("customerUseName", list.get(i).get("productName"));
                } else {
                    row.put("customerUseName", list.get(i).get("customerUseName"));
                }
                if (list.get(i).get("customerUseNumber").equals("")) {
                    row.put("customerUseNumber", list.get(i).get("productNumber"));
                } else {
                    row.put("customerUseNumber", list.get(i).get("customerUseNumber"));
                }
                row.put("note",list.get(i).get("note"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(row);
        }
        try {
            if (customerName.equals(et_customer.getText().toString().trim())&&customerId!=0) {
                object.put("customerId", customerId);
                System.out.println("有 customerId");
            } else {
                object.put("customerId", 0);
                System.out.println("没有客户id");
            }
            if(!orderId.equals("")){
                object.put("orderId", orderId);
            }
            object.put("customerName", et_customer.getText().toString().trim());
            object.put("contactPhone", et_phone.getText().toString().trim());
            object.put("contact", et_contacts.getText().toString().trim());
            object.put("customerCity", tv_city.getText().toString().trim());
            object.put("customerAddress", et_address.getText().toString().trim());
            object.put("lastModifyUserId", userId);
            object.put("token", token);
            object.put("valuationCurrency",currency);
            object.put("freightCurrency",freightCurrency);
            if(et_total.getText().toString().trim().equals("")){
                object.put("realityAmount","0");
            }
            else {
                object.put("realityAmount", et_total.getText().toString().trim());
            }
            object.put("orderNote",et_order_remarks.getText().toString().trim());
            object.put("modifyNote",et_modifyNote.getText().toString());
            if(et_freight.getText().toString().trim().equals("")){
                object.put("freightAmount","0");
            }
            else{
                object.put("freightAmount", et_freight.getText().toString());
            }
            object.put("orderDetailsList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url("https://api.orderdesk.example/order-active/addReviseOrderActive")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String msg = response.body().string();
                System.out.println(TAG + msg);
                try {
                    JSONObject object = new JSONObject(msg);
                    // On a successful save, finish is called from the OkHttp callback thread.
                    // Failures are only printed, and nothing is shown to the user.
                    if(response.isSuccessful()&&object.getString("code").equals("200")){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This opens a three-level province, city and area picker backed by the parallel options
     * lists. The selection is written as the three names joined with no separator. For example,
     * indices (0, 1, 2) give province 0, then city 1 of that province, then area 2 of that city.
     * Picking a region marks the form as changed.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tv_city.setText(options1Items.get(options1).getPickerViewText() +
                        options2Items.get(options1).get(option2) + options3Items.get(options1).get(option2).get(options3));
                save=true;
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//一级选中 二级选中 三级选中
        pvOptions.show();
    }

    /**
     * This reads pca-code.json from the assets and parses it into province beans. For each
     * province, it builds the city-name list and a per-city list of area names. The lists are
     * appended in the same order as the provinces, so one index addresses all three levels.
     */
    private void initJsonData() {//解析数据
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");//获取assets目录下的json文件数据
        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        System.out.println("a===" + jsonBean);
        /*添加一级数据*/
        options1Items = jsonBean;
        System.out.println("b===" + options1Items);
        for (int i = 0; i < jsonBean.size(); i++) {//遍历一级对象
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {
                    City_AreaList.add(jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /*添加二级三级数据*/
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Each array element is converted into a JsonRootBean with Gson. Any exception is caught and
     * printed, and the method returns the beans parsed before the failure. An empty or unparsable
     * input gives an empty list, which leaves the picker with nothing to show.
     */
    public ArrayList<JsonRootBean> parseData(String result) {
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // This applies the same unchanged-form test as backClick. Unlike backClick, this path does
        // not reset customerId. Returning true consumes the key either way, so the system back
        // action runs only through finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {//按下的如果是BACK
            if (!save && list.size()<=0 && et_order_remarks.getText().toString().trim().equals(info)
                    &&TextUtils.isEmpty(et_customer.getText().toString().trim())
                    && TextUtils.isEmpty(et_modifyNote.getText().toString().trim())
                    && TextUtils.isEmpty(et_phone.getText().toString().trim())
                    && TextUtils.isEmpty(et_contacts.getText().toString().trim())
                    && et_total.getText().toString().trim().equals(String.valueOf(total))
                    && et_freight.getText().toString().trim().equals(String.valueOf(freight))){
                finish();
            }
            else{
                SaveDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This dialog asks whether to keep the edits. Confirm queues saveText; then both buttons clear
     * the shared list and finish, so either choice leaves the screen. The save result arrives
     * after the screen has started to close.
     */
    public void SaveDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        ((TextView)view.findViewById(R.id.message)).setText("是否保留本次编辑？");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            saveText();
            list.clear();
            finish();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            list.clear();
            finish();
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * The two currency tips are shown only when the valuation and freight currencies differ, for
     * example "￥" against "$". The bracketed labels are then refreshed to the current symbols.
     */
    private void check(){
        if(currency.equals(freightCurrency)){
            tv_tipC.setVisibility(View.GONE);
            tv_tipFc.setVisibility(View.GONE);
        }else{
            tv_tipC.setVisibility(View.VISIBLE);
            tv_tipFc.setVisibility(View.VISIBLE);
        }
        tv_currency.setText("("+currency+")");
        tv_f_currency.setText("("+freightCurrency+")");
    }
}
