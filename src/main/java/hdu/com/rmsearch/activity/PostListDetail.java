/*
 * An Android screen that shows one forum post with its top-level comments, and lets the user
 * comment, reply, delete the post and share it. main reads postId from the launching intent,
 * builds the views and starts the post and comment requests. Every OkHttp callback only writes
 * results into fields such as msg, photoArray, jsonArray, total, ip and location, then posts a
 * code to handler, which updates the views on the main thread. Commenting runs in three steps:
 * dialog, then getLocation, then publishComment. Comment paging is driven by page, total and the
 * loadMore gate, and onResume reloads everything on each return after the first.
 */
package hdu.com.rmsearch.activity;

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

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.MyApplication;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.IndustryTrendsCommentListAdapter;
import hdu.com.rmsearch.adapter.PostDetailPhotoListAdapter;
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
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from getLayoutId, and all setup runs in main, both overriding hooks of
 * BaseActivity.
 */
public class PostListDetail extends BaseActivity {
    private String TAG = "----------PostListDetail----------";
    private WebView webView;
    /**
     * initData's code-200 branch fills these fields, and handler case 1 reads them. For non-"M"
     * posts case 1 wraps content in HTML in place, but each initData overwrites it again from the
     * server, so the style block is never prepended twice.
     */
    private String mediumId, postId, postUserId, postHead, userName, userAvatarUrl, sourceType, date, city, content = "";
    private String ip, location;
    private Button btn_comment;
    private TextView tv_content, tv_total, tv_postHead, tv_userName, tv_date;
    private NestedScrollView nestedSV;
    private LinearLayout ll_delete, ll_info, ll_m;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CircleImageView head;
    private RecyclerView mRecyclerView, photo_list;
    private IndustryTrendsCommentListAdapter adapter;
    private PostDetailPhotoListAdapter ad;
    LoadMoreWrapper mLoadMoreWrapper;

    /**
     * page is the 1-based comment page last asked for. total is the server's count of all
     * top-level comments, compared with dataList.size() to decide whether another page exists. For
     * example, with total 45, pages 1 and 2 give 40 rows, so page 3 is requested. After it arrives
     * 45 is not below 45, so no further page is fetched.
     */
    int page = 1;
    private int total = 0;

    private ImageView share;

