/*
 * Runs a feedback screen with two tabs: a form for sending new feedback and a paged list of past
 * feedback. The form lets the user pick at most three photos and one video through Matisse; each
 * file is uploaded on its own, and the server paths returned are kept for the later submission.
 * Network callbacks run off the main thread; they store results in shared fields (msg, jsonArray,
 * total, videoUrl, serverVideoUrl) and post integer codes to handler, which updates the views.
 * Submitting, the "close" tab, pull-to-refresh, scrolling to the end and a "ref" broadcast all
 * lead to initData, which loads one page into dataList.
 */
package hdu.com.rmsearch.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hw.videoprocessor.VideoProcessor;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.AdviseListAdapter;
import hdu.com.rmsearch.adapter.PhotoSelAdapter3;
import hdu.com.rmsearch.http.CountingRequestBody;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil2;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.GridDividerItem2;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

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

public class AdviseActivity extends BaseActivity {
    /**
     * Display URLs for the photo grid. While fewer than three photos are held, the list can end
     * with the mPhotoAdd placeholder, which draws the "add" cell.
     */
    private List<String> mSelectList;
    /**
     * The same display URLs as mSelectList but never with the placeholder. It is passed to the
     * full-screen viewer and stays index-aligned with mServerList, so onDelete removes the same
     * position from all three lists.
     */
    private List<String> mSelectList2;
    /**
     * Server paths (the "img" field of each upload reply), sent as fbImg1, fbImg2 and so on by
     * add().
     */
    private List<String> mServerList;
    /**
     * MIME set handed to Matisse. It is set to images or videos just before each pickImage call.
     */
    private Set<MimeType> mediaType;
    /**
     * The four tag labels. Their positions are mapped to fbType in the tag click listener.
     */
    private ArrayList<String> list = new ArrayList<>();
    private TagFlowLayout flowLayout;
    private TextView tv_close, tv_open, tv_no, tv_count, hasNum;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TagAdapter<String> mAdapterFive;
    private AdviseListAdapter adapter;
    private RecyclerView mRecyclerView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private RelativeLayout rl_play;
    private LinearLayout open, close;
    private View v1, v2;
    private ImageView add_video, play, vdPhoto, delete_video;
    private EditText et_content;
    private String TAG = "--------AdviseActivity----------";
    /**
     * One map per feedback record, shared with AdviseListAdapter. Pages are appended here by
     * handler message 2.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * current is the 1-based page number sent by initData, and size is the number of records asked
     * for per page.
     */
    private int current = 1, size = 20;
    /**
     * Records of the last page loaded. A network thread writes it and handler message 2 reads it.
     */
    private JSONArray jsonArray;
    /**
     * load covers list loading and submission, load2 covers video compression, and mLoad shows
     * upload progress.
     */
    private LoadingDialogUtil load;
    private LoadingDialogUtil2 load2;
    LoadingUtil mLoad;
    private EditText et_phone;
    /**
     * msg is the toast text for handler messages 1 and 11. videoUrl is the video's display URL,
     * used for the thumbnail, and serverVideoUrl is the server path sent as fbVideo. path is the
     * local video file, fileType ("photo" or "video") tells uploadImg where to store a reply, and
     * fbType is the category code, "0" matching the first tag.
     */
    private String msg, videoUrl = "", serverVideoUrl = "", path, fileType, fbType = "0";
    private ScrollView sc;
    private Button btn_confirm;
    private PhotoSelAdapter3 photoAdapter;
    private RecyclerView rv_images;
    /**
     * Passed to Matisse's originalEnable: true in photo mode, false in video mode.
     */
    private boolean type = true;
    /**
     * total is the record count reported by the list endpoint; onLoadMore compares it with
     * dataList.size(). num is added to the content length shown in the character counter.
     */
    private int total, num = 0;
    private RefreshReceiver mReceiver;

