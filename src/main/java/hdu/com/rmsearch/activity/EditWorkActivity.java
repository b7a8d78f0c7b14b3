/*
 * Edits or deletes one work-experience entry, a map in the shared AddCVActivity.list picked by the
 * "pos" index passed in the intent. main() wires the views and adds character counters to the two
 * long-text fields. It loads the city and salary option lists from asset JSON files and fills the
 * form from the entry's map. Both date fields share one year-month picker, and timeType records
 * which field gets the chosen date; city and salary use two-level option pickers built from
 * index-aligned lists. Confirm checks the required fields and writes them into the same map;
 * delete removes the map. Neither returns a result through the intent.
 */
package hdu.com.rmsearch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.Children;
import hdu.com.rmsearch.city.Children2;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.city.JsonRootBean;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks itself: every clickable view is routed to onClick by its view id.
 */
public class EditWorkActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "-------------EditWorkActivity---------------";
    private Button btnAdd;
    private EditText et_post_name, et_company_Name, et_responsibility, et_performance;
    private TextView tv_city, tv_salary;
    private String postName, company_Name,time,time2;
    private TextView et_time,et_time2;
    private String token, userId, salary;
    private Button delete_btn;
    private TimePickerView pvTime;
    /**
     * First picker column, one bean per province. initJsonData replaces this empty list with the
     * parsed one.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<JsonRootBean>();
    /**
     * Second picker column: entry i holds the city names of province i, so its order must match
     * options1Items.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private TextView hasNum,hasNum2;
    private String post_content;
    /**
     * Set to "time" or "time2" just before the shared date picker opens. While it is still empty,
     * a picked date is written nowhere.
     */
    private String timeType = "";
    /**
     * Title for the shared date picker. It is empty when the picker is built, so each date click
     * sets it again.
     */
    private String tip = "";
    /**
     * Salary first column; entry i of salary2Items holds the second-column choices for entry i
     * here.
     */
    private ArrayList<JsonBean> salary1Items = new ArrayList<JsonBean>();
    private ArrayList<ArrayList<String>> salary2Items = new ArrayList<ArrayList<String>>();
    /**
     * Index into AddCVActivity.list of the entry being edited. BindData, confirm and delete all
     * read or change the map at this index, so it must be in range.
     */
    private int pos;
    @Override
    protected int getLayoutId() {
        return R.layout.edit_work_activity;
    }
    private int num = 0;
    private int num2 = 0;
    @Override
    protected void main() {
        super.main();
        setTitle("编辑工作经历");
        SetTitleBarUtils.setTransparentStatusBar(this);
        // Token and user id are read from shared preferences, with an empty string when the key is
        // absent.
        token = MySharedPreferences.SpUtil.getInstance(EditWorkActivity.this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(EditWorkActivity.this).getData("userId", "").toString();

        Intent intent = getIntent();
        intent.getExtras();
        // The extra is a decimal string. A missing or non-numeric value makes parseInt throw
        // NumberFormatException and stops setup here.
        pos = Integer.parseInt(intent.getStringExtra("pos"));


        btnAdd = findViewById(R.id.confirm);
        delete_btn = findViewById(R.id.delete_btn);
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
        btnAdd.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        et_time.setOnClickListener(this);
        et_time2.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        tv_salary.setOnClickListener(this);


        // On each change, the counter shows the new length plus num out of 500. The text seen
        // before the change is kept so the next step can test it.
        et_responsibility.addTextChangedListener(new TextWatcher() {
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
                int i = s.length();
                hasNum.setText(num + i + "/500");
                selectionStart = et_responsibility.getSelectionStart();
                selectionEnd = et_responsibility.getSelectionEnd();
                // When the pre-change text is over 500 characters, the range from one before the
                // selection start to the selection end is deleted. The text is then set again and
                // the cursor put back at its old start index.
                if (temp.length() > 500) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // setText runs this watcher again, so the counter is refreshed for the
                    // shortened text.
                    et_responsibility.setText(s);
                    et_responsibility.setSelection(tempSelection);
                }
            }
        });
        // Same counter and cut-off as the responsibility watcher, for the performance field and
        // its counter.
        et_performance.addTextChangedListener(new TextWatcher() {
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
                int i = s.length();
                hasNum2.setText( num2 + i + "/500");
                selectionStart = et_performance.getSelectionStart();
                selectionEnd = et_performance.getSelectionEnd();
                if (temp.length() > 500) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_performance.setText(s);
                    et_performance.setSelection(tempSelection);
                }
            }
        });
        // BindData must run after the views and watchers above are set, because its setText calls
        // fire the watchers, which write to the counters. The salary lists are only read when the
        // salary picker opens.
        initJsonData();
        initTimePicker();
        BindData();


        initSalaryJsonData();

    }

    /**
     * Copies the entry's eight fields into the form. Each key must be present with a non-null
     * value, since toString is called on every value. Each counter is then set from the raw stored
     * text length, so 120 stored characters show as "120/500".
     */
    private void BindData() {
        et_company_Name.setText(AddCVActivity.list.get(pos).get("corporateName").toString());
        et_post_name.setText(AddCVActivity.list.get(pos).get("position").toString());
        et_time.setText(AddCVActivity.list.get(pos).get("intoDate").toString());
        et_time2.setText(AddCVActivity.list.get(pos).get("outDate").toString());
        tv_salary.setText(AddCVActivity.list.get(pos).get("salary").toString());
        tv_city.setText(AddCVActivity.list.get(pos).get("workLocation").toString());
        et_responsibility.setText(AddCVActivity.list.get(pos).get("responsibility").toString());
        et_performance.setText(AddCVActivity.list.get(pos).get("performance").toString());

        hasNum.setText(AddCVActivity.list.get(pos).get("responsibility").toString().length() +  "/500");
        hasNum2.setText(AddCVActivity.list.get(pos).get("performance").toString().length() + "/500");



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:
                postName = et_post_name.getText().toString().trim();
                salary = tv_salary.getText().toString().trim();
                post_content = et_responsibility.getText().toString();
                company_Name = et_company_Name.getText().toString();
                time = et_time.getText().toString();
                time2 = et_time2.getText().toString();
                // The checks run in order, and the first failure shows a toast and breaks out
                // without saving. Responsibility and performance are never required.
                if (TextUtils.isEmpty(company_Name)) {
                    ToastUtils.showShortToastCenter(this, "请输入公司名称！");
                    break;
                }
                if (TextUtils.isEmpty(postName)) {
                    ToastUtils.showShortToastCenter(this, "请输入职位名称！");
                    break;
                }
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.showShortToastCenter(this, "请选择入职时间！");
                    break;
                }
                if (TextUtils.isEmpty(time2)) {
                    ToastUtils.showShortToastCenter(this, "请选择离职时间！");
                    break;
                }
                if (TextUtils.isEmpty(salary)) {
                    ToastUtils.showShortToastCenter(this, "请选择岗位薪资！");
                    break;
                }
                // The city counts as unset only while it still shows the placeholder text; any
                // other text, even empty, passes.
                if (tv_city.getText().toString().equals("选择城市")){
                    ToastUtils.showShortToastCenter(this,"请选择所在城市！");
                    break;
                }
                SoftKeyboardUtil.hideSoftKeyboard(this);

                // Values are written into the existing map in place, so the entry stays at the
                // same index. Salary, performance and responsibility are trimmed first.
                AddCVActivity.list.get(pos).put("corporateName",company_Name);
                AddCVActivity.list.get(pos).put("intoDate",time);
                AddCVActivity.list.get(pos).put("outDate",time2);
                AddCVActivity.list.get(pos).put("position",postName);
                AddCVActivity.list.get(pos).put("workLocation",tv_city.getText().toString());
                AddCVActivity.list.get(pos).put("salary",tv_salary.getText().toString().trim());
                AddCVActivity.list.get(pos).put("performance",et_performance.getText().toString().trim());
                AddCVActivity.list.get(pos).put("responsibility",et_responsibility.getText().toString().trim());

                finish();
                break;
            case R.id.et_time:
                // Both date fields use the same picker. timeType and the title are set before show
                // so the result goes to the tapped field.
                SoftKeyboardUtil.hideSoftKeyboard(this);
                timeType = "time";
                tip = "入职时间";
                pvTime.setTitleText(tip);
                pvTime.show(v);
                break;
            case R.id.et_time2:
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
            case R.id.delete_btn:
                // Removing the entry moves every later entry down one index in the shared list.
                AddCVActivity.list.remove(pos);
                finish();
                break;
        }
    }

    /**
     * Shows a dialog that the back key and outside taps cannot dismiss; its confirm and cancel
     * buttons both only close it. Gravity is set after show, on the window the dialog then uses.
     */
    public void publish() {
        View view = LayoutInflater.from(EditWorkActivity.this).inflate(R.layout.add_dialog, null);//得到加载view
        TextView message = view.findViewById(R.id.message);
        message.setText("确定发新增工作经历？");
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view)//将这个布局加入dialog
                .setCancelable(false).create();// 创建对话框

        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        //设置居中
        dialog.getWindow().setGravity(Gravity.CENTER);

    }


    /**
     * Builds the one date picker used by both date fields, showing only the year and month wheels.
     * The choice is written, formatted by getTime, into whichever field timeType names.
     */
    private void initTimePicker() {//Dialog 模式下，在底部弹出
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (timeType.equals("time")) {
                    et_time.setText(getTime(date));
                } else if (timeType.equals("time2")) {
                    et_time2.setText(getTime(date));
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {

            }
        }).setType(new boolean[]{true, true, false, false, false, false}).isDialog(true)
                .setTitleText(tip)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setItemVisibleCount(5).setLineSpacingMultiplier(2.0f).build();

        // When the picker runs as a dialog, its content fills the width and sits at the bottom
        // with no side margins. It also gets a slide animation and a 0.3 dim behind it.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(hdu.com.rmsearch.R.style.popwindow_anim_style);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * A new picker is built on every tap from the lists made by initJsonData. If parsing failed,
     * both columns are empty.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + " " + options2Items.get(options1).get(option2);
                // Shows province and city joined by one space. For example, picks 0 and 2 show the
                // first province's text, a space, then that province's third city.
                tv_city.setText(tx);
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * Reads pca-code.json from assets and parses it into province beans. It then builds the
     * city-name column in the same order. It appends to options2Items, so it must run only once to
     * keep both lists aligned.
     */
    private void initJsonData() {//解析数据
        //  获取assets目录下的json文件数据
        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");

        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        System.out.println("a===" + jsonBean);
        /**
         * 添加省份数据
         */
        options1Items = jsonBean;
        System.out.println("b======" + options1Items);

        // Each province adds exactly one city list, even an empty one, which keeps the index of
        // each city list equal to its province's index.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int j = 0; j < jsonBean.get(i).getChildren().size(); j++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(j).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int k = 0; k < jsonBean.get(i).getChildren().get(j).getChildren().size(); k++) {//该城市对应地区所有数据
                    String AreaName = jsonBean.get(i).getChildren().get(j).getChildren().get(k).getName();

                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
        }
    }

    /**
     * Salary picker built on each tap; its title states the unit as monthly pay in thousands.
     */
    private void showSalaryPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (salary1Items.get(options1).getPickerViewText().equals("面议")) {
                    // A first-column choice of "面议" is shown alone, and the second column is
                    // ignored.
                    tv_salary.setText("面议");
                } else {
                    // Otherwise the range is the low and high choice joined by " - ", so picks "5"
                    // and "10" show "5 - 10".
                    String tx = salary1Items.get(options1).getPickerViewText()
                            + " - " + salary2Items.get(options1).get(option2);
                    tv_salary.setText(tx);
                }

            }
        })

                .setTitleText("薪资要求\n(月薪，单位：千元)")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(salary1Items,salary2Items);//二级选择器

        pvOptions.show();
    }

    /**
     * Parses salary.json from assets. Each first-level bean's price list becomes one list of names
     * in salary2Items, in the same order as salary1Items.
     */
    private void initSalaryJsonData(){
        String JsonData1 = new GetJsonDataUtil().getJson(this, "salary.json");
        ArrayList<JsonBean> Bean= parseData2(JsonData1);
        this.salary1Items = Bean;

        for (int i = 0; i < Bean.size(); i++) {//遍历薪资
            ArrayList<String> PriceList = new ArrayList<>();//该薪资的价格列表（第二级）

            for (int j = 0; j < Bean.get(i).getPriceList().size(); j++) {//遍历该薪资的所有价格
                String Price1 = Bean.get(i).getPriceList().get(j).getName();
                PriceList.add(Price1);//添加价格
            }
            /**
             * 添加价格数据
             */
            salary2Items.add(PriceList);
        }
    }


    /**
     * Parses a JSON array text and converts each element with Gson. On any failure the error is
     * printed and the list built so far is returned, so a bad third element leaves only the first
     * two.
     */
    public ArrayList<JsonRootBean> parseData( String result) {//Gson 解析
        ArrayList<JsonRootBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject gives null for an element that is not an object. The toString call
                // then throws, and the catch below ends the loop there.
                JSONObject obj = data.optJSONObject(i);
                JsonRootBean jsonBean = gson.fromJson(obj.toString(), JsonRootBean.class);
                detail.add(jsonBean);
            }
        } catch (Exception e) {
            // Failures are only printed, so callers get a shorter or empty list, never an
            // exception.
            e.printStackTrace();
        }

        return detail;
    }

    /**
     * Same parsing as parseData, with elements converted to JsonBean for the salary picker.
     */
    public ArrayList<JsonBean> parseData2( String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                JsonBean jsonBean = gson.fromJson(obj.toString(), JsonBean.class);
                detail.add(jsonBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return detail;
    }

    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Four-digit year, hyphen, two-digit month; the third month of a year gives the year
        // followed by "-03". The date's day and time are dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }
}
