/*
 * Displays one enterprise fetched from the backend and offers one membership action, chosen from
 * personType, Constant.e_i and Constant.dcPermissionFlag. main() reads the intent, sets the button
 * label and the confirm text in msgType, then calls getData(). getData()'s background callback
 * stores the fields and posts message 1, so initData() fills the views on the main thread. The
 * button opens my_dialog(), and confirming runs apply(), which repeats the same decision to pick
 * an endpoint. apply()'s callback reports through the shared msg field and handler messages 2 to
 * 4, and may rewrite personType to chain a revoke and a re-join.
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
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SharePopupWindow;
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
 * Shows one enterprise's details and a single action button. The button's label, its confirm text
 * and the request apply() sends all depend on personType from the intent, on Constant.e_i and on
 * Constant.dcPermissionFlag.
 */
public class CompanyInformationActivity extends BaseActivity implements View.OnClickListener {

    private Button change;
    private Button mBtn;
    /**
     * Static reference to the current instance, set in main() and overwritten each time a new
     * instance runs main().
     */
    public static CompanyInformationActivity instance;
    private String mUrl;
    private ImageView mImg;
    private  TextView tvCompany;
    private TextView tvPhone;
    private TextView tvcity;
    private TextView tvAddress;
    private TextView tvLegalPerson;
    private TextView tvCompanyPro;
    private String companyId;
    private String TAG = "CompanyInformationActivity";
    /**
     * Text for toast message 2; apply()'s callback writes it on a background thread before sending
     * the message, so the handler reads the value set for that reply.
     */
    private String msg;
    private String reMsg;
    private String companyName;
    private String legalPerson;
    private String contacts;
    private String enterpriseTelephone;
    private String city;
    private String address;
    private String introduction;
    /**
     * Comes from the intent and is compared in both main() and apply(). apply()'s callback may
     * change it to "6" or "7", values main() never sets, so later confirms follow the revoke and
     * re-join branches.
     */
    private String personType;
    /**
     * Confirm text shown by my_dialog(); it is set in main() and replaced by handler message 3.
     */
    private String msgType;
    /**
     * Id taken from the data of a 275 reply and sent as applyId while personType is "6".
     */
    private String beforeAuditId;
    private ImageView share;
    private SharePopupWindow popupWindow;
    /**
     * From the intent; it is sent as auditNumber for the audit revoke and as applyId for the "061"
     * revoke.
     */
    private String auditNumber;
    private TextView tv_contacts;

