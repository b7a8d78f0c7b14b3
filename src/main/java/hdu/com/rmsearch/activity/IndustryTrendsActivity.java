/*
 * Shows a paged list of industry news posts and a right-hand drawer with the user's media account
 * state, both loaded by OkHttp POST requests whose callbacks run off the main thread. The
 * callbacks only parse JSON and store fields, then send a numbered message to the handler, which
 * updates views on the main thread: 1 toasts a server message, 2 appends records, 3 redraws the
 * drawer, 4 shows the empty text. Paging state lives in current, total and loadMore;
 * pull-to-refresh, a publish result and scrolling each change current before calling getList.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.IndustryTrendsListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CircleImageView;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业动态Activity
 */
public class IndustryTrendsActivity extends BaseActivity{

    /**
     * Prefix for the System.out lines that log response bodies and the login redirect.
     */
    private String TAG = "--------IndustryTrendsActivity----------";

    /**
     * The same list instance is handed to the adapter at creation; pages are appended to it or it
     * is cleared, never replaced, and the wrapper is then notified.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();
    private IndustryTrendsListAdapter adapter;
    /**
     * Wraps the adapter with a load-more footer, so every notify call goes through it;
     * setLoadStateNotify gets 1 while a page is scheduled, 2 once it is requested and 3 when
     * dataList already holds total rows.
     */
    private LoadMoreWrapper mLoadMoreWrapper;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DrawerLayout dlShow;
    private RelativeLayout open;
    private RelativeLayout close_dl;
    private CircleImageView headImg;
    private ImageView stateImg;
    private TextView tv_rz;
    private TextView tv_name;
    private TextView tv_empty;
    private LinearLayout ll_media;
    private LinearLayout ll_publish;

    /**
     * One dialog serves both requests; it is dismissed by handler messages 1 to 4 or by
     * onListFailed.
     */
    private LoadingDialogUtil load;

    /**
     * Sent as page in the list request; reset to 1 on refresh or after publishing, and incremented
     * just before a scroll-triggered request.
     */
    private int current = 1;//当前页
    private int size = 20;//每页显示条数
    /**
     * Record count from data.total of the last successful list response; scrolling compares
     * dataList.size() against it. It starts at 0, so a scroll before any response takes the
     * end-of-list branch.
     */
    private int total;
    /**
     * Written by a network callback just before message 1 is sent, so the handler toasts the
     * newest server text.
     */
    private String msg;
    /**
     * Set by getMediaInfo and copied into every list row added afterwards, so rows appended before
     * the media response keep the initial value.
     */
    private String mediumId = "";
    private String mediumName;
    /**
     * Starts empty, which matches no branch in message 3 or in the ll_media listener, so until a
     * media response arrives tapping the media row only closes the drawer.
     */
    private String mediumState = "";
    private String imgUrl;
    private boolean is = false;

    /**
     * Starts true so the first scroll to the end can schedule the next page.
     */
    private boolean loadMore = true;

    @Override
    protected int getLayoutId() {
        return R.layout.industrytrends_activity;
    }

