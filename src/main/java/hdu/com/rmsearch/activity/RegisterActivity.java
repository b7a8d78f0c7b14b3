/*
 * Registers a new account from a phone number and an SMS code. getCode() and register() validate
 * the input fields and post JSON through OkHttp. From the background callbacks they write the
 * server's msg into the shared message field, then send a what code to handler, which shows it as
 * a toast. A successful code request starts the countdown on the code button. A successful
 * registration stores the returned user fields and token in shared preferences, opens
 * MainActivity, finishes this screen and asks AppManager to finish LoginActivity.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.TimeCountUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private  String TAG = "---------RegisterActivity----------";
    private EditText mEditPhone,mEditCode;
    private Button mBtnCode,mBtnReg;
    private TextView tv_finish;
    private TimeCountUtil timeCountUtil;
    /**
     * Text for the next toast. Each callback sets it just before posting to handler, so the
     * handler shows whatever was written last.
     */
    private String message;
    private LoadingDialogUtil load;
    /**
     * Created along with the activity, so messages run on the Looper of the thread that
     * constructed it. what 1 only toasts; what 2 also dismisses the loading dialog that register()
     * opens. Other values are ignored.
     */
    private    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    ToastUtils.showShortToastCenter(RegisterActivity.this,message);
                    break;
                case 2:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(RegisterActivity.this,message);
                    break;
            }
        }
    };
    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        mEditPhone = findViewById(R.id.edit_register_phone);
        mEditCode = findViewById(R.id.edit_register_code);
        mBtnCode = findViewById(R.id.btn_registerCode);
        mBtnReg = findViewById(R.id.btn_register);
        tv_finish = findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        mBtnReg.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        // Bound to the code button and started only after the server answers a code request with
        // code "200".
        timeCountUtil = new TimeCountUtil(mBtnCode,60000, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_registerCode:
                // 获取验证码
                getCode();
                break;
            case R.id.tv_finish:
                finish();
                break;
            case R.id.btn_register:
                //注册
                register();
                break;
        }
    }

    private void getCode() {
        String phone = mEditPhone.getText().toString().trim();
        // Only a lower bound on length is checked: a 10-character entry is rejected, while a
        // 12-character one passes and is sent as typed.
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showShortToastCenter(RegisterActivity.this,"请输入您的手机号");
            mEditPhone.requestFocus();
        }else if (phone.length() < 11 ) {
            ToastUtils.showShortToastCenter(RegisterActivity.this,"请输入11位的手机号");
            mEditPhone.requestFocus();
        }else {
            // 发送验证码
            final MediaType JSON  = MediaType.parse("application/json; charset=utf-8");
            final JSONObject objRequest = new JSONObject();
            try {
                objRequest.put("phone",phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON,objRequest.toString());
            String url = "https://api.jobhub.example/user/getRegCode";
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("--------------onFailure--------------" + e.toString());
                    message = "网络异常，请稍后重试";
                    // what 1 toasts without touching the loading dialog, which getCode() never
                    // shows.
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseData = response.body().string();
                    System.out.println(TAG+responseData);
                    try {
                        JSONObject obj = new JSONObject(responseData);
                        // getString throws when msg or code is missing. The catch only prints, so
                        // that reply produces no toast.
                        message = obj.getString("msg");
                        if (obj.getString("code").equals("200")){
                            timeCountUtil.start();
                        }
                        // The server's msg is shown whether or not the code was "200".
                        handler.sendEmptyMessage(1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    // 注册
    public void register(){
        String phone = mEditPhone.getText().toString().trim();
        String code = mEditCode.getText().toString().trim();
        // Unlike getCode(), an empty phone here does not move focus to the field.
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showShortToastCenter(RegisterActivity.this,"请输入您的手机号");
        }else if (phone.length() < 11 ) {
            ToastUtils.showShortToastCenter(RegisterActivity.this,"请输入11位的手机号");
            mEditPhone.requestFocus();
        }
        else if (TextUtils.isEmpty(code)){
            ToastUtils.showShortToastCenter(RegisterActivity.this,"请输入6位有效的手机验证码");
        } else {
            // The loading dialog stays up until it is dismissed. The failure callback, the reply
            // handler and its JSON catch each send what 2 to dismiss it.
            load.show();
            // 注册
            final MediaType JSON  = MediaType.parse("application/json; charset=utf-8");

            final JSONObject objRequest = new JSONObject();
            try {
                objRequest.put("phone",phone);
                objRequest.put("source","android");
                objRequest.put("code",code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON,objRequest.toString());
            String url = "https://api.jobhub.example/user/reg";
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("--------------onFailure--------------" + e.toString());
                    message = "网络异常，请稍后重试";
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseData = response.body().string();
                    try {
                        JSONObject obj = new JSONObject(responseData);
                        // If msg is missing, the catch below replaces message with a generic
                        // failure text.
                        message = obj.getString("msg");
                        if (obj.getString("code").equals("200")){
                            load.dismiss();
                            // Formats the current date as eight digits: year, month, day.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            MySharedPreferences.SpUtil instance =  MySharedPreferences.SpUtil.getInstance(RegisterActivity.this);
                            // The saves run in order, and each getString can throw. If userName is
                            // missing, userId and phone are already stored but the token is not,
                            // and the catch reports failure.
                            instance.saveData("userId",obj.getJSONObject("data").getJSONObject("userInfo").getString("userId")); //userId用户id
                            instance.saveData("phone",obj.getJSONObject("data").getJSONObject("userInfo").getString("phone")); //phone电话
                            instance.saveData("userName",obj.getJSONObject("data").getJSONObject("userInfo").getString("userName")); //userName用户名
                            instance.saveData("token",obj.getJSONObject("data").getString("token"));  //token
                            instance.saveData("tokenTime",simpleDateFormat.format(new Date()));
                            // Navigation starts from the callback thread. finish() then closes
                            // this screen, and AppManager is asked to finish LoginActivity.
                            Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                            AppManager.finishActivity(LoginActivity.class);
                        }
                        // This also runs after success, so the loading dialog is dismissed a
                        // second time and the server's msg is toasted while MainActivity opens.
                        handler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = "注册失败，请稍后重试";
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }


    }
