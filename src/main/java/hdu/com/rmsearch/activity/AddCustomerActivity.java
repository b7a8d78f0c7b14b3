/*
 * Collects a new customer's details in a form, checks them, asks for confirmation, then posts them
 * as JSON to a server and shows the server's reply message in a toast. main() reads the token and
 * user id from shared preferences, binds the views and wires the personal/enterprise toggle, which
 * sets customerType and shows or hides the contact rows. It also loads the province/city/district
 * picker data from a bundled JSON asset. onClick validates the fields and opens my_dialog, whose
 * confirm button calls addCustomer; the network callback stores its text in msg and signals
 * handler, which shows it on the main thread.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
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

public class AddCustomerActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = "-------------AddCustomerActivity---------------";
    private EditText et_customer_name;
    private EditText et_contacts;
    private EditText et_phone;
    private EditText et_mobile_phone;
    private EditText et_reserve_phone;
    private EditText et_address;
    private TextView tv_city;
    private TextView tv_e;
    private TextView tv_p;
    //客户类型，新建客户默认为C，个人客户
    private String customerType = "C";
    //个人客户为C，企业客户为B
    private View v1,v2;//企业与个人切换灰色下划线
    private LinearLayout ll_contacts;//联系人以及手机号，根据C与B的切换而控制这两部分的显示与隐藏
    private LinearLayout ll_mobile;
    private Button btnAdd;//添加按钮
    private String customerName;//输入框内容
    private String contacts;
    private String customerPhone;
    private String mobile;
    /**
     * Holds the reserve phone field, sent as contactPhone2 for both customer types.
     */
    private String risePhone;
    private String detailAddress;
    /**
     * Shown in addCustomer just before the request is queued and dismissed only when handler
     * receives message 1.
     */
    private LoadingDialogUtil load;

    /**
     * Three parallel lists for the picker: options1Items[i] is a province, options2Items[i] holds
     * its city names, and options3Items[i][c] holds the district names of city c. showPickerView
     * resolves a selection by the same indices, so all three must keep the same order.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private String token;
    private String userId;
    /**
     * Written on the OkHttp callback thread just before handler.sendEmptyMessage(1), then read by
     * handler on the main thread.
     */
    private String msg;
    @Override
    protected int getLayoutId() {
        return R.layout.addcustomer_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);//设置标题栏背景颜色透明
        setTitle("新增客户");
        load = new LoadingDialogUtil(this);
        //获取token以及userId，用于后期访问接口
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        //加载控件
        ll_contacts = (LinearLayout) findViewById(R.id.ll_contacts);
        ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
        btnAdd = (Button) findViewById(R.id.add_btn);
        et_customer_name = (EditText) findViewById(R.id.et_customer_name);
        et_contacts = (EditText) findViewById(R.id.et_contacts);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_mobile_phone = (EditText) findViewById(R.id.et_mobile_phone);
        et_reserve_phone = (EditText) findViewById(R.id.et_reserve_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_e = (TextView) findViewById(R.id.tv_e);
        tv_p = (TextView) findViewById(R.id.tv_p);
        v1 = findViewById(R.id.v_c);
        v2 = findViewById(R.id.v_m);
        // Personal mode hides the contact and mobile rows and their dividers. Any text already
        // typed there stays, but addCustomer sends contact and contactPhone1 only when the type is
        // "B".
        tv_p.setOnClickListener(v -> {//个人客户灰色条包裹代码块
            SoftKeyboardUtil.hideSoftKeyboard(AddCustomerActivity.this);
            ll_contacts.setVisibility(View.GONE);
            ll_mobile.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
            tv_p.setBackground(getResources().getDrawable(R.drawable.top_item_white10));
            tv_e.setBackground(getResources().getDrawable(R.drawable.top_item_white10));
            tv_e.setAlpha(0.5f);
            tv_p.setAlpha(1.0f);
            tv_p.setTextColor(getResources().getColor(R.color.tab_color));
            tv_e.setTextColor(getResources().getColor(R.color.black));
            customerType = "C";
        });
        // Enterprise mode shows the contact and mobile rows again, and the contact field becomes
        // required in onClick.
        tv_e.setOnClickListener(v -> {//企业客户灰色条包裹代码块
            SoftKeyboardUtil.hideSoftKeyboard(AddCustomerActivity.this);
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);
            ll_contacts.setVisibility(View.VISIBLE);
            ll_mobile.setVisibility(View.VISIBLE);
            tv_p.setBackground(getResources().getDrawable(R.drawable.top_item_white10));
            tv_e.setBackground(getResources().getDrawable(R.drawable.top_item_white10));
            tv_p.setAlpha(0.5f);
            tv_e.setAlpha(1.0f);
            tv_p.setTextColor(getResources().getColor(R.color.black));
            tv_e.setTextColor(getResources().getColor(R.color.tab_color));
            customerType = "B";
        });
        //加载JSON中的文件数据
        initJsonData();
        btnAdd.setOnClickListener(this);
        tv_city.setOnClickListener(this);
    }

    //处理点击事件，其中“tv_city”点击触发显示省市区三级数据选择对话框，“add_btn”按钮触发新建弹框弹出。
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // Fields are re-read and trimmed on each tap, so addCustomer sends what was on
                // screen at this tap. Checks run in this order: name, contact (only for "B"),
                // phone, region, address. The first empty one shows a toast and stops. The mobile
                // and reserve phone fields are never required, so a "C" customer with an empty
                // contact passes the second check.
                customerName = et_customer_name.getText().toString().trim();
                contacts = et_contacts.getText().toString().trim();
                customerPhone = et_phone.getText().toString().trim();
                mobile = et_mobile_phone.getText().toString().trim();
                risePhone = et_reserve_phone.getText().toString().trim();
                detailAddress = et_address.getText().toString().trim();
                if (TextUtils.isEmpty(customerName)){
                    ToastUtils.showShortToastCenter(this,"请输入客户名称");
                }else {
                    //若是企业状态，控制联系人的判断
                    if (customerType.equals("B") && TextUtils.isEmpty(contacts)){
                        ToastUtils.showShortToastCenter(this,"请输入联系人");
                    }else {
                        if (TextUtils.isEmpty(customerPhone)){
                            ToastUtils.showShortToastCenter(this,"请输入联系电话");
                        }else {
                            // Passes only when tv_city has text; showPickerView is what writes the
                            // chosen region into it.
                            if (TextUtils.isEmpty(tv_city.getText().toString())){
                                ToastUtils.showShortToastCenter(this,"请选择地区");
                            }else {
                                if (TextUtils.isEmpty(detailAddress)){
                                    ToastUtils.showShortToastCenter(this,"请输入具体地址");
                                }else {
                                    my_dialog();//弹框对话框，再次确认
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.tv_city:
                SoftKeyboardUtil.hideSoftKeyboard(AddCustomerActivity.this);
                showPickerView();
                break;

        }
    }

    /**
     * 确认新建提示
     */
    public void my_dialog() {
        // setCancelable(false) means the dialog closes only through its own buttons. Confirm
        // starts the request before dismissing the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        View confirm, cancel;//提示框的确定取消按钮ID
        confirm = view.findViewById(R.id.confirm);
        cancel = view.findViewById(R.id.cancel);
        confirm.setOnClickListener(v -> {
            addCustomer();
            dialog.dismiss();
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        //对话框背景
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 提交新建客户数据到服务器
     */
    private void addCustomer(){
        // The body always carries user id, token, name, type, phone, reserve phone, region text
        // and address. contact and contactPhone1 are added only for type "B". A JSONException is
        // only printed, and the request is still sent with whatever fields were put before it.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject js = new JSONObject();
        try {
            js.put("lastModifyUserId",userId);
            js.put("token",token);
            js.put("customerName",customerName);
            js.put("customerType",customerType);
            js.put("customerPhone",customerPhone);
            js.put("contactPhone2",risePhone);
            js.put("customerCity",tv_city.getText().toString());
            js.put("customerAddress",detailAddress);
            if (customerType.equals("B")){
                js.put("contact",contacts);
                js.put("contactPhone1",mobile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The onFailure, non-success and JSON-error branches below all send message 1, so handler
        // dismisses this dialog in those cases.
        load.show();
        RequestBody body = RequestBody.create(JSON, js.toString());
        final Request request = new Request.Builder()
                .url("https://api.service.example/enterprise-customer/addEnterpriseCustomer")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp background thread. That is
        // why toasts and dialog changes are routed through handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string and parsed as JSON before the HTTP status is
                // checked. A non-JSON body therefore falls into the JSONException branch, which
                // shows the generic failure message.
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // On HTTP success the server's msg is shown whatever the code is, and the
                    // activity finishes only when code equals the string "200". For example,
                    // {"code":"500","msg":"x"} shows x and keeps the form open. A missing "code"
                    // key makes getString throw, which leads to the generic message.
                    if (response.isSuccessful()) {
                        msg  =  object.optString("msg");//网络请求成功后的提示，用于提醒用户此次操作状态
                        if (object.getString("code").equals("200")){
                            finish();
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        msg = "请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 选择城市，用于地址选择的省市区三级联动实现
     */
    private void showPickerView() {// 弹出选择器
        // The listener receives the selected index for each level and joins the names with single
        // spaces. Selecting 0, 1, 2 yields options1Items[0]'s text + " " + options2Items[0][1] + "
        // " + options3Items[0][1][2], and addCustomer later sends that string as customerCity.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(AddCustomerActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + " " + options2Items.get(options1).get(option2)
                        + " " + options3Items.get(options1).get(option2).get(options3);

                tv_city.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // A new picker is built on every tap and fed the three parallel lists prepared by
        // initJsonData.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }
    //加载并整理省市区数据
    private void initJsonData() {
        //获取地区JSON文件，获得JSON数据
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");
        //解析该JSON文件
        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);
        System.out.println("a===" + jsonBean);
        options1Items = jsonBean;
        System.out.println("b======" + options1Items);
        // For each province, builds its list of city names and, for each city, its list of
        // district names, keeping indices aligned with options1Items. If parseData returned an
        // empty list, all three lists stay empty and the picker has no options.
        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {
                cityList.add(jsonBean.get(i).getChildren().get(c).getName());
                ArrayList<String> city_AreaList = new ArrayList<>();
                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {
                    city_AreaList.add(jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName());
                }
                province_AreaList.add(city_AreaList);
            }
            options2Items.add(cityList);
            options3Items.add(province_AreaList);
        }
    }

    //解析结果，解析省市区三级数据
    public ArrayList<JsonRootBean> parseData(String result) {
        // Converts each element of the top-level JSON array into a JsonRootBean with Gson. Any
        // exception, such as malformed text or a non-object element, is printed, and the entries
        // parsed up to that point are returned, so the list may be partial or empty.
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;
    }

    /**
     * Created during field initialisation, which happens on the main thread, so handleMessage runs
     * there. Inside it, the Message parameter shadows the msg field, which is why the field is
     * reached through AddCustomerActivity.this.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is the only message code that addCustomer sends.
            if (msg.what == 1) {
                load.dismiss();
                ToastUtils.showShortToastCenter(AddCustomerActivity.this,AddCustomerActivity.this.msg);//网络请求成功后的提示，用于提醒用户此次操作状态
            }
        }
    };
}
