package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:企业端详情展示页面
 *
 */
public class ApprovalDetailsActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "--------ApprovalDetailsActivity------------";
    /**
     * Filled by the detail response on the OkHttp thread and read on the main thread only after
     * message 2. type and msgType are set by onClick before the confirm dialog opens.
     */
    private String date, phone, userName, targetUserName, handleFlag, result, headUrl, applyId, applyType, type, url, msgType,msg;
    private CircleImageView civ;
    private TextView time, tv_date, tv_content, tv_phone;
    private Button agree, refuse, disApproval;
    private LoadingDialogUtil load;
    private LinearLayout ll, ll_bg;
    private ImageView img_type;



    @Override
    protected int getLayoutId() {
        return R.layout.approvaldetail_activity;
    }


    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("审批信息详情");
        Intent i = getIntent();
        applyId = i.getStringExtra("applyId");
        applyType = i.getStringExtra("applyType");
        load = new LoadingDialogUtil(this);
        load.show();
        civ = findViewById(R.id.img_user);
        time = findViewById(R.id.time);
        tv_date = findViewById(R.id.tv_date);
        tv_content = findViewById(R.id.tv_content);
        tv_phone = findViewById(R.id.tv_contactsPhone);
        ll = findViewById(R.id.ll);
        ll_bg = findViewById(R.id.ll_bg);
        agree = findViewById(R.id.agree);
        refuse = findViewById(R.id.refuse);
        disApproval = findViewById(R.id.disApproval);
        img_type = findViewById(R.id.img_type);
        // applyType comes from the launching Intent and is dereferenced here, so the caller must
        // supply it. "I" gets the invitation label and yellow styling right away, before details
        // load; every other value gets the application label.
        if (applyType.equals("I")) {
            time.setText("邀请时间：");
            tv_date.setTextColor(getResources().getColor(R.color.yellow1));
            time.setTextColor(getResources().getColor(R.color.yellow1));
            ll_bg.setBackground(getResources().getDrawable(R.drawable.yellow_bg_10dp));
        } else {
            time.setText("申请时间：");
        }
        agree.setOnClickListener(this);
        refuse.setOnClickListener(this);
        disApproval.setOnClickListener(this);

        // The views, listeners and loading dialog must exist before this call, because the
        // response handler writes into them.
        initData();
    }


    @Override
    public void onClick(View v) {
        // type picks the endpoint in postData; msgType is the dialog text. For agree and refuse,
        // any applyType other than "J" is treated as a quit request.
        switch (v.getId()) {
            case R.id.agree:
                type = "agree";
                if (applyType.equals("J")){
                    msgType = "同意加入";
                }else {
                    msgType = "同意退出";
                }
                my_dialog();
                break;
            case R.id.refuse:
                type = "refuse";
                if (applyType.equals("J")){
                    msgType = "拒绝加入";
                }else {
                    msgType = "拒绝退出";
                }
                my_dialog();
                break;
            // Relies on msgType having been set by handler message 2. That is the only place
            // disApproval is made visible, so it can't be clicked before details arrive.
            case R.id.disApproval:
                type = "disApproval";
                my_dialog();
                break;
        }
    }

    /**
     * Network callbacks run off the main thread and hand results over here. what=1 toasts the msg
     * field; what=2 binds the loaded details.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(ApprovalDetailsActivity.this,ApprovalDetailsActivity.this.msg);
                    break;
                case 2:
                    Glide.with(ApprovalDetailsActivity.this).load(headUrl).into(civ);
                    tv_date.setText(date);
                    tv_phone.setText("联系电话：" + phone);

                    // There are four layouts. "I" with handleFlag "W" is a pending invitation that
                    // can be revoked. "I" with any other flag is a refused invitation whose record
                    // can be cleared. "J" is a join request, and anything else is a quit request.
                    // Only "J" and quit requests show the agree/refuse row ll.
                    if (applyType.equals("I")) {
                        // postData chooses the endpoint by testing handleFlag for "S", not "W".
                        // Keep both checks in step if the flag values change.
                        if (handleFlag.equals("W")) {
                            tv_content.setText(userName + "邀请 " + targetUserName + " 加入");
                            time.setText("邀请时间：");
                            img_type.setBackground(getResources().getDrawable(R.mipmap.invite));
                            tv_date.setTextColor(getResources().getColor(R.color.yellow1));
                            time.setTextColor(getResources().getColor(R.color.yellow1));
                            ll_bg.setBackground(getResources().getDrawable(R.drawable.yellow_bg_10dp));
                            msgType = "确定撤回邀请？";
                            disApproval.setText("撤回邀请");
                        } else {
                            tv_content.setText(targetUserName + " 拒绝加入");
                            time.setText("邀请时间：");
                            img_type.setBackground(getResources().getDrawable(R.mipmap.refuse_join));
                            tv_date.setTextColor(getResources().getColor(R.color.red));
                            time.setTextColor(getResources().getColor(R.color.red));
                            ll_bg.setBackground(getResources().getDrawable(R.drawable.red_bg_10dp));
                            msgType = "确定删除该条信息？";
                            disApproval.setText("清除信息");
                        }
                        disApproval.setVisibility(View.VISIBLE);
                    } else if (applyType.equals("J")) {
                        tv_content.setText(userName + " 申请加入");
                        time.setText("申请时间：");
                        img_type.setBackground(getResources().getDrawable(R.mipmap.apply_join));
                        tv_date.setTextColor(getResources().getColor(R.color.yellow1));
                        time.setTextColor(getResources().getColor(R.color.yellow1));
                        ll_bg.setBackground(getResources().getDrawable(R.drawable.yellow_bg_10dp));
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        tv_content.setText(userName + " 申请退出");
                        time.setText("申请时间：");
                        img_type.setBackground(getResources().getDrawable(R.mipmap.apply_quit));
                        tv_date.setTextColor(getResources().getColor(R.color.red));
                        time.setTextColor(getResources().getColor(R.color.red));
                        ll_bg.setBackground(getResources().getDrawable(R.drawable.red_bg_10dp));
                        ll.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Confirmation dialog for the action chosen in onClick. It is not cancelable, so only the
     * confirm or cancel buttons close it.
     */
    public void my_dialog() {
        View contentView = LayoutInflater.
                from(this).
                inflate(R.layout.dialog, null);
        final TextView t = contentView.findViewById(R.id.message);
        t.setText(msgType);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(contentView);
        b.setCancelable(false);

        AlertDialog dialog = b.create();

        // Confirm enqueues the request and closes the dialog at once; the outcome is reported
        // later by toast.
        contentView.findViewById(R.id.confirm).setOnClickListener(v -> {
            postData();
            dialog.dismiss();
        });
        //点击取消
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        // The window background is replaced so the rounded white drawable shows instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        //设置在最中心
        dialog.getWindow().setGravity(Gravity.CENTER);
    }


    /**
     * 说明:卡片数据信息展示/初始化
     *
     */
    public void initData() {
        // Loads the card details for applyId. The user id and token come from shared preferences
        // and default to "" when they are absent.
        load.show();

        String userId = (String) MySharedPreferences.SpUtil.getInstance(ApprovalDetailsActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(ApprovalDetailsActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("applyId", applyId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("--------------applyId--------------" + applyId);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.approval.example/into-eapply/enterpriseApprovalDetails")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                load.dismiss();
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read exactly once and then parsed.
                String str = response.body().string();
                load.dismiss();
                System.out.println(TAG + str);
                try {

                    JSONObject jsonObject = new JSONObject(str);
                    // A non-2xx status, or a body that fails to parse, produces no message to the
                    // handler, so nothing is shown.
                    if (response.isSuccessful()) {
                        // getString turns a numeric code into text, so both 200 and "200" match.
                        if (jsonObject.getString("code").equals("200")) {
                            date = jsonObject.getJSONObject("data").getString("createDate");
                            handleFlag = jsonObject.getJSONObject("data").getString("handleFlag");
                            result = jsonObject.getJSONObject("data").getString("result");
                            headUrl = jsonObject.getJSONObject("data").getString("targetUserAvatarUrl");
                            targetUserName = jsonObject.getJSONObject("data").getString("targetUserName");
                            phone = jsonObject.getJSONObject("data").getString("targetUserPhone");
                            userName = jsonObject.getJSONObject("data").getString("userName");
                            // All fields are assigned before the message is sent, so the handler
                            // never sees a partial set.
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = jsonObject.getString("msg");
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
     * 说明:卡片请求方法（同意/拒绝申请/撤回邀请/清除信息）
     *
     */
    public void postData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        // Only agree and refuse send applyType. Both disApproval endpoints are told apart by URL
        // alone.
        if (type.equals("agree")) {
            url = "https://api.approval.example/into-eapply/enterpriseApprovalPass";
            try {
                jsonObject.put("applyType", applyType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("refuse")) {
            url = "https://api.approval.example/into-eapply/enterpriseApprovalDisagree";
            try {
                jsonObject.put("applyType", applyType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("disApproval")) {
            //handleFlag 为 S 时清除信息，否则撤回邀请
            if (handleFlag.equals("S")){
                url = "https://api.approval.example/into-eapply/enterpriseApprovalEmptyOne";
            }else {
                url = "https://api.approval.example/into-eapply/enterpriseRevokeJoinUser";
            }
        }
        try {
            jsonObject.put("applyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("applyId", applyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        OkHttpClient okHttpClient = new HTTPSUtils(mContext).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("--------------str--------------" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        // The server's msg is the default toast text. Code 275 replaces it with a
                        // fixed local explanation.
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // Finishing on success does not skip the toast below, so the server
                            // message is still shown.
                            finish();
                        }else if (jsonObject.getString("code").equals("275")){
                            msg = "退出申请不可由本人审批";
                        }
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
