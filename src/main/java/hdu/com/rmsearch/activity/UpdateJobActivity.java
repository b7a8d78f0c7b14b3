/*
 * Edits one existing job post, chosen by the postId intent extra, and can save it, publish or
 * republish it, pause hiring, or delete it. main() wires the form and calls initData(), whose
 * response fills the form through handler message 2. The city and salary pickers read lists parsed
 * from the pca-code.json and salary.json assets, and a popup sets the contact type and its input
 * rules. Save or publish validates, sets saveState and asks for confirmation; getIPAddress() then
 * posts message 4, which runs updatePost(), while delete ends in message 3. OkHttp callbacks
 * mostly set shared fields such as msg and post a message code, and the handler does the view
 * work.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.ContactsTypeWindow;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改职位
 */
public class UpdateJobActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for the console prints of request and response text.
     */
    private String TAG = "-------------UpdateJobActivity---------------";
    private TextView tv_salary;
    private EditText et_post_name;
    private EditText et_postContent;
    private EditText et_contacts;
    private Button btnAdd, btSave, btnDelete;
    /**
     * postName and post_content come from the server in initData and are overwritten from the form
     * on each button press before updatePost reads them. lastModifyDate is only echoed back in the
     * update and delete requests. deleteFlag picks button labels and confirmation texts: "S", "E",
     * and anything else is treated like "N".
     */
    private String token,userId,postId,msg,postName,salary,post_content,lastModifyDate,deleteFlag;
    /**
     * Set in message 2 to the loaded post name's length and added to the content length in the
     * counter. For example num 4 and 10 typed characters show "14/500".
     */
    private int num = 0;
    /**
     * mTip is the text showDialog() displays, so it must be set before that call. saveState is "S"
     * after the save button and "N" after the publish button, and it is sent unchanged in
     * updatePost.
     */
    private String mTip,saveState = "";
    private TextView hasNum,tv_city;
    private LoadingDialogUtil load;
    /**
     * contactType starts as "" so message 2 can call equals on it, and optString in initData also
     * never yields null. location is built by getIPAddress() as province*city*districts and sent
     * as postLocation.
     */
    private String city,address,contact,contactType = "",contactValue,location;
    private EditText et_address;
    private EditText et_contactValue;
    private TextView tv_contactType;
    private ContactsTypeWindow popWindow;
    /**
     * Filled by a successful IP lookup and sent as sourceIp. The lookup must succeed before
     * updatePost runs, because only message 4 starts it.
     */
    private String ip = "";
    @Override
    protected void main() {
        super.main();
        setTitle("修改职位");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load=new LoadingDialogUtil(this);
        token=MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId=MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        btnAdd=findViewById(R.id.confirm);
        // Android's org.json drops a key whose value is null, so a missing extra leaves postId out
        // of every request body.
        postId=getIntent().getStringExtra("postId");
        et_postContent=findViewById(R.id.et_postContent);
        et_post_name=findViewById(R.id.et_post_name);
        tv_salary=findViewById(R.id.tv_salary);
        btSave=findViewById(R.id.btSave);
        btnDelete=findViewById(R.id.delete);
        hasNum = findViewById(R.id.hasNum);
        tv_city = findViewById(R.id.tv_city);
        et_address = findViewById(R.id.et_address);
        et_contacts = findViewById(R.id.et_contacts);
        et_contactValue = findViewById(R.id.et_contactValue);
        tv_contactType = findViewById(R.id.tv_contactType);
        btnAdd.setOnClickListener(this);
        btSave.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_salary.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        initData();
        // Keeps the "n/500" counter in step with the content and removes the character before the
        // cursor when the text grows past 500. Calling setText inside afterTextChanged runs this
        // watcher again with the shortened text.
        et_postContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the CharSequence passed in before the change, and afterTextChanged reads
                // its length.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter text is num plus the current length. Message 2 later overwrites it with
                // the content length alone.
                int number =  num + s.length();
                hasNum.setText((number)+"/500");
                selectionStart=et_postContent.getSelectionStart();
                selectionEnd=et_postContent.getSelectionEnd();
                // When over the limit, deletes the range from one before the selection start to
                // the selection end. With the cursor at 501, that removes the character at index
                // 500.
                if(temp.length()>500){
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection=selectionStart;
                    et_postContent.setText(s);
                    et_postContent.setSelection(tempSelection);
                }
            }
        });
        // The callback gets the label picked in the popup and sets the icon, input type and length
        // filter for the contact value. 手机 gives phone input with 16 characters, 微信 gives
        // visible-password text with 30, QQ gives digits with 16, and any other label gives email
        // text with 30. Message 2 uses the same rules keyed by the server codes P, W and Q, and
        // updatePost maps the labels back to P, W, Q or M, so the label strings must match in all
        // three places.
        popWindow = new ContactsTypeWindow(this, text1 -> {
            popWindow.dismiss();
            System.out.println("text1====="+text1);
            tv_contactType.setText(text1);
            Drawable drawable1 = null;
            if (text1.equals("手机")){
                drawable1 = getResources().getDrawable(R.mipmap.phone_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            }else if (text1.equals("微信")){
                drawable1 = getResources().getDrawable(R.mipmap.wechat2_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }else if (text1.equals("QQ")){
                drawable1 = getResources().getDrawable(R.mipmap.qq_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            }else {
                drawable1 = getResources().getDrawable(R.mipmap.mail_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());//必须设置图片大小，否则不显示
            tv_contactType.setCompoundDrawables(drawable1, null, null, null);
        });
        // Restores full window alpha on every dismiss, including the dismiss inside the selection
        // callback above.
        popWindow.setOnDismissListener (new popDismissListener ());
        // Toggles the popup and dims the window to 0.7 while it is open. Both closing paths bring
        // alpha back to 1.0.
        tv_contactType.setOnClickListener(v -> {
            if (!popWindow.isShowing()) {
                popWindow.showPopupWindow(tv_contactType);
                backgroundAlpha(0.7f);
            } else {
                backgroundAlpha(1.0f);
                popWindow.dismiss();
            }
        });
        // The pickers index into these lists, so both assets must be parsed before the salary or
        // city views are tapped.
        initSalaryJsonData();
        initJsonData();
    }

    /**
     * Dismiss listener for the contact type popup that undims the window.
     */
    class popDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha (1);
        }

    }
    /**
     * Changes the alpha of the whole activity window. 1.0 is fully opaque and 0.7 is the dim level
     * used while the popup shows.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Save path: only the post name is required, and content is not trimmed here, unlike
            // the publish path. A "N" flag turns the save button into pause hiring, so its
            // confirmation text changes too.
            case R.id.btSave:
                postName=et_post_name.getText().toString().trim();
                salary=tv_salary.getText().toString().trim();
                post_content=et_postContent.getText().toString();
                saveState = "S";
                if ("N".equals(deleteFlag)){
                    mTip="确定暂停招聘？";
                }else {
                    mTip="确定保存职位信息？";
                }
                if (TextUtils.isEmpty(postName)){
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,"请输入职位名称！");
                }else {
                    showDialog();
                }

                break;
            // Publish path: checks the fields in order and toasts only the first one missing. The
            // confirmation text depends on deleteFlag: "N" means update and "E" means republish.
            case R.id.confirm:
                SoftKeyboardUtil.hideSoftKeyboard(UpdateJobActivity.this);
                if("N".equals(deleteFlag)){
                    mTip="确定更新该职位？";
                }else if ("E".equals(deleteFlag)){
                    mTip="重新发布该职位？";
                } else{
                    mTip ="确定发布该职位？";
                }

                // Both buttons end in showDialog(), which leads to updatePost. saveState is the
                // only value here that tells the server which button was pressed.
                saveState = "N";
                postName=et_post_name.getText().toString().trim();
                salary=tv_salary.getText().toString().trim();
                post_content=et_postContent.getText().toString().trim();
                if (TextUtils.isEmpty(postName)){
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,"请输入职位名称");
                }else if (TextUtils.isEmpty(salary)){
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,"请选择薪资");
                }else if (TextUtils.isEmpty(post_content)){
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,"请输入岗位职责");
                }else if (tv_city.getText().toString().equals("选择城市")){
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,"请输入选择城市");
                }else if (TextUtils.isEmpty(et_address.getText().toString().trim())){
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,"请输入详细地址");
                }else if (TextUtils.isEmpty(et_contacts.getText().toString().trim())){
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,"请输入联系人");
                }else if (TextUtils.isEmpty(et_contactValue.getText().toString().trim())){
                    // Each contact type label gets its own prompt, and any other label gets the
                    // email prompt.
                    String typeText = tv_contactType.getText().toString();
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,typeText.equals("手机")?"请输入手机号":typeText.equals("微信")?"请输入微信号":typeText.equals("QQ")?"请输入QQ号":"请输入邮箱地址");
                }else {
                    showDialog();
                }
                break;
            // Delete only opens a confirmation, and the request is sent from that dialog.
            case R.id.delete:
                showDeleteDialog();
                break;
            // Hides the soft keyboard before opening a picker. The salary case does the same.
            case R.id.tv_city:
                System.out.println("1111111111111111111111111");
                SoftKeyboardUtil.hideSoftKeyboard(UpdateJobActivity.this);
                showPickerView();
                break;
            case R.id.tv_salary:
                SoftKeyboardUtil.hideSoftKeyboard(UpdateJobActivity.this);
                showSalaryPickerView();
                break;
        }
    }
    /**
     * Reuses the add_dialog layout with a fixed delete message. The dialog is not cancelable, so
     * only its two buttons close it, and confirm starts delete() before dismissing.
     */
    public void showDeleteDialog() {
        View view = LayoutInflater.from(UpdateJobActivity.this).inflate(R.layout.add_dialog, null);
        TextView message = view.findViewById(R.id.message);
        message.setText("确定删除职位？");
        AlertDialog dialog = new AlertDialog.Builder(UpdateJobActivity.this)
                .setView(view)
                .setCancelable(false)
                .create();
        // delete() shows the loading dialog itself, and the result arrives later as message 3 or
        // 1.
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            delete();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Same layout as the delete dialog but shows mTip. Confirm shows the loading dialog and starts
     * the chain getIPAddress() → message 4 → updatePost(). The loading dialog stays up until the
     * handler gets message 1 or 3.
     */
    public void showDialog() {
        View view = LayoutInflater.from(UpdateJobActivity.this).inflate(R.layout.add_dialog, null);
        TextView message = view.findViewById(R.id.message);
        message.setText(mTip);
        AlertDialog dialog = new AlertDialog.Builder(UpdateJobActivity.this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            load.show();
            getIPAddress();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Posts userId and token to the IP endpoint. Locals read again from preferences shadow the
     * fields of the same name. Unlike the other requests, the HTTP status is not checked: only the
     * body's code decides.
     */
    public void getIPAddress(){
        String userId = ((String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", ""));
        final String token = ((String) MySharedPreferences.SpUtil.getInstance(this).getData("token", ""));
        //设置json,MediaType,这个是请求的数据类型是json类型
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建requestBody对象，这个对象封装了你传入的json参数
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        //创建requese对象，这个对象封装了请求
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/ip/ip-address/getIpAddress")
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        // Runs off the UI thread. Results go back only through fields and handler messages.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String tag= response.body().string();
                System.out.println("TAG==========="+tag);
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    // Android's getString turns a numeric code into text, so both 200 and "200"
                    // match.
                    if (jsonObject.getString("code").equals("200")){
                        ip = jsonObject.getJSONObject("data").getString("ip");
                        String provinceLoc = jsonObject.getJSONObject("data").getString("province");
                        String cityLoc = jsonObject.getJSONObject("data").getString("city");
                        String districtsLoc = jsonObject.getJSONObject("data").getString("districts");
                        // For example province 浙江省, city 杭州市 and districts 西湖区 give "浙江省*杭州市*西湖区".
                        // Any missing data key throws JSONException and leads to message 1.
                        location =     provinceLoc+"*"+cityLoc+"*"+districtsLoc;
                        handler.sendEmptyMessage(4);
                    }else{
                        // A non-200 code shows the server's msg, or the fallback text when the
                        // body has none.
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
     * 日志中隐去token
     */
    private String maskToken(JSONObject json) {
        // Replaces every occurrence of the token in the JSON text with ***. For example
        // {"token":"abc"} prints as {"token":"***"}. With an empty token, nothing is replaced,
        // because replacing "" would put *** between every character.
        String text = json.toString();
        return TextUtils.isEmpty(token) ? text : text.replace(token, "***");
    }

    /**
     * Removes the post by postId, sending lastModifyDate from the detail response. Success gives
     * message 3, which closes this screen and the detail screen; every failure gives message 1.
     */
    private void delete() {
        load.show();
        //设置json,MediaType,这个是请求的数据类型是json类型
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId",userId);
            json.put("lastModifyDate",lastModifyDate);
            json.put("token",token);
            json.put("postId",postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the body with the token masked.
        System.out.println(TAG+maskToken(json));
        load.show();
        //创建requestBody对象，这个对象封装了你传入的json参数
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        //创建requese对象，这个对象封装了请求
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-recruit/removeForumRecruit")
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        // Runs off the UI thread. It sets msg first so the handler can show it.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String tag= response.body().string();
                System.out.println(TAG+tag);
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    // code is read only for 2xx HTTP responses. Other statuses post message 1
                    // with the body's msg, or a failure text.
                    if (response.isSuccessful()){
                        // getString throws when msg is absent, so a 2xx body without msg goes to
                        // the catch and shows the failure text.
                        msg=jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
                        }else {
                            handler.sendEmptyMessage(1);
                        }
                    }else{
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
     * Created with the activity, so handleMessage runs on the thread that built it. The message
     * parameter shadows the msg field, so the field is read as UpdateJobActivity.this.msg. Codes:
     * 1 error or result toast, 2 fill the form, 3 leave after delete, 4 continue to updatePost.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Closes the loading dialog and shows whatever text the last callback stored in
                // the msg field.
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,UpdateJobActivity.this.msg);
                    break;
                case 2:
                    num = postName.length();
                    et_post_name.setText(postName);
                    tv_salary.setText(salary);
                    et_postContent.setText(post_content);

                    // Loaded workLocation has spaces removed. For example "浙江省 杭州市 西湖区" shows as
                    // "浙江省杭州市西湖区", while a newly picked city keeps the spaces the picker joins
                    // with.
                    tv_city.setText(city.replace(" ",""));
                    et_address.setText(address);
                    et_contacts.setText(contact);
                    et_contactValue.setText(contactValue);
                    hasNum.setText(post_content.length() + "/500");
                    Drawable drawable1 = null;
                    // Server codes P, W and Q map to phone, WeChat and QQ. Any other code,
                    // including "", shows email, the inverse of the label mapping in updatePost.
                    if (contactType.equals("P")){
                        drawable1 = getResources().getDrawable(R.mipmap.phone_icon);
                        tv_contactType.setText("手机");
                        et_contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    }else if (contactType.equals("W")){
                        drawable1 = getResources().getDrawable(R.mipmap.wechat2_icon);
                        tv_contactType.setText("微信");
                        et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    }else if (contactType.equals("Q")){
                        drawable1 = getResources().getDrawable(R.mipmap.qq_icon);
                        tv_contactType.setText("QQ");
                        et_contactValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    }else {
                        tv_contactType.setText("邮箱");
                        drawable1 = getResources().getDrawable(R.mipmap.mail_icon);
                        et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    }
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());//必须设置图片大小，否则不显示
                    tv_contactType.setCompoundDrawables(drawable1, null, null, null);

                    // "S" shows save and publish, "E" shows save and republish, and any other flag
                    // shows pause hiring and publish. The confirmation texts in onClick follow the
                    // same flags.
                    if(deleteFlag.equals("S")){
                        btSave.setText("保存");
                        btnAdd.setText("发布");
                    }else if (deleteFlag.equals("E")){
                        btSave.setText("保存");
                        btnAdd.setText("重新发布");
                    }
                    else{
                        btSave.setText("暂停招聘");
                        btnAdd.setText("发布");
                    }
                    load.dismiss();
                    break;
                // Closes the detail activity through AppManager as well as this one after a
                // successful delete.
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(UpdateJobActivity.this,UpdateJobActivity.this.msg);
                    //关闭界面
                    AppManager.finishActivity(EnterpriseRecruitListDetailActivity.class);
                    UpdateJobActivity.this.finish();
                    break;
                // The IP lookup succeeded, so ip and location are set. The loading dialog stays
                // shown because updatePost reports back with message 1.
                case  4:
                    updatePost();
                    break;
            }
        }
    };

    /**
     * 省市区及薪资选择器数据
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    /**
     * The lists are index-aligned: options2Items.get(i) holds the city names of province
     * options1Items.get(i), and options3Items.get(i).get(c) holds the area names of that city.
     * Likewise salary2Items.get(i) holds the second-level names for salary1Items.get(i).
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private ArrayList<JsonBean> salary1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> salary2Items = new ArrayList<>();



    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(UpdateJobActivity.this, new OnOptionsSelectListener() {
            // Builds the text from the three aligned lists at the given indices, joined by single
            // spaces.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + " "
                        + options2Items.get(options1).get(options2)
                        + " "
                        + options3Items.get(options1).get(options2).get(options3);
                tv_city.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // Only the province list is given to the picker.
        pvOptions.setPicker(options1Items);//一级选择器
        pvOptions.show();
    }

    /**
     * Reads the asset, parses it and fills the aligned province, city and area lists.
     * options1Items is replaced but options2Items and options3Items are appended to, so a second
     * call would misalign the indices.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");//获取assets目录下的json文件数据

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        System.out.println("a==="+jsonBean);
        // If parsing stopped early, the list is shorter, and the loop below adds exactly one city
        // list and one area list per parsed province, keeping all three the same size.
        options1Items = jsonBean;
        System.out.println("b==="+options1Items);
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            // A city with no children still adds an empty area list, so the area indices stay
            // aligned with the cities.
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                    String AreaName2 = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();

                    City_AreaList.add(AreaName2);//添加该城市所有地区数据
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    private void showSalaryPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(UpdateJobActivity.this, new OnOptionsSelectListener() {
            // When the first-level entry reads 面议, only that text is shown. Otherwise both levels
            // are joined, for example "5" and "8" give "5 - 8".
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是各级别的选中位置
                if (salary1Items.get(options1).getPickerViewText().equals("面议")){
                    tv_salary.setText(salary1Items.get(options1).getPickerViewText());
                }else {
                    tv_salary.setText(salary1Items.get(options1).getPickerViewText()
                            +" - "
                            + salary2Items.get(options1).get(options2));
                }

            }
        })
                .setTitleText("薪资要求\n(月薪，单位：千元)")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // Two-level picker over the aligned salary lists.
        pvOptions.setPicker(salary1Items, salary2Items);//二级选择器
        pvOptions.show();
    }
    /**
     * Fills salary1Items and appends one list of price names per entry to salary2Items. As with
     * the city data, this must run only once.
     */
    private void initSalaryJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "salary.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData2(JsonData);//用Gson 转成实体

        /**
         * 添加区间数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        salary1Items = jsonBean;
        // Each entry's price list names become its second-level choices, in the same order.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历数据

            ArrayList<String> Salary_List = new ArrayList<>();//该薪资的区间列表
            for (int d = 0; d < jsonBean.get(i).getPriceList().size(); d++) {//该薪资对应的所有区间

                String AreaName2 = jsonBean.get(i).getPriceList().get(d).getName();

                Salary_List.add(AreaName2);//添加该薪资的所有区间
            }
            /**
             * 添加区间数据
             */
            salary2Items.add(Salary_List);

        }
    }
    /**
     * 把json数组逐项解析成实体，解析失败时返回已解析的部分
     * @param object
     * @return
     */
    public ArrayList<JsonRootBean> parseData(String object) {
        // Any error ends the loop and keeps the items parsed so far. This includes a null or
        // malformed input string, or an element that is not an object, where optJSONObject gives
        // null and toString throws.
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(object);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {//遍历jsonArray数组，把每一个对象转成json对象
                // Each element goes back to text so Gson can map it onto JsonRootBean.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                /**
                 * 用Gson 转成实体，用于获取实体类里的数据
                 */
                JsonRootBean jsonItem = gson.fromJson(jsonObject.toString(), JsonRootBean.class);
                detail.add(jsonItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * 把json数组逐项解析成实体，解析失败时返回已解析的部分
     * @param object
     * @return
     */
    public ArrayList<JsonBean> parseData2(String object) {
        // Same rules as parseData, but it maps each element onto JsonBean for the salary picker.
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(object);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {//遍历jsonArray数组，把每一个对象转成json对象
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                /**
                 * 用Gson 转成实体，用于获取实体类里的数据
                 */
                JsonBean jsonItem = gson.fromJson(jsonObject.toString(), JsonBean.class);
                detail.add(jsonItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * 网络获取数据
     */
    private void initData() {
        //设置json,MediaType,这个是请求的数据类型是json类型
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Requests the post details by postUserId, token and postId. A 200 code stores the fields
        // and sends message 2, which fills the form. A non-200 code shows the server msg, and HTTP
        // errors, parse errors and network failures show "请求失败".
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId",userId);
            json.put("token", token);
            json.put("postId",postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG+maskToken(json));
        // The loading dialog shown here is closed by message 2 or 1.
        load.show();
        //创建requestBody对象，这个对象封装了你传入的json参数
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        //创建requese对象，这个对象封装了请求
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-recruit/forumRecruitEnterpriseArticleDetails")
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "请求失败";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String tag= response.body().string();
                System.out.println(TAG+tag);
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    // code is read only for 2xx responses.
                    if (response.isSuccessful()){
                        msg=jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
                            // These values are set off the UI thread and read by message 2, so
                            // they must be complete before the message is sent.
                            postName = jsonObject.getJSONObject("data").getString("position");
                            // optString gives an empty string for a missing key. Only position
                            // uses getString, so a post without it throws JSONException, and a
                            // failure message is sent.
                            salary = jsonObject.getJSONObject("data").optString("salary");
                            post_content = jsonObject.getJSONObject("data").optString("postContent");
                            lastModifyDate = jsonObject.getJSONObject("data").optString("lastModifyDate");
                            deleteFlag = jsonObject.getJSONObject("data").optString("deleteFlag");
                            city = jsonObject.getJSONObject("data").optString("workLocation");
                            address = jsonObject.getJSONObject("data").optString("workAddress");
                            contact = jsonObject.getJSONObject("data").optString("contact");
                            contactType = jsonObject.getJSONObject("data").optString("contactType");
                            contactValue = jsonObject.getJSONObject("data").optString("contactValue");
                            // Sent only after every field is set, because message 2 reads them
                            // all, including city, post_content and deleteFlag.
                            handler.sendEmptyMessage(2);
                        }else {
                            handler.sendEmptyMessage(1);
                        }
                    }else {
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
     * 提交修改后的职位信息
     */
    private void updatePost() {
        //设置json,MediaType,这个是请求的数据类型是json类型
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Builds the update from two sources: postName and post_content are the values onClick
        // stored, while salary, city, address, contact and contact value are read straight from
        // the views.
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId",userId);
            json.put("token", token);
            json.put("position",postName);
            json.put("postId",postId);
            json.put("postContent",post_content);
            json.put("salary",tv_salary.getText().toString().trim());
            // The later put of sourceIp replaces this value, so the request carries the looked-up
            // ip.
            json.put("sourceIp","android");
            json.put("lastModifyDate",lastModifyDate);
            json.put("saveState",saveState);
            json.put("workLocation", tv_city.getText().toString());
            json.put("workAddress",et_address.getText().toString());
            json.put("contact",et_contacts.getText().toString());

            // Maps the shown label back to a server code: 手机 to P, 微信 to W, QQ to Q, and any other
            // label to M.
            if (tv_contactType.getText().toString().equals("手机")){
                json.put("contactType","P");
            }else if (tv_contactType.getText().toString().equals("微信")){
                json.put("contactType","W");
            }else if (tv_contactType.getText().toString().equals("QQ")){
                json.put("contactType","Q");
            }else {
                json.put("contactType","M");
            }

            json.put("contactValue",et_contactValue.getText().toString().trim());
            // location has the province*city*districts form built in getIPAddress.
            json.put("postLocation",location);
            json.put("sourceIp",ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG+maskToken(json));
        // The loading dialog is already showing from showDialog, and message 1 closes it.
        load.show();
        //创建requestBody对象，这个对象封装了你传入的json参数
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        //创建requese对象，这个对象封装了请求
        Request request = new Request.Builder()
                .url("https://api.jobboard.example/forum/forum-recruit/reviseForumRecruit")
                .post(requestBody)
                .addHeader("token","Bearer"+token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                msg = "网络异常，请稍后重试";
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String tag= response.body().string();
                System.out.println(TAG+tag);
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    if (response.isSuccessful()){
                        msg=jsonObject.getString("msg").toString();
                        // A 200 code finishes the activity. Message 1 follows in every 2xx case,
                        // so the loading dialog closes and the server's msg is shown.
                        if (jsonObject.getString("code").equals("200")) {
                            finish();
                        }
                        handler.sendEmptyMessage(1);
                    }else{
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

    @Override
    protected int getLayoutId() {
        // Layout holding every view id that main() looks up.
        return R.layout.publish_recruitment_activity;
    }


}
