/*
 * Shows a user's media application and lets them withdraw it. main() reads the state code from the
 * intent, picks the title and button text, then starts two independent POST requests: getMediaInfo
 * fetches the current state code and getData fetches the application details. Their OkHttp
 * callbacks run off the UI thread, so they store results in fields and post a what-code to
 * handler, which touches the views: 1 binds the details, 2 toasts msg and 3 shows the state.
 * Confirming the withdraw dialog calls apply(), which sends the stored mediumAuditId and finishes
 * the screen when the server answers code 200.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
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

public class MediaJoinInfoActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "MediaJoinInfoActivity";
    private ImageView mImg, mImg2;
    private TextView tvCompany, tvPhone, tvCity,tv_contacts;
    private TextView tvAddress, tvCompanyPro,tv_state,tv_result;
    private ImageView igType;
    private Button mBtn,change;
    /**
     * Written by getData's response callback on a network thread and read later by bindData on the
     * handler's thread; until getData has answered, mediumAuditId is still null when apply() reads
     * it.
     */
    private String mUrl, mUrl2, companyName, enterpriseTelephone, city, address, auditNote;
    /**
     * msg is shared by three callbacks and the last writer wins when message 2 is shown;
     * mediumState starts as the intent extra and is replaced by the server value in getMediaInfo.
     */
    private String introduction, msg, mediumState, msgType, mediumAuditId, contacts;
    /**
     * Stays false until the first onResume, which lets onResume tell the first resume apart from a
     * return to this screen.
     */
    private boolean is = false;
    @Override
    protected void main() {
        mediumState = getIntent().getStringExtra("mediumState");
        SetTitleBarUtils.setTransparentStatusBarWhite(this);
        mImg = findViewById(R.id.ig_company);
        mImg2 = findViewById(R.id.ig_company2);
        tvCompany = findViewById(R.id.tv_company_name);
        tvPhone = findViewById(R.id.tv_company_phone);
        tvCity = findViewById(R.id.tv_city);
        tvAddress = findViewById(R.id.tv_address);
        tvCompanyPro = findViewById(R.id.tv_pro);
        tv_state = findViewById(R.id.tv_state);
        tv_result = findViewById(R.id.tv_result);
        change = findViewById(R.id.change_btn);
        mBtn = findViewById(R.id.dissolution);
        tv_contacts = findViewById(R.id.tv_contacts);
        igType = findViewById(R.id.igType);
        mBtn.setOnClickListener(this);
        change.setOnClickListener(this);

        // States 20 and 21 get the certification-audit title and a cancel-certification button;
        // any other code, including the 30 and 31 codes that message 3 handles, gets the
        // media-info title and a cancel-modification button.
        if (mediumState.equals("20") || mediumState.equals("21")) {
            setTitle("媒体认证审核信息");
            mBtn.setText("取消认证");
        } else {
            setTitle("媒体信息");
            mBtn.setText("取消修改");
        }
        // Both calls only enqueue requests, so their answers can arrive in either order.
        getMediaInfo();
        getData();
    }

    private void bindData() {
        // RoundedCorners(20) rounds the corners with a 20-pixel radius, and the same options
        // object is applied to both images.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
        Glide.with(this).load(mUrl).apply(options).into(mImg);
        Glide.with(this).load(mUrl2).apply(options).
                into(mImg2);
        tvCompany.setText(companyName);
        tvPhone.setText(enterpriseTelephone);
        tvCity.setText(city);
        tvAddress.setText(address);
        tvCompanyPro.setText(introduction);
        tv_contacts.setText(contacts);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mediajoin_info_activity;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_btn:
                Intent intent = new Intent(this, UpdateMediaAuthenticationActivity.class);
                // Passes the current mediumState, which is the server value if getMediaInfo has
                // already answered, otherwise the intent extra.
                intent.putExtra("mediumState", mediumState);
                startActivity(intent);
                break;
            case R.id.dissolution:
                // Uses the same state rule as main(), so the question matches the button text.
                if (mediumState.equals("20") || mediumState.equals("21")) {
                    msgType = "确定取消认证？";
                } else {
                    msgType = "确定取消修改？";
                }

                // my_dialog reads msgType, so msgType has to be assigned before this call.
                my_dialog();
                break;
        }
    }

    /**
     * The dialog is not cancelable, so only its confirm and cancel buttons close it.
     */
    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText(msgType);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                //dialog显示的view视图
                .setCancelable(false)
                .create();
        //按钮点击事件
        view.findViewById(R.id.confirm).setOnClickListener(view12 -> {
            // apply() only enqueues the revoke request, so the dialog closes at once without
            // waiting for the server.
            apply();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> dialog.dismiss());
        // Gravity is set after show(); the white rounded background replaces the default dialog
        // frame.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

    }
    private void getData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        System.out.println("id==" + jsonObject);
        // The body is an empty JSON object, so in this request only the token header identifies
        // the user.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.media-forum.example/forum/medium-audit/findMediumAudit")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils test = new HTTPSUtils(this);
        OkHttpClient Client = test.getInstance();
        Call call = Client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string; a body that is not JSON throws
                // JSONException, which is caught and leaves the views unchanged.
                String responseBody = response.body().string();
                System.out.println(TAG + responseBody);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(responseBody);
                    // A non-2xx status or a code other than "200" does nothing, and so does a
                    // network failure, so the detail views just stay empty.
                    if (response.isSuccessful()) {
                        if (jo.getString("code").equals("200")) {
                            // getString throws if a key is missing, which aborts the update before
                            // message 1 is sent; contact, contactPhone and auditNote use optString
                            // and become "" when absent.
                            mUrl = jo.getJSONObject("data").getString("homeImg");
                            mUrl2 = jo.getJSONObject("data").getString("certificateImg");
                            companyName = jo.getJSONObject("data").getString("mediumName");
                            contacts = jo.getJSONObject("data").optString("contact");
                            enterpriseTelephone = jo.getJSONObject("data").optString("contactPhone");
                            city = jo.getJSONObject("data").getString("city");
                            address = jo.getJSONObject("data").getString("address");
                            introduction = jo.getJSONObject("data").getString("introduction");
                            mediumAuditId = jo.getJSONObject("data").getString("mediumAuditId");
                            auditNote = jo.getJSONObject("data").optString("auditNote");
                            // Views may only be touched on the handler's thread, so the callback
                            // hands off with message 1 instead of calling bindData directly.
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //撤销媒体审核申请
    private void apply() {
        String ref = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        JSONObject jsonObject = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {
            jsonObject.put("mediumAuditId", mediumAuditId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("--------------jsonObject--------------" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.media-forum.example/forum/medium-audit/revokeMediumAudit")
                .post(body)
                .addHeader("token", "Bearer" + ref)
                .build();
        HTTPSUtils test = new HTTPSUtils(this);
        OkHttpClient Client = test.getInstance();
        Call call = Client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure shows a fixed retry message through the same toast path as
                // server messages.
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                System.out.println(TAG + responseBody);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(responseBody);
                    // msg is read before the status check; if the key is missing, JSONException
                    // skips the toast entirely.
                    msg = jo.getString("msg");
                    if (response.isSuccessful()) {
                        if (jo.getString("code").equals("200")) {
                            // On code 200 the screen finishes, and the toast with the server
                            // message is still posted afterwards; any other code only shows the
                            // toast.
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

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // An answer that arrives after the screen is gone binds nothing.
                    if (!isDestroyed()) {
                        bindData();
                    }
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(MediaJoinInfoActivity.this, MediaJoinInfoActivity.this.msg);
                    break;
                case 3:
                    // States 20 and 30 show the pending text and icon with the result line hidden;
                    // 21 and 31 show the rejection with auditNote; any other code leaves the
                    // status views as they are.
                    if (mediumState.equals("20") || mediumState.equals("30")) {
                        tv_state.setText("您提交的信息尚在审核中\n请耐心等待！");
                        igType.setBackground(getResources().getDrawable(R.mipmap.wait));
                        tv_result.setVisibility(View.GONE);
                    } else if (mediumState.equals("21") || mediumState.equals("31")) {
                        tv_state.setText("您提交的申请不通过");
                        igType.setBackground(getResources().getDrawable(R.mipmap.fail));
                        // auditNote comes from getData, which runs independently of getMediaInfo,
                        // so if message 3 arrives first this shows whatever auditNote holds at
                        // that moment.
                        tv_result.setText(auditNote);
                        tv_result.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Unlike getData, this request sends the stored userId in its body along with the token
     * header.
     */
    public void getMediaInfo() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.media-forum.example/forum/forum-medium/findForumMediumState")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils test = new HTTPSUtils(this);
        OkHttpClient Client = test.getInstance();
        Call call = Client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                System.out.println(TAG + responseBody);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(responseBody);
                    if (response.isSuccessful()) {
                        if (jo.getString("code").equals("200")) {
                            // Overwriting mediumState makes later button clicks and the launch of
                            // the edit screen use the server's state instead of the intent extra.
                            mediumState = jo.getJSONObject("data").getString("mediumState");
                            handler.sendEmptyMessage(3);
                        } else {
                            // A code other than "200" shows the server's msg as a toast; a non-2xx
                            // status shows nothing.
                            msg = jo.getString("msg");
                            handler.sendEmptyMessage(2);
                        }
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
        // The first resume only sets the flag, since main() has already started both requests;
        // every later resume refetches both, so returning from the edit screen opened by the
        // change button shows fresh data.
        if (is) {
            getData();
            getMediaInfo();
        } else {
            is = true;
        }
    }
}
