/*
 * Shows one forum post with its paged list of top-level comments, and lets a signed-in user
 * comment, reply, share the post, or delete it when they wrote it. Each network call runs
 * asynchronously through OkHttp, copies what it parsed into fields, and then posts a numbered
 * message to the single handler, which updates the views on the UI thread. Fields are therefore
 * written before their message is sent and read only inside the matching case. Posting a top-level
 * comment is a chain: the dialog callback first fetches the caller's IP location, message 7 then
 * publishes, and message 5 reloads page 1. Scrolling to the bottom schedules ScrollLoadTask, which
 * fetches the next page; messages 4 and 11 re-arm that trigger.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.MyApplication;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.MaterialCommentListAdapter;
import hdu.com.rmsearch.adapter.PostDetailPhotoListAdapter3;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.CommentDialog;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SharePopupWindow;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.URLUtils;
import hdu.com.rmsearch.view.CircleImageView;
import hdu.com.rmsearch.view.GridDividerItem2;
import hdu.com.rmsearch.view.LoadMoreWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialPostListDetail extends BaseActivity {

    private String TAG = "----------MaterialPostListDetail----------";
    private TextView tv_content;
    private String content = "";
    private RecyclerView mRecyclerView;
    private String postId;
    /**
     * Current comment page, counted from 1. Every full reload resets it to 1, ScrollLoadTask
     * advances it, and message 11 steps it back when a later page fails.
     */
    int page = 1;
    LoadMoreWrapper mLoadMoreWrapper;
    private Button btn_comment;
    private String userId;
    private String token;
    /**
     * Number of top-level comments the server reports for the whole post. The scroll listener
     * compares it with dataList.size() to decide whether another page exists.
     */
    private int total = 0;
    private MaterialCommentListAdapter adapter;
    /**
     * Toast text for messages 3, 5, 8 and 11. Network callbacks write it on their own thread just
     * before sending the message, and the handler reads it on the UI thread.
     */
    private String postUserId, msg;
    private LinearLayout ll_delete;
    private TextView tv_postHead;
    /**
     * postHead fills both of the first two text arguments of the share popup as well as the title
     * view.
     */
    private String postHead, userName;
    private TextView tv_userName, tv_date;
    private String date, userAvatarUrl;
    private CircleImageView head;
    private NestedScrollView nestedSV;
    /**
     * Post location as sent by the server. Message 1 shows only the part before the first '*'.
     */
    private String city;
    private LinearLayout ll_info;
    /**
     * sourceType "M" selects plain text plus a photo list; any other value renders the content as
     * HTML in the WebView.
     */
    private String sourceType, postType;
    private WebView webView;
    private LinearLayout ll_m;
    private RecyclerView photo_list;
    /**
     * Both lists get the same photo URLs in message 1 and are handed to photoAdapter. The first
     * entry of mPhotoList is also used as the share image.
     */
    private List<String> mPhotoList = new ArrayList<>();
    private List<String> mPhotoList2 = new ArrayList<>();
    private PostDetailPhotoListAdapter3 photoAdapter;
    private JSONArray photoArray;
    /**
     * One map per top-level comment, built in message 4. The adapter holds this same list, so each
     * clear or append here must be followed by a notify on mLoadMoreWrapper.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last text submitted in the comment dialog. It is kept across the location lookup until
     * message 7 publishes it.
     */
    private String inputText = "";
    /**
     * Set by getLocation on success, with location in the form province*city*districts. Both are
     * sent with the next top-level comment.
     */
    private String location, ip;
    /**
     * Records of the most recently fetched comment page, consumed by message 4.
     */
    private JSONArray jsonArray;
    /**
     * Static, so a single loading dialog is shared. Each run of main replaces it with one bound to
     * the new activity.
     */
    public static LoadingDialogUtil load;
    /**
     * Top-level comment id of the last reply sent through publishSecondComment; message 9 uses it
     * to refresh that comment's replies.
     */
    private String id2;
    /**
     * "1" when set by the comment dialog, otherwise the type passed to publishSecondComment. The
     * reply response uses it to choose between messages 5 and 9.
     */
    private String mType;
    private ImageView share;
    private SharePopupWindow popupWindow;
    /**
     * Static copy of the post author's id, overwritten by each successful detail load.
     */
    public static String mPostUserId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.post_detail;
    }

    @Override
    protected void main() {
        super.main();

        setTitle("识料杂谈");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The loading dialog stays up until message 1, 4 or an error case dismisses it.
        load = new LoadingDialogUtil(this);
        load.show();
        // Session values are read once here for the requests that use the fields. The click
        // handlers and publishSecondComment read the token again, so a login made later is seen
        // there.
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        // Every request on this page is keyed by this postId from the launching intent.
        postId = getIntent().getStringExtra("postId");
        btn_comment = (Button) findViewById(R.id.btn_comment);
        tv_content = (TextView) findViewById(R.id.tv_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        photo_list = findViewById(R.id.photo_list);
        tv_total = findViewById(R.id.tv_total);
        tv_postHead = findViewById(R.id.postHead);
        ll_delete = findViewById(R.id.ll_delete);
        tv_userName = findViewById(R.id.tv_userName);
        head = findViewById(R.id.head);
        tv_date = findViewById(R.id.tv_date);
        nestedSV = findViewById(R.id.nestedSV);
        ll_info = findViewById(R.id.ll_info);
        webView = findViewById(R.id.webView);
        ll_m = findViewById(R.id.ll_m);
        share = findViewById(R.id.share);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Both requests start before the adapters below exist. Their results reach views only
        // through handler messages, which the UI thread handles after this method has returned and
        // the adapters are set.
        initData();
        getCommentList(page);

        // The adapter keeps dataList itself, and LoadMoreWrapper wraps it to add the footer whose
        // state setLoadStateNotify changes. The list is attached to the wrapper, so notifications
        // go to the wrapper.
        adapter = new MaterialCommentListAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        photoAdapter = new PostDetailPhotoListAdapter3(this, mPhotoList, mPhotoList2);
        photo_list.setAdapter(photoAdapter);
        photo_list.setLayoutManager(new LinearLayoutManager(this));
        photo_list.addItemDecoration(new GridDividerItem2(30));


        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A full reload clears comments and photos before fetching again, because messages
                // 1 and 4 append to these lists rather than replacing them.
                page = 1;
                dataList.clear();
                mPhotoList.clear();
                mPhotoList2.clear();
                photoAdapter.notifyDataSetChanged();
                initData();
                getCommentList(page);
                // Footer state 2 is the same state ScrollLoadTask sets after requesting a page.
                mLoadMoreWrapper.setLoadStateNotify(2);
                // The spinner stops after a fixed 1000 ms, whether or not the two requests have
                // finished.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);

            }
        });

        // The bottom is reached when scrollY equals the child's height minus the viewport height.
        // For example, 3000 px of content in a 1200 px view reaches it at scrollY 1800. Only an
        // exact match counts, so a scroll that stops short of the end does not fire.
        nestedSV.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 判断滚动到底部
            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                //加载更多
                if (loadMore) {
                    // loadMore is cleared first so that repeated scroll events at the bottom do
                    // not queue several page requests. Message 4 or 11 sets it back to true.
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // Example with 20 comments per page and a total of 45: after page 1, 20 < 45
                    // fetches page 2; after page 2, 40 < 45 fetches page 3; after page 3, 45 is
                    // not less than 45, so the footer shows state 3.
                    if (dataList.size() < total) {
                        // The fetch is delayed by 1000 ms on a Timer thread. ScrollLoadTask
                        // switches back to the UI thread before it touches page.
                        Timer timer = new Timer();
                        ScrollLoadTask scrollLoadTask = new ScrollLoadTask(MaterialPostListDetail.this);
                        timer.schedule(scrollLoadTask, 1000);
                    } else {
                        // loadMore stays false here, so further bottom scrolls do nothing until a
                        // page-1 reload reaches message 4 and sets it true again.
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }

            }
        });

        // Deleting needs a session token. An empty token or the literal "null" starts login
        // instead of opening the confirm dialog.
        ll_delete.setOnClickListener(v -> {
            String token = MySharedPreferences.SpUtil.getInstance(MaterialPostListDetail.this).getData("token", "").toString();
            if (token.equals("") || token.equals("null") || token == null) {
                MyApplication.startLogin();
            } else {
                delete_dialog();
            }

        });

        share.setVisibility(View.VISIBLE);

        share.setOnClickListener(view -> {
            // This fixed icon is the fallback image when the post has no photos; otherwise the
            // first photo URL is shared.
            String mPhoto = "https://assets.forum-app.example/release/icon.png";
            if (mPhotoList.size() > 0) {
                mPhoto = mPhotoList.get(0);
            }

            // The share link is Constant.postInfoUrl followed by this JSON, URL-encoded, so the
            // link carries the type tag, the postId and openType "share".
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("type", "ShiLiaoZaTan");
                jsonObject2.put("postId", postId);
                jsonObject2.put("openType", "share");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            popupWindow = new SharePopupWindow(mContext, postHead, postHead, mPhoto, Constant.postInfoUrl + URLUtils.encodeURIComponent(jsonObject2.toString()));
            // A fresh inflate of the page layout serves only as the anchor view for showing the
            // popup at the bottom centre.
            View root = LayoutInflater.from(mContext).inflate(R.layout.post_detail, null);
            popupWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });


        // Commenting uses the same token check as deleting; a valid token opens the input dialog.
        btn_comment.setOnClickListener(v -> {
            String token = MySharedPreferences.SpUtil.getInstance(MaterialPostListDetail.this).getData("token", "").toString();
            if (token.equals("") || token.equals("null") || token == null) {
                MyApplication.startLogin();
            } else {
                showCommentDialog();
            }
        });

        // WebView settings are applied here, before any content is loaded. Content is loaded only
        // in message 1, which runs after this method returns.
        initWebView();
    }

    /**
     * 设置 WebView 配置：JavaScript 支持、缩放、自适应等
     */
    public void initWebView() {
        // 获取 WebView 设置对象
        WebSettings webSettings = webView.getSettings();
        // 设置是否启用 JavaScript（JS）
        webSettings.setJavaScriptEnabled(true);
        // 设置是否使用宽视口（用于适配页面宽度）
        webSettings.setUseWideViewPort(true);
        // 设置是否允许 WebView 加载本地文件（例如本地图片或网页）
        webSettings.setAllowFileAccess(true);
        // 设置是否启用缩放功能
        webSettings.setSupportZoom(true);
        // 设置是否启用概览模式（页面自动缩放适配屏幕）
        webSettings.setLoadWithOverviewMode(true);
        // 设置布局算法（用于处理页面排版）
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置缓存模式（不使用缓存）
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置 WebView 客户端（处理页面加载、错误等事件）
        webView.setWebViewClient(new WebViewClient());
    }


    /**
     * A top-level comment goes through a location lookup first. The dialog callback stores the
     * text and sets mType to "1", getLocation's success sends message 7, and message 7 calls
     * publishComment with the stored text.
     */
    private void showCommentDialog() {
        // 创建自定义评论对话框，并传入提示文本和提交评论时的回调
        CommentDialog commentDialog = new CommentDialog("善语结善缘，恶言伤人心~", inputText -> {
            // 保存用户输入的评论内容
            this.inputText = inputText;

            // 显示加载对话框
            load.show();

            // 设置类型参数（1 表示主评论）
            mType = "1";

            // 获取位置信息，并在成功后触发发布评论操作
            getLocation();
        });
        // 显示对话框，使用 Fragment 对话框方式，标签为 "comment"
        commentDialog.show(getSupportFragmentManager(), "comment");
    }

    /**
     * Confirmation dialog for deleting the post. Because it is not cancelable, only its two
     * buttons close it.
     */
    public void delete_dialog() {
        View view = LayoutInflater.from(MaterialPostListDetail.this).inflate(R.layout.dialog, null);
        TextView msg = view.findViewById(R.id.message);
        msg.setText("确定删除帖子？");
        AlertDialog dialog = new AlertDialog.Builder(MaterialPostListDetail.this).setView(view).setCancelable(false).create();

        // Confirm shows the loading dialog, starts deletePost and closes the dialog at once. The
        // result arrives later as message 8 (deleted, leave the page), 2 or 3.
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            load.show();
            deletePost();
            dialog.dismiss();
        });

        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());

        // The dialog window exists once create() has run, so the rounded background can be set
        // before show; gravity is set on the window after it is shown.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Fetches the post details for postId. On code 200 it copies the data fields into this
     * activity's fields and sends message 1. Code 273 sends message 2, which closes the page. Any
     * other code, an HTTP failure or a parse error sets msg and sends message 3.
     */
    public void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request build = new Request.Builder()
                .url("https://api.forum-app.example/forum/forum-chat/forumChatArticleDetails")
                .post(requestBody)
                .build();

        OkHttpClient httpClient = new HTTPSUtils(this).getInstance();
        //请求数据
        Call call = httpClient.newCall(build);
        //异步执行网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read and parsed before the status check. A non-2xx reply that is not
                // JSON falls into the JSONException branch; one that is JSON still gets the
                // generic failure text.
                final String str = response.body().string();
                System.out.println(TAG + "帖子详情=====" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        // Android's JSONObject.getString converts numbers to text, so the code
                        // matches "200" whether the server sends it as a number or a string.
                        if (jsonObject.getString("code").equals("200")) {
                            content = jsonObject.getJSONObject("data").getString("postContent");
                            postUserId = jsonObject.getJSONObject("data").getString("postUserId");
                            // The same author id is also stored in the static field so it outlives
                            // this instance.
                            mPostUserId = jsonObject.getJSONObject("data").getString("postUserId");
                            postHead = jsonObject.getJSONObject("data").getString("postHead");
                            userName = jsonObject.getJSONObject("data").getString("userName");
                            userAvatarUrl = jsonObject.getJSONObject("data").getString("userAvatarUrl");
                            sourceType = jsonObject.getJSONObject("data").getString("sourceType");
                            date = jsonObject.getJSONObject("data").getString("createDate");
                            city = jsonObject.getJSONObject("data").getString("postLocation");
                            // Every field here is read with getString or getJSONArray, so a single
                            // missing key throws and turns the whole response into message 3.
                            photoArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("mobjectImgList").toString());
                            handler.sendEmptyMessage(1);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Removes this post, sending the stored userId as postUserId together with the token and
     * postId. The token is also sent in a header, with "Bearer" joined directly to it. Code 200
     * sends message 8, 273 sends 2, and anything else sends 3.
     */
    public void deletePost() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request build = new Request.Builder()
                .url("https://api.forum-app.example/forum/forum-chat/removeForumChatArticle")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        OkHttpClient httpClient = new HTTPSUtils(mContext).getInstance();
        //请求数据
        Call call = httpClient.newCall(build);
        //异步执行网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(8);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Requests one page of top-level comments, 20 per page, with size sent as the string "20". On
     * code 200 it stores total; a positive total stores the records in jsonArray and sends message
     * 4 to append them, and zero sends message 6. Network, HTTP and parse failures send message
     * 11, which rolls page back. Server codes 273 and others use messages 2 and 3 instead.
     */
    public void getCommentList(int page) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("postId", postId);
            jsonObject.put("page", page);
            jsonObject.put("size", "20");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        System.out.println("一级评论请求参数============" + jsonObject);
        System.out.println("一级评论请求url============" + "https://api.forum-app.example/forum/forum-chat-fcomment/forumChatPostCommentList");
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request build = new Request.Builder()
                .url("https://api.forum-app.example/forum/forum-chat-fcomment/forumChatPostCommentList")
                .post(requestBody)
                .build();

        OkHttpClient httpClient = new HTTPSUtils(this).getInstance();
        //请求数据
        Call call = httpClient.newCall(build);
        //异步执行网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("评论列表====" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            total = jsonObject.getJSONObject("data").getInt("total");
                            // A positive total with an empty records array still goes to message
                            // 4, which then adds no rows.
                            if (total > 0) {
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(6);
                            }
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(11);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(11);
                }
            }
        });
    }


    /**
     * Asks the server for the caller's IP location. Unlike the other requests it does not check
     * the HTTP status; only the JSON code decides the outcome. Other codes send message 3 with the
     * server's msg, read with optString so it is empty if missing.
     */
    public void getLocation() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request build = new Request.Builder()
                .url("https://api.forum-app.example/ip/ip-address/getIpAddress")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        OkHttpClient httpClient = new HTTPSUtils(this).getInstance();
        //请求数据
        Call call = httpClient.newCall(build);
        //异步执行网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("TAG===========" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getString("code").equals("200")) {
                        ip = jsonObject.getJSONObject("data").getString("ip");
                        // The three parts are joined with '*'. For example, province A, city B and
                        // districts C give "A*B*C", which is the form message 1 later splits when
                        // showing a post's location.
                        location = jsonObject.getJSONObject("data").getString("province") + "*" + jsonObject.getJSONObject("data").getString("city") + "*" + jsonObject.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(7);
                    } else {
                        msg = jsonObject.optString("msg");
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Posts a top-level comment for this post. Code 200 sends message 5, which reloads the
     * comments from page 1 and shows the server's msg.
     */
    public void publishComment(String comment) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fcommentUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId", postId);
            jsonObject.put("fcommentConent", comment);
            // location and ip are whatever the most recent successful getLocation stored.
            jsonObject.put("fcommentLocation", location);
            jsonObject.put("sourceIp", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        System.out.println("评论请求url============" + "https://api.forum-app.example/forum/forum-chat-fcomment/addForumChatPostComment");
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request build = new Request.Builder()
                .url("https://api.forum-app.example/forum/forum-chat-fcomment/addForumChatPostComment")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        OkHttpClient httpClient = new HTTPSUtils(this).getInstance();
        //请求数据
        Call call = httpClient.newCall(build);
        //异步执行网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(5);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Deletes a top-level comment; the comment parameter is sent as fcommentId. Success reuses
     * message 5 to reload from page 1. A non-2xx status or an unparsable body sends no message, so
     * nothing on screen changes.
     */
    public void deleteComment(String comment) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fcommentUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId", postId);
            jsonObject.put("fcommentId", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request build = new Request.Builder()
                .url("https://api.forum-app.example/forum/forum-chat-fcomment/removeForumChatPostComment")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        OkHttpClient httpClient = new HTTPSUtils(mContext).getInstance();
        //请求数据
        Call call = httpClient.newCall(build);
        //异步执行网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a reply under fcommentId using the caller-supplied ip2 and location2 instead of the
     * fields set by getLocation. token and userId are read again from preferences into locals that
     * shadow the fields. id2 and mType are stored for the response: type "1" sends message 5, and
     * any other type sends message 9, which also refreshes the replies of id2.
     */
    public void publishSecondComment(String comment, String fcommentId, String ip2, String location2, String type) {
        // Unlike publishComment, whose caller shows the loading dialog, this method shows it
        // itself.
        load.show();
        id2 = fcommentId;
        mType = type;
        System.out.println("id====" + fcommentId);

        String token = MySharedPreferences.SpUtil.getInstance(MaterialPostListDetail.this).getData("token", "").toString();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(MaterialPostListDetail.this).getData("userId", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mcommentUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId", postId);
            jsonObject.put("connectFcommentId", fcommentId);
            jsonObject.put("mcommentConent", comment);
            jsonObject.put("mcommentLocation", location2);
            jsonObject.put("sourceIp", ip2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        System.out.println("url===" + "https://api.forum-app.example/forum/forum-chat-mcomment/addForumChatPostSecondaryComment");

        RequestBody requestBody = RequestBody.create(JSON, json);

        Request build = new Request.Builder()
                .url("https://api.forum-app.example/forum/forum-chat-mcomment/addForumChatPostSecondaryComment")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        OkHttpClient httpClient = new HTTPSUtils(this).getInstance();
        //请求数据
        Call call = httpClient.newCall(build);
        //异步执行网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // mType was set at the start of publishSecondComment; here it selects
                            // the follow-up message.
                            if (mType.equals("1")) {
                                handler.sendEmptyMessage(5);
                            } else {
                                handler.sendEmptyMessage(9);
                            }
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Empties the comment list and resets page to 1 without fetching again. The removed range uses
     * the size taken before clearing; for example, 40 rows give notifyItemRangeRemoved(0, 40).
     */
    public void clean() {
        page = 1;
        int size = this.dataList.size();
        dataList.clear();
        mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
    }

    /**
     * The first resume follows main, which has already loaded everything, so it only sets
     * resumedOnce. Each later resume with a non-empty token, such as returning from another
     * screen, clears photos, comments and cached arrays, then reloads the details and page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumedOnce) {
            String token = MySharedPreferences.SpUtil.getInstance(MaterialPostListDetail.this).getData("token", "").toString();
            if (!token.equals("") && !token.equals("null") && token != null) {
                mPhotoList.clear();
                mPhotoList2.clear();
                dataList.clear();
                photoAdapter.notifyDataSetChanged();
                mLoadMoreWrapper.notifyDataSetChanged();
                photoArray = new JSONArray();
                jsonArray = new JSONArray();
                page = 1;
                initData();
                getCommentList(page);
            }

        } else {
            resumedOnce = true;
        }
    }

    /**
     * Gate for scroll paging: cleared when a page request is scheduled and set again by messages 4
     * and 11.
     */
    private boolean loadMore = true;
    /**
     * False until the first onResume, so that resume does not repeat the loads main has already
     * started.
     */
    private boolean resumedOnce = false;
    /**
     * Created as an activity field, so it binds to the looper of the thread that builds the
     * activity, the UI thread. Every view change caused by a network callback goes through this
     * switch.
     */
    public Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {

                // Post details arrived. The delete control is shown only when the stored userId
                // equals the post author's id.
                case 1:
                    MySharedPreferences.SpUtil spUtil = MySharedPreferences.SpUtil.getInstance(MaterialPostListDetail.this);
                    String userId = (String) spUtil.getData("userId", "");
                    if (userId.equals(postUserId)) {
                        ll_delete.setVisibility(View.VISIBLE);
                    } else {
                        ll_delete.setVisibility(View.GONE);
                    }

                    tv_postHead.setText(postHead);

                    // An empty userName or the literal "null" shows the deleted-account label
                    // instead of a name.
                    if (userName.equals("") || userName.equals("null") || userName == null) {
                        tv_userName.setText("该用户已注销");
                    } else {
                        tv_userName.setText(userName);
                    }

                    // Only the part of city before the first '*' is appended after the date; for
                    // example, "A*B*C" appends " 来自A". An empty city, or one without '*', adds
                    // nothing.
                    String c = "";
                    if (!city.equals("") && city.contains("*")) {
                        String s = city.substring(0, city.indexOf("*"));
                        c = " 来自" + s;
                    }
                    tv_date.setText(date + c);
                    if (sourceType.equals("M")) {
                        tv_content.setText(content);
                        // The avatar is loaded only in this plain-text branch, with placeholder
                        // and error images.
                        Glide.with(MaterialPostListDetail.this).load(userAvatarUrl).placeholder(R.mipmap.loading_background).error(R.mipmap.load_fail).into(head);
                        if (photoArray.length() > 0) {
                            // Photos are appended to both lists, so every reload path must clear
                            // them first, as refresh and onResume do.
                            for (int i = 0; i < photoArray.length(); i++) {
                                try {
                                    mPhotoList.add(photoArray.get(i).toString());
                                    mPhotoList2.add(photoArray.get(i).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            photoAdapter.notifyDataSetChanged();
                            photo_list.setVisibility(View.VISIBLE);
                        } else {
                            photo_list.setVisibility(View.GONE);
                        }
                        ll_m.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else {
                        // Wraps the post HTML in a style block with 2% side padding, 50px text,
                        // centred images at 80% width, iframes 90% wide and 600px high, and a 2em
                        // indent on paragraphs. content is overwritten with the wrapped text;
                        // initData assigns it fresh from each response before the next message 1,
                        // so it is never wrapped twice.
                        content = "<div><head><style>" +
                                "body{" +
                                "padding:0 2%;" +
                                "}" +
                                //设置文本大小
                                "*{" +
                                "font-size:50px;" +
                                "}img{" +
                                //设置最大宽度属性
                                " width:80%;" +
                                //设置居中展示属性
                                "text-align:center;" +
                                //文件块显示，居中
                                "margin:0 10% 5%;" +
                                "display: block;" +
                                "}" +
                                //设置视频大小
                                "iframe{" +
                                "width:90%;" +
                                "height:600px;" +
                                "text-align:center;" +
                                "margin:5%;" +
                                "}" +
                                "p{" +
                                "text-indent: 2em;" +
                                "}" +
                                "</style></head>" + content;
                        String bd = content;


                        System.out.println("cont=====" + bd);
                        // With a null base URL, relative paths inside the HTML have no site to
                        // resolve against.
                        webView.loadDataWithBaseURL(null, bd, "text/html", "utf-8", null);
                        ll_m.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                    load.dismiss();
                    break;
                // Server code 273 from any request: toast, then close this activity.
                case 2:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MaterialPostListDetail.this, "帖子不存在！");
                    finish();
                    break;
                // Generic failure: only the toast appears; the list and the paging state are left
                // as they were.
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MaterialPostListDetail.this, msg);
                    break;
                // Appends the fetched page to dataList instead of replacing it, so anything that
                // reloads page 1 clears dataList first. A record missing fcommentId or postId
                // stops filling its map at that key, but the partly filled map is still added.
                case 4:
                    tv_total.setText("最新评论");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("fcommentId", jsonArray.getJSONObject(i).getString("fcommentId"));
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            map.put("fcommentUserId", jsonArray.getJSONObject(i).optString("fcommentUserId"));
                            map.put("fcommentUsername", jsonArray.getJSONObject(i).optString("fcommentUsername"));
                            map.put("fcommentConent", jsonArray.getJSONObject(i).optString("fcommentConent"));
                            map.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            map.put("fcomments", jsonArray.getJSONObject(i).optString("fcomments"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).optString("userAvatarUrl"));
                            map.put("fcommentLocation", jsonArray.getJSONObject(i).optString("fcommentLocation"));
                            map.put("fcommentType", jsonArray.getJSONObject(i).optString("fcommentType"));
                            // Each row also carries the post author's id.
                            map.put("postUserId", postUserId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // The page has been shown, so the next bottom scroll may request another one.
                    loadMore = true;
                    load.dismiss();
                    break;

                // A top-level comment was published or deleted, or a type "1" reply was sent:
                // reload from page 1, show the server's msg, and make sure the comment button is
                // visible.
                case 5:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    ToastUtils.showShortToastCenter(MaterialPostListDetail.this, msg);
                    getCommentList(page);
                    btn_comment.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;

                // The server reported no comments, so the empty label replaces the list.
                case 6:
                    tv_total.setText("暂无评论");
                    mRecyclerView.setVisibility(View.GONE);
                    break;

                // Location is ready, so the top-level comment stored from the dialog is now
                // published.
                case 7:
                    publishComment(inputText);
                    break;
                // The post is gone: after the toast, a broadcast with action "ref" is sent, then
                // the page closes.
                case 8:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(MaterialPostListDetail.this, msg);
                    Intent intent = new Intent("ref");
                    sendBroadcast(intent);
                    finish();

                    break;

                // A reply with a type other than "1" succeeded: reload the top-level list, then
                // call the adapter's static getSecondaryCommentList with postId, id2 and 1.
                case 9:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getCommentList(page);
                    MaterialCommentListAdapter.getSecondaryCommentList(postId, id2, 1);
                    load.dismiss();
                    break;
                // Reloads the comments from page 1 with no toast and no change to the loading
                // dialog.
                case 10:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getCommentList(page);
                    break;
                case 11:
                    // A failed comment page is asked for again on the next scroll.
                    if (page > 1) page--;
                    // With page rolled back and loadMore true, the next bottom scroll schedules
                    // the same page again; for example, a failed page 3 leaves page at 2, and the
                    // retry asks for page 3.
                    loadMore = true;
                    ToastUtils.showShortToastCenter(MaterialPostListDetail.this, msg);
                    break;
            }
        }
    };

    /**
     * Header above the comment list; messages 4 and 6 set its text.
     */
    private TextView tv_total;

}
