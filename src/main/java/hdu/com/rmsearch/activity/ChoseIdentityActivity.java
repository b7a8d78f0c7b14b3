/*
 * Lets the user pick an identity tag from a list the server returns for one user type, then
 * submits that choice, saves it locally and closes the screen. onCreate reads the intent extras,
 * maps identity to spType "P" or "S", and calls getList(). The OkHttp callback stores the array in
 * sortArray and posts message 1. handler then builds the tag labels and a parallel list of ids and
 * installs the TagAdapter. Tag clicks set pos and selection changes replace mSet; confirm needs a
 * non-empty mSet and then calls add().
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseIdentityActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btn;
    private LoadingDialogUtil load;
    private EditText editText;
    private LinearLayout ll_code;
    /**
     * Identity records from the getList() reply, written on the network thread and read by handler
     * case 1.
     */
    private JSONArray sortArray;
    private String type, identity, fromActivity;
    /**
     * data holds the tag labels and sortList the matching userIdentityId maps. Both are appended
     * in the same loop iteration, so tag position i points at sortList entry i for records that
     * parse fully.
     */
    private List<String> data = new ArrayList<>();
    /**
     * userIdentityId of the tag last clicked, sent as typeNote; it stays empty until a tag is
     * clicked.
     */
    private String pos = "";
    private int p = -1;
    private TagAdapter mAdapter;
    private TagFlowLayout typeFl;
    private List<Map<String, Object>> sortList = new ArrayList<>();
    /**
     * "P" when the type extra is "purchaser", otherwise "S". Both getList() and add() send it.
     */
    private String spType;
    /**
     * Positions currently selected in typeFl, replaced on each selection change. confirm proceeds
     * only when it is non-empty.
     */
    private Set<Integer> mSet = new HashSet<>();
    private boolean is = false;
    private MySharedPreferences.SpUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_identity_activity);
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        spUtil = MySharedPreferences.SpUtil.getInstance(this);
        Intent intent = getIntent();
        // The "type" extra becomes identity and the "I" extra becomes type; a type of "Y" shows
        // the code entry row.
        identity = intent.getStringExtra("type");
        type = intent.getStringExtra("I");
        fromActivity = intent.getStringExtra("fromActivity");
        if (identity.equals("purchaser")) {
            spType = "P";
        } else {
            spType = "S";
        }
        editText = findViewById(R.id.editText);
        btn = findViewById(R.id.confirm);
        typeFl = findViewById(R.id.flowlayout);
        ll_code = findViewById(R.id.ll_code);
        if (type.equals("Y")) {
            ll_code.setVisibility(View.VISIBLE);
        } else {
            ll_code.setVisibility(View.GONE);
        }
        // 添加点击事件
        btn.setOnClickListener(this);
        // pos is set on every click, separately from mSet, which is what confirm checks.
        typeFl.setOnTagClickListener((view, positions, parent) -> {
            pos = sortList.get(positions).get("userIdentityId").toString();
            System.out.println("pos===" + pos);
            return true;
        });
        typeFl.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                System.out.println("a==" + selectPosSet);
                mSet = selectPosSet;
            }
        });
        // Tags are requested once, when the screen is created.
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if (mSet.size() > 0) {
                    // The dialog is dismissed in each branch of add()'s callback.
                    load.show();
                    add();
                } else {
                    ToastUtils.showShortToastCenter(ChoseIdentityActivity.this, "请选择您的具体职业");
                }
                break;
            default:
                break;
        }
    }

    private void add() {
        String token = (String) MySharedPreferences.SpUtil.getInstance(ChoseIdentityActivity.this).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(ChoseIdentityActivity.this).getData("userId", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            // typeNote carries the clicked userIdentityId, and iuserCode the trimmed text from
            // editText, which may be empty when ll_code is hidden.
            jsonObject.put("typeNote", pos);
            jsonObject.put("iuserCode", editText.getText().toString().trim());
            jsonObject.put("spType", spType);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("jsonObject===" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.stock-app.example/user/addUserSurveys").post(body).addHeader("token", "Bearer" + token).build();
        OkHttpClient client = new HTTPSUtils(ChoseIdentityActivity.this).getInstance();
        // The callbacks run on an OkHttp thread, so toasts are moved to the main thread through
        // runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                load.dismiss();
                runOnUiThread(() -> ToastUtils.showShortToastCenter(ChoseIdentityActivity.this, "网络请求失败，请稍后重试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str============" + str);
                try {
                    JSONObject jso = new JSONObject(str);
                    String code = jso.getString("code");
                    // On a body code of "200", the chosen id is saved under "career". When
                    // fromActivity is "Y", InvestigateActivity is opened with the identity extra;
                    // in every case this screen then finishes.
                    if (code.equals("200")) {
                        load.dismiss();
                        MySharedPreferences.SpUtil.getInstance(ChoseIdentityActivity.this).saveData("career", String.valueOf(pos));
                        if (fromActivity.equals("Y")) {
                            Intent intent = new Intent(ChoseIdentityActivity.this, InvestigateActivity.class);
                            intent.putExtra("identity", identity);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        load.dismiss();
                        runOnUiThread(() -> ToastUtils.showShortToastCenter(ChoseIdentityActivity.this, "请求失败，请稍后重试"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    load.dismiss();
                    runOnUiThread(() -> ToastUtils.showShortToastCenter(ChoseIdentityActivity.this, "请求失败，请稍后重试"));
                }
            }
        });
    }

    /**
     * 获取标签
     */
    private void getList() {
        String token = (String) MySharedPreferences.SpUtil.getInstance(ChoseIdentityActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("spType", spType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("jsonObject===" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.stock-app.example/user-identity/getUserIdentity").post(body).addHeader("token", "Bearer" + token).build();
        OkHttpClient client = new HTTPSUtils(ChoseIdentityActivity.this).getInstance();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed tag request is only printed, so the tag layout stays empty and confirm
                // keeps refusing.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str============" + str);
                try {
                    JSONObject jso = new JSONObject(str);
                    String code = jso.getString("code");
                    // Any code other than "200" is ignored in the same way.
                    if (code.equals("200")) {
                        // The list is stored in the field because message 1 carries no object;
                        // case 1 reads sortArray.
                        sortArray = new JSONArray(jso.getJSONObject("data").getJSONArray("userIdentityList").toString());
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls AppManager.finishAllActivity() and then passes the key on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.finishAllActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * handler is created along with the activity on the main thread, so case 1 can build the
     * adapter and update typeFl.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 身份标签列表
                    // Each record gives its identityStr to data and its userIdentityId to sortList
                    // in the same iteration.
                    for (int i = 0; i < sortArray.length(); i++) {
                        try {
                            data.add(sortArray.getJSONObject(i).getString("identityStr"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map map = new HashMap();
                        try {
                            map.put("userIdentityId", sortArray.getJSONObject(i).getString("userIdentityId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(map);
                    }
                    // The adapter is built after both lists are filled. getView inflates
                    // R.layout.protype without a parent and returns its tv_type TextView, labelled
                    // with the tag text.
                    mAdapter = new TagAdapter<String>(data) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            LayoutInflater mInflater = getLayoutInflater();
                            View view = mInflater.inflate(R.layout.protype, null);
                            TextView typeTv = view.findViewById(R.id.tv_type);
                            typeTv.setText(s);
                            return typeTv;
                        }
                    };
                    typeFl.setAdapter(mAdapter);
                    break;
                default:
                    break;
            }
        }
    };
}
