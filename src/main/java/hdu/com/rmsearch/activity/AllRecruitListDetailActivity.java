/*
 * An Android screen that shows one job post's details and lets the user deliver a resume to it or
 * cancel a delivery. initData posts the post id and user id to the detail endpoint, and the OkHttp
 * callbacks copy the response fields into activity fields. Those callbacks then signal the
 * main-thread handler, which fills the views. The bottom button toggles the delivery state through
 * change(), which calls a second endpoint. The handler reloads the details on success and reverts
 * saveState on failure. Every background result reaches the UI only through handler message codes
 * 1 to 5, with the toast text held in the shared msg field.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.DateUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CvPopupWindow;

import java.io.IOException;
import java.text.ParseException;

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
 * 岗位详情
 */
public class AllRecruitListDetailActivity extends BaseActivity {

    private TextView tv_post, tv_post_name, tv_salary, tv_companyName, tv_address, tv_contacts;//信息
    private TextView tv_call, tv_copy, tv_address2, tv_time, tv_contactValue;//信息
    private ImageView img;
    private Button btn;
    /**
     * These strings are written on OkHttp's callback thread and read in the handler on the main
     * thread. saveState holds the post's deleteFlag: "N" labels the button as cancel-delivery, and
     * any other value labels it as deliver-resume.
     */
    private String token, mUrl, userId, postId, resumeId, post_content, postName, address, salary, contact, createDate,
            contactValue, city, companyName, saveState, contactType, msg, enterpriseId;//数据
    private LoadingDialogUtil load;
    private RelativeLayout ll;
    private ScrollView sc;
    private String TAG = "-------------AllRecruitListDetailActivity---------------";
    /**
     * Created in showDialog and dismissed by handler case 3 once a resume has been chosen.
     */
    private CvPopupWindow cvPopupWindow; // 投递POPUP

