/*
 * Shows searched users in a RecyclerView and sends an enterprise invitation to the one chosen.
 * Each row map gives an avatar, name, phone and an invite button. Pressing a row's button stores
 * that row's userId in targetUserId and opens a confirm dialog. Confirming calls postData, which
 * builds a JSON body from values kept in shared preferences plus targetUserId and enqueues an
 * OkHttp POST. The network callback runs off the main thread, so it writes the notice text into
 * msg and sends message 1 to handler, which shows msg as a centered toast.
 */
package hdu.com.rmsearch.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.UserSearchActivity;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.CircleImageView;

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

public class UserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private UserSearchActivity mContext;
    private List<Map<String, Object>> data;
    private LayoutInflater mInflater = null;
    /**
     * Written by a row button's click listener and read later by postData, so the invitation
     * targets the row whose button opened the dialog.
     */
    private String targetUserId;
    /**
     * Shared between the network callback and handler: the callback sets it first and then sends
     * message 1, and handleMessage reads it when that message arrives.
     */
    private String msg;
    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that creates the adapter; only what 1 produces a toast, other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(mContext, UserSearchAdapter.this.msg);
                    break;
                default:
                    break;
            }

        }
    };

    public UserSearchAdapter(UserSearchActivity context, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = context;
        System.out.println("data" + data);
    }

    //自定义RecyclerViewHolder继承ViewHolder
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;
        public TextView userName;
        public TextView phone;
        public Button btn;

        RecyclerViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.image);
            userName = view.findViewById(R.id.text1);
            phone = view.findViewById(R.id.text2);
            btn = view.findViewById(R.id.apply);
        }
    }

    //创建视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_search_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    //赋值
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder h = (RecyclerViewHolder) holder;
        // Each row map needs non-null userAvatarUrl, userName, phone and userId values, since
        // toString is called on them directly; a missing key throws a NullPointerException during
        // binding or on click.
        Glide.with(mContext).load(data.get(position).get("userAvatarUrl").toString()).into(h.img);
        h.userName.setText(data.get(position).get("userName").toString());
        h.phone.setText(data.get(position).get("phone").toString());
        h.btn.setOnClickListener(v -> {
            targetUserId = data.get(position).get("userId").toString();
            my_dialog();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // 呈现邀请对话框
    public void my_dialog() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.invite_dialog, null);
        // Not cancelable, so back presses and outside touches leave it open; only the confirm or
        // cancel button closes it.
        AlertDialog dialog1 = new AlertDialog.Builder(mContext).setView(layout).setCancelable(false).create();

        layout.findViewById(R.id.confirm).setOnClickListener(v -> {
            // postData only enqueues the request and returns, so the dialog closes at once and the
            // result arrives later as a toast.
            postData();
            dialog1.dismiss();
        });
        layout.findViewById(R.id.cancel).setOnClickListener(v -> dialog1.dismiss());
        dialog1.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog1.show();
        dialog1.getWindow().setGravity(Gravity.CENTER);
    }

    // post请求
    public void postData() {
        // Each value falls back to an empty string when the preference is absent; the stored
        // userId is sent as applyUserId, next to the target and enterprise ids.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        String enterpriseId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("enterpriseId", "");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("applyUserId", userId);
            json.put("token", token);
            json.put("targetUserId", targetUserId);
            json.put("enterpriseId", enterpriseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("---------------targetUserId-------------" + targetUserId);
        // The token travels twice: in the JSON body and in the token header.
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());

        Request request = new Request.Builder()
                .url("https://api.example/into-eapply/enterpriseInviteUser")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();

        HTTPSUtils httpsUtil = new HTTPSUtils(mContext);

        // enqueue returns immediately and OkHttp calls one of the two callbacks on a background
        // thread, which is why neither touches views directly.
        httpsUtil.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "邀请发送失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("--------------str--------------" + str);
                try {
                    // A body that is not JSON throws here, before the status check, and the catch
                    // below shows a generic notice.
                    JSONObject jsonObject = new JSONObject(str);
                    // With a successful status the server's msg field becomes the toast; a missing
                    // msg field throws into the catch and shows the failure notice, while a
                    // non-success status with a JSON body shows nothing.
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same fixed failure notice as onFailure, so a bad body and a failed
                    // connection look alike to the user.
                    msg = "邀请发送失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


}
