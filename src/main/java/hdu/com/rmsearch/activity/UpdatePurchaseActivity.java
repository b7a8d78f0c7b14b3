/*
 * Lets the user edit a saved purchase request: it loads the product types, then the saved post,
 * fills the form, and lets the user change the texts, the contact, up to three product types, up
 * to five images and one video before sending the revision. Startup is a chain: main calls
 * getTypeList, whose reply (message 8) builds the tags and calls bindTypeData, which calls
 * initData, whose reply (message 9) fills the form, so saved types are mapped onto tags that
 * already exist. Submitting goes through onClick validation, a confirm dialog, getLocation and
 * then addPost through message 3. OkHttp callbacks run off the main thread and reach the views
 * only through numbered messages to the shared handler. Images and videos upload as soon as they
 * are picked, and the returned URLs replace the local entries in mSelectList and mSelectVideoList.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.PhotoSelAdapter;
import hdu.com.rmsearch.adapter.VideoSelAdapter;
import hdu.com.rmsearch.http.CountingRequestBody;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.DateUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingDialogUtil2;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.ContactsTypeWindow;
import hdu.com.rmsearch.view.EffectiveTimeWindow;
import hdu.com.rmsearch.view.GridDividerItem2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

public class UpdatePurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the image picker; onActivityResult uses it to tell image results from video
     * results.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Request code for the single-video picker.
     */
    private static final int REQUEST_video = 3;
    private String TAG = "-------------UpdatePurchaseActivity---------------";

    private String postName;
    private String post_content;
    private String contact;
    private String contactMethod;
    /**
     * Contact type code sent to the server: "P" for 手机, "W" for 微信, "Q" for QQ and "M" for any
     * other choice. It starts as "P" and is overwritten by the saved post's value in initData.
     */
    private String contactType = "P";

    /**
     * Both are filled from initData's reply and copied into the form by message 9; a non-empty
     * videoUrl fills the video slot.
     */
    private String postHead, videoUrl;
    /**
     * Image URLs of the saved post. After a successful initData it is never null, because a
     * missing imgUrlList becomes an empty array.
     */
    private JSONArray jsonArray;
    /**
     * Offsets added to the text lengths in the two character counters. Nothing shown here changes
     * them from 0, so each counter shows the plain text length.
     */
    private int num = 0, num2 = 0;

    private Button btnAdd, btSave;
    private EditText et_post_name, et_post_content, et_contact, et_contactMethod;
    private TextView hasNum, hasNum2;
    private PhotoSelAdapter adapter;
    private VideoSelAdapter videoSelAdapter;
    private RecyclerView mRecyclerView, videoRv;

    /**
     * Image entries, either local content URIs still uploading or server URLs, with the mPhotoAdd
     * placeholder normally last while fewer than five images are held.
     */
    private List<String> mSelectList;//适配器数据源
    /**
     * Rebuilt on each image tap as a copy of mSelectList without the placeholder, for the
     * full-screen viewer.
     */
    private List<String> mSelectList2;//适配器数据源
    private TextView tv_count, tv_type, tv_total, tv_text, tv_createDate, tv_j,
            tv_contactType, tv_time, tv_count_video, tv_expirationDate;

    /**
     * Index in mSelectList where the first newly picked image ends up; pickImage sets it before
     * the picker opens and onActivityResult reads it.
     */
    private int photoOffset;

    /**
     * The two expiry options: man shows the expiry block and makes addPost send expirationDays,
     * woMan hides it and leaves expirationDays out.
     */
    private RadioButton man, woMan;
    private RadioGroup radioGroup;

    private TagAdapter mAdapter;
    private ContactsTypeWindow popWindow;
    private EffectiveTimeWindow timeWindow;
    private TagFlowLayout typeFl;
    /**
     * postId comes from the launching intent; ip and location are filled by getLocation;
     * deleteFlag and lastModifyDate come from initData, and lastModifyDate is sent back unchanged
     * by addPost.
     */
    private String userId, token, ip = "", location = "", postId, msg, saveState, deleteFlag, lastModifyDate;
    private LinearLayout ll, ll_time, ll_time2;
    /**
     * One map per product type record after the first, in the same order as nameList, so one tag
     * position indexes both lists.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private List<String> listUrl = new ArrayList<>();
    private List<String> urlList;
    private String path;
    /**
     * productTypeId holds the comma-separated saved type ids; mTime is the chosen expiry in days
     * as text, default "30"; createDate holds the formatted saved expiration date.
     */
    private String productTypeId = "", mTime = "30", createDate, expirationDate;
    /**
     * Expiry timestamp in milliseconds, shown in tv_expirationDate.
     */
    private Long time;
    /**
     * Selected product types stored as tag position + 1, so the value 9 (tag 8) stands for id 999
     * when sent or shown.
     */
    private Set<Integer> mSet = new HashSet<>();
    /**
     * Raw type records from getTypeList, read by message 8 on the main thread.
     */
    private JSONArray sortArray;
    /**
     * load covers loading the post and submitting, load2 covers video compression, and mLoad shows
     * upload progress.
     */
    private LoadingDialogUtil load;
    private LoadingDialogUtil2 load2;
    /**
     * How many more images the picker may return; pickImage recomputes it from the current list
     * before each pick.
     */
    private int maxCount = 5;

    private String content = "";
    private Set<String> urlSet = new HashSet<>();
    LoadingUtil mLoad;
    /**
     * Entries equal to this string are the add tile; they are skipped when counting, viewing or
     * sending images.
     */
    public static final String mPhotoAdd = "file:///android_asset/photo_add.png";//图片加号

    @Override
    protected int getLayoutId() {
        return R.layout.update_purchase_activity;
    }

    @Override
    protected void main() {
        super.main();

        setTitle("修改求购");

        load = new LoadingDialogUtil(this);
        // This dialog stays up until message 9 fills the form or message 2 reports an error.
        load.show();
        mLoad = new LoadingUtil(this);
        load2 = new LoadingDialogUtil2(this);
        SetTitleBarUtils.setTransparentStatusBar(this);

        // Read once here; requests put them in their JSON or form bodies and send the token as
        // "Bearer" + token with no space in a token header.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();

        // Identifies the post that initData loads and addPost revises.
        postId = getIntent().getStringExtra("postId");

        btnAdd = findViewById(R.id.confirm);
        btSave = findViewById(R.id.btSave);
        et_post_name = findViewById(R.id.et_post_name);
        et_post_content = findViewById(R.id.et_post_content);
        hasNum = findViewById(R.id.hasNum);
        hasNum2 = findViewById(R.id.hasNum2);
        et_contact = findViewById(R.id.et_contact);
        et_contactMethod = findViewById(R.id.et_contactMethod);

        mRecyclerView = findViewById(R.id.rv_images);
        videoRv = findViewById(R.id.rv_video);
        tv_count = findViewById(R.id.tv_count);
        tv_type = findViewById(R.id.tv_type);
        tv_contactType = findViewById(R.id.tv_contactType);
        typeFl = findViewById(R.id.flowlayout);
        tv_total = findViewById(R.id.tv_total);
        tv_text = findViewById(R.id.tv_text);
        tv_time = findViewById(R.id.tv_time);
        tv_j = findViewById(R.id.tv_j);
        tv_count_video = findViewById(R.id.tv_count_video);
        tv_createDate = findViewById(R.id.tv_createDate);
        tv_expirationDate = findViewById(R.id.tv_expirationDate);

        btnAdd.setOnClickListener(this);
        btSave.setOnClickListener(this);

        //初始化Adapter的数据源
        mSelectList = new ArrayList<>();
        mSelectList2 = new ArrayList<>();
        mRecyclerView.setHasFixedSize(true);
        // Turning nested scrolling off also lets the image grid sit inside the screen's scrolling
        // parent without taking its gestures.
        mRecyclerView.setNestedScrollingEnabled(false);//处理滑动冲突

        radioGroup = findViewById(R.id.radioGroup);
        man = findViewById(R.id.man);
        woMan = findViewById(R.id.woman);
        ll = findViewById(R.id.ll);
        ll_time = findViewById(R.id.ll_time);
        ll_time2 = findViewById(R.id.ll_time2);
        // The start time sits in a one-element array so the lambdas below can capture it; every
        // expiry is counted from this same moment, not from when a period is picked.
        final long[] aLong = {System.currentTimeMillis()};
        // Default expiry is 30 days: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is above the
        // int range, so the long literal 30L keeps the product from overflowing.
        time = aLong[0] + (30L * 24 * 3600 * 1000);
        tv_expirationDate.setText(DateUtil.formatTime2String(time));

        // Selecting the man option shows the expiry row, the label and the date; selecting woMan
        // hides all three.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.man) {
                    ll.setVisibility(View.VISIBLE);
                    tv_j.setVisibility(View.VISIBLE);
                    tv_expirationDate.setVisibility(View.VISIBLE);
                } else if (i == R.id.woman) {
                    ll.setVisibility(View.GONE);
                    tv_j.setVisibility(View.GONE);
                    tv_expirationDate.setVisibility(View.GONE);
                }
            }
        });

        // initView must run before message 9, which calls notifyDataSetChanged on the adapters it
        // creates.
        initView();

        // Title watcher: shows the length out of 30 and removes input that goes past 30
        // characters.
        et_post_name.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private int selectionStart;
            private int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {

                // With num at 0 this is the plain length, so 12 characters show "12/30".
                int i = (num + editable.length());
                hasNum.setText(i + "/30");

                selectionStart = et_post_name.getSelectionStart();
                selectionEnd = et_post_name.getSelectionEnd();

                // Past 30 characters, the character just before the cursor is deleted and the text
                // is set again, which runs this watcher once more with the shorter text.
                if (temp.length() > 30) {
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_name.setText(editable);
                    et_post_name.setSelection(tempSelection);
                }
            }
        });
        // Content watcher with the same logic as the title watcher, but a 1500-character limit.
        et_post_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private int selectionStart;
            private int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {

                int i = (num2 + editable.length());
                hasNum2.setText(i + "/1500");

                selectionStart = et_post_content.getSelectionStart();
                selectionEnd = et_post_content.getSelectionEnd();

                // Same trimming as the title: one character before the cursor is deleted and the
                // text is set again.
                if (temp.length() > 1500) {
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_content.setText(editable);
                    et_post_content.setSelection(tempSelection);
                }
            }
        });

        // Contact fields are prefilled from the stored phone and user name; message 9 later
        // overwrites them with the post's saved values.
        final String phone = (String) MySharedPreferences.SpUtil.getInstance(this).getData("phone", "");
        String name = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userName", "");
        if (!phone.equals("")) {
            et_contactMethod.setText(phone);
        }
        if (!name.equals("")) {
            et_contact.setText(name);
        }

        // Contact type popup: the chosen label sets contactType, the icon, and the keyboard type
        // and maximum length of the contact field.
        popWindow = new ContactsTypeWindow(this, s -> {
            popWindow.dismiss();

            System.out.println("text1=====" + s);

            tv_contactType.setText(s);
            Drawable drawable;
            // 手机 and QQ allow 16 characters with phone and number keyboards; 微信 and mail allow 30
            // characters of text.
            if (s.equals("手机")) {
                contactType = "P";
                drawable = getResources().getDrawable(R.mipmap.phone_icon);
                et_contactMethod.setInputType(InputType.TYPE_CLASS_PHONE);
                et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else if (s.equals("微信")) {
                contactType = "W";
                drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                et_contactMethod.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            } else if (s.equals("QQ")) {
                contactType = "Q";
                drawable = getResources().getDrawable(R.mipmap.qq_icon);
                et_contactMethod.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else {
                contactType = "M";
                drawable = getResources().getDrawable(R.mipmap.mail_icon);
                et_contactMethod.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
            // setCompoundDrawables draws only a drawable whose bounds are set, so the bounds are
            // set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_contactType.setCompoundDrawables(drawable, null, null, null);
        });

        // Expiry popup: s is a day count as text, and expiry = start time + s days; for "7" that
        // is start + 604,800,000 ms. Long.parseLong makes the whole product a long.
        timeWindow = new EffectiveTimeWindow(this, s -> {
            popWindow.dismiss();

            System.out.println("text1=====" + s);
            mTime = s;
            tv_time.setText(s + "天");
            time = aLong[0] + (Long.parseLong(s) * 24 * 3600 * 1000);
            tv_expirationDate.setText(DateUtil.formatTime2String(time));
        });

        // Both popups restore full window brightness when dismissed, however they are closed.
        popWindow.setOnDismissListener(new popDismissListener());
        timeWindow.setOnDismissListener(new popDismissListener());

        // Tapping the label toggles its popup and dims the window to 0.7 alpha while it shows.
        tv_contactType.setOnClickListener(view -> {
            if (!popWindow.isShowing()) {
                popWindow.showPopupWindow(tv_contactType);
                backgroundAlpha(0.7f);
            } else {
                backgroundAlpha(1f);
                popWindow.dismiss();
            }
        });

        // Same toggle and dimming for the expiry period popup.
        tv_time.setOnClickListener(view -> {
            if (!timeWindow.isShowing()) {
                timeWindow.showPopupWindow(tv_time);
                backgroundAlpha(0.7f);
            } else {
                backgroundAlpha(1f);
                timeWindow.dismiss();
            }
        });

        // Starts the load chain: types first, then the saved post from bindTypeData.
        getTypeList();
    }

    /**
     * Runs on the main thread from message 8: builds the tags from nameList, turns each tag
     * selection into mSet and the description text, and then starts loading the post.
     */
    private void bindTypeData() {
        mAdapter = new TagAdapter<String>(nameList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                System.out.println("getView====");
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.protype, null);
                TextView textView = view.findViewById(R.id.tv_type);
                textView.setText(s);
                return textView;
            }
        };
        typeFl.setAdapter(mAdapter);
        // Called with the full set of selected tag positions after each change; mSet is rebuilt
        // from scratch each time.
        typeFl.setOnSelectListener(selectPosSet -> {
            System.out.println("set==" + String.valueOf(selectPosSet));
            mSet.clear();
            tv_total.setText("(" + mSet.size() + "/3)");
            String type = "";
            for (Integer typeId : selectPosSet) {
                // Each selected tag adds "changeString of its id--its description" and a blank
                // line, and mSet gets position + 1; for example, positions {0, 8} give mSet {1,
                // 9}.
                type += Constant.changeString(Integer.valueOf(sortList.get(typeId).get("productTypeId").toString())) + "--" + sortList.get(typeId).get("typeDescribe").toString() + "\n\n";
                mSet.add(typeId + 1);
            }
            if (mSet.size() > 0) {
                // Removes the final two newlines so the text ends with the last description.
                String str = type.substring(0, type.length() - 2);
                System.out.println("str====" + str);
                tv_type.setText(str);
                tv_text.setVisibility(View.VISIBLE);
                tv_type.setVisibility(View.VISIBLE);
            } else {
                mSet.clear();
                tv_text.setVisibility(View.GONE);
                tv_type.setVisibility(View.GONE);
            }
        });
        // Loading the post waits until here so sortList and mAdapter exist when message 9 maps
        // saved types onto tags.
        initData();
    }

    /**
     * Dims or restores the whole activity window through its alpha; 1f is fully opaque and 0.7f is
     * the dimmed state while a popup shows.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Dismiss listener shared by both popups, so any way of closing them brings the brightness
     * back.
     */
    class popDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Sets up the image and video grids with three columns and 30 spacing, plus their tap and
     * delete handlers.
     */
    private void initView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoSelAdapter(this, mSelectList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new GridDividerItem2(30));//自定义的间隔线
        adapter.setOnItemClickListener(new PhotoSelAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(int position) {
                System.out.println("soze=========" + String.valueOf(mSelectList));
                // A tap on a real image opens the full-screen viewer; a tap on the add tile, or
                // any tap while the list is empty, opens the picker.
                if (mSelectList.size() != 0 && !mSelectList.get(position).equals(mPhotoAdd)) {
                    System.out.println("m===1111111" + String.valueOf(mSelectList));
                    mSelectList2 = new ArrayList<>();
                    // The viewer gets only real images; pos is the tapped index as text, which
                    // matches the filtered list while the placeholder is last.
                    for (int i = 0; i < mSelectList.size(); i++) {
                        if (!mSelectList.get(i).equals(mPhotoAdd)) {
                            mSelectList2.add(mSelectList.get(i));
                        }
                    }
                    Intent intent = new Intent(mContext, FullImageViewActivity.class);
                    intent.putStringArrayListExtra("path", (ArrayList<String>) mSelectList2);
                    intent.putExtra("pos", String.valueOf(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } else {
                    pickImage();
                }
            }

            @Override
            public void onDelete(int position) {
                // After an image is removed, the add tile is appended again if fewer than five
                // entries remain and none is present.
                mSelectList.remove(position);
                urlSet.remove(position);
                if (mSelectList.size() < 5 && !mSelectList.contains(mPhotoAdd)) {
                    mSelectList.add(mPhotoAdd);
                }
                adapter.setPhotos(mSelectList);
                // The count skips the placeholder, so four images plus the add tile show "4/5".
                int k = 0;
                for (int i = 0; i < mSelectList.size(); i++) {
                    if (!mSelectList.get(i).equals(mPhotoAdd)) {
                        k++;
                    }
                }
                tv_count.setText("添加图片(" + k + "/5)");
            }
        });

        videoRv.setLayoutManager(new GridLayoutManager(this, 3));
        videoSelAdapter = new VideoSelAdapter(this, mSelectVideoList);
        videoRv.setAdapter(videoSelAdapter);
        videoRv.addItemDecoration(new GridDividerItem2(30));//自定义的间隔线
        videoSelAdapter.setOnItemClickListener(new VideoSelAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(int position) {
                System.out.println("soze=========" + String.valueOf(mSelectVideoList));
                // The picker opens only when the video list holds the placeholder.
                if (mSelectVideoList.contains(mPhotoAdd)) {
                    pickVideo();
                }
            }

            @Override
            public void onDelete(int position) {
                // Deleting the video empties the slot and resets the counter to 0/1.
                mSelectVideoList.remove(position);
                videoSelAdapter.setPhotos(mSelectVideoList);
                tv_count_video.setText("添加视频(0/1)");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons run the same checks in the same order and differ only in saveState and the
        // dialog's question; the first empty field, or an empty type set, stops with a centred
        // toast.
        switch (v.getId()) {
            case R.id.btSave:
                saveState = "S";
                postName = et_post_name.getText().toString().trim();
                post_content = et_post_content.getText().toString().trim();
                contact = et_contact.getText().toString().trim();
                contactMethod = et_contactMethod.getText().toString().trim();
                if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(this, "请输入求购名称！");
                } else if (TextUtils.isEmpty(post_content)) {
                    ToastUtils.showShortToastCenter(this, "请输入求购内容！");
                } else if (TextUtils.isEmpty(contact)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系人！");
                } else if (TextUtils.isEmpty(contactMethod)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系方式！");
                } else if (mSet.size() <= 0) {
                    ToastUtils.showShortToastCenter(this, "请至少选择一种产品类型！");
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    tip = "确定保存求购信息？";
                    dialog();
                }
                break;
            case R.id.confirm:
                saveState = "N";
                postName = et_post_name.getText().toString().trim();
                post_content = et_post_content.getText().toString().trim();
                contact = et_contact.getText().toString().trim();
                contactMethod = et_contactMethod.getText().toString().trim();
                if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(this, "请输入求购名称！");
                } else if (TextUtils.isEmpty(post_content)) {
                    ToastUtils.showShortToastCenter(this, "请输入求购内容！");
                } else if (TextUtils.isEmpty(contact)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系人！");
                } else if (TextUtils.isEmpty(contactMethod)) {
                    ToastUtils.showShortToastCenter(this, "请输入联系方式！");
                } else if (mSet.size() <= 0) {
                    ToastUtils.showShortToastCenter(this, "请至少选择一种产品类型！");
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    tip = "确定发布求购信息？";
                    dialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation dialog showing the question, the post name and the selected types underlined;
     * confirming starts submission through getLocation.
     */
    public void dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.publish_post_dialog, null);
        TextView message = view.findViewById(R.id.message);
        TextView name = view.findViewById(R.id.tv_name);
        TextView type = view.findViewById(R.id.tv_type);
        message.setText(tip);
        name.setText(postName);
        String tp = "";
        // mSet value 9 is shown as type 999 and other values as themselves, each wrapped in <u>
        // and followed by "、".
        for (Integer i : mSet) {
            if (i == 9) {
                tp += "<u>" + Constant.changeString(999) + "</u>" + "、";
            } else {
                tp += "<u>" + Constant.changeString(i) + "</u>" + "、";
            }
        }
        System.out.println("type==" + tp);
        // Each entry ends in the five characters "</u>、" and the last five are cut; mSet is
        // non-empty here, so the string is long enough.
        String t = tp.substring(0, tp.length() - 5);
        System.out.println("type2222==" + t);
        // Html.fromHtml turns the <u> tags into underlined spans.
        type.setText(Html.fromHtml(t));
        // setCancelable(false) means only the two buttons close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            // load is shown before getLocation; message 2 closes it on failure and message 4 on
            // success.
            load.show();
            getLocation();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        // Gravity is set after show so the window is already created.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 获取IP地址
     */
    public void getLocation() {
        // Posts userId and token as JSON, and the reply is parsed on an OkHttp thread, so results
        // go through the handler.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.purchase-board.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // Each failure path shown, whether a network error, a code other than "200" or bad JSON,
        // sets msg and sends message 2, which closes the loading dialog.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "提交失败，请稍后重试";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // body().string() reads the whole reply and can be called once per response.
                String res = response.body().string();
                System.out.println("TAG===========" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // The location is stored as "province*city*districts". When the code is not
                    // "200", nothing is posted, addPost does not run and message 2 says so.
                    if (object.getString("code").equals("200")) {
                        ip = object.getJSONObject("data").getString("ip");
                        location = object.getJSONObject("data").getString("province") + "*" + object.getJSONObject("data").getString("city") + "*" + object.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(3);
                    } else {
                        msg = "提交失败，请稍后重试";
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "提交失败，请稍后重试";
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Built on the main thread during construction, so the no-argument constructor binds it to the
     * main looper and every case runs on the UI thread. Codes: 1 image uploaded, 2 error toast, 3
     * location ready, 4 saved, 5 video error, 6 upload failed, 7 server upload message, 8 types
     * loaded, 9 post loaded, 10 video uploaded, 11 compression done.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The parameter msg shadows the field msg, which is why the cases reach the field as
            // UpdatePurchaseActivity.this.msg.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(UpdatePurchaseActivity.this, "上传成功");

                    // Five images plus the add tile make six entries; the last entry, the tile
                    // appended by uploadImg, is dropped so a full grid shows no add tile.
                    if (mSelectList.size() > 5) {
                        mSelectList.remove(mSelectList.size() - 1);
                    }
                    adapter.setPhotos(mSelectList);
                    // Counts only real images for the "n/5" label.
                    int k = 0;
                    for (int i = 0; i < mSelectList.size(); i++) {
                        if (!mSelectList.get(i).equals(mPhotoAdd)) {
                            k++;
                        }
                    }
                    System.out.println("m========" + String.valueOf(mSelectList));
                    tv_count.setText("添加图片(" + k + "/5)");
                    mLoad.dismiss();
                    break;
                case 2:
                    // Shows the text set by the failing callback and closes the main loading
                    // dialog.
                    ToastUtils.showShortToastCenter(UpdatePurchaseActivity.this, UpdatePurchaseActivity.this.msg);
                    load.dismiss();
                    break;
                case 3:
                    // Runs addPost on the main thread once ip and location are set.
                    addPost();
                    break;
                case 4:
                    load.dismiss();
                    // On success it sends the "ref" broadcast, returns result code 3 to the caller
                    // and closes the screen.
                    Intent intent = new Intent("ref");
                    sendBroadcast(intent);
                    setResult(3);
                    finish();
                    break;
                case 5:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(UpdatePurchaseActivity.this, "视频出错了");
                    break;
                case 6:
                    mLoad.dismiss();
                    // Closes the compression dialog as well, since a failed upload can follow
                    // compression.
                    if (load2 != null) {
                        load2.dismiss();
                    }
                    ToastUtils.showShortToastCenter(UpdatePurchaseActivity.this, "上传失败");
                    break;
                case 7:
                    ToastUtils.showShortToastCenter(UpdatePurchaseActivity.this, UpdatePurchaseActivity.this.msg);
                    mLoad.dismiss();
                    break;
                case 8:
                    // Starts at index 1, so record 0 of sortArray never becomes a tag, and tag
                    // position p is record p + 1.
                    for (int i = 1; i < sortArray.length(); i++) {
                        try {
                            nameList.add(sortArray.getJSONObject(i).getString("productTypeName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            map.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            map.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(map);
                    }
                    // bindTypeData builds the tags and then calls initData, so message 9 always
                    // follows this one.
                    bindTypeData();
                    break;
                case 9:
                    // Copies the loaded post into the form; every field used here was set by
                    // initData just before it sent this message.
                    et_post_name.setText(postHead);
                    et_contact.setText(contact);
                    et_contactMethod.setText(contactValue);
                    et_post_content.setText(content);
                    tv_createDate.setText(createDate);
                    // deleteFlag "N" selects the hide-expiry option, "S" shows the block but hides
                    // both time rows, and any other value selects the show-expiry option.
                    if (deleteFlag.equals("N")) {
                        woMan.setChecked(true);
                        ll.setVisibility(View.GONE);
                        tv_j.setVisibility(View.GONE);
                        tv_expirationDate.setVisibility(View.GONE);
                    } else if (deleteFlag.equals("S")) {
                        ll.setVisibility(View.VISIBLE);
                        ll_time.setVisibility(View.GONE);
                        ll_time2.setVisibility(View.GONE);
                    } else {
                        man.setChecked(true);
                        ll.setVisibility(View.VISIBLE);
                        tv_j.setVisibility(View.VISIBLE);
                        tv_expirationDate.setVisibility(View.VISIBLE);
                    }
                    // productType arrives as a comma-separated id list, for example "2,5,999". The
                    // id 999 is stored as 9 (tag 8, sent back as 999) and every other id is stored as is.
                    for (String id : productTypeId.split(",")) {
                        System.out.println(id);
                        if (Integer.valueOf(id) == 999) {
                            mSet.add(9);
                        } else {
                            mSet.add(Integer.valueOf(id));
                        }
                    }
                    System.out.println("mset===" + String.valueOf(mSet));
                    // Stored ids become tag positions by subtracting one; for example, "2,999"
                    // gives mSet {2, 9} and sset {1, 8}, so tags 1 and 8 are preselected. Each
                    // position must exist in sortList.
                    Set<Integer> sset = new HashSet<>();
                    for (Integer data : mSet) {
                        sset.add(data - 1);
                    }
                    System.out.println("sset===" + sset);
                    // The counter shows how many saved types were restored, e.g. "(2/3)".
                    tv_total.setText("(" + sset.size() + "/3)");
                    mAdapter.setSelectedList(sset);

                    String str = "";
                    for (Integer id : sset) {
                        // Builds the same description text as the tag listener, so loading and
                        // later reselection show identical text.
                        str += Constant.changeString(Integer.valueOf(sortList.get(id).get("productTypeId").toString())) + "--" + sortList.get(id).get("typeDescribe").toString() + "\n\n";
                    }
                    if (sset.size() > 0) {
                        String s = str.substring(0, str.length() - 2);
                        System.out.println("str====" + s);
                        tv_type.setText(s);
                        tv_text.setVisibility(View.VISIBLE);
                        tv_type.setVisibility(View.VISIBLE);
                    } else {
                        sset.clear();
                        tv_text.setVisibility(View.GONE);
                        tv_type.setVisibility(View.GONE);
                    }

                    // Restores the contact label, icon, keyboard and length limit for the saved
                    // contactType, with the same mapping as the contact popup.
                    Drawable drawable3;
                    if (contactType.equals("P")) {
                        drawable3 = getResources().getDrawable(R.mipmap.phone_icon);
                        tv_contactType.setText("手机");
                        et_contactMethod.setInputType(InputType.TYPE_CLASS_PHONE);
                        et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    } else if (contactType.equals("W")) {
                        drawable3 = getResources().getDrawable(R.mipmap.wechat2_icon);
                        tv_contactType.setText("微信");
                        et_contactMethod.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    } else if (contactType.equals("Q")) {
                        drawable3 = getResources().getDrawable(R.mipmap.qq_icon);
                        tv_contactType.setText("QQ");
                        et_contactMethod.setInputType(InputType.TYPE_CLASS_NUMBER);
                        et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    } else {
                        tv_contactType.setText("邮箱");
                        drawable3 = getResources().getDrawable(R.mipmap.mail_icon);
                        et_contactMethod.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                        et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    }
                    drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                    tv_contactType.setCompoundDrawables(drawable3, null, null, null);

                    // Saved image URLs replace the list, followed by the add tile; with none saved
                    // the list is left as it is.
                    if (jsonArray.length() > 0) {
                        mSelectList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                mSelectList.add(jsonArray.get(i).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        System.out.println("123====" + String.valueOf(urlSet));
                        tv_count.setText("添加图片(" + jsonArray.length() + "/5)");
                        mSelectList.add(mPhotoAdd);
                        adapter.notifyDataSetChanged();
                    }

                    // A non-empty saved videoUrl fills the single video slot and sets the counter
                    // to 1/1.
                    if (!videoUrl.equals("")) {
                        mSelectVideoList.clear();
                        tv_count_video.setText("添加视频(1/1)");
                        mSelectVideoList.add(videoUrl);
                        videoSelAdapter.notifyDataSetChanged();
                    }
                    // Closes the loading dialog shown in main, ending the startup chain.
                    load.dismiss();
                    break;
                case 10:
                    // The uploaded URL is already in mSelectVideoList; this refreshes the grid and
                    // closes the progress dialog.
                    videoSelAdapter.setPhotos(mSelectVideoList);
                    tv_count_video.setText("添加视频(1/1)");
                    mLoad.dismiss();
                    break;
                case 11:
                    // Compression is done: its dialog closes and the upload progress dialog opens.
                    load2.dismiss();
                    mLoad.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 权限处理
     */
    private void pickImage() {
        // Works out where the picked images will go and how many may be picked, with the add tile
        // taken as the last entry: two images plus the tile give size 3, so photoOffset 2 and
        // maxCount 3.
        System.out.println("msss======" + String.valueOf(mSelectList));
        if (mSelectList.size() > 0) {
            photoOffset = mSelectList.size() - 1;
            maxCount = 5 - (mSelectList.size() - 1);
        } else {
            // With an empty list, new images start at index 0 and all five may be picked.
            photoOffset = 0;
            maxCount = 5;
        }

        System.out.println("max======" + maxCount);

        // The picker opens only after both storage permissions are granted; a denial shows a long
        // toast instead.
        requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // Images only, at most maxCount, portrait, originals up to 10 MB allowed; the
                // result arrives in onActivityResult with REQUEST_IMAGE.
                Matisse.from(UpdatePurchaseActivity.this)
                        .choose(MimeType.ofImage(), false)
                        .countable(true)
                        .capture(false)
                        .captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                        .maxSelectable(maxCount)//最多能选多少张
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) //展示的图片大小
                        .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)//竖屏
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
                Toast.makeText(UpdatePurchaseActivity.this, "权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 权限处理
     */
    private void pickVideo() {
        requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // Videos only, one at a time, no originals option; the result arrives with
                // REQUEST_video.
                Matisse.from(UpdatePurchaseActivity.this)
                        .choose(MimeType.ofVideo(), false)
                        .countable(true)
                        .capture(false)
                        .captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                        .maxSelectable(1)//最多能选多少个
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) //展示的图片大小
                        .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)//竖屏
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .originalEnable(false)
                        .maxOriginalSize(10)
                        .autoHideToolbarOnSingleTap(true)
                        .forResult(REQUEST_video);
            }

            @Override
            public void denied() {
                Toast.makeText(UpdatePurchaseActivity.this, "权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column; it returns null
     * when the query gives no row, and the cursor is closed before returning.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Picked URIs are appended after the current entries, so they sit behind the add tile.
            // For [a, b, add] plus u1, u2 the list becomes [a, b, add, u1, u2]; uploadImg later
            // removes the tile, which shifts them onto photoOffset + i.
            for (int i = 0; i < Matisse.obtainResult(data).size(); i++) {
                mSelectList.add(Matisse.obtainResult(data).get(i).toString());
            }
            System.out.println("p===urlList===" + String.valueOf(mSelectList));
            for (int i = 0; i < Matisse.obtainResult(data).size(); i++) {
                System.out.println("p======" + Matisse.obtainResult(data).get(i).toString());
                // Starts one upload per picked image, all at once; each success sends message 1
                // and each failure message 6.
                mLoad.show();
                uploadImg(getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(i).toString())), photoOffset + i, new UploadCallBack() {
                    @Override
                    public void onSuccess(boolean success) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onUploading(long percent) {
                        // Values above 100 are ignored and never reach the progress dialog.
                        if (percent <= 100) {
                            mLoad.setDa((int) percent);
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_video && resultCode == RESULT_OK) {
            // Only the first picked video is used; the picker allows one.
            String path = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
            Log.d("path", "path==" + path);

            File file1 = new File(path);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file1.getAbsolutePath());

            // Width, height and bitrate are read so a compressed copy can keep the same
            // dimensions.
            int videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoBitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.d("ddd", "duration==" + duration);


            // The value from available() on the opened file serves as its size in bytes; if
            // opening fails, size stays 0 and the file counts as small.
            long size = 0;
            try (FileInputStream fis = new FileInputStream(file1)) {
                size = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            }

            System.out.println("视频大小===" + size);

            // Duration is in milliseconds.
            int l = Integer.parseInt(duration);

            // Only durations of 15,000 to 59,900 ms are accepted; a 45,000 ms clip passes, while a
            // 60,000 ms clip gets the toast.
            if (l >= 15000 && l <= 59900) {
                // Files over 20,000,000 bytes are re-encoded at the same width and height with one
                // fifth of the bitrate, so 10,000,000 bit/s becomes 2,000,000; smaller files
                // upload as they are.
                if (size > 20000000) {
                    System.out.println("进来压缩------");

                    load2.show();
                    // The re-encoding runs off the main thread. Results reach the UI through
                    // handler messages 11, 10 and 6, and a compression error through runOnUiThread.
                    new Thread(() -> {
                        boolean success = true;
                        try {
                            VideoProcessor.processor(getApplicationContext())
                                    .input(new File(path).getPath())
                                    .output(AppConfig.DCMI_PATH + "/product.mp4")
                                    .outWidth(videoWidth)
                                    .outHeight(videoHeight)
                                    .bitrate(videoBitrate / 5)
                                    .progressListener(new VideoProgressListener() {
                                        @Override
                                        public void onProgress(float progress) {
                                            System.out.println("v====" + progress);
                                        }
                                    })
                                    .process();
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                        }

                        if (success) {
                            System.out.println("压缩成功！！！");
                            handler.sendEmptyMessage(11);
                            // Looper.prepare and Looper.loop keep this worker thread alive until
                            // one of the upload callbacks calls quit.
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();
                            uploadVideo(AppConfig.DCMI_PATH + "/product.mp4", new UploadCallBack() {
                                @Override
                                public void onSuccess(boolean success) {
                                    System.out.println("视频上传成功");
                                    handler.sendEmptyMessage(10);
                                    looper.quit();
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    handler.sendEmptyMessage(6);
                                    looper.quit();
                                }

                                @Override
                                public void onUploading(long percent) {
                                    if (percent <= 100) {
                                        mLoad.setDa((int) percent);
                                    }
                                }
                            });
                            Looper.loop();
                        } else {
                            // Toasts need the UI thread, so the error is posted there; this in the
                            // lambda is the activity.
                            runOnUiThread(() -> ToastUtils.showShortToastCenter(this, "视频压缩出错了！"));
                        }
                    }).start();
                } else {
                    // Small files skip compression and upload directly with the progress dialog.
                    mLoad.show();
                    uploadVideo(path, new UploadCallBack() {
                        @Override
                        public void onSuccess(boolean success) {
                            System.out.println("视频上传成功");
                            handler.sendEmptyMessage(10);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onUploading(long percent) {
                            if (percent <= 100) {
                                mLoad.setDa((int) percent);
                            }
                        }
                    });
                }
            } else {
                Toast.makeText(getApplicationContext(), "视频时长少于15秒或已超过60秒，请重新选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the revision request from the checked form fields, the location from getLocation and
     * the ids from initData, and posts it; the reply sends message 4 on code "200" and message 2
     * otherwise.
     */
    private void addPost() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId", postId);
            jsonObject.put("postHead", postName);
            jsonObject.put("postContent", post_content);
            jsonObject.put("contact", contact);
            jsonObject.put("contactValue", contactMethod);
            jsonObject.put("contactType", contactType);
            jsonObject.put("postLocation", location);
            jsonObject.put("sourceIp", ip);
            jsonObject.put("lastModifyDate", lastModifyDate);
            // expirationDays is sent only when the show-expiry option is checked.
            if (man.isChecked()) {
                jsonObject.put("expirationDays", mTime);
            }
            String str = "";
            // mSet becomes a comma list with 9 sent as 999, so {2, 9} gives "2,999," and the
            // trailing comma is cut. mSet is non-empty because onClick refused an empty set.
            for (Integer i : mSet) {
                if (i == 9) {
                    str += "999,";
                } else {
                    str += i + ",";
                }
            }
            String substring = str.substring(0, str.length() - 1);
            System.out.println("p====" + substring);
            jsonObject.put("productType", substring);

            String tContent = post_content;
            // previewContent is the first 100 characters of the content, or all of it when
            // shorter; 250 characters give the first 100.
            jsonObject.put("previewContent", tContent.length() > 100 ? tContent.substring(0, 100) : tContent);
            System.out.println("m=======" + String.valueOf(mSelectList));
            System.out.println("md=======" + String.valueOf(mSelectVideoList));

            // The first video entry is sent when it ends with ".mp4"; otherwise videoUrl is sent
            // as "D".
            if (mSelectVideoList.get(0).endsWith(".mp4")) {
                jsonObject.put("videoUrl", mSelectVideoList.get(0));
            } else {
                jsonObject.put("videoUrl", "D");
            }

            // Each real image is sent under "mobject" plus its 1-based index; with the add tile
            // last, three images give mobject1 to mobject3.
            for (int i = 0; i < mSelectList.size(); i++) {
                if (!mSelectList.get(i).equals(mPhotoAdd)) {
                    jsonObject.put("mobject" + (i + 1), mSelectList.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is masked in the log output
        System.out.println(TAG + (TextUtils.isEmpty(token) ? jsonObject.toString() : jsonObject.toString().replace(token, "***")));
        load.show();
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.purchase-board.example/forum/forum-buy/reviseForumBuy")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // Reply handling runs on an OkHttp thread and reports only through messages 4 and 2.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "提交失败，请稍后重试";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (response.isSuccessful()) {
                        msg = object.getString("msg").toString();
                        // msg is stored before the code check so that message 2 can show the
                        // server's text. A response that is not 2xx or a bad reply says the
                        // submission failed.
                        if (object.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        msg = "提交失败，请稍后重试";
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "提交失败，请稍后重试";
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    //上传图片
    private void uploadImg(String picturePath, int position, UploadCallBack callBack) {
        // Uploads one image file as multipart form data with userId, token and source, reports
        // progress through callBack, and on code "200" writes the returned URL into mSelectList at
        // position.
        String url = "https://api.purchase-board.example/forum/eduoss/fileoss/uploadForumOssFile";
        File file = new File(picturePath);

        System.out.println("--------------file--------------" + file);

        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), body)
                .addFormDataPart("source", "android")
                .build();

        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody,
                (total, now) -> callBack.onUploading(total * 100L / now));

        Request request = new Request.Builder()
                .url(url)
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                callBack.onFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String p = response.body().string();
                System.out.println("str" + p);
                try {
                    JSONObject object = new JSONObject(p);
                    msg = object.getString("msg").toString();
                    // On code "200" the add tile is removed before set, so position lines up as
                    // traced in onActivityResult, and the tile is appended again afterwards. Any
                    // other code sends message 7, which shows the server's msg and closes the
                    // progress dialog.
                    if (object.getString("code").equals("200")) {
                        String uploadUrl = object.getString("data").toString();
                        if (mSelectList.contains(mPhotoAdd)) {
                            mSelectList.remove(mPhotoAdd);
                        }
                        mSelectList.set(position, uploadUrl);
                        System.out.println("mlist===" + String.valueOf(mSelectList));
                        mSelectList.add(mPhotoAdd);
                        callBack.onSuccess(true);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 上传视频
    private void uploadVideo(String videoUrl, UploadCallBack callBack) {
        // Same endpoint, form fields and part type as uploadImg; on code "200" any add tile is
        // removed and the returned URL is appended to mSelectVideoList.
        String url = "https://api.purchase-board.example/forum/eduoss/fileoss/uploadForumOssFile";
        File file = new File(videoUrl);

        System.out.println("--------------file--------------" + file);

        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), body)
                .addFormDataPart("source", "android")
                .build();

        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody,
                (total, now) -> callBack.onUploading(total * 100L / now));

        Request request = new Request.Builder()
                .url(url)
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                callBack.onFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String p = response.body().string();
                System.out.println("str" + p);
                try {
                    JSONObject object = new JSONObject(p);
                    msg = object.getString("msg").toString();
                    // A code other than "200" sends message 7 to show the server's msg instead of
                    // calling callBack.
                    if (object.getString("code").equals("200")) {
                        String vUrl = object.getString("data").toString();
                        if (mSelectVideoList.contains(mPhotoAdd)) {
                            mSelectVideoList.remove(mPhotoAdd);
                        }
                        mSelectVideoList.add(vUrl);

                        System.out.println("mSelectVideoList===" + String.valueOf(mSelectVideoList));
                        callBack.onSuccess(true);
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
     * 获取类型列表
     */
    public void getTypeList() {
        // Asks for the first page of up to 20 product types, with no token header; a positive
        // total stores the records and sends message 8, and a total of 0 sends message 2.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.purchase-board.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = response.body().string();
                System.out.println("商品类型列表====" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            if (object.getJSONObject("data").getInt("total") > 0) {
                                sortArray = new JSONArray(object.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(8);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the post being edited; on code "200" it copies each field into activity fields and
     * sends message 9, which applies them on the main thread. It is called from bindTypeData, so
     * the tags already exist.
     */
    public void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is masked in the log output
        System.out.println("请求参数============" + (TextUtils.isEmpty(token) ? jsonObject.toString() : jsonObject.toString().replace(token, "***")));
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.purchase-board.example/forum/forum-buy/interiorForumBuySearchListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (response.isSuccessful()) {
                        msg = object.getString("msg");
                        if (object.getString("code").equals("200")) {
                            postHead = object.getJSONObject("data").getString("postHead");
                            contact = object.getJSONObject("data").getString("contact");
                            contactValue = object.getJSONObject("data").getString("contactValue");
                            content = object.getJSONObject("data").getString("postContent");
                            contactType = object.getJSONObject("data").getString("contactType");
                            productTypeId = object.getJSONObject("data").getString("productType");
                            deleteFlag = object.getJSONObject("data").getString("deleteFlag");
                            lastModifyDate = object.getJSONObject("data").getString("lastModifyDate");
                            try {
                                // createDate holds the saved expirationDate formatted by
                                // DateUtil.getDateString2 and is shown in tv_createDate; a parse
                                // failure leaves it as it was.
                                createDate = DateUtil.getDateString2(object.getJSONObject("data").getString("expirationDate"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            videoUrl = object.getJSONObject("data").getString("videoUrl");
                            // imgUrlList may be absent, in which case optJSONArray returns null
                            // and an empty array is stored, so message 9 can call length().
                            JSONArray imgUrlList = object.getJSONObject("data").optJSONArray("imgUrlList");
                            jsonArray = imgUrlList != null ? new JSONArray(imgUrlList.toString()) : new JSONArray();
                            handler.sendEmptyMessage(9);
                        } else {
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
     * Declared here but used from initView on; field initializers run during construction, before
     * main, so the list exists when initView hands it to the adapter.
     */
    private List<String> mSelectVideoList = new ArrayList<>();
    /**
     * contactValue is the saved contact detail from initData, shown by message 9; tip is the
     * question that onClick sets and dialog shows.
     */
    private String uploadUrl = "", contactValue, tip = "";
}
