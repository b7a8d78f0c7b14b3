/*
 * Shows the top-level comments of a post in a RecyclerView and, from each row, starts the reply,
 * delete and "see all replies" flows. The replies popup keeps its state in static fields (posID,
 * id, dataList, page, total, loadMore). These fields are shared with the static network methods
 * and the static handler. Every request goes through OkHttp's enqueue, and its callback stores
 * results in static fields and sends a message code to the handler, which updates views on the
 * main thread. Publishing a reply takes two steps: getLocation fetches ip and location, then
 * handler case 6 passes the pending reply to PostListDetail.publishSecondComment.
 */
package hdu.com.rmsearch.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.MyApplication;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.PostListDetail;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.CommentDialog;
import hdu.com.rmsearch.utils.CommonPopupWindow;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CircleImageView;
import hdu.com.rmsearch.view.KeyBoardBottomSheetDialog;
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

public class IndustryTrendsCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String type;
    /**
     * Post id of the comment whose replies popup was opened last; refresh, scroll loads and the
     * reload in cases 3 and 5 all query with it.
     */
    public static String posID = "";
    /**
     * fcommentId of the comment being replied to or whose replies are shown. Row reply clicks and
     * the "more" click both write it, so the last one set is what getSecondaryCommentList,
     * publishAntherComment and case 6 use.
     */
    public static String id;
    public static String userName = "";
    /**
     * Copied into every reply map built in handler case 1, so each reply row carries its parent
     * comment's author id.
     */
    public static String fcommentUserId = "";

    /**
     * Reply count from the last successful list response; the scroll listener compares
     * dataList.size() with it to decide whether another page exists.
     */
    private static int total;
    /**
     * Top-level rows, held by reference and static so the static methods can read them;
     * publishAntherComment takes its postId from index 0.
     */
    public static List<Map<String, Object>> mDataList;
    /**
     * Reply rows for the popup. One list is shared by every popup ever opened, handed to each new
     * secondary adapter and cleared before each fresh page-1 load.
     */
    public static List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Hands the records array from the OkHttp callback thread to handler case 1, which parses it
     * on the main thread.
     */
    public static JSONArray jsonArray;
    /**
     * Row action menu; its entry listeners dismiss it through this field, so it must hold the menu
     * built in the same click before any entry is tapped.
     */
    public static CommonPopupWindow popupWindow;
    public static CommonPopupWindow allPopupWindow;
    public static IndustryTrendsSecondaryCommentListAdapter adapter;
    public static PostListDetail mContext;
    /**
     * Wrapper over the secondary adapter of the newest popup; every handler case notifies through
     * it.
     */
    static LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Text shown by handler cases 4 and 8, written by callbacks just before they send those codes.
     */
    private static String msg = "";
    private int screenHeight;
    /**
     * Current reply page: set to 1 on each fresh load, increased by one on each bottom scroll, and
     * stepped back by case 8.
     */
    static int page = 1;
    /**
     * Reply-count header of the most recently opened popup, static so handler case 1 can rewrite
     * it with total.
     */
    private static TextView tv_second_count;
    /**
     * Reply source, passed through case 6: "1" for a reply started from a row or its menu, "2" for
     * one typed in the replies popup.
     */
    public static String mType = "";
    private static boolean loadMore = true;
    /**
     * content holds the pending reply text, and location and ip are filled in by getLocation; all
     * three are read together in handler case 6.
     */
    public static String content;
    public static String location;
    public static String ip;

    /**
     * Overwrites the static mDataList and mContext, so the newest adapter decides what every
     * static method and the handler read. The screen height is read once and later sizes the
     * replies popup.
     */
    public IndustryTrendsCommentListAdapter(PostListDetail _contentActivity, List<Map<String, Object>> data) {
        mDataList = data;
        mContext = _contentActivity;
        System.out.println("data" + mDataList);
        //得到屏幕的高度
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.postcomment_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding calls toString on each value, so each row map must hold non-null values for
        // every key read here.
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        //使用Glide加载图片
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(recyclerViewHolder.img);
        // Rows whose fcommentType is "S" get a fixed author tag appended to the name.
        if (mDataList.get(position).get("fcommentType").toString().equals("S")) {
            recyclerViewHolder.userName.setText(mDataList.get(position).get("fcommentUsername").toString() + " · 作者");
        } else {
            recyclerViewHolder.userName.setText(mDataList.get(position).get("fcommentUsername").toString());
        }
        recyclerViewHolder.content.setText(mDataList.get(position).get("fcommentConent").toString());
        recyclerViewHolder.date.setText(mDataList.get(position).get("createDate").toString());
        // Only the text before the first "*" is shown, e.g. "Zhejiang*Hangzhou*Xihu" shows
        // "Zhejiang" after the prefix. An empty location sets the view to GONE so a recycled row
        // does not keep an old place.
        String location = mDataList.get(position).get("fcommentLocation").toString();
        if (!location.equals("")) {
            recyclerViewHolder.province.setText("来自 " + (location.substring(0, location.indexOf("*"))));
            recyclerViewHolder.province.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.province.setVisibility(View.GONE);
        }
        // fcomments is parsed as an int. A positive count shows the "see all" link with that
        // number; zero hides it so a recycled row loses any earlier link.
        if (Integer.parseInt(mDataList.get(position).get("fcomments").toString()) > 0) {
            recyclerViewHolder.more.setText("查看全部 " + mDataList.get(position).get("fcomments").toString() + " 条回复");
            recyclerViewHolder.more.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.more.setVisibility(View.GONE);
        }
        // The dialog callback only stores the reply text and target id in static fields and calls
        // getLocation. The reply is sent later, when handler case 6 runs after the location
        // arrives.
        recyclerViewHolder.tv_reply.setOnClickListener(v -> {
            String token = MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "").toString();
            if (!token.equals("") && !token.equals("null") && token != null) {
                new CommentDialog("回复 " + mDataList.get(position).get("fcommentUsername").toString(), content -> {
                    SoftKeyboardUtil.hideSoftKeyboard(mContext);
                    mType = "1";
                    this.content = content;
                    this.id = mDataList.get(position).get("fcommentId").toString();
                    getLocation();
                }).show(mContext.getSupportFragmentManager(), "secondComment");

            } else {
                MyApplication.startLogin();
            }
        });
        // Builds a new action menu on every tap. The delete entry is shown only when the stored
        // userId equals the comment author's fcommentUserId or the post owner's postUserId.
        recyclerViewHolder.delete.setOnClickListener(view -> {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.comment_pop_operation, null);

            // userId and token are read once, when the menu opens, and the reply and delete
            // entries use these captured values.
            String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (userId.equals(mDataList.get(position).get("fcommentUserId")) || userId.equals(mDataList.get(position).get("postUserId"))) {
                contentView.findViewById(R.id.linear_delete).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.linear_delete).setVisibility(View.GONE);
            }
            contentView.findViewById(R.id.linear_cancel).setOnClickListener(v -> {
                //隐藏弹框
                popupWindow.dismiss();
            });

            // Same reply flow as the row's reply link. The menu is dismissed first so it does not
            // stay under the comment dialog.
            contentView.findViewById(R.id.linear_reply).setOnClickListener(v -> {
                if (!token.equals("") && !token.equals("null") && token != null) {
                    popupWindow.dismiss();
                    new CommentDialog("回复 " + mDataList.get(position).get("fcommentUsername").toString(), content -> {
                        System.out.println("内容====" + content);
                        this.content = content;
                        this.mType = "1";
                        this.id = mDataList.get(position).get("fcommentId").toString();
                        getLocation();
                    }).show(mContext.getSupportFragmentManager(), "secondComment");
                } else {
                    MyApplication.startLogin();
                }
            });
            // Deleting goes through a confirmation dialog; only confirm calls
            // mContext.deleteComment with this row's fcommentId.
            contentView.findViewById(R.id.linear_delete).setOnClickListener(v -> {
                if (!token.equals("") && !token.equals("null") && token != null) {
                    popupWindow.dismiss();
                    View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
                    TextView message = view1.findViewById(R.id.message);
                    message.setText("确定删除该评论？");
                    // setCancelable(false) means only the confirm and cancel buttons close the
                    // dialog.
                    AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view1).setCancelable(false).create();
                    view1.findViewById(R.id.confirm).setOnClickListener(v1 -> {
                        mContext.deleteComment(mDataList.get(position).get("fcommentId").toString());
                        dialog.dismiss();
                    });
                    view1.findViewById(R.id.cancel).setOnClickListener(v1 -> dialog.dismiss());
                    // The window background is set after create(), and the gravity after show(),
                    // on the dialog's own window.
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
                    dialog.show();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                } else {
                    MyApplication.startLogin();
                }
            });
            // The entry listeners above read popupWindow only when tapped, and by then this
            // assignment has run and the field holds this menu.
            popupWindow = new CommonPopupWindow.Builder(mContext)
                    .setView(contentView)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .setAnimationStyle(R.style.popwindow_anim_style)
                    .create();
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.post_detail, null);
            popupWindow.showBottom(view1, 0.5f);
        });
        // Resets the shared reply state before opening. The list is cleared, page is set to 1, and
        // this comment's ids are stored so refresh, scroll loads and publish reloads all query
        // this comment.
        recyclerViewHolder.more.setOnClickListener(view -> {
            dataList.clear();
            page = 1;
            posID = mDataList.get(position).get("postId").toString();
            id = mDataList.get(position).get("fcommentId").toString();
            userName = mDataList.get(position).get("fcommentUsername").toString();
            fcommentUserId = mDataList.get(position).get("fcommentUserId").toString();
            System.out.println("id========" + id);
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.second_comment_pop, null);
            RecyclerView recyclerView = (RecyclerView) view1.findViewById(R.id.recycler_view);
            CircleImageView image = (CircleImageView) view1.findViewById(R.id.image);
            RelativeLayout close = (RelativeLayout) view1.findViewById(R.id.close);
            TextView userName = (TextView) view1.findViewById(R.id.userName);
            TextView tvContent = (TextView) view1.findViewById(R.id.tv_content);
            TextView createDate = (TextView) view1.findViewById(R.id.createDate);
            // Assigned to the static field so handler case 1 updates the count in this popup.
            tv_second_count = (TextView) view1.findViewById(R.id.tv_second_count);
            TextView tv_ip = (TextView) view1.findViewById(R.id.tv_ip);
            TextView tv_reply = view1.findViewById(R.id.tv_reply);
            SwipeRefreshLayout swipe_refresh_layout = (SwipeRefreshLayout) view1.findViewById(R.id.swipe_refresh_layout);
            NestedScrollView sv = (NestedScrollView) view1.findViewById(R.id.sv);
            Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(image);
            userName.setText(mDataList.get(position).get("fcommentUsername").toString());
            tvContent.setText(mDataList.get(position).get("fcommentConent").toString());
            createDate.setText(mDataList.get(position).get("createDate").toString());
            String commentLocation = mDataList.get(position).get("fcommentLocation").toString();
            // Same "*" trimming as the row, but with no prefix, and tv_ip is not hidden when the
            // location is empty.
            if (!commentLocation.equals("")) {
                tv_ip.setText((commentLocation.substring(0, commentLocation.indexOf("*"))));
            }
            tv_second_count.setText("回复 " + mDataList.get(position).get("fcomments").toString());
            //设置适配器
            adapter = new IndustryTrendsSecondaryCommentListAdapter(mContext, dataList);
            mLoadMoreWrapper = new LoadMoreWrapper(adapter);
            //设置管理器
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(mLoadMoreWrapper);
            swipe_refresh_layout.setOnClickListener(view11 -> SoftKeyboardUtil.hideSoftKeyboard(mContext));
            swipe_refresh_layout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
            // Pull-to-refresh reloads page 1 from scratch. The spinner is turned off after 1000 ms
            // whether or not the response has arrived.
            swipe_refresh_layout.setOnRefreshListener(() -> {
                page = 1;
                dataList.clear();
                getSecondaryCommentList(posID, id, page);
                mLoadMoreWrapper.setLoadStateNotify(2);
                swipe_refresh_layout.postDelayed(() -> {
                    if (swipe_refresh_layout != null && swipe_refresh_layout.isRefreshing()) {
                        swipe_refresh_layout.setRefreshing(false);
                    }
                }, 1000);
            });
            sv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // True only when fully scrolled. For example, with a child 3000 px tall in a 2000
                // px viewport, it fires at scrollY 1000.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // loadMore stays false until handler case 1 sets it back after a page arrives,
                    // or case 8 after a failed request, so repeated scroll events at the bottom
                    // send only one request. Case 3 leaves it false.
                    if (loadMore) {
                        loadMore = false;
                        mLoadMoreWrapper.setLoadStateNotify(1);
                        // Another page exists only while fewer rows are loaded than total. For
                        // example, with 20 per page and total 45, after two pages size is 40, so
                        // page 3 is requested.
                        if (dataList.size() < total) {
                            // A one-shot Timer waits 1000 ms on its own thread and cancels itself.
                            // It then moves to the UI thread, because page, the request and the
                            // wrapper notification must not run on the Timer thread.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();

                                    mContext.runOnUiThread(() -> {
                                        page = page + 1;
                                        System.out.println("222222page======" + page);
                                        getSecondaryCommentList(posID, id, page);
                                        mLoadMoreWrapper.setLoadStateNotify(2);
                                    });
                                }
                            }, 1000);
                        } else {
                            // No request is sent here and loadMore stays false, so further bottom
                            // scrolls do nothing until case 1 or case 8 turns it back on.
                            mLoadMoreWrapper.setLoadStateNotify(3);
                        }
                    }
                }
            });
            // The replies popup is as tall as the screen height measured in the constructor.
            allPopupWindow = new CommonPopupWindow.Builder(mContext)
                    .setView(view1)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
                    .setOutsideTouchable(true)
                    .setAnimationStyle(R.style.popwindow_anim_style)
                    .create();
            View view2 = LayoutInflater.from(mContext).inflate(R.layout.post_detail2, null);
            allPopupWindow.showBottom(view2, 0.5f);
            close.setOnClickListener(v -> {
                allPopupWindow.dismiss();
            });
            // Replies typed here target the popup's own comment, stored in id, with mType "2". A
            // missing or "null" token starts login instead.
            tv_reply.setOnClickListener(v -> {
                String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
                if (!token.equals("") && !token.equals("null") && token != null) {
                    KeyBoardBottomSheetDialog dialog = new KeyBoardBottomSheetDialog(mContext, R.style.BottomSheetEdit);
                    View dialogView = mContext.getLayoutInflater().inflate(R.layout.dialog_comment, null);
                    EditText msgEdit = dialogView.findViewById(R.id.dialog_comment_content);
                    TextView sendBtn = dialogView.findViewById(R.id.dialog_comment_send);
                    dialog.setContentView(dialogView);
                    SoftKeyboardUtil.showSoftInputFromWindow(mContext, msgEdit);
                    msgEdit.setHint("回复 " + mDataList.get(position).get("fcommentUsername").toString());
                    dialog.show();
                    sendBtn.setOnClickListener(v2 -> {
                        // The trimmed text goes into the static content; an empty result shows a
                        // toast and nothing is sent.
                        content = msgEdit.getText().toString().trim();
                        if (content.equals("")) {
                            ToastUtils.showShortToastCenter(mContext, "评论内容不能为空");
                        } else {
                            mType = "2";
                            // The reply list is emptied before publishing, and handler case 3
                            // reloads page 1 once the publish succeeds.
                            dataList.clear();
                            mLoadMoreWrapper.notifyDataSetChanged();
                            getLocation();
                            dialog.dismiss();
                        }
                    });
                } else {
                    MyApplication.startLogin();
                }
            });
            // First load of page 1 for this comment; the result lands in handler case 1, or case 7
            // when there are no replies.
            getSecondaryCommentList(posID, id, 1);
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Every network callback in this class runs on an OkHttp worker thread and only sets static
     * fields before sending a code here, so views are touched only in these cases. Codes: 1 a
     * reply page is in jsonArray, 2 server code 273, 3 a reply was published, 4 any other server
     * code with msg, 5 a reply was deleted, 6 ip and location are ready, 7 the reply total was
     * zero, 8 a reply page failed.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                //获取二级评论列表
                case 1:
                    // Each record becomes a map appended to dataList. getString on mcommentId or
                    // postId throws when the key is missing, and the catch still adds the partly
                    // filled map.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("mcommentId", jsonArray.getJSONObject(i).getString("mcommentId"));
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            map.put("mcommentUserId", jsonArray.getJSONObject(i).optString("mcommentUserId"));
                            map.put("mcommentUsername", jsonArray.getJSONObject(i).optString("mcommentUsername"));
                            map.put("mcommentConent", jsonArray.getJSONObject(i).optString("mcommentConent"));
                            map.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            map.put("mcomments", jsonArray.getJSONObject(i).optString("mcomments"));
                            map.put("userAvatarUrl", jsonArray.getJSONObject(i).optString("userAvatarUrl"));
                            map.put("mcommentType", jsonArray.getJSONObject(i).optString("mcommentType"));
                            map.put("mcommentLocation", jsonArray.getJSONObject(i).optString("mcommentLocation"));
                            map.put("fcommentUserId", fcommentUserId);
                            // A JSON null for the replied-to name is stored as an empty string
                            // instead of going through optString.
                            if (!jsonArray.getJSONObject(i).isNull("connectMcommentUsername")) {
                                map.put("connectMcommentUsername", jsonArray.getJSONObject(i).optString("connectMcommentUsername"));
                            } else {
                                map.put("connectMcommentUsername", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("size=====" + total);
                    tv_second_count.setText("回复 " + total);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    loadMore = true;
                    break;
                case 2:
                    // Dismisses the activity's loading dialog, then shows a fixed toast.
                    mContext.load.dismiss();
                    ToastUtils.showShortToastCenter(mContext, "帖子不存在！");
                    break;
                case 3:
                    page = 1;
                    // The old size is taken before clearing, so notifyItemRangeRemoved reports
                    // exactly the rows that were dropped. Then both the replies and the activity's
                    // top-level list reload page 1.
                    int size = dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                    mContext.clean();
                    getSecondaryCommentList(posID, id, 1);
                    mContext.getCommentList(1);
                    loadMore = false;
                    mContext.load.dismiss();
                    break;
                case 4:
                    // Shows the message from the last failed publish, delete or location call, and
                    // ends the loading dialog those calls opened.
                    mContext.load.dismiss();
                    ToastUtils.showShortToastCenter(mContext, msg);
                    break;
                // This is the same rebuild after a delete. mContext.clean() empties mDataList and
                // tells its wrapper before the activity reloads page 1.
                case 5:
                    ToastUtils.showShortToastCenter(mContext, "删除成功！");
                    size = dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                    getSecondaryCommentList(posID, id, 1);
                    mContext.clean();
                    mContext.getCommentList(1);
                    mContext.load.dismiss();
                    break;
                case 6:
                    // Sends the pending reply with the static content, id, ip, location and mType
                    // set earlier. page returns to 1 for the reload that follows.
                    System.out.println("ad_id=====" + id);
                    page = 1;
                    mContext.publishSecondComment(content, id, ip, location, mType);
                    break;
                case 7:
                    // When there are zero replies, the activity's own handler is sent code 10 and
                    // the popup is closed.
                    mContext.handler.sendEmptyMessage(10);
                    allPopupWindow.dismiss();
                    break;
                // A failed reply page is asked for again on the next scroll.
                case 8:
                    // Undoes the scroll's page increment, so the next bottom scroll asks for the
                    // same page again; page 1 stays at 1.
                    if (page > 1) page--;
                    loadMore = true;
                    ToastUtils.showShortToastCenter(mContext, msg);
                    break;
            }
        }
    };

    /**
     * Posts postId, connectFcommentId, page and size to the reply list endpoint, with page as a
     * number and size as the string "20". It is static so handler cases 3 and 5 can reload with
     * it.
     */
    public static void getSecondaryCommentList(String postId, String connectFcommentId, int page) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postId", postId);
            json.put("connectFcommentId", connectFcommentId);
            json.put("page", page);
            json.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("二级评论请求参数============" + json);
        System.out.println("二级评论请求url============" + "https://api.sample-host.example/forum/forum-news-mcomment/forumNewsPostSecondaryCommentList");
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.sample-host.example/forum/forum-news-mcomment/forumNewsPostSecondaryCommentList")
                .post(requestBody)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Message 8 shows the failure and turns loadMore back on.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string. A body that is not JSON lands in the catch
                // and goes to case 8 with a generic message.
                String str = response.body().string();
                System.out.println("二级评论列表====" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (response.isSuccessful()) {
                        // msg is stored before the code check, so case 8 shows the server's own
                        // message for unknown codes.
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) {
                            total = json.getJSONObject("data").getInt("total");
                            // A zero total skips parsing and goes to case 7. Server codes other
                            // than 200 and 273 go to case 8 with the server's msg.
                            if (total > 0) {
                                // The records are copied into a new JSONArray that only handler
                                // case 1 reads.
                                jsonArray = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(7);
                            }
                        } else if (json.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(8);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(8);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * First step of publishing a reply: posts userId and token, and on code 200 stores ip and
     * builds location from province, city and districts joined with "*". For example, "P", "C" and
     * "D" give "P*C*D", which rows later show as "P". Any other code, or a JSON error, sends no
     * message, so the reply is not sent.
     */
    public void getLocation() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.sample-host.example/ip/ip-address/getIpAddress")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                // A network failure goes to case 4, which shows the message and dismisses the
                // loading dialog.
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("TAG===========" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    if (json.getString("code").equals("200")) {
                        ip = json.getJSONObject("data").getString("ip");
                        location = json.getJSONObject("data").getString("province") + "*" +
                                json.getJSONObject("data").getString("city") + "*" +
                                json.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(6);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the activity's loading dialog. Every outcome then sends code 2, 3 or 4, and each of
     * those cases dismisses the dialog.
     */
    public static void publishAntherComment(String mcommentConent, String connectMcommentUserId, String connectMcommentUsername, String ip, String location) {
        PostListDetail.load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("mcommentUserId", userId);
            json.put("token", token);
            // Takes postId from the first top-level row, so mDataList must hold at least one row.
            json.put("postId", mDataList.get(0).get("postId").toString());
            // The reply hangs under the comment stored in the static id.
            json.put("connectFcommentId", id);
            json.put("connectMcommentUsername", connectMcommentUsername);
            json.put("connectMcommentUserId", connectMcommentUserId);
            json.put("mcommentConent", mcommentConent);
            json.put("mcommentLocation", location);
            json.put("sourceIp", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("2===");
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.sample-host.example/forum/forum-news-mcomment/addForumNewsPostSecondaryComment")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    // Code 200 sends case 3, which reloads both lists. 273 sends case 2, and any
                    // other code sends case 4 with the server's msg.
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
                        }
                        else if (json.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Posts userId, token, postId and mcommentId to the remove endpoint after showing the loading
     * dialog. Code 200 goes to case 5, 273 to case 2 and anything else to case 4, and each of
     * these dismisses the dialog.
     */
    public static void deleteSecondComment(String postId, String mcommentId) {
        PostListDetail.load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("mcommentUserId", userId);
            json.put("token", token);
            json.put("postId", postId);
            json.put("mcommentId", mcommentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the request body carries the token, so only the non-secret parameters are printed
        System.out.println("请求参数============" + "postId=" + postId + ", mcommentId=" + mcommentId);
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.sample-host.example/forum/forum-news-mcomment/removeForumNewsPostSecondaryComment")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    // An HTTP error status skips the code check and shows a generic network
                    // message through case 4.
                    if (response.isSuccessful()) {
                        msg = json.getString("msg");
                        if (json.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (json.getString("code").equals("200")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "网络请求失败";
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Looks up a row's views once per inflated row. tv_ip feeds the place text, open_more the "see
     * all" link, and the delete layout opens the action menu.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;
        public TextView userName;
        public TextView content;
        public TextView date;
        public TextView province;
        public TextView more;
        public TextView tv_reply;
        public RelativeLayout delete;
        public RecyclerView recycler_view;


        RecyclerViewHolder(View view) {
            super(view);
            img = (CircleImageView) view.findViewById(R.id.image);
            userName = (TextView) view.findViewById(R.id.userName);
            content = (TextView) view.findViewById(R.id.tv_content);
            date = (TextView) view.findViewById(R.id.createDate);
            delete = (RelativeLayout) view.findViewById(R.id.delete);
            more = (TextView) view.findViewById(R.id.open_more);
            province = (TextView) view.findViewById(R.id.tv_ip);
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            tv_reply = (TextView) view.findViewById(R.id.tv_reply);
        }
    }
}
