/*
 * Shows one of the signed-in user's own purchase-request posts and lets the owner republish, edit,
 * delete or mark it found. main() reads the user id and token from shared preferences, binds the
 * views and calls initData(). initData() posts the ids on an OkHttp background thread, copies the
 * parsed fields into activity fields and signals the handler, which fills the screen on the main
 * thread and builds the media pager through initImageViews, initVp and initCircle. The write
 * requests addPost and delete report back through handler codes, which reload the post or
 * broadcast "ref" and close the screen. Contact and share actions also post tracking records to
 * the server.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.PostListDetailAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SharePopupWindow;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.URLUtils;
import hdu.com.rmsearch.view.CircleImageView;
import hdu.com.rmsearch.view.MyJzvdStd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurchaseListDetail extends BaseActivity implements View.OnClickListener {

    private String TAG = "----------MyPurchaseListDetail----------";
    private ImageView tv_copy_phone;
    private LinearLayout ll_collect, ll_share, ll_m;
    private ImageView img_collect;
    private TextView tv_count, tv_count_p, tv_state;
    private SharePopupWindow popupWindow; //分享
    /**
     * Filled by initData from the response's data object and read by handler case 1.
     * lastModifyDate and productType start as "" and are sent back by addPost and the record
     * requests, so they hold "" until the first load succeeds.
     */
    private String postHead, content = "", userId = "", token = "", postUserId,
            contactValue, contactType, userName, date,
            contact, userAvatarUrl, lastModifyDate = "", postId, city,
            productType = "", count;
    private TextView tv_contact, tv_contactMethod, tv_userName, tv_postContent, tv_call,
            tv_postHead, tv_date, tv_type1, tv_type2, tv_type3,
            tv_copy, tv_collect, tv_share;
    private CircleImageView head;
    private RelativeLayout rl_photo;
    private ViewPager topVp;
    private View view1, view2, view3, view4, view5, view6;
    private LoadingDialogUtil load;
    private Button btnUpdate, btnPublish, btnDel, btnFound;
    /**
     * Stays false until the first onResume, so the resume that follows creation never posts a
     * forward record; every later resume may.
     */
    private boolean is = false;
    private MyJzvdStd myJzvdStd;
    /**
     * Image URLs from the last load. initData appends to this list, so every reload path clears it
     * first (handler case 5 and onActivityResult); otherwise the images would be listed twice.
     */
    private List<String> images = new ArrayList<>();
    private List<TextView> txtPoints;
    private LinearLayout lin_points;
    private List<View> imageViews;
    /**
     * f_state is the flag that delete() sends: "" from the Delete button, "F" from the Found
     * button. postState and deleteFlag are both read from the same response key.
     */
    private String sourceType = "M", share, postState = "", f_state, deleteFlag = "";
    private JSONArray jsonArray;
    /**
     * type is set to "share" when the share popup opens and reset to "" only after the forward
     * record succeeds; onResume checks it to decide whether to post that record.
     */
    private String videoUrl = "", p_count, type = "";
    private PostListDetailAdapter adapter;
    /**
     * Written on OkHttp threads just before a handler message is sent, then read by handler cases
     * 3 and 4 to show a toast.
     */
    private String msg;

    @Override
    protected int getLayoutId() {
        return R.layout.my_purchaselist_detail;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("找料详细");
        load = new LoadingDialogUtil(this);
        // The loader stays up until handler case 1, 2 or 3 dismisses it, so every load outcome
        // ends by hiding it.
        load.show();

        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        // The post id comes only from the launching intent; if the extra is missing it is null and
        // is sent to the server unchanged.
        postId = getIntent().getStringExtra("postId");

        img_collect = findViewById(R.id.img_collect);
        ll_collect = findViewById(R.id.ll_collect);
        ll_share = findViewById(R.id.ll_share);
        tv_count = findViewById(R.id.tv_count);
        tv_count_p = findViewById(R.id.tv_count_p);
        tv_state = findViewById(R.id.tv_state);
        ll_m = findViewById(R.id.ll_m);
        tv_postHead = findViewById(R.id.postHead);
        tv_postContent = findViewById(R.id.postContent);
        btnUpdate = findViewById(R.id.btUpdate);
        btnDel = findViewById(R.id.btnDel);
        btnFound = findViewById(R.id.btnFound);
        tv_contact = findViewById(R.id.contact);
        tv_contactMethod = findViewById(R.id.tv_contactMethod);
        tv_userName = findViewById(R.id.tv_userName);
        head = findViewById(R.id.head);
        tv_date = findViewById(R.id.tv_date);
        tv_call = findViewById(R.id.tv_call);
        tv_copy = findViewById(R.id.tv_copy);
        btnPublish = findViewById(R.id.btnPublish);
        rl_photo = findViewById(R.id.rl_photo);
        tv_type1 = findViewById(R.id.tv_type1);
        tv_type2 = findViewById(R.id.tv_type2);
        tv_type3 = findViewById(R.id.tv_type3);
        tv_collect = findViewById(R.id.tv_collect);
        tv_share = findViewById(R.id.tv_share);
        lin_points = findViewById(R.id.lin_points);
        topVp = findViewById(R.id.viewPager);
        tv_copy_phone = findViewById(R.id.tv_copy_phone);

        btnUpdate.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        btnFound.setOnClickListener(this);

        // Must run after userId, token and postId are read, because they go into the request body,
        // and after the views are bound, because the handler writes to them.
        initData();

        // An empty contact value only shows a toast and posts no record; otherwise a contact
        // record is posted and the dialer opens prefilled through ACTION_DIAL, which does not
        // place the call itself.
        tv_call.setOnClickListener(v -> {
            if (tv_contactMethod.getText().toString().trim().equals("")) {
                ToastUtils.showShortToastCenter(this, "号码不能为空！");
            } else {
                forumBuyContactsRecords();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_contactMethod.getText().toString().trim()));
                startActivity(intent);
            }
        });
        // tv_copy and tv_copy_phone both post a contact record before copying; handler case 1
        // decides which of the two is visible from contactType.
        tv_copy.setOnClickListener(v -> {
            forumBuyContactsRecords();
            CopyButtonLibrary copyButtonLibrary = new CopyButtonLibrary
                    (
                            getApplicationContext(),
                            tv_contactMethod
                    );
            copyButtonLibrary.init();
        });
        tv_copy_phone.setOnClickListener(v -> {
            forumBuyContactsRecords();
            CopyButtonLibrary copyButtonLibrary = new CopyButtonLibrary
                    (
                            getApplicationContext(),
                            tv_contactMethod
                    );
            copyButtonLibrary.init();
        });

        // The share link uses the first image as its thumbnail, or a fixed icon when the post has
        // no images. A small JSON object (type, postId, openType) is URL-encoded and appended to
        // Constant.postInfoUrl.
        ll_share.setOnClickListener((View v) -> {
            String img;
            if (images.size() > 0) {
                img = images.get(0);
            } else {
                img = "https://cdn.partsfinder.example/release/icon.png";
            }
            JSONObject m = new JSONObject();
            try {
                m.put("type", "supplyAndPurchase");
                m.put("postId", postId);
                m.put("openType", "share");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set before the popup opens so that the next onResume posts a forward record for this
            // share.
            type = "share";
            popupWindow = new SharePopupWindow(mContext, postHead, postHead, img, Constant.postInfoUrl + URLUtils.encodeURIComponent(m.toString()));
            // A freshly inflated view that is not attached to any window is passed as the parent
            // for showAtLocation.
            View parent = LayoutInflater.from(mContext).inflate(R.layout.supplypost_detail, null);
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDel:
                f_state = "";
                dialog("确定删除求购信息？");
                break;
            case R.id.btnPublish:
                public_dialog();
                break;
            case R.id.btUpdate:
                Intent intent = new Intent(this, UpdatePurchaseActivity.class);
                intent.putExtra("postId", postId);
                startActivityForResult(intent, 1);
                break;
            case R.id.btnFound:
                f_state = "F";
                dialog("确定已找到材料？");
                break;
            default:

        }
    }

    /**
     * The confirm button calls delete(), which sends whatever f_state the caller set just before.
     * Since the dialog cannot be cancelled, it closes only through its two buttons.
     */
    public void dialog(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout
                .dialog, null);
        TextView textView = view.findViewById(R.id.message);
        textView.setText(msg);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            load.show();
            delete();
            dialog.dismiss();
        });

        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        // getWindow() is non-null once create() has run; the gravity is applied after show() so
        // that it acts on the window being displayed.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * The message is set only for state E (republish) or S (publish); any other state keeps the
     * layout's default text. Handler case 1 shows the publish button only in those two states.
     * Confirming calls addPost().
     */
    public void public_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout
                .dialog, null);
        TextView textView = view.findViewById(R.id.message);
        if (postState.equals("E")) {
            textView.setText("确定重新发布求购信息？");
        } else if (postState.equals("S")) {
            textView.setText("确定发布求购信息？");
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            load.show();
            addPost();
            dialog.dismiss();
        });

        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    //bbs记录交易过程【转发】
    public void forumBuyForwardRecords() {
        // The local postId shadows the field and holds the user id from preferences, which is sent
        // as postUserId; this.postId is the post itself.
        String postId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject m = new JSONObject();
        try {
            m.put("postUserId", postId);
            m.put("postId", this.postId);
            m.put("productType", productType);
            m.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + m);
        RequestBody requestBody = RequestBody.create(mediaType, m.toString());
        Request request = new Request.Builder().url("https://api.partsfinder.example/forum/forum-buy/forumBuyForwardRecords").post(requestBody).addHeader("token", "Bearer" + token).build();
        System.out.println("body============" + requestBody);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //数据json->obj
                String str = response.body().string();
                System.out.println("浏览记录==========" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Only an HTTP success whose code is "200" has any effect: type is cleared so
                    // later resumes do not post the record again, and message 6 bumps the visible
                    // share count. Every other reply is ignored, and a JSON parse error is only
                    // printed.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            type = "";
                            handler.sendEmptyMessage(6);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //bbs记录交易过程【查看联系方式】
    public void forumBuyContactsRecords() {
        // Posts the same four fields as the forward record, but to the contact-records endpoint.
        String postId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject m = new JSONObject();
        try {
            m.put("postUserId", postId);
            m.put("postId", this.postId);
            m.put("productType", productType);
            m.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + m);
        RequestBody requestBody = RequestBody.create(mediaType, m.toString());
        Request request = new Request.Builder().url("https://api.partsfinder.example/forum/forum-buy/forumBuyContactsRecords").post(requestBody).addHeader("token", "Bearer" + token).build();
        System.out.println("body============" + requestBody);
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //数据json->obj
                String str = response.body().string();
                System.out.println("str============" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The reply's data value is stored in msg without sending any handler message,
                    // so it is shown only if a later toast reads msg first. A reply without "data"
                    // throws here and is caught below.
                    msg = jsonObject.getString("data");
                    if (jsonObject.getString("code").equals("200")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //修改数据
    private void addPost() {
        load.show();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject m = new JSONObject();
        try {
            m.put("postUserId", userId);
            m.put("token", token);
            m.put("saveState", "N");
            m.put("postId", postId);
            m.put("lastModifyDate", lastModifyDate);
            // With no images, no mobject keys are sent at all.
            if (images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    m.put("mobject" + (i + 1), images.get(i));
                }
            }
            // The literal string "null" counts as no video here, because getString on a JSON null
            // yields "null".
            if (!videoUrl.equals("") && !videoUrl.equals("null")) {
                m.put("videoUrl", videoUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        load.show();
        RequestBody requestBody = RequestBody.create(mediaType, m.toString());
        Request request = new Request.Builder().url("https://api.partsfinder.example/forum/forum-buy/reviseForumBuy").post(requestBody).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败！";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //数据json->obj
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Code "200" goes to case 5, which reloads. Any other code goes to case 3 and
                    // shows the server's msg. An HTTP failure or unreadable JSON goes to case 3
                    // with a fixed message.
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "网络请求失败！";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败！";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    //数据加载
    public void initData() {
        // Loads the post detail. On code "200" every field is copied from data and case 1 renders
        // the screen; code "273" goes to case 2 (post not found); anything else goes to case 3.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        JSONObject m = new JSONObject();
        try {
            m.put("postUserId", userId);
            m.put("token", token);
            m.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, m.toString());
        //添加token
        Request request = new Request.Builder().url("https://api.partsfinder.example/forum/forum-buy/interiorForumBuySearchListDetails").post(requestBody).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败！";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //数据json->obj
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // Each getString throws if its key is missing, which sends the whole
                            // load to the catch block and so to case 3; no field is partly
                            // rendered.
                            postHead = jsonObject.getJSONObject("data").getString("postHead");
                            contact = jsonObject.getJSONObject("data").getString("contact");
                            contactValue = jsonObject.getJSONObject("data").getString("contactValue");
                            content = jsonObject.getJSONObject("data").getString("postContent");
                            userName = jsonObject.getJSONObject("data").getString("userName");
                            userAvatarUrl = jsonObject.getJSONObject("data").getString("userAvatarUrl");
                            postUserId = jsonObject.getJSONObject("data").getString("postUserId");
                            // postState and deleteFlag come from the same key. In handler case 1,
                            // postState chooses the action buttons, while deleteFlag chooses the
                            // status label and whether sharing is shown.
                            postState = jsonObject.getJSONObject("data").getString("deleteFlag");
                            contactType = jsonObject.getJSONObject("data").getString("contactType");
                            lastModifyDate = jsonObject.getJSONObject("data").getString("lastModifyDate");
                            date = jsonObject.getJSONObject("data").getString("createDate");
                            city = jsonObject.getJSONObject("data").getString("postLocation");
                            productType = jsonObject.getJSONObject("data").getString("productType");
                            count = jsonObject.getJSONObject("data").getString("clicks");//浏览记录
                            share = jsonObject.getJSONObject("data").getString("forwards");
                            p_count = jsonObject.getJSONObject("data").getString("contacts");
                            deleteFlag = jsonObject.getJSONObject("data").getString("deleteFlag");
                            videoUrl = jsonObject.getJSONObject("data").getString("videoUrl");
                            // optJSONArray returns null when the key is missing or is not an
                            // array, and the code falls back to an empty array, so a post without
                            // images loads normally.
                            JSONArray imgUrlList = jsonObject.getJSONObject("data").optJSONArray("imgUrlList");
                            jsonArray = imgUrlList != null ? new JSONArray(imgUrlList.toString()) : new JSONArray();

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Appends to images rather than replacing it, so a reload must
                                    // clear the list before calling initData.
                                    images.add(jsonArray.get(i).toString());
                                }
                            }
                            handler.sendEmptyMessage(1);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "加载失败！";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "加载失败！";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Sends f_state as deleteFlag: "" removes the post, "F" marks it found. Code "273" goes to
     * case 2, "200" goes to case 4, which broadcasts "ref" and closes the screen, and any other
     * outcome goes to case 3.
     */
    public void delete() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject m = new JSONObject();
        try {
            m.put("postUserId", userId);
            m.put("token", token);
            m.put("postId", postId);
            m.put("deleteFlag", f_state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, m.toString());
        //添加token
        Request request = new Request.Builder().url("https://api.partsfinder.example/forum/forum-buy/removeForumBuy").post(requestBody).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败！";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //数据json->obj
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "网络请求失败！";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败！";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Created while the activity is being constructed on the main thread, so messages are handled
     * on the UI thread. Codes: 1 loaded, 2 not found, 3 error in msg, 4 removed or found, 5
     * republished, 6 forward recorded.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Renders a successful load: texts, contact icon, status label, share count, type
                // tags, date, action buttons, avatar and the media pager.
                case 1:
                    load.dismiss();
                    tv_postHead.setText(postHead);
                    tv_contact.setText(contact);
                    tv_contactMethod.setText(contactValue);
                    tv_postHead.setText(postHead);
                    tv_userName.setText(userName);
                    tv_count.setText("浏览量 " + count);
                    tv_count_p.setText(p_count + "人联系过");

                    Drawable drawable;
                    // "P" shows only the phone-copy button and hides the call and plain-copy
                    // buttons. "W", "Q" and any other value hide the call button, show the
                    // plain-copy button, leave tv_copy_phone as it is in the layout, and choose
                    // the WeChat, QQ or mail icon.
                    if (contactType.equals("P")) {
                        tv_copy_phone.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_copy.setVisibility(View.GONE);
                        drawable = getResources().getDrawable(R.mipmap.phone_2);
                    } else if (contactType.equals("W")) {
                        tv_call.setVisibility(View.GONE);
                        tv_copy.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.mipmap.wechat_black);
                    } else if (contactType.equals("Q")) {
                        tv_call.setVisibility(View.GONE);
                        tv_copy.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.mipmap.qq_black);
                    } else {
                        tv_call.setVisibility(View.GONE);
                        tv_copy.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.mipmap.mail_black);
                    }
                    // setCompoundDrawables draws a drawable only within its bounds, so the bounds
                    // are set to its natural size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_contactMethod.setCompoundDrawables(drawable, null, null, null);

                    //帖子状态
                    if (deleteFlag.equals("E")) {
                        tv_state.setText("已过期");
                        tv_state.setTextColor(Color.parseColor("#FF1616"));//红
                        tv_state.setVisibility(View.VISIBLE);
                    } else if (deleteFlag.equals("F")) {
                        tv_state.setText("已找到");
                        tv_state.setTextColor(Color.parseColor("#42DC01"));
                        tv_state.setVisibility(View.VISIBLE);
                    } else {
                        tv_state.setVisibility(View.GONE);
                    }

                    //分享数
                    if (deleteFlag.equals("S")) {
                        ll_share.setVisibility(View.GONE);
                    } else {
                        if (share.equals("0") || share.equals("")) {
                            tv_share.setText("分享");
                        } else {
                            tv_share.setText("分享 " + Constant.count(share));
                        }
                        ll_share.setVisibility(View.VISIBLE);

                    }

                    // productType is a comma-separated list of numeric codes, each turned into a
                    // label by Constant.changeString. For example, "4,7" shows two tags and hides
                    // the third. One code, or more than three, shows only the first tag. An empty
                    // productType leaves the tags as they are.
                    if (!productType.equals("")) {
                        String[] ss = productType.split(",");
                        if (ss.length == 3) {
                            tv_type1.setText(Constant.changeString(Integer.valueOf(ss[0])));
                            tv_type2.setText(Constant.changeString(Integer.valueOf(ss[1])));
                            tv_type3.setText(Constant.changeString(Integer.valueOf(ss[2])));
                            tv_type1.setVisibility(View.VISIBLE);
                            tv_type2.setVisibility(View.VISIBLE);
                            tv_type3.setVisibility(View.VISIBLE);
                        } else if (ss.length == 2) {
                            tv_type1.setText(Constant.changeString(Integer.valueOf(ss[0])));
                            tv_type2.setText(Constant.changeString(Integer.valueOf(ss[1])));
                            tv_type1.setVisibility(View.VISIBLE);
                            tv_type2.setVisibility(View.VISIBLE);
                            tv_type3.setVisibility(View.GONE);
                        } else {
                            tv_type1.setText(Constant.changeString(Integer.valueOf(ss[0])));
                            tv_type1.setVisibility(View.VISIBLE);
                            tv_type2.setVisibility(View.GONE);
                            tv_type3.setVisibility(View.GONE);
                        }
                    }

                    // Without a '*' in city, only the date is shown.
                    String cit = "";
                    if (!city.equals("") && city.contains("*")) {
                        // Only the text before the first '*' is shown, so "A*B" gives " 来自A". A
                        // city without '*' adds nothing.
                        cit = " 来自" + city.substring(0, city.indexOf("*"));
                    }

                    tv_date.setText(date + cit);
                    // "E" shows all four buttons, with publish relabelled as republish. "S" shows
                    // publish, edit and delete but not found. "F" hides all four. Any other state
                    // hides publish and shows the other three.
                    if (postState.equals("E")) {
                        btnPublish.setVisibility(View.VISIBLE);
                        btnPublish.setText("重新发布");
                        btnUpdate.setVisibility(View.VISIBLE);
                        btnDel.setVisibility(View.VISIBLE);
                        btnFound.setVisibility(View.VISIBLE);
                    } else if (postState.equals("S")) {
                        btnPublish.setText("发布");
                        btnPublish.setVisibility(View.VISIBLE);
                        btnUpdate.setVisibility(View.VISIBLE);
                        btnDel.setVisibility(View.VISIBLE);
                        btnFound.setVisibility(View.GONE);
                    } else if (postState.equals("F")) {
                        btnPublish.setVisibility(View.GONE);
                        btnDel.setVisibility(View.GONE);
                        btnUpdate.setVisibility(View.GONE);
                        btnFound.setVisibility(View.GONE);
                    } else {
                        btnPublish.setVisibility(View.GONE);
                        btnDel.setVisibility(View.VISIBLE);
                        btnUpdate.setVisibility(View.VISIBLE);
                        btnFound.setVisibility(View.VISIBLE);
                    }

                    tv_postContent.setText(content);

                    // Glide shows the placeholder while the avatar loads and the error image if it
                    // fails.
                    Glide.with(MyPurchaseListDetail.this).load(userAvatarUrl).placeholder(R.mipmap.loading_background)
                            .error(R.mipmap.load_fail).into(head);
                    ll_m.setVisibility(View.VISIBLE);
                    // The media block is shown when there are images or a video URL that is
                    // neither empty nor "null".
                    if (images.size() != 0 || (!videoUrl.equals("") && !videoUrl.equals("null"))) {
                        try {
                            //加载viewPager图片轮播
                            initImageViews();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Order matters: initImageViews builds imageViews, which initVp and
                        // initCircle then read.
                        initVp();
                        initCircle();
                        rl_photo.setVisibility(View.VISIBLE);
                    } else {
                        rl_photo.setVisibility(View.GONE);
                    }
                    load.dismiss();

                    break;
                case 2:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MyPurchaseListDetail.this, "帖子不存在！");
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MyPurchaseListDetail.this, msg);
                    break;
                // Broadcasts "ref" so that any screen registered for it can refresh its list, then
                // closes this screen.
                case 4:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MyPurchaseListDetail.this, msg);
                    Intent intent = new Intent("ref");
                    sendBroadcast(intent);
                    finish();
                    break;
                case 5:
                    // Cleared before initData because initData appends. The loader shown by
                    // addPost stays up until the reload's case 1 or 3 dismisses it.
                    images.clear();
                    Intent intent2 = new Intent("ref");
                    sendBroadcast(intent2);
                    initData();
                    break;
                case 6:
                    // an empty share count counts as zero
                    share = "" + ((share.equals("") ? 0 : Integer.valueOf(share)) + 1);
                    tv_share.setText("分享 " + Constant.count(share));
                    break;

            }
        }
    };



    @Override
    protected void onResume() {
        super.onResume();
        if (is) {
            if (!type.equals("")) {
                if (type.equals("share")) {
                    forumBuyForwardRecords();

                }
            }
        } else {
            is = true;
        }
    }

    @Override
    protected void onActivityResult(int r, int s, Intent intent) {
        super.onActivityResult(r, s, intent);
        System.out.println("r===" + r);
        System.out.println("sssss===" + s);
        if (r == 1 && s == 3) {
            images.clear();
            initData();
        }
    }

    /**
     * Draws one dot per pager page, the first one checked. Sizes and margins are given in pixels.
     * With a single page the container is still emptied but gets no dots.
     */
    private void initCircle() {
        //显示圆点
        txtPoints = new ArrayList<>();
        txtPoints.clear();
        lin_points.removeAllViews();
        if (imageViews.size() > 1) {
            for (int i = 0; i < imageViews.size(); i++) {
                TextView txtPoint = new TextView(this);
                if (i == 0) {
                    txtPoint.setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoint.setBackgroundResource(R.drawable.point_uncheck);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(7, 7, 7, 7);
                txtPoint.setLayoutParams(layoutParams);
                txtPoints.add(txtPoint);
                lin_points.addView(txtPoint);
            }
        }
    }

    /**
     * Builds the pager pages in order: the video page first when a video URL is set, then one page
     * for each of up to five images. Images beyond the fifth get no page, but the full-screen
     * viewer still receives the whole list together with the start index.
     */
    private void initImageViews() throws JSONException {
        imageViews = new ArrayList<>();
        imageViews.clear();
        view1 = View.inflate(this, R.layout.pro_pager_video_item, null);
        myJzvdStd = view1.findViewById(R.id.jz_video);
        // The video page is always inflated and its download and fullscreen controls are always
        // set up below, but it joins the pages only when a usable URL exists.
        if (!videoUrl.equals("") && !videoUrl.equals("null")) {
            myJzvdStd.setUp(videoUrl);
            // Glide loads the video URL itself as the thumbnail image.
            Glide.with(this).load(videoUrl).into(myJzvdStd.thumbImageView);
            imageViews.add(view1);
        }
        myJzvdStd.downLoad.setVisibility(View.GONE);
        myJzvdStd.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the player with the video URL as "path" and a "type" of "1".
                Intent intent = new Intent(MyPurchaseListDetail.this, PlayMovieActivity.class);
                intent.putExtra("path", videoUrl);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        if (images.size() > 0) {
            // The first image uses pager_view_two; the second to fifth use pager_view_three and
            // share the same ids v3 and download.
            view2 = View.inflate(this, R.layout.pager_view_two, null);
            ImageView iv2 = view2.findViewById(R.id.v2);
            ImageView down = view2.findViewById(R.id.download);
            down.setVisibility(View.GONE);
            Glide.with(this).load(images.get(0)).into(iv2);
            imageViews.add(view2);
            iv2.setOnClickListener(v -> {
                Intent intent = new Intent(this, FullImageViewActivity.class);
                // The cast holds because images is created as an ArrayList. The start index is
                // passed as a String.
                intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                intent.putExtra("pos", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            });
            if (images.size() > 1) {
                view3 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView iv3 = view3.findViewById(R.id.v3);
                ImageView down1 = view3.findViewById(R.id.download);
                down1.setVisibility(View.GONE);
                Glide.with(this).load(images.get(1)).into(iv3);
                imageViews.add(view3);
                iv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyPurchaseListDetail.this, FullImageViewActivity.class);
                        intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                        intent.putExtra("pos", "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                });
            }
            if (images.size() > 2) {
                view4 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView iv4 = view4.findViewById(R.id.v3);
                ImageView down2 = view4.findViewById(R.id.download);
                down2.setVisibility(View.GONE);
                Glide.with(this).load(images.get(2)).into(iv4);
                imageViews.add(view4);
                iv4.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "2");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
            }
            if (images.size() > 3) {
                view5 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView iv5 = view5.findViewById(R.id.v3);
                Glide.with(this).load(images.get(3)).into(iv5);
                ImageView down3 = view5.findViewById(R.id.download);
                down3.setVisibility(View.GONE);
                imageViews.add(view5);
                iv5.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "3");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
            }
            if (images.size() > 4) {
                view6 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView iv6 = view6.findViewById(R.id.v3);
                ImageView down4 = view6.findViewById(R.id.download);
                down4.setVisibility(View.GONE);
                Glide.with(this).load(images.get(4)).into(iv6);
                imageViews.add(view6);
                iv6.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos", "4");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
            }
        }
    }

    /**
     * Pages come from imageViews. Since getCount equals its size, positions stay below the size
     * and the modulo leaves each one unchanged. A page's own view is the key that instantiateItem
     * returns and isViewFromObject compares against.
     */
    private void initVp() {
        topVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                //移除页面
                container.removeView(imageViews.get(position % imageViews.size()));
            }

            //instantiateItem是用来创建页面的
            @SuppressLint("ResourceType")
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(imageViews.get(position % imageViews.size()));
                return imageViews.get(position % imageViews.size());
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        topVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dot index matches the page index, so when a video is present dot 0 stands
                // for the video page.
                changePoints(position % imageViews.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Checks only the dot at position and unchecks all the others. The null check covers calls
     * made before initCircle has created the list.
     */
    public void changePoints(int position) {
        if (txtPoints != null) {
            for (int i = 0; i < txtPoints.size(); i++) {
                if (position == i) {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_uncheck);
                }
            }
        }
    }


}
