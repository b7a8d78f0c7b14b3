/*
 * Loads the enterprise's invoice record when the screen opens and lets the user edit it and save
 * it back. Both steps go through post(), which shows a loading dialog and sends the stored userId
 * and token, plus any fields, as JSON. A reply comes on an OkHttp thread and only sets msg and
 * invoice before sending handler a message number. The handler dismisses the dialog on the main
 * thread, then fills the form, shows a toast, or shows a toast and closes. keys and fields are
 * parallel arrays, so index i in one matches index i in the other.
 */
package hdu.com.rmsearch.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The enterprise's invoice information (title, tax number, bank, account, registered address and
 * phone), shown from the server and saved back to it. Opened from financial management.
 */
public class InvoiceInformationActivity extends BaseActivity {
    private String TAG = "----------InvoiceInformationActivity----------";
    // Each field's key on the server, in the order of the views.
    private final String[] keys = {"invoiceTitle", "taxNumber", "bankName", "bankAccount", "invoiceAddress", "invoicePhone"};
    /**
     * fields[i] is sent and filled under keys[i], so adding a field means adding it to both arrays
     * at the same index.
     */
    private EditText[] fields;
    private LoadingDialogUtil load;
    /**
     * Holds the data object of the last code-200 reply, or null when that reply had none.
     */
    private JSONObject invoice;
    private String msg;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_invoice_information;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("发票信息");
        ((TextView) findViewById(R.id.tv_title)).setText("发票信息");
        // Created before the first post, since post() calls load.show() straight away.
        load = new LoadingDialogUtil(this);
        fields = new EditText[]{findViewById(R.id.et_invoice_title), findViewById(R.id.et_tax_number),
                findViewById(R.id.et_bank), findViewById(R.id.et_account), findViewById(R.id.et_address),
                findViewById(R.id.et_phone)};
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Title and tax number are what an invoice cannot be made out without.
            if (TextUtils.isEmpty(fields[0].getText().toString().trim())) {
                ToastUtils.showShortToastCenter(this, "请输入发票抬头");
            } else if (TextUtils.isEmpty(fields[1].getText().toString().trim())) {
                ToastUtils.showShortToastCenter(this, "请输入纳税人识别号");
            } else {
                // Starts from the userId and token and then adds the six fields. An optional field
                // left empty is sent as an empty string.
                JSONObject js = user();
                try {
                    for (int i = 0; i < keys.length; i++) {
                        js.put(keys[i], fields[i].getText().toString().trim());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With what set to 3, a successful save toasts the server's message and closes the
                // screen.
                post("https://api.service.example/enterprise-invoice/reviseEnterpriseInvoice", js, 3);
            }
        });
        // Runs as the screen opens, and its code-200 reply fills the form through what 2.
        post("https://api.service.example/enterprise-invoice/findEnterpriseInvoice", user(), 2);
    }

    private JSONObject user() {
        JSONObject js = new JSONObject();
        try {
            js.put("userId", MySharedPreferences.SpUtil.getInstance(this).getData("userId", ""));
            js.put("token", MySharedPreferences.SpUtil.getInstance(this).getData("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    /** what: the handler message for code 200 (2 = loaded, 3 = saved); 1 otherwise. */
    private void post(String url, JSONObject js, int what) {
        // Each branch below that sends a message has the dialog dismissed by the handler.
        load.show();
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString()))
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (response.isSuccessful()) {
                        // optString gives "" when msg is absent, whereas a missing code still
                        // makes getString throw, which ends in the catch with the data-error text.
                        msg = object.optString("msg");
                        if (object.getString("code").equals("200")) {
                            // optJSONObject gives null when data is absent or is not an object,
                            // and for what 2 the handler then leaves the form unchanged.
                            invoice = object.optJSONObject("data");
                            handler.sendEmptyMessage(what);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // For an HTTP error, the msg of a JSON body is shown, with a fixed
                        // fallback when it has none. A body that is not JSON goes to the catch.
                        msg = object.optString("msg", "请求失败");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据异常";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /** 1 shows the server's message, 2 fills the form (empty when none is saved yet), 3 shows the message and closes. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            // The dialog is dismissed first for every message number, before the form is filled or
            // a toast is shown.
            load.dismiss();
            if (m.what == 2) {
                if (invoice != null) {
                    for (int i = 0; i < keys.length; i++) {
                        // isNull is true for a missing key or a JSON null, and optString would
                        // otherwise print a null as the text "null". For example,
                        // {"invoiceTitle":null} leaves the title field empty.
                        fields[i].setText(invoice.isNull(keys[i]) ? "" : invoice.optString(keys[i]));
                    }
                }
            } else {
                // Both 1 and 3 toast msg, but only 3 goes on to close the screen.
                ToastUtils.showShortToastCenter(InvoiceInformationActivity.this, msg);
                if (m.what == 3) {
                    finish();
                }
            }
        }
    };
}
