/*
 * Lets the user edit the user name passed in as the "userName" extra and posts it as JSON, along
 * with the stored userId and token. On a code-200 reply it stores the name under "userName" and
 * closes the screen. The OkHttp callback only sets msg and sends a message number to handler,
 * which shows the toast on the main thread and, for 2, also saves and finishes. userName and msg
 * are fields shared by the click, the callback and the handler, so each new save overwrites them.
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
import hdu.com.rmsearch.utils.ToastUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Edits the user name shown on the personal info screen ("userName" extra), saves it on the
 * server and in the stored "userName".
 */
public class ChangeUserNameActivity extends BaseActivity {
    private String TAG = "--------ChangeUserNameActivity------------";
    private EditText et_name;
    /**
     * userName holds the trimmed text of the last accepted click, and msg holds the text that the
     * handler will toast next.
     */
    private String userName, msg;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_change_user_name;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("修改用户名");
        ((TextView) findViewById(R.id.tv_title)).setText("修改用户名");
        et_name = findViewById(R.id.et_name);
        et_name.setText(getIntent().getStringExtra("userName"));
        Button btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> {
            // Trimming makes a name of only spaces count as empty and be rejected, and it keeps
            // leading and trailing blanks out of what is sent and stored.
            userName = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.showShortToastCenter(this, "请输入用户名");
            } else {
                save();
            }
        });
    }

    private void save() {
        // Both values default to an empty string when nothing is stored, and the request is still
        // sent in that case.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("token", token);
            data.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://api.service.example/user/reviseUserName")
                .post(RequestBody.create(JSON, data.toString()))
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue returns at once and the reply arrives on an OkHttp background thread, which is
        // why results go through handler rather than touching views here.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "保存失败，请检查网络连接";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body in one go and can be read only once, and a body
                // that is not JSON ends in the JSONException branch below.
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // An HTTP error status shows a fixed retry text instead of the server's msg.
                    if (response.isSuccessful()) {
                        // A missing msg or code field makes getString throw, which leads to the
                        // catch and its failure text. Example: {"code":"200","msg":"ok"} sends 2,
                        // while code "500" sends 1 with the server's msg.
                        msg = object.getString("msg");
                        // Code 200 keeps the new name and closes the screen; the message shows
                        // either way.
                        handler.sendEmptyMessage(object.getString("code").equals("200") ? 2 : 1);
                    } else {
                        msg = "保存失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "保存失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Created during construction on the UI thread with no looper argument, so it runs on the main
     * looper. A message of 1 only toasts msg, and 2 also stores the name and finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            ToastUtils.showShortToastCenter(ChangeUserNameActivity.this, msg);
            if (m.what == 2) {
                // The name is stored only after the server has accepted it, so a failed save
                // leaves the stored name as it was.
                MySharedPreferences.SpUtil.getInstance(ChangeUserNameActivity.this).saveData("userName", userName);
                finish();
            }
        }
    };
}
