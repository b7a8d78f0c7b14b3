/*
 * Shows one resume, chosen by the resumeId intent extra, and lets its owner delete it, switch
 * whether it is open, or open it for editing. Each of the three requests (getPersonList, deleteCv,
 * changeCv) runs on an OkHttp background thread. Each one stores its results or an error text in
 * fields and then posts a numbered message to handler, which does all view work on the main
 * thread. Code 2 fills the header and both lists from the fetched fields, code 3 closes the screen
 * after a delete, code 4 reloads after a state change, and code 1 only shows msg. Code 2 appends
 * to dataList and dataList2 and never clears them, so each refetch (code 4 and onResume) clears
 * them first.
 */
package hdu.com.rmsearch.activity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.JobEducationAdapter;
import hdu.com.rmsearch.adapter.JobExperienceAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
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
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobCVListDetailActivity extends BaseActivity {


    private Button delete, close, update;
    private LinearLayout ll_btn;
    private String TAG = "--------JobCVListDetailActivity----------";
    private TextView tv_contactValue, tv_userName, tv_jobHunt, tv_jobName, tv_text, tv_age, tv_city, tv_sex, tv_selfEvaluation;
    private TextView tv_empty_work, tv_empty_school;
    private RecyclerView recyclerView, recyclerView2;
    private JobExperienceAdapter experienceAdapter;
    private JobEducationAdapter educationAdapter;
    private LoadingDialogUtil load;
    private int current = 1, size = 20, total;
    private JSONArray array, array2;
    /**
     * Written by getPersonList's response on the network thread and read by handler code 2. That
     * code calls equals on contactType, topDegree, workAge, jobHunt and deleteFlag, so code 2 is
     * posted only after all of them have been assigned.
     */
    private String selfEvaluation, contactType, resumeId = "", workAge, topDegree, deleteFlag, salary, city;
    /**
     * cvTip and cvState start empty and are set only by code 2. changeState shows cvTip and
     * changeCv sends cvState, so both follow the last loaded deleteFlag.
     */
    private String cvTip = "", cvState = "", contactValue = "", userName = "", jobName = "", jobHunt = "", sex, age = "";
    /**
     * Text toasted by code 1 and code 4. It is assigned on the network thread just before the
     * message is posted, so it is in place when the main thread reads it.
     */
    private String msg;


    /**
     * The same list objects are handed to the adapters in main() and kept for the activity's life.
     * They are cleared and refilled, never replaced, and notifyDataSetChanged tells the adapters
     * of each change.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> dataList2 = new ArrayList<Map<String, Object>>();
    /**
     * Lets onResume tell its first call apart from later returns to this screen.
     */
    private boolean hasResumed = false;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. This makes it the one place where network results reach the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message codes: 1 shows an error or server text, 2 shows a loaded resume, 3 follows a
            // successful delete, and 4 follows a successful state change.
            switch (message.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobCVListDetailActivity.this, msg);
                    break;
                case 2:
                    // Example: deleteFlag "N" gives the button text 不开放简历 and sets cvState to "S",
                    // so the next changeCv sends saveState "S". Any other flag value shows 开放简历
                    // and sets cvState to "N".
                    if (deleteFlag.equals("N")) {
                        close.setText("不开放简历");
                        cvState = "S";
                        cvTip = "将简历设置为不公开后，boss们将无法查看到您的简历哦";
                    } else {
                        close.setText("开放简历");
                        cvState = "N";
                        cvTip = "将简历设置为公开后，boss们将能查看您的简历哦";
                    }
                    tv_userName.setText(userName);
                    // An empty jobHunt is shown as "未填写", as with topDegree below. Any other
                    // value must be numeric.
                    tv_jobHunt.setText(jobHunt.equals("") ? "未填写" : Constant.changeJobHunt(Integer.valueOf(jobHunt)));
                    tv_jobName.setText(jobName);
                    tv_age.setText("年龄    " + age);
                    tv_city.setText("所在城市    " + city);
                    // Only "P", "W" and "Q" get their own label. Every other contactType,
                    // including an empty one, is labelled as email.
                    if (contactType.equals("P")) {
                        tv_contactValue.setText("联系电话  " + contactValue);
                    } else if (contactType.equals("W")) {
                        tv_contactValue.setText("微信  " + contactValue);
                    } else if (contactType.equals("Q")) {
                        tv_contactValue.setText("QQ  " + contactValue);
                    } else {
                        tv_contactValue.setText("邮箱  " + contactValue);
                    }
                    String text1 = "未填写", text2 = "";
                    // Example: topDegree "", workAge "3" and salary "8k" give "3年 | 未填写 | 8k". An
                    // empty workAge gives "无", and a non-empty topDegree must parse as an int or
                    // parseInt throws.
                    text1 = !topDegree.equals("") ? Constant.changeDegree(Integer.parseInt(topDegree)) : "未填写";
                    text2 = !workAge.equals("") ? workAge + "年" : "无";
                    tv_text.setText(text2 + " | " + text1 + " | " + salary);
                    tv_userName.setText(userName);
                    tv_sex.setText("性别" + "    " + sex);
                    tv_selfEvaluation.setText(selfEvaluation);
                    // An empty forumExperience array hides the list and shows the empty-work text
                    // instead. Otherwise one map per entry is appended.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            try {
                                // optString returns "" for a missing key, so an entry without some
                                // field shows blank text instead of failing.
                                map.put("resumeId", array.getJSONObject(i).optString("resumeId"));
                                map.put("position", array.getJSONObject(i).optString("position"));
                                map.put("salary", array.getJSONObject(i).optString("salary"));
                                map.put("corporateName", array.getJSONObject(i).optString("corporateName"));
                                map.put("intoDate", (array.getJSONObject(i).optString("intoDate")));
                                map.put("outDate", (array.getJSONObject(i).optString("outDate")));
                                map.put("performance", (array.getJSONObject(i).optString("performance")));
                                map.put("workLocation", array.getJSONObject(i).optString("workLocation"));
                                map.put("responsibility", array.getJSONObject(i).optString("responsibility"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The map is added even if getJSONObject throws. In that case it holds
                            // only the keys put before the failure.
                            dataList.add(map);
                        }
                        experienceAdapter.notifyDataSetChanged();
                        tv_empty_work.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty_work.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // Same pattern as the experience list, but for forumEducation, dataList2 and
                    // the empty-school text.
                    if (array2.length() > 0) {
                        for (int i = 0; i < array2.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            try {
                                map.put("resumeId", array2.getJSONObject(i).optString("resumeId"));
                                map.put("degree", array2.getJSONObject(i).optString("degree"));
                                map.put("schoolName", array2.getJSONObject(i).optString("schoolName"));
                                map.put("intakeDate", (array2.getJSONObject(i).optString("intakeDate")));
                                map.put("graduateDate", (array2.getJSONObject(i).optString("graduateDate")));
                                map.put("speciality", (array2.getJSONObject(i).optString("speciality")));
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
                    load.dismiss();
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobCVListDetailActivity.this, "删除成功！");
                    // Broadcast with action "ref" so any receiver registered for it can reload.
                    // The screen then finishes because its resume no longer exists.
                    Intent resume = new Intent("ref");
                    sendBroadcast(resume);
                    JobCVListDetailActivity.this.finish();
                    break;
                case 4:
                    ToastUtils.showShortToastCenter(JobCVListDetailActivity.this, msg);
                    // The lists are emptied before the reload because code 2 appends. Without
                    // this, every experience and education row would appear twice.
                    dataList.clear();
                    dataList2.clear();
                    experienceAdapter.notifyDataSetChanged();
                    educationAdapter.notifyDataSetChanged();
                    Intent resume2 = new Intent("ref");
                    sendBroadcast(resume2);
                    // The reload brings a fresh deleteFlag, so the button text, cvState and cvTip
                    // switch to the new state.
                    getPersonList();
                    // This closes the spinner that changeState showed. The reload started above
                    // runs without a spinner, and its result arrives later as code 2 or 1.
                    load.dismiss();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.list_cv_details_setting;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("简历详情");
        SetTitleBarUtils.setTransparentStatusBar(JobCVListDetailActivity.this);
        // The one key used by all three requests, and it is passed on to the edit screen.
        resumeId = getIntent().getStringExtra("resumeId");
        load = new LoadingDialogUtil(JobCVListDetailActivity.this);
        // The spinner stays up until the first response posts code 1 or 2. onFailure posts
        // code 1, so a network error also dismisses it.
        load.show();

        delete = findViewById(R.id.btn_delete);
        close = findViewById(R.id.close);
        update = findViewById(R.id.update);

        ll_btn = findViewById(R.id.ll_btn);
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

        // Each of the three buttons goes through a confirmation or a new screen before any request
        // is sent.
        delete.setOnClickListener(v -> delete());

        // Editing happens in JobUpdateCVActivity. When the user comes back, onResume reloads, so
        // changes made there show up here.
        update.setOnClickListener(v -> {
            Intent intent = new Intent(JobCVListDetailActivity.this, JobUpdateCVActivity.class);
            intent.putExtra("resumeId", resumeId);
            startActivity(intent);
        });
        close.setOnClickListener(v -> changeState());

        experienceAdapter = new JobExperienceAdapter(this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView.setAdapter(experienceAdapter);

        educationAdapter = new JobEducationAdapter(this, dataList2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView2.setAdapter(educationAdapter);
        // The first load. Its result, code 2 or code 1, dismisses the spinner shown above.
        getPersonList();
    }

    /**
     * 删除简历
     */
    public void delete() {
        // The same add_dialog layout serves both confirmations. Only its message text differs.
        View v = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv = v.findViewById(R.id.message);
        tv.setText("确定删除简历？");
        // setCancelable(false) means back and outside taps do nothing, so only confirm or cancel
        // can close the dialog.
        AlertDialog dlg = new AlertDialog.Builder(this).setView(v).setCancelable(false).create();

        v.findViewById(R.id.confirm).setOnClickListener(v1 -> {
            // The request is only enqueued here. Its outcome comes back as code 3 or code 1.
            deleteCv();
            dlg.dismiss();
        });
        v.findViewById(R.id.cancel).setOnClickListener(v1 -> {
            dlg.dismiss();
        });
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dlg.show();
        // Gravity is set on the window after show().
        dlg.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 公开简历 更改
     */
    public void changeState() {
        View v = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv = v.findViewById(R.id.message);
        // cvTip comes from code 2, so the prompt describes switching away from the state shown on
        // the button.
        tv.setText(cvTip);
        AlertDialog dlg = new AlertDialog.Builder(this).setView(v).setCancelable(false).create();

        v.findViewById(R.id.confirm).setOnClickListener(v1 -> {
            // The spinner is shown before the request and is dismissed by code 4 or code 1.
            load.show();
            changeCv();
            dlg.dismiss();
        });
        v.findViewById(R.id.cancel).setOnClickListener(v1 -> {
            dlg.dismiss();
        });
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dlg.show();
        dlg.getWindow().setGravity(Gravity.CENTER);
    }


    /**
     * 网络请求  获取人才列表详情
     */

    public void getPersonList() {
        // The login token is read from shared preferences, with "" as the default when none is
        // stored.
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // Example body: {"resumeId":"<id>"}, posted as JSON.
            jsonObject.put("resumeId", resumeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(jsonType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume/forumResumeMyListDetails")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(JobCVListDetailActivity.this).getInstance();
        // enqueue returns at once. Both callbacks run off the main thread, which is why they only
        // set fields and post to handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, and every later check works on this string.
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Fields are set only when the HTTP status is a success and the body code is
                    // "200". Any other HTTP status posts code 1.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // Every field is read with getString, so a missing key throws
                            // JSONException. In that case code 1 is posted with a generic
                            // message.
                            contactValue = jsonObject.getJSONObject("data").getString("contactValue");
                            contactType = jsonObject.getJSONObject("data").getString("contactType");
                            jobName = jsonObject.getJSONObject("data").getString("position");
                            userName = jsonObject.getJSONObject("data").getString("name");
                            sex = jsonObject.getJSONObject("data").getString("sex");
                            age = jsonObject.getJSONObject("data").getString("age");
                            salary = jsonObject.getJSONObject("data").getString("salary");
                            workAge = jsonObject.getJSONObject("data").getString("workAge");
                            jobHunt = jsonObject.getJSONObject("data").getString("jobHunt");
                            topDegree = jsonObject.getJSONObject("data").getString("topDegree");
                            city = jsonObject.getJSONObject("data").getString("workLocation");
                            deleteFlag = jsonObject.getJSONObject("data").getString("deleteFlag");
                            selfEvaluation = jsonObject.getJSONObject("data").getString("selfEvaluation");
                            // Only the two arrays are kept. Turning them into list rows waits for
                            // code 2 on the main thread.
                            array = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("forumExperience").toString());
                            array2 = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("forumEducation").toString());
                            // Posted only after every field above is set, because code 2 reads
                            // them all.
                            handler.sendEmptyMessage(2);
                        } else {
                            // A body code other than "200" shows the server's own msg text.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // A non-success HTTP status never reads the JSON fields. It only reports a
                        // server error.
                        msg = "服务器异常，请稍后重试";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or lacks any field read above, ends here with a
                    // generic parse-failure message.
                    msg = "数据解析失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


    /**
     * 网络请求  删除简历
     */

    public void deleteCv() {
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // Same body shape as the detail request: only resumeId.
            jsonObject.put("resumeId", resumeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(jsonType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume/removeForumResume")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(JobCVListDetailActivity.this).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a success HTTP status together with body code "200" posts code 3, which
                    // finishes the screen.
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
                        } else {
                            // Any other body code toasts the server's msg and leaves the screen
                            // open.
                            msg = jsonObject.getString("msg");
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
     * 网络请求  公开简历 更改
     */

    public void changeCv() {
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resumeId", resumeId);
            // Example: after loading a resume with deleteFlag "N", the body is
            // {"resumeId":"<id>","saveState":"S"}.
            jsonObject.put("saveState", cvState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(jsonType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-resume/handOffForumResumeState")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        OkHttpClient okHttpClient = new HTTPSUtils(JobCVListDetailActivity.this).getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // msg is read before the code check, so both code 4 and code 1 toast the
                    // server's own text. This request decides only on the body code, not on
                    // response.isSuccessful().
                    msg = jsonObject.getString("msg");
                    if (jsonObject.getString("code").equals("200")) {
                        // Code 4 clears the lists, broadcasts "ref" and reloads, so the button
                        // text switches to the new state.
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first call only sets the flag, since main() has already started a load. Each later
        // call clears the lists and reloads, for example after returning from the edit screen.
        if (hasResumed) {
            //刷新
            dataList.clear();
            dataList2.clear();
            // The adapters are told the lists are empty, so stale rows disappear until the
            // reload's code 2 refills them.
            experienceAdapter.notifyDataSetChanged();
            educationAdapter.notifyDataSetChanged();
            getPersonList();
        } else {
            hasResumed = true;
        }
    }


}
