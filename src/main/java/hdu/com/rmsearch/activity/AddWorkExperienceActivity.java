/*
 * Collects one work-experience entry and returns it to the screen that started this one. The entry
 * holds company, position, start and end month, salary range, city, responsibilities and
 * achievements. main binds the views and click listeners and caps the two description fields. It
 * also loads the city and salary tables from JSON assets into parallel lists that feed cascading
 * option pickers. One shared month picker serves both date fields, with timeType telling its
 * callback which field to fill. On confirm, onClick checks the required fields in a fixed order,
 * packs them into a map, sets it as the result extra and finishes.
 */
package hdu.com.rmsearch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AddWorkExperienceActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = "-------------AddWorkExperienceActivity---------------";

    //职位、公司名称
    private EditText et_post_name,et_company_Name;
    //薪资要求
    private TextView tv_salary;
    private String postName;
    private String salary;

    private TextView et_time,et_time2;//入职时间,离职时间
    private EditText et_responsibility,et_performance;//任职描述
    private String post_content;
    private Button btnAdd;//发布

    private LoadingDialogUtil load;
    private String token;
    private String userId;
    private String msg;

    private TextView tv_city;//城市 多级联动
    /**
     * Province entries parsed from pca-code.json; index i here and index i of options2Items
     * describe the same province, and options2Items holds that province's city names.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Single month picker shared by both date fields; it is built once in initTimePicker and only
     * retitled before each show.
     */
    private TimePickerView pvTime;

    //薪资
    private ArrayList<JsonBean> salary1Items = new ArrayList<>();
    /**
     * Parallel to salary1Items: entry i holds the upper-bound names offered once lower bound i is
     * chosen.
     */
    private ArrayList<ArrayList<String>> salary2Items = new ArrayList<>();

    /**
     * Set by onClick to "time" or "time2" before the picker opens, so the picker callback knows
     * which field to write; with any other value the callback fills neither field.
     */
    private String timeType = "";
    /**
     * Empty when the picker is built, so its initial title is blank; onClick sets it and pushes it
     * to the picker before every show.
     */
    private String tip = "";

    //输入的字数
    private TextView hasNum,hasNum2;
    /**
     * num and num2 are added to the field lengths in the counters; nothing shown changes them from
     * 0, so each counter shows the plain character count, e.g. 42 characters gives "42/500".
     */
    private int num = 0;
    private int num2 = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.add_work_experience_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("添加工作经历");

        load = new LoadingDialogUtil(this);

        token = MySharedPreferences.SpUtil.getInstance(this).getData("token","").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId","").toString();

        // Views are looked up before the listeners below are attached; findViewById returns null
        // for an id absent from the layout, and the setOnClickListener calls would then throw.
        btnAdd = findViewById(R.id.confirm);
        et_post_name = findViewById(R.id.et_post_name);
        tv_salary = findViewById(R.id.tv_salary);
        et_company_Name = findViewById(R.id.et_company_Name);

        et_time = findViewById(R.id.et_time);
        et_time2 = findViewById(R.id.et_time2);
        et_responsibility = findViewById(R.id.et_responsibility);
        et_performance = findViewById(R.id.et_performance);
        tv_city = findViewById(R.id.tv_city);
        hasNum = findViewById(R.id.hasNum);
        hasNum2 = findViewById(R.id.hasNum2);

        // All five clickable views share this activity's onClick, which branches on the view id.
        btnAdd.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        et_time.setOnClickListener(this);
        et_time2.setOnClickListener(this);
        tv_salary.setOnClickListener(this);

        // Refreshes the counter under the responsibilities field after every edit and keeps the
        // field within 500 characters.
        et_responsibility.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int wordNum = editable.length() + num;
                hasNum.setText(wordNum+"/500");
                selectionStart = et_responsibility.getSelectionStart();
                selectionEnd = et_responsibility.getSelectionEnd();
                // Above 500 characters, the characters over the limit are deleted just before the
                // cursor (or from the end when the cursor is too near the start), then the text and
                // cursor are written back. setText fires this watcher again, so the check repeats
                // on the new text.
                if (temp.length() > 500) {
                    // Example: 505 characters with the cursor at 300 gives excess 5 and end 300,
                    // so characters 295 to 300 are removed and the cursor lands at 295; with the
                    // cursor at 3, end becomes 505, the last 5 characters go and the cursor lands
                    // at 500.
                    int excess = editable.length() - 500;
                    int end = selectionEnd >= excess ? selectionEnd : editable.length();
                    editable.delete(end - excess, end);
                    int tempSelection = end - excess;
                    et_responsibility.setText(editable);
                    et_responsibility.setSelection(tempSelection);
                }
            }
        });
        // Same counter and 500-character cap as the responsibilities field, applied to the
        // achievements field and its counter hasNum2.
        et_performance.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int wordNum = editable.length() + num2;
                hasNum2.setText(wordNum+"/500");
                selectionStart = et_performance.getSelectionStart();
                selectionEnd = et_performance.getSelectionEnd();
                if (temp.length() > 500) {
                    int excess = editable.length() - 500;
                    int end = selectionEnd >= excess ? selectionEnd : editable.length();
                    editable.delete(end - excess, end);
                    int tempSelection = end - excess;
                    et_performance.setText(editable);
                    et_performance.setSelection(tempSelection);
                }
            }
        });

        //初始化城市JSON数据的二维数组
        initJsonData();
        //初始化时间选择器
        initTimePicker();

        //初始化薪资JSON数据的二维数组
        initSalaryJsonData();
    }


    /**
     * The four branches other than confirm hide the soft keyboard first so the picker is not
     * covered, then open the matching picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //移动端发布新增工作经历
            case R.id.confirm:
                //新增工作经历
                postName = et_post_name.getText().toString().trim();
                salary = tv_salary.getText().toString().trim();
                post_content = et_responsibility.getText().toString();

                // company_Name, time and time2 are fields declared further down and are
                // overwritten on every confirm press.
                company_Name = et_company_Name.getText().toString();
                time = et_time.getText().toString();
                time2 = et_time2.getText().toString();

                // Checks run in the order company, position, start month, end month, salary, city;
                // the first empty one shows a toast and breaks out, so no result is set.
                // Responsibilities and achievements may stay empty.
                if (TextUtils.isEmpty(company_Name)) {
                    ToastUtils.showShortToastCenter(this,"请输入公司名称！");
                    break;
                }else if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(this,"请输入职位名称！");
                    break;
                }else if (TextUtils.isEmpty(time)) {
                    ToastUtils.showShortToastCenter(this,"请选择入职时间！");
                    break;
                }else if (TextUtils.isEmpty(time2)) {
                    ToastUtils.showShortToastCenter(this,"请选择离职时间！");
                    break;
                }else if (TextUtils.isEmpty(salary)) {
                    ToastUtils.showShortToastCenter(this,"请选择岗位薪资！");
                    break;
                }else  if (tv_city.getText().toString().equals("选择城市")) {
                    ToastUtils.showShortToastCenter(this,"请选择所在城市！");
                    break;
                }
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // Salary, performance and responsibility are trimmed here, while the company name
                // and both dates go in exactly as the fields show them.
                Map<String, Object> map = new HashMap<>();
                map.put("corporateName",company_Name);
                map.put("intoDate",time);
                map.put("outDate",time2);
                map.put("position",postName);
                map.put("workLocation",tv_city.getText().toString());
                map.put("salary",tv_salary.getText().toString().trim());
                map.put("performance",et_performance.getText().toString().trim());
                map.put("responsibility",et_responsibility.getText().toString().trim());

                Intent intent = new Intent();
                intent.setClass(this,AddCVActivity.class);
                // HashMap is Serializable, so the cast lets the whole map travel as a single extra
                // named "map".
                intent.putExtra("map", (Serializable) map);
                // Result code 1 and this intent go to the screen that started this one for a
                // result; finish closes the form right after.
                setResult(1, intent);
                finish();
                break;

            case R.id.et_time://入职时间
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // timeType must be set before show, because the picker callback reads it only when
                // the user confirms a date.
                timeType = "time";
                tip = "入职时间";
                pvTime.setTitleText(tip);
                pvTime.show(v);
                break;
            case R.id.et_time2://离职时间
                SoftKeyboardUtil.hideSoftKeyboard(this);
                timeType = "time2";
                tip = "离职时间";
                pvTime.setTitleText(tip);
                pvTime.show(v);
                break;
            case R.id.tv_city:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showPickerView();
                break;
            case R.id.tv_salary:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showSalaryPickerView();
                break;
        }
    }

    /**
     * Builds a centered dialog from add_dialog with a rounded white background;
     * setCancelable(false) stops back presses and outside taps from closing it, so only its two
     * buttons dismiss it.
     */
    public void publish() {
        View view_dialog = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        TextView tv_dialog_Tip = (TextView) view_dialog.findViewById(R.id.message);
        tv_dialog_Tip.setText("确定发新增工作经历？");
        AlertDialog publishDialog = new AlertDialog.Builder(this)
                .setView(view_dialog)
                .setCancelable(false)
                .create();
        //dialog 的确定按钮
        View confirm = view_dialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(v ->{
            publishDialog.dismiss();
        });

        //dialog 的取消按钮
        View cancel = view_dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v ->{
            publishDialog.dismiss(); //关闭dialog
        });
        publishDialog.getWindow().
                setBackgroundDrawableResource(R.drawable.white_item_20dp);
        publishDialog.show();
        //设置在屏幕中心
        publishDialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Both hold "yyyy-MM" strings copied from the date fields when confirm is pressed.
     */
    private String time;//工作开始时间
    private String time2;//工作结束时间

    /**
     * Shows only the year and month columns, five rows visible; the confirm callback formats the
     * chosen date and writes it into the field named by timeType.
     */
    private void initTimePicker() {//Dialog 模式下，在底部弹出
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            if (timeType.equals("time")) {
                et_time.setText(getTime(date));
            } else if (timeType.equals("time2")) {
                et_time2.setText(getTime(date));
            }
        })
                .setTimeSelectChangeListener(date -> {
                })
                .setType(new boolean[]{true, true, false, false, false, false})// 只显示年、月
                .isDialog(true)
                .setTitleText(tip)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .build();

        // When the picker has a dialog, its container is stretched to full width at the bottom and
        // the window is bottom-anchored with a custom animation and a 0.3 dim, so the picker rises
        // from the screen edge.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            // -----显示在底部-----
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.popwindow_anim_style);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }
    /**
     * A new formatter with pattern yyyy-MM in the default locale is made on each call; e.g. a date
     * in March 2021 yields "2021-03", the value later stored as intoDate or outDate.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }
    /**
     * 显示城市选择器
     */
    private void showPickerView() {// 弹出城市选择器
        // A new two-level picker is built on each tap. options1 picks the province and option2 the
        // city inside options2Items for that province, while the third index is ignored. The field
        // then shows province and city joined by one space.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String tx = options1Items.get(options1).getPickerViewText() + " "
                    + options2Items.get(options1).get(option2);
            tv_city.setText(tx);
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }

    /**
     * Fills the province list and, in the same order, one list of city names per province.
     * options1Items is replaced but options2Items is appended to, so a second call would leave the
     * city lists doubled and out of step.
     */
    private void initJsonData() {//解析数据 并设置给二维数组
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        /*从json工具类GetJsonDataUtil中获取json字符串*/
        String JsonData = getJsonDataUtil.getJson(this,"pca-code.json");//获取assets目录下的json文件数据

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /*添加一级数据*/
        options1Items = jsonBean;
        System.out.println("a==="+jsonBean);
        System.out.println("b======"+options1Items);

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份(一级联动)
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市
            }
            /*添加二级数据*/
            options2Items.add(CityList);
        }
    }

    //加载指定路径的JSON文件，返回一个JS对象，然后用Gson的fromJson方法，就可以将JS对象转成JAVA对象
    public ArrayList<JsonRootBean> parseData(String result) {//Gson 解析
        // Each array element is turned back into a string and mapped to JsonRootBean by Gson. Any
        // failure is caught and printed, and the entries parsed before it are returned. Failures
        // include invalid JSON, or a non-object element, where optJSONObject gives null and
        // toString throws. An empty or unreadable file therefore yields an empty list and an empty
        // picker.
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

    ////////////////////////////////////////薪资////////////////////////////////////////////////
    private void showSalaryPickerView() {// 弹出薪资选择器
        // A lower bound named "面议" is shown alone with no upper bound; any other choice joins
        // lower and upper names as "lower - upper", e.g. "5" and "8" give "5 - 8".
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            if(salary1Items.get(options1).getPickerViewText().equals("面议")){
                tv_salary.setText("面议");
            }else {
                String tx = salary1Items.get(options1).getPickerViewText()
                        + " - "  + salary2Items.get(options1).get(option2);
                tv_salary.setText(tx);
            }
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
     * Same two-level build as initJsonData, read from salary.json: entry i of salary2Items
     * collects the names in priceList of lower bound i, and the same single-call rule applies.
     */
    private void initSalaryJsonData() {//解析数据 并设置给二维数组
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        /*从json工具类GetJsonDataUtil中获取json字符串*/
        String JsonData = getJsonDataUtil.getJson(this,"salary.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData2(JsonData);//用Gson 转成实体

        /*添加一级数据*/
        salary1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历薪资下限(一级联动)
            ArrayList<String> CityList = new ArrayList<>();//对应的薪资上限列表（第二级）
            for (int c = 0; c < jsonBean.get(i).getPriceList().size(); c++) {//遍历所有薪资上限
                String CityName = jsonBean.get(i).getPriceList().get(c).getName();
                CityList.add(CityName);//添加薪资上限
            }
            /*添加二级数据*/
            salary2Items.add(CityList);
        }
    }

    public ArrayList<JsonBean> parseData2(String result) {//Gson 解析
        // Same parsing and error handling as parseData, producing JsonBean entries; a failure
        // returns only the entries read so far.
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

    /**
     * Filled from the company field when confirm is pressed and sent as corporateName.
     */
    private String company_Name;

    /**
     * On a message with what equal to 1 it closes the loading dialog and toasts the text in msg;
     * every other code is ignored. The no-argument constructor ties it to the looper of the thread
     * that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                load.dismiss();
                ToastUtils.showShortToastCenter(AddWorkExperienceActivity.this, msg);
            }
        }
    };
}
