/*
 * Shows one product post with its images or HTML body and a paged list of first-level comments,
 * and lets a signed-in user comment, reply, share and delete their own post. Each network call is
 * an asynchronous OkHttp request whose callback stores results in fields such as content,
 * photoArray, jsonArray, total and msg, then sends a numbered message to handler. The handler is
 * created on the main thread and copies those fields into the views, so a callback must set its
 * fields before it sends its message. Posting a top-level comment is a chain: the dialog stores
 * inputText, getLocation fills ip and location and sends 7, and case 7 calls publishComment.
 * Comment paging depends on page, total and loadMore staying in step across the scroll listener,
 * getCommentList and handler cases 4, 5, 9, 10 and 11.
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
import hdu.com.rmsearch.adapter.PostDetailPhotoListAdapter2;
import hdu.com.rmsearch.adapter.ProductTalkCommentListAdapter;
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
 * @Description:产品交流
 */
public class ProductTalkListDetail extends BaseActivity {
    /**
     * Used as a prefix when the post-detail response is logged.
     */
    private String TAG = "----------ProductTalkListDetail----------";
    private Button btn_comment;
    private TextView tv_content;
    /**
     * Holds the post body as returned by the server. For HTML posts, case 1 replaces it with a
     * style block followed by the original body.
     */
    private String content = "";
    private RecyclerView mRecyclerView, photo_list;
    /**
     * Next comment page to request, starting at 1. The scroll listener increments it, case 11
     * steps it back after a failed page, and every full reload resets it to 1.
     */
    int page = 1;
    /**
     * Total comment count reported by the last comment-list response. The scroll listener compares
     * it with dataList.size() to decide whether more pages exist.
     */
    private int total = 0;
    /**
     * Both photo lists are filled with the same image URLs in case 1 and cleared together on
     * refresh and resume. The first entry also serves as the share image.
     */
    private List<String> mPhotoList = new ArrayList<>();
    private List<String> mPhotoList2 = new ArrayList<>();
    private TextView tv_total, tv_postHead, tv_userName, tv_date;
    private LinearLayout ll_delete;
    private CircleImageView head;
    private ProductTalkCommentListAdapter adapter;
    /**
     * One map per first-level comment, built in case 4. Pages are appended, so the list grows as
     * the user scrolls until a reload clears it.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    private PostDetailPhotoListAdapter2 ad;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Hand-off from the network threads to the handler: callbacks copy the comment records and
     * post images here, and cases 4 and 1 read them.
     */
    private JSONArray jsonArray, photoArray;
    LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Text from the comment dialog. It is kept here because the location request must finish
     * before case 7 can pass it to publishComment.
     */
    private String inputText = "";
    /**
     * msg carries the server or fallback message that cases 3, 5, 8 and 11 show. ip and location
     * come from getLocation and go into a new first-level comment. city is the post's location
     * string.
     */
    private String msg, ip, location, city;
    private String userId, token, postId;
    private String postUserId, sourceType, postType;
    private ImageView share;
    private NestedScrollView nestedSV;
    private String postHead, userName, userAvatarUrl, date;
    /**
     * Gate for the bottom-of-scroll trigger. It is cleared when a load starts and set again only
     * by case 4, after a page arrives, or by case 11, after a page fails. Repeated scroll events
     * therefore cannot start a second request.
     */
    private boolean loadMore = true;
    //首次onResume时不刷新
    private boolean is = false;
    private SharePopupWindow popupWindow;
    private LinearLayout ll_m, ll_info;
    private WebView webView;
    /**
     * mType decides which message a successful reply sends ("1" leads to case 5, anything else to
     * case 9). id2 keeps the replied-to comment id so that case 9 can refresh that comment's
     * replies.
     */
    private String mType, id2;
    public static String mPostUserId = "";//帖子发布者用户id
    /**
     * Static so that code outside this activity can reach the same loading dialog. Every new
     * instance of the activity replaces it in main().
     */
    public static LoadingDialogUtil load;

