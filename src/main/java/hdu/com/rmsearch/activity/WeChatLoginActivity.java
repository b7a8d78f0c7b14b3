/*
 * Exchanges a WeChat authorization code, passed in as the "code" intent extra, for a user session
 * by posting it to the backend, then routes the user by the reply. main() reads the code, shows a
 * wait dialog and calls login(), which enqueues an OkHttp call whose callbacks run on a worker
 * thread. A "200" reply stores the user fields, token and login time in the shared-preferences
 * singleton and saves an identity derived from spType. It then opens the identity screen or the
 * main screen, or sets a result code chosen by Constant.fromPage. A "2001" reply hands the
 * returned appKey to the phone-binding screen, and any other code just closes.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kongzue.dialog.v3.WaitDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 微信授权登录处理逻辑
public class WeChatLoginActivity extends BaseActivity {
    private ImageView logo;
    private CheckBox mCkAgree;
    private LinearLayout tip_group;
    private Button btn_login;
    /**
     * WeChat authorization code from the intent; inside onResponse a local of the same name holds
     * the server status and shadows this field.
     */
    private String code;
    /**
     * Filled only by a "2001" reply and forwarded to WeChatBindPhoneActivity as the "appKey"
     * extra.
     */
    private String appKey;


    @Override
    protected void main() {
        //状态栏全透明
        SetTitleBarUtils.setTransparentStatusBar(this);
        code = getIntent().getStringExtra("code");
        System.out.println("code1111111 ======"+code);
        // The dialog stays up until a callback branch dismisses it; a JSONException in onResponse
        // leaves it showing and the screen open.
        WaitDialog.show(this, "登录中...");
        login();
    }

    /**
     * 使用微信授权码登录
     */
    private void login() {
        // The body carries the authorization code plus terminalSource "android".
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("terminalSource","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        String requestURL = "https://api.app-backend.example/user/mobileAppAuthorizationLogin";
        Request request = new Request.Builder()
                .url(requestURL)
                .post(body)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(WeChatLoginActivity.this);
        OkHttpClient httpsClient = httpsUtils.getInstance();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, so only the
        // toast below is posted to the UI thread.
        httpsClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                runOnUiThread(() -> ToastUtils.showShortToastCenter(WeChatLoginActivity.this, "网络请求失败，请稍后重试"));
                WaitDialog.dismiss();
                WeChatLoginActivity.this.finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for parsing.
                String responseStr = response.body().string();
                System.out.println("TAG======" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // getString throws if "code" is absent, which lands in the catch below with no
                    // navigation.
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        //移除登录页面
                        AppManager.finishActivity(LoginActivity.class);
                        // Login time in epoch milliseconds, stored as the string tokenTime.
                        long t = System.currentTimeMillis();
                        System.out.println("t===" + t);
                        //SharedPreferences 保存用户ID 和 token
                        MySharedPreferences.SpUtil instance = MySharedPreferences.SpUtil.getInstance(WeChatLoginActivity.this.getApplicationContext());
                        // Each nested getJSONObject throws if data or userInfo is missing; values
                        // already saved stay saved and the rest are skipped.
                        instance.saveData("userId", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("userId"));
                        instance.saveData("phone", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("phone"));
                        instance.saveData("userName", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("userName"));
                        instance.saveData("token", jsonObject.getJSONObject("data").getString("token"));
                        instance.saveData("tokenTime", String.valueOf(t));

                        final String procureInvestigateFlag = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("procureInvestigateFlag");
                        final String supplyInvestigateFlag = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("supplyInvestigateFlag");
                        // spType is "P", "S" or empty; the branches below handle exactly these
                        // three, and any other value only reaches the common exit.
                        final String spType = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("spType");
                        //保存采购商或者供应商身份
                        if (spType.equals("P")) {
                            instance.saveData("identity", "purchaser");
                        } else {
                            instance.saveData("identity", "supplier");
                        }
                        // Built up front and started only on the investigation-flag branches;
                        // fromActivity "Y" is passed to ChoseIdentityActivity.
                        final Intent intent = new Intent(WeChatLoginActivity.this, ChoseIdentityActivity.class);
                        intent.putExtra("fromActivity", "Y");
                        // No screen is opened here; only a result code is set. Because identity
                        // was just saved as supplier for an empty spType, fromPage "3" yields
                        // result 3.
                        if (spType.equals("")) {//此情况是采购商或者供应商在app中没有登录
                            if (Constant.fromPage.equals("3")) {
                                if (instance.getData("identity", "").equals("purchaser")) { //为采购商时跳到首页
                                    System.out.println("123");
                                    // setResult must come before finish() at the common exit for
                                    // the caller to receive it.
                                    WeChatLoginActivity.this.setResult(1);
                                } else {//为供应商时，到首页跳到个人中心
                                    System.out.println("456");
                                    WeChatLoginActivity.this.setResult(3);
                                }
                            } else if(Constant.fromPage.equals("4")){
                                WeChatLoginActivity.this.setResult(4);
                            }


                        } else {
                            if (spType.equals("P")) { //采购商
                                intent.putExtra("type", "purchaser");
                                // Flag "I" opens the identity screen with extra I="Y", flag "Y"
                                // with I="N"; any other value skips that screen.
                                if (procureInvestigateFlag.equals("I")) { //尽调中
                                    intent.putExtra("I", "Y");
                                    WeChatLoginActivity.this.startActivity(intent);
                                } else if (procureInvestigateFlag.equals("Y")) {
                                    intent.putExtra("I", "N");
                                    WeChatLoginActivity.this.startActivity(intent);
                                } else {
                                    // career "0" keeps WelcomeActivity from taking its
                                    // token-refresh path on the next launch, since that path needs
                                    // an empty career.
                                    instance.saveData("career", "0");
                                    if (Constant.fromPage.equals("3")) {
                                        // identity was saved as purchaser just above for spType
                                        // "P", so with fromPage "3" the main screen opens on tab
                                        // id 1.
                                        if(instance.getData("identity","").equals("purchaser")){
                                            Intent mainIntent = new Intent(WeChatLoginActivity.this, MainActivity.class);
                                            mainIntent.putExtra("id", 1); //跳到首页
                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            WeChatLoginActivity.this.startActivity(mainIntent);
                                            WeChatLoginActivity.this.setResult(1);
                                        }else{
                                            System.out.println("456");
                                            WeChatLoginActivity.this.setResult(3);
                                            }
                                    }else if(Constant.fromPage.equals("4")){
                                        WeChatLoginActivity.this.setResult(4);
                                    }

                                }
                            } else if (spType.equals("S")) { //供应商

                                intent.putExtra("type", "supplier");
                                if (supplyInvestigateFlag.equals("I")) { //尽调中
                                    intent.putExtra("I", "Y");
                                    WeChatLoginActivity.this.startActivity(intent);
                                } else if (supplyInvestigateFlag.equals("Y")) {
                                    intent.putExtra("I", "N");
                                    WeChatLoginActivity.this.startActivity(intent);
                                } else {
                                    // Same career marker as the purchaser branch; identity here
                                    // was saved as supplier, so fromPage "3" ends in result 3.
                                    instance.saveData("career", "0");
                                    if(Constant.fromPage.equals("3")){
                                        if(instance.getData("identity","").equals("purchaser")){
                                            Intent mainIntent = new Intent(WeChatLoginActivity.this, MainActivity.class);
                                            mainIntent.putExtra("id", 1); //跳到首页
                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            WeChatLoginActivity.this.startActivity(mainIntent);
                                            WeChatLoginActivity.this.setResult(1);
                                        }else{
                                            System.out.println("456");
                                            WeChatLoginActivity.this.setResult(3);
                                        }
                                        }
                                    else if(Constant.fromPage.equals("2")){
                                        WeChatLoginActivity.this.setResult(4);
                                    }else if(Constant.fromPage.equals("4")){
                                        WeChatLoginActivity.this.setResult(4);
                                    }

                                }
                            }
                        }
                        // Common exit for every "200" path once a screen or result has been
                        // chosen.
                        WaitDialog.dismiss();
                        WeChatLoginActivity.this.finish();

                    } else if (code.equals("2001")) {
                        // "2001" means the WeChat account has no phone bound; the key returned
                        // with it identifies this login for the binding step.
                        appKey = jsonObject.getJSONObject("data").getString("appKey");
                        //跳转至绑定手机号页面，准备绑定手机号
                        Intent intent = new Intent(WeChatLoginActivity.this.getApplicationContext(), WeChatBindPhoneActivity.class);
                        intent.putExtra("appKey", appKey);
                        WeChatLoginActivity.this.startActivity(intent);
                        WaitDialog.dismiss();
                        WeChatLoginActivity.this.finish();
                    } else {
                        // Any other status closes the screen without a message.
                        WaitDialog.dismiss();
                        WeChatLoginActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.wechat_login_activity;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };


}
