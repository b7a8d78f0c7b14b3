/*
 * Loads the details of one invitation, identified by applyId, and shows them. A single button then
 * either clears the record, when handleFlag is "S", or revokes the invitation, for any other
 * value. Both requests POST JSON with the stored userId, the token and applyId. Their OkHttp
 * callbacks run on a background thread, store the results in fields and post a code to handler: 1
 * shows a toast with msg, and 2 fills the views. A clear or revoke that the server answers with
 * code "200" finishes the screen.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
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

/***
 * 邀请详情：显示申请人信息，可撤销邀请或清除信息
 */
public class InvitationDetailsActivity extends BaseActivity {
    private String TAG = "--------InvitationDetailsActivity------------";
    private LoadingDialogUtil load;
    private String userName,msg,phone;
    /**
     * Picks both the button label and the endpoint that revoke calls. It must be non-null, because
     * equals is called on it.
     */
    private String handleFlag;
    /**
     * Identifies the invitation in both the details request and the clear or revoke request.
     */
    private String applyId;
    private String headUrl;
    private String invitationName;
    private String date;
    private String state;
    private CircleImageView civ;
    private TextView tv_invitation, tv_date, tv_user, tv_state,tv_phone;
    private Button btn;
    @Override
    protected void main() {
        super.main();
        setTitle("邀请详情");
        Intent intent = getIntent();
        applyId = intent.getStringExtra("applyId");
        handleFlag = intent.getStringExtra("handleFlag");
        load = new LoadingDialogUtil(this);
        load.show();

        civ = findViewById(R.id.img_user);
        tv_invitation = findViewById(R.id.tv_name);
        tv_date = findViewById(R.id.tv_date);
        tv_user = findViewById(R.id.tv_username);
        tv_state = findViewById(R.id.tv_state);

        tv_phone=findViewById(R.id.tv_contactsPhone);
        btn = findViewById(R.id.revoke_ivit);
        // Only "S" changes the label. Any other value keeps the layout's own button text and leads
        // revoke to the revoke endpoint.
        if (handleFlag.equals("S")){
            btn.setText("清除信息");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //撤销邀请
                revoke();
            }
        });

        initData();
    }


    //详情
    public void initData() {
        // Sends applyUserId, token and applyId. A successful reply provides userAvatarUrl,
        // userName, createDate, applyNote and phone under data.
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        try {
            data.put("applyUserId", userId);
            data.put("token", token);
            data.put("applyId", applyId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(JSON, data.toString());
        Request request = new Request.Builder()
                .url("https://api.stock-platform.example/into-eapply/enterpriseInviteUserListDetails")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                load.dismiss();
                // The fixed network-error text is stored in msg before message 1, because handler
                // reads the text from that field.
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                load.dismiss();
                System.out.println(TAG + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A non-2xx status posts nothing, so the views stay empty. A missing field
                    // throws a JSONException, which is only printed, so no message is sent for it
                    // either.
                    if (response.isSuccessful()) {

                        if (jsonObject.getString("code").equals("200")) {
                            headUrl = jsonObject.getJSONObject("data").getString("userAvatarUrl");
                            // Both name views are filled from the same userName field.
                            invitationName = jsonObject.getJSONObject("data").getString("userName");
                            date = jsonObject.getJSONObject("data").getString("createDate");
                            userName= jsonObject.getJSONObject("data").getString("userName");
                            state = jsonObject.getJSONObject("data").getString("applyNote");
                            phone=jsonObject.getJSONObject("data").getString("phone");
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
    //撤销邀请或清除信息
    private void revoke() {
        // Both branches put the same three fields, and only the endpoint differs: "S" clears the
        // record, and any other flag revokes the invitation.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String url = "";
        JSONObject data = new JSONObject();
        if (handleFlag.equals("S")) {
            try {
                data.put("applyUserId", userId);
                data.put("token", token);
                data.put("applyId", applyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = "https://api.stock-platform.example/into-eapply/enterpriseApprovalEmptyOne";

        } else {

            try {
                data.put("applyUserId", userId);
                data.put("token", token);
                data.put("applyId", applyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = "https://api.stock-platform.example/into-eapply/enterpriseRevokeJoinUser";

        }
        RequestBody requestBody = RequestBody.create(JSON, data.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                load.dismiss();
                System.out.println(TAG + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (response.isSuccessful()) {
                        // The server's msg is shown as a toast whether or not the code is "200".
                        // Only "200" closes the screen.
                        msg = jsonObject.getString("msg");
                        handler.sendEmptyMessage(1);
                        if (jsonObject.getString("code").equals("200")) {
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
     * The no-argument Handler is tied to the looper of the thread that creates the activity, so
     * the view updates below run there and not on the OkHttp thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Shows the text stored in the msg field, not this Message parameter.
                    ToastUtils.showShortToastCenter(InvitationDetailsActivity.this, InvitationDetailsActivity.this.msg);
                    break;
                case 2:
                    // Glide loads the avatar from its URL into the circular image view.
                    Glide.with(InvitationDetailsActivity.this).load(headUrl).into(civ);
                    tv_date.setText(date);
                    tv_invitation.setText(invitationName);
                    tv_user.setText(userName);
                    tv_state.setText(state);
                    tv_phone.setText(phone);
                    break;
            }
        }
    };
    @Override
    protected int getLayoutId() {
        // Supplies the screen layout.
        return R.layout.invitationdetail_activity;
    }
}
