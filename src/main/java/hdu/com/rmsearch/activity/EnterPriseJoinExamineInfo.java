/*
 * Read-only view of the user's enterprise application, whose variant comes from the "personType"
 * intent extra: "011"/"012" for the join review and "031"/"032" for an information change, with
 * "012" and "032" marking a rejected one. main() sets the title, status text and button labels
 * from that type and calls initData(). initData() posts the user id and token and, on an OkHttp
 * background thread, stores the response fields, then sends handler message 1 to copy them into
 * the views. The change button opens the edit screen, and the revoke button asks for confirmation
 * and calls revokeJoin(), whose result finishes the screen or shows an error. The msg field
 * carries text from the callbacks to the handler, and every resume after the first reloads the
 * data.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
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

public class EnterPriseJoinExamineInfo extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the current instance in main() and not cleared in this class.
     */
    public static EnterPriseJoinExamineInfo instace;
    private TextView etCompanyName;
    private TextView etLegalName;
    private TextView etCompanyPhone;
    private TextView tvCity;
    private TextView etAddress;
    private TextView etCompanyProfile;
    private String iUserCode;
    private TextView tvState;
    private TextView tvResult;
    private ImageView igType;
    private ImageView igCompany;
    private ImageView igLicense;
    private String eimageUrl;
    private String permitUrl;
    private Button mBtnJoin;
    private Button rmBtn;
    private String TAG = "EnterPriseJoinExamineInfo------------";
    /**
     * Written by network callbacks and read by handler messages 2 and 4, so it must be set before
     * those messages are sent.
     */
    private String msg;
    /**
     * Prompt shown by my_dialog(); it stays null for a personType not matched in main().
     */
    private String msgType;
    private String personType;
    private String auditNumber;
    private String auditNote;
    private boolean resumedOnce = false;
    private String companyName;
    private String leaglName;
    private String city;
    private String companyPhone;
    private String address;
    private String companyProfile;
    private String idbUrl;
    private String idfUrl;
    private TextView tv_contact_phone;
    private String contact_phone;
    private LoadingDialogUtil load;
    private TextView hasNum;
    private TextView tv_contacts;
    private String contacts;
    private ImageView idBackImage;
    private ImageView idFrontImage;
    private LinearLayout ll_code;
    private TextView tv_code;

    /**
     * 1 fills the form and closes the loading dialog; 2 shows the server msg and finishes; 3 shows
     * the close text and finishes; 4 closes the loading dialog and shows msg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // Rejected types also get the audit note. auditNote comes from optString, so
                    // an absent note yields just the "原因：" prefix.
                    if (personType.equals("032") || personType.equals("012")) { //审核失败
                        igType.setBackground(getResources().getDrawable(R.mipmap.fail));
                        tvResult.setText("原因：" + auditNote);
                    }
                    etCompanyName.setText(companyName);
                    etLegalName.setText(leaglName);
                    tv_contact_phone.setText(contact_phone);
                    etCompanyPhone.setText(companyPhone);
                    tvCity.setText(city);
                    etAddress.setText(address);
                    etCompanyProfile.setText(companyProfile);
                    // Character count of the introduction out of 500, e.g. a 120-character profile
                    // gives "120/500".
                    hasNum.setText(companyProfile.length() + "/500");
                    tv_contacts.setText(contacts);
                    // Only the join-review types show the code; ll_code, its container, was
                    // already shown or hidden in main().
                    if (personType.equals("011") || personType.equals("012")) {
                        tv_code.setText(iUserCode);
                        tv_code.setVisibility(View.VISIBLE);
                    } else {
                        tv_code.setVisibility(View.GONE);
                    }
                    // Rounded corners of radius 20 are applied to both images, and
                    // R.mipmap.load_fail replaces an image whose URL fails to load.
                    RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(EnterPriseJoinExamineInfo.this).load(eimageUrl).error(R.mipmap.load_fail).apply(requestOptions).into(igCompany);
                    Glide.with(EnterPriseJoinExamineInfo.this).load(permitUrl).error(R.mipmap.load_fail).apply(requestOptions).into(igLicense);
                    // Closes the dialog opened in main() only after all views are filled.
                    load.dismiss();
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(EnterPriseJoinExamineInfo.this, msg);
                    finish();
                    break;
                case 3:
                    ToastUtils.showShortToastCenter(EnterPriseJoinExamineInfo.this, "关闭成功");
                    finish();
                    break;
                case 4:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(EnterPriseJoinExamineInfo.this, msg);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.enterprisejoinexamineinfo_activity;
    }

    @Override
    protected void main() {
        instace = this;
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // Dismissed by handler messages 1 and 4.
        load.show();
        // The comparisons below expect "011", "012", "031" or "032". Any other value leaves the
        // title, ll_code and button text as the layout sets them.
        personType = getIntent().getStringExtra("personType");
        etCompanyName = findViewById(R.id.et_company_name);
        etLegalName = findViewById(R.id.et_legal_name);
        tv_contact_phone = findViewById(R.id.tv_contact_phone);
        etCompanyPhone = findViewById(R.id.et_enterprise_phone);
        tvCity = findViewById(R.id.et_city);
        etAddress = findViewById(R.id.et_address);
        etCompanyProfile = findViewById(R.id.et_company_profile);
        tvState = findViewById(R.id.tv_state);
        tvResult = findViewById(R.id.tv_result);
        igType = findViewById(R.id.igType);
        tv_contacts = findViewById(R.id.tv_contacts);
        ll_code = findViewById(R.id.ll_code);
        tv_code = findViewById(R.id.tv_code);
        hasNum = findViewById(R.id.hasNum);
        // The counter starts hidden; message 1 only updates its text.
        hasNum.setVisibility(View.GONE);
        if (personType.equals("011") || personType.equals("012")) {
            setTitle("企业入驻审核信息");
            ll_code.setVisibility(View.VISIBLE);
        } else if (personType.equals("031") || personType.equals("032")) {
            setTitle("企业信息修改");
            ll_code.setVisibility(View.GONE);
        }
        // Rejected types show the failure icon and reason row; all other types show the waiting
        // state.
        if (personType.equals("032") || personType.equals("012")) {
            tvState.setText("您提交的申请不通过");
            igType.setBackground(getResources().getDrawable(R.mipmap.fail));
            tvResult.setVisibility(View.VISIBLE);
        } else {
            tvState.setText("您提交的信息尚在审核中\n请耐心等待！");
            igType.setBackground(getResources().getDrawable(R.mipmap.wait));
            tvResult.setVisibility(View.GONE);
        }
        igCompany = findViewById(R.id.ig_company);
        igLicense = findViewById(R.id.ig_license);
        mBtnJoin = findViewById(R.id.apply_change);
        rmBtn = findViewById(R.id.revoke_join);

        // Chooses both the revoke button label and the matching confirmation prompt.
        if (personType.equals("031")) {
            msgType = "确定取消修改？";
            rmBtn.setText("取消修改");
        } else if (personType.equals("032")) {
            msgType = "确定撤销关闭？";
            rmBtn.setText("撤销关闭");
        } else if (personType.equals("011") || personType.equals("012")) {
            msgType = "确定取消入驻？";
            rmBtn.setText("取消入驻");
        }
        rmBtn.setOnClickListener(this);
        mBtnJoin.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // An empty string is used when nothing has been stored for a key.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(EnterPriseJoinExamineInfo.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(EnterPriseJoinExamineInfo.this).getData("token", "");
        //查询企业审核信息
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("applicantId", userId);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG + "请求参数==applicantId=" + userId);
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().url("https://api.rmsearch.cn/enterprise-audit/findEnterpriseAudit")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        Call call = new HTTPSUtils(EnterPriseJoinExamineInfo.this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string, before any status check, so it can be parsed
                // in every branch.
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Read before the status checks so that message 4 can show the server's text.
                    // If "msg" is missing, this throws and the catch shows the load-failure text
                    // instead.
                    msg = object.getString("msg");
                    if (response.isSuccessful()) {
                        String code = object.getString("code");
                        if (code.equals("200")) {
                            // Required fields use getString, so any missing one throws
                            // JSONException and ends in message 4. The optString fields (contact
                            // phone, contact, audit note, user code) fall back to "".
                            companyName = object.getJSONObject("data").getString("enterpriseName");
                            leaglName = object.getJSONObject("data").getString("legalPerson");
                            contact_phone = object.getJSONObject("data").optString("contactTelephone");
                            contacts = object.getJSONObject("data").optString("contact");
                            companyPhone = object.getJSONObject("data").getString("enterpriseTelephone");
                            city = object.getJSONObject("data").getString("city");
                            address = object.getJSONObject("data").getString("address");
                            auditNote = object.getJSONObject("data").optString("auditNote");
                            companyProfile = object.getJSONObject("data").getString("introduction");
                            auditNumber = object.getJSONObject("data").getString("auditNumber");
                            eimageUrl = object.getJSONObject("data").getString("eimage1");
                            permitUrl = object.getJSONObject("data").getString("permit");
                            iUserCode = object.getJSONObject("data").optString("iuserCode");
                            // The fields are all assigned before this message, so the handler
                            // reads complete data on the UI thread.
                            handler.sendEmptyMessage(1);
                        } else {
                            // A non-"200" code shows the server's msg, which was parsed above.
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        // For a non-2xx HTTP status, the msg parsed from the body is shown.
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据加载失败";
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_change:
                Intent intent = new Intent(EnterPriseJoinExamineInfo.this, UpdateEnterPriseJoinInfo.class);
                // The edit screen gets the same type. When it returns, onResume() reloads this
                // screen's data.
                intent.putExtra("personType", personType);
                startActivity(intent);
                break;
            case R.id.revoke_join:
                my_dialog();
                break;
        }
    }

    public void my_dialog() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView message = dialog.findViewById(R.id.message);
        message.setText(msgType);
        final AlertDialog myDialog = new AlertDialog.Builder(EnterPriseJoinExamineInfo.this)
                .setView(dialog)
                .setCancelable(false)
                .create();
        View btn_confirm = dialog.findViewById(R.id.confirm);
        // revokeJoin() only enqueues the request, so the dialog is dismissed right away and the
        // result arrives later through the handler.
        btn_confirm.setOnClickListener(v -> {
            //关闭企业流程
            revokeJoin();
            myDialog.dismiss();
        });
        View btn_cancel = dialog.findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(v -> {
            myDialog.dismiss();
        });
        Window window = myDialog.getWindow();
        // The background is set before show(), and the gravity is set on the window after it.
        window.setBackgroundDrawableResource(R.drawable.white_item_20dp);
        myDialog.show();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows main(), which has already called initData(). Later ones reload
        // without showing the loading dialog again.
        if (resumedOnce) {
            initData();
        } else {
            resumedOnce = true;
        }
    }

    /**
     * Withdraws the application. auditNumber is sent only for "011". Failures and non-"200" codes
     * are shown through handler message 4.
     */
    private void revokeJoin() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(EnterPriseJoinExamineInfo.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(EnterPriseJoinExamineInfo.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("applicantId", userId);
            object.put("token", token);
            if (personType.equals("011")) {
                // If initData() has not returned yet, auditNumber is null, and org.json's put with
                // a null value leaves the key out.
                object.put("auditNumber", auditNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().url("https://api.rmsearch.cn/enterprise-audit/revokeEnterpriseAudit")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        String code = object.getString("code");
                        if (code.equals("200")) {
                            msg = object.getString("msg");
                            // These types get message 3, a fixed success toast; any other type,
                            // e.g. "031", gets message 2 with the server's msg. Both then finish
                            // the screen.
                            if (personType.equals("012") ||
                                    personType.equals("032") ||
                                    personType.equals("042")) {
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Falls back to "操作失败" when the error response has no "msg".
                            msg = object.optString("msg", "操作失败");
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        // A non-2xx HTTP status ignores the body and shows the generic failure
                        // text.
                        msg = "操作失败";
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "操作失败";
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }
}