    @Override
    protected void main() {
        super.main();
        setTitle("职位详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // The empty-string default means a user who is not logged in sends empty strings to the
        // server, not nulls.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        postId = getIntent().getStringExtra("postId");
        tv_post = findViewById(R.id.post_detail);
        tv_post_name = findViewById(R.id.et_post_name);
        tv_salary = findViewById(R.id.tv_salary);
        tv_companyName = findViewById(R.id.companyName);
        tv_address = findViewById(R.id.address);
        tv_contactValue = findViewById(R.id.tv_contactValue);
        tv_contacts = findViewById(R.id.contacts);
        tv_call = findViewById(R.id.tv_call);
        tv_copy = findViewById(R.id.tv_copy);
        tv_address2 = findViewById(R.id.tv_address);
        tv_time = findViewById(R.id.tv_time);
        img = findViewById(R.id.logo);
        btn = findViewById(R.id.btSave);
        ll = findViewById(R.id.rl_find);
        sc = findViewById(R.id.sc);
        // enterpriseId stays null until the first successful detail load, so a tap before that
        // passes a null extra.
        ll.setOnClickListener(view -> {
            Intent i = new Intent(AllRecruitListDetailActivity.this, CheckAllPostsActivity.class);
            i.putExtra("postId", postId);
            i.putExtra("enterpriseId", enterpriseId);
            startActivity(i);
        });
        // "N" means a resume is already delivered, so the tap asks for confirmation to cancel;
        // otherwise it opens the resume picker.
        btn.setOnClickListener(view -> {
            if (saveState.equals("N")) {
                publish();
            } else {
                showDialog();
            }
        });
        tv_call.setOnClickListener(view -> {
            // ACTION_DIAL only pre-fills the dialer with the displayed contact value, so no call
            // is placed without the user.
            startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tv_contactValue.getText().toString().trim())));//打开拨号界面
        });
        tv_copy.setOnClickListener(view -> {
            CopyButtonLibrary copyBtn = new CopyButtonLibrary(getApplicationContext(), tv_contactValue);
            copyBtn.init();
        });
        // Runs last so every view field is bound before handler case 2 can touch it.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.allrecruitlist_detail_activity;
    }

    //弹出投递popup
    public void showDialog() {
        //实例化简历PopupWindow
        cvPopupWindow = new CvPopupWindow(AllRecruitListDetailActivity.this);
        // A fresh, unattached inflation of this screen's layout is passed as the anchor for
        // bottom-centred placement.
        View rootview = LayoutInflater.from(AllRecruitListDetailActivity.this).inflate(R.layout.allrecruitlist_detail_activity, null);
        //显示popup
        cvPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    //取消投递
    public void publish() {
        View custom = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv = custom.findViewById(R.id.message);
        tv.setText("确定取消投递？");
        AlertDialog dialog = new AlertDialog.Builder(this).setView(custom).setCancelable(false).create();
        custom.findViewById(R.id.confirm).setOnClickListener(view -> {
            // The new state is set before change() so the request carries it; handler case 5 flips
            // it back if the request fails.
            saveState = "Y";
            change();
            dialog.dismiss();
        });
        custom.findViewById(R.id.cancel).setOnClickListener(view -> dialog.dismiss());
        // getWindow() is non-null here because create() has already built the dialog.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        // The gravity is applied after show(), once the window is laid out.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    //请求数据
    private void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId", userId);
            json.put("token", token);
            json.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full request body, including the token, to standard output.
        System.out.println(TAG + json);
        // The loading dialog stays up until handler case 1 or case 2 dismisses it.
        load.show();
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.talenthub.example/forum/forum-recruit/forumRecruitArticleDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        OkHttpClient okHttpClient = httpsUtils.getInstance();
        // The callbacks run off the main thread, so they only set fields and post message codes.
        // msg is assigned before each failure code so the toast can read it.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; str is the single copy used for both logging and
                // parsing.
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject json = new JSONObject(str);
                    // A non-2xx response is reported as a failure.
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) {
                            // Each getString throws if its key is missing. A single absent field
                            // skips the whole update, and it is reported as a failure.
                            postName = json.getJSONObject("data").getString("position");
                            enterpriseId = json.getJSONObject("data").getString("enterpriseId");
                            salary = json.getJSONObject("data").getString("salary");
                            saveState = json.getJSONObject("data").getString("deleteFlag");
                            post_content = json.getJSONObject("data").getString("postContent");
                            companyName = json.getJSONObject("data").getString("enterpriseName");
                            address = json.getJSONObject("data").getString("workAddress");
                            contact = json.getJSONObject("data").getString("contact");
                            createDate = json.getJSONObject("data").getString("createDate");
                            // All spaces are removed from the location, so "A B C" becomes "ABC";
                            // it is later shown alone and as a prefix to the address.
                            city = json.getJSONObject("data").getString("workLocation").replaceAll(" ", "");
                            contactValue = json.getJSONObject("data").getString("contactValue");
                            contactType = json.getJSONObject("data").getString("contactType");
                            // The logo URL comes from a nested enterprise object inside data.
                            mUrl = json.getJSONObject("data").getJSONObject("enterprise").getString("eimage1");
                            handler.sendEmptyMessage(2);
                        } else {
                            // msg already holds the server's message, so the failure toast shows
                            // the server's reason for the non-200 code.
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // optString returns "" when msg is absent, so a missing message does not
                        // throw a second time.
                        msg = json.optString("msg");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据加载失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    public void change() {
        // These locals shadow the fields and are re-read from preferences on every call.
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //请求体参数
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            // resumeId is null until handler case 3 stores one. On the android.jar JSONObject, put
            // with a null value removes the key, so a cancel made before any delivery this session
            // omits resumeId.
            json.put("resumeId", resumeId);
            json.put("recruitId", postId);
            json.put("enterpriseId", enterpriseId);
            // The caller has already switched saveState: "Y" from publish() to cancel, "N" from
            // case 3 to deliver.
            json.put("saveState", saveState);
            json.put("enterpriseName", companyName);
            json.put("recruitName", postName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.talenthub.example/forum/forum-resume-into/addCancelForumResumeInto")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(mContext);
        OkHttpClient okHttpClient = httpsUtils.getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(str);
                try {
                    JSONObject json = new JSONObject(str);

                    if (response.isSuccessful()) {
                        if (json.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            // The failure path stores the server message for the toast in case 5.
                            // The success path keeps the msg from the last detail response.
                            msg = json.getString("msg");
                            handler.sendEmptyMessage(5);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created as a field initializer on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The parameter msg shadows the String field, which is why the toasts use
            // AllRecruitListDetailActivity.this.msg.
            switch (msg.what) {
                case 1://请求失败

                    load.dismiss();
                    ToastUtils.showShortToastCenter(AllRecruitListDetailActivity.this, AllRecruitListDetailActivity.this.msg);
                    // Case 1 serves the detail request only; a failed deliver or cancel uses
                    // case 5.
                    sc.setVisibility(View.GONE);
                    btn.setVisibility(View.GONE);
                    break;
                case 2://请求成功
                    // Rounds the logo's corners with a 20-pixel radius.
                    RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(AllRecruitListDetailActivity.this)
                            .load(mUrl)
                            .apply(options)
                            .into(img);
                    tv_post_name.setText(postName);
                    tv_post.setText(post_content);
                    tv_companyName.setText(companyName);
                    // For city "ABC" and address "No.5", the address view shows "ABCNo.5".
                    tv_address.setText(city + address);
                    tv_address2.setText(city);
                    tv_contacts.setText(contact);
                    tv_salary.setText(salary);
                    // If parsing fails, ymd stays empty and the label shows only its prefix.
                    String ymd = "";
                    try {
                        ymd = DateUtil.getDateString(createDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tv_time.setText("发布日期 " + ymd);
                    tv_contactValue.setText(contactValue);
                    Drawable drawableLeft;
                    // "P" shows the dial action. "W", "Q" and every other value, including an
                    // unknown type, show the copy action; only the icon differs.
                    if (contactType.equals("P")) {
                        drawableLeft = getResources().getDrawable(R.mipmap.phone_icon);
                        tv_call.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.GONE);
                    } else if (contactType.equals("W")) {
                        drawableLeft = getResources().getDrawable(R.mipmap.wechat2_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    } else if (contactType.equals("Q")) {
                        drawableLeft = getResources().getDrawable(R.mipmap.qq_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    } else {
                        drawableLeft = getResources().getDrawable(R.mipmap.mail_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    }
                    // setCompoundDrawables draws nothing unless bounds are set, so the icon is
                    // sized to its minimum width and height.
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    tv_contactValue.setCompoundDrawables(drawableLeft, null, null, null);
                    if (saveState.equals("N")) {
                        btn.setText("取消投递");
                    } else {
                        btn.setText("投递简历");
                    }
                    sc.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 3: //已选择简历，提交投递
                    // On success the loading dialog stays up until the reload started by case 4
                    // reaches case 1 or case 2.
                    load.show();
                    cvPopupWindow.dismiss();
                    // The chosen resume id arrives in the message's data bundle under "resumeId".
                    Bundle bundle = msg.getData();
                    resumeId = bundle.getString("resumeId");
                    saveState = "N";
                    change();
                    break;
                case 4: //投递或取消投递成功
                    ToastUtils.showShortToastCenter(AllRecruitListDetailActivity.this, AllRecruitListDetailActivity.this.msg);
                    //更新数据
                    initData();
                    break;
                case 5: //投递或取消投递失败，恢复原状态
                    // This undoes the optimistic switch. A failed delivery leaves "N" and this
                    // turns it back to "Y"; a failed cancel goes from "Y" back to "N".
                    saveState = "N".equals(saveState) ? "Y" : "N";
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AllRecruitListDetailActivity.this, AllRecruitListDetailActivity.this.msg);
                    break;
            }
        }
    };

}
