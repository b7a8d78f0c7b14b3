/*
 * Lets a user write a titled post with body text, attach up to nine pictures or one short video
 * per pick, upload each file as soon as it is picked, and then publish the post. A pick goes from
 * pickImage through onActivityResult to uploadImg; a large video is compressed on a worker thread
 * first. A successful upload swaps the trailing add placeholder in mSelectList for the returned
 * URL, and the handler then refreshes the grid and the counter. Publishing runs in order: the
 * confirm button checks the fields, a dialog asks for confirmation, getLocation fetches ip and
 * location, message 3 runs addPost, and message 4 closes the screen with result 3. OkHttp and
 * worker threads never touch views directly; they set msg, ip and location or post to the handler.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity3 extends BaseActivity implements View.OnClickListener {
    /**
     * Add tile shown in the grid. The photo counters and the published array skip it, and
     * uploadImg and onDelete expect it to be the last entry of mSelectList whenever it is present.
     */
    public static final String mPhotoAdd = "file:///android_asset/photo_add.png";
    /**
     * Request code given to Matisse in pickImage and matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    private String TAG = "-------------PublishActivity3---------------";
    private Button btnAdd;
    private RecyclerView mRecyclerView;
    private TextView tv_count, hasNum,hasNum2;
    private PhotoSelAdapter adapter;
    /**
     * mSelectList feeds the grid and holds uploaded URLs plus at most one trailing placeholder.
     * mSelectList2 holds the same URLs in the same order without the placeholder and is handed to
     * the full-screen viewer.
     */
    private List<String> mSelectList, mSelectList2;
    private String token, userId;
    private EditText et_post_name, et_post_content;
    /**
     * Added to each field's live length in the text counters. Both start at 0 and nothing here
     * changes them, so the counters show the plain length.
     */
    private int num = 0;
    private int num2 = 0;
    private String postName, post_content;
    /**
     * Written on network threads just before a handler message is sent. msg is the toast text for
     * messages 2 and 7; location and ip come from getLocation and are read by addPost.
     */
    private String path,msg,location,ip;
    LoadingUtil mLoad;
    private LoadingDialogUtil load;
    /**
     * Holds the data string from the most recent successful upload response.
     */
    private String uploadUrl = "";
    /**
     * Messages arrive from OkHttp and worker threads and are handled on the thread that created
     * the activity. Codes: 1 upload done, 6 upload request failed, 7 upload rejected with msg, 5
     * compression failed, 3 location fetched, 4 post accepted, 2 post rejected or failed, with
     * msg. mLoad is the upload progress dialog; load is the publish dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    ToastUtils.showShortToastCenter(PublishActivity3.this,"上传成功");
                    // Each upload adds a URL and puts the placeholder back, so the list grows by
                    // one. For example, 8 photos plus the placeholder (9 entries) become 9 photos
                    // plus the placeholder (10 entries); dropping the last entry removes the
                    // placeholder, so no tenth pick is offered.
                    if (mSelectList.size() > 9) {
                        mSelectList.remove(mSelectList.size() - 1);
                    }
                    adapter.setPhotos(mSelectList);
                    // Counts only real photos. For example, [url1, url2, placeholder] shows 2 of
                    // 9.
                    int nums = 0;
                    for (int i=0;i<mSelectList.size();i++) {
                        if (!mSelectList.get(i).equals(mPhotoAdd)) {
                            nums++;
                        }
                    }
                    tv_count.setText("添加图片(" + nums + "/9)");
                    mLoad.dismiss();
                    break;
                case 6:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(PublishActivity3.this,"上传失败");
                    break;
                case 5:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(PublishActivity3.this,"视频出错了");
                    break;
                case 4:
                    load.dismiss();
                    // Result code 3 tells the calling screen that a post was created.
                    setResult(3);
                    finish();
                    break;
                case 3:
                    // Location and ip are now set, so the post itself can be sent.
                    addPost();
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(PublishActivity3.this,msg);
                    load.dismiss();
                    break;
                case 7:
                    ToastUtils.showShortToastCenter(PublishActivity3.this,msg);
                    mLoad.dismiss();
                    break;
            }
        }
    };
    @Override
    protected int getLayoutId(){
        return R.layout.publish_activity3;
    }
    /**
     * Reads token and userId from shared preferences, using empty strings when they are missing,
     * and binds the views. Both lists must exist before initView because the adapter is built on
     * mSelectList. The list starts empty with no placeholder.
     */
    @Override
    protected void main() {
        super.main();
        setTitle("行业动态");
        SetTitleBarUtils.setTransparentStatusBar(PublishActivity3.this);
        load =new LoadingDialogUtil(this);
        mLoad = new LoadingUtil(this);
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        btnAdd = findViewById(R.id.confirm);
        et_post_name = findViewById(R.id.et_name);
        et_post_content = findViewById(R.id.et_post_content);
        hasNum = findViewById(R.id.hasNum);
        hasNum2 = findViewById(R.id.hasNum2);
        mRecyclerView = findViewById(R.id.rv_images);
        tv_count = findViewById(R.id.tv_count);
        btnAdd.setOnClickListener(this);
        mSelectList = new ArrayList<>();
        mSelectList2 = new ArrayList<>();
        initView();
        et_post_name.addTextChangedListener(new TextWatcher() {
            // temp keeps the sequence handed to beforeTextChanged, and afterTextChanged tests that
            // sequence against the 30-character limit.
            private CharSequence temp;// 监听前的文本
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
                // Shows length plus num out of 30. Past the limit it deletes the character just
                // before the cursor, from selectionStart - 1 to selectionEnd, writes the text back
                // and restores the recorded cursor position. For example, with the cursor at 31
                // after a 31st character is typed, range 30 to 31 is removed.
                int number = s.length() + num;
                hasNum.setText(number + "/30");
                selectionStart = et_post_name.getSelectionStart();
                selectionEnd = et_post_name.getSelectionEnd();
                if (temp.length() > 30) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_name.setText(s);
                    et_post_name.setSelection(tempSelection);
                }
            }
        });
        et_post_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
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
                // Same scheme as the title field, with a 1500-character limit for the body.
                int number2 =s.length()+num2 ;
                hasNum2.setText(number2+"/1500");
                selectionStart = et_post_content.getSelectionStart();
                selectionEnd = et_post_content.getSelectionEnd();
                if (temp.length() > 1500) {
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_content.setText(s);
                    et_post_content.setSelection(tempSelection);
                }
            }
        });
    }

    private void initView() {
        adapter = new PhotoSelAdapter(this, mSelectList);
        // Three-column grid with 30 passed to the divider decoration for spacing.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new GridDividerItem2(30));
        adapter.setOnItemClickListener(new PhotoSelAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(int pos) {
                System.out.println("soze=========" + mSelectList);
                // An empty list or a tap on the placeholder opens the picker. Any other tile opens
                // the viewer on mSelectList2, with the position passed as a string. Because the
                // placeholder is always last, a photo's position here equals its index in
                // mSelectList2.
                if (mSelectList.size() == 0 || mSelectList.get(pos).equals(mPhotoAdd)) {
                    //进入相册
                    pickImage();
                    System.out.println("12344444444444444444444");
                } else {
                    Intent intent = new Intent(mContext, FullImageViewActivity.class);
                    // The cast holds because main creates mSelectList2 as an ArrayList.
                    intent.putStringArrayListExtra("path", (ArrayList<String>) mSelectList2);
                    intent.putExtra("pos", String.valueOf(pos));
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            }

            @Override
            public void onDelete(int pos) {
                // The same index is removed from both lists. This keeps them aligned only while
                // the placeholder stays at the end of mSelectList.
                mSelectList.remove(pos);
                mSelectList2.remove(pos);
                // Puts the add tile back once the list drops below the cap. For example, 9 photos
                // with no placeholder, minus one, become 8 photos plus the placeholder. The
                // contains check stops a second placeholder being added.
                if (mSelectList.size() < 9 && !mSelectList.contains(mPhotoAdd)) {
                    mSelectList.add(mPhotoAdd);
                }
                adapter.setPhotos(mSelectList);
                int nums = 0;
                for (int i=0;i<mSelectList.size();i++) {
                    if (!mSelectList.get(i).equals(mPhotoAdd)) {
                        nums++;
                    }
                }
                tv_count.setText("添加图片(" + nums + "/9)");
            }
        });
    }

    /**
     * Only the activity's confirm button is handled. The title is checked before the body, both
     * are trimmed, and both are stored for addPost, which reads them later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                postName  = et_post_name.getText().toString().trim();
                post_content = et_post_content.getText().toString().trim();
                if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(PublishActivity3.this, "请输入标题！");
                } else if(TextUtils.isEmpty(post_content)){
                    ToastUtils.showShortToastCenter(PublishActivity3.this, "请输入内容！");
                }else{
                    SoftKeyboardUtil.hideSoftKeyboard(PublishActivity3.this);
                    dialog();
                }
                break;
        }
    }
    /**
     * Asks for confirmation before publishing. The dialog cannot be dismissed by back or an
     * outside tap, so the user must choose confirm or cancel. Its confirm button lives in the
     * inflated dialog view, not in the activity's layout.
     */
    public void dialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView textView = view.findViewById(R.id.message);
        textView.setText("确定发布？");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        // Shows the publish loading dialog and starts the chain getLocation, then message 3, then
        // addPost. That dialog is closed by message 4 or message 2.
        view.findViewById(R.id.confirm).setOnClickListener((v1 -> {
            load.show();
            getLocation();
            dialog.dismiss();
        }));
        view.findViewById(R.id.cancel).setOnClickListener((v1) -> dialog.dismiss());
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    private void pickImage() {
        // The picker opens only after both storage permissions are granted; a denial only shows a
        // long toast.
        requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // Image-only picker limited to one selection with camera capture off, so each pick
                // uploads one file. The result returns to onActivityResult under REQUEST_IMAGE.
                Matisse.from(PublishActivity3.this)
                        .choose(MimeType.ofImage(), false)
                        .countable(true)
                        .capture(false)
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
                        .forResult(REQUEST_IMAGE);
            }

            @Override
            public void denied() {
                Toast.makeText(PublishActivity3.this, "权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 根据Uri获取path方法
     */
    public String getRealPathFromURI(Uri contentUri) {
        // The projection asks only for the DATA column, which getColumnIndexOrThrow then looks up
        // by name.
        String[] proj = {MediaStore.Images.Media.DATA};
        // Returns the file path from the DATA column, or null when the query yields no cursor or
        // row.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)) : null;
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return result;
    }
    // 查询选择图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick under REQUEST_IMAGE is handled. The first returned Uri is
        // resolved to a file path, and a null path stops with a toast before any upload.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            String p = getRealPathFromURI(Uri.parse((Matisse.obtainResult(data).get(0)).toString()));
            System.out.println("p======" + p);
            System.out.println("s======" + (Matisse.obtainResult(data).get(0)).toString());
            if (p == null) {
                ToastUtils.showShortToastCenter(this, "无法读取所选图片");
                return;
            }
            // Paths ending in .mp4 take the video branch. Width, height, bitrate and duration are
            // read with MediaMetadataRetriever; the duration is in milliseconds.
            if (p.endsWith(".mp4")) {
                path = getRealPathFromURI(Uri.parse((Matisse.obtainResult(data).get(0)).toString()));
                File file = new File(path);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(file.getAbsolutePath());
                int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int videoBitRate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                String videoDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.d("ddd","duration=="+videoDuration);
                // The size comes from available() on a fresh stream. If that throws, the size
                // stays 0 and the video is uploaded without compression.
                long videoSize = 0;
                try (FileInputStream fis = new FileInputStream(file)) {
                    videoSize = fis.available();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("视频大小===" + videoSize);
                int dd = Integer.parseInt(videoDuration);
                System.out.println("视频长度===" + dd);
                // 59999 ms is the longest accepted video, so 60000 ms or more is refused with a
                // toast and nothing is uploaded.
                if (dd > 59999) {
                    ToastUtils.showShortToastCenter(this,"视频时长已超过60秒，请重新选择");
                }else{
                    // Files above 3,000,000 bytes are compressed before upload; smaller ones are
                    // sent as they are.
                    if (videoSize > 3000000) {
                        System.out.println("进来压缩------");
                        mLoad.show();
                        // Compression runs off the main thread. Any exception from the processor
                        // leaves success false, which sends message 5.
                        new Thread(() -> {
                            boolean success = false;
                            try {
                                // Each compression writes to the same fixed file under
                                // AppConfig.VIDEO. It keeps the source size and uses a fifth of
                                // the source bitrate; for example, 5,000,000 bps becomes
                                // 1,000,000.
                                VideoProcessor.processor(this)
                                        .input(new File(path).getPath())
                                        .output(AppConfig.VIDEO + "/post.mp4")
                                        .outWidth(videoWidth)
                                        .outHeight(videoHeight)
                                        .bitrate(videoBitRate / 5)
                                        .process();
                                success = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (success) {
                                System.out.println("压缩成功！！！");
                                // This worker thread gets its own Looper before uploading, and
                                // Looper.loop() then blocks it until an upload callback quits it.
                                Looper.prepare();
                                final Looper looper = Looper.myLooper();
                                // The compressed file is uploaded in place of the picked one. The
                                // quit calls in onSuccess and onFailed let Looper.loop() return so
                                // the thread can end.
                                uploadImg(AppConfig.VIDEO + "/post.mp4", new UploadCallBack() {
                                    @Override
                                    public void onSuccess(boolean isSuccess) {
                                        System.out.println("视频上传成功");
                                        handler.sendEmptyMessage(1);
                                        looper.quit();
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        handler.sendEmptyMessage(6);
                                        looper.quit();
                                    }

                                    // Percent values above 100 are ignored before the progress
                                    // dialog is updated.
                                    @Override
                                    public void onUploading(long num) {
                                        if (num <= 100) {
                                            mLoad.setDa((int) num);
                                        }
                                    }
                                });

                                Looper.loop();
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }).start();
                    } else {
                        mLoad.show();
                        // A short, small video is uploaded directly; its path is resolved again
                        // from the same Uri.
                        uploadImg(getRealPathFromURI(Uri.parse((Matisse.obtainResult(data).get(0)).toString())), new UploadCallBack() {
                            @Override
                            public void onSuccess(boolean isSuccess) {
                                handler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                handler.sendEmptyMessage(6);
                            }

                            @Override
                            public void onUploading(long num) {
                                if (num <= 100) {
                                    mLoad.setDa((int) num);
                                }
                            }
                        });
                    }
                }
            } else {
                // Any pick not ending in .mp4 is uploaded directly. Its callbacks run on an OkHttp
                // thread, so they report through handler messages 1 and 6.
                mLoad.show();
                uploadImg(getRealPathFromURI(Uri.parse((Matisse.obtainResult(data).get(0)).toString())), new UploadCallBack() {
                    @Override
                    public void onSuccess(boolean isSuccess) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onUploading(long num) {
                        if (num <= 100) {
                            mLoad.setDa((int) num);
                        }
                    }
                });
            }
        }
    }
    //新增
    private void addPost(){
        // Builds the post body: user, token, title, content, source type M, and the location and
        // ip set by getLocation. The preview is the first 100 characters of the trimmed content;
        // for example, 250 characters give characters 0 to 99. mobjectArray lists the uploaded
        // URLs in pick order, with the placeholder skipped.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject info = new JSONObject();
        try {
            info.put("postUserId",userId);
            info.put("token",token);
            info.put("postHead",postName);
            info.put("postContent", post_content);
            info.put("sourceType","M");
            info.put("postLocation", location);
            info.put("sourceIp", ip);
            String temp = post_content.trim();
            info.put("previewContent", temp.length() > 100 ? temp.substring(0,100) : temp);
            JSONArray array = new JSONArray();
            for (int i = 0; i < mSelectList.size(); i++) {
                if(!mSelectList.get(i).equals(mPhotoAdd)){
                    array.put(mSelectList.get(i));
                }
            }
            System.out.println("array===" + array);
            info.put("mobjectArray",  array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the body with each occurrence of the token replaced by ***; when the token is empty
        // the body is logged unchanged.
        System.out.println(TAG + (TextUtils.isEmpty(token) ? info : info.toString().replace(token, "***")));
        load.show();
        RequestBody body = RequestBody.create(JSON, info.toString());
        Request request = new Request.Builder()
                .url("https://api.publisher.example/forum/forum-news/addForumNews")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        //最后调用OkHttpClient的newCall方法，创建Call并回调
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        // Success needs both an HTTP success status and a code field equal to "200", which sends
        // message 4. A non-200 code keeps the server's msg for the toast. An HTTP error, a network
        // failure or an unparseable body uses a generic failure text, and all of these send
        // message 2.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "发布失败";
                handler.sendEmptyMessage(2);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println( TAG + str);
                try {
                    JSONObject js = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = js.getString("msg").toString();
                        if(js.getString("code").equals("200")){
                            handler.sendEmptyMessage(4);
                        }else{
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
    //获取定位地点
    public void getLocation(){
        // Sends userId and token so the server can return the caller's ip and place before the
        // post is sent.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject info = new JSONObject();
        try {
            info.put("userId", userId);
            info.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, info.toString());
        Request request = new Request.Builder()
                .url("https://api.publisher.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "发布失败";
                handler.sendEmptyMessage(2);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println( "TAG===========" + str);
                try {
                    JSONObject js = new JSONObject(str);
                    String  code = js.getString("code");
                    // Only code "200" continues to addPost. Any other code or a JSON error sends
                    // message 2, which closes the publish dialog.
                    if(code.equals("200")){
                        // location joins province, city and districts with asterisks; for example,
                        // P, C and D give P*C*D. A missing data key throws JSONException and takes
                        // the message 2 path.
                        ip=js.getJSONObject("data").getString("ip");
                        location= js.getJSONObject("data").getString("province")+"*"+ js.getJSONObject("data").getString("city")+ "*"+ js.getJSONObject("data").getString("districts");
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
    private void uploadImg(String path, UploadCallBack callBack) {
        File file = new File(path);
        System.out.println("--------------file--------------" + file);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("source", "android")
                .build();
        CountingRequestBody body1 = new CountingRequestBody(body, (currentBytes, contentLength) -> {
            // Multiplying by 100 before dividing keeps integer precision. For example, 1,500,000
            // of 3,000,000 bytes gives 50.
            long num = currentBytes * 100 / contentLength;
            callBack.onUploading(num);
        });
        Request request = new Request.Builder()
                .url("https://api.publisher.example/forum/eduoss/fileoss/uploadForumOssFile")
                .post(body1)
                .addHeader("token", "Bearer" + token)
                .build();
        //最后调用OkHttpClient的newCall方法，创建Call并回调
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A transport failure reaches callBack.onFailed, which sends message 6.
                callBack.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject js = new JSONObject(str);
                    msg = js.getString("msg").toString();
                    // On code "200" the data string is the stored file's URL, and
                    // callBack.onSuccess follows. Any other code sends message 7 with the server's
                    // msg directly and calls neither callback method.
                    if (js.getString("code").equals("200")) {
                        uploadUrl = js.getString("data").toString();
                        String url = uploadUrl;
                        // The list changes are posted to the main thread, ahead of the callback's
                        // message. The last entry of mSelectList is expected to be the add
                        // placeholder. It is swapped out for the uploaded URL and put back at the
                        // end, so the placeholder stays last and mSelectList2 stays index-aligned
                        // with the photo entries.
                        handler.post(() -> {
                            mSelectList.remove(mSelectList.size() - 1);
                            mSelectList.add(url);
                            mSelectList2.add(url);
                            mSelectList.add(mPhotoAdd);
                        });
                        callBack.onSuccess(true);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or that lacks msg, code or data, is reported
                    // through callBack.onFailed.
                    callBack.onFailed(e);
                }
            }
        });
    }
}
