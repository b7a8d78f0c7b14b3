/*
 * Changes the phone number through two requests sent by the same post(), told apart by its save
 * flag. The code button checks the number and asks the server to send a code; on code 200 message
 * 2 shows the server's text and starts the countdown on the button. The save button checks the
 * number and code and posts them with userId and token; on code 200 message 3 stores the number in
 * preferences and closes. phone is reassigned on each tap, so the stored number is the one read at
 * the last tap.
 */
package hdu.com.rmsearch.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.TimeCountUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Changes the bound phone number: a code is sent to the new number (getPhoneCode), then the
 * number and code are saved on the server and in the stored "phone".
 */
public class UpdatePhoneActivity extends BaseActivity {
    private String TAG = "--------UpdatePhoneActivity------------";
    private EditText edit_phone, edit_code;
    /**
     * Built on the code button with 60000 and 1000; it is started only by message 2, after the
     * server has accepted the request.
     */
    private TimeCountUtil timeCountUtil;
    /**
     * phone is written by both click handlers and read by message 3; msg is written by the network
     * callback and shown by the handler.
     */
    private String phone, msg;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_update_phone;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("修改手机号");
        ((TextView) findViewById(R.id.tv_title)).setText("修改手机号");
        edit_phone = findViewById(R.id.edit_phone);
        edit_code = findViewById(R.id.edit_code);
        Button btn_getCode = findViewById(R.id.btn_getCode);
        timeCountUtil = new TimeCountUtil(btn_getCode, 60000, 1000);
        btn_getCode.setOnClickListener(v -> {
            phone = edit_phone.getText().toString().trim();
            // Only the length is checked, as at least 11 characters: a 10-digit entry is refused,
            // while anything of 11 or more passes.
            if (phone.length() < 11) {
                ToastUtils.showShortToastCenter(this, "请输入11位的手机号");
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post("https://api.service.example/user/getPhoneCode", data, false);
        });
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            phone = edit_phone.getText().toString().trim();
            String code = edit_code.getText().toString().trim();
            if (phone.length() < 11) {
                ToastUtils.showShortToastCenter(this, "请输入11位的手机号");
                return;
            }
            // At least 6 characters are needed; an empty code fails either test.
            if (TextUtils.isEmpty(code) || code.length() < 6) {
                ToastUtils.showShortToastCenter(this, "请输入6位数有效的手机验证码");
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("userId", MySharedPreferences.SpUtil.getInstance(this).getData("userId", ""));
                data.put("token", MySharedPreferences.SpUtil.getInstance(this).getData("token", ""));
                data.put("phone", phone);
                data.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post("https://api.service.example/user/revisePhone", data, true);
        });
    }

    /** save: the request changes the number (else it asks for a code). */
    private void post(String url, JSONObject data, boolean save) {
        // The token is sent in the header here and, for a save, also in the body.
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, data.toString()))
                .addHeader("token", "Bearer" + token)
                .build();
        // The callback runs on OkHttp's worker thread and only sets msg before messaging the
        // handler.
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
                        msg = object.getString("msg");
                        boolean ok = object.getString("code").equals("200");
                        // For example, code "500" gives 1 whatever save is; code 200 gives 3 for a
                        // save and 2 for a code request.
                        handler.sendEmptyMessage(!ok ? 1 : save ? 3 : 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 1 shows the message, 2 also starts the code countdown, 3 keeps the new number and closes. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            // Every message shows the server's or the failure text first, so 2 and 3 add to the
            // toast rather than replace it.
            ToastUtils.showShortToastCenter(UpdatePhoneActivity.this, msg);
            if (m.what == 2) {
                timeCountUtil.start();
            } else if (m.what == 3) {
                // Stores the number read at the last tap before the screen closes.
                MySharedPreferences.SpUtil.getInstance(UpdatePhoneActivity.this).saveData("phone", phone);
                finish();
            }
        }
    };
}
