/*
 * Collects a media certification application (name, contact, phone, city, address, profile text
 * and two images) and posts it as JSON to a server. Each image is picked from the gallery through
 * Matisse or taken with the camera, then uploaded on its own as a multipart form before the
 * application is sent. The server's stored path is kept for the final request, and its display URL
 * is loaded into the matching ImageView. The fileType and fileState fields, set by whichever image
 * was tapped, decide which slot an upload fills, so they must be set before getImg runs. OkHttp
 * callbacks run off the main thread, write the shared message and URL fields, and then post what=1
 * (dismiss loading, toast) or what=2 (show the uploaded image) to handler.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 媒体认证
 */

public class MediaAuthenticationActivity extends BaseActivity implements View.OnClickListener {


    private String TAG = "MediaAuthenticationActivity------------";
    //加载
    private LoadingDialogUtil load;
    //添加图片弹出框
    private PhotoPopupWindow mPhotoPopupWindow;
    //获取用户权限弹出框
    private UserPermissionsPopupWindow permissionsPopups;
    //认证第一张图
    private ImageView igCompany;
    //认证第二张图
    private ImageView igCompany2;
    //申请加入
    private Button mBtnJoin;
    private String companyName;//媒体名称
    private String companyProfile;//简介
    private ImageView del1;
    private ImageView del2;
    /**
     * Set true only in handler case 2 after a successful upload, and reset by the delete buttons;
     * the join button will not submit until both flags are true.
     */
    private boolean company = false;
    private boolean company2 = false;
    private EditText etCompanyName;
    private EditText etCompanyProfile;
    private EditText et_contacts;
    private LinearLayout ll;
    /**
     * Added to the profile length for the counter; it stays 0 in this class, so the counter shows
     * the plain text length.
     */
    private int num = 0;
    private TextView hasNum;
    private EditText et_phone;//联系电话
    private TextView tvCity;//所在城市
    private EditText etAddress;//详细地址
    private  String contactTelephone ;
    private String address;
    private String city;
    private String contacts;//联系人
    //第一张图已上传的图片地址
    private String imgUrl = "";
    //认证图片上传的图片地址
    private String  imgUrl2= "";
    /**
     * Display URLs ("imgSts") from the upload response, loaded by Glide into the two image views;
     * these are separate from the paths that are submitted.
     */
    private String  loadUrl;
    private String loadUrl2;
    //上传图片的状态信息
    private  String fileState ;

    @Override
    protected int getLayoutId() {
        return R.layout.media_authentication_activity;
    }

    @Override
    protected void main() {
        setTitle("媒体认证");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // 加载圈
        load = new LoadingDialogUtil(this);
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
        //解析城市数据
        initJsonData();
        //简介输入监听
        etCompanyProfile.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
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
                // Example: with 35 characters typed, the counter reads "35/200".
                int number = num + s.length();
                hasNum.setText(number + "/200");
                selectionStart = etCompanyProfile.getSelectionStart();
                selectionEnd = etCompanyProfile.getSelectionEnd();
                // When the text is over the limit, removes the character just left of the cursor
                // (the one just typed), then puts the text back and restores the cursor position.
                if (temp.length() > 200) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    etCompanyProfile.setText(s);
                    etCompanyProfile.setSelection(tempSelection);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //申请加入
            case R.id.join:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, this);
                // Values are stored in fields because applyJoin reads them later, after the
                // confirmation dialog. The profile is not trimmed, so a profile of only spaces
                // passes the isEmpty check.
                companyName = etCompanyName.getText().toString().trim();
                contactTelephone  = et_phone.getText().toString().trim();
                city = tvCity.getText().toString().trim();
                address = etAddress.getText().toString().trim();
                companyProfile = etCompanyProfile.getText().toString();
                contacts = et_contacts.getText().toString().trim();

