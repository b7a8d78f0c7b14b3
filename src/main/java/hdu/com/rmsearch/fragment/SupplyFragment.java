/*
 * Shows the supply home screen: a company banner, a grid of feature tiles, a message entry and a
 * red dot, all driven by three POST requests. On creation, and again whenever the fragment is
 * shown or resumed later, initData fetches the user's company audit state and permission flags,
 * and getMsg fetches a count of join records. A successful initData reply can then trigger
 * getMessage for pending approvals. The OkHttp callbacks run off the main thread, so they only
 * store fields and static Constant flags and send numbered messages to the handler, which makes
 * every view change. Tile clicks read companyId, personType and the Constant flags to either open
 * a screen or show a toast.
 */
package hdu.com.rmsearch.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddOrderActivity;
import hdu.com.rmsearch.activity.AddProductActivity;
import hdu.com.rmsearch.activity.CompanyInformationActivity;
import hdu.com.rmsearch.activity.CustomerListActivity;
import hdu.com.rmsearch.activity.EmployeeManagerActivity;
import hdu.com.rmsearch.activity.EnterPriseJoinExamineInfo;
import hdu.com.rmsearch.activity.EnterpriseFindActivity;
import hdu.com.rmsearch.activity.FinancialManagementActivity;
import hdu.com.rmsearch.activity.InventoryRecordListActivity;
import hdu.com.rmsearch.activity.MessageListActivity;
import hdu.com.rmsearch.activity.OrderListActivity;
import hdu.com.rmsearch.activity.OrderManageActivity;
import hdu.com.rmsearch.activity.OrderStatisticsActivity;
import hdu.com.rmsearch.activity.ProductLibraryActivity;
import hdu.com.rmsearch.activity.WorkCardActivity;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplyFragment extends Fragment implements View.OnClickListener{

    /**
     * Feature tiles. All of them except ll_btn route through onClick, which needs a non-empty
     * companyId before opening anything; ll_btn has its own listener.
     */
    private LinearLayout ll_customer,ll_pro, ll_company,ll_workCard, ll_order, ll_finance,ll_stock,ll_return,
            ll_statistics,ll_btn,ll_add_order,ll_addPro;
    /**
     * Red dot, shown by handler message 4 and hidden by message 5, or hidden when the user has no
     * company or the employee flag is not W.
     */
    private ImageView point_red;
    /**
     * rl_person opens employee management; record is the message entry whose visibility getMsg
     * controls through messages 2 and 3.
     */
    private RelativeLayout rl_person,record;
    /**
     * Banner texts: tvName gets the company name or a not-joined label, and tvType gets the audit
     * status or is hidden for state 020.
     */
    private TextView tvName,tvType;
    /**
     * Prefix for the console logs printed in getMsg.
     */
    private String TAG="-------SupplyFragment-------";
    /**
     * Empty until initData reads an enterpriseId, and optString also makes a missing id empty;
     * while it is empty every gated tile shows the not-joined toast.
     */
    private String companyId="";
    /**
     * These stay null, and personType "", until the first successful initData response, so a tap
     * on the banner before it does nothing. personType holds the server's audit state code, such
     * as 000, 011 or 020.
     */
    private String personType = "",auditNumber,companyName;
    private JSONObject obj;
    /**
     * Lets onResume skip its first call, since onCreateView has already started both requests.
     */
    private boolean resumed=false;
    /**
     * Server error text from a non-200 initData reply, written on the network thread and shown by
     * handler message 6.
     */
    private String msg="";

    /**
     * Inflates the layout, binds views and listeners, then starts initData and getMsg. The views
     * must be bound first because the handler messages those calls produce write to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supply, container, false);
        ll_customer = (LinearLayout) view.findViewById(R.id.ll_customer);
        ll_pro = (LinearLayout) view.findViewById(R.id.ll_pro);
        ll_company = (LinearLayout) view.findViewById(R.id.ll_company);
        ll_workCard = (LinearLayout) view.findViewById(R.id.ll_workCard);
        ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
        rl_person = (RelativeLayout) view.findViewById(R.id.rl_person);
        ll_finance = view.findViewById(R.id.ll_finance);
        ll_stock = view.findViewById(R.id.ll_stock);
        point_red = (ImageView) view.findViewById(R.id.number);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvType = (TextView) view.findViewById(R.id.tv_type);
        ll_return = view.findViewById(R.id.ll_return);
        ll_statistics = view.findViewById(R.id.ll_statistics);
        ll_add_order = view.findViewById(R.id.ll_add_order);
        ll_addPro = view.findViewById(R.id.ll_addPro);

        ll_customer.setOnClickListener(this);
        ll_pro.setOnClickListener(this);
        ll_company.setOnClickListener(this);
        ll_workCard.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        rl_person.setOnClickListener(this);
        ll_finance.setOnClickListener(this);
        ll_stock.setOnClickListener(this);
        ll_return.setOnClickListener(this);
        ll_statistics.setOnClickListener(this);
        ll_add_order.setOnClickListener(this);
        ll_addPro.setOnClickListener(this);

        // The banner routes by personType alone, unlike the ll_company tile, which first needs
        // companyId; any code not listed here, including the initial empty string, does nothing.
        ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);
        ll_btn.setOnClickListener(view1 -> {
            // Example: state 020 opens company information with an empty auditNumber, while 041,
            // 061 and 042 pass the auditNumber read by initData, which may be null before the
            // first reply.
            if (personType.equals("000")) {
                //未加入企业
                Intent intent = new Intent(getActivity(), EnterpriseFindActivity.class);
                intent.putExtra("personType", personType);
                startActivity(intent);
            } else if (personType.equals("011") || personType.equals("012") ||
                    personType.equals("031") || personType.equals("032")) {
                //加入企业申请中
                Intent intent = new Intent(getActivity(), EnterPriseJoinExamineInfo.class);
                intent.putExtra("personType", personType);
                startActivity(intent);
            } else if (personType.equals("020")) {
                //加入企业并通过申请
                Intent intent = new Intent(getActivity(), CompanyInformationActivity.class);
                intent.putExtra("companyId", companyId);
                intent.putExtra("personType", personType);
                intent.putExtra("auditNumber", "");
                startActivity(intent);
            } else if (personType.equals("041") || personType.equals("061")) {
                //解散企业申请中
                Intent intent = new Intent(getActivity(), CompanyInformationActivity.class);
                intent.putExtra("companyId", companyId);
                intent.putExtra("auditNumber", auditNumber);
                intent.putExtra("personType", personType);
                startActivity(intent);
            } else if (personType.equals("042")) {
                //解散企业申请不通过
                Intent intent = new Intent(getActivity(), CompanyInformationActivity.class);
                intent.putExtra("companyId", companyId);
                intent.putExtra("auditNumber", auditNumber);
                intent.putExtra("personType", personType);
                startActivity(intent);
            }


        });

        // Message entry. getMsg's total decides whether it is shown, and tapping it opens the
        // message list without any company check.
        record = (RelativeLayout)view.findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),MessageListActivity.class);
                startActivity(intent);
            }
        });
        // Both requests run at the same time and their replies can arrive in either order; they
        // update different views, so the order does not matter.
        initData();
        getMsg();

        return view;
    }


    /**
     * Each tile first needs a company id, then checks its static permission flag from Constant: a
     * flag of D or empty shows a no-permission toast, and any other value opens the screen.
     * Example: with Constant.order set to R, the order, return and statistics tiles open, but
     * ll_add_order, which accepts only W, shows its own toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_customer:
                //客户管理
                if (companyId.equals("")) {
                    // The toast says the feature stays closed until the user joins a company.
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Constant flags are static and shared across the app; each holds the value
                    // from the latest initData reply that carried its key.
                    if (Constant.customer.equals("D") || Constant.customer.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        startActivity(new Intent(getActivity(), CustomerListActivity.class));
                    }
                }
                break;
            case R.id.ll_pro:
                //商品库
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    if (Constant.product.equals("D") || Constant.product.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        startActivity(new Intent(getActivity(), ProductLibraryActivity.class));
                    }
                }
                break;
            case R.id.ll_company:
                //企业管理
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Same routing as the banner, but reached only with a company id, so state 000
                    // here opens the company search even though an id is set.
                    if (personType.equals("000")) {
                        //未加入企业
                        Intent intent = new Intent(getActivity(), EnterpriseFindActivity.class);
                        intent.putExtra("personType", personType);
                        startActivity(intent);
                    } else if (personType.equals("011") || personType.equals("012") ||
                            personType.equals("031") || personType.equals("032")) {
                        //加入企业申请中
                        Intent intent = new Intent(getActivity(), EnterPriseJoinExamineInfo.class);
                        intent.putExtra("personType", personType);
                        startActivity(intent);
                    } else if (personType.equals("020")) {
                        //加入企业并通过申请
                        Intent intent = new Intent(getActivity(), CompanyInformationActivity.class);
                        intent.putExtra("companyId", companyId);
                        intent.putExtra("personType", personType);
                        intent.putExtra("auditNumber", "");
                        startActivity(intent);
                    } else if (personType.equals("041") || personType.equals("061")) {
                        //解散企业申请中
                        Intent intent = new Intent(getActivity(), CompanyInformationActivity.class);
                        intent.putExtra("companyId", companyId);
                        intent.putExtra("auditNumber", auditNumber);
                        intent.putExtra("personType", personType);
                        startActivity(intent);
                    } else if (personType.equals("042")) {
                        //解散企业申请不通过
                        Intent intent = new Intent(getActivity(), CompanyInformationActivity.class);
                        intent.putExtra("companyId", companyId);
                        intent.putExtra("auditNumber", auditNumber);
                        intent.putExtra("personType", personType);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_workCard:
                //作业卡
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Work cards need only a company id; no permission flag is checked.
                    startActivity(new Intent(getActivity(), WorkCardActivity.class));
                }
                break;
            case R.id.ll_order:
                //订单
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    if (Constant.order.equals("D") || Constant.order.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        startActivity(new Intent(getActivity(), OrderManageActivity.class));
                    }
                }
                break;
            case R.id.rl_person:
                //员工管理
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Employee management checks the employee flag filled from the p_m key, the
                    // same flag that gates the red dot.
                    if (Constant.employee.equals("D") || Constant.employee.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        startActivity(new Intent(getActivity(), EmployeeManagerActivity.class));
                    }
                }
                break;
            case R.id.ll_finance:
                //财务
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Finance uses the money flag, filled from the f_s key.
                    if (Constant.money.equals("D") || Constant.money.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        startActivity(new Intent(getActivity(), FinancialManagementActivity.class));
                    }
                }
                break;
            case R.id.ll_stock:
                //进销存
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Inventory uses the i_m flag and opens the record list with an empty proName.
                    if (Constant.i_m.equals("D") || Constant.i_m.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        Intent intent = new Intent(getActivity(), InventoryRecordListActivity.class);
                        intent.putExtra("proName","");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_return:
                //退订单管理
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Return orders and statistics reuse the order flag. They differ only in the
                    // activity they open and the orderTypeStatus extra, which is return here and
                    // empty for statistics.
                    if (Constant.order.equals("D") || Constant.order.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        Intent intent = new Intent(getActivity(), OrderListActivity.class);
                        intent.putExtra("orderTypeStatus", "return");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_statistics:
                //数据统计
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    if (Constant.order.equals("D") || Constant.order.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        Intent intent = new Intent(getActivity(), OrderStatisticsActivity.class);
                        intent.putExtra("orderTypeStatus", "");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_add_order:
                //新建订单
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Creating an order needs the order flag to be exactly W, which is stricter
                    // than the D-or-empty test used by the other order tiles.
                    if (Constant.order.equals("W")) {
                        Intent intent47 = new Intent(getActivity(), AddOrderActivity.class);
                        intent47.putExtra("type","1");
                        startActivity(intent47);
                    }else {
                        ToastUtils.showShortToastCenter(getActivity(), "暂无权限，请联系管理员！");
                    }
                }
                break;
            case R.id.ll_addPro:
                //商品录入
                if (companyId.equals("")) {
                    ToastUtils.showShortToastCenter(getActivity(), "未加入企业，不开放此功能");
                } else {
                    // Product entry shares the product flag, filled from the p_l key, with the
                    // product library tile.
                    if (Constant.product.equals("D") || Constant.product.equals("")) {
                        ToastUtils.showShortToastCenter(getActivity(), "没有权限");
                    } else {
                        Intent intent4 = new Intent(getActivity(), AddProductActivity.class);
                        // The extra tells the product form which screen opened it.
                        intent4.putExtra("fromActivity", "SupplyFragment");
                        startActivity(intent4);
                    }
                }
                break;
        }
    }

    /**
     * Asks for the first page of up to 20 enterprise approval records for this user and turns the
     * answer into the red dot: any record sends message 4, none sends 5. It is called only from
     * handler message 1, after initData has set a company id and the employee flag is W.
     */
    private void getMessage() {
        // User id and token come from shared preferences and default to empty strings, which are
        // still sent.
        final String userId = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("userId", "");
        final String token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");

        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("applyUserId", userId);
            obj.put("token", token);
            obj.put("page", "1");
            obj.put("size", "20");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, obj.toString());
        // The token travels twice: in the JSON body and in a token header prefixed with Bearer.
        Request.Builder builder = new Request.Builder()
                .url("https://api.supply-app.example/into-eapply/enterpriseApproval")
                .post(requestBody).addHeader("token", "Bearer" + token);
        Request request = builder.build();

        // enqueue returns at once. The callbacks run on an OkHttp worker thread, so they touch no
        // views and report only through the handler.
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only printed, and the red dot keeps whatever state it had.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be consumed only once, so it is read into a string before parsing.
                // Non-JSON text throws JSONException, which is caught and ends the callback
                // without a message.
                String responseText = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // The body is parsed before the HTTP status is checked; a non-2xx status, or a
                    // code other than 200, leaves the view unchanged.
                    if (response.isSuccessful()) {
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            // Only the length of data.records matters. A missing data or records
                            // key throws, so no message is sent.
                            JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                            if (jsonArray.length() > 0) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(5);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Built on the Looper of the thread that creates the fragment, it makes every view change that
     * follows a network reply. Messages: 1 applies the audit state, 2 and 3 show and hide the
     * message entry, 4 and 5 show and hide the red dot, and 6 shows msg.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // A reply that comes after the fragment has left its screen changes nothing.
            if (getActivity() == null) {
                return;
            }
            switch (message.what){
                case 1:
                    //处理企业认证状态
                    if(personType.equals("020")){
                        //加入企业并通过申请
                        tvName.setText(companyName);
                        tvType.setVisibility(View.GONE);
                        // 020 is the only state that hides tvType; every other listed state sets
                        // it visible again.
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner));
                    }else if(personType.equals("011")){
                        //加入企业申请中
                        tvName.setText(companyName);
                        tvType.setText("入驻申请中");
                        tvType.setVisibility(View.VISIBLE);
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner));
                    }else if(personType.equals("000")){
                        //未加入企业
                        tvName.setText("未加入企业");
                        Drawable drawableRight = getResources().getDrawable(R.mipmap.right04);
                        // setCompoundDrawables draws a drawable only when its bounds are set, so
                        // they are set to its minimum size first.
                        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                        tvType.setCompoundDrawables(null, null, drawableRight, null);
                        tvType.setText("点击加入");
                        tvType.setVisibility(View.VISIBLE);
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner02));
                    }else if(personType.equals("031")){
                        //修改企业信息申请中
                        tvName.setText(companyName);
                        tvType.setText("修改审核中");
                        tvType.setVisibility(View.VISIBLE);
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner));
                    }else if(personType.equals("012") || personType.equals("032")){
                        //审核不通过
                        tvName.setText(companyName);
                        tvType.setText("审核不通过");
                        tvType.setVisibility(View.VISIBLE);
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner1));
                    }else if(personType.equals("041")){
                        //解散企业审核中
                        tvName.setText(companyName);
                        tvType.setText("解散审核中");
                        tvType.setVisibility(View.VISIBLE);
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner));
                    }else if(personType.equals("042")){
                        //解散企业审核不通过
                        tvName.setText(companyName);
                        tvType.setText("解散审核不通过");
                        tvType.setVisibility(View.VISIBLE);
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner1));
                    }else if(personType.equals("061")){
                        //退出企业审批中
                        tvName.setText(companyName);
                        tvType.setText("退出审批中");
                        tvType.setVisibility(View.VISIBLE);
                        ll_btn.setBackground(getResources().getDrawable(R.mipmap.banner));
                    }
                    // The red dot needs both a company and an employee flag of W, and only then is
                    // getMessage called, whose reply sends 4 or 5. Example: with the flag set to
                    // R, the dot is hidden and no request is made.
                    if(companyId.equals("") || !Constant.employee.equals("W")){
                        point_red.setVisibility(View.GONE);
                    }else {
                        getMessage();
                    }
                    break;
                case 2:
                    record.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    record.setVisibility(View.GONE);
                    break;
                case 4:
                    point_red.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    point_red.setVisibility(View.GONE);
                    break;
                case 6:
                    ToastUtils.showShortToastCenter(getActivity(),msg);
                    break;
            }
        }
    };

    /**
     * Asks for the user's join-enterprise records, page 1 of size 20, and uses only data.total: a
     * total above 0 sends message 2 to show the message entry, and 0 or less sends 3 to hide it.
     * Example: total 3 shows the entry, and total 0 hides it.
     */
    private void getMsg() {
        final String userId = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("userId", "");
        final String token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");

        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            obj.put("applyUserId", userId);
            obj.put("token", token);
            obj.put("page", "1");
            obj.put("size", "20");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is left out of the log
        System.out.println(TAG+"信息请求参数========applyUserId="+ userId);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, obj.toString());
        Request.Builder builder = new Request.Builder()
                .url("https://api.supply-app.example/into-eapply/userFindJoinEnterprise")
                .post(requestBody).addHeader("token", "Bearer" + token);
        Request request = builder.build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // Same gates as getMessage: parse, HTTP success and code 200. Any miss leaves
                    // the record entry as it was.
                    if (response.isSuccessful()) {
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            // getInt throws if total is missing or not numeric, and then neither
                            // message is sent.
                            int total = jsonObject.getJSONObject("data").getInt("total");
                            System.out.println(TAG+"信息条数===="+total);
                            if(total>0){
                                handler.sendEmptyMessage(2);
                            }else {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Fetches the user's enterprise audit state, company id, name, audit number and permission
     * map. It stores them in fields and in static Constant flags, then sends message 1 so the
     * handler redraws the banner and decides on the red dot. A non-200 code sends message 6 with
     * the server msg instead.
     */
    private void initData() {
        final String userId = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("userId", "");
        final String token = (String) MySharedPreferences.SpUtil.getInstance(getActivity()).getData("token", "");
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("applicantId", userId);
            object.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, object.toString());
        Request.Builder builder = new Request.Builder()
                .url("https://api.supply-app.example/enterprise-audit/findEnterpriseAuditStateAndInfo")
                .post(requestBody).addHeader("token", "Bearer" + token);
        Request request = builder.build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // The whole reply text is printed to the console.
                System.out.println("供应页面======"+responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (response.isSuccessful()) {
                        System.out.println("11111111111111111111");
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            // Fields are assigned one after another, so if a later getString or
                            // getJSONObject throws, the values already set are kept and message 1
                            // is not sent.
                            obj = new JSONObject();
                            personType = jsonObject.getJSONObject("data").getString("state");
                            // dcPermissionFlag is read with getString, so a reply without it stops
                            // processing here.
                            Constant.dcPermissionFlag = jsonObject.getJSONObject("data").getString("dcPermissionFlag");
                            companyId = jsonObject.getJSONObject("data").optString("enterpriseId");
                            companyName = jsonObject.getJSONObject("data").optString("enterpriseName");
                            // Only a non-empty id is saved to preferences; an empty one leaves the
                            // stored enterpriseId as it was.
                            if(!companyId.equals("")){
                                MySharedPreferences.SpUtil.getInstance(getActivity()).saveData("enterpriseId",companyId);
                            }

                            auditNumber = jsonObject.getJSONObject("data").optString("auditNumber");
                            obj = jsonObject.getJSONObject("data").getJSONObject("userPermission");
                            // An empty permission map, or a key that is missing or JSON null,
                            // leaves the matching Constant flag at its earlier value rather than
                            // clearing it.
                            if (obj.length()>0) {
                                if(!obj.isNull("c_m")){
                                    Constant.customer = obj.getString("c_m");
                                }
                                if(!obj.isNull("p_l")){
                                    Constant.product = obj.getString("p_l");
                                }
                                if(!obj.isNull("e_i")){
                                    Constant.e_i = obj.getString("e_i");
                                }
                                if(!obj.isNull("p_c")){
                                    // The p_c key is stored in Constant.w_c.
                                    Constant.w_c = obj.getString("p_c");
                                }
                                if(!obj.isNull("o_m")){
                                    Constant.order = obj.getString("o_m");
                                }
                                if(!obj.isNull("p_m")){
                                    Constant.employee = obj.getString("p_m");
                                }
                                if(!obj.isNull("f_s")){
                                    Constant.money = obj.getString("f_s");
                                }
                                if(!obj.isNull("i_m")){
                                    Constant.i_m = obj.getString("i_m");
                                }
                                if(!obj.isNull("a_m")){
                                    Constant.a_m = obj.getString("a_m");
                                }
                            }

                            handler.sendEmptyMessage(1);
                        } else {
                            // msg is set before the message is sent so the handler can read it; a
                            // reply without msg throws and shows no toast.
                            msg = jsonObject.getString("msg");
                            handler.sendEmptyMessage(6);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs both requests again each time the fragment becomes visible, as happens when a fragment
     * transaction shows it after it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
            getMsg();
        }
    }

    /**
     * Later resumes, such as returning from a screen opened by a tile, run both requests again so
     * the banner, flags and entries catch up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            //The first time onResume is called, return directly.
            resumed = true;
        } else {
            //其他时刻返回fragment，需要刷新界面
            initData();
            getMsg();
        }
    }


}
