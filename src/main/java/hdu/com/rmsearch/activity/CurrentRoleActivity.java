/*
 * Shows the user's current role, purchaser or supplier, from the stored identity and lets the user
 * switch to the other one. The click handler picks the target role and its spType letter, then
 * change() posts them to changeUserType. On a 200 reply the callback saves the new identity,
 * clears career and, from the returned spType and matching investigate flag, either opens
 * ChoseIdentityActivity or stores career "0". Failures, replies and JSON errors each post handler
 * message 1, which shows msg and closes the loading dialog.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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

public class CurrentRoleActivity extends BaseActivity implements View.OnClickListener {


    private ImageView img;
    private Button btn_change;
    /**
     * Read once in main(); any value other than "purchaser", including the empty default, counts
     * as supplier.
     */
    private String identity;
    /**
     * Bound to the main thread, so message 1 lets network callbacks show the toast and dismiss the
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(CurrentRoleActivity.this, CurrentRoleActivity.this.msg);
                    load.dismiss();
            }
        }
    };
    /**
     * role is saved as identity on success; spType is the one-letter code sent to the server, "S"
     * or "P".
     */
    private String role;
    private String spType;
    private MySharedPreferences.SpUtil spUtil;
    private String msg = "";
    private LoadingDialogUtil load;

    @Override
    protected int getLayoutId() {
        return R.layout.role_activity;
    }

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        spUtil = MySharedPreferences.SpUtil.getInstance(this);
        identity = MySharedPreferences.SpUtil.getInstance(this).getData("identity", "").toString();
        img = findViewById(R.id.img);
        btn_change = findViewById(R.id.btn_change);
        btn_change.setOnClickListener(this);
        // The button text names the opposite role, which onClick() switches to.
        if (identity.equals("purchaser")) {
            img.setBackground(getResources().getDrawable(R.mipmap.purchaser2));
            btn_change.setText("转为供应商");
        } else {
            img.setBackground(getResources().getDrawable(R.mipmap.supplier2));
            btn_change.setText("转为采购商");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change:
                // The loading dialog is dismissed only in handler message 1, which is sent after a
                // response body has been parsed or when the request fails.
                load.show();
                // The target is always the opposite of the identity read in main(). identity
                // itself is not updated, because a successful switch with a status finishes the
                // activity.
                if (identity.equals("purchaser")) {
                    role = "supplier";
                    spType = "S";
                } else {
                    role = "purchaser";
                    spType = "P";
                }
                System.out.println("1===" + identity);
                System.out.println("role===" + role);
                change();
                break;
        }
    }

    private void change() {

        // userId and token come from shared preferences, and the token is sent both in the body
        // and in the header.
        String id = (String) MySharedPreferences.SpUtil.getInstance(CurrentRoleActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(CurrentRoleActivity.this).getData("token", "");

        String URL = "https://api.backend.example/user/changeUserType";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", id);
            jsonObject.put("token", token);
            jsonObject.put("spType", spType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(URL)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(CurrentRoleActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed whatever the HTTP status; only the JSON code decides success.
                String a = response.body().string();
                System.out.println("切换身份============" + a);
                try {
                    JSONObject obj = new JSONObject(a);
                    String code = obj.getString("code");
                    msg = obj.getString("msg");
                    if (code.equals("200")) {
                        // Identity is saved and career removed before data is read, so both
                        // changes stay even if the data fields are missing.
                        spUtil.saveData("identity", role);
                        spUtil.remove("career");
                        // These getString calls throw if data or a key is missing, which skips
                        // navigation; the catch then sends message 1.
                        String procureFlag = obj.getJSONObject("data").getString("procureInvestigateFlag");
                        String supplyFlag = obj.getJSONObject("data").getString("supplyInvestigateFlag");
                        //调查方状态 P 采购商 S供应商 I未认证完成二级认证 Y,二级认证中:D，被驳回二级认证 :R
                        String status = obj.getJSONObject("data").getString("spType");//spType
                        // fromActivity "N" is passed on every navigation from here.
                        Intent intent = new Intent(CurrentRoleActivity.this, ChoseIdentityActivity.class);
                        intent.putExtra("fromActivity","N");
                        //跳转到供应商或采购商页面
                        if (!status.equals("")) {
                            if(status.equals("P")){
                                intent.putExtra("type","purchaser");
                                // Flag "I" maps to extra I "Y" and "Y" maps to "N". Any other
                                // flag, for example "D", stores career "0" and opens nothing,
                                // though the activity still finishes.
                                if (procureFlag.equals("I")) {//(采购商调查方状态)I未认证
                                    intent.putExtra("I", "Y");//未认证需要提交二级认证信息；
                                    startActivity(intent);
                                } else if (procureFlag.equals("Y")) {
                                    //被拒绝或是通过则传入I为“N”
                                    intent.putExtra("I", "N");
                                    startActivity(intent);
                                } else {//未进行注册、审核与被驳回时
                                    spUtil.saveData("career","0");
                                }
                            }else if(status.equals("S")){
                                intent.putExtra("type","supplier");
                                if (supplyFlag.equals("I")) {
                                    //未认证需要提交二级认证信息；
                                    intent.putExtra("I", "Y");
                                    startActivity(intent);
                                } else if (supplyFlag.equals("Y")) {
                                    //被拒绝或是通过则传入I为“N”
                                    intent.putExtra("I", "N");
                                    startActivity(intent);
                                } else {
                                    spUtil.saveData("career","0");
                                }
                            }
                            // Finishes for any non-empty status, including values other than P or
                            // S, which open nothing.
                            finish();
                        }
                    }
                    // Sent for any code, so a failed switch shows the server msg and closes the
                    // loading dialog. On a JSON error the catch sends it with a generic text.
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }
}