    @Override
    protected void main() {
        setTitle("企业信息");
        SetTitleBarUtils.setTransparentStatusBarWhite(this);
        instance = this;
        Intent intent = getIntent();
        companyId = intent.getStringExtra("companyId");
        personType = intent.getStringExtra("personType");
        auditNumber = intent.getStringExtra("auditNumber");
        System.out.println("-------------companyId-----------"+companyId);
        System.out.println("-------------auditNumber-----------"+auditNumber);
        mImg = (ImageView) findViewById(R.id.img_company);
        tvCompany = (TextView) findViewById(R.id.tv_company_name);
        tvPhone = (TextView) findViewById(R.id.tv_company_phone);
        tvcity = (TextView) findViewById(R.id.tv_city);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvLegalPerson = (TextView) findViewById(R.id.tv_legal_name);
        tvCompanyPro = (TextView) findViewById(R.id.tv_pro);
        change = findViewById(R.id.change_btn);
        share = findViewById(R.id.share);
        mBtn = findViewById(R.id.dissolution);
        tv_contacts = findViewById(R.id.tv_contacts);

        // personType must be present in the intent, since equals is called on it. Branches are
        // tried in order and the first match wins, so "020" with e_i "W" never reaches the later
        // "020" branch, and only this branch shows the change button. A type that matches no
        // branch keeps the layout's label and leaves msgType null.
        if(personType.equals("020")&&Constant.e_i.equals("W")){//登录者是供应商身份时
            change.setVisibility(View.VISIBLE);//变更按钮显示
            mBtn.setText("退出企业");
            msgType = "确定退出该企业？";
            // Within the supplier branch a "Y" flag turns leaving into disbanding; apply() makes
            // the same check before it calls disbandEnterprise.
            if(Constant.dcPermissionFlag.equals("Y")){
                msgType = "确定解散企业？";
                mBtn.setText("解散企业");
            }
        } else if (personType.equals("000")) {//未认证的供应商（只可加入，不可申请认证二级）
            change.setVisibility(View.GONE);//变更按钮隐藏
            msgType = "确定加入该企业吗？";
            mBtn.setText("申请加入");
        } else if(personType.equals("041") && Constant.dcPermissionFlag.equals("Y") ){//创建者身份，申请解散中
            change.setVisibility(View.GONE);//变更按钮隐藏
            msgType = "确定撤销解散申请吗？";
            mBtn.setText("撤销解散");
        } else if(personType.equals("020") || personType.equals("041") || (personType.equals("042")&& Constant.dcPermissionFlag.equals("N"))) {//已通过二级认证的供应商（可退出，可申请解散）
            mBtn.setText("退出企业");
            msgType = "确定退出该企业？";
            change.setVisibility(View.GONE);//变更按钮隐藏
        }else if (personType.equals("061")){//申请退出中
            mBtn.setText("撤销退出");
            msgType = "确定撤销退出？";
            change.setVisibility(View.GONE);//变更按钮隐藏
        }else if(personType.equals("042")&& Constant.dcPermissionFlag.equals("Y")){//解散被拒绝
            mBtn.setText("恢复企业状态");
            msgType = "确定恢复？";
            change.setVisibility(View.GONE);//变更按钮隐藏
        }


        mBtn.setOnClickListener(this);
        change.setOnClickListener(this);
        // The fetch is asynchronous: the views stay empty until message 1 arrives, and nothing is
        // shown if the request fails.
        getData();

        share.setOnClickListener(v -> {
            showDialog();
        });
    }

    private void initData() {
        // Runs on the main thread through message 1; Glide loads the image URL taken from the
        // reply.
        Glide.with(this).load(mUrl).into(mImg);
        tvCompany.setText(companyName);
        tvLegalPerson.setText(legalPerson);
        tvPhone.setText(enterpriseTelephone);
        tvcity.setText(city);
        tvAddress.setText(address);
        tvCompanyPro.setText(introduction);
        tv_contacts.setText(contacts);

    }

