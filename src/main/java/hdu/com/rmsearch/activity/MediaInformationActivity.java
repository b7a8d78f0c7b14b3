/*
 * Shows the user's media profile fetched from a JSON service and offers editing and cancellation.
 * getData posts a request that identifies the user only by the token header. On code 200 the
 * callback copies fields of data into instance fields and sends message 1, so bindData fills the
 * views on the UI thread. The cancel button opens a confirm dialog whose confirm button calls
 * apply. apply posts the mediumId saved by getData and shows the server message through message 2.
 * onResume reloads the profile on every resume after the first, so returning from another screen,
 * such as the one opened by change_btn, refreshes the views.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体信息
 */
public class MediaInformationActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "CompanyInformationActivity";
    private TextView tvCompany;
    private TextView tvPhone;
    private TextView tvcity;
    private TextView tvAddress;
    private TextView tvLegalPerson;
    private TextView tvCompanyPro;
    private Button change;//修改
    private Button mBtn;//注销
    private ImageView mImg;

    private String mUrl;
    private String companyName;
    private String contacts;
    private String legalPerson;
    private String enterpriseTelephone;
    private String city;
    private String address;
    private String introduction;
    private String beforeAuditId;
    private String auditNumber;
    /**
     * Set by a successful getData and sent by apply. If getData has not succeeded it is null, and
     * JSONObject.put then leaves the key out of the body.
     */
    private String mediumId;

    private String personType;

    /**
     * Text for handler message 2, written on the worker thread before the message is sent.
     */
    private String msg;
    private String reMsg;
    /**
     * Text placed in the confirmation dialog by my_dialog.
     */
    private String msgType;//提示信息

    private TextView tv_contacts;
    /**
     * Stays false until the first onResume. That resume follows main's own getData call, so the
     * first display does not fetch twice.
     */
    private boolean is=false;
    @Override
    protected void main() {
        setTitle("媒体信息");
        SetTitleBarUtils.setTransparentStatusBarWhite(this);
        mImg = findViewById(R.id.img_company);
        tvCompany = findViewById(R.id.tv_company_name);
        tvPhone = findViewById(R.id.tv_company_phone);
        tvcity = findViewById(R.id.tv_city);
        tvAddress = findViewById(R.id.tv_address);
        tvLegalPerson = findViewById(R.id.tv_legal_name);
        tvCompanyPro = findViewById(R.id.tv_pro);
        change=findViewById(R.id.change_btn);
        mBtn=findViewById(R.id.dissolution);
        tv_contacts=findViewById(R.id.tv_contacts);
        mBtn.setOnClickListener(this);
        change.setOnClickListener(this);
        getData();
    }

    /**
     * Message 1 binds the fetched fields to the views; message 2 toasts the msg field. The field
     * is read through the outer instance because the parameter msg hides it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bindData();
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(MediaInformationActivity.this, MediaInformationActivity.this.msg);
                    break;
            }
        }
    };


    private void bindData() {
        // Glide loads the homeImg URL into the header image; the text views take the strings
        // stored by getData.
        Glide.with(this).load(mUrl).into(mImg);
        tvCompany.setText(companyName);
        tvPhone.setText(enterpriseTelephone);
        tvcity.setText(city);
        tvAddress.setText(address);
        tvCompanyPro.setText(introduction);
        tv_contacts.setText(contacts);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_btn:
                startActivity(new Intent(this, UpdateMediaInfoActivity.class));
                break;
            case R.id.dissolution:
                // The dialog text is set before my_dialog runs, because my_dialog reads msgType.
                msgType = "确定注销？";
                my_dialog();
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog from the dialog layout. The local msg is that layout's
     * TextView and hides the field. Confirm calls apply before dismissing, and cancel only
     * dismisses. Gravity is set on the window after show.
     */
    public void my_dialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView msg = (TextView) inflate.findViewById(R.id.message);
        msg.setText(msgType);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(inflate)
                .setCancelable(false)
                .create();
        inflate.findViewById(R.id.confirm).setOnClickListener(view -> {
            apply();
            dialog.dismiss();
        });
        inflate.findViewById(R.id.cancel).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    private void getData() {
        String token=(String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        System.out.println("id=="+jsonObject);
        // The body is an empty JSON object, so the server can identify the user only by the token
        // header.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.forum-service.example/forum/forum-medium/findForumMedium")
                .post(body)
                .addHeader("token","Bearer" + token )
                .build();
        final Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged; no message is sent and the views keep their layout
                // defaults.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                System.out.println(TAG + responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    if (response.isSuccessful()) {
                        // Message 1 is sent only after every read succeeds. contact and
                        // contactPhone use optString and become empty when missing. A missing key
                        // read with getString throws, so nothing is bound.
                        if (object.getString("code").equals("200")) {
                            mUrl=object.getJSONObject("data").getString("homeImg");
                            companyName=object.getJSONObject("data").getString("mediumName");
                            contacts=object.getJSONObject("data").optString("contact");
                            enterpriseTelephone=object.getJSONObject("data").optString("contactPhone");
                            city=object.getJSONObject("data").getString("city");
                            address=object.getJSONObject("data").getString("address");
                            introduction=object.getJSONObject("data").getString("introduction");
                            mediumId=object.getJSONObject("data").getString("mediumId");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts mediumId and the token to cancel the profile; the reply's msg is shown through message
     * 2.
     */
    private void apply() {
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        String userId= (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        JSONObject jsonObject = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {
            jsonObject.put("mediumId",mediumId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is left out of the log
        System.out.println("--------------jsonObject--------------mediumId=" + mediumId);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.forum-service.example/forum/forum-medium/cancelForumMedium")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        final Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                System.out.println(TAG + responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    // msg is read before any check, so a reply without "msg" throws into the catch
                    // and nothing is shown.
                    msg = object.getString("msg");
                    if (response.isSuccessful()) {
                        // Code 200 closes the screen. The server message is posted either way, so
                        // it is shown both for success and for a refused request. Non-2xx replies
                        // show nothing.
                        if (object.getString("code").equals("200")) {
                            finish();
                        }
                        handler.sendEmptyMessage(2);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag; each later one calls getData again.
        if(is){
            getData();
        }else {
            is=true;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.media_info_activity;
    }

}
