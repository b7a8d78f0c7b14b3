/*
 * Shows one medium's profile. main() reads the medium id from the launching intent and looks up
 * the views, then getData() posts the id with the stored token to a details endpoint. The OkHttp
 * callback runs off the main thread, so it only copies fields of the "data" object into activity
 * fields and sends a code to the handler. The handler then binds those fields into the views on 1,
 * shows the empty text on 3, or toasts the server message on 2. Fields are assigned before the
 * message is sent, so bindData reads finished values.
 */
package hdu.com.rmsearch.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetMediaInfoActivity extends BaseActivity {
    private String TAG = "TargetMediaInfoActivity";
    private String companyName;
    private String enterpriseTelephone;
    private String beforeAuditId;
    private String msgType;
    private String msg;
    private String reMsg;
    private String auditNumber;
    private String legalPerson;
    private String address;
    private String city;
    private String personType;
    private String contacts;
    private String introduction;
    private String mUrl;
    private ImageView mImg;
    //公司名字
    private TextView tvCompany;
    //公司电话
    private TextView tvPhone;
    //所在城市
    private TextView tvcity;
    //公司地址
    private TextView tvAddress;
    //法定人
    private TextView tvLegalPerson;
    //公司简介
    private TextView tvCompanyPro;
    private TextView tv_empty;
    private ScrollView scView;
    private String mediumId;
    private TextView tv_contacts;
    private String tarGetMediumId;
    private boolean is = false;

    @Override
    protected void main() {
        // If the extra is absent this is null, and org.json's put with a null value stores no key,
        // so the request body becomes "{}".
        tarGetMediumId = getIntent().getStringExtra("tarGetMediumId");
        //设置标题的内容
        setTitle("媒体信息");



        SetTitleBarUtils.setTransparentStatusBarWhite(this);


        mImg = (ImageView) findViewById(R.id.img_company);
        tvCompany = (TextView) findViewById(R.id.tv_company_name);

        tvPhone = (TextView) findViewById(R.id.tv_company_phone);
        tvcity = (TextView) findViewById(R.id.tv_city);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        tvLegalPerson = (TextView) findViewById(R.id.tv_legal_name);
        tvCompanyPro = (TextView) findViewById(R.id.tv_pro);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        scView = (ScrollView) findViewById(R.id.scView);


        // Runs last because every handler branch touches the views found above.
        getData();

    }

    private void bindData() {
        // Glide loads the image asynchronously, so the text fields below are set before the
        // picture appears.
        Glide.with(TargetMediaInfoActivity.this).load(mUrl).into(mImg);
        tvCompany.setText(companyName);
        tvPhone.setText(enterpriseTelephone);
        tvcity.setText(city);
        tvAddress.setText(address);
        tvCompanyPro.setText(introduction);
        tv_contacts.setText(contacts);
        scView.setVisibility(View.VISIBLE);
        tv_empty.setVisibility(View.GONE);

    }

    private void getData() {

        // With no stored token the default is the empty string, and the header value is then just
        // "Bearer".
        final String token = (String) MySharedPreferences.SpUtil.getInstance(TargetMediaInfoActivity.this)
                .getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mediumId", tarGetMediumId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonObj.toString());

        Request request = new Request.Builder()
                .url("https://api.mediasearch.example/forum/forum-medium/findForumMediumListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // enqueue returns at once; onFailure only prints, so a network error leaves the views in
        // the layout's initial visibility.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and parsed below.
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-2xx status or a body that is not JSON sends no message, so the screen
                    // gets no update.
                    if (response.isSuccessful()) {
                        if (json.getString("code").equals("200")) {
                            // getString throws JSONException when a key is missing, which skips
                            // the message send; contact and contactPhone use optString, which
                            // yields "" instead.
                            mUrl = json.getJSONObject("data").getString("homeImg");
                            companyName = json.getJSONObject("data").getString("mediumName");
                            contacts = json.getJSONObject("data").optString("contact");
                            enterpriseTelephone = json.getJSONObject("data").optString("contactPhone");
                            city = json.getJSONObject("data").getString("city");
                            address = json.getJSONObject("data").getString("address");
                            introduction = json.getJSONObject("data").getString("introduction");
                            mediumId = json.getJSONObject("data").getString("mediumId");

                            // 1 is GOT_SUCCESS, so the handler binds on the main thread.
                            handler.sendEmptyMessage(1);
                        } else if (json.getString("code").equals("273")) {
                            handler.sendEmptyMessage(3);
                        } else {
                            // Stored in the field because the handler's parameter named msg
                            // shadows it, hence the qualified access there.
                            msg = json.getString("msg");
                            handler.sendEmptyMessage(2);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    protected static final int GOT_ERROR = 2;
    protected static final int GOT_SUCCESS = 1;
    protected static final int NO_SUCCESS = 3;

    /**
     * The no-argument Handler attaches to the looper of the constructing thread, which for an
     * activity's field initializer is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case GOT_ERROR:
                    // Shows the text saved by the callback, e.g. a "msg" of any code other than
                    // "200" or "273".
                    ToastUtils.showShortToastCenter(TargetMediaInfoActivity.this, TargetMediaInfoActivity.this.msg);
                    break;
                case GOT_SUCCESS:
                    // An answer that arrives after the screen is gone binds nothing.
                    if (!isDestroyed()) {
                        bindData();
                    }
                    break;
                case NO_SUCCESS:
                    // Code "273" swaps the scroll view for the empty text, the reverse of
                    // bindData.
                    scView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        // The layout that must contain every id looked up in main().
        return R.layout.target_media_info_activity;
    }
}