    /**
     * Built during field initialisation, so it is bound to the main thread's looper; messages 2
     * and 4 come only from the list request, 3 only from the media request, and 1 from both.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    load.dismiss();
                    // Reads the activity field msg, not the Message parameter that shadows it
                    // inside this method.
                    ToastUtils.showShortToastCenter(IndustryTrendsActivity.this,IndustryTrendsActivity.this.msg);
                    break;
                case 2:
                    //将数据保存到dataList，调用notifyDataSetChanged();
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String,Object> map=new HashMap<>();
                        // If a record lacks one of these keys, getString throws partway through
                        // and that record is skipped.
                        try {
                            map.put("userName", jsonArray.getJSONObject(i).getString("userName"));//用户名称
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).getString("userAvatarUrl"));//用户头像
                            map.put("postType", jsonArray.getJSONObject(i).getString("postType"));//帖子类型
                            map.put("postHead", jsonArray.getJSONObject(i).getString("postHead"));//标题
                            map.put("previewContent", jsonArray.getJSONObject(i).getString("previewContent"));//内容摘要
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));//新闻Id
                            map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));//创建时间
                            map.put("postLocation", jsonArray.getJSONObject(i).getString("postLocation"));//位置
                            // mediumId comes from the activity's last media response, not from the
                            // record.
                            map.put("mediumId",mediumId);
                            map.put("comments", jsonArray.getJSONObject(i).getString("comments"));//评论数

                            // optString gives an empty string when mobject is absent, so such rows
                            // get an empty mobject1 instead of being skipped; otherwise a resize
                            // query asking for a 200 by 200 filled image is appended to the URL.
                            if(!jsonArray.getJSONObject(i).optString("mobject").equals("")){
                                map.put("mobject1",jsonArray.getJSONObject(i).optString("mobject")+"?x-oss-process=image/resize,m_fill,h_200,w_200");//媒体文件集合
                            }else {
                                map.put("mobject1","");//媒体文件集合
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        dataList.add(map);
                    }
                    System.out.println("data=="+dataList);
                    // notifyDataSetChanged rebinds every row, including rows from earlier pages,
                    // rather than only the appended range.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    tv_empty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Scrolling sets this flag to false before it schedules a request, and it is
                    // set back to true here or when a list request fails or cannot be read, so
                    // scrolling cannot start a second page request while one is pending.
                    loadMore = true;
                    load.dismiss();
                    break;
                case 3:
                    // 00 shows the unregistered layout with the default avatar; every other code
                    // shows the medium's image with 20px rounded corners and its name. Codes 10,
                    // 20 or 30, and 21 or 31 then choose between the publish row and a status
                    // badge; any other code leaves both as they were.
                    if(mediumState.equals("00")){
                        tv_rz.setText("媒体认证");
                        tv_name.setText("未认证");
                        Glide.with(IndustryTrendsActivity.this).load(R.mipmap.head_icon).into(headImg);
                        stateImg.setVisibility(View.GONE);
                        ll_publish.setVisibility(View.GONE);
                    }else {
                        RequestOptions myOptions = new RequestOptions()
                                .transform(new RoundedCorners(20));
                        Glide.with(IndustryTrendsActivity.this).load(imgUrl).apply(myOptions).into(headImg);
                        tv_rz.setText("媒体信息");
                        tv_name.setText(mediumName);

                        if(mediumState.equals("10")){
                            ll_publish.setVisibility(View.VISIBLE);
                            stateImg.setVisibility(View.GONE);
                        }else if(mediumState.equals("20")||mediumState.equals("30")){
                            stateImg.setBackground(getResources().getDrawable(R.mipmap.in_review));
                            stateImg.setVisibility(View.VISIBLE);
                            ll_publish.setVisibility(View.GONE);
                        }else if(mediumState.equals("21")|| mediumState.equals("31")){
                            stateImg.setBackground(getResources().getDrawable(R.mipmap.nopass_media));
                            stateImg.setVisibility(View.VISIBLE);
                            ll_publish.setVisibility(View.GONE);
                        }
                    }
                    load.dismiss();
                    break;
                case 4:
                    mRecyclerView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
            }
        }
    };

    /**
     * Overrides the base class's main: binds views, wires the drawer and list listeners, then
     * requests page 1. The dialog shown below stays up until the first list response or failure
     * reaches the handler.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("行业动态");
        load = new LoadingDialogUtil(this);
        load.show();

        open = findViewById(R.id.open);
        dlShow = findViewById(R.id.dlShow);
        close_dl = findViewById(R.id.close_dl);

        tv_rz = findViewById(R.id.tv_rz);
        tv_name = findViewById(R.id.tv_name);
        headImg = findViewById(R.id.img);
        stateImg = findViewById(R.id.stateImg);
        ll_media = findViewById(R.id.ll_media);
        ll_publish = findViewById(R.id.ll_publish);
        tv_empty = findViewById(R.id.tv_empty);

        // The drawer is locked closed, so this button is the way to open it; each opening fetches
        // the media state again, so the drawer reflects the latest code.
        open.setOnClickListener(view -> {
            dlShow.openDrawer(Gravity.RIGHT);
            getMediaInfo();
            SoftKeyboardUtil.hideSoftKeyboard(IndustryTrendsActivity.this);
        });
        close_dl.setOnClickListener(view -> {
            dlShow.closeDrawers();
        });
        ll_media.setOnClickListener(view -> {
            // The target screen depends on mediumState: 00 opens registration, 10 the medium's
            // information, and the review codes pass the state on; the drawer closes in every
            // case.
            if(mediumState.equals("00")){
                startActivity(new Intent(IndustryTrendsActivity.this,MediaAuthenticationActivity.class));//媒体注册
            }else if(mediumState.equals("10")){
                startActivity(new Intent(IndustryTrendsActivity.this,MediaInformationActivity.class));//媒体信息
            }else if(mediumState.equals("20")|| mediumState.equals("21")||mediumState.equals("30")||mediumState.equals("31")){
                Intent intent = new Intent(IndustryTrendsActivity.this,MediaJoinInfoActivity.class);//媒体注册信息
                intent.putExtra("mediumState",mediumState);
                startActivity(intent);
            }
            dlShow.closeDrawers();
        });
        ll_publish.setOnClickListener(view -> {
            // An empty token leads to login and leaves the drawer open; otherwise the publish
            // screen starts with request code 1, which onActivityResult checks.
            String token = (String) MySharedPreferences.SpUtil.getInstance(IndustryTrendsActivity.this).getData("token","");
            if(token == null || token.equals("")){
                System.out.println(TAG+token);
                startActivity(new Intent(IndustryTrendsActivity.this,LoginActivity.class));
            }else {
                startActivityForResult(new Intent(IndustryTrendsActivity.this,PublishActivity3.class),1);
                dlShow.closeDrawers();
            }
        });

        //禁止手势滑出抽屉
        dlShow.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //监听抽屉的状态
        dlShow.addDrawerListener(new DrawerLayout.DrawerListener() {
            //滑动中
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            //拉出抽屉的时候调用
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            //隐藏抽屉的时候调用
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                System.out.println("关闭了");
            }

            //抽屉滑动状态改变的时候调用
            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));//刷新加载图标颜色

        adapter = new IndustryTrendsListAdapter(this,dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // Adds 30 of spacing between rows.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));//设置Item间距
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // 下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // current is reset and the old rows cleared before getList, which reads current into
            // the page field of the request.
            current = 1;
            dataList.clear();
            getList();
            // The footer is set to 2, the same state used after a scroll-triggered request is
            // sent.
            mLoadMoreWrapper.setLoadStateNotify(2);
            // 设置效果可以延长线显示
            mSwipeRefreshLayout.postDelayed(() -> {
                // Stops the spinner after one second whether or not the response has arrived; the
                // null check covers the view being gone by then.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        // 加载更多监听
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper
                            .setLoadStateNotify(1);
                    // More pages exist only while fewer rows are loaded than total. Example: total
                    // 45 with 40 rows loaded schedules page 3, while 45 rows loaded sets the
                    // footer to 3 and sends nothing.
                    if (dataList.size() < total) {
                        // The one-second delay runs on a Timer thread, so the page change and
                        // request are posted back to the UI thread; cancel ends the timer thread
                        // after this single run.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                IndustryTrendsActivity.this.runOnUiThread(() -> {
                                    // current advances just before getList reads it; onListFailed
                                    // steps it back if this page fails.
                                    current ++;
                                    getList();
                                    mLoadMoreWrapper
                                            .setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        mLoadMoreWrapper
                                .setLoadStateNotify(3);
                    }
                }
            }
        });
        getList();
    }

    /**
     * Posts page current with size records per page, plus userId, token and an empty postHead in a
     * JSON body. The callback runs on OkHttp's thread, so it only parses and stores total and msg,
     * then sends a handler message or calls onListFailed.
     */
    public void getList() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("postUserId",userId);
            object.put("token",token);
            object.put("postHead","");
            object.put("page",current);
            object.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============page="+current+", size="+size);
        RequestBody body = RequestBody.create(jsonType, object.toString());
        Request request = new Request.Builder().url("https://api.forum-service.example/forum/forum-news/forumNewsArticleList").post(body).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                onListFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed before the status check, so an unreadable body goes
                // to the catch below even on a 2xx status.
                String res = response.body().string();
                System.out.println(TAG+res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Only a 2xx response with a parseable body reaches the handler. Otherwise the
                    // loading dialog is dismissed and paging is allowed again.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // total is refreshed on every 200 response, so each later scroll
                            // compares against the newest count.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if(total > 0){
                                // The records are passed with message 2, which reads them later on
                                // the main thread. A total of 0 sends message 4 instead, which
                                // hides the list and shows the empty text.
                                handler.sendMessage(handler.obtainMessage(2, new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString())));
                            }else {
                                handler.sendEmptyMessage(4);
                            }

                        }else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        onListFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onListFailed();
                }
            }
        });
    }

    /**
     * Posts to the main thread to dismiss the loading dialog and allow paging again.
     */
    private void onListFailed() {
        // Posting to the handler keeps current and loadMore on the main thread, where the scroll
        // listener reads them. Example: page 3 fails, current goes back from 3 to 2, and the next
        // scroll increments it to 3 again; page 1 stays at 1.
        handler.post(() -> {
            load.dismiss();
            // The failed page is asked for again on the next scroll.
            if (current > 1) {
                current--;
            }
            loadMore = true;
        });
    }

    /**
     * Looks up the user's media account by userId, with the token in a header. On code 200 it
     * stores id, name, image and state and sends message 3; any other code sends message 1 so the
     * handler toasts msg and dismisses the dialog. A network failure, non-2xx status or unreadable
     * body is only logged, and the drawer stays as last drawn.
     */
    public void getMediaInfo() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+object);
        RequestBody body = RequestBody.create(jsonType, object.toString());
        Request request = new Request.Builder().url("https://api.forum-service.example/forum/forum-medium/findForumMediumState").post(body).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println(TAG+res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // These fields are written on the OkHttp thread before message 3 is
                            // sent, and the handler reads them afterwards; a missing key throws
                            // before any message is sent.
                            mediumId = jsonObject.getJSONObject("data").getString("mediumId");
                            mediumName = jsonObject.getJSONObject("data").getString("mediumName");
                            imgUrl = jsonObject.getJSONObject("data").getString("homeImg");
                            mediumState = jsonObject.getJSONObject("data").getString("mediumState");
                            handler.sendEmptyMessage(3);
                        }else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only result code 3 from the publish screen, started with request code 1, reloads the list;
     * any other result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("r==="+requestCode);
        System.out.println("sssss==="+resultCode);
        if(requestCode == 1 && resultCode == 3){

            // The count is taken before clear, because notifyItemRangeRemoved needs the number of
            // rows that were shown.
            int currSize = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, currSize);

            // Reset after the rows are cleared and before getList reads it, so page 1 is fetched
            // into an empty list.
            current = 1;
            getList();
        }

    }

    //刷新
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a media state changed in another screen is shown on return. The
        // stored value is turned into text, and an empty token or the text null counts as logged
        // out and skips the lookup.
        String token =  MySharedPreferences.SpUtil.getInstance(this).getData("token","").toString();
        if(!(token == null || token.equals("") || token.equals("null"))){
            getMediaInfo();
        }
    }

}
