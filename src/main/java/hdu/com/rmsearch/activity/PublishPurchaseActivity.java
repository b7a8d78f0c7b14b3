/*
 * Collects a purchase request (title, content, contact details, contact type, validity days,
 * product types, up to five photos and one video) and submits it to the server. Each photo and the
 * video are uploaded as soon as they are picked, and their list entries are replaced by the
 * returned URLs, so submitting sends URLs rather than local files. Network callbacks run off the
 * UI thread; they write shared fields such as msg, ip, location and sortArray and then post a code
 * to handler, which updates the views. Submitting follows a fixed chain: onClick validates, dialog
 * confirms, getLocation fetches ip and location, handler code 3 calls addPost, and handler code 4
 * closes the screen. The product type tags appear only after getTypeList's reply reaches handler
 * code 8.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.PopupWindow;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * 发布求购
 */
public class PublishPurchaseActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "-------------PublishPurchaseActivity---------------";
    private Button btnAdd, btSave;
    private RecyclerView mRecyclerView;
    private RecyclerView videoRv;
    private PhotoSelAdapter adapter;
    private VideoSelAdapter videoSelAdapter;
    /**
     * Request codes passed to Matisse.forResult, so onActivityResult can tell an image pick from a
     * video pick.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_video = 3;
    private EditText et_post_name, et_post_content, et_contact, et_contactMethod;
    private TextView tv_count, tv_type, tv_contactType, tv_total, tv_text, hasNum, hasNum2, tv_time, tv_count_video;
    /**
     * Photo slots shown by adapter. They hold picked content URIs until each upload replaces its
     * slot with the server URL, and the list ends with the mPhotoAdd placeholder while fewer than
     * five photos exist.
     */
    private List<String> mSelectList;
    /**
     * Copy of mSelectList without the placeholder, passed to the full-screen viewer.
     */
    private List<String> mSelectList2;
    private List<String> urlList;
    /**
     * Holds the uploaded video URL. Tapping the video grid opens the picker only while this list
     * contains mPhotoAdd.
     */
    private List<String> mSelectVideoList = new ArrayList<>();
    private String userId;
    private String token;
    private String uploadUrl = "";
    private String msg;
    private String tip = "";
    private String path;
    /**
     * Index in mSelectList where the first newly picked image sits, so upload number i of a batch
     * writes its URL into slot uploadStartIndex + i.
     */
    private int uploadStartIndex;
    /**
     * Added to the text length in the title and content counters. This code never assigns num or
     * num2 after their initial 0.
     */
    private int num = 0;
    private int num2 = 0;
    private String postName;
    private String post_content;
    private String contact;
    private String contactMethod;
    /**
     * One-letter code sent as contactType: P by default, and W, Q or M after a choice in the
     * contact type popup.
     */
    private String contactType = "P";
    private TagFlowLayout typeFl;
    /**
     * Validity in days, kept as the popup's text and sent as expirationDays; 30 until the user
     * picks another value.
     */
    private String mTime = "30";
    /**
     * Marker entry for the "add" cell in both grids. It is skipped when counting photos, when
     * building the viewer list and when filling post fields.
     */
    public static final String mPhotoAdd = "file:///android_asset/photo_add.png";
    /**
     * Positions of the selected tags in nameList and sortList. Position 8 is sent as type 999, and
     * any other position p is sent as p + 1.
     */
    private Set<Integer> mSet = new HashSet<>();
    private TagAdapter mAdapter;
    private LoadingDialogUtil load;
    private LoadingDialogUtil2 load2;
    private ContactsTypeWindow popWindow;
    private EffectiveTimeWindow timeWindow;
    private String ip = "";
    private String location = "";
    private String fromActivity = "";
    private String imgUrl = "";
    /**
     * "1" when the publish button started the flow and "2" for the save button; sent unchanged as
     * saveState.
     */
    private String saveState;
    /**
     * Selection limit handed to the image picker. pickImage recalculates it from the photos
     * already in mSelectList before each pick.
     */
    private int maxCount = 5;
    /**
     * One map per product type, in the same order as nameList, so a tag position indexes both
     * lists.
     */
    private List<Map<String, Object>> sortList = new ArrayList<Map<String, Object>>();
    private List<String> nameList = new ArrayList<String>();
    private List<String> listUrl = new ArrayList<>();
    /**
     * Written on the OkHttp thread in getTypeList and read on the UI thread in handler code 8. The
     * message posted after the write keeps that order.
     */
    private JSONArray sortArray;
    private String productTypeId = "";

    /**
     * Runs on the UI thread, so network and worker callbacks post a code here rather than touching
     * views themselves. Codes: 1 photo uploaded, 2 and 7 show msg, 3 location ready,
     * 4 post accepted, 5 and 6 error toasts, 8 type list loaded, 9 video uploaded, 10 compression
     * finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // getLocation has already stored ip and location, so addPost can include them.
                case 3:
                    addPost();
                    break;
                case 6:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "上传失败");
                    break;
                case 5:
                    mLoad.dismiss();
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "视频出错了");
                    break;

                // A fromActivity of "1" or "3" opens the post list. Any other value returns result
                // code 3 to the caller. In both cases this screen then closes.
                case 4:
                    load.dismiss();
                    if (fromActivity.equals("1") || fromActivity.equals("3")) {
                        Intent intent = new Intent(PublishPurchaseActivity.this, SupplyPostListActivity.class);
                        startActivity(intent);
                    } else {
                        setResult(3);
                    }
                    finish();
                    break;

                case 2:
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, PublishPurchaseActivity.this.msg);
                    load.dismiss();
                    break;
                case 7:
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, PublishPurchaseActivity.this.msg);
                    mLoad.dismiss();
                    break;
                // Compression is done. The compression dialog is swapped for the upload progress
                // loader, whose percentage the video upload then updates.
                case 10:
                    load2.dismiss();
                    mLoad.show();
                    break;

                // uploadVideo has already put the URL into mSelectVideoList, so the adapter only
                // needs to redraw and the counter shows one of one.
                case 9:
                    videoSelAdapter.setPhotos(mSelectVideoList);
                    tv_count_video.setText("添加视频(1/1)");
                    mLoad.dismiss();
                    break;

                case 8:
                    // Starts at index 1, so records[0] gets no tag and tag position p corresponds
                    // to records[p + 1].
                    for (int i = 1; i < sortArray.length(); i++) {
                        try {
                            nameList.add(sortArray.getJSONObject(i).getString("productTypeName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            map.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            map.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(map);
                    }
                    bindTypeData();
                    break;

                case 1:
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "上传成功");
                    // uploadImg appends the placeholder after every success. Six entries therefore
                    // mean five photos plus the placeholder, and the last entry is dropped.
                    // Example: [u1..u5, add] becomes [u1..u5].
                    if (mSelectList.size() > 5) {
                        mSelectList.remove(mSelectList.size() - 1);
                    }
                    adapter.setPhotos(mSelectList);
                    // Counts real photos only. Example: [u1, u2, add] shows 2/5.
                    int count = 0;
                    for (int i = 0; i < mSelectList.size(); i++) {
                        if (!mSelectList.get(i).equals(mPhotoAdd)) {
                            count++;
                        }
                    }
                    System.out.println("m========" + mSelectList);
                    tv_count.setText("添加图片(" + count + "/5)");
                    mLoad.dismiss();
                    break;


            }
        }
    };

    /**
     * Builds one tag per name in nameList. When the screen was opened with an image, it preselects
     * a type read from saved preferences. It then installs the listener that keeps mSet, the
     * counter and the type summary in step with the user's taps.
     */
    private void bindTypeData() {
        typeFl.setAdapter((mAdapter = new TagAdapter<String>(nameList) {

            @Override
            public View getView(FlowLayout parent, int position, String t) {
                System.out.println("getView====");
                View tv = getLayoutInflater().inflate(R.layout.protype,
                        null);
                TextView tv2 = (TextView) tv.findViewById(R.id.tv_type);
                tv2.setText(t);
                return tv2;
            }
        }));
        // Preselection happens only when an image was passed in the intent.
        if (imgUrl != null) {
            if (!imgUrl.equals("")) {
                mLoad.show();
                String str = "";
                int id = 0;
                // Stored type ids are one-based, so one is subtracted to get a tag position.
                // Example: a stored "3" selects tag 2. A stored value that is not a number makes
                // Integer.valueOf throw NumberFormatException.
                if (fromActivity.equals("1")) {
                    id = Integer.valueOf(MySharedPreferences.SpUtil.getInstance(PublishPurchaseActivity.this).getData("typeHomeId", "").toString()).intValue() - 1;
                } else {
                    id = Integer.valueOf(MySharedPreferences.SpUtil.getInstance(PublishPurchaseActivity.this).getData("typeProLibraryId", "").toString()).intValue() - 1;
                }
                System.out.println("id====" + id);
                if (Integer.valueOf(id).intValue() >= 0) {
                    // A stored 1000 gives id 999, which maps to tag 8. This matches dialog and
                    // addPost, which turn position 8 back into type 999.
                    if (Integer.valueOf(id).intValue() == 999) {
                        mAdapter.setSelectedList(8);
                        mSet.add(8);
                    } else {
                        mAdapter.setSelectedList(id);
                        mSet.add(id);
                    }

                    tv_total.setText("(" + mSet.size() + "/3)");
                    for (Integer i : mSet) {
                        // Each selected type adds the name from Constant.changeString, "--", its
                        // description and a blank line.
                        str += (Constant.changeString(Integer.valueOf(sortList.get(i).get("productTypeId").toString())) + "--" + sortList.get(i).get("typeDescribe").toString() + "\n\n");
                    }
                    if (mSet.size() > 0) {
                        // Removes the final "\n\n", so the summary has no trailing blank line.
                        str = str.substring(0, str.length() - 2);
                        System.out.println("str====" + str);
                        tv_type.setText(str);
                        tv_text.setVisibility(View.VISIBLE);
                        tv_type.setVisibility(View.VISIBLE);

                    } else {
                        mSet.clear();
                        tv_text.setVisibility(View.GONE);
                        tv_type.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Runs on each tap. mSet takes the set passed by the layout, and the counter and summary
        // are rebuilt from it. An empty set hides both summary views.
        typeFl.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                System.out.println("set==" + selectPosSet);
                mSet = selectPosSet;
                tv_total.setText("(" + mSet.size() + "/3)");
                String str = "";
                for (Integer i : mSet) {
                    str += (Constant.changeString(Integer.valueOf(sortList.get(i).get("productTypeId").toString())) + "--" + sortList.get(i).get("typeDescribe").toString() + "\n\n");
                }
                if (mSet.size() > 0) {
                    str = str.substring(0, str.length() - 2);
                    System.out.println("str====" + str);
                    tv_type.setText(str);
                    tv_text.setVisibility(View.VISIBLE);
                    tv_type.setVisibility(View.VISIBLE);

                } else {
                    mSet.clear();
                    tv_text.setVisibility(View.GONE);
                    tv_type.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_purchase_activity;
    }

    /**
     * Upload progress loader. It is shown for photo and video uploads, receives percentages
     * through setDa, and is dismissed by handler codes 1, 5, 6, 7 and 9.
     */
    LoadingUtil mLoad;

    @Override
    protected void main() {
        super.main();
        setTitle("发布求购");
        load = new LoadingDialogUtil(this);
        mLoad = new LoadingUtil(this);
        load2 = new LoadingDialogUtil2(this);
        SetTitleBarUtils.setTransparentStatusBar(PublishPurchaseActivity.this);
        // token and userId are read once here and reused in every request body and header below.
        token = MySharedPreferences.SpUtil.getInstance(PublishPurchaseActivity.this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(PublishPurchaseActivity.this).getData("userId", "").toString();
        Intent intent = getIntent();
        // Either extra may be missing, in which case getStringExtra returns null. imgUrl is
        // null-checked before each use.
        fromActivity = intent.getStringExtra("fromActivity");
        imgUrl = intent.getStringExtra("imgUrl");
        btnAdd = (Button) findViewById(R.id.confirm);
        btSave = (Button) findViewById(R.id.btSave);
        et_post_name = (EditText) findViewById(R.id.et_post_name);
        et_post_content = (EditText) findViewById(R.id.et_post_content);
        hasNum = (TextView) findViewById(R.id.hasNum);
        hasNum2 = (TextView) findViewById(R.id.hasNum2);
        et_contact = (EditText) findViewById(R.id.et_contact);
        et_contactMethod = (EditText) findViewById(R.id.et_contactMethod);
        mRecyclerView = findViewById(R.id.rv_images);
        videoRv = findViewById(R.id.rv_video);
        tv_count = findViewById(R.id.tv_count);
        tv_type = findViewById(R.id.tv_type);
        tv_contactType = findViewById(R.id.tv_contactType);
        typeFl = (TagFlowLayout) findViewById(R.id.flowlayout);
        tv_total = findViewById(R.id.tv_total);
        tv_text = findViewById(R.id.tv_text);
        tv_time = findViewById(R.id.tv_time);
        tv_count_video = findViewById(R.id.tv_count_video);
        btnAdd.setOnClickListener(this);
        btSave.setOnClickListener(this);
        mSelectList = new ArrayList<>();
        mSelectList2 = new ArrayList<>();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        initView();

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
                int count = num + s.length();
                hasNum.setText(count + "/30");
                selectionStart = et_post_name.getSelectionStart();
                selectionEnd = et_post_name.getSelectionEnd();
                // When the text passes 30 characters, the character before the cursor through the
                // selection end is deleted, the text is set again, and the cursor is placed back
                // at the saved start. The counter above is written before this trim.
                if (temp.length() > 30) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_name.setText(s);
                    et_post_name.setSelection(tempSelection);
                }
            }
        });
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

                // Same counter and trim as the title field, with a limit of 1500 characters.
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

        // Pre-fills contact person and contact value from the saved user name and phone, when they
        // are not empty.
        String contactTel = (String) MySharedPreferences.SpUtil.getInstance(PublishPurchaseActivity.this).getData("phone", "");
        String postUser = (String) MySharedPreferences.SpUtil.getInstance(PublishPurchaseActivity.this).getData("userName", "");
        if (!contactTel.equals("")) {
            et_contactMethod.setText(contactTel);
        }
        if (!postUser.equals("")) {
            et_contact.setText(postUser);
        }
        // Maps the chosen text to a code, an icon, a keyboard type and a length limit: phone gives
        // P with 16 characters, WeChat gives W with 30, QQ gives Q with 16 digits, and any other
        // text gives M (mail) with 30.
        popWindow = new ContactsTypeWindow(PublishPurchaseActivity.this, new ContactsTypeWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(String text) {
                popWindow.dismiss();
                System.out.println("text1=====" + text);
                tv_contactType.setText(text);
                Drawable drawable;
                if (text.equals("手机")) {
                    contactType = "P";
                    drawable = getResources().getDrawable(R.mipmap.phone_icon);
                    et_contactMethod.setInputType(InputType.TYPE_CLASS_PHONE);
                    et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                } else if (text.equals("微信")) {
                    contactType = "W";
                    drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                    et_contactMethod.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                } else if (text.equals("QQ")) {
                    contactType = "Q";
                    drawable = getResources().getDrawable(R.mipmap.qq_icon);
                    et_contactMethod.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                } else {
                    contactType = "M";
                    drawable = getResources().getDrawable(R.mipmap.mail_icon);
                    et_contactMethod.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    et_contactMethod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                }
                // setCompoundDrawables draws using the drawable's bounds, so they are set to the
                // intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_contactType.setCompoundDrawables(drawable, null, null, null);
            }
        });
        // The chosen text is stored directly as the number of days and shown with the day suffix.
        timeWindow = new EffectiveTimeWindow(PublishPurchaseActivity.this, new EffectiveTimeWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(String text) {
                popWindow.dismiss();
                System.out.println("text1=====" + text);
                mTime = text;
                tv_time.setText(text + "天");
            }
        });
        // Both popups restore full window alpha however they close, which undoes the dimming
        // applied when they open.
        popWindow.setOnDismissListener(new popDismissListener());
        timeWindow.setOnDismissListener(new popDismissListener());
        // A tap toggles the popup: it opens with the window dimmed to 0.7 alpha, or closes with
        // alpha back at 1.
        tv_contactType.setOnClickListener(view -> {
            if (!popWindow.isShowing()) {
                popWindow.showPopupWindow(tv_contactType);
                backgroundAlpha(0.7f);
            } else {
                backgroundAlpha(1f);
                popWindow.dismiss();
            }
        });
        tv_time.setOnClickListener(view -> {
            if (!timeWindow.isShowing()) {
                timeWindow.showPopupWindow(tv_time);
                backgroundAlpha(0.7f);
            } else {
                backgroundAlpha(1f);
                timeWindow.dismiss();
            }
        });
        // Called last. The tags appear later, once handler code 8 runs bindTypeData.
        getTypeList();
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Sets up both three-column grids and their click and delete handlers. If an image URL came
     * with the intent, that image is uploaded right away.
     */
    private void initView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoSelAdapter(this, mSelectList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new GridDividerItem2(30));

        adapter.setOnItemClickListener(new PhotoSelAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(int position) {
                System.out.println("soze=========" + mSelectList);
                // A tap on a real photo opens the viewer. A tap on the placeholder, or on an empty
                // list, opens the picker instead. The placeholder is kept last, so the tapped
                // position is also the photo's index in mSelectList2.
                if (mSelectList.size() != 0 && !mSelectList.get(position).equals(mPhotoAdd)) {
                    System.out.println("m===1111111" + mSelectList);
                    mSelectList2 = new ArrayList<>();
                    for (int i = 0; i < mSelectList.size(); i++) {
                        if (!mSelectList.get(i).equals(mPhotoAdd)) {
                            mSelectList2.add(mSelectList.get(i));
                        }
                    }
                    Intent intent0 = new Intent(mContext, FullImageViewActivity.class);
                    intent0.putStringArrayListExtra("path", (ArrayList<String>) mSelectList2);
                    intent0.putExtra("pos", String.valueOf(position));
                    startActivity(intent0);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } else {
                    pickImage();
                    System.out.println("12344444444444444444444");
                }


            }

            @Override
            public void onDelete(int position) {
                // After removing an entry, the placeholder is restored if there are fewer than
                // five entries and it is absent. Example: [u1..u5] minus u3 becomes [u1, u2, u4,
                // u5, add].
                mSelectList.remove(position);
                if (mSelectList.size() < 5 && !mSelectList.contains(mPhotoAdd)) {
                    mSelectList.add(mPhotoAdd);
                }
                adapter.setPhotos(mSelectList);
                int count = 0;
                for (int i = 0; i < mSelectList.size(); i++) {
                    if (!mSelectList.get(i).equals(mPhotoAdd)) {
                        count++;
                    }
                }
                tv_count.setText("添加图片(" + count + "/5)");
            }
        });
        videoRv.setLayoutManager(new GridLayoutManager(this, 3));
        videoSelAdapter = new VideoSelAdapter(this, mSelectVideoList);
        videoRv.setAdapter(videoSelAdapter);
        videoRv.addItemDecoration(new GridDividerItem2(30));
        videoSelAdapter.setOnItemClickListener(new VideoSelAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(int position) {
                System.out.println("soze=========" + mSelectVideoList);
                // Opens the picker only while no video has been uploaded, since uploadVideo
                // removes the placeholder.
                if (mSelectVideoList.contains(mPhotoAdd)) {
                    pickVideo();
                }
            }

            @Override
            public void onDelete(int position) {
                // Only the entry is removed here, and the counter goes back to 0/1.
                mSelectVideoList.remove(position);
                videoSelAdapter.setPhotos(mSelectVideoList);
                tv_count_video.setText("添加视频(0/1)");
            }
        });
        // Index 0 is passed, but uploadImg appends rather than replaces while imgUrl is non-empty,
        // then clears imgUrl so later uploads use slot replacement.
        if (imgUrl != null) {
            if (!imgUrl.equals("")) {
                mLoad.show();
                uploadImg(imgUrl, 0, new UploadCallBack() {
                    @Override
                    public void onSuccess(boolean success) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onUploading(long progress) {
                        if (progress <= 100) {
                            mLoad.setDa((int) progress);
                        }
                    }
                });
            }
        }
    }


    /**
     * Both buttons run the same checks, in order: title, content, contact person, contact value,
     * at least one type. The first empty one shows a toast and stops. The trimmed values are kept
     * in fields for addPost, and only saveState and the dialog prompt differ between the buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                saveState = "1";
                postName = et_post_name.getText().toString().trim();
                post_content = et_post_content.getText().toString().trim();
                contact = et_contact.getText().toString().trim();
                contactMethod = et_contactMethod.getText().toString().trim();
                if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入求购名称！");
                } else if (TextUtils.isEmpty(post_content)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入求购内容！");
                } else if (TextUtils.isEmpty(contact)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入联系人！");
                } else if (TextUtils.isEmpty(contactMethod)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入联系方式！");
                } else if (mSet.size() <= 0) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请至少选择一种产品类型！");
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(PublishPurchaseActivity.this);
                    tip = "确定发布以下求购信息？";
                    dialog();
                }


                break;
            case R.id.btSave:
                saveState = "2";
                postName = et_post_name.getText().toString().trim();
                post_content = et_post_content.getText().toString().trim();
                contact = et_contact.getText().toString().trim();
                contactMethod = et_contactMethod.getText().toString().trim();
                if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入求购名称！");
                } else if (TextUtils.isEmpty(post_content)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入求购内容！");
                } else if (TextUtils.isEmpty(contact)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入联系人！");
                } else if (TextUtils.isEmpty(contactMethod)) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请输入联系方式！");
                } else if (mSet.size() <= 0) {
                    ToastUtils.showShortToastCenter(PublishPurchaseActivity.this, "请至少选择一种产品类型！");
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(PublishPurchaseActivity.this);
                    tip = "确定保存以下求购信息？";
                    dialog();
                }

                break;
        }
    }

    /**
     * Shows a confirmation with the title and the selected types. Confirming starts the
     * getLocation, addPost chain with the blocking loader shown, and cancelling only closes the
     * dialog.
     */
    public void dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.publish_post_dialog, null);
        TextView message = view.findViewById(R.id.message);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_type = view.findViewById(R.id.tv_type);
        message.setText(tip);
        tv_name.setText(postName);
        String str = "";
        // Uses the same position-to-type mapping as addPost: position 8 becomes 999, and any other
        // position p becomes p + 1. Each entry is wrapped in an underline tag and followed by "、".
        for (Integer i : mSet) {
            if (i == 8) {
                str += ("<u>" + Constant.changeString(999) + "</u>、");
            } else {
                str += ("<u>" + Constant.changeString(i + 1) + "</u>、");
            }
        }
        System.out.println("type==" + str);
        // Cuts the last five characters, the closing tag and separator of the final entry. onClick
        // has already ensured mSet is non-empty, so the string is long enough.
        str = str.substring(0, str.length() - 5);
        System.out.println("type2222==" + str);
        tv_type.setText(Html.fromHtml(str));
        AlertDialog dialog = new AlertDialog.Builder(PublishPurchaseActivity.this).setView(view).setCancelable(false).create();
        // The dialog closes at once, and load stays up until handler code 2 or 4 dismisses it.
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            load.show();
            getLocation();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(view12 -> dialog.dismiss());
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Asks the server for the client's IP and region. On code 200 it stores ip and location as
     * "province*city*districts" and posts 3. Otherwise, including a reply that fails to parse, it
     * sets msg to the failure text and posts 2.
     */
    public void getLocation() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(mediaType, object.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(PublishPurchaseActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "发布失败";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("TAG===========" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getString("code").equals("200")) {
                        ip = object.getJSONObject("data").getString("ip");
                        location = object.getJSONObject("data").getString("province") + "*" + object.getJSONObject("data").getString("city") + "*" + object.getJSONObject("data").getString("districts");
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

    class popDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Computes where new picks start and how many may be chosen, then asks for storage permission
     * before opening the image picker.
     */
    private void pickImage() {
        // A non-empty list ends with the placeholder, so its index marks the first new slot.
        // Example: [u1, u2, add] gives uploadStartIndex 2, and the picked p1 and p2 are appended
        // as [u1, u2, add, p1, p2].
        if (mSelectList.size() > 0) {
            uploadStartIndex = mSelectList.size() - 1;
            maxCount = maxCount - (mSelectList.size() - 1);
        } else {
            uploadStartIndex = 0;
            maxCount = 5;
        }
        // The picker opens only after both storage permissions are granted. A denial shows a toast
        // and picks nothing.
        requestPermissions(PublishPurchaseActivity.this, new String[]{READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE}, new BaseActivity.RequestPermissionCallBack() {
            @Override
            public void granted() {
                Matisse.from(PublishPurchaseActivity.this)
                        .choose(MimeType.ofImage(), false)
                        .countable(true)
                        .capture(false)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                        .maxSelectable(maxCount)
                        .gridExpectedSize(
                                getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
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
                Toast.makeText(PublishPurchaseActivity.this, "权限获取失败，正常功能受到影响",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same permission flow as pickImage, limited to one video with the original-size option
     * disabled.
     */
    private void pickVideo() {
        requestPermissions(PublishPurchaseActivity.this, new String[]{READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE}, new BaseActivity.RequestPermissionCallBack() {
            @Override
            public void granted() {
                Matisse.from(PublishPurchaseActivity.this)
                        .choose(MimeType.ofVideo(), false)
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
                        .originalEnable(false)
                        .maxOriginalSize(10)
                        .autoHideToolbarOnSingleTap(true)
                        .forResult(REQUEST_video);
            }

            @Override
            public void denied() {
                Toast.makeText(PublishPurchaseActivity.this, "权限获取失败，正常功能受到影响",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Looks up the file path in the media store's DATA column. It returns null when the query
     * finds no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj,
                null, null, null);
        String result = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(columnIndex);
        }
        cursor.close();
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked URIs are appended first, then each one is uploaded to slot uploadStartIndex + i.
        // In the example from pickImage, p1 goes to slot 2 and p2 to slot 3, since uploadImg
        // removes the placeholder before calling set.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            for (int i = 0; i < Matisse.obtainResult(data).size(); i++) {
                mSelectList.add(Matisse.obtainResult(data).get(i).toString());
            }

            System.out.println("p===urlList===" + mSelectList);
            for (int i = 0; i < Matisse.obtainResult(data).size(); i++) {
                System.out.println("p======" + Matisse.obtainResult(data).get(i).toString());
                mLoad.show();
                uploadImg(getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(i).toString())), uploadStartIndex + i, new UploadCallBack() {
                    @Override
                    public void onSuccess(boolean success) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onUploading(long progress) {
                        if (progress <= 100) {
                            mLoad.setDa((int) progress);
                        }
                    }
                });
            }

        }
        // Reads width, height, bitrate and duration of the single picked video. Video length is
        // checked first, then size decides whether to compress.
        if (requestCode == REQUEST_video && resultCode == RESULT_OK) {
            String path = getRealPathFromURI(Uri.parse(Matisse.obtainResult(data).get(0).toString()));
            Log.d("path", "path==" + path);
            int width;
            int height;
            int bitrate;
            File file = new File(path);
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(file.getAbsolutePath());
            width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));// 宽
            height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));// 高
            bitrate = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));// 比特率
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 视频时长
            Log.d("ddd", "duration==" + duration);
            // available() on a new FileInputStream is used here as the file size in bytes.
            long l = 0;
            try (FileInputStream fis = new FileInputStream(file)) {
                l = (long) fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("视频大小===" + l);
            // Accepts durations from 15000 to 59900 ms inclusive. Example: 14999 or 60000 is
            // rejected with a toast and nothing is uploaded.
            if (Integer.parseInt(duration) < 15000 || Integer.parseInt(duration) > 59900) {
                Toast.makeText(getApplicationContext(), "视频时长少于15秒或已超过60秒，请重新选择", Toast.LENGTH_SHORT).show();
            } else {
                // Files over 20,000,000 bytes are re-encoded on a new thread to a fixed path,
                // keeping the size at one fifth of the bitrate. Example: a 10,000,000 bit/s source
                // is written at 2,000,000.
                if (l > 20000000) {
                    System.out.println("进来压缩------");
                    load2.show();
                    new Thread(() -> {
                        boolean success = false;
                        try {
                            VideoProcessor.processor(getApplicationContext())
                                    .input(new File(path).getPath())
                                    .output(AppConfig.DCMI_PATH + "/product.mp4")
                                    .outWidth(width)
                                    .outHeight(height)
                                    .bitrate(bitrate / 5)
                                    .progressListener(new VideoProgressListener() {
                                        @Override
                                        public void onProgress(float progress) {
                                            System.out.println("v====" + progress);
                                        }
                                    })
                                    .process();
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // success stays false if process() throws, so a failed compression is
                        // never uploaded.
                        if (success) {
                            System.out.println("压缩成功！！！");
                            handler.sendEmptyMessage(10);
                            // Gives this worker thread a message queue. Looper.loop() below blocks
                            // the thread until an upload callback quits it.
                            Looper.prepare();
                            // Kept so that both upload outcomes can end the loop from the OkHttp
                            // callback, which lets this thread finish.
                            final Looper looper = Looper.myLooper();
                            uploadVideo(AppConfig.DCMI_PATH + "/product.mp4", new UploadCallBack() {
                                @Override
                                public void onSuccess(boolean success) {
                                    System.out.println("视频上传成功");
                                    handler.sendEmptyMessage(9);
                                    looper.quit();


                                }

                                @Override
                                public void onFailed(Exception e) {
                                    handler.sendEmptyMessage(6);
                                    looper.quit();
                                }

                                @Override
                                public void onUploading(long progress) {
                                    if (progress <= 100) {
                                        mLoad.setDa((int) progress);
                                    }
                                }
                            });

                            Looper.loop();
                        } else {
                            // This is a worker thread, so the toast is posted to the UI thread.
                            runOnUiThread(() -> ToastUtils.showShortToastCenter(this, "视频压缩出错了！"));
                        }
                    }).start();
                } else {
                    // Files of 20,000,000 bytes or less are uploaded directly from the UI thread's
                    // call, without compression.
                    mLoad.show();
                    uploadVideo(path, new UploadCallBack() {
                        @Override
                        public void onSuccess(boolean success) {
                            System.out.println("视频上传成功");
                            handler.sendEmptyMessage(9);


                        }

                        @Override
                        public void onFailed(Exception e) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onUploading(long progress) {
                            if (progress <= 100) {
                                mLoad.setDa((int) progress);
                            }
                        }
                    });

                }


            }
        }

    }

    /**
     * Builds the post body from the fields captured in onClick and the ip and location from
     * getLocation, then sends it. The reply is routed to handler code 4 on success, or 2
     * otherwise.
     */
    private void addPost() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("postUserId", userId);
            object.put("token", token);
            object.put("postHead", postName);
            object.put("postContent", post_content);
            object.put("contact", contact);
            object.put("contactValue", contactMethod);
            object.put("contactType", contactType);
            object.put("postLocation", location);
            object.put("sourceIp", ip);
            object.put("expirationDays", mTime);//有效天数
            String str = "";
            // Example: selected positions {0, 8} give "1,999," before the trailing comma is cut.
            // onClick's check guarantees at least one entry.
            for (Integer i : mSet) {
                if (i == 8) {
                    str += ("999,");
                } else {
                    str += ((i + 1) + ",");
                }
            }
            str = str.substring(0, str.length() - 1);
            System.out.println("p====" + str);
            object.put("productType", str);
            String str1 = post_content.trim();
            String con = "";
            // The preview is the first 100 characters of the trimmed content, or all of it when
            // shorter.
            if (str1.length() > 100) {
                con = str1.substring(0, 100);
            } else {
                con = str1;
            }
            object.put("previewContent", con);
            object.put("saveState", saveState);
            System.out.println("m=======" + mSelectList);
            // Keys are mobject plus list position plus one, so [u1, u2, add] sends mobject1 and
            // mobject2. The trailing placeholder never gets a key.
            for (int i = 0; i < mSelectList.size(); i++) {
                if (!mSelectList.get(i).equals(mPhotoAdd)) {
                    object.put("mobject" + (i + 1), mSelectList.get(i));
                }
            }
            for (int i = 0; i < mSelectList.size(); i++) {
                if (!mSelectList.get(i).equals(mPhotoAdd)) {
                    object.put("mobject" + (i + 1), mSelectList.get(i));
                }
            }
            // The video URL is sent only when the first entry is a real URL and not the
            // placeholder.
            if (mSelectVideoList.size() > 0) {
                if (!mSelectVideoList.get(0).equals(mPhotoAdd)) {
                    object.put("videoUrl", mSelectVideoList.get(0).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        load.show();
        RequestBody body = RequestBody.create(JSON, object.toString());

        Request request = new Request.Builder()
                .url("https://api.app.example/forum/forum-buy/addForumBuy")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(PublishPurchaseActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "发布失败";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject object = new JSONObject(str);
                    // msg is stored before posting, so handler codes 2 and 4 can read it on the UI
                    // thread. A non-2xx HTTP status or a bad reply posts code 2.
                    if (response.isSuccessful()) {
                        msg = object.getString("msg").toString();
                        if (object.getString("code").equals("200")) {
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
     * Multipart upload of one photo. On code 200 the returned URL replaces slot i, or is appended
     * for the passed-in image. A non-200 code posts 6 directly. A failed request or a response that
     * does not parse calls onFailed.
     */
    private void uploadImg(String path, int i, UploadCallBack uploadCallBack) {
        File file = new File(path); //filePath 文件路径
        System.out.println("--------------file--------------" + file);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("source", "android")
                .build();
        //RequestBody中的回调，显示文件上传的进度
        CountingRequestBody countingRequestBody = new CountingRequestBody(multipartBody,
                (bytesWritten, contentLength) -> {
                    // Whole percent from bytes sent. Example: 512 of 2048 bytes gives 25. Callers
                    // ignore values above 100.
                    long progress = 100 * bytesWritten / contentLength;
                    uploadCallBack.onUploading(progress);
                }
        );

        Request request = new Request.Builder()
                .url("https://api.app.example/forum/eduoss/fileoss/uploadForumOssFile")
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(PublishPurchaseActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                uploadCallBack.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    // Stored before the code check, so handler messages that show msg display the
                    // server's text.
                    msg = object.getString("msg").toString();
                    if (object.getString("code").equals("200")) {
                        String uploadUrl = object.getString("data").toString();
                        // The placeholder is removed before set, so index i refers to a list
                        // without it. Example: [u1, u2, add, p1, p2] becomes [u1, u2, p1, p2], and
                        // set(2, url) replaces p1 whichever upload finishes first.
                        if (mSelectList.contains(mPhotoAdd)) {
                            mSelectList.remove(mPhotoAdd);
                        }
                        // A non-empty imgUrl means this upload is the image passed in the intent.
                        // Its URL is appended, and imgUrl is cleared so later uploads take the set
                        // branch.
                        if (imgUrl != null) {
                            if (!imgUrl.equals("")) {
                                mSelectList.add(uploadUrl);
                                imgUrl = "";
                            } else {
                                mSelectList.set(i, uploadUrl);
                            }
                        } else {
                            mSelectList.set(i, uploadUrl);
                        }

                        System.out.println("mlist===" + mSelectList);
                        // The placeholder is re-added after every success. Handler code 1 removes
                        // it again when the list reaches six entries.
                        mSelectList.add(mPhotoAdd);
                        uploadCallBack.onSuccess(true);
                    } else {
                        // A non-200 reply skips both callbacks and posts 6 directly, so the error
                        // toast appears and the loader closes.
                        handler.sendEmptyMessage(6);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadCallBack.onFailed(e);
                }
            }
        });
    }

    /**
     * Uploads the video to the same endpoint as photos. On code 200 the placeholder is replaced by
     * the returned URL before onSuccess. A non-200 code posts 7 to show the server's msg, and a
     * transport error or a reply that fails to parse calls onFailed.
     */
    private void uploadVideo(String path, UploadCallBack uploadCallBack) {
        File file = new File(path); //filePath
        System.out.println("--------------file--------------" + file);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("source", "android")
                .build();
        CountingRequestBody countingRequestBody = new CountingRequestBody(multipartBody,
                (bytesWritten, contentLength) -> {
                    long progress = 100 * bytesWritten / contentLength;
                    uploadCallBack.onUploading(progress);
                }
        );

        Request request = new Request.Builder()
                .url("https://api.app.example/forum/eduoss/fileoss/uploadForumOssFile")
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(PublishPurchaseActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                uploadCallBack.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    msg = object.getString("msg").toString();
                    if (object.getString("code").equals("200")) {
                        String uploadUrl = object.getString("data").toString();
                        if (mSelectVideoList.contains(mPhotoAdd)) {
                            mSelectVideoList.remove(mPhotoAdd);
                        }
                        mSelectVideoList.add(uploadUrl);
                        System.out.println("mSelectVideoList===" + mSelectVideoList);
                        uploadCallBack.onSuccess(true);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadCallBack.onFailed(e);
                }
            }
        });
    }

    /**
     * Fetches up to 20 product types from page 1. A failed request is only logged, so no tags
     * appear. A successful reply with code 200 and a positive total stores the records and posts
     * 8, and a total of 0 posts 2.
     */
    public void getTypeList() {
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("page", 1);
            object.put("size", 20);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        System.out.println("请求参数============" + object);
        RequestBody body = RequestBody.create(type, object.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        new HTTPSUtils(PublishPurchaseActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("商品类型列表====" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // The records are copied into sortArray before message 8 is posted, so
                            // the handler reads a complete array.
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

}
