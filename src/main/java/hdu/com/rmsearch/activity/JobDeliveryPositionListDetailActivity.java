/*
 * Shows the details of one job posting the user's résumé was sent to, and lets the user cancel
 * that delivery. main() reads the stored token and userId and the postId and resuintoId extras,
 * and finds and wires the views. It then calls initData(), which posts to the detail endpoint on
 * an OkHttp thread. Both network callbacks store results in fields and the shared msg, then post a
 * numbered message to handler, which applies them to the views on the thread that created the
 * activity. The button's action depends on saveState from the loaded details, and change() reports
 * back as message 4 (toast and finish) or 6 (state restored).
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.content.res.Resources;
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
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CvPopupWindow3;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDeliveryPositionListDetailActivity extends BaseActivity {

    private ScrollView sc;
    private TextView tv_empty;
    private RelativeLayout ll;
    private TextView tv_post_name;
    private TextView tv_post;
    private TextView tv_salary;
    private TextView tv_companyName;
    private TextView tv_address;
    private TextView tv_address2;
    private TextView tv_contactValue;
    private TextView tv_call;
    private TextView tv_copy;
    private TextView tv_contacts;
    private ImageView img;
    private Button btn;
    /**
     * Read once in main() from SpUtil with "" as the default, and used only by initData();
     * change() reads its own copies.
     */
    private String token,userId;
    /**
     * Prefix for the console prints of the detail request and response.
     */
    private String TAG = "-------------JobDeliveryPositionListDetailActivity---------------";
    /**
     * msg is shared by both requests, and each stores it just before posting the case that toasts
     * it.
     */
    private String msg,postId,resuintoId,post_content,salary,postName,mUrl,enterpriseId,companyName,contact,city,address,contactValue,contactType;
    /**
     * Shown by initData() and case 3; dismissed by the detail onFailure and by cases 1, 2, 5 and
     * 6.
     */
    private LoadingDialogUtil load;
    /**
     * Created only in showDialog(); case 3 dismisses it, so case 3 needs showDialog() to have run
     * first.
     */
    private CvPopupWindow3 cvPopupWindow;
    /**
     * resumeId is set only in case 3. saveState starts as the server's deleteFlag, and change()
     * sends it as the requested state.
     */
    private String resumeId,saveState;
    private ImageView type_bg;

    @Override
    protected int getLayoutId() {
        return R.layout.delivery_position_detail_activity;
    }


    @Override
    protected void main() {
        super.main();
        setTitle("职位详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        token = SpUtil.getInstance(JobDeliveryPositionListDetailActivity.this).getData("token", "").toString();
        userId = SpUtil.getInstance(JobDeliveryPositionListDetailActivity.this).getData("userId", "").toString();
        Intent getIntent = getIntent();
        postId = getIntent.getStringExtra("postId");
        resuintoId = getIntent.getStringExtra("resuintoId");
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
        img = findViewById(R.id.logo);
        btn = findViewById(R.id.btSave);
        ll = findViewById(R.id.rl_find);
        tv_empty = findViewById(R.id.tv_empty);
        type_bg = findViewById(R.id.type_bg);
        sc = findViewById(R.id.sc);
        // enterpriseId is filled only when details load with code 200; before that this extra is
        // null.
        ll.setOnClickListener(v -> {
            Intent intent = new Intent(this, CheckAllPostsActivity.class);
            intent.putExtra("postId", postId);
            intent.putExtra("enterpriseId", enterpriseId);
            startActivity(intent);
        });
        btn.setOnClickListener(v -> {
            // "N" leads to the cancel confirmation; any other value opens the popup instead.
            // saveState comes from the loaded details, so this needs message 2 to have run.
            if(saveState.equals("N")){
                publish();
            }else {
               showDialog();
            }
        });
        tv_call.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_contactValue.getText().toString().trim())));
        });
        tv_copy.setOnClickListener(v -> {
            new CopyButtonLibrary(getApplicationContext(), tv_contactValue).init();
        });
        // Called after every view is found, because the handler cases that follow the response
        // write to these views.
        initData();
    }
    public void showDialog() {
        cvPopupWindow = new CvPopupWindow3(this);
        View view = LayoutInflater.from(this).inflate(R.layout.allrecruitlist_detail_activity,null);
        // Anchored at the bottom centre of the screen with no offset.
        cvPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    public void publish() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView message = view.findViewById(R.id.message);
        message.setText("确定取消投递？");
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            // "Y" requests cancellation. If change() fails, case 6 flips it back to "N", so the
            // button keeps its meaning.
            saveState = "Y";
            // change() is asynchronous, so the dialog closes right away while the request runs; no
            // loader is shown on this path.
            change();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // getWindow() is read after create(), so the window exists for the background and gravity
        // calls.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Loads the posting for resuintoId. Code 200 posts 2, code 273 posts 5, and any other code
     * posts 1. A non-2xx response or unparsable JSON also posts 1.
     */
    private void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonData = new JSONObject();
        try{
            jsonData.put("userId",userId);
            // With String values, put only throws for a null name, and both names are literals, so
            // this catch does not run in practice.
            jsonData.put("resuintoId",resuintoId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        System.out.println(TAG+jsonData);
        // Every outcome dismisses this loader: onFailure directly, and cases 1, 2 and 5 through
        // the handler.
        load.show();
        RequestBody requestBody = RequestBody.create(JSON,jsonData.toString());
        // The token header is the literal "Bearer" followed directly by the stored token, with no
        // space between them.
        Request request = new Request.Builder().url("https://api.portal.example/forum/forum-resume-into/forumResumeIntoMyListDetails").post(requestBody).addHeader("token","Bearer"+token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A failed connection only toasts and closes the loader; it leaves msg unchanged
                // and does not hide the scroll view.
                handler.post(() -> {
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobDeliveryPositionListDetailActivity.this, "网络连接失败");
                });
            }

            @Override
            public  void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The body can be read only once, and it is parsed before the status check. A body
                // that is not JSON goes to the catch and posts 1.
                String result = response.body().string();
                System.out.println(TAG+result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // msg is stored before the code check, so case 1 toasts the server's own
                        // msg for any code other than 200 or 273.
                        msg = object.getString("msg").toString();
                        if(object.getString("code").equals("200")){
                            // Each getString throws if its key is missing. The catch then posts 1,
                            // and any fields already assigned keep their new values.
                            postName = object.getJSONObject("data").getString("position");
                            enterpriseId = object.getJSONObject("data").getString("enterpriseId");
                            salary = object.getJSONObject("data").getString("salary");
                            // deleteFlag becomes saveState, which drives the button and the status
                            // image in case 2.
                            saveState = object.getJSONObject("data").getString("deleteFlag");
                            post_content = object.getJSONObject("data").getString("postContent");
                            companyName = object.getJSONObject("data").getString("enterpriseName");
                            address = object.getJSONObject("data").getString("workAddress");
                            contact = object.getJSONObject("data").getString("contact");
                            // Spaces are removed, so "Zhe jiang" becomes "Zhejiang" before it is
                            // shown alone and joined to the address.
                            city = object.getJSONObject("data").getString("workLocation").replaceAll(" ","");
                            contactValue = object.getJSONObject("data").getString("contactValue");
                            contactType = object.getJSONObject("data").getString("contactType");
                            mUrl = object.getJSONObject("data").getString("eimage1");
                            // Sent only after every field is assigned, so case 2 reads complete
                            // values on the handler's thread.
                            handler.sendEmptyMessage(2);
                        }else if(object.getString("code").equals("273")){
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "数据加载失败";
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
    /**
     * Message codes: 1 is a server error, 2 is loaded details, 3 is a résumé picked in the popup,
     * 4 is a successful change, 5 is an empty result, and 6 is a failed change.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The parameter msg shadows the field, so the field is reached through the
                    // outer-class reference.
                    ToastUtils.showShortToastCenter(JobDeliveryPositionListDetailActivity.this, JobDeliveryPositionListDetailActivity.this.msg);
                    sc.setVisibility(View.GONE);
                    load.dismiss();
                    break;
                case 2:
                    // Rounds the logo's corners with a radius of 20 pixels.
                    RequestOptions mRequestOptions = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(JobDeliveryPositionListDetailActivity.this).load(mUrl).apply(mRequestOptions).into(img);
                    tv_post_name.setText(postName);
                    tv_post.setText(post_content);
                    tv_companyName.setText(companyName);
                    // No separator is added, so a city "X" and an address "Y 1" show as "XY 1".
                    tv_address.setText(city + address);
                    tv_address2.setText(city);
                    tv_contacts.setText(contact);
                    tv_salary.setText(salary);
                    tv_contactValue.setText(contactValue);
                    Drawable drawable;
                    // "P" shows a phone icon with the dial action. "W" and "Q" show their own
                    // icons, and every other value shows the mail icon; those three show the copy
                    // action instead.
                    if (contactType.equals("P")) {
                        Resources res = getResources();
                        drawable = res.getDrawable(R.mipmap.phone_icon);
                        tv_call.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.GONE);
                    } else if (contactType.equals("W")) {
                        Resources res = getResources();
                        drawable = res.getDrawable(R.mipmap.wechat2_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    } else if (contactType.equals("Q")) {
                        Resources res = getResources();
                        drawable = res.getDrawable(R.mipmap.qq_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    } else {
                        Resources res = getResources();
                        drawable = res.getDrawable(R.mipmap.mail_icon);
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                    }
                    //此处必须设置大小
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // Unlike setCompoundDrawablesWithIntrinsicBounds, this call draws at the
                    // drawable's current bounds, so the setBounds above gives it its size.
                    tv_contactValue.setCompoundDrawables(drawable, null, null, null);
                    // Only "N" shows the button, labelled to cancel the delivery. "S" and every
                    // other value hide it and differ only in the status image.
                    if(saveState.equals("N")){
                        btn.setText("取消投递");
                        btn.setVisibility(View.VISIBLE);
                        type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.job_recruit));
                    }else if(saveState.equals("S")){
                        btn.setVisibility(View.GONE);
                        type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.job_suspend));
                    }else {
                        type_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.job_close));
                        btn.setVisibility(View.GONE);
                    }
                    // The content is revealed only after every view is filled, so a partly filled
                    // screen never shows.
                    sc.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 3:
                    // This path shows the loader itself, because change() does not.
                    load.show();
                    cvPopupWindow.dismiss();
                    Bundle bundle = msg.getData();
                    // The sender must put a "resumeId" string in the message's Bundle; otherwise
                    // resumeId becomes null.
                    resumeId = bundle.getString("resumeId");
                    // "N" requests delivery of the picked résumé, the opposite of the "Y" that
                    // publish() sends.
                    saveState = "N";
                    change();
                    break;
                case 4:
                     ToastUtils.showShortToastCenter(JobDeliveryPositionListDetailActivity.this, JobDeliveryPositionListDetailActivity.this.msg);
                    // The screen closes after a successful change. The toast shows the msg of the
                    // change() response.
                    finish();
                    break;
                case 5:
                    sc.setVisibility(View.GONE);
                    ll.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 6: //投递或取消投递失败，恢复原状态
                    // Undoes the request: a failed "Y" (cancel) returns to "N", and a failed "N"
                    // (deliver) becomes "Y".
                    saveState = "N".equals(saveState) ? "Y" : "N";
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobDeliveryPositionListDetailActivity.this, JobDeliveryPositionListDetailActivity.this.msg);
                    break;
            }
        }
    };

    /**
     * Sends the current saveState for this posting. Success stores the server msg and posts 4; a
     * non-200 code or a network failure stores msg and posts 6.
     */
    public void change() {
        // These locals shadow the fields and are read again from SpUtil on each call.
        String userId = (String) SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", userId);
            // Android's JSONObject removes a key when put is given null, so on the cancel path,
            // where resumeId was never set, the body has no resumeId.
            jsonData.put("resumeId", resumeId);
            jsonData.put("recruitId", postId);
            jsonData.put("enterpriseId", enterpriseId);
            // Sends the state being requested, which the caller sets just before this call.
            jsonData.put("saveState", saveState);
            jsonData.put("enterpriseName", companyName);
            jsonData.put("recruitName", postName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonData);
        RequestBody requestBody = RequestBody.create(JSON, jsonData.toString());
        Request request = new Request.Builder().url("https://api.portal.example/forum/forum-resume-into/addCancelForumResumeInto").post(requestBody).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // As in initData(), the body is read before the status check.
                String result = response.body().string();
                System.out.println(result);
                try {
                    JSONObject object = new JSONObject(result);
                    // When the status is not 2xx, nothing is posted, so neither 4 nor 6 runs for
                    // that response.
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(4);
                        } else {
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(6);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one missing "code" or "msg", ends here without
                    // posting any message.
                    e.printStackTrace();
                }
            }
        });
    }
}
