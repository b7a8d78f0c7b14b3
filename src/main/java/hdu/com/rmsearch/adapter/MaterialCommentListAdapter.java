/*
 * Shows a post's first-level comments in a RecyclerView. For a chosen comment it opens a
 * full-height popup that pages through the replies and lets the user answer, with the shared state
 * held in static fields. The network callbacks for the reply list, the IP lookup, publishing a
 * reply and deleting a reply run off the main thread. They pass their results to the static
 * handler as message codes, and the handler updates the reply list, shows toasts or calls back
 * into the MaterialPostListDetail activity. Sending a reply takes two steps: a dialog stores the
 * text and target in static fields and calls getLocation, and that lookup's success message 6
 * passes them to the activity's publishSecondComment. Since the page, the parent comment id and
 * the reply rows are static, they describe one reply popup at a time, and each new adapter
 * instance replaces the context and list that the static code uses.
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
import hdu.com.rmsearch.activity.MaterialPostListDetail;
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
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一级评论列表
 */
public class MaterialCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Second-level rows for the open reply popup. The same list object is handed to
     * MaterialSecondaryCommentListAdapter, so clearing or appending here changes what that adapter
     * shows, and mLoadMoreWrapper must be notified afterwards.
     */
    public static List<Map<String,Object>> dataList=new ArrayList<>();
    private int screenHeight;
    /**
     * Hosting activity. The static request and handler code uses it for preferences, the loading
     * view load, and callbacks such as publishSecondComment, clean, getCommentList and
     * deleteComment.
     */
    public static MaterialPostListDetail mContext;
    /**
     * First-level rows, one map per comment with keys such as fcommentId, fcommentUsername and
     * fcomments. publishAntherComment reads the post id from its first entry.
     */
    public static List<Map<String,Object>> mDataList;
    static LoadMoreWrapper mLoadMoreWrapper;
    public static CommonPopupWindow popupWindow,allPopupWindow;
    /**
     * Reply page last requested. The scroll listener raises it, case 8 lowers it after a failure,
     * and the open, refresh, publish and reload paths set it back to 1.
     */
    static int page=1;
    /**
     * Records from the latest successful reply-list response. They are written on the network
     * thread and read by case 1 of the handler.
     */
    public static JSONArray jsonArray;
    /**
     * Post id of the comment whose reply popup is open; it is sent with every reply-list request.
     */
    public static String posID="";
    public  static String userName="";
    /**
     * The pending reply. content is the typed text and ip and location are filled by getLocation;
     * case 6 passes all three, with id and mType, to publishSecondComment.
     */
    public static String content,ip, location;
    private static TextView  tv_second_count;
    public static MaterialSecondaryCommentListAdapter adapter;
    /**
     * id is the first-level comment being answered or browsed, sent as connectFcommentId.
     * fcommentUserId is that comment author's id and is copied into every reply row.
     */
    public static String id,fcommentUserId="";
    /**
     * Reply count reported by the server for the open comment. It is compared with dataList.size()
     * to decide whether another page exists.
     */
    private static int total;
    /**
     * "1" when the reply starts from a first-level row, "2" when it starts inside the reply popup.
     * It is forwarded unchanged to publishSecondComment.
     */
    public static String mType="";
    /**
     * Gate for scroll paging. It is cleared when a load starts and set again by case 1 or case 8.
     */
    private static boolean loadMore=true;
