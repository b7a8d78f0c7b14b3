/*
 * Shows second-level comments under a product-talk post and lets a signed-in user reply to one or
 * delete one. A reply passes through shared fields. The send button stores the text, the target
 * user's id and the target's name in content, id and userName. getLocation then fills ip and
 * location from a network call, and the handler passes all five fields to
 * ProductTalkCommentListAdapter.publishAntherComment. A delete goes through a confirm dialog to
 * ProductTalkCommentListAdapter.deleteSecondComment. Both actions send the user to login when no
 * usable token is stored.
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
import hdu.com.rmsearch.activity.ProductTalkListDetail;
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
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductTalkSecondaryCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String,Object>> mDataList;
    /**
     * Typed as the activity because the reply sheet uses its getLayoutInflater and the network
     * callbacks use its runOnUiThread.
     */
    private ProductTalkListDetail mContext;
    public String type;
    private String userId = "";
    private String userName;
    private String token="";
    private String id;
    private String content;
    private String msg="";
    private String ip;
    private String location;
    private CommonPopupWindow popupWindow;

    /**
     * userId and token are read from shared preferences once here and reused by every getLocation
     * request. Values stored later reach these fields only when a new adapter is built.
     */
    public ProductTalkSecondaryCommentListAdapter(ProductTalkListDetail productTalkListDetail, List<Map<String,Object>> list){
        this.mDataList=list;
        this.mContext= productTalkListDetail;
        userId = (String) MySharedPreferences.SpUtil.getInstance(productTalkListDetail).getData("userId","");
        token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token","");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.postsecondarycomment_list_item,parent,false);

        return new RecyclerViewHolder(view);
    }
    /**
     * Caches the comment row's views. ll_second_userName is the block that names whom the comment
     * replies to, through replyUser.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        public CircleImageView img;
        public TextView userName;
        public TextView content,date,tv_location,replyUser,tv_reply;
        public RelativeLayout delete;
        public LinearLayout ll_second_userName;
        RecyclerViewHolder(View view) {
            super(view);
            img= view.findViewById(R.id.image);
            userName= view.findViewById(R.id.userName);
            content= view.findViewById(R.id.tv_content);
            date= view.findViewById(R.id.createDate);
            delete= view.findViewById(R.id.delete);
            tv_location= view.findViewById(R.id.tv_location);
            replyUser= view.findViewById(R.id.replyUser);
            tv_reply= view.findViewById(R.id.tv_reply);
            ll_second_userName= view.findViewById(R.id.ll_second_userName);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder itemHolder=(RecyclerViewHolder) holder;
        // Each key read from the row's map must hold a non-null value, since toString is called on
        // it.
        Glide.with(mContext).load(mDataList.get(position).get("userAvatarUrl").toString()).into(itemHolder.img);
        // Type "S" marks the post's author, so " · 作者" is appended to the name. Any other type
        // shows the name alone.
        if(mDataList.get(position).get("mcommentType").toString().equals("S")){
            itemHolder.userName.setText(mDataList.get(position).get("mcommentUsername").toString()+" · 作者");
        }else{
            itemHolder.userName.setText(mDataList.get(position).get("mcommentUsername").toString());
        }
        itemHolder.content.setText(mDataList.get(position).get("mcommentConent").toString());
        itemHolder.date.setText(mDataList.get(position).get("createDate").toString());
        // mcommentLocation has the "province*city*districts" shape that getLocation builds, and
        // only the part before the first "*" is shown. For example, "P*C*D" gives "来自 P". An empty
        // value hides the line.
        String commentLocation=mDataList.get(position).get("mcommentLocation").toString();
        if(!commentLocation.equals("")){
            itemHolder.tv_location.setText("来自 "+commentLocation.substring(0,commentLocation.indexOf("*")));
            itemHolder.tv_location.setVisibility(View.VISIBLE);
        }else{
            itemHolder.tv_location.setVisibility(View.GONE);
        }

        //判断二级评论回复谁
        if(mDataList.get(position).get("connectMcommentUsername").equals("")){
            itemHolder.ll_second_userName.setVisibility(View.GONE);
        }
        else{
            itemHolder.userName.setMaxEms(8);
            itemHolder.userName.setSingleLine();
            itemHolder.userName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            itemHolder.replyUser.setText(mDataList.get(position).get("connectMcommentUsername").toString());
            itemHolder.ll_second_userName.setVisibility(View.VISIBLE);
        }

        //二级评论回复二级评论
        itemHolder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read again at tap time, so a login made after the adapter was built
                // is seen here. An empty value or the text "null" counts as signed out.
                String userToken= (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token","");
                if(!userToken.equals("")&&!userToken.equals("null")&&userToken!=null){
                    KeyBoardBottomSheetDialog mBottomSheetDialog=new KeyBoardBottomSheetDialog(mContext, R.style.BottomSheetEdit);
                    View contentAddPosts = mContext.getLayoutInflater().inflate(
                            R.layout.dialog_comment, null);
                    EditText commentContent = contentAddPosts.findViewById(R.id.dialog_comment_content);
                    TextView commentSend = contentAddPosts.findViewById(R.id.dialog_comment_send);
                    mBottomSheetDialog.setContentView(contentAddPosts);
                    SoftKeyboardUtil.showSoftInputFromWindow(mContext,commentContent);
                    commentContent.setHint("回复 "+mDataList.get(position).get("mcommentUsername").toString());
                    mBottomSheetDialog.show();

                    commentSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            content = commentContent.getText().toString().trim();
                            content = commentContent.getText().toString().trim();
                            if(content.equals("")){
                                ToastUtils.showShortToastCenter(mContext, "评论内容不能为空");
                            }else{
                                // The target's id and name are copied from the tapped row into
                                // fields because publishing runs later, from the handler, after
                                // the location request returns.
                                id=mDataList.get(position).get("mcommentUserId").toString();
                                userName=mDataList.get(position).get("mcommentUsername").toString();
                                getLocation();
                                // The sheet is dismissed right after the location request is
                                // queued, before any reply is published.
                                mBottomSheetDialog.dismiss();
                            }
                        }
                    });
                }else {
                    MyApplication.startLogin();
                }
            }
        });

        //删除二级评论
        itemHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userToken = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token","");
                if (!userToken.equals("")&&!userToken.equals("null")&&userToken != null) {
                    //加载自定义布局
                    View dialog1 = LayoutInflater.from(mContext).inflate(R.layout.dialog,null);
                    TextView message= dialog1.findViewById(R.id.message);
                    message.setText("确定删除该评论？");
                    // With setCancelable(false), back or an outside tap does not close the dialog;
                    // only the confirm and cancel buttons dismiss it.
                    AlertDialog dialog = new AlertDialog.Builder(mContext).setView(dialog1).setCancelable(false).create();
                    //确定按钮
                    dialog1.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's postId and mcommentId identify the comment, and the static
                            // call on the parent adapter does the deletion. This adapter's own
                            // list is not changed here.
                            ProductTalkCommentListAdapter.deleteSecondComment(mDataList.get(position).get("postId").toString(),
                                    mDataList.get(position).get("mcommentId").toString());
                            dialog.dismiss();
                        }
                    });
                    //取消按钮
                    dialog1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The window background gives the dialog the rounded white drawable, and the
                    // gravity is set after show() so it applies to the displayed window.
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
                    dialog.show();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                }else {
                    MyApplication.startLogin();
                }



            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Uses the Looper of the thread that builds the adapter. getLocation's callback sends message
     * 1 so that the publish call runs there, not on OkHttp's background callback thread. Any other
     * what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what ==1) {
                ProductTalkCommentListAdapter.publishAntherComment(content,id,userName,ip,location);
            }
        }
    };

    /**
     * Posts the stored userId and token as JSON, with a token header made of "Bearer" followed
     * directly by the token. When the body's code is "200" it fills ip and location and then
     * signals the handler. Any other code, a JSON error or a network failure shows "网络请求失败" on the
     * UI thread, and nothing is published.
     */
    public void getLocation(){
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.service.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        Call call = new HTTPSUtils(mContext).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                mContext.runOnUiThread(() -> ToastUtils.showShortToastCenter(mContext, "网络请求失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the whole body in one read, and the raw text is also printed
                // to standard output.
                String data = response.body().string();

                System.out.println("TAG===========" + data);
                try {
                    JSONObject js = new JSONObject(data);
                    if (js.getString("code").equals("200")) {
                        ip=js.getJSONObject("data").getString("ip");
                        // The three parts are joined with "*" so display code can cut at the first
                        // "*". Province Z, city Y and districts X are stored as "Z*Y*X".
                        location=js.getJSONObject("data").getString("province")+"*"+js.getJSONObject("data").getString("city")+"*"+js.getJSONObject("data").getString("districts");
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
