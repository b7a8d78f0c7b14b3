/*
 * Shows one customer's details fetched from a server and lets the user dial the stored numbers,
 * copy the address or open an edit screen. main() binds the views, sets their visibility from
 * Constant.customer and the customerType extra, then calls initData(). initData() posts userId,
 * token and customerId as JSON, and the OkHttp callback parses the reply into fields without
 * touching any view. The callback then sends a message to the Handler, which runs on the main
 * thread, dismisses the loading dialog and writes the fields into the views. onResume skips its
 * first call and refetches on later ones, so returning from the edit screen shows fresh data.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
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

public class CustomerInfoActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "-------------CustomerInfoActivity---------------";

    /**
     * contacts, mobile and reserve_phone start as "" so the click handlers and handler case 2 can
     * call equals on them before, or without, a server value. customerPhone has no default, which
     * is why call1 also checks it for null.
     */
    private String customerId, customerType,customerName,contacts="",customerPhone,mobile="",reserve_phone="",city,detailAddress,lastModifyDate;
    private TextView tv_customerName,tv_contacts,tv_customerPhone,tv_mobile,tv_address,tv_reserve_phone;
    private String userId,token,msg;
    private LoadingDialogUtil load;
    /**
     * Stays false until the first onResume, so the resume that directly follows main() does not
     * send a second request.
     */
    private boolean is=false;
    private ImageView change,imgType,call1,call2,call3;
    private View v1,v_mobile;
    private LinearLayout ll_contacts,ll_copy;
    private RelativeLayout rl_mobile;
    public static CustomerInfoActivity sInstance;//定义一个静态变量

    @Override
    protected int getLayoutId() {
        return R.layout.customer_info_activity;
    }

    @Override
    protected void main() {
        super.main();
        //设置沉浸式状态栏
        SetTitleBarUtils.setTransparentStatusBar(this);

        setTitle("客户信息");
        // Static reference to the live screen; onDestroy clears it only if it still points at this
        // instance.
        sInstance=this;
        load = new LoadingDialogUtil(this);
        load.show();

        Intent intent = getIntent();
        customerId = intent.getStringExtra("customerId");
        customerType = intent.getStringExtra("customerType");

        ll_contacts=(LinearLayout)findViewById(R.id.ll_contacts);
        ll_copy=(LinearLayout)findViewById(R.id.ll_copy);
        rl_mobile=(RelativeLayout)findViewById(R.id.rl_mobile);
        v_mobile=findViewById(R.id.v_mobile);
        call1=(ImageView) findViewById(R.id.call1);
        call2=(ImageView) findViewById(R.id.call2);
        call3=(ImageView) findViewById(R.id.call3);

        tv_customerName=(TextView) findViewById(R.id.tv_customerName);
        tv_contacts=(TextView) findViewById(R.id.tv_contacts);
        tv_customerPhone=(TextView) findViewById(R.id.tv_contactsPhone);
        tv_address=(TextView) findViewById(R.id.tv_address);
        tv_mobile=(TextView) findViewById(R.id.tv_mobilePhone);
        tv_reserve_phone=(TextView) findViewById(R.id.tv_reserve_phone);
        v1=findViewById(R.id.v1);

        change=(ImageView)findViewById(R.id.edit);

        // The edit icon shows only when Constant.customer equals "W"; any other value hides it.
        if (Constant.customer.equals("W")){
            change.setVisibility(View.VISIBLE);
        }else {
            change.setVisibility(View.GONE);
        }

        imgType = (ImageView) findViewById(R.id.ig_logo);
        // customerType must be present in the launching intent, because equals is called on it
        // here. Any value other than "企业" hides the contact row and the mobile row, but the
        // reserve phone row stays visible.
        if (customerType.equals("企业")){
            imgType.setImageResource(R.mipmap.qiye);
            ll_contacts.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);
        }else {
            imgType.setImageResource(R.mipmap.geren);
            ll_contacts.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            v_mobile.setVisibility(View.GONE);
            rl_mobile.setVisibility(View.GONE);
        }

        initData();

        change.setOnClickListener(this);
        ll_copy.setOnClickListener(this);

        call1.setOnClickListener(this);
        call2.setOnClickListener(this);
        call3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit:
                Intent intent=new Intent(CustomerInfoActivity.this,UpdateCustomerInfoActivity.class);
                intent.putExtra("customerId",customerId);
                intent.putExtra("customerType",customerType);
                startActivity(intent);
                break;
            case R.id.ll_copy:
                // A new CopyButtonLibrary is built over the address view on each click; the view
                // holds "city detailAddress" as set by handler case 2.
                CopyButtonLibrary cb_address = new CopyButtonLibrary(getApplicationContext(), tv_address);
                cb_address.init();
                break;
            case R.id.call1:
                // customerPhone stays null until a successful response fills it, so null and ""
                // both produce the toast instead of the dialer.
                if (customerPhone == null || customerPhone.equals("")){
                    ToastUtils.showShortToastCenter(this,"号码不能为空！");
                }else {
                    //用intent启动拨打电话
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerPhone)));
                }
                break;
            case R.id.call2:
                // mobile keeps its "" default when the server sends no contactPhone1, so only the
                // empty check is needed here.
                if (mobile.equals("")){
                    ToastUtils.showShortToastCenter(this,"号码不能为空！");
                }else {
                    //用intent启动拨打电话
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
                }
                break;
            case R.id.call3:
                if (reserve_phone.equals("")){
                    ToastUtils.showShortToastCenter(this,"号码不能为空！");
                }else {
                    //用intent启动拨打电话
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + reserve_phone)));
                }
                break;
        }
    }

    /**
     * Called from main() and again from every onResume after the first; each call builds a new
     * request from the current token, userId and customerId.
     */
    public void initData(){
        //  获取sp 用户Token和用户Id
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token","").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId","").toString();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("lastModifyUserId",userId);
            dataJson.put("token",token);
            dataJson.put("customerId",customerId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The handler dismisses this dialog in every case.
        load.show();
        RequestBody body = RequestBody.create(JSON, dataJson.toString());

        // The token travels both in the JSON body and in the "token" header, where it is joined
        // directly to "Bearer".
        Request request = new Request.Builder()
                .url("https://api.customer-portal.example/enterprise-customer/enterpriseCustomerDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread,
        // so neither callback may touch views and both hand off to the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败调用的方法
                System.out.println("--------------"+"onFailure"+"--------------"+e.toString());
                // msg is shared with the handler, so it is set before message 1 is sent and case 1
                // toasts it.
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功调用的方法
                String responseData = response.body().string();
                System.out.println(TAG+responseData);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseData);
                    // The body is parsed before the status check. A non-2xx status sends
                    // message 1; a non-JSON body ends in the JSONException catch, which sends 1.
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg").toString();//请求结果信息
                        // Code "200" fills the fields and sends 2, "273" sends 3 (toast msg, then
                        // close), and any other code sends 1 with the server's msg.
                        if (jsonObject.getString("code").equals("200")) {
                            customerName=jsonObject.getJSONObject("data").getString("customerName");//获取客户名称
                            customerPhone=jsonObject.getJSONObject("data").getString("customerPhone");//获取联系电话
                            // contact, contactPhone1 and contactPhone2 are read only when present
                            // and non-null; otherwise the fields keep their previous values. On a
                            // first load with "contact": null, contacts stays "" and case 2 shows
                            // 未设置.
                            if (!jsonObject.optJSONObject("data").isNull("contact")){
                                contacts=jsonObject.getJSONObject("data").getString("contact");//获取联系人
                            }
                            if (!jsonObject.optJSONObject("data").isNull("contactPhone1")){
                                mobile=jsonObject.getJSONObject("data").getString("contactPhone1");//获取移动电话
                            }
                            if (!jsonObject.optJSONObject("data").isNull("contactPhone2")){
                                reserve_phone=jsonObject.getJSONObject("data").getString("contactPhone2");//获取备用电话
                            }
                            // getString throws if these keys are missing, which ends in the
                            // catch and sends message 1.
                            city=jsonObject.getJSONObject("data").getString("customerCity");//所在城市
                            detailAddress=jsonObject.getJSONObject("data").getString("customerAddress");//详细地址
                            lastModifyDate=jsonObject.getJSONObject("data").getString("lastModifyDate");//最后编辑时间

                            //操作主线程Ui
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("273")) {
                            //操作主线程Ui
                            handler.sendEmptyMessage(3);
                        } else {
                            //操作主线程Ui
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // Reached when the body parsed as JSON but the HTTP status was not 2xx;
                        // the server's msg is replaced by a generic text.
                        msg = "请求失败，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 1 shows msg (the server's or a failure text), 2 fills the views, 3 shows msg and closes the
     * screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 relies on the fields written by the callback before it sent the message;
            // every case dismisses the loading dialog first.
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(CustomerInfoActivity.this, CustomerInfoActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    // tv_contacts is set here and then overwritten by the branch below.
                    tv_customerName.setText(customerName);
                    tv_contacts.setText(contacts);
                    tv_customerPhone.setText(customerPhone);
                    // City and detail address are joined by one space, and this combined text is
                    // what ll_copy copies.
                    tv_address.setText(city + " " + detailAddress);
                    // An empty value or the literal text "null" counts as unset and shows 未设置.
                    if (contacts.equals("")|| contacts.equals("null") || contacts==null){
                        tv_contacts.setText("未设置");
                    } else {
                        tv_contacts.setText(contacts);
                    }

                    // The call2 button follows the value: if mobile is "" or "null" it is hidden,
                    // otherwise it is shown. Its visibility is therefore set again on every
                    // reload.
                    if (mobile.equals("")|| mobile.equals("null") || mobile==null){
                        tv_mobile.setText("未设置");
                        call2.setVisibility(View.GONE);
                    } else {
                        tv_mobile.setText(mobile);
                        call2.setVisibility(View.VISIBLE);
                    }

                    // Same rule as the mobile row, here applied to call3 and the reserve phone.
                    if (reserve_phone.equals("")|| reserve_phone.equals("null") || reserve_phone==null){
                        tv_reserve_phone.setText("未设置");
                        call3.setVisibility(View.GONE);
                    } else {
                        tv_reserve_phone.setText(reserve_phone);
                        call3.setVisibility(View.VISIBLE);
                    }
                    break;
                // Like cases 1 and 2, this case dismisses the dialog, here before finish().
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(CustomerInfoActivity.this, CustomerInfoActivity.this.msg);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag. Later resumes, such as coming back from
        // UpdateCustomerInfoActivity, call initData again, which shows the dialog and refetches
        // the details.
        if (is){
            initData();
        }else {
            is=true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check leaves sInstance alone if a newer instance has already replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
    }

}
