/*
 * Lets a user edit an existing company's registration details and its two images, a home-page
 * picture and a business license, and then submit the revision. On start it fetches the current
 * details for the companyId passed in the Intent and fills the form. Network work runs in OkHttp
 * callbacks on a background thread; these write shared fields and then post a code to a Handler,
 * which updates the views. Picking an image, from the gallery through Matisse or from the camera,
 * first sets fileType to name the slot it fills, and the image is uploaded at once; the server
 * returns a display URL and a stored path. Submitting checks every field and both image flags,
 * asks for confirmation, and posts the form together with any uploaded paths and their status
 * flags. A three-level province, city and district picker is built from a bundled JSON asset.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

/**
 * Many fields here are shared between click handlers, network callbacks and activity results; the
 * callbacks write them off the UI thread and the views read them after the matching Handler
 * message arrives.
 */
public class UpdateCompanyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for the raw response bodies printed by the three network callbacks.
     */
    private String TAG="UpdateCompanyInfoActivity------------";
    private EditText etCompanyName, etLegalName, etContactTelephone, etCompanyPhone, etAddress,etCompanyProfile,et_contacts;
    private TextView tvCity;
    private Button mBtnJoin;
    private ImageView igCompany, igLicense,del1,del2;
    private LoadingDialogUtil load;
    /**
     * These hold the server's details after loading, and are overwritten with the form's trimmed
     * text before validation and again in applyJoin, so the revision carries the fields as they
     * stand when the user confirms.
     */
    private String companyId,leaglName,contactTelephone,companyPhone,city,address,companyProfile,contacts;
    /**
     * Either "eimage1" or "permit", set by tapping the matching image; it names the camera file,
     * is sent as the upload's fileName, and decides which slot the upload callback and Handler
     * case 4 update.
     */
    String fileType;
    /**
     * msg is the server's text for a submitted revision, shown by case 2; upLoadMsg is the text
     * that cases 3 and 4 show for load, upload and revision results; url keeps the location of the
     * last chosen image.
     */
    private String companyName, msg, upLoadMsg, url,auditNumber;
    /**
     * Output target handed to the camera app: a content Uri on Android 7.0 and later, a file Uri
     * before that.
     */
    Uri imageUri;
    private Uri cropImageUri;
    /**
     * Camera output file, AppConfig.IMAGE + "/" + fileType + ".jpg", so each slot reuses one file
     * name and a new photo for the same slot overwrites the last one.
     */
    File fileUri;
    private PhotoPopupWindow mPhotoPopupWindow;
    /**
     * 图库
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    /**
     * 相机
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    /**
     * 裁剪
     */
    private static final int CODE_RESULT_REQUEST = 0xa2;

    /**
     * Both flags start true because the existing images come from the server; a delete button
     * clears one, a successful upload sets it again, and submission is blocked while either is
     * false.
     */
    private boolean company = true;//判断企业主页图片是否选择
    private boolean license = true;//判断营业执照图片是否选择
    private boolean iddb = false;//证件反面
    private boolean iddf = false;//证件正面
    private LinearLayout llPro;
    private UserPermissionsPopupWindow permissionsPopupWindow;
    private TextView hasNum;

    //解析json
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    /**
     * options2Items.get(i) holds the city names of province i in options1Items, and
     * options3Items.get(i).get(c) holds the district names of city c in that province, so the
     * three lists must stay index-aligned for the picker.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * "0" until an image for that slot is uploaded, then "1"; both values are sent with the
     * revision next to the upload paths.
     */
    private String eimage1Status="0",permitStatus="0";
    /**
     * eimageUrl and permitUrl are the current images from the details request; eimage1Url and
     * permit1Url are the display URLs ("imgSts") returned by an upload and shown in their place.
     */
    private String eimage1Url="",permit1Url="",eimageUrl,permitUrl;
    /**
     * Added to the profile text's length for the character counter.
     */
    private int num =0;
    /**
     * Stored paths ("img") returned by uploads and sent as eimage1 and permit in the revision;
     * each stays null until its slot is uploaded, and JSONObject.put with a null value leaves that
     * key out of the request.
     */
    private String eimageUploadUrl,permitUploadUrl;
    @Override
    protected int getLayoutId() {
        return R.layout.updatacompanyinfo_activity;
    }
    @Override
    protected void main() {
        setTitle("修改企业信息");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        load.show();
        // Sent as enterpriseId in the details request; if the extra is missing this is null.
        companyId = getIntent().getStringExtra("companyId");
        etCompanyName = findViewById(R.id.et_company_name);
        etLegalName =findViewById(R.id.et_legal_name);
        etContactTelephone =findViewById(R.id.et_contactTelephone);
        etCompanyPhone = findViewById(R.id.et_enterprise_phone);
        tvCity = findViewById(R.id.et_city);
        etAddress = findViewById(R.id.et_address);
        etCompanyProfile = findViewById(R.id.et_company_profile);
        et_contacts = findViewById(R.id.tv_contacts);
        llPro = findViewById(R.id.ll_pro);
        igCompany = findViewById(R.id.ig_company);
        igLicense = findViewById(R.id.ig_license);
        del1 = findViewById(R.id.delete_img1);
        del2 = findViewById(R.id.delete_img2);
        hasNum = findViewById(R.id.hasNum);
        mBtnJoin = findViewById(R.id.apply_change);
        // Every clickable view shares onClick, which dispatches on the view id.
        tvCity.setOnClickListener(this::onClick);
        mBtnJoin.setOnClickListener(this::onClick);
        igCompany.setOnClickListener(this::onClick);
        igLicense.setOnClickListener(this::onClick);
        del1.setOnClickListener(this::onClick);
        del2.setOnClickListener(this::onClick);
        llPro.setOnClickListener(this::onClick);

        // initJsonData reads and parses the asset synchronously while the details request runs in
        // the background, so the picker lists are filled by the time main returns.
        initData();
        initJsonData();

        etCompanyProfile.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//定义一个charsequence来接收输入的字符串
            private int selectionStart;//定义一个int型的变量
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows num plus the current length, e.g. "120/500" for 120 characters
                // when num is 0.
                int num1 = num + s.length();
                hasNum.setText(num1 + "/500");

                selectionStart = etCompanyProfile.getSelectionStart();
                selectionEnd = etCompanyProfile.getSelectionEnd();

                // When the text is longer than 500 characters, the character just before the
                // cursor is removed: typing a 501st character with the cursor ending at 300
                // deletes the range 299 to 300, and the shortened text is put back into the field.
                if (temp.length() > 500) {
                    s.delete(selectionStart - 1, selectionEnd);

                    int tempSelection = selectionStart;
                    etCompanyProfile.setText(s);
                    etCompanyProfile.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Network callbacks run off the UI thread and only send a message code here, so all view
     * updates happen on the thread that built this handler. Codes: 1 = details loaded, 2 =
     * revision accepted, 3 = load, upload or revision failed or rejected, 4 = upload accepted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Copies the fields written by initData's callback into the views; the counter
                    // is set from the loaded profile's length.
                    etCompanyName.setText(companyName);
                    etLegalName.setText(leaglName);
                    etContactTelephone.setText(contactTelephone);
                    etCompanyPhone.setText(companyPhone);
                    tvCity.setText(city);
                    etAddress.setText(address);
                    etCompanyProfile.setText(companyProfile);
                    et_contacts.setText(contacts);
                    hasNum.setText(companyProfile.length() + "/500");
                    // Both images use the same 20-pixel rounded-corner transform, and Glide loads
                    // them into the two ImageViews asynchronously.
                    RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(UpdateCompanyInfoActivity.this).load(eimageUrl).apply(options).into(igCompany);
                    Glide.with(UpdateCompanyInfoActivity.this).load(permitUrl).apply(options).into(igLicense);

                    // The loading dialog opened in main() is closed here after the details are
                    // shown, or by case 3 if they fail to load.
                    load.dismiss();
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(UpdateCompanyInfoActivity.this, UpdateCompanyInfoActivity.this.msg);
                    // Finishes the company information screen through its static instance as well
                    // as this one, so both close after a successful revision.
                    CompanyInformationActivity.instance.finish();
                    finish();
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(UpdateCompanyInfoActivity.this, upLoadMsg);
                    break;
                case 4://图片上传后刷新视图
                    load.dismiss();
                    ToastUtils.showShortToastCenter(UpdateCompanyInfoActivity.this, upLoadMsg);
                    // fileType is read when the upload answer arrives, so it must still name the
                    // slot that was uploaded.
                    if (fileType.equals("eimage1")){
                        RequestOptions options2 = new RequestOptions().transform(new RoundedCorners(20));
                        Glide.with(UpdateCompanyInfoActivity.this).load(eimage1Url).apply(options2).into(igCompany);
                        del1.setVisibility(View.VISIBLE);
                        // Repeats the status set in the upload callback, shows the delete button
                        // again and sets the flag, which undoes an earlier delete.
                        eimage1Status="1";
                        company=true;
                    }else if (fileType.equals("permit")){
                        permitStatus="1";
                        RequestOptions options2 = new RequestOptions().transform(new RoundedCorners(20));
                        Glide.with(UpdateCompanyInfoActivity.this).load(permit1Url).apply(options2).into(igLicense);
                        del2.setVisibility(View.VISIBLE);
                        license=true;
                    }
                    break;

            }
        }
    };

    //获取企业信息详情接口

    private void initData() {
        // The logged-in user id and token come from preferences and default to an empty string
        // when absent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String tk = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON =MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applicantId", userId);
            jsonObject.put("enterpriseId", companyId);
            jsonObject.put("token", tk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token goes both in the JSON body and in the token header, where it follows "Bearer"
        // directly.
        RequestBody requestBody = RequestBody.create(JSON,jsonObject.toString());
        Request request= new Request.Builder()
                .url("https://api.appservice.example/enterprise/findByIdEnterprise")
                .post(requestBody)
                .addHeader("token","Bearer"+tk)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        // enqueue runs the call on OkHttp's background threads, so the callbacks only set fields
        // and post Handler codes instead of touching views.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                upLoadMsg = "网络连接失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //  str是服务器返回的json格式的数据
                String str = response.body().string();
                System.out.println(TAG+str);
                JSONObject json = null;

                try {
                    json = new JSONObject(str);
                    //如果请求成功
                    if (response.isSuccessful()) {
                        // getString throws JSONException for a missing key, so any missing field
                        // in data ends in case 3; only contact uses optString, which gives an
                        // empty string instead.
                        if (json.getString("code").equals("200")) {
                            companyName = json.getJSONObject("data").getString("enterpriseName");
                            leaglName = json.getJSONObject("data").getString("legalPerson");
                            contactTelephone = json.getJSONObject("data").getString("contactTelephone");
                            companyPhone = json.getJSONObject("data").getString("enterpriseTelephone");
                            contacts = json.getJSONObject("data").optString("contact");
                            city = json.getJSONObject("data").getString("city");
                            address = json.getJSONObject("data").getString("address");
                            companyProfile = json.getJSONObject("data").getString("introduction");
                            eimageUrl = json.getJSONObject("data").getString("eimage1");
                            permitUrl = json.getJSONObject("data").getString("permit");
                            // All fields are written before code 1 is posted, so the Handler sees
                            // the complete set.
                            handler.sendEmptyMessage(1);

                        }
                    } else {
                        upLoadMsg = "请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    upLoadMsg = "请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Clears only the local image and flag; eimage1Status and the uploaded path keep their
            // values, and submission stays blocked until a new upload sets company back to true.
            case R.id.delete_img1:
                System.out.println("12333333333333333333333333333333");
                igCompany.setImageResource(R.mipmap.photo02);
                del1.setVisibility(View.GONE);
                company=false;
                break;
            case R.id.delete_img2:
                igLicense.setImageResource(R.mipmap.photo02);
                del2.setVisibility(View.GONE);
                license=false;
                break;
            // Both image taps hide the keyboard and record the slot in fileType before the source
            // chooser opens, because every later step reads fileType.
            case R.id.ig_company:

                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,this);
                fileType="eimage1";
                getImg();
                break;
            case R.id.ig_license:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,this);
                fileType="permit";
                getImg();
                break;
            // Tapping anywhere on the profile block focuses the profile field and opens the
            // keyboard.
            case R.id.ll_pro:
                SoftKeyboardUtil.showSoftInputFromWindow(this,etCompanyProfile);
                break;
            case R.id.apply_change:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,this);
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Values are read from the form here for validation; applyJoin reads them again
                // after confirmation.
                companyName = etCompanyName.getText().toString().trim();
                leaglName = etLegalName.getText().toString().trim();
                contactTelephone = etContactTelephone.getText().toString().trim();
                companyPhone = etCompanyPhone.getText().toString().trim();
                city = tvCity.getText().toString().trim();
                address = etAddress.getText().toString().trim();
                // The profile is not trimmed, so text made only of spaces passes the empty check,
                // while the other fields need at least one non-space character.
                companyProfile = etCompanyProfile.getText().toString();
                contacts = et_contacts.getText().toString().trim();

                // Checks stop at the first failure and show one toast, in the order name, legal
                // person, contact, contact phone, company phone, city, address, profile, home-page
                // image, license; for example, an empty contact with every other field filled
                // shows only the contact prompt.
                if (TextUtils.isEmpty(companyName)) {
                    ToastUtils.showShortToastCenter(this, "请输入企业名称");
                } else if (TextUtils.isEmpty(leaglName)) {
                    ToastUtils.showShortToastCenter(this, "请输入法人姓名");
                } else if (TextUtils.isEmpty(contacts)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系人");
                } else if (TextUtils.isEmpty(contactTelephone)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系电话");
                }
                else if (TextUtils.isEmpty(companyPhone)) {
                    ToastUtils.showShortToastCenter(this, "请输入企业电话");
                }
                else if (TextUtils.isEmpty(city)) {
                    ToastUtils.showShortToastCenter(this, "请选择所在城市");
                }
                else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShortToastCenter(this, "请填写详细地址");
                }
                else if (TextUtils.isEmpty(companyProfile)) {
                    ToastUtils.showShortToastCenter(this, "请填写企业简介");
                }
                else if (!company) {
                    ToastUtils.showShortToastCenter(this, "请上传企业主页图片");
                }
                else if (!license) {
                    ToastUtils.showShortToastCenter(this, "请上传营业执照");
                }
                else {
                    my_dialog();
                }
                break;
            // The city field is a TextView that only the picker fills.
            case R.id.et_city:
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,this);
                showPickerView();
                break;

            default:
                break;
        }
    }



    /**
     * The dialog ignores back and outside taps, so only confirm or cancel closes it; confirm
     * starts the request and then dismisses.
     */
    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);//自定义Dialog布局文件
        TextView msg = view.findViewById(R.id.message);//自定义Dialog文本控件
        msg.setText("确定修改企业信息？");//改dialog文字
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener((View.OnClickListener) v -> {
            applyJoin();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener((View.OnClickListener) v -> {
            dialog.dismiss();
        });
        // Replaces the default dialog background with the rounded white drawable.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Builds the revision from the current form, the image status flags and the uploaded paths,
     * and posts it; the outcome reaches the Handler as code 2 on success or 3 otherwise.
     */
    private void applyJoin() {
        companyName = etCompanyName.getText().toString().trim();
        leaglName = etLegalName.getText().toString().trim();
        contactTelephone = etContactTelephone.getText().toString().trim();
        companyPhone = etCompanyPhone.getText().toString().trim();
        city = tvCity.getText().toString().trim();
        address = etAddress.getText().toString().trim();
        companyProfile = etCompanyProfile.getText().toString();
        contacts = et_contacts.getText().toString().trim();

        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String tk = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType JSON =MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // Status flags for both images are always sent; a slot that was not uploaded again
            // sends "0" and no path key.
            jsonObject.put("eimage1Status", eimage1Status);
            jsonObject.put("permitStatus", permitStatus);
            jsonObject.put("applicantId", userId);
            jsonObject.put("token",tk);
            jsonObject.put("address",address);
            jsonObject.put("city", city);
            jsonObject.put("enterpriseTelephone", companyPhone);
            jsonObject.put("enterpriseName", companyName);
            jsonObject.put("introduction", companyProfile);
            jsonObject.put("contactTelephone", contactTelephone);
            jsonObject.put("contact", contacts);
            jsonObject.put("legalPerson", leaglName);
            jsonObject.put("eimage1", eimageUploadUrl);
            jsonObject.put("permit", permitUploadUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON,jsonObject.toString());
        Request request= new Request.Builder()
                .url("https://api.appservice.example/enterprise/reviseEnterprise")
                .post(requestBody)
                .addHeader("token","Bearer"+tk)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                upLoadMsg = "网络连接失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //  str是服务器返回的json格式的数据
                String str = response.body().string();
                System.out.println(TAG+str);

                JSONObject json = null;

                try {
                    json = new JSONObject(str);
                    //如果请求成功
                    if (response.isSuccessful()) {
                        // msg is read before the code check so that a rejection can pass the
                        // server's text to case 3 through upLoadMsg; a body without msg throws and
                        // falls to the generic failure text.
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) { //提交成功
                            msg = json.getString("msg");
                            handler.sendEmptyMessage(2);
                        } else {
                            upLoadMsg = msg;
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        upLoadMsg = "请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    upLoadMsg = "请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    //权限弹框
    public void show_permissions(String name) {
        // Shows a popup explaining the named permission, placed at the top of an inflated layout
        // that serves only as the parent for positioning; closeCusPop removes it once the
        // permission request answers.
        permissionsPopupWindow = new UserPermissionsPopupWindow(UpdateCompanyInfoActivity.this, name);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /**
     * 关闭弹窗
     */
    public void closeCusPop() {
        // permissionsPopupWindow is null until show_permissions has run at least once.
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * Shows a bottom chooser whose first listener opens the gallery and whose second opens the
     * camera, each after its own permission request; both results come back through
     * onActivityResult under their request codes.
     */
    private void getImg() {
        mPhotoPopupWindow = new PhotoPopupWindow(UpdateCompanyInfoActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explanation popup is shown before the system permission prompt and is closed
                // in both granted and denied.
                show_permissions(Constant.photo);
                // 隐藏弹出窗口
                mPhotoPopupWindow.dismiss();
                //跳转到调用系统图库
                requestPermissions(UpdateCompanyInfoActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        closeCusPop();
                        // Matisse is limited to one image with in-picker capture off; the result
                        // returns as CODE_GALLERY_REQUEST and onActivityResult uploads its first
                        // Uri.
                        Matisse.from(UpdateCompanyInfoActivity.this)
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
                        closeCusPop();
                        Toast.makeText(UpdateCompanyInfoActivity.this, "部分权限获取失败，正常功能受到影响",
                                Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到调用系统相机
                mPhotoPopupWindow.dismiss();
                show_permissions(Constant.camera + "\n\n" + Constant.photo);
                requestPermissions(UpdateCompanyInfoActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        // Creates the image folder before the file path below is built inside it.
                        AppConfig.checkFile();    //创建文件夹
                        closeCusPop();
                        //用于保存调用相机拍照后所生成的文件
                        if (hasSdcard()) {
                            fileUri = new File(AppConfig.IMAGE + "/" + fileType + ".jpg");
                            imageUri = Uri.fromFile(fileUri);
                            //将文件转换成Uri
                            //Android的7.0以上版本不能将文件用Uri转化，否则会抛异常
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The authority is the same string given to the Matisse
                                // CaptureStrategy.
                                imageUri = FileProvider.getUriForFile(UpdateCompanyInfoActivity.this, "com.rmsearch.fileprovider", fileUri);

                            }
                            // The camera writes to imageUri and returns under CODE_CAMERA_REQUEST,
                            // where fileUri is read back.
                            PhotoUtils.takePicture(UpdateCompanyInfoActivity.this, imageUri, CODE_CAMERA_REQUEST);
                        } else {
                            Toast.makeText(UpdateCompanyInfoActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                            Log.e("asd", "设备没有SD卡");
                        }
                    }

                    @Override
                    public void denied() {
                        closeCusPop();
                        Toast.makeText(UpdateCompanyInfoActivity.this, "部分权限获取失败，正常功能受到影响",
                                Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        // 用作弹窗的父视图
        View view = LayoutInflater.from(this).inflate(R.layout.personinfo_activity, null);
        // 显示窗口
        //设置layout在PopupWindow中显示的位置
        mPhotoPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Uploads one image file as a multipart form with the user id, the token and fileName, which
     * callers pass as fileType; the loading dialog opens here and Handler case 3 or 4 closes it.
     */
    private void uploadImg(String path,String fileName) {
        load.show();
        String token = MySharedPreferences.SpUtil.getInstance(this).getData("token","").toString();
        String userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId","").toString();

        File file = new File(path);
        System.out.println("--------------file--------------" + file);
        // The file is sent as a generic binary part named "file", using the file's own name as the
        // part's filename.
        RequestBody requestBody = RequestBody.create( MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody2 = new  MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId",userId)
                .addFormDataPart("token", token)
                .addFormDataPart("fileName",fileName)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
        Request request= new Request.Builder()
                .url("https://api.appservice.example/enterprise-audit/applicantEnterpriseUploadFile")
                .post(requestBody2)
                .addHeader("token","Bearer"+token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                upLoadMsg = "上传失败，请稍后重试";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //  str是服务器返回的json格式的数据
                String str = response.body().string();
                System.out.println(TAG+str);

                JSONObject json = null;

                try {
                    json = new JSONObject(str);
                    // upLoadMsg takes the server's message before the code check, so the success
                    // toast in case 4 and the rejection toast in case 3 both show the server's
                    // text; unlike the other two requests, the HTTP status is not checked and the
                    // JSON code alone decides.
                    upLoadMsg = json.getString("msg");
                    if (json.getString("code").equals("200")) {

                        // imgSts is the URL shown in the slot and img is the path sent later with
                        // the revision; fileType picks which pair is written, and for any other
                        // value no slot changes but code 4 is still posted.
                        if (fileType.equals("eimage1")){
                            eimage1Status="1";
                            eimage1Url=json.getJSONObject("data").getString("imgSts");
                            eimageUploadUrl = json.getJSONObject("data").getString("img");
                            System.out.println(eimage1Url);
                        }else if (fileType.equals("permit")){
                            permitStatus="1";
                            permit1Url=json.getJSONObject("data").getString("imgSts");
                            permitUploadUrl = json.getJSONObject("data").getString("img");

                            System.out.println(permit1Url);
                        }
                        handler.sendEmptyMessage(4);
                    }else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    upLoadMsg = "上传失败，请稍后重试";
                    handler.sendEmptyMessage(3);
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the slot and the camera file so that a camera result delivered to a recreated
        // activity can still find the photo and its slot.
        outState.putString("fileType", fileType);
        if (fileUri != null) {
            outState.putString("fileUri", fileUri.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileType = savedInstanceState.getString("fileType");
        String path = savedInstanceState.getString("fileUri");
        if (path != null) {
            fileUri = new File(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures are ignored, leaving the current image and flags
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:  //相册结果回调
                    if (hasSdcard()) {
                        //获取当前文件路径
                        String p = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
                        url = Matisse.obtainResult(data).get(0).toString();
                        System.out.println("p=======" + p);
                        uploadImg(p,fileType);

                    } else {
                        Toast.makeText(UpdateCompanyInfoActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_CAMERA_REQUEST:   //相机结果回调
                    // Relies on fileUri still holding the file set before the camera was launched
                    // (kept across a recreation by onSaveInstanceState). The camera writes to that
                    // file and returns no data.
                    cropImageUri = Uri.fromFile(fileUri);
                    // url records the camera file's path, as the gallery branch records its Uri.
                    url= cropImageUri.getPath();
                    uploadImg(cropImageUri.getPath(),fileType);
                    break;

            }
        }
    }
    /**
     * Builds a new picker on each tap from the three aligned lists and joins the chosen names with
     * spaces; for example, indices 0, 1, 2 give the first province, its second city and that
     * city's third district.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + " "
                        + options2Items.get(options1).get(option2)
                        + " "
                        + options3Items.get(options1).get(option2).get(options3);


                tvCity.setText(tx);
            }
        }).setTitleText("城市选择")

                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // All three levels are passed together so the second and third columns follow the choice
        // in the first.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器

        pvOptions.show();
    }

    /**
     * Reads the bundled "pca-code.json" asset and fills the second and third picker lists province
     * by province; options1Items is replaced but the other two are appended to, so their indices
     * line up only when this runs once, as it does from main.
     */
    private void initJsonData() {//解析数据

        //  获取assets目录下的json文件数据
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");
        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        System.out.println("a===" + jsonBean);
        options1Items = jsonBean;
        System.out.println("b======" + options1Items);
        // For each province, builds its list of city names and a parallel list holding each city's
        // district names, then appends both at that province's index.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> City_List = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                City_List.add(jsonBean.get(i).getChildren().get(c).getName());//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                    City_AreaList.add(jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName());

                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(City_List);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Converts each element of the JSON array to a JsonRootBean with Gson; on any exception it
     * stops and returns the beans parsed so far, so bad input gives a short or empty list and an
     * empty picker.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JsonRootBean entity = gson.fromJson(array.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    /**
     * 通过uri得到其对应的图片路径
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result;
        Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)) : null;
        cursor.close();
        return result;
    }
    /**
     * 判断sdcard卡是否被挂载
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
