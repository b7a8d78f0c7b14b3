/*
 * Binds a phone number to an account after an app authorization that supplies an appKey extra.
 * getCode sends the phone number to request an SMS code, and a server success starts a 60-second
 * countdown on the send button. confirm checks the inputs and posts phone, code, appKey and a role
 * letter taken from the stored identity, with the stored token as a header. On success it saves
 * the returned user info and token to shared preferences, then routes by user type, review flags
 * and Constant.fromPage. Callbacks pass text to the UI through the shared message field and the
 * handler.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.TimeCountUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录后绑定的手机号
 */

public class WeChatBindPhoneActivity extends BaseActivity implements View.OnClickListener{

    private EditText etPhone,etPhoneCode;//手机号、验证码
    private String phoneNum,phoneCode;//手机号、验证码
    private Button sendCode,confirm;//发送验证码、绑定手机
    /**
     * Built around the send-code button with 60000 ms total and 1000 ms steps. It is started only
     * when the code request returns code 200.
     */
    private TimeCountUtil timeCountUtil;//验证码倒计时
    private TextView tv_login;//跳转登录页面
    /**
     * Made visible only when binding returns code 2002.
     */
    private RelativeLayout ll;//已注册提示布局

    /**
     * appKey comes from the intent and is sent unchanged in the binding request. message holds the
     * last server or failure text that handler case 1 shows.
     */
    private String appKey,message;
    private String TAG = "----------WeChatBindPhoneActivity----------";

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("绑定手机号");
        Intent intent=getIntent();
        appKey=intent.getStringExtra("appKey");

        etPhone = (EditText) findViewById(R.id.edit_phone);
        etPhoneCode = (EditText) findViewById(R.id.edit_code);
        sendCode = (Button) findViewById(R.id.btn_Code);
        confirm = (Button) findViewById(R.id.btn_con);
        tv_login = findViewById(R.id.tv_login);
        ll = findViewById(R.id.ll_login);
        sendCode.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        confirm.setOnClickListener(this);

