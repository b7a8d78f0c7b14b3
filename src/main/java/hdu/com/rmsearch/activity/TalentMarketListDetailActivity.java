/*
 * Shows one resume's details, with controls chosen by the launching intent's "type" extra: "1"
 * shows a dial action, any other value shows delete and close buttons. The delete button opens a
 * custom confirmation dialog. getPersonList posts the stored user id, token and paging values to a
 * list endpoint, and OkHttp runs its callback on a worker thread. The callback writes total or msg
 * into fields and sends a code to the main-thread handler, which dismisses the loading dialog
 * created in main and, for code 1, toasts msg.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TalentMarketListDetailActivity extends BaseActivity {
    /**
     * Prefixed to the raw response body when it is printed.
     */
    private String TAG = "--------TalentMarketListDetailActivity----------";
    private Button delete,close;
    private LinearLayout ll_btn;
    private TextView tv_call,tv_phone;
    private LoadingDialogUtil load;
    /**
     * Paging sent as page and size in the request body: page 1 with 20 entries.
     */
    private int current = 1;
    private int size = 20;
    /**
     * Set from data.total in a successful response; a value above zero selects message 2, zero or
     * less selects 3.
     */
    private int total;
    /**
     * msg is written on the OkHttp thread just before message 1 is sent, so the handler reads the
     * current server text.
     */
    private String msg,type="";

    // 1: server returned an error message, 2: list has entries, 3: list is empty
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case dismisses the loading dialog. The no-argument Handler is bound to the
            // thread that builds the activity, so these UI calls run on the main thread.
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(TalentMarketListDetailActivity.this, TalentMarketListDetailActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    break;
                case 3:
                    load.dismiss();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.resumedetails_setting;
    }

    @Override
    protected void main() {
        super.main();

        setTitle("简历详情");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The launching intent must carry this extra, because getStringExtra returns null when it
        // is absent and the equals check below would then throw.
        type = getIntent().getStringExtra("type");
        load = new LoadingDialogUtil(TalentMarketListDetailActivity.this);
        delete = (Button) findViewById(R.id.btn_delete);
        close = (Button) findViewById(R.id.close);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        // For example, "1" hides the button row and shows the dial text, while "2" does the
        // reverse.
        if (type.equals("1")){
            ll_btn.setVisibility(View.GONE);
            tv_call.setVisibility(View.VISIBLE);
        }else {
            ll_btn.setVisibility(View.VISIBLE);
            tv_call.setVisibility(View.GONE);
        }
        delete.setOnClickListener(view -> {
            delete();
        });
        close.setOnClickListener(view -> {
            finish();
        });
        tv_call.setOnClickListener(view -> {
            // Trimming makes a number of only spaces count as empty.
            if (tv_phone.getText().toString().trim().equals("")){
                ToastUtils.showShortToastCenter(this,"号码不能为空！");
            }else {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText().toString().trim()));
                startActivity(intent);
            }

        });
    }

    public void delete() {
        // Inflated with a null parent because the dialog supplies the container.
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("确定删除改简历？");
        // Not cancelable, so only the confirm or cancel view closes it.
        AlertDialog confirmDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(v -> {
            confirmDialog.dismiss();
        });
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            confirmDialog.dismiss();
        });
        confirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        confirmDialog.show();
        // Gravity is applied after show, on the window the dialog created.
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void getPersonList() {
        // Falls back to an empty string when nothing is stored under the key.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("postUserId", userId);
            obj.put("token", token);
            obj.put("page",current);
            obj.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============postUserId=" + userId + ", page=" + current + ", size=" + size);
        // The media type's utf-8 charset sets how the JSON text is encoded.
        final RequestBody body = RequestBody.create(JSON, obj.toString());
        final String url = "https://api.talent-service.example/forum/forum-recruit/forumRecruitArticleList";
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils https = new HTTPSUtils(this);
        https.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it can be read only once.
                String res = response.body().string();
                System.out.println(TAG + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Non-2xx HTTP responses send no handler message.
                    if (response.isSuccessful()) {
                        // getString turns a numeric code into text, so both 200 and "200" match.
                        if (jsonObject.getString("code").equals("200")) {
                            // A missing data object or total field throws JSONException, which
                            // lands in the catch below without a handler message.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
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
}
