/*
 * Loads one resume, chosen by the "resumeId" intent extra, and shows its profile, contact details,
 * work history and education, with a control to collect or uncollect it. main binds the views,
 * listeners and adapters, then getPersonList posts the id to the server. The OkHttp callbacks run
 * off the UI thread, so they only store results in fields and send a numbered message to handler,
 * which updates the views on the UI thread. collectGoods sends the fState that the last detail
 * load derived from collectFlag. On success it triggers a fresh detail load so the labels and
 * fState match the server again.
 */
package hdu.com.rmsearch.activity;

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

public class JobTalentMarketListDetailActivity extends BaseActivity {

    /**
     * Prefix for the raw response bodies printed by both request callbacks.
     */
    private String TAG = "--------TalentMarketListDetailActivity----------";
    private TextView tv, tv_empty_work, tv_empty_school, tv_userName, tv_jobHunt, tv_jobName, tv_text, tv_age, tv_city, tv_sex,
            tv_selfEvaluation, tv_call, tv_copy, tv_contactValue;
    private int current = 1, size = 20, total;
    /**
     * These fields are written on the OkHttp callback thread and read by handler on the UI thread;
     * fState stays "" until a detail load sees collectFlag "1" or "0".
     */
    private String resumeId = "", fState = "", pfState = "", contactValue = "", contactType, userName = "", jobName = "", msg, sex, age = "", jobHunt = "",
            workAge, salary, city, topDegree, selfEvaluation, collectMsg;
    private RecyclerView recyclerView, recyclerView2;
    private JobEducationAdapter educationAdapter;
    private JobExperienceAdapter experienceAdapter;
    /**
     * Rows for the work-history list; dataList2 below holds the education rows. Both are passed to
     * their adapters once and later filled in place before notifyDataSetChanged.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<Map<String, Object>> dataList2 = new ArrayList<>();
    /**
     * Copies of the "forumExperience" and "forumEducation" arrays, set by the detail callback just
     * before message 2 reads them.
     */
    private JSONArray array, array2;
    private ImageView img_collect;
    private LinearLayout ll_collect, ll_btn;
    private Button btn;
    /**
     * Shown by main and collectGoods; dismissed by messages 1, 2 and 3.
     */
    private LoadingDialogUtil load;


    @Override
    protected int getLayoutId() {
        return R.layout.talent_market_details;
    }

