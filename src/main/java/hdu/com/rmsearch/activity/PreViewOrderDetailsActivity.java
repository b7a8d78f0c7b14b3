/*
 * Shows a read-only preview of one order and can save it as a one-page PDF file. main reads the
 * user id and token from shared preferences and the order id and state from the intent, then
 * starts two asynchronous POST requests: one for the company header and logo, one for the order
 * details. Their OkHttp callbacks store results in fields and post codes to the handler, which
 * updates views on the main thread: 1 shows an error, 2 shows order fields and product rows, 3
 * shows the header, 4 fills the PDF header, 5 reports the saved file. createPdf inflates a
 * separate layout, points the text-view fields at it, fills it from the stored fields, and draws
 * it into a PdfDocument two seconds later. It relies on order data having already arrived.
 */
package hdu.com.rmsearch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.PdfProAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists the order and exports it. The many String fields are written by the network
 * callbacks and read later by the handler and by createPdf.
 */
public class PreViewOrderDetailsActivity extends BaseActivity {
    private ImageView logo;
    private ImageView pdfLogo;
    private TextView tv_customerName, tv_contacts, tv_customerPhone, tv_address, tv_createDate, tv_createName,
            tv_realityAmount, tv_Amount, tv_orderNumber, tv_orderNote, tv_company, tv_sales, tv_currency, tv_state;
    /**
     * templateType is sent unchanged to the template endpoint. msg carries the text shown by
     * handler message 1. orderState first holds the intent value and is later replaced by the
     * server's status.
     */
    private String TAG = "--------PreViewOrderDetailsActivity------------", userId, orderId, token, orderState,
            templateType = "SA", contacts, customerPhone, address, createDate, createName, realityAmount, currency,
            orderStatus, orderNumber, companyName, salesInfo, Amount, orderNote, msg, customerName, customerCity;
    /**
     * Product rows shared by the screen adapter and the PDF adapter, so the PDF shows the same
     * rows that message 2 added.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private RecyclerView mRecyclerView, recyclerView;
    private PdfProAdapter adapter;
    /**
     * Raw orderDetailsList from the details response; message 2 turns each element into a map in
     * list.
     */
    private JSONArray jsonArray;
    private Button createPdf;
    private LoadingDialogUtil load;
    private LinearLayout ll, openFile;
    /**
     * Seconds value from the last createPdf call, used in the file name and again when the path is
     * shown in the dialogs.
     */
    private long time;
    private ImageView btn_back;
    /**
     * Permission explanation popup; it is null until show_permissions runs.
     */
    private UserPermissionsPopupWindow popupWindow;
    /**
     * Both logo URLs stay empty unless the template response has a non-null enterpriseLogo, and an
     * empty URL means the bundled logo is used.
     */
    private String logoUrl = "";
    private String pdfLogUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.preview_orderdetail_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        // Missing preference values fall back to "", so the requests then send empty strings.
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderState = intent.getStringExtra("orderState");
        load = new LoadingDialogUtil(this);
        // Closed by the details response, or by handler message 1 or 2.
        load.show();

