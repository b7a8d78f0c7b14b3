/*
 * Lets the user edit an existing resume. main() posts the resume id from the launching intent to a
 * details endpoint; on confirm, addPost() posts the edited form to a revise endpoint. Both OkHttp
 * callbacks run on a background thread, so they only write activity fields and post handler
 * message 1 (show msg), 2 (fill the form from the loaded fields) or 3 (show msg, broadcast "ref",
 * finish). Work and education entries live in two static lists that the adapters display, that
 * add-entry activities extend through onActivityResult, and that onDestroy clears. Before saving,
 * count() turns the work dates into a work age in years.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.EducationListAdapter;
import hdu.com.rmsearch.adapter.WorkListAdapter;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.MaxValueInputFilter;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.ContactsTypeWindow;
import hdu.com.rmsearch.view.SpacesItemDecoration;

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

/*
 * 修改简历
 * */
public class JobUpdateCVActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix for the console prints of both response bodies and of the outgoing save request.
     */
    private String TAG = "-------------JobUpdateCVActivity---------------";
    private EditText et_userName, et_post_name, et_age, et_self, et_contactValue;
    private TextView tv_salary, tv_city, addWork, addEducation, hasNum, tv_contactType, tv_job_state;
    private Button btnAdd;
    /**
     * Filled by the details callback and read by handler case 2. lastModifyDate and several others
     * are sent back unchanged by addPost. The "" defaults on jobHunt, userName, contactValue and
     * jobName hold until the load finishes.
     */
    private String token, userId, jobHunt = "", userName = "", postName, salary, sex, age, contactValue = "", contactType,
            job_state, selfEvaluation, city, self, lastModifyDate, jobName = "";
    /**
     * Raw forumExperience and forumEducation arrays from the details reply; only handler case 2
     * reads them, copying each element into list and e_list.
     */
    private JSONArray array, array2;
    private RadioGroup radioGroup, radioGroup2;
    private RadioButton radioYes, radioNo, man, woMan;
    private ContactsTypeWindow popWindow;
    private RecyclerView recyclerView, recyclerView2;
    /**
     * Work entries as maps keyed resumeId, position, salary, corporateName, intoDate, outDate,
     * performance, workLocation and responsibility. It is public static, so it outlives this
     * instance until onDestroy clears it; the work adapter holds this same list object.
     */
    public static List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Education entries as maps keyed resumeId, degree, schoolName, intakeDate, graduateDate and
     * speciality; shares its list object with the education adapter and supplies topDegree on
     * save.
     */
    public static List<Map<String, Object>> e_list = new ArrayList<>();
    private WorkListAdapter adapter;
    private EducationListAdapter educationListAdapter;
    private LoadingDialogUtil load;

    /**
     * Text for handler cases 1 and 3; each callback sets it before sending the message, so the
     * handler always shows the latest outcome.
     */
    private String msg;
    private int num = 0;

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * That makes it the one place where network results reach the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // Inside handleMessage the parameter named msg shadows the field, so the outer
                    // instance is named to reach the text.
                    ToastUtils.showShortToastCenter(JobUpdateCVActivity.this, JobUpdateCVActivity.this.msg);
                    break;
                case 2:
                    // Case 2 runs once the details reply has filled the fields; it copies them
                    // into the views and both lists.
                    et_userName.setText(userName);
                    // An empty jobHunt leaves the state unset; any other value must be numeric and
                    // is kept as job_state, so a save without the picker sends it back.
                    if (!jobHunt.equals("")) {
                        job_state = jobHunt;
                        tv_job_state.setText(Constant.changeJobHunt(Integer.parseInt(jobHunt)));
                    }
                    et_post_name.setText(jobName);
                    tv_city.setText(city);
                    tv_salary.setText(salary);
                    et_age.setText(age);
                    // Starts the counter at the length of the loaded evaluation, e.g. a
                    // 42-character text shows "42/100".
                    hasNum.setText(selfEvaluation.length() + "/100");
                    et_contactValue.setText(contactValue);
                    Drawable drawable;
                    // The server codes P, W and Q map to phone, WeChat and QQ, and any other code
                    // falls to email. addPost maps the labels back, sending "M" for email. Phone
                    // and QQ allow 16 characters; WeChat and email allow 30.
                    if (contactType.equals("P")) {
                        drawable = getResources().getDrawable(R.mipmap.phone_icon);
                        tv_contactType.setText("手机");
                        et_contactValue.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    } else if (contactType.equals("W")) {
                        drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                        tv_contactType.setText("微信");
                        et_contactValue.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    } else if (contactType.equals("Q")) {
                        drawable = getResources().getDrawable(R.mipmap.qq_icon);
                        tv_contactType.setText("QQ");
                        et_contactValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    } else {
                        tv_contactType.setText("邮箱");
                        drawable = getResources().getDrawable(R.mipmap.mail_icon);
                        et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    }
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first or the icon has no size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_contactType.setCompoundDrawables(drawable, null, null, null);

                    // Any value other than "男" checks the second button. Checking a button also
                    // fires the listener set in main(), which writes the same value back into sex.
                    if (sex.equals("男")) {
                        man.setChecked(true);
                    } else {
                        woMan.setChecked(true);
                    }
                    // saveState "N" checks button y and anything else checks n, the reverse of the
                    // radioGroup2 listener (y gives "N", n gives "S"). A loaded value other than
                    // "N" is therefore saved as "S".
                    if (saveState.equals("N")) {
                        radioYes.setChecked(true);
                    } else {
                        radioNo.setChecked(true);
                    }
                    et_self.setText(selfEvaluation);
                    //处理工作经历列表
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, Object> m = new HashMap<>();
                        try {
                            m.put("resumeId", array.getJSONObject(i).optString("resumeId"));
                            m.put("position", array.getJSONObject(i).optString("position"));
                            m.put("salary", array.getJSONObject(i).optString("salary"));
                            m.put("corporateName", array.getJSONObject(i).optString("corporateName"));
                            m.put("intoDate", array.getJSONObject(i).optString("intoDate"));
                            m.put("outDate", array.getJSONObject(i).optString("outDate"));
                            m.put("performance", array.getJSONObject(i).optString("performance"));
                            m.put("workLocation", array.getJSONObject(i).optString("workLocation"));
                            m.put("responsibility", array.getJSONObject(i).optString("responsibility"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(m);
                    }

                    //处理教育背景列表
                    for (int i = 0; i < array2.length(); i++) {
                        Map<String, Object> m1 = new HashMap<>();
                        try {
                            m1.put("resumeId", array2.getJSONObject(i).optString("resumeId"));
                            m1.put("degree", array2.getJSONObject(i).optString("degree"));
                            m1.put("schoolName", array2.getJSONObject(i).optString("schoolName"));
                            m1.put("intakeDate", array2.getJSONObject(i).optString("intakeDate"));
                            m1.put("graduateDate", array2.getJSONObject(i).optString("graduateDate"));
                            m1.put("speciality", array2.getJSONObject(i).optString("speciality"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        e_list.add(m1);
                    }
                    // The adapters share these exact list objects, so a notify is enough to show
                    // the new rows.
                    adapter.notifyDataSetChanged();
                    educationListAdapter.notifyDataSetChanged();
                    // Dismisses the loading dialog that main() showed before the request.
                    load.dismiss();
                    break;

                // Save succeeded: shows the server's message, broadcasts the "ref" action so any
                // receiver registered for it can reload, then closes this screen.
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(JobUpdateCVActivity.this, JobUpdateCVActivity.this.msg);
                    Intent in = new Intent("ref");
                    sendBroadcast(in);
                    finish();
                    break;
            }
        }
    };


    /**
     * Setup order: show the loading dialog, read the id and credentials, bind views and listeners,
     * build the adapters, then enqueue the details request. The picker data is parsed after the
     * request is enqueued; only the picker clicks read it.
     */
    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("修改简历");

        // The id may be null if the extra is missing; org.json's put with a null value removes the
        // key, so the request then carries no resumeId.
        resumeId=getIntent().getStringExtra("resumeId");

        load = new LoadingDialogUtil(this);
        load.show();

        SpUtil spUtil = SpUtil.getInstance(this);
        // Token and userId come from shared preferences and default to "" when absent. The token
        // feeds the save request header, and userId is sent in the save body.
        token = spUtil.getData("token", "").toString();
        userId = spUtil.getData("userId", "").toString();

        btnAdd = findViewById(R.id.confirm);
        et_self = findViewById(R.id.et_self);
        et_userName = findViewById(R.id.et_userName);
        et_post_name = findViewById(R.id.et_post_name);
        tv_salary = findViewById(R.id.tv_salary);
        tv_city = findViewById(R.id.tv_city);
        addWork = findViewById(R.id.add_work);
        et_age = findViewById(R.id.et_age);
        hasNum = findViewById(R.id.hasNum);
        addEducation = findViewById(R.id.add_school);
        recyclerView = findViewById(R.id.list);
        recyclerView2 = findViewById(R.id.list_school);
        et_contactValue = findViewById(R.id.et_contactValue);
        tv_contactType = findViewById(R.id.tv_contactType);
        tv_job_state = findViewById(R.id.job_state);
        //性别选择
        radioGroup = findViewById(R.id.radioGroup);
        man = findViewById(R.id.man);
        woMan = findViewById(R.id.woman);
        //是否公开-两个单选按钮
        radioGroup2 = findViewById(R.id.radioGroup2);
        radioYes = findViewById(R.id.y);
        radioNo = findViewById(R.id.n);

        btnAdd.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        addWork.setOnClickListener(this);
        addEducation.setOnClickListener(this);
        tv_job_state.setOnClickListener(this);
        tv_salary.setOnClickListener(this);
        et_age.setFilters(new InputFilter[]{new MaxValueInputFilter(60)});

        // Keeps sex in step with the gender radio buttons: man gives "男", woman gives "女".
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.man) {
                sex = "男";
            } else if (i == R.id.woman) {
                sex = "女";
            }
        });

        // y gives saveState "N" and n gives "S". The field keeps the server's deleteFlag until the
        // user changes a button.
        radioGroup2.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.y) {
                saveState = "N";
            } else if (i == R.id.n) {
                saveState = "S";
            }
        });
        // Both adapters get the shared static lists rather than copies, so changes to list or
        // e_list show after a notify.
        adapter = new WorkListAdapter(this, list, "JobUpdateCVActivity");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView.setAdapter(adapter);

        educationListAdapter = new EducationListAdapter(this, e_list, "JobUpdateCVActivity");
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView2.setAdapter(educationListAdapter);
        getPersonList();
        // The chosen label becomes the only record of the contact type; addPost reads
        // tv_contactType's text to choose the code. Each choice also resets the input type, the
        // length limit (16 or 30) and the icon.
        popWindow = new ContactsTypeWindow(this, (text) -> {
            popWindow.dismiss();
            System.out.println("text1=====" + text);
            tv_contactType.setText(text);
            Drawable drawable;
            if (text.equals("手机")) {
                drawable = getResources().getDrawable(R.mipmap.phone_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else if (text.equals("微信")) {
                drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                et_contactValue.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            } else if (text.equals("QQ")) {
                drawable = getResources().getDrawable(R.mipmap.qq_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else {
                drawable = getResources().getDrawable(R.mipmap.mail_icon);
                et_contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                et_contactValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_contactType.setCompoundDrawables(drawable, null, null, null);
        });
        // Restores full window opacity whenever the popup closes, including after the selection
        // callback above dismisses it.
        popWindow.setOnDismissListener(new popDismissListener());
        // Toggles the contact-type popup: opening dims the window to 0.7 and closing restores 1.
        tv_contactType.setOnClickListener((v) -> {
            if (!popWindow.isShowing()) {
                popWindow.showPopupWindow(tv_contactType);
                backgroundAlpha(0.7f);
            } else {
                backgroundAlpha(1f);
                popWindow.dismiss();
            }
        });
        // Updates the n/100 counter on every edit and trims input past 100 characters.
        et_self.addTextChangedListener(new TextWatcher() {
            //改变前的文字
            private CharSequence temp;
            //光标的位置
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows num plus the current length, so with num at 0 a 57-character
                // text shows "57/100".
                int i = num + s.length();
                hasNum.setText(i + "/100");
                selectionStart = et_self.getSelectionStart();
                selectionEnd = et_self.getSelectionEnd();
                // Once over 100 characters, the character just before the cursor is deleted (along
                // with any selection), which removes the last keystroke.
                if (temp.length() > 100) {//超过字数限制时删除最后输入的字符
                    s.delete(selectionStart - 1, selectionEnd);

                    int tempSelection = selectionStart;
                    // Writes the shortened text back and puts the cursor where it was before the
                    // deletion.
                    et_self.setText(s);//返回原字段
                    et_self.setSelection(tempSelection);//恢复光标位置
                }
            }
        });
        // Both picker tables must be filled before the user opens the salary or city picker.
        initSalaryJsonData();
        initJsonData();
    }
    //popupWindow隐藏时改变背景透明度
    class popDismissListener implements PopupWindow.OnDismissListener{

        /**
         * Whichever path closes the popup, this resets the window opacity that the contact-type
         * click lowered.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
    /**
     * Changes the alpha of the whole activity window. The callers use 0.7 to dim it behind the
     * popup and 1 to restore it.
     */
    public void backgroundAlpha(float bgAlpha) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.alpha = bgAlpha; //0.0-1.0

        getWindow().setAttributes(lp);
    }

    /**
     * Dispatches the form's clickable views: confirm validates then saves, and the other ids open
     * pickers or the add-entry screens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // Copies the form into fields that addPost reads. Name, post and salary are
                // trimmed; the evaluation and contact value are kept as typed.
                userName = et_userName.getText().toString().trim();
                postName = et_post_name.getText().toString().trim();
                salary = tv_salary.getText().toString().trim();

                self = et_self.getText().toString();
                contactValue = et_contactValue.getText().toString();
                // Checks run in a fixed order and only the first empty field gets a prompt.
                // publish() is reached only when all of them pass.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showShortToastCenter(this, "请输入姓名！");
                } else if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(this, "请输入职位名称！");
                } else if (TextUtils.isEmpty(salary)) {
                    ToastUtils.showShortToastCenter(this, "请选择期望薪资！");
                } else if (TextUtils.isEmpty(contactValue)) {
                    // The empty-contact prompt follows the current type label, with email as the
                    // fallback.
                    if (tv_contactType.getText().toString().equals("手机")) {
                        ToastUtils.showShortToastCenter(this, "请输入手机号");
                    } else if (tv_contactType.getText().toString().equals("微信")) {
                        ToastUtils.showShortToastCenter(this, "请输入微信号");
                    } else if (tv_contactType.getText().toString().equals("QQ")) {
                        ToastUtils.showShortToastCenter(this, "请输入QQ号");
                    } else {
                        ToastUtils.showShortToastCenter(this, "请输入邮箱地址");
                    }
                } else if (TextUtils.isEmpty(tv_city.getText().toString())) {
                    ToastUtils.showShortToastCenter(this, "请选择城市！");
                } else if (TextUtils.isEmpty(self)) {
                    ToastUtils.showShortToastCenter(this, "请输入自我评价！");
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    publish();
                }
                break;

            case R.id.job_state:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showDegree();
                break;
            case R.id.tv_city:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showPickerView();
                break;
            case R.id.tv_salary:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showSalaryPickerView();
                break;
            case R.id.add_work:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // size() > 4 caps the list at five entries. Request code 1 (work) and 2
                // (education) tell onActivityResult which list receives the returned map.
                if (list.size() > 4) {
                    ToastUtils.showShortToastCenter(this, "只能添加5份工作经历哦！");
                } else {
                    startActivityForResult(new Intent(JobUpdateCVActivity.this, AddWorkExperienceActivity.class), 1);
                }
                break;
            case R.id.add_school:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                if (e_list.size() > 4) {
                    ToastUtils.showShortToastCenter(this, "只能添加5份教育背景哦！");
                } else {
                    startActivityForResult(new Intent(JobUpdateCVActivity.this, AddEducationActivity.class), 2);
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable confirmation dialog; only its confirm button leads to the save
     * request.
     */
    public void publish() {
        /*对话框样式*/
        View myView = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView message = myView.findViewById(R.id.message);
        message.setText("确定修改简历？");
        // 创建对话框
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(myView).setCancelable(false).create();
        myView.findViewById(R.id.confirm).setOnClickListener(v -> {
            // count() reads list.get(0), so it runs only when work entries exist. With none,
            // work_ages keeps the server's loaded workAge (or 0).
            if (list.size() > 0){
                count();
            }
            addPost();
            alertDialog.dismiss();
        });
        myView.findViewById(R.id.cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        //设置对话框圆角背景
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    private String resumeId = "",saveState="N";
    /**
     * Posts {"resumeId": id} to the details endpoint and stores every returned field for handler
     * case 2.
     */
    public void getPersonList() {
        // Reads the token again from preferences into a local that shadows the field; the value
        // comes from the same key.
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("resumeId", resumeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + json);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, json.toString());
        Request request = new Request.Builder()
                .url("https://api.resumeboard.example/forum/forum-resume/forumResumeMyListDetails")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        // enqueue runs the callbacks on an OkHttp worker thread, which is why they only set fields
        // and post to the handler.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before checking isSuccessful. A non-success response shows a
                // failure message.
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // Every field is read with getString or getInt, so a missing key throws.
                        // The catch below then sends handler message 1 instead of 2.
                        if (jsonObject.getString("code").equals("200")) {
                            contactValue = jsonObject.getJSONObject("data").getString("contactValue");
                            contactType = jsonObject.getJSONObject("data").getString("contactType");
                            jobName = jsonObject.getJSONObject("data").getString("position");
                            userName = jsonObject.getJSONObject("data").getString("name");
                            sex = jsonObject.getJSONObject("data").getString("sex");
                            age = jsonObject.getJSONObject("data").getString("age");
                            // The server's deleteFlag becomes saveState, which handler case 2 maps
                            // onto the public/private radio buttons.
                            saveState = jsonObject.getJSONObject("data").getString("deleteFlag");
                            salary = jsonObject.getJSONObject("data").getString("salary");
                            jobHunt = jsonObject.getJSONObject("data").getString("jobHunt");
                            city = jsonObject.getJSONObject("data").getString("workLocation");
                            selfEvaluation = jsonObject.getJSONObject("data").getString("selfEvaluation");
                            lastModifyDate = jsonObject.getJSONObject("data").getString("lastModifyDate");

                            // Keeps the server's work age so a save with no work entries sends it
                            // back unchanged.
                            work_ages = jsonObject.getJSONObject("data").getInt("workAge");
                            // Copies are made through toString, so array and array2 are
                            // independent of the parsed reply object.
                            array = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("forumExperience").toString());
                            array2 = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("forumEducation").toString());
                            handler.sendEmptyMessage(2);
                        } else {
                            // A non-200 code shows the server's own msg text; a missing msg key
                            // throws and falls to the generic failure below.
                            JobUpdateCVActivity.this.msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败，请稍后重试";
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
     * Opens a three-option job-status picker with the middle option preselected.
     */
    private void showDegree() {
        final OptionPicker picker = new OptionPicker(this, new String[]{
                "离职-找工作", "在职-观望中", "在职-不跳槽"
        });
        picker.setOffset(2);
        picker.setSelectedIndex(1);
        picker.setTextSize(14);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {

                showToast(option);
            }

            // Despite its name, this shows no toast: it writes the option to the label and stores
            // its code. "离职-找工作" gives "1", "在职-观望中" gives "2", and any other option gives "3".
            private void showToast(String option) {
                tv_job_state.setText(option);
                if ("离职-找工作".equals(option)) {
                    job_state = "1";
                } else if ("在职-观望中".equals(option)) {
                    job_state = "2";
                } else {
                    job_state = "3";
                }
            }
        });
        picker.show();
    }
    /**
     * Receives a new entry from an add-entry screen. A null intent (e.g. the user backed out)
     * changes nothing; resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            System.out.println("bb=====" + data);
            if (data == null) {
                return;
            }
            // The returned entry arrives as a serialized HashMap under the key "map" and is
            // appended to the shared list.
            HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("map");
            list.add(map);
            // Sorts work entries by start date, newest first, after stripping dashes. For example
            // "2021-03" becomes 202103 and "2019-07" becomes 201907, so 2021-03 comes first. Each
            // intoDate must be digits once the dashes are removed, or parseInt throws.
            list.sort((map1, t1) -> Integer.parseInt(t1.get("intoDate").toString().replace("-", ""))
                    - Integer.parseInt(map1.get("intoDate").toString().replace("-", "")));
            adapter.notifyDataSetChanged();
            System.out.println("work=====" + map);
            System.out.println("list=====" + list);
        } else if (requestCode == 2) {
            System.out.println("bb=====" + data);
            if (data == null) {
                return;
            }
            HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("map");
            e_list.add(map);
            // Sorts education entries by numeric degree code, highest first, so e_list.get(0)
            // holds the code that addPost sends as topDegree.
            e_list.sort((map1, t1) -> (Integer.parseInt(t1.get("degree").toString()) - Integer.parseInt(map1.get("degree").toString())));
            educationListAdapter.notifyDataSetChanged();
            System.out.println("education=====" + map);
            System.out.println("e_list=====" + e_list);
        }
    }

    /**
     * Work age in whole years; set from the loaded workAge, recomputed by count() and sent by
     * addPost.
     */
    private int work_ages = 0;
    /**
     * Precondition: list is non-empty (publish checks this). Only the first four characters, the
     * year, of intoDate and outDate are used, so a job from 2019-03 to 2019-11 adds 0.
     */
    private void count(){
        int j = 0, len = list.size()-1;
        work_ages = 0;
        // The first entry seeds the current span: t is its start year and p its end year.
        int t = Integer.parseInt(list.get(0).get("intoDate").toString().substring(0, 4));
        System.out.println("t=====" + t);
        int p = Integer.parseInt(list.get(0).get("outDate").toString().substring(0, 4));
        // Compares each later entry with the current merged span [t, p]. The span grows when the
        // entry's start or end year falls inside it, or when the entry encloses it. Otherwise the
        // span is banked and the entry starts a new one.
        for (int k = 0; k < len; k++) {
            //时间段重叠则合并
            if ((Integer.parseInt(list.get(k + 1).get("intoDate").toString().substring(0, 4)) >= t
                    && Integer.parseInt(list.get(k + 1).get("intoDate").toString().substring(0, 4)) <= p)
                    || (Integer.parseInt(list.get(k + 1).get("outDate").toString().substring(0, 4)) >= t
                    && Integer.parseInt(list.get(k + 1).get("outDate").toString().substring(0, 4)) <= p)
                    || (Integer.parseInt(list.get(k + 1).get("intoDate").toString().substring(0, 4)) <= t
                    && Integer.parseInt(list.get(k + 1).get("outDate").toString().substring(0, 4)) >= p)) {
                // Widening keeps the smaller start and the larger end, so the merged span covers
                // both entries.
                if (t > Integer.parseInt(list.get(k + 1).get("intoDate").toString().substring(0, 4))){
                    t = Integer.parseInt(list.get(k + 1).get("intoDate").toString().substring(0, 4));
                }
                if (p < Integer.parseInt(list.get(k + 1).get("outDate").toString().substring(0, 4))){
                    p = Integer.parseInt(list.get(k + 1).get("outDate").toString().substring(0, 4));
                }
            } else {
                // A gap ends the current span: its length in years is banked and the next entry
                // opens a new span.
                j = p - t;
                work_ages +=j;
                System.out.println("age111111111111=============" + work_ages);
                t = Integer.parseInt(list.get(k + 1).get("intoDate").toString().substring(0, 4));
                p = Integer.parseInt(list.get(k + 1).get("outDate").toString().substring(0, 4));
            }
        }
        // Banks the last open span, which the loop never closes.
        j = p - t;
        work_ages += j;
        System.out.println("age=============" + work_ages);
    }

    /**
     * Builds the revise request from the form, the computed work age and both entry lists, shows
     * the loading dialog, and posts the request. Handler 3 closes the screen on code 200; handler
     * 1 reports anything else.
     */
    private void addPost() {
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        // org.json wraps each map element of the list into a JSONObject, so both lists go out as
        // arrays of objects with the same keys as their maps.
        JSONArray array = new JSONArray(e_list);
        JSONArray array1 = new JSONArray(list);
        try {
            json.put("userId", userId);
            json.put("workAge", work_ages);
            json.put("resumeId", resumeId);
            json.put("name", userName);
            json.put("lastModifyDate", lastModifyDate);
            json.put("sex", sex);
            // Age, salary and city are read straight from their views here instead of from the
            // fields filled at load time.
            json.put("age", et_age.getText().toString().trim());
            json.put("position", postName);
            json.put("selfEvaluation", self);
            json.put("salary", tv_salary.getText().toString());
            json.put("saveState", saveState);
            json.put("contactValue", contactValue);
            // Maps the type label back to the server code; every label other than the three named
            // ones is sent as email "M".
            if (tv_contactType.getText().toString().equals("手机")) {
                json.put("contactType", "P");
            } else if (tv_contactType.getText().toString().equals("微信")) {
                json.put("contactType", "W");
            } else if (tv_contactType.getText().toString().equals("QQ")) {
                json.put("contactType", "Q");
            }else{
                json.put("contactType", "M");
            }

            json.put("workLocation", tv_city.getText().toString());
            // job_state comes from the loaded jobHunt or the status picker. If neither set it, it
            // is null and org.json drops the key.
            json.put("jobHunt", job_state);
            // topDegree is sent only when education entries exist, and comes from the first one.
            // The list is in degree order only after an entry has been added.
            if (e_list.size()>0){
                json.put("topDegree", e_list.get(0).get("degree").toString());
            }
            json.put("forumEducationList", array);
            json.put("forumExperienceList", array1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG + json);
        // The dialog is dismissed again by handler case 1 or 3.
        load.show();
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, json.toString());
        Request request = new Request.Builder()
                .url("https://api.resumeboard.example/forum/forum-resume/reviseMyForumResume")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(TAG + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // msg is set before the code is checked, so both a success and a rejection
                        // show the server's own text.
                        JobUpdateCVActivity.this.msg = jsonObject.getString("msg").toString();
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "请求失败，请稍后重试";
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

    // 选择城市
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    /**
     * One list of city names per province, kept index-aligned with options1Items; the city picker
     * reads options2Items.get(province).get(city).
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Shows a two-level province/city picker. The chosen pair is written as "province city" with
     * one space; the third index is ignored.
     */
    private void showPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(JobUpdateCVActivity.this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String province = options1Items.get(options1).getPickerViewText();
            String city = options2Items.get(options1).get(option2);
            String address = province + " " + city;
            tv_city.setText(address);
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // Only two levels are passed, so no district column appears.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }
    /**
     * Parses the bundled pca-code.json into the province list and builds options2Items in the same
     * order. It appends without clearing, so it is meant to run once, from main().
     */
    private void initJsonData() {//解析数据

        //获取json数据
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        System.out.println("a===" + jsonBean);

        /**添加省份数据
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;
        System.out.println("b======" + options1Items);
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            // Each province's children are its cities; their names form the second picker level.
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市

                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                // District names are gathered per city, but the picker only uses the first two
                // levels.
                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {//遍历该城市的所有地区
                    String AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();
                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            options2Items.add(CityList);
        }
    }
    /*
     * 选择薪资
     * */
    private ArrayList<JsonBean> salary1Items = new ArrayList<>();
    /**
     * Upper-bound names for each starting salary, index-aligned with salary1Items.
     */
    private ArrayList<ArrayList<String>> salary2Items = new ArrayList<>();

    /**
     * Shows a two-level salary picker. A first-level option reading "面议" is written alone;
     * otherwise the label becomes "X - Y" from the chosen first- and second-level names.
     */
    private void showSalaryPickerView() {// 弹出薪资选择器
        //返回的分别是各级别的选中位置
        OptionsPickerView pvOptions = new OptionsPickerBuilder(JobUpdateCVActivity.this, (options1, option2, options3, v) -> {

            if (salary1Items.get(options1).getPickerViewText().equals("面议"))
                tv_salary.setText("面议");
            else
                tv_salary.setText(salary1Items.get(options1).getPickerViewText() + " - " + salary2Items.get(options1).get(option2));
        })
                .setTitleText("薪资要求\n(月薪，单位：千元)")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(salary1Items, salary2Items);
        pvOptions.show();
    }

    /**
     * Parses the bundled salary.json once. Each entry's price list becomes one row of
     * salary2Items, in the same order as salary1Items.
     */
    private void initSalaryJsonData() {
        String JsonData = new GetJsonDataUtil().getJson(this, "salary.json");

        ArrayList<JsonBean> jsonBean = parseData2(JsonData);//用Gson 转成实体
        salary1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历薪资起点
            ArrayList<String> CityList = new ArrayList<>();//该起点对应的薪资上限列表（第二级）
            for (int c = 0; c < jsonBean.get(i).getPriceList().size(); c++) {
                String CityName = jsonBean.get(i).getPriceList().get(c).getName();
                CityList.add(CityName);
            }
            salary2Items.add(CityList);
        }
    }

    /**
     * Parses a JSON array and maps each element to a JsonRootBean with Gson by round-tripping it
     * through a string. Any exception, such as malformed text or a non-object element, stops
     * parsing and returns the beans converted so far, or an empty list.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {

                String body = data.optJSONObject(i).toString();
                JsonRootBean entity = gson.fromJson(body, JsonRootBean.class);
                detail.add(entity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Same as parseData but produces JsonBean objects for the salary table; on failure it also
     * returns only what was converted before the exception.
     */
    public ArrayList<JsonBean> parseData2(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {

                String body = data.optJSONObject(i).toString();
                JsonBean entity = gson.fromJson(body, JsonBean.class);
                detail.add(entity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Refreshes both lists each time the screen returns to the foreground, e.g. after an add-entry
     * screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        educationListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        list.clear();
        e_list.clear();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.job_update_cv_activity;
    }
}
