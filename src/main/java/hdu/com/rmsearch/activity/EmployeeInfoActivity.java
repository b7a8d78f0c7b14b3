/*
 * Shows one enterprise employee's card and per-module permissions, and lets a viewer with the
 * right flags edit the card, open permission editing or remove the employee. main() reads the
 * viewer's token and user id from shared preferences, reads the target's ids and flags from the
 * launching Intent, decides which controls to show, then calls initData(). initData() and delete()
 * post JSON to the server through OkHttp, whose callbacks run off the UI thread. They therefore
 * store results in fields and send a message to handler, which shows a toast (what 1) or binds the
 * loaded fields to the views (what 2). onResume() reloads on every resume after the first, so
 * edits made in the screens launched here appear on return.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeInfoActivity extends BaseActivity{
    private CircleImageView headImg;
    /**
     * Filled by initData()'s response before it sends message 2. Read by handler case 2, and
     * passed on to the card editor; they stay null until the first successful load.
     */
    private String headUrl, userName,phone,depName,sex;
    private LoadingDialogUtil load;
    private LinearLayout ll_change,ll;
    /**
     * token and userId belong to the viewer and come from preferences, while tagertUserId is the
     * displayed employee. Comparing userId with tagertUserId is how every permission check below
     * detects a user viewing their own card. recordeId is the record key sent by both requests and
     * passed to both edit screens.
     */
    private String token, userId, recordeId, tagertUserId,dcPermissionFlag,a_m,p_m;
    private RelativeLayout ll_switch;
    /**
     * True while the permission section is expanded; ll_switch's click listener flips it on each
     * tap.
     */
    private boolean img = false;
    private Button changeBtn;
    private ImageView igSwitch,igSex,delete;