    /**
     * Order matters: the dialog is shown before any request, and the adapters are attached before
     * getPersonList, so message 2 can notify them.
     */
    protected void main() {
        super.main();
        setTitle("简历详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        resumeId = getIntent().getStringExtra("resumeId");
        load = new LoadingDialogUtil(this);
        load.show();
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
        tv = findViewById(R.id.tv);
        tv_selfEvaluation = findViewById(R.id.tv_selfEvaluation);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView2 = findViewById(R.id.recycler_view2);
        tv_empty_work = findViewById(R.id.tv_empty_work);
        tv_empty_school = findViewById(R.id.tv_empty_school);
        ll_collect = findViewById(R.id.ll_collect);
        img_collect = findViewById(R.id.img_collect);
        btn = findViewById(R.id.confirm);
        // The row and the confirm button both run the same collect/uncollect request.
        ll_collect.setOnClickListener(v -> {
            collectGoods();
        });
        btn.setOnClickListener(v -> {
            collectGoods();
        });
        tv_call.setOnClickListener(v -> {
            // The empty check reads contactValue, and it applies only
            // when the call button is visible (contact type P).
            if (contactValue.trim().equals("")) {
                ToastUtils.showShortToastCenter(JobTalentMarketListDetailActivity.this, "号码不能为空！");
            } else {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactValue.trim())));
            }
        });
        tv_copy.setOnClickListener(v -> {
            // The view passed here holds the label plus the value, as set by message 2, for
            // example "微信  " followed by the id.
            new CopyButtonLibrary(getApplicationContext(), tv_contactValue).init();
        });
        experienceAdapter = new JobExperienceAdapter(this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(30);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(experienceAdapter);
        educationAdapter = new JobEducationAdapter(this, dataList2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        SpacesItemDecoration itemDecoration1 = new SpacesItemDecoration(30);
        recyclerView2.addItemDecoration(itemDecoration1);
        recyclerView2.setAdapter(educationAdapter);
        // Started last, once every view and adapter that message 2 touches exists.
        getPersonList();
    }

    /**
     * 获取简历详情
     */
    public void getPersonList() {
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("resumeId", resumeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonParams);
        RequestBody body = RequestBody.create(JSON, jsonParams.toString());
        Request request = new Request.Builder().url("https://api.jobsite.example/forum/forum-resume/forumResumeListDetails").post(body).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Stored in the activity field; message 1 reads it through the outer-class
                // reference, because handleMessage's parameter is also named msg.
                msg = "网络请求失败！";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in result for both the log and the
                // parse.
                final String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The body is parsed before the HTTP status is checked, so a non-JSON error
                    // body ends in the JSONException branch with "数据加载失败！".
                    if (response.isSuccessful()) {
                        // Every key read with getString must be present. A missing key throws
                        // JSONException, which sends message 1 so the loading dialog is closed.
                        if (obj.getString("code").equals("200")) {
                            contactValue = obj.getJSONObject("data").getString("contactValue");
                            contactType = obj.getJSONObject("data").getString("contactType");
                            jobName = obj.getJSONObject("data").getString("position");
                            userName = obj.getJSONObject("data").getString("name");
                            sex = obj.getJSONObject("data").getString("sex");
                            age = obj.getJSONObject("data").getString("age");
                            salary = obj.getJSONObject("data").getString("salary");
                            workAge = obj.getJSONObject("data").getString("workAge");
                            jobHunt = obj.getJSONObject("data").getString("jobHunt");
                            topDegree = obj.getJSONObject("data").getString("topDegree");
                            city = obj.getJSONObject("data").getString("workLocation");
                            pfState = obj.getJSONObject("data").getString("collectFlag");
                            selfEvaluation = obj.getJSONObject("data").getString("selfEvaluation");
                            // Rebuilding from toString gives arrays that no longer share state
                            // with the parsed reply.
                            array = new JSONArray(obj.getJSONObject("data").getJSONArray("forumExperience").toString());
                            array2 = new JSONArray(obj.getJSONObject("data").getJSONArray("forumEducation").toString());
                            // Sent only after every field above is set, so message 2 never sees a
                            // half-filled resume.
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = obj.getString("msg");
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
     * Built without an explicit Looper while the activity is constructed, so it uses the UI
     * thread's looper. 1 shows an error, 2 shows the resume, 3 shows a deletion notice and closes
     * the screen, 4 follows a successful collect toggle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobTalentMarketListDetailActivity.this, JobTalentMarketListDetailActivity.this.msg);
                    break;
                case 2:
                    tv_userName.setText(userName);
                    // An empty jobHunt is shown as "未填写", as with topDegree below. Any other
                    // value must be numeric.
                    tv_jobHunt.setText(jobHunt.equals("") ? "未填写" : Constant.changeJobHunt(Integer.valueOf(jobHunt)));
                    tv_jobName.setText(jobName);
                    tv_age.setText("年龄" + "    " + age);
                    tv_city.setText("所在城市" + "    " + city);
                    // topDegree "" gives "未填写", otherwise its number goes through
                    // Constant.changeDegree. workAge "3" gives "3年" and "" gives "无". The line
                    // reads like "3年 | <degree> | <salary>".
                    String str1 = topDegree.equals("") ? "未填写" : Constant.changeDegree(Integer.parseInt(topDegree));
                    String str = workAge.equals("") ? "无" : workAge + "年";
                    tv_text.setText(str + " | " + str1 + " | " + salary);
                    tv_userName.setText(userName);
                    tv_sex.setText("性别" + "    " + sex);
                    tv_selfEvaluation.setText(selfEvaluation);
                    // collectFlag "1" means the resume is already collected, so the next toggle
                    // sends "N" to cancel; "0" makes it send "Y". Any other value leaves fState,
                    // the labels and the icon as they were.
                    if (pfState.equals("1")) {
                        fState = "N";
                        tv.setText("已收藏");
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                        btn.setText("取消收藏");
                    } else if (pfState.equals("0")) {
                        fState = "Y";
                        tv.setText("收藏");
                        btn.setText("收藏");
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    }
                    // Only type P shows the dial button; W, Q and every other type show the copy
                    // button. Any unmatched type is labelled as an email.
                    if (contactType.equals("P")) {
                        tv_call.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.GONE);
                        tv_contactValue.setText("联系电话  " + contactValue);
                    } else if (contactType.equals("W")) {
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("微信  " + contactValue);
                    } else if (contactType.equals("Q")) {
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("QQ  " + contactValue);
                    } else {
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("邮箱  " + contactValue);
                    }
                    // Each experience object becomes one map; optString gives "" for a missing
                    // key. If an element is not an object, the exception is caught and the partly
                    // filled map is still added. Rows are appended, not replaced, so a reload
                    // depends on message 4 clearing dataList first.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            try {
                                map.put("resumeId", array.getJSONObject(i).optString("resumeId"));
                                map.put("position", array.getJSONObject(i).optString("position"));
                                map.put("salary", array.getJSONObject(i).optString("salary"));
                                map.put("corporateName", array.getJSONObject(i).optString("corporateName"));
                                map.put("intoDate", array.getJSONObject(i).optString("intoDate"));
                                map.put("outDate", array.getJSONObject(i).optString("outDate"));
                                map.put("performance", array.getJSONObject(i).optString("performance"));
                                map.put("workLocation", array.getJSONObject(i).optString("workLocation"));
                                map.put("responsibility", array.getJSONObject(i).optString("responsibility"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataList.add(map);
                        }
                        // One notify after the whole loop, rather than one per row.
                        experienceAdapter.notifyDataSetChanged();
                        tv_empty_work.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty_work.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // Same steps as the experience list, with the education keys and dataList2.
                    if (array2.length() > 0) {
                        for (int i = 0; i < array2.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            try {
                                map.put("resumeId", array2.getJSONObject(i).optString("resumeId"));
                                map.put("degree", array2.getJSONObject(i).optString("degree"));
                                map.put("schoolName", array2.getJSONObject(i).optString("schoolName"));
                                map.put("intakeDate", array2.getJSONObject(i).optString("intakeDate"));
                                map.put("graduateDate", array2.getJSONObject(i).optString("graduateDate"));
                                map.put("speciality", array2.getJSONObject(i).optString("speciality"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataList2.add(map);
                        }
                        educationAdapter.notifyDataSetChanged();
                        tv_empty_school.setVisibility(View.GONE);
                        recyclerView2.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty_school.setVisibility(View.VISIBLE);
                        recyclerView2.setVisibility(View.GONE);
                    }
                    // Dismissed only after all views and lists are filled, so the dialog covers
                    // the whole load.
                    load.dismiss();
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobTalentMarketListDetailActivity.this, "删除成功！");
                    JobTalentMarketListDetailActivity.this.finish();
                    break;
                // The dialog from collectGoods stays open through the reload; the reload's message
                // 1 or 2 closes it. The lists are cleared first so the reload does not double the
                // rows.
                case 4:
                    ToastUtils.showShortToastCenter(JobTalentMarketListDetailActivity.this, collectMsg);
                    dataList.clear();
                    dataList2.clear();
                    getPersonList();
                    break;
            }
        }
    };

    /**
     * Posts userId, resumeId and favoritesState from shared preferences and fields. A "200" code
     * leads to message 4 and a reload; any other code shows the server's msg through message 1.
     */
    public void collectGoods() {
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", userId);
            jsonParams.put("resumeId", resumeId);
            // fState comes from the last detail load: "N" if the resume was collected, "Y" if not,
            // "" if no load has set it.
            jsonParams.put("favoritesState", fState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonParams);
        RequestBody body = RequestBody.create(JSON, jsonParams.toString());
        Request request = new Request.Builder().url("https://api.jobsite.example/forum/forum-resume-collect/addCancelForumResumeCollect").post(body).addHeader("token", "Bearer" + token).build();
        System.out.println("body============" + body);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败！";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // Read before the code check so both branches can use it; a reply without
                        // "msg" throws and goes to the catch.
                        collectMsg = obj.getString("msg");
                        if (obj.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            msg = collectMsg;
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
