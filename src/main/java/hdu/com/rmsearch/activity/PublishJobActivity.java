/*
 * Collects a job posting (title, lower and upper salary, duties text) and posts it as JSON to the
 * recruitment endpoint. onClick reads the form into instance fields and sets saveState, "1" from
 * the confirm button and "2" from the save button. After validation, a confirmation dialog calls
 * addPost, which serializes those same fields, so they must be filled before the dialog's confirm
 * tap. The network callback runs off the main thread, stores its toast text in the shared msg
 * field and signals the handler, which dismisses the loading dialog and shows the toast. Duties
 * text comes back from EditPostActivity, and a three-level province/city/area picker is built once
 * at startup from an assets JSON file.
 */
package hdu.com.rmsearch.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;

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
 * 发布职位信息
 */
public class PublishJobActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "-------------PublishJobActivity---------------";
    private Button btnAdd,btSave;
    private TextView tv_post, hasNum;
    private EditText et_post_name, et_money,et_money2;
    /**
     * Values that addPost serializes. onClick refreshes the form values and saveState on every
     * button tap. msg carries the toast text from the network callback thread to the handler.
     */
    private String token, userId,postName,money,money2,post_content,msg,saveState;
    private LoadingDialogUtil load;
    /**
     * Not reassigned in this class, so it stays 0 and the counter below shows the plain text
     * length.
     */
    private int num = 0;

    //最大输入数量
    private final static int MAX_NUM = 20;
    private TextView tv_city;


    @Override
    protected int getLayoutId() {
        return R.layout.publish_recruitment_activity;
    }

    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("发布职位");
        load = new LoadingDialogUtil(this);

        // Read once at creation; with the "" default, a missing login gives empty strings, which
        // are sent as they are.
        token = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();
        userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();

        btnAdd = (Button) findViewById(R.id.confirm);
        btSave = (Button) findViewById(R.id.btSave);
        tv_post = (TextView) findViewById(R.id.post);
        et_post_name = (EditText) findViewById(R.id.et_post_name);
        et_money = (EditText) findViewById(R.id.et_money);
        et_money2=(EditText) findViewById(R.id.et_money2);
        hasNum = (TextView) findViewById(R.id.hasNum);
        tv_city = (TextView) findViewById(R.id.tv_city);


        btnAdd.setOnClickListener(this);
        btSave.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        // Keeps the "n/20" counter under the title field current and cuts input that goes past
        // MAX_NUM characters.
        et_post_name.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Kept so that afterTextChanged can test the length of the text it was handed.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //监听文本输入改变事件
                int number = MAX_NUM - num - s.length();
                // With num at 0 this gives back the text length: for 7 characters, number = 20 - 0
                // - 7 = 13 and nums = 20 - 13 = 7, so hasNum shows "7/20".
                int nums = MAX_NUM - number;
                hasNum.setText(nums + "/" + MAX_NUM);

                // The selection is captured so that, once the limit is passed, the range from one
                // character before the cursor up to the selection end can be deleted and the
                // cursor put back at its old start.
                selectionStart=et_post_name.getSelectionStart();
                selectionEnd=et_post_name.getSelectionEnd();
                //如果文本输入的内容长度大于最大字数
                if (temp.length() > MAX_NUM) {
                    //移除多余的字符
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_name.setText(s);
                    et_post_name.setSelection(tempSelection);//恢复光标位置
                }
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Drops one leading "0" per change; setText fires this watcher again, so "007"
                // becomes "07" and then "7".
                String money=s.toString();
                if(money.startsWith("0")){
                    if(money.length()>0){
                        et_money.setText(money.substring(1));
                    }else
                        et_money.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        et_money2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Same leading-zero stripping as the lower salary field, applied to the upper
                // bound.
                String money2=s.toString();
                if(money2.startsWith("0")){
                    if(money2.length()>0){
                        et_money2.setText(money2.substring(1));
                    }else
                        et_money2.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Runs once here so the picker lists are filled before any tap on tv_city opens the
        // picker.
        initJsonData();
    }

    //点击事件
    public void onClick(View view) {
        // Confirm checks the title, both salaries, their order and the duties, in that order, and
        // stops at the first failure. Save checks only the title. Both then hide the keyboard and
        // open a confirmation dialog.
        switch (view.getId()) {
            case R.id.confirm:
                saveState="1";
                postName = et_post_name.getText().toString().trim();
                money = et_money.getText().toString().trim();
                money2=et_money2.getText().toString().trim();
                post_content = tv_post.getText().toString();
                if(TextUtils.isEmpty(postName)){
                    ToastUtils.showShortToastCenter(this,"请输入职位名称！");
                }else if(TextUtils.isEmpty(money)||TextUtils.isEmpty(money2)){
                    ToastUtils.showShortToastCenter(this,"请至少输入一个薪资！");
                }else if(Integer.parseInt(money)>Integer.parseInt(money2)){
                    ToastUtils.showShortToastCenter(this,"起始薪资不能大于最后薪资！");
                }else if(TextUtils.isEmpty(post_content)){
                    ToastUtils.showShortToastCenter(this,"请输入岗位职责！");
                }else {
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    publish();
                }
                break;
            case R.id.btSave:
                // The save path needs only a title, so empty salaries and duties are sent as empty
                // strings.
                saveState="2";
                postName = et_post_name.getText().toString().trim();
                money = et_money.getText().toString().trim();
                money2=et_money2.getText().toString().trim();
                post_content = tv_post.getText().toString();
                if(TextUtils.isEmpty(postName)){
                    ToastUtils.showShortToastCenter(this,"请输入职位名称！");
                }else{
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    save();
                }
                break;
            case R.id.post:
                Intent intent = new Intent(this, EditPostActivity.class);
                intent.putExtra("content", tv_post.getText().toString());
                // Request code 1 is the case handled in onActivityResult, which writes the edited
                // text back into tv_post.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_city:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showPickerView();
                break;
            default:
                break;
        }
    }

    //发布弹框
    public void publish() {

        // The dialog can't be dismissed by back or an outside tap. Only its cancel button closes
        // it without sending, and its confirm button sends through addPost and then closes.
        final View dialog = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);

        TextView msg = dialog.findViewById(R.id.message);
        msg.setText("确定发布新职位？");

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialog)
                .setCancelable(false)
                .create();

        dialog.findViewById(R.id.confirm).setOnClickListener((v) -> {
            addPost();
            alertDialog.dismiss();
        });

        dialog.findViewById(R.id.cancel).setOnClickListener((v) -> alertDialog.dismiss());

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        // Gravity is set after show() on the dialog's window.
        alertDialog.getWindow().setGravity(Gravity.CENTER);

    }

    //保存弹框
    public void save() {

        // Same layout and same addPost call as publish. Whether the post is published or saved
        // depends only on the saveState that onClick set before this dialog opened.
        final View dialog = LayoutInflater.from(this).inflate(R.layout.add_dialog, null);

        TextView msg = dialog.findViewById(R.id.message);
        msg.setText("确定保存职位信息？");

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialog)
                .setCancelable(false)
                .create();

        dialog.findViewById(R.id.confirm).setOnClickListener((v) -> {
            addPost();
            alertDialog.dismiss();
        });

        dialog.findViewById(R.id.cancel).setOnClickListener((v) -> alertDialog.dismiss());

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // When EditPostActivity returns no intent, the duties text is left as it was.
                if (data == null) return;
                String result = data.getExtras().getString("result");
                tv_post.setText(result);
                break;
            default:
                break;

        }
    }

    /**
     * Sends the fields captured by the last onClick as a JSON POST. Whatever the outcome, the
     * result reaches the user as a toast through handler message 1.
     */
    private void addPost() {

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("postUserId", userId);
            json.put("token", token);
            json.put("position", postName);
            json.put("postContent", post_content);
            json.put("salary1", money);
            json.put("salary2", money2);
            json.put("saveState", saveState);
            json.put("sourceIp", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog stays up until handler message 1 arrives. Each branch of the callback
        // below sends that message.
        load.show();
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, json.toString());
        Request request = new Request.Builder()
                .url("https://api.jobsite.example/forum/forum-recruit/addForumRecruit")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        //加入调度
        HTTPSUtils mHTTPSUtils = new HTTPSUtils(this);
        // OkHttp runs these callbacks on a background thread, so they only set msg and post to the
        // handler instead of touching views.
        mHTTPSUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试！";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                System.out.println(TAG+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // On HTTP success the server's msg is toasted whatever its code. A code of
                    // "200" also finishes the activity, before the toast message is queued.
                    if (response.isSuccessful()) {
                        msg = jsonObject.getString("msg").toString();
                        if(jsonObject.getString("code").equals("200")){
                            finish();
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        msg = "请求失败，请稍后重试！";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败，请稍后重试！";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    //刷新界面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only case: it dismisses the loading dialog and toasts the
            // activity's msg field, not this Message parameter, which shadows it.
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(PublishJobActivity.this, PublishJobActivity.this.msg);
                    break;
            }
        }
    };



    /**
     * 地区选择器
     *
     */

    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Parallel to options1Items by index. options2Items.get(p) holds the city names of province p,
     * and options3Items.get(p).get(c) holds the area names of city c in that province.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private void showPickerView() {// 弹出选择器


        // A new picker is built on each tap from the lists that initJsonData filled.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(PublishJobActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + " " + options2Items.get(options1).get(option2)
                        + " " + options3Items.get(options1).get(option2).get(options3);

                // The three indexes are read against the parallel lists. For options1 = 2, option2
                // = 0 and options3 = 1, the text is province 2's name, a space, its first city, a
                // space, and that city's second area.
                tv_city.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Fills the three picker lists from assets/province.json. Cities and areas are appended in
     * file order, so picker indexes match positions in the parsed list.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // Each province gets one city list and one list of area lists, so options2Items and
        // options3Items stay aligned with options1Items.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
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

    /**
     * Parses a JSON array of provinces one element at a time with Gson. Any exception stops
     * parsing and returns the entries read so far, and malformed input yields an empty list and so
     * an empty picker.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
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

}
