/*
 * Runs an enterprise registration form: it collects company and contact details, a city from a
 * three-level picker and two images, then posts the application as JSON. Each image slot sets
 * fileType, getImg offers gallery or camera after a permission prompt, onActivityResult turns the
 * result into a file path, and uploadImg sends it as multipart. OkHttp callbacks run off the main
 * thread, so they only write the shared fields message and upLoadMsg and post a code to handler,
 * which does all UI work. Code 1 shows a toast, 3 shows an uploaded image, 2 offers cleanApply
 * after a 275 reply, and 4 reruns applyJoin once cleanApply succeeds.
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;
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

public class EnterpriseJoinActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Prefix for the println output of the request parameters and the raw responses.
     */
    private String TAG = "EnterpriseJoinActivity------------";
    //    拍照
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    /**
     * Passed to PhotoUtils.takePicture and matched in onActivityResult to tell a camera result
     * from a gallery result.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    //证件照上传
    private UserPermissionsPopupWindow permissionsPopupWindow;    //设置权限弹窗
    private PhotoPopupWindow mPhotoPopupWindow;                   //拍照或从相册选择的FromBottom窗口
    /**
     * File the camera writes into, named after fileType. It is saved in onSaveInstanceState
     * because the activity may be recreated while the camera app is in front, and onActivityResult
     * still needs the path.
     */
    File fileUri;
    /**
     * The Uri handed to the camera: a file Uri below Android N, and a FileProvider content Uri
     * from N on.
     */
    Uri imageUri;
    private EditText etCompanyName,etLegalName,etLegalPhone, etCompanyPhone,
            et_code,etAddress,etCompanyProfile,et_contacts;
    private TextView tvCity,hasNum,tvProtocol;
    private LinearLayout ll;
    private ImageView igCompany, igLicense,del1,del2,idb,idf;
    private CheckBox mCkAgree;
    private Button mBtnJoin;
    /**
     * Form values copied from the inputs when the join button is pressed and validation runs.
     * applyJoin and a later retry from handler case 4 send these copies, not the live inputs.
     * message is written by network callbacks and read by handler case 1.
     */
    private String inviteCode,companyName,leaglName,contactTelephone,companyPhone,city,address,companyProfile,upLoadMsg,
            message,contacts;
    private Uri cropImageUri;
    private LoadingDialogUtil load;
    /**
     * company and license become true only in handler case 3, after an upload succeeds and its
     * image is shown. A delete button sets them back to false. The join button checks these flags,
     * not the URL strings.
     */
    private boolean company = false,license = false,iddb = false,iddf = false;
    /**
     * Three parallel lists for the city picker. options2Items.get(i) holds the city names of
     * province i, and options3Items.get(i).get(c) holds the area names of city c in that province.
     * The picker's indices depend on this alignment.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Either "eimage1" or "permit", set by the image slot the user tapped. It names the camera
     * file, is sent as the upload's fileName part, and decides which URL pair the upload response
     * fills and which ImageView case 3 updates.
     */
    String fileType;
    /**
     * Sent with the application as eimage1Status and permitStatus. A successful upload sets the
     * matching one to "1" again.
     */
    private String eimage1Status = "1";
    private String permitStatus = "1";
    private String legalPersonIdfStatus = "0";
    private String legalPersonIdbStatus = "0";
    /**
     * Added to the profile length for the counter. Nothing here changes it, so the counter shows
     * the plain length.
     */
    private int num = 0;
    /**
     * Each image has two URLs from the upload reply. The imgSts value is loaded into the ImageView
     * by Glide, and the img value is what applyJoin sends as eimage1 or permit.
     */
    private String eimage1Url = "";//企业主页图片Url
    private String permit1Url = "";//营业执照Url
    private String eimageUploadUrl = "";//企业主页图片上传路径Url
    private String permitUploadUrl = "";//营业执照上传路径Url
    @Override
    protected int getLayoutId() {
        return R.layout.enterprisejoin_activity;
    }

    /**
     * Keeps the selected slot and the camera path so a result that arrives after recreation still
     * goes to the right slot and file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileType", fileType);
        if (fileUri != null) {
            outState.putString("fileUri", fileUri.getPath());
        }
    }

    /**
     * Rebuilds fileUri from the saved path. It stays unchanged if no photo was pending.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileType = savedInstanceState.getString("fileType");
        String path = savedInstanceState.getString("fileUri");
        if (path != null) {
            fileUri = new File(path);
        }
    }

    /**
     * Binds the views, routes their clicks to onClick, builds the city lists once with
     * initJsonData, and limits the profile text to 500 characters.
     */
    @Override
    protected void main() {
        setTitle("企业入驻");
        SetTitleBarUtils.setTransparentStatusBar(EnterpriseJoinActivity.this);

        load = new LoadingDialogUtil(this); //加载窗
        etCompanyName = findViewById(R.id.et_company_name);
        etLegalName = findViewById(R.id.et_legal_name);
        etLegalPhone = findViewById(R.id.et_legal_phone);
        etCompanyPhone = findViewById(R.id.et_enterprise_phone);
        et_code = findViewById(R.id.et_code);
        tvCity = findViewById(R.id.et_city);
        etAddress = findViewById(R.id.et_address);
        etCompanyProfile = findViewById(R.id.et_company_profile);
        et_contacts = findViewById(R.id.et_contacts);
        ll = findViewById(R.id.ll_pro);
        hasNum = findViewById(R.id.hasNum);
        igCompany = findViewById(R.id.ig_company);
        igLicense = findViewById(R.id.ig_license);
        del1 = findViewById(R.id.delete_img1);
        del2 = findViewById(R.id.delete_img2);
        mBtnJoin = findViewById(R.id.join);
        mCkAgree = findViewById(R.id.check_agree);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvCity.setOnClickListener(this);
        mBtnJoin.setOnClickListener(this);
        igCompany.setOnClickListener(this);
        igLicense.setOnClickListener(this);

        del1.setOnClickListener(this);
        del2.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        ll.setOnClickListener(this);
        initJsonData();

        etCompanyProfile.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps a reference to the text for the length check in afterTextChanged.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //获取用户输入字数
                int number=num+s.length();
                // Shows a counter such as "123/500" for a 123-character profile.
                hasNum.setText(number+"/500");
                selectionStart = etCompanyProfile.getSelectionStart();
                selectionEnd = etCompanyProfile.getSelectionEnd();
                // When the text is longer than 500, the character before the cursor is deleted, so
                // the input just typed is removed. The text is then set back and the cursor
                // restored.
                if(temp.length()>500){
                    s.delete(selectionStart-1,selectionEnd);
                    etCompanyProfile.setText(s);
                    etCompanyProfile.setSelection(selectionStart);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every registered click by view id. Only join can lead to a network request,
        // and only through the confirmation dialog.
        switch (v.getId()) {
            case R.id.tvProtocol:  //隐私协议和声明
                Intent intent= new Intent(EnterpriseJoinActivity.this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            //提交入驻申请
            case R.id.join:
                // Both hide calls are made so the keyboard closes whichever field had focus,
                // before any toast or dialog appears.
                SoftKeyboardUtil.hideSoftKeyboard(EnterpriseJoinActivity.this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,EnterpriseJoinActivity.this);

                companyName = etCompanyName.getText().toString().trim();
                leaglName = etLegalName.getText().toString().trim();
                contactTelephone = etLegalPhone.getText().toString().trim();
                companyPhone = etCompanyPhone.getText().toString().trim();
                city = tvCity.getText().toString().trim();
                address = etAddress.getText().toString().trim();
                // The profile is not trimmed, so its leading and trailing spaces and line breaks
                // are sent as typed.
                companyProfile = etCompanyProfile.getText().toString();
                contacts = et_contacts.getText().toString().trim();
                inviteCode = et_code.getText().toString().trim();
                // Rules run in order, and the first one that fails shows its toast and stops the
                // chain. For example, a contact phone "1380000" has 7 characters and fails the
                // length rule. Only the lower bound of 11 is checked. my_dialog is reached only
                // when every rule passes.
                if (TextUtils.isEmpty(companyName)){
                    ToastUtils.showShortToastCenter(this,"请输入企业名称");
                }
                else if (TextUtils.isEmpty(leaglName)){
                    ToastUtils.showShortToastCenter(this,"请输入法人姓名");
                }
                else if (TextUtils.isEmpty(contacts)){
                    ToastUtils.showShortToastCenter(this,"请输入联系人");
                }
                else if (TextUtils.isEmpty(contactTelephone)){
                    ToastUtils.showShortToastCenter(this,"请输入联系人手机号");
                }
                else if (contactTelephone.length() < 11) {
                    ToastUtils.showShortToastCenter(this,"请输入11位的手机号");
                }
                else if (TextUtils.isEmpty(companyPhone)){
                    ToastUtils.showShortToastCenter(this,"请输入企业电话");
                }
                else if (TextUtils.isEmpty(city)){
                    ToastUtils.showShortToastCenter(this,"请选择所在城市");
                }
                else if (TextUtils.isEmpty(address)){
                    ToastUtils.showShortToastCenter(this,"请填写详细地址");
                }
                else if (TextUtils.isEmpty(companyProfile)){
                    ToastUtils.showShortToastCenter(this,"请填写企业简介");
                }
                else if (!company){
                    ToastUtils.showShortToastCenter(this,"请上传企业主页图片");
                }
                else if (!license){
                    ToastUtils.showShortToastCenter(this,"请上传营业执照");
                }
                else if (!mCkAgree.isChecked()){
                    ToastUtils.showShortToastCenter(this,"请点击同意《识料神用户隐私协议》");
                }
                else {
                    my_dialog();
                }
                break;
            case R.id.et_city:
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,EnterpriseJoinActivity.this);
                // Opens the picker built from the lists made in initJsonData, after the keyboard
                // is hidden so it does not cover the picker.
                showPickerView();
                break;
            case R.id.ig_company:
                SoftKeyboardUtil.hideSoftKeyboard(EnterpriseJoinActivity.this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,EnterpriseJoinActivity.this);
                // fileType must be set before getImg, because the camera file name, the upload and
                // case 3 all read it later.
                fileType = "eimage1";
                getImg();
                break;
            case R.id.ig_license:
                SoftKeyboardUtil.hideSoftKeyboard(EnterpriseJoinActivity.this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile,EnterpriseJoinActivity.this);
                fileType = "permit";
                getImg();
                break;
            case R.id.delete_img1:
                System.out.println("12333333333333333333333333333333");
                // Restores the placeholder image and clears the flag. The stored URLs stay, but
                // submission is blocked until a new upload sets the flag again.
                igCompany.setImageResource(R.mipmap.photo02);
                del1.setVisibility(View.GONE);
                company = false;
                break;
            case R.id.delete_img2:
                igLicense.setImageResource(R.mipmap.photo02);
                del2.setVisibility(View.GONE);
                license = false;
                break;
            case R.id.ll_pro:
                // Tapping the profile area focuses the profile field and opens the keyboard. The
                // case then falls into default, which only breaks.
                SoftKeyboardUtil.showSoftInputFromWindow(EnterpriseJoinActivity.this,etCompanyProfile);
            default:
                break;
        }
    }

    /**
     * 弹窗提交确认
     */
    public void my_dialog() {

        //找到提示文字并设置
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        // The dialog uses the shared R.layout.dialog layout with its message, confirm and cancel
        // views. It cannot be cancelled from outside, so a button must be pressed.
        TextView message = view.findViewById(R.id.message);
        message.setText("确定入驻企业？");

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        //确认后提交入驻申请
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            // applyJoin only queues the request and returns, so the dialog closes at once while
            // the loading dialog stays up.
            applyJoin();
            dialog.dismiss();
        });
        //自己进行取消
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> dialog.dismiss());

        //设置圆角背景
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // Centers the dialog after it is shown.
        window.setGravity(Gravity.CENTER);//对话框居中显示
    }

    /**
     * 企业入驻申请
     */
    private void applyJoin(){
        // The loading dialog is dismissed only by handler cases 1 and 2. A failed call, a non-2xx
        // response or unparseable JSON also ends in case 1.
        load.show();
        // userId and token come from shared preferences and default to an empty string when
        // missing.
        String strUserId = (String) MySharedPreferences.SpUtil.getInstance(EnterpriseJoinActivity.this).getData("userId","");
        String strToken = (String) MySharedPreferences.SpUtil.getInstance(EnterpriseJoinActivity.this).getData("token","");

        MediaType mDiaType = MediaType.parse("application/json; charset=utf-8");
        // The body carries the copied form fields, plus the server-side img paths from the
        // uploads, not the imgSts display URLs.
        JSONObject jbUpdata = new JSONObject();
        try {
            jbUpdata.put("applicantId",strUserId);
            jbUpdata.put("token",strToken);
            jbUpdata.put("address",address);
            jbUpdata.put("city",city);
            jbUpdata.put("enterpriseTelephone",companyPhone);
            jbUpdata.put("enterpriseName",companyName);
            jbUpdata.put("introduction",companyProfile);
            jbUpdata.put("legalPerson",leaglName);
            jbUpdata.put("contact",contacts);
            jbUpdata.put("contactTelephone",contactTelephone);
            jbUpdata.put("eimage1",eimageUploadUrl);
            jbUpdata.put("eimage1Status",eimage1Status);
            jbUpdata.put("permit",permitUploadUrl);
            jbUpdata.put("permitStatus",permitStatus);
            jbUpdata.put("iuserCode",inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the parameters with the token removed by withoutToken.
        System.out.println(TAG+"申请入驻参数==========="+withoutToken(jbUpdata));
        RequestBody body = RequestBody.create(mDiaType, jbUpdata.toString());
        // The token is sent twice: in the JSON body and in a "token" header with the "Bearer"
        // prefix joined as written.
        Request request = new Request.Builder()
                .url("https://api.service.example/enterprise-audit/applicantEnterprise")
                .post(body)
                .addHeader("token", "Bearer" + strToken)
                .build();
        // The callback methods run on an OkHttp worker thread. That is why they only set message
        // and post codes to handler.
        new HTTPSUtils(EnterpriseJoinActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                message = "提交失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in str for parsing and logging.
                String str = response.body().string();
                System.out.println(TAG+str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // For a 2xx reply, the server's msg becomes the toast text. Code "200" means
                    // accepted, "275" leads to the clear-and-retry dialog, and any other code only
                    // shows msg. A JSON reply without code or msg throws and falls into the catch.
                    if (response.isSuccessful()) {
                        message = jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")){
                            handler.sendEmptyMessage(1);
                            // On acceptance, case 1 is queued first, then the screen held in
                            // EnterpriseFindActivity.instance and this screen are both finished.
                            EnterpriseFindActivity.instance.finish();
                            EnterpriseJoinActivity.this.finish();
                        }else if (jsonObject.getString("code").equals("275")){
                            // Code 275 leaves message set but posts case 2, which shows a question
                            // dialog instead of the toast.
                            handler.sendEmptyMessage(2);
                        }
                        else {
                            handler.sendEmptyMessage(1);
                        }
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

    /**
     * Created with no Looper argument while the activity is built, so it runs on the main thread.
     * It is the single place where network results touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Used by every failure path and by plain server messages. It closes the
                    // loading dialog and shows whatever message the last callback stored.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(EnterpriseJoinActivity.this,message);
                    break;
                case 2:
                    load.dismiss();
                    // Asks whether to withdraw pending join requests and decline other
                    // enterprises' invitations. Confirming calls cleanApply, and cleanApply's
                    // success leads to case 4.
                    final View view1 = LayoutInflater.from(EnterpriseJoinActivity.this).inflate(R.layout.dialog, null);
                    TextView message1 = view1.findViewById(R.id.message);
                    message1.setText("是否需要撤回已发送的加入企业信息的\n申请和拒绝其他企业的邀请信息，进行入驻？？");
                    AlertDialog dialog = new AlertDialog.Builder(EnterpriseJoinActivity.this)
                            .setView(view1)
                            .setCancelable(false)
                            .create();

                    //确认后清除已有申请
                    view1.findViewById(R.id.confirm).setOnClickListener(view1menu -> {
                        cleanApply();
                        dialog.dismiss();
                    });
                    //自己进行取消
                    view1.findViewById(R.id.cancel).setOnClickListener(view1menu -> dialog.dismiss());

                    //设置圆角背景
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
                    dialog.show();
                    Window window = dialog.getWindow();
                    assert window != null;
                    window.setGravity(Gravity.CENTER);//对话框居中显示
                    break;
                case 3:
                    load.dismiss();
                    System.out.println(upLoadMsg);
                    ToastUtils.showShortToastCenter(EnterpriseJoinActivity.this,upLoadMsg);
                    // RoundedCorners(20) rounds the corners of the loaded image with a 20-pixel
                    // radius.
                    RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(20));
                    // fileType still holds the slot chosen before picking, so only that slot's
                    // flag, delete button and image are updated.
                    if (fileType.equals("eimage1")) {
                        company = true;
                        del1.setVisibility(View.VISIBLE);
                        Glide.with(EnterpriseJoinActivity.this).load(eimage1Url)
                                .apply(requestOptions)
                                .into(igCompany);
                    } else if (fileType.equals("permit")) {
                        license = true;
                        del2.setVisibility(View.VISIBLE);
                        Glide.with(EnterpriseJoinActivity.this).load(permit1Url)
                                .apply(requestOptions)
                                .into(igLicense);
                    }
                    break;
                case 4:
                    // Resubmits with the field values copied at the last validation, after
                    // cleanApply reported code 200.
                    applyJoin();
                    break;
            }
        }
    };

    /**
     * 清除已有入驻申请
     */
    private void cleanApply(){
        // Sends only the user id, as applyUserId, plus the token, in the same body-and-header form
        // as applyJoin.
        String strUserId = (String) MySharedPreferences.SpUtil.getInstance(EnterpriseJoinActivity.this).getData("userId","");
        String strToken = (String) MySharedPreferences.SpUtil.getInstance(EnterpriseJoinActivity.this).getData("token","");
        MediaType mDiaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jbUpdata = new JSONObject();
        try {
            jbUpdata.put("applyUserId",strUserId);
            jbUpdata.put("token",strToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG+withoutToken(jbUpdata));
        RequestBody body = RequestBody.create(mDiaType, jbUpdata.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/into-eapply/applyEnterpriseEmptyUserInfo")
                .post(body)
                .addHeader("token", "Bearer" + strToken)
                .build();
        // A network failure shows the failure toast through case 1. The other paths post nothing
        // unless the server confirms.
        new HTTPSUtils(EnterpriseJoinActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                message = "提交失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG+str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        // Only a 2xx reply with code "200" continues to the retry. Other codes and
                        // unparseable bodies end silently.
                        if (jsonObject.getString("code").equals("200")){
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
     * 日志用的参数副本，不含token
     */
    static String withoutToken(JSONObject params) {
        // Copies the object through its string form, so removing the token does not change the
        // object that is sent. For example, {"applyUserId":"7","token":"x"} logs as
        // {"applyUserId":"7"}. A parse failure returns an empty string.
        try {
            JSONObject copy = new JSONObject(params.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 显示权限弹窗
     *
     * @param permissions 权限说明
     */
    public void show_permissions(String permissions) {
        // Shows the explanation of why a permission is needed at the top of the screen while the
        // system prompt is open. Both the granted and denied callbacks close it through
        // closeCusPop.
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, permissions);
        View rootViewinfo = LayoutInflater.from(EnterpriseJoinActivity.this).inflate(R.layout.fragment_home, null); //先随便找一个R.layout打开页面
        permissionsPopupWindow.showAtLocation(rootViewinfo, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
//设置点击屏幕其他地方消失
        closeWindows(permissionsPopupWindow);
    }

    /**
     * 关闭权限窗口
     */
    public void closeCusPop() {
        // The popup exists only after show_permissions has run, hence the null check.
        if (this.permissionsPopupWindow != null) {
            this.permissionsPopupWindow.dismiss();
        }
    }

    /**
     * Popp选取图片
     */
    private void getImg() {
        //底部弹窗
        mPhotoPopupWindow = new PhotoPopupWindow(this, view1 -> {
            //相册
            mPhotoPopupWindow.dismiss();
            // The gallery option requests only READ_EXTERNAL_STORAGE before opening the picker.
            show_permissions(Constant.photo);  //申请权限说明
            requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, new RequestPermissionCallBack() {

                @Override
                public void granted() {
                    closeCusPop();
                    //用知乎的图片选择器选取相册图片
                    AppConfig.checkFile();
                    // Matisse is set to a single image (maxSelectable 1), without the in-picker
                    // camera. The result comes back to onActivityResult under
                    // CODE_GALLERY_REQUEST, where index 0 is read.
                    Matisse.from(EnterpriseJoinActivity.this)
                            .choose(MimeType.ofImage(), false)
                            .countable(true)
                            .capture(false) //照相，那个小相机
                            .captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                            .maxSelectable(1)
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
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
                    Toast.makeText(EnterpriseJoinActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
                }
            });

        }, view2 -> {
            //拍照
            mPhotoPopupWindow.dismiss();
            // The camera option needs the camera permission plus storage read and write, because
            // the photo is saved to a file first and then uploaded from that file.
            show_permissions(Constant.camera + "\n\n" + Constant.photo);  //申请权限说明
            requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new RequestPermissionCallBack() {
                @Override
                public void granted() {
                    closeCusPop();
                    if (hasSdcard()) {
                        AppConfig.checkFile();
                        // Each slot has its own fixed file, for example "permit.jpg" under
                        // AppConfig.IMAGE. A new shot for the same slot overwrites the previous
                        // one.
                        fileUri = new File(AppConfig.IMAGE, fileType + ".jpg");
                        imageUri = Uri.fromFile(fileUri);

                        //大于23版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //通过FileProvider创建一个content类型的Uri
                            imageUri = FileProvider.getUriForFile(EnterpriseJoinActivity.this, "com.rmsearch.fileprovider", fileUri);
                        }

                        // The camera writes into imageUri. The path is read back from fileUri when
                        // the result arrives.
                        PhotoUtils.takePicture(EnterpriseJoinActivity.this, imageUri, CODE_CAMERA_REQUEST);

                        System.out.println("--------------3252552--------------");
                    } else {
                        Toast.makeText(EnterpriseJoinActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                        Log.e("asd", "设备没有SD卡");
                    }
                }

                @Override
                public void denied() {
                    closeCusPop();
                    Toast.makeText(EnterpriseJoinActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
                }
            });//拍照

        });

        View rootViewinfo = LayoutInflater.from(EnterpriseJoinActivity.this).inflate(R.layout.personinfo_activity, null); //先随便找一个R.layout打开页面
        // Shows the gallery-or-camera choice at the bottom, centered horizontally.
        mPhotoPopupWindow.showAtLocation(rootViewinfo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private String url;                                         //所选图片地址

    /**
     * 图片上传
     *
     * @param path     路径
     * @param fileName 文件名称
     */
    private void uploadImg(String path, String fileName) {
        // The loading dialog stays up until handler case 1 or 3 closes it.
        load.show();
        String token = MySharedPreferences.SpUtil.getInstance(EnterpriseJoinActivity.this).getData("token","").toString();
        String userId = MySharedPreferences.SpUtil.getInstance(EnterpriseJoinActivity.this).getData("userId","").toString();
        File file = new File(path);
        System.out.println("--------------file--------------"+file);
        final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/*");
        // The file is streamed as the "file" part under its own name. The fileName part carries
        // fileType, so the server gets "eimage1" or "permit".
        RequestBody stringBody = RequestBody.create(MEDIA_TYPE_JPEG, file);
        MultipartBody build = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("file", file.getName(), stringBody)
                .build();

        Request request = new Request.Builder()                              //创建一个需要连接的请求 对象
                .url("https://api.service.example/enterprise-audit/applicantEnterpriseUploadFile")
                .addHeader("Connection", "close")
                .post(build)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(EnterpriseJoinActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                message = "上传失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str"+str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The server's msg goes to both upLoadMsg, used by case 3 on success, and
                    // message, used by case 1 on failure.
                    upLoadMsg = jsonObject.getString("msg");
                    message = jsonObject.getString("msg");
                    // On code "200", data.imgSts becomes the display URL and data.img the value
                    // sent later in the application. If data or either key is missing, a
                    // JSONException is thrown and the failure toast is shown.
                    if (jsonObject.getString("code").equals("200")) {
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
                        handler.sendEmptyMessage(3);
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

    //从某些程序获取图片使用的代码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns another resultCode and changes nothing, so the slot
        // keeps its previous state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    // 如果是直接从相册获取
                    if (hasSdcard()) {
                        // Only the first selected Uri is used. It is resolved to a file path
                        // through MediaStore's DATA column, and a null path stops the upload with
                        // a toast.
                        List<Uri> mSelected = Matisse.obtainResult(data);
                        String gImage = getRealPathFromURI(Uri.parse(mSelected.get(0).toString()));
                        url = mSelected.get(0).toString();
                        if (gImage != null) {
                            uploadImg(gImage, fileType);
                        } else {
                            ToastUtils.showShortToastCenter(EnterpriseJoinActivity.this, "无法读取所选图片");
                        }
                    } else {
                        Toast.makeText(EnterpriseJoinActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case CODE_CAMERA_REQUEST:
                    // 调用相机拍照时
                    cropImageUri = Uri.fromFile(fileUri);
                    url = cropImageUri.getPath();
                    uploadImg(cropImageUri.getPath(), fileType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择弹窗
     */
    private void showPickerView() {// 弹出选择器
        // The three indices select into the parallel lists. For example, indices 0, 1, 2 give
        // "province0 city1 area2", with each name from its level joined by spaces.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + " " + options2Items.get(options1).get(option2)
                        + " " + options3Items.get(options1).get(option2).get(options3);
                tvCity.setText(tx);
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        // Passing all three lists links the levels, so each wheel shows the children of the
        // current selection in the wheel before it.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    private void initJsonData() {//解析数据

        // Reads pca-code.json from assets. If parsing fails, parseData returns an empty list and
        // the picker has nothing to show.
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");//获取assets目录下的json文件数据

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        System.out.println("a==="+jsonBean);
        options1Items = jsonBean;
        System.out.println("b======"+options1Items);
        // For each province, builds the city-name list and a list of area lists in the same order.
        // For example, two cities with 3 and 1 areas give [c1, c2] and [[a, b, c], [d]].
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {
                    //该城市对应地区所有数据
                    String AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();
                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }

    }

    /**
     * Converts each array element to a JsonRootBean with Gson, through the element's JSON string.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        // Any exception ends the loop, and the elements converted before it are still returned. A
        // non-object element also ends it, because optJSONObject gives null there.
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }


    //通过Uri获取真实路径
    public String getRealPathFromURI(Uri contentUri) {
        // Queries only the DATA column and returns null when the query gives no cursor or no rows.
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws if the provider's cursor has no DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    public static boolean hasSdcard() {
        // Only the fully mounted state counts as present. A read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

}
