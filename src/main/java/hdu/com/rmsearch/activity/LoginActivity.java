/*
 * Runs a login screen with two modes, a one-time SMS code or a password, plus a WeChat login
 * shortcut. main() reads the stored identity to derive spType, binds the views, restores the last
 * account and registers this activity as the click listener. A tap on the login button validates
 * the fields for the current mode, held in is, and requires the agreement box to be ticked; if it
 * is not, a dialog opens first. login() then posts JSON through the OkHttp client from HTTPSUtils.
 * OkHttp runs the callbacks off the main thread, so they store their text in codeMsg or regMsg and
 * post to handler, which shows the toast. On success the user data goes to shared preferences, and
 * the screen routes by the returned spType, the survey flags and Constant.fromPage.
 */
package hdu.com.rmsearch.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.service.WeChatService;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix for the System.out prints of request URLs and response bodies.
     */
    private String TAG = "LoginActivity------";
    private CheckBox mCkAgree;
    private EditText mEditCode;
    private Button mBtnCode, mBtnLogin;//发送验证码
    private EditText mEditPhone;
    /**
     * phoneNum, phoneCode and password are captured from the views only when the login button is
     * tapped. login() reads these fields rather than the views, so a login started from my_dialog
     * uses the values from that last tap.
     */
    private String phoneNum;
    private String phoneCode;
    private String password;
    private TimeCountUtil timeCountUtil;
    /**
     * Written by the network callbacks on a worker thread and read by handler: codeMsg for message
     * 1 and regMsg for message 2.
     */
    private String codeMsg, regMsg;
    private TextView tvLogin, tvFindPsd, tv_psw_type;
    private LinearLayout ll_code;
    /**
     * true means code login, which is the initial mode, and false means password login. The
     * tv_login tap toggles it, and it selects both the validation rules in onClick and the
     * endpoint and body in login().
     */
    private boolean is = true;
    private TextView tvProtocol, tvServer, tv_reg, tv_agree;
    private EditText psw;
    private ImageView back,wechat;
    /**
     * identity is the stored role name read in main(). spType is its one-letter form ("P", "S" or
     * "") and is sent with every login request.
     */
    private String identity;
    private String spType;
    private LoadingDialogUtil load;

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(LoginActivity.this);


        load = new LoadingDialogUtil(this);


        // getData returns an Object that is cast to String, with "" as the default. For example, a
        // stored "supplier" gives spType "S", while a missing or unknown value gives "".
        identity = (String) MySharedPreferences.SpUtil.getInstance(this).getData("identity", "");
        System.out.println("identity==============" + identity);
        if (identity.equals("purchaser")) {
            spType = "P";
        } else if (identity.equals("supplier")) {
            spType = "S";
        } else {
            spType = "";
        }

        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        back = (ImageView) findViewById(R.id.back);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        psw = (EditText) findViewById(R.id.edit_psw);
        mBtnCode = (Button) findViewById(R.id.btn_sendCode);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvFindPsd = (TextView) findViewById(R.id.tv_find_psw);
        tv_psw_type = (TextView) findViewById(R.id.psw_type);
        mCkAgree = (CheckBox) findViewById(R.id.ck_agree);
        tv_reg = (TextView) findViewById(R.id.tv_register);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        tvServer = (TextView) findViewById(R.id.tvServer);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        wechat = (ImageView) findViewById(R.id.wechat);

        // Pre-fills the phone field with the account that login() saved under "LoginAccount" after
        // the last successful login.
        MySharedPreferences.SpUtil instance2 = MySharedPreferences.SpUtil.getInstance(LoginActivity.this);
        if (instance2.contains("LoginAccount")) {
            mEditPhone.setText(MySharedPreferences.SpUtil.getInstance(LoginActivity.this).getData("LoginAccount", "").toString());
        }


        back.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvFindPsd.setOnClickListener(this);
        tv_reg.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        tvServer.setOnClickListener(this);
        wechat.setOnClickListener(this);
        // 60000 ms in total with a 1000 ms tick, which gives a sixty-step countdown on the
        // send-code button. getCode() starts it only when the server answers with code "200".
        timeCountUtil = new TimeCountUtil(mBtnCode, 60000, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // When fromPage is "3", "4" or "5", MainActivity is started with id 1 and the
                // clear-task flag, and result 1 is set. Every other value just finishes this
                // screen. onKeyDown repeats the same routing for the hardware back key.
                if (Constant.fromPage.equals("3") || Constant.fromPage.equals("4") || Constant.fromPage.equals("5")) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("id", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    setResult(1);
                }
                System.out.println("p=====" + Constant.fromPage);
                finish();
                break;
            case R.id.wechat:
                Constant.wechatType = "0";
                // An unticked box is ticked before the dialog opens. Cancelling the dialog unticks
                // it, so the next tap asks again.
                if (!mCkAgree.isChecked()) {
                    mCkAgree.setChecked(true);
                    weChat_dialog();
                } else {
                    // With the box already ticked, WeChat login opens straight away with no
                    // dialog.
                    WeChatService.GetInstance(LoginActivity.this).openWeChatLogin();
                }
                break;
            case R.id.tvProtocol:
                Intent intent1 = new Intent(LoginActivity.this, UserAgreementActivity.class);
                // Both agreement links open UserAgreementActivity, passing the page address as
                // "text" and the heading as "title".
                intent1.putExtra("text", "https://appsite.example/UserAgreement.html");
                intent1.putExtra("title", "识料用户隐私政策");
                startActivity(intent1);
                break;
            case R.id.tvServer:
                Intent intent2 = new Intent(LoginActivity.this, UserAgreementActivity.class);
                intent2.putExtra("text", "https://appsite.example/UserServiceAgreement.html");
                intent2.putExtra("title", "识料用户服务协议");
                startActivity(intent2);
                break;
            case R.id.tv_agree:
                // Tapping the label flips the checkbox, so it behaves like tapping the box itself.
                if (!mCkAgree.isChecked()) {
                    mCkAgree.setChecked(true);
                } else {
                    mCkAgree.setChecked(false);
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                SoftKeyboardUtil.hideSoftKeyboard(LoginActivity.this);
                // Values are trimmed before they are stored, so a phone number padded with spaces
                // is measured and sent without them.
                phoneNum = mEditPhone.getText().toString().trim();
                phoneCode = mEditCode.getText().toString().trim();
                password = psw.getText().toString().trim();
                // The checks run in order, and the first one that fails shows a toast and breaks
                // out. For example, "1381234" (7 characters) fails the length check. Only a
                // minimum of 11 characters is enforced, so a longer number passes. In password
                // mode the password must be non-empty and at least 8 characters. In code mode the
                // code only has to be non-empty.
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showShortToastCenter(LoginActivity.this, getResources().getString(R.string.reg_input_phone));
                    mEditPhone.requestFocus();
                    break;
                } else if (phoneNum.length() < 11) {
                    ToastUtils.showShortToastCenter(LoginActivity.this, getResources().getString(R.string.input_phone_length));
                    mEditPhone.requestFocus();
                    break;
                } else if (!is && TextUtils.isEmpty(password)) {
                    ToastUtils.showShortToastCenter(LoginActivity.this, getResources().getString(R.string.reg_input_password));
                    break;
                } else if (!is && psw.getText().toString().trim().length() < 8) {
                    ToastUtils.showShortToastCenter(LoginActivity.this, "请输入至少8位密码");
                    break;
                } else if (is && TextUtils.isEmpty(phoneCode)) {
                    ToastUtils.showShortToastCenter(LoginActivity.this, getResources().getString(R.string.reg_input_code));
                    break;
                } else if (!mCkAgree.isChecked()) {
                    SoftKeyboardUtil.hideSoftKeyboard(LoginActivity.this);
                    mCkAgree.setChecked(true);
                    my_dialog();
                } else {
                    login();
                }
                break;
            case R.id.btn_sendCode:
                getCode();
                break;
            case R.id.tv_find_psw:
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
                break;
            case R.id.tv_login:  //密码登录、验证码登录
                // Switching modes swaps which input row is visible and relabels the controls. The
                // code field's length limit becomes 32 characters when leaving code mode and goes
                // back to 6 when returning to it.
                if (is) {
                    tvLogin.setText("验证码登录");
                    mEditCode.setHint("请输入密码");
                    tv_psw_type.setText("密码");
                    mBtnLogin.setText("立即登录");
                    mEditCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                    ll_code.setVisibility(View.GONE);
                    psw.setVisibility(View.VISIBLE);
                    is = false;
                } else {
                    tvLogin.setText("密码登录");
                    mEditCode.setHint("请输入验证码");
                    tv_psw_type.setText("验证码");
                    mBtnLogin.setText("立即登录/注册");
                    mEditCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    ll_code.setVisibility(View.VISIBLE);
                    psw.setVisibility(View.GONE);
                    is = true;
                }
                break;
            default:
                break;

        }
    }

    /**
     * Agreement dialog for the WeChat path. Confirm opens WeChat login and cancel unticks the
     * agreement and closes the dialog.
     */
    public void weChat_dialog() {
        // The dialog body comes from the agree_dialog layout, whose WebView shows the service
        // agreement page.
        View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.agree_dialog, null);

        WebView webView = view.findViewById(R.id.webView);
        // 设置支持JS，否则动态页面会显示异常
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient());
        //加载网页
        webView.loadUrl("https://appsite.example/UserServiceAgreement.html");


        // Because the dialog is not cancelable, the back key and outside taps do nothing. Only the
        // confirm or cancel button closes it, so the checkbox ends up either ticked (confirm) or
        // unticked (cancel).
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setView(view)
                .setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            WeChatService.GetInstance(LoginActivity.this).openWeChatLogin();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            mCkAgree.setChecked(false);
            alertDialog.dismiss();
        });

        // The rounded background is applied before show(), and the centre gravity is applied to
        // the window after it is shown.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Same dialog as weChat_dialog, built from the same layout and page, but confirm runs login()
     * with the fields captured at the last login tap. Cancel unticks the agreement box so the next
     * login tap asks again.
     */
    public void my_dialog() {
        View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.agree_dialog, null);

        WebView webView = view.findViewById(R.id.webView);
        // 设置支持JS，否则动态页面会显示异常
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient());
        //加载网页
        webView.loadUrl("https://appsite.example/UserServiceAgreement.html");


        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setView(view)
                .setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            login();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            mCkAgree.setChecked(false);
            alertDialog.dismiss();
        });

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /*
     * 发送验证码
     * */
    private void getCode() {
        // Reads the phone directly from the view rather than phoneNum, so a code can be requested
        // before any login tap. It applies the same empty and 11-character checks as the login
        // button.
        String s = mEditPhone.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showShortToastCenter(LoginActivity.this, getResources().getString(R.string.reg_input_phone));
            mEditPhone.requestFocus();
            return;
        } else if (s.length() < 11) {
            ToastUtils.showShortToastCenter(LoginActivity.this, getResources().getString(R.string.input_phone_length));
            mEditPhone.requestFocus();
            return;
        }
        String url = "https://api.appsite.example/user/getPhoneCode";
        // The request body is a single-field JSON object, {"phone": s}, posted as UTF-8 JSON.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        // A fresh HTTPSUtils is created for each request, and getInstance supplies the client that
        // queues the call.
        HTTPSUtils httpsUtils = new HTTPSUtils(LoginActivity.this);
        OkHttpClient okHttpClient = httpsUtils.getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
                System.out.println("--------------onFailure--------------" + arg1.toString());
                codeMsg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                // The whole response body is read into one string and then parsed.
                String string = response.body().string();
                System.out.println(TAG + string);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(string);
                    // The server's msg is toasted whatever the code is, but the countdown starts
                    // only when code equals "200". If parsing throws, no toast is sent and the
                    // countdown does not start.
                    codeMsg = jsonObject.getString("msg");
                    if (jsonObject.getString("code").equals("200")) {
                        timeCountUtil.start();
                    }
                    handler.sendEmptyMessage(1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Builds one of two request bodies depending on is. Password mode posts account, passwd,
     * source "a" and spType to the login endpoint. Code mode posts phone, code, source "a" and
     * spType to phoneCodeLogin. Either way, the response is handled by the same callback.
     */
    public void login() {
        String urlPsw = "https://api.appsite.example/user/";
        String url = "";
        JSONObject jsonObject = new JSONObject();
        if (!is) {  //密码登录
            url = urlPsw + "login";
            try {
                jsonObject.put("account", phoneNum);
                jsonObject.put("passwd", password);
                jsonObject.put("source", "a");
                jsonObject.put("spType", spType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {  //验证码登录
            url = urlPsw + "phoneCodeLogin";
            try {
                jsonObject.put("phone", phoneNum);
                jsonObject.put("code", phoneCode);
                jsonObject.put("source", "a");
                jsonObject.put("spType", spType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Shown before the request is queued and dismissed in both callbacks. A network failure
        // hides the dialog and shows the user a message.
        load.show();
        System.out.println(TAG + url);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder().url(url).post(requestBody).build();
        HTTPSUtils httpsUtils = new HTTPSUtils(LoginActivity.this);
        OkHttpClient okHttpClient = httpsUtils.getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call arg0, IOException arg1) {
                load.dismiss();
                System.out.println("--------------onFailure--------------" + arg1.toString());
                regMsg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The loading dialog is dismissed before the body is parsed, so it disappears even
                // if parsing then fails.
                load.dismiss();
                String string = response.body().string();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(string);
                    // The message is posted before the code is checked, so a failed login shows
                    // only the server's msg and leaves the screen open.
                    regMsg = jsonObject.getString("msg");
                    handler.sendEmptyMessage(2);
                    if (jsonObject.getString("code").equals("200")) {
                        //当前时间
                        Long t = System.currentTimeMillis();
                        System.out.println("t===" + t);
                        // Saves userId, phone and userName from data.userInfo, the token from
                        // data, and the current time in milliseconds as a string under tokenTime.
                        MySharedPreferences.SpUtil in = MySharedPreferences.SpUtil.getInstance(LoginActivity.this);
                        in.saveData("userId", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("userId"));
                        in.saveData("phone", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("phone"));
                        in.saveData("userName", jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("userName"));
                        in.saveData("token", jsonObject.getJSONObject("data").getString("token"));
                        in.saveData("tokenTime", String.valueOf(t));  //保存登录时的时间
                        // This is the account that main() puts back into the phone field the next
                        // time the screen opens.
                        in.saveData("LoginAccount", mEditPhone.getText().toString().trim());

                        String procureInvestigateFlag = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("procureInvestigateFlag");
                        String supplyInvestigateFlag = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("supplyInvestigateFlag");

                        // This local spType, taken from the server, hides the field of the same
                        // name. "P" is saved as purchaser and any other value, including "", is
                        // saved as supplier.
                        String spType = jsonObject.getJSONObject("data").getJSONObject("userInfo").getString("spType");
                        if (spType.equals("P")) {
                            in.saveData("identity", "purchaser");
                        } else {
                            in.saveData("identity", "supplier");
                        }

                        //官方调查弹窗
                        Intent intent = new Intent(LoginActivity.this, ChoseIdentityActivity.class);
                        // The survey screen is started only when the flag for the matching role is
                        // "I", sent as extra I="Y", or "Y", sent as extra I="N". Its role is
                        // passed in the "type" extra.
                        intent.putExtra("fromActivity", "Y");
                        if (!spType.equals("")) {//判断是否填写过身份信息
                            if (spType.equals("P")) {//采购人
                                intent.putExtra("type", "purchaser");
                                if (procureInvestigateFlag.equals("I")) {
                                    intent.putExtra("I", "Y");  //I表示未调查
                                    startActivity(intent);
                                } else if (procureInvestigateFlag.equals("Y")) {
                                    intent.putExtra("I", "N");  //已调查
                                    startActivity(intent);
                                } else {
                                    // For any other flag value, career is reset to "0" and a
                                    // result code is chosen by fromPage. Trace with spType "P",
                                    // flag "N" and fromPage "3": identity was just saved as
                                    // purchaser, so MainActivity is restarted and result 1 is set.
                                    // With fromPage "4", result 4 is set.
                                    in.saveData("career", "0");  //更新career值
                                    if (Constant.fromPage.equals("3")) { //返回采购人，供应商主页
                                        String identity = (String) in.getData("identity", "");
                                        if (identity.equals("purchaser")) {
                                            Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                                            intent1.putExtra("id", 1);
                                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent1);
                                            setResult(1);
                                        } else {
                                            System.out.println("456");
                                            setResult(3);
                                        }
                                    } else if (Constant.fromPage.equals("4")) {
                                        setResult(4);//我的
                                    }
                                }
                            } else if (spType.equals("S")) {//供应商
                                intent.putExtra("type", "supplier");
                                if (supplyInvestigateFlag.equals("I")) {
                                    intent.putExtra("I", "Y");  //I表示未调查
                                    startActivity(intent);
                                } else if (supplyInvestigateFlag.equals("Y")) {
                                    intent.putExtra("I", "N");  //已调查
                                    startActivity(intent);
                                } else {
                                    in.saveData("career", "0");  //更新career值
                                    if (Constant.fromPage.equals("3")) { //返回采购人，供应商主页
                                        String identity = (String) in.getData("identity", "");
                                        if (identity.equals("purchaser")) {
                                            Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                                            intent1.putExtra("id", 1);
                                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent1);
                                            setResult(1);
                                        } else {
                                            System.out.println("456");
                                            setResult(3);
                                        }
                                    } else if (Constant.fromPage.equals("2")) {
                                        setResult(4);//我的
                                    } else if (Constant.fromPage.equals("4")) {
                                        setResult(4);//我的
                                    }

                                }
                            }
                        } else {
                            // An empty spType has just been saved as supplier by the branch above.
                            // Trace with fromPage "3": identity reads "supplier", so result 3 is
                            // set. With fromPage "4", result 4 is set.
                            if (Constant.fromPage.equals("3")) { //返回采购人，供应商主页
                                String identity = (String) in.getData("identity", "");
                                if (identity.equals("purchaser")) {
                                    System.out.println("123");
                                    setResult(1);
                                } else {
                                    System.out.println("456");
                                    setResult(3);
                                }
                            } else if (Constant.fromPage.equals("4")) {
                                setResult(4);//我的
                            }
                        }
                        // Every successful response ends here, including after the survey screen
                        // or MainActivity has been started.
                        finish();
                    }
                } catch (
                        JSONException e) {
                    // Any JSON error, including a missing data or userInfo field, replaces regMsg
                    // with a generic failure message that handler shows.
                    e.printStackTrace();
                    regMsg = "登录失败，请稍后重试";
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }


    /*
     * 在主线程显示接口返回的提示信息
     * */

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(LoginActivity.this, codeMsg);
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(LoginActivity.this, regMsg);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back-key event, not on auto-repeats, and uses the same routing as
        // the back arrow. It returns true to consume the event, and every other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (Constant.fromPage.equals("3") || Constant.fromPage.equals("4") || Constant.fromPage.equals("5")) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("id", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                setResult(1);
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        // The layout resource that holds every view looked up in main().
        return R.layout.login_activity;
    }
}
