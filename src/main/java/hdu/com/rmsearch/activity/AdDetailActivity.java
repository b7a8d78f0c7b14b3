/*
 * Loads one web-info entry, chosen by the "connectId" intent extra, and shows its page, title and
 * contact details. getAd() posts the id as webinfoId without a token header. The reply is parsed
 * on an OkHttp worker thread into the context, contacts, phone and webTitle fields. mHandler then
 * applies those fields to the views and the WebView on the main thread. The dial and copy buttons
 * read the phone value afterwards, at click time.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDetailActivity extends BaseActivity {
    private String connectId, msg;
    private WebView webView;
    private TextView tv_contacts, tv_contactTelephone;
    private Button btn_contact;
    private ImageView copy;
    /**
     * Filled only by a code 200 reply; context holds the page URL that message 2 loads, and phone
     * feeds the dial intent.
     */
    private String context, contacts, phone, webTitle;//连接，联系人姓名，联系人电话

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad;
    }

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(AdDetailActivity.this);
        connectId = getIntent().getStringExtra("connectId");
        System.out.println("context--------------------" + connectId);
        webView = findViewById(R.id.webView);
        tv_contacts = findViewById(R.id.tv_contacts);
        tv_contactTelephone = findViewById(R.id.tv_contactTelephone);
        copy = findViewById(R.id.copy);
        btn_contact = findViewById(R.id.btn_contact);
        //拨打客户热线
        btn_contact.setOnClickListener(v -> {
            // Reads phone when clicked, so the number is only present once the reply has been
            // applied.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        });
        //复制客户联系电话
        copy.setOnClickListener(v -> {
            // Passes the phone TextView, so its displayed text is what CopyButtonLibrary works on.
            new CopyButtonLibrary(getApplicationContext(), tv_contactTelephone).init();
        });
        getAd();
    }

    /**
     * 获取页面公告信息
     */
    public void getAd() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("webinfoId", connectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url("https://api.app.example/webinfo/getWebInfo")
                .post(body)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(AdDetailActivity.this);
        httpsUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, so the screen stays without content.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("TAG========" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    msg = object.getString("msg");
                    // Both an HTTP success status and code "200" are needed to fill the page. An
                    // HTTP error status shows nothing, while other codes toast the server's msg.
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // optString gives "" for a missing key instead of throwing, but
                            // getJSONObject("data") throws if data is absent, which lands in the
                            // catch below.
                            context = object.getJSONObject("data").optString("webUrl").toString();
                            contacts = object.getJSONObject("data").optString("contact").toString();
                            phone = object.getJSONObject("data").optString("telephone").toString();
                            webTitle = object.getJSONObject("data").optString("webTitle").toString();
                            mHandler.sendEmptyMessage(2);
                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bound to the main thread because it is created during construction. Case 1 reads the outer
     * msg through AdDetailActivity.this because the handleMessage parameter shadows that field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(AdDetailActivity.this, AdDetailActivity.this.msg);
                    break;
                case 2:
                    tv_contacts.setText(contacts);
                    tv_contactTelephone.setText(phone);
                    setTitle(webTitle);
                    //设置WebView属性，能够执行Javascript脚本
                    webView.getSettings().setJavaScriptEnabled(true);
                    //设置Web视图
                    webView.setWebViewClient(new WebViewClient());
                    // Wide viewport together with overview mode scales the loaded page to fit the
                    // screen width.
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.loadUrl(context);
                    break;
            }
        }
    };
}