                // Checks run in form order and stop at the first missing item; the confirm dialog
                // opens only when every field and both uploads are present.
                if (TextUtils.isEmpty(companyName)) {
                    ToastUtils.showShortToastCenter(this, "请输入媒体名称");
                } else if (TextUtils.isEmpty(contacts)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系人姓名");
                } else if (TextUtils.isEmpty(contactTelephone )) {
                    ToastUtils.showShortToastCenter(this, "请输入联系电话");
                } else if (TextUtils.isEmpty(city)) {
                    ToastUtils.showShortToastCenter(this, "请选择所在城市");
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShortToastCenter(this, "请填写详细地址");
                } else if (TextUtils.isEmpty(companyProfile)) {
                    ToastUtils.showShortToastCenter(this, "请输入简介");
                } else if (!company) {
                    ToastUtils.showShortToastCenter(this, "请上传主页图片");
                } else if (!company2) {
                    ToastUtils.showShortToastCenter(this, "请上传证书图片");
                } else {
                    my_dialog();
                }
                break;
            case R.id.ig_company: //上传主页图片
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, this);
                // fileType picks the slot that the upload callback and handler fill, and fileState
                // is sent to the server. Both must be set before getImg, because the picked image
                // arrives later in onActivityResult and the upload reads them at that time.
                fileType = "1";
                fileState = "1";
                getImg();
                break;
            case R.id.ig_company2: //上传证书图片
                SoftKeyboardUtil.hideSoftKeyboard(this);
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, this);
                fileType = "2";
                fileState = "2";
                getImg();
                break;
            //选择所在城市
            case R.id.et_city:
                SoftKeyboardUtil.hideSoftKeyboard(etCompanyProfile, this);
                showPickerView();
                break;
            // Restores the placeholder, hides the delete button, and clears the stored path and
            // flag, so join will ask for this image again.
            case R.id.delete_img1:
                System.out.println("12333333333333333333333333333333");
                igCompany.setImageResource(R.mipmap.photo02);
                del1.setVisibility(View.GONE);
                imgUrl = "";
                company = false;
                break;
            // Same reset for the certificate slot.
            case R.id.delete_img2:
                System.out.println("12333333333333333333333333333333");
                igCompany2.setImageResource(R.mipmap.photo02);
                del2.setVisibility(View.GONE);
                imgUrl2 = "";
                company2 = false;
                break;
            // Tapping anywhere in the profile block focuses the profile field and opens the
            // keyboard.
            case R.id.ll_pro:
                SoftKeyboardUtil.showSoftInputFromWindow(this,etCompanyProfile);
                break;
            default:
                break;
        }
    }

    /**
     * 提交申请弹框
     */
    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView textView = view.findViewById(R.id.message);
        textView.setText("确定申请认证？");
        //确认弹框
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            applyJoin();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> alertDialog.dismiss());
        // Replaces the dialog window background with the rounded white drawable.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 提交加入申请
     */
    private void applyJoin() {
        load.show();
        // Token from shared preferences; defaults to "" when no user is stored.
        String mediumId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address",address);
            jsonObject.put("city",city);
            jsonObject.put("mediumName", companyName);
            jsonObject.put("introduction", companyProfile);
            jsonObject.put("contact",contacts);
            jsonObject.put("contactPhone",contactTelephone );
            jsonObject.put("homeImgFile",imgUrl);
            jsonObject.put("certificateImg",imgUrl2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG + "申请入驻参数===========" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request2 = new Request.Builder()
                .url("https://api.media-portal.example/forum/medium-audit/applicantMediumAudit").post(body)
                .addHeader("token", "Bearer" + mediumId).build();
        // The callback runs on an OkHttp background thread, so UI work is handed to handler;
        // what=1 dismisses loading and toasts message.
        new HTTPSUtils(this).getInstance().newCall(request2).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                message = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error responses are parsed too; a
                // body that is not JSON lands in the catch with the generic failure text.
                String str = response.body().string();
                System.out.println(TAG + str);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                    // On an HTTP success the server's msg is shown, but the activity finishes only
                    // when the body's code equals "200"; any other code leaves the form open with
                    // that msg.
                    if (response.isSuccessful()) {
                        message = jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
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

    //显示权限说明弹框
    public void show_permissions(String permission) {
        //弹框
        permissionsPopups = new UserPermissionsPopupWindow(this, permission);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopups.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopups);
    }

    /**
     * 关闭权限获取弹框
     */
    public void closeCusPop() {
        if (permissionsPopups != null) {
            permissionsPopups.dismiss();
        }
    }


    /**
     * Opens a bottom popup with two actions: the first listener opens the gallery (needs read
     * storage only), the second opens the camera (needs camera, read and write storage). Each
     * action shows its own explanation text before requesting permissions.
     */
    private void getImg() {
        //初始化photoPopupWindow
        mPhotoPopupWindow = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_permissions(Constant.photo);
                //sd读写权限
                mPhotoPopupWindow.dismiss();
                requestPermissions(MediaAuthenticationActivity.this, new String[]{READ_EXTERNAL_STORAGE}
                        , new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        closeCusPop();
                        //检查文件夹，从相册获取图片
                        AppConfig.checkFile();
                        // Single-image, images-only picker without capture; the chosen Uri comes
                        // back to onActivityResult under CODE_GALLERY_REQUEST.
                        Matisse.from(MediaAuthenticationActivity.this)
                                .choose(MimeType.ofImage(), false)
                                .countable(true)
                                .capture(false)
                                .captureStrategy(
                                        new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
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
                        Toast.makeText(MediaAuthenticationActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, v -> {
            // Camera branch: dismisses the chooser, explains both camera and storage use, then
            // requests all three permissions together.
            mPhotoPopupWindow.dismiss();
            //相机权限
            show_permissions(Constant.camera + "\n\n" + Constant.photo);
            requestPermissions(MediaAuthenticationActivity.this, new String[]{CAMERA, READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                @Override
                public void granted() {
                    closeCusPop();
                    if (hasSdcard()) {
                        //检查文件夹
                        AppConfig.checkFile();
                        // Every capture writes to the same media.jpg, overwriting the last one.
                        // fileUri is a field because onActivityResult reads it to find the photo.
                        fileUri = new File(AppConfig.IMAGE, "media.jpg");
                        // 7.0 及以上通过 FileProvider 提供拍照输出的 Uri
                        imageUri = Uri.fromFile(fileUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(MediaAuthenticationActivity.this,
                                    "com.rmsearch.fileprovider", fileUri);
                        }
                        PhotoUtils.takePicture(MediaAuthenticationActivity.this, imageUri, CODE_CAMERA_REQUEST);
                        System.out.println("--------------3252552--------------");
                    } else {
                        Toast.makeText(MediaAuthenticationActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                        Log.e("asd", "设备没有SD卡");
                    }
                }

                @Override
                public void denied() {
                    closeCusPop();
                    Toast.makeText(MediaAuthenticationActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
                }
            });
        });
        // 显示窗口
        View rootView = LayoutInflater.from(this).inflate(R.layout.personinfo_activity, null);
        mPhotoPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Request codes that tell onActivityResult whether the result came from the camera or the
     * gallery.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;  //相机的请求码
    private static final int CODE_GALLERY_REQUEST = 0xa0;  //相册的请求码
    private static final int CODE_RESULT_REQUEST = 0xa2;  //结果的请求码
    File fileUri;  //拍照保存的文件
    Uri imageUri;  //相机拍照输出的图片URI地址
    private Uri cropImageUri; //拍照所得图片的URI地址
    /**
     * "1" means the home image slot, "2" the certificate slot; the upload callback and handler
     * read it when the response arrives.
     */
    private String fileType;//1:主页图片,2:证书图片
    private String url;
    private String upLoadMsg;
    private String message;
    /**
     * Created with the no-argument constructor on the main thread, so messages from the network
     * callbacks are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ends any request that failed or was refused: hides loading and shows the current
                // message.
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MediaAuthenticationActivity.this, message);
                    break;
                // Upload succeeded: marks the slot chosen by fileType as filled, shows its delete
                // button, and loads the display URL with 20px rounded corners.
                case 2:
                    System.out.println(upLoadMsg);
                    ToastUtils.showShortToastCenter(MediaAuthenticationActivity.this, upLoadMsg);
                    RequestOptions transform = new RequestOptions().transform(new RoundedCorners(20));
                    if (fileType.equals("1")) {
                        company = true;
                        del1.setVisibility(View.VISIBLE);
                        //加载已上传的图片
                        Glide.with(MediaAuthenticationActivity.this)
                                .load(loadUrl)
                                .apply(transform)
                                .into(igCompany);
                    } else {
                        company2 = true;
                        del2.setVisibility(View.VISIBLE);
                        //加载已上传的图片
                        Glide.with(MediaAuthenticationActivity.this)
                                .load(loadUrl2)
                                .apply(transform)
                                .into(igCompany2);
                    }
                    load.dismiss();
                    break;
                default:
                    break;
            }

        }

        ;
    };

    private void uploadImg(String path) {
        load.show();

        // Same token from shared preferences as applyJoin, sent with the same "Bearer" prefix.
        String orderId = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        File file = new File(path);
        System.out.println("--------------file--------------" + file);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("fileState",fileState)
                .build();
        Request request = new Request.Builder()
                .url("https://api.media-portal.example/forum/eduoss/fileoss/uploadMediumAuditFile")
                .addHeader("Connection", "close")
                .post(body)
                .addHeader("token", "Bearer" + orderId)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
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
                    // message is set from msg before the code check, so a refused upload toasts
                    // the server's reason; a missing msg or data key throws and gives the generic
                    // failure text.
                    upLoadMsg = jsonObject.getString("msg");
                    message = jsonObject.getString("msg");
                    if (jsonObject.getString("code").equals("200")) {
                        if (fileType.equals("1")) {
                            imgUrl = jsonObject.getJSONObject("data").optString("img");
                            loadUrl = jsonObject.getJSONObject("data").optString("imgSts");
                        }else {
                            imgUrl2 = jsonObject.getJSONObject("data").optString("img");
                            loadUrl2 = jsonObject.getJSONObject("data").optString("imgSts");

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
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        // obtainResult returns a list of Uris; with maxSelectable(1), index 0 is
                        // the only entry. The content Uri is resolved to a file path through
                        // MediaStore before upload.
                        String realPathFromURI = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
                        url = Matisse.obtainResult(data).get(0).toString();
                        uploadImg(realPathFromURI);
                    } else {
                        Toast.makeText(MediaAuthenticationActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                //使用相机拍摄
                case CODE_CAMERA_REQUEST:
                    // The camera wrote to fileUri, so its plain file path is uploaded directly.
                    cropImageUri = Uri.fromFile(fileUri);
                    url = cropImageUri.getPath();
                    uploadImg(cropImageUri.getPath());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Three-level province, city and area picker. The selected indexes are looked up in the three
     * parallel lists: options2Items[p][c] and options3Items[p][c][d].
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + "  "
                        + options2Items.get(options1).get(option2)
                        + "  "
                        + options3Items.get(options1).get(option2).get(options3);
                tvCity.setText(tx);
            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // setPicker needs the three lists aligned by index, as initJsonData builds them.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Parallel lists: provinces, each province's city names, and each city's area names.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Reads pca-code.json from assets, parses it into province beans, then fills the city and area
     * lists in the same order. Example: a province with two cities having 3 and 1 areas adds a
     * 2-item city list to options2Items and [[3 names],[1 name]] to options3Items.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(MediaAuthenticationActivity.this, "pca-code.json");//获取assets目录下的json文件数据

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        // 添加省份数据
        System.out.println("a===" + jsonBean);
        // The provinces themselves become the first level; the picker text comes from
        // getPickerViewText on each bean.
        options1Items = jsonBean;
        System.out.println("b======" + options1Items);
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getChildren().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                    String AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();
                    city_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }
            options2Items.add(cityList);
            options3Items.add(province_AreaList);
        }

    }

    /**
     * Converts each element of the JSON array into a JsonRootBean with Gson. Any exception is
     * printed and the beans parsed so far are returned, so bad data can leave the picker short or
     * empty.
     */
    public ArrayList<JsonRootBean> parseData(String result) {
        ArrayList<JsonRootBean> detail = new ArrayList<>();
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

    /**
     * Asks the content resolver for the DATA column of the given Uri and returns the first row's
     * file path, or null when the query has no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String res = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * True only when external storage state is MEDIA_MOUNTED; storage mounted read-only reports
     * false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
