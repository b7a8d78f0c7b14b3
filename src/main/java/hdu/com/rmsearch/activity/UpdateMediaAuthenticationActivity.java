/*
 * Loads the signed-in user's media certification record, shows it in an editable form, lets the
 * user replace its two images (a home image and a certificate image), and posts the revised record
 * back. main() binds the views, builds a three-level region picker from a bundled JSON asset and
 * starts getData(). The OkHttp callbacks run off the main thread: they store results in fields,
 * then post what-code 1, 2 or 3 to the handler, which updates the views and closes the loading
 * dialog. Replacing an image runs getImg(), then the camera or the Matisse gallery, then
 * onActivityResult(), then uploadImg(). uploadImg() depends on fileType and fileState having been
 * set by the image tap. The submit button checks the fields, asks for confirmation, then
 * applyJoin() sends them.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.Children;
import hdu.com.rmsearch.city.Children2;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.PhotoPopupWindow;
import hdu.com.rmsearch.utils.PhotoUtils;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 媒体认证 + 修改信息
*
* */


public class UpdateMediaAuthenticationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Prefix for the stdout logging of response bodies and request parameters.
     */
    private String TAG = "UpdateMediaAuthenticationActivity------------";
    private EditText etCompanyName, et_phone,etAddress,etCompanyProfile,et_contacts;
    private Button mBtnJoin;
    private TextView hasNum,tvCity;
    private ImageView igCompany,del1,del2,igCompany2;
    private LinearLayout ll;
    private LoadingDialogUtil load;
    /**
     * The three picker lists share their indices: options2Items.get(p) holds the city names of
     * province p, and options3Items.get(p).get(c) holds the districts of city c in that province.
     * initJsonData fills them once, and showPickerView reads them with the same indices.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Added to the profile length in the character counter. No shown code assigns it, so the
     * counter shows the plain text length.
     */
    private int num = 0;
    private PhotoPopupWindow mPhotoPopupWindow;
    /**
     * Each flag turns true only in handler case 2, after a successful upload into its slot.
     * applyJoin sends an image field only when its flag is set, so an image that came from getData
     * and was not replaced is not sent again.
     */
    private boolean img1 = false,img2 = false;
    /**
     * loadUrl and loadUrl2 hold the server-side image values: getData fills them from homeImg and
     * certificateImg, an upload's "img" replaces them, and the delete buttons empty them, which
     * blocks submission. imgUrl and imgUrl2 hold the uploaded "imgSts" value that Glide displays.
     * mediumAuditId identifies the record when applyJoin revises it.
     */
    private String imgUrl = "", mediumState = "",fileState,mediumAuditId,imgUrl2 = "",loadUrl = "",loadUrl2 ="";
    // 申请入驻参数
    private String companyName ,city,address,companyProfile,contactTelephone,contacts,fileType,message;
    /**
     * Set from the upload response's "msg" before case 2 is posted, so the handler can show it.
     * The request parameters above are written both by getData (from the server) and by the submit
     * click (from the form), and applyJoin reads whichever was written last.
     */
    private String upLoadMsg;// 上传图片成功消息

    /**
     * Created during construction on the main thread, so it handles messages on the main looper.
     * The network callbacks post here because they must not touch views themselves.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Generic outcome: the sender puts the text in message before posting. This also
                // ends the loading state of any request.
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(UpdateMediaAuthenticationActivity.this, message);
                    break;

                // Upload finished with code "200". fileType is read when the message is handled:
                // "1" fills the home-image slot, and any other value fills the certificate slot.
                case 2:
                    System.out.println(upLoadMsg);
                    ToastUtils.showShortToastCenter(UpdateMediaAuthenticationActivity.this,upLoadMsg);

                    // Rounds the preview corners with a radius of 20 pixels.
                    RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));

                    if (fileType.equals("1")){
                        del1.setVisibility(View.VISIBLE);
                        Glide.with(UpdateMediaAuthenticationActivity.this).load(imgUrl).apply(options).into(igCompany);
                        img1 = true;
                    }else{
                        img2 = true;
                        del2.setVisibility(View.VISIBLE);
                        Glide.with(UpdateMediaAuthenticationActivity.this).load(imgUrl2).apply(options).into(igCompany2);
                    }
                    load.dismiss();
                    break;

                // getData succeeded. The fields were all assigned before this message was posted,
                // so the form is filled with one consistent record.
                case 3:
                    RequestOptions options2 = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(UpdateMediaAuthenticationActivity.this).load(loadUrl).apply(options2).into(igCompany);
                    Glide.with(UpdateMediaAuthenticationActivity.this).load(loadUrl2).apply(options2).into(igCompany2);

                    /*******  添加数据 **********/
                    etCompanyName.setText(companyName);
                    et_phone.setText(contactTelephone);
                    tvCity.setText(city);
                    etAddress.setText(address);
                    etCompanyProfile.setText(companyProfile);
                    et_contacts.setText(contacts);
                    /*****************************/
                    del1.setVisibility(View.VISIBLE);
                    // Both delete icons are shown because a loaded record already has both images.
                    del2.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
            }
        }
    };

    /**
     * Matched in onActivityResult to tell a Matisse gallery result from a camera result.
     */
    private static final int CODE_GALLERY_REQUEST = 160; // 从图库选取图片
    private static final int CODE_CAMERA_REQUEST = 161; // 从相机拍照
    private static final int CODE_RESULT_REQUEST = 162; // 剪切图片请求code

    // 图片Uri路径
    Uri imageUri;
    // 文件路径
    File fileUri;

    /**
     * Records the location of the last picked or captured image.
     */
    private String url;


    /**
     * Built from fileUri when the camera returns, and its path is what gets uploaded.
     */
    private Uri cropImageUri;

    @Override
    protected int getLayoutId() {
        return R.layout.update_media_authentication_activity;
    }

    /**
     * Reads mediumState from the launching intent, shows the loading dialog, binds and wires the
     * views, fills the picker data, installs the counter, and finally starts getData(). The
     * loading dialog stays open until the handler receives message 1 or 3.
     */
    @Override
    protected void main() {


        mediumState = getIntent().getStringExtra("mediumState");
        // 设置透明状态栏
        SetTitleBarUtils.setTransparentStatusBar(this);

        load = new LoadingDialogUtil(this);
        load.show();

        etCompanyName = findViewById(R.id.et_company_name);
        et_phone = findViewById(R.id.et_phone);
        tvCity = findViewById(R.id.et_city);
        etAddress = findViewById(R.id.et_address);
        etCompanyProfile = findViewById(R.id.et_company_profile);
        et_contacts = findViewById(R.id.et_contacts);
        ll = findViewById(R.id.ll_pro);
        hasNum = findViewById(R.id.hasNum);
        igCompany = findViewById(R.id.ig_company);
        igCompany2 = findViewById(R.id.ig_company2);
        del1 = findViewById(R.id.delete_img1);
        del2 = findViewById(R.id.delete_img2);
        mBtnJoin = findViewById(R.id.join);

        tvCity.setOnClickListener(this);
        mBtnJoin.setOnClickListener(this);
        igCompany.setOnClickListener(this);
        igCompany2.setOnClickListener(this);
        del1.setOnClickListener(this);
        del2.setOnClickListener(this);
        ll.setOnClickListener(this);
        // 根据审核状态设置标题
        if ((mediumState.equals("20") || mediumState.equals("21"))){
            // States "20" and "21" get the audit-review title, and every other state gets the edit
            // title.
            setTitle("媒体认证审核信息");
        }else{
            setTitle("修改媒体信息");
        }

        // Reads and parses the asset synchronously, so the picker data is ready before any tap on
        // the city field.
        initJsonData();


        // Keeps the "n/200" counter under the profile field up to date and limits the text length.
        etCompanyProfile.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text as it was before the edit, for the length check after the change.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, after five characters are typed the counter reads "5/200".
                int number = num + s.length();

                hasNum.setText(number + "/200");
                selectionStart = etCompanyProfile.getSelectionStart();
                selectionEnd = etCompanyProfile.getSelectionEnd();
                // When the earlier text is over 200 characters, the character before the cursor is
                // deleted and the field is rewritten. The setText call runs this watcher again.
                if (temp.length() > 200) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    etCompanyProfile.setText(s);
                    etCompanyProfile.setSelection(tempSelection);
                }
            }
        });

        // Runs last, so that when the response arrives the handler's case 3 finds every view
        // already bound.
        getData();
    }

    /**
     * Routes every registered click: the region picker, submission, choosing an image slot,
     * deleting an image, and focusing the profile field.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.et_city:
                // Hides the keyboard first so it does not cover the picker.
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, UpdateMediaAuthenticationActivity.this);
                showPickerView();
                break;
            case R.id.join:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, UpdateMediaAuthenticationActivity.this);
                companyName = etCompanyName.getText().toString().trim();
                contactTelephone = et_phone.getText().toString().trim();
                city = tvCity.getText().toString().trim();
                address = etAddress.getText().toString().trim();
                // The profile is not trimmed, so leading and trailing spaces are kept and sent.
                companyProfile = etCompanyProfile.getText().toString();
                contacts = et_contacts.getText().toString().trim();
                // Fields are checked in this order and only the first empty one is reported. The
                // images are then checked through loadUrl and loadUrl2, which only the delete
                // buttons empty.
                if (TextUtils.isEmpty(companyName)) {
                    ToastUtils.showShortToastCenter(this, "请输入媒体名称");
                } else if(TextUtils.isEmpty(contacts)){
                    ToastUtils.showShortToastCenter(this, "请输入联系人姓名");
                }else if(TextUtils.isEmpty(contactTelephone)){
                    ToastUtils.showShortToastCenter(this, "请输入联系电话");
                }else if (TextUtils.isEmpty(city)) {
                    ToastUtils.showShortToastCenter(this, "请选择所在城市");
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShortToastCenter(this, "请填写详细地址");
                } else if (TextUtils.isEmpty(companyProfile)) {
                    ToastUtils.showShortToastCenter(this, "请输入简介");
                } else if (loadUrl.equals("")) {
                    ToastUtils.showShortToastCenter(this, "请上传主页图片");
                } else if (loadUrl2.equals("")) {
                    ToastUtils.showShortToastCenter(this, "请上传证书图片");
                } else {

                    my_dialog();
                }
                break;
            case R.id.ig_company:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, UpdateMediaAuthenticationActivity.this);
                // fileType tells the upload result and the handler which slot to fill. fileState
                // is sent to the server as a form field with the file.
                fileType = "1";
                fileState = "1";
                getImg();
                break;

            case R.id.ig_company2:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, UpdateMediaAuthenticationActivity.this);
                fileType = "2";
                fileState = "2";
                getImg();
                break;
            // Puts back the placeholder and empties loadUrl, so submission stays blocked until a
            // new image is uploaded into this slot.
            case R.id.delete_img1:
                System.out.println("12333333333333333333333333333333");
                igCompany.setImageResource(R.mipmap.photo02);
                del1.setVisibility(View.GONE);
                loadUrl = "";
                break;
            case R.id.delete_img2:
                System.out.println("12333333333333333333333333333333");
                igCompany2.setImageResource(R.mipmap.photo02);
                del2.setVisibility(View.GONE);
                loadUrl2 = "";
                break;
            // Tapping the area around the profile field opens the keyboard on that field.
            case R.id.ll_pro:
                SoftKeyboardUtil.showSoftInputFromWindow(UpdateMediaAuthenticationActivity.this, etCompanyProfile);
                break;
            default:
                break;
        }
    }

    /**
     * The confirmation dialog cannot be cancelled, so only its confirm or cancel button closes it.
     * Confirm starts applyJoin() before closing the dialog.
     */
    public void my_dialog() {
        View viewDialog = LayoutInflater.from(UpdateMediaAuthenticationActivity.this).inflate(R.layout.dialog, null);
        TextView message = viewDialog.findViewById(R.id.message);
        message.setText("确定修改媒体认证信息？");
        AlertDialog dialog = new AlertDialog.Builder(UpdateMediaAuthenticationActivity.this)
                .setView(viewDialog)
                .setCancelable(false)
                .create();

        View confirm = viewDialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(view1 -> {
            applyJoin();
            dialog.dismiss();
        });
        View cancel = viewDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        // The window background is set before show(). The gravity is applied after show(), on the
        // window that is now showing.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 获取媒体认证信息
     */

    private void getData(){

        // The request body is an empty JSON object, so only the token header tells the server
        // whose record to return. The uId value read here is not used in the request.
        String uId = (String) MySharedPreferences.SpUtil.getInstance(UpdateMediaAuthenticationActivity.this).getData("userId", "");
        String tk = (String) MySharedPreferences.SpUtil.getInstance(UpdateMediaAuthenticationActivity.this).getData("token", "");
        // 请求地址
        String url = "https://api.sample-host.example/forum/medium-audit/findMediumAudit";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObj = new JSONObject();

        System.out.println("id=="+jsonObj);

        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        // The header value is "Bearer" joined directly to the stored token.
        Request tRequest = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + tk)
                .build();

        new HTTPSUtils(UpdateMediaAuthenticationActivity.this).getInstance()
                .newCall(tRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("--------------onFailure--------------"+e.toString());
                        message = "网络异常，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string for logging
                        // and parsing.
                        String str = response.body().string();
                        System.out.println(TAG +str);
                        JSONObject jsonObjectG = null;

                        try {
                            jsonObjectG = new JSONObject(str);
                            // A non-success HTTP status, a body that does not parse, or a call
                            // failure posts message 1, which closes the loading dialog opened in
                            // main() and shows the failure.
                            if (response.isSuccessful()) {
                                // A "code" of "200" in the body means success. This is separate
                                // from the HTTP status that was checked just above.
                                String code = jsonObjectG.getString("code");

                                // Keys read with getString throw JSONException when they are
                                // missing, which sends the whole load to the failure path. contact
                                // and contactPhone use optString and become "" instead.
                                if (code.equals("200")) {
                                    loadUrl = jsonObjectG.getJSONObject("data").getString("homeImg");
                                    loadUrl2 = jsonObjectG.getJSONObject("data").getString("certificateImg");
                                    companyName = jsonObjectG.getJSONObject("data").getString("mediumName");
                                    contacts = jsonObjectG.getJSONObject("data").optString("contact");
                                    contactTelephone = jsonObjectG.getJSONObject("data").optString("contactPhone");
                                    city = jsonObjectG.getJSONObject("data").getString("city");
                                    address = jsonObjectG.getJSONObject("data").getString("address");
                                    companyProfile = jsonObjectG.getJSONObject("data").getString("introduction");
                                    mediumAuditId = jsonObjectG.getJSONObject("data").getString("mediumAuditId");

                                    // Posted only after every field is assigned, so case 3 never
                                    // sees a half-filled record.
                                    handler.sendEmptyMessage(3);


                                } else {
                                    message = jsonObjectG.optString("msg", "请求失败，请稍后重试");
                                    handler.sendEmptyMessage(1);
                                }

                            } else {
                                message = "请求失败，请稍后重试";
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message = "请求失败，请稍后重试";
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }


    /**
     * 申请入驻
     * */
    private void applyJoin(){
        // Sends the current form values together with mediumAuditId from getData. Because of this,
        // a revision needs a successful getData first.
        load.show();
        String tk = (String) MySharedPreferences.SpUtil.getInstance(UpdateMediaAuthenticationActivity.this).getData("token", "");
        // 请求地址
        String url = "https://api.sample-host.example/forum/medium-audit/reviseMediumAudit";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("mediumAuditId", mediumAuditId);
            jsonObj.put("address", address);
            jsonObj.put("city", city);
            jsonObj.put("mediumName", companyName);
            jsonObj.put("introduction", companyProfile);
            jsonObj.put("contact", contacts);
            jsonObj.put("contactPhone", contactTelephone);
            // Image fields are included only for slots uploaded in this session, as tracked by
            // img1 and img2.
            if (img1)
                jsonObj.put("homeImgFile", loadUrl);
            if (img2)
                jsonObj.put("certificateImg", loadUrl2);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever was added.
            e.printStackTrace();
        }

        System.out.println(TAG +"申请入驻参数==========="+jsonObj);

        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        Request tRequest = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + tk)
                .build();

        new HTTPSUtils(UpdateMediaAuthenticationActivity.this).getInstance()
                .newCall(tRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("--------------onFailure--------------"+e.toString());
                        message = "网络异常，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        System.out.println(TAG +str);
                        JSONObject jsonObjectG = null;

                        try {
                            jsonObjectG = new JSONObject(str);
                            if (response.isSuccessful()) {
                                // "msg" is required even on success, and its absence leads to the
                                // failure message. On code "200" the activity finishes, and
                                // message 1 is still posted to show the server text and close the
                                // loading dialog.
                                message = jsonObjectG.getString("msg").toString();
                                String code = jsonObjectG.getString("code");
                                if (code.equals("200")) {
                                    finish();
                                }
                                handler.sendEmptyMessage(1);
                            } else {
                                message = "提交失败，请稍后重试";
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message = "提交失败，请稍后重试";
                            handler.sendEmptyMessage(1);
                        }
                    }
                });

    }


    // 申请权限动态弹窗
    public void show_permissions(String me) {
        // Shows an explanation popup at the top of the screen while the system permission request
        // runs. The inflated layout exists only to give showAtLocation a view. The popup is then
        // handed to closeWindows.
        permissionsPopupWindow = new UserPermissionsPopupWindow(UpdateMediaAuthenticationActivity.this, me);
        View view = LayoutInflater.from(UpdateMediaAuthenticationActivity.this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(view,
                // 在父窗体顶部居中显示
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0,
                0);
        closeWindows(permissionsPopupWindow);
    }

    // 关闭权限动态弹窗
    public void closeCusPop() {
        // 弹窗存在时关闭
        if (permissionsPopupWindow != null) {
            // Closes the popup only when one has been created.
            permissionsPopupWindow.dismiss();
        }
    }




    /**
     * 获取图片
     */
    private void getImg() {
        // 使用Matisse框架
        mPhotoPopupWindow = new PhotoPopupWindow(UpdateMediaAuthenticationActivity.this, new View.OnClickListener() {
            // The first listener is the gallery path: it needs READ_EXTERNAL_STORAGE and opens
            // Matisse. A denial only shows a toast.
            @Override
            public void onClick(View v) {
                //权限提示
                show_permissions(Constant.photo);

                mPhotoPopupWindow.dismiss();

                requestPermissions(UpdateMediaAuthenticationActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        AppConfig.checkFile();
                        // Images only, one item at most, in-picker capture off, and the result
                        // comes back under CODE_GALLERY_REQUEST.
                        Matisse.from(UpdateMediaAuthenticationActivity.this)
                                .choose(MimeType.ofImage(), false)
                                .countable(true)
                                .capture(false)
                                .captureStrategy(
                                        new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                                .maxSelectable(1)
                                .gridExpectedSize(
                                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.85f)
                                .imageEngine(new GlideEngine())
                                .showSingleMediaType(true)
                                .originalEnable(true)
                                .maxOriginalSize(10)
                                .autoHideToolbarOnSingleTap(true)
                                .forResult(CODE_GALLERY_REQUEST);
                    }

                    @Override
                    public void denied() {
                        Toast.makeText(UpdateMediaAuthenticationActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();

                    }
                });
            }
        }, new View.OnClickListener() {
            // The second listener is the camera path: it needs camera and storage permissions and
            // writes the photo to a fixed file.
            @Override
            public void onClick(View v) {
                mPhotoPopupWindow.dismiss();


                //权限提示
                show_permissions(Constant.camera + "\n\n" + Constant.photo);


                requestPermissions(UpdateMediaAuthenticationActivity.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {

                        // The file is named "media.jpg" every time, so each capture overwrites the
                        // previous one. onActivityResult reads fileUri again to find it.
                        if (hasSdcard()) {
                            AppConfig.checkFile();
                            //  根据文件地址创建文件
                            fileUri = new File(AppConfig.IMAGE, "media" + ".jpg");
                            //  把文件地址转换成Uri格式
                            imageUri = Uri.fromFile(fileUri);
                            //  适配安卓7.0
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                imageUri = FileProvider.getUriForFile(UpdateMediaAuthenticationActivity.this, "com.rmsearch.fileprovider", fileUri);
                            }
                            //  打开相机拍照
                            PhotoUtils.takePicture(UpdateMediaAuthenticationActivity.this, imageUri, CODE_CAMERA_REQUEST);
                            System.out.println("--------------3252552--------------");
                        } else {
                            // 没有内存卡
                            Toast.makeText(UpdateMediaAuthenticationActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                            Log.e("asd", "设备没有SD卡");
                        }
                    }

                    @Override
                    public void denied() {
                        Toast.makeText(UpdateMediaAuthenticationActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();

                    }
                });
            }
        });
        //显示窗口
        View rootView = LayoutInflater.from(this).inflate(R.layout.personinfo_activity, null);
        // The layout is inflated only to give showAtLocation a view, and the window is placed at
        // the bottom centre.
        mPhotoPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 上传图片的方法
     *
     * @param filePath 图片文件路径
     */
    private void uploadImg(String filePath) {
        // Opens the loading dialog, which stays until the handler receives message 1 or 2. The
        // file is sent as the multipart part "file" next to the "fileState" field set by the image
        // tap.
        load.show();
        // 请求头部需要token
        String tk = MySharedPreferences.SpUtil.getInstance(UpdateMediaAuthenticationActivity.this).getData("token", "").toString();

        // 请求地址
        String url2 = "https://api.sample-host.example/forum/eduoss/fileoss/uploadMediumAuditFile";
        File file = new File(filePath);

        System.out.println("--------------file--------------"+file);

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody requestBodyD = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",
                        file.getName(),
                        requestBody)
                .addFormDataPart("fileState",fileState)
                .build();
        // The connection is closed after the request instead of being kept for reuse.
        Request tRequest = new Request.Builder()
                .url(url2)
                .addHeader("Connection", "close")
                .post(requestBodyD)
                .addHeader("token", "Bearer" + tk)
                .build();
        new HTTPSUtils(UpdateMediaAuthenticationActivity.this).getInstance()
                .newCall(tRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        System.out.println("--------------onFailure--------------"+e.toString());
                        message = "网络异常，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        System.out.println("str" + str);
                        JSONObject jsonObject = null;

                        try {
                            jsonObject = new JSONObject(str);
                            // "msg" is read before the code check, so it is shown on success and
                            // on failure alike.
                            upLoadMsg = jsonObject.getString("msg");
                            message = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            // On code "200", "img" goes to loadUrl or loadUrl2 to be sent on
                            // submit, and "imgSts" goes to imgUrl or imgUrl2 for display, with
                            // fileType choosing the pair. A body without "data" counts as a
                            // failure.
                            if (code.equals("200")) {
                                if(fileType.equals("1")){
                                    loadUrl = jsonObject.getJSONObject("data").optString("img");
                                    imgUrl = jsonObject.getJSONObject("data").optString("imgSts");
                                }else{
                                    loadUrl2 = jsonObject.getJSONObject("data").optString("img");
                                    imgUrl2 = jsonObject.getJSONObject("data").optString("imgSts");
                                }

                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message = "上传失败，请稍后重试";
                            handler.sendEmptyMessage(1);
                        }

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled gallery or camera screens give a result other than RESULT_OK and are ignored.
        if (resultCode == RESULT_OK) {
            // 处理图片
            switch (requestCode) {
                // 相册
                case CODE_GALLERY_REQUEST:
                        if ( hasSdcard()) {

                        // maxSelectable(1) limits the result to a single URI, so only the first
                        // one is used.
                        List<Uri> result = Matisse.obtainResult(data);

                        Uri imageUri = result.get(0);

                        // The content URI is turned into a file path through the MediaStore DATA
                        // column, because uploadImg builds a File from a path.
                        String path = getRealPathFromURI(Uri.parse(imageUri.toString()));

                        url = result.get(0).toString();

                        uploadImg(path);
                    } else {
                        Toast.makeText(UpdateMediaAuthenticationActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 相机
                case CODE_CAMERA_REQUEST:
                    // Uses the fileUri that getImg created. The file path is uploaded directly,
                    // even where the camera was given a content URI.
                    cropImageUri = Uri.fromFile(fileUri);
                    // 略过剪切的过程
                    url = cropImageUri.getPath();

                    uploadImg(cropImageUri.getPath());
                    break;

            }
        }
    }


    // 下面的方法用于城市选择与解析城市数据
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            // The three indices select from the parallel lists. For example, indices 0, 1, 2 pick
            // province 0, its city 1 and that city's district 2, and the names are joined with two
            // spaces each. This text is what is submitted as city.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + "  " +
                        options2Items.get(options1).get(options2)
                        + "  " +
                        options3Items.get(options1).get(options2).get(options3);

                tvCity.setText(tx);
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // All three levels are passed together so the picker can cascade from province to city to
        // district.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Turns the parsed province tree into the three index-aligned lists that the picker needs.
     */
    private void initJsonData() {//解析数据

        // Reads the file from the app's assets folder.
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");//获取assets目录下的json文件数据

        // Gson turns the JSON text into JsonRootBean objects.
        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        System.out.println("a==="+jsonBean);
        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        System.out.println("b======"+options1Items);

        // For example, a province with two cities of 3 and 4 districts adds a two-name city list
        // to options2Items, and adds to options3Items a list holding district lists of sizes 3 and
        // 4.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                    String AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();

                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                // Added in the same order as the city names, so a district list's index matches
                // its city's index.
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Parses each array element into a JsonRootBean with Gson. Any exception stops parsing and
     * returns the entries parsed so far, so an empty or unreadable asset leaves the picker empty.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;

    }


    /**
     * Queries the given URI for the MediaStore DATA column. It returns the first row's value, or
     * null when the cursor has no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        // Returns true only when the external storage state equals MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

}
