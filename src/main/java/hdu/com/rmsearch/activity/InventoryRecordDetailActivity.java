/*
 * Loads one stock change record from the server, shows it, and lets the user void it. main reads
 * the record id from the launching intent and reads the user id and token from shared preferences.
 * It then wires the buttons and calls getListDetails. The two network calls complete on OkHttp's
 * worker threads, so they only store results in the activity's fields and post a message number to
 * handler, which touches the views on the main thread. Message 1 shows the error held in msg,
 * message 2 fills every view from the fields, and message 3 shows msg and closes the screen after
 * a successful void.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request and every view update reads the shared String fields below, so a field set by one
 * response stays in place until the next response overwrites it.
 */
public class InventoryRecordDetailActivity extends BaseActivity {
    private TextView tv_pro_name, tv_pro_number, tv_skin, tv_time, tv_personal, tv_type, tv_count, tv_remarks, tv_sdName, tv_sdContact, tv_phone, tv_info, tv_name_title, tv_address, tv_name, tv_type_reason, tv_relationStr;
    private LoadingDialogUtil load;
    /**
     * These fields are written by the getListDetails callback and read by handler case 2.
     * proNumber and cancelFlag start as "" so their equals checks have a value before any response
     * arrives. cancelFlag is only overwritten when the response holds a non-null value.
     */
    private String userId, token, proName, saleName, proNumber = "", skin, time, personal, type, remarks, sdName, phone, sdContact, sdCity, sdAddress, count, msg, stockCtype,
            stockRecordId, scAfterNumber, scBeforeNumber, cancelFlag = "", relationStr;
    private ImageView see;
    /**
     * relationId holds the id of the record or order linked to this one. It is reset to "" when
     * the response has none, and it is read by the see button and by the relation-number click
     * listeners.
     */
    private String TAG = "----------InventoryRecordDetailActivity", relationId = "", customerUseNumber = "";
    private LinearLayout ll_info, ll_rs, ll_relationStr;
    private Button delete;// 作废按钮
    private ImageView ig_find;
    @Override
    protected int getLayoutId() {
        return R.layout.record_detail_activity;
    }

