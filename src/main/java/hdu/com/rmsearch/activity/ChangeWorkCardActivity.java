/*
 * Shows a work card filled in from the extras (ecardName, phone, depName, sex and recordeId) and
 * checks that a name and a phone are entered. It then posts the edited card as JSON, together with
 * the stored userId and token. The reply comes back on an OkHttp thread, which sets msg and sends
 * a message number to handler. The handler toasts on the main thread and closes the screen when
 * the server's code is 200.
 */
package hdu.com.rmsearch.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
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
 * Edits a work card (name, phone, sex, department) passed in by WorkCardActivity or
 * EmployeeInfoActivity; both reload the card when this screen closes.
 */
public class ChangeWorkCardActivity extends BaseActivity {
    private String TAG = "--------ChangeWorkCardActivity------------";
    private EditText et_name, et_phone, et_dep;
    private RadioButton rb_man, rb_woman;
    /**
     * recordeId tells the server which card to change and is sent back exactly as it came in the
     * extra. msg is set by the callback and read later by the handler.
     */
    private String recordeId, msg;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_change_work_card;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("修改工作牌");
        ((TextView) findViewById(R.id.tv_title)).setText("修改工作牌");
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_dep = findViewById(R.id.et_dep);
        rb_man = findViewById(R.id.rb_man);
        rb_woman = findViewById(R.id.rb_woman);
        et_name.setText(getIntent().getStringExtra("ecardName"));
        et_phone.setText(getIntent().getStringExtra("phone"));
        et_dep.setText(getIntent().getStringExtra("depName"));
        String sex = getIntent().getStringExtra("sex");
        // A sex extra that matches neither value, or is missing, leaves both buttons unchecked.
        rb_man.setChecked("男".equals(sex));
        rb_woman.setChecked("女".equals(sex));
        recordeId = getIntent().getStringExtra("recordeId");
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // The department is optional. Only the name and the phone block saving, and each is
            // checked after trimming, so a field of blanks counts as empty.
            if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                ToastUtils.showShortToastCenter(this, "请输入姓名");
            } else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                ToastUtils.showShortToastCenter(this, "请输入手机号");
            } else {
                save();
            }
        });
    }

    private void save() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        // A missing userId or token defaults to an empty string.
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("token", token);
            data.put("recordeId", recordeId);
            // The body keys differ from the extras: the phone goes out as ecardPhone and the
            // department text as ecardNote.
            data.put("ecardName", et_name.getText().toString().trim());
            data.put("ecardPhone", et_phone.getText().toString().trim());
            // No choice sends an empty sex, as the card shows no sign for it.
            data.put("sex", rb_man.isChecked() ? "男" : rb_woman.isChecked() ? "女" : "");
            data.put("ecardNote", et_dep.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://api.cardservice.example/enterprise-user/reviseNameCard")
                .post(RequestBody.create(JSON, data.toString()))
                .addHeader("token", "Bearer" + token)
                .build();
        // The callback runs on an OkHttp background thread, so it only passes msg and a message
        // number on to handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，保存未成功";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read at once. A body that cannot be parsed, or one with no msg
                // or code field, ends in the JSONException catch.
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (response.isSuccessful()) {
                        msg = object.getString("msg");
                        // Example: code "200" sends 2, which toasts msg and closes the screen,
                        // while "401" sends 1 and leaves the screen open for another try.
                        handler.sendEmptyMessage(object.getString("code").equals("200") ? 2 : 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 1 shows msg (the server's, or the failure text); 2 also closes the screen. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            ToastUtils.showShortToastCenter(ChangeWorkCardActivity.this, msg);
            if (m.what == 2) {
                finish();
            }
        }
    };
}
