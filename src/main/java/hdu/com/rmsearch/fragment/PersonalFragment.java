/*
 * Shows the signed-in user's profile screen: it fetches user info from the server with the stored
 * userId and token, keeps the reply in fields, and posts message codes to a Handler that writes
 * those fields into the views. Taps on the rows open other activities, start a WeChat bind, or
 * open a dialog with a QR image that can be saved to the gallery. A bind started here comes back
 * through onResume, which sends the bind request when Constant.wechatType is "1" and
 * Constant.wechatCode is set; a successful bind fetches the profile again. The network callbacks
 * and the download thread only set fields and send messages, so each field must be written before
 * the message that reads it is sent.
 */
package hdu.com.rmsearch.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AdviseActivity;
import hdu.com.rmsearch.activity.ContactUsActivity;
import hdu.com.rmsearch.activity.EnlargeImageActivity;
import hdu.com.rmsearch.activity.MyFavoritesListActivity;
import hdu.com.rmsearch.activity.MyFootMarksListActivity;
import hdu.com.rmsearch.activity.MyPurchaseListActivity;
import hdu.com.rmsearch.activity.PersonInfoActivity;
import hdu.com.rmsearch.activity.SettingActivity;
import hdu.com.rmsearch.activity.UsingTutorialsActivity;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.service.WeChatService;
import hdu.com.rmsearch.utils.APKVersionCodeUtils;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.EmptyUtils;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SavePhotoUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CircleImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout llInfo, rl_sug, rlweChat, rlAccount;
    private TextView tv_set, tvUserName, tvUserPhone, tv_wechat_state, tv_wechat_official;
    private LinearLayout llMyPurchase, llMyFavorites, llMyFootMarks, ll_tutorial, ll_contact_us;
    /**
     * Written by the download thread in my_dialog and read by handler case 6, which saves it.
     */
    private Bitmap bitmap;
    private CircleImageView headImg;
    /**
     * msg holds the server's error text for message 2 and bindMsg the bind reply for messages 3
     * and 4; ofOpenIdState and apOpenIdState hold the server's flags, where "Y" means the official
     * account is followed and the WeChat account is bound.
     */
    private String token, userId, msg, bindMsg, ofOpenIdState, apOpenIdState;
    private String userName;
    private String userPhone;
    private String headUrl;
    private LoadingDialogUtil load;
    private String TAG = "PersonalFragment-----";
    /**
     * False until the first onResume, so that resume, which follows onCreateView's own getData,
     * only sets the flag instead of fetching a second time.
     */
    private boolean is = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        load = new LoadingDialogUtil(getActivity());
        tvUserName = view.findViewById(R.id.tv_userName);
        tvUserPhone = view.findViewById(R.id.tv_userPhone);
        tv_set = view.findViewById(R.id.set);
        headImg = view.findViewById(R.id.user_head);
        llInfo = view.findViewById(R.id.llInfo);
        rl_sug = view.findViewById(R.id.rl_sug);
        rlweChat = view.findViewById(R.id.rlweChat);
        rlAccount = view.findViewById(R.id.rlAccount);
        ll_tutorial = view.findViewById(R.id.ll_tutorial);
        ll_contact_us = view.findViewById(R.id.ll_contact_us);
        llMyPurchase = view.findViewById(R.id.llMyPurchase);
        llMyFavorites = view.findViewById(R.id.llMyFavorites);
        llMyFootMarks = view.findViewById(R.id.llMyFootMarks);
        tv_wechat_state = view.findViewById(R.id.tv_wechat_state);
        tv_wechat_official = view.findViewById(R.id.tv_wechat_official);
        tv_set.setOnClickListener(this);
        llInfo.setOnClickListener(this);
        headImg.setOnClickListener(this);
        rl_sug.setOnClickListener(this);
        rlweChat.setOnClickListener(this);
        rlAccount.setOnClickListener(this);
        llMyPurchase.setOnClickListener(this);
        llMyFavorites.setOnClickListener(this);
        llMyFootMarks.setOnClickListener(this);
        ll_tutorial.setOnClickListener(this);
        ll_contact_us.setOnClickListener(this);
        // The red dot appears when the installed version code is below
        // Constant.serviceVersionCOde, for example installed 5 against 6; setCompoundDrawables
        // draws a drawable at the bounds it already has, so they are set to its minimum size
        // first.
        if (APKVersionCodeUtils.getVersionCode(getActivity()) < Constant.serviceVersionCOde) {
            Drawable drawable_404 = getResources().getDrawable(R.drawable.point_red_2);
            drawable_404.setBounds(0, 0, drawable_404.getMinimumWidth(), drawable_404.getMinimumHeight());
            tv_set.setCompoundDrawables(null, null, drawable_404, null);
        } else {
            tv_set.setCompoundDrawables(null, null, null, null);
        }
        // The fetch is asynchronous; the name, phone, WeChat states and avatar appear only when
        // message 1 arrives.
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each id handled here belongs to a view registered with this listener in onCreateView.
        switch (v.getId()) {
            case R.id.llInfo:
                startActivity(new Intent(getActivity(), PersonInfoActivity.class));
                break;
            case R.id.rlweChat:
                // apOpenIdState stays null until a fetch succeeds; "Y".equals(null) is false, so a
                // tap before that starts a bind.
                if ("Y".equals(apOpenIdState)) {
                    ToastUtils.showShortToastCenter(getActivity(), "已绑定微信！");
                } else {
                    // onResume checks this value to decide whether returning from WeChat should
                    // send the bind request.
                    Constant.wechatType = "1";  //绑定微信的类型
                    WeChatService.GetInstance(getActivity()).openWeChatLogin();
                }
                break;
            case R.id.rlAccount:
                my_dialog();
                break;
            case R.id.set:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.user_head:
                Intent intent = new Intent(getActivity(), EnlargeImageActivity.class);
                // headUrl is null if the profile reply has not arrived yet.
                intent.putExtra("url", headUrl);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.rl_sug:
                startActivity(new Intent(getActivity(), AdviseActivity.class));
                break;
            case R.id.llMyPurchase:
                startActivity(new Intent(getActivity(), MyPurchaseListActivity.class));
                break;
            case R.id.llMyFavorites:
                startActivity(new Intent(getActivity(), MyFavoritesListActivity.class));
                break;
            case R.id.llMyFootMarks:
                startActivity(new Intent(getActivity(), MyFootMarksListActivity.class));
                break;
            case R.id.ll_tutorial:
                startActivity(new Intent(getActivity(), UsingTutorialsActivity.class));
                break;
            case R.id.ll_contact_us:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
        }
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside taps, so only confirm and cancel
     * close it; it shows the official account QR image from a fixed URL, and the download button
     * saves that same image.
     */
    public void my_dialog() {
        View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.wechat_official_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialog_view).setCancelable(false).create();
        ImageView min_code = dialog_view.findViewById(R.id.min_code);
        Glide.with(this).load("https://cdn.appserver.example/of_index/of_qcode.jpg").into(min_code);
        dialog_view.findViewById(R.id.confirm).setOnClickListener(view -> { // 点击确定
            //跳转到微信主界面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // An explicit component pointing at the WeChat app's launcher activity;
            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
            dialog.dismiss();
        });

        dialog_view.findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {   //点击下载二维码
            @Override
            public void onClick(View view) {
                // Without write-storage permission the click only asks for it with request code
                // 100 and starts no download, so the user taps again once it is granted.
                int permission = ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    load.show();
                    // The download blocks, so it runs off the main thread. Only a non-empty bitmap
                    // posts message 6, which saves it and closes the loading dialog on the main
                    // thread; a null one closes the dialog and shows 下载失败.
                    new Thread(() -> {
                        bitmap = getBitmap("https://cdn.appserver.example/of_index/of_qcode.jpg");
                        if (EmptyUtils.isNotEmpty(bitmap)) {
                            handler.sendEmptyMessage(6);
                        } else {
                            load.dismiss();
                            getActivity().runOnUiThread(() -> ToastUtils.showShortToastCenter(getActivity(), "下载失败"));
                        }
                    }).start();
                }
            }
        });

        dialog_view.findViewById(R.id.cancel).setOnClickListener(view -> dialog.dismiss()); // 点击取消
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Blocking download that returns null when the URL, connection or read throws, or when
     * BitmapFactory cannot decode the bytes; Android forbids network calls on the main thread, so
     * callers run it on a worker thread as the download button does.
     */
    public Bitmap getBitmap(String imageUri) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(imageUri);
            URLConnection conn = myFileUrl.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            // The reported content length is used as the buffer size below, when it reported one.
            int length = httpConn.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // For example, a reported length of 20480 gives a 20480-byte buffer; getContentLength
            // returns -1 when unknown, which falls back to the default buffer size.
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment; codes 1 fill the profile, 2 show the server's error, 3 and 4
     * report a bind result and 6 saves the downloaded QR image.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the fragment has left its screen changes nothing.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    tvUserName.setText(userName);
                    tvUserPhone.setText("手机号： " + userPhone);
                    // Any value other than "Y" shows the not-followed text; the same holds for the
                    // bind state below.
                    if (ofOpenIdState.equals("Y")) {
                        tv_wechat_official.setText("已关注");
                    } else {
                        tv_wechat_official.setText("未关注");
                    }
                    if (apOpenIdState.equals("Y")) {
                        tv_wechat_state.setText("已绑定");
                    } else {
                        tv_wechat_state.setText("去绑定");
                    }
                    // The placeholder shows while the avatar loads and load_fail replaces it if
                    // loading fails.
                    Glide.with(getActivity()).load(headUrl).error(R.mipmap.load_fail).placeholder(R.mipmap.loading_background).into(headImg);
                    break;
                case 2:
                    // The qualified field is needed because the parameter msg hides the string
                    // field of the same name.
                    ToastUtils.showShortToastCenter(getActivity(), PersonalFragment.this.msg);
                    break;
                case 3:
                    ToastUtils.showShortToastCenter(getActivity(), bindMsg);
                    tv_wechat_state.setText("已绑定");
                    // Refetches so the follow state, bind state and other profile fields come from
                    // the server rather than from this local guess.
                    getData();
                    break;
                case 4:
                    ToastUtils.showShortToastCenter(getActivity(), bindMsg);
                    tv_wechat_state.setText("去绑定");
                    break;
                case 6:
                    SavePhotoUtil.saveBitmap(getActivity(), bitmap);  //保存到相册
                    load.dismiss();
                    break;
            }
        }
    };

    /**
     * Reads userId and token from shared preferences on each call and posts them as JSON; a reply
     * with code "200" fills the five profile fields and sends 1, another code stores the server's
     * msg and sends 2. Network failures and non-2xx replies are only printed, so the screen keeps
     * what it showed before.
     */
    public void getData() {
        userId = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");
        MediaType JSONType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSONType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.appserver.example/user/getUserInfo")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, so an error body is printed too.
                String str = response.body().string();
                System.out.println("str===" + str);
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject1 = new JSONObject(str);
                        String code = jsonObject1.getString("code");
                        // getString turns a numeric code into text, so both 200 and "200" in the
                        // JSON match here.
                        if (code.equals("200")) {
                            // A missing data key throws JSONException, which the catch below only
                            // prints, so no message is sent and the views keep their old text.
                            userName = jsonObject1.getJSONObject("data").getString("userName");
                            userPhone = jsonObject1.getJSONObject("data").getString("phone");
                            headUrl = jsonObject1.getJSONObject("data").getString("userAvatarUrl");
                            ofOpenIdState = jsonObject1.getJSONObject("data").getString("ofOpenIdState");
                            apOpenIdState = jsonObject1.getJSONObject("data").getString("apOpenIdState");
                            handler.sendEmptyMessage(1);
                        } else {
                            msg = jsonObject1.getString("msg");
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        System.out.println("--------------出错啦--------------");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the WeChat authorization code from Constant.wechatCode with the stored userId to the
     * bind endpoint, with the token only in the header; the reply's msg goes into bindMsg and code
     * "200" sends 3, any other code 4, and a network failure sets a fixed retry text and sends 4.
     * The local userId and token hide the fields of the same names.
     */
    private void login() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");
        MediaType JSONType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", Constant.wechatCode);
            jsonObject.put("userId", userId);
            jsonObject.put("terminalSource", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("绑定参数=====" + userId);
        RequestBody body = RequestBody.create(JSONType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.appserver.example/user/appWxAuthorizationBind")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                bindMsg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("绑定结果======" + str);
                try {
                    JSONObject jsonObject1 = new JSONObject(str);
                    String code = jsonObject1.getString("code");
                    bindMsg = jsonObject1.getString("msg");
                    if (code.equals("200")) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks code or msg sends no message, so the bind
                    // row keeps its text.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (is) {
            // Only a bind started from this screen (type "1") with a non-empty code leads to the
            // bind request. Its success refetches the data, so no fetch sent beside it can show
            // the state from before the bind.
            if (Constant.wechatType.equals("1") && !Constant.wechatCode.equals("")) {   //绑定微信的请求
                login();
            } else {
                // Any other return to this screen refreshes the profile.
                getData();
            }
        } else {
            is = true;
        }
    }
}
