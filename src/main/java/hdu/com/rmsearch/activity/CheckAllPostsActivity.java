/*
 * Shows one enterprise's profile and a paged list of its recruitment posts. main() reads the saved
 * token and userId and the postId and enterpriseId extras, wires the RecyclerView through
 * LoadMoreWrapper, then starts two separate OkHttp requests: initData for the company profile and
 * getList for page 1 of posts. Both callbacks run off the main thread, store parsed values in
 * fields and post numbered messages to handler, which dismisses the loading dialog, binds views or
 * appends rows, and toasts errors. Scrolling the NestedScrollView to its bottom requests further
 * pages, with page, total and loading shared between the scroll listener, getList and handler.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.CheckAllPostsAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
 * 查看全部职位界面
 */

public class CheckAllPostsActivity extends BaseActivity {


    private String TAG = "CheckAllPostsActivity";
    private ImageView ig_company,img;
    private TextView tvCompany;
    private TextView tvAddress;
    private TextView tvIntroduction;
    private String postId;
    private JSONArray jsonArray;
    private CheckAllPostsAdapter adapter;
    /**
     * Post count reported by the server, set in getList's callback. The scroll listener compares
     * dataList.size() with it to decide whether another page exists. It starts at 0, so a bottom
     * scroll before the first response takes the no-more branch.
     */
    private int total=0;
    private String introduction;
    private String city;
    private String contacts;
    private String contactTelephone;
    private String address;
    private String companyName;
    private String enterpriseId;
    private TextView tv_city;
    private TextView tv_contactTelephone;
    private String  mUrl;
    private TextView tv_contacts;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Rows shown by CheckAllPostsAdapter, each a map keyed postId, position, salary and
     * enterpriseName. Rows are only appended in handler case 2 and never cleared, so pages
     * accumulate in order.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * 1-based page number sent by getList. It is incremented before each load-more request, and
     * handler case 4 decrements it when that request fails, so the next bottom scroll asks for the
     * same page again.
     */
    int page = 1;
    // True while a page request is pending; main() requests the first page.
    private boolean loading = true;
    /**
     * Page size sent with each request. For example, with total 25, pages 1, 2 and 3 bring
     * dataList to 10, 20 and 25 rows, after which the size < total test fails and no more pages
     * are requested.
     */
    private int size = 10;
    private RecyclerView mRecyclerView;
    private LoadingDialogUtil load;
    private String token;
    private String msg = "";

    private NestedScrollView nestedSV;

    private String userId;


    @Override
    protected int getLayoutId() {
        return R.layout.check_allposts_activity;
    }

