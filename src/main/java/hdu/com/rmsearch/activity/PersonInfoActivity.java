/*
 * Shows the signed-in user's profile and lets the user replace their avatar. main reads the role
 * from shared preferences, starts the profile fetch in initData, and wires the change button to a
 * popup that offers the gallery or the camera. Both network calls finish on OkHttp background
 * threads and pass results to the UI thread through handler: message 1 fills the views via
 * bindData, and message 2 shows the upload result and reloads the avatar. A picked or captured
 * image goes through onActivityResult to a crop step, and the crop result is uploaded by update.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.PhotoPopupWindow;
import hdu.com.rmsearch.utils.PhotoUtils;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity {
    private TextView tv_name,tvName,tvPhone,tv_role;
    private ImageView change;
    /**
     * Camera output file. It is set only in the camera branch, just before the capture intent
     * starts.
     */
    File fileUri;
    Uri imageUri;//原图保存路径
    private Uri cropImageUri;//截图保存路径
    /**
     * These three request codes are distinct, and onActivityResult switches on them: gallery pick,
     * camera capture and crop result.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Avatar address. It is set from the profile response, replaced by the upload response when
     * its code is "200", and loaded into headImg on the UI thread.
     */
    private String headUrl;
    private CircleImageView headImg;
    private String userName;
    private String userPhone;
    private String identity;
    private LoadingDialogUtil load;
    /**
     * Upload outcome text. It is written on the OkHttp thread before message 2 is sent and read by
     * the handler on the UI thread.
     */
    private String message;
    private PhotoPopupWindow mPhotoPopupWindow;
    private UserPermissionsPopupWindow popupWindow;

    /**
     * Fixed crop destination. Every crop overwrites head.jpg, and update reads the same path back.
     */
    private File fileCropUri = new File(AppConfig.IMAGE + "/head.jpg");
    /**
     * Stays false until the first onResume, so the resume that follows main does not repeat the
     * fetch that main already started.
     */
    private boolean resumed=false;

    /**
     * Built during activity construction with the no-argument constructor, so it binds to the main
     * looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bindData();
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(PersonInfoActivity.this,message);
                    // Loads headUrl whatever the upload outcome. On failure it still holds the
                    // previous avatar; the error image covers a failed load and the placeholder
                    // shows while loading.
                    Glide.with(PersonInfoActivity.this).load(headUrl).error(R.mipmap.load_fail).placeholder(R.mipmap.loading_background).into(headImg);
                    load.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void main() {
        SetTitleBarUtils.setTransparentStatusBar(this);
        load=new LoadingDialogUtil(this);
        // bindData, upload message 2 and a failed profile fetch dismiss this dialog.
        load.show();
        setTitle("个人信息");
        headImg=findViewById(R.id.head);
        tvName = findViewById(R.id.name);
        tvPhone = findViewById(R.id.tv_mobile);
        tv_name=findViewById(R.id.tv_name);
        //更换头像
        change=findViewById(R.id.change);
        tv_role=findViewById(R.id.tv_role);
        // Read once here; onResume reads it again each time the screen comes back.
        identity= MySharedPreferences.SpUtil.getInstance(PersonInfoActivity.this).getData("identity","").toString();
        // Any identity other than "purchaser", including the empty default, is shown as supplier.
        if(identity.equals("purchaser")){
            tv_role.setText("当前角色 采购商");
        }else {
            tv_role.setText("当前角色 供应商");
        }
        // Starts the asynchronous profile request. The views are filled later, when message 1
        // arrives.
        initData();
        // Each tap builds a new PhotoPopupWindow with two handlers: the first for the gallery, the
        // second for the camera.
        change.setOnClickListener(view -> {
            mPhotoPopupWindow = new PhotoPopupWindow(this, view2 -> {
                //相册
                show_permissions(Constant.photo);
                mPhotoPopupWindow.dismiss();
                // The explanation popup opened by show_permissions stays up until the permission
                // result arrives. Both granted and denied close it through closeCusPop.
                requestPermissions(PersonInfoActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        closeCusPop();
                        // The picker allows a single image. Its result arrives in onActivityResult
                        // under CODE_GALLERY_REQUEST.
                        Matisse.from(PersonInfoActivity.this)
                                .choose(MimeType.ofImage(), false) // 选择 mime 的类型
                                .countable(true)
                                .capture(false)
                                // 是否显示拍摄图片；如果为true  则开启摄像机捕捉图像。
                                .captureStrategy(new CaptureStrategy(true,"com.rmsearch.fileprovider","test"))
                                // 最大选择数量为1
                                .maxSelectable(1)
                                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 图片显示表格的大小
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图像选择和预览活动所需的方向
                                .thumbnailScale(0.85f) // 缩放比例
                                .imageEngine(new GlideEngine()) // 使用的图片加载引擎
                                .showSingleMediaType(true)
                                .originalEnable(true)
                                .maxOriginalSize(10) // 最大原始尺寸，仅在启用原始选择(`.originalEnable()`)后才有效
                                .autoHideToolbarOnSingleTap(true)
                                .forResult(CODE_GALLERY_REQUEST); //请求码
                    }

                    @Override
                    public void denied() {
                        closeCusPop();
                        Toast.makeText(PersonInfoActivity.this,"部分权限获取失败，正常功能受到影响",Toast.LENGTH_LONG).show();
                    }
                });
            }, view2 -> {
                //拍照
                show_permissions(Constant.camera+"\n\n"+Constant.photo);
                mPhotoPopupWindow.dismiss();
                // The camera path asks for camera and storage-write permissions in one request.
                requestPermissions(PersonInfoActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        closeCusPop();
                        if (hasSdcard()) {
                            // The camera writes to photo.jpg under AppConfig.IMAGE. imageUri is
                            // kept in a field because the crop step in onActivityResult reads it
                            // later.
                            fileUri = new File(AppConfig.IMAGE, "photo.jpg");//通过路径创建保存文件
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                System.out.println("android11的系统");    //android7.0以上和7.0以下的拍照功能
                                imageUri = FileProvider.getUriForFile(PersonInfoActivity.this, "com.rmsearch.fileprovider", fileUri);//通过FileProvider创建一个content类型的Uri
                            }else{
                                imageUri = Uri.fromFile(fileUri);
                            }
                            // onActivityResult later crops from imageUri, not from the intent the
                            // camera returns.
                            PhotoUtils.takePicture(PersonInfoActivity.this, imageUri, CODE_CAMERA_REQUEST);//开始拍照
                        } else {
                            Toast.makeText(PersonInfoActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                            Log.e("asd", "设备没有SD卡");
                        }
                    }

                    @Override
                    public void denied() {
                        closeCusPop();
                        Toast.makeText(PersonInfoActivity.this,"部分权限获取失败，正常功能受到影响",Toast.LENGTH_LONG).show();
                    }
                });
            });
            //显示窗口
            View rootview = LayoutInflater.from(PersonInfoActivity.this).inflate(R.layout.personinfo_activity, null);
            mPhotoPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        });
    }
    /**
     * Shows the permission explanation text at the top of the screen before the permission
     * request. The window is kept in permissionsPopupWindow so closeCusPop can dismiss it later.
     */
    public void show_permissions(String param){
        permissionsPopupWindow = new UserPermissionsPopupWindow(this,param);
        View rootview = LayoutInflater.from(this).inflate(R.layout.fragment_home,null);
        permissionsPopupWindow.showAtLocation(rootview, Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,0);
        closeWindows(permissionsPopupWindow);
    }
    public void closeCusPop(){
        // The null check covers calls made before show_permissions has ever run.
        if(permissionsPopupWindow!=null){
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * Opens the screen for the tapped profile row, chosen by view id. Only the user-name row
     * passes data: the current userName, which is still null if the profile fetch has not
     * completed.
     */
    public void infoClick(View view) {
        switch (view.getId()) {
            case R.id.rlUserName:
                Intent intent = new Intent(this, ChangeUserNameActivity.class);
                intent.putExtra("userName", userName);
                startActivity(intent);
                break;
            case R.id.rlPhone:
                Intent i = new Intent(this, UpdatePhoneActivity.class);
                startActivity(i);
                break;
            case R.id.rlSetPsw:
                Intent intentSet = new Intent(this, ChangePasswordActivity.class);
                startActivity(intentSet);
                break;
            case R.id.rlSetRole:
                Intent intentRole=new Intent(this,CurrentRoleActivity.class);
                startActivity(intentRole);
                break;
            default:
                break;
        }
    }

    /**
     * Posts userId and token as a JSON body to the profile endpoint. When the response code is
     * "200" it takes data.userName, data.phone and data.userAvatarUrl from it.
     */
    public void initData() {
        String userId= (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId","");
        String token= (String) MySharedPreferences.SpUtil.getInstance(this).getData("token","");
        //发起网络请求
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // RequestBody.create(MediaType, String) encodes the text with the charset named in the
        // media type, here UTF-8.
        RequestBody body = RequestBody.create(type, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/user/getUserInfo")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();//建造请求参数
        // A new HTTPSUtils is built for each call. OkHttp runs enqueue callbacks on a background
        // thread, so every UI change below goes through handler.
        HTTPSUtils http = new HTTPSUtils(this);
        OkHttpClient client = http.getInstance();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络连接失败
                System.out.println("--------------onFailure--------------" + e.toString());
                // The dismiss is posted because the dialog must be touched on the UI thread.
                handler.post(() -> load.dismiss());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //网络连接成功
                try {
                    // A non-2xx response, a code other than 200 or a JSON error is only logged. In
                    // those cases the fields stay as they were and the loading dialog is dismissed.
                    if (response.isSuccessful()) {
                        // body().string() can be read only once, and it closes the body.
                        String str = response.body().string();
                        System.out.println("--------------str--------------" + str);
                        JSONObject json = new JSONObject(str);
                        // The code is compared as text; Android's getString also turns a numeric
                        // 200 into "200".
                        if (json.getString("code").equals("200")) {
                            userName = json.getJSONObject("data").getString("userName");
                            userPhone = json.getJSONObject("data").getString("phone");
                            headUrl=json.getJSONObject("data").getString("userAvatarUrl");
                            // These fields are written on the network thread and read by bindData
                            // after the message is delivered on the UI thread.
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.post(() -> load.dismiss());
                        }
                    } else {
                        System.out.println("--------------出错啦--------------");
                        response.close();
                        handler.post(() -> load.dismiss());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(() -> load.dismiss());
                }
            }
        });
    }

    /**
     * Fills both name views with the same value and loads the avatar without the error or
     * placeholder images that the upload path uses.
     */
    private void bindData() {
        tvPhone.setText(userPhone);
        tvName.setText(userName);
        tv_name.setText(userName);
        Glide.with(this).load(headUrl).into(headImg);
        load.dismiss();
    }

    /**
     * Uploads the cropped image as multipart form data together with userId and token. Message 2
     * is posted for every outcome, even when code is not 200 or the request fails.
     */
    private void update(String path){
        // Reopened for the upload; the message-2 branch of handler closes it.
        load.show();
        String token=MySharedPreferences.SpUtil.getInstance(PersonInfoActivity.this).getData("token","").toString();
        String userId=MySharedPreferences.SpUtil.getInstance(PersonInfoActivity.this).getData("userId","").toString();
        File file=new File(path);
        System.out.println("--------------file--------------"+file);
        RequestBody requestBody=RequestBody.create(MediaType.parse("image/*"),file);
        RequestBody requestBody2=new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId",userId)
                .addFormDataPart("token",token)
                .addFormDataPart("file",file.getName(),requestBody)
                .build();
        Request request = new Request.Builder()
                .url("https://api.shop.example/eduoss/fileoss/uploadOssFile")
                .post(requestBody2)
                .addHeader("token", "Bearer"+ token)
                .build();
        HTTPSUtils http = new HTTPSUtils(PersonInfoActivity.this);
        OkHttpClient client = http.getInstance();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                message="上传失败";
                handler.sendEmptyMessage(2);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked here. The body is parsed either way, and a body
                // that is not JSON takes the catch branch.
                String str = response.body().string();
                System.out.println("--------------str--------------" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    // msg is read before the code check, so the server's text is shown on success
                    // and on error. A missing msg throws and falls to the catch, which sets the
                    // fixed failure text.
                    message=json.getString("msg");
                    if(json.getString("code").equals("200")){
                        // On success, data holds the new avatar address, which message 2 then
                        // loads.
                        headUrl=json.getString("data");
                    }
                    handler.sendEmptyMessage(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    message="上传失败";
                    handler.sendEmptyMessage(2);
                }
                System.out.println(str);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            // Two-step flow: a gallery or camera result starts a crop into head.jpg, and the crop
            // result starts the upload.
            switch (requestCode) {
                case CODE_CAMERA_REQUEST:
                    //调用剪裁
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // Crops from imageUri, the camera output Uri chosen before capture, into the
                    // fixed head.jpg Uri.
                    PhotoUtils.cropImageUri(PersonInfoActivity.this, imageUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    break;
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // Only the first selection is used; maxSelectable(1) limits the picker to
                        // one image.
                        List<Uri> imgUri = Matisse.obtainResult(data);
                        Uri uri = Uri.parse(imgUri.get(0).toString());
                        //剪裁一张图
                        uri=Uri.parse(PhotoUtils.getPath(PersonInfoActivity.this,uri));
                        // Same API-24 split as the camera branch: a FileProvider content Uri on
                        // 7.0 and later, a file Uri before that.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            String path=uri.getPath();
                            Uri mUri=FileProvider.getUriForFile(PersonInfoActivity.this,"com.rmsearch.fileprovider",new File(path));
                            PhotoUtils.cropImageUri(PersonInfoActivity.this, mUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                        }else{
                            Uri fUri=Uri.fromFile(new File(uri.getPath()));
                            PhotoUtils.cropImageUri(PersonInfoActivity.this, fUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                        }

                    } else {
                        Toast.makeText(PersonInfoActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_RESULT_REQUEST:
                    // The crop wrote its output to the fixed head.jpg Uri, so that path is the
                    // file uploaded.
                    update(cropImageUri.getPath());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        // True only when external storage is mounted read-write; a read-only mount counts as no
        // card.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the role read and the profile fetch, so changes made in screens opened from
        // infoClick show on return.
        if (resumed) {
            identity=(String)MySharedPreferences.SpUtil.getInstance(this).getData("identity","");
            if(identity.equals("purchaser")){
                tv_role.setText("当前角色 采购商");
            }else {
                tv_role.setText("当前角色 供应商");
            }
            initData();
        } else {
            resumed = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.personinfo_activity;
    }
}
