/*
 * Shows one job post's details and lets the user withdraw an application or open a popup,
 * presumably to send one. main() reads the stored token and userId and the intent's postId, then
 * calls initData(), which POSTs to the details endpoint on an OkHttp worker thread. The callbacks
 * store the parsed values in fields and send a message to the main-thread handler, which fills the
 * views. The apply/withdraw request in change() reports back through the same handler; on success,
 * message 4 makes initData() run again. The shared fields msg, saveState and resumeId carry state
 * between threads and calls.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.DateUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CvPopupWindow2;

import java.io.IOException;
import java.text.ParseException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPostListDetailActivity extends BaseActivity {
    private TextView tv_post_name;
    private TextView tv_post;
    private TextView tv_salary;
    private TextView tv_companyName;
    private TextView tv_address;
    private TextView tv_address2;
    private TextView tv_contacts;
    private TextView tv_time;
    private TextView tv_contactValue;
    private String TAG = "-------------CheckPostListDetailActivity---------------";
    private Button btn;
    private String token;
    private String userId;
    private String postId;
    private String postName;
    private String post_content;
    private String salary;
    private String companyName;
    private String createDate;
    private String address;
    private String city;
    private String contactValue;
    private String contactType;
    /**
     * Copied from the response's deleteFlag. "N" makes the button offer withdrawal; any other
     * value offers applying. publish() sets it to "Y" and handler message 3 sets it to "N" before
     * each call to change(), which sends it as saveState.
     */
    private String saveState;
    private ScrollView sc;
    /**
     * Server message written by the network callbacks before messages 1 and 4 are sent. The
     * handler reads it through CheckPostListDetailActivity.this because handleMessage's parameter
     * has the same name.
     */
    private String msg;
    private TextView tv_call;
    private TextView tv_copy;
    private ImageView img;
    private String mUrl;
    private CvPopupWindow2 cvPopupWindow;
    private LoadingDialogUtil load;
    private String enterpriseId;
    /**
     * Sent by change(). It is set only by handler message 3, from the message's Bundle under the
     * key "resumeId", so it stays null on the withdraw path through publish().
     */
    private String resumeId;
    private String contact;

    @Override
    protected int getLayoutId() {
        return R.layout.check_post_list_detail_activity;
    }

    @Override
    protected void main() {
        super.main();
        this.setTitle("职位详情");

        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // getData returns an Object; toString() assumes a value or the "" default comes back.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        postId = getIntent().getStringExtra("postId");
        tv_post = findViewById(R.id.post_detail);
        tv_post_name = findViewById(R.id.et_post_name);
        tv_salary = findViewById(R.id.tv_salary);
        tv_companyName = findViewById(R.id.companyName);
        tv_address = findViewById(R.id.address);
        tv_address2 = findViewById(R.id.tv_address);
        tv_contactValue = findViewById(R.id.tv_contactValue);
        tv_contacts = findViewById(R.id.contacts);
        tv_call = findViewById(R.id.tv_call);
        tv_copy = findViewById(R.id.tv_copy);
        tv_time = findViewById(R.id.tv_time);
        btn = findViewById(R.id.btSave);
        sc = findViewById(R.id.sc);
        // saveState is only filled by a successful detail load, so this relies on the button being
        // usable only after message 2 has run.
        btn.setOnClickListener(v -> {
            if (saveState.equals("N")) {
                publish();
            } else {
                showDialog();
            }
        });
        tv_call.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call, so
            // no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_contactValue.getText().toString().trim()));
            startActivity(intent);
        });
        tv_copy.setOnClickListener(v -> {
            new CopyButtonLibrary(getApplicationContext(), tv_contactValue).init();
        });
        initData();
    }
    /**
     * Inflates a layout only as the anchor whose window token showAtLocation uses, pinning the
     * popup to the bottom center of the screen.
     */
    public void showDialog() {
        cvPopupWindow = new CvPopupWindow2(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.allrecruitlist_detail_activity, null);
        this.cvPopupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Confirmation before withdrawing. Only the confirm button changes state: it sets saveState to
     * "Y", starts change(), then dismisses. Cancel just closes, and setCancelable(false) blocks
     * closing with back or an outside tap.
     */
    public void publish() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText("确定取消投递？");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            saveState = "Y";
            change();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // getWindow() is called both before and after show(): the background is set before
        // showing, and the gravity is set once the window is shown.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Built in a field initializer on the thread that creates the activity, so it uses that
     * thread's looper. That lets the OkHttp callbacks, which run on worker threads, hand UI work
     * over through sendEmptyMessage or post.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Server error from either request: shows the message and hides the content and
                // the button, so the page cannot be used until it is reopened.
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(CheckPostListDetailActivity.this, CheckPostListDetailActivity.this.msg);
                    sc.setVisibility(View.GONE);
                    btn.setVisibility(View.GONE);
                    break;
                case 2:
                    tv_post_name.setText(postName);
                    tv_post.setText(post_content);
                    // workLocation has its spaces removed in onResponse and is joined directly to
                    // workAddress with no separator.
                    tv_address.setText(city + address);
                    tv_contacts.setText(contact);
                    tv_salary.setText(salary);
                    if (saveState.equals("N")) {
                       btn.setText("取消投递");
                    } else {
                        btn.setText("投递简历");
                    }
                    tv_contactValue.setText(contactValue);
                    // If createDate does not parse, date stays "" and the label shows only its
                    // prefix.
                    String date = "";
                    try {
                        date = DateUtil.getDateString(createDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tv_time.setText("发布日期 " + date);
                    Drawable drawable;
                    // Only "P" gets the dial action. "W", "Q" and any other value get the copy
                    // action, and unknown types fall back to the mail icon.
                    if (contactType.equals("P")) {
                        drawable = getResources().getDrawable(R.mipmap.phone_icon);
                        tv_call.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.GONE);
                    } else if (contactType.equals("W")) {
                        drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    } else if (contactType.equals("Q")) {
                        drawable = getResources().getDrawable(R.mipmap.qq_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    } else {
                        drawable = getResources().getDrawable(R.mipmap.mail_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    }
                    /// 这一步必须要做,否则不会显示.

                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // setCompoundDrawables draws each drawable within its own bounds, so the
                    // setBounds call just before gives it its minimum size. Without it, the bounds
                    // stay empty and nothing appears.
                    tv_contactValue.setCompoundDrawables(drawable, null, null, null);
                    sc.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                // Apply path. It expects a Bundle holding resumeId, sets saveState to "N" and
                // calls change(), showing the loading dialog first.
                case 3:
                    load.show();
                    Bundle data = msg.getData();
                    resumeId = data.getString("resumeId");
                    saveState = "N";
                    change();
                    break;
                // Apply or withdraw succeeded: after the toast it reloads the details, so
                // saveState and the button text come from the server again rather than being
                // flipped locally.
                case 4:
                    ToastUtils.showShortToastCenter(CheckPostListDetailActivity.this, CheckPostListDetailActivity.this.msg);
                    initData();
                    break;
            }
        }
    };

    /**
     * Sends postUserId, token and postId as a JSON body. The token also goes in the "token"
     * header, prefixed directly with "Bearer". The loading dialog shown here is dismissed by
     * message 1, message 2 or the failure callback.
     */
    private void initData() {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("postUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId", postId);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        System.out.println(TAG + postId);
        load.show();
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.jobboard.example/forum/forum-recruit/forumRecruitArticleDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("--------------onFailure--------------" + e.toString());
                        // handler.post runs the Runnable on the handler's thread, which is needed
                        // because onFailure runs on an OkHttp worker thread.
                        handler.post(() -> {
                            load.dismiss();
                            ToastUtils.showShortToastCenter(CheckPostListDetailActivity.this, "网络连接失败");
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads and closes the body, so it is read just once and the
                        // result is parsed afterwards.
                        String result = response.body().string();
                        System.out.println(TAG + result);
                        try {
                            //获取返回来的json数据并转化为json对象
                            JSONObject json = new JSONObject(result);
                            //处理结果
                            if (response.isSuccessful()) {
                                // msg is stored before the code check, so message 1 can show the
                                // server's reason.
                                msg = json.getString("msg").toString();
                                // code is compared as a string, so the success check matches a
                                // code that reads exactly "200".
                                if (json.getString("code").equals("200")) {
                                    postName = json.getJSONObject("data").getString("position");
                                    enterpriseId = json.getJSONObject("data").getString("enterpriseId");
                                    salary = json.getJSONObject("data").getString("salary");
                                    post_content = json.getJSONObject("data").getString("postContent");
                                    saveState = json.getJSONObject("data").getString("deleteFlag");
                                    companyName = json.getJSONObject("data").getString("enterpriseName");
                                    createDate = json.getJSONObject("data").getString("createDate");
                                    address = json.getJSONObject("data").getString("workAddress");
                                    // getString throws JSONException if a key is missing or
                                    // data.enterprise is absent. The catch below then sends no
                                    // message, and the fields set before the failing key keep
                                    // their new values.
                                    city = json.getJSONObject("data").getString("workLocation").replaceAll(" ", "");
                                    contactValue = json.getJSONObject("data").getString("contactValue");
                                    contactType = json.getJSONObject("data").getString("contactType");
                                    contact = json.getJSONObject("data").getString("contact");
                                    mUrl = json.getJSONObject("data").getJSONObject("enterprise").getString("eimage1");
                                    // Every field is assigned before the message is sent, so the
                                    // handler reads a complete set for this response.
                                    handler.sendEmptyMessage(2);
                                } else {
                                    // Sent when the HTTP call succeeded but the body's code is not
                                    // "200".
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    //投递简历
    public void change() {
        // These locals hide the fields of the same name and are read again from preferences at
        // each call.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("resumeId", resumeId);
            jsonObject.put("recruitId", postId);
            jsonObject.put("enterpriseId", enterpriseId);
            // The server gets saveState as the requested action: "Y" from publish() to withdraw,
            // "N" from message 3 to apply.
            jsonObject.put("saveState", saveState);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume-into/addCancelForumResumeInto")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // Uses mContext rather than this to build the client. The request runs on an OkHttp worker
        // thread, and the loading dialog from message 3 is closed by message 1 or by onFailure.
        new HTTPSUtils(mContext).getInstance()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("--------------onFailure--------------" + e.toString());
                        handler.post(() -> {
                            load.dismiss();
                            ToastUtils.showShortToastCenter(CheckPostListDetailActivity.this, "网络连接失败");
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        System.out.println(result);
                        try {
                            //获取返回来的json数据并转化为json对象
                            JSONObject json = new JSONObject(result);
                            //处理结果
                            if (response.isSuccessful()) {
                                if(json.getString("code").equals("200")){
                                    msg = json.getString("msg");
                                    // Message 4 does not dismiss the loading dialog itself; the
                                    // initData() it triggers shows it again, and that load's
                                    // result closes it.
                                    handler.sendEmptyMessage(4);
                                }else {
                                    msg = json.getString("msg");
                                    // Same handling as a failed detail load: toast the server
                                    // message and hide the content.
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
