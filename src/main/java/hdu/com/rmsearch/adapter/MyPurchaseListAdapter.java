/*
 * Shows a user's purchase posts in a RecyclerView and runs a two-request "push" for a post.
 * Binding picks a thumbnail, up to three category tags, and a status line chosen by each row's
 * deleteFlag. It also wires three clicks: the row opens the detail screen or login, the question
 * mark shows the last push time, and the push button copies the row's fields into instance fields
 * and calls getLocation. The push chain runs through the handler: getLocation's success sends
 * message 2, which calls addPost, whose result sends message 3 or 1. The shared fields (postId,
 * lastModifyDate, url1–url5, ip, location, msg) carry data between these steps, so a second push
 * started before the first finishes overwrites them.
 */
package hdu.com.rmsearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.MyPurchaseListDetail;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.DateUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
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

public class MyPurchaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are maps keyed by server field names. Every key read during binding or clicks
     * (mobject1–5, videoUrl, postHead, productType, deleteFlag, expirationDate, lastPushDate,
     * postId, lastModifyDate) must be present with a non-null value, since each one is read
     * through toString().
     */
    private List<Map<String, Object>> data;
    private Context mContext;
    public String type;
    public String postId;
    public String lastModifyDate;
    /**
     * Image URLs of the post, captured by the push click. They start empty, so addPost's
     * equals("") checks have a value to test even before any row has been copied.
     */
    private String url1="";
    private String url2="";
    private String url3="";
    private String url4="";
    private String url5="";
    /**
     * Text for the next toast. It is written on the network callback thread and read by the
     * handler for messages 1 and 3.
     */
    public String msg;
    /**
     * Filled by getLocation from its response and sent by addPost as sourceIp; location is sent as
     * postLocation.
     */
    public String ip;
    public String location;


    public MyPurchaseListAdapter(Context context, List<Map<String, Object>> list) {
        this.data = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mypurchase_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // If there is neither an image nor a video, the image area is hidden. If there is a video
        // but no first image, videoUrl is loaded. Otherwise mobject1 is loaded, so it wins when
        // both exist. Each branch sets visibility explicitly because holders are reused across
        // rows.
        if (data.get(position).get("mobject1").toString().equals("") && data.get(position).get("videoUrl").toString().equals("")) {
            ((RecyclerViewHolder) holder).rl.setVisibility(View.GONE);
        } else if (data.get(position).get("mobject1").toString().equals("") && !data.get(position).get("videoUrl").toString().equals("")) {
            ((RecyclerViewHolder) holder).rl.setVisibility(View.VISIBLE);
            // Corners are rounded with a radius of 20 pixels. The placeholder shows while loading
            // and load_fail is shown if the load fails.
            RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
            Glide.with(mContext)
                    .load((data.get(position).get("videoUrl").toString()))
                    .placeholder(R.mipmap.loading_background)
                    .error(R.mipmap.load_fail)
                    .apply(options)
                    .dontAnimate()
                    .into(((RecyclerViewHolder) holder).img);
        } else {
            ((RecyclerViewHolder) holder).rl.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
            Glide.with(mContext)
                    .load((data.get(position).get("mobject1").toString()))
                    .placeholder(R.mipmap.loading_background)
                    .error(R.mipmap.load_fail)
                    .apply(options)
                    .dontAnimate()
                    .into(((RecyclerViewHolder) holder).img);
        }
        ((RecyclerViewHolder) holder).title.setText(data.get(position).get("postHead").toString());
        // productType is a comma-separated list of numeric ids, and Constant.changeString turns
        // each one into a label. Three ids fill all three tags, two ids fill the first two, and
        // any other count shows only the first. For example, "4,9" shows two tags while "1,2,3,4"
        // shows one. An empty string hides all three.
        if(!data.get(position).get("productType").toString().equals("")){
            String[] split = data.get(position).get("productType").toString().split(",");
            if(split.length==3){
                recyclerViewHolder.tv_type1.setText(Constant.changeString  (Integer.valueOf(split[0])));
                recyclerViewHolder.tv_type2.setText(Constant.changeString  (Integer.valueOf(split[1])));
                recyclerViewHolder.tv_type3.setText(Constant.changeString (Integer.valueOf(split[2])));
                recyclerViewHolder.tv_type1.setVisibility(View.VISIBLE);
                recyclerViewHolder.tv_type2.setVisibility(View.VISIBLE);
                recyclerViewHolder.tv_type3.setVisibility(View.VISIBLE);
            }else if(split.length==2){
                recyclerViewHolder.tv_type1.setText(Constant.changeString  (Integer.valueOf(split[0])));
                recyclerViewHolder.tv_type2.setText(Constant.changeString  (Integer.valueOf(split[1])));
                recyclerViewHolder.tv_type1.setVisibility(View.VISIBLE);
                recyclerViewHolder.tv_type2.setVisibility(View.VISIBLE);
                recyclerViewHolder.tv_type3.setVisibility(View.GONE);
            }
            else{
                recyclerViewHolder.tv_type1.setText(Constant.changeString (Integer.valueOf(split[0])));
                recyclerViewHolder.tv_type1.setVisibility(View.VISIBLE);
                recyclerViewHolder.tv_type2.setVisibility(View.GONE);
                recyclerViewHolder.tv_type3.setVisibility(View.GONE);
            }
        } else {
            recyclerViewHolder.tv_type1.setVisibility(View.GONE);
            recyclerViewHolder.tv_type2.setVisibility(View.GONE);
            recyclerViewHolder.tv_type3.setVisibility(View.GONE);
        }

        //未发布的状态：deleteFlag=S
        if (data.get(position).get("deleteFlag").toString().equals("S")) {
            ((RecyclerViewHolder) holder).time.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            ((RecyclerViewHolder) holder).ll_push.setVisibility(View.GONE);
            ((RecyclerViewHolder) holder).time.setText("未发布");
            ((RecyclerViewHolder) holder).time.setVisibility(View.VISIBLE);
            ((RecyclerViewHolder) holder).btn_push.setEnabled(false);
            ((RecyclerViewHolder) holder).state.setVisibility(View.GONE);
        } else if (data.get(position).get("deleteFlag").toString().equals("N")) {
            ((RecyclerViewHolder) holder).state.setVisibility(View.GONE);
            //发布的状态：deleteFlag=N
            ((RecyclerViewHolder) holder).time.setVisibility(View.VISIBLE);
            // A published post gets its expiry label and push controls only when expirationDate is
            // non-empty.
            if (!data.get(position).get("expirationDate").toString().equals("")) {
                String date = null;
                try {
                    // If parsing fails, date stays null and string concatenation makes the label
                    // end in "null".
                    date = DateUtil.getDateString(data.get(position).get("expirationDate").toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ((RecyclerViewHolder) holder).time.setTextColor(mContext.getResources().getColor(R.color.tab_color));
                ((RecyclerViewHolder) holder).time.setText("到期时间：" + date);
                // lastPushDate is converted by DateUtil.getSystemDate into a string, parsed as a
                // long and compared with System.currentTimeMillis, so it is treated as epoch
                // milliseconds.
                long pushDate = Long.parseLong(DateUtil.getSystemDate(data.get(position).get("lastPushDate").toString()));
                long now = System.currentTimeMillis();
                // The push button is enabled only when more than 24 hours (86,400,000 ms, which
                // fits in an int) have passed since the last push. A push 25 hours ago enables it;
                // one 23 hours ago greys it out.
                if (now - pushDate > 24 * 3600 * 1000) {
                    ((RecyclerViewHolder) holder).btn_push.setBackground(mContext.getResources().getDrawable(R.mipmap.button02));
                    ((RecyclerViewHolder) holder).btn_push.setEnabled(true);
                } else {
                    ((RecyclerViewHolder) holder).btn_push.setBackground(mContext.getResources().getDrawable(R.mipmap.btn_grey));
                    ((RecyclerViewHolder) holder).btn_push.setEnabled(false);
                }
                ((RecyclerViewHolder) holder).ll_push.setVisibility(View.VISIBLE);
            }
        } else if (data.get(position).get("deleteFlag").toString().equals("E")) {
            //过期
            ((RecyclerViewHolder) holder).state.setVisibility(View.GONE);
            ((RecyclerViewHolder) holder).time.setTextColor(mContext.getResources().getColor(R.color.red));
            ((RecyclerViewHolder) holder).ll_push.setVisibility(View.GONE);
            ((RecyclerViewHolder) holder).time.setText("已过期");
            ((RecyclerViewHolder) holder).time.setVisibility(View.VISIBLE);
        } else if (data.get(position).get("deleteFlag").toString().equals("F")) {
            ((RecyclerViewHolder) holder).time.setVisibility(View.GONE);
            ((RecyclerViewHolder) holder).ll_push.setVisibility(View.GONE);
            ((RecyclerViewHolder) holder).state.setVisibility(View.VISIBLE);
        }
        //item的点击事件
        holder.itemView.setOnClickListener(view -> {
            // A missing or empty token sends the user to login instead of the detail screen. The
            // detail screen receives the row's postId.
            String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
            if (token == null || token.equals("")) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, MyPurchaseListDetail.class);
                intent.putExtra("postId", data.get(position).get("postId").toString());
                mContext.startActivity(intent);
            }
        });
        //推送按钮的点击事件
        recyclerViewHolder.btn_push.setOnClickListener(view -> {
            // The push reads its data from instance fields, not parameters. This click therefore
            // copies the row's id, lastModifyDate and five image URLs before starting the chain,
            // and addPost reads them only after the location request completes.
            postId = data.get(position).get("postId").toString();
            lastModifyDate = data.get(position).get("lastModifyDate").toString();
            url1 = data.get(position).get("mobject1").toString();
            url2 = data.get(position).get("mobject2").toString();
            url3= data.get(position).get("mobject3").toString();
            url4= data.get(position).get("mobject4").toString();
            url5 = data.get(position).get("mobject5").toString();
            getLocation();
        });
        //问号的点击事件
        recyclerViewHolder.img_issue.setOnClickListener(view -> {
            // The dialog receives the row's raw lastPushDate string.
            dialog(data.get(position).get("lastPushDate").toString());
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated item, so each bind reuses them instead of
     * searching the layout again.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView title, time, btn_push,state,tv_type1,tv_type2,tv_type3;
        ImageView img,img_issue;
        RelativeLayout rl;
        LinearLayout ll_push;

        RecyclerViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.text1);
            time = (TextView) view.findViewById(R.id.text2);
            btn_push = (TextView) view.findViewById(R.id.btn_push);
            img_issue = (ImageView) view.findViewById(R.id.img_issue);
            rl = (RelativeLayout) view.findViewById(R.id.rl);
            state = (TextView) view.findViewById(R.id.text3);
            ll_push = (LinearLayout) view.findViewById(R.id.ll_push);
            tv_type1 =  view.findViewById(R.id.tv_type1);
            tv_type2 =  view.findViewById(R.id.tv_type2);
            tv_type3 =  view.findViewById(R.id.tv_type3);

        }
    }

    //设置弹框
    @SuppressLint("ResourceAsColor")
    public void dialog(String time) {

        // The dialog is built non-cancelable, so back presses and outside taps do not close it;
        // only the close and tv_close views dismiss it. The background and centre gravity are
        // applied through the dialog's window, with gravity set after show().
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_push, null);
        TextView tv_text = view1.findViewById(R.id.tv_text);
        AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view1).setCancelable(false).create();
        tv_text.setText("上次推送时间：" + time);
        view1.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view1.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * First step of a push. It looks up the caller's IP and region. Only a response with code
     * "200" continues the chain. A network failure ends it with a toast, any other code ends it
     * silently, and no post update is sent.
     */
    public void getLocation() {
        // The same token is sent both in the JSON body and in the token header.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        JSONObject joMain = new JSONObject();
        try {
            joMain.put("userId", userId);
            joMain.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 创建Request对象
        RequestBody body = RequestBody.create(JSON, joMain.toString());
        Request request = new Request.Builder()
                .url("https://api.market.example/ip/ip-address/getIpAddress")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        //发送请求
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs enqueue callbacks on a background thread, so the toast is handed to
                // the handler instead of being shown here.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string. A non-JSON body, or a "200" reply missing a
                // data field, throws JSONException, which is only logged and ends the chain.
                String mytext = response.body().string();
                System.out.println("TAG===========" + mytext);
                try {
                    JSONObject jsonObject = new JSONObject(mytext);
                    if (jsonObject.getString("code").equals("200")) {
                        ip = jsonObject.getJSONObject("data").getString("ip");
                        // location joins province, city and districts with "*", so "A", "B" and
                        // "C" become "A*B*C".
                        location = jsonObject.getJSONObject("data").getString("province")+"*"+jsonObject.getJSONObject("data").getString("city")+
                                "*"+jsonObject.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second step of a push: sends the post id, location, source IP and the image URLs captured at
     * the push click, with saveState "N". Empty URLs are left out of the body, so a post whose
     * only non-empty URLs are url1 and url2 sends just mobject1 and mobject2.
     */
    private void addPost() {
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject joMain = new JSONObject();
        try {
            joMain.put("postUserId", userId);
            joMain.put("token", token);
            joMain.put("postId", postId);
            joMain.put("postLocation", location);
            joMain.put("sourceIp", ip);
            joMain.put("saveState", "N");
            joMain.put("lastModifyDate", lastModifyDate);
            if (!url1.equals("")) {
                joMain.put("mobject1", url1);
            }
            if (!url2.equals("")) {
                joMain.put("mobject2", url2);
            }
            if (!url3.equals("")) {
                joMain.put("mobject3", url3);
            }
            if (!url4.equals("")) {
                joMain.put("mobject4", url4);
            }
            if (!url5.equals("")) {
                joMain.put("mobject5", url5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 创建Request对象
        RequestBody body = RequestBody.create(JSON, joMain.toString());
        Request request = new Request.Builder()
                .url("https://api.market.example/forum/forum-buy/reviseForumBuy")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        //发送请求
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mytext = response.body().string();
                System.out.println(mytext);
                try {
                    JSONObject object = new JSONObject(mytext);
                    // Only an HTTP 2xx response is examined; any other status ends the push
                    // silently. Within a 2xx response, code "200" gives the success toast and
                    // refresh broadcast via message 3, and any other code toasts the server's msg
                    // via message 1. A body without "msg" throws JSONException before either
                    // message is sent.
                    if (response.isSuccessful()) {
                        msg = object.getString("msg").toString();
                        if (object.getString("code").equals("200")) {

                             handler.sendEmptyMessage(3);
                        } else {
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
     * Built with the no-argument constructor, this handler processes messages on the looper of the
     * thread that constructed the adapter. That is how network callback results come back to show
     * toasts and start the next request: message 1 toasts msg, 2 starts addPost, and 3 toasts and
     * broadcasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The parameter Message is also named msg, so the toast text is read through
                    // MyPurchaseListAdapter.this.msg.
                    ToastUtils.showShortToastCenter(mContext, MyPurchaseListAdapter.this.msg);
                    break;
                case 2:
                    addPost();
                    break;
                case 3:
                    ToastUtils.showShortToastCenter(mContext, MyPurchaseListAdapter.this.msg);
                    // After a successful push, a broadcast with action "ref" is sent through the
                    // context.
                    Intent intent = new Intent("ref");
                    mContext.sendBroadcast(intent);
                    break;
                default:
                    break;
            }


        }
    };
}
