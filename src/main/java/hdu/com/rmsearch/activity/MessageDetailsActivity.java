package hdu.com.rmsearch.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
 * One of the user's enterprise messages (applyId, enterpriseId, applyType, handleFlag, result from
 * MessageAdapter): the enterprise, what happened and when. A pending application can be revoked,
 * a pending invitation accepted or refused, and a settled message cleared.
 */
public class MessageDetailsActivity extends BaseActivity {
    private String TAG = "--------MessageDetailsActivity------------";
    private String applyId, enterpriseId, applyType, handleFlag, result, msg;
    private ImageView img_company;
    private TextView tv_company, tv_type, tv_state, tv_date;
    private LoadingDialogUtil load;
    private JSONObject detail, enterprise;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_message_details;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("消息详情");
        ((TextView) findViewById(R.id.tv_title)).setText("消息详情");
        applyId = getIntent().getStringExtra("applyId");
        enterpriseId = getIntent().getStringExtra("enterpriseId");
        applyType = getIntent().getStringExtra("applyType");
        handleFlag = getIntent().getStringExtra("handleFlag");
        result = getIntent().getStringExtra("result");
        load = new LoadingDialogUtil(this);
        img_company = findViewById(R.id.img_company);
        tv_company = findViewById(R.id.tv_company);
        tv_type = findViewById(R.id.tv_type);
        tv_state = findViewById(R.id.tv_state);
        tv_date = findViewById(R.id.tv_date);
        Button btn_agree = findViewById(R.id.btn_agree);
        Button btn_refuse = findViewById(R.id.btn_refuse);
        showState();
        boolean waiting = "W".equals(handleFlag);
        if (waiting && applyType.equals("I")) {
            btn_agree.setText("同意加入");
            btn_refuse.setVisibility(View.VISIBLE);
            btn_agree.setOnClickListener(v -> handle("https://api.approval.example/into-eapply/enterpriseApprovalPass"));
            btn_refuse.setOnClickListener(v -> handle("https://api.approval.example/into-eapply/enterpriseApprovalDisagree"));
        } else if (waiting && (applyType.equals("J") || applyType.equals("Q"))) {
            btn_agree.setText("撤销申请");
            btn_agree.setOnClickListener(v -> handle("https://api.service.example/into-eapply/userRevokeJoinEnterprise"));
        } else {
            btn_agree.setText("清除信息");
            btn_agree.setOnClickListener(v -> handle("https://api.approval.example/into-eapply/enterpriseApprovalEmptyOne"));
        }
        JSONObject js = user();
        try {
            js.put("applyId", applyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("https://api.approval.example/into-eapply/enterpriseApprovalDetails", js, 2);
        JSONObject je = new JSONObject();
        try {
            je.put("enterpriseId", enterpriseId);
            je.put("applicantId", MySharedPreferences.SpUtil.getInstance(this).getData("userId", ""));
            je.put("token", MySharedPreferences.SpUtil.getInstance(this).getData("token", ""));
            je.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("https://api.enterprise-portal.example/enterprise/findByIdEnterpriseInfo", je, 3);
    }

    // The same wording as the message list.
    private void showState() {
        String type = "", state = "";
        boolean yes = "Y".equals(result);
        boolean settled = "S".equals(handleFlag);
        switch (applyType) {
            case "XQ":
                type = "退出企业";
                state = "该企业准备解散，您已退出该企业。";
                break;
            case "XD":
                type = "企业解散";
                state = "该企业已解散，您已退出该企业。";
                break;
            case "J":
                type = "申请加入";
                state = !settled ? "您申请加入该公司，待公司管理员审核！"
                        : yes ? "您加入该公司的申请，管理员已同意！" : "您加入该公司的申请，管理员已拒绝！";
                break;
            case "Q":
                type = "申请退出";
                state = !settled ? "您申请退出该公司，待公司管理员审核！"
                        : yes ? "您退出该公司的申请，管理员已同意！" : "您退出该公司的申请，管理员已拒绝！";
                break;
            case "I":
                type = "邀请加入";
                state = !settled ? "邀请您加入，请处理！" : yes ? "您已同意加入该公司。" : "您已拒绝加入该公司。";
                break;
            case "D":
                type = "管理员移除";
                state = "管理员已经将你移除企业！";
                break;
        }
        tv_type.setText(type);
        tv_state.setText(state);
    }

    private JSONObject user() {
        JSONObject js = new JSONObject();
        try {
            js.put("applyUserId", MySharedPreferences.SpUtil.getInstance(this).getData("userId", ""));
            js.put("token", MySharedPreferences.SpUtil.getInstance(this).getData("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    // Revoke, accept, refuse or clear this message.
    private void handle(String url) {
        JSONObject js = user();
        try {
            js.put("applyId", applyId);
            js.put("applyType", applyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, js, 4);
    }

    /** what: the handler message for code 200 (2 details, 3 enterprise, 4 handled); 1 otherwise. */
    private void post(String url, JSONObject js, int what) {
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
                msg = "网络连接失败";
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
                        if (object.getString("code").equals("200")) {
                            if (what == 2) {
                                detail = object.optJSONObject("data");
                            } else if (what == 3) {
                                enterprise = object.optJSONObject("data");
                            }
                            handler.sendEmptyMessage(what);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /** 1 shows msg, 2 the date, 3 the enterprise, 4 the message and closes. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            load.dismiss();
            switch (m.what) {
                case 1:
                    ToastUtils.showShortToastCenter(MessageDetailsActivity.this, msg);
                    break;
                case 2:
                    if (detail != null) {
                        tv_date.setText(detail.optString("createDate"));
                    }
                    break;
                case 3:
                    if (enterprise != null) {
                        tv_company.setText(enterprise.optString("enterpriseName"));
                        Glide.with(MessageDetailsActivity.this).load(enterprise.optString("eimage1")).into(img_company);
                    }
                    break;
                case 4:
                    ToastUtils.showShortToastCenter(MessageDetailsActivity.this, msg);
                    finish();
                    break;
            }
        }
    };
}
