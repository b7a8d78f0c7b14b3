/*
 * Composes a forum post made of a title, a body and up to nine uploaded media items, and sends it
 * to one of two endpoints chosen by the "activity" extra. Each picked file is uploaded at once and
 * its returned URL is stored in mSelectList, which also feeds the photo grid. Publishing runs in a
 * fixed order: the confirm dialog calls getLocation, a successful lookup posts message 3, that
 * message runs addPost, and an accepted post posts message 4 to finish. Network callbacks run on
 * OkHttp threads and only write shared fields, so every view change goes through the main-thread
 * handler.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hw.videoprocessor.VideoProcessor;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.PhotoSelAdapter;
import hdu.com.rmsearch.http.CountingRequestBody;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.GridDividerItem2;

import java.io.File;
import java.io.FileInputStream;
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

/**产品供应和识料杂谈的发帖界面**/
public class PublishActivity2 extends BaseActivity implements View.OnClickListener{

    /**
     * Shows how many real media items are attached, as "(n/9)"; the add-placeholder entry is never
     * counted.
     */
    private TextView tv_count;

    private EditText et_post_name, et_post_content;
    private RecyclerView mRecyclerView;
    private PhotoSelAdapter adapter;

    private Button btnAdd, btSave;

    private String path;
    /**
     * Asset path of the "add" tile; it is kept as the last entry of mSelectList while fewer than
     * nine items are attached.
     */
    public  final static String mPhotoAdd = "file:///android_asset/photo_add.png" ;

    /**
     * Caller name from the launching intent; it picks both the screen title and the endpoint used
     * in addPost.
     */
    private String fromActivity = "", post_content;
    /**
     * mSelectList backs the grid and may end with the placeholder; mSelectList2 holds only
     * uploaded URLs and is passed to the full-screen viewer, so their indices match for real
     * items.
     */
    private List<String> mSelectList, mSelectList2;
    /**
     * msg is written on network threads and then shown by handler cases 2 and 7, so it must be set
     * before the message is sent.
     */
    private String token, userId, postName, msg;
    /**
     * load covers the publish request, while mLoad covers a single file upload and also shows its
     * percentage.
     */
    private LoadingDialogUtil load;
    LoadingUtil mLoad;
    private TextView hasNum;  //已输入字数
    private TextView hasNum2;
    /**
     * Offsets added to the current length in the counters; nothing in this class changes them from
     * 0.
     */
    private int num=0;
    private int num2 = 0;

    /**
     * ip and location are filled by getLocation and read by addPost, so addPost must run only
     * after message 3.
     */
    private String uploadUrl = "", tip = "", ip = "", location = "";

    @Override
    protected int getLayoutId() {
        return R.layout.publish_activity2;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The extra is compared by string; any other value leaves the default title and an empty
        // URL in addPost.
        fromActivity = getIntent().getStringExtra("activity");
        if(fromActivity.equals("ProductTalkListActivity")){
            setTitle("产品供应");
        }else if(fromActivity.equals("MaterialTalkListActivity")){
            setTitle("识料杂谈");
        }
        load = new LoadingDialogUtil(PublishActivity2.this);
        mLoad = new LoadingUtil(PublishActivity2.this);
        // Both values are stored as strings and reused in every request body, header and multipart
        // form.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();

        btnAdd = (Button) findViewById(R.id.confirm);
        btSave = (Button) findViewById(R.id.btSave);
        et_post_name = (EditText) findViewById(R.id.et_post_name);
        et_post_content = (EditText) findViewById(R.id.et_post_content);
        hasNum = (TextView) findViewById(R.id.hasNum);
        hasNum2 = (TextView) findViewById(R.id.hasNum2);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_images);
        tv_count = (TextView) findViewById(R.id.tv_count);
        btnAdd.setOnClickListener(this);
        btSave.setOnClickListener(this);

        // Both lists must exist before initView, because the adapter is built around mSelectList.
        mSelectList = new ArrayList<>();
        mSelectList2 = new ArrayList<>();
        initView();

        //设置EditText字数限制

