/*
 * Shows the account-cancellation agreement in a WebView. Once the user ticks agreement and
 * confirms in a dialog, it posts a delete request for the stored userId. The confirm button stays
 * dimmed until the checkbox is ticked, and onClick checks the box again before opening the dialog.
 * The result comes back on an OkHttp worker thread, which writes the text into msg and signals
 * handler to toast it on the main thread. On code 200 the stored login keys are removed and
 * MainActivity restarts in a fresh task.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRemoveActivity extends BaseActivity implements View.OnClickListener {
    private Button confirm;
    private CheckBox mCkAgree;
    private WebView webView;
    /**
     * Written by the network callback before handler.sendEmptyMessage(1) and read by
     * handleMessage, whose parameter of the same name shadows it.
     */
    private String msg;

    @Override
    protected int getLayoutId() {
        return R.layout.account_remove_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("申请账号注销");
        SetTitleBarUtils.setTransparentStatusBar(AccountRemoveActivity.this);
        confirm = findViewById(R.id.btn_confirm);
        mCkAgree = findViewById(R.id.ck_agree);
        webView = findViewById(R.id.webView);
        confirm.setOnClickListener(this);
        // Alpha only dims the button; it stays clickable, so onClick performs the real agreement
        // check.
        confirm.setAlpha(0.3f);
        mCkAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                confirm.setAlpha(1f);
            }else {
                confirm.setAlpha(0.3f);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://app.example/CancellationAgreement.html");
    }

    /**
     * Created with no Looper argument while the activity is built, so it runs on the main thread
     * and can show toasts for the worker-thread callback; only what == 1 is handled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(AccountRemoveActivity.this, AccountRemoveActivity.this.msg);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // If unticked, it hides the keyboard and shows a reminder toast; if ticked, it
                // goes on to the confirmation dialog.
                if (!mCkAgree.isChecked()) {
                    SoftKeyboardUtil.hideSoftKeyboard(AccountRemoveActivity.this);
                    ToastUtils.showShortToastCenter(AccountRemoveActivity.this, "请仔细阅读并点击同意“识料注销须知”");
                } else remove_dialog();
                break;
        }
    }

    public void remove_dialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.remove_dialog, null);
        //创建对话框
        AlertDialog dialog = new AlertDialog.Builder(AccountRemoveActivity.this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            // remove() only enqueues the request, so the dialog closes before any reply arrives.
            remove();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 注销账号
     */
    private void remove() {
        String userId = (String) SpUtil.getInstance(AccountRemoveActivity.this).getData("userId", "");
        String token = (String) SpUtil.getInstance(AccountRemoveActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // Only userId goes in the body; the token travels in the "token" header.
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("jsonObject===" + jsonObject);
        okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/user/deleteUser")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(AccountRemoveActivity.this);
        httpsUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // msg is set before signalling, so handleMessage reads the failure text.
                msg = "网络异常，账号注销失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str============" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    String code = object.getString("code");
                    // The server's msg is stored for every parsed reply, so it is toasted whether
                    // or not the deletion succeeded.
                    msg = object.getString("msg");
                    if (code.equals("200")) {
                        // Clears the stored userId, token, userName, phone and LoginAccount keys
                        // so no session remains.
                        SpUtil.getInstance(AccountRemoveActivity.this).remove("userId");
                        SpUtil.getInstance(AccountRemoveActivity.this).remove("token");
                        SpUtil.getInstance(AccountRemoveActivity.this).remove("userName");
                        SpUtil.getInstance(AccountRemoveActivity.this).remove("phone");
                        SpUtil.getInstance(AccountRemoveActivity.this).remove("LoginAccount");
                        Intent intent = new Intent(AccountRemoveActivity.this, MainActivity.class);
                        intent.putExtra("id", 1);
                        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so
                        // MainActivity starts as the only activity, with extra id 1.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        setResult(1);
                        finish();
                    }
                    // Runs for both success and other codes; a JSON parse error skips it, and then
                    // nothing is shown.
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
