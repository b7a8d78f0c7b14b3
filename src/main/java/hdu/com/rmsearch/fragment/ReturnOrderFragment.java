/*
 * Shows the enterprise's return-order template ("RG"): it posts the stored userId and token with
 * the template type, shows a loading dialog until the reply, and fills the company name, info,
 * remarks and logo through a Handler. The edit button, visible only when Constant.money is "W",
 * opens UpdateTemplateActivity with the fetched values, and onResume fetches again when the user
 * comes back so edits appear. The network callback writes the fields before it sends the message
 * that reads them.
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
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnOrderFragment extends Fragment implements View.OnClickListener {
    private String TAG = "-----------ReturnOrderFragment----------";
    private ImageView addImg;
    private TextView et_company, et_sales, et_remarks;
    private Button confirm;
    private String userId, token, rise, info, remarks;
    private String lastModifyDate;
    /**
     * Starts as "" and is reset to "" when the server sends no logo, so the handler shows the
     * default logo in that case.
     */
    private String logoUrl = "";
    private String msg;
    /**
     * Fixed template type, sent in the request and passed on to the edit screen.
     */
    private String templateType = "RG";
    private LoadingDialogUtil load;
    /**
     * False until the first onResume, so the resume right after onCreateView does not repeat its
     * fetch.
     */
    private boolean is = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_returnorder, container, false);
        load = new LoadingDialogUtil(getActivity());
        // Dismissed by handler messages 1 and 2, which the request callback sends on success and
        // on the failures it handles.
        load.show();
        userId = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");
        et_company = view.findViewById(R.id.et_company_name);
        et_sales = view.findViewById(R.id.et_sales_info);
        et_remarks = view.findViewById(R.id.et_bill_remarks);
        confirm = view.findViewById(R.id.confirm_btn);
        addImg = view.findViewById(R.id.ig_logo);
        addImg.setOnClickListener(this);
        confirm.setOnClickListener(this);
        System.out.println(TAG+"templateType==========="+templateType);
        if (Constant.money.equals("W")) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
        }
        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:   //点击修改
                // The extras carry whatever the last fetch stored; before it returns, rise, info,
                // remarks and lastModifyDate are still null.
                Intent intent2 = new Intent(getActivity(), UpdateTemplateActivity.class);
                intent2.putExtra("rise", rise);
                intent2.putExtra("logoUrl", logoUrl);
                intent2.putExtra("info", info);
                intent2.putExtra("remarks", remarks);
                intent2.putExtra("templateType", templateType);
                intent2.putExtra("lastModifyDate", lastModifyDate);
                intent2.putExtra("type", "退货单信息");
                startActivity(intent2);
                break;
        }
    }

    /**
     * Posts lastModifyUserId, token and templateType; code "200" fills rise, info, remarks,
     * lastModifyDate and logoUrl then sends 2, while a network failure, another code, a non-2xx
     * status or unparsable JSON sets msg and sends 1.
     */
    private void initData() {
        MediaType JSONType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("templateType", templateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG + "请求参数============" + templateType);
        RequestBody body = RequestBody.create(JSONType, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.appserver.example/order-template/getEnterpriseOrderTemplate")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println(str);
                JSONObject jsonObject1;
                try {
                    // The body is parsed before the status check, so a non-JSON error page takes
                    // the JSONException path and shows the generic failure text.
                    jsonObject1 = new JSONObject(str);
                    if (response.isSuccessful()) {
                        String code = jsonObject1.getString("code");
                        if (code.equals("200")) {
                            // optString returns "" for a missing key instead of throwing, so
                            // absent fields show as empty text.
                            rise = jsonObject1.optJSONObject("data").optString("enterpriseName");
                            info = jsonObject1.optJSONObject("data").optString("enterpriseInfo");
                            remarks = jsonObject1.optJSONObject("data").optString("enterpriseNote");
                            lastModifyDate = jsonObject1.optJSONObject("data").optString("lastModifyDate");
                            // isNull is true for a missing key and for JSON null; optString would
                            // turn a JSON null into the text "null", which the handler would then
                            // try to load as a logo URL.
                            if (!jsonObject1.optJSONObject("data").isNull("enterpriseLogo")) {
                                logoUrl = jsonObject1.optJSONObject("data").optString("enterpriseLogo");
                            } else {
                                logoUrl = "";
                            }
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = jsonObject1.getString("msg");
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

    /**
     * Runs on the thread that created the fragment. Message 1 shows an error message, 2 fills
     * the form; both close the loading dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the fragment has left its screen changes nothing.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(getActivity(), ReturnOrderFragment.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    // A non-empty URL loads the logo with 20-pixel rounded corners and a
                    // placeholder; an empty one shows the bundled default logo.
                    if (!logoUrl.equals("") && logoUrl != null) {
                        RequestOptions options = new RequestOptions()
                                .transform(new RoundedCorners(20));
                        Glide.with(ReturnOrderFragment.this).load(logoUrl).placeholder(R.mipmap.loading_background).apply(options).into(addImg);
                    } else {
                        addImg.setImageResource(R.mipmap.logo);
                    }
                    et_company.setText(rise);
                    et_sales.setText(info);
                    et_remarks.setText(remarks);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (is) {
            // Refetches on every later resume, so changes saved in UpdateTemplateActivity show up
            // here on return.
            initData();
        } else {
            is = true;
        }
    }
}
