/*
 * Provides the screen where a user fills in and submits a job posting, either saved as a
 * draft-like "S" state or published as "N". A click on save checks only the position name, while a
 * click on publish checks every field; both then open a confirmation dialog. Confirming shows the
 * loading dialog and first asks the server for the caller's IP and location. When that succeeds,
 * the handler starts the actual posting request, and its reply toasts a message and closes the
 * screen on success. City and salary pickers read local JSON assets once in main() into
 * index-aligned lists. A popup sets the contact type, which controls the input rules and the
 * contactType code sent.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.ContactsTypeWindow;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix printed before the raw response of the posting request.
     */
    private String TAG = "-------------JobPublishActivity---------------";
    private EditText et_postContent,et_post_name,et_address,et_contactValue,et_contacts;
    private TextView tv_salary, hasNum;
    private TextView tv_city,tv_contactType;
    private Button btnAdd,btSave;
    /**
     * Added to the text length in the 500-character counter; it starts at 0 and nothing shown here
     * changes it.
     */
    private int num = 0;
    private LoadingDialogUtil load;
    private String postName, salary,post_content;
    /**
     * msg is written on OkHttp callback threads and read by the handler when it toasts; ip and
     * location are filled by getIPAddress before addPost sends them; saveState and mTip are set by
     * the button that was clicked.
     */
    private String token,userId,msg,ip="",saveState,mTip;
    private String location;
    /**
     * Contact type chooser; its selection callback rewrites tv_contactType, and addPost later maps
     * that text to a code.
     */
    private ContactsTypeWindow popWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_recruitment_activity;
    }


    @Override
    protected void main() {
        // The token and userId read below are cached in fields and used by addPost; getIPAddress
        // reads them again itself.
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("发布职位");
        load = new LoadingDialogUtil(this);
        token = MySharedPreferences.SpUtil.getInstance(JobPublishActivity.this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(JobPublishActivity.this).getData("userId", "").toString();
        btnAdd =  findViewById(R.id.confirm);
        btSave =  findViewById(R.id.btSave);
        et_postContent =  findViewById(R.id.et_postContent);
        et_post_name =  findViewById(R.id.et_post_name);
        tv_salary =  findViewById(R.id.tv_salary);
        hasNum =  findViewById(R.id.hasNum);
        tv_city =  findViewById(R.id.tv_city);
        et_contactValue =  findViewById(R.id.et_contactValue);
        et_address =  findViewById(R.id.et_address);
        et_contacts =  findViewById(R.id.et_contacts);
        tv_contactType =  findViewById(R.id.tv_contactType);
        btnAdd.setOnClickListener(this);
        btSave.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_salary.setOnClickListener(this);
        //最多输入500字
        et_postContent.addTextChangedListener(new TextWatcher() {
            // Holds the Editable passed to beforeTextChanged, which afterTextChanged uses for the
            // length check.
            private CharSequence temp;//监听前的文本
            private int selectionStart;//光标开始位置
            private int selectionEnd;//光标结束位置
            private final int MAX_COUNT = 500;//最大字数

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is refreshed after every change, so it reads for example "120/500"
                // after 120 characters.
                int number = num + s.length();
                hasNum.setText(number + "/" + MAX_COUNT);
                selectionStart = et_postContent.getSelectionStart();
                selectionEnd = et_postContent.getSelectionEnd();
                // Over the limit, the character just before the cursor is removed and the text is
                // set again with the cursor put back at its old start.
                if (temp.length() > MAX_COUNT) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_postContent.setText(s);
                    et_postContent.setSelection(tempSelection);
                }
            }
        });
        // The callback closes the popup, shows the chosen label, and picks an icon, keyboard type
        // and length limit: 16 characters for phone and QQ, 30 for WeChat and for anything else,
        // which is treated as mail.
        popWindow = new ContactsTypeWindow(JobPublishActivity.this, text -> {
            popWindow.dismiss();
            Drawable drawable;
            System.out.println("text1====="+text);
            tv_contactType.setText(text);
            if (text.equals("手机")) {
                drawable = getResources().getDrawable(R.mipmap.phone_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
                // setFilters replaces the whole filter array, so switching type drops the previous
                // length limit rather than stacking it.
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else if (text.equals("微信")) {
                drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            } else if (text.equals("QQ")) {
                drawable = getResources().getDrawable(R.mipmap.qq_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            }  else{
                drawable = getResources().getDrawable(R.mipmap.mail_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }

            // setCompoundDrawables draws nothing useful unless the drawable has bounds, so they
            // are set from its intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_contactType.setCompoundDrawables(drawable, null, null, null);
        });
        //设置窗口消失监听
        popWindow.setOnDismissListener(new JobPublishActivity.popDismissListener());
        // Toggles the popup; showing dims the window to 0.7, and dismissing restores it to 1, as
        // popDismissListener also does for outside taps.
        tv_contactType.setOnClickListener(v -> {
            if(!popWindow.isShowing()){
                popWindow.showPopupWindow(tv_contactType);
                backgroundAlpha(0.7f);
            }else{
                backgroundAlpha(1f);
                popWindow.dismiss();
            }
        });
        // Both picker data sets are loaded here, before any click can open a picker that indexes
        // into them.
        initJsonData();
        initSalaryJsonData();
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha){
        // The alpha applies to the whole activity window, where 0.0 is transparent and 1.0 is
        // opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Both submit buttons copy the inputs into postName, salary and post_content and set
        // saveState and mTip before publish(), because addPost reads those fields later.
        switch (v.getId()){
            case R.id.btSave:
                // Saving needs only a position name; salary, content, city, address and contact
                // may be empty.
                saveState = "S";
                mTip = "确定保存职位信息？";
                postName = et_post_name.getText().toString().trim();
                salary = tv_salary.getText().toString().trim();
                post_content = et_postContent.getText().toString();
                if (TextUtils.isEmpty(postName)){
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入职位名称！");
                    return;
                }
                else{
                    SoftKeyboardUtil.hideSoftKeyboard(JobPublishActivity.this);
                    publish();
                }
                break;
            case R.id.confirm:
                // Publishing checks the fields in a fixed order and stops at the first empty one,
                // so only one toast is shown per click.
                saveState = "N";
                mTip = "确定发布新职位？";
                 postName = et_post_name.getText().toString().trim();
                 salary = tv_salary.getText().toString().trim();
                 post_content = et_postContent.getText().toString();
                if (TextUtils.isEmpty(postName)){
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入职位名称");
                    return;
                }else if (TextUtils.isEmpty(salary)){
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,"请选择薪资");
                    return;
                } else if (TextUtils.isEmpty(post_content)){
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入岗位职责");
                    return;
                }else if (tv_city.getText().toString().equals("选择城市")) {
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入选择城市");
                    return;
                }else if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入详细地址");
                    return;
                }else if (TextUtils.isEmpty(et_contacts.getText().toString().trim())) {
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入联系人");
                    return;
                }else if (TextUtils.isEmpty(et_contactValue.getText().toString().trim())){
                    // Each contact type gets its own prompt, and any other type gets the mail
                    // prompt.
                    if (tv_contactType.getText().toString().equals("手机")){
                        ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入手机号");
                    }else if (tv_contactType.getText().toString().equals("微信")){
                        ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入微信号");
                    }else if (tv_contactType.getText().toString().equals("QQ")){
                        ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入QQ号");
                    }else {
                        ToastUtils.showShortToastCenter(JobPublishActivity.this,"请输入邮箱地址");
                    }
                    return;
                }
                else{
                    publish();
                }
                break;
            case  R.id.tv_city:
                SoftKeyboardUtil.hideSoftKeyboard(JobPublishActivity.this);
                showPickerView();
                break;
            case R.id.tv_salary:
                SoftKeyboardUtil.hideSoftKeyboard(JobPublishActivity.this);
                showSalaryPickerView();
                break;

            default:
                break;
        }
    }

    /**
     * 询问对话框
     */
    public void publish(){
        // Confirmation dialog showing mTip; it is not cancelable, so only its two buttons close
        // it.
        View inflate = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tvMessage = inflate.findViewById(R.id.message);
        tvMessage.setText(mTip);
        AlertDialog dialog = new AlertDialog.Builder(JobPublishActivity.this)
                .setView(inflate)
                .setCancelable(false)
                .create();
        //确定按钮
        inflate.findViewById(R.id.confirm).setOnClickListener(v -> {
            // The loading dialog stays up across both network calls, because it is dismissed only
            // by handler messages 1 and 2.
            load.show();
            getIPAddress();
            dialog.dismiss();
        });
        //取消按钮
        inflate.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // The dialog window exists once create() has run, so its background can be set before
        // show.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        // Gravity is set after show(), once the dialog window is laid out.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * First of the two requests: it posts userId and token, with the header value built as
     * "Bearer" followed directly by the token.
     */
    public void getIPAddress(){
        // These locals hide the fields of the same name and are read fresh from preferences on
        // each call.
        String userId = (String) MySharedPreferences.SpUtil.getInstance(JobPublishActivity.this)
                .getData("userId", "");
        String token = (String) MySharedPreferences.SpUtil.getInstance(JobPublishActivity.this)
                .getData("token", "");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/ip/ip-address/getIpAddress")
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        // OkHttp runs the callbacks on a background thread, so results go back through handler
        // messages rather than touching views here.
        new HTTPSUtils(JobPublishActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Message 1 dismisses the loading dialog and toasts msg, ending the flow without
                // posting.
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println("TAG==========="+res);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(res);
                    // Only a code of "200" continues; a missing data object or key throws
                    // JSONException and falls into the generic failure below.
                    if(jsonObject.getString("code").equals("200")){
                        ip=jsonObject.getJSONObject("data").getString("ip");
                        // Location is province, city and districts joined with "*", for example
                        // "P*C*D", and is sent later as postLocation.
                        location=jsonObject.getJSONObject("data").getString("province")+"*"
                                +jsonObject.getJSONObject("data").getString("city")+"*"
                                +jsonObject.getJSONObject("data").getString("districts");
                        handler.sendEmptyMessage(3);
                    }else{
                        // The server's msg is shown when present, otherwise the generic retry
                        // text.
                        msg = jsonObject.optString("msg", "请求失败，请稍后重试");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * Second request, started only from handler message 3 after ip and location are set; it sends
     * the posting built from the cached form fields.
     */
    private void addPost() {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("postUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("position", postName);
            jsonObject.put("postContent", post_content);
            jsonObject.put("salary", salary);
            jsonObject.put("saveState",saveState);
            // workLocation is the picker text exactly as shown, the three levels separated by
            // spaces.
            jsonObject.put("workLocation",tv_city.getText().toString());
            jsonObject.put("workAddress",et_address.getText().toString());
            jsonObject.put("contact",et_contacts.getText().toString());
            // Contact label to code: 手机 gives P, 微信 gives W, QQ gives Q, and any other text,
            // including the mail choice, gives M.
            if (tv_contactType.getText().toString().equals("手机")){
                jsonObject.put("contactType","P");
            }else if (tv_contactType.getText().toString().equals("微信")){
                jsonObject.put("contactType","W");
            }else if (tv_contactType.getText().toString().equals("QQ")){
                jsonObject.put("contactType","Q");
            }else {
                jsonObject.put("contactType","M");
            }
            jsonObject.put("contactValue",et_contactValue.getText().toString().trim());
            // These values come from the getIPAddress response that triggered this call.
            jsonObject.put("postLocation",location);
            jsonObject.put("sourceIp",ip);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading dialog is already showing from the confirm click; it is shown again here
        // before the request.
        load.show();
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-recruit/addForumRecruit")
                .post(requestBody)
                .addHeader("token","Bearer" + token) //添加请求头
                .build();
        // Same threading as getIPAddress: results and msg are handed to the main thread through
        // the handler.
        new HTTPSUtils(JobPublishActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println(TAG + res);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(res);
                    // Message 2 is sent only for a 2xx response whose code is "200"; every other
                    // outcome sends message 1.
                    if (response.isSuccessful()){
                        // getString throws if msg is absent, which sends the generic failure text
                        // through the catch below.
                        msg = jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(2);
                            }else {
                            handler.sendEmptyMessage(1);
                        }
                    }else{
                        // Non-2xx responses still try to parse the body for a msg, with a fallback
                        // text.
                        msg = jsonObject.optString("msg", "请求失败，请稍后重试");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch views and call finish().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 ends with a toast, 2 toasts and closes the screen, and 3 chains from the
            // IP lookup to addPost.
            switch (msg.what){
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,JobPublishActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobPublishActivity.this,JobPublishActivity.this.msg);
                    finish();
                    break;
                case 3:
                    addPost();
                    break;
            }
        }
    };

//  Pickerview 城市选择
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    /**
     * City names per province, where options2Items.get(i) lists the cities of
     * options1Items.get(i).
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * District names per city, where options3Items.get(i).get(j) lists the districts of city j in
     * province i.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Opens a three-level province, city and district picker over the lists filled by
     * initJsonData.
     */
    private void showPickerView() {// 弹出选择器
        // The callback gets one index per level and joins the three names with single spaces, so
        // picking province 0, city 1, district 2 shows "province city district" for those entries.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(JobPublishActivity.this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String tx = options1Items.get(options1).getPickerViewText()
                    + " " + options2Items.get(options1).get(option2)
                    + " " + options3Items.get(options1).get(option2).get(options3);
            tv_city.setText(tx);
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // All three lists must keep the same nesting, or the picker and the lambda above index
        // past a list end.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Reads pca-code.json from assets and flattens the province, city and district tree into the
     * three picker lists.
     */
    private void initJsonData() {//解析数据
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        String jsonData = getJsonDataUtil.getJson(JobPublishActivity.this,"pca-code.json");//获取assets目录下的json文件数据
        ArrayList<JsonRootBean> jsonBean  = parseData(jsonData);//用Gson 转成实体
        System.out.println("a==="+jsonBean);
        /**
         * 添加省份数据
         */
        options1Items=jsonBean;
        System.out.println("b======"+options1Items);
        // For each province, one city list and one list of district lists are built, so their
        // indexes stay aligned with options1Items.
        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> options2ItemsOne = new ArrayList<>();//该省的城市列表
            ArrayList<ArrayList<String>> options3ItemsOne = new ArrayList<>();
            for (int j=0;j<jsonBean.get(i).getChildren().size();j++){//遍历该省份的所有城市
                options2ItemsOne.add(jsonBean.get(i).getChildren().get(j).getName());
                ArrayList<String> districtList = new ArrayList<>();
                // A city with no children still gets an empty district list, keeping index j valid
                // in options3Items.
                for (int k = 0; k < jsonBean.get(i).getChildren().get(j).getChildren().size(); k++) {
                    districtList.add(jsonBean.get(i).getChildren().get(j).getChildren().get(k).getName());
                }
                options3ItemsOne.add(districtList);
            }
            options2Items.add(options2ItemsOne);
            options3Items.add(options3ItemsOne);
        }
    }

//  薪资选择
    private ArrayList<JsonBean> salary1Items = new ArrayList<>();
    /**
     * Second-level salary names, where salary2Items.get(i) matches salary1Items.get(i).
     */
    private ArrayList<ArrayList<String>> salary2Items = new ArrayList<>();

    /**
     * Opens a two-level salary picker; the title gives the unit as monthly pay in thousands.
     */
    private void showSalaryPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(JobPublishActivity.this, (options1, option2, options3, v) -> {
            //返回的分别是各级别的选中位置
            if (salary1Items.get(options1).getPickerViewText().equals("面议")){
                String tx = salary1Items.get(options1).getPickerViewText();
                tv_salary.setText(tx);
            }else {
                String tx = salary1Items.get(options1).getPickerViewText()
                        + " - " + salary2Items.get(options1).get(option2);
                tv_salary.setText(tx);
            }
        })
                .setTitleText("薪资要求\n(月薪，单位：千元)")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // Only two lists are passed, so the picker shows two columns and the third index is not
        // used.
        pvOptions.setPicker(salary1Items, salary2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * Reads salary.json from assets and builds salary2Items from each entry's price list.
     */
    private void initSalaryJsonData() {//解析数据
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        String jsonData = getJsonDataUtil.getJson(JobPublishActivity.this,"salary.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBeans = parseData2(jsonData);//用Gson 转成实体
        /**
         * 添加薪资要求数据
         */
        salary1Items=jsonBeans;
        // One inner list is added per first-level entry, so the two lists stay aligned even when a
        // price list is empty.
        for (int i=0;i<jsonBeans.size();i++){//遍历薪资要求
            ArrayList<String> options2Items01 = new ArrayList<>();//该薪资的二级列表
            for (int j=0;j<jsonBeans.get(i).getPriceList().size();j++){//遍历该薪资的所有二级列表
                options2Items01.add(jsonBeans.get(i).getPriceList().get(j).getName());
            }
            salary2Items.add(options2Items01);
        }
    }

    /**
     * Converts a JSON array text into one JsonRootBean per element using Gson.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // Any exception stops the loop and returns the elements parsed so far, so bad or
                // empty input yields a shorter or empty list rather than an error.
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    /**
     * Converts a JSON array text into one JsonBean per element, stopping the same way as parseData
     * on any exception.
     */
    public ArrayList<JsonBean> parseData2(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /** 点外部窗口消失 */
    class popDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Runs however the popup closes, including outside taps, so the dimmed window is
            // always brought back to full opacity.
            backgroundAlpha(1f);
        }
    }

}
