/*
 * Lets the user pick a purchaser or supplier identity, then either goes straight to MainActivity
 * or, when a saved token exists, refreshes that token with the server and routes on the reply.
 * main() reads userId and token from SpUtil once and wires both image buttons to onClick. onClick
 * stores the chosen identity and sets spType to "P" or "S". refreshToken() sends spType along with
 * the stored userId and token. The reply arrives on an OkHttp worker thread, where the new token
 * and the refresh day are saved and the next screen is started.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView purchaser, supplier;
    /**
     * spType starts empty and is set in onClick before refreshToken() reads it, since onClick is
     * its only caller.
     */
    private String userId, token, spType = "";
    private SpUtil spUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(AccountActivity.this);
        // The token is read once here; the checks in onClick use this copy, while refreshToken()
        // reads the stored value again.
        userId = (String) SpUtil.getInstance(AccountActivity.this).getData("userId", "");
        token = (String) SpUtil.getInstance(AccountActivity.this).getData("token", "");
        spUtil = SpUtil.getInstance(AccountActivity.this);
        purchaser = findViewById(R.id.purchaser);
        supplier = findViewById(R.id.supplier);
        purchaser.setOnClickListener(this);
        supplier.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchaser://采购商

                // The identity is saved before any network work, so it stays stored even if the
                // refresh later fails.
                spUtil.saveData("identity", "purchaser");
                // The identity is read back only to be printed.
                String identity = (String) SpUtil.getInstance(AccountActivity.this).getData("identity", "");
                System.out.println("a===" + identity);
                spType = "P";
                // An empty or "null" token means there is no session to refresh, so the user goes
                // straight to MainActivity and this screen closes.
                if (token.equals("") || token == null || token.equals("null")) {
                    startActivity(new Intent(AccountActivity.this, MainActivity.class));
                    finish();
                } else {
                    refreshToken();
                }
                break;
            case R.id.supplier://供应商
                spUtil.saveData("identity", "supplier");
                spType = "S";
                // Same handling as the purchaser branch, but with identity "supplier" and spType
                // "S".
                if (token.equals("") || token == null || token.equals("null")) {
                    startActivity(new Intent(AccountActivity.this, MainActivity.class));
                    finish();
                } else {
                    refreshToken();
                }
                break;
        }
    }

    /**
     * 刷新token
     */
    private void refreshToken() {
        // Reads userId and token from storage again; these locals shadow the fields of the same
        // name.
        String userId = (String) SpUtil.getInstance(AccountActivity.this).getData("userId", "");
        String token = (String) SpUtil.getInstance(AccountActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("spType", spType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("jsonObject===" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.app.example/user/refreshToken")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(AccountActivity.this);
        // The callback runs off the main thread, which is why onFailure posts its toast through
        // runOnUiThread.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                runOnUiThread(() -> ToastUtils.showShortToastCenter(AccountActivity.this, "网络请求失败，请稍后重试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("欢迎页刷新token============" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    String code = object.getString("code");
                    // Only code "200" saves the new token and leaves this screen. Any other code or
                    // a parse error keeps the user here with nothing shown.
                    if (code.equals("200")) {
                        // Stores the refresh day as an eight-digit yyyyMMdd string under
                        // "tokenTime", next to the new token.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        Date date = new Date(System.currentTimeMillis());
                        String date1 = formatter.format(date);
                        SpUtil spUtil = SpUtil.getInstance(AccountActivity.this);
                        spUtil.saveData("token", object.getJSONObject("data").getString("token"));
                        spUtil.saveData("tokenTime", date1);
                        String procureInvestigateFlag = object.getJSONObject("data").getString("procureInvestigateFlag");
                        String supplyInvestigateFlag = object.getJSONObject("data").getString("supplyInvestigateFlag");
                        // This spType comes from the reply and shadows the field sent in the
                        // request, so routing follows the server's value.
                        String spType = object.getJSONObject("data").getString("spType");
                        Intent intent = new Intent(AccountActivity.this, ChoseIdentityActivity.class);
                        intent.putExtra("fromActivity", "Y");
                        // When the reply's spType is empty, no screen is started, but finish()
                        // below still closes this one.
                        if (!spType.equals("")) {
                            //代表做过调查表
                            if (procureInvestigateFlag.equals("I") || supplyInvestigateFlag.equals("I")) {
                                if (spType.equals("P")) {//采购商
                                    intent.putExtra("type", "purchaser");
                                } else if (spType.equals("S")) {//供应商
                                    intent.putExtra("type", "supplier");
                                }
                                intent.putExtra("I", "Y");//第二次
                                startActivity(intent);
                            } else if (procureInvestigateFlag.equals("Y") || supplyInvestigateFlag.equals("Y")) {  //第一次填进货需求表
                                if (spType.equals("P")) {//采购商
                                    intent.putExtra("type", "purchaser");
                                } else if (spType.equals("S")) {//供应商
                                    intent.putExtra("type", "supplier");
                                }
                                intent.putExtra("I", "N");//第一次
                                startActivity(intent);
                            } else { //表示未填进货需求表
                                // Reached when neither flag is "I" or "Y": career is reset to "0"
                                // and MainActivity opens instead of ChoseIdentityActivity.
                                spUtil.saveData("career", "0");
                                startActivity(new Intent(AccountActivity.this, MainActivity.class));
                            }
                        }

                        // Runs for every code 200 reply, after whichever startActivity above was
                        // chosen.
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key triggers AppManager.finishAllActivity, and the event is still passed on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.finishAllActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
