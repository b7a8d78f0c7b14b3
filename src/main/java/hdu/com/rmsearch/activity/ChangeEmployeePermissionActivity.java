/*
 * Lets a user view and change an employee's permission level for each module, either for one
 * employee named by "recordeId" or for a batch of ids passed in the intent. In single mode, main()
 * calls initData(), which posts to the details endpoint and turns the R/W/D codes into labels that
 * the handler writes into eight TextViews. Tapping a module row maps its current label to an index
 * and opens a PermissionPopupWindow that shares the jsonObject field. The confirm button shows a
 * dialog whose OK button runs apply(), which nests that object as "userPermission" and posts to
 * the single or batch revise endpoint. Network callbacks only set fields and post messages to the
 * handler, which does the UI work.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.PermissionPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose layout comes from getLayoutId() and whose setup runs in main(), both hooks of
 * BaseActivity.
 */
public class ChangeEmployeePermissionActivity extends BaseActivity{
    private Button btn;
    private String[] data;
    /**
     * Index passed to the popup as the current level: 0 for "不可见" (invisible), 1 for "仅可查看" (view
     * only), 2 for "查看/编辑" (view/edit). Each row listener reassigns it only when its label
     * matches, so an unmatched label reuses the value left by the previous tap (0 on the first
     * tap).
     */
    private int selectedIndex;
    private TextView proPowerText, customerPowerText, companyPowerText, orderPowerText, personPowerText,
            financePowerText, warehousePowerText, permissionPowerText;
    private LinearLayout proLayout,customerLayout, companyLayout, orderLayout, personLayout,
            financeLayout, warehouseLayout, permissionLayout;
    private LoadingDialogUtil load;
    private PermissionPopupWindow popupWindow;
    /**
     * Employee id from the intent; initData() always sends it as "recordeId", and apply() sends it
     * only in single mode.
     */
    private String recordeId;
    /**
     * Text shown by the handler's what-1 toast; the network callbacks write it just before they
     * send that message.
     */
    private String changeMsg;
    /**
     * Display labels built by initData() from the server codes and copied into the TextViews by
     * the handler's what-2 case. A field stays null while its key is null in the response, and
     * setText(null) then shows empty text.
     */
    private String proPermissionValue, customerPermissionValue, companyPermissionValue,
            orderPermissionValue, personPermissionValue, financePermissionValue,
            warehousePermissionValue, permissionInfoPermissionValue;
    /**
     * Compared against "single" and "batch"; it decides whether initData() runs and which endpoint
     * and id field apply() uses.
     */
    private String type;
    /**
     * Permission choices for submission; the same instance is handed to every
     * PermissionPopupWindow, and apply() nests it under "userPermission".
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Ids of the employees to change in batch mode, replaced by the intent's "list" extra; apply()
     * copies them into "recordeIdList".
     */
    private List<String> listId = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.changeemployeepermission_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("权限修改");
        load = new LoadingDialogUtil(this);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        recordeId = intent.getStringExtra("recordeId");
        // Batch mode swaps in the id list and changes the title; recordeId is still read, but
        // apply() does not send it in this mode.
        if(type.equals("batch")){
            listId = intent.getStringArrayListExtra("list");
            setTitle("权限批量修改");
        }

        btn = (Button) findViewById(R.id.confirm);
        // The button does not submit directly; it opens a confirmation dialog, and only that
        // dialog's OK button calls apply().
        btn.setOnClickListener(view -> {
            my_dialog();
            System.out.println("提交参数=========="+jsonObject);
        });

        //各模块权限显示
        proPowerText = (TextView) findViewById(R.id.tv_pro_power);
        customerPowerText = (TextView) findViewById(R.id.tv_customer_power);
        companyPowerText = (TextView) findViewById(R.id.tv_company_power);
        orderPowerText = (TextView) findViewById(R.id.tv_order_power);
        personPowerText = (TextView) findViewById(R.id.tv_person_power);
        financePowerText = (TextView) findViewById(R.id.tv_finance_power);
        warehousePowerText = (TextView) findViewById(R.id.tv_warehouse_power);
        permissionPowerText = (TextView) findViewById(R.id.tv_permission_power);