    @Override
    protected void main() {
        setTitle("企业信息");
        SetTitleBarUtils.setTransparentStatusBar(this); //设置透明状态栏
        load=new LoadingDialogUtil(this);
        load.show();

        // Both values come from shared preferences with an empty-string default when nothing is
        // stored.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();       //  获取用户token
        userId=  MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();

        Intent intent=getIntent();
        postId=intent.getStringExtra("postId");
        enterpriseId=intent.getStringExtra("enterpriseId");
        tvCompany=findViewById(R.id.tv_company_name);
        tvAddress=findViewById(R.id.tv_address);
        tv_city=findViewById(R.id.tv_city);
        tvIntroduction=findViewById(R.id.introduction);
        img=findViewById(R.id.img_company);
        ig_company=findViewById(R.id.ig_company2);
        tv_contactTelephone=findViewById(R.id.tv_company_phone);
        tv_contacts=findViewById(R.id.tv_contacts);
        nestedSV=findViewById(R.id.nest_sv);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        // The RecyclerView gets the wrapper rather than the adapter itself, which is why handler
        // refreshes through mLoadMoreWrapper after adding rows to dataList.
        adapter = new CheckAllPostsAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when scrolled fully down: the content height minus the viewport
                // height is the largest scrollY. For example, content 3000px in an 1800px viewport
                // matches at scrollY 1200. The test is exact equality.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    mLoadMoreWrapper.setLoadStateNotify(1);

                    // More posts remain on the server; for example, 10 loaded of 25.
                    if (dataList.size() < total) {
                        // Scroll events keep arriving while resting at the bottom, so this guard
                        // stops a second request from starting before the pending one reaches
                        // handler.
                        if (loading) {
                            return;
                        }
                        loading = true;

                        // When the bottom is reached and no page request is pending, this schedules
                        // a one-second delay. The TimerTask runs on a timer thread, so page, getList
                        // and the wrapper are touched only inside runOnUiThread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        page++;
                                        getList();
                                        mLoadMoreWrapper.setLoadStateNotify(2);
                                    }
                                });
                            }
                        }, 1000);

                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);

                    }

                }
            }
        });
        // The two requests are issued back to back and may complete in either order. Each is
        // handled under its own message codes, so neither depends on the other.
        initData();
        getList();
    }

    /**
     * Created with the activity, so messages are handled on the main thread. The OkHttp callbacks
     * post 1 (company info), 2 (a page of posts), 3 (a company info error message) or 4 (a failed
     * page request) here instead of touching views themselves.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // initData's callback filled the profile fields before sending message 1, so
                    // bindData reads them here on the main thread.
                    load.dismiss();
                    bindData();
                    break;

                case 2:
                    load.dismiss();
                    // Clearing loading lets the next bottom scroll request another page.
                    loading = false;
                    // Each record becomes one row. getString for postId and position throws
                    // JSONException when the key is missing; that is caught and the map is still
                    // added with the keys put so far. optString yields an empty string for an
                    // absent salary or enterpriseName.
                    for (int i=0;i<jsonArray.length();i++){
                        Map<String,Object> map=new HashMap<>();

                        try {
                            map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
                            map.put("position", jsonArray.getJSONObject(i).getString("position"));
                            map.put("salary", jsonArray.getJSONObject(i).optString("salary"));
                            map.put("enterpriseName", jsonArray.getJSONObject(i).optString("enterpriseName"));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);

                    }
                    System.out.println("data=="+dataList);
                    mLoadMoreWrapper.notifyDataSetChanged();  //刷新数据适配器
                    break;


                case 3:
                    load.dismiss();
                    // Shows the message carried by this error.
                    ToastUtils.showShortToastCenter(CheckAllPostsActivity.this,(String) message.obj);
                    break;

                case 4:
                    load.dismiss();
                    loading = false;
                    // Keeps page at 1 or above, so a failed first page leaves page at 1.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showShortToastCenter(CheckAllPostsActivity.this,(String) message.obj);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Loads the same image URL into both ImageViews with corners rounded to 20 pixels, then copies
     * the profile strings stored by initData's callback into the text views.
     */
    private void bindData() {
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(20));
        Glide.with(this)
                .load(mUrl)
                .apply(options)
                .into(img);
        Glide.with(this)
                .load(mUrl)
                .apply(options)
                .into(ig_company);
        tvCompany.setText(companyName);
        tv_contactTelephone.setText(contactTelephone);
        tvAddress.setText(address);
        tvIntroduction.setText(introduction);
        tv_city.setText(city);
        tv_contacts.setText(contacts);
    }

    /**
     * Posts applicantId, token, enterpriseId and source "android" as a JSON body. The callback
     * extracts the profile from the response's data object and reports the outcome through handler
     * messages 1 or 3.
     */
    private void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {

            json.put("applicantId", userId);
            json.put("token", token);
            json.put("enterpriseId", enterpriseId);
            json.put("source", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the body with the token masked. JSONObject.quote gives the token in its quoted JSON
        // form, which is how it appears in the serialized body, so replace swaps it for "***".
        System.out.println(TAG + json.toString().replace(JSONObject.quote(token), "\"***\""));
        RequestBody body = RequestBody.create(JSON, json.toString());
        final Request request = new Request.Builder()
                .url("https://api.jobsite.example/enterprise/findByIdEnterpriseInfo")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
        // results are handed to handler instead of touching views here.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                handler.obtainMessage(3, "网络连接失败").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string and parsed even on a non-2xx status, so the
                // server's msg can still be shown.
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing msg key throws here and lands in the catch, which reports a parse
                    // failure instead.
                    String msg = jsonObject.getString("msg");
                    // On a non-2xx status the server message is shown as an error.
                    if (response.isSuccessful()) {
                        // Success needs both a 2xx status and a body code equal to "200"; any
                        // other code shows the server msg.
                        if (jsonObject.getString("code").equals("200")) {

                            companyName=jsonObject.getJSONObject("data").getString("enterpriseName");
                            address=jsonObject.getJSONObject("data").getString("address");
                            // Removes all spaces from the city, so "A B" becomes "AB".
                            city=jsonObject.getJSONObject("data").getString("city").replaceAll(" ", "");
                            introduction=jsonObject.getJSONObject("data").getString("introduction");
                            contactTelephone=jsonObject.getJSONObject("data").getString("enterpriseTelephone");
                            mUrl=jsonObject.getJSONObject("data").getString("eimage1");
                            contacts=jsonObject.getJSONObject("data").getString("contact");

                            handler.sendEmptyMessage(1);


                        } else {

                            handler.obtainMessage(3, msg).sendToTarget();

                        }
                    } else {
                        handler.obtainMessage(3, msg).sendToTarget();
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                    // Profile errors use message 3, which only dismisses the dialog and toasts,
                    // leaving page and loading untouched.
                    handler.obtainMessage(3, "数据解析失败").sendToTarget();
                }

            }
        });
    }


    /**
     * Reads userId and token from preferences again into locals that shadow the fields, then posts
     * page, size, postUserId, token and enterpriseId. The callback stores total and jsonArray and
     * signals handler with message 2 or 4.
     */
    public void getList() {
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");     //获取用户id
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");     //获取用户token

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {

            json.put("page", page);
            json.put("size", size);
            json.put("postUserId",userId);
            json.put("token",token);
            json.put("enterpriseId",enterpriseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("请求参数============" + json.toString().replace(JSONObject.quote(token), "\"***\""));
        RequestBody body = RequestBody.create(JSON, json.toString());
        final Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-recruit/forumRecruitArticleList")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);

        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                handler.obtainMessage(4, "网络连接失败").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();


                System.out.println("TAG========" + result);
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("msg");
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {

                            // Overwritten on every page response, so the load-more test follows
                            // the latest count from the server.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            System.out.println("total====="+total);
                            // Message 2 is sent only when total is above zero; with total 0
                            // nothing is posted to handler.
                            if (total > 0) {
                                // Replaces the shared jsonArray with this page's records; handler
                                // reads the field when message 2 arrives and appends one row per
                                // record.
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data")
                                        .getJSONArray("records").toString());     //数组
                                handler.sendEmptyMessage(2);

                            }



                        } else {

                            // Server-side errors use message 4 so handler clears loading and rolls
                            // page back.
                            handler.obtainMessage(4, msg).sendToTarget();

                        }
                    } else {
                        handler.obtainMessage(4, msg).sendToTarget();
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                    // A parse failure also uses message 4, so the page counter is rolled back just
                    // as for a network error.
                    handler.obtainMessage(4, "数据解析失败").sendToTarget();
                }

            }
        });
    }

}
