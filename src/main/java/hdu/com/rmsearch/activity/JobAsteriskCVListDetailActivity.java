/*
 * Shows one resume's details fetched from the server and lets the user send a request that removes
 * its mark. main binds the views, attaches two list adapters and calls getPersonList. Both network
 * methods post through OkHttp, whose callbacks run off the UI thread. The callbacks only store
 * results in fields and the shared msg, then send a code to handler, which changes views on the UI
 * thread. Code 2 fills the page, 1 shows an error toast, and 4 shows the server's message and
 * closes the screen after collectGoods succeeds.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class JobAsteriskCVListDetailActivity extends BaseActivity {
    private String TAG = "--------JobAsteriskCVListDetailActivity----------";
    private Button btn;
    private LinearLayout ll_collect;
    private int current = 1;
    private int size = 20;
    private TextView tv_copy;
    private TextView tv_age;
    private TextView tv_city;
    private TextView tv_sex;
    private TextView tv_selfEvaluation;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;
    /**
     * Set from the intent extra in main and sent under the key "resuintoId" by both requests.
     */
    private String resumeId = "";
    private String pfState = "";
    /**
     * Starts as "" so the empty-number check on tv_call works even before the details request
     * returns.
     */
    private String contactValue = "";
    private String userName = "";
    private String jobName = "";
    private String jobHunt = "";
    private String age = "";
    private LinearLayout ll_btn;
    private TextView tv_text;
    private TextView tv_call;
    private String salary;
    private String workAge;
    private String topDegree;
    private String sex;
    private String city;
    private String selfEvaluation;
    private int total;
    /**
     * The experience (array) and education (array2) lists from the response, read by handler case
     * 2 to build the adapter rows.
     */
    private JSONArray array;
    private JSONArray array2;
    private String contactType;
    private TextView tv_jobName;
    private TextView tv_userName;
    private TextView tv_jobHunt;
    private JobExperienceAdapter experienceAdapter;
    private TextView tv_empty_work;
    private TextView tv_empty_school;
    private JobEducationAdapter educationAdapter;
    private LoadingDialogUtil load;
    /**
     * Toast text shared by every request path; callbacks write it before sending message 1 or 4,
     * and the handler reads it back through the outer-class qualifier.
     */
    private String msg;
    private TextView tv_contactValue;

    /**
     * These exact list objects are handed to the adapters in main, so they must be filled in place
     * and never reassigned, or the adapters would keep showing the old lists.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<Map<String, Object>> dataList2 = new ArrayList<>();

    protected void main() {
        super.main();
        setTitle("简历详情");
        SetTitleBarUtils.setTransparentStatusBar(this);

        // getStringExtra returns null when the caller sent no "resumeId" extra, which replaces the
        // "" default.
        resumeId = getIntent().getStringExtra("resumeId");

        load = new LoadingDialogUtil(this);
        // Shown before any request; handler case 1 or 2 dismisses it when the details request
        // ends.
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
        tv_selfEvaluation = findViewById(R.id.tv_selfEvaluation);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView2 = findViewById(R.id.recycler_view2);
        tv_empty_work = findViewById(R.id.tv_empty_work);
        tv_empty_school = findViewById(R.id.tv_empty_school);

        ll_collect = findViewById(R.id.ll_collect);

        btn = findViewById(R.id.confirm);
        // The label is set in code. Both this button and ll_collect start the same unmark request.
        btn.setText("取消标记");

        ll_collect.setOnClickListener((View view) -> {
            collectGoods();
        });

        btn.setOnClickListener(v -> {
            collectGoods();
        });

        tv_call.setOnClickListener((View view) -> {
            // The stored value is checked, not the text with its label prefix, so an empty
            // number shows the toast even after details have loaded.
            if (contactValue.trim().equals("")) {
                ToastUtils.showShortToastCenter(JobAsteriskCVListDetailActivity.this, "号码不能为空！");
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactValue
                        .trim()));
                startActivity(intent);
            }
        });

        tv_copy.setOnClickListener((View view) -> {
            // Built from the label view, whose text is the contact value with its label prefix, as
            // set in handler case 2.
            CopyButtonLibrary copyBtn = new CopyButtonLibrary(getApplicationContext(), tv_contactValue);
            copyBtn.init();
        });

        // Each adapter gets its backing list here while it is still empty; case 2 appends rows and
        // calls notifyDataSetChanged to show them.
        experienceAdapter = new JobExperienceAdapter(this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView.setAdapter(experienceAdapter);

        educationAdapter = new JobEducationAdapter(this, dataList2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView2.setAdapter(educationAdapter);

        // Called last, so the adapters exist by the time handler case 2 notifies them.
        getPersonList();
    }


    /**
     * 获取简历信息
     */
    public void getPersonList() {
        // Both values come from shared preferences, with "" as the default when nothing is stored.
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobAsteriskCVListDetailActivity.this).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobAsteriskCVListDetailActivity.this).getData("userId", "");
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // resumeId travels under the key "resuintoId", the same key collectGoods uses.
            jsonObject.put("resuintoId", resumeId);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/forum/forum-resume-into/collectionForumResumeIntoListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why
        // they touch no views and hand off through handler.
        new HTTPSUtils(this).getInstance()
                .newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure gets a fixed message; message 1 then dismisses the dialog and
                // shows it.
                msg = "网络请求失败！";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A non-2xx status or a body that fails to parse sends message 1. A
                    // missing key in data throws JSONException before message 2 is sent.
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // The fields are written on the worker thread before message 2 is
                            // sent, and the handler reads them only after receiving it. getString
                            // throws if a key is missing, so the message is then never sent.
                            contactValue = object.getJSONObject("data").getString("contactValue");
                            contactType = object.getJSONObject("data").getString("contactType");
                            jobName = object.getJSONObject("data").getString("position");
                            userName = object.getJSONObject("data").getString("name");
                            sex = object.getJSONObject("data").getString("sex");
                            age = object.getJSONObject("data").getString("age");
                            salary = object.getJSONObject("data").getString("salary");
                            workAge = object.getJSONObject("data").getString("workAge");
                            jobHunt = object.getJSONObject("data").getString("jobHunt");
                            topDegree = object.getJSONObject("data").getString("topDegree");
                            city = object.getJSONObject("data").getString("workLocation");
                            pfState = object.getJSONObject("data").getString("collectFlag");
                            selfEvaluation = object.getJSONObject("data").getString("selfEvaluation");
                            // Each list is copied by reparsing its JSON text, so array and array2
                            // are separate from the parsed response object.
                            array = new JSONArray(object.getJSONObject("data").getJSONArray("forumExperienceList").toString());
                            array2 = new JSONArray(object.getJSONObject("data").getJSONArray("forumEducationList").toString());
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = object.getString("msg");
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

    protected int getLayoutId() {
        return R.layout.job_manager_cv_details;
    }


    /**
     * 收藏
     */
    public void collectGoods() {
        // Shown again because the details load has already dismissed it; message 1 or 4 dismisses
        // it after this request.
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobAsteriskCVListDetailActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobAsteriskCVListDetailActivity.this).getData("token", "");
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("resuintoId", resumeId);
            // The state is fixed at "N", so every tap sends the same request. Nothing here reads
            // pfState or sends any other value.
            jsonObject.put("favoritesState", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/forum/forum-resume-into/addCancelCollectionForumResumeInto")//请求的url
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        System.out.println("body============" + body);
        new HTTPSUtils(this).getInstance()
                .newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败！";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // msg is taken from the body before the code check, so success (4) and a
                        // non-200 code (1) both toast the server's own text.
                        msg = object.getString("msg");
                        if (object.getString("code").equals("200")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "操作失败！";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "操作失败！";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


    /**
     * A Handler built without a Looper binds to the thread that creates it. As a field initialiser
     * it is created together with the activity, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The parameter msg is the Message, so the outer-class qualifier is needed to
                    // reach the String field.
                    ToastUtils.showShortToastCenter(JobAsteriskCVListDetailActivity.this, JobAsteriskCVListDetailActivity.this.msg);
                    break;
                case 2:
                    // Message 2 comes only from getPersonList after every field and both arrays
                    // have been set.
                    tv_userName.setText(userName);
                    // An empty jobHunt is shown as "未填写", as with topDegree below. Any other
                    // value must be numeric.
                    tv_jobHunt.setText(jobHunt.equals("") ? "未填写" : Constant.changeJobHunt(Integer.valueOf(jobHunt)));
                    tv_jobName.setText(jobName);
                    tv_age.setText("年龄    " + age);
                    tv_city.setText("所在城市    " + city);

                    // An empty topDegree gives "未填写". Any other value is parsed as an int for
                    // changeDegree, and non-numeric text throws NumberFormatException.
                    String degree = "";
                    if (!topDegree.equals("")) {
                        degree = Constant.changeDegree(Integer.parseInt(topDegree));
                    } else {
                        degree = "未填写";
                    }
                    // workAge "3" becomes "3年" and an empty one becomes "无". With degree text D
                    // and salary S the summary line reads "3年 | D | S".
                    String workYear = "";
                    if (!workAge.equals("")) {
                        workYear = workAge + "年";
                    } else {
                        workYear = "无";
                    }
                    tv_text.setText(workYear + " | " + degree + " | " + salary);

                    tv_userName.setText(userName);
                    tv_sex.setText("性别    " + sex);
                    tv_selfEvaluation.setText(selfEvaluation);

                    // Only "P" shows the dial action. "W" and "Q" show the copy action with their
                    // own label, and any other type, including "", is labelled 邮箱 with the copy
                    // action.
                    if (contactType.equals("P")) {
                        tv_call.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.GONE);
                        tv_contactValue.setText("联系电话" + "  " + contactValue);
                    } else if (contactType.equals("W")) {
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("微信" + "  " + contactValue);
                    } else if (contactType.equals("Q")) {
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("QQ" + "  " + contactValue);
                    } else {
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("邮箱" + "  " + contactValue);
                    }

                    //工作经验
                    if (array.length() > 0) {
                        // Each experience element becomes one map keyed by the names
                        // JobExperienceAdapter reads.
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            try {
                                // optString gives "" for a missing key. getJSONObject throws if
                                // the element is not an object; the catch logs it, and the map,
                                // empty or partly filled, is still added.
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
                            // Rows are appended without clearing the list. getPersonList is called
                            // once from main, so the list is filled once.
                            dataList.add(map);
                        }
                        experienceAdapter.notifyDataSetChanged();
                        tv_empty_work.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        // With no experience entries, the empty-state text replaces the list.
                        tv_empty_work.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    //教育经历
                    if (array2.length() > 0) {
                        // Education rows are built the same way, with the keys JobEducationAdapter
                        // reads.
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
                        // With no education entries, the empty-state text replaces the list.
                        tv_empty_school.setVisibility(View.VISIBLE);
                        recyclerView2.setVisibility(View.GONE);
                    }

                    // The dialog is dismissed only after both lists are built, so it stays up
                    // while the rows are added.
                    load.dismiss();
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobAsteriskCVListDetailActivity.this, "删除成功！");
                    finish();
                    break;
                // Message 4 comes only from collectGoods when the response code is "200". It shows
                // the server's message and then closes this screen.
                case 4:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobAsteriskCVListDetailActivity.this, JobAsteriskCVListDetailActivity.this.msg);
                    finish();

                    break;
            }
        }
    };
}
