/*
 * Loads one collected resume, shows it, and lets the user collect it or cancel the collection.
 * main() binds the views, wires the click listeners and the two list adapters, and then calls
 * getPersonList(). Both network calls run their OkHttp callbacks off the main thread. They only
 * write activity fields and post a numbered message to the handler, which does all view work on
 * the main thread. Handler case 2 renders the details and sets fState. collectGoods() then sends
 * fState, so the toggle it requests depends on details having been rendered first.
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
import android.widget.ScrollView;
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

/**
 * 收藏简历---简历详情
 *
 */
public class JobCVCollectionListDetailActivity extends BaseActivity {

    private String TAG = "--------JobCVCollectionListDetailActivity----------";
    private LoadingDialogUtil load;
    private int current=1;
    private int size=20;
    private int total;
    /**
     * Text for the handler's case 1 toast; each callback writes it before sending message 1.
     */
    private String msg;
    /**
     * Selects which collected record getPersonList() asks for; main() replaces it with the intent
     * extra of the same name.
     */
    private String resumeCollectId="";
    private String contactValue="";
    private String userName="";
    private String jobName="";
    private String jobHunt="";
    private String age="";
    private String city;
    private String sex;
    /**
     * Raw collectFlag from the details response; case 2 handles only "1" and "0", and any other
     * value leaves the collect controls and fState untouched.
     */
    private String pfState="";
    private String selfEvaluation;
    private TextView tv_contactValue;
    private TextView tv_jobHunt;
    private TextView tv_jobName;
    private TextView tv_text;
    private TextView tv_age;
    private TextView tv_city;
    private TextView tv_sex;
    private TextView tv_userName;
    private TextView tv,tv_call,tv_copy,tv_empty,tv_selfEvaluation,tv_empty_work,tv_empty_school;
    private RecyclerView recyclerView,recyclerView2;
    private JobExperienceAdapter experienceAdapter;
    private JobEducationAdapter educationAdapter;
    private Button btn;
    private ImageView img_collect;
    /**
     * Experience and education arrays from the details response; they are read only by handler
     * case 2 to fill the two lists.
     */
    private JSONArray array,array2;
    /**
     * Backing list shared by reference with experienceAdapter, so case 2 only has to append maps
     * and notify the adapter; dataList2 plays the same role for educationAdapter.
     */
    private List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> dataList2=new ArrayList<Map<String, Object>>();
    private LinearLayout ll_collect,ll_btn;
    /**
     * Value sent as favoritesState; case 2 sets it to the opposite of the current state ("N" when
     * collected, "Y" when not), so one tap flips the state.
     */
    private String fState="";
    private ScrollView sc;
    /**
     * Sent by collectGoods(), while the details request uses resumeCollectId instead.
     */
    private String resumeId="";
    private String workAge;
    private String contactType;
    private String topDegree;
    private String salary;
    /**
     * Server message from the collect request, shown by handler case 4 before the screen closes.
     */
    private String collectMsg;
    @Override
    protected int getLayoutId() {
        return R.layout.talent_market_details;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("简历详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // Both ids come from the launching intent: resumeCollectId drives the details request and
        // resumeId drives the collect toggle.
        Intent intent=getIntent();
        resumeId= intent.getStringExtra("resumeId");
        resumeCollectId= intent.getStringExtra("resumeCollectId");
        load=new LoadingDialogUtil(this);
        // The loading dialog stays up until a handler case dismisses it; every case from 1 to 5
        // calls load.dismiss().
        load.show();
        ll_btn=(LinearLayout)findViewById(R.id.ll_btn);
        tv_call=(TextView)findViewById(R.id.tv_call);
        tv_copy=(TextView)findViewById(R.id.tv_copy);
        tv_empty=(TextView)findViewById(R.id.tv_empty);
        sc=(ScrollView)findViewById(R.id.sc);
        tv_contactValue=(TextView)findViewById(R.id.tv_contactValue);
        tv_userName=(TextView)findViewById(R.id.tv_userName);
        tv_jobHunt=(TextView)findViewById(R.id.tv_jobHunt);
        tv_jobName=(TextView)findViewById(R.id.tv_jobName);
        tv_text=(TextView)findViewById(R.id.text);
        tv_age=(TextView)findViewById(R.id.tv_age);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_sex=(TextView)findViewById(R.id.tv_sex);
        tv=(TextView)findViewById(R.id.tv);
        tv_selfEvaluation=(TextView)findViewById(R.id.tv_selfEvaluation);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        recyclerView2=(RecyclerView)findViewById(R.id.recycler_view2);
        tv_empty_work=(TextView)findViewById(R.id.tv_empty_work);
        tv_empty_school=(TextView)findViewById(R.id.tv_empty_school);
        ll_collect=(LinearLayout)findViewById(R.id.ll_collect);
        img_collect=(ImageView)findViewById(R.id.img_collect);
        btn=(Button)findViewById(R.id.confirm);
        // The collect row and the bottom button both call collectGoods(), so either one toggles
        // the collected state.
        ll_collect.setOnClickListener(v -> collectGoods());
        btn.setOnClickListener(v -> collectGoods());
        tv_call.setOnClickListener(v -> {
            // contactValue starts as "" and is filled only by a successful details response, so a
            // tap before loading, or on a blank number, only shows a toast.
            if (contactValue.trim().equals("")) {
                ToastUtils.showShortToastCenter(JobCVCollectionListDetailActivity.this, "号码不能为空！");
            } else {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is involved.
                startActivity(new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:"+ contactValue.trim())));
            }
        });
        tv_copy.setOnClickListener(v -> {
            new CopyButtonLibrary(getApplicationContext(), tv_contactValue).init();


        });

        // The adapters get the same list objects that case 2 later fills, which is why they can be
        // created before any data exists.
        experienceAdapter=new JobExperienceAdapter(JobCVCollectionListDetailActivity.this,dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(JobCVCollectionListDetailActivity.this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView.setAdapter(experienceAdapter);

        educationAdapter=new JobEducationAdapter(JobCVCollectionListDetailActivity.this,dataList2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(JobCVCollectionListDetailActivity.this));
        recyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView2.setAdapter(educationAdapter);

        // The request starts last, after both adapters are attached, so case 2 can notify them as
        // soon as the data arrives.
        getPersonList();

    }

    public void getPersonList() {
        // Token and userId come from shared preferences and fall back to "" when nothing is
        // stored.
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobCVCollectionListDetailActivity.this).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobCVCollectionListDetailActivity.this).getData("userId", "");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("resumeCollectId", resumeCollectId);
            json.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        // The header value is "Bearer" joined directly to the token, so a token "abc" is sent as
        // "Bearerabc".
        Request request = new Request.Builder()
                .url("https://api.talent-portal.example/forum/forum-resume-collect/collectionForumResumeCollectListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils=new HTTPSUtils(JobCVCollectionListDetailActivity.this);
        // enqueue returns at once and runs the callback on an OkHttp worker thread, so the
        // callback must not touch views and instead hands results to the handler.
        httpsUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg="网络请求失败！";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string here, and the JSON is parsed before the HTTP status
                // is checked, so a body that is not JSON ends in the catch with message 1.
                final String responseText = response.body().string();
                System.out.println(TAG+responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    // Outcomes: an HTTP error sends message 1 with a fixed text; code "200" stores
                    // the fields and sends 2; code "275" sends 5; any other code sends 1 with the
                    // server's msg.
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            // Every field is read with getString, so a single missing key makes
                            // the whole block jump to the catch below, which sends message 1.
                            contactValue=object.getJSONObject("data").getString("contactValue");
                            contactType=object.getJSONObject("data").getString("contactType");
                            jobName=object.getJSONObject("data").getString("position");
                            userName=object.getJSONObject("data").getString("name");
                            sex=object.getJSONObject("data").getString("sex");
                            age=object.getJSONObject("data").getString("age");
                            salary=object.getJSONObject("data").getString("salary");
                            workAge=object.getJSONObject("data").getString("workAge");
                            jobHunt=object.getJSONObject("data").getString("jobHunt");
                            topDegree=object.getJSONObject("data").getString("topDegree");
                            city=object.getJSONObject("data").getString("workLocation");
                            pfState=object.getJSONObject("data").getString("collectFlag");
                            selfEvaluation=object.getJSONObject("data").getString("selfEvaluation");
                            // Each array is rebuilt from its JSON text, which gives the handler
                            // its own JSONArray objects to read.
                            array=new JSONArray(object.getJSONObject("data").getJSONArray("forumExperience").toString());
                            array2=new JSONArray(object.getJSONObject("data").getJSONArray("forumEducation").toString());
                            handler.sendEmptyMessage(2);

                        } else if (object.getString("code").equals("275")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            // Any code other than "200" or "275" shows the server's own msg text
                            // in the case 1 toast.
                            msg=object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg="数据加载失败！";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg="数据加载失败！";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    //收藏/取消收藏
    public void collectGoods() {
        // The dialog is shown again because a collect request can start long after the details
        // dialog was dismissed.
        load.show();
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobCVCollectionListDetailActivity.this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobCVCollectionListDetailActivity.this).getData("token", "");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
            json.put("resumeId",resumeId);
            // fState is "Y" or "N" only after case 2 has run; before that it is still its initial
            // "".
            json.put("favoritesState",fState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.talent-portal.example/forum/forum-resume-collect/addCancelForumResumeCollect")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        System.out.println("body============" + body);
        HTTPSUtils httpsUtils=new HTTPSUtils(JobCVCollectionListDetailActivity.this);
        // The outcome goes through the same handler as the details request, using message 4 for
        // success and message 1 for a server error code.
        httpsUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg="网络请求失败！";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                System.out.println(TAG+responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    if (response.isSuccessful()) {
                        // The server msg is stored in both fields because case 4 reads collectMsg
                        // and case 1 reads msg.
                        collectMsg=object.getString("msg");
                        msg=object.getString("msg");
                        if (object.getString("code").equals("200")) {
                           handler.sendEmptyMessage(4);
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
     * This Handler is built while the activity is constructed on the main thread, so it binds to
     * that thread's looper and handleMessage can update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages sent by this class: 1 shows msg as a toast, 2 renders the details, 4 ends a
            // successful collect toggle, and 5 shows the empty page.
            switch (message.what) {
                case 2://获取数据
                    tv_userName.setText(userName);
                    // An empty jobHunt is shown as "未填写", as with topDegree below. Any other
                    // value must be numeric.
                    tv_jobHunt.setText(jobHunt.equals("") ? "未填写" : Constant.changeJobHunt(Integer.valueOf(jobHunt)));
                    tv_jobName.setText(jobName);
                    // Labels are added here, so age, city and sex hold only the raw server values.
                    tv_age.setText("年龄    "+age);
                    tv_city.setText("所在城市    "+city);
                    String degree;
                    // A numeric degree such as "3" is passed to Constant.changeDegree(3) for its
                    // display text, and "" is shown as "未填写".
                    if(!topDegree.equals("")){
                        degree=Constant.changeDegree(Integer.parseInt(topDegree));
                    }else {
                        degree="未填写";
                    }
                    String ageText;
                    // Work age "5" is shown as "5年", and an empty value as "无".
                    if(!workAge.equals("")){
                        ageText=workAge+"年";
                    }else {
                        ageText="无";
                    }
                    // For example, workAge "" with topDegree "" and salary "8000" gives "无 | 未填写 |
                    // 8000".
                    tv_text.setText(ageText +" | "+degree+" | "+salary);
                    tv_userName.setText(userName);
                    tv_sex.setText("性别    "+sex);
                    tv_selfEvaluation.setText(selfEvaluation);
                    // A collected resume gets fState "N" and a cancel button, and an uncollected
                    // one gets "Y" and a collect button, so the next tap requests the opposite
                    // state.
                    if(pfState.equals("1")){
                        fState="N";
                        tv.setText("已收藏");
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                        btn.setText("取消收藏");
                    }else if (pfState.equals("0")){
                        fState="Y";
                        tv.setText("收藏");
                        btn.setText("收藏");
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    }

                    // Only a phone contact ("P") gets the dial button. "W" (WeChat), "Q" (QQ) and
                    // every other value get the copy button, and any other type is labelled as an
                    // email address.
                    if(contactType.equals("P")){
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
                    }else {
                        tv_copy.setVisibility(View.VISIBLE);
                        tv_call.setVisibility(View.GONE);
                        tv_contactValue.setText("邮箱  "+contactValue);
                    }
                    // Maps are appended without clearing dataList first; that fits here because
                    // main() calls getPersonList() once.
                    if(array.length()>0){
                        for (int i=0;i<array.length();i++){
                            Map<String, Object> item=new HashMap<String, Object>();
                            try {
                                // optString returns "" for a missing key, so every map has all
                                // nine keys; if an entry is not an object, the catch runs and the
                                // partly filled map is still added.
                                item.put("resumeId",array.getJSONObject(i).optString("resumeId"));
                                item.put("position",array.getJSONObject(i).optString("position"));
                                item.put("salary",array.getJSONObject(i).optString("salary"));
                                item.put("corporateName",array.getJSONObject(i).optString("corporateName"));
                                item.put("intoDate",array.getJSONObject(i).optString("intoDate"));
                                item.put("outDate",array.getJSONObject(i).optString("outDate"));
                                item.put("performance",array.getJSONObject(i).optString("performance"));
                                item.put("workLocation",array.getJSONObject(i).optString("workLocation"));
                                item.put("responsibility",array.getJSONObject(i).optString("responsibility"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataList.add(item);
                        }
                        // notifyDataSetChanged is called once after the loop, so the list redraws
                        // once with all entries.
                        experienceAdapter.notifyDataSetChanged();
                        tv_empty_work.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else {
                        tv_empty_work.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // The education list follows the same steps as the experience list, with its
                    // own empty view and six keys per map.
                    if(array2.length()>0){
                        for (int i=0;i<array2.length();i++){
                            Map<String, Object> item=new HashMap<String, Object>();
                            try {
                                item.put("resumeId",array2.getJSONObject(i).optString("resumeId"));
                                item.put("degree",array2.getJSONObject(i).optString("degree"));
                                item.put("schoolName",array2.getJSONObject(i).optString("schoolName"));
                                item.put("intakeDate",array2.getJSONObject(i).optString("intakeDate"));
                                item.put("graduateDate",array2.getJSONObject(i).optString("graduateDate"));
                                item.put("speciality",array2.getJSONObject(i).optString("speciality"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataList2.add(item);
                        }
                        educationAdapter.notifyDataSetChanged();
                        tv_empty_school.setVisibility(View.GONE);
                        recyclerView2.setVisibility(View.VISIBLE);
                    }else {
                        tv_empty_school.setVisibility(View.VISIBLE);
                        recyclerView2.setVisibility(View.GONE);
                    }
                    // The dialog is dismissed only after all the text and both lists are filled.
                    load.dismiss();
                    break;
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobCVCollectionListDetailActivity.this, msg);
                    break;
                case 3://删除
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobCVCollectionListDetailActivity.this, "删除成功！");
                    finish();
                    break;
                case 4://返回
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobCVCollectionListDetailActivity.this, collectMsg);
                    // Sends a broadcast with action "ref" and then closes the screen, so the toast
                    // is the only feedback left on screen.
                    Intent intent1=new Intent("ref");
                    sendBroadcast(intent1);
                    finish();
                    break;
                case 5://空页面
                    // Reached for response code "275": the whole detail scroll view is hidden and
                    // the empty view is shown in its place.
                    sc.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    load.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

}
