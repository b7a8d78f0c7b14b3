/*
 * Builds a community tab with shortcut entries, an ad carousel and a paged list of posts loaded
 * from a server. onCreateView wires the click handlers, wraps SupplyPostListAdapter in a
 * LoadMoreWrapper over dataList, and then starts getList and getAd. Both requests post JSON
 * through OkHttp. Their callbacks run off the UI thread and only set fields and send messages to
 * mHandler, which fills the lists and views. The paging state lives in current, size and total.
 * Reaching the bottom of the scroll view requests the next page after a one-second delay, and
 * pull-to-refresh clears every list and starts again from page 1.
 */
package hdu.com.rmsearch.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AdDetailActivity;
import hdu.com.rmsearch.activity.CheckEnterpriseInfoActivity;
import hdu.com.rmsearch.activity.ContactUsActivity;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.IndustryTrendsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.MaterialTalkListActivity;
import hdu.com.rmsearch.activity.ProductTalkListActivity;
import hdu.com.rmsearch.activity.PublishPurchaseActivity;
import hdu.com.rmsearch.activity.RecruitManageActivity;
import hdu.com.rmsearch.activity.SupplyPostListActivity;
import hdu.com.rmsearch.activity.UsingTutorialsActivity;
import hdu.com.rmsearch.adapter.SupplyPostListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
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
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnBannerListener so carousel taps reach OnBannerClick. That method looks up adList by
 * the tapped position, and adList is built in the same loop and order as imgList.
 */
public class CommunityFragment extends Fragment implements OnBannerListener {