        timeCountUtil = new TimeCountUtil(sendCode, 60000, 1000);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.wechat_bind_phone_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_Code:
                getCode();
                break;
            case R.id.btn_con:
                confirm();
                break;
            case R.id.tv_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void getCode(){
        phoneNum = etPhone.getText().toString().trim();
        // Only emptiness is checked before requesting a code, while confirm also rejects numbers
        // shorter than 11 characters.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, R.string.reg_input_phone, Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            return;
        }
        final  MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone",phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();;
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.rmsearch.cn/user/getPhoneCode").post(body).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                message = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                System.out.println(TAG+result);
                // A non-success HTTP status or unparsable JSON shows nothing.
                if (response.isSuccessful()){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // The server's msg is shown for any code, so a failed send also gets a
                        // toast, just without the countdown.
                        message = jsonObject.getString("msg");
                        if(jsonObject.getString("code").equals("200")){
                            timeCountUtil.start();//发送验证码开始60秒倒计时
                        }
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void confirm() {
        phoneCode = etPhoneCode.getText().toString().trim();
        phoneNum = etPhone.getText().toString().trim();
        // Checks run in order and stop at the first failure. For example, "1380013" is 7
        // characters and gets the length toast before the code field is examined.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, R.string.reg_input_phone, Toast.LENGTH_SHORT).show();
        } else if (phoneNum.length() < 11) {
            Toast.makeText(this, R.string.input_phone_length, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneCode)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
        } else {
            final String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
            final String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
            System.out.println(TAG+"https://api.rmsearch.cn/user/mobileAppAuthorizationBindPhone");
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The role letter is "S" only when the stored identity is exactly "supplier". An empty
            // or any other value sends "P".
            String identity = (String) MySharedPreferences.SpUtil.getInstance(this).getData("identity", "");//角色
            final String spType;
            if (identity.equals("supplier")) {
                spType = "S";
            } else {
                spType = "P";
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("terminalSource", "android");
                jsonObject.put("phone", phoneNum);
                jsonObject.put("code", phoneCode);
                jsonObject.put("appKey",appKey);
                jsonObject.put("spType", spType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println(jsonObject.toString());
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            // The stored token is sent in a header named token, after the text "Bearer".
            Request request = new Request.Builder().url("https://api.rmsearch.cn/user/mobileAppAuthorizationBindPhone").post(body).addHeader("token", "Bearer" + token).build();
            new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    System.out.println("--------------onFailure--------------" + e.toString());
                    message = "网络连接失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    // the response carries the session token, so only the status is logged
                    System.out.println(TAG + response.code());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // msg is read before the code check, so codes other than 200 and 2002
                        // toast the server's text through case 1.
                        message = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            long time = System.currentTimeMillis();
                            MySharedPreferences.SpUtil spUtil = MySharedPreferences.SpUtil.getInstance(WeChatBindPhoneActivity.this);
                            spUtil.saveData("userId", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("userId"));
                            spUtil.saveData("phone", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("phone"));
                            spUtil.saveData("userName", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("userName"));
                            spUtil.saveData("token", jsonObject.getJSONObject("data").getString("token"));
                            // tokenTime records the save moment as epoch milliseconds in string
                            // form.
                            spUtil.saveData("tokenTime", String.valueOf(time));
                            String procure = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("procureInvestigateFlag");
                            String supply = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("supplyInvestigateFlag");
                            String userType = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("spType");

                            // Any spType other than "P", including an empty string, is saved as
                            // supplier. The fromPage checks below read this saved value back.
                            if (userType.equals("P")) {
                                spUtil.saveData("identity", "purchaser");
                            } else {
                                spUtil.saveData("identity", "supplier");
                            }

                            // fromActivity "Y" is sent in every case. The "I" extra is "Y" when
                            // the review flag is "I" and "N" when it is "Y", and in those two
                            // cases the identity screen opens.
                            Intent intent = new Intent(WeChatBindPhoneActivity.this, ChoseIdentityActivity.class);
                            intent.putExtra("fromActivity", "Y");
                            if (!userType.equals("")) {
                                if (userType.equals("P")) {
                                    intent.putExtra("type", "purchaser");
                                    if (procure.equals("I")) {
                                        intent.putExtra("I", "Y");
                                        startActivity(intent);
                                    } else if (procure.equals("Y")) {
                                        intent.putExtra("I", "N");
                                        startActivity(intent);
                                    } else {
                                        // Reached when the purchaser review flag is neither "I"
                                        // nor "Y". career is reset to "0" and the next step
                                        // depends on Constant.fromPage.
                                        spUtil.saveData("career", "0");
                                        if (Constant.fromPage.equals("3")) {
                                            // For a "P" user identity was just saved as purchaser,
                                            // so with fromPage "3" this branch always opens
                                            // MainActivity with id 1 and result 1.
                                            if (spUtil.getData("identity", "").equals("purchaser")) {
                                                Intent intent2 = new Intent(WeChatBindPhoneActivity.this, MainActivity.class);
                                                intent2.putExtra("id", 1);
                                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent2);
                                                setResult(1);
                                            } else {
                                                System.out.println("456");
                                                setResult(3);
                                            }
                                        } else if (Constant.fromPage.equals("4")) {
                                            setResult(4);
                                        }
                                    }
                                } else if (userType.equals("S")) {
                                    intent.putExtra("type", "supplier");
                                    if (supply.equals("I")) {
                                        intent.putExtra("I", "Y");
                                        startActivity(intent);
                                    } else if (supply.equals("Y")) {
                                        intent.putExtra("I", "N");
                                        startActivity(intent);
                                    } else {
                                        spUtil.saveData("career", "0");
                                        if (Constant.fromPage.equals("3")) {
                                            // For an "S" user the saved identity is supplier, so
                                            // this check fails and fromPage "3" ends with result
                                            // 3.
                                            if (spUtil.getData("identity", "").equals("purchaser")) {
                                                Intent intent2 = new Intent(WeChatBindPhoneActivity.this, MainActivity.class);
                                                intent2.putExtra("id", 1);
                                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent2);
                                                setResult(1);
                                            } else {
                                                System.out.println("456");
                                                setResult(3);
                                            }
                                        } else if (Constant.fromPage.equals("2")) {
                                            setResult(4);
                                        } else if (Constant.fromPage.equals("4")) {
                                            setResult(4);
                                        }
                                    }
                                }
                            } else {
                                // With an empty spType the identity was saved as supplier, so
                                // fromPage "3" prints "456" and sets result 3, while "4" sets
                                // result 4.
                                if (Constant.fromPage.equals("3")) {
                                    if (spUtil.getData("identity", "").equals("purchaser")) {
                                        System.out.println("123");
                                        setResult(1);
                                    } else {
                                        System.out.println("456");
                                        setResult(3);
                                    }
                                } else if (Constant.fromPage.equals("4")) {
                                    setResult(4);
                                }
                            }
                            // After any code-200 response, including when another screen was
                            // started, the login screen and this screen are both closed.
                            AppManager.finishActivity(LoginActivity.class);
                            finish();
                        } else if (jsonObject.getString("code").equals("2002")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Created on the main thread, so the toast and visibility change run on the UI thread even
     * though the network callbacks send from worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // message is written by the callback before the message is sent, so the toast
                    // shows the latest server or failure text.
                    Toast.makeText(WeChatBindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ll.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