        et_post_name.addTextChangedListener(new TextWatcher() {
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
                // The counter shows num plus the current length, for example "12/30" after twelve
                // characters when num is 0.
                int count = num + s.length();
                hasNum.setText(count + "/30");
                selectionStart = et_post_name.getSelectionStart();
                selectionEnd = et_post_name.getSelectionEnd();
                // Over 30 characters, the character just before the cursor is deleted and the
                // cursor is put back, so typing a 31st character at position 31 removes range 30
                // to 31.
                if (temp.length() > 30) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_name.setText(s);
                    et_post_name.setSelection(tempSelection);
                }
            }

        });

        // Same limit logic as the title field, but with a 1500-character cap.
        et_post_content.addTextChangedListener(new TextWatcher() {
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
                // For example, 200 characters of body give "200/1500".
                int count = num2 + s.length();
                hasNum2.setText(count + "/1500");
                selectionStart = et_post_content.getSelectionStart();
                selectionEnd = et_post_content.getSelectionEnd();
                if (temp.length() > 1500) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_content.setText(s);
                    et_post_content.setSelection(tempSelection);
                }
            }

        });

    }

    private void initView() {
        // Three columns with 30-pixel dividers set by GridDividerItem2.
        GridLayoutManager mLayoutManager = new GridLayoutManager(PublishActivity2.this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new PhotoSelAdapter(PublishActivity2.this, mSelectList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new GridDividerItem2(30));
        adapter.setOnItemClickListener(new PhotoSelAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(int position) {
                System.out.println("soze========="+mSelectList);
                // An empty list or a tap on the placeholder opens the picker; any other tile opens
                // the viewer at that index.
                if(mSelectList.size() == 0 || mSelectList.get(position).equals("file:///android_asset/photo_add.png")) {
                    pickImage();
                    System.out.println("12344444444444444444444");
                }
                else{
                    Intent intent = new Intent(mContext, FullImageViewActivity.class);
                    // The viewer gets only uploaded URLs, and its position is sent as a string.
                    intent.putStringArrayListExtra("path", (ArrayList<String>) mSelectList2);
                    intent.putExtra("pos", String.valueOf(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            }

            @Override
            public void onDelete(int position) {
                // Deleting at the same index in both lists works because the placeholder, when
                // present, is always last and is missing from mSelectList2.
                mSelectList.remove(position);
                mSelectList2.remove(position);
                // Put the add tile back once there is room again, for example after deleting one
                // of nine items; the contains check stops a second placeholder.
                if (mSelectList.size() < 9){
                    if(!mSelectList.contains(mPhotoAdd))
                        mSelectList.add(mPhotoAdd);
                }
                adapter.setPhotos(mSelectList);
                // Count only real items, so a list of [url, url, placeholder] shows "(2/9)".
                int count = 0;
                for (int i = 0; i < mSelectList.size(); i++) {
                    if (!mSelectList.get(i).equals(mPhotoAdd)){
                        count++;
                    }
                }
                tv_count.setText("添加图片" + "(" + count + "/" + 9 + ")");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled here; the title and then the body must be non-blank
        // after trim before the dialog appears.
        if (v.getId() == R.id.confirm) {
            postName = et_post_name.getText().toString().trim();
            post_content = et_post_content.getText().toString().trim();
            if(TextUtils.isEmpty(postName)){
                ToastUtils.showShortToastCenter(PublishActivity2.this, "请输入求购名称！");
            }else if(TextUtils.isEmpty(post_content)){
                ToastUtils.showShortToastCenter(PublishActivity2.this, "请输入求购内容！");
            }else {
                SoftKeyboardUtil.hideSoftKeyboard(PublishActivity2.this);
                // tip is read by dialog() as its message text, so it must be set first.
                tip = "确定发布？";
                dialog();
            }
        }
    }

    /**
     * Custom non-cancelable confirmation dialog; confirming shows the publish loader and starts
     * the location lookup, and cancelling only closes it.
     */
    public void dialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView mMessage = mView.findViewById(R.id.message);
        mMessage.setText(tip);

        AlertDialog builder = new AlertDialog.Builder(PublishActivity2.this)
                .setView(mView)
                .setCancelable(false)
                .create();
        mView.findViewById(R.id.confirm).setOnClickListener(v -> {
            // load stays visible across getLocation and addPost until handler case 2 or 4
            // dismisses it.
            load.show();
            getLocation();
            builder.dismiss();
        });
        mView.findViewById(R.id.cancel).setOnClickListener(v -> builder.dismiss());
        // The window exists only after create(), so the background and gravity are set on it
        // around show().
        builder.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        builder.show();
        builder.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Posts userId and token as JSON to the IP lookup service; on code "200" it stores ip and a
     * location string and sends message 3, and any failure sets msg and sends message 2.
     */
    public void getLocation(){
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");//"类型,字節碼"
        JSONObject postdata = new JSONObject();;
        try {
            postdata.put("userId", userId);
            postdata.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, postdata.toString());
        Request request = new Request.Builder()
                .url("https://api.forum-app.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token", "Bearer" + token)   //Bearer为固定内容（语法规范）
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "发布失败";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String str = response.body().string();
                System.out.println("TAG===========" + str);
                try {
                    JSONObject jo = new JSONObject(str);
                    // The code is compared as a string, so a numeric 200 in the JSON also matches
                    // through getString.
                    if (jo.getString("code").equals("200")) {
                        ip = jo.getJSONObject("data").getString("ip");
                        // The three parts are joined with "*", for example province "A", city "B"
                        // and district "C" give "A*B*C".
                        location = jo.getJSONObject("data").getString("province") + "*" + jo.getJSONObject("data").getString("city") + "*" + jo.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(3);
                    } else {
                        msg = "发布失败";
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "发布失败";
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }


    /**
     * Asks for storage permissions first and opens the Matisse picker only if they are granted;
     * denial just shows a long toast.
     */
    private void pickImage() {   //启动相册
        requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {

            @Override
            public void granted() {
                Matisse.from(PublishActivity2.this)
                        .choose(MimeType.ofImage(), false) // 选择 mime 的类型
                        .countable(true)   // true:选中后显示数字;false:选中后显示对号
                        .capture(false)
                        .captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                        .maxSelectable(1)
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))    //图片显示表格的大小
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图片显示方向 竖屏
                        .thumbnailScale(0.85f) // 缩放比例
                        .imageEngine(new GlideEngine())  // 图片加载方式：Glide 4 engine
                        .showSingleMediaType(true)
                        .originalEnable(true)  // 选择图片时，是否显示原图
                        .maxOriginalSize(10)  // 点击原图时，选择图片的最大值
                        .autoHideToolbarOnSingleTap(true) // 单击时隐藏工具栏
                        .forResult(REQUEST_IMAGE); // 请求码
            }

            @Override
            public void denied() {
                Toast.makeText(PublishActivity2.this, "权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static final int REQUEST_IMAGE = 2;  //请求码 可以自定义

    /**
     * Reads the MediaStore DATA column for the URI and returns null if the cursor has no first
     * row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        /*将内容Uri转换为本地文件路径*/
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null,
                null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // 获取返回的数据，这里是android自定义的Uri地址
        // Only results for REQUEST_IMAGE with RESULT_OK are handled, and only the first returned
        // URI is used.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            Uri selectedImage = Matisse.obtainResult(data).get(0);


            String filePath = getRealPathFromURI(Uri.parse(selectedImage.toString()));
            System.out.println("p======"+filePath);
            System.out.println("s======"+selectedImage.toString());

            // The file extension decides the branch: ".mp4" goes to the video checks, and
            // everything else is uploaded as an image.
            if (filePath.endsWith(".mp4")) {

                path = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));

                File videoFile = new File(path);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoFile.getAbsolutePath());

                // Width, height and bitrate are read here so compression keeps the dimensions and
                // divides only the bitrate.
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);   //毫秒
                Log.d("ddd", "duration==" + duration);

                long size = 0;
                // available() on a fresh file stream is used as the file size in bytes; if opening
                // fails, size stays 0 and the file is uploaded as it is.
                try (FileInputStream fis = new FileInputStream(videoFile)) {
                    size = fis.available();//允许读取大小
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("视频大小===" + size);
                int myDuration = Integer.parseInt(duration);
                System.out.println("视频长度===" + myDuration);
                //视频长度超过1分钟，不让上传
                if(myDuration>59999){
                    ToastUtils.showShortToastCenter(PublishActivity2.this, "视频时长已超过60秒，请重新选择");
                }
                //符合规范，上传,视频压缩
                else if(size > 3000000){
                    System.out.println("进来压缩------");
                    mLoad.show();
                    new Thread(() -> {
                        boolean result = false;
                        try {
                            // The output always goes to the same post.mp4 path under
                            // AppConfig.VIDEO, so each compression overwrites the previous one.
                            VideoProcessor.processor(PublishActivity2.this)
                                    .input(new File(path).getPath())
                                    .output(AppConfig.VIDEO + "/post.mp4")
                                    .outWidth(width)
                                    .outHeight(height)
                                    .bitrate(bitrate/5)
                                    .process();
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (result) {
                            System.out.println("压缩成功！！！");
                            // The worker thread gets its own Looper and blocks in Looper.loop
                            // until onSuccess or onFailed calls quit, which keeps the thread alive
                            // for the upload.
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();
                            uploadImg(AppConfig.VIDEO + "/post.mp4", new UploadCallBack() {
                                @Override
                                public void onSuccess(boolean flag) {
                                    System.out.println("视频上传成功");
                                    handler.sendEmptyMessage(1);
                                    looper.quit();
                                }

                                @Override
                                public void onFailed(Exception e) {
                                   handler.sendEmptyMessage(6);
                                   looper.quit();
                                }

                                @Override
                                public void onUploading(long fileSize) {
                                    // Values up to 100 are passed on as the progress percentage to
                                    // mLoad.
                                    if (fileSize <= 100) {
                                        mLoad.setDa((int) fileSize);
                                    }
                                }
                            });
                            Looper.loop();
                        }else{
                            // Message 5 reports a failed compression and hides the progress
                            // loader.
                            handler.sendEmptyMessage(5);
                        }
                    }).start();
                }else{
                    // Videos of 3,000,000 bytes or less under 60 seconds are uploaded without
                    // change.
                    mLoad.show();
                    //上传原视频
                    uploadImg(getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString())), new UploadCallBack() {
                        @Override
                        public void onSuccess(boolean flag) {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            handler.sendEmptyMessage(6);

                        }

                        @Override
                        public void onUploading(long fileSize) {
                            if (fileSize <= 100) {
                                mLoad.setDa((int) fileSize);
                            }
                        }
                    });
                }


            }else{   //是图片
                // Images are uploaded straight away; the grid updates only when message 1 arrives.
                mLoad.show();
                //图片上传
                uploadImg(getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString())), new UploadCallBack() {
                    @Override
                    public void onSuccess(boolean flag) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onUploading(long fileSize) {
                        if (fileSize <= 100) {
                            mLoad.setDa((int) fileSize);
                        }

                    }
                });
            }

        }

    }

    //接口添加论坛帖子
    private void addPost() {
        // Chooses the endpoint from fromActivity, then builds a JSON body with the form text,
        // location, ip and the uploaded URLs.
        String url="";
        if(fromActivity.equals("ProductTalkListActivity")) url="https://api.forum-app.example/forum/forum-products/addForumArticle";
        else if(fromActivity.equals("MaterialTalkListActivity")) url="https://api.forum-app.example/forum/forum-chat/addForumChatArticle";

        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");//"类型,字節碼"
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("postUserId", userId);
            postdata.put("token", token);
            postdata.put("postHead", postName);
            postdata.put("postContent", post_content);
            postdata.put("sourceType", "M");
            postdata.put("postLocation", location);
            postdata.put("sourceIp", ip);

            //预览文本截取
            String content = post_content.trim();
            String zw = "";
            // The preview holds at most the first 100 characters, so a 250-character body sends
            // characters 0 to 99.
            if(content.length() > 100){
                zw = content.substring(0, 100);
            }else{
                zw = content;
            }
            postdata.put("previewContent", zw);
            System.out.println("m======="+mSelectList);
            JSONArray array = new JSONArray();
            // The placeholder is left out, so only URLs returned by uploadImg are sent.
            for(int i=0;i<mSelectList.size();i++){
                if(!mSelectList.get(i).equals(mPhotoAdd)) array.put(mSelectList.get(i));
            }
            postdata.put("mobjectArray", array);
            System.out.println("array==="+array);
            System.out.println("发帖参数======"+postdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        load.show();
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, postdata.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)   //Bearer为固定内容（语法规范）
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "发布失败";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String str = response.body().string();
                try {
                    JSONObject jo = new JSONObject(str);
                    // Within a 2xx response, only code "200" counts as accepted; any other code
                    // shows the server's msg. A non-2xx status or a bad reply shows 发布失败.
                    if (response.isSuccessful()) {
                        msg = jo.getString("msg").toString();
                        if (jo.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        msg = "发布失败";
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "发布失败";
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }


    /**
     * Sends the file as multipart form data with a progress-counting body; on server code "200" it
     * adds the returned URL to both lists and calls onSuccess, a non-200 code sends message 7, and
     * a transport failure calls onFailed.
     */
    private void uploadImg(String path, UploadCallBack callback) {  //传入的参数是本地图片位置
        File file = new File(path);
        System.out.println("--------------file--------------" + file);
        RequestBody imgBody = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)   //设置body请求形式（必填）
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), imgBody)    //imgBody文件类型（这里是文件）
                .addFormDataPart("source", "android")
                .build();
        // Progress is bytesWritten*100/contentLength in long math, so 1,500,000 of 3,000,000 bytes
        // reports 50.
        CountingRequestBody countingRequestBody = new CountingRequestBody(body, (bytesWritten, contentLength) -> {
            /*回调数据*/
            callback.onUploading(bytesWritten * 100 / contentLength);  //持续回调
        });
        Request request = new Request.Builder()
                .url("https://api.forum-app.example/forum/eduoss/fileoss/uploadForumOssFile")
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token)   //Bearer为固定内容（语法规范）
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject jo = new JSONObject(str);
                    msg = jo.getString("msg").toString();
                    // msg is set before the code check so that message 7 can show the server's
                    // text.
                    if (jo.getString("code").equals("200")) {
                        uploadUrl = jo.getString("data").toString();
                        // The trailing placeholder is swapped out for the new URL and then added
                        // again at the end, which keeps it last.
                        mSelectList.remove(mSelectList.size()-1);
                        mSelectList.add(uploadUrl);
                        mSelectList2.add(uploadUrl);
                        mSelectList.add(mPhotoAdd);
                        callback.onSuccess(true);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Created on the main thread during field setup, so messages sent from OkHttp and worker
     * threads are handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Upload finished: cap the list and refresh the grid, the counter and the progress
                // loader.
                case 1:
                    //更新图片uri
                    ToastUtils.showShortToastCenter(PublishActivity2.this, "上传成功");
                    // Eleven entries can't occur, so more than 9 means nine uploads plus the
                    // placeholder, and the placeholder is dropped so no add tile remains.
                    if (mSelectList.size() > 9){
                        mSelectList.remove(mSelectList.size()-1);
                    }
                    adapter.setPhotos(mSelectList);
                    int mycount = 0;
                    for (int i = 0; i < mSelectList.size(); i++) {
                        if (!mSelectList.get(i).equals(mPhotoAdd)){
                            mycount++;
                        }
                    }
                    tv_count.setText("添加图片" + "(" + mycount + "/" + 9 + ")");

                    mLoad.dismiss();
                    break;


                // A publish step failed; msg holds either the server text or 发布失败.
                case 2:
                    ToastUtils.showShortToastCenter(PublishActivity2.this, msg);
                    load.dismiss();
                    break;
                // Location is ready, so the post request can now include ip and location.
                case 3:
                    addPost();
                    break;
                case 4:
                    load.dismiss();
                    // Result code 3 tells the caller that a post was published.
                    setResult(3);
                    finish();
                    break;
                case 5:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(PublishActivity2.this, "视频出错了");
                    break;
                // Message 6 comes from a network failure in uploadImg; message 7 comes from a
                // server rejection carrying msg.
                case 6:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(PublishActivity2.this, "上传失败");
                    break;
                case 7:
                    ToastUtils.showShortToastCenter(PublishActivity2.this, msg);
                    mLoad.dismiss();
                    break;
            }
        }
    };

}