private TextView tv_person_name,tv_mobile,tv_department_name,tv_company_name;
    private String companyName;
    /**
     * Shared between the network callbacks and handler: a callback assigns it before sending
     * message 1, so the toast reads the newest text.
     */
    private String msg;

    /*产品模块权限*/
    private String proPowerLevel;
    /**
     * Each module keeps a String that initData() overwrites with the mapped display text, paired
     * with the TextView that handler case 2 fills from it.
     */
    private TextView proPowerView;

    /*客户权限*/
    private String customerPowerLevel;
    private TextView customerPowerView;

    /*企业与供应链*/
    private String companyPowerLevel;
    private TextView companyPowerView;

    /*订单管理*/
    private String orderPowerLevel;
    private TextView orderPowerView;

    /*人力资源*/
    private String personPowerLevel;
    private TextView personPowerView;

    /*财务信息*/
    private String financePowerLevel;
    private TextView financePowerView;

    /*仓库管理*/
    private String warehousePowerLevel;
    private TextView warehousePowerView;

    /*权限管理*/
    private String permissionPowerLevel;
    private TextView permissionPowerView;
    private TextView tv_msg;
    /**
     * False until the first onResume(), so that call does not repeat the load main() already
     * started.
     */
    private boolean resumed = false;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so handleMessage may touch views even though the callbacks that send to it run on
     * OkHttp threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // what == 1 shows the msg field (the server's "msg" text or a failure text),
                    // which the caller stores first.
                    ToastUtils.showShortToastCenter(EmployeeInfoActivity.this, EmployeeInfoActivity.this.msg);
                    break;
                case 2:
                    // An answer that arrives after the screen is gone binds nothing.
                    if (isDestroyed()) {
                        break;
                    }
                    Glide.with(EmployeeInfoActivity.this).load(headUrl).into(headImg);
                    tv_person_name.setText(userName);
                    tv_mobile.setText(phone);
                    // sex comes from optString, so a missing value is an empty string and matches
                    // neither branch, leaving the icon unchanged.
                    if(sex.equals("男")){
                        igSex.setBackground(getResources().getDrawable(R.mipmap.man));
                    }else if(sex.equals("女")){
                        igSex.setBackground(getResources().getDrawable(R.mipmap.woman));
                    }
                    tv_department_name.setText(depName);
                    tv_company_name.setText(companyName);
                    proPowerView.setText(proPowerLevel);
                    customerPowerView.setText(customerPowerLevel);
                    companyPowerView.setText(companyPowerLevel);
                    orderPowerView.setText(orderPowerLevel);
                    personPowerView.setText(personPowerLevel);
                    financePowerView.setText(financePowerLevel);
                    warehousePowerView.setText(warehousePowerLevel);
                    permissionPowerView.setText(permissionPowerLevel);
                    break;

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.employeeinfo_activity;
    }

    @Override
    protected void main() {

        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("员工信息");

        // Default "" for both keys means a missing login yields empty strings, not null, so the
        // equals calls below do not throw on them.
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        Intent i = getIntent();
        recordeId= i.getStringExtra("recordeId");
        tagertUserId = i.getStringExtra("userId");
        dcPermissionFlag = i.getStringExtra("dcPermissionFlag");
        a_m = i.getStringExtra("a_m");
        p_m = i.getStringExtra("p_m");
        load = new LoadingDialogUtil(this);
        delete = findViewById(R.id.delete);
        // The launching Intent must carry "type" and "dcPermissionFlag"; equals is called on them
        // directly, so an absent extra throws a NullPointerException here or at the flag check.
        if(i.getStringExtra("type").equals("single")){
            delete.setVisibility(View.VISIBLE);
        }
        headImg=findViewById(R.id.person_img);
        tv_person_name=findViewById(R.id.tv_person_name);
        igSex=findViewById(R.id.sex);
        tv_mobile=findViewById(R.id.tv_mobile);
        tv_department_name=findViewById(R.id.tv_department_name);

        proPowerView = findViewById(R.id.tv_pro_power);
        customerPowerView = findViewById(R.id.tv_customer_power);
        companyPowerView = findViewById(R.id.tv_company_power);
        orderPowerView = findViewById(R.id.tv_order_power);
        personPowerView = findViewById(R.id.tv_person_power);
        financePowerView = findViewById(R.id.tv_finance_power);
        warehousePowerView = findViewById(R.id.tv_warehouse_power);
        permissionPowerView = findViewById(R.id.tv_permission_power);

        tv_msg = findViewById(R.id.msg);
        ll = findViewById(R.id.ll_permission);

        igSwitch = findViewById(R.id.iv_change);

        ll_change = findViewById(R.id.ll_change);

        changeBtn = findViewById(R.id.changeBtn);
        tv_company_name=findViewById(R.id.tv_company_name);

        ll_switch = findViewById(R.id.ll_switch);
        System.out.println("d==="+dcPermissionFlag);
        // When the flag is "Y", only a viewer looking at their own card gets the edit row.
        // Otherwise the row shows when Constant.employee is "W" or for one's own card. Example:
        // flag "N", employee "R", viewing someone else gives GONE.
        if(dcPermissionFlag.equals("Y")){
            if(userId.equals(tagertUserId)){
                ll_change.setVisibility(View.VISIBLE);
            }else{
                ll_change.setVisibility(View.GONE);
            }
        }else{
            if(Constant.employee.equals("W")||userId.equals(tagertUserId)){
                ll_change.setVisibility(View.VISIBLE);
            }else {
                ll_change.setVisibility(View.GONE);
            }
        }
        // Toggles the permission section. Expanding shows the list when the a_m extra is "R" or
        // "W" or the card is the viewer's own, and otherwise shows tv_msg instead. Example: a_m
        // "D" on another user's card shows only tv_msg. The edit button also needs flag "N" and
        // a_m "W". Collapsing hides list, message and button alike.
        ll_switch.setOnClickListener(v -> {
            if(!img){

                System.out.println("am===="+a_m);
                // Uses the a_m passed in the Intent, not permissionPowerLevel loaded from the
                // server.
                if(a_m.equals("R")||a_m.equals("W")||userId.equals(tagertUserId)){
                    ll.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    if(dcPermissionFlag.equals("N") && a_m.equals("W")){
                        changeBtn.setVisibility(View.VISIBLE);
                    }
                }else{
                    ll.setVisibility(View.GONE);
                    tv_msg.setVisibility(View.VISIBLE);
                }


                igSwitch.setImageResource(R.mipmap.down_icon3);
                img =true;

            }else {
                ll.setVisibility(View.GONE);
                tv_msg.setVisibility(View.GONE);
                igSwitch.setImageResource(R.mipmap.up_icon);
                changeBtn.setVisibility(View.GONE);
                img =false;
            }

        });

        // Opens the permission editor for this record; when the user returns, onResume() reloads
        // so new levels show.
        changeBtn.setOnClickListener(v->{
            Intent intent = new Intent(EmployeeInfoActivity.this,ChangeEmployeePermissionActivity.class);
            intent.putExtra("type","single");
            intent.putExtra("recordeId",recordeId);
            startActivity(intent);
        });

        ll_change.setOnClickListener(v -> {
            // Repeats the visibility rule at click time. With flag "Y" and another user's card,
            // the toast refuses; otherwise the current name, phone, sex and department go to the
            // card editor.
            if(Constant.employee.equals("W")||userId.equals(tagertUserId)){
                if(dcPermissionFlag.equals("Y") && !userId.equals(tagertUserId)){
                    ToastUtils.showShortToastCenter(EmployeeInfoActivity.this,"无权修改企业所有者信息！");
                }else {
                    Intent intent = new Intent(EmployeeInfoActivity.this, ChangeWorkCardActivity.class);
                    intent.putExtra("ecardName", userName);
                    intent.putExtra("phone", phone);
                    intent.putExtra("sex",sex);
                    intent.putExtra("depName", depName);
                    intent.putExtra("recordeId", recordeId);
                    startActivity(intent);
                }

            }else {
                ToastUtils.showShortToastCenter(EmployeeInfoActivity.this,"暂无权限，请联系管理员");
            }

        });

        // Combined with the "single" check above, delete shows only when type is "single",
        // Constant.employee is "W", the flag is not "Y" and the card is someone else's. Example:
        // the viewer's own card always hides it.
        if(!Constant.employee.equals("W") || (dcPermissionFlag.equals("Y")) || userId.equals(tagertUserId)){
            delete.setVisibility(View.GONE);
        }
        delete.setOnClickListener(v-> {

            my_dialog();

        });

        initData();
    }

    /**
     * Builds a custom confirm dialog from add_dialog. It is not cancelable, so only its two
     * buttons close it, and only confirm calls delete().
     */
    public void my_dialog() {
        final View dialogView = LayoutInflater.from(EmployeeInfoActivity.this).inflate(R.layout.add_dialog, null);
        TextView message = dialogView.findViewById(R.id.message);
        message.setText("确定删除该员工？");
        AlertDialog dialog = new AlertDialog.Builder(EmployeeInfoActivity.this).setView(dialogView).setCancelable(false).create();
        dialogView.findViewById(R.id.confirm).setOnClickListener((v) -> {
            delete();
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener((v) -> {


            dialog.dismiss();
        });
        // getWindow() is used after create(); the gravity is set after show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);//设置居中

    }

    /**
     * Posts the viewer's userId, token and the recordeId to the removal endpoint, showing the
     * loading dialog until the callback returns.
     */
    private void delete() {

        load.show();
        MediaType MEDIA_TYPE_MARKDOWN
                = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();


        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("recordeId", recordeId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("22222222" + json);
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, json.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/enterprise-user/removeEnterpriseUser")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        //使用client去请求
        HTTPSUtils httpsUtils = new HTTPSUtils(EmployeeInfoActivity.this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                load.dismiss();
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // body().string() reads the body once; res is the only copy parsed below.
                String res = response.body().string();
                load.dismiss();
                System.out.println("TAG" + res);


                JSONObject jo = null;
                try {
                    jo = new JSONObject(res);
                    // For any 2xx reply the server's msg is toasted whatever its code, but the
                    // screen closes only when code is "200". A non-2xx reply or unparsable JSON
                    // shows nothing beyond dismissing the loader.
                    if (response.isSuccessful()) {
                        msg = jo.getString("msg");
                        handler.sendEmptyMessage(1);
                        if (jo.getString("code").equals("200")) {
                            finish();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Fetches the employee's details and rebinds the screen; called from main() and again from
     * each later onResume().
     */
    public void initData() {
        load.show();
        // These locals shadow the fields of the same name and are re-read from preferences on each
        // call; the request uses them, not the fields.
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");

        MediaType MEDIA_TYPE_MARKDOWN
                = MediaType.parse("application/json; charset=utf-8");


        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("recordeId", recordeId);

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        System.out.println("22222222" + json);
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, json.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/enterprise-user/enterpriseUserListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        //使用client去请求
        HTTPSUtils httpsUtils = new HTTPSUtils(EmployeeInfoActivity.this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                load.dismiss();
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String res = response.body().string();
                load.dismiss();
                System.out.println("TAG" + res);


                JSONObject jo = null;
                try {
                    jo = new JSONObject(res);
                    // Only a 2xx reply is examined. Code "200" loads and binds; any other code
                    // toasts the server's msg.
                    if (response.isSuccessful()) {
                        if(jo.getString("code").equals("200")){
                            // optString yields "" for a missing key, so these fields are never
                            // null after a successful load.
                            headUrl = jo.getJSONObject("data").optString("userAvatarUrl");
                            sex = jo.getJSONObject("data").optString("sex");
                            userName = jo.getJSONObject("data").optString("ecardName");
                            phone = jo.getJSONObject("data").optString("ecardPhone");
                            depName = jo.getJSONObject("data").optString("ecardNote");
                            companyName = jo.getJSONObject("data").optString("enterpriseName");

                            // getJSONObject throws JSONException when userPermission is missing.
                            // The catch below then skips message 2, leaving the views as they were
                            // with the loader already dismissed.
                            JSONObject pro = jo.getJSONObject("data").getJSONObject("userPermission");

                            /*产品权限*/
                            proPowerLevel = pro.getString("p_l");
                            if(proPowerLevel.equals("R")){
                                proPowerLevel = "仅可查看";
                            }else if(proPowerLevel.equals("W")){
                                proPowerLevel = "查看/编辑";
                            }else if(proPowerLevel.equals("D")){
                                proPowerLevel = "不可见";
                            }

                            /*客户权限*/
                            if(!pro.isNull("c_m")){
                                customerPowerLevel = pro.getString("c_m");
                                if(customerPowerLevel.equals("R")){
                                    customerPowerLevel = "仅可查看";
                                }else if(customerPowerLevel.equals("W")){
                                    customerPowerLevel = "查看/编辑";
                                }else if(customerPowerLevel.equals("D")){
                                    customerPowerLevel = "不可见";
                                }
                            }

                            /*企业与供应链*/
                            if(!pro.isNull("e_i")){
                                companyPowerLevel = pro.getString("e_i");
                                // "R", "W" and "D" are mapped for this module, so any other code
                                // appears as the raw letter.
                                if(companyPowerLevel.equals("R")){
                                    companyPowerLevel = "仅可查看";
                                }else if(companyPowerLevel.equals("W")){
                                    companyPowerLevel = "查看/编辑";
                                }else if(companyPowerLevel.equals("D")){
                                    companyPowerLevel = "不可见";
                                }
                            }

                            /*订单管理*/
                            if(!pro.isNull("o_m")){
                                // Re-walks data.userPermission to the same object held in pro.
                                orderPowerLevel = jo.getJSONObject("data").getJSONObject("userPermission").getString("o_m");
                                if(orderPowerLevel.equals("R")){
                                    orderPowerLevel = "仅可查看";
                                }else if(orderPowerLevel.equals("W")){
                                    orderPowerLevel = "查看/编辑";
                                }else if(orderPowerLevel.equals("D")){
                                    orderPowerLevel = "不可见";
                                }
                            }

                            /*人力资源*/
                            if(!pro.isNull("p_m")){
                                personPowerLevel = jo.getJSONObject("data").getJSONObject("userPermission").getString("p_m");
                                if(personPowerLevel.equals("R")){
                                    personPowerLevel = "仅可查看";
                                }else if(personPowerLevel.equals("W")){
                                    personPowerLevel = "查看/编辑";
                                }else if(personPowerLevel.equals("D")){
                                    personPowerLevel = "不可见";
                                }
                            }

                            /*财务信息*/
                            if(!pro.isNull("f_s")){
                                financePowerLevel = jo.getJSONObject("data").getJSONObject("userPermission").getString("f_s");
                                if(financePowerLevel.equals("R")){
                                    financePowerLevel = "仅可查看";
                                }else if(financePowerLevel.equals("W")){
                                    financePowerLevel = "查看/编辑";
                                }else if(financePowerLevel.equals("D")){
                                    financePowerLevel = "不可见";
                                }
                            }

                            /*仓库管理*/
                            if(!pro.isNull("i_m")){
                                warehousePowerLevel = jo.getJSONObject("data").getJSONObject("userPermission").getString("i_m");
                                if(warehousePowerLevel.equals("R")){
                                    warehousePowerLevel = "仅可查看";
                                }else if(warehousePowerLevel.equals("W")){
                                    warehousePowerLevel = "查看/编辑";
                                }else if(warehousePowerLevel.equals("D")){
                                    warehousePowerLevel = "不可见";
                                }
                            }

                            /*权限管理*/
                            if(!pro.isNull("a_m")){
                                permissionPowerLevel = jo.getJSONObject("data").getJSONObject("userPermission").getString("a_m");
                                if(permissionPowerLevel.equals("R")){
                                    permissionPowerLevel = "仅可查看";
                                }else if(permissionPowerLevel.equals("W")){
                                    permissionPowerLevel = "查看/编辑";
                                }else if(permissionPowerLevel.equals("D")){
                                    permissionPowerLevel = "不可见";
                                }
                            }


                            // Sent only after every field is assigned, so handler case 2 never
                            // binds a half-filled set.
                            handler.sendEmptyMessage(2);
                        }else {
                            msg = jo.getString("msg");
                            handler.sendEmptyMessage(1);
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
        // Each resume after the first, such as returning from the card or permission editor,
        // reloads so edits made there appear.
        if(resumed){
            initData();
        }else{
            resumed=true;
        }
    }
}
