/*
 * Shows the signed-in user's resumes in a popup over CheckPostListDetailActivity and lets them add
 * a new one. The constructor inflates the layout, starts initData, then binds the shared dataList
 * to a ChoseCvListAdapter2. initData posts the user id to the resume list endpoint. On the OkHttp
 * thread it stores total, maxCount, the records or an error text in fields, then sends code 1, 2
 * or 3 to the handler, which updates the views. While the popup exists, a "ref" broadcast clears
 * the list and repeats the load.
 */
package hdu.com.rmsearch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddCVActivity;
import hdu.com.rmsearch.activity.CheckPostListDetailActivity;
import hdu.com.rmsearch.adapter.ChoseCvListAdapter2;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.ToastUtils;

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

/**
 * 选择简历（CheckPostListDetailActivity 用，与 CvPopupWindow 相同）；点选的简历由 ChoseCvListAdapter2 交给页面的 handler
 */
public class CvPopupWindow2 extends PopupWindow {
    private CheckPostListDetailActivity mContext;
    private View mView;
    private TextView tv_empty, tv_count;
    private RecyclerView mRecyclerView;
    private ChoseCvListAdapter2 adapter;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private Button add;
    /**
     * Server-side limit on how many resumes the user may have. It stays 0 until the first
     * successful response arrives, so a tap on add before then fails total < maxCount and shows
     * the limit toast.
     */
    private int maxCount;
    private JSONArray jsonArray;
    /**
     * Resume count reported by the server. It is written on the OkHttp callback thread and read by
     * the handler and the add button on the main thread.
     */
    private int total = 0;
    /**
     * Text for message 1. It is set just before that message is sent, so the toast shows the
     * latest server or network error.
     */
    private String msg;
    // 1 提示服务器消息，2 显示空状态，3 填充列表
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(mContext, CvPopupWindow2.this.msg);
                    break;
                case 2:
                    // The counter reads as used/limit; for example, total 3 and maxCount 5 show
                    // "3/5".
                    tv_count.setText(total + "/" + maxCount);
                    tv_empty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                case 3:
                    tv_count.setText(total + "/" + maxCount);
                    // With total 5 and maxCount 5, the add button is dimmed to 60% opacity and
                    // stops taking clicks.
                    if (total >= maxCount) {
                        add.setClickable(false);
                        add.setAlpha(0.6f);
                    }
                    // Each record becomes a map of nine string fields, and optString gives an
                    // empty string for a missing key. Rows are appended rather than replaced,
                    // which is why the "ref" receiver clears the list before reloading.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> data = new HashMap<>();
                        JSONObject o = jsonArray.optJSONObject(i);
                        for (String key : new String[]{"resumeId", "position", "salary", "name", "deleteFlag",
                                "contactValue", "topDegree", "workAge", "jobHunt"}) {
                            data.put(key, o.optString(key));
                        }
                        dataList.add(data);
                    }
                    // dataList is the same list instance the adapter holds, so notifying it is
                    // enough for the new rows to show.
                    adapter.notifyDataSetChanged();
                    tv_empty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    public CvPopupWindow2(CheckPostListDetailActivity mContext) {
        super(mContext);
        this.mContext = mContext;
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_cvlist, null);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        tv_empty = mView.findViewById(R.id.tv_empty);
        tv_count = mView.findViewById(R.id.tv_count);
        add = mView.findViewById(R.id.add);
        setContentView(mView);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x0));
        //点击布局上方的屏幕区域时隐藏
        mView.setOnTouchListener((v, event) -> {
            int height = mView.findViewById(R.id.ll_pop).getTop();
            if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
                dismiss();
            }
            return true;
        });
        // The request is asynchronous, and the handler belongs to the looper of the thread running
        // this constructor. No result is handled before the constructor returns, so adapter is set
        // before case 3 uses it.
        initData();
        adapter = new ChoseCvListAdapter2(mContext, dataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        mRecyclerView.setAdapter(adapter);
        // The limit is checked on each tap. Below it, AddCVActivity opens; at or above it, a toast
        // names maxCount, for example 5.
        add.setOnClickListener(v -> {
            if (total < maxCount) {
                mContext.startActivity(new Intent(mContext, AddCVActivity.class));
            } else {
                ToastUtils.showShortToastCenter(mContext, "最多只可以新增" + maxCount + "份简历哦！");
            }
        });
        // 新增简历后收到 "ref" 广播，重新加载列表；弹窗每次打开都新建，收起时注销
        IntentFilter filter = new IntentFilter();
        filter.addAction("ref");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ref".equals(intent.getAction())) {
                    // Clearing here matters because case 3 appends. Notifying at once empties the
                    // visible list while the new request is in flight.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                }
            }
        };
        mContext.registerReceiver(receiver, filter);
        setOnDismissListener(() -> mContext.unregisterReceiver(receiver));
    }

    public void initData() {
        // Both values come from shared preferences and default to an empty string when absent.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        JSONObject parm = new JSONObject();
        try {
            parm.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + parm);
        // The body is the JSON object with the single key userId, and the stored token travels in
        // a header named token.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parm.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume/forumResumeMyList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure, only a fixed network-error text is toasted; the list and
                // counter keep their earlier state.
                System.out.println("--------------onFailure--------------" + e.toString());
                CvPopupWindow2.this.msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Only an HTTP success whose code is "200" updates the counters, and another
                    // code toasts the server's msg. A non-success status or malformed JSON sends
                    // nothing to the handler.
                    if (response.isSuccessful()) {
                        if (json.getString("code").equals("200")) {
                            total = json.getJSONObject("data").getInt("total");
                            maxCount = json.getJSONObject("data").getInt("maxCount");
                            // records is read only when total is positive. A total of 0 shows the
                            // empty state and leaves jsonArray as it was.
                            if (total > 0) {
                                jsonArray = json.getJSONObject("data").getJSONArray("records");
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            CvPopupWindow2.this.msg = json.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
