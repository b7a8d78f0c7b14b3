/*
 * Resets a forgotten password through two JSON POST requests. A tap on the code button checks the
 * phone field and asks the server to send a verification code; a reply whose code is "200" starts
 * the countdown on that button. A tap on confirm reads all four fields and checks them in order,
 * and it sends phone, code and the repeated password only when every check passes. The OkHttp
 * callbacks write the shared message field and post message 1 to the handler, which shows that
 * text as a toast. A reset reply with code "200" also finishes the activity.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.TimeCountUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both response callbacks print this value in front of the raw response body.
     */
    private String TAG = "ChangePassword";
    private ImageView back;
    private EditText mEditPhone, mEditCode, et_new_psw, et_new_psw_again;
    private Button mBtnCode, btnConfirm;
    /**
     * Built in main() around mBtnCode and started only when the code request replies with "200".
     */
    private TimeCountUtil timeCountUtil;
    /**
     * getEditString fills all four fields and getCode fills only phoneNum; changePsw reads them,
     * so they must hold checked values before it runs.
     */
    private String phoneNum, phoneCode, newPsw, newPswAgain;
    /**
     * Written on OkHttp threads right before sendEmptyMessage(1) and read in handleMessage on the
     * main thread; each callback overwrites it, so the toast shows the latest reply or failure
     * text.
     */
    private String message;

    /**
     * Handler() with no Looper binds to the thread that builds the activity, the main thread. The
     * OkHttp callbacks run on worker threads, so they post here to show the toast. Message 1 shows
     * the message field, set before the send to the server's "msg" or to a failure text.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This class sends only what == 1; any other code is ignored.
            if(msg.what == 1){
                ToastUtils.showShortToastCenter(FindPasswordActivity.this, message);
            }
        }
    };

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("设置新密码");
        et_new_psw = findViewById(R.id.newPsd);
        et_new_psw_again = findViewById(R.id.newPsd_again);
        btnConfirm = findViewById(R.id.confirm);

        mEditPhone = findViewById(R.id.edit_phone);
        mEditCode = findViewById(R.id.edit_code);
        mBtnCode = findViewById(R.id.btn_getCode);
        mBtnCode.setOnClickListener(this);
        // The util receives the button itself, so the countdown runs on the same view that
        // requests codes.
        timeCountUtil = new TimeCountUtil(mBtnCode, 60000, 1000);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.findpassword_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getCode:
                getCode();
                break;
            case R.id.confirm:
                // Reads the fields again first, so the checks below see the current, trimmed text
                // and not values left from an earlier getCode.
                getEditString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请输入您的手机号");
                    mEditPhone.requestFocus();
                    return;
                } else if (phoneNum.length() < 11) {
                    ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请输入11位的手机号");
                    mEditPhone.requestFocus();
                    return;
                }
                // A code of at least 6 characters passes, so "12345" is rejected but "1234567" is
                // accepted.
                if(TextUtils.isEmpty(phoneCode) || phoneCode.length() < 6){
                    ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请输入6位数有效的手机验证码");
                    return;
                }
                if(TextUtils.isEmpty(newPsw)){
                    ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请输入新密码");
                    return;
                }
                if(TextUtils.isEmpty(newPswAgain)){
                    ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请再次输入新密码");
                    return;
                }
                // Each entry needs at least 8 characters after trimming: "abc12345" (8) passes and
                // "abc1234" (7) fails. This check runs before the equality check, so the mismatch
                // toast appears only when both entries are long enough.
                if(newPsw.trim().length() < 8 || newPswAgain.trim().length()<8){
                    ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请输入8位有效密码");
                    return;
                }
                // Reached only with two entries of 8 or more characters; "abcdefgh" against
                // "abcdefgi" gets the mismatch toast.
                if (!newPsw.equals(newPswAgain)) {
                    ToastUtils.showShortToastCenter(FindPasswordActivity.this, "两次输入的新密码不一致");
                    return;
                }
                // Runs only after every check above has passed, and it uses the fields that
                // getEditString just set.
                changePsw();
                break;
            case R.id.back:
                this.finish();
                break;
        }
    }

    /**
     * Reads only the phone field. An empty or short number gets a toast and focus, and the if/else
     * chain ends the method without a request; a number of 11 or more characters posts {"phone":
     * phoneNum}.
     */
    private void getCode() {
        phoneNum = mEditPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请输入您的手机号");
            mEditPhone.requestFocus();
            return;
        } else if (phoneNum.length() < 11) {
            ToastUtils.showShortToastCenter(FindPasswordActivity.this, "请输入11位的手机号");
            mEditPhone.requestFocus();
        } else {

            MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
            //     创建与服务器交互的JSON数据对象
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phoneNum);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, jsonObject.toString());

            //     创建请求对象
            Request request = new Request.Builder()
                    .url("https://api.service.example/user/getPhoneCode")
                    .post(requestBody)
                    .build();
            OkHttpClient client = new HTTPSUtils(this).getInstance();
            // enqueue returns at once, so getCode finishes before the reply arrives; the callbacks
            // run on OkHttp worker threads and reach the UI only through the handler.
            client.newCall(request).enqueue(new Callback() {

                /**
                 * 请求失败回调
                 */
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("--------------onFailure--------------" + e.toString());
                    // Set before the message is posted, so handleMessage finds this text when it
                    // runs.
                    message = "网络连接失败，请稍后重试";
                    handler.sendEmptyMessage(1);

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once as a string before the status check, so it can be
                    // printed whatever the status.
                    final String returnValue = response.body().string();
                    System.out.println(TAG + returnValue);
                    // A non-2xx status produces no toast and no countdown.
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnValue);
                            // If "msg" or "code" is missing, getString throws, the catch below
                            // only prints it, and no toast is shown.
                            message = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            if (code.equals("200")) {
                                // The countdown starts only on "200", but the server's msg is
                                // shown as a toast for every parsed reply.
                                timeCountUtil.start();
                            }

                            handler.sendEmptyMessage(1);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });

        }
    }

    /**
     * Sends passwd as newPswAgain, which equals newPsw once the confirm checks have passed; the
     * result comes back only through the callbacks.
     */
    private void changePsw() {
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        //     创建与服务器交互的JSON数据对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneNum);
            jsonObject.put("code", phoneCode);
            jsonObject.put("passwd", newPswAgain);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, jsonObject.toString());

        //     创建请求对象
        Request request = new Request.Builder()
                .url("https://api.service.example/user/retrievePassword")
                .post(requestBody)
                .build();
        OkHttpClient client = new HTTPSUtils(this).getInstance();
        client.newCall(request).enqueue(new Callback() {

            /**
             * 请求失败回调
             */
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                message = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Unlike getCode, this does not check isSuccessful, so an error status whose body
                // is JSON with msg and code is also shown as a toast.
                final String returnValue = response.body().string();
                System.out.println(TAG + returnValue);
                try {
                    JSONObject jsonObject = new JSONObject(returnValue);
                    message = jsonObject.getString("msg");
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        // finish() is called before the toast message is posted; the toast still
                        // goes through the handler on the main thread.
                        FindPasswordActivity.this.finish();
                    }
                    handler.sendEmptyMessage(1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Trims all four fields, so spaces at either end never become part of the phone number, the
     * code or the password.
     */
    private void getEditString() {
        phoneNum = mEditPhone.getText().toString().trim();
        phoneCode = mEditCode.getText().toString().trim();
        newPsw = et_new_psw.getText().toString().trim();
        newPswAgain = et_new_psw_again.getText().toString().trim();
    }

}
