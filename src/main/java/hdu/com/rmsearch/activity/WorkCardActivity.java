/*
 * Shows the signed-in user's work card. main() binds the views, wires the change row to open the
 * editing screen with the values last loaded, and starts the first load. initData posts the stored
 * user id and token as JSON and parses the reply on an OkHttp worker thread into String fields. It
 * then signals the Handler with what 1 (toast the text in msg) or what 2 (bind every field to its
 * view). Those fields are the shared state between the two threads, so each is written before the
 * message is sent. onResume reloads on every return except the first.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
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

/**
 * 工作牌
 */
public class WorkCardActivity extends BaseActivity {
    private TextView tv_person_name, tv_company_name, tv_department_name, tv_mobile;
    private LoadingDialogUtil load;
    /**
     * Rebuilt on each response that carries userPermission, holding some of the translated
     * permission labels keyed by their codes.
     */
    private JSONObject obj;
    /**
     * Written by the network callback and read by the Handler. The permission texts hold a
     * translated label, or the raw code when it is none of R, W or D. msg holds the toast text for
     * what 1.
     */
    private String headUrl, companyName, ecardName, phone, depName, sex,
            recordeId,
            proPowerText, customerPowerText, companyPowerText, orderPowerText, //商品、客户、公司、订单
            personPowerText, financePowerText, warehousePowerText, permissionPowerText,//人员、财务、仓库、权限
            msg;
    private CircleImageView headImg;
    private ImageView igSex;
    private LinearLayout ll_change;
    private TextView proPowerView, customerPowerView, companyPowerView, orderPowerView, personPowerView,
            financePowerView, warehousePowerView,permissionPowerView;
    /**
     * Stays false until the first onResume, which tells that resume (main() has already loaded)
     * apart from later returns to this screen.
     */
    private boolean is = false;

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("工作牌");
        load = new LoadingDialogUtil(this);
        headImg = findViewById(R.id.person_img);
        tv_company_name = findViewById(R.id.tv_company_name);
        tv_person_name = findViewById(R.id.tv_person_name);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_department_name = findViewById(R.id.tv_department_name);
        igSex = findViewById(R.id.sex);

