/*
 * Shows one job post, loaded by the postId from the launching intent, and lets the user open the
 * edit screen or withdraw the post. initData and delete post to the server, and their OkHttp
 * callbacks store the parsed fields and msg in activity fields, then send handler an empty
 * message. Message 1 dismisses the loading dialog and toasts msg, 2 fills the views, and 3 toasts
 * and closes the screen. Each callback assigns its fields before sending, because the handler
 * reads them afterwards on the main thread. onResume reloads the post on every resume after the
 * first, so changes from the edit screen show on return.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseRecruitListDetailActivity extends BaseActivity {
    private TextView tv_post,tv_post_name,tv_address, tv_money,tv_contacts, tv_contactValue;
    private Button btnChange, btnDelete;
    /**
     * Post fields filled by initData's callback and read by handler case 2. lastModifyDate is also
     * sent back by delete.
     */
    private String postName,postId,contactType, contactValue, contact, address, city, money, post_content, msg,token,userId, deleteFlag, lastModifyDate,enterpriseId;
    private String TAG = "-------------RecruitListDetailActivity---------------";
    /**
     * is stays false until the first onResume, which skips reloading because main already starts a
     * load.
     */
    private boolean is = false;
    /**
     * Loading dialog that each request shows and every handler case dismisses.
     */
    private LoadingDialogUtil load;

    @Override
    protected void main() {
        super.main();
        setTitle("职位详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // token and userId are read once, with empty-string defaults, and reused by every request
        // on this screen.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        postId = getIntent().getStringExtra("postId");
        tv_post = (TextView) findViewById(R.id.post_detail);
        tv_post_name = (TextView) findViewById(R.id.et_post_name);
        tv_money = (TextView) findViewById(R.id.tv_money);
        btnChange = (Button) findViewById(R.id.btnChange);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        tv_address = (TextView) findViewById(R.id.address);
        tv_contacts = (TextView) findViewById(R.id.contacts);
        tv_contactValue = (TextView) findViewById(R.id.tv_contactValue);
        // Both buttons start visible only when Constant.employee is "W". After a load, case 2 sets
        // the delete button again from deleteFlag alone.
        if(Constant.employee.equals("W")) {
            btnChange.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        }else{
            btnChange.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
        btnChange.setOnClickListener(view -> {
            // The edit screen gets only the postId, and the reload in onResume picks up its
            // changes.
            Intent intent = new Intent(EnterpriseRecruitListDetailActivity.this, UpdateJobActivity.class);
            intent.putExtra("postId",postId);
            startActivity(intent);
        });
        btnDelete.setOnClickListener(view -> {
            showDeleteDialog();
        });
        initData();
    }
    /**
     * Confirmation dialog for delete. It is not cancelable, so only its confirm or cancel view
     * closes it, and confirm queues delete before dismissing.
     */
    public void showDeleteDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv_message = view.findViewById(R.id.message);
        tv_message.setText("确定发布职位？");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            delete();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    private void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // The body names the poster by userId and the post by postId, and the token is also
            // sent in the header.
            jsonObject.put("postUserId", userId);
            jsonObject.put("token",token);
            jsonObject.put("postId",postId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog appears before the call is queued and is dismissed by whichever message the
        // reply leads to.
        load.show();
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-recruit/forumRecruitEnterpriseArticleDetails")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure reuses message 1 with a fixed text.
                msg = "请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // msg is read before the code check, so both outcomes can toast it. If msg
                        // is absent, a generic message is sent.
                        msg = jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
                            // position, workAddress, workLocation, contactType, contactValue,
                            // contact and deleteFlag use getString. If one is missing, it throws
                            // and a generic message is sent. salary, postContent and lastModifyDate use
                            // optString and become "" when absent.
                            postName = jsonObject.getJSONObject("data").getString("position");
                            money = jsonObject.getJSONObject("data").optString("salary");
                            post_content = jsonObject.getJSONObject("data").optString("postContent");
                            lastModifyDate = jsonObject.getJSONObject("data").optString("lastModifyDate");
                            address = jsonObject.getJSONObject("data").getString("workAddress");
                            // Spaces are removed from workLocation before case 2 joins it to
                            // workAddress, so "A B" and "Road 1" show as "ABRoad 1".
                            city = jsonObject.getJSONObject("data").getString("workLocation").replaceAll(" ", "");
                            contactType = jsonObject.getJSONObject("data").getString("contactType");
                            contactValue = jsonObject.getJSONObject("data").getString("contactValue");
                            contact = jsonObject.getJSONObject("data").getString("contact");
                            deleteFlag = jsonObject.getJSONObject("data").getString("deleteFlag");

                            // Sent only after every field above is assigned, so case 2 never reads
                            // a half-filled post.
                            handler.sendEmptyMessage(2);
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
    /**
     * Withdraws the post by sending saveState "N" to the revise endpoint. It uses the
     * lastModifyDate from the last successful load, so it depends on initData having completed,
     * and on success message 3 closes the screen.
     */
    private void delete() {
        load.show();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId", userId);
            jsonObject.put("lastModifyDate", lastModifyDate);
            jsonObject.put("token",token);
            jsonObject.put("postId",postId);
            jsonObject.put("saveState","N");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        load.show();
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-recruit/reviseForumRecruit")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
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
    /**
     * The no-argument Handler binds to the main looper, where the activity is built, so the views
     * are updated from its cases.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(EnterpriseRecruitListDetailActivity.this, EnterpriseRecruitListDetailActivity.this.msg);
                    break;
                case 2:
                    // These fields were written on the OkHttp thread before message 2 was sent.
                    tv_post_name.setText(postName);
                    tv_post.setText(post_content);
                    tv_address.setText(city+address);
                    tv_contacts.setText(contact);
                    tv_money.setText(money);
                    tv_contactValue.setText(contactValue);
                    Drawable drawable;
                    // P, W and Q each map to their own mipmap icon, and any other contactType
                    // falls back to mail_icon.
                    if(contactType.equals("P")) {
                        drawable = getResources().getDrawable(R.mipmap.phone_icon);
                    }else if(contactType.equals("W")) {
                        drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                    }else if(contactType.equals("Q")) {
                        drawable = getResources().getDrawable(R.mipmap.qq_icon);
                    }else {
                        drawable = getResources().getDrawable(R.mipmap.mail_icon);
                    }
                    // setCompoundDrawables draws with the drawable's current bounds, so without
                    // setBounds the icon would have zero size.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tv_contactValue.setCompoundDrawables(drawable,null,null,null);
                    // Delete is offered only when deleteFlag is "S", which replaces the visibility
                    // set in main for either employee value.
                    if(deleteFlag.equals("S")){
                        btnDelete.setVisibility(View.VISIBLE);
                    }else{
                        btnDelete.setVisibility(View.GONE);
                    }
                    load.dismiss();
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(EnterpriseRecruitListDetailActivity.this, EnterpriseRecruitListDetailActivity.this.msg);
                    // After a successful withdrawal the screen closes, so no stale post stays on
                    // view.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets is. Each later one, such as returning from UpdateJobActivity,
        // reloads the post.
        if(is) {
            initData();
        }else{
            is=true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recruitlist_detail_activity;
    }
}
