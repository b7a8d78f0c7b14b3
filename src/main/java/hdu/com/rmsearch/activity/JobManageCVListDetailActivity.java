/*
 * Shows one resume's details and lets the user mark or unmark it. main binds the views and
 * listeners, attaches two RecyclerViews to dataList and dataList2, and starts getPersonList. The
 * OkHttp callbacks run on a background thread, so they only store parsed values in fields and post
 * a code to handler, which updates the views on the main thread. collectGoods sends fState, which
 * handler derives from the last loaded collectFlag. A successful toggle posts 4, which clears both
 * lists and reloads the details so the labels and fState match the server.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.JobEducationAdapter;
import hdu.com.rmsearch.adapter.JobExperienceAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobManageCVListDetailActivity extends BaseActivity {

    /**
     * Prefixed to the raw response bodies that both callbacks print.
     */
    private String TAG = "--------JobManageCVListDetailActivity----------";
    private int current = 1; //页数
    private int size = 20;   //分页大小
    private int total;
    /**
     * Read from the "resumeId" intent extra in main and sent under "resuintoId" in both requests.
     */
    private String resumeId = "";
    /**
     * The favoritesState that collectGoods sends: "N" when the loaded collectFlag is "1",
     * otherwise "Y". It stays "" until the first successful load reaches handler case 2.
     */
    private String fState = "";
    /**
     * Raw collectFlag from the latest detail response, read only by handler case 2.
     */
    private String pfState = "";
    private TextView tv_city,tv_jobHunt,tv_jobName,tv_userName,tv_age,tv_sex,tv_selfEvaluation,tv_text,tv_contactValue,tv_copy,tv_call,tv_empty_work,tv_empty_school;
    /**
     * Written by the response callbacks on an OkHttp thread and read by handler on the main
     * thread. msg is the error text for case 1 and collectMsg the text for case 5.
     */
    private String msg,contactValue="",contactType,userName="",jobName="",jobHunt="" ,age="",city,collectMsg,sex,selfEvaluation,workAge,salary,topDegree;
    private ImageView img_collect;
    private LinearLayout ll_btn,ll_collect;
    private RecyclerView recyclerView,recyclerView2;
    /**
     * The same list instances are handed to the adapters once. Case 2 appends to them and case 4
     * clears them, so the adapters always read these objects.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<Map<String, Object>> dataList2 = new ArrayList<>();
    private JobExperienceAdapter experienceAdapter;
    private JobEducationAdapter educationAdapter;
    /**
     * Hold the experience and education arrays from the latest successful response until handler
     * case 2 turns them into maps.
     */
    private JSONArray array;
    private JSONArray array2;
    /**
     * Shown in main and in collectGoods. Handler cases 1, 2, 3 and 5 dismiss it. Case 4 leaves it
     * open, and the message from the reload dismisses it.
     */
    private LoadingDialogUtil load;
    private Button btn;
    private TextView tv;

    @SuppressLint("NewApi")
    @Override
    protected void main() {
        super.main();
        setTitle("简历详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        resumeId = getIntent().getStringExtra("resumeId");
        load = new LoadingDialogUtil(this);
        // Stays visible until handler receives 1 or 2 for this load.
        load.show();
        System.out.println("resumeId====="+resumeId);

        ll_btn = findViewById(R.id.ll_btn);
        tv_call = findViewById(R.id.tv_call);
        tv_copy = findViewById(R.id.tv_copy);
        tv_contactValue = findViewById(R.id.tv_contactValue);
        tv_userName = findViewById(R.id.tv_userName);
        tv_jobHunt = findViewById(R.id.tv_jobHunt);
        tv_jobName = findViewById(R.id.tv_jobName);
        tv_text = findViewById(R.id.text);
        tv_age = findViewById(R.id.tv_age);
        tv_city = findViewById(R.id.tv_city);
        tv_sex = findViewById(R.id.tv_sex);
        tv_selfEvaluation = findViewById(R.id.tv_selfEvaluation);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView2 = findViewById(R.id.recycler_view2);
        tv_empty_work = findViewById(R.id.tv_empty_work);
        tv_empty_school = findViewById(R.id.tv_empty_school);
        ll_collect = findViewById(R.id.ll_collect);
        img_collect = findViewById(R.id.img_collect);
        tv = findViewById(R.id.tv);
        btn = findViewById(R.id.confirm);

        /**
         * 收藏
         */
        ll_collect.setOnClickListener(v -> {
            collectGoods();
        });

        /**
         * 收藏
         */
        btn.setOnClickListener(v -> {
            collectGoods();
        });

        /**
         * 拨打电话
         */
        tv_call.setOnClickListener(v -> {
            // Dials the stored contact value, trimmed. An empty value shows a toast
            // instead of a dialer.
            if (contactValue.trim().equals("")){
                ToastUtils.showShortToastCenter(this,"号码不能为空！");
            }else {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. For example, " 123 " becomes "tel:123".
                Intent intent_Call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactValue.trim()));
                //启动
                startActivity(intent_Call);
            }
        });

        /**
         * 复制
         */
        tv_copy.setOnClickListener(v -> {
            // A new CopyButtonLibrary is built on every tap, over tv_contactValue.
            CopyButtonLibrary mCopyBtnLibrary = new CopyButtonLibrary(getApplicationContext(), tv_contactValue);
            mCopyBtnLibrary.init();
        });

        // Items added to dataList later reach the screen only after notifyDataSetChanged, which
        // handler case 2 calls after each batch.
        experienceAdapter = new JobExperienceAdapter(this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView.setAdapter(experienceAdapter);

        educationAdapter = new JobEducationAdapter(this, dataList2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView2.setAdapter(educationAdapter);

        //获取简历详情
        getPersonList();
    }

    /**
     * Loads the resume detail. The handler gets 2 when code is "200" and 1, with msg set, for
     * other codes, a non-2xx HTTP status, a network failure or any missing key (getString throws).
     */
    public void getPersonList(){
        // Both values fall back to "" when they are not stored.
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");

        final MediaType Mediajson = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // The same "resuintoId" key is used by collectGoods.
            jsonObject.put("resuintoId",resumeId);
            jsonObject.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+jsonObject);
        RequestBody body = RequestBody.create(Mediajson, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-resume-into/forumResumeIntoEnterprisePostResumeListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue returns at once. The callbacks run later on an OkHttp thread, so they must not
        // touch views and go through handler instead.
        new HTTPSUtils(JobManageCVListDetailActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败！";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed before the status check. A non-JSON body therefore lands in
                // the catch below and shows "数据加载失败！" even for a 2xx status.
                String message = response.body().string();
                System.out.println(TAG + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Every key here is read with getString. One missing key aborts the
                            // whole update, and the handler gets 1.
                            contactValue=jsonObject.getJSONObject("data").getString("contactValue");
                            contactType=jsonObject.getJSONObject("data").getString("contactType");
                            jobName=jsonObject.getJSONObject("data").getString("position");
                            userName=jsonObject.getJSONObject("data").getString("name");
                            sex=jsonObject.getJSONObject("data").getString("sex");
                            age=jsonObject.getJSONObject("data").getString("age");
                            salary=jsonObject.getJSONObject("data").getString("salary");
                            workAge=jsonObject.getJSONObject("data").getString("workAge");
                            jobHunt=jsonObject.getJSONObject("data").getString("jobHunt");
                            topDegree=jsonObject.getJSONObject("data").getString("topDegree");
                            city=jsonObject.getJSONObject("data").getString("workLocation");
                            pfState=jsonObject.getJSONObject("data").getString("collectFlag");
                            selfEvaluation=jsonObject.getJSONObject("data").getString("selfEvaluation");
                            //工作经历
                            array =  new JSONArray(jsonObject.getJSONObject("data").getJSONArray("forumExperienceList").toString());
                            //教育经历
                            array2 =  new JSONArray(jsonObject.getJSONObject("data").getJSONArray("forumEducationList").toString());
                            // Sent only after every field and both arrays are set, so case 2 reads
                            // values from this one response.
                            handler.sendEmptyMessage(2);
                            } else {
                            // For a non-200 code, the server's own msg is shown. A missing "msg"
                            // key falls to the catch instead.
                            msg=jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                            }
                    } else {
                        msg = "数据加载失败！";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据加载失败！";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread's looper. Codes: 1 error toast, 2 fill the views, 3 deletion toast and
     * finish, 4 clear and reload, 5 mark result toast.
     */
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobManageCVListDetailActivity.this,JobManageCVListDetailActivity.this.msg);
                    break;
                case 2:
                    tv_userName.setText(userName);
                    // An empty jobHunt is shown as "未填写", as with topDegree below. Any other
                    // value must be numeric.
                    tv_jobHunt.setText(jobHunt.equals("") ? "未填写" : Constant.changeJobHunt(Integer.valueOf(jobHunt)));
                    tv_jobName.setText(jobName);
                    tv_age.setText("年龄    "+age);
                    tv_city.setText("所在城市    "+city);

                    // Builds the summary line. For example, workAge "3", topDegree "" and salary
                    // "8k" give "3年 | 未填写 | 8k". An empty workAge shows "无".
                    String degree ="";
                    String work ="无";
                    if (!topDegree.equals("")){
                        degree = Constant.changeDegree(Integer.parseInt(topDegree));
                    }else{
                        degree ="未填写";
                    }
                    if(!workAge.equals("")){
                        work = workAge+"年";
                    }
                    /**
                     * 显示标记
                     */
                    if (pfState.equals("1")){
                        fState = "N";
                        tv.setText("已标记");
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                        btn.setText("取消标记");
                    }else{
                        fState = "Y";
                        tv.setText("标记");
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                        btn.setText("标记");
                    }
                    /**
                     * 联系方式
                     */
                    if (contactType.equals("P")){
                        tv_call.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.GONE);
                        tv_contactValue.setText("联系电话  "+contactValue);
                    }else if (contactType.equals("W")){
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("微信  "+contactValue);
                    }else if (contactType.equals("Q")){
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("QQ  "+contactValue);
                    }else{
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("邮箱  "+contactValue);
                    }

                    // Uses work and degree from above and salary as received.
                    tv_text.setText(work+" | "+degree+" | "+salary);

                    tv_userName.setText(userName);
                    tv_sex.setText("性别    "+sex);
                    tv_selfEvaluation.setText(selfEvaluation);
                    // Each element becomes an eight-key map. optString gives "" for a missing key
                    // instead of throwing.
                    if (array.length()>0){
                        for (int i = 0;i<array.length();i++) {
                            Map<String, Object> map = new HashMap<>();
                            try {
                                map.put("position",array.getJSONObject(i).optString("position"));
                                map.put("salary",array.getJSONObject(i).optString("salary"));
                                map.put("corporateName",array.getJSONObject(i).optString("corporateName"));
                                map.put("intoDate",array.getJSONObject(i).optString("intoDate"));
                                map.put("outDate",array.getJSONObject(i).optString("outDate"));
                                map.put("performance",array.getJSONObject(i).optString("performance"));
                                map.put("workLocation",array.getJSONObject(i).optString("workLocation"));
                                map.put("responsibility",array.getJSONObject(i).optString("responsibility"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The map is added even when getJSONObject threw, so a non-object
                            // element still adds a row with whatever keys were filled before the
                            // throw.
                            dataList.add(map);
                        }
                        // Notified once after the whole batch is appended, not for each item.
                        experienceAdapter.notifyDataSetChanged();
                        tv_empty_work.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else {
                        tv_empty_work.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // Same process as the experience list, with five keys per map.
                    if (array2.length()>0){
                        for (int i = 0;i<array2.length();i++) {
                            Map<String, Object> map = new HashMap<>();
                            try {
                                map.put("degree",array2.getJSONObject(i).optString("degree"));
                                map.put("schoolName",array2.getJSONObject(i).optString("schoolName"));
                                map.put("intakeDate",array2.getJSONObject(i).optString("intakeDate"));
                                map.put("graduateDate",array2.getJSONObject(i).optString("graduateDate"));
                                map.put("speciality",array2.getJSONObject(i).optString("speciality"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataList2.add(map);
                        }
                        educationAdapter.notifyDataSetChanged();
                        tv_empty_school.setVisibility(View.GONE);
                        recyclerView2.setVisibility(View.VISIBLE);
                    }else {
                        tv_empty_school.setVisibility(View.VISIBLE);
                        recyclerView2.setVisibility(View.GONE);
                    }
                    // Dismissed only after both lists are filled, so the dialog covers the whole
                    // update.
                    load.dismiss();

                    break;
                case 3://删除成功
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobManageCVListDetailActivity.this,"删除成功！");
                    finish();
                    break;
                case 4:
                    // Case 2 appends rather than replaces, so both lists are cleared here before
                    // the reload. Without this, every toggle would duplicate all the entries.
                    dataList.clear();
                    dataList2.clear();
                    // The reload brings back the new collectFlag, and case 2 then resets fState
                    // and the mark labels.
                    getPersonList();
                    break;
                case 5:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobManageCVListDetailActivity.this,collectMsg);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.job_manager_cv_details;
    }

    /**
     * 收藏
     */
    public void collectGoods() {
        // Dismissed later by handler case 5, or by the reload that case 4 starts.
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        final MediaType Mediajson = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("resuintoId", resumeId);
            // Sends the state chosen by the last load: "Y" to mark, "N" to unmark.
            jsonObject.put("favoritesState", fState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(Mediajson, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-resume-into/addCancelCollectionForumResumeInto")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        new HTTPSUtils(JobManageCVListDetailActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                collectMsg = "网络请求失败！";
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String message = response.body().string();
                System.out.println(TAG + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // For a non-2xx status, no message is sent.
                    if (response.isSuccessful()) {
                        // Read before the code check. If "msg" is missing, getString throws and
                        // 4 is sent so the detail reload confirms the state.
                        collectMsg=jsonObject.getString("msg");
                        // Only code "200" triggers the reload. Any other code shows collectMsg
                        // through case 5.
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure also reloads, so the screen shows whatever state the server
                    // now reports.
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

}
