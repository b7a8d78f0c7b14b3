/*
 * Shows the list of tutorial groups, fetched once when the screen opens, and opens the search
 * screen when the search bar is tapped. initData posts an empty JSON object with the stored token
 * as a header. The OkHttp callback stores total and the records, then posts message 2 so handler
 * can append one vtGroupId/vtGroupName map per record to dataList on the main thread and refresh
 * the adapter. A server reply whose code is not "200" posts message 1 instead, which shows msg as
 * a toast.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.UsingTutorialsListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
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

public class UsingTutorialsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_search;
    private RecyclerView mRecyclerView;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private UsingTutorialsListAdapter adapter;
    /**
     * Used only to decide whether there are records to post; a total of 0 leaves the list empty.
     */
    private int total = 0;
    private JSONArray jsonArray;
    private String msg;

    @Override
    protected int getLayoutId() {
        return R.layout.using_tutorials_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        rl_search = findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        adapter = new UsingTutorialsListAdapter(this, dataList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search:
                Intent intent = new Intent(UsingTutorialsActivity.this, UsingSearchActivity.class);
                // Search from this screen always filters by group id "0".
                intent.putExtra("vtGroupId", "0");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(UsingTutorialsActivity.this, UsingTutorialsActivity.this.msg);
                    break;
                case 2:
                    // Appends without clearing first; initData is called only from main, so this
                    // runs once per screen instance.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("vtGroupId", jsonArray.getJSONObject(i).getString("vtGroupId"));
                            map.put("vtGroupName", jsonArray.getJSONObject(i).getString("vtGroupName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    public void initData() {
        // Reads the saved token, defaulting to "", and sends it as the "token" header.
        String token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        System.out.println("请求参数============" + jsonObject);
        // The body is the empty JSON object "{}", so the request has no filter or paging
        // parameters.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());//请求参数

        Request request = new Request.Builder()
                .url("https://api.tutorials.example/forum/vt-group/getVtGroupList")
                .post(body)
                .addHeader("token", token)
                .build();

        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; no message is posted, so the user sees no
                // toast.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str====" + str);
                try {
                    JSONObject jo = new JSONObject(str);
                    // When the HTTP status is not successful, nothing is posted and the list stays
                    // as it was.
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        if (jo.getString("code").equals("200")) {
                            total = jo.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                jsonArray = new JSONArray(jo.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);

                            }

                        } else {
                            msg = jo.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged and shows nothing to the user.
                    e.printStackTrace();
                }
            }
        });
    }
}
