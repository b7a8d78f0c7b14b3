/*
 * Shows second-level replies in PostListDetail and lets a signed-in user reply to a reply or
 * delete one. Replying is a chain of steps. The reply button opens a bottom-sheet editor. Send
 * stores the text and the target's id and name in adapter fields. getLocation then posts an IP
 * lookup on OkHttp's background thread. A code 200 answer stores ip and location and sends message
 * 1 to the handler, which passes all five fields to
 * IndustryTrendsCommentListAdapter.publishAntherComment. Deleting goes through a confirm dialog to
 * IndustryTrendsCommentListAdapter.deleteSecondComment. Both actions start the login flow instead
 * when no usable token is stored.
 */
package hdu.com.rmsearch.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.MyApplication;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.PostListDetail;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.CommonPopupWindow;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CircleImageView;
import hdu.com.rmsearch.view.KeyBoardBottomSheetDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：帖子二级回复列表适配器
 */

public class IndustryTrendsSecondaryCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, Object>> mDataList;
    private PostListDetail mContext;

    public IndustryTrendsSecondaryCommentListAdapter(PostListDetail context, List<Map<String, Object>> mVacDataList) {
        this.mDataList = mVacDataList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.postsecondarycomment_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;

        // The avatar loads with no placeholder or error image, so a failed load leaves whatever
        // the view already showed.
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString())
                .into(viewHolder.img);
        // A mcommentType of S appends · 作者 to the name, marking the reply as written by the post's
        // author.
        if (mDataList.get(position).get("mcommentType").toString().equals("S")) {
            viewHolder.userName.setText(mDataList.get(position).get("mcommentUsername").toString() + " · 作者");
        } else {
            viewHolder.userName.setText(mDataList.get(position).get("mcommentUsername").toString());
        }
        viewHolder.content.setText(mDataList.get(position).get("mcommentConent").toString());
        viewHolder.date.setText(mDataList.get(position).get("createDate").toString());
        String location = mDataList.get(position).get("mcommentLocation").toString();
        // Before the first '*' comes the part shown, so a non-empty mcommentLocation must contain
        // a '*': A*B*C shows 来自 A. Visibility is set in both branches because holders are
        // recycled.
        if (location.equals("")) {
            viewHolder.tv_location.setVisibility(View.GONE);

        } else {
            String province = location.substring(0, location.indexOf("*"));
            viewHolder.tv_location.setText("来自 " + province);
            viewHolder.tv_location.setVisibility(View.VISIBLE);
        }

        // A non-empty connectMcommentUsername means the reply answers another user. Its name row
        // is shown, and the writer's name is limited to one line of 8 ems ending in an ellipsis.
        if (!mDataList.get(position).get("connectMcommentUsername").equals("")) {
            viewHolder.userName.setMaxEms(8);
            viewHolder.userName.setSingleLine();
            viewHolder.userName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            viewHolder.replyUser.setText(mDataList.get(position).get("connectMcommentUsername").toString());
            viewHolder.ll_second_userName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_second_userName.setVisibility(View.GONE);
        }

        viewHolder.tv_reply.setOnClickListener(new View.OnClickListener() {    //回复按钮（创建二级回复）
            @Override
            public void onClick(View v) {
                String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
                // The literal text null also counts as logged out, next to a null or empty token.
                if (token == null || token.equals("") || token.equals("null")) {
                    //未登录
                    MyApplication.startLogin();

                } else {


                    // A new bottom sheet and content view are built on every tap, so no text
                    // carries over from an earlier reply.
                    final KeyBoardBottomSheetDialog keyboard = new KeyBoardBottomSheetDialog(mContext, R.style.BottomSheetEdit);
                    View dialogView = mContext.getLayoutInflater().inflate(R.layout.dialog_comment, null);

                    final EditText comment = (EditText) dialogView.findViewById(R.id.dialog_comment_content);
                    TextView bt_comment = (TextView) dialogView.findViewById(R.id.dialog_comment_send);

                    keyboard.setContentView(dialogView);
                    // The soft keyboard is requested for the edit field before the sheet is shown.
                    SoftKeyboardUtil.showSoftInputFromWindow(mContext, comment);
                    // The hint names the user being answered, taken from this row.
                    comment.setHint("回复 " + mDataList.get(position).get("mcommentUsername").toString());
                    keyboard.show();

                    bt_comment.setOnClickListener(new View.OnClickListener() {      //提交评论
                        @Override
                        public void onClick(View v) {
                            content = comment.getText().toString().trim();
                            // Blank or whitespace-only text shows a toast and leaves the sheet
                            // open.
                            if ((content = comment.getText().toString().trim()).equals("")) {
                                ToastUtils.showShortToastCenter(mContext, "评论内容不能为空");
                                return;
                            } else {
                                // The target's id and name go into fields, not locals, because the
                                // publish call runs later from the handler, after the lookup
                                // answers.
                                id = mDataList.get(position).get("mcommentUserId").toString();
                                userName = mDataList.get(position).get("mcommentUsername").toString();
                                // The sheet is dismissed right after the lookup starts, so a
                                // failed lookup leaves only a toast and the typed text is gone.
                                getLocation();
                                keyboard.dismiss();

                            }
                        }
                    });
                }
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {    //删除按钮
            @Override
            public void onClick(View view) {
                String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
                if (token == null || token.equals("") || token.equals("null")) {
                    //未登录
                    MyApplication.startLogin();

                } else {
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
                    ((TextView) contentView.findViewById(R.id.message)).setText("确定删除该评论？");
                    // The dialog cannot be cancelled, so only the confirm and cancel views close
                    // it.
                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setView(contentView)
                            .setCancelable(false).create();
                    contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion uses the row's postId and mcommentId through a static call
                            // on the first-level adapter. This method does not remove the row from
                            // mDataList.
                            IndustryTrendsCommentListAdapter.deleteSecondComment(mDataList.get(position).get("postId").toString(), mDataList.get(position).get("mcommentId").toString());
                            alertDialog.dismiss();
                        }
                    });
                    contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    // The window background is set before show, and gravity after it.
                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
                    alertDialog.show();
                    alertDialog.getWindow().setGravity(Gravity.CENTER);

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;
        public TextView userName, content, date, replyUser, tv_location;     //日期
        public RelativeLayout delete;
        public TextView tv_reply;   //回复按钮
        public LinearLayout ll_second_userName;   //如果是二级回复：则显示  【回复 userName】
        RecyclerViewHolder(View view) {
            super(view);
            img = (CircleImageView) view.findViewById(R.id.image);
            userName = (TextView) view.findViewById(R.id.userName);
            content = (TextView) view.findViewById(R.id.tv_content);
            date = (TextView) view.findViewById(R.id.createDate);
            delete = (RelativeLayout) view.findViewById(R.id.delete);
            replyUser = (TextView) view.findViewById(R.id.replyUser);
            tv_reply = (TextView) view.findViewById(R.id.tv_reply);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            ll_second_userName = (LinearLayout) view.findViewById(R.id.ll_second_userName);

        }
    }

//*********************************二级回复、获取location、ip******************************************

    private CommonPopupWindow popupWindow;
    /**
     * These fields hold the one pending reply. A second send before the lookup answers replaces
     * them.
     */
    private String msg = "";
    public String type;
    private String id, userName;
    private String content;
    private String ip;
    private String location;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * adapter. This is how the publish call leaves OkHttp's callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Runs only after a successful lookup has filled ip and location.
                IndustryTrendsCommentListAdapter.publishAntherComment(content, id, userName, ip, location);
            }

        }
    };


    /**
     * 获取ip地址和location
     */
    public void getLocation() {
        // The body carries userId and token from shared preferences, and the token is also sent as
        // a header prefixed by the word Bearer.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        JSONObject json_ = new JSONObject();
        try {
            json_.put("userId", userId);
            json_.put("token", token);
        } catch (JSONException e) {
            // A JSON put failure is only printed, and the request goes out with whatever fields
            // were added.
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, json_.toString());
        Request request = new Request.Builder()
                .url("https://api.market.example/ip/ip-address/getIpAddress")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        // The client comes from HTTPSUtils rather than a default OkHttpClient.
        OkHttpClient client = new HTTPSUtils(mContext).getInstance();
        Call call = client.newCall(request);
        // enqueue runs both callbacks on an OkHttp worker thread, so all UI work is sent back
        // through runOnUiThread or the handler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is logged and the user is told. No reply is published.
                System.out.println("--------------onFailure--------------" + e.toString());
                mContext.runOnUiThread(() -> ToastUtils.showShortToastCenter(mContext, "网络请求失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // OkHttp lets the body be read only once, so the text is kept in TAG and parsed
                // from there.
                String TAG = response.body().string();
                System.out.println("TAG===========" + TAG);
                try {
                    JSONObject jo = new JSONObject(TAG);
                    // Any code other than 200 also ends without publishing, as does a body that
                    // cannot be parsed as JSON; both are told to the user.
                    if (jo.getString("code").equals("200")) {
                        ip = jo.getJSONObject("data").getString("ip");
                        // Joins province, city and districts with '*'. For example, P, C and D
                        // give P*C*D, the same form the rows split when showing 来自.
                        location = jo.getJSONObject("data").getString("province") + "*" + jo.getJSONObject("data").getString("city") + "*" + jo.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(1);

                    } else {
                        mContext.runOnUiThread(() -> ToastUtils.showShortToastCenter(mContext, "网络请求失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mContext.runOnUiThread(() -> ToastUtils.showShortToastCenter(mContext, "网络请求失败"));
                }

            }
        });
    }

}
