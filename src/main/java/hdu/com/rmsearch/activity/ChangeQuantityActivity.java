/*
 * Lets a user record a stock change for one product. It shows the product details passed in the
 * launching Intent, collects a quantity, unit price, currency, direction and reason, and posts the
 * change as JSON to the server. main() wires the views and listeners. Typing in the price or count
 * field recomputes the amount through sub(), and the type and reason spinners set the stockCtype
 * code and show or hide the supplier and return sections. The confirm button validates the input
 * and opens my_dialog(), whose confirm button calls apply(). Network callbacks hand their results
 * to the handler, which dismisses the loader, shows the shared msg text or fills the modify note.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.DecimalInputTextWatcher;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeQuantityActivity extends BaseActivity{
    private RelativeLayout rl_exit;
    private LinearLayout ll_enter, ll_supply, ll_return, ll_profile;
    private TextView tv_proName, tv_pro_number, tv_skin, tv_count, tv_supplier, tv_phone, tv_contacts, tv_city;
    private EditText et_remarks, et_modifyNote, et_supplier, et_phone, et_contacts, et_pro_price, et_address;
    private EditText et_count, et_amount;
    /**
     * Product fields come from the launching Intent; userId and token come from shared preferences
     * and are sent with every request.
     */
    private String proName, proNumber, proSkin, quantity, userId, token, productId;
    private Spinner sp_enter_reason, sp_exit_reason, sp_currency, sp_type;
    /**
     * Default matches position 0 of sp_currency and is sent as valuationCurrency.
     */
    private String currency = "￥";
    /**
     * type holds the stockCtype code; its default INP0 matches the inbound direction with the
     * first reason. msg is written by network callbacks and read by handler case 1. amount and
     * count are captured when confirm is pressed and sent by apply().
     */
    private String type = "INP0", msg, amount, count;
    private String TAG = "ChangeQuantityActivity";
    /**
     * Last parsed values of the price and count fields. Both start null, and each text watcher
     * sets both before calling sub(), so sub() never sees a null.
     */
    private BigDecimal number, price;
    /**
     * True only while the outbound direction is selected. Together with type OUT2 it turns on the
     * mandatory supplier checks in the confirm handler.
     */
    private boolean isConfirm = false;
    private RelativeLayout rl_city;
    /**
     * Parallel picker lists. Index i in all three belongs to the same province:
     * options2Items.get(i) lists its city names, and options3Items.get(i).get(c) lists the area
     * names of city c.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private Button confirm_btn;
    private LoadingDialogUtil load;
    /**
     * Filled from enterpriseNote on the network thread by getRemarks, then written to
     * et_modifyNote by handler case 2.
     */
    private String modifyNote;
    /**
     * Marker shown only while the OUT2 reason is selected.
     */
    private ImageView ig_mst;

    @Override
    protected int getLayoutId() {
        return R.layout.changequantity_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("修改库存");
        // Both values default to "" when absent, so a missing login is sent as empty strings
        // rather than null.
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        //loading显示
        load = new LoadingDialogUtil(this);
        // The loader is dismissed at the end of BindData, so here it covers only the synchronous
        // setup; apply() shows it again for the request.
        load.show();

        Intent intent = getIntent();
        proName = intent.getStringExtra("proName");
        proNumber = intent.getStringExtra("proNumber");
        proSkin = intent.getStringExtra("skin");
        productId = intent.getStringExtra("productId");
        // quantity must be a numeric string, because BindData parses it with Double.parseDouble.
        quantity = intent.getStringExtra("quantity");

        tv_proName = findViewById(R.id.tv_pro_name);
        tv_pro_number = findViewById(R.id.tv_pro_number);
        tv_skin = findViewById(R.id.tv_skin);
        tv_count = findViewById(R.id.tv_count);
        tv_supplier = findViewById(R.id.tv_supplier);
        tv_phone = findViewById(R.id.tv_contactsPhone);
        tv_contacts = findViewById(R.id.tv_contacts);
        tv_city = findViewById(R.id.tv_city);
        ig_mst = findViewById(R.id.ig_mst);
        confirm_btn = findViewById(R.id.confirm_btn);
        rl_exit = findViewById(R.id.ll_reason);
        ll_enter = findViewById(R.id.ll_warehousing);
        ll_supply = findViewById(R.id.ll_supply);
        ll_profile = findViewById(R.id.ll_profile);
        ll_return = findViewById(R.id.ll_return);
        et_count = findViewById(R.id.et_pro_count);
        et_amount = findViewById(R.id.et_pro_amount);
        et_remarks = findViewById(R.id.et_remarks);
        et_supplier = findViewById(R.id.et_supplier);
        et_phone = findViewById(R.id.et_phone);
        et_contacts = findViewById(R.id.et_contacts);
        et_address = findViewById(R.id.et_address);
        et_pro_price = findViewById(R.id.et_pro_price);
        et_modifyNote = findViewById(R.id.et_modifyNote);
        rl_city = findViewById(R.id.rl_city);
        sp_currency = findViewById(R.id.sp_currency);
        sp_type = findViewById(R.id.sp_quantity);
        sp_enter_reason = findViewById(R.id.sp_reason);
        sp_exit_reason = findViewById(R.id.sp_ex_reason);

        //设置金额精度
        et_pro_price.addTextChangedListener(new DecimalInputTextWatcher(et_pro_price, 10, 2));
        // These watchers are added before the recompute watchers below, so TextView calls them
        // first on each edit.
        et_count.addTextChangedListener(new DecimalInputTextWatcher(et_count, 10, 2));
        et_amount.addTextChangedListener(new DecimalInputTextWatcher(et_amount, 21, 2));

        et_pro_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field or a lone "." would make new BigDecimal throw
                // NumberFormatException, so both count as zero. For example, price "." with count
                // "4" gives an amount of 0.00.
                if (et_pro_price.getText().toString().equals("")||et_pro_price.getText().toString().equals(".")) {
                    // 如果editText为空
                    price = new BigDecimal(0);
                } else {
                    price = new BigDecimal(et_pro_price.getText().toString());
                }
                // The count is re-read here too because sub() multiplies both values, and number
                // is still null if the count was never edited.
                if (et_count.getText().toString().equals("")||et_count.getText().toString().equals(".")) {
                    // 如果editText为空
                    number = new BigDecimal(0);
                } else {
                    number = new BigDecimal(et_count.getText().toString());
                }
                System.out.println("p===" + price);
                System.out.println("number===" + number);
                sub();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the price watcher: both values are re-read so an edit in either field
                // recomputes the amount.
                if (et_count.getText().toString().equals("") ||
                        et_count.getText().toString().equals(".")) {
                    // 如果editText为空
                    number = new BigDecimal(0);
                }else {
                    number = new BigDecimal(et_count.getText().toString());
                }
                if (et_pro_price.getText().toString().equals("")||et_pro_price.getText().toString().equals(".")) {
                    // 如果editText为空
                    price = new BigDecimal(0);
                } else {
                    price = new BigDecimal(et_pro_price.getText().toString());
                }
                sub();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // getRemarks runs asynchronously, BindData fills the product text and closes the loader,
        // and initJsonData must finish before the city picker can open, because showPickerView
        // reads the three option lists.
        getRemarks();
        BindData();
        initJsonData();

        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //收起键盘
                SoftKeyboardUtil.hideSoftKeyboard(ChangeQuantityActivity.this);
                // Inbound: selects the first reason, restores INP0, turns off the supplier checks,
                // removes the asterisks, resets the city text and hides the marker. This undoes
                // what the OUT2 reason adds.
                if (position==0){
                    ll_enter.setVisibility(View.VISIBLE);
                    rl_exit.setVisibility(View.GONE);
                    ll_return.setVisibility(View.GONE);
                    sp_enter_reason.setSelection(0);
                    type = "INP0";
                    isConfirm = false;
                    ll_supply.setVisibility(View.VISIBLE);
                    et_supplier.setCompoundDrawables(null,null,null,null);
                    et_phone.setCompoundDrawables(null,null,null,null);
                    et_contacts.setCompoundDrawables(null,null,null,null);
                    et_address.setCompoundDrawables(null,null,null,null);
                    tv_city.setText("点击选择");
                    ig_mst.setVisibility(View.GONE);
                }else if (position==1){
                    // Outbound: sets isConfirm, so the confirm handler enforces supplier fields
                    // once the reason becomes OUT2; the exit reason spinner is reset to its first
                    // entry.
                    ll_enter.setVisibility(View.GONE);
                    rl_exit.setVisibility(View.VISIBLE);
                    sp_exit_reason.setSelection(0);
                    isConfirm = true;
                    type = "OUT0";
                    ll_supply.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //收起键盘
                SoftKeyboardUtil.hideSoftKeyboard(ChangeQuantityActivity.this);
                // Only positions 0 and 1 are handled; any other position keeps the previous
                // currency.
                if (position==0){
                    currency = "￥";
                }else if (position==1){
                    currency = "$";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_enter_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //收起键盘
                SoftKeyboardUtil.hideSoftKeyboard(ChangeQuantityActivity.this);
                // Inbound reasons: position 0 becomes INP0 and shows the supplier section;
                // position 1 becomes INP1 and shows neither section.
                if (position==0){
                    type = "INP0";
                    ll_supply.setVisibility(View.VISIBLE);
                    ll_return.setVisibility(View.GONE);
                }else if (position==1){
                    type = "INP1";
                    ll_supply.setVisibility(View.GONE);
                    ll_return.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_exit_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //收起键盘
                SoftKeyboardUtil.hideSoftKeyboard(ChangeQuantityActivity.this);
                // Outbound reasons: 0 becomes OUT0, 1 becomes OUT2 and shows the supplier and
                // return sections with asterisks on the required fields, and 2 becomes OUT1.
                if (position==0){
                    type = "OUT0";
                    ll_supply.setVisibility(View.GONE);
                    ll_return.setVisibility(View.GONE);
                }else if (position==1){
                    type = "OUT2";
                    ll_supply.setVisibility(View.VISIBLE);
                    ll_return.setVisibility(View.VISIBLE);

                    Drawable drawable = getResources().getDrawable(R.mipmap.asterisk);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to the image's minimum size first.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    et_supplier.setCompoundDrawables(null,null,drawable,null);
                    et_phone.setCompoundDrawables(null,null,drawable,null);
                    et_contacts.setCompoundDrawables(null,null,drawable,null);
                    et_address.setCompoundDrawables(null,null,drawable,null);
                    // Resetting to the placeholder forces a fresh city choice; the confirm check
                    // and the address touch listener compare against this exact text.
                    tv_city.setText("点击选择");
                    ig_mst.setVisibility(View.VISIBLE);
                }else if (position==2){
                    type = "OUT1";
                    ll_supply.setVisibility(View.GONE);
                    ll_return.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        confirm_btn.setOnClickListener((view)->{

            // Stored in fields here so apply() sends exactly the values checked at this moment.
            count = et_count.getText().toString().trim();
            amount = et_amount.getText().toString().trim();
            if (TextUtils.isEmpty(count)){
                ToastUtils.showShortToastCenter(this, "请输入产品变更数量");
            }else if (TextUtils.isEmpty(amount)){
                ToastUtils.showShortToastCenter(this, "请输入产品变更金额");
            }
            else {
                // Supplier, phone, contact, city and address are required only for outbound OUT2.
                // The checks stop at the first empty one: a filled supplier with an empty phone
                // shows only the phone message.
                if (isConfirm && type.equals("OUT2")){
                    if (TextUtils.isEmpty(et_supplier.getText().toString().trim())){
                        ToastUtils.showShortToastCenter(this, "请输入供应商");
                    }else if (TextUtils.isEmpty(et_phone.getText().toString().trim())){
                        ToastUtils.showShortToastCenter(this, "请输入联系电话");
                    }else if (TextUtils.isEmpty(et_contacts.getText().toString().trim())){
                        ToastUtils.showShortToastCenter(this, "请输入联系人");
                    }else if(tv_city.getText().toString().trim().equals("点击选择")){
                        ToastUtils.showShortToastCenter(this, "请选择城市");
                    }else if (TextUtils.isEmpty(et_address.getText().toString().trim())){
                        ToastUtils.showShortToastCenter(this, "请输入详细地址");
                    }else {
                        my_dialog();
                    }
                }else {
                    my_dialog();
                }
            }
        });

        rl_city.setOnClickListener((view)->{
            //收起键盘
            SoftKeyboardUtil.hideSoftKeyboard(this);
            //弹出选择器
            showPickerView();
        });

        // The address becomes editable only after a city is picked; otherwise it is made
        // non-focusable so the tap does not start editing. Returning false lets the EditText still
        // process the touch normally.
        et_address.setOnTouchListener((v, event)->{
            if (!tv_city.getText().toString().trim().equals("点击选择")
                    && !tv_city.getText().toString().equals("")){
                et_address.setFocusable(true);
                et_address.requestFocus();
                et_address.setFocusableInTouchMode(true);
                //收起键盘
                SoftKeyboardUtil.hideSoftKeyboard(this);
            }else {
                ToastUtils.showShortToastCenter(ChangeQuantityActivity.this,"请选择城市！");
                et_address.setFocusable(false);
            }
            return false;
        });

        // Tapping the surrounding area focuses the remarks field and opens the keyboard for it.
        ll_profile.setOnClickListener((view)->{

            //点击空白区域edittext获取焦点并且调起键盘
            et_remarks.setFocusable(true);
            et_remarks.requestFocus();


            SoftKeyboardUtil.showSoftInputFromWindow(this,et_remarks);

        });
    }

    /**
     * Multiplies price by number and truncates to two places. For example, 3.50 × 2.25 = 7.8750
     * becomes "7.87". Writing et_amount fires only its own watcher, not the price or count
     * watchers, so there is no loop. An amount typed by hand is overwritten by the next price or
     * count edit.
     */
    public void sub(){
        BigDecimal total = new BigDecimal(String.valueOf(price.multiply(number)));
        System.out.println("total===" + total);
        et_amount.setText(total.setScale(2, BigDecimal.ROUND_DOWN) + "");
    }

    /**
     * The quantity is parsed as a double and rounded half-up to two places, so "12.5" is shown as
     * "12.50". Dismisses the loader shown in main().
     */
    private void BindData() {
        tv_proName.setText(proName);
        tv_pro_number.setText(proNumber);
        tv_skin.setText(proSkin);

        double value = Double.parseDouble(quantity);
        BigDecimal bigDecimal = new BigDecimal(value);
        tv_count.setText(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP) + "");

        load.dismiss();
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Confirm calls apply(), which
     * shows the loader for the request, and then closes the dialog. The gravity is applied after
     * show().
     */
    public void my_dialog(){

        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog,null);
        TextView dialog_msg = dialog_view.findViewById(R.id.message);
        dialog_msg.setText("是否修改产品库存？");

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialog_view)
                .setCancelable(false)
                .create();

        dialog_view.findViewById(R.id.confirm).setOnClickListener((v)->{
            apply();
            dialog.dismiss();
        });

        dialog_view.findViewById(R.id.cancel).setOnClickListener((v)->{
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);//设置背景
        dialog.show();

        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Posts the user id, token and template type RS. When the server answers with code 200, it
     * copies data.enterpriseNote into modifyNote and posts message 2 so the text is set on the UI
     * thread. Failures and other codes are only logged, leaving the field unchanged.
     */
    private void getRemarks() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        JSONObject json = new JSONObject();
        try {
            json.put("lastModifyUserId", userId);
            json.put("token", token);
            json.put("templateType", "RS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, json.toString());

        Request request = new Request.Builder()
                .url("https://api.stockapp.example/order-template/getEnterpriseOrderTemplate")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();


        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String result = response.body().string();
                System.out.println(result);
                try {
                    JSONObject o = new JSONObject(result);
                    // Both an HTTP success status and a body code of "200" are required; the code
                    // is compared as a string.
                    if (response.isSuccessful() && o.getString("code").equals("200")) {
                        JSONObject data = o.optJSONObject("data");
                        modifyNote = data.optString("enterpriseNote");
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every outcome reaches handler message 1, which closes the loader and shows msg: network
     * failure, unparsable reply, non-200 code and success alike. The supplier fields are sent even
     * when their section is hidden, in which case they carry whatever text they hold.
     */
    private void apply() {
        load.show();

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        JSONObject json = new JSONObject();
        try {
            json.put("amountChangeNumber", amount);
            json.put("valuationCurrency", currency);
            json.put("productId", productId);
            json.put("stockCtype", type);
            json.put("stockChangeNumber", count);
            json.put("stockChangeNote", et_remarks.getText().toString().trim());
            json.put("token", token);
            json.put("changeUserId", userId);
            json.put("sdName",et_supplier.getText().toString());
            json.put("sdPhone",et_phone.getText().toString());
            json.put("sdContact",et_contacts.getText().toString());
            json.put("sdAddress",et_address.getText().toString());
            // The placeholder text is sent as an empty sdCity, so only a picked city reaches the
            // server.
            if (tv_city.getText().toString().trim().equals("点击选择")
                    || tv_city.getText().toString().equals("")){
                json.put("sdCity", "");
            }else {
                json.put("sdCity", tv_city.getText().toString());
            }

            // stockReturnNote is added only for OUT2 and only when the note is not blank;
            // otherwise the key is left out.
            if (type.equals("OUT2")){
                if (!et_modifyNote.getText().toString().trim().equals("")){
                    json.put("stockReturnNote", et_modifyNote.getText().toString().trim());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, json.toString());

        Request request = new Request.Builder()
                .url("https://api.stockapp.example/stock-record/updateProductStock")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();


        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject o = new JSONObject(result);
                    // msg is read before the code is checked, so the server's message is shown for
                    // both success and refusal. A missing key throws JSONException, and the catch
                    // replaces it with a generic failure message.
                    msg = o.getString("msg");
                    if (o.getString("code").equals("200")) {
                        handler.sendEmptyMessage(1);
                        // On success it broadcasts an Intent with action "ref" and finishes the
                        // activity; the queued message still shows the toast.
                        Intent intent = new Intent("ref");
                        sendBroadcast(intent);
                        finish();
                    }else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "修改失败，请重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * A new picker is built on each tap. The selected indices join the province, city and area
     * names with no separator, so "A", "B" and "C" give "ABC". That text replaces the placeholder,
     * which unlocks the address field.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String tx = options1Items.get(options1).getPickerViewText()
                    + options2Items.get(options1).get(options2)
                    + options3Items.get(options1).get(options2).get(options3);
            tv_city.setText(tx);
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Reads pca-code.json through GetJsonDataUtil and parses it. options1Items is replaced by the
     * parsed list, while the city and area lists are built by appending in the same province
     * order, keeping index i aligned across all three.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this,"pca-code.json");//获取assets目录下的json文件数据

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        System.out.println("a===" + jsonBean);
        options1Items = jsonBean;
        System.out.println("b======" + options1Items);

        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // For each city, one area list is appended, so options3Items.get(i).get(c) always
            // matches cityList.get(c).
            for (int c=0; c<jsonBean.get(i).getChildren().size(); c++){//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                cityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                for(int d=0; d < jsonBean.get(i).getChildren().get(c).getChildren().size() ; d++){//遍历该城市的所有地区
                    String AreaName  = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();

                    City_AreaList.add(AreaName);//添加该城市地区数据
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Each element of the JSON array is converted to a JsonRootBean through Gson. Any exception
     * stops the loop and returns what was parsed so far, which may be an empty list, leaving the
     * picker with fewer provinces.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                //遍历jsonarray 循环，json转java实体类
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(),JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field is
     * initialized while the activity is constructed on the main thread, so messages from network
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The parameter msg shadows the String field, so the outer msg is named
                    // explicitly.
                    ToastUtils.showShortToastCenter(ChangeQuantityActivity.this, ChangeQuantityActivity.this.msg);
                    break;
                case 2:
                    et_modifyNote.setText(modifyNote);
                    break;
            }
        }
    };
}