        // Rows ll1 to ll8 are the tap targets for the eight modules, in the same order as the
        // TextViews above.
        proLayout = (LinearLayout) findViewById(R.id.ll1);
        customerLayout = (LinearLayout) findViewById(R.id.ll2);
        companyLayout = (LinearLayout) findViewById(R.id.ll3);
        orderLayout = (LinearLayout) findViewById(R.id.ll4);
        personLayout = (LinearLayout) findViewById(R.id.ll5);
        financeLayout = (LinearLayout) findViewById(R.id.ll6);
        warehouseLayout = (LinearLayout) findViewById(R.id.ll7);
        permissionLayout = (LinearLayout) findViewById(R.id.ll8);

        // Only a single employee has existing permissions to load; in batch mode the labels keep
        // whatever the layout shows.
        if(type.equals("single")){
            initData();
        }

        data = getResources().getStringArray(R.array.permission);

        // Each row listener maps its label to an index and opens the popup titled with the module
        // name. The handler's what-3 case matches the same titles to find which TextView to
        // update.
        proLayout.setOnClickListener(view -> {
            if (proPowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (proPowerText.getText().toString().equals("仅可查看"))
                selectedIndex = 1;
            else if (proPowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("产品库", selectedIndex);
        });

        customerLayout.setOnClickListener(view -> {
            if (customerPowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (customerPowerText.getText().toString().equals("仅可查看"))
                selectedIndex = 1;
            else if (customerPowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("客户管理", selectedIndex);
            System.out.println("i==="+selectedIndex);
        });

        // Unlike the other rows, the company row also treats empty text as view only (index 1).
        // Empty text appears after initData() when "e_i" is null, because setText(null) shows
        // nothing.
        companyLayout.setOnClickListener(view -> {
            if (companyPowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (companyPowerText.getText().toString().equals("仅可查看")||companyPowerText.getText().toString().equals(""))
                selectedIndex = 1;
            else if (companyPowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("企业信息", selectedIndex);
        });

        orderLayout.setOnClickListener(view -> {
            if (orderPowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (orderPowerText.getText().toString().equals("仅可查看"))
                selectedIndex = 1;
            else if (orderPowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("订单管理", selectedIndex);
        });

        personLayout.setOnClickListener(view -> {
            if (personPowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (personPowerText.getText().toString().equals("仅可查看"))
                selectedIndex = 1;
            else if (personPowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("人员管理", selectedIndex);
        });

        financeLayout.setOnClickListener(view -> {
            if (financePowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (financePowerText.getText().toString().equals("仅可查看"))
                selectedIndex = 1;
            else if (financePowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("财务管理", selectedIndex);
        });

        warehouseLayout.setOnClickListener(view -> {
            if (warehousePowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (warehousePowerText.getText().toString().equals("仅可查看"))
                selectedIndex = 1;
            else if (warehousePowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("库存管理", selectedIndex);
        });

        permissionLayout.setOnClickListener(view -> {
            if (permissionPowerText.getText().toString().equals("不可见"))
                selectedIndex = 0;
            else if (permissionPowerText.getText().toString().equals("仅可查看"))
                selectedIndex = 1;
            else if (permissionPowerText.getText().toString().equals("查看/编辑"))
                selectedIndex = 2;
            openPop("权限信息", selectedIndex);
        });
    }

    //提交前对话框
    public void my_dialog() {
        LayoutInflater inflater1 = LayoutInflater.from(this);
        final View textview = inflater1.inflate(R.layout.dialog, null);
        TextView msg = (TextView) textview.findViewById(R.id.message);
        msg.setText("确定修改");
        // setCancelable(false) stops a back press or an outside tap from closing the dialog, so
        // only the two buttons in the custom view dismiss it.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(textview)
                .setCancelable(false)
                .create();
        // apply() only starts an asynchronous request, so the dialog closes at once while the
        // loading dialog shows progress.
        textview.findViewById(R.id.confirm).setOnClickListener(view -> {
            apply();
            alertDialog.dismiss();
        });
        textview.findViewById(R.id.cancel).setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        // getWindow() is usable after create(); the background is set before show() and the
        // gravity after it.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    //自定义权限弹出框
    public void openPop(String type, int index) {
        // A new popup is built on every tap and stored so closePop() can dismiss the latest one.
        // The index preselects the current level, and jsonObject is the shared submission object.
        popupWindow = new PermissionPopupWindow(this, type, index,jsonObject);
        // A freshly inflated copy of the activity layout serves only as the view passed to
        // showAtLocation, which places the popup at the bottom centre.
        View rootview = LayoutInflater.from(this).inflate(R.layout.changeemployeepermission_activity, null);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //关闭权限弹出框
    public void closePop() {
        // Dismisses whichever popup openPop() created last.
        popupWindow.dismiss();
    }

    //初始化权限
    public void initData(){
        // onResponse dismisses the loading dialog as soon as it has read the body; after a network
        // failure the handler's what-1 case dismisses it.
        load.show();
        // token and userId come from shared preferences with "" as the default; both go in the
        // body, and token also goes in the header.
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // This local object shadows the field, so the request body never carries the pending
        // permission choices.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("recordeId", recordeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("22222222"+recordeId);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.company.example/enterprise-user/enterpriseUserListDetails")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue runs the callback off the main thread, so results are stored in fields and reach
        // the UI through the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                changeMsg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a whole string before any parsing.
                String httpData = response.body().string();
                load.dismiss();
                System.out.println("TAG" + httpData);
                JSONObject jsonObject1 = null;

                try {
                    jsonObject1 = new JSONObject(httpData);
                    // A non-2xx response sends no message, so no toast appears; the loading dialog
                    // was already dismissed above.
                    if (response.isSuccessful()) {
                        if (jsonObject1.getString("code").equals("200")) {

                            // Keys map to modules: p_l product library, c_m customers, e_i company
                            // info, o_m orders, p_m personnel, f_s finance, i_m inventory, a_m
                            // permission info. Code R becomes the view-only label, W the view/edit
                            // label and D the invisible label; any other string is shown as
                            // received.
                            JSONObject object = jsonObject1.getJSONObject("data").getJSONObject("userPermission");
                            // "p_l" is read without an isNull check. If it is absent, getString
                            // throws, the catch below only prints, and no message reaches the
                            // handler.
                            proPermissionValue = object.getString("p_l");
                            if(proPermissionValue.equals("R"))
                                proPermissionValue = "仅可查看";
                            else if(proPermissionValue.equals("W"))
                                proPermissionValue = "查看/编辑";
                            else if(proPermissionValue.equals("D"))
                                proPermissionValue = "不可见";
                            // For the remaining keys a JSON null leaves the field at its previous
                            // value (null on the first load) instead of overwriting it.
                            if(!object.isNull("c_m")){
                            customerPermissionValue = object.getString("c_m");
                            if(customerPermissionValue.equals("R"))
                                customerPermissionValue = "仅可查看";
                            else if(customerPermissionValue.equals("W"))
                                customerPermissionValue = "查看/编辑";
                            else if(customerPermissionValue.equals("D"))
                                customerPermissionValue = "不可见";
                        }
                            // R, W and D are translated for "e_i". Any other value is displayed as
                            // received.
                            if(!object.isNull("e_i")){
                               companyPermissionValue = object.getString("e_i");
                               if(companyPermissionValue.equals("R"))
                                   companyPermissionValue = "仅可查看";
                               else if(companyPermissionValue.equals("W"))
                                   companyPermissionValue = "查看/编辑";
                               else if(companyPermissionValue.equals("D"))
                                   companyPermissionValue = "不可见";
                           }

                            if(!object.isNull("o_m")){
                                // Walks from the root to the same userPermission object held in
                                // object, so this equals object.getString("o_m").
                                orderPermissionValue = jsonObject1.getJSONObject("data").getJSONObject("userPermission").getString("o_m");
                                if(orderPermissionValue.equals("R"))
                                    orderPermissionValue = "仅可查看";
                                else if(orderPermissionValue.equals("W"))
                                    orderPermissionValue = "查看/编辑";
                                else if(orderPermissionValue.equals("D"))
                                    orderPermissionValue = "不可见";
                            }
                            if(!object.isNull("p_m")){
                                personPermissionValue = jsonObject1.getJSONObject("data").getJSONObject("userPermission").getString("p_m");
                                if(personPermissionValue.equals("R"))
                                    personPermissionValue = "仅可查看";
                                else if(personPermissionValue.equals("W"))
                                    personPermissionValue = "查看/编辑";
                                else if(personPermissionValue.equals("D"))
                                    personPermissionValue = "不可见";
                            }
                            if(!object.isNull("f_s")){
                                financePermissionValue = jsonObject1.getJSONObject("data").getJSONObject("userPermission").getString("f_s");
                                if(financePermissionValue.equals("R"))
                                    financePermissionValue = "仅可查看";
                                else if(financePermissionValue.equals("W"))
                                    financePermissionValue = "查看/编辑";
                                else if(financePermissionValue.equals("D"))
                                    financePermissionValue = "不可见";
                            }
                            if(!object.isNull("i_m")){
                                warehousePermissionValue = jsonObject1.getJSONObject("data").getJSONObject("userPermission").getString("i_m");
                                if(warehousePermissionValue.equals("R"))
                                    warehousePermissionValue = "仅可查看";
                                else if(warehousePermissionValue.equals("W"))
                                    warehousePermissionValue = "查看/编辑";
                                else if(warehousePermissionValue.equals("D"))
                                    warehousePermissionValue = "不可见";
                            }
                            if(!object.isNull("a_m")){
                                permissionInfoPermissionValue = jsonObject1.getJSONObject("data").getJSONObject("userPermission").getString("a_m");
                                if(permissionInfoPermissionValue.equals("R"))
                                    permissionInfoPermissionValue = "仅可查看";
                                else if(permissionInfoPermissionValue.equals("W"))
                                    permissionInfoPermissionValue = "查看/编辑";
                                else if(permissionInfoPermissionValue.equals("D"))
                                    permissionInfoPermissionValue = "不可见";
                            }
                            // Tells the handler to copy all eight labels into the TextViews on the
                            // main thread.
                            handler.sendEmptyMessage(2);
                        } else {
                            // A non-200 code shows the server's "msg" as a toast.
                            changeMsg = jsonObject1.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //提交申请
    public void apply(){
        load.show();
        String token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        String userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Builds a fresh body; this.jsonObject below is the field holding the popup choices.
        JSONObject jsonObject = new JSONObject();
        String url = null;

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            // Single mode sends one "recordeId" to the singular endpoint. Batch mode sends every
            // id in listId as the "recordeIdList" array to the list endpoint; for listId ["a","b"]
            // the body gets "recordeIdList":["a","b"].
            if(type.equals("single")){
                jsonObject.put("recordeId", recordeId);
                url = "https://api.company.example/enterprise-user/enterpriseUserRevisePermission";
            }else if(type.equals("batch")){
                System.out.println("listId==================="+listId);
                JSONArray jsonArray = new JSONArray();
                for(int i=0;i<listId.size();i++){
                    jsonArray.put(listId.get(i));
                }
                jsonObject.put("recordeIdList", jsonArray);
                url = "https://api.company.example/enterprise-user/enterpriseUserRevisePermissionList";
            }
            // The field is nested as it stands under "userPermission", so the server receives
            // whatever entries it holds at this moment, possibly none.
            if(this.jsonObject!=null){
                jsonObject.put("userPermission", this.jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("提交参数=========="+this.jsonObject);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        // As in initData(), the callback runs off the main thread and reports through the handler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                changeMsg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String httpData = response.body().string();
                System.out.println("TAG" + httpData);
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(httpData);
                    if (response.isSuccessful()) {
                        // The message is read before branching, so every 2xx outcome with a
                        // parseable body toasts the server's text.
                        changeMsg = jsonObject1.getString("msg");
                        // Code 200 closes this screen, and 282 opens MainActivity with extra "id"
                        // 2. In all cases the what-1 toast still follows, and that message is also
                        // what dismisses the loading dialog here.
                        if( jsonObject1.getString("code").equals("200")){
                            finish();
                        }else if(jsonObject1.getString("code").equals("282")){
                            Intent intent1 = new Intent(ChangeEmployeePermissionActivity.this,MainActivity.class);
                            intent1.putExtra("id",2);
                            startActivity(intent1);
                        }
                        //提示返回信息
                        handler.sendEmptyMessage(1);
                    } else {
                        // A non-2xx response shows a generic "提交失败" (submission failed) toast.
                        changeMsg = "提交失败";
                        handler.sendEmptyMessage(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    changeMsg = "提交失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and its cases may touch views. Message codes: 1 toasts changeMsg, 2 shows
     * the loaded labels, 3 shows one popup choice.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Dismissing here covers failures of both requests and every apply() result,
                    // since apply()'s onResponse never dismisses the loading dialog itself.
                    load.dismiss();
                    ToastUtils.showShortToastCenter(ChangeEmployeePermissionActivity.this, changeMsg);
                    break;
                case 2:
                    load.dismiss();
                            // Fields that are still null display as empty text.
                            proPowerText.setText(proPermissionValue);
                            customerPowerText.setText(customerPermissionValue);
                            companyPowerText.setText(companyPermissionValue);
                            orderPowerText.setText(orderPermissionValue);
                            personPowerText.setText(personPermissionValue);
                            financePowerText.setText(financePermissionValue);
                            warehousePowerText.setText(warehousePermissionValue);
                            permissionPowerText.setText(permissionInfoPermissionValue);

                    break;
                case 3:

                    // A what-3 message carries the module title under "title" and the chosen code
                    // under "per".
                    Bundle bundle = msg.getData();
                    String p_p = bundle.getString("title");
                    String p_n = bundle.getString("per");
                    String s = "";

                    // Only D and R are tested; any other code, W included, shows as view/edit. For
                    // example, per "R" with title "订单管理" sets the order row to "仅可查看".
                    if(p_n.equals("D")){
                        s = "不可见";
                    }else if(p_n.equals("R")){
                        s = "仅可查看";
                    }else{
                        s = "查看/编辑";
                    }

                    // Titles match the strings passed to openPop(); an unknown title changes
                    // nothing.
                    if(p_p.equals("产品库")){
                        proPowerText.setText(s);
                    }else if(p_p.equals("客户管理")){
                        customerPowerText.setText(s);
                    }else if(p_p.equals("企业信息")){
                        companyPowerText.setText(s);
                    }else if(p_p.equals("订单管理")){
                        orderPowerText.setText(s);
                    }else if(p_p.equals("人员管理")){
                        personPowerText.setText(s);
                    }else if(p_p.equals("财务管理")){
                        financePowerText.setText(s);
                    }else if(p_p.equals("库存管理")){
                        warehousePowerText.setText(s);
                    }else if(p_p.equals("权限信息")){
                        permissionPowerText.setText(s);
                    }

                    break;
            }
        }
    };
}