public String type;
    /**
     * Last server message or network error text, shown in the toasts of cases 4 and 8.
     */
    private static String msg="";

    public MaterialCommentListAdapter(MaterialPostListDetail context, List<Map<String,Object>> dataList) {
        // These assignments write static fields, so constructing another adapter changes the
        // context and list seen by every static method and by the handler.
        this.mDataList = dataList;
        this.mContext = context;
        System.out.println("data"+ mDataList);
        // Kept so the reply popup can be opened at full screen height.
        screenHeight =  mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every first-level row uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.postcomment_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Each row map must hold every key read here, because get on a missing key returns null
        // and toString then throws.
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString())
                .into(recyclerViewHolder.img);
        // A comment type of "S" marks the post author, and " · 作者" is appended to the name.
        if(mDataList.get(position).get("fcommentType").toString().equals("S")){
            recyclerViewHolder.userName.setText(mDataList.get(position).get("fcommentUsername").toString()+" · 作者");
        }else {
            recyclerViewHolder.userName.setText(mDataList.get(position).get("fcommentUsername").toString());
        }

        recyclerViewHolder.content.setText(mDataList.get(position).get("fcommentConent").toString());
        recyclerViewHolder.date.setText(mDataList.get(position).get("createDate").toString());


        // Locations are stored as province*city*districts, the format getLocation builds. Only the
        // text before the first "*" is shown, so "A*B*C" displays "来自 A". A non-empty value needs
        // at least one "*", or indexOf returns -1 and substring throws.
        String location = mDataList.get(position).get("fcommentLocation").toString();
        if(!location.equals("")){
            recyclerViewHolder.province.setText("来自 "+location.substring(0, location.indexOf("*")));
            recyclerViewHolder.province.setVisibility(View.VISIBLE);
        }else {
            recyclerViewHolder.province.setVisibility(View.GONE);
        }
        // fcomments is parsed as an integer. A count of 3 shows "查看全部 3 条回复", and 0 hides the
        // link.
        if(Integer.parseInt(mDataList.get(position).get("fcomments").toString())>0){
            recyclerViewHolder.more.setText("查看全部 "+mDataList.get(position).get("fcomments").toString() + " 条回复");
            recyclerViewHolder.more.setVisibility(View.VISIBLE);}
        else {
            recyclerViewHolder.more.setVisibility(View.GONE);
        }

        //回复
        recyclerViewHolder.tv_reply.setOnClickListener(view -> {
            // The reply dialog opens only when a token is stored; otherwise the login screen is
            // started instead.
            String token = SpUtil.getInstance(mContext).getData("token","").toString();
            if (token.equals("")||token.equals("null")||token==null){
                MyApplication.startLogin();
            }else {
                // The callback stores the text, the type and the target comment id in static
                // fields before calling getLocation, because case 6 reads them when the IP lookup
                // answers.
                CommentDialog commentDialog = new CommentDialog("回复 "+mDataList.get(position).get("fcommentUsername").toString(), content -> {
                    SoftKeyboardUtil.hideSoftKeyboard(mContext);
                    mType = "1";
                    MaterialCommentListAdapter.content =content;
                    id=mDataList.get(position).get("fcommentId").toString();
                    getLocation();

                });
                commentDialog.show(mContext.getSupportFragmentManager(), "secondComment");
            }

        });

        //删除
        recyclerViewHolder.delete.setOnClickListener(view -> {
            // The operation sheet offers cancel, reply and delete. Reply repeats the row reply
            // flow, and delete asks for confirmation before the activity's deleteComment receives
            // the comment id.
            View customView = LayoutInflater.from(mContext).inflate(R.layout.comment_pop_operation, null);
            String userId = (String) SpUtil.getInstance(mContext).getData("userId","");
            // The token is read once when the sheet opens, and both the reply and delete buttons
            // check that captured value.
            String token = (String) SpUtil.getInstance(mContext).getData("token","");
            customView.findViewById(R.id.linear_cancel).setOnClickListener(v -> popupWindow.dismiss());
            customView.findViewById(R.id.linear_reply).setOnClickListener(v -> {

                if (token.equals("")||token.equals("null")||token==null){
                    MyApplication.startLogin();
                }else {
                    popupWindow.dismiss();
                    CommentDialog commentDialog = new CommentDialog("回复 "+mDataList.get(position).get("fcommentUsername").toString(), content -> {
                        System.out.println("内容===="+content);
                        MaterialCommentListAdapter.content =content;
                        mType = "1";
                        id=mDataList.get(position).get("fcommentId").toString();
                        getLocation();

                    });
                    commentDialog.show(mContext.getSupportFragmentManager(), "secondComment");
                }
                });
            customView.findViewById(R.id.linear_delete).setOnClickListener(v -> {

                if (token.equals("")||token.equals("null")||token==null){
                    MyApplication.startLogin();
                }else {
                    popupWindow.dismiss();
                    View deletemsg = LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
                    TextView message = deletemsg.findViewById(R.id.message);
                    message.setText("确定删除该评论？");
                    // Not cancellable, so only the confirm or cancel button inside the custom view
                    // closes it.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setView(deletemsg)
                            .setCancelable(false)
                            .create();
                    // Deletion of a first-level comment is done by the activity, not by this
                    // adapter's deleteSecondComment.
                    deletemsg.findViewById(R.id.confirm).setOnClickListener(v1 -> {
                        mContext.deleteComment(mDataList.get(position).get("fcommentId").toString());
                        alertDialog.dismiss();
                    });
                    deletemsg.findViewById(R.id.cancel).setOnClickListener(view1 
                            -> alertDialog.dismiss());
                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
                    alertDialog.show();
                    android.view.WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                    params.gravity= Gravity.CENTER;
                    alertDialog.getWindow().setAttributes(params);
                }
               });
            // A new sheet is built on each click and stored in the static popupWindow, which the
            // cancel, reply and delete listeners dismiss.
            popupWindow = new CommonPopupWindow.Builder(mContext)
                    .setView(customView)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .setAnimationStyle(R.style.popwindow_anim_style)
                    .create();
            View parentView = LayoutInflater.from(mContext).inflate(R.layout.post_detail, null);
            // showBottom receives a freshly inflated post_detail view and a value of 0.5.
            popupWindow.showBottom(parentView,Float.valueOf("0.5"));

        });

        recyclerViewHolder.more.setOnClickListener(v -> {

            // Resets the shared reply state before the popup is built. The old replies are
            // dropped, paging restarts at 1, and posID, id, userName and fcommentUserId now
            // describe this comment for the later requests and for the handler.
            dataList.clear();
            page=1;
            posID = mDataList.get(position).get("postId").toString();
            id=mDataList.get(position).get("fcommentId").toString();
            userName=mDataList.get(position).get("fcommentUsername").toString();
            fcommentUserId=mDataList.get(position).get("fcommentUserId").toString();
            System.out.println("id========"+id);
            View view = LayoutInflater.from(mContext).inflate(R.layout.second_comment_pop, null);

            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            CircleImageView img = view.findViewById(R.id.image);
            RelativeLayout close = view.findViewById(R.id.close);
            // These local userName and content views shadow the static fields of the same name
            // inside this listener.
            TextView userName= view.findViewById(R.id.userName);
            TextView content = view.findViewById(R.id.tv_content);
            TextView date = view.findViewById(R.id.createDate);
            // Kept in a static field so case 1 of the handler can write the server total into the
            // popup header.
            tv_second_count = view.findViewById(R.id.tv_second_count);
            TextView province = view.findViewById(R.id.tv_ip);
            TextView tv_reply = view.findViewById(R.id.tv_reply);
            SwipeRefreshLayout swipeRefreshLayout=view.findViewById(R.id.swipe_refresh_layout);
            NestedScrollView nestedScrollView=view.findViewById(R.id.sv);

            //设置监听等操作
            Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(img);
            userName.setText(mDataList.get(position).get("fcommentUsername").toString());
            content.setText(mDataList.get(position).get("fcommentConent").toString());
            date.setText(mDataList.get(position).get("createDate").toString());
            String commentLocation = mDataList.get(position).get("fcommentLocation").toString();
            // Same province extraction as in the row, without the "来自 " prefix. When the location
            // is empty the view keeps its layout text.
            if(!commentLocation.equals("")){
                province.setText(commentLocation.substring(0, commentLocation.indexOf("*")));
            }
            tv_second_count.setText("回复 "+mDataList.get(position).get("fcomments").toString());

            // A new secondary adapter and wrapper are created for each popup, both over the shared
            // dataList. Later notify calls anywhere in this class go through the static
            // mLoadMoreWrapper.
            adapter=new MaterialSecondaryCommentListAdapter(mContext, dataList);
            mLoadMoreWrapper = new LoadMoreWrapper(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(mLoadMoreWrapper);

            //下拉刷新
            swipeRefreshLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoftKeyboardUtil.hideSoftKeyboard(mContext);
                }
            });
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
            // Refresh restarts at page 1 and clears the rows before requesting. The spinner is
            // hidden after a fixed 1000 ms, whether or not the response has arrived.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                page=1;
                dataList.clear();
                getSecondaryCommentList(posID,id,page);
                mLoadMoreWrapper.setLoadStateNotify(2);
                swipeRefreshLayout.postDelayed(() -> {
                // 隐藏刷新进度条
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                }, 1000);
            });


            //滑动监听pull_up_load
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // Holds only at the exact bottom. With content 3000 px tall in a 1000 px view,
                    // the condition is met at scrollY 2000.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // The loadMore flag lets each reach of the bottom start at most one load.
                        // Case 1 of the handler sets it back to true after a page is appended, and
                        // case 8 after a failed request.
                        // When every reply is already loaded it stays false, so state 3 is set
                        // only once.
                        if(loadMore){
                            loadMore=false;
                            mLoadMoreWrapper.setLoadStateNotify(1);
                        // With total 45 and 20 replies per page: at 20 rows page 2 is requested,
                        // at 40 rows page 3, and at 45 rows state 3 is set instead.
                        if (dataList.size() < total) {
                            // The one-shot timer delays the request by 1000 ms and cancels itself.
                            // The work then moves to the UI thread, where page and the wrapper are
                            // also changed by the other listeners and the handler.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    mContext.runOnUiThread(() -> {
                                        page +=1;
                                        System.out.println("222222page======"+page);
                                        getSecondaryCommentList(posID, id, page);
                                        mLoadMoreWrapper.setLoadStateNotify(2);
                                    });
                                }
                            }, 1000);
                        } else {
                            mLoadMoreWrapper.setLoadStateNotify(3);
                        }
                        }

                    }
                }
            });




            // Full-height popup sized from screenHeight. It is stored statically so case 7 can
            // close it when the comment has no replies.
            allPopupWindow = new CommonPopupWindow.Builder(mContext)
                    .setView(view)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
                    .setOutsideTouchable(true)
                    .setAnimationStyle(R.style.popwindow_anim_style)
                    .create();

            View allView = LayoutInflater.from(mContext).inflate(R.layout.post_detail2, null);
            allPopupWindow.showBottom(allView, Float.valueOf("0.5"));
            close.setOnClickListener(view1 -> {
                allPopupWindow.dismiss();

            });

            tv_reply.setOnClickListener(view1 -> {
                // Same token check as the row reply. A reply typed here always targets the popup's
                // parent comment id set when the popup opened.
                String token = (String) SpUtil.getInstance(mContext).getData("token","");
                if (token.equals("")||token.equals("null")||token==null){
                    MyApplication.startLogin();
                }else {
                    KeyBoardBottomSheetDialog bottomSheetDialog = new KeyBoardBottomSheetDialog(mContext, R.style.BottomSheetEdit);
                    View contentView = mContext.getLayoutInflater().inflate(R.layout.dialog_comment, null);
                    EditText editText = contentView.findViewById(R.id.dialog_comment_content);
                    TextView sendBtn = contentView.findViewById(R.id.dialog_comment_send);
                    bottomSheetDialog.setContentView(contentView);
                    SoftKeyboardUtil.showSoftInputFromWindow(mContext, editText);
                    editText.setHint("回复 " +mDataList.get(position).get("fcommentUsername").toString());
                    bottomSheetDialog.show();

                    sendBtn.setOnClickListener(view2 -> {
                        MaterialCommentListAdapter.content = editText.getText().toString().trim();
                        MaterialCommentListAdapter.content = editText.getText().toString().trim();
                        // Text that is empty after trimming only shows a toast and leaves the
                        // sheet open.
                        if (MaterialCommentListAdapter.content.equals("")) {
                            //评论内容为空
                            ToastUtils.showShortToastCenter(mContext, "评论内容不能为空");
                        } else {
                            // The rows are cleared before the request, so the list stays empty
                            // until case 3 reloads page 1 after a successful publish.
                            mType = "2";
                            dataList.clear();
                            mLoadMoreWrapper.notifyDataSetChanged();
                            getLocation();
                            bottomSheetDialog.dismiss();
                        }
                    });
                }
                });
            // Initial load of page 1. The result arrives through case 1 when there are replies or
            // case 7 when there are none.
            getSecondaryCommentList(posID,id,1);

        });


    }

    @Override
    public int getItemCount() {
        // Counts only first-level rows; replies are listed inside the popup.
        return mDataList.size();
    }

    /**
     * 获取二级评论列表
     */
    public static void getSecondaryCommentList(String post_id, String connectFcommentId, int page) {

        // Posts the post id, parent comment id, page, user id, token and a page size of 20, then
        // reports through handler codes. Code 200 sends 1 with records or 7 when total is 0, code
        // 273 sends 2, and an HTTP or parse failure sends 8. Other server codes send no message.
        final String url = "https://api.forum-host.example/forum/forum-chat-mcomment/forumChatPostSecondaryCommentList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String userId = (String) SpUtil.getInstance(mContext).getData("userId","");
        String token = (String) SpUtil.getInstance(mContext).getData("token","");
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("postId",post_id);
            requestData.put("connectFcommentId",connectFcommentId);
            requestData.put("page",page);
            requestData.put("mcommentUserId",userId);
            requestData.put("token",token);
            requestData.put("size","20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("二级评论请求参数============postId="+post_id+",connectFcommentId="+connectFcommentId+",page="+page);
        System.out.println("二级评论请求url============"+url);
        RequestBody body = RequestBody.create(JSON, requestData.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        new HTTPSUtils(mContext)
                .getInstance()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {


                                 @Override
                                 public void onResponse(Call call, Response response) throws IOException {
                                     String str = response.body().string();
                                     System.out.println("二级评论列表====" + str);

                                     try {
                                         JSONObject object = new JSONObject(str);
                                         // The body is parsed before the HTTP status is checked. A
                                         // non-JSON body goes to the JSONException branch, which
                                         // sends message 8.
                                         if (response.isSuccessful()) {

                                             msg=object.getString("msg");
                                             if(object.getString("code").equals("200")){

                                                 // total is updated on every code-200 response, so
                                                 // the next scroll check compares against the newest
                                                 // count.
                                                 total =object.getJSONObject("data").getInt("total");
                                                 if(total>0){
                                                     // The records are passed through a static field
                                                     // because handleMessage receives only the code, not
                                                     // the data.
                                                     jsonArray = new JSONArray(object.getJSONObject("data").getJSONArray("records").toString());
                                                     handler.sendEmptyMessage(1);}
                                                 else {
                                                     handler.sendEmptyMessage(7);
                                                 }
                                             }
                                             else if(object.getString("code").equals("273")){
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

                                 @Override
                                 public void onFailure(Call call, IOException e) {
                                     System.out.println("--------------onFailure--------------" + e.toString());
                                     msg = "网络请求失败";
                                     // A network failure also goes to case 8, which undoes the
                                     // page step and re-enables paging.
                                     handler.sendEmptyMessage(8);
                                 }

                             }
                );
    }

    /**
     * 加载列表数据
     */
    public static Handler handler = new Handler(){
        // The no-argument Handler uses the looper of the thread that initialises this class.
        // handleMessage changes views, which Android allows only on the thread that created them.
        // Each case acts on static fields set before the message was sent.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Each record becomes a map keyed like the server fields. The optString fields
                    // fall back to an empty string when a key is absent.
                    for (int i = 0; i< jsonArray.length(); i++){
                        Map<String,Object> item = new HashMap<>();
                        try {
                            item.put("mcommentId", jsonArray.getJSONObject(i).getString("mcommentId"));
                            item.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            item.put("mcommentUserId", jsonArray.getJSONObject(i).optString("mcommentUserId") );
                            item.put("mcommentUsername", jsonArray.getJSONObject(i).optString("mcommentUsername") );
                            item.put("mcommentConent", jsonArray.getJSONObject(i).optString("mcommentConent") );
                            item.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            item.put("mcomments", jsonArray.getJSONObject(i).optString("mcomments") );
                            item.put("userAvatarUrl", jsonArray.getJSONObject(i).optString("userAvatarUrl") );
                            item.put("mcommentType", jsonArray.getJSONObject(i).optString("mcommentType") );
                            item.put("mcommentLocation", jsonArray.getJSONObject(i).optString("mcommentLocation") );
                            // Every reply row carries the parent comment author's id from the
                            // static field set when the popup opened.
                            item.put("fcommentUserId", fcommentUserId);
                            // isNull covers both an absent key and a JSON null, and either case
                            // stores an empty string.
                            if(!jsonArray.getJSONObject(i).isNull("connectMcommentUsername")){
                                item.put("connectMcommentUsername",jsonArray.getJSONObject(i).optString("connectMcommentUsername"));
                            }else{
                                item.put("connectMcommentUsername","");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(item);
                    }
                    System.out.println("size====="+total);
                    // The header shows the server total, not the number of rows loaded so far.
                    tv_second_count.setText("回复 "+total);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Paging is re-enabled only after the rows are appended, so reaching the
                    // bottom again cannot request the next page early.
                    loadMore=true;
                    break;
                case 2:
                    mContext.load.dismiss();
                    ToastUtils.showShortToastCenter(mContext, "帖子不存在！");
                    break;
                case 3://刷新
                    // Sent after a reply is published successfully. Both lists are reloaded from
                    // page 1, and loadMore stays false until case 1 appends the fresh first page.
                    page=1;
                   int size=dataList.size();
                    dataList.clear();
                    // The removal is announced with the size captured before clear; after clear
                    // the size would read 0.
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
                    mContext.clean();
                    getSecondaryCommentList(posID,id,1);
                    mContext.getCommentList(1);
                    loadMore=false;
                    mContext.load.dismiss();
                    break;
                case 4:
                    mContext.load.dismiss();
                    ToastUtils.showShortToastCenter(mContext, MaterialCommentListAdapter.msg);
                    break;
                case 5:
                    ToastUtils.showShortToastCenter(mContext, "删除成功！");
                    // Sent after a reply is deleted. Both lists are reloaded as in case 3, but
                    // loadMore is left as it was.
                    int size1=dataList.size();
                    dataList.clear();
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, size1);
                    getSecondaryCommentList(posID,id,1);
                    // The first-level list is emptied, and its wrapper told, before getCommentList
                    // refills it, so its rows are not doubled.
                    mContext.clean();
                    mContext.getCommentList(1);
                    mContext.load.dismiss();
                    break;

                case 6:
                    // Reached after getLocation succeeds. It publishes the stored reply through
                    // the activity with the static content, id, ip, location and mType.
                    System.out.println("ad_id====="+id);
                    page=1;
                    mContext.publishSecondComment(content,id,ip,location,mType);
                    break;
                case 7:
                    // With no replies left, for example after the last one is deleted and page 1
                    // comes back with total 0, the activity receives message 10 and the popup
                    // closes.
                    mContext.handler.sendEmptyMessage(10);
                    allPopupWindow.dismiss();
                    break;
                // A failed reply page is asked for again on the next scroll.
                case 8:
                    // If page 3 fails, page goes back to 2, and the next bottom reach adds 1 and
                    // asks for page 3 again. A failure on page 1 leaves page at 1.
                    if (page > 1) page--;
                    loadMore = true;
                    ToastUtils.showShortToastCenter(mContext, MaterialCommentListAdapter.msg);

            }
        }
    };

    //点击弹出窗时获取ip
    public void getLocation(){
        // Looks up the user's IP and place. On code 200 it stores ip and location as
        // province*city*districts, for example "A*B*C", and sends 6 so the pending reply is
        // published. Other codes send no message, and a network failure sends 4.
        String userId = (String) SpUtil.getInstance(mContext).getData("userId","");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestDate = new JSONObject();
        try {
            requestDate.put("userId",userId);
            requestDate.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON,requestDate.toString());
        Request request = new Request.Builder()
                .url("https://api.forum-host.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        new HTTPSUtils(MaterialCommentListAdapter.mContext)
                .getInstance()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        System.out.println("TAG===========" + str);
                        try {
                            JSONObject object = new JSONObject(str);
                            if (object.getString("code").equals("200")){
                                ip=object.getJSONObject("data").getString("ip");
                                location=object.getJSONObject("data").getString("province") + "*" + object.getJSONObject("data").getString("city") + "*" + object.getJSONObject("data").getString("districts");
                                // Message 6 relies on content, id and mType having been stored
                                // before this lookup was started.
                                handler.sendEmptyMessage(6);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("--------------onFailure--------------" + e.toString());
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(4);
                    }

                });
    }


    /**
     * 发布二级评论
     */

    public static void publishAntherComment( String content,String toUserId,String fromName,String ip,String location) {
        // The loading view is shown first. Each outcome sends 3, 2 or 4, and all three cases
        // dismiss it in the handler.
        mContext.load.show();
        String userId = (String) SpUtil.getInstance(mContext).getData("userId","");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("mcommentUserId",userId);
            object.put("token",token);
            // The post id comes from the first first-level row, so mDataList must not be empty.
            // The parent comment is the static id, not a parameter.
            object.put("postId",mDataList.get(0).get("postId").toString());
            object.put("connectFcommentId",id);
            object.put("connectMcommentUsername",fromName);
            // toUserId and fromName name the reply's target user, sent as connectMcommentUserId
            // and connectMcommentUsername.
            object.put("connectMcommentUserId",toUserId);
            object.put("mcommentConent",content);
            object.put("mcommentLocation",location);
            object.put("sourceIp",ip);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("2===");
        RequestBody body = RequestBody.create(JSON_TYPE,object.toString());
        Request request = new Request.Builder()
            .url("https://api.forum-host.example/forum/forum-chat-mcomment/addForumChatPostSecondaryComment")
            .post(body)
            .addHeader("token","Bearer" + token)
            .build();
        new HTTPSUtils(mContext)
            .getInstance()
            .newCall(request)
            .enqueue(new okhttp3.Callback() {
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
                        JSONObject obj = new JSONObject(str);
                        if (response.isSuccessful()) {
                            msg=obj.getString("msg");
                            if(obj.getString("code").equals("200")){
                               handler.sendEmptyMessage(3);
                            } else if(obj.getString("code").equals("273")){
                                handler.sendEmptyMessage(2);
                            }
                            else {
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

    public static  void deleteSecondComment(String postId,String mcommentId){
        // Same loading pattern as publishing. Success sends 5, which reloads both lists and may
        // close the popup through case 7 if no replies remain.
        mContext.load.show();

            String userId = (String) SpUtil.getInstance(mContext).getData("userId","");
        String token = (String) SpUtil.getInstance(mContext).getData("token", "");
        MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            try {
                object.put("mcommentUserId",userId);
                object.put("token",token);
                object.put("postId",postId);
                object.put("mcommentId",mcommentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        System.out.println("请求参数============postId="+postId+",mcommentId="+mcommentId);
            RequestBody body = RequestBody.create(JSON_TYPE,object.toString());
            Request request = new Request.Builder()
                    .url("https://api.forum-host.example/forum/forum-chat-mcomment/removeForumChatPostSecondaryComment")
                    .post(body)
                    .addHeader("token","Bearer" + token)
                    .build();
            new HTTPSUtils(mContext)
                    .getInstance()
                    .newCall(request)
                    .enqueue(new okhttp3.Callback() {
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
                                JSONObject obj = new JSONObject(str);
                                if (response.isSuccessful()) {
                                    msg=obj.getString("msg");
                                    // Code 273 gets the same handling as in the other requests:
                                    // the loading view closes and "帖子不存在！" is shown.
                                    if(obj.getString("code").equals("273")){
                                        handler.sendEmptyMessage(2);
                                    }else if(obj.getString("code").equals("200")){
                                        handler.sendEmptyMessage(5);
                                    }else {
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
     * Holds one first-level row's views, looked up once when the holder is created and reused on
     * every bind.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;
        public TextView userName,content,date,more,province,tv_reply;
        public RecyclerView recycler_view;
        public RelativeLayout delete;
        RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            userName= itemView.findViewById(R.id.userName);
            content = itemView.findViewById(R.id.tv_content);
            date = itemView.findViewById(R.id.createDate);
            more=itemView.findViewById(R.id.open_more);
            province=itemView.findViewById(R.id.tv_ip);
            recycler_view=itemView.findViewById(R.id.recycler_view);
            tv_reply= itemView.findViewById(R.id.tv_reply);
            delete = itemView.findViewById(R.id.delete);

        }
    }

}