    @Override
    protected void main() {
        super.main();

        //状态栏透明
        SetTitleBarUtils.setTransparentStatusBar(this);
        //加载框
        load = new LoadingDialogUtil(this);
        // Shown before the first request; every handler branch dismisses it, so each request is
        // preceded by a show.
        load.show();
        setTitle("库存记录明细");

        //数据获取
        stockRecordId = getIntent().getStringExtra("stockRecordId");
        // Both values go into each request body, and the token is also sent as a header.
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        //控件初始化
        tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
        tv_pro_number = (TextView) findViewById(R.id.tv_pro_number);
        tv_skin = (TextView) findViewById(R.id.tv_skin);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_personal = (TextView) findViewById(R.id.tv_personal);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_type_reason = (TextView) findViewById(R.id.tv_type_reason);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);
        tv_sdName = (TextView) findViewById(R.id.tv_sdName);
        tv_sdContact = (TextView) findViewById(R.id.tv_sdContact);
        tv_phone = (TextView) findViewById(R.id.tv_sdPhone);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_name_title = (TextView) findViewById(R.id.tv_name_title);
        see = (ImageView) findViewById(R.id.see);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        delete = (Button) findViewById(R.id.delete_btn);
        ll_rs = (LinearLayout) findViewById(R.id.ll_rs);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_relationStr = (TextView) findViewById(R.id.tv_relationStr);
        ll_relationStr = (LinearLayout) findViewById(R.id.ll_relationStr);
        ig_find = (ImageView) findViewById(R.id.ig_find);
        //作废操作框
        delete.setOnClickListener(v -> {
            my_dialog();
        });
        //明细跳转
        see.setOnClickListener(v -> {
            load.show();
            // Replacing stockRecordId makes the same screen reload with the linked record. From
            // then on, delete also voids the linked record, because delete sends stockRecordId.
            stockRecordId = relationId;
            getListDetails();
        });
        //获取数据
        getListDetails();
    }

    /**
     * Builds a confirmation dialog from the add_dialog layout that cannot be dismissed by back or
     * by tapping outside. Confirm starts delete and then closes the dialog, and cancel only closes
     * it.
     */
    public void my_dialog() {
        View view = LayoutInflater.from(InventoryRecordDetailActivity.this).inflate(R.layout.add_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("作废该条记录？");
        AlertDialog alertDialog = new AlertDialog.Builder(InventoryRecordDetailActivity.this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            delete();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        // getWindow is available once create has run. The background is set before show, and the
        // gravity is applied after it.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        //对话框居中
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    // The qualified name reads the activity's msg field, which the callback set
                    // before sending, rather than the Message parameter that shares its name.
                    ToastUtils.showShortToastCenter(InventoryRecordDetailActivity.this, InventoryRecordDetailActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    // The customer's name for the product is added in brackets unless it is empty
                    // or equal to the product name; for example, proName "A" and saleName "B" give
                    // "A(B)".
                    if (proName.equals(saleName) || saleName.equals("")) {
                        tv_pro_name.setText(proName);
                    } else {
                        tv_pro_name.setText(proName + "(" + saleName + ")");
                    }
                    //产品编号为空
                    if (proNumber.equals("")) {
                        tv_pro_number.setText("未设置");
                    } else {
                        if (proNumber.equals(customerUseNumber) || saleName.equals("")) {
                            tv_pro_number.setText(proNumber);
                        } else {
                            tv_pro_number.setText(proNumber + "(" + customerUseNumber + ")");
                        }

                    }
                    if (!skin.equals("")) {
                        tv_skin.setText(skin);
                    } else {
                        tv_skin.setText("");
                    }
                    tv_time.setText(time);
                    tv_personal.setText(personal);
                    // The three values come as strings from the server and are rounded half-up to
                    // two decimals. For example, count "5", before "10" and after "15" display as
                    // "5.00(10.00-->15.00)". A string that is not a number, such as "", makes the
                    // BigDecimal constructor throw NumberFormatException.
                    BigDecimal countB = new BigDecimal(count);
                    BigDecimal scBeforeNumberB = new BigDecimal(scBeforeNumber);
                    BigDecimal scAfterNumberB = new BigDecimal(scAfterNumber);
                    tv_count.setText(countB.setScale(2, BigDecimal.ROUND_HALF_UP)
                            +
                            "(" + scBeforeNumberB.setScale(2, BigDecimal.ROUND_HALF_UP) + "-->"
                            + scAfterNumberB.setScale(2, BigDecimal.ROUND_HALF_UP) + ")");
                    tv_type.setText(type);
                    // Comparing with "null" catches a JSON null that optString turned into text,
                    // so the placeholder "无" appears for empty, missing or null remarks; the same
                    // pattern repeats for the counterparty fields.
                    if (!remarks.equals("") && remarks != null && !remarks.equals("null")) {
                        tv_remarks.setText(remarks);
                    } else {
                        tv_remarks.setText("无");
                    }
                    // The type code picks the counterparty block: OUT2, INP0 and CINP show a
                    // supplier heading, SAOT0, SAIN0 and CSAOT0 show a customer heading, and every
                    // other code hides the block.
                    if (stockCtype.equals("OUT2") || stockCtype.equals("INP0")||stockCtype.equals("CINP")) {
                        tv_info.setText("供应商信息");
                        tv_name_title.setText("供应商");
                        tv_info.setVisibility(View.VISIBLE);
                        ll_info.setVisibility(View.VISIBLE);
                    } else if (stockCtype.equals("SAOT0") || stockCtype.equals("SAIN0")||stockCtype.equals("CSAOT0")) {
                        tv_info.setText("客户信息");
                        tv_name_title.setText("客户名称");
                        tv_info.setVisibility(View.VISIBLE);
                        ll_info.setVisibility(View.VISIBLE);
                    } else {
                        ll_info.setVisibility(View.GONE);
                    }
                    if (!sdName.equals("") && sdName != null && !sdName.equals("null")) {
                        tv_sdName.setText(sdName);
                    } else {
                        tv_sdName.setText("无");
                    }
                    if (!sdContact.equals("") && sdContact != null && !sdContact.equals("null")) {
                        tv_sdContact.setText(sdContact);
                    } else {
                        tv_sdContact.setText("无");
                    }
                    if (!phone.equals("") && phone != null && !phone.equals("null")) {
                        tv_phone.setText(phone);
                    } else {
                        tv_phone.setText("无");
                    }
                    // City and street address are joined without a separator, and only when a city
                    // is present.
                    if (!sdCity.equals("") && sdCity != null && !sdCity.equals("null")) {
                        tv_address.setText(sdCity + sdAddress);
                    } else {
                        tv_address.setText("无");
                    }
                    // The jump-to-linked-record button appears only for COUT and CINP, the codes
                    // whose see click reloads this screen with relationId.
                    if (stockCtype.equals("COUT") || stockCtype.equals("CINP")) {
                        see.setVisibility(View.VISIBLE);
                    } else {
                        see.setVisibility(View.GONE);
                    }
                    // The relation-number row is shown for OUT2, SAIN0, SAOT0 and CSAOT0. Of
                    // these, only SAIN0 and the two sale codes get a find icon and a click
                    // listener that opens another screen with relationId.
                    if (stockCtype.equals("OUT2") || stockCtype.equals("SAIN0")||stockCtype.equals("SAOT0")||stockCtype.equals("CSAOT0")) {
                        ll_rs.setVisibility(View.VISIBLE);
                        tv_relationStr.setText(relationStr);
                        if (stockCtype.equals("OUT2")) {
                            tv_name.setText("退回单编号");
                            ig_find.setVisibility(View.GONE);
                        } else if (stockCtype.equals("SAIN0")) {
                            tv_name.setText("退货单编号");
                            tv_relationStr.setTextColor(getResources().getColor(R.color.text19));
                            ig_find.setVisibility(View.VISIBLE);
                            ll_relationStr.setOnClickListener(view -> {
                                // When Constant.order is "D", the tap shows a no-permission toast
                                // instead of opening the return-order screen.
                                if (Constant.order.equals("D")) {
                                    ToastUtils.showShortToastCenter(InventoryRecordDetailActivity.this, "没有操作权限，请联系管理员管理员");
                                } else {
                                    Intent intent = new Intent(InventoryRecordDetailActivity.this, ReturnOrderDetailsActivity.class);
                                    intent.putExtra("orderReturnId", relationId);
                                    startActivity(intent);
                                }
                            });
                        } else if (stockCtype.equals("CSAOT0") || stockCtype.equals("SAOT0")) {
                            tv_name.setText("销售单编号");
                            ig_find.setVisibility(View.VISIBLE);
                            tv_relationStr.setTextColor(getResources().getColor(R.color.text19));
                            ll_relationStr.setOnClickListener(view -> {//查看订单明细
                                if (Constant.order.equals("D")) {
                                    ToastUtils.showShortToastCenter(InventoryRecordDetailActivity.this, "没有操作权限，需要管理员设置权限");
                                } else {
                                    Intent intent = new Intent(InventoryRecordDetailActivity.this, OrderDetailsActivity.class);
                                    intent.putExtra("orderId", relationId);
                                    intent.putExtra("orderState", "All");
                                    intent.putExtra("type", "All");
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        ll_rs.setVisibility(View.GONE);
                    }
                    // For a voided record, the reason line is shown only when there is no linked
                    // record, and the void button is hidden in both cases.
                    if (cancelFlag.equals("Y")) {
                        if (relationId.equals("") || relationId.equals("null") || relationId == null) {
                        tv_type.setText(type);
                        tv_type_reason.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.GONE);
                        } else {
                            tv_type_reason.setVisibility(View.GONE);
                            delete.setVisibility(View.GONE);
                        }
                    }
                    // The void button needs Constant.i_m equal to "W" and a record not yet voided,
                    // and only codes starting with INP or OUT qualify. For example, "INP1" and
                    // "OUT0" show it, while "CINP" and "SAOT0" hide it. substring(0, 3) throws for
                    // a code shorter than three characters.
                    if (Constant.i_m.equals("W") && !cancelFlag.equals("Y")) {
                        //未作废的入库、出库记录显示作废按钮
                        if (!stockCtype.substring(0, 3).equals("INP") && !stockCtype.substring(0, 3).equals("OUT")) {
                            delete.setVisibility(View.GONE);
                        } else {
                            delete.setVisibility(View.VISIBLE);
                        }
                    } else {
                        delete.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(InventoryRecordDetailActivity.this, InventoryRecordDetailActivity.this.msg);
                    // A successful void closes the detail screen after the server's message is
                    // shown.
                    finish();
                    break;
            }
        }
    };


    /*查看详情*/
    public void getListDetails() {
        // Posts changeUserId, token and stockRecordId as JSON. The token is also sent in a "token"
        // header prefixed with "Bearer".
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("changeUserId", userId);
            json.put("token", token);
            json.put("stockRecordId", stockRecordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + stockRecordId);
        RequestBody body = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.stock-service.example/stock-record/productStockListDetails")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        // enqueue runs the callbacks on a background thread, so results are only stored in fields
        // here and the handler is asked to update the views.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept in data for both logging
                // and parsing.
                String data = response.body().string();
                System.out.println(TAG + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The body is parsed before the HTTP status is checked, so a non-JSON error
                    // body ends in the "数据解析失败" message rather than the network-failure one.
                    if (response.isSuccessful()) {
                        // getString also turns a numeric code into text, so a code sent as 200 or
                        // as "200" both match.
                        if (jsonObject.getString("code").equals("200")) {
                            proName = jsonObject.getJSONObject("data").optString("productName");
                            saleName = jsonObject.getJSONObject("data").optString("customerUseName");
                            proNumber = jsonObject.getJSONObject("data").optString("productNumber");
                            customerUseNumber = jsonObject.getJSONObject("data").optString("customerUseNumber");
                            // optString gives "" when productAttribute is absent. Otherwise the
                            // attribute object's attributeValue2 becomes the colour shown in
                            // tv_skin.
                            if (!(jsonObject.getJSONObject("data").optString("productAttribute")).equals("")) {
                                System.out.println("111111111111111111111111111111");
                                JSONObject jsonObject2 = jsonObject.getJSONObject("data").optJSONObject("productAttribute");
                                skin = jsonObject2.optString("attributeValue2");
                            } else {
                                skin = "";
                            }
                            System.out.println("sk22222222222222===" + skin);
                            time = jsonObject.getJSONObject("data").optString("createDate");
                            relationStr = jsonObject.getJSONObject("data").optString("relationStr");
                            count = jsonObject.getJSONObject("data").optString("stockChangeNumber");
                            personal = jsonObject.getJSONObject("data").optString("changeUsername");
                            // changeType runs before the stockCtype field is assigned, because it
                            // takes the code as an argument. For a code missing from its switch,
                            // type keeps the value from the previous response, or null on the
                            // first load.
                            type = changeType(jsonObject.getJSONObject("data").optString("stockCtype"));
                            stockCtype = jsonObject.getJSONObject("data").optString("stockCtype");
                            remarks = jsonObject.getJSONObject("data").optString("stockChangeNote");
                            sdName = jsonObject.getJSONObject("data").optString("sdName");
                            sdContact = jsonObject.getJSONObject("data").optString("sdContact");
                            phone = jsonObject.getJSONObject("data").optString("sdPhone");
                            sdCity = jsonObject.getJSONObject("data").optString("sdCity");
                            sdAddress = jsonObject.getJSONObject("data").optString("sdAddress");
                            scBeforeNumber = jsonObject.getJSONObject("data").optString("scBeforeNumber");
                            scAfterNumber = jsonObject.getJSONObject("data").optString("scAfterNumber");
                            // isNull is true both for a missing key and for a JSON null, so
                            // cancelFlag keeps its earlier value in either case.
                            if (!jsonObject.optJSONObject("data").isNull("cancelFlag")) {
                                cancelFlag = jsonObject.getJSONObject("data").optString("cancelFlag");
                            }
                            // relationId is cleared here so a reload through see does not reuse
                            // the previous record's link.
                            if (jsonObject.optJSONObject("data").isNull("relationId")) {
                                relationId = "";
                            } else {
                                relationId = jsonObject.getJSONObject("data").optString("relationId");
                            }
                            // The handler reads every field above, so message 2 is sent only after
                            // all of them have been assigned.
                            handler.sendEmptyMessage(2);
                        } else {
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /*作废库存记录*/
    public void delete() {
        load.show();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("changeUserId", userId);
            json.put("token", token);
            json.put("stockRecordId", stockRecordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + stockRecordId);
        RequestBody body = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url("https://api.stock-service.example/stock-record/updateProductStockBecomeInvalid")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();

        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                System.out.println(TAG + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (response.isSuccessful()) {
                        // The server's msg is taken before the code is checked, so it serves as
                        // both the success toast and the failure toast. If the key is absent,
                        // getString throws and the parse-failure message is shown instead.
                        msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("200")) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        msg = "网络请求失败";
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "数据解析失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    //转换单据类型
    public String changeType(String stockCtype) {
        switch (stockCtype) {
            case "INP0":
                type = "入库(采购)";
                break;
            case "INP1":
                type = "入库(其它)";
                break;
            case "OUT0":
                type = "产品报废";
                break;
            case "OUT1":
                type = "其它出库";
                break;
            case "OUT2":
                type = "退回供应商";
                break;
            case "COUT":
                type = "库存恢复";
                break;
            case "CINP":
                type = "库存扣除(取消入库)";
                break;
            case "CSAOT0":
                type = "库存恢复(订单取消)";
                break;
            case "SAIN0":
                type = "库存恢复(订单退货)";
                break;
            case "SAOT0":
                type = "销售出库";
                break;
            case "SAOT1":
                type = "销售出库(订单修改)";
                break;
            case "CSAOT1":
                type = "库存恢复(订单修改)";
                break;
        }
        return type;
    }
}
