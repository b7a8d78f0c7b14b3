/*
 * Lists replies under a comment in a RecyclerView and lets the user answer or delete a reply. Each
 * bind fills the avatar, the name with an author tag, the text, date, location and an optional
 * "reply to" line from the row's map. Sending an answer stores the text and its target in fields
 * and calls getLocation, which posts to an IP lookup service through OkHttp. On code "200" the
 * callback stores the IP and a "*"-joined location, and a Handler message then calls
 * MaterialCommentListAdapter.publishAntherComment with the stored fields. Deletion asks for
 * confirmation and then calls MaterialCommentListAdapter.deleteSecondComment.
 */
package hdu.com.rmsearch.adapter;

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
import hdu.com.rmsearch.activity.MaterialPostListDetail;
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
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//原料交易 - 二级评论（回复）列表 RecyclerView Adapter
public class MaterialSecondaryCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String type; //数据的类型

    /**
     * The host is typed as the detail activity so the adapter can use its layout inflater and
     * runOnUiThread.
     */
    private MaterialPostListDetail mContext;
    private List<Map<String, Object>> mDataList;    //数据源

    private CommonPopupWindow popupWindow;

    private String userId = "";
    private String token = "";
    private String msg = "";

    //构造方法
    public MaterialSecondaryCommentListAdapter(MaterialPostListDetail context, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mContext = context;

        // userId and token are read once here, and getLocation uses them for its request body and
        // header. The reply and delete taps read the token again instead.
        userId = (String) MySharedPreferences.SpUtil.getInstance(context).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.postsecondarycomment_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        RecyclerViewHolder mHolder = ((RecyclerViewHolder) holder);

        // The avatar is loaded with no placeholder or error image.
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(mHolder.img);


        // A comment type of "S" marks the post's author, so a user "U" shows as "U · 作者".
        if (mDataList.get(position).get("mcommentType").toString().equals("S")) { //设置评论用户并打上“作者”标签
            mHolder.userName.setText(mDataList.get(position).get("mcommentUsername").toString() + " · 作者");
        }else {
            mHolder.userName.setText(mDataList.get(position).get("mcommentUsername").toString());
        }

        mHolder.content.setText(mDataList.get(position).get("mcommentConent").toString());    //设置评论内容
        mHolder.date.setText(mDataList.get(position).get("createDate").toString());           //设置评论日期

        String location = mDataList.get(position).get("mcommentLocation").toString();         //设置评论位置
        if (!location.equals("")) { //当位置不为空的时候才显示
            // Only the text before the first "*" is shown, so a location "P*C*D" shows as "来自 P".
            mHolder.tv_location.setText("来自 " + location.substring(0,location.indexOf("*")));
            mHolder.tv_location.setVisibility(View.VISIBLE);
        }else {
            mHolder.tv_location.setVisibility(View.GONE);
        }

        //判断是否为第三级评论（回复），当回复对象存在时显示“回复 xxx”
        if (mDataList.get(position).get("connectMcommentUsername").equals("")){
            mHolder.ll_second_userName.setVisibility(View.GONE);
        }else {
            // When a reply target is shown, the poster's name is cut to one line of at most 8 ems
            // ending in an ellipsis, which leaves room for the target's name.
            mHolder.userName.setMaxEms(8);
            mHolder.userName.setSingleLine();
            mHolder.userName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            mHolder.replyUser.setText(mDataList.get(position).get("connectMcommentUsername").toString());
            mHolder.ll_second_userName.setVisibility(View.VISIBLE);
        }

        //点击回复的监听
        mHolder.tv_reply.setOnClickListener(v -> {
            String mToken = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");           //获取登录token
            // The token is read again at tap time, and an empty value or the text "null" sends the
            // user to log in.
            if (mToken.equals("") || mToken.equals("null") || mToken == null) {                   //token判空，为空则跳转登录页
                MyApplication.startLogin();
            } else {
                // The bottom sheet is built from the activity, so it shares the activity's window
                // and the keyboard can be raised for its input.
                KeyBoardBottomSheetDialog bottomSheetDialog = new KeyBoardBottomSheetDialog(
                        mContext, R.style.BottomSheetEdit);
                View view = mContext.getLayoutInflater().inflate(R.layout.dialog_comment, null);
                EditText mEditText = view.findViewById(R.id.dialog_comment_content);        //弹出评论框的评论输入框
                TextView dialog_comment_send = view.findViewById(R.id.dialog_comment_send); //发送评论的按钮

                bottomSheetDialog.setContentView(view);
                SoftKeyboardUtil.showSoftInputFromWindow(mContext, mEditText);              //自动弹出键盘
                // The hint names the author of this row, which shows whom the answer goes to.
                mEditText.setHint("回复 " + mDataList.get(position).get("mcommentUsername").toString());
                bottomSheetDialog.show();   //弹出评论框

                //点击发送按钮的监听
                dialog_comment_send.setOnClickListener(view1 -> {

                    // The input is trimmed, so text of only spaces counts as empty and is refused.
                    content = mEditText.getText().toString().trim(); //获取评论输入框的评论
                    content = mEditText.getText().toString().trim();

                    if (content.equals("")) {                        //评论内容为空则提示输入内容
                        ToastUtils.showShortToastCenter(mContext, "评论内容不能为空");
                    } else {                                         //评论内容不为空则记录回复对象并获取位置，之后发布回复
                        // The reply target is this row's author. Its id and name go into fields
                        // that the Handler reads later when publishing.
                        id = mDataList.get(position).get("mcommentUserId").toString(); //获取二级评论用户ID
                        userName = mDataList.get(position).get("mcommentUsername").toString();
                        // getLocation returns at once and publishing follows only after a
                        // successful lookup. On a failed lookup a toast is shown and nothing is
                        // published.
                        getLocation();
                        // The dialog closes without waiting for the lookup, because the text and
                        // target are already stored in fields.
                        bottomSheetDialog.dismiss();  //收起评论框
                    }
                });
            }
        });

        //点击删除的监听
        mHolder.delete.setOnClickListener(v -> {
            String mToken = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");

            if (mToken.equals("") || mToken.equals("null") || mToken == null) {
                MyApplication.startLogin();
            } else {
                //删除前弹出对话框再次确认
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
                TextView tv_msg = view.findViewById(R.id.message);
                tv_msg.setText("确定删除该评论？");

                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setView(view)
                        .setCancelable(false)
                        .create();

                //监听对话框按钮事件
                view.findViewById(R.id.confirm).setOnClickListener(v2 -> {

                    // Deletion is passed to the static method with this row's postId and
                    // mcommentId, and this adapter does not change its own list here.
                    MaterialCommentListAdapter.deleteSecondComment(mDataList.get(position).get("postId").toString(),mDataList.get(position).get("mcommentId").toString());

                    alertDialog.dismiss();
                });
                view.findViewById(R.id.cancel).setOnClickListener(v1 -> alertDialog.dismiss());

                // The rounded white background replaces the default dialog frame. Gravity is set
                // after show, once the window is laid out.
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
                alertDialog.show();
                alertDialog.getWindow().setGravity(Gravity.CENTER);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    //初始化各变量
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;         //头像
        public TextView userName;           //昵称
        public TextView content;            //内容
        public TextView date;               //时间
        public RelativeLayout delete;       //删除按钮
        public TextView replyUser;          //回复对象
        public TextView tv_reply;           //回复
        public TextView tv_location;        //位置
        public LinearLayout ll_second_userName;     //回复对象

        RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            userName = itemView.findViewById(R.id.userName);
            content = itemView.findViewById(R.id.tv_content);
            date = itemView.findViewById(R.id.createDate);
            delete = itemView.findViewById(R.id.delete);
            replyUser = itemView.findViewById(R.id.replyUser);
            tv_reply = itemView.findViewById(R.id.tv_reply);
            tv_location = itemView.findViewById(R.id.tv_location);
            ll_second_userName = itemView.findViewById(R.id.ll_second_userName);
        }
    }

    //用于获取用户ip地址的Api
    public void getLocation() {
        // Builds a JSON body from the cached userId and token and sends it with a
        // "Bearer"-prefixed token header. The call is enqueued, so the method returns before any
        // answer comes back.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObject));
        Request.Builder builder = new Request
                .Builder()
                .url("https://api.materials-portal.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token", "Bearer" + token);

        Request request = builder.build();
        Call call = new HTTPSUtils(mContext).getInstance().newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // OkHttp runs its callbacks off the main thread, so every toast in this callback
                // goes through runOnUiThread.
                mContext.runOnUiThread(() -> ToastUtils.showShortToastCenter(mContext, "网络请求失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject1;

                // An OkHttp response body can be read only once, so it is kept as a string before
                // parsing.
                String responseData = response.body().string();

                System.out.println("TAG===========" + responseData);

                try {
                    jsonObject1 = new JSONObject(responseData);

                    // code is compared as the string "200". Any other code, like an unreadable
                    // body, is told to the user.
                    if (jsonObject1.getString("code").equals("200")) {
                        ip = jsonObject1.getJSONObject("data").getString("ip");
                        // The location is stored as province*city*districts, the same "*"-joined
                        // form that the bind code cuts at the first "*".
                        location = (jsonObject1.getJSONObject("data").getString("province") + "*"
                                + jsonObject1.getJSONObject("data").getString("city") + "*"
                                + jsonObject1.getJSONObject("data").getString("districts"));

                        // The fields are set before the message is sent. Publishing then runs on
                        // the thread whose looper the Handler was built with, not on OkHttp's
                        // thread.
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

    /**
     * These fields carry a single pending reply from the send tap, through the lookup callback, to
     * the Handler. A second send before the first lookup ends replaces the stored values.
     */
    private String content;        //评论内容
    private String id;             //评论用户ID
    private String userName;       //评论用户名
    private String ip;             //IP地址
    private String location;       //位置定位


    //接收消息
    //当待发布评论所需的各参数获取并收集完毕后发送消息，执行评论发布的函数
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // All five values must be set by this point: content, id and userName come
                    // from the send tap, and ip and location come from the lookup.
                    MaterialCommentListAdapter.publishAntherComment(content, id, userName, ip, location);
                    break;
            }
        }
    };
}