    /**
     * The same layout is inflated again in the share handler, only to obtain a view to pass as the
     * popup's anchor.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.post_detail;
    }

    /**
     * Binds the views, starts the first post and comment requests, and wires refresh, paging,
     * delete, comment and share actions. The order of the steps below matters where noted.
     */
    @Override
    protected void main() {
        super.main();
        setTitle("产品供应");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The dialog is shown at once and dismissed by whichever handler case finishes the first
        // load. Case 1 dismisses it on success, and case 2 or 3 on a failure.
        load = new LoadingDialogUtil(ProductTalkListDetail.this);
        load.show();
        userId = (String) MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("token", "");
        // Every request in this screen uses this post id. Without it, the requests send a null
        // postId.
        postId = getIntent().getStringExtra("postId");
        btn_comment = (Button) findViewById(R.id.btn_comment);
        tv_content = (TextView) findViewById(R.id.tv_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        photo_list = (RecyclerView) findViewById(R.id.photo_list);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_postHead = (TextView) findViewById(R.id.postHead);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        head = (CircleImageView) findViewById(R.id.head);
        tv_date = (TextView) findViewById(R.id.tv_date);
        nestedSV = (NestedScrollView) findViewById(R.id.nestedSV);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        webView = (WebView) findViewById(R.id.webView);
        ll_m = (LinearLayout) findViewById(R.id.ll_m);
        share = (ImageView) findViewById(R.id.share);
        // The share icon is shown here because this screen always offers sharing.
        share.setVisibility(View.VISIBLE);
        //swiperefreshlayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Both requests start before the adapters below exist. Their results reach dataList and
        // the photo lists only through handler messages, which are processed later.
        initData();
        getCommentList(page);
        //recyclerview
        adapter = new ProductTalkCommentListAdapter(ProductTalkListDetail.this, dataList);
        // The comment adapter is wrapped so that its load state can be changed from the paging
        // code. The wrapper, not the inner adapter, is notified of list changes.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        //photo列表
        ad = new PostDetailPhotoListAdapter2(ProductTalkListDetail.this, mPhotoList, mPhotoList2);
        // The photo adapter holds mPhotoList and mPhotoList2 by reference, so case 1 fills those
        // lists and calls notifyDataSetChanged instead of creating a new adapter.
        photo_list.setAdapter(ad);
        photo_list.setLayoutManager(new LinearLayoutManager(this));
        photo_list.addItemDecoration(new GridDividerItem2(30));
        //动态改变颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        //设置下拉监听器
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging and the photo lists and then reloads both the post
                // and the first comment page. Otherwise the new images would be appended to the
                // old ones.
                page = 1;
                dataList.clear();
                mPhotoList.clear();
                mPhotoList2.clear();
                ad.notifyDataSetChanged();
                initData();
                getCommentList(page);
                // Sets the wrapper's load state to 2, the same value the paging code sets once a
                // page request has started.
                mLoadMoreWrapper.setLoadStateNotify(2);
                //1秒后停止刷新动画
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped after a fixed second, whether or not the requests
                        // have returned. The check skips the call if refreshing already ended.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        //监听滚动到底部
        nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, final int scrollX, final int scrollY, int oldScrollX, int oldScrollY) {
                // True only at the exact bottom. For example, with content 2400 px high in a 1600
                // px view, it fires when scrollY reaches 800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (loadMore) {
                        // Clearing the flag first means that later scroll events at the bottom are
                        // ignored until case 4 or case 11 sets it again.
                        loadMore = false;
                        mLoadMoreWrapper.setLoadStateNotify(1);
                        // More pages exist while fewer rows are loaded than the server's total.
                        // For example, with total 45, pages are requested at 20 and at 40 rows,
                        // and at 45 the state goes to 3.
                        if (dataList.size() < total) {
                            //1s后加载下一页
                            final Timer timer = new Timer();
                            // Delays the next page by one second. The task runs on the Timer's own
                            // background thread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Each scroll trigger creates its own Timer, and cancelling it
                                    // after its single run ends that Timer's thread.
                                    timer.cancel();
                                    // Page changes and getCommentList are moved back to the UI
                                    // thread, where the handler and the scroll listener also read
                                    // page.
                                    runOnUiThread(() -> {
                                        page++;
                                        System.out.println("pahe====" + page);
                                        getCommentList(page);
                                        mLoadMoreWrapper.setLoadStateNotify(2);
                                    });
                                }
                            }, 1000);
                        } else {
                            // State 3 is set when every row the server reported is already loaded.
                            // loadMore stays false, so further scrolling does nothing until a
                            // reload.
                            mLoadMoreWrapper.setLoadStateNotify(3);
                        }
                    }
                }
            }
        });
        //点击事件
        ll_delete.setOnClickListener((View v) -> {
            // Reads the token again on each tap instead of using the field, so a login that
            // happened after the screen opened is seen. Without a token, the login flow starts.
            String token = MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("token", "").toString();
            if (token.equals("") || token.equals("null") || token == null) {
                MyApplication.startLogin();
            } else {
                // Shows a confirmation dialog. Nothing is deleted until it is confirmed.
                delete_dialog();
            }
        });
        btn_comment.setOnClickListener((View v) -> {
            String token = MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("token", "").toString();
            if (token.equals("") || token.equals("null") || token == null) {
                MyApplication.startLogin();
            } else {
                // Commenting also needs a token. Otherwise the login screen opens instead of the
                // dialog.
                showCommentDialog();
            }
        });
        share.setOnClickListener((View v) -> {
            String imageurl;
            // The post's first image is used as the share thumbnail, with a fixed icon as the
            // fallback when the post has no images.
            if (mPhotoList.size() > 0) {
                imageurl = mPhotoList.get(0);
            } else {
                imageurl = "https://static.forumhub.example/release/icon.png";
            }
            // This JSON names the post type, the post id and the share action, and is URL-encoded
            // onto Constant.postInfoUrl to form the shared link.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "ProductExchange");
                json.put("postId", postId);
                json.put("openType", "share");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // postHead is passed as both title and text, and is null if the post details have not
            // loaded yet.
            popupWindow = new SharePopupWindow(mContext, postHead, postHead,
                    imageurl, Constant.postInfoUrl + URLUtils.encodeURIComponent(json.toString()));
            // A freshly inflated view serves only as the popup's anchor, and the popup is placed
            // at the bottom centre of the screen.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.post_detail, null);
            popupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });
        // The WebView is configured after the requests start. It is used only when case 1 finds a
        // post that is not of source type "M".
        initWebView();
    }

    /**
     * Configures the WebView that displays HTML post bodies. JavaScript is on and caching is off,
     * so each load comes from the given data or the network.
     */
    public void initWebView() {
        WebSettings settings = webView.getSettings();
        //启用JavaScript
        settings.setJavaScriptEnabled(true);
        //设置html自适应
        settings.setUseWideViewPort(true);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //设置支持缩放
        settings.setSupportZoom(true);
        //设置是默认概览模式还是缩小内容以适应屏幕。比方说，当加载一个很宽的页面时，开启这个设置，将会缩小内容以适应屏幕宽度，从而显示全部内容。
        settings.setLoadWithOverviewMode(true);
        //设置布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        /**不使用缓存，只从网络加载*/
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Because a WebViewClient is set, links tapped in the body open inside this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * 弹出评论编辑框
     */
    private void showCommentDialog() {
        // The callback runs when the user submits text. It stores the text, shows the loading
        // dialog and starts the location lookup, whose result in case 7 sends the comment.
        new CommentDialog("善语结善缘，恶言伤人心~", inputText -> {
            this.inputText = inputText;
            load.show();
            // Sets mType to the value that makes a later reply success go to case 5. The
            // first-level publish path itself always goes to case 5.
            mType = "1";
            getLocation();
        }).show(getSupportFragmentManager(), "comment");
    }

    /**
     * Builds a custom confirmation dialog from R.layout.dialog. It cannot be dismissed by tapping
     * outside, so the user must choose confirm or cancel.
     */
    public void delete_dialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        TextView message = view.findViewById(R.id.message);
        message.setText("确定删除帖子？");
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            load.show();
            // The delete request is started before the dialog closes. Its result arrives as
            // message 8 (deleted), 2 or 3.
            deletePost();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // The rounded background is set before show(), while the gravity is set after show(), once
        // the dialog window is in use.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Fetches the post details by postId. On code 200, the callback fills the post fields and
        // photoArray and sends 1. Code 273 sends 2, and any other failure sets msg and sends 3.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.forumhub.example/forum/forum-products/forumArticleDetails")
                .post(requestBody)
                .build();
        new HTTPSUtils(ProductTalkListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "加载失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed before the HTTP status is checked. A non-JSON error
                // page therefore goes through the JSONException branch and is reported as a load
                // failure.
                final String str = response.body().string();
                System.out.println(TAG + "帖子详情=====" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        // The server's own code field decides the outcome, independent of the HTTP
                        // status, which has already passed at this point.
                        if (jsonObject.getString("code").equals("200")) {
                            content = jsonObject.getJSONObject("data").getString("postContent");
                            postUserId = jsonObject.getJSONObject("data").getString("postUserId");
                            // Also stored statically so that other classes can read the post
                            // author's id without a reference to this activity.
                            mPostUserId = jsonObject.getJSONObject("data").getString("postUserId");
                            postHead = jsonObject.getJSONObject("data").getString("postHead");
                            userName = jsonObject.getJSONObject("data").getString("userName");
                            userAvatarUrl = jsonObject.getJSONObject("data").getString("userAvatarUrl");
                            sourceType = jsonObject.getJSONObject("data").getString("sourceType");
                            date = jsonObject.getJSONObject("data").getString("createDate");
                            city = jsonObject.getJSONObject("data").getString("postLocation");
                            // The image array is copied by reparsing its text, so photoArray does
                            // not share the response object.
                            photoArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("mobjectImgList").toString());
                            // Every field read by case 1 is assigned above, before this message,
                            // because the handler reads them on another thread.
                            handler.sendEmptyMessage(1);
                        } else if (jsonObject.getString("code").equals("273")) {
                            // Code 273 leads to case 2, which reports that the post does not
                            // exist.
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "加载失败";
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "加载失败";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 删除帖子
     */
    public void deletePost() {
        // Deletes the post on behalf of the stored user. It sends the ids and the token in the
        // body and the token again in a header. Code 200 leads to case 8, which closes the screen.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId", userId);
            json.put("token", token);
            json.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logged JSON has the token value replaced with asterisks, while the request body
        // below still carries the real value.
        System.out.println("请求参数============" + json.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.forumhub.example/forum/forum-products/removeForumArticle")
                .post(requestBody)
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
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        // Code 273 goes to case 2 and code 200 to case 8. Any other code shows the
                        // server's message through case 3.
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
     * 获取一级评论
     */
    public void getCommentList(int pageNum) {
        // Requests one page of first-level comments, 20 per page. A non-empty result is stored in
        // jsonArray and total and sent as 4, an empty one as 6, and a network or parse failure as
        // 11 so that the page can be retried.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postId", postId);
            json.put("page", pageNum);
            // The page size is sent as a string while the page number is an int. Changing it also
            // changes how many rows each scroll step adds.
            json.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("一级评论请求参数============" + json);
        System.out.println("一级评论请求url============" + "https://api.forumhub.example/forum/forum-products-fcomment/forumPostCommentList");
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.forumhub.example/forum/forum-products-fcomment/forumPostCommentList")
                .post(requestBody)
                .build();
        new HTTPSUtils(ProductTalkListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "加载失败";
                // Transport failures use case 11 rather than 3, so the page counter is rolled back
                // and loadMore is set again.
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("评论列表====" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // total is updated even when it is zero, which makes the scroll check
                            // treat the list as complete.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // jsonArray is overwritten for every page, and case 4 appends its
                                // rows to dataList.
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(4);
                            } else {
                                // Case 6 only changes the header text and hides the list. It does
                                // not dismiss the loading dialog.
                                handler.sendEmptyMessage(6);
                            }
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        msg = "加载失败";
                        handler.sendEmptyMessage(11);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "加载失败";
                    handler.sendEmptyMessage(11);
                }
            }
        });
    }

    /**
     * Looks up the caller's IP address and region before a first-level comment is posted. On
     * success it fills ip and location and sends 7, and on failure it shows msg through case 3.
     */
    public void getLocation() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.forumhub.example/ip/ip-address/getIpAddress")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(ProductTalkListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("TAG===========" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Only the JSON code is checked here. An HTTP error whose body still parses is
                    // handled by the same branches.
                    if (jsonObject.getString("code").equals("200")) {
                        ip = jsonObject.getJSONObject("data").getString("ip");
                        // The three parts are joined with '*'. For example, province "Zhejiang",
                        // city "Hangzhou" and districts "Xihu" give "Zhejiang*Hangzhou*Xihu".
                        location = jsonObject.getJSONObject("data").getString("province")
                                + "*" + jsonObject.getJSONObject("data").getString("city")
                                + "*" + jsonObject.getJSONObject("data").getString("districts");
                        // Message 7 makes the handler call publishComment, so the comment is sent
                        // only after ip and location are set.
                        handler.sendEmptyMessage(7);
                    } else {
                        // optString returns an empty string when msg is absent, so case 3 then
                        // shows an empty toast instead of throwing.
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
     * 发表一级评论
     */
    public void publishComment(String commentStr) {
        // Posts a first-level comment with the text, the stored user id and token, and the
        // location and IP found by getLocation. On success, case 5 reloads the comment list from
        // page 1.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("fcommentUserId", userId);
            json.put("token", token);
            json.put("postId", postId);
            json.put("fcommentConent", commentStr);
            // These values come from the preceding getLocation call. Calling this method without
            // it sends whatever the fields hold, null the first time.
            json.put("fcommentLocation", location);
            json.put("sourceIp", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("评论请求参数============" + json.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        System.out.println("评论请求url============" + "https://api.forumhub.example/forum/forum-products-fcomment/addForumPostComment");
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.forumhub.example/forum/forum-products-fcomment/addForumPostComment")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(ProductTalkListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // Case 5 clears the rows, toasts msg and requests page 1 again, so the
                            // new comment appears in the server's order.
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
     * 删除一级评论
     */
    public void deleteComment(String fcommentId) {
        // Deletes one first-level comment by id. Code 200 leads to the same page-1 reload as
        // posting a comment (case 5), and code 273 to case 2.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("fcommentUserId", userId);
            json.put("token", token);
            json.put("postId", postId);
            json.put("fcommentId", fcommentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.forumhub.example/forum/forum-products-fcomment/removeForumPostComment")
                .post(requestBody)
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
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("200")) {
                            // A successful delete reuses case 5 to reload the list.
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
     * 发表二级评论
     */
    public void publishSecondComment(String commentStr, String fcommentId, String ip2, String city, String type) {
        // Posts a reply to a first-level comment, using the IP and city the caller supplies rather
        // than getLocation. On success, type "1" leads to case 5, and any other type to case 9,
        // which also refreshes that comment's replies.
        load.show();
        // Both values are stored in fields because the callback and case 9 need them after this
        // method returns.
        id2 = fcommentId;
        mType = type;
        System.out.println("id====" + fcommentId);
        // These locals shadow the fields of the same names, so the reply always uses the latest
        // stored login rather than the values read in main().
        String token = MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("token", "").toString();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("userId", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("mcommentUserId", userId);
            json.put("token", token);
            json.put("postId", postId);
            json.put("connectFcommentId", fcommentId);
            json.put("mcommentConent", commentStr);
            json.put("mcommentLocation", city);
            json.put("sourceIp", ip2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("url===" + "https://api.forumhub.example/forum/forum-products-mcomment/addForumPostSecondaryComment");
        System.out.println("json===" + json.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.forumhub.example/forum/forum-products-mcomment/addForumPostSecondaryComment")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(ProductTalkListDetail.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // mType is read when the response arrives, so a second reply started
                            // in the meantime decides the message for both.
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
     * Resets paging and removes every row from the wrapper without requesting new data. The caller
     * must start the reload.
     */
    public void clean() {
        page = 1;
        // The size is taken before clearing, so the removal range covers the rows that were shown.
        // For example, 20 rows give a range from 0 to 19.
        int curSize = dataList.size();
        dataList.clear();
        mLoadMoreWrapper.notifyItemRangeRemoved(0, curSize);
    }

    /**
     * Handles all network results on the main thread. Cases 1 to 3 finish a post load or report an
     * error, 4 and 6 handle comment pages, 5, 9 and 10 reload the comments, 7 continues the
     * comment chain, 8 ends a deletion, and 11 rolls back a failed page.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Renders the post details stored by initData and dismisses the initial loading
                // dialog.
                case 1:
                    //如果是帖子作者
                    String myId = (String) MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("userId", "");
                    // The delete control is shown only when the stored user id equals the post
                    // author's id.
                    if (myId.equals(postUserId)) {
                        ll_delete.setVisibility(View.VISIBLE);
                    } else {
                        ll_delete.setVisibility(View.GONE);
                    }
                    tv_postHead.setText(postHead);
                    if (!userName.equals("") && !userName.equals("null") && userName != null) {
                        tv_userName.setText(userName);
                    } else {
                        tv_userName.setText("该用户已注销");
                    }
                    String cityStr = "";
                    // Only the part before the first '*' is shown. For example,
                    // "Zhejiang*Hangzhou*Xihu" becomes " 来自Zhejiang", and a value without '*' is
                    // shown whole.
                    if (!city.equals("")) {
                        int sep = city.indexOf("*");
                        cityStr = " 来自" + (sep >= 0 ? city.substring(0, sep) : city);
                    }
                    tv_date.setText(date + cityStr);
                    // Source type "M" shows plain text, the avatar and the image list. Any other
                    // type treats content as HTML and shows it in the WebView instead.
                    if (sourceType.equals("M")) {
                        tv_content.setText(content);
                        Glide.with(ProductTalkListDetail.this).load(userAvatarUrl)
                                //等待加载（可选）
                                .placeholder(R.mipmap.loading_background)
                                //出错图片（可选）
                                .error(R.mipmap.load_fail)
                                .into(head);
                        // The same URL is added to both photo lists. The list is hidden when the
                        // post has no images.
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
                        // A style block is prepended so that text, images and iframes scale to the
                        // WebView width. Because this changes content itself, a second case 1
                        // without a fresh initData would prepend it again.
                        content = "<div><head><style>body{padding:0 2%;}" +
                                "*{font-size:50px;}" +
                                "img{ width:80%;text-align:center;margin:0 10% 5%;display: block;}" +
                                "iframe{width:90%;height:600px;text-align:center;margin:5%;}" +
                                "p{text-indent: 2em;}" +
                                "</style></head>" + content;
                        System.out.println("cont=====" + content);
                        // The base URL is null, so relative links in the body have no host to
                        // resolve against.
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        ll_m.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                    load.dismiss();
                    break;
                // Code 273 from any request ends here with a fixed "post does not exist" toast,
                // regardless of msg.
                case 2:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProductTalkListDetail.this, "帖子不存在！");
                    break;
                // Generic failure: msg has been set by the callback just before this message was
                // sent.
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProductTalkListDetail.this, msg);
                    break;
                // Appends one page of comments. Each record becomes a map that the comment adapter
                // reads by key.
                case 4:
                    tv_total.setText("最新评论");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // fcommentId and postId use getString, so a record missing either
                            // throws. The partly filled map is still added to the list.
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
                            // The post author's id is copied into every row, taken from the post
                            // details loaded by initData.
                            map.put("postUserId", postUserId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Rows are appended, not replaced, so the list accumulates pages until a
                        // reload clears it.
                        dataList.add(map);
                    }
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Setting loadMore again here lets the next scroll to the bottom request the
                    // following page.
                    loadMore = true;
                    load.dismiss();
                    break;
                // Reloads from page 1 after a comment is added or deleted, or after a reply with
                // type "1".
                case 5:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    ToastUtils.showShortToastCenter(ProductTalkListDetail.this, msg);
                    getCommentList(page);
                    btn_comment.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
                // Sent when the server reports zero comments. The list is hidden and the header
                // changes.
                case 6:
                    tv_total.setText("暂无评论");
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                // The location lookup has finished, so the comment text saved from the dialog can
                // now be posted.
                case 7:
                    publishComment(inputText);
                    break;
                // The post was deleted. A broadcast with action "ref" goes out to any registered
                // receivers before this screen closes.
                case 8:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProductTalkListDetail.this, msg);
                    Intent intent1 = new Intent("ref");
                    sendBroadcast(intent1);
                    finish();
                    break;
                // After a reply with a type other than "1", the first-level list is reloaded and
                // the replied-to comment's reply list is fetched again through the adapter's
                // static method.
                case 9:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getCommentList(page);
                    // Uses id2, which publishSecondComment stored, to choose the comment whose
                    // replies are reloaded, starting from page 1.
                    ProductTalkCommentListAdapter.getSecondaryCommentList(postId, id2, 1);
                    load.dismiss();
                    break;
                // Reloads the first-level comments from page 1 without a toast or dialog change.
                case 10:
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    getCommentList(page);
                    break;
                case 11:
                    // A failed comment page is asked for again on the next scroll.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ProductTalkListDetail.this, msg);
                    // For example, a failed page 3 sets page to 2, and the next scroll increments
                    // it back to 3. Page 1 is never decremented below 1.
                    if (page > 1) page--;
                    loadMore = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads the whole screen when the user returns to it while logged in, for example after
     * signing in from one of the login prompts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts false, so the first onResume after creation only sets it, because main()
        // has already started the loads.
        if (is) {
            String token = MySharedPreferences.SpUtil.getInstance(ProductTalkListDetail.this).getData("token", "").toString();
            // With no token, nothing is reloaded and the current content stays as it is.
            if (token.equals("") || token.equals("null") || token == null) {

            } else {
                mPhotoList.clear();
                mPhotoList2.clear();
                dataList.clear();
                mLoadMoreWrapper.notifyDataSetChanged();
                ad.notifyDataSetChanged();
                // Both hand-off arrays are reset along with the lists before the reload, so that
                // old records are not shown again.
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
