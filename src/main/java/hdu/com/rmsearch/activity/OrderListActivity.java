/*
 * Shows a paged, filterable and sortable list of orders or return orders, chosen by the order type
 * passed in the launching Intent. main() wires up the filter panel, the date shortcuts and picker,
 * the sort buttons, pull-to-refresh and scroll paging, and each of them resets or advances the
 * page counter and then calls getRecordList. getRecordList posts the filters as JSON over OkHttp.
 * Its background callback reports back through numbered messages to handler, which updates the
 * list, the total, the empty view and the paging flags on the main thread. The records list is
 * shared with the adapter and is changed only by clearing and appending in place, while current,
 * total and loadMore carry the paging state from one request to the next.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.OrderListAdapter;
import hdu.com.rmsearch.bean.CodeBean;
import hdu.com.rmsearch.bean.OrderListBean;
import hdu.com.rmsearch.bean.RecordsBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CustomerPopupWindow3;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity {
    /**
     * Set on every main() call and cleared when that instance is destroyed, so it points at the most
     * recent live instance of this screen.
     */
    public static OrderListActivity sInstance;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrderListAdapter adapter;
    /**
     * Prefix printed before the raw response body in getRecordList's log output.
     */
    private String TAG = "----------OrderListActivity";
    private LinearLayout ll_chose, ll_empty, ll_def, ll_createDate, ll_updateDate, ll_customer;
    private LinearLayout ll;
    /**
     * True while the filter panel ll is shown; the ll_chose toggle flips it, and confirm sets it
     * back to false after hiding the panel, so the next tap opens the panel again.
     */
    private boolean is = false;
    private boolean ref = false;  //控制首次进入是否刷新
    /**
     * One-based page number sent as "page"; every reset path sets it back to 1, scroll paging
     * increments it, and a failed request (handler case 5) rolls it back.
     */
    private int current = 1;
    /**
     * Record count reported by the server for the current filters; it is written on the OkHttp
     * thread and read by onLoadMore to decide whether another page exists.
     */
    private int total;
    /**
     * Page size sent as "size"; with 20, a total of 45 is reached after three requests (20, 40, 45
     * records).
     */
    private int size = 20;
    private TextView tv_total, tv_day, tv_month, confirm, reset, addPro, tv_b_date, tv_f_date, tv, tv_def, tv_create_t, tv_update_t;
    private EditText et_customer_name;

    /**
     * Date bounds sent as createDateStart/createDateEnd in "yyyy-MM-dd HH:mm:ss" form; both stay
     * empty until a shortcut or the picker fills them, and reset empties them again.
     */
    private String bDate = "", fDate = "";
    private String token;
    private CustomerPopupWindow3 customerPopupWindow;
    private boolean isSearch = true;
    /**
     * Tells the picker callback which field to fill: "b_date" or "f_date", set just before pvTime
     * is shown.
     */
    private String timeType = ""; //区分日期文本框
    private String customerName = "";
    /**
     * The same list instance is handed to OrderListAdapter, so it is only cleared and appended in
     * place and never reassigned.
     */
    private List<RecordsBean> data = new ArrayList<>();
    private String orderTypeStatus;
    private String userId;

    private String sortField = ""; //根据时间排序
    private String sortOrder = ""; //ascend升序,descend降序

    /**
     * Each flag means the next tap on its button sorts descending; tapping the other button or the
     * default button clears it, so the next tap there starts ascending.
     */
    private boolean b_create_t = false; //升序
    private boolean b_update_t = false; //升序

    private LoadingDialogUtil load;
    /**
     * Server error text stored by the response callback for handler case 1 to show; it differs
     * from handleMessage's msg parameter, hence the OrderListActivity.this.msg there.
     */
    private String msg;
    private TimePickerView pvTime;

    private LoadMoreWrapper mLoadMoreWrapper;

    /**
     * Guards onLoadMore against repeated scroll triggers; a successful page (handler case 3) or a
     * failed request (handler case 5) turns it back on.
     */
    private boolean loadMore = true;

    @Override
    protected void main() {
        super.main();
        //设置状态栏颜色为透明
        SetTitleBarUtils.setTransparentStatusBar(this);
        // Stored before anything else is built, so other code reaching sInstance gets this screen
        // as soon as main() runs.
        sInstance = this;
        load = new LoadingDialogUtil(this);
        orderTypeStatus = getIntent().getStringExtra("orderTypeStatus");
        ll_chose = findViewById(R.id.ll_chose);
        ll = findViewById(R.id.ll);
        ll_empty = findViewById(R.id.ll_empty);
        tv_b_date = findViewById(R.id.tv_b_date);
        tv_f_date = findViewById(R.id.tv_f_date);
        tv_total = findViewById(R.id.tv_total);
        tv = findViewById(R.id.tv);
        et_customer_name = findViewById(R.id.et_customer_name);
        confirm = findViewById(R.id.confirm);
        reset = findViewById(R.id.reset);
        addPro = findViewById(R.id.add_pro);
        tv_def = findViewById(R.id.tv_def);
        tv_create_t = findViewById(R.id.tv_create_t);
        tv_update_t = findViewById(R.id.tv_update_t);
        ll_def = findViewById(R.id.ll_def);
        ll_createDate = findViewById(R.id.ll_create);
        ll_updateDate = findViewById(R.id.ll_update);
        tv_day = findViewById(R.id.tv_day);
        tv_month = findViewById(R.id.tv_month);
        ll_customer = findViewById(R.id.ll_customer);

        //根据权限，判断用户是否可以添加订单
        if (Constant.order.equals("W") && !orderTypeStatus.equals("return")) {
            addPro.setVisibility(View.VISIBLE);
        }
        // Type "2" is passed as is to AddOrderActivity; onResume reloads page 1 when the user
        // comes back.
        addPro.setOnClickListener((v) -> {
            Intent intent = new Intent(OrderListActivity.this, AddOrderActivity.class);
            intent.putExtra("type", "2");
            startActivity(intent);
        });
        ll_chose.setOnClickListener((v) -> {
            if (!is) {
                ll.setVisibility(View.VISIBLE);
                is = true;
            } else {
                ll.setVisibility(View.GONE);
                is = false;
            }
        });

        ll_customer.setOnClickListener((v) -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderListActivity.this);
            System.out.println("s===" + Constant.customer);
            if (Constant.customer.equals("D")) { //D:无权限
                ToastUtils.showShortToastCenter(OrderListActivity.this, "没有查看客户权限，请手动输入！ ");
            } else {
                choseCustomer();
            }
        });


        // Every branch shows the loading dialog and requests the first page; they differ only in
        // the title. The request starts before the adapter is built, which works because its
        // result reaches the list through handler messages, and those run on the main thread only
        // after main() returns.
        if (orderTypeStatus.equals("Active")) {
            load.show();
            setTitle("进行中订单");
            getRecordList();
        } else if (orderTypeStatus.equals("Completed")) {
            load.show();
            setTitle("已完成订单");
            getRecordList();
        } else if (orderTypeStatus.equals("return")) {
            load.show();
            setTitle("退货单");
            getRecordList();
        } else {
            setTitle("全部订单");
            load.show();
            getRecordList();
        }

        tv_day.setOnClickListener((v) -> {
            // Sets the range to the whole of today: today's date at 00:00:00 up to the same date
            // at 23:59:59.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String format = String.valueOf(dateFormat.format(new Date()));
            tv_b_date.setText(format + " 00:00:00");
            tv_f_date.setText(format + " 23:59:59");
            bDate = tv_b_date.getText().toString();
            fDate = tv_f_date.getText().toString();
        });

        tv_month.setOnClickListener((v) -> {
            // Two patterns are needed because the start is the first day of the current month at
            // midnight, while the end is today at 23:59:59.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            String format = String.valueOf(dateFormat.format(new Date()));
            String format1 = String.valueOf(dateFormat1.format(new Date()));
            tv_b_date.setText(format + "-01 00:00:00");
            tv_f_date.setText(format1 + " 23:59:59");
            bDate = format + "-01 00:00:00";
            fDate = format1 + " 23:59:59";
        });


        // Restores the server's default order: both sort buttons lose their arrows and flags,
        // sortField and sortOrder go back to empty, and the list restarts at page 1.
        // mLoadMoreWrapper and mSwipeRefreshLayout are assigned later in main(), which is fine
        // because this listener runs only after main() has finished.
        tv_def.setOnClickListener((v) -> {
            tv_def.setTextColor(getResources().getColor(R.color.white));
            tv_create_t.setTextColor(getResources().getColor(R.color.uncheck));
            tv_create_t.setCompoundDrawables(null, null, null, null);
            b_create_t = false;
            tv_update_t.setTextColor(getResources().getColor(R.color.uncheck));
            tv_update_t.setCompoundDrawables(null, null, null, null);
            b_update_t = false;
            ll_def.setBackground(getResources().getDrawable(R.mipmap.button04));
            ll_createDate.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_updateDate.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            sortField = "";
            sortOrder = "";

            data.clear();
            current = 1;

            mLoadMoreWrapper.setLoadStateNotify(2);
            // Stops a pull-to-refresh spinner after one second if it is still showing, whatever
            // state the request is in.
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

            getRecordList();

        });

        tv_create_t.setOnClickListener((v) -> {
            tv_def.setTextColor(getResources().getColor(R.color.uncheck));
            tv_update_t.setTextColor(getResources().getColor(R.color.uncheck));
            tv_create_t.setTextColor(getResources().getColor(R.color.white));
            tv_update_t.setCompoundDrawables(null, null, null, null);

            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_createDate.setBackground(getResources().getDrawable(R.mipmap.button04));
            ll_updateDate.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));

            b_update_t = false;
            // Sort direction alternates on each tap. Trace: first tap, flag false, so "ascend" and
            // the flag becomes true; second tap gives "descend" and the flag becomes false.
            // Tapping the update button in between clears this flag, so the next tap here is
            // "ascend" again.
            sortField = "createDate";
            if (!b_create_t) {
                Drawable drawable = getResources().getDrawable(R.mipmap.up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_create_t.setCompoundDrawables(null, null, drawable, null);
                tv_create_t.setCompoundDrawablePadding(8);
                b_create_t = true;
                current = 1;
                sortOrder = "ascend";
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.down_1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_create_t.setCompoundDrawables(null, null, drawable, null);
                tv_create_t.setCompoundDrawablePadding(8);
                b_create_t = false;
                current = 1;
                sortOrder = "descend";
            }
            // The old rows are dropped before the request so that the new sort's page 1 is not
            // appended after them.
            data.clear();

            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

            getRecordList();

        });

        tv_update_t.setOnClickListener((v) -> {
            tv_def.setTextColor(getResources().getColor(R.color.uncheck));
            tv_update_t.setTextColor(getResources().getColor(R.color.white));
            tv_create_t.setTextColor(getResources().getColor(R.color.uncheck));
            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_createDate.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_updateDate.setBackground(getResources().getDrawable(R.mipmap.button04));
            tv_create_t.setCompoundDrawables(null, null, null, null);

            b_create_t = false;
            // The update-time button sorts by "lastModifyDate" and mirrors the create-time toggle,
            // also clearing the other button's arrow and flag.
            sortField = "lastModifyDate";
            if (!b_update_t) {
                Drawable drawable = getResources().getDrawable(R.mipmap.up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_update_t.setCompoundDrawables(null, null, drawable, null);
                tv_update_t.setCompoundDrawablePadding(8);
                b_update_t = true;
                current = 1;
                sortOrder = "ascend";
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.down_1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_update_t.setCompoundDrawables(null, null, drawable, null);
                tv_update_t.setCompoundDrawablePadding(8);
                b_update_t = false;
                current = 1;
                sortOrder = "descend";
            }
            data.clear();

            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

            getRecordList();

        });

        initTimePicker();

        // The list views are looked up only here, after the listeners above have been created;
        // those listeners read the fields when they are clicked, not when they are created.
        mSwipeRefreshLayout = this.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = this.findViewById(R.id.recycler_view);

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC")); //刷新控件的颜色设置

        adapter = new OrderListAdapter(this, data, orderTypeStatus);

        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(8)));

        mRecyclerView.setAdapter(mLoadMoreWrapper);

        // Pull-to-refresh resets to page 1 and clears the rows before requesting again; the
        // delayed check below hides the spinner after one second.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current = 1;
            data.clear();
            getRecordList();
            mLoadMoreWrapper.setLoadStateNotify(2);
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

        });

        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            //滑动到最后一条自动加载数据
            @Override
            public void onLoadMore() {
                // loadMore drops to false right away so repeated scroll callbacks start at most
                // one request. Handler case 3 or case 5 sets it back to true. When all records are
                // loaded, the else branch leaves it false.
                if (loadMore) {
                    loadMore = false;
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // Another page is fetched only while fewer rows are held than the server
                    // total. Example: total 45, page size 20. At 40 rows a third request runs; at
                    // 45 rows the wrapper is given state 3 instead.
                    if (data.size() < total) {
                        // The one-second delay runs on the Timer's own thread, so the page change
                        // and the request are posted back with runOnUiThread; cancelling the timer
                        // inside run ends that one-shot thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(() -> {
                                    // The page number is advanced before the request; handler case
                                    // 5 moves it back if the request fails.
                                    current = current + 1;
                                    getRecordList();
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    } else {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });

        tv_b_date.setOnClickListener((v) -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderListActivity.this);
            timeType = "b_date";
            pvTime.show(v);
        });

        tv_f_date.setOnClickListener((v) -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderListActivity.this);
            timeType = "f_date";
            pvTime.show(v);
        });

        confirm.setOnClickListener((v) -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderListActivity.this);
            // The trimmed name is stored, and the panel's flag and visibility are reset so the
            // next ll_chose tap reopens it.
            customerName = et_customer_name.getText().toString().trim();
            isSearch = false;
            is = false;
            current = 1;
            data.clear();
            // The wrapper is notified right after clearing so the old rows disappear while the new
            // search loads.
            mLoadMoreWrapper.notifyDataSetChanged();
            getRecordList();
            ll.setVisibility(View.GONE);
        });

        reset.setOnClickListener((v) -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderListActivity.this);
            // Reset clears only the name and date filters and restores the placeholder texts; it
            // does not reload the list or change the sort.
            customerName = "";
            et_customer_name.setText("");
            bDate = "";
            fDate = "";
            tv_b_date.setText("开始时间(订单创建时间)");
            tv_f_date.setText("结束时间(订单创建时间)");
        });
    }

    @Override
    protected int getLayoutId() {
        // The same layout is also inflated by choseCustomer, only to get a view to anchor the
        // popup.
        return R.layout.orderlist_activity;
    }

    //选择客户信息,弹出pop
    public void choseCustomer() {

        // A new popup is created on every call, and only the latest one is kept in
        // customerPopupWindow.
        customerPopupWindow = new CustomerPopupWindow3(OrderListActivity.this);
        // The inflated view is never attached; it only serves as the parent handed to
        // showAtLocation.
        View rootview = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.orderlist_activity, null);
        customerPopupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    //关闭选择客户pop
    public void closeCusPop() {
        // Works only after choseCustomer has run, since customerPopupWindow is assigned there.
        customerPopupWindow.dismiss();
    }

    private void initTimePicker() {
        // The selection goes to the field named by timeType; any other value of timeType leaves
        // both dates unchanged. getTime gives the same "yyyy-MM-dd HH:mm:ss" form that the day and
        // month shortcuts produce.
        pvTime = new TimePickerBuilder(this, (date, v) -> {//选中事件回调
            if (timeType.equals("b_date")) {
                tv_b_date.setText(getTime(date));
                bDate = getTime(date);
            } else if (timeType.equals("f_date")) {
                tv_f_date.setText(getTime(date));
                fDate = getTime(date);
            }
        })
                .setTimeSelectChangeListener(date -> {
                })
                .setType(new boolean[]{true, true, true, true, true, true}).isDialog(true)//是否显示为对话框样式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true).build();

        // The picker's container is stretched to full width and pinned to the bottom, and its
        // window gets the bottom animation and a light dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.popwindow_anim_style);  //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);  //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }


    //列表数据
    public void getRecordList() {
        String url = "";
        // The user id and token are read again on every call, so a changed login is picked up by
        // the next request.
        userId = (String) MySharedPreferences.SpUtil.getInstance(OrderListActivity.this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(OrderListActivity.this).getData("token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();

        try {
            // An empty status means all orders and shares the completed-orders endpoint with
            // Active and Completed; only these three send orderTypeStatus, while "return" uses its
            // own endpoint without it.
            if (orderTypeStatus.equals("Active") || orderTypeStatus.equals("Completed") || orderTypeStatus.equals("")) {
                url = "https://api.orders.example/order-completed/findSearchAllOrderList";
                jsonObject.put("orderTypeStatus", orderTypeStatus);
            } else if (orderTypeStatus.equals("return")) {
                url = "https://api.orders.example/order-return/findSearchOrderReturnList";
            }
            jsonObject.put("lastModifyUserId", userId);
            jsonObject.put("token", token);
            jsonObject.put("page", current);//当前页
            jsonObject.put("size", size);//每页多少条数据
            // The search field's current text is sent, not the customerName field set by confirm,
            // so a name typed but not yet confirmed still filters the next page.
            jsonObject.put("customerName", et_customer_name.getText().toString().trim());//输入的要搜索的客户名称
            jsonObject.put("createDateStart", bDate);//开始日期
            jsonObject.put("createDateEnd", fDate);//结束日期
            jsonObject.put("orderDetailsListStatus", "Y");
            jsonObject.put("sortField", sortField);
            jsonObject.put("sortOrder", sortOrder); //ascend升序,descend降序
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("url============" + url);
        // 日志中隐藏token
        String params = jsonObject.toString();
        if (token != null && !token.isEmpty()) {
            params = params.replace(token, "***");
        }
        System.out.println("请求参数============" + params);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        HTTPSUtils mHttpsUtils = new HTTPSUtils(this);
        mHttpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure goes to case 5, which dismisses the dialog, rolls back the
                // page and re-enables paging.
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the isSuccessful check; a non-2xx response is logged and
                // then handled as a failed request.
                String result = response.body().string();
                System.out.println(TAG + "列表信息=====" + result);
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    CodeBean codeBean = gson.fromJson(result, CodeBean.class);
                    // The body is parsed twice: first as CodeBean to check the business code, and
                    // then, only when it is 200, as OrderListBean for the page.
                    if (codeBean.getCode() == 200) {
                        OrderListBean orderListBean = gson.fromJson(result, OrderListBean.class);
                        total = orderListBean.getDataBean().getTotal();
                        if (total > 0) {
                            // Records are appended on the main thread, and message 3 is sent from
                            // that same posted block, so the adapter is notified only after the
                            // rows are in data.
                            runOnUiThread(() -> {
                                data.addAll(orderListBean.getDataBean().getRecords());
                                handler.sendEmptyMessage(3);
                            });
                        } else {
                            // A zero total skips the append and shows the empty view through case
                            // 2.
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        msg = codeBean.getMsg();
                        // A non-200 business code shows the server's message; current and loadMore
                        // stay as they were.
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Case 1 shows a server error, case 2 shows an empty result, case 3 shows an appended
            // page, case 5 handles a failed request, and case 4 fills in a chosen customer name.
            switch (msg.what) {
                case 1:
                    load.dismiss();
                    ToastUtils.showShortToastCenter(OrderListActivity.this, OrderListActivity.this.msg);
                    break;
                case 2:
                    load.dismiss();
                    // total is shown as is; the list is hidden rather than cleared, because every
                    // caller has already emptied data before a page-1 request.
                    tv_total.setText(total + "");
                    mRecyclerView.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    load.dismiss();
                    tv_total.setText(total + "");
                    System.out.println("data===" + data);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    // Re-enables scroll paging once a page has been displayed.
                    loadMore = true;
                    isSearch = true;
                    break;
                case 5:
                    load.dismiss();
                    // Only a page beyond the first is rolled back, so that the next scroll asks
                    // for the same page again; page 1 stays 1.
                    if (current > 1) {
                        current--;
                    }
                    loadMore = true;
                    break;
                case 4:
                    Bundle bundle = msg.getData();
                    // The sender must attach a Bundle with a "customerName" string; it only fills
                    // the search field, and the filter is applied on the next confirm or request.
                    et_customer_name.setText(bundle.getString("customerName"));
                    System.out.println("cid======" + bundle.getString("customerName"));
                    break;
            }
        }
    };

    private String getTime(Date date) {
        // A new formatter is built on each call, using the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because main() has already started the first load; every
        // later resume clears the rows and reloads page 1 with the current filters and sort.
        if (ref) {
            // This local size is the number of rows about to be removed and hides the page-size
            // field of the same name.
            int size = data.size();
            data.clear();
            // size代表移除的数据数量
            mLoadMoreWrapper.notifyItemRangeRemoved(0, size);
            current = 1;
            getRecordList();
        } else {
            ref = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the reference while it still points at this instance, so a newer instance's
        // reference survives an older one being destroyed.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
