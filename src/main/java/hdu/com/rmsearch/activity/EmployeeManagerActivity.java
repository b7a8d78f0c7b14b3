/*
 * Hub screen for staff management, with four rows that lead to the employee list, batch
 * management, approval and recruitment screens; the last three are gated by permission strings
 * fetched from the server. main() binds the rows, then getPermission() posts the user id and token
 * and, on a "200" code, stores the "p_m" and "a_m" values that onClick() checks. When
 * Constant.employee is "W", getMessage() also fetches the first page of approval records and,
 * through the handler, shows the number badge if any exist. Both requests run asynchronously
 * through OkHttp and are repeated on every resume after the first.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeManagerActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mList;
    private LinearLayout mApprove;
    private LinearLayout manager;
    /**
     * Static, so the value outlives this instance and is shared by every instance of the activity.
     * It is null until the first successful getPermission() response, and until then every gated
     * row shows the no-permission toast.
     */
    public static String p_m;
    /**
     * Holds the "a_m" value; batch management needs it to be "W" together with p_m.
     */
    private String adminPermission;
    private ImageView number;
    /**
     * Guards onResume() so the first resume, which directly follows main(), does not repeat the
     * requests main() has just made.
     */
    private boolean resumedOnce = false;
    private LinearLayout ll_recruit;

    /**
     * OkHttp callbacks run off the UI thread, so they only post message 1 (show the badge) or 2
     * (hide it) here. The view change then happens on the looper the handler was created on, the
     * activity's main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    number.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    number.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.employeemanager_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("人员管理");

        mList = findViewById(R.id.person_list);
        manager = findViewById(R.id.manager);
        mApprove = findViewById(R.id.person_approve);
        number = findViewById(R.id.number);
        ll_recruit = findViewById(R.id.ll_recruit);

        mList.setOnClickListener(this);
        manager.setOnClickListener(this);
        mApprove.setOnClickListener(this);
        ll_recruit.setOnClickListener(this);

        getPermission();
        // The approval badge is only fetched for this employee type; otherwise the badge keeps its
        // layout visibility.
        if (Constant.employee.equals("W")) {
            getMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_list:
                startActivity(new Intent(EmployeeManagerActivity.this, EmployeeListActivity.class));
                break;
            case R.id.manager:
                // Both values must be "W". For example, a_m "R" with p_m "W" still gets the toast.
                if ("W".equals(adminPermission) && "W".equals(p_m)) {
                    startActivity(new Intent(EmployeeManagerActivity.this, EmployeeBatchManagementActivity.class));
                } else {
                    ToastUtils.showShortToastCenter(this, "没有权限");
                }
                break;
            case R.id.person_approve:
                // Approval accepts only "W", while recruitment below also accepts "R".
                if ("W".equals(p_m)) {
                    startActivity(new Intent(EmployeeManagerActivity.this, EmployeeApprovalActivity.class));
                } else {
                    ToastUtils.showShortToastCenter(this, "没有权限");
                }
                break;
            case R.id.ll_recruit:
                if ("W".equals(p_m) || "R".equals(p_m)) {
                    startActivity(new Intent(EmployeeManagerActivity.this, RecruitManageActivity.class));
                } else {
                    ToastUtils.showShortToastCenter(this, "没有权限");
                }
                break;
        }
    }

    private void getPermission() {
        // An empty string is used when no user id or token has been stored, and it is still sent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        //查询企业审核信息
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("applicantId", userId);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().url("https://api.rmsearch.cn/enterprise-audit/findEnterpriseAuditStateAndInfo")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure, p_m and adminPermission keep their previous values, which are null
                // if no request has succeeded yet.
                System.out.println("--------------onFailure--------------" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read as a string before the status
                // check and then parsed.
                String result = response.body().string();
                System.out.println(result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        String code = object.getString("code");
                        // Any other code leaves the permissions unchanged. A missing "data",
                        // "userPermission", "p_m" or "a_m" throws JSONException, which is only
                        // printed.
                        if (code.equals("200")) {
                            JSONObject data = object.getJSONObject("data");
                            JSONObject userPermission = data.getJSONObject("userPermission");
                            // Written on the OkHttp thread and read later on the UI thread in
                            // onClick().
                            p_m = userPermission.getString("p_m");
                            adminPermission = userPermission.getString("a_m");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getMessage() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        //查询企业审批信息
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("applyUserId", userId);
            object.put("token", token);
            // Requests page 1 with up to 20 records; only whether the page is empty matters.
            object.put("page", "1");
            object.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().url("https://api.rmsearch.cn/into-eapply/enterpriseApproval")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        String code = object.getString("code");
                        if (code.equals("200")) {
                            JSONObject data = object.getJSONObject("data");
                            JSONArray records = data.getJSONArray("records");
                            JSONArray array = new JSONArray(records.toString());
                            // For example, 3 records send message 1 and show the badge, and 0
                            // records send message 2 and hide it. Non-"200" codes or parse errors
                            // send nothing, so the badge stays as it was.
                            if (array.length() > 0) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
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
        // Later resumes, such as returning from a screen opened in onClick(), refresh both
        // permissions and the badge.
        if (resumedOnce) {
            getPermission();
            if (Constant.employee.equals("W")) {
                getMessage();
            }
        } else {
            resumedOnce = true;
        }
    }
}
