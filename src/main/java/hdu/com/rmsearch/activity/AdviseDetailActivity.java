/*
 * Shows one feedback entry, chosen by the "fbId" intent extra, and lets the user mark a replied
 * entry as read. main() binds the views and a four-column photo grid, then calls initData(), which
 * posts userId and fbId. Its OkHttp callback runs off the main thread, so it only stores the
 * parsed fields and posts message 2 to the handler, which fills the views. Every failure path
 * instead stores text in the msg field and posts message 1. The confirm button opens a dialog
 * whose confirm action calls add(); on code "200" that broadcasts a "ref" intent and closes the
 * activity.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.AdviseDetailPhotoAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviseDetailActivity extends BaseActivity {

    /**
     * Shown in main() before the request starts; both handler cases dismiss it.
     */
    private LoadingDialogUtil load;
    private String TAG = "--------AdviseDetailActivity----------";
    private TextView tv_type, tv_describe, tv_time, tv_state, tv_fbrDate, tv_fbrContent;
    private LinearLayout ll;
    private Button btn_confirm;
    private RecyclerView rv;
    /**
     * Everything the grid shows: the image URLs, then the video URL if there is one, while photo
     * holds only the images. Both lists are passed to the adapter in main() and filled in place,
     * so they must not be reassigned.
     */
    private List<String> list = new ArrayList<String>();
    private List<String> photo = new ArrayList<String>();
    private AdviseDetailPhotoAdapter adapter;
    /**
     * Written by the initData() callback on a network thread and read only when message 2 is
     * handled, after all of them are assigned.
     */
    private String fbId, type, describe, time, state, videoUrl, fbrDate, fbrContent;
    private int total;
    /**
     * Never null once message 2 is sent, because a missing imgList becomes an empty array.
     */
    private JSONArray jsonArray;
    /**
     * Text for the toast in handler case 1; it is set just before each message 1 is posted.
     */
    private String msg;
    /**
     * Created with the looper of the thread that builds the activity, so the view updates the
     * network callbacks can't make themselves run here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The handleMessage parameter is also named msg, so the field is reached
                    // through the outer instance.
                    ToastUtils.showShortToastCenter(AdviseDetailActivity.this, AdviseDetailActivity.this.msg);
                    break;
                case 2:
                    // type arrives as a numeric string such as "1", which changeString turns into
                    // its category label.
                    tv_type.setText(changeString(Integer.valueOf(type)));
                    tv_describe.setText(describe);
                    tv_time.setText(time);
                    // State "W" hides both the reply area ll and the confirm button. "R" shows the
                    // reply but hides the button, and any other value shows both, so only those
                    // entries can be marked as read here.
                    if (state.equals("W")) {
                        tv_state.setText("待回复");
                        tv_state.setTextColor(mContext.getResources().getColor(R.color.price));
                        ll.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.GONE);
                    } else if (state.equals("R")) {
                        tv_state.setText("已读");
                        tv_state.setTextColor(mContext.getResources().getColor(R.color.tab_color));
                        btn_confirm.setVisibility(View.GONE);
                        tv_fbrContent.setText(fbrContent);
                        tv_fbrDate.setText(fbrDate);
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        tv_state.setText("已回复");
                        tv_state.setTextColor(mContext.getResources().getColor(R.color.fb));
                        tv_fbrContent.setText(fbrContent);
                        tv_fbrDate.setText(fbrDate);
                        ll.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.VISIBLE);
                    }
                    // Each image URL goes into both lists. For example, two images plus a video
                    // give list three entries and photo two.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                list.add(jsonArray.get(i).toString());
                                photo.add(jsonArray.get(i).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // videoUrl comes from getString, so it is not null here; an empty string means
                    // there is no video.
                    if (!videoUrl.equals("")) {
                        list.add(videoUrl);
                    }
                    System.out.println("list=====" + list);
                    // The grid is hidden only when there are neither images nor a video.
                    if (list.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        rv.setVisibility(View.GONE);
                    }
                    load.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.advise_detail_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("反馈详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The dialog covers the detail request and is cleared by the handler.
        load = new LoadingDialogUtil(this);
        load.show();
        fbId = getIntent().getStringExtra("fbId");
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_type = findViewById(R.id.type);
        tv_describe = findViewById(R.id.tv_describe);
        tv_time = findViewById(R.id.time);
        tv_state = findViewById(R.id.state);
        ll = findViewById(R.id.ll);
        rv = findViewById(R.id.rv);
        tv_fbrDate = findViewById(R.id.time2);
        tv_fbrContent = findViewById(R.id.tv_text2);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_dialog();
            }
        });
        // The adapter keeps the same list and photo objects that the handler fills later.
        adapter = new AdviseDetailPhotoAdapter(this, list, photo);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 4);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);
        initData();
    }

    /**
     * The dialog can't be cancelled, so it closes only through its confirm or cancel button.
     * Confirm starts add() and dismisses at once, without waiting for the reply.
     */
    public void my_dialog() {
        View view1 = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv = view1.findViewById(R.id.message);
        tv.setText("确定标记信息为已读？");
        AlertDialog ad = new AlertDialog.Builder(this)
                .setView(view1)
                .setCancelable(false)
                .create();
        view1.findViewById(R.id.confirm).setOnClickListener(v -> {
            add();
            ad.dismiss();
        });
        view1.findViewById(R.id.cancel).setOnClickListener(v -> {
            ad.dismiss();
        });
        ad.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        ad.show();
        ad.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * userId and token come from shared preferences, or an empty string if they are missing. They
     * go into the JSON body with fbId, and the token also goes into the "token" header.
     */
    public void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(AdviseDetailActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(AdviseDetailActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("fbId", fbId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + obj);
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.jobs-portal.example/feedback/feedbackSearchListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // The callbacks run on an OkHttp worker thread, so they only set fields and post to the
        // handler.
        new HTTPSUtils(AdviseDetailActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                System.out.println(TAG + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // The body is parsed before the status is checked, so an unparsable error page
                    // reaches the catch and shows the same text as a failed status.
                    if (response.isSuccessful()) {
                        // "code" is read as a string; any value other than "200" shows the
                        // server's own msg text.
                        if (jsonObject.getString("code").equals("200")) {
                            // Every key read with getString must be present. A missing one goes to
                            // the catch, which reports an error through message 1.
                            type = jsonObject.getJSONObject("data").getString("fbType");
                            describe = jsonObject.getJSONObject("data").getString("fbDescribe");
                            time = jsonObject.getJSONObject("data").getString("createDate");
                            state = jsonObject.getJSONObject("data").getString("fbrFlag");
                            videoUrl = jsonObject.getJSONObject("data").getString("fbVideo");
                            fbrDate = jsonObject.getJSONObject("data").getString("fbrDate");
                            fbrContent = jsonObject.getJSONObject("data").getString("fbrContent");
                            // A missing imgList is read as an empty one.
                            JSONArray imgList = jsonObject.getJSONObject("data").optJSONArray("imgList");
                            // A new JSONArray is built from the text, so jsonArray does not share
                            // the parsed response object.
                            jsonArray = imgList != null ? new JSONArray(imgList.toString()) : new JSONArray();
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "数据加载失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据加载失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Uses the same userId, token and fbId body as initData(), but sends it to the revise
     * endpoint.
     */
    public void add() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(AdviseDetailActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(AdviseDetailActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("fbId", fbId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + obj);
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url("https://api.jobs-portal.example/feedback/reviseFeedback")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(AdviseDetailActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                System.out.println(TAG + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Broadcasts an intent with action "ref" to any receiver registered
                            // for it, then closes the activity without posting to the handler.
                            Intent intent = new Intent("ref");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors here are only printed, and no toast appears.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps type codes 0, 1, 2 and 9 to labels; any other code returns an empty string and leaves
     * tv_type blank.
     */
    public String changeString(int number) {
        String str = "";
        switch (number) {
            case 0:
                str = "功能异常";
                break;
            case 1:
                str = "意见建议";
                break;
            case 2:
                str = "投诉建议";
                break;
            case 9:
                str = "其他";
                break;
            default:
                break;
        }
        return str;
    }
}
