/*
 * Loads an existing enterprise record from the server, fills an editable form with it, lets the
 * user replace its homepage image and business license by gallery or camera with an immediate
 * upload, and submits the edited form after confirmation. OkHttp callbacks run off the main
 * thread, store results in fields and post a message code to the handler, which updates the views.
 * The field fileType is shared: it is set when an image is tapped and read after the camera or
 * picker returns, during the upload and in handler case 4. The province, city and district lists
 * for the picker are built once from an asset file.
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
 * Handles its own clicks: onClick dispatches on the view id for the image slots, the city field,
 * the submit button, the two delete buttons and the profile container.
 */
public class UpdateEnterPriseJoinInfo extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for the println log lines, so request and reply dumps from this screen can be told
     * apart.
     */
    private String TAG = "UpdateEnterPriseJoinInfo------------";
    private EditText etCompanyName, etLegalName, et_contact_phone,et_code, etCompanyPhone, etAddress, etCompanyProfile,et_contacts;

    private TextView tvCity;
    private ImageView igCompany, igLicense, idb, idf;
    private LinearLayout llPro,ll_code;
    private TextView hasNum;
    private ImageView del1, del2;
    private Button mBtnJoin;
    /**
     * company and license start true because a loaded record is shown with both images. A delete
     * button sets its flag to false and handler case 4 sets it back to true. Submit is refused
     * while either flag is false.
     */
    private boolean company = true, license = true, iddb = false, iddf = false;
    private LoadingDialogUtil load;
    /**
     * permitUrl and eimageUrl are preview URLs read from the loaded record. eimageUploadUrl and
     * permitUploadUrl are the "img" values returned by an upload, and these are what applyJoin
     * submits. The remaining strings hold form values, first from the server reply and later from
     * the inputs.
     */
    private String permitUrl, idbUrl, eimageUploadUrl, idfUrl, permitUploadUrl, auditNumber, legalPersonIdbStatus, legalPersonIdfStatus, companyName, leaglName, contact_phone, companyPhone, city, address, companyProfile, contacts,eimageUrl;
    /**
     * Filled from the reply only for person types "011" and "012", and re-read from et_code on
     * submit.
     */
    private String inviteCode;//邀请码
    private String msg;
    private String msgType;
    private String upLoadMsg;
    /**
     * Intent extra that chooses the variant: "011"/"012" shows the invite-code row and uses the
     * applicant endpoint, while "031"/"032" hides the row and uses the enterprise revise endpoint.
     */
    private String personType;

    @Override
    protected int getLayoutId() {
        return R.layout.updataenterprisejoininfo_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may take long enough that the activity is recreated. Saving which slot
        // was being filled and the output file path lets onActivityResult still find both.
        outState.putString("fileType", fileType);
        if (fileUri != null) {
            outState.putString("fileUri", fileUri.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores fileType and rebuilds fileUri from its path. fileUri stays null if no camera
        // file had been set when the state was saved.
        fileType = savedInstanceState.getString("fileType");
        String path = savedInstanceState.getString("fileUri");
        if (path != null) {
            fileUri = new File(path);
        }
    }

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // The loading dialog opened here is dismissed by handler case 1 after the existing record
        // has arrived, or by case 3 if it fails to load.
        load.show();
        personType = getIntent().getStringExtra("personType");
        ll_code=findViewById(R.id.ll_code);
        // Sets the title, the confirmation text and the invite-code row for each person-type
        // group. Any other value keeps the layout defaults and leaves msgType null.
        if(personType.equals("011")||personType.equals("012")){
            setTitle("入驻信息修改");
            msgType="确定修改入驻信息？";
            ll_code.setVisibility(View.VISIBLE);
        }
        else if (personType.equals("031")||personType.equals("032")){
            setTitle("企业信息修改");
            msgType="确定修改企业信息？";
            ll_code.setVisibility(View.GONE);
        }
        etCompanyName = findViewById(R.id.et_company_name);
        etLegalName = findViewById(R.id.et_legal_name);
        et_contact_phone = findViewById(R.id.et_contact_phone);
        etCompanyPhone = findViewById(R.id.et_enterprise_phone);
        tvCity = findViewById(R.id.et_city);
        etAddress = findViewById(R.id.et_address);
        etCompanyProfile = findViewById(R.id.et_company_profile);
        igCompany = findViewById(R.id.ig_company);
        igLicense = findViewById(R.id.ig_license);
        et_code = findViewById(R.id.et_code);
        et_contacts = findViewById(R.id.tv_contacts);
        llPro = findViewById(R.id.ll_pro);
        hasNum = findViewById(R.id.hasNum);
        del1 = findViewById(R.id.delete_img1);
        del2 = findViewById(R.id.delete_img2);
        mBtnJoin = findViewById(R.id.apply_change);

        tvCity.setOnClickListener(this);
        mBtnJoin.setOnClickListener(this);
        igCompany.setOnClickListener(this);
        igLicense.setOnClickListener(this);
        llPro.setOnClickListener(this);
        del1.setOnClickListener(this);
        del2.setOnClickListener(this);
        // initData only starts the request. When handler case 1 runs later, it overwrites with
        // setText anything the user typed in the meantime.
        initData();
        // Reads and parses the asset file synchronously on the main thread, so the city picker
        // lists are ready before any tap can open them.
        initJsonData();
        // Keeps the counter below the profile field current and trims input once the text passes
        // 500 characters. temp holds the sequence given to beforeTextChanged and is checked after
        // the edit.
        etCompanyProfile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // num is 0, so the counter equals the current length: a 120-character profile
                // shows "120/500".
                int number = num + editable.length();
                hasNum.setText(number + "/" + 500);
                selectionStart = etCompanyProfile.getSelectionStart();
                selectionEnd = etCompanyProfile.getSelectionEnd();
                if (temp.length() > 500) {
                    // Removes the character just before the cursor plus any selected text. With
                    // the cursor at 501 and no selection, this deletes the range 500 to 501, which
                    // is the 501st character.
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // Writes the shortened text back and then puts the cursor at the position it
                    // had before the delete.
                    etCompanyProfile.setText(editable);
                    etCompanyProfile.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * 省市区
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    /**
     * Parallel to options1Items, with indices matching the picker positions: options2Items.get(p)
     * holds the city names of province p, and options3Items.get(p).get(c) holds the district names
     * of city c in that province.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * 调用网络，传入营业状态
     */
    private String eimage1Status = "0";//企业主页图片
    /**
     * Both statuses stay "0" until a successful upload of that slot sets "1", and they are sent
     * with the submit so the server can tell replaced images from kept ones.
     */
    private String permitStatus = "0";//营业执照

    //输入内容得总文本和规定的文本进行比对
    private int selectionStart, selectionEnd;
    /**
     * Holds the text handed to beforeTextChanged, read in afterTextChanged for the 500-character
     * check.
     */
    private CharSequence temp;
    private int num = 0;//规定的文本

    private void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
//构建json用来提交
        JSONObject json = new JSONObject();
        try {
            // The same userId and token read from shared preferences are used by every request on
            // this screen. The token goes into both the body and the "token" header.
            json.put("applicantId", userId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/enterprise-audit/findEnterpriseAudit")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        // OkHttp runs this callback on a background thread, so results go into fields and the
        // views are filled only through the handler on the main thread. Only HTTP success together
        // with code "200" sends message 1; a failed call, a non-2xx status or a bad reply sends 3.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                upLoadMsg = "网络连接失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing. A reply that is not JSON raises JSONException, which the catch turns
                // into message 3.
                String repose = response.body().string();
                System.out.println(TAG + repose);
                try {
                    JSONObject jsonObject = new JSONObject(repose);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Each getString throws JSONException when its key is missing from
                            // "data", so one absent field sends message 3 instead of message 1.
                            companyName = jsonObject.getJSONObject("data").getString("enterpriseName");
                            leaglName = jsonObject.getJSONObject("data").getString("legalPerson");
                            contact_phone = jsonObject.getJSONObject("data").getString("contactTelephone");
                            // The contact field is read with optString, so a missing "contact"
                            // becomes an empty string instead of failing the whole load.
                            contacts = jsonObject.getJSONObject("data").optString("contact");
                            companyPhone = jsonObject.getJSONObject("data").getString("enterpriseTelephone");
                            city = jsonObject.getJSONObject("data").getString("city");
                            address = jsonObject.getJSONObject("data").getString("address");
                            companyProfile = jsonObject.getJSONObject("data").getString("introduction");
                            auditNumber = jsonObject.getJSONObject("data").getString("auditNumber");
                            eimageUrl = jsonObject.getJSONObject("data").getString("eimage1");
                            permitUrl = jsonObject.getJSONObject("data").getString("permit");
                            // iuserCode is required only for the invite-code variant. For other
                            // person types it is not read, and inviteCode stays null.
                            if(personType.equals("011")||personType.equals("012")){
                            inviteCode = jsonObject.getJSONObject("data").getString("iuserCode");
                            }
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
        // The two image cases set fileType before calling getImg. That value is what later tells
        // onActivityResult, uploadImg and handler case 4 which slot the new picture belongs to.
        switch (v.getId()) {
            case R.id.ig_company:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, this);
                fileType = "eimage1";
                getImg();
                break;
            case R.id.ig_license:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, this);
                fileType = "permit";
                getImg();
                break;
            case R.id.et_city:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showPickerView();
                break;
            case R.id.apply_change:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, this);
                // Validation stops at the first empty field in the order below and shows one toast
                // for it. Nothing is sent until every check passes.
                companyName = etCompanyName.getText().toString().trim();
                leaglName = etLegalName.getText().toString().trim();
                contact_phone = et_contact_phone.getText().toString().trim();
                companyPhone = etCompanyPhone.getText().toString().trim();
                city = tvCity.getText().toString().trim();
                address = etAddress.getText().toString().trim();
                // The profile is not trimmed, so text of only spaces counts as filled. Its stored
                // value also keeps any leading or trailing whitespace.
                companyProfile = etCompanyProfile.getText().toString();
                contacts = et_contacts.getText().toString().trim();
                // Read even when the invite-code row is hidden. applyJoin sends it only for the
                // "011"/"012" types.
                inviteCode = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(companyName)) {
                    ToastUtils.showShortToastCenter(this, "请输入企业名称");
                } else if (TextUtils.isEmpty(leaglName)) {
                    ToastUtils.showShortToastCenter(this, "请输入法人姓名");
                } else if (TextUtils.isEmpty(contacts)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系人");
                } else if (TextUtils.isEmpty(contact_phone)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系电话");
                } else if (TextUtils.isEmpty(companyPhone)) {
                    ToastUtils.showShortToastCenter(this, "请输入企业电话");
                } else if (TextUtils.isEmpty(city)) {
                    ToastUtils.showShortToastCenter(this, "请选择所在城市");
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShortToastCenter(this, "请填写详细地址");
                } else if (TextUtils.isEmpty(companyProfile)) {
                    ToastUtils.showShortToastCenter(this, "请填写企业简介");
                } else if (!company) {
                    ToastUtils.showShortToastCenter(this, "请上传企业主页图片");
                } else if (!license) {
                    ToastUtils.showShortToastCenter(this, "请上传营业执照");
                } else {
                    // The confirmation dialog does not send anything itself. Its confirm button
                    // calls applyJoin, which re-reads every field.
                    my_dialog();
                }
                break;
            case R.id.delete_img1:
                System.out.println("12333333333333333333333333333333");
                // Deleting clears only the flag, the preview and the button. eimage1Status and
                // eimageUploadUrl keep whatever the last upload set.
                company = false;
                igCompany.setImageResource(R.mipmap.photo02);
                del1.setVisibility(View.GONE);
                break;
            case R.id.delete_img2:
                license = false;
                igLicense.setImageResource(R.mipmap.photo02);
                del2.setVisibility(View.GONE);
                break;
            case R.id.ll_pro:
                // Tapping anywhere in the profile container opens the keyboard on the profile
                // field, so the whole box acts as the input.
                SoftKeyboardUtil.showSoftInputFromWindow(this, etCompanyProfile);
                break;
            default:
                break;
        }
    }

    /**
     * 弹框
     */
    public void my_dialog() {
        // Builds a confirmation dialog from a custom layout whose message is msgType, which was
        // chosen in main by person type.
        View view_dialog = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView textView = view_dialog.findViewById(R.id.message);
        textView.setText(msgType);
        // Not cancelable, so back or an outside tap cannot close it and only the two buttons
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view_dialog)
                .setCancelable(false)
                .create();
        // applyJoin only queues the request and returns, so the dialog closes at once. The result
        // comes later through handler case 2.
        view_dialog.findViewById(R.id.confirm).setOnClickListener(v -> {
                applyJoin();
            dialog.dismiss();
        });
        view_dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // The background is set before show. The gravity is applied after show, on the window the
        // dialog now displays.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * Re-reads the form, picks the endpoint by person type and posts all values together with the
     * upload results and status flags as JSON.
     */
    private void applyJoin() {
        companyName = etCompanyName.getText().toString().trim();
        leaglName = etLegalName.getText().toString().trim();
        contact_phone = et_contact_phone.getText().toString().trim();
        companyPhone = etCompanyPhone.getText().toString().trim();
        city = tvCity.getText().toString().trim();
        address = etAddress.getText().toString().trim();
        companyProfile = etCompanyProfile.getText().toString();
        contacts = et_contacts.getText().toString().trim();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        // Starts empty and is replaced only for the two known person-type groups, the same groups
        // main checks.
        String reqeust_url="";
        if(personType.equals("011")||personType.equals("012")){
        reqeust_url = "https://api.service.example/enterprise-audit/applicantEnterprise";
        }
        else if (personType.equals("031")||personType.equals("032")){
            reqeust_url = "https://api.service.example/enterprise/reviseEnterprise";
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
//构建json用来提交
        JSONObject json = new JSONObject();
        try {
            // applicantId and token are sent for both endpoints, in the same way as the load
            // request in initData.
            json.put("applicantId", userId);
            json.put("token", token);
            json.put("address", address);
            json.put("city", city);
            json.put("enterpriseTelephone", companyPhone);
            json.put("enterpriseName", companyName);
            json.put("introduction", companyProfile);
            json.put("legalPerson", leaglName);
            json.put("contactTelephone", contact_phone);
            json.put("contact", contacts);
            // These hold the "img" values from a successful upload in this session. If a slot was
            // never uploaded the value is null, and JSONObject.put with null leaves the key out.
            json.put("eimage1", eimageUploadUrl);
            json.put("eimage1Status", eimage1Status);
            json.put("permit", permitUploadUrl);
            json.put("permitStatus", permitStatus);
            // The invite code is read straight from the field here, not from inviteCode, and is
            // added only for "011"/"012".
            if(personType.equals("011")||personType.equals("012")){
            json.put("iuserCode", et_code.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中不输出令牌
        String logParams = TextUtils.isEmpty(token) ? json.toString() : json.toString().replace(token, "***");
        System.out.println(TAG + "申请参数===========" + logParams);
        System.out.println(TAG + "申请url===========" + reqeust_url);
        // The request body uses the unmasked JSON. Only the logged copy had the token replaced.
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url(reqeust_url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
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
                String repose = response.body().string();
                System.out.println(TAG + repose);
                try {
                    JSONObject jsonObject = new JSONObject(repose);
                    // Only an HTTP success whose code is "200" sends message 2. Any other reply, a
                    // parse error or a failed call sends no message, so the screen stays open.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // The server's "msg" is shown as the success toast in handler case 2.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(2);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 功能描述: 显示权限说明弹窗
     */
    public void show_permissions(String s) {
        // The explanation popup is kept in a field so that closeCusPop can dismiss it when the
        // permission callback returns. It is anchored to a freshly inflated layout at the top
        // center.
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, s);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /**
     * Created anew by every getImg call. The two action lambdas dismiss it through this field.
     */
    private PhotoPopupWindow mPhotoPopupWindow;
    private UserPermissionsPopupWindow permissionsPopupWindow;

    /**
     * Message codes: 1 means the record was loaded, 2 means the submit succeeded, 3 means the
     * record or an upload failed or was rejected, and 4 means an upload was accepted. The handler
     * is created with the activity, so messages run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Every case runs on the main thread. The values it reads were written to fields by
            // the network callback before the message was sent.
            switch (message.what) {
                // Case 1 fills the form from the loaded record and closes the loading dialog that
                // main opened.
                case 1:
                    etCompanyName.setText(companyName);
                    etLegalName.setText(leaglName);
                    et_contact_phone.setText(contact_phone);
                    etCompanyPhone.setText(companyPhone);
                    tvCity.setText(city);
                    etAddress.setText(address);
                    etCompanyProfile.setText(companyProfile);
                    et_contacts.setText(contacts);
                    // Sets the counter from the loaded length, for example a 120-character profile
                    // shows "120/500", matching what the text watcher shows.
                    hasNum.setText(companyProfile.length() + "/500");
                    if(personType.equals("011")||personType.equals("012")) {
                        et_code.setText(inviteCode);
                    }
                    // Both previews load with 20-pixel rounded corners. The delete buttons are
                    // shown because the record is taken to have both images, which matches company
                    // and license starting true.
                    RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(UpdateEnterPriseJoinInfo.this).load(eimageUrl).apply(options).into(igCompany);
                    Glide.with(UpdateEnterPriseJoinInfo.this).load(permitUrl).apply(options).into(igLicense);
                    del1.setVisibility(View.VISIBLE);
                    del2.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                // Case 2 shows the server message and then closes both this screen and the
                // activity held in EnterPriseJoinExamineInfo.instace.
                case 2:
                    ToastUtils.showShortToastCenter(UpdateEnterPriseJoinInfo.this, msg);
                    EnterPriseJoinExamineInfo.instace.finish();
                    finish();
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(UpdateEnterPriseJoinInfo.this, upLoadMsg);
                    break;
                // Case 4 follows a successful upload. fileType picks the slot to mark as filled
                // and to preview, using the imgSts URL that uploadImg stored just before sending
                // the message.
                case 4:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(UpdateEnterPriseJoinInfo.this, upLoadMsg);
                    RequestOptions options1 = new RequestOptions().transform(new RoundedCorners(20));
                    if (fileType.equals("eimage1")) {
                        del1.setVisibility(View.VISIBLE);
                        eimage1Status = "1";
                        company = true;
                        Glide.with(UpdateEnterPriseJoinInfo.this).load(eimage1Url).apply(options1).into(igCompany);
                    } else if (fileType.equals("permit")) {
                        del2.setVisibility(View.VISIBLE);
                        permitStatus = "1";
                        license = true;
                        Glide.with(UpdateEnterPriseJoinInfo.this).load(permit1Url).apply(options1).into(igLicense);
                    }
                    break;

            }
        }


    };

    /**
     * The permission popup exists only after show_permissions has run, so the null check covers a
     * callback arriving with no popup ever shown.
     */
    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }


    }

    /**
     * Set from fileUri when the camera returns. Its path is what gets uploaded.
     */
    private Uri cropImageUri;
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Output file for the camera app. It is saved and restored as a path so that a recreated
     * activity can still find the photo.
     */
    File fileUri;
    Uri imageUri;
    /**
     * Either "eimage1" or "permit". Besides choosing the slot, it is sent as the "fileName" form
     * part of the upload.
     */
    private String fileType;

    /**
     * Shows a bottom popup with a gallery action and a camera action. Each one shows the
     * permission explanation, asks for its permissions and, if they are granted, starts a picker
     * or the camera for a result.
     */
    private void getImg() {
        //创建popupWindow
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> {//从相册选择
            // Gallery path: only read-storage permission is requested. The explanation popup is
            // shown first and is closed by closeCusPop in both callbacks.
            show_permissions(Constant.photo);
            mPhotoPopupWindow.dismiss();
            requestPermissions(UpdateEnterPriseJoinInfo.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            closeCusPop();
                            // Configured for exactly one image without an in-picker camera. The
                            // result arrives in onActivityResult under CODE_GALLERY_REQUEST, and
                            // Matisse.obtainResult reads it there.
                            Matisse.from(UpdateEnterPriseJoinInfo.this)
                                    .choose(MimeType.ofImage(), false)
                                    .countable(true)//有序选择图片
                                    .capture(false)//选择照片时，是否显示拍照
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                                    .maxSelectable(1)//图片选择的最多数量
                                    .gridExpectedSize(
                                            getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())//图片加载方式
                                    .showSingleMediaType(true)//只允许选择图片或视频
                                    .originalEnable(true)
                                    .maxOriginalSize(10)
                                    .autoHideToolbarOnSingleTap(true)
                                    .forResult(CODE_GALLERY_REQUEST);
                        }

                        @Override
                        public void denied() {
                            closeCusPop();
                            Toast.makeText(UpdateEnterPriseJoinInfo.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
                        }
                    });
        }, view -> {//拍照
            mPhotoPopupWindow.dismiss();
            show_permissions(Constant.camera + "\n\n" + Constant.photo);
            // Camera path: camera and read-storage permissions are requested together, and the
            // explanation shows both texts separated by a blank line.
            requestPermissions(UpdateEnterPriseJoinInfo.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            closeCusPop();
                            if (hasSdcard()) {
                                // The same file name in the external cache is used each time, so a
                                // new photo overwrites the previous one.
                                fileUri = new File(getExternalCacheDir(), "aa.jpg");
                                imageUri = Uri.fromFile(fileUri);
                                //通过FileProvider创建一个content类型的Uri
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // The authority string must match a FileProvider declared in
                                    // the manifest. The same authority is given to the Matisse
                                    // capture strategy.
                                    imageUri = FileProvider.getUriForFile(UpdateEnterPriseJoinInfo.this, "com.rmsearch.fileprovider", fileUri);
                                }
                                //启动相机程序
                                PhotoUtils.takePicture(UpdateEnterPriseJoinInfo.this, imageUri, CODE_CAMERA_REQUEST);
                            } else {
                                Toast.makeText(UpdateEnterPriseJoinInfo.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                                Log.e("asd", "设备没有SD卡");
                            }
                        }

                        @Override
                        public void denied() {
                            closeCusPop();
                            Toast.makeText(UpdateEnterPriseJoinInfo.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
                        }
                    });
        });
        //在底部显示
        View rootview = LayoutInflater.from(this).inflate(R.layout.personinfo_activity, null);
        mPhotoPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private String url;

    /**
     * Sends the image as multipart form data. fileName carries fileType ("eimage1" or "permit").
     * On code "200", "imgSts" becomes the preview URL and "img" becomes the value submitted later.
     * Any other code sends message 3 with the server's msg; a failed call sends 3 with fixed text.
     */
    private void uploadImg(String data, String fileName) {
        // Opens the loading dialog. It is closed by handler case 3 or case 4, whichever the upload
        // result sends.
        load.show();
        // The token and userId are sent as form parts and the token also as a header, as in the
        // other requests.
        String token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        String userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        File file = new File(data);
        System.out.println("--------------file--------------" + file);
        // The file is streamed from the given path with a generic image type. The path must point
        // at a readable file when OkHttp sends the body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        // The multipart form carries the user, token, slot name and file. The file part uses the
        // local file's own name.
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
        Request request = new Request.Builder()
                .url("https://api.service.example/enterprise-audit/applicantEnterpriseUploadFile")
                .post(formBody)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------上传失败--------------" + e.toString());
                upLoadMsg = "上传失败，请稍后重试";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String repose = response.body().string();
                System.out.println(TAG + repose);
                try {
                    JSONObject jsonObject = new JSONObject(repose);
                    // msg is read before the code check, so both case 3 and case 4 show the
                    // server's text. A missing msg throws and falls to the fixed failure text
                    // instead.
                    upLoadMsg = jsonObject.getString("msg");
                    if (jsonObject.getString("code").equals("200")) {
                        // Picks the slot from the fileType field at reply time. onActivityResult
                        // always passes that same field as fileName.
                        if (fileType.equals("eimage1")) {
                            eimage1Status = "1";
                            eimage1Url = jsonObject.getJSONObject("data").getString("imgSts");
                            eimageUploadUrl = jsonObject.getJSONObject("data").getString("img");
                            System.out.println(eimage1Url);
                        } else if (fileType.equals("permit")) {
                            permitStatus = "1";
                            permit1Url = jsonObject.getJSONObject("data").getString("imgSts");
                            permitUploadUrl = jsonObject.getJSONObject("data").getString("img");
                            System.out.println(permit1Url);
                        }
                        handler.sendEmptyMessage(4);
                    } else {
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

    /**
     * Preview URLs of the images uploaded in this session. They start empty and are set by
     * uploadImg before handler case 4 loads them.
     */
    private String eimage1Url="",permit1Url="";

    /**
     * Handles both image sources only when the result is RESULT_OK. A cancelled camera or picker
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_CAMERA_REQUEST:
                    // Uses fileUri, the file the camera was told to write. It may have been
                    // restored in onRestoreInstanceState if the activity was recreated.
                    cropImageUri = Uri.fromFile(fileUri);
                    url = cropImageUri.getPath();
                    uploadImg(cropImageUri.getPath(), fileType);

                    break;
                //图片选择结果回调
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        // maxSelectable(1) means the result list holds one URI. The MediaStore
                        // DATA column turns it into a file path that uploadImg can open.
                        String imgPath = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
                        // A null path means the query found no cursor or no row, so the user gets
                        // a toast instead of an upload.
                        if (imgPath != null) {
                            uploadImg(imgPath, fileType);
                        } else {
                            ToastUtils.showShortToastCenter(UpdateEnterPriseJoinInfo.this, "无法读取所选图片");
                        }
                        url = Matisse.obtainResult(data).get(0).toString();
                    } else {
                        Toast.makeText(this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    }

    /**
     * 功  能： 选择城市
     */
    private void showPickerView() {// 弹出选择器
        // Offers province, city and district from the three parallel lists. The three picked
        // indices give the names at each level.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(UpdateEnterPriseJoinInfo.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        +" "+ options2Items.get(options1).get(options2)
                        +" "+ options3Items.get(options1).get(options2).get(options3);

                // The names are joined with spaces, for example province 0, city 1, district 2
                // gives "P C D". That string is later validated and submitted as the city.
                tvCity.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // The lists passed here must have the parallel shape built by initJsonData, or the indices
        // in the listener would not line up.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * 功  能：  从assets中的json文件初始化省市区三级数据
     */
    private void initJsonData() {
        // Reads pca-code.json from assets as one string. parseData turns it into province beans
        // that each hold their cities and districts.
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");//获取assets目录下的json文件数据
        //设置三级联动
        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体   把json 数据解析成bean类方便使用
        System.out.println("a===" + jsonBean);

        //添加省份数据
        options1Items = jsonBean;//传给view
        // options1Items now refers to the parsed list itself. If parsing failed early it holds
        // only the entries parsed before the error, possibly none.
        System.out.println("b======" + options1Items);

        // For each province, one list of city names and one list of per-city district lists are
        // built, so that index c means the same city in both.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();//获取“市”
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //遍历地区
                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {
                    String AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();//获取该“地区”

                    City_AreaList.add(AreaName);//添加该地区
                }
                Province_AreaList.add(City_AreaList);//添加该城市的所有地区数据
            }
            // Appends rather than replaces, so the lists are correct only because main calls this
            // method once.
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);

        }
    }

    /**
     * Parses a JSON array into beans one element at a time with Gson.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        // Any exception stops the loop, and the method returns the entries parsed up to that
        // point. A non-object element makes optJSONObject return null, which ends parsing there.
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // Each element is converted back to a string and given to Gson, which fills
                // JsonRootBean and its nested children from it.
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * 根据uri获取图片路径
     *
     * @param contentUri
     * @return
     */

    public String getRealPathFromURI(Uri contentUri) {

        // Returns null when the query gives no cursor or no row; the caller then shows a toast.
        String[] proj = {MediaStore.Images.Media.DATA};

        // Queries only the DATA column of the content URI, which holds the file path of a media
        // store image.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);

        // Some providers return no cursor at all, so null is passed on to the caller.
        if (cursor == null) {
            return null;
        }

        String res = null;

        // moveToFirst is false for an empty result, and res then stays null. The cursor is closed
        // on both paths.
        if (cursor.moveToFirst()) {

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            res = cursor.getString(column_index);

        }

        cursor.close();

        return res;

    }

    /**
     * 功  能：  判断是否有SD卡
     */
    public static boolean hasSdcard() {
        // Reads the state of primary external storage.
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. Storage mounted read-only reports a different state and
        // returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
