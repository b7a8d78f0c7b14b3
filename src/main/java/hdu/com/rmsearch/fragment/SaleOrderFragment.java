/*
 * Loads the company's sale-order template (name, info, notes, logo, last-modified time) from the
 * server, shows it read-only, and can open an editor for it. onCreateView reads the user id and
 * token, shows a loading dialog and calls initData. initData posts a JSON request through OkHttp.
 * Its callback runs off the main thread, stores the parsed values in instance fields and sends
 * message 1 or 2 to handler, which dismisses the dialog and fills the views. onClick passes the
 * last loaded values to UpdateTemplateActivity, and onResume reloads them each time after the
 * first.
 */
package hdu.com.rmsearch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.UpdateTemplateActivity;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleOrderFragment extends Fragment implements View.OnClickListener {

    private TextView et_company,et_sales,et_remarks;
    private ImageView addImg;//企业Logo
    private Button confirm;

    private LoadingDialogUtil load;
    /**
     * Error text for the toast. The network callback writes it before sending message 1 and the
     * handler reads it, so it must be set before sendEmptyMessage.
     */
    private String msg;

    private String TAG = "-----------SaleOrderFragment----------";

    private String userId, token;//用户id 令牌

    /**
     * Starts as "" so the handler's equals check never meets null. It is reset to "" when the
     * server sends a null logo.
     */
    private String logoUrl = "";
    private String companyName, salesInfo, remarks, lastModifyDate;//企业名称、企业信息、备注、最后修改时间
    /**
     * Sent in the request and passed to the editor; SupplyReturnOrderFragment sends the same
     * request with "RS".
     */
    private String templateType = "SA";
    /**
     * Stays false until the first onResume, so that call skips the reload already started from
     * onCreateView.
     */
    private boolean is = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saleorder,container,false);

        // The dialog is only dismissed by the handler, on message 1 or message 2.
        load = new LoadingDialogUtil(getActivity());
        load.show();

        // Both fall back to "" when nothing is stored, and are sent as they are.
        userId = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");

        et_company = view.findViewById(R.id.et_company_name);
        et_sales = view.findViewById(R.id.et_sales_info);
        et_remarks = view.findViewById(R.id.et_bill_remarks);
        confirm = view.findViewById(R.id.confirm_btn);
        addImg = view.findViewById(R.id.ig_logo);//企业Logo
        addImg.setOnClickListener(this);

        confirm.setOnClickListener(this);

        // The edit button is visible only when Constant.money is "W"; in every other case the
        // template is view-only.
        if (Constant.money.equals("W")) {
            confirm.setVisibility(View.VISIBLE);
        }else {
            confirm.setVisibility(View.GONE);
        }

        // The views are looked up first so that the handler can fill them whenever the reply
        // arrives.
        initData();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm_btn:
                // Until the first successful reply, every extra here is null except logoUrl, which
                // is "".
                Intent intent = new Intent(getActivity(), UpdateTemplateActivity.class);
                intent.putExtra("rise", companyName);
                intent.putExtra("logoUrl", logoUrl);
                intent.putExtra("info", salesInfo);
                intent.putExtra("remarks", remarks);
                intent.putExtra("templateType", templateType);
                intent.putExtra("lastModifyDate", lastModifyDate);
                intent.putExtra("type", "销售单信息");
                startActivity(intent);
                break;
        }
    }

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment. All view updates happen here rather than in the OkHttp callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg1) {
            super.handleMessage(msg1);
            // A reply that comes after the fragment has left its screen changes nothing.
            if (getActivity() == null) {
                return;
            }
            switch (msg1.what){
                // 1 = request failed or server answered with an error; msg already holds its text.
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(getActivity(), msg);
                    break;
                // Success: onResponse has already set every field this case reads.
                case 2:
                    load.dismiss();
                    // An empty URL shows the bundled logo. Otherwise Glide loads it with 20-pixel
                    // rounded corners, shows loading_background meanwhile and load_fail on error,
                    // and ties the load to this fragment's lifecycle.
                    if (!logoUrl.equals("") && logoUrl != null) {
                        RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(20));

                        Glide.with(SaleOrderFragment.this)
                                .load(logoUrl)
                                .placeholder(R.mipmap.loading_background)
                                .error(R.mipmap.load_fail)
                                .apply(requestOptions)
                                .into(addImg);
                    } else {
                        addImg.setImageResource(R.mipmap.logo);
                    }

                    et_company.setText(companyName);
                    et_sales.setText(salesInfo);
                    et_remarks.setText(remarks);
                    break;
            }
        }
    };

    private void initData(){
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            // The token goes both in the JSON body and in the header below.
            object.put("lastModifyUserId", userId);
            object.put("token", token);
            object.put("templateType", templateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG + "============" + templateType);
        RequestBody body = RequestBody.create(mediaType, object.toString());
        Request request = new Request.Builder()
                .url("https://api.vendor.example/order-template/getEnterpriseOrderTemplate")//获取企业模板信息
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(getActivity());
        OkHttpClient client = httpsUtils.getInstance();
        // enqueue runs the call and both callbacks on a background thread, so the callbacks only
        // set fields and post messages.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body can be read only once, so it is read here into a string before any
                // check.
                String responseData = response.body().string();
                System.out.println(responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // The body is parsed before the HTTP status is checked, so a non-JSON error
                    // page goes to the JSONException branch.
                    if (response.isSuccessful()) {
                        // The server's own code is compared as a string. getString throws when
                        // "code" is absent, which is reported as a failure below.
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {//请求成功
                            companyName = jsonObject.optJSONObject("data").optString("enterpriseName");
                            salesInfo = jsonObject.optJSONObject("data").optString("enterpriseInfo");
                            remarks = jsonObject.optJSONObject("data").optString("enterpriseNote");
                            lastModifyDate = jsonObject.optJSONObject("data").optString("lastModifyDate");
                            // isNull is true for a missing key and for a JSON null. Without it,
                            // optString would turn a JSON null into the text "null".
                            if (!jsonObject.optJSONObject("data").isNull("enterpriseLogo")) {
                                logoUrl = jsonObject.optJSONObject("data").optString("enterpriseLogo");
                            }else {
                                logoUrl = "";
                            }
                            handler.sendEmptyMessage(2);
                        } else {
                            // Shows the server's own message in the toast.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //首次onResume时数据已在onCreateView中加载，之后每次重新加载
        if (is){
            initData();
        }else {
            is = true;
        }
    }

}
