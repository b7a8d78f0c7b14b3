/*
 * Loads the user's medium on start and saves the edited fields back to the server. main() posts an
 * empty body, since the server finds the medium from the token header; message 2 fills the six
 * fields, shows the home image and keeps mediumId. The save button checks the fields in order and
 * shows a toast for the first empty one; otherwise save() posts them with mediumId and message 3
 * shows the server's text and closes. post() runs its callback off the main thread, where it only
 * writes msg and medium before messaging the handler.
 */
package hdu.com.rmsearch.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Edits the user's media shown by MediaInformationActivity (name, contact, phone, city, address,
 * introduction), with the same checks as the media form of UpdateMediaAuthenticationActivity.
 * MediaInformationActivity reloads it when this screen closes.
 */
public class UpdateMediaInfoActivity extends BaseActivity {
    private String TAG = "----------UpdateMediaInfoActivity----------";
    private EditText et_name, et_contacts, et_phone, et_city, et_address, et_intro;
    private ImageView img_home;
    private LoadingDialogUtil load;
    /**
     * The "data" object of the latest code-200 response; only message 2 reads it.
     */
    private JSONObject medium;
    /**
     * mediumId is set only by message 2; JSONObject.put drops a null value, so a save sent before
     * loading finishes carries no mediumId.
     */
    private String mediumId, msg;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_update_media_info;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("修改媒体信息");
        ((TextView) findViewById(R.id.tv_title)).setText("修改媒体信息");
        load = new LoadingDialogUtil(this);
        img_home = findViewById(R.id.img_home);
        et_name = findViewById(R.id.et_name);
        et_contacts = findViewById(R.id.et_contacts);
        et_phone = findViewById(R.id.et_phone);
        et_city = findViewById(R.id.et_city);
        et_address = findViewById(R.id.et_address);
        et_intro = findViewById(R.id.et_intro);
        // Checks run top to bottom and stop at the first empty field, so only one toast appears
        // per tap.
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            if (TextUtils.isEmpty(text(et_name))) {
                ToastUtils.showShortToastCenter(this, "请输入媒体名称");
            } else if (TextUtils.isEmpty(text(et_contacts))) {
                ToastUtils.showShortToastCenter(this, "请输入联系人姓名");
            } else if (TextUtils.isEmpty(text(et_phone))) {
                ToastUtils.showShortToastCenter(this, "请输入联系电话");
            } else if (TextUtils.isEmpty(text(et_city))) {
                ToastUtils.showShortToastCenter(this, "请选择所在城市");
            } else if (TextUtils.isEmpty(text(et_address))) {
                ToastUtils.showShortToastCenter(this, "请填写详细地址");
            } else if (TextUtils.isEmpty(text(et_intro))) {
                ToastUtils.showShortToastCenter(this, "请输入简介");
            } else {
                save();
            }
        });
        // The user's medium is found from the token header.
        post("https://api.forum-service.example/forum/forum-medium/findForumMedium", new JSONObject(), 2);
    }

    private String text(EditText et) {
        // Trimmed, so a field of only spaces counts as empty and is sent without its surrounding
        // spaces.
        return et.getText().toString().trim();
    }

    private void save() {
        JSONObject js = new JSONObject();
        try {
            js.put("mediumId", mediumId);
            js.put("mediumName", text(et_name));
            js.put("contact", text(et_contacts));
            js.put("contactPhone", text(et_phone));
            js.put("city", text(et_city));
            js.put("address", text(et_address));
            js.put("introduction", text(et_intro));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("https://api.forum-service.example/forum/forum-medium/reviseForumMedium", js, 3);
    }

    /** what: the handler message for code 200 (2 = loaded, 3 = saved); 1 otherwise. */
    private void post(String url, JSONObject js, int what) {
        // Each branch of the callback after the body is read sends one message, and the handler
        // dismisses this dialog for any message.
        load.show();
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString()))
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure gets its own text; server and parse errors use the second one.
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
                        msg = object.optString("msg");
                        // getString turns a numeric code into text, so 200 and "200" both match; a
                        // missing code throws and becomes message 1.
                        if (object.getString("code").equals("200")) {
                            medium = object.optJSONObject("data");
                            handler.sendEmptyMessage(what);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /** 1 shows msg (the server's, or a failure), 2 fills the form, 3 shows msg and closes. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            load.dismiss();
            if (m.what == 2) {
                // Kept for save(), which identifies the medium by it.
                mediumId = medium.optString("mediumId");
                Glide.with(UpdateMediaInfoActivity.this).load(medium.optString("homeImg")).into(img_home);
                et_name.setText(medium.optString("mediumName"));
                et_contacts.setText(medium.optString("contact"));
                et_phone.setText(medium.optString("contactPhone"));
                et_city.setText(medium.optString("city"));
                et_address.setText(medium.optString("address"));
                et_intro.setText(medium.optString("introduction"));
            } else {
                ToastUtils.showShortToastCenter(UpdateMediaInfoActivity.this, msg);
                if (m.what == 3) {
                    // Closing after the toast lets the information screen reload the saved medium.
                    finish();
                }
            }
        }
    };
}
