/*
 * Fills an edit form from the intent extras and loads the logo with Glide, or uses the bundled
 * logo when no URL is given. save() reads the user id and token from shared preferences, adds the
 * edited text, and posts the result as JSON with OkHttp. The callback runs off the main thread, so
 * it only stores a toast text in msg and sends a code to handler. handler runs on the main thread,
 * where it dismisses the loading dialog, shows msg, and closes the screen on success.
 */
package hdu.com.rmsearch.activity;

import android.os.Handler;
import android.os.Message;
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
 * Edits an order template (sale SA, customer return RG, supplier return RS) passed in by its
 * fragment: header ("rise"), enterprise info, default note; the logo is shown as it is. "type"
 * is the title. The fragment reloads the template when this screen closes.
 */
public class UpdateTemplateActivity extends BaseActivity {
    /**
     * Prefix for the raw response body printed in onResponse.
     */
    private String TAG = "----------UpdateTemplateActivity----------";
    private EditText et_rise, et_info, et_remarks;
    /**
     * logoUrl, templateType and lastModifyDate are taken from the intent and sent back unchanged;
     * msg carries the toast text from the network thread to handler.
     */
    private String logoUrl, templateType, lastModifyDate, msg;
    /**
     * Shown at the start of save() and dismissed by handler, which every path of the callback
     * reaches.
     */
    private LoadingDialogUtil load;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_update_template;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The same text is used for the window title and the visible title bar.
        String type = getIntent().getStringExtra("type");
        setTitle(type);
        ((TextView) findViewById(R.id.tv_title)).setText(type);
        load = new LoadingDialogUtil(this);
        logoUrl = getIntent().getStringExtra("logoUrl");
        templateType = getIntent().getStringExtra("templateType");
        lastModifyDate = getIntent().getStringExtra("lastModifyDate");
        et_rise = findViewById(R.id.et_rise);
        et_info = findViewById(R.id.et_info);
        et_remarks = findViewById(R.id.et_remarks);
        et_rise.setText(getIntent().getStringExtra("rise"));
        et_info.setText(getIntent().getStringExtra("info"));
        et_remarks.setText(getIntent().getStringExtra("remarks"));
        ImageView ig_logo = findViewById(R.id.ig_logo);
        // A null or empty URL falls back to the bundled mipmap; Glide loads the remote image
        // asynchronously.
        if (logoUrl != null && !logoUrl.equals("")) {
            Glide.with(this).load(logoUrl).into(ig_logo);
        } else {
            ig_logo.setImageResource(R.mipmap.logo);
        }
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Shown before the request so the user sees progress until handler dismisses it.
        load.show();
        // Falls back to an empty string when nothing has been stored under the key.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        JSONObject js = new JSONObject();
        // Every value put here is a String; a null one, such as a missing templateType extra,
        // makes put drop the key rather than throw.
        try {
            js.put("lastModifyUserId", userId);
            js.put("token", token);
            js.put("templateType", templateType);
            js.put("lastModifyDate", lastModifyDate);
            // Text is trimmed, and an empty field is sent as an empty string.
            js.put("enterpriseName", et_rise.getText().toString().trim());
            js.put("enterpriseInfo", et_info.getText().toString().trim());
            js.put("enterpriseNote", et_remarks.getText().toString().trim());
            // The logo is sent back as received, because this screen offers no way to change it.
            js.put("enterpriseLogo", logoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is sent both inside the JSON body and in the request header.
        Request request = new Request.Builder()
                .url("https://api.vendor.example/order-template/reviseEnterpriseOrderTemplate")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString()))
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue runs the call on OkHttp's own thread, so the callbacks touch no views and report
        // only through msg and handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Code 1 shows the fixed retry message and keeps the screen open.
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the body, so it can be read only once.
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // An HTTP 2xx is not enough on its own: the body's "code" must read "200" to
                    // select 2. getString turns a numeric 200 into "200", and a missing "code"
                    // throws into the catch below.
                    if (response.isSuccessful()) {
                        msg = object.optString("msg");
                        handler.sendEmptyMessage(object.getString("code").equals("200") ? 2 : 1);
                    } else {
                        // On a non-2xx status the body's own msg is ignored and a fixed failure
                        // text is used instead.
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

    /** 1 shows the server's message or a failure; 2 also closes the screen. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            // Dismissed before the toast for both codes, so the dialog never outlives the request.
            load.dismiss();
            ToastUtils.showShortToastCenter(UpdateTemplateActivity.this, msg);
            // Only a success closes the screen; on failure the user's edits stay in the form.
            if (m.what == 2) {
                finish();
            }
        }
    };
}
