/*
 * Shows one purchase-request post fetched from the forum service and logs the viewer's contact and
 * share actions back to it. main binds the views and starts initData, whose OkHttp callback runs
 * off the UI thread, stores the reply in fields and posts a numbered message; the handler then
 * fills the screen on the thread that built it. Message 1 lays out the text and contact row and,
 * when the post has a video or images, builds the pager pages with initImageViews before initVp
 * and initCircle attach them. Tapping call or copy sends forumBuyContactsRecords, and a share sets
 * type so the next onResume sends forumBuyForwardRecords, whose success raises the share count
 * through message 4.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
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

public class SupplyPostListDetail extends BaseActivity {
    /**
     * Prefixed to the detail reply when it is printed to the log.
     */
    private String TAG="----------SupplyPostListDeatial----------";
    /**
     * Text fields written by initData's background callback and read by the handler. Those
     * initialised to "" (content, productType, userId, token, deleteFlag) can be compared with
     * equals or sent before a reply arrives; the others stay null until the reply sets them.
     */
    private String msg,postHead,contact,contactValue,content="",postId, userName,userAvatarUrl, contactType, date, productType="",
            city, count, p_count, userId = "", token = "",deleteFlag="",share;
    private TextView tv_postHead,tv_count ,tv_count_p,tv_postContent,tv_contact,tv_contactMethod,tv_userName,tv_date,tv_call,tv_copy, tv_type1,
            tv_type2,tv_type3,tv_collect, tv_share;
    private LinearLayout ll_collect,ll_m,lin_points,ll_share,ll_phone;
    private ImageView img_collect,img_expired;
    private CircleImageView head;
    private RelativeLayout rl_photo;
    private ViewPager topVp;
    private List<View> imageViews; // 存放顶部广告的view
    private List<TextView> txtPoints; // 存放原点指示
    /**
     * Copy of the reply's imgUrlList, empty when the reply has none; its entries are moved into
     * images as strings.
     */
    private JSONArray jsonArray;
    private View view1,view2,view3,view4,view5,view6;
    private LoadingDialogUtil load;
    /**
     * False until the first onResume, so the resume that follows creation is not treated as a
     * return from sharing.
     */
    private boolean is = false;
    private ImageView copy_phone;

    private SharePopupWindow popupWindow;
    /**
     * Set to "share" when the share popup opens and cleared only after the forward record is
     * accepted with code 200; while it stays "share", every later onResume sends the record again.
     */
    private String type = "";

    /**
     * Image URLs in reply order; the first one doubles as the share thumbnail, and the first five
     * become pager pages.
     */
    private List<String> images = new ArrayList<>();
    private MyJzvdStd myJzvdStd;
    /**
     * Holds the reply's videoUrl, which can be "" or the text "null"; both mean there is no video
     * page.
     */
    private String videoUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.supplypost_detail;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("求购详细");
        // Starts as a string so the media checks compare against text rather than null.
        videoUrl="";

        load = new LoadingDialogUtil(this);
        // The dialog is dismissed by handler messages 1, 2, 3 and 5, which initData sends for
        // every outcome of its request.
        load.show();
        // The user id and token come from saved preferences with "" as the default, and postId
        // from the extra set by the caller; all three go into the detail request.
        userId = (String) SpUtil.getInstance(this).getData("userId", "");
        token=(String)SpUtil.getInstance(this).getData("token","");
        postId = getIntent().getStringExtra("postId");

        img_collect = (ImageView) findViewById(R.id.img_collect);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_count_p = (TextView) findViewById(R.id.tv_count_p);
        ll_m =(LinearLayout)findViewById(R.id.ll_m);
        tv_postHead=(TextView)findViewById(R.id.postHead);
        tv_postContent=(TextView)findViewById(R.id.postContent);
        tv_contact=(TextView)findViewById(R.id.contact);
        tv_contactMethod=(TextView)findViewById(R.id.tv_contactMethod);
        tv_userName=(TextView)findViewById(R.id.tv_userName);
        head=(CircleImageView) findViewById(R.id.head);
        tv_date=(TextView)findViewById(R.id.tv_date);
        tv_call=(TextView)findViewById(R.id.tv_call);
        tv_copy=(TextView)findViewById(R.id.tv_copy);
        rl_photo=(RelativeLayout)findViewById(R.id.rl_photo);
        tv_type1=(TextView)findViewById(R.id.tv_type1);
        tv_type2=(TextView)findViewById(R.id.tv_type2);
        tv_type3=(TextView)findViewById(R.id.tv_type3);
        img_expired=(ImageView)findViewById(R.id.expired);
        tv_collect=(TextView)findViewById(R.id.tv_collect);
        tv_share = (TextView) findViewById(R.id.tv_share);
        lin_points = (LinearLayout) findViewById(R.id.lin_points);
        ll_phone=(LinearLayout)findViewById(R.id.ll_phone);
        topVp = (ViewPager) findViewById(R.id.viewPager);
        copy_phone=(ImageView)findViewById(R.id.tv_copy_phone);
        // initData runs only after every view is bound, because its reply can reach the handler at
        // any time and message 1 writes to these views.
        initData();
        tv_call.setOnClickListener(v -> {
            // The number is read back from the displayed contact text, so it is empty until
            // message 1 has filled it or when the server sent an empty value.
            if(tv_contactMethod.getText().toString().trim().equals("")){
                ToastUtils.showShortToastCenter(this,"号码不能为空！");
            }else{
                // The contact is logged before the dialer opens; ACTION_DIAL only prefills the
                // number in the dialer and does not place the call.
                forumBuyContactsRecords();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tv_contactMethod.getText().toString().trim()));
                startActivity(intent); // 打开拨号界面
            }
        });

        // Copying also counts as a contact, so the record is sent before the text of
        // tv_contactMethod is handed to CopyButtonLibrary.
        tv_copy.setOnClickListener(v -> {
            forumBuyContactsRecords();
            new CopyButtonLibrary(getApplicationContext(),tv_contactMethod).init();
        });

        // Behaves like the copy text button: the icon beside the number logs a contact and copies
        // the same text.
        copy_phone.setOnClickListener(v -> {
            forumBuyContactsRecords();
            new CopyButtonLibrary(getApplicationContext(),tv_contactMethod).init();
        });

        ll_share.setOnClickListener(v -> {
            String shareImg;
            // A post without images is shared with a fixed app icon instead.
            if(images.size() > 0) shareImg = images.get(0) ; else  shareImg = "https://static.forum-service.example/release/icon.png";
            // Parameters for the landing page are packed as JSON and URL-encoded onto
            // Constant.purchaseUrl; for example postId "42" becomes the encoded form of
            // {"type":"supplyAndPurchase","postId":"42","openType":"share"}.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "supplyAndPurchase");
                jsonObject.put("postId",postId);
                jsonObject.put("openType","share");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Marks the share so that onResume, after the user comes back from the share target,
            // reports it with forumBuyForwardRecords.
            type = "share";
            // postHead from the loaded details supplies the title, after the "求购：" prefix, and
            // also the description text.
            popupWindow = new SharePopupWindow(mContext,"求购："+postHead,postHead, shareImg, Constant.purchaseUrl + URLUtils.encodeURIComponent(jsonObject.toString()));
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.supplypost_detail, null);
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });
    }

    /**
     * Reports one share of this post. The body carries the saved user id, postId, the productType
     * from the details ("" if they have not loaded) and the source tag; on HTTP success with code
     * "200" it clears type so later resumes stop reporting, and sends message 4 to raise the
     * displayed count. A failed request or any other code leaves type as "share".
     */
    public void forumBuyForwardRecords() {
        String postUserId = (String) SpUtil.getInstance(this).getData("userId", ""); // 用户id

        String token = (String) SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8"); // 请求数据类型为json
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId", postUserId);
            jsonObject.put("postId", postId);
            jsonObject.put("productType",productType);
            jsonObject.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.forum-service.example/forum/forum-buy/forumBuyForwardRecords")
                .post(body).addHeader("token", "Bearer" + token).build();
        System.out.println("body============" + body);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so its text is kept in str for both
                // logging and parsing.
                String str = response.body().string();
                System.out.println("浏览记录==========" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // This runs on OkHttp's thread, so the visible count change is handed
                            // to the handler, which runs on the UI thread where views may be
                            // touched.
                            type = "";
                            handler.sendEmptyMessage(4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 联系人留存求购信息记录
     */
    public void forumBuyContactsRecords() {
        // Logs that the current user took a contact action on this post: the saved user id is sent
        // as postUserId along with postId, productType and the source tag, and nothing on screen
        // changes afterwards.
        String postUserId = (String) SpUtil.getInstance(mContext).getData("userId", "");  // 联系人Id

        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8"); // 请求数据类型为json
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId", postUserId);
            jsonObject.put("postId", postId);
            jsonObject.put("productType",productType);
            jsonObject.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.forum-service.example/forum/forum-buy/forumBuyContactsRecords")
                .post(body).addHeader("token", "Bearer" + token).build();
        System.out.println("body============" + body);
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str============" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    // The reply's data field overwrites msg, the same field message 3 displays; a
                    // reply without data throws here and is only logged.
                    msg = object.getString("data");
                    if (object.getString("code").equals("200")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取求购信息详情
     */
    public void  initData(){
        // Fetches the post details. The token travels both in the JSON body and in the header, and
        // the callback turns the reply into handler message 1, 2, 3 or 5.
        MediaType JSON =MediaType.parse("application/json; charset=utf-8"); // 请求数据类型为json
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("postUserId",userId);
            jsonObject.put("token",token);
            jsonObject.put("postId",postId);
            jsonObject.put("source","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body1 =RequestBody.create(JSON,jsonObject.toString());
        Request request = new Request.Builder().url("https://api.forum-service.example/forum"+"/forum-buy/forumBuySearchListDetails")
                .post(body1).addHeader("token","Bearer"+token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                // A network failure only dismisses the loading dialog through message 5; nothing
                // else is shown.
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str=response.body().string();
                System.out.println(TAG+str);
                try {
                    JSONObject object=new JSONObject(str);
                    // For HTTP 2xx replies, code 200 fills the screen, 273 means the post is gone,
                    // and any other code shows the server's msg. Other replies send message 5.
                    if(response.isSuccessful()){
                        // msg is read before code is checked, so a 2xx reply without a msg key
                        // throws JSONException and ends in message 5 rather than 1, 2 or 3.
                        msg = object.getString("msg");
                        if(object.getString("code").equals("200")){
                            // Each getString below throws on a missing key, which also leads to
                            // message 5, leaving the fields after it unset.
                            postHead=object.getJSONObject("data").getString("postHead");
                            contact=object.getJSONObject("data").getString("contact");
                            contactValue=object.getJSONObject("data").getString("contactValue");
                            content=object.getJSONObject("data").getString("postContent");
                            userName=object.getJSONObject("data").getString("userName");
                            userAvatarUrl=object.getJSONObject("data").getString("userAvatarUrl");
                            contactType=object.getJSONObject("data").getString("contactType");
                            date=object.getJSONObject("data").getString("createDate");
                            city=object.getJSONObject("data").getString("postLocation");
                            productType=object.getJSONObject("data").getString("productType");
                            count=object.getJSONObject("data").getString("clicks");
                            share = object.getJSONObject("data").getString("forwards");
                            p_count=object.getJSONObject("data").getString("contacts");
                            deleteFlag=object.getJSONObject("data").getString("deleteFlag");
                            // A JSON null read through getString comes back as the text "null",
                            // which is why the media checks test for that string as well as "".
                            videoUrl=object.getJSONObject("data").getString("videoUrl");
                            JSONArray imgUrlList = object.getJSONObject("data").optJSONArray("imgUrlList");
                            // optJSONArray gives null when the key is missing or not an array, so
                            // an empty array is used instead.
                            jsonArray = imgUrlList != null ? new JSONArray(imgUrlList.toString()) : new JSONArray();
                            // images is appended to and never cleared; initData is called only
                            // from main, so every entry comes from this one reply. Each entry is
                            // converted with toString, so a non-string entry is kept as its JSON
                            // text.
                            if(jsonArray.length() > 0){
                                for (int i = 0;i < jsonArray.length(); i++){
                                    images.add(jsonArray.get(i).toString());
                                }
                            }
                            // All fields are written before the message is sent, so the handler
                            // sees the complete post.
                            handler.sendEmptyMessage(1);
                        }else if(object.getString("code").equals("273")){
                            handler.sendEmptyMessage(2);
                        }else{
                            handler.sendEmptyMessage(3);
                        }
                    }else{
                        handler.sendEmptyMessage(5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON likewise ends in message 5, so the dialog still closes.
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows creation and only sets is; later resumes, for example after
        // returning from the share target, send the forward record while type is still "share".
        if(is){
            if(!type.equals("")){
                if(type.equals("share")){
                    forumBuyForwardRecords();
                }
            }
        }else{
            is = true;
        }
    }

    // 处理网络请求结果并刷新界面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The handler was built on the thread that created the activity, so these cases run on
            // the UI thread, while the request callbacks that send them do not. Message 1 shows
            // the post, 2 and 3 show an error toast, 4 raises the share count and 5 only closes
            // the dialog.
            switch (message.what) {
                case 1:
                    load.dismiss();
                    tv_postHead.setText(postHead);
                    tv_contact.setText(contact);
                    tv_contactMethod.setText(contactValue);
                    tv_postHead.setText(postHead);
                    tv_userName.setText(userName);
                    tv_count.setText("浏览量 " + count);
                    tv_count_p.setText(p_count+"人联系过");
                    // deleteFlag decides the contact row: "E" and "F" show the overdue or found
                    // badge and hide the number, phone row and copy button, while other values
                    // show the number with an icon chosen from contactType.
                    if(deleteFlag.equals("E")){
                        img_expired.setBackground(getDrawable(R.mipmap.overdue));
                        img_expired.setVisibility(View.VISIBLE);
                        tv_contactMethod.setVisibility(View.GONE);
                        ll_phone.setVisibility(View.GONE);
                        tv_copy.setVisibility(View.GONE);
                    }else if(deleteFlag.equals("F")){
                        img_expired.setBackground(getDrawable(R.mipmap.found));
                        img_expired.setVisibility(View.VISIBLE);
                        tv_contactMethod.setVisibility(View.GONE);
                        ll_phone.setVisibility(View.GONE);
                        tv_copy.setVisibility(View.GONE);
                        if(share.equals("0") || share.equals("")){
                            tv_share.setText("分享");
                        }else{
                            tv_share.setText("分享 "+ Constant.count(share));
                        }
                        ll_share.setVisibility(View.VISIBLE);
                    }else{
                        img_expired.setVisibility(View.GONE);
                        tv_contactMethod.setVisibility(View.VISIBLE);
                        ll_phone.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.VISIBLE);
                        // Among the remaining flags, only "N" shows the share button; any other
                        // value hides it.
                        if(deleteFlag.equals("N")){
                            ll_share.setVisibility(View.VISIBLE);

                            if(share.equals("0") || share.equals("")){
                                tv_share.setText("分享");
                            }else{
                                tv_share.setText("分享 "+ Constant.count(share));
                            }
                        }else{
                            ll_share.setVisibility(View.GONE);
                        }
                        // contactType "P" keeps the phone row and hides copy text; "W", "Q" and
                        // any other value hide the phone row, show copy, and differ only in the
                        // icon drawn left of the number.
                        if(contactType.equals("P")) {
                            ll_phone.setVisibility(View.VISIBLE);
                            tv_copy.setVisibility(View.GONE);
                            Drawable drawable=getResources().getDrawable(R.mipmap.phone_2);
                            // setCompoundDrawables draws nothing unless the drawable has bounds,
                            // so they are set to its own minimum size first.
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            tv_contactMethod.setCompoundDrawables(drawable,null,null,null);
                        }else if(contactType.equals("W")) {
                            ll_phone.setVisibility(View.GONE);
                            tv_copy.setVisibility(View.VISIBLE);
                            Drawable drawable=getResources().getDrawable(R.mipmap.wechat_black);
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            tv_contactMethod.setCompoundDrawables(drawable,null,null,null);
                        }else if(contactType.equals("Q")){
                            ll_phone.setVisibility(View.GONE);
                            tv_copy.setVisibility(View.VISIBLE);
                            Drawable drawable=getResources().getDrawable(R.mipmap.qq_black);
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            tv_contactMethod.setCompoundDrawables(drawable,null,null,null);
                        }else{
                            ll_phone.setVisibility(View.GONE);
                            tv_copy.setVisibility(View.VISIBLE);
                            Drawable drawable=getResources().getDrawable(R.mipmap.mail_black);
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            tv_contactMethod.setCompoundDrawables(drawable,null,null,null);
                        }
                    }
                    // productType is a comma-separated list of integer codes shown through
                    // Constant.changeString; for example "3,7" splits into two parts and fills
                    // tv_type1 and tv_type2 while tv_type3 is hidden. An empty productType leaves
                    // all three tags as the layout set them.
                    if(!productType.equals("")){
                        String[] type = productType.split(",") ;
                        if(type.length == 3 ){
                            tv_type1.setText(Constant.changeString(Integer.valueOf(type[0])));
                            tv_type2.setText(Constant.changeString(Integer.valueOf(type[1])));
                            tv_type3.setText(Constant.changeString(Integer.valueOf(type[2])));
                            tv_type1.setVisibility(View.VISIBLE);
                            tv_type2.setVisibility(View.VISIBLE);
                            tv_type3.setVisibility(View.VISIBLE);
                        }else if(type.length == 2){
                            tv_type1.setText(Constant.changeString(Integer.valueOf(type[0])));
                            tv_type2.setText(Constant.changeString(Integer.valueOf(type[1])));
                            tv_type1.setVisibility(View.VISIBLE);
                            tv_type2.setVisibility(View.VISIBLE);
                            tv_type3.setVisibility(View.GONE);
                        }else{
                            tv_type1.setText(Constant.changeString(Integer.valueOf(type[0])));
                            tv_type1.setVisibility(View.VISIBLE);
                            tv_type2.setVisibility(View.GONE);
                            tv_type3.setVisibility(View.GONE);
                        }
                    }
                    String str = "";
                    // Only the text before the first "*" is shown. For example "A*B" gives " 来自A".
                    // A location without "*" adds nothing.
                    if(!city.equals("") && city.contains("*")) str =" 来自"+city.substring(0,city.indexOf("*"));
                    // The location suffix, when present, follows the date text directly.
                    tv_date.setText(date+str);
                    tv_postContent.setText(content);
                    // Glide shows the placeholder while the avatar loads and the load_fail image
                    // if loading does not succeed.
                    Glide.with(SupplyPostListDetail.this).load(userAvatarUrl).placeholder(R.mipmap.loading_background).error(R.mipmap.load_fail).into(head);
                    ll_m.setVisibility(View.VISIBLE);
                    // The media area is hidden only when there are no images and videoUrl is
                    // "" or "null".
                    if((images.size() == 0) && (videoUrl.equals("") || videoUrl.equals("null"))){
                        rl_photo.setVisibility(View.GONE);
                    }else{
                        // initImageViews must run first because initVp and initCircle both read
                        // the imageViews list it rebuilds; a JSONException from it is only logged.
                        try {
                            initImageViews();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        initVp();
                        initCircle();
                        rl_photo.setVisibility(View.VISIBLE);
                    }
                    load.dismiss();
                    break;
                case 2:
                    load.dismiss();
                    // Code 273 from the server gets a fixed not-found toast.
                    ToastUtils.showShortToastCenter(SupplyPostListDetail.this,"帖子不存在！");
                    break;
                case 3:
                    load.dismiss();
                    // Any other code shows the msg text the server sent with it.
                    ToastUtils.showShortToastCenter(SupplyPostListDetail.this,msg);
                    break;
                case 4:
                    // Adds one accepted share to the displayed count: "" becomes "1" and "5"
                    // becomes "6"; the new value is kept in share so repeated shares keep counting
                    // up.
                    share = ((share.equals("") ? 0 : Integer.valueOf(share)) + 1) + "";
                    tv_share.setText("分享 " + Constant.count(share));
                    break;
                case 5:
                    // Failure paths only close the loading dialog.
                    load.dismiss();
                    break;
            }
        }
    };

    private void initCircle() {
        // Rebuilds the dot indicator from scratch: the old dots are removed and one dot per pager
        // page is added, the first marked selected; a single page gets no dots.
        txtPoints = new ArrayList<TextView>();
        txtPoints.clear();
        lin_points.removeAllViews();
        if (imageViews.size() > 1) { // 当广告数量大于1的时候，添加原点指示进去
            for (int i = 0; i < imageViews.size(); i++) {
                TextView textView = new TextView(SupplyPostListDetail.this);
                if (i == 0) {
                    textView.setBackgroundResource(R.drawable.point_check);
                } else {
                    textView.setBackgroundResource(R.drawable.point_uncheck);
                }
                // Each dot is 20 by 20 pixels with a 7-pixel margin on every side, since these
                // LayoutParams and setMargins values are raw pixels.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(20, 20);
                lParams.setMargins(7, 7, 7, 7);
                textView.setLayoutParams(lParams);
                txtPoints.add(textView);
                lin_points.addView(textView);
            }
        }
    }

    private void initImageViews() throws JSONException {
        // Builds the pager pages in display order: the video page first when there is a video,
        // then one page for each of the first five images.
        imageViews = new ArrayList<>(); // 数据源
        imageViews.clear();
        view1 = View.inflate(this, R.layout.pro_pager_video_item, null);
        // The video view is always inflated and configured, but its page is added only when
        // videoUrl is neither "" nor "null".
        myJzvdStd = view1.findViewById(R.id.jz_video);
        if(!videoUrl.equals("") && !videoUrl.equals("null")){
            myJzvdStd.setUp(videoUrl);
            // The video URL is also passed to Glide for the player's thumbnail view.
            Glide.with(this).load(videoUrl).into(myJzvdStd.thumbImageView);
            imageViews.add(view1);
        }

        // The player's download control is hidden, and fullscreen hands playback to
        // PlayMovieActivity with the video path and type "1".
        myJzvdStd.downLoad.setVisibility(View.GONE);
        myJzvdStd.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全屏播放
                Intent intent = new Intent(SupplyPostListDetail.this , PlayMovieActivity.class);
                intent.putExtra("path",videoUrl);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });

        // Each image page opens FullImageViewActivity with the whole images list and its own index
        // as a string, so the viewer receives every image, including any beyond the fifth that get
        // no page here.
        if(images.size() > 0){
            view2 = View.inflate(this, R.layout.pager_view_two, null);
            ImageView v2 = view2.findViewById(R.id.v2);
            ImageView downLoad = view2.findViewById(R.id.download);
            downLoad.setVisibility(View.GONE);
            Glide.with(this).load(images.get(0)).into(v2);
            imageViews.add(view2);
            v2.setOnClickListener( v -> {
                Intent intent = new Intent(this, FullImageViewActivity.class);
                // The cast holds because images was created as an ArrayList.
                intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                intent.putExtra("pos","0");
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            });

            // Pages two to five use the pager_view_three layout, and each block adds a page only
            // when the list is long enough; for three images the pages are view2, view3 and view4.
            if(images.size() > 1){
                view3 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView v3 = view3.findViewById(R.id.v3);
                ImageView downLoad2 = view3.findViewById(R.id.download);
                downLoad2.setVisibility(View.GONE);
                Glide.with(SupplyPostListDetail.this).load(images.get(1)).into(v3);
                imageViews.add(view3);
                v3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SupplyPostListDetail.this, FullImageViewActivity.class);
                        intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                        intent.putExtra("pos","1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                });
            }
            if(images.size() > 2){
                view4 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView v3 = view4.findViewById(R.id.v3);
                ImageView downLoad2 = view4.findViewById(R.id.download);
                downLoad2.setVisibility(View.GONE);
                Glide.with(this).load(images.get(2)).into(v3);
                imageViews.add(view4);
                v3.setOnClickListener( v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos","2");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
            }
            if(images.size() > 3){
                view5 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView v3 = view5.findViewById(R.id.v3);
                Glide.with(this).load(images.get(3)).into(v3);
                ImageView downLoad2 = view5.findViewById(R.id.download);
                downLoad2.setVisibility(View.GONE);
                imageViews.add(view5);
                v3.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos","3");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
            }
            if(images.size() > 4){
                view6 = View.inflate(this, R.layout.pager_view_three, null);
                ImageView v3 = view6.findViewById(R.id.v3);
                ImageView download = view6.findViewById(R.id.download);
                download.setVisibility(View.GONE);
                Glide.with(this).load(images.get(4)).into(v3);
                imageViews.add(view6);
                v3.setOnClickListener(v -> {
                    Intent intent = new Intent(this, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) images);
                    intent.putExtra("pos","4");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                });
            }
        }
    }

    private void initVp() {
        // 设置填充ViewPager页面的适配器
        topVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page view is detached when the pager drops it and reattached from the same
                // list when it is needed again.
                container.removeView(imageViews.get(position % imageViews.size()));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(imageViews.get(position % imageViews.size()));
                return imageViews.get(position % imageViews.size());
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Matches the key returned by instantiateItem, which is the page view itself.
                return arg0 == arg1;
            }
        });

        // 设置一个监听器，当ViewPager中的页面改变时调用
        topVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // pos is already below the page count, so the modulo leaves it unchanged; it serves as
            // the dot index.
            @Override
            public void onPageSelected(int pos) {
                // 改变广告条目时，更新页码对应的小圆点指示器
                changePoints(pos % imageViews.size());
            }
        });
    }
    /**
     * Marks dot pos as selected and all others as unselected. It does nothing before initCircle
     * has run, and with a single page the dot list is empty so nothing changes.
     */
    public void changePoints(int pos) {
        if (txtPoints != null) {
            for (int i = 0; i < txtPoints.size(); i++) {
                if (pos == i) { // 与正在展示条目的页码一样的小圆点置为选中，其余置为未选中
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_uncheck);
                }
            }
        }
    }
}