    /**
     * Placeholder entry that marks the "add photo" cell in mSelectList and is never uploaded.
     */
    public static final String mPhotoAdd = "file:///android_asset/add_media.png";
    /**
     * Request code given to Matisse and checked in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;

    private boolean is = false;

    @Override
    protected int getLayoutId() {
        return R.layout.advise_activity;
    }

    /**
     * Finds the views and wires the tab switches, the list paging, the category tags, the submit,
     * video and photo controls, and the character counter. It ends with initView for the photo
     * grid.
     */
    @Override
    protected void main() {
        super.main();
        setTitle("建议反馈");
        // The receiver must exist before registerReceiver(), which registers mReceiver.
        mReceiver=new RefreshReceiver();
        registerReceiver();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        load2 = new LoadingDialogUtil2(this);
        mLoad = new LoadingUtil(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        tv_no = this.findViewById(R.id.tv_no);
        open = this.findViewById(R.id.open);
        close = this.findViewById(R.id.close);
        tv_open = this.findViewById(R.id.tv_open);
        tv_close = this.findViewById(R.id.tv_close);
        sc = this.findViewById(R.id.sc);
        v1 = this.findViewById(R.id.v_o);
        v2 = this.findViewById(R.id.v_c);
        btn_confirm = this.findViewById(R.id.btn_confirm);
        flowLayout = this.findViewById(R.id.flowlayout);
        rv_images = this.findViewById(R.id.rv_images);
        tv_count = this.findViewById(R.id.tv_count);
        add_video = this.findViewById(R.id.add_video);
        vdPhoto = this.findViewById(R.id.img_video);
        rl_play = this.findViewById(R.id.rl_play);
        hasNum = this.findViewById(R.id.hasNum);
        play = this.findViewById(R.id.play);
        et_content = (EditText) findViewById(R.id.et_content);
        et_phone = (EditText) findViewById(R.id.editPhone);
        delete_video = findViewById(R.id.delete_video);
        // The "open" tab shows the form and hides the list and the empty text; the rows already
        // loaded stay in dataList.
        open.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(this);
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.INVISIBLE);
            tv_open.setTextColor(getResources().getColor(R.color.tab_color));
            tv_close.setTextColor(getResources().getColor(R.color.uncheck));
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tv_no.setVisibility(View.GONE);
            sc.setVisibility(View.VISIBLE);
        });
        // The "close" tab reloads the list from page 1. The row count is captured before clearing,
        // so the wrapper is told to remove exactly the rows that were shown (for example p = 20
        // gives notifyItemRangeRemoved(0, 20)). load is shown here and dismissed by handler
        // message 1, 2 or 3 when initData's reply arrives.
        close.setOnClickListener(view -> {
            int p = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, p);
            SoftKeyboardUtil.hideSoftKeyboard(this);
            v2.setVisibility(View.VISIBLE);
            v1.setVisibility(View.INVISIBLE);
            current = 1;
            sc.setVisibility(View.GONE);
            tv_open.setTextColor(getResources().getColor(R.color.uncheck));
            tv_close.setTextColor(getResources().getColor(R.color.tab_color));
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            load.show();
            initData();
        });
        mSelectList = new ArrayList<>();
        mSelectList2 = new ArrayList<>();
        mServerList = new ArrayList<>();
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new AdviseListAdapter(AdviseActivity.this, dataList);
        // The wrapper adds a load-more footer around adapter. State 1 is set when the end is
        // reached, 2 once the next page is requested, and 3 when every record is already loaded.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            //重置刷新的变量
            current = 1;
            // Rows are cleared without notifying the adapter; the view is redrawn when message 2
            // calls notifyDataSetChanged on the new page.
            dataList.clear();
            initData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // The spinner is stopped after one second whether or not the reload has answered by
            // then.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
        // With total = 45 and size = 20: after page 1 there are 20 rows, so page 2 is requested;
        // after page 2 there are 40, so page 3 is requested; after page 3 there are 45, which is
        // not below 45, so state 3 is set.
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreWrapper.setLoadStateNotify(1);
                if (dataList.size() < total) {
                    // Each load-more waits one second on a new Timer thread before asking for the
                    // next page.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer cancels itself inside its only task, so its thread ends
                            // after this single run.
                            timer.cancel();
                            // The page counter, the request and the footer state are changed on
                            // the main thread, where the other paging code also runs.
                            runOnUiThread(() -> {
                                current = current + 1;
                                initData();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
        list.add("功能异常");
        list.add("意见建议");
        list.add("投诉建议");
        list.add("其他");
        // Each tag inflates R.layout.protype but returns only its TextView as the tag view.
        mAdapterFive = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                View view = getLayoutInflater().inflate(R.layout.protype, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_type);
                tv.setText(o);
                return tv;
            }
        };

        flowLayout.setAdapter(mAdapterFive);
        // The first tag starts selected, which matches the default fbType "0".
        mAdapterFive.setSelectedList(0);
        // Positions 0 to 2 give fbType "0", "1" and "2"; position 3 ("其他") gives "9". Returning
        // true marks the click as handled.
        flowLayout.setOnTagClickListener((view, position, parent) -> {
            System.out.println("p====" + position);
            if (position == 3) {
                fbType = "9";
            } else {
                fbType = String.valueOf(position);
            }
            return true;
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty description blocks submission; the phone field is not checked
                // here.
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    ToastUtils.showShortToastCenter(AdviseActivity.this, "请输入问题描述");
                } else {
                    // Submission goes through a confirmation dialog, and only its confirm button
                    // calls add().
                    my_dialog();
                }
            }
        });
        delete_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both video URLs are cleared, so a later add() sends an empty fbVideo.
                rl_play.setVisibility(View.GONE);
                add_video.setVisibility(View.VISIBLE);
                videoUrl = "";
                serverVideoUrl = "";
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdviseActivity.this, PlayMovieActivity.class);
                // The player receives the local file path, not the uploaded URL.
                intent.putExtra("path", path);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
        add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(AdviseActivity.this);
                // Video mode is set before pickImage because the picker reads mediaType and type,
                // and uploadImg reads fileType when the reply arrives.
                fileType = "video";
                type = false;
                mediaType = MimeType.ofVideo();
                pickImage();

            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;//光标开始位置
            private int selectionEnd;//光标结束位置

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the length plus num; with 12 characters and num at 0 it reads
                // "12/300".
                int number = s.length() + num;

                hasNum.setText(number + "/300");
                selectionStart = et_content.getSelectionStart();
                selectionEnd = et_content.getSelectionEnd();
                // Past 300 characters, the character just before the cursor is removed: typing a
                // 301st character at the end with the cursor at 301 calls delete(300, 301).
                if (temp.length() > 300) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_content.setText(s);
                    // s.delete runs this watcher again, which stores the cursor after the cut in
                    // selectionStart; setText moves the cursor, so that position is restored.
                    et_content.setSelection(tempSelection);
                }
            }
        });
        initView();
    }

    private void initView() {
        // Photos appear in a three-column grid whose adapter is given mSelectList.
        rv_images.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoSelAdapter3(this, mSelectList);
        rv_images.setAdapter(photoAdapter);
        rv_images.addItemDecoration(new GridDividerItem2(30));

        photoAdapter.setOnItemClickListener(new PhotoSelAdapter3.OnItemClickListener() {

            @Override
            public void onPhotoClick(int position) {
                // Picks a new photo when the list is empty or the tapped cell is the placeholder;
                // otherwise it opens the full-screen viewer at that position. The position also
                // fits mSelectList2 because the placeholder only sits at the end of mSelectList.
                System.out.println("soze=========" + mSelectList);
                mediaType = MimeType.ofImage();
                type = true;
                fileType = "photo";
                if (mSelectList.size() == 0 || mSelectList.get(position).equals(mPhotoAdd)) {
                    pickImage();
                    System.out.println("12344444444444444444444");
                } else {
                    Intent intent = new Intent(mContext, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) mSelectList2);
                    intent.putExtra("pos", String.valueOf(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            }

            @Override
            public void onDelete(int position) {
                // Removing the same index from all three lists keeps display URLs, viewer URLs and
                // server paths aligned.
                mSelectList.remove(position);
                mSelectList2.remove(position);
                mServerList.remove(position);
                // The placeholder comes back once there is room for another photo: deleting one of
                // three photos leaves two photos plus the placeholder, and the counter shows
                // (2/3).
                if (mSelectList.size() < 3 && !mSelectList.contains(mPhotoAdd)) {
                    mSelectList.add(mPhotoAdd);
                }
                photoAdapter.setPhotos(mSelectList);
                int n = 0;
                for (int i = 0; i < mSelectList.size(); i++) {
                    if (!mSelectList.get(i).equals(mPhotoAdd))
                        n++;
                }
                tv_count.setText("(" + n + "/3)");
            }
        });
    }

    /**
     * Builds the "确定提交？" confirmation dialog from R.layout.add_dialog. Because it is not
     * cancelable, only its confirm or cancel button closes it.
     */
    public void my_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText("确定提交？");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            add();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // The background and the centered gravity are applied through the dialog's window; the
        // gravity is set after show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Asks for storage read and write permission through requestPermissions, then opens Matisse
     * for a single item of mediaType. The choice comes back in onActivityResult with
     * REQUEST_IMAGE. A refusal only shows a long toast.
     */
    private void pickImage() {
        //builtin zhihu Matisse
        String[] per = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(this, per, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                Matisse.from(AdviseActivity.this)
                        .choose(mediaType, false)
                        .countable(true)
                        .capture(false)
                        .captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                        .maxSelectable(1)
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .originalEnable(type)
                        .maxOriginalSize(10)
                        .autoHideToolbarOnSingleTap(true)
                        .forResult(REQUEST_IMAGE);
            }

            @Override
            public void denied() {
                Toast.makeText(AdviseActivity.this, "权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * matching row. It returns null when the query returns no rows, and closes the cursor before
     * returning.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        cursor.close();
        return result;
    }

    /**
     * Handles the Matisse result. A path ending in ".mp4" goes through the video checks; any other
     * file is uploaded as a photo. Photo uploads report through messages 7 and 6, and video
     * uploads through 8 and 9.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            String s = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
            System.out.println("p======" + s);
            System.out.println("s======" + Matisse.obtainResult(data).get(0).toString());
            if (s.endsWith(".mp4")) {
                path = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
                File videoFile = new File(path);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoFile.getAbsolutePath());
                // Width, height and bit rate are parsed from the video metadata; only the bit rate
                // is used later, to set the compression target.
                int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));//宽度
                int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));//高度
                int bitRate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));//平均比特率(bit/s)
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长(ms)
                Log.d("ddd", "duration==" + duration);
                long length = 0;
                try (FileInputStream fis = new FileInputStream(videoFile)) {
                    // The size is read as the stream's available() count and stays 0 if the file
                    // cannot be opened.
                    length = fis.available();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                System.out.println("视频大小===" + length);
                int video = Integer.parseInt(duration);
                System.out.println("视频长度===" + video);
                // Duration is in milliseconds, so 59999 is accepted and 60000 (sixty seconds) is
                // rejected with a toast and no upload.
                if (video > 59999) {
                    ToastUtils.showShortToastCenter(AdviseActivity.this, "视频时长已超过60秒，请重新选择");
                } else {
                    // Files over 30,000,000 bytes are compressed on a worker thread before upload;
                    // smaller ones are uploaded as picked.
                    if (length > 30000000) {
                        System.out.println("进来压缩------");
                        // load2 covers compression; message 10 then swaps it for the mLoad
                        // progress dialog.
                        load2.show();
                        new Thread() {
                            public void run() {
                                boolean isSuccess = true;
                                try {
                                    // The output always goes to post.mp4 in AppConfig.VIDEO at
                                    // half the source bit rate: a source at 8,000,000 bit/s is
                                    // written at 4,000,000.
                                    VideoProcessor.processor(AdviseActivity.this)
                                            .input(new File(path).getPath())
                                            .output(AppConfig.VIDEO + "/post.mp4")
                                            .bitrate(bitRate / 2)
                                            .process();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    //压缩失败
                                    isSuccess = false;
                                }
                                if (isSuccess) {
                                    System.out.println("压缩成功！！！");
                                    handler.sendEmptyMessage(10);
                                    // prepare() gives this worker thread a Looper. loop() then
                                    // blocks until onSuccess or onFailed quits it (a rejected
                                    // upload, message 11, calls neither).
                                    Looper.prepare();
                                    final Looper looper = Looper.myLooper();
                                    // The compressed file, not the original, is uploaded, and path
                                    // still points at the original for the play button.
                                    uploadImg(AppConfig.VIDEO + "/post.mp4", new UploadCallBack() {
                                        @Override
                                        public void onSuccess(boolean resul) {
                                            System.out.println("视频上传成功");
                                            handler.sendEmptyMessage(8);
                                            looper.quit();
                                        }

                                        @Override
                                        public void onFailed(Exception e) {
                                            handler.sendEmptyMessage(9);
                                            looper.quit();
                                        }

                                        @Override
                                        public void onUploading(long current) {
                                            // Progress values are percentages; anything above 100
                                            // is ignored.
                                            if (current <= 100) {
                                                mLoad.setDa((int) current);
                                            }
                                        }
                                    });
                                    Looper.loop();
                                } else {
                                    load2.dismiss();
                                    runOnUiThread(() -> ToastUtils.showShortToastCenter(AdviseActivity.this, "视频出错了！"));
                                }
                            }
                        }.start();
                    } else {
                        mLoad.show();
                        // The picked file's path is resolved again and uploaded as it is.
                        uploadImg(getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString())), new UploadCallBack() {
                            @Override
                            public void onSuccess(boolean resul) {
                                handler.sendEmptyMessage(8);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                handler.sendEmptyMessage(9);
                            }

                            @Override
                            public void onUploading(long current) {
                                if (current <= 100) {
                                    mLoad.setDa((int) current);
                                }
                            }
                        });
                    }
                }
            } else {
                // mLoad is shown before a photo upload and dismissed by message 6, 7 or 11.
                mLoad.show();
                uploadImg(getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString())), new UploadCallBack() {
                    @Override
                    public void onSuccess(boolean result) {
                        handler.sendEmptyMessage(7);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onUploading(long current) {
                        if (current <= 100) {
                            mLoad.setDa((int) current);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts new feedback as JSON: userId, description, fbVideo (server path), fbType, one fbImgN
     * per entry in mServerList and the trimmed phone. Two uploaded photos, for example, give
     * fbImg1 and fbImg2. The reply is read on an OkHttp thread and reported through handler
     * message 4 or 1.
     */
    public void add() {
        load.show();
        // userId and token come from shared preferences, with "" when absent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("fbDescribe", et_content.getText().toString());
            jsonObject.put("fbVideo", serverVideoUrl);
            jsonObject.put("fbType", fbType);
            if (mServerList.size() > 0) {
                for (int i = 0; i < mServerList.size(); i++) {
                    jsonObject.put("fbImg" + (i + 1), mServerList.get(i));
                }
            }
            jsonObject.put("fbPhone", et_phone.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        // The token header is the token appended directly to "Bearer" with no space, the same
        // format as the other requests here.
        Request request = new Request.Builder()
                .url("https://api.app.example/feedback/addFeedback")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "提交失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject resJson = new JSONObject(str);
                    // Only an HTTP success with code "200" leads to message 4. Another code shows
                    // the server's msg through message 1. Other failures show a generic message 1.
                    if (response.isSuccessful()) {
                        if (resJson.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            msg = resJson.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "提交失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "提交失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Requests page current with size records for the stored userId. A reply with code "200"
     * stores total and, if it is above zero, the records in jsonArray for message 2; a total of 0
     * sends message 3. Any failure sets msg to "加载失败" or the server's msg and sends message 1.
     */
    public void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");

        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("page", current);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/feedback/feedbackSearchList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "加载失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject resJson = new JSONObject(str);
                    if (response.isSuccessful()) {
                        if (resJson.getString("code").equals("200")) {
                            total = resJson.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The records are parsed again from their string form into the
                                // field read by the handler.
                                jsonArray = new JSONArray(resJson.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            msg = resJson.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "加载失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "加载失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Uploads one file as a multipart form with userId, token, the file and source "android".
     * Progress and the result come back through callBack. A reply with code "200" stores the URLs
     * according to fileType and calls onSuccess; any other code sends message 11 and calls neither
     * callback; a transport or JSON error calls onFailed.
     */
    private void uploadImg(String path, final UploadCallBack callBack) {
        File file = new File(path);
        System.out.println("--------------file--------------" + file);
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        String token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        String userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), body)
                .addFormDataPart("source", "android")
                .build();
        // Progress is turned into a whole percentage by integer division: 512 of 2048 bytes gives
        // (512 * 100) / 2048 = 25.
        CountingRequestBody countingRequestBody = new CountingRequestBody(multipartBody, (current, total) -> {
            callBack.onUploading((current * 100) / total);
        });
        Request request = new Request.Builder()
                .url("https://api.app.example/eduoss/fileoss/uploadOssFeedbackFile")
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                callBack.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject resJson = new JSONObject(str);
                    // msg is taken from every parsed reply, so message 11 can show the server's
                    // reason.
                    msg = resJson.getString("msg").toString();
                    if (resJson.getString("code").equals("200")) {
                        if (fileType.equals("photo")) {
                            // The upload posts the photo list changes to the main thread, ahead
                            // of message 7. It drops the trailing
                            // placeholder, adds the display URL ("imgSts") to both display lists
                            // and the server path ("img") to mServerList, then appends the
                            // placeholder again.
                            String imgSts = resJson.getJSONObject("data").getString("imgSts");
                            String img = resJson.getJSONObject("data").getString("img");
                            handler.post(() -> {
                                mSelectList.remove((mSelectList.size() - 1));
                                mSelectList.add(imgSts);
                                mSelectList2.add(imgSts);
                                mServerList.add(img);
                                mSelectList.add(mPhotoAdd);
                            });
                        } else if (fileType.equals("video")) {
                            // The video URLs go straight into fields; message 8 reads videoUrl to
                            // load the thumbnail and add() sends serverVideoUrl.
                            videoUrl = resJson.getJSONObject("data").getString("imgSts");
                            serverVideoUrl = resJson.getJSONObject("data").getString("img");
                        }
                        callBack.onSuccess(true);
                    } else {
                        handler.sendEmptyMessage(11);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(e);
                }
            }
        });
    }

    /**
     * Created without a Looper argument on the thread building the activity, so every message
     * below runs on the main thread. The codes are: 1 error toast, 2 new page, 3 no records, 4
     * submitted, 6 and 7 photo upload failed or done, 8 and 9 video upload done or failed, 10
     * compression done, 11 upload rejected.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AdviseActivity.this, AdviseActivity.this.msg);
                    break;
                case 2:
                    // Each record becomes one map; optString puts "" for a missing key, so the
                    // adapter always finds all twelve keys.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("fbId", jsonArray.getJSONObject(i).optString("fbId"));
                            map.put("fbType", jsonArray.getJSONObject(i).optString("fbType"));
                            map.put("fbDescribe", jsonArray.getJSONObject(i).optString("fbDescribe"));
                            map.put("fbImg1", jsonArray.getJSONObject(i).optString("fbImg1"));
                            map.put("fbImg2", jsonArray.getJSONObject(i).optString("fbImg2"));
                            map.put("fbImg3", jsonArray.getJSONObject(i).optString("fbImg3"));
                            map.put("fbVideo", jsonArray.getJSONObject(i).optString("fbVideo"));
                            map.put("fbPhone", jsonArray.getJSONObject(i).optString("fbPhone"));
                            map.put("fbrContent", jsonArray.getJSONObject(i).optString("fbrContent"));
                            map.put("fbrFlag", jsonArray.getJSONObject(i).optString("fbrFlag"));
                            map.put("fbrDate", jsonArray.getJSONObject(i).optString("fbrDate"));
                            map.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + dataList);
                    // New rows are shown by redrawing the whole list; the list view also replaces
                    // the form and the empty text.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    tv_no.setVisibility(View.GONE);
                    sc.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 3:
                    // No records: the empty text replaces the list.
                    tv_no.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    load.dismiss();
                    break;
                case 4:
                     // After a successful submit the screen switches to the list tab and resets
                     // the form: text fields, category (back to the first tag and "0"), photo
                     // lists, video URLs and the counter (0/3).
                     SoftKeyboardUtil.hideSoftKeyboard(AdviseActivity.this);
                    v2.setVisibility(View.VISIBLE);
                    v1.setVisibility(View.INVISIBLE);
                    current = 1;
                    tv_open.setTextColor(getResources().getColor(R.color.uncheck));
                    tv_close.setTextColor(getResources().getColor(R.color.tab_color));
                    dataList.clear();
                    et_phone.setText("");
                    et_content.setText("");
                    mAdapterFive.setSelectedList(0);
                    serverVideoUrl = "";
                    mServerList.clear();
                    mSelectList2.clear();
                    mSelectList.clear();fbType="0";
                    rl_play.setVisibility(View.GONE);add_video.setVisibility(View.VISIBLE);videoUrl="";serverVideoUrl="";tv_count.setText("(0/3)");
                    // The grid restarts with only the placeholder cell, so it shows a single "add"
                    // cell.
                    mSelectList.add(mPhotoAdd);
                    photoAdapter.notifyDataSetChanged();
                    // The list is reloaded from page 1; the load dialog shown by add() stays up
                    // until this reply arrives with message 1, 2 or 3.
                    initData();
                    break;
                case 5:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(AdviseActivity.this, "视频出错了");
                    break;
                case 6:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(AdviseActivity.this, "上传失败");
                    break;
                case 7:
                    ToastUtils.showShortToastCenter(AdviseActivity.this, "上传成功");
                    if (fileType.equals("photo")) {
                        // After an upload, the list holds the photos plus the placeholder. A third
                        // photo gives [a, b, c, add], so the placeholder is dropped, the grid is
                        // full and the counter shows (3/3).
                        if (mSelectList.size() > 3) {
                            mSelectList.remove(mSelectList.size() - 1);
                        }
                        photoAdapter.setPhotos(mSelectList);
                        int n = 0;
                        for (int i = 0; i < mSelectList.size(); i++) {
                            if (!mSelectList.get(i).equals(mPhotoAdd))
                                n++;
                        }
                        tv_count.setText("(" + n + "/3)");
                    }
                    mLoad.dismiss();
                    break;
                case 8:
                    System.out.println("111111111111111111111111");
                    add_video.setVisibility(View.GONE);
                    rl_play.setVisibility(View.VISIBLE);
                    // The video thumbnail is loaded from the uploaded URL with rounded corners of
                    // 20 pixels.
                    RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(AdviseActivity.this).load(videoUrl).
                            apply(options).into(vdPhoto);
                    mLoad.dismiss();
                    break;
                case 9:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(AdviseActivity.this, "文件上传失败");
                    break;
                case 10:
                    load2.dismiss();
                    // Compression has ended, so the progress dialog takes over for the upload that
                    // follows.
                    mLoad.show();
                    break;
                case 11:
                    ToastUtils.showShortToastCenter(AdviseActivity.this, AdviseActivity.this.msg);
                    mLoad.dismiss();
                    break;
            }
        }
    };
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with the action "ref" reach the receiver; it is unregistered in
        // onDestroy.
        filter.addAction("ref");

        registerReceiver(mReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    /**
     * On "ref", goes back to page 1: clears the rows, redraws the empty list and requests the
     * first page again.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            switch (action) {
                case "ref":
                    current = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    initData();
                    break;
            }
        }
    }
}
