/*
 * Shows a post's first-level comments, and through static methods loads, adds and deletes
 * second-level replies on the server. The constructor stores the activity and row list, and reads
 * userId and token from shared preferences into static fields. Every request then sends those
 * fields in its JSON body, and the token also goes in a "Bearer" header. Network callbacks run off
 * the main thread and only post codes to the static handler. On the main thread the handler
 * appends reply records to the static dataList, shows toasts, or, after a successful add or
 * delete, clears dataList, resets page to 1 and fetches again. Because all this state is static,
 * every instance shares it, the most recently constructed adapter's context and credentials are
 * the ones used, and the constructor must run before any static request method.
 */
package hdu.com.rmsearch.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.SupplyPostListDetail;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.CommonPopupWindow;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows shown by the list. Each constructor call replaces this list. onBindViewHolder,
     * getItemCount and publishAntherComment read it; publishAntherComment takes postId from the
     * first row.
     */
    public static List<Map<String, Object>> mDataList;
    /**
     * Accumulated second-level replies, filled one page at a time by message 1 and emptied by
     * message 3. The same list object is kept for the life of the class, so anything holding a
     * reference to it sees these changes.
     */
    public static List<Map<String, Object>> dataList = new ArrayList<>();
    public static SupplyPostListDetail mContext;
    /**
     * Total from the last successful list response. It is only compared with zero to decide
     * whether records are posted.
     */
    private static int total;
    /**
     * Next reply page to request, starting at 1. It advances only after a page's records have been
     * appended on the main thread, so two fetches started before the first reply is handled both
     * ask for the same page.
     */
    private static int page = 1;
    private static String userId = "";
    private static String token = "";
    /**
     * Last server "msg" text, or a local failure text. It is written on the network thread and
     * shown by message 4 on the main thread.
     */
    private static String msg = "";
    private CommonPopupWindow popupWindow, allPopupWindow;
    public String type;
    /**
     * Post ID used when message 3 fetches replies again. It must be set beforehand, otherwise the
     * new fetch sends an empty string.
     */
    public static String posID="";
    private int screenHeight;
    /**
     * First-level comment ID, sent as connectFcommentId both when replies are fetched again and
     * when a reply is published.
     */
    public static String connectID="";
    /**
     * Message codes: 1 appends the records carried by the message to dataList, 2 means the post does
     * not exist (server code 273), 3 reloads replies from page 1 after an add or delete, and 4
     * shows the server's msg.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The records arrive in the message itself, so a later response cannot replace them first.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Each record becomes one map appended to dataList, so a page of 5 records
                    // adds 5 rows after the rows already there.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // getString throws when mcommentId or postId is absent, and the map is
                        // still added with only the keys put before the failure. The other fields
                        // use optString, which gives an empty string when the key is missing.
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
                            // connectMcommentUsername is stored as an empty string when the field
                            // is absent or JSON null, so readers can test whether a reply targets
                            // another user with isEmpty.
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
                    // Advances once for each page received, even when that page holds fewer than
                    // the 5 requested records.
                    page++;
                    break;
                case 2:
                    ToastUtils.showShortToastCenter(mContext, "帖子不存在！");
                    break;
                case 3:
                    // Clearing the list and resetting page before fetching again leaves only the
                    // fresh first page. Without this, the new first page would be appended after
                    // the pages already loaded.
                    dataList.clear();
                    page = 1;
                    getSecondaryCommentList(posID,connectID);
                    break;
                case 4:
                    ToastUtils.showShortToastCenter(mContext, PostCommentListAdapter.msg);
                    break;
            }
        }
    };
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView userName, content, date, delete, more, province;
        public CircleImageView img;
        public RecyclerView recycler_view;

        /**
         * Looks up each row's views once, when the row is inflated, so binding only assigns
         * content to them.
         */
        RecyclerViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.image);
            userName = view.findViewById(R.id.userName);
            content = view.findViewById(R.id.tv_content);
            date = view.findViewById(R.id.createDate);
            delete = view.findViewById(R.id.delete);
            more = view.findViewById(R.id.open_more);
            province = view.findViewById(R.id.tv_ip);
            recycler_view = view.findViewById(R.id.recycler_view);
        }
    }

    public PostCommentListAdapter(SupplyPostListDetail context, List<Map<String, Object>> data) {
        mDataList = data;
        mContext = context;
        System.out.println("data" + mDataList);
        //获取用户信息
        userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.postcomment_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Every row map must hold each key read in this method, because calling toString on a
        // missing value throws NullPointerException during binding.
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(recyclerViewHolder.img);
        //显示作者和评论
        if (mDataList.get(position).get("fcommentType").toString().equals("S")) {
            recyclerViewHolder.userName.setText(mDataList.get(position).get("fcommentUsername").toString() + " · " + "作者");
        } else {
            recyclerViewHolder.userName.setText(mDataList.get(position).get("fcommentUsername").toString());
        }
        //一级评论内容
        recyclerViewHolder.content.setText(mDataList.get(position).get("fcommentConent").toString());
        recyclerViewHolder.date.setText(mDataList.get(position).get("createDate").toString());
        recyclerViewHolder.province.setText(mDataList.get(position).get("fcommentLocation").toString());
        //判断二级评论是否显示
        if (Integer.parseInt(mDataList.get(position).get("fcomments").toString()) > 0) {
            recyclerViewHolder.more.setText("查看全部 " + mDataList.get(position).get("fcomments").toString() + " 条回复");
            recyclerViewHolder.more.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.more.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    //根据一级评论ID查看更多回复
    public static void getSecondaryCommentList(String postID,String fcommentID) {
        // Requests one page of 5 replies to the given first-level comment, using the shared page
        // counter. On code 200 with a total above zero it posts the records as message 1, and on
        // code 273 it posts message 2. Any other code, a non-successful HTTP status, or a network
        // failure only logs or does nothing.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        try {
            data.put("mcommentUserId", userId);
            data.put("token", token);
            data.put("postId", postID);
            data.put("connectFcommentId", fcommentID);
            // The page sent is the shared counter, which message 1 advances and message 3 resets
            // to 1.
            data.put("page", page);
            data.put("size", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("二级评论请求url============" + "https://api.market.example/forum/forum-products-mcomment/forumPostSecondaryCommentList");
        RequestBody body = RequestBody.create(JSON, data.toString());
        Request request = new Request.Builder().url("https://api.market.example/forum/forum-products-mcomment/forumPostSecondaryCommentList").post(body).addHeader("token", "Bearer" + token).build();
        //发送post请求
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can only be read once, so it is kept in str for both logging and
                // parsing.
                String str = response.body().string();
                System.out.println("二级评论列表====" + str);
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            // A missing "data" object or "total" throws JSONException, which is
                            // caught below, so nothing is posted.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The records are parsed again from their text into a new
                                // JSONArray, and that array travels inside the message to the main
                                // thread.
                                handler.obtainMessage(1, new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            }
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //发表二级评论
    public static void publishAntherComment(String content,String userId,String userName) {
        // Adds a reply under connectID's first-level comment, addressed to the user given by the
        // userId and userName arguments. The userId parameter hides the static field, so the
        // poster's ID is read as PostCommentListAdapter.userId. postId comes from the first row of
        // mDataList, so an empty list throws IndexOutOfBoundsException before any request is
        // built. Code 200 posts message 3 to reload from page 1, code 273 posts message 2, and any
        // other code or a network failure posts message 4.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        try {
            data.put("mcommentUserId", PostCommentListAdapter.userId);
            data.put("token", token);
            data.put("postId", mDataList.get(0).get("postId").toString());
            data.put("connectFcommentId", connectID);
            data.put("connectMcommentUsername", userName);
            data.put("connectMcommentUserId", userId);
            data.put("mcommentConent", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("2===");
        RequestBody body = RequestBody.create(JSON, data.toString());
        Request request = new Request.Builder().url("https://api.market.example/forum/forum-products-mcomment/addForumPostSecondaryComment").post(body).addHeader("token", "Bearer" + token).build();
        //发送post请求
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // msg is set before message 4 is sent so that the toast shows this local failure
                // text.
                msg = "网络请求失败";
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
                        } else if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //删除二级评论
    public static void deleteSecondComment(String postId,String commentId) {
        // Removes one reply by its ID. The result codes map to the same messages as when a reply
        // is added, except that a network failure is only logged and no toast is shown.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        try {
            data.put("mcommentUserId", userId);
            data.put("token", token);
            data.put("postId", postId);
            data.put("mcommentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, data.toString());
        Request request = new Request.Builder().url("https://api.market.example/forum/forum-products-mcomment/removeForumPostSecondaryComment").post(body).addHeader("token", "Bearer" + token).build();
        //发送post请求
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("273")) {
                            handler.sendEmptyMessage(2);
                        } else if (jsonObject.getString("code").equals("200")) {
                            // A successful delete reloads replies from page 1 through message 3,
                            // so the removed reply disappears from dataList.
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
