/*
 * Launch screen that decides where the app goes next from values saved by earlier sessions.
 * onCreate reads identity, career and token from the shared-preferences singleton and a
 * privacy-accepted flag from a separate "is" preference file. With a saved token and identity but
 * an empty career it calls refreshToken, whose reply opens the identity or main screen. Otherwise
 * it shows the privacy dialog until that is accepted, or goes straight to startMainActivity.
 * startMainActivity waits one second, opens the guide, account or main screen, and finishes.
 */
package hdu.com.rmsearch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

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

public class WelcomeActivity extends Activity {
    private TextView skip;
    /**
     * Read once in onCreate; saves made later by refreshToken do not update these fields, so
     * startMainActivity routes by the launch-time identity.
     */
    private String identity;
    private String career;
    private String token;
    /**
     * Kept as a field so the dialog's accept button can clear the isfer flag.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weclome_activity);
        AppManager.getAppManager().addActivity(this);
        //状态栏颜色设置为透明
        SetTitleBarUtils.setTransparentStatusBar(this);
        skip = findViewById(R.id.skip);
        SharedPreferences preferences = getSharedPreferences("is", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install shows the privacy dialog until it is accepted.
        boolean isfer = preferences.getBoolean("isfer", true);
        editor = preferences.edit();
        //获取身份
        identity = (String) MySharedPreferences.SpUtil.getInstance(WelcomeActivity.this).getData("identity", "");
        career = (String) MySharedPreferences.SpUtil.getInstance(WelcomeActivity.this).getData("career", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(WelcomeActivity.this).getData("token", "");
        System.out.println("career====" + career);
        // Refresh only when a token and an identity are saved but career is still empty. On this
        // path the dialog does not show. The screen leaves through the refresh response, and a
        // failed refresh routes as startMainActivity does.
        if (!token.equals("") && token != null && career.equals("") && !identity.equals("")) {
            System.out.println("career1111111111111====" + career);
            refreshToken();
        } else {
            System.out.println("jinlai===");
            // isfer stays true until the accept button writes false, so a declined dialog comes
            // back on the next launch.
            if (isfer == true) {
                System.out.println("1jinlai11111111111111111111===");
                showDialog();
            } else {
                System.out.println("jinlai2222222222222222222222222222===");
                startMainActivity();
            }
        }

    }

    private void startMainActivity() {
        // new Handler() binds to the calling thread's looper, so this method must run on the main
        // thread; the network callbacks reach it through runOnUiThread.
        new Handler().postDelayed(() -> {
            // 首次启动显示引导页

            MySharedPreferences.SpUtil instance = MySharedPreferences.SpUtil.getInstance(WelcomeActivity.this);
            // Defaults to true; it is set false before the guide starts, so the guide shows on the
            // first launch only.
            if ((Boolean) instance.getData("is_first_start", true)) {
                instance.saveData("is_first_start", false);

                startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
            } else {
                System.out.println("111111111111111111111");
                // Empty identity means no role has been chosen yet, so the account screen opens.
                if (identity.equals("")) {
                    System.out.println("222222222222222222");
                    // 非首次启动，进入登录页
                    startActivity(new Intent(WelcomeActivity.this, AccountActivity.class));

                } else {

                    System.out.println("333333333333333333");
                    // 已选择身份，直接进入首页
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                }

            }
            // Runs after each branch so this screen does not stay on the back stack.
            finish();
        }, 1000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows only the first back press event; a held key produces repeat events with count
        // above zero, which go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //首次开启app弹框提示
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
        // Inflated with a null parent because the dialog builder supplies the window.
        View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_privacy_show, null);
        builder.setView(view);
        TextView but_ok = view.findViewById(R.id.but_ok);
        TextView but_return = view.findViewById(R.id.but_return);
        WebView web = view.findViewById(R.id.web);
        // JavaScript is enabled for the agreement page, and the default WebViewClient keeps link
        // clicks inside the view.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("https://www.app-backend.example/UserAgreement.html");
        // Not cancelable, so only the two buttons can close it.
        builder.setCancelable(false);
        builder.create();
        final AlertDialog dialog = builder.show();
        // Clearing the decor background removes the default dialog frame around the custom layout.
        dialog.getWindow().getDecorView().setBackground(null);
        but_ok.setOnClickListener(v -> {
            //同意隐私协议
            editor.putBoolean("isfer", false);
            editor.commit();
            dialog.dismiss();
            startMainActivity();
        });

        // Declining saves nothing and closes the app screen, so the dialog appears again next
        // time.
        but_return.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
    }

    //在欢迎页刷新token
    private void refreshToken() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String spType;
        // Maps the saved identity to the server code: "supplier" gives S, anything else gives P.
        if (identity.equals("supplier")) {
            spType = "S";
        } else {
            spType = "P";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("spType", spType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("jsonObject===" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        String requestURL = "https://api.app-backend.example/user/refreshToken";
        // The token travels both in the JSON body and in a "token" header prefixed with Bearer.
        Request request = new Request.Builder()
                .url(requestURL)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(WelcomeActivity.this);
        OkHttpClient httpsClient = httpsUtils.getInstance();
        httpsClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Failure falls back to normal routing on the UI thread, which startMainActivity's
                // Handler needs.
                runOnUiThread(() -> startMainActivity());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                System.out.println("欢迎页刷新token============" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        //刷新token成功，需要做的事情：token刷新成功  tokenTime 刷新成功
                        long tamp = System.currentTimeMillis();
                        MySharedPreferences.SpUtil instance = MySharedPreferences.SpUtil.getInstance(WelcomeActivity.this);
                        instance.saveData("token", jsonObject.getJSONObject("data").getString("token"));
                        instance.saveData("tokenTime", String.valueOf(tamp));
                        // In this reply the flags and spType sit directly under data, not under
                        // data.userInfo as in the login reply.
                        final String procureInvestigateFlag = jsonObject.getJSONObject("data").getString("procureInvestigateFlag");
                        final String supplyInvestigateFlag = jsonObject.getJSONObject("data").getString("supplyInvestigateFlag");
                        final String spType = jsonObject.getJSONObject("data").getString("spType");
                        //保存采购商或者供应商身份
                        if (spType.equals("P")) {
                            instance.saveData("identity", "purchaser");
                        } else {
                            instance.saveData("identity", "supplier");
                        }
                        Intent intent = new Intent(WelcomeActivity.this, ChoseIdentityActivity.class);
                        intent.putExtra("fromActivity", "Y");
                        // With an empty spType, identity is saved as supplier and the launch routes
                        // on as one without a refresh does.
                        if (spType.equals("")) {//此情况是采购商或者供应商在app中没有登录
                            runOnUiThread(() -> startMainActivity());
                        } else {
                            if (spType.equals("P")) { //采购商
                                intent.putExtra("type", "purchaser");
                                // Flag "I" gives extra I="Y" and flag "Y" gives I="N"; both open
                                // the identity screen instead of the main screen.
                                if (procureInvestigateFlag.equals("I")) { //尽调中

                                    intent.putExtra("I", "Y");
                                    WelcomeActivity.this.startActivity(intent);

                                } else if (procureInvestigateFlag.equals("Y")) {//调查完结
                                    intent.putExtra("I", "N");
                                    WelcomeActivity.this.startActivity(intent);

                                } else {
                                    // Stores career "0", so the next launch no longer enters the
                                    // refresh path, and opens the main screen.
                                    instance.saveData("career", "0");
                                    WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                                }
                            } else if (spType.equals("S")) { //供应商
                                intent.putExtra("type", "supplier");
                                if (supplyInvestigateFlag.equals("I")) { //尽调中

                                    intent.putExtra("I", "Y");
                                    WelcomeActivity.this.startActivity(intent);

                                } else if (supplyInvestigateFlag.equals("Y")) {//调查完结
                                    intent.putExtra("I", "N");
                                    WelcomeActivity.this.startActivity(intent);

                                } else {
                                    instance.saveData("career", "0");
                                    WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                                }
                            }
                            // Reached for every non-empty spType. A value other than P or S saves
                            // supplier, opens nothing and just closes this screen; the
                            // empty-spType and error paths close through startMainActivity
                            // instead.
                            WelcomeActivity.this.finish();
                        }
                    } else {
                        // A status other than "200" routes as a launch without a refresh would.
                        runOnUiThread(() -> startMainActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply or a missing field also falls back to normal routing, so
                    // the screen never stays open.
                    runOnUiThread(() -> startMainActivity());
                }
            }
        });
    }

}
