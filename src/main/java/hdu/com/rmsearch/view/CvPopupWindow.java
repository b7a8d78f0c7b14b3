/*
 * Lists the signed-in user's résumés in a full-width popup over AllRecruitListDetailActivity and
 * lets the user add one, up to a limit the server sends. Init inflates the view, wires
 * touch-to-close, starts initData, attaches an adapter to dataList and registers a refresh
 * receiver. initData posts the userId to the résumé-list endpoint through OkHttp. Its callback
 * stores total, maxCount, jsonArray or msg in fields and sends a bare message code to handler,
 * which updates the views. A "ref" broadcast clears the rows and fetches again, and closing the
 * popup unregisters the receiver.
 */
package hdu.com.rmsearch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import hdu.com.rmsearch.activity.AllRecruitListDetailActivity;
import hdu.com.rmsearch.adapter.ChoseCvListAdapter;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择简历
 */

public class CvPopupWindow extends PopupWindow {
    private AllRecruitListDetailActivity mContext;
    private View mView;
    private TextView tv_empty,tv_count;
    private RecyclerView mRecyclerView;
    private ChoseCvListAdapter adapter;
    /**
     * The adapter holds this same list, so rows are added and cleared in place and the list is
     * never replaced.
     */
    private List<Map<String, Object>> dataList= new ArrayList<>();
    private Button add;
    /**
     * This stays 0 until a successful response arrives. Until then the add check total<maxCount is
     * 0<0, which is false, so a tap shows the limit toast.
     */
    private int maxCount;
    private JSONArray jsonArray;
    private int total=0;
    private String msg;
    private RefreshReceiver mReceiver;
    /**
     * A Handler built with no Looper binds to the thread that creates the popup. Messages 1
     * (toast), 2 (empty state) and 3 (fill list) carry no payload and read the fields that the
     * network callback wrote first.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(mContext, CvPopupWindow.this.msg);
                    break;
                case 2:
                    // For example, total 0 and maxCount 3 shows "0/3".
                    tv_count.setText(total+"/"+maxCount);
                    tv_empty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);

                    break;
                case 3:
                    tv_count.setText(total+"/"+maxCount);
                    // At the limit, for example 3/3, the add button stops taking clicks and is
                    // dimmed to 60% opacity.
                    if (total>=maxCount){
                        add.setClickable(false);
                        add.setAlpha(0.6f);
                    }
                    // Each record becomes a map of string fields. optString gives "" for an absent
                    // key, so only getJSONObject can throw, and a partly filled map is then still
                    // added.
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        Map<String, Object> data =new HashMap<>();
                        try {
                            data.put("resumeId",jsonArray.getJSONObject(i).optString("resumeId"));
                            data.put("position",jsonArray.getJSONObject(i).optString("position"));
                            data.put("salary",jsonArray.getJSONObject(i).optString("salary"));
                            data.put("name",jsonArray.getJSONObject(i).optString("name"));
                            data.put("deleteFlag",jsonArray.getJSONObject(i).optString("deleteFlag"));
                            data.put("contactValue",jsonArray.getJSONObject(i).optString("contactValue"));

                            data.put("topDegree",jsonArray.getJSONObject(i).optString("topDegree"));
                            data.put("workAge",jsonArray.getJSONObject(i).optString("workAge"));

                            data.put("jobHunt",jsonArray.getJSONObject(i).optString("jobHunt"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Rows are appended to whatever is already there, which is why the refresh
                        // receiver clears dataList before fetching again.
                        dataList.add(data);
                    }
                    adapter.notifyDataSetChanged();
                    tv_empty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The concrete activity type is kept because it starts AddCVActivity and owns the receiver
     * registration.
     */
    public CvPopupWindow(AllRecruitListDetailActivity mContext) {
        super(mContext);
        this.mContext = mContext;
        Init();
    }

    private void Init() {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_cvlist, null);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        tv_empty = (TextView) mView.findViewById(R.id.tv_empty);
        tv_count = (TextView) mView.findViewById(R.id.tv_count);
        add = (Button) mView.findViewById(R.id.add);
        setContentView(mView);
        //设置进入退出动画
        setAnimationStyle(R.style.popwindow_anim_style);
        //设置窗口的大小
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置窗口可点
        setFocusable(true);
        //设置一个透明背景
        setBackgroundDrawable(new ColorDrawable(0x0));

        //点击布局上方的屏幕区域时隐藏
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is measured in mView's coordinates. Any release above the top edge of
                // ll_pop counts as outside and closes the popup, and returning true consumes every
                // touch on the root view.
                int height = mView.findViewById(R.id.ll_pop).getTop();//获取你布局距离顶部的距离
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 如果点击位置在布局的外面,就隐藏
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // initData only queues the request and returns, so adapter is assigned before any handler
        // message can need it.
        initData();
        adapter=new ChoseCvListAdapter(mContext,dataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        mRecyclerView.setAdapter(adapter);
        add.setOnClickListener(v -> {
            // The limit check uses total and maxCount from the latest response.
            if (total<maxCount){
                Intent intent=new Intent(mContext, AddCVActivity.class);
                mContext.startActivity(intent);
            }else {
                ToastUtils.showShortToastCenter(mContext,"最多只可以新增"+maxCount+"份简历哦！");
            }
        });
        mReceiver=new RefreshReceiver();
        registerReceiver();


    }
    public void initData() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(mContext).getData("token", "");
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        JSONObject parm=new JSONObject();
        try {
            parm.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+parm);
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, parm.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume/forumResumeMyList")
                .post(body)
                .addHeader("token", "Bearer" + token)//设置token字段
                .build();
        //创建https请求
        OkHttpClient instance = new HTTPSUtils(mContext).getInstance();
        Call call = instance.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败的操作
                System.out.println("--------------onFailure--------------"+e.toString());
                CvPopupWindow.this.msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, and the whole of it is read here before parsing.
                String result = response.body().string();//获取结果
                System.out.println(result);
                try {
                    JSONObject json = new JSONObject(result); //将string转换为json并解析

                    // Non-2xx responses send no message, and a JSON error is only printed, so in
                    // both cases the views keep their current state.
                    if (response.isSuccessful()) { //请求成功
                        // The code is compared as a string. With code "200", total greater than 0
                        // fills the list and total 0 shows the empty text.
                        if (json.getString("code").equals("200")) {
                            total=json.getJSONObject("data").getInt("total");
                            maxCount=json.getJSONObject("data").getInt("maxCount");
                            if (total>0){
                                // The records are parsed again from their text into a separate
                                // array, which the handler reads later on its own thread.
                                jsonArray=new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(3);
                            }else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // The server's msg is shown as a toast through message 1.
                            CvPopupWindow.this.msg=json.getString("msg");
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
     * The receiver is registered on the activity. Any broadcast with action "ref" reloads the
     * list. The popup is built anew each time it opens, so the receiver goes when it closes.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ref");
        mContext.registerReceiver(mReceiver, filter);
        // Setting this listener replaces any dismiss listener set earlier on this popup.
        setOnDismissListener(() -> mContext.unregisterReceiver(mReceiver));
    }
    private class RefreshReceiver extends BroadcastReceiver {
        public RefreshReceiver() {
            super();
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if (str != null) {
                Log.i("deep", str);
            }
            // The filter lets only "ref" through. The rows are cleared and the adapter is notified
            // before initData, so the new results do not pile on top of the old ones.
            switch (str) {
                case "ref":
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                    break;
            }
        }
    }
}
