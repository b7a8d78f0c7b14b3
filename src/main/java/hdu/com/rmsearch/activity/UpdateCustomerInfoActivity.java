/*
 * Loads one customer into the inherited customer form and saves the edited form back. main() finds
 * the form's views, selects the type tab from the intent and posts a details request; the
 * handler's message 2 fills the fields and keeps lastModifyDate. Once the inherited form's checks
 * pass, my_dialog asks for confirmation and update() posts the fields with customerId and
 * lastModifyDate; message 3 shows the server's text and closes. Both requests go through post(),
 * whose OkHttp callback runs off the main thread and only writes msg and customer before sending a
 * message to the handler, which reads them on the main thread.
 */
package hdu.com.rmsearch.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Edits a customer ("customerId", "customerType") in the form of AddCustomerActivity: the form,
 * its type switch, region picker and checks are the same; the customer is loaded first and the
 * confirmed form is saved over it.
 */
public class UpdateCustomerInfoActivity extends AddCustomerActivity {
    /**
     * Prefix for the printed raw responses.
     */
    private String TAG = "-------------UpdateCustomerInfoActivity---------------";
    /**
     * lastModifyDate is filled only by message 2 and sent back by update(); JSONObject.put with a
     * null value removes the key, so a save made before the details arrive omits it.
     */
    private String customerId, lastModifyDate, msg;
    /**
     * The "data" object of the latest code-200 response; the save response overwrites it too, but
     * only message 2 reads it.
     */
    private JSONObject customer;
    private EditText et_customer_name, et_contacts, et_phone, et_mobile_phone, et_reserve_phone, et_address;
    private TextView tv_city;
    private View ll_contacts;
    private LoadingDialogUtil loading;

    @Override
    protected void main() {
        super.main();
        setTitle("修改客户信息");
        customerId = getIntent().getStringExtra("customerId");
        loading = new LoadingDialogUtil(this);
        et_customer_name = findViewById(R.id.et_customer_name);
        et_contacts = findViewById(R.id.et_contacts);
        et_phone = findViewById(R.id.et_phone);
        et_mobile_phone = findViewById(R.id.et_mobile_phone);
        et_reserve_phone = findViewById(R.id.et_reserve_phone);
        et_address = findViewById(R.id.et_address);
        tv_city = findViewById(R.id.tv_city);
        ll_contacts = findViewById(R.id.ll_contacts);
        ((Button) findViewById(R.id.add_btn)).setText("保存");
        // The type comes from the intent, not from the loaded details, and is selected before the
        // details request is sent.
        showType(getIntent().getStringExtra("customerType"));
        initData();
    }

    // The form's own switch sets its type, so a click on the matching tab selects it; the info
    // screen passes the type as shown ("企业" / "个人").
    private void showType(String type) {
        if ("企业".equals(type)) {
            // performClick runs the tab's click listener exactly as a tap would, so the form's own
            // switch logic decides what is shown.
            findViewById(R.id.tv_e).performClick();
        } else {
            findViewById(R.id.tv_p).performClick();
        }
    }

    /** The form has checked its fields: confirm, then save. */
    @Override
    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText("确定修改客户信息？");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            // update() only queues the request; the result arrives later as handler message 1 or
            // 3.
            update();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // The background is set before show(); the gravity is set after it, once the window has
        // been shown.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    private void initData() {
        JSONObject js = new JSONObject();
        try {
            // userId and token come from preferences, falling back to "" when absent.
            js.put("lastModifyUserId", MySharedPreferences.SpUtil.getInstance(this).getData("userId", ""));
            js.put("token", MySharedPreferences.SpUtil.getInstance(this).getData("token", ""));
            js.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("https://api.customer-portal.example/enterprise-customer/enterpriseCustomerDetails", js, 2);
    }

    private void update() {
        // The contact rows are shown only for an enterprise customer ("B").
        String customerType = ll_contacts.getVisibility() == View.VISIBLE ? "B" : "C";
        JSONObject js = new JSONObject();
        try {
            js.put("lastModifyUserId", MySharedPreferences.SpUtil.getInstance(this).getData("userId", ""));
            js.put("token", MySharedPreferences.SpUtil.getInstance(this).getData("token", ""));
            js.put("customerId", customerId);
            // Echoes the lastModifyDate received with the details.
            js.put("lastModifyDate", lastModifyDate);
            js.put("customerName", et_customer_name.getText().toString().trim());
            js.put("customerType", customerType);
            js.put("customerPhone", et_phone.getText().toString().trim());
            js.put("contactPhone2", et_reserve_phone.getText().toString().trim());
            js.put("customerCity", tv_city.getText().toString());
            js.put("customerAddress", et_address.getText().toString().trim());
            if (customerType.equals("B")) {
                js.put("contact", et_contacts.getText().toString().trim());
                js.put("contactPhone1", et_mobile_phone.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("https://api.service.example/enterprise-customer/reviseEnterpriseCustomer", js, 3);
    }

    /** what: the handler message for code 200 (2 = details loaded, 3 = saved); 1 otherwise. */
    private void post(String url, JSONObject js, int what) {
        // Each branch of the callback after the body is read sends one message, and the handler
        // dismisses this dialog for any message.
        loading.show();
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString()))
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue runs the call on OkHttp's worker thread, so the callback touches no views and
        // hands work to the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (response.isSuccessful()) {
                        // msg is set even for code 200, so message 3 shows the server's own text.
                        msg = object.optString("msg");
                        // getString turns a numeric code into text, so both "200" and 200 match; a
                        // missing code throws and is reported as a failure below.
                        if (object.getString("code").equals("200")) {
                            customer = object.optJSONObject("data");
                            handler.sendEmptyMessage(what);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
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

    /** 1 shows msg (the server's or a failure text), 2 fills the form, 3 shows msg and closes. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            loading.dismiss();
            if (m.what == 2) {
                // optString gives "" for a missing key; the contact fields go through text()
                // because a JSON null would otherwise come out as "null".
                et_customer_name.setText(customer.optString("customerName"));
                et_phone.setText(customer.optString("customerPhone"));
                et_contacts.setText(text("contact"));
                et_mobile_phone.setText(text("contactPhone1"));
                et_reserve_phone.setText(text("contactPhone2"));
                tv_city.setText(customer.optString("customerCity"));
                et_address.setText(customer.optString("customerAddress"));
                // Kept for update(), which sends it back with the edited fields.
                lastModifyDate = customer.optString("lastModifyDate");
            } else {
                ToastUtils.showShortToastCenter(UpdateCustomerInfoActivity.this, msg);
                if (m.what == 3) {
                    finish();
                }
            }
        }
    };

    // Empty for a field the customer does not have.
    private String text(String key) {
        // isNull is true both for a missing key and for a JSON null, for example {"contact":null}
        // gives "".
        return customer.isNull(key) ? "" : customer.optString(key);
    }
}