    /**
     * companyName and mUrl stay null until getData() succeeds, so sharing earlier passes nulls to
     * the popup. The shared link is Constant.companyInfoUrl followed by the enterprise id.
     */
    public void showDialog(){
        popupWindow =new SharePopupWindow(mContext,companyName,companyId,mUrl,Constant.companyInfoUrl+companyId);

        // A freshly inflated view serves only as the anchor for showAtLocation, which places the
        // popup bottom-centre with zero offsets.
        View view = LayoutInflater.from(mContext).inflate(R.layout.company_im_activity,null);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.company_im_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dissolution:
                my_dialog();
                break;
            case R.id.change_btn://变更
                Intent intent = new Intent(this, UpdateCompanyInfoActivity.class);
                intent.putExtra("companyId", companyId);
                startActivity(intent);
                break;
        }
    }


    /**
     * 重要提示
     */
    public void my_dialog() {
        // msgType is read each time the dialog is built, so after message 3 the dialog shows the
        // replacement question. The dialog cannot be cancelled, so only the two buttons close it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(msgType);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm)
                .setOnClickListener(v -> {
                   // apply() only enqueues the request, so the dialog closes at once and the
                   // result arrives later through handler messages.
                   apply();
                    dialog.dismiss();
                });
        view.findViewById(R.id.cancel)
                .setOnClickListener(v -> {
                    dialog.dismiss();
                });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        //设置在对话框中间显示
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    private void getData() {
        //获取企业信息，展示页面
        String id = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        String URL = "https://api.backend.example/enterprise/findByIdEnterpriseInfo";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enterpriseId", companyId);
            jsonObject.put("applicantId", id);
            jsonObject.put("token", token);
            jsonObject.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(URL)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // OkHttp runs the callback on a background thread, so the callback only stores fields and
        // posts to the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string and parsed before isSuccessful is checked, so
                // a non-JSON error body ends in the JSONException catch.
                String a = response.body().string();
                System.out.println(TAG + a);
                try {
                    JSONObject obj = new JSONObject(a);
                    if (response.isSuccessful()) {
                        if (obj.getString("code").equals("200")) {
                            // getString throws if a key is missing, which skips message 1 and
                            // leaves the page empty. contact and enterpriseTelephone use
                            // optString, which yields an empty string instead.
                            mUrl = obj.getJSONObject("data").getString("eimage1");
                            companyName = obj.getJSONObject("data").getString("enterpriseName");
                            legalPerson = obj.getJSONObject("data").getString("legalPerson");
                            contacts = obj.getJSONObject("data").optString("contact");
                            enterpriseTelephone = obj.getJSONObject("data").optString("enterpriseTelephone");
                            city = obj.getJSONObject("data").getString("city");
                            address = obj.getJSONObject("data").getString("address");
                            introduction = obj.getJSONObject("data").getString("introduction");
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
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so its cases may touch views. Message 1 fills the views, 2 toasts msg, 3 asks to
     * replace an earlier application and 4 calls apply() again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initData();
                    break;
                case 2:
                    //加入结果提醒
                    ToastUtils.showShortToastCenter(CompanyInformationActivity.this, CompanyInformationActivity.this.msg);
                    break;
                case 3:
                    // This replaces the confirm text for the rest of the activity's life;
                    // personType is already "6", so confirming sends the revoke.
                    msgType = "是否需要取消之前的申请,进行新的申请？";
                    my_dialog();
                    break;
                case 4:
                    // personType is "7" here, so apply() sends the join request again.
                    apply();
            }
        }
    };

    /**
     * Sends the request chosen by personType, Constant.e_i and Constant.dcPermissionFlag. "6" and
     * "7" are set by this method's own callback to chain a revoke and a new join. Example: a join
     * for "000" answers code 275 with the earlier application id in data. personType becomes "6"
     * and message 3 asks for confirmation. Confirm revokes with that id, and on 200 personType
     * becomes "7" and message 4 sends the join again.
     */
    private void apply(){
        // Token and userId are read again on each call, so each request uses the values stored at
        // that moment.
        MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(CompanyInformationActivity.this);
        String token = (String) sp.getData("token", "");
        String id = (String) MySharedPreferences.SpUtil.getInstance(CompanyInformationActivity.this).getData("userId", "");

        String url = "";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = null;

        // Uses the same precedence as main(): the disband check comes before the generic "020"
        // quit branch. "041" or "042" with flag "Y" revoke the audit identified by auditNumber.
        if (personType.equals("020")&&Constant.e_i.equals("W")&&Constant.dcPermissionFlag.equals("Y")) {//创建者身份，申请解散(020:已通过二级认证的供应商)
            jsonObject = new JSONObject();
            url = "https://api.backend.example/enterprise/disbandEnterprise";
            try {
                jsonObject.put("applicantId", id);
                jsonObject.put("token",token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (personType.equals("000")) {//未认证的供应商（只可加入，不可申请认证二级）
            jsonObject = new JSONObject();
            url = "https://api.backend.example/into-eapply/userApplyJoinEnterprise";
            try {
                jsonObject.put("applyUserId",id);
                jsonObject.put("token",token);
                jsonObject.put("enterpriseId", companyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(personType.equals("041") && Constant.dcPermissionFlag.equals("Y") || (personType.equals("042")&& Constant.dcPermissionFlag.equals("Y"))){//解散审核中或被拒绝，撤销解散
            // Restoring for "042" uses the same revokeEnterpriseAudit call as withdrawing a
            // disband; on success only the toast text differs.
            jsonObject = new JSONObject();
            url = "https://api.backend.example/enterprise-audit/revokeEnterpriseAudit";
            try {
                jsonObject.put("applicantId", id);
                jsonObject.put("token",token);
                jsonObject.put("auditNumber",auditNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(personType.equals("020") || personType.equals("041") || personType.equals("042")){//已通过二级认证的供应商（可退出，可申请解散）
            jsonObject = new JSONObject();
            url = "https://api.backend.example/into-eapply/userApplyQuitEnterprise";
            try {
                jsonObject.put("applyUserId", id);
                jsonObject.put("token",token);
                jsonObject.put("enterpriseId", companyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (personType.equals("061")){
            //申请退出中可进行撤销退出
            jsonObject = new JSONObject();
            // The same revoke endpoint serves "061" and "6"; they differ only in applyId, which is
            // auditNumber for "061" and beforeAuditId for "6".
            url = "https://api.backend.example/into-eapply/userRevokeJoinEnterprise";//撤销退出接口
            try {
                jsonObject.put("applyUserId", id);
                jsonObject.put("token",token);
                jsonObject.put("applyId",auditNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (personType.equals("6")){//加入时状态：加入审核中为6，加入被驳回为7
            //申请加入中可进行撤销加入
            jsonObject = new JSONObject();
            url = "https://api.backend.example/into-eapply/userRevokeJoinEnterprise";//撤销加入接口
            try {
                jsonObject.put("applyUserId", id);
                jsonObject.put("token",token);
                jsonObject.put("applyId",beforeAuditId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(personType.equals("7")){//加入时加入被驳回（封禁）
            //加入被驳回可进行重新申请
            jsonObject = new JSONObject();
            url = "https://api.backend.example/into-eapply/userApplyJoinEnterprise";//申请加入接口
            try {
                jsonObject.put("applyUserId", id);
                jsonObject.put("token",token);
                jsonObject.put("enterpriseId", companyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println("--------------url--------------"+url);

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(CompanyInformationActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(2);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String a = response.body().string();
                System.out.println(TAG + a);
                JSONObject obj1 = null;
                try {
                    obj1 = new JSONObject(a);
                    // msg is taken before the code checks, so toasts for errors and for successes
                    // show the server's text unless it is replaced below.
                    msg = obj1.getString("msg");
                    if (response.isSuccessful()) {
                        if (obj1.getString("code").equals("200")) {//若code等于200：申请成功
                            //撤销之前的申请成功后，重新发起加入申请
                            if(personType.equals("6")){
                                personType = "7";
                                handler.sendEmptyMessage(4);
                            }else{
                                //如果是解散被拒绝然后恢复普通企业会员时提示修改
                                if(personType.equals("042")&& Constant.dcPermissionFlag.equals("Y")){
                                    msg = "恢复成功";
                                }
                                handler.sendEmptyMessage(2);
                                // finish() runs on the callback thread right after posting, while
                                // the toast waits in the handler's queue.
                                finish();
                            }
                        }else if(obj1.getString("code").equals("275")){
                            reMsg = obj1.getString("msg");//提示申请加入需撤销之前的申请
                            // For "020" no chain is offered; only the server message is shown.
                            if(personType.equals("020")){//解散审核中提示不可进行操作
                                handler.sendEmptyMessage(2);
                            }else{
                                // getString throws if data is absent, and the catch then drops the
                                // reply without a toast.
                                beforeAuditId = obj1.getString("data");
                                personType = "6";
                                handler.sendEmptyMessage(3);
                            }
                        } else {//返回报错
                            // Any other code toasts the server msg; a reply whose HTTP status is
                            // not successful shows nothing.
                            handler.sendEmptyMessage(2);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
