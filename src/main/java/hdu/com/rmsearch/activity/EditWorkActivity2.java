/*
 * Edits one work-experience entry held in the map at index "pos" of JobUpdateCVActivity.list.
 * main() wires the views, loads the city and salary picker options from asset JSON files, and
 * builds one shared month picker. It then fills the form from that map before attaching the
 * length-limiting text watchers. A click on the confirm button validates the fields, writes them
 * back into the same map object and finishes. The delete button removes the entry instead; the
 * other clicks open the pickers. The month picker relies on timeType being set just before it is
 * shown, so its callback knows which date field to fill.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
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

/**
 * Handles every click itself through onClick, so each clickable view registered in main() must
 * have a matching case there.
 */
public class EditWorkActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Built once in initTimePicker and reused for both the start and end dates; only its title and
     * target field change per click.
     */
    private TimePickerView pvTime;
    private String TAG = "-------------EditWorkActivity---------------";
    private String token;
    private String userId;
    private Button btnAdd,delete_btn;
    /**
     * Index into JobUpdateCVActivity.list that both BindData and onClick read and write, so it
     * must stay valid while this screen is open.
     */
    private int pos;
    private EditText et_post_name,
            et_company_Name, et_responsibility, et_performance;
    /**
     * Snapshots of the form taken when confirm is clicked; outside that handler they are only as
     * fresh as the last save attempt.
     */
    private String postName, salary, time, time2, post_content, company_Name;
    private TextView tv_salary, et_time, et_time2, tv_city;

    @Override
    protected void main() {
        super.main();
        setTitle("编辑工作经历");
        SetTitleBarUtils.setTransparentStatusBar(this);
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();
        //获得UI的实例
        Intent intent = this.getIntent();
        intent.getExtras();
        String id = intent.getStringExtra("pos");
        // The caller must pass "pos" as a decimal string; parseInt throws NumberFormatException on
        // a missing or non-numeric extra, so the screen cannot start without it.
        pos = Integer.parseInt(id);
        //初始化控件
        btnAdd = (Button) findViewById(R.id.confirm);
        delete_btn = (Button) findViewById(R.id.delete_btn);
        et_post_name = (EditText) findViewById(R.id.et_post_name);
        tv_salary = (TextView) findViewById(R.id.tv_salary);
        et_company_Name = (EditText) findViewById(R.id.et_company_Name);
        et_time = (TextView) findViewById(R.id.et_time);
        et_time2 = (TextView) findViewById(R.id.et_time2);
        et_responsibility = (EditText) findViewById(R.id.et_responsibility);
        et_performance = (EditText) findViewById(R.id.et_performance);
        tv_city = (TextView) findViewById(R.id.tv_city);

        // These counters must be looked up before BindData runs, because BindData writes the
        // initial "n/500" text into them.
        hasNum = (TextView) findViewById(R.id.hasNum);
        hasNum2 = (TextView) findViewById(R.id.hasNum2);

        //设置按钮监听
        btnAdd.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        et_time.setOnClickListener(this);
        et_time2.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        tv_salary.setOnClickListener(this);
        //初始化城市picker
        initJsonData();
        //初始化时间控件
        initTimePicker();
        //绑定数据
        BindData();
        //初始化薪资picker
        initSalaryJsonData();

        // Keeps the counter in step with the responsibility text and trims input once it goes past
        // 500 characters.
        et_responsibility.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;  //监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the pre-edit text so afterTextChanged can compare its length against the
                // 500 limit.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // num is added as an offset and is 0 in this class, so 120 typed characters show
                // "120/500".
                int number = num + s.length();
                hasNum.setText(number + "/500");
                selectionStart = et_responsibility.getSelectionStart();
                selectionEnd = et_responsibility.getSelectionEnd();
                // When the captured text is longer than 500, deletes the one character just before
                // the cursor. It then re-sets the text and puts the cursor back at the saved start
                // position.
                if (temp.length() > 500) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_responsibility.setText(s);
                    et_responsibility.setSelection(tempSelection);
                }
            }
        });

        // Same counter and 500-character limit as above, applied to the performance field with
        // num2 and hasNum2.
        et_performance.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;  //监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = num2 + s.length();
                hasNum2.setText(number + "/500");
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

    }

    /**
     * Copies the eight stored values of the entry at pos into the form. Each key must map to a
     * non-null value, because toString is called on every one, and pos must be in range of the
     * list.
     */
    private void BindData() {
        //绑定数据
        et_company_Name.setText(JobUpdateCVActivity.list.get(pos).get("corporateName").toString());
        et_post_name.setText(JobUpdateCVActivity.list.get(pos).get("position").toString());
        et_time.setText(JobUpdateCVActivity.list.get(pos).get("intoDate").toString());
        et_time2.setText(JobUpdateCVActivity.list.get(pos).get("outDate").toString());
        tv_salary.setText(JobUpdateCVActivity.list.get(pos).get("salary").toString());
        tv_city.setText(JobUpdateCVActivity.list.get(pos).get("workLocation").toString());
        et_responsibility.setText(JobUpdateCVActivity.list.get(pos).get("responsibility").toString());
        et_performance.setText(JobUpdateCVActivity.list.get(pos).get("performance").toString());
        // Starts each counter at the stored text length, for example "42/500" for a 42-character
        // entry, since the watchers are not attached yet.
        hasNum.setText(JobUpdateCVActivity.list.get(pos).get("responsibility").toString().length() + "/500");
        hasNum2.setText(JobUpdateCVActivity.list.get(pos).get("performance").toString().length() + "/500");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.edit_work_activity;
    }

    /**
     * Offsets added to the live character counts; nothing in this class changes them from 0.
     */
    private int num = 0, num2 = 0;
    private TextView hasNum, hasNum2;

    /**
     * First picker level: one bean per province, in file order.
     */
    private ArrayList<JsonRootBean> options1Items = new ArrayList<>();
    /**
     * Second picker level, parallel to options1Items: entry i holds the city names of province i.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();

    /**
     * 城市选择器
     */
    private void showPickerView() {// 弹出选择器

        // Builds a fresh two-level picker on each click; the result is "province city", for
        // example province 3 and its city 0 joined by a single space.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx =
                        options1Items.get(options1).getPickerViewText()
                                + " " + options2Items.get(options1).get(options2);

                tv_city.setText(tx);

            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();


        // Only provinces and cities are passed, so the picker shows two wheels even though the
        // data has a third level.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }


    /**
     * Reads pca-code.json, parses it with parseData, and fills options2Items with each province's
     * city names. It appends without clearing, so it relies on being called once, from main().
     */
    private void initJsonData() {
        //  获取assets目录下的json文件数据

        String JsonData = new GetJsonDataUtil().getJson(this, "pca-code.json");

        //用Gson 转成实体
        ArrayList<JsonRootBean> jsonBean = parseData(JsonData);

        System.out.println("a===" + jsonBean);

        // 添加省份数据
        options1Items = jsonBean;
        System.out.println("b======" + options1Items);

        // Iterates over the parsed list, so a parse failure that yields an empty list leaves both
        // picker levels empty.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> options3Items = new ArrayList<>();

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市

                CityList.add(jsonBean.get(i).getChildren().get(c).getName());

                ArrayList<String> AreaList = new ArrayList<>();

                for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {

                    String AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d).getName();

                    AreaList.add(AreaName);
                }

                options3Items.add(AreaList);
            }

            options2Items.add(CityList);
        }
    }

    /**
     * 时间选择器
     */
    private void initTimePicker() {//Dialog 模式下，在底部弹出
        // The select callback routes the chosen month by timeType. "time" fills the start field
        // and "time2" the end field; any other value, including the initial "", writes nothing.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (timeType.equals("time")) {
                    et_time.setText(getTime(date));
                } else if (timeType.equals("time2")) {
                    et_time2.setText(getTime(date));
                }

            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {

                    }
                })
                .setType(new boolean[]{true, true, false, false, false, false})// 只显示年、月
                .isDialog(true)
                .setTitleText(tip)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .build();

        // In dialog mode, stretches the content full-width and anchors it to the bottom of the
        // screen. Each step is guarded against a null dialog or window.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.popwindow_anim_style);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                // Dims the activity behind the picker to 30 percent.
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.confirm://保存
                // Company name and position are only checked for emptiness; only position and
                // salary are trimmed before that check.
                postName = et_post_name.getText().toString().trim();
                salary = tv_salary.getText().toString().trim();
                post_content = et_responsibility.getText().toString();
                company_Name = et_company_Name.getText().toString();
                time = et_time.getText().toString();
                time2 = et_time2.getText().toString();
                // Checks run in this order, and the first one that fails shows a toast and breaks
                // out, leaving the list untouched.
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
                // The city field counts as unset while it still shows the placeholder text "选择城市".
                if (tv_city.getText().toString().equals("选择城市")) {
                    ToastUtils.showShortToastCenter(this, "请选择所在城市！");
                    break;
                }
                SoftKeyboardUtil.hideSoftKeyboard(this);
                //更新本地list中的数据
                JobUpdateCVActivity.list.get(pos).put("corporateName",company_Name);
                JobUpdateCVActivity.list.get(pos).put("intoDate",time);
                JobUpdateCVActivity.list.get(pos).put("outDate",time2);
                JobUpdateCVActivity.list.get(pos).put("position",postName);
                JobUpdateCVActivity.list.get(pos).put("workLocation",tv_city.getText().toString());
                // Salary, performance and responsibility are stored trimmed, while company name
                // and dates are stored as typed.
                JobUpdateCVActivity.list.get(pos).put("salary",tv_salary.getText().toString().trim());
                JobUpdateCVActivity.list.get(pos).put("performance",et_performance.getText().toString().trim());
                JobUpdateCVActivity.list.get(pos).put("responsibility",et_responsibility.getText().toString().trim());
                finish();
                break;
            case R.id.delete_btn://删除
                // Removing at pos shifts every later entry down by one index.
                JobUpdateCVActivity.list.remove(pos);
                finish();
                break;
            case R.id.et_time:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                // timeType and tip must be set before show(), because the shared picker's callback
                // and title depend on them.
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
        }
    }

    /**
     * 点击确认弹出的对话框
     */
    public void publish() {
        //创建弹出框
        View view = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);
        // Builds a confirmation dialog whose confirm and cancel buttons both only dismiss it; it
        // cannot be closed by back or an outside tap because it is not cancelable.
        TextView message = (TextView) view.findViewById(R.id.message);
        String text = "确定发新增工作经历？";
        message.setText(text);
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.confirm)
                .setOnClickListener(view1 -> dialog.dismiss());
        view.findViewById(R.id.cancel)
                .setOnClickListener(view1 -> dialog.dismiss());
        // The window background and gravity are set on the AlertDialog's window; show() is called
        // before the gravity change.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Salary levels for the first wheel and, in parallel, each level's option names for the
     * second.
     */
    private ArrayList<JsonBean> salary1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> salary2Items = new ArrayList<>();

    /**
     * Stays "" until a date field is clicked; the time picker callback reads it to choose the
     * target field.
     */
    private String timeType = "";
    /**
     * Title for the shared time picker; it is "" when the picker is built and is set per click
     * afterwards.
     */
    private String tip = "";

    /**
     * 薪资选择器
     */
    private void showSalaryPickerView() {// 弹出选择器

        // Picking the "面议" level stores just that word and ignores the second wheel. Otherwise the
        // two texts are joined, so level "A" with option "B" becomes "A - B".
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (salary1Items.get(options1).getPickerViewText().equals("面议")) {
                    tv_salary.setText("面议");
                } else {
                    String tx = salary1Items.get(options1).getPickerViewText() + " - " + salary2Items.get(options1).get(options2);
                    tv_salary.setText(tx);
                }
            }
        })

                .setTitleText("薪资要求\n(月薪，单位：千元)")

                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();


        pvOptions.setPicker(salary1Items, salary2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * Reads salary.json through parseData2 and, for each level, collects the names from its price
     * list into salary2Items. Like the city loader it appends, so it expects a single call.
     */
    private void initSalaryJsonData() {
        //  获取assets目录下的json文件数据

        String JsonData = new GetJsonDataUtil().getJson(this, "salary.json");

        //用Gson 转成实体
        ArrayList<JsonBean> jsonBean = parseData2(JsonData);

        salary1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历薪资数据
            ArrayList<String> priceList = new ArrayList<>();//该等级的薪资待遇
            for (int c = 0; c < jsonBean.get(i).getPriceList().size(); c++) {
                //遍历该薪资下的待遇
                priceList.add(jsonBean.get(i).getPriceList().get(c).getName());

            }
            salary2Items.add(priceList);

        }
    }


    /**
     * 将json数据解析成对象
     */
    public ArrayList<JsonRootBean> parseData(String result) {
        // Parses the text as a JSON array and maps each element to a bean with Gson via its string
        // form. Any exception, including one from a non-object element, is printed and ends the
        // loop, so the beans parsed so far are returned; the list is empty if the text is not an
        // array.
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
     * 将json数据解析成对象
     */
    public ArrayList<JsonBean> parseData2(String result) {
        // Same parsing as parseData but into JsonBean for the salary file; failures likewise
        // return whatever was parsed before the error.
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

    @SuppressLint("SimpleDateFormat")
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Formats as four-digit year, dash and two-digit month, matching the year-and-month-only
        // wheels; a month-3 date ends in "-03".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

}