    /**
     * Filled from the "mediumId" intent extra. Case 1 shows the delete entry only when it is
     * non-empty and equals the mediumId of the loaded post.
     */
    private String targetMediumId;
    /**
     * Selects the success code in publishSecondComment: "1" posts code 5 and anything else posts
     * 9. showCommentDialog and deleteComment set it to "1".
     */
    private String mType;
    /**
     * The top-level comment id of the last reply sent. Case 9 uses it to reload that comment's
     * replies.
     */
    private String id2;
    private SharePopupWindow popupWindow;
    /**
     * The last server or error message. It is written on OkHttp threads before a code is sent,
     * then shown by the handler as a toast.
     */
    private String msg;
    /**
     * Results handed from callbacks to the handler. Case 1 reads photoArray, and case 4 reads
     * jsonArray.
     */
    private JSONArray photoArray, jsonArray;
    /**
     * Both lists always receive the same URLs in the same order, and both go to the photo adapter.
     * Each reload clears them before case 1 appends again.
     */
    private List<String> mPhotoList = new ArrayList<>();
    private List<String> mPhotoList2 = new ArrayList<>();
    /**
     * One map per top-level comment, using the JSON key names plus postUserId. The same list
     * instance is given to the comment adapter, so clearing or filling it here changes what the
     * adapter shows.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Holds the typed comment while getLocation runs, because the text is only sent from case 7
     * after the location arrives.
     */
    private String inputText = "";
    /**
     * Static copy of the post author's id, set on each successful initData.
     */
    public static String mPostUserId = "";
    /**
     * Gate for the bottom-of-scroll trigger. It is set false when a page is requested so repeated
     * scroll events cannot ask twice.
     */
    private boolean loadMore = true;
    /**
     * Stays false until the first onResume. That resume comes right after main has already started
     * loading, so it does not reload a second time.
     */
    private boolean is = false;
    /**
     * Static loading dialog, replaced by a new instance in every main and dismissed by most
     * handler codes.
     */
    public static LoadingDialogUtil load;
    /**
     * Network callbacks run on OkHttp worker threads, so they only store results in fields and
     * post a code here; every view change happens on the main thread. Codes: 1 post loaded, 2 post
     * missing (server code 273), 3 other error shown via msg, 4 comment page arrived, 5
     * comment added or removed, 6 no comments, 7 location ready, 8 post deleted, 9 reply added,
     * 11 comment page failed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    MySharedPreferences.SpUtil spUtil = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
                    String mUserId = (String) spUtil.getData("userId", "");
                    // Only the matching medium sees the delete entry. Every other viewer has it
                    // hidden.
                    if (!targetMediumId.equals("") && targetMediumId.equals(mediumId)) {
                        ll_delete.setVisibility(View.VISIBLE);
                    } else {
                        ll_delete.setVisibility(View.GONE);
                    }
                    tv_postHead.setText(postHead);
                    // An empty or literal "null" mediumId means the author account no longer
                    // exists, so the deregistered-user label replaces the name.
                    if (!mediumId.equals("") && !mediumId.equals("null") && mediumId != null) {
                        tv_userName.setText(userName);
                    } else {
                        tv_userName.setText("该用户已注销");
                    }
                    // postLocation is split at the first '*', keeping only the first segment, so
                    // "A*B*C" shows as " 来自A". An empty location, or one without '*', adds
                    // nothing.
                    String mCity = city.equals("") || !city.contains("*") ? "" : " 来自" + city.substring(0, city.indexOf("*"));
                    tv_date.setText(date + mCity);
                    // Posts of type "M" show plain text, the avatar and a photo list. Every other
                    // type is rendered as HTML in the WebView, and the text block is hidden.
                    if (sourceType.equals("M")) {
                        tv_content.setText(content);
                        Glide.with(PostListDetail.this).load(userAvatarUrl).placeholder(R.mipmap.loading_background).error(R.mipmap.load_fail).into(head);
                        // Photos are appended, not replaced. Callers that reload clear both lists
                        // first so entries do not double.
                        if (photoArray.length() > 0) {
                            for (int i = 0; i < photoArray.length(); i++) {
                                try {
                                    mPhotoList.add(photoArray.get(i).toString());
                                    mPhotoList2.add(photoArray.get(i).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ad.notifyDataSetChanged();
                            photo_list.setVisibility(View.VISIBLE);
                        } else {
                            photo_list.setVisibility(View.GONE);
                        }
                        ll_m.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else {
                        // A style block is prepended so the server HTML fits the screen: 50px
                        // text, images at 80% width and centred, iframes 600px tall, and
                        // paragraphs indented 2em.
                        content = "<div>" +
                                "<head><style>" +
                                "body{padding:0 2%;}" +
                                "*{font-size:50px;}" +
                                "img{ width:80%;text-align:center;margin:0 10% 5%;display: block;}" +
                                "iframe{width:90%;height:600px;text-align:center;margin:5%;}" +
                                "p{text-indent: 2em;}" +
                                "</style></head>" + content;
                        System.out.println("cont=====" + content);
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        ll_m.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                    // The post load shown in main ends here. Comment-page codes also dismiss the
                    // same dialog, whichever arrives first.
                    load.dismiss();
                    break;
                case 2:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(PostListDetail.this, "帖子不存在！");
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(PostListDetail.this, msg);
                    break;
                case 4://获取一级评论成功
                    tv_total.setText("最新评论");
                    // Each record becomes one row appended after earlier pages. optString yields
                    // "" for a missing key, but getString on fcommentId or postId throws. The map
                    // is then still added, holding only the keys put before the failure.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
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
                            // The post author's id is copied into each row so the adapter can
                            // compare it with the commenter.
                            map.put("postUserId", postUserId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Re-arms the bottom-of-scroll trigger, which set loadMore to false before
                    // asking for the next page. A successful non-empty page or a failed one (code
                    // 11) turns it back on.
                    loadMore = true;
                    load.dismiss();
                    break;
                // Sent after a top-level comment is added or removed, or after a reply sent with
                // type "1". The list is emptied and refetched from page 1 so the new state shows
                // in server order.
                case 5:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    ToastUtils.showShortToastCenter(PostListDetail.this, msg);
                    getCommentList(page);
                    btn_comment.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                case 6:
                    tv_total.setText("暂无评论");
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                // getLocation has just filled ip and location, so the text held in inputText can
                // now be published with them.
                case 7:
                    publishComment(inputText);
                    break;
                // The post was deleted. Result code 3 tells the opening screen, and this screen
                // closes.
                case 8:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(PostListDetail.this, msg);
                    setResult(3);
                    finish();
                    break;
                // A reply sent with a type other than "1" succeeded. Top-level comments reload
                // from page 1, and the adapter's static method reloads page 1 of the replies under
                // id2.
                case 9:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getCommentList(page);
                    IndustryTrendsCommentListAdapter.getSecondaryCommentList(postId, id2, 1);
                    load.dismiss();
                    break;
                // Same reset and reload as case 5, without a toast or a dialog dismiss.
                case 10:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getCommentList(page);
                    break;
                case 11:
                    // A failed comment page is asked for again on the next scroll.
                    if (page > 1) page--;
                    loadMore = true;
                    ToastUtils.showShortToastCenter(PostListDetail.this, msg);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.post_detail2;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("行业动态");
        SetTitleBarUtils.setTransparentStatusBar(PostListDetail.this);
        // The loading dialog is shown before any request starts. Handler codes 1, 2, 3, 4, 5, 8
        // and 9 dismiss it.
        load = new LoadingDialogUtil(PostListDetail.this);
        load.show();

        Intent intent = getIntent();
        // Every request on this screen sends this postId.
        postId = intent.getStringExtra("postId");
        targetMediumId = intent.getStringExtra("mediumId");

        btn_comment = findViewById(R.id.btn_comment);
        tv_content = findViewById(R.id.tv_content);
        mRecyclerView = findViewById(R.id.recycler_view);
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
        // The WebView is configured before any content can be loaded into it by case 1.
        initWebView();
        ll_m = findViewById(R.id.ll_m);
        share = findViewById(R.id.share);
        share.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // The requests start before the adapters exist. This works because their results reach the
        // views only through handler messages, which run on the main thread after main returns.
        initData();
        getCommentList(page);
        // The load-more wrapper decorates the comment adapter. Notify calls go through the wrapper
        // so its footer row stays in step with dataList.
        adapter = new IndustryTrendsCommentListAdapter(PostListDetail.this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        //使用LinearLayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // Shares mPhotoList and mPhotoList2 with case 1, which fills them before calling
        // notifyDataSetChanged.
        ad = new PostDetailPhotoListAdapter(this, mPhotoList, mPhotoList2);
        //使用垂直线性的布局管理
        photo_list.setLayoutManager(new LinearLayoutManager(this));
        photo_list.setAdapter(ad);
        photo_list.addItemDecoration(new GridDividerItem2(30));

        //设置刷新进度条的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        //下拉刷新的逻辑处理
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging and clears the photo lists, so the reloaded post
                // in case 1 does not append its photos twice. Both the post and comment page 1 are
                // refetched.
                page = 1;
                dataList.clear();
                mPhotoList.clear();
                mPhotoList2.clear();
                ad.notifyDataSetChanged();
                //重新加载数据
                initData();
                getCommentList(1);

                // LoadMoreWrapper states are set as 1 when a page is requested, 2 after a fetch is
                // issued, and 3 when dataList already holds total rows.
                mLoadMoreWrapper.setLoadStateNotify(2);
                //延时1秒后结束刷新动画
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
        //加载更多监听事件
        nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 判断已经到底部
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // 警告,上拉刷新适配器刷新的时候这个onScrollListener会继续监听
                    // 所以要等刷新执行完毕,才可以进行数据的更改
                    if (dataList.size() < total) {
                        // The Timer waits one second on its own thread, then cancels itself after
                        // its single task. The page bump and fetch are moved to the main thread so
                        // page and the adapter are only changed there.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(() -> {
                                    page++;
                                    System.out.println("pahe====" + page);
                                    getCommentList(page);
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });
        //点击事件
        ll_delete.setOnClickListener(v -> {
            delete_dialog();
        });
        // Opens the author's medium profile using the mediumId of the loaded post.
        ll_info.setOnClickListener(v -> {
            Intent intent1 = new Intent(PostListDetail.this, TargetMediaInfoActivity.class);
            intent1.putExtra("tarGetMediumId", mediumId);
            startActivity(intent1);
        });
        btn_comment.setOnClickListener(v -> {
            MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
            String token = sp.getData("token", "").toString();
            // A missing, empty or literal "null" token sends the user to login instead of opening
            // the comment dialog.
            if (token.equals("") || token.equals("null") || token == null) {
                MyApplication.startLogin();
            } else {
                showCommentDialog();
            }
        });
        //        分享
        share.setOnClickListener(v -> {
            String img;
            // The share image is the first post photo, or a fixed app icon when the post has none.
            if (mPhotoList.size() > 0) {
                img = mPhotoList.get(0);
            } else {
                img = "https://static.app.example/release/icon.png";
            }
            // The share link is Constant.postInfoUrl followed by this JSON, URI-encoded. The title
            // and the description are both postHead.
            JSONObject json = new JSONObject();
            try {
                json.put("openType", "share");
                json.put("type", "IndustryTrends");
                json.put("postId", postId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            popupWindow = new SharePopupWindow(mContext, postHead, postHead, img, Constant.postInfoUrl + URLUtils.encodeURIComponent(json.toString()));
            //设置Popupwindow 显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.post_detail2, null);
            // The popup is anchored at the bottom centre of the screen.
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });
    }



    /**
     * Enables JavaScript, file access and zoom, and turns off the cache for the post HTML. Setting
     * a plain WebViewClient keeps link navigation inside this WebView instead of handing it to
     * another app.
     */
    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true); // 将图片调整到适合 webView 的大小

        // 缩放操作
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true); // 支持缩放

        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不加载缓存内容

        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Confirming the dialog stores the text, shows the loader and marks the comment as top-level.
     * It then asks for the location, and the comment itself is sent from handler case 7.
     */
    private void showCommentDialog() {
        new CommentDialog("善语结善缘，恶言伤人心~", (inputText) -> {
            this.inputText = inputText;
            load.show();
            mType = "1";
            getLocation();
        }).show(getSupportFragmentManager(), "comment");
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only its two buttons close it.
     * Confirm shows the loader and sends deletePost, whose result comes back as code 8, 2 or 3.
     */
    public void delete_dialog() {
        View v = LayoutInflater.from(PostListDetail.this).inflate(R.layout.dialog, null);
        TextView message = v.findViewById(R.id.message);
        message.setText("确定删除帖子？");
        AlertDialog mDialog = new AlertDialog.Builder(PostListDetail.this).setView(v).setCancelable(false).create();
        v.findViewById(R.id.confirm).setOnClickListener(v2 -> {
            load.show();
            deletePost();
            mDialog.dismiss();
        });
        v.findViewById(R.id.cancel).setOnClickListener(v2 -> {
            mDialog.dismiss();
        });
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        mDialog.show();
        mDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Loads the post by postId. Server code 200 fills the post fields and posts code 1, code 273
     * posts 2, and any other code posts 3, as do a non-2xx HTTP status, a malformed response or
     * a network failure.
     */
    public void initData() {
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(type, json.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/forum/forum-news/forumNewsArticleDetails")
                .post(body)
                .build();

        // Each request builds a client through HTTPSUtils and runs asynchronously, so callbacks
        // run on OkHttp threads and talk to the views only through handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here into str before any status
                // check.
                String str = response.body().string();
                System.out.println(TAG + "帖子详情=====" + str);
                try {
                    // The body is parsed before the status is checked, so a non-2xx reply whose
                    // body is not JSON lands in the catch with the generic network message.
                    JSONObject json = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) {
                            // Any missing data key throws and posts code 3. Fields assigned before
                            // the missing key keep their new values.
                            content = json.getJSONObject("data").getString("postContent");
                            postUserId = json.getJSONObject("data").getString("postUserId");
                            mPostUserId = json.getJSONObject("data").getString("postUserId");
                            mediumId = json.getJSONObject("data").getString("mediumId");
                            postHead = json.getJSONObject("data").getString("postHead");
                            userName = json.getJSONObject("data").getString("userName");
                            userAvatarUrl = json.getJSONObject("data").getString("userAvatarUrl");
                            sourceType = json.getJSONObject("data").getString("sourceType");
                            date = json.getJSONObject("data").getString("createDate");
                            city = json.getJSONObject("data").getString("postLocation");
                            // new JSONArray(String) builds a separate array for the handler from
                            // the serialized list of photo URLs.
                            photoArray = new JSONArray(json.getJSONObject("data").getJSONArray("mobjectImgList").toString());
                            handler.sendEmptyMessage(1);
                        } else if (json.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = json.optString("msg");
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
     * Fetches the caller's IP and region for a new top-level comment. The token goes both in the
     * body and in a header that prefixes it with "Bearer" directly, so a token abc is sent as
     * Bearerabc.
     */
    public void getLocation() {
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
        String token = sp.getData("token", "").toString();
        String mUserId = (String) sp.getData("userId", "");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", mUserId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(type, json.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(PostListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("TAG===========ip======" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (json.getString("code").equals("200")) {
                        ip = json.getJSONObject("data").getString("ip");
                        // Any of the four data keys missing throws JSONException, and then code 3
                        // is sent instead of 7.
                        location = json.getJSONObject("data").getString("province") + "*" + json.getJSONObject("data").getString("city") + "*" + json.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(7);
                    } else {
                        msg = json.optString("msg");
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
     * Sends the logged-in user's id as postUserId together with the token and postId. A server
     * code of 200 posts 8 (deleted), 273 posts 2, and other codes post 3.
     */
    public void deletePost() {
        MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
        String token = sp.getData("token", "").toString();
        String mUserId = (String) sp.getData("userId", "");
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId", mUserId);
            json.put("token", token);
            json.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(type, json.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/forum/forum-news/removeForumNews")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (json.getString("code").equals("200")) {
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
     * Requests one page of 20 top-level comments. A positive total posts code 4 with the records,
     * zero posts 6, 273 posts 2, and any other code posts 3. A network failure, a non-2xx status or
     * a malformed response posts 11. total is refreshed with each page.
     */
    public void getCommentList(int page) {
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postId", postId);
            json.put("page", page);
            // size is sent as the string "20", and the dataList.size() < total check in the scroll
            // listener assumes pages of that length.
            json.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("一级评论请求参数============" + json);
        String url = "https://api.app.example/forum/forum-news-fcomment/forumNewsPostCommentList";
        System.out.println("一级评论请求url============" + url);
        RequestBody body = RequestBody.create(type, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        new HTTPSUtils(PostListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("评论列表====" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) {
                            // total is overwritten by every successful page, so a count that
                            // changes on the server is picked up on the next fetch.
                            total = json.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // Case 4 appends these records to dataList, so page n lands after
                                // pages 1 to n-1.
                                jsonArray = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(6);
                            }
                        } else if (json.getString("code").equals("273")) {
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
     * The content parameter shadows the post content field. location and ip must already be set by
     * getLocation, which is why this runs only from case 7. Success posts code 5, which toasts and
     * reloads page 1.
     */
    public void publishComment(String content) {
        MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
        String token = sp.getData("token", "").toString();
        String mUserId = (String) sp.getData("userId", "");
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("fcommentUserId", mUserId);
            json.put("token", token);
            json.put("postId", postId);
            json.put("fcommentConent", content);
            json.put("fcommentLocation", location);
            json.put("sourceIp", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/forum/forum-news-fcomment/addForumNewsPostComment";
        System.out.println("评论请求url============" + url);
        RequestBody body = RequestBody.create(type, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(PostListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) {
                            handler.sendEmptyMessage(5);
                        } else if (json.getString("code").equals("273")) {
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
     * Removes one top-level comment by id for the logged-in user. Server code 200 posts 5, which
     * reloads the list from page 1, and 273 posts 2.
     */
    public void deleteComment(String commentId) {
        mType = "1";
        MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
        String token = sp.getData("token", "").toString();
        String mUserId = (String) sp.getData("userId", "");
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("fcommentUserId", mUserId);
            json.put("token", token);
            json.put("postId", postId);
            json.put("fcommentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(type, json.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/forum/forum-news-fcomment/removeForumNewsPostComment")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (json.getString("code").equals("200")) {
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
     * The caller supplies the IP and location. id2 and mType are kept in fields because the
     * callback and handler case 9 read them later, so a second call before the first answers
     * replaces both. Type "1" leads to code 5, and any other type to code 9.
     */
    public void publishSecondComment(String content, String id, String ip, String location, String type) {
        load.show();
        id2 = id;
        mType = type;

        System.out.println("id====" + id2);
        MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
        String token = sp.getData("token", "").toString();
        String mUserId = (String) sp.getData("userId", "");
        MediaType type2 = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("mcommentUserId", mUserId);
            json.put("token", token);
            json.put("postId", postId);
            json.put("connectFcommentId", id2);
            json.put("mcommentConent", content);
            json.put("mcommentLocation", location);
            json.put("sourceIp", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/forum/forum-news-mcomment/addForumNewsPostSecondaryComment";
        System.out.println("url===" + url);
        RequestBody body = RequestBody.create(type2, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(PostListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) {
                            if (mType.equals("1")) {
                                handler.sendEmptyMessage(5);
                            } else {
                                handler.sendEmptyMessage(9);
                            }
                        } else if (json.getString("code").equals("273")) {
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
     * The row count is taken before clear, because afterwards it would be 0, and
     * notifyItemRangeRemoved needs the old range. For example, 40 rows notify removal of positions
     * 0 to 39.
     */
    public void clean() {
        page = 1;
        int size = dataList.size();
        dataList.clear();
        mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
    }

    /**
     * The first resume only arms is. Each later resume, such as returning from login or the medium
     * profile, reloads the post and page 1 of comments, but only when a token is stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (is) {
            MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(PostListDetail.this);
            String token = sp.getData("token", "").toString();
            if (!token.equals("") && !token.equals("null") && token != null) {
                // The photo lists and rows are cleared, and both arrays are emptied, before
                // reloading, so case 1 and case 4 start from nothing instead of appending to old
                // data.
                mPhotoList.clear();
                mPhotoList2.clear();
                dataList.clear();
                ad.notifyDataSetChanged();
                mLoadMoreWrapper.notifyDataSetChanged();
                photoArray = new JSONArray();
                jsonArray = new JSONArray();
                page = 1;
                initData();
                getCommentList(page);
            }
        } else {
            is = true;
        }
    }
}