        proPowerView = findViewById(R.id.tv_pro_power);
        customerPowerView = findViewById(R.id.tv_customer_power);
        companyPowerView = findViewById(R.id.tv_company_power);
        orderPowerView = findViewById(R.id.tv_order_power);
        personPowerView = findViewById(R.id.tv_person_power);
        financePowerView = findViewById(R.id.tv_finance_power);
        warehousePowerView = findViewById(R.id.tv_warehouse_power);
        permissionPowerView = findViewById(R.id.tv_permission_power);
        ll_change = findViewById(R.id.ll_change);
        // The extras are the values from the most recent successful load. Before the first answer
        // arrives they are still null, so the change screen then receives null extras.
        ll_change.setOnClickListener(view -> {
            Intent intent = new Intent(this, ChangeWorkCardActivity.class);
            intent.putExtra("ecardName", ecardName);
            intent.putExtra("phone", phone);
            intent.putExtra("sex", sex);
            intent.putExtra("depName", depName);
            intent.putExtra("recordeId",recordeId);
            startActivity(intent );
        });
        // This is the only load at start-up, because onResume skips its first call through the is
        // flag.
        initData();
    }

    //获取名片内容
    public void initData() {
        // Shown before the request. Both the failure and response callbacks dismiss it, so it
        // closes on either outcome.
        load.show();
        // Missing preference entries fall back to the given default and are sent unchanged.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is a JSON object with the two keys userId and token.
        RequestBody body = RequestBody.create(mediaType, object.toString());
        // The token travels both in the body and in a token header prefixed with "Bearer".
        Request request = new Request.Builder().url("https://api.cardservice.example/enterprise-user/userFindNameCard").post(body)
                .addHeader("token","Bearer" + token)
                .build();
        // enqueue returns at once and runs the callbacks on a worker thread. That is why every
        // view update is routed through handler instead of being made here.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                load.dismiss();
                // msg is assigned before the message is sent, so the Handler reads the new text
                // when it shows the toast.
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. It is parsed as JSON before the HTTP status is
                // checked, so an unparsable error body ends in the JSONException catch.
                String res = response.body().string();
                load.dismiss();
                System.out.println("TAG" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // A non-2xx status sends no message, so the loading dialog closes without a
                    // toast or any view update.
                    if (response.isSuccessful()) {
                        // The code is compared as a string. "200" fills the fields and sends what
                        // 2. Any other code shows the server's msg text through what 1.
                        if (object.getString("code").equals("200")) {
                            // getString throws JSONException when a key is missing. That skips
                            // message 2 entirely and leaves the views as they were.
                            headUrl = object.getJSONObject("data").getString("userAvatarUrl");
                            companyName = object.getJSONObject("data").getString("enterpriseName");
                            ecardName = object.getJSONObject("data").getString("ecardName");
                            phone = object.getJSONObject("data").getString("ecardPhone");
                            depName = object.getJSONObject("data").getString("ecardNote");
                            sex = object.getJSONObject("data").getString("sex");
                            recordeId=object.getJSONObject("data").getString("recordeId");
                            //权限
                            if(!object.getJSONObject("data").isNull("userPermission")){
                                JSONObject power=object.getJSONObject("data").getJSONObject("userPermission");
                                obj=new JSONObject();
                                // Each permission code is mapped the same way: R becomes "仅可查看"
                                // (view only), W becomes "查看/编辑" (view/edit), and D becomes "不可见"
                                // (hidden). Any other value passes through unchanged. For example,
                                // p_l "W" ends up as "查看/编辑", which is also stored in obj.
                                if(!power.isNull("p_l")){
                                    proPowerText=power.getString("p_l");
                                    if(proPowerText.equals("R")){
                                        proPowerText="仅可查看";
                                    }else if(proPowerText.equals("W")){
                                        proPowerText="查看/编辑";
                                    }else if(proPowerText.equals("D")){
                                        proPowerText="不可见";
                                    }
                                    obj.put("p_l",proPowerText);

                                }
                                // A customer code that is absent or null leaves customerPowerText
                                // at its earlier value, as with every other key.
                                if(!power.isNull("c_m")){
                                    customerPowerText=power.getString("c_m");
                                    if(customerPowerText.equals("R")){
                                        customerPowerText="仅可查看";
                                    }else if(customerPowerText.equals("W")){
                                        customerPowerText="查看/编辑";
                                    }else if(customerPowerText.equals("D")){
                                        customerPowerText="不可见";
                                    }

                                }
                                if(!power.isNull("e_i")){
                                    companyPowerText=power.getString("e_i");
                                    if(companyPowerText.equals("R")){
                                        companyPowerText="仅可查看";
                                    }else if(companyPowerText.equals("W")){
                                        companyPowerText="查看/编辑";
                                    }else if(companyPowerText.equals("D")){
                                        companyPowerText="不可见";
                                    }
                                }
                                if(!power.isNull("o_m")){
                                    // Reading through the full path yields the same object as
                                    // power, so the result matches power.getString("o_m").
                                    orderPowerText=object.getJSONObject("data").getJSONObject("userPermission").getString("o_m");
                                    if(orderPowerText.equals("R")){
                                        orderPowerText="仅可查看";
                                    }else if(orderPowerText.equals("W")){
                                        orderPowerText="查看/编辑";
                                    }else if(orderPowerText.equals("D")){
                                        orderPowerText="不可见";
                                    }
                                }
                                if(!power.isNull("p_m")){
                                    personPowerText=object.getJSONObject("data").getJSONObject("userPermission").getString("p_m");
                                    if(personPowerText.equals("R")){
                                        personPowerText="仅可查看";
                                    }else if(personPowerText.equals("W")){
                                        personPowerText="查看/编辑";
                                    }else if(personPowerText.equals("D")){
                                        personPowerText="不可见";
                                    }
                                }
                                if(!power.isNull("f_s")){
                                    financePowerText=object.getJSONObject("data").getJSONObject("userPermission").getString("f_s");
                                    if(financePowerText.equals("R")){
                                        financePowerText="仅可查看";
                                    }else if(financePowerText.equals("W")){
                                        financePowerText="查看/编辑";
                                    }else if(financePowerText.equals("D")){
                                        financePowerText="不可见";
                                    }
                                    // Apart from p_l, this is the only translated label copied
                                    // into obj.
                                    obj.put("f_s",financePowerText);
                                }
                                if(!power.isNull("i_m")){
                                    warehousePowerText=object.getJSONObject("data").getJSONObject("userPermission").getString("i_m");
                                    if(warehousePowerText.equals("R")){
                                        warehousePowerText="仅可查看";
                                    }else if(warehousePowerText.equals("W")){
                                        warehousePowerText="查看/编辑";
                                    }else if(warehousePowerText.equals("D")){
                                        warehousePowerText="不可见";
                                    }
                                }
                                if(!power.isNull("a_m")){
                                    permissionPowerText=object.getJSONObject("data").getJSONObject("userPermission").getString("a_m");
                                    if(permissionPowerText.equals("R")){
                                        permissionPowerText="仅可查看";
                                    }else if(permissionPowerText.equals("W")){
                                        permissionPowerText="查看/编辑";
                                    }else if(permissionPowerText.equals("D")){
                                        permissionPowerText="不可见";
                                    }
                                }

                            }
                            // Sent only after every field above is assigned, so the Handler binds
                            // a complete set of values from this response.
                            handler.sendEmptyMessage(2);
                        } else {
                            // getString("msg") throws when the key is missing, which ends in the
                            // catch and shows no toast.
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged. The dialog is already dismissed, and no
                    // message reaches the Handler.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The qualified name is needed because the Message parameter msg shadows the
                    // String field.
                    ToastUtils.showShortToastCenter(WorkCardActivity.this, WorkCardActivity.this.msg);
                    break;
                case 2:
                    // An answer that arrives after the screen is gone binds nothing.
                    if (isDestroyed()) {
                        break;
                    }
                    // Glide fetches the avatar asynchronously into the circular view, so this text
                    // binding does not wait for the image.
                    Glide.with(WorkCardActivity.this).load(headUrl).into(headImg);
                    tv_company_name.setText(companyName);
                    tv_person_name.setText(ecardName);
                    tv_mobile.setText(phone);
                    tv_department_name.setText(depName);
                    // The value must be exactly one of these two characters. Any other value
                    // leaves the icon's current background untouched.
                    if (sex.equals("男")) {
                        igSex.setBackground(getResources().getDrawable(R.mipmap.man));
                    } else if (sex.equals("女")) {
                        igSex.setBackground(getResources().getDrawable(R.mipmap.woman));
                    }
                    // A permission whose code never arrived is still null here, so setText shows
                    // empty text for it.
                    proPowerView.setText(proPowerText);
                    customerPowerView.setText(customerPowerText);
                    companyPowerView.setText(companyPowerText);
                    orderPowerView.setText(orderPowerText);
                    personPowerView.setText(personPowerText);
                    financePowerView.setText(financePowerText);
                    warehousePowerView.setText(warehousePowerText);
                    permissionPowerView.setText(permissionPowerText);
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows main(), which has already fetched the card. Later resumes, such
        // as returning from ChangeWorkCardActivity, fetch again so that saved edits appear.
        if (is) {
            initData();
        } else {
            is = true;
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in main(); otherwise findViewById returns
        // null and the later calls on those views fail.
        return R.layout.workcard_activity;
    }
}
