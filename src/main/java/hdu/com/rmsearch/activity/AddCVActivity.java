/*
 * Lets the user fill in a new resume and posts it to the server as JSON. main() binds the views
 * and loads the region and salary picker data from assets. It also sets up the contact-type popup,
 * and pickers and radio groups store each choice in a field or a label. Work and education entries
 * come back from two child screens in onActivityResult, are sorted into the static lists list and
 * e_list, and are shown through two adapters. On confirm, onClick checks the form, publish() asks
 * to confirm, count() turns the work entries into work_ages, and addPost() sends the request,
 * whose result reaches the main thread through handler.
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
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.MaxValueInputFilter;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.ContactsTypeWindow;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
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

public class AddCVActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix for the System.out lines that print the request JSON and the raw response.
     */
    private String TAG = "-------------AddCVActivity---------------";

    /**
     * Read once in main() from MySharedPreferences under "userId", with "" as the default, and
     * sent as the "userId" field.
     */
    private String userId;

    /**
     * Read from MySharedPreferences under "token", with "" as the default, and sent in the "token"
     * header as "Bearer" followed directly by this value.
     */
    private String token;

    private RecyclerView recyclerView;

    private RecyclerView recyclerView2;

    /**
     * Work entries, kept in a static list shared with WorkListAdapter. count() and the date
     * comparator read each map's "intoDate" and "outDate" strings, whose first four characters
     * must be a year. onDestroy empties the list.
     */
    public static List<Map<String, Object>> list = new ArrayList<>();

    /**
     * Education entries, kept in a static list shared with EducationListAdapter. Each map's
     * "degree" must parse as an int, because numberComparator sorts on it and addPost() sends the
     * first entry's degree as topDegree.
     */
    public static List<Map<String, Object>> e_list = new ArrayList<>();

    private WorkListAdapter adapter;

    private EducationListAdapter educationListAdapter;

    private Button btnAdd;

    private TextView tv_job_state;

    private TextView tv_contactType;

    private EditText et_post_name;

    private TextView addWork;

    private TextView addEducation;

    private EditText et_age;

    private EditText et_userName;

    private EditText et_phone;

    private EditText et_self;

    private TextView tv_salary;

    private TextView hasNum;

    private ContactsTypeWindow popWindow;

    private RadioGroup radioGroup;

    private RadioGroup radioGroup2;

    private RadioButton man;

    private RadioButton woMan;

    private RadioButton Y;

    private RadioButton N;

    //所在地区
    private TextView tv_city;
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();

    //期望薪资
    private ArrayList<JsonBean> salary1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> salary2Items = new ArrayList<>();

    private String userName;

    /**
     * Starts at "男", matching a form where the man button is pre-checked. The radio listener only
     * changes it when a button is checked.
     */
    private String sex = "男";

    private String age;

    private String postName;

    private String self;

    private String salary;

    private String phone;

    /**
     * Radio y stores "N" and radio n stores "S". "N" is also the default, so an untouched group
     * sends "N".
     */
    private String saveState="N";//简历公开状态

    /**
     * Set only by count(), which resets it first. If there are no work entries, count() is skipped
     * and the value sent stays whatever it last was, 0 on a fresh screen.
     */
    private int work_ages = 0;//工作年限

    private LoadingDialogUtil load;

    /**
     * Holds "1", "2" or "3", set together with tv_job_state's text by the picker in showDegree().
     * Validation checks the label, which is set at the same moment.
     */
    private String job_state;


    /**
     * Added to the self-evaluation length when the "n/100" counter is drawn. Nothing in this class
     * changes it from 0.
     */
    private int num = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.add_cv_activity;
    }

    /**
     * Written on the OkHttp callback thread just before a code is posted to handler. The handler
     * then shows it on the main thread.
     */
    private String msg;

    /**
     * Runs on the main thread. The OkHttp callback runs on a worker thread, so it only sets msg
     * and posts a code here. 1 means the request failed or the server answered with a non-200
     * code: show msg. 2
     * means success: show msg, broadcast "ref", and close the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddCVActivity.this, AddCVActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(AddCVActivity.this, AddCVActivity.this.msg);
                    Intent intent1 = new Intent("ref");
                    sendBroadcast(intent1);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void main() {
        super.main();
        // Setting the status bar first keeps the title bar layout consistent before the views are
        // bound.
        SetTitleBarUtils.setTransparentStatusBar(this);//设置状态栏
        setTitle("新增简历");
        load = new LoadingDialogUtil(this);
        // getData returns an Object, so toString() is needed. A missing key yields the "" default.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        btnAdd = findViewById(R.id.confirm);
        et_self = findViewById(R.id.et_self);
        et_userName = findViewById(R.id.et_userName);
        et_post_name = findViewById(R.id.et_post_name);
        tv_city = findViewById(R.id.tv_city);
        addWork = findViewById(R.id.add_work);
        et_age = findViewById(R.id.et_age);
        addEducation = findViewById(R.id.add_school);
        recyclerView = findViewById(R.id.list);
        recyclerView2 = findViewById(R.id.list_school);
        et_phone = findViewById(R.id.et_contactValue);
        tv_job_state = findViewById(R.id.job_state);
        tv_contactType = findViewById(R.id.tv_contactType);
        hasNum = findViewById(R.id.hasNum);
        radioGroup = findViewById(R.id.radioGroup);
        man = findViewById(R.id.man);
        woMan = findViewById(R.id.woman);
        radioGroup2 = findViewById(R.id.radioGroup2);
        tv_salary = findViewById(R.id.tv_salary);
        Y = findViewById(R.id.y);
        N = findViewById(R.id.n);

        btnAdd.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        addWork.setOnClickListener(this);
        addEducation.setOnClickListener(this);
        tv_job_state.setOnClickListener(this);
        tv_salary.setOnClickListener(this);

        // Age input goes through MaxValueInputFilter with a bound of 60.
        et_age.setFilters(new InputFilter[]{new MaxValueInputFilter(60)});

        // Only the two known ids change sex. Any other id leaves the previous value.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.man) {
                sex = "男";
            } else if (checkedId == R.id.woman) {
                sex = "女";
            }
        });

        radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.y) {
                saveState="N";
            } else if (checkedId == R.id.n) {
                saveState="S";
            }
        });

        // Keeps a live "length/100" counter under the self-evaluation box and trims the text once
        // it runs over 100.
        et_self.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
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
                // Example: with num at 0 and 42 characters typed, the counter reads "42/100".
                int sum = num + s.length();
                hasNum.setText(sum + "/" + 100);
                selectionStart = et_self.getSelectionStart();
                selectionEnd = et_self.getSelectionEnd();
                // temp is the sequence captured in beforeTextChanged. When it is over 100, the
                // character before the cursor is deleted, the text is reset, and the cursor is put
                // back at the old start position.
                if (temp.length() > 100) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_self.setText(s);
                    et_self.setSelection(tempSelection);
                }
            }
        });

        // Fills options1Items/options2Items and salary1Items/salary2Items before any picker can be
        // opened from a click.
        initJsonData();
        initSalaryJsonData();



        // Both adapters get the static lists themselves, so later add, sort and clear calls only
        // need a notifyDataSetChanged to show.
        adapter = new WorkListAdapter(this, list, "AddCVActivity");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView.setAdapter(adapter);

        educationListAdapter = new EducationListAdapter(this, e_list, "AddCVActivity");
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.addItemDecoration(new SpacesItemDecoration(30));
        recyclerView2.setAdapter(educationListAdapter);

        // Picking a contact type sets the label and then switches the input rules for et_phone. 手机
        // allows phone input up to 16 characters, 微信 visible text up to 30, QQ digits up to 16,
        // and any other type email text up to 30.
        popWindow = new ContactsTypeWindow(this, text -> {
            popWindow.dismiss();
            System.out.println("text1=====" + text);
            tv_contactType.setText(text);
            Drawable drawable;
            if (text.equals("手机")) {
                drawable = getResources().getDrawable(R.mipmap.phone_icon);
                et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
                et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else if (text.equals("微信")) {
                drawable = getResources().getDrawable(R.mipmap.wechat2_icon);
                et_phone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            } else if (text.equals("QQ")) {
                drawable = getResources().getDrawable(R.mipmap.qq_icon);
                et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else {
                drawable = getResources().getDrawable(R.mipmap.mail_icon);
                et_phone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_contactType.setCompoundDrawables(drawable, null, null, null);
        });
        popWindow.setOnDismissListener(new popDismissListener());
        // Tapping the label toggles the popup. While it is open, the window is dimmed to 0.7
        // alpha, and popDismissListener restores full opacity when it closes.
        tv_contactType.setOnClickListener(v -> {
            if (!popWindow.isShowing()) {
                popWindow.showPopupWindow(tv_contactType);
                backgroundAlpha(0.7f);
            } else {
                backgroundAlpha(1.0f);
                popWindow.dismiss();
            }

        });

        initJsonData();
        initSalaryJsonData();

    }

    /**
     * Changes the alpha of the whole activity window. It is used to dim the screen behind the
     * contact-type popup and to undo that.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) 
	{
            // Checks run in a fixed order and only the first failure is toasted. The order is
            // name, age, position, job state, salary, contact value, city, then self-evaluation.
            // The city counts as unset while its label still shows the placeholder "选择城市".
            case R.id.confirm:
                userName = et_userName.getText().toString().trim();
                postName = et_post_name.getText().toString().trim();
                salary = tv_salary.getText().toString().trim();
                self = et_self.getText().toString();
                phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showShortToastCenter(this, "请输入姓名！");
                } else if (TextUtils.isEmpty(et_age.getText().toString())) {
                    ToastUtils.showShortToastCenter(this, "请输入年龄！");
                } else if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(this, "请输入职位名称！");
                } else if (TextUtils.isEmpty(tv_job_state.getText().toString())) {
                    ToastUtils.showShortToastCenter(this, "请选择求职状态！");
                } else if (TextUtils.isEmpty(salary)) {
                    ToastUtils.showShortToastCenter(this, "请选择期望薪资！");
                } else if (TextUtils.isEmpty(phone)) {
                    // The empty-contact message follows the selected contact type, falling back to
                    // the email prompt.
                    if (tv_contactType.getText().toString().equals("手机")) {
                        ToastUtils.showShortToastCenter(this, "请输入手机号");
                    } else if (tv_contactType.getText().toString().equals("微信")) {
                        ToastUtils.showShortToastCenter(this, "请输入微信号");
                    } else if (tv_contactType.getText().toString().equals("QQ")) {
                        ToastUtils.showShortToastCenter(this, "请输入QQ号");
                    } else {
                        ToastUtils.showShortToastCenter(this, "请输入邮箱地址");
                    }
                } else if (tv_city.getText().toString().equals("选择城市")) {
                    ToastUtils.showShortToastCenter(this, "请选择城市！");
                } else if (TextUtils.isEmpty(self)) {
                    ToastUtils.showShortToastCenter(this, "请输入自我评价！");
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    publish();
                }
                break;
            case R.id.tv_city:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showPickerView();
                break;
            case R.id.add_work:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // A size above 4 means five entries already exist, so five is the cap. Request
                // code 1 is what onActivityResult treats as a work entry.
                if (list.size() > 4) {
                    ToastUtils.showShortToastCenter(this, "只能添加5份工作经历哦！");
                } else {
                    Intent intent = new Intent(this, AddWorkExperienceActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.add_school:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Same cap of five for education. Request code 2 routes the result to e_list.
                if (e_list.size() > 4) {
                    ToastUtils.showShortToastCenter(this, "只能添加5份教育背景哦！");
                } else {
                    Intent intent = new Intent(this, AddEducationActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.job_state:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showDegree();
                break;
            case R.id.tv_salary:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showSalaryPickerView();
                break;
	    default:
		break;
        }
    }


    /**
     * Shows a confirm dialog that cannot be cancelled by back or outside taps, so only its two
     * buttons close it. Confirm computes the work years and sends the resume.
     */
    public void publish() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText("确定新增简历？");
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            // count() reads list.get(0), so it only runs when at least one work entry exists.
            if (list.size() > 0) {
                count();
            }
            addPost();
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Opens a three-option job-status picker with the middle option pre-selected. The pick updates
     * both the label and the job_state code.
     */
    private void showDegree() {
        System.out.println("1111111111111111111111111111111111111");
        OptionPicker picker = new OptionPicker(this, new String[]{
                "离职-找工作",
                "在职-观望中",
                "在职-不跳槽"
        });
        picker.setOffset(2);
        picker.setSelectedIndex(1);
        picker.setTextSize(14);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                showToast(option);
            }
            private void showToast(String s) {
                tv_job_state.setText(s);
                // Labels map to codes in list order: first option "1", second "2", anything else
                // "3".
                if(s.equals("离职-找工作")){
                    job_state="1";
                }else if(s.equals("在职-观望中")){
                    job_state="2";
                }else{
                    job_state="3";
                }
            }
        });
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sorts work entries newest first. "2019-03" becomes 201903, and comparing o1=201507 with
        // o2=201903 returns 201903 - 201507 > 0, so the 2015 entry goes after the 2019 one.
        Comparator<Map<String, Object>> companyComparator = (o1, o2) -> {
            int w = Integer.parseInt(o1.get("intoDate").toString().replace("-", ""));
            int s = Integer.parseInt(o2.get("intoDate").toString().replace("-", ""));
            return Integer.parseInt(String.valueOf(Integer.parseInt(String.valueOf(s)) - Integer.parseInt(String.valueOf(w))));
        };
        // Sorts education entries by degree from highest to lowest, so e_list.get(0) carries the
        // largest degree number.
        Comparator<Map<String, Object>> numberComparator = (o1, o2) -> {
            int w = Integer.parseInt(o1.get("degree").toString());
            int s = Integer.parseInt(o2.get("degree").toString());
            return Integer.parseInt(String.valueOf(Integer.parseInt(String.valueOf(s)) - Integer.parseInt(String.valueOf(w))));
        };
        if(requestCode==1){
            System.out.println("bb====="+data);
            // A null Intent, as when the child screen returns without data, leaves the lists
            // unchanged. resultCode is not checked.
            if(data == null){
                return;
            }
            Map<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("map");
            list.add(map);
            // Re-sorting after every add keeps the newest-first order that count() walks through.
            list.sort(companyComparator);
            adapter.notifyDataSetChanged();
            System.out.println("work====="+map);
            System.out.println("list====="+list);
        }else if(requestCode==2){
            System.out.println("bb====="+data);
            if(data == null){
                return;
            }
            Map<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("map");
            e_list.add(map);
            e_list.sort(numberComparator);
            educationListAdapter.notifyDataSetChanged();
            System.out.println("education====="+map);
            System.out.println("e_list====="+e_list);
        }
    }

    /**
     * Walks the entries in list order and merges each one into a running span [t, ccc] of start
     * and end years. When an entry does not touch the span, the span's length is added to
     * work_ages and a new span starts at that entry. Only the first four characters of each date
     * are read, so months are ignored.
     */
    private void count() {
        int num = list.size();
        int end = 0;
        int start = 0;
        int t;
        int ccc;
        // Reset before summing so that confirming twice does not add the years again.
        work_ages=0;
        // The first entry opens the first span. In newest-first order this is the entry with the
        // latest start date.
        t = Integer.parseInt(list.get(0).get("intoDate").toString().substring(0,4));
        System.out.println("t====="+t);
        ccc = Integer.parseInt(list.get(0).get("outDate").toString().substring(0,4));
        // Example: entries 2018–2021, 2016–2019 and 2010–2013. The second entry's end year 2019
        // falls inside [2018, 2021], so the span widens to [2016, 2021]. The third entry does not
        // touch it, so 5 is added and the span becomes [2010, 2013]. The final step adds 3, giving
        // work_ages = 8.
        for (int i = 0; i < num-1; i++) {
            // The next job overlaps the current span if its start year or its end year falls
            // within [t, ccc], or if it encloses the span. Overlapping jobs widen the span instead
            // of adding years.
            if(Integer.parseInt(list.get(i+1).get("intoDate").toString().substring(0,4))>=t&&Integer.parseInt(list.get(i+1).get("intoDate").toString().substring(0,4))<=ccc||
                    Integer.parseInt(list.get(i+1).get("outDate").toString().substring(0,4))>=t&&Integer.parseInt(list.get(i+1).get("outDate").toString().substring(0,4))<=ccc||
                    Integer.parseInt(list.get(i+1).get("intoDate").toString().substring(0,4))<=t&&Integer.parseInt(list.get(i+1).get("outDate").toString().substring(0,4))>=ccc){
                // The two ifs below only ever widen the span: t moves earlier and ccc moves later.
                if(t>Integer.parseInt(list.get(i+1).get("intoDate").toString().substring(0,4))){
                    t=Integer.parseInt(list.get(i+1).get("intoDate").toString().substring(0,4));
                }
                if(ccc<(Integer.parseInt(list.get(i+1).get("outDate").toString().substring(0,4)))){
                    ccc=Integer.parseInt(list.get(i+1).get("outDate").toString().substring(0,4));
                }
            }else{
                // The entry is disjoint from the span, so the span is closed and its year count
                // added before a new span starts from that entry.
                end = ccc;
                start = t;
                work_ages += end - start;
                System.out.println("age111111111111============="+work_ages);
                t = Integer.parseInt(list.get(i+1).get("intoDate").toString().substring(0,4));
                ccc = Integer.parseInt(list.get(i+1).get("outDate").toString().substring(0,4));
            }
        }
        // The last open span is never closed inside the loop, so it is added here.
        end = ccc;
        start = t;
        work_ages += end - start;
        System.out.println("age============="+work_ages);
    }
    /**
     * Builds the request JSON from the fields set in onClick and count(), shows the loading
     * dialog, and sends the request asynchronously. Every outcome ends with a message code posted
     * to handler, which dismisses the dialog.
     */
    private void addPost() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        // JSONArray wraps each map of the lists as a JSON object. education becomes
        // forumEducationList and work becomes forumExperienceList.
        JSONArray jsonArray = new JSONArray(e_list);
        JSONArray jsonArray2 = new JSONArray(list);

        try {
            jsonObject.put("userId",userId);
            jsonObject.put("workAge",work_ages);
            jsonObject.put("name",userName);
            jsonObject.put("age",et_age.getText().toString());
            jsonObject.put("sex",sex);
            jsonObject.put("position",postName);
            jsonObject.put("selfEvaluation",self);
            jsonObject.put("salary",salary);
            jsonObject.put("saveState",saveState);
            // The label is encoded as a one-letter type: 手机 P, 微信 W, QQ Q, anything else M.
            if (tv_contactType.getText().toString().equals("手机")) {
                jsonObject.put("contactType","P");
            } else if (tv_contactType.getText().toString().equals("微信")) {
                jsonObject.put("contactType","W");
            } else if (tv_contactType.getText().toString().equals("QQ")) {
                jsonObject.put("contactType","Q");
            } else {
                jsonObject.put("contactType","M");
            }
            jsonObject.put("contactValue",phone);
            jsonObject.put("workLocation",tv_city.getText().toString());
            jsonObject.put("jobHunt",job_state);
            // topDegree is omitted when there is no education entry. Otherwise it comes from the
            // first entry, the highest degree after sorting.
            if(e_list.size()>0){
                jsonObject.put("topDegree",e_list.get(0).get("degree").toString());
            }
            jsonObject.put("forumEducationList",jsonArray);
            jsonObject.put("forumExperienceList",jsonArray2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(TAG + jsonObject);
        // The dialog is shown before the call is queued. handler dismisses it for codes 1 and 2.
        load.show();
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.resume-app.example/forum/forum-resume/addForumResume")
                .post(body)
                .addHeader("token", "Bearer"+token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the callback thread. msg must be set before any code
                // is posted, because the handler reads it.
                final String json = response.body().string();
                System.out.println(TAG + json);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // A 2xx HTTP status is not enough on its own. Only a body "code" of "200"
                    // posts 2, and any other code posts 1 with the server's msg.
                    if (response.isSuccessful()) {
                        msg=jsonObject.getString("msg").toString();
                        if(jsonObject.getString("code").equals("200")){
                            handler.sendEmptyMessage(2);
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // An HTTP error status or an unparsable body both get the same generic
                        // retry message.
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
     * Two-level picker: the first wheel is provinces from options1Items, the second is that
     * province's cities from options2Items at the same index. The choice is shown as "province
     * city".
     */
    private void showPickerView() {//所在地区弹窗
        OptionsPickerView pvOptions = new OptionsPickerBuilder(AddCVActivity.this, (options1, option2, options3, v) -> {
            String content = options1Items.get(options1).getPickerViewText() + " " + options2Items.get(options1).get(option2);
            tv_city.setText(content);
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }



    /**
     * Reads pca-code.json from assets into province beans and sets them as options1Items. For each
     * province it appends that province's city-name list to options2Items, so both lists stay
     * aligned by index.
     */
    private void initJsonData() {
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");//获取assets目录下的json文件数据

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        System.out.println("a==="+jsonBean);
        //添加省份数据
        options1Items = jsonBean;
        System.out.println("b======"+options1Items);
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getChildren().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                // Area names are gathered per city into province_AreaList, which is not handed to
                // the picker.
                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {
                    String areaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();
                    city_AreaList.add(areaName);//添加该城市所有地区数据
                }
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }
            options2Items.add(cityList);
        }
    }


    /**
     * When the first wheel's entry is "面议", only that text is shown. Otherwise the first entry and
     * the second wheel's entry are shown as "low - high", in thousands of yuan per month as the
     * title says.
     */
    private void showSalaryPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(AddCVActivity.this, (options1, option2, options3, v) -> {

            if(salary1Items.get(options1).getPickerViewText().equals("面议")){
                tv_salary.setText("面议");
            }else{
                tv_salary.setText(salary1Items.get(options1).getPickerViewText()+" - "+salary2Items.get(options1).get(option2));
            }
        })
                .setTitleText("薪资要求\n(月薪，单位：千元)")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(salary1Items, salary2Items);

        pvOptions.show();
    }

    /**
     * Loads salary.json the same way as the region data: each bracket bean goes into salary1Items,
     * and the names in its priceList go into salary2Items at the same index.
     */
    private void initSalaryJsonData() {

        String JsonData = new GetJsonDataUtil().getJson(this, "salary.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData2(JsonData);//用Gson 转成实体

        salary1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历薪资档位
            ArrayList<String> cityList = new ArrayList<>();//该档位的薪资列表（第二级）
            for (int c = 0; c < jsonBean.get(i).getPriceList().size(); c++) {//遍历该档位的所有薪资
                String cityName = jsonBean.get(i).getPriceList().get(c).getName();
                cityList.add(cityName);//添加薪资
            }
            salary2Items.add(cityList);
        }
    }

    /**
     * Parses a JSON array text and maps each element to a JsonRootBean with Gson. Any exception,
     * such as null or malformed text, is printed and stops parsing, and the beans read so far are
     * returned, so the result may be empty but is never null.
     */
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonRootBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonRootBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Same as parseData, but each element becomes a JsonBean for the salary picker.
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

    //监听弹窗关闭
    class popDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }
    }

    /**
     * Refreshes both adapters on return to the foreground, so the views match the current contents
     * of the static lists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        educationListAdapter.notifyDataSetChanged();
    }

    /**
     * The lists are static and outlive this activity, so they are cleared here to make the next
     * resume screen start with no entries.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        list.clear();
        e_list.clear();
    }

}
