/*
 * Binds a post's first-level comments into a RecyclerView and runs the reply flows around them.
 * Each row's map supplies the avatar, name, text, date, location and reply count. Tapping the
 * count opens a full-height popup that pages replies into dataList through
 * getSecondaryCommentList. Posting a reply takes two network steps: getLocation fetches the IP and
 * region, then message 6 hands the stored text, target id and type to the activity. OkHttp
 * callbacks never touch views; they report through the static handler with a message code and
 * share results through static fields such as msg, total, page and loadMore.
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
import hdu.com.rmsearch.activity.ProductTalkListDetail;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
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

/**
 * Row data, the reply list, the popups and the handler are static, so every instance and every
 * open popup reads and writes the same fields.
 */
public class ProductTalkCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Set by the constructor. The static request methods and the handler call back into this
     * activity for the loading dialog, toasts, publishing and list reloads.
     */
    public static ProductTalkListDetail mContext;
    private int screenHeight;
    /**
     * popupWindow is the per-row actions sheet and allPopupWindow the reply popup. Each is
     * replaced whenever a new one opens, so the dismiss calls always act on the latest one.
     */
    public static CommonPopupWindow popupWindow,allPopupWindow;
    /**
     * Replies shown in the popup. The secondary adapter wraps this same list object, so it is
     * cleared and filled in place, never reassigned.
     */
    public static List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * First-level rows given to the constructor. publishAntherComment reads the post id from entry
     * 0, so this list must not be empty when a reply is posted.
     */
    public static List<Map<String, Object>> mDataList;
    public static ProductTalkSecondaryCommentListAdapter adapter;
    /**
     * posID and id name the post and the first-level comment whose replies are open. id is also
     * the target of any reply being posted.
     */
    public static String posID = "";
    public static String id;
    public static String userName = "";
    /**
     * Copied into every reply map that message 1 builds.
     */
    public static String fcommentUserId = "";
    /**
     * "1" when the reply starts from a row, "2" when it starts from the popup's reply box. It is
     * passed unchanged to publishSecondComment.
     */
    public static String mType = "";
    /**
     * content, ip and location are filled in stages: content by a send listener, ip and location
     * by getLocation's response. Message 6 then reads all three.
     */
    public static String content;
    public static String ip;
    public static String location;
    public String type;
    /**
     * Text for the toasts of messages 4 and 8. The network thread writes it just before sending
     * the message.
     */
    private static String msg = "";
    /**
     * Reply count from the latest page response. The scroll listener compares dataList's size with
     * it to decide whether another page exists.
     */
    private static int total;
    static LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Page number of the last reply request. It starts at 1, rises by one per scroll load and is
     * stepped back by message 8.
     */
    static int page = 1;
    /**
     * Count label of the popup that is open now, rebound each time one opens.
     */
    private static TextView tv_second_count;
    /**
     * Gate for bottom-of-scroll loading: true means the next bottom hit may request a page.
     */
    private static boolean loadMore = true;
    /**
     * The no-argument Handler binds to the looper of the thread that initialises the class. Each
     * case below matches a code sent by one of the network callbacks, so view work stays off the
     * OkHttp thread.
     */
    public static Handler handler = new Handler(){
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // A page of replies arrives in the message, so a later response cannot replace it
                // first. It is appended to dataList, which backs the popup's reply list.
                case 1:
                    JSONArray jsonArray = (JSONArray) message.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Keys mirror the JSON fields, and optString yields "" for any missing
                        // one. If mcommentId or postId is missing, getString throws, the catch
                        // logs it, and the partly filled map is still added.
                        Map<String, Object> map = new HashMap();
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
                            map.put("fcommentUserId",fcommentUserId);
                            // Checked with isNull so that a JSON null becomes an empty name rather
                            // than text.
                            if(!jsonArray.getJSONObject(i).isNull("connectMcommentUsername")){
                                map.put("connectMcommentUsername", jsonArray.getJSONObject(i).optString("connectMcommentUsername"));
                            }else{
                                map.put("connectMcommentUsername", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("size=====" + total);
                    // Shows the server total, not the number of rows loaded so far.
                    tv_second_count.setText("回复 "+total);
                    // A whole-list notify, because rows were appended without tracking their
                    // positions.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Re-enables loading at the bottom of the scroll view, which the scroll
                    // listener turns off while a page is pending. Message 8 does so after a
                    // failed request.
                    loadMore = true;
                    break;
                case 2:
                    mContext.load.dismiss();
                    ToastUtils.showShortToastCenter(mContext,"帖子不存在！");
                    break;
                // Sent after a reply is published. The reply list and the first-level list are
                // both reset and reloaded from page 1.
                case 3:
                    page = 1;
                    int oldLength = dataList.size();
                    dataList.clear();
                    // The wrapper is told about the removal before the reloads, so its item count
                    // matches the emptied list.
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, oldLength);
                    mContext.clean();
                    getSecondaryCommentList(posID,id,1);
                    mContext.getCommentList(1);
                    // Set after the request is queued. Its response runs later on this same
                    // handler, so message 1 or 8 turns loading back on.
                    loadMore = false;
                    mContext.load.dismiss();
                    break;
                case 4:
                    // Dismisses the loading dialog and shows the server or network text left in
                    // msg.
                    mContext.load.dismiss();
                    ToastUtils.showShortToastCenter(mContext, msg);
                    break;
                // Sent after deleteSecondComment succeeds. Both lists are reloaded from page 1.
                case 5:
                    ToastUtils.showShortToastCenter(mContext, "删除成功！");
                    int oldLength1 = dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, oldLength1);
                    getSecondaryCommentList(posID,id,1);
                    // Cleared, and its wrapper told, before the first-level list is requested
                    // again, so the new page 1 does not sit on top of the old rows.
                    mContext.clean();
                    mContext.getCommentList(1);
                    mContext.load.dismiss();
                    break;
                // The location has arrived, so the stored text, target id, ip, location and type
                // go to the activity to publish. Resetting page makes the next reply load start
                // from the first page.
                case 6:
                    System.out.println("ad_id=====" + id);
                    page = 1;
                    mContext.publishSecondComment(content,id,ip,location, mType);
                    break;
                // Zero replies: the activity's own handler gets code 10, and the reply popup
                // closes.
                case 7:
                    mContext.handler.sendEmptyMessage(10);
                    allPopupWindow.dismiss();
                    break;
                // A reply page failed. It is asked for again on the next scroll.
                case 8:
                    // Example: a failed page 3 drops page to 2, so the next scroll asks for 3
                    // again. Page 1 stays at 1.
                    if (page > 1) page--;
                    loadMore = true;
                    ToastUtils.showShortToastCenter(mContext, msg);
                    break;
            }
        }
    };

    /**
     * Stores both arguments in static fields, so the most recently built adapter's activity and
     * rows are the ones every static method uses.
     */
    public ProductTalkCommentListAdapter(ProductTalkListDetail mContext, List<Map<String, Object>> mDataList) {
        this.mDataList = mDataList;
        this.mContext = mContext;
        System.out.println("data" + mDataList);
        // Used as the height of the reply popup.
        screenHeight = this.mContext.getResources().getDisplayMetrics().heightPixels; //获取屏幕高度
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.postcomment_list_item, parent, false);
        RecyclerViewHolder holder = new ProductTalkCommentListAdapter.RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {
        // Each listener below captures i and reads mDataList when clicked, not the values bound
        // now.
        final int i = position;
        ProductTalkCommentListAdapter.RecyclerViewHolder holder = (ProductTalkCommentListAdapter.RecyclerViewHolder) mholder;
        Glide.with(mContext).load(mDataList.get(i).get("userAvatarUrl").toString()).into(holder.img);

                // Type S marks the post's author, whose name gets a suffix.
                if(mDataList.get(i).get("fcommentType").toString().equals("S")){
                    holder.userName.setText(mDataList.get(i).get("fcommentUsername").toString() + " · 作者");
                }else{
                    holder.userName.setText(mDataList.get(i).get("fcommentUsername").toString());
                }
                holder.content.setText(mDataList.get(i).get("fcommentConent").toString());


        holder.date.setText(mDataList.get(i).get("createDate").toString());

        // Expected in getLocation's province*city*districts form.
        String IPaddress = mDataList.get(i).get("fcommentLocation").toString();

        if (!IPaddress.equals("")) {
            // Keeps the text before the first '*': A*B*C shows A. A non-empty value must therefore
            // contain '*', or indexOf gives -1 and substring throws.
            holder.province.setText("来自 " + IPaddress.substring(0, IPaddress.indexOf("*")));
            holder.province.setVisibility(View.VISIBLE);
        } else {
            holder.province.setVisibility(View.GONE);
        }

        // fcomments must be an integer string for parseInt. Zero hides the link.
        if (Integer.parseInt(mDataList.get(i).get("fcomments").toString()) > 0) {
            holder.more.setText("查看全部 "+mDataList.get(i).get("fcomments").toString()+" 条回复");
            holder.more.setVisibility(View.VISIBLE);
        }else{
            holder.more.setVisibility(View.GONE);
        }

        // The stored token counts as absent when it is empty or the text "null"; login then starts
        // instead of the dialog.
        holder.tv_reply.setOnClickListener(v -> {
            String token = SpUtil.getInstance(mContext).getData("token", "").toString();
            if (token.equals("") || token.equals("null") || token == null) {
                MyApplication.startLogin();
            } else {
                new CommentDialog("回复 " + mDataList.get(i).get("fcommentUsername").toString(), new CommentDialog.SendListener() {
                    @Override
                    public void sendComment(String inputText) {
                        SoftKeyboardUtil.hideSoftKeyboard(mContext);
                        // Type 1 marks a reply sent from a row. These values wait in the static
                        // fields until message 6 reads them after getLocation succeeds.
                        mType = "1";
                        content = inputText;
                        id = mDataList.get(i).get("fcommentId").toString();
                        getLocation();
                    }
                }).show(mContext.getSupportFragmentManager(),"secondComment");
            }
        });

        // The row's delete area opens an actions sheet with cancel, reply and delete. userId and
        // token are read once, when the sheet opens, not when a button is pressed.
        holder.delete.setOnClickListener(v -> {
            View view = LayoutInflater.from(mContext).inflate(R.layout.comment_pop_operation, null);
            String userId = (String) SpUtil.getInstance(mContext).getData("userId", "");
            String token = (String) SpUtil.getInstance(mContext).getData("token", "");
            view.findViewById(R.id.linear_cancel).setOnClickListener(v1 -> popupWindow.dismiss());
            // Replies to this row the same way tv_reply does, after closing the sheet.
            view.findViewById(R.id.linear_reply).setOnClickListener(v1 -> {
                if (token.equals("") || token.equals("null") || token == null) {
                    MyApplication.startLogin();
                } else {
                    popupWindow.dismiss();
                    new CommentDialog("回复 " + mDataList.get(i).get("fcommentUsername").toString(), new CommentDialog.SendListener() {
                        @Override
                        public void sendComment(String inputText) {
                            System.out.println("内容====" + inputText);
                            content = inputText;
                            mType = "1";
                            id = mDataList.get(i).get("fcommentId").toString();
                            getLocation();
                        }
                    }).show(mContext.getSupportFragmentManager(),"secondComment");
                }
            });
            // After a confirmation dialog, this row's fcommentId goes to the activity's
            // deleteComment.
            view.findViewById(R.id.linear_delete).setOnClickListener(v1 -> {
                if (token.equals("") || token.equals("null") || token == null) {
                    MyApplication.startLogin();
                } else {
                    popupWindow.dismiss();
                    View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
                    TextView title = view1.findViewById(R.id.message);
                    title.setText("确定删除该评论？");
                    // setCancelable(false) leaves the two buttons as the only way to close the
                    // dialog.
                    AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view1).setCancelable(false).create();
                    view1.findViewById(R.id.confirm).setOnClickListener(
                            v2 -> {
                                mContext.deleteComment(mDataList.get(i).get("fcommentId").toString());
                                dialog.dismiss();
                            }
                    );
                    view1.findViewById(R.id.cancel).setOnClickListener(
                            v2 -> dialog.dismiss()
                    );
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
                    dialog.show();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                }
            });
            // A new sheet replaces the static popupWindow each time, so the dismiss calls above
            // reach this one.
            popupWindow = new CommonPopupWindow.Builder(mContext).setView(view).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setOutsideTouchable(true).setAnimationStyle(R.style.popwindow_anim_style).create();

            // A freshly inflated layout, passed to showBottom as its anchor view.
            View decorView = LayoutInflater.from(mContext).inflate(R.layout.post_detail, null);
            popupWindow.showBottom(decorView, 0.5f);
        });

        // Opening the replies popup resets the shared paging state and records which comment's
        // replies are shown. The static userName is assigned here, before the local TextView of
        // the same name hides it.
        holder.more.setOnClickListener(v -> {
            dataList.clear();
            page = 1;
            posID = mDataList.get(i).get("postId").toString();
            id = mDataList.get(i).get("fcommentId").toString();
            userName = mDataList.get(i).get("fcommentUsername").toString();
            fcommentUserId = mDataList.get(i).get("fcommentUserId").toString();
            System.out.println("id========" + id);
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.second_comment_pop, null);
            RecyclerView recycler_view = view1.findViewById(R.id.recycler_view);
            CircleImageView image = view1.findViewById(R.id.image);
            RelativeLayout delete = view1.findViewById(R.id.close);
            TextView userName = view1.findViewById(R.id.userName);
            TextView content = view1.findViewById(R.id.tv_content);
            TextView date = view1.findViewById(R.id.createDate);
            // Kept static so that message 1 can update the count after each page.
            tv_second_count = view1.findViewById(R.id.tv_second_count);
            TextView location = view1.findViewById(R.id.tv_ip);
            TextView reply = view1.findViewById(R.id.tv_reply);
            SwipeRefreshLayout swipe_refresh_layout = view1.findViewById(R.id.swipe_refresh_layout);
            NestedScrollView sv = view1.findViewById(R.id.sv);


            Glide.with(mContext).load(mDataList.get(i).get("userAvatarUrl").toString()).into(image);
            userName.setText(mDataList.get(i).get("fcommentUsername").toString());
            content.setText(mDataList.get(i).get("fcommentConent").toString());
            date.setText(mDataList.get(i).get("createDate").toString());
            String location1 = mDataList.get(i).get("fcommentLocation").toString();
            if (!location1.equals("")) {
                location.setText(location1.substring(0, location1.indexOf("*")));
            }
            // Shows the row's own count until message 1 replaces it with the server total.
            tv_second_count.setText("回复 "+mDataList.get(i).get("fcomments").toString());

            // Each popup gets a new adapter and wrapper over the shared dataList, and
            // mLoadMoreWrapper then points at this popup's wrapper.
            adapter = new ProductTalkSecondaryCommentListAdapter(mContext, dataList);
            mLoadMoreWrapper = new LoadMoreWrapper(adapter);
            recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
            recycler_view.setAdapter(mLoadMoreWrapper);

            swipe_refresh_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftKeyboardUtil.hideSoftKeyboard(mContext);
                }
            });
            swipe_refresh_layout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
            // The list is cleared without a notify; message 1 notifies when page 1 returns. The
            // spinner stops after one second whether or not that reply has come.
            swipe_refresh_layout.setOnRefreshListener(() -> {
                page = 1;
                dataList.clear();
                getSecondaryCommentList(posID,id,page);
                mLoadMoreWrapper.setLoadStateNotify(2);
                swipe_refresh_layout.postDelayed(() -> {
                    if (swipe_refresh_layout != null && swipe_refresh_layout.isRefreshing()) {
                        swipe_refresh_layout.setRefreshing(false);
                    }
                }, 1000);
            });

            //节点位置发生变化时调用
            sv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    //判断当前是否已经滑动到底部
                    if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && loadMore) {
                        // Cleared first, so that repeated scroll events at the bottom start only
                        // one load.
                        loadMore = false;
                        mLoadMoreWrapper.setLoadStateNotify(1);
                        // With a total of 45 and 20 per page, loads start at 20 and at 40 rows. At
                        // 45 the else branch runs and loadMore stays false.
                        if (dataList.size() < total) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The timer cancels itself after its single run. The page
                                    // change and the request then happen on the UI thread.
                                    timer.cancel();
                                    mContext.runOnUiThread(() -> {
                                        page = page + 1;
                                        System.out.println("222222page======" + page);
                                        getSecondaryCommentList(posID,id,page);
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

            // 弹出PopupWindow
            allPopupWindow = new CommonPopupWindow.Builder(mContext).setView(view1).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight).setOutsideTouchable(true).setAnimationStyle(R.style.popwindow_anim_style).create();

            // A freshly inflated layout used only as the anchor for showBottom.
            View decorView = LayoutInflater.from(mContext).inflate(R.layout.post_detail2, null);
            allPopupWindow.showBottom(decorView, 0.5f);


            delete.setOnClickListener(v1 -> {
                allPopupWindow.dismiss();
            });

            // Replies to the open comment from inside the popup. The same token check as the row
            // actions gates it.
            reply.setOnClickListener(view2->{
                    String token = (String) SpUtil.getInstance(mContext).getData("token", "");
                    if (token.equals("") || token.equals("null") || token == null) {
                        MyApplication.startLogin();
                    } else {
                        KeyBoardBottomSheetDialog dialog = new KeyBoardBottomSheetDialog(mContext, R.style.BottomSheetEdit);
                        View commentView = mContext.getLayoutInflater().inflate(R.layout.dialog_comment, null);
                        EditText comment = commentView.findViewById(R.id.dialog_comment_content);
                        // The view held in cancel is the send button of the dialog_comment layout.
                        TextView cancel = commentView.findViewById(R.id.dialog_comment_send);

                        dialog.setContentView(commentView);
                        SoftKeyboardUtil.showSoftInputFromWindow(mContext, comment);
                        comment.setHint("回复 " + mDataList.get(i).get("fcommentUsername").toString());

                        dialog.show();
                        cancel.setOnClickListener(v2->{
                            // Written through the class name because the local TextView named
                            // content hides the static field here.
                            ProductTalkCommentListAdapter.content=comment.getText().toString().trim();
                            ProductTalkCommentListAdapter.content=comment.getText().toString().trim();
                            if(ProductTalkCommentListAdapter.content.equals("")){
                                ToastUtils.showShortToastCenter(mContext,"评论内容不能为空");
                            }else{
                                // Type 2 marks a reply from the popup. id is still the comment
                                // recorded when the popup opened. The list is emptied now and
                                // refilled when message 3 reloads page 1.
                                mType = "2";
                                dataList.clear();
                                mLoadMoreWrapper.notifyDataSetChanged();
                                getLocation();
                                dialog.dismiss();
                            }
                        });

                    }
            });

            // Loads the first reply page right after the popup is shown.
            getSecondaryCommentList(posID,id,1);
        });
    }

    @Override
    public int getItemCount() {
        // Counts only first-level rows; replies live in the popup's own list.
        return mDataList.size();
    }

    /**
     * Caches the row views of postcomment_list_item so onBindViewHolder skips repeated lookups.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;
        public TextView userName,content,more,date,province,tv_reply;
        public RelativeLayout delete;
        public RecyclerView recycler_view;

        RecyclerViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.image);
            userName = view.findViewById(R.id.userName);
            content = view.findViewById(R.id.tv_content);
            date = view.findViewById(R.id.createDate);
            delete = view.findViewById(R.id.delete);
            more = view.findViewById(R.id.open_more);
            province = view.findViewById(R.id.tv_ip);
            tv_reply = view.findViewById(R.id.tv_reply);
            recycler_view = view.findViewById(R.id.recycler_view);
        }
    }

    /**
     * Requests one page of replies to a first-level comment; a page holds 20. Results go to the
     * handler: 1 when the total is above 0, 7 when the total is 0, and 2 for code 273. A
     * non-success HTTP status, a bad body or a transport failure sends 8. Other codes only log.
     */
    public static void getSecondaryCommentList(String postId,String connectFcommentId,int page) {
        // page goes into the body as a number and size as the string "20". userId and token come
        // from shared preferences.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String userId = (String) SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postId",postId);
            jsonObject.put("connectFcommentId", connectFcommentId);
            jsonObject.put("page",page);
            jsonObject.put("mcommentUserId",userId);
            jsonObject.put("token", token);
            jsonObject.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("二级评论请求url============" + "https://api.app.example/forum/forum-products-mcomment/forumPostSecondaryCommentList");

        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.app.example/forum/forum-products-mcomment/forumPostSecondaryCommentList").post(requestBody).build();
        // enqueue runs the callbacks on an OkHttp worker thread, so results reach the views only
        // through handler messages.
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string and parsed even when the status is
                // unsuccessful. A body that is not JSON lands in the catch and sends message 8.
                String str=response.body().string();
                System.out.println("二级评论列表====" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // total is stored before message 1 is sent, and the handler reads it
                            // when that message runs.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The page is handed over in message 1, which is read on the
                                // handler thread.
                                handler.obtainMessage(1, new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(7);
                            }
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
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
     * The first step of posting a reply: it asks the server for the caller's IP and region. Only a
     * code 200 answer continues, to message 6. Any other code or an unparsable body sends no
     * message, so nothing is published.
     */
    public void getLocation(){
        String userId = (String) SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        //声明提交的数据类型
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        // The token goes both in the body and in a header prefixed with "Bearer".
        Request request = new Request.Builder().url("https://api.app.example/ip/ip-address/getIpAddress").post(requestBody).addHeader("token", "Bearer" + token).build();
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
                System.out.println("TAG===========" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getString("code").equals("200")) {
                        ip = jsonObject.getJSONObject("data").getString("ip");
                        // Joined with '*' so that onBindViewHolder can cut the province back out:
                        // A, B and C become A*B*C.
                        location = jsonObject.getJSONObject("data").getString("province") + "*" + jsonObject.getJSONObject("data").getString("city") +"*"+ jsonObject.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(6);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a reply to the comment in id, addressed to connectUserId and connectUsername, with the
     * given content, location and ip. It shows the activity's loading dialog, and every outcome
     * ends in message 2, 3 or 4, each of which dismisses it.
     */
    public static void publishAntherComment(String content,String connectUserId,String connectUsername,String ip,String location) {
        mContext.load.show();
        String userId = (String) SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        //声明提交的数据类型
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mcommentUserId", userId);
            jsonObject.put("token", token);
            // get(0) needs mDataList to hold at least one row; otherwise it throws before any
            // request is sent.
            jsonObject.put("postId", mDataList.get(0).get("postId").toString());
            jsonObject.put("connectFcommentId", id);
            jsonObject.put("connectMcommentUsername", connectUsername);
            jsonObject.put("connectMcommentUserId", connectUserId);
            jsonObject.put("mcommentConent", content);
            jsonObject.put("mcommentLocation", location);
            jsonObject.put("sourceIp", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("2===");
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.app.example/forum/forum-products-mcomment/addForumPostSecondaryComment").post(requestBody).addHeader("token", "Bearer" + token).build();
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
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        // msg is set from the server before the code check, so a rejected reply
                        // shows the server's text through message 4.
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else{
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
     * Removes one reply by postId and commentId. It shows the loading dialog, which message 2, 4
     * or 5 dismisses; 5 also reloads both lists.
     */
    public static void deleteSecondComment(String postId,String commentId) {
        mContext.load.show();
        String userId = (String) SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        //声明提交的数据类型
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mcommentUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("postId",postId);
            jsonObject.put("mcommentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.app.example/forum/forum-products-mcomment/removeForumPostSecondaryComment").post(requestBody).addHeader("token", "Bearer" + token).build();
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
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        // 273 is checked before 200 here, unlike the other requests; the two codes
                        // never overlap, so the order does not change which message is sent.
                        if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(5);
                        } else{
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
}