        tv_customerName = (TextView) findViewById(R.id.tv_customerName);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_customerPhone = (TextView) findViewById(R.id.tv_contactsPhone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_createDate = (TextView) findViewById(R.id.tv_createDate);
        tv_createName = (TextView) findViewById(R.id.tv_createName);
        tv_realityAmount = (TextView) findViewById(R.id.tv_amount);
        tv_Amount = (TextView) findViewById(R.id.Amount);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_orderNote = (TextView) findViewById(R.id.tv_orderNote);
        logo = (ImageView) findViewById(R.id.ig_logo);
        tv_company = (TextView) findViewById(R.id.tv_company_name);
        tv_sales = (TextView) findViewById(R.id.tv_sales_info);
        tv_currency = (TextView) findViewById(R.id.tv_currency);
        tv_state = (TextView) findViewById(R.id.tv_state);
        createPdf = (Button) findViewById(R.id.createPdf);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        openFile = (LinearLayout) findViewById(R.id.open_file);

        // Both requests only enqueue work, so handler messages are handled after main returns. By
        // then bindData has attached the adapter that message 2 notifies.
        getLogoData();
        bindData();
        initData();

        btn_back.setOnClickListener(view ->
                finish()
        );

        // Shows the explanation popup first, then asks for storage access; both permission
        // outcomes close the popup.
        createPdf.setOnClickListener(view -> {
            show_permissions();
            startPreviewWithPermission();
        });

        openFile.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Rebuilds the path from orderNumber and the time of the last export. This row only
            // becomes visible after message 5.
            builder.setMessage("文件已生成\n\n文件路径：" + AppConfig.FILE + "/" + orderNumber + "_" + time + ".pdf");
            builder.setPositiveButton("确定", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        });

    }

    private void startPreviewWithPermission() {
        // granted creates the PDF and denied shows a warning toast; closeCusPop runs before either
        // of these.
        requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                closeCusPop();
//创建文件夹
                File dir = new File(AppConfig.FILE);
                // If the folder is missing, AppConfig.checkFile is called. The PDF is made only if
                // the folder exists afterwards, and otherwise nothing happens and no loading
                // dialog appears.
                if (!dir.exists()) {
                    AppConfig.checkFile();
                    if (dir.exists()) {
                        System.out.println("dir==" + dir);
                        load.show();
                        createPdf();
                    }
                } else {
                    load.show();
                    System.out.println("dir==" + dir);
                    createPdf();
                }
            }

            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(PreViewOrderDetailsActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the Constant.file explanation at the top centre, anchored on a newly inflated copy of
     * the activity layout.
     */
    public void show_permissions() {
        String s = Constant.file;
        popupWindow = new UserPermissionsPopupWindow(this, s);
        View rootView = LayoutInflater.from(this).inflate(R.layout.preview_orderdetail_activity, null);
        popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    //关闭权限说明弹窗
    public void closeCusPop() {
        // Guards against a denial or grant arriving when show_permissions never created the popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the export view off-screen, fills it from the fields stored by the two responses, and
     * later writes it to AppConfig.FILE as orderNumber_time.pdf; for example, order A1 at time
     * 1234 gives A1_1234.pdf. Because the fields must already be set, it expects message 2 to have
     * run.
     */
    public void createPdf() {
        // Whole seconds since the epoch, so the name changes at most once per second.
        time = System.currentTimeMillis() / 1000;
        File file = new File(AppConfig.FILE + "/" + orderNumber + "_" + time + ".pdf");
        LayoutInflater lf = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View pdfView = lf.inflate(R.layout.orderdetail_pdf, null);

        // These assignments repoint the activity's view fields at the PDF layout, so after an
        // export, handler messages 2, 3 and 4 write into the PDF view and no longer into the
        // screen.
        ll = (LinearLayout) pdfView.findViewById(R.id.ll);
        tv_customerName = (TextView) pdfView.findViewById(R.id.tv_customerName);
        tv_contacts = (TextView) pdfView.findViewById(R.id.tv_contacts);
        tv_customerPhone = (TextView) pdfView.findViewById(R.id.tv_contactsPhone);
        tv_address = (TextView) pdfView.findViewById(R.id.tv_address);
        tv_createDate = (TextView) pdfView.findViewById(R.id.tv_createDate);
        tv_createName = (TextView) pdfView.findViewById(R.id.tv_createName);
        tv_realityAmount = (TextView) pdfView.findViewById(R.id.tv_amount);
        tv_Amount = (TextView) pdfView.findViewById(R.id.Amount);
        tv_orderNumber = (TextView) pdfView.findViewById(R.id.tv_orderNumber);
        recyclerView = (RecyclerView) pdfView.findViewById(R.id.recycler_view);
        tv_orderNote = (TextView) pdfView.findViewById(R.id.tv_orderNote);
        pdfLogo = (ImageView) pdfView.findViewById(R.id.ig_logo);
        tv_company = (TextView) pdfView.findViewById(R.id.tv_company_name);
        tv_sales = (TextView) pdfView.findViewById(R.id.tv_sales_info);
        tv_currency = (TextView) pdfView.findViewById(R.id.tv_currency);
        tv_state = (TextView) pdfView.findViewById(R.id.tv_state);

        // Message 4 copies the company name and sales info into the page and loads the logo
        // through Glide asynchronously into pdfLogo. Only what arrives before the delayed draw
        // below appears in the page.
        if (pdfLogUrl.equals("") || pdfLogUrl == null) {
            // With no logo URL, the PDF uses the bundled logo at once, and message 4 sets it
            // again.
            pdfLogo.setImageResource(R.mipmap.logo);
        }
        handler.sendEmptyMessage(4);
        tv_customerName.setText("客户名称:" + customerName);
        tv_contacts.setText("联系人:" + contacts);
        tv_customerPhone.setText("联系电话:" + customerPhone);
        tv_address.setText("地址:" + customerCity + address);
        tv_createDate.setText("创建时间:" + createDate);
        tv_createName.setText("创建人:" + createName);
        // Truncated to two decimals, as the order edit screen shows it: "12.5" becomes "12.50" and
        // "12.345" becomes "12.34".
        BigDecimal b = new BigDecimal(realityAmount);
        tv_realityAmount.setText(currency + b.setScale(2, BigDecimal.ROUND_DOWN));
        tv_Amount.setText(Amount);
        tv_currency.setText("合计大写金额(" + currency + ")");
        tv_orderNumber.setText("单据编号:" + orderNumber);
        tv_state.setText("订单状态: " + orderStatus);
        // org.json's getString turns a JSON null into the text "null", so that text, like an empty
        // note, is shown as 无.
        if (orderNote.equals("") || orderNote == null || orderNote.equals("null")) {
            tv_orderNote.setText("无");
        } else {
            tv_orderNote.setText(orderNote);
        }
        // A new adapter on the same list, so the PDF rows come from message 2's maps without
        // another request.
        adapter = new PdfProAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        //创建PdfDocument对象
        new Thread(new Runnable() {
            @Override
            public void run() {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PdfDocument document = new PdfDocument();
                        //添加一页内容，设置宽和高
                        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(1980, 1980, 1).create());
                        //把内容绘制到PDF上
                        pdfView.measure(View.MeasureSpec.makeMeasureSpec(page.getCanvas().getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(page.getCanvas().getHeight(), View.MeasureSpec.EXACTLY));
                        System.out.println("pdf=====" + pdfView.getMeasuredWidth());
                        // A detached inflated view has no size until it is measured and laid out,
                        // so both steps must come before draw or nothing is rendered.
                        pdfView.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
                        pdfView.draw(page.getCanvas());
                        //结束当前的page，然后将其写入到文档中
                        document.finishPage(page);
                        // If the file cannot be opened, the document is closed, message 1 reports
                        // the failure and message 5 is not sent.
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            document.close();
                            msg = "文件生成失败";
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        try {
                            // A write or close error is only printed; message 5 is still sent
                            // afterwards.
                            document.writeTo(outputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //写入完成后，关闭文档
                        document.close();
                        // Lets the main thread close the loading dialog, swap the buttons and show
                        // the path.
                        handler.sendEmptyMessage(5);
                    }
                }, 2000);
            }
        }).start();
    }

    /**
     * Posts the user id, token and templateType to the template endpoint. A 200 code stores the
     * company name, info and logo URL and sends message 3, while any other code shows the server's
     * msg through message 1. A network failure or a non-successful HTTP status is only logged, and
     * this response never closes the loading dialog.
     */
    private void getLogoData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("templateType", templateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //RequestBody是okhttp的类，专门用来放上传参数
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        //创建一个请求对象
        Request request = new Request.Builder()
                .url("https://api.orders.example/order-template/getEnterpriseOrderTemplate")
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        //发送请求获取响应
        Call call = new HTTPSUtils(this).getInstance().newCall(request);//进行的事件加入队列等待

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, so the text is kept and parsed below.
                String result = response.body().string();
                System.out.println(result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {
                            companyName = object.optJSONObject("data").optString("enterpriseName");
                            salesInfo = object.optJSONObject("data").optString("enterpriseInfo");
                            // org.json's optString would return the text "null" for a JSON null,
                            // so the URLs are left empty in that case and the bundled logo is
                            // used.
                            if (!object.optJSONObject("data").isNull("enterpriseLogo")){
                                logoUrl = object.optJSONObject("data").optString("enterpriseLogo");
                                pdfLogUrl = object.optJSONObject("data").optString("enterpriseLogo");
                            }
                            handler.sendEmptyMessage(3);
                        } else {
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the full order. The intent state is mapped to the status filter: Ready, Deliver,
     * Delivery and Active send Active, All sends All, and any other value sends Completed, so
     * "Canceled" is sent as Completed.
     */
    public void initData() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        String path = "";
        try {
            path = "https://api.orders.example/order-completed/findAllOrderDetails";
            if (orderState.equals("Ready") || orderState.equals("Deliver") || orderState.equals("Delivery") || orderState.equals("Active"))
                jsonObject.put("orderStatus", "Active");
            else if (orderState.equals("All"))
                jsonObject.put("orderStatus", "All");
            else
                jsonObject.put("orderStatus", "Completed");

            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //RequestBody是okhttp的类，专门用来放上传参数
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        //创建一个请求对象
        Request request = new Request.Builder()
                .url(path)
                .post(requestBody)
                .addHeader("token", "Bearer" + token)
                .build();
        //发送请求获取响应
        Call call = new HTTPSUtils(this).getInstance().newCall(request);//进行的事件加入队列等待

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                System.out.println("--------------onFailure--------------" + e.toString());
                // Network failures reach the user only through message 1, which also closes the
                // loading dialog.
                msg = "网络连接失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                // Closed as soon as the body is read, before parsing, so a parse error leaves no
                // dialog and shows no message.
                load.dismiss();
                System.out.println(TAG + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (response.isSuccessful()) {
                        if (object.getString("code").equals("200")) {

                            // Each getString throws if the key is missing. The catch below then
                            // only prints, so message 2 is never sent and the screen stays empty.
                            orderNumber = object.getJSONObject("data").getString("orderNumber");
                            customerName = object.getJSONObject("data").getString("customerName");
                            contacts = object.getJSONObject("data").getString("contact");
                            customerPhone = object.getJSONObject("data").getString("contactPhone");
                            customerCity = object.getJSONObject("data").getString("customerCity");
                            address = object.getJSONObject("data").getString("customerAddress");
                            orderState = object.getJSONObject("data").getString("orderStatus");
                            createDate = object.getJSONObject("data").getString("createDate");
                            // changeType turns the server status into the label shown on screen
                            // and in the PDF, and stores it in orderStatus as well.
                            orderStatus = changeType(object.getJSONObject("data").getString("orderStatus"));
                            createName = object.getJSONObject("data").getString("createName");
                            // Must be numeric text, because message 2 and createPdf build a
                            // BigDecimal from it and this branch parses it as a double.
                            realityAmount = object.getJSONObject("data").getString("realityAmount2");
                            currency = object.getJSONObject("data").getString("valuationCurrency");
                            // A currency of exactly "$" selects AppConfig.upperCaseD and any other
                            // currency uses upperCaseRmb to produce the amount-in-words text.
                            if (currency.equals("$"))
                                Amount = AppConfig.upperCaseD(Double.parseDouble(object.getJSONObject("data").getString("realityAmount2")));
                            else
                                Amount = AppConfig.upperCaseRmb(Double.parseDouble(object.getJSONObject("data").getString("realityAmount2")));
                            orderNote = object.getJSONObject("data").getString("orderNote");
                            JSONArray details = object.getJSONObject("data").optJSONArray("orderDetailsList");
                            // A missing list becomes an empty array, so message 2 adds no rows and
                            // does not fail.
                            jsonArray = details == null ? new JSONArray() : new JSONArray(details.toString());
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = object.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Attaches the on-screen list to the shared rows; message 2 fills them later and notifies this
     * adapter.
     */
    private void bindData() {
        adapter = new PdfProAdapter(this, list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Built while the activity is constructed on the main thread, so every message is handled
     * there. The callbacks may therefore touch views only by posting codes here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The msg parameter hides the field, so the error text is read through the
                    // outer instance.
                    ToastUtils.showShortToastCenter(PreViewOrderDetailsActivity.this, PreViewOrderDetailsActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    tv_customerName.setText("客户名称:" + customerName);
                    tv_contacts.setText("联系人:" + contacts);
                    tv_customerPhone.setText("联系电话:" + customerPhone);
                    tv_address.setText("地址:" + customerCity + address);
                    tv_createDate.setText("创建时间: " + createDate);
                    tv_createName.setText("创建人: " + createName);
                    // Same two-decimal truncation as the PDF, for example "99.999" shows as 99.99.
                    BigDecimal b = new BigDecimal(realityAmount);
                    tv_realityAmount.setText(currency + b.setScale(2, BigDecimal.ROUND_DOWN));
                    tv_Amount.setText(Amount);
                    tv_currency.setText("合计大写金额(" + currency + ")");
                    tv_orderNumber.setText("单据编号: " + orderNumber);
                    tv_state.setText("订单状态: " + orderStatus);
                    if (orderNote.equals("") || orderNote == null || orderNote.equals("null")) {
                        tv_orderNote.setText("无");
                    } else {
                        tv_orderNote.setText(orderNote);
                    }
                    // Each detail object becomes one map. customerUseName, quantity and unitPrice
                    // are required, while note, amount, deleteFlag and customerUseNumber default
                    // to empty text. If a required key is missing, the map is still added with
                    // only the keys read before the error.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("customerUseName", jsonArray.getJSONObject(i).getString("customerUseName"));
                            map.put("note", jsonArray.getJSONObject(i).optString("note"));
                            map.put("quantity", jsonArray.getJSONObject(i).getString("quantity"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).getString("unitPrice"));
                            map.put("amount", jsonArray.getJSONObject(i).optString("amount"));
                            map.put("deleteFlag", jsonArray.getJSONObject(i).optString("deleteFlag"));
                            // The adapter reads the product number under productNumber, copied
                            // from customerUseNumber.
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("customerUseNumber"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(map);
                    }
                    // Rows are appended, not replaced, so the list grows with every message 2.
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Header for the screen view, unless an export has already repointed these
                    // fields at the PDF layout.
                    tv_company.setText(companyName);
                    tv_sales.setText(salesInfo);
                    if (!logoUrl.equals("") && logoUrl != null) {
                        System.out.println("url====" + logoUrl);
                        // Rounded corners with a radius of 20 pixels; a placeholder shows while
                        // loading and a failure image shows if the load fails.
                        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
                        Glide.with(PreViewOrderDetailsActivity.this).load(logoUrl).placeholder(R.mipmap.loading_background).
                                apply(options).error(R.mipmap.load_fail).into(logo);
                    } else {
                        logo.setImageResource(R.mipmap.logo);
                    }
                    break;
                case 4:
                    // The PDF logo loads without a placeholder or error image, so only an image
                    // that has arrived before the timed draw is rendered.
                    if (!pdfLogUrl.equals("") && pdfLogUrl != null) {
                        System.out.println("url====" + pdfLogUrl);
                        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
                        Glide.with(PreViewOrderDetailsActivity.this).load(pdfLogUrl).apply(options).into(pdfLogo);
                    } else {
                        pdfLogo.setImageResource(R.mipmap.logo);
                    }
                    // These fields point at the PDF layout here, because createPdf assigned them
                    // before sending this message.
                    tv_company.setText(companyName);
                    tv_sales.setText(salesInfo);
                    break;
                case 5:
                    // The export button is replaced by the open-file row, so each screen offers
                    // one export.
                    load.dismiss();
                    openFile.setVisibility(View.VISIBLE);
                    createPdf.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PreViewOrderDetailsActivity.this);
                    builder.setMessage("文件已生成\n\n文件路径：" + AppConfig.FILE + "/" + orderNumber + "_" + time + ".pdf");
                    builder.setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();

                    break;
            }


        }
    };

    /**
     * Maps server statuses to display labels: Ready, Deliver and Delivery become 未付款, Completed
     * becomes 已付款, and Canceled becomes 已取消. The label is written to orderStatus and also
     * returned. Any other status, such as Active, leaves the field unchanged and returns its
     * earlier value, which is null before the first match.
     */
    public String changeType(String type) {
        switch (type) {
            case "Ready":
            case "Deliver":
            case "Delivery":
                orderStatus = "未付款";
                break;
            case "Completed":
                orderStatus = ("已付款");
                break;
            case "Canceled":
                orderStatus = ("已取消");
                break;
            default:
                break;
        }
        return orderStatus;
    }
}