    private LinearLayout ll_industry, ll_exchange, ll_talk, ll_recruit;
    private NestedScrollView nestedSV;
    private Banner banner;
    private ImageView purchase, public_purchase, tutorial, contact_us;
    private LoadingDialogUtil load;
    /**
     * Written by getAd's network callback just before message 2 is sent, then read by the handler;
     * each successful ad response replaces it.
     */
    private JSONArray adArray;
    /**
     * One map per ad with adUrl, advertisementId, adType and connectId; imgList holds only the
     * URLs handed to the banner.
     */
    private List<Map<String, Object>> adList = new ArrayList<>();
    private List<String> imgList = new ArrayList<>();
    /**
     * Error text set by a network callback right before it sends message 1; the handler shows it
     * as a toast.
     */
    private String msg = "";
    /**
     * Shared by reference with SupplyPostListAdapter, so appending here and notifying the wrapper
     * is enough to show new rows.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Sent as "page" by getList; it starts at 1, the scroll loader raises it before each request,
     * and message 1 lowers it again.
     */
    int current = 1; // 当前页数
    /**
     * Comes from the last successful list response. Example: with total 45 and size 20, after
     * pages 1 and 2 dataList holds 40, which is under 45, so page 3 is fetched; at 45 the footer
     * switches to state 3.
     */
    private int total; // 总记录数
    private int size = 20; // 每页条数
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Turns network results into UI changes on the thread that created this Handler, since the
     * OkHttp callbacks run on a background thread. 1 shows an error text, 2 builds the
     * banner, 3 appends a page of posts, 4 hides the empty list.
     */
    private final Handler mHandler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Inside this method the Message parameter hides the String field msg, so the
                    // text is reached through CommunityFragment.this.
                    ToastUtils.showShortToastCenter(getActivity(), CommunityFragment.this.msg);
                    load.dismiss();
                    // A failed page is asked for again on the next scroll.
                    if (current > 1) current--;
                    break;
                case 2:
                    // Cases 2 and 3 only append, so the refresh listener clears imgList, adList
                    // and dataList first; otherwise a second response would repeat entries.
                    for (int i = 0; i < adArray.length(); i++) {
                        try {
                            imgList.add(adArray.getJSONObject(i).getString("adUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("adUrl", adArray.getJSONObject(i).getString("adUrl"));
                            map.put("advertisementId", adArray.getJSONObject(i).getString("advertisementId"));
                            // optString never returns null, so adType and connectId are always
                            // strings, which OnBannerClick relies on when it calls equals and
                            // toString on them.
                            map.put("adType", adArray.getJSONObject(i).optString("adType"));
                            map.put("connectId", adArray.getJSONObject(i).optString("connectId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adList.add(map);
                    }
                    // Binds only after the loop, so the banner receives the complete image list in
                    // one step.
                    BindGdView();
                    System.out.println("data=====" + adList);
                    break;
                case 4:
                    // Sent when the server reports total 0; case 3 makes the list visible again
                    // when records arrive.
                    mRecyclerView.setVisibility(View.GONE);
                    load.dismiss();
                    break;
                case 3:
                    // The records array that getList's callback attached to the message.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            map.put("postHead", jsonArray.getJSONObject(i).getString("postHead"));
                            map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));
                            map.put("userName", jsonArray.getJSONObject(i).getString("userName"));
                            map.put("previewContent", jsonArray.getJSONObject(i).optString("previewContent"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).getString("userAvatarUrl"));
                            map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));
                            map.put("postLocation", jsonArray.getJSONObject(i).getString("postLocation"));
                            map.put("productType", jsonArray.getJSONObject(i).getString("productType"));
                            map.put("deleteFlag", jsonArray.getJSONObject(i).getString("deleteFlag"));
                            map.put("videoUrl", jsonArray.getJSONObject(i).getString("videoUrl"));
                            // When an image URL is present, a resize query is appended so a 200 by
                            // 200 fill-cropped image is requested; a missing image stays as an
                            // empty string.
                            if (!jsonArray.getJSONObject(i).optString("mobject1").equals("")) {
                                map.put("mobject1", (jsonArray.getJSONObject(i).optString("mobject1") + "?x-oss-process=image/resize,m_fill,h_200,w_200"));
                            } else {
                                map.put("mobject1", "");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data==" + dataList);
                    // The RecyclerView's adapter is the wrapper, so it is the one notified; it
                    // sees the new rows because the inner adapter holds the same dataList.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;
            }
        }
    };
    private SupplyPostListAdapter adapter;
    private TextView publish;
    private TextView tv_empty;
    LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Sent as the search keyword; nothing in this class reassigns it, so every request sends an
     * empty keyword.
     */
    private String postHead = "";
    private boolean is = false;
    /**
     * Set when a delayed next-page load is scheduled, so repeated bottom scroll events don't start
     * more timers. The refresh listener clears it, which makes a pending load skip itself.
     */
    private boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_community, container, false);
        //沉浸式状态栏
        SetTitleBarUtils.setTransparentStatusBar(getActivity());

        load = new LoadingDialogUtil(getActivity());
        // Dismissed by handler messages 1, 3 and 4. A failed or non-200 HTTP response sends 1.
        load.show();
        ll_industry = view.findViewById(R.id.ll_industry2);
        purchase = view.findViewById(R.id.purchase);
        public_purchase = view.findViewById(R.id.public_purchase);
        ll_exchange = view.findViewById(R.id.ll_exchange2);
        ll_talk = view.findViewById(R.id.pro_talk2);
        ll_recruit = view.findViewById(R.id.ll_recruit2);
        nestedSV = view.findViewById(R.id.nestedSV);
        banner = view.findViewById(R.id.banner);
        tutorial = view.findViewById(R.id.tutorial);
        contact_us = view.findViewById(R.id.contact_us);
        purchase.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SupplyPostListActivity.class));
        });
        ll_exchange.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ProductTalkListActivity.class));
        });
        ll_industry.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), IndustryTrendsActivity.class));
        });

        ll_talk.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MaterialTalkListActivity.class));
        });
        ll_recruit.setOnClickListener(v -> {
            // A token that is empty or the text "null" counts as logged out and opens login with
            // request code 2.
            String token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");
            if (token.equals("") || token.equals("null") || token == null) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2);
            } else {
                startActivity(new Intent(getActivity(), RecruitManageActivity.class));
            }
        });

        public_purchase.setOnClickListener(v -> {
            String token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");
            // Only an empty or null token counts as logged out here; otherwise the publish screen
            // opens with request code 1.
            if (token == null || token.equals("")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), PublishPurchaseActivity.class);
                intent.putExtra("fromActivity", "2");
                startActivityForResult(intent, 1);
            }
        });
        /**
         *  使用教程
         */
        tutorial.setOnClickListener(v -> startActivity(new Intent(getActivity(), UsingTutorialsActivity.class)));
        /**
         * 联系我们
         */
        contact_us.setOnClickListener(v -> startActivity(new Intent(getActivity(), ContactUsActivity.class)));

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        //设置刷新动画的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));


        // The wrapper adds a footer row whose state setLoadStateNotify sets. This class uses 1
        // while more items are loading, 2 after a load is started, and 3 when every record has
        // been loaded.
        adapter = new SupplyPostListAdapter(getActivity(), dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));

        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // Resets paging and clears all three lists before both requests go out again, because the
        // handler only appends to them.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current = 1;
            loadingMore = false;
            dataList.clear();
            imgList.clear();
            adList.clear();
            getList();
            getAd();
            mLoadMoreWrapper.setLoadStateNotify(2);
            // Stops the spinner after a fixed 1000 ms, whether or not either response has arrived;
            // the loading footer and dialog are handled separately.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (null != mSwipeRefreshLayout && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        // The listener fires only at the exact bottom, where scrollY equals content height minus
        // viewport height. Example: content 3000 px and viewport 1800 px gives 1200.
        nestedSV.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 下滑到底部
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                // 显示加载更多
                mLoadMoreWrapper.setLoadStateNotify(1);
                if (dataList.size() < total) {
                    if (loadingMore) {
                        return;
                    }
                    loadingMore = true;
                    //延时1s后获取下一页数据
                    final Timer timer = new Timer();
                    // Timer runs its task on its own thread, so the work is posted to mHandler to
                    // touch current, dataList and views on the handler's thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            mHandler.post(() -> {
                                // If a refresh cleared loadingMore during the one-second wait,
                                // this load is dropped so page 1 isn't followed by an extra page.
                                if (!loadingMore) {
                                    return;
                                }
                                loadingMore = false;
                                // A detached fragment has no activity, and getList needs one for
                                // HTTPSUtils, so no request is made then.
                                if (getActivity() == null) {
                                    return;
                                }
                                //获取更多数据
                                current++;
                                getList();
                                // 加载完数据设置为不加载状态，将加载状态改为是否加载更多
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    //显示加载到底的提示
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
        // Both requests are in flight at once. The list outcome dismisses the loading dialog,
        // while getAd never touches it.
        getList();
        getAd();
        return view;
    }

    /**
     * Called each time message 2 arrives. It gives imgList to the banner with 30-pixel rounded
     * corners and a 5000 ms loop, and registers this fragment for clicks.
     */
    private void BindGdView() {
        banner.setDatas(imgList);
        banner.setBannerRound(30);
        banner.setAdapter(new BannerImageAdapter<String>(imgList) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                //图片加载自己实现
                Glide.with(holder.itemView)
                        .load(data)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .into(holder.imageView);
            }
        }).setIndicator(new CircleIndicator(getContext()))
                .setLoopTime(5000);
        banner.setOnBannerListener(this);
        banner.start();
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        Log.i("tag", "你点了第" + position + "张轮播图");
        String token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");
        if (adList.get(position).get("adType").equals("p")) {//跳转到该商品的详情页
            //商品
            if (token != null && !token.equals("")) {
                System.out.println("商品-------------");
                Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
                intent.putExtra("productId", adList.get(position).get("connectId").toString());
                intent.putExtra("activity", "home");
                startActivity(intent);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (adList.get(position).get("adType").equals("e")) {
            //企业
            if (token != null && !token.equals("")) {
                System.out.println("企业--------------------");
                Intent intent = new Intent(getActivity(), CheckEnterpriseInfoActivity.class);
                intent.putExtra("enterpriseId", adList.get(position).get("connectId").toString());
                startActivity(intent);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else {
            //其他url
            Intent intent = new Intent(getActivity(), AdDetailActivity.class);
            intent.putExtra("connectId", adList.get(position).get("connectId").toString());
            startActivity(intent);
        }

    }


    /**
     * 产品供求列表
     */
    public void getList() {
        //以 JSON 为载体传递数据
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Builds the body from postHead, current and size and posts it. On code "200" with total
        // above 0 the records go out as message 3; total 0 sends message 4; any other outcome
        // stores text in msg and sends message 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postHead", postHead);//搜索关键字
            jsonObject.put("page", current);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.forum-app.example/forum/forum-buy/forumBuySearchList").post(requestBody).build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures send message 1, which closes the dialog and shows the error.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read into a string before any check. A
                // non-2xx response is read and then reported through message 1.
                final String TAG = response.body().string();
                System.out.println("TAG====" + TAG);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(TAG);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Stored before message 3 is sent, so by the time the page is appended
                            // the scroll listener compares against the new total.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The records are copied into a new array through toString and
                                // passed to the handler with the message.
                                mHandler.obtainMessage(3, new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else {
                                mHandler.sendEmptyMessage(4);
                            }
                        } else {
                            // A server-side error code shows the server's own msg text instead of
                            // a fixed string.
                            msg = jsonObject.getString("msg");
                            mHandler.sendEmptyMessage(1);
                        }


                    } else {
                        msg = "请求失败";
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    // Unparseable JSON also ends in message 1, so the dialog is closed and the
                    // page counter rolled back.
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 获取广告信息
     */
    public void getAd() {
        //以 JSON 为载体传递数据
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Requests the carousel with adType "F". Unlike getList, failures are only logged and send
        // no message, so the banner stays unbound and the loading dialog is unaffected.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adType", "F");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        // 创建请求对象
        Request request = new Request.Builder().url("https://api.forum-app.example/advertisement/frontPageCarouselList").post(requestBody).build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String TAG = response.body().string();
                System.out.println("TAG========" + TAG);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(TAG);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Copied through toString and kept in the field because message 2
                            // carries no object; the handler reads adArray directly.
                            adArray = new JSONArray(jsonObject.getJSONArray("data").toString());
                            // An empty ad list sends nothing, so BindGdView isn't called and any
                            // previous banner contents remain as they were.
                            if (adArray.length() > 0) {
                                mHandler.sendEmptyMessage(2);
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
     * Root view inflated in onCreateView; all findViewById lookups go through it.
     */
    private View view;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
