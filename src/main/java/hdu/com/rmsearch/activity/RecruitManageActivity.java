/*
 * Shows the recruitment hub with four entry tiles and, as the screen opens, asks the server for
 * the user's enterprise audit state and permissions. main() binds the tiles and starts that
 * request. Its callback stores the state in type and copies permission values into static Constant
 * fields. onClick later reads type and Constant.employee to decide whether the talent-market and
 * management tiles open their screens or show a notice dialog. Because the request is
 * asynchronous, a tap made before a successful reply still sees type as null and gets the dialog.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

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
 * 人才招聘管理界面
 */
public class RecruitManageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_job,ll_market,ll_personal,ll_manage;
    /**
     * Audit state taken from data.state of the reply. It is null until a reply with code "200"
     * arrives, and it is written on the OkHttp callback thread while onClick reads it on the UI
     * thread.
     */
    private String type;
    /**
     * Holds the userPermission object of the last successful reply; its keys are copied into
     * Constant fields.
     */
    private JSONObject obj;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);  //设置透明状态栏

        setTitle("人才招聘");
        // initData() only enqueues the request and returns at once, so the listeners below are
        // attached before any reply is handled.
        initData();
        ll_job = findViewById(R.id.ll_job);
        ll_market = findViewById(R.id.ll_market);
        ll_personal = findViewById(R.id.ll_personal);
        ll_manage = findViewById(R.id.ll_manage);
        ll_job.setOnClickListener(this);
        ll_market.setOnClickListener(this);
        ll_personal.setOnClickListener(this);
        ll_manage.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.recruitmanage_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_job:
                // The job list and the personal center open without any check.
                startActivity(new Intent(this, AllRecruitListActivity.class));
                break;
            case R.id.ll_market:
                // The market and manage tiles share this gate. A null type, any of the five listed
                // state codes, or an employee permission of "D" or "R" shows the dialog instead.
                // For example, type "000" blocks, and a type with any other value still blocks
                // when Constant.employee is "R".
                if (type == null||type.equals("000")||type.equals("011")||type.equals("012")||type.equals("032")||type.equals("051")
                ||Constant.employee.equals("D")||Constant.employee.equals("R")){
                    dialog();

                }else {
                    startActivity(new Intent(this, JobTalentMarketListActivity.class));
                }

                break;
            case R.id.ll_personal:
                startActivity(new Intent(this, JobPersonalCenterActivity.class));
                break;
            case R.id.ll_manage:
                if (type == null||type.equals("000")||type.equals("011")||type.equals("012")||type.equals("032")||type.equals("051")
                ||Constant.employee.equals("D")||Constant.employee.equals("R")){
                    dialog();
                }else {
                    startActivity(new Intent(this, JobManagerActivity.class));
                }

                break;
        }
    }

    /**
     * Builds a notice that only its confirm button can close: setCancelable(false) ignores back
     * presses and outside taps, and the cancel button is hidden.
     */
    public void dialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog,null,false);
        TextView textView = view.findViewById(R.id.message);
        textView.setText("请确认已加入企业并拥有“人员管理-编辑”权限，才可进入");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    private void initData() {
        // Missing preferences fall back to an empty string, and the request is still sent with
        // those empty values.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId",""); //userId用户id
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");  //token
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final JSONObject objRequest = new JSONObject();
        try {
            objRequest.put("applicantId",userId);
            objRequest.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, objRequest.toString());
        String url = "https://api.jobhub.example/enterprise-audit/findEnterpriseAuditStateAndInfo";
         // The token goes both in the JSON body and in a token header, as "Bearer" followed
         // directly by the token text.
         Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token","Bearer"+token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
              @Override
             public void onFailure(Call call, IOException e) {
                // Failures are only logged and type keeps its old value, so gated tiles keep
                // showing the dialog while it is null.
                System.out.println("--------------onFailure--------------" + e.toString());
              }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println(responseData);
                try {
                    // The body is parsed before isSuccessful is checked, so a non-JSON body with
                    // any status ends in the JSONException catch.
                    JSONObject objResponse = new JSONObject(responseData);
                    if (response.isSuccessful()) {
                        System.out.println("11111111111111111111");
                        if (objResponse.getString("code").equals("200")) {
                            obj = new JSONObject();
                            // getString throws when a key is missing, and fields set before the
                            // throw keep their new values. For example, if dcPermissionFlag is
                            // absent, type is already updated but no permission is copied.
                            type = objResponse.getJSONObject("data").getString("state");
                            Constant.dcPermissionFlag = objResponse.getJSONObject("data").getString("dcPermissionFlag");
                            obj =objResponse.getJSONObject("data").getJSONObject("userPermission");
                            if (obj.length()>0){
                                // Each key is copied only when it is present and not JSON null;
                                // otherwise the Constant field keeps whatever it held before. The
                                // p_c key is stored into Constant.w_c.
                                if (!obj.isNull("c_m")){
                                    Constant.customer = obj.getString("c_m");
                                }
                                if (!obj.isNull("p_l")){
                                    Constant.product = obj.getString("p_l");
                                }
                                if (!obj.isNull("e_i")){
                                    Constant.e_i = obj.getString("e_i");
                                }
                                if (!obj.isNull("p_c")){
                                    Constant.w_c = obj.getString("p_c");
                                }
                                if (!obj.isNull("o_m")){
                                    Constant.order = obj.getString("o_m");
                                }
                                if (!obj.isNull("p_m")){
                                    // p_m feeds Constant.employee, which onClick checks for "D" or
                                    // "R".
                                    Constant.employee = obj.getString("p_m");
                                }
                                if (!obj.isNull("f_s")){
                                    Constant.money = obj.getString("f_s");
                                }
                                if (!obj.isNull("i_m")){
                                    Constant.i_m = obj.getString("i_m");
                                }
                                if (!obj.isNull("a_m")){
                                    Constant.a_m = obj.getString("a_m");
                                }

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
