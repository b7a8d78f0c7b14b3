/*
 * Shows order statistics for one customer over a chosen time range, as money totals plus a paged,
 * sortable record list. The user picks a customer through a popup, whose result arrives as a
 * handler message. The user then sets a start and end time with the day or month shortcuts or the
 * shared time picker, and confirm sends two POST requests: getAmountList for the totals and
 * getRecordList for the first page. Both OkHttp callbacks run on a worker thread, store their
 * results in fields, and post a message code to handler, which updates data and the views on the
 * main thread. The sort buttons and bottom-of-scroll paging call getRecordList again and share
 * current, sortField, sortOrder, bDate, fDate and customerId with it.
 */
package hdu.com.rmsearch.activity;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.OrderStatisticsAdapter;
import hdu.com.rmsearch.bean.OrderListBean;
import hdu.com.rmsearch.bean.RecordsBean;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.CustomerPopupWindow2;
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

public class OrderStatisticsActivity extends BaseActivity {
    private String TAG = "----------" + OrderStatisticsActivity.class.getSimpleName();
    private CustomerPopupWindow2 customerPopupWindow;
    /**
     * Set to the running activity in main and never cleared here, so it keeps pointing at the most
     * recently created instance.
     */
    public static OrderStatisticsActivity sInstance;
    private boolean ref = false;
    private TextView tv_def, tv_create_t, tv_update_t, tv_b_date, tv_f_date;
    private LinearLayout ll_def, ll_createDate, ll_updateDate, ll_empty, ll_sort, ll_money;
    LoadMoreWrapper mLoadMoreWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private NestedScrollView nestedSV;
    private OrderStatisticsAdapter adapter;
    private TextView confirm, reset;
    /**
     * One-based page number sent as "page". Sort clicks and confirm reset it to 1,
     * bottom-of-scroll paging raises it, and handler code 1 lowers it again after a failed page.
     */
    int current = 1;
    /**
     * Record count from the last successful list response. It is written on the OkHttp worker
     * thread before the message is posted, and compared with data.size() to decide whether another
     * page exists.
     */
    private int total;
    private int size = 20;
    /**
     * Keeps bottom-of-scroll paging to one pending request. It is set just before the delayed page
     * load and cleared by handler codes 1, 2 and 3.
     */
    private boolean pageLoading = false;
    private String userId, token;
    /**
     * Both bounds use the pattern yyyy-MM-dd HH:mm:ss and are sent as createDateStart and
     * createDateEnd. An empty string means not chosen yet, and confirm refuses to query while
     * either one is empty.
     */
    private String bDate = "";
    private String fDate = "";
    private TimePickerView pvTime;
    private TextView tv_day, tv_month, tv_time, tv_customer_name;
    /**
     * Tells the single shared picker which bound to write into. The tap on tv_b_date or tv_f_date
     * sets it just before showing the picker, and while it is empty a selection changes nothing.
     */
    private String timeType = "";
    /**
     * -1 means no customer is chosen; confirm checks for a negative value before querying. Handler
     * code 5 sets the real id and reset puts -1 back.
     */
    private int customerId = -1;
    /**
     * Filled by getAmountList on the worker thread and read only by handler code 4, so they hold
     * the last successful totals.
     */
    private String amount_rmb, amount_dollar, unship_amount_rmb, unship_amount_dollar, uncollected_amount_rmb, uncollected_amount_dollar, received_amount_rmb, received_amount_dollar, canceled_amount_rmb, canceled_amount_dollar;
    private String orderGoodsCount, canceledOrderGoodsCount, completedOrderGoodsCount, uncollectedOrderGoodsCount;
    private String orderTypeStatus;
    /**
     * Text for the toast in handler code 1. Each failure path writes it before sending that code.
     */
    private String msg;
    /**
     * The same list object goes to OrderStatisticsAdapter and is never reassigned here, only
     * cleared or appended to. A new query must therefore clear it before page 1 arrives, or the
     * old rows would stay in front of the new ones.
     */
    private List<RecordsBean> data = new ArrayList<>();//总数据
    /**
     * sortField is empty for the default order, or "createDate" or "lastModifyDate"; sortOrder is
     * empty, "ascend" or "descend". Both are sent unchanged with every list request.
     */
    private String sortField = "", sortOrder = "";
    private TextView tv_amount, tv_total, tv_goods_all, tv_goods_uncollected, tv_goods_completed, tv_goods_canceled;
    private TextView tv_unship_amount, tv_uncollected_amount, tv_received_amount, tv_canceled_amount;
    /**
     * Each flag is true right after its button chose ascending, so the next click on that button
     * switches to descending. Clicking another sort button resets the flag, so the first click on
     * a newly chosen button always sorts ascending.
     */
    private boolean b_create_t = false;
    private boolean b_update_t = false;
    private LoadingDialogUtil load;

    /**
     * Reads the orderTypeStatus extra and the stored userId and token, then binds views and wires
     * listeners. mLoadMoreWrapper is only created further down, which works because the listeners
     * that use it run on later clicks, not during main.
     */
    @Override
    protected void main() {
        super.main();
        sInstance = this;
        setTitle("订单统计");
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        Intent it = getIntent();
        orderTypeStatus = it.getStringExtra("orderTypeStatus");
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        ll_money = findViewById(R.id.ll2);
        ll_empty = findViewById(R.id.ll_empty);
        // The empty view is shown from the start and stays until handler code 3 swaps in the list.
        ll_empty.setVisibility(View.VISIBLE);
        tv_total = findViewById(R.id.tv_total);
        confirm = findViewById(R.id.confirm);
        reset = findViewById(R.id.reset);
        ll_sort = findViewById(R.id.ll_sort);
        tv_def = findViewById(R.id.tv_def);
        tv_create_t = findViewById(R.id.tv_create_t);
        tv_update_t = findViewById(R.id.tv_update_t);
        tv_f_date = findViewById(R.id.tv_f_date);
        tv_b_date = findViewById(R.id.tv_b_date);
        ll_def = findViewById(R.id.ll_def);
        ll_createDate = findViewById(R.id.ll_create);
        ll_updateDate = findViewById(R.id.ll_update);
        tv_day = findViewById(R.id.tv_day);
        tv_month = findViewById(R.id.tv_month);
        tv_time = findViewById(R.id.tv_time);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_amount = findViewById(R.id.tv_amount);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        nestedSV = findViewById(R.id.nestedSV);
        tv_goods_all = findViewById(R.id.tv_all);
        tv_goods_uncollected = findViewById(R.id.tv_uncollected_all);
        tv_goods_completed = findViewById(R.id.tv_completed_all);
        tv_goods_canceled = findViewById(R.id.tv_canceled_all);
        tv_unship_amount = findViewById(R.id.tv_unship_amount);
        tv_uncollected_amount = findViewById(R.id.tv_uncollected_amount);
        tv_received_amount = findViewById(R.id.tv_received_amount);
        tv_canceled_amount = findViewById(R.id.tv_canceled_amount);
        tv_customer_name.setOnClickListener(v -> {
            choseCustomer();
        });
        tv_day.setOnClickListener(v -> {
            // The "today" shortcut covers the whole current day: for day D, bDate is D 00:00:00
            // and fDate is D 23:59:59. Both values are read back from the text views, so they
            // match exactly what is displayed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String now = String.valueOf(sdf.format(new Date()));
            tv_b_date.setText(now + " 00:00:00");
            tv_f_date.setText(now + " 23:59:59");
            bDate = tv_b_date.getText().toString();
            fDate = tv_f_date.getText().toString();
        });
        tv_month.setOnClickListener(v -> {
            // The "this month" shortcut starts at the first day of the current month at midnight
            // and ends at 23:59:59 today, not at the end of the month.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String now = String.valueOf(sdf.format(new Date()));
            String now2 = String.valueOf(sdf2.format(new Date()));
            tv_b_date.setText(now + "-01" + " 00:00:00");
            tv_f_date.setText(now2 + " 23:59:59");
            bDate = now + "-01" + " 00:00:00";
            fDate = now2 + " 23:59:59";
        });
        // Default order: clears both sort fields, removes both arrows and flags, and reloads page
        // 1 into an emptied list. The spinner stop after one second only matters if refreshing was
        // somehow started, since pull-to-refresh is disabled below.
        tv_def.setOnClickListener(v -> {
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
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
            getRecordList();
        });
        // Toggles creation-date sorting. The first click sets ascend with an up arrow and
        // b_create_t true, the second sets descend with a down arrow and false, and the third
        // gives ascend again. The update-date button is reset so that only one sort is active.
        tv_create_t.setOnClickListener(v -> {
            tv_def.setTextColor(getResources().getColor(R.color.uncheck));
            tv_update_t.setTextColor(getResources().getColor(R.color.uncheck));
            tv_create_t.setTextColor(getResources().getColor(R.color.white));
            tv_update_t.setCompoundDrawables(null, null, null, null);
            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_createDate.setBackground(getResources().getDrawable(R.mipmap.button04));
            ll_updateDate.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            b_update_t = false;
            sortField = "createDate";
            if (!b_create_t) {
                Drawable right = getResources().getDrawable(R.mipmap.up);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                tv_create_t.setCompoundDrawables(null, null, right, null);  //画在右边
                tv_create_t.setCompoundDrawablePadding(8);
                b_create_t = true;
                current = 1;
                sortOrder = "ascend";
            } else {
                Drawable right = getResources().getDrawable(R.mipmap.down_1);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                tv_create_t.setCompoundDrawables(null, null, right, null);  //画在右边
                tv_create_t.setCompoundDrawablePadding(8);
                b_create_t = false;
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
        // Mirror of the creation-date toggle for "lastModifyDate", using b_update_t and clearing
        // the creation-date arrow and flag.
        tv_update_t.setOnClickListener(v -> {
            tv_def.setTextColor(getResources().getColor(R.color.uncheck));
            tv_update_t.setTextColor(getResources().getColor(R.color.white));
            tv_create_t.setTextColor(getResources().getColor(R.color.uncheck));
            ll_def.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_createDate.setBackground(getResources().getDrawable(R.drawable.white_item_10dp));
            ll_updateDate.setBackground(getResources().getDrawable(R.mipmap.button04));
            tv_create_t.setCompoundDrawables(null, null, null, null);
            b_create_t = false;
            sortField = "lastModifyDate";
            if (!b_update_t) {
                Drawable right = getResources().getDrawable(R.mipmap.up);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                tv_update_t.setCompoundDrawables(null, null, right, null);  //画在右边
                tv_update_t.setCompoundDrawablePadding(8);
                b_update_t = true;
                current = 1;
                sortOrder = "ascend";
            } else {
                Drawable right = getResources().getDrawable(R.mipmap.down_1);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                tv_update_t.setCompoundDrawables(null, null, right, null);  //画在右边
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
        //设置加载进度条颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // Built only after orderTypeStatus has been read, because the adapter receives it. The
        // wrapper around it supplies the load-more footer whose state the paging code sets.
        adapter = new OrderStatisticsAdapter(OrderStatisticsActivity.this, data, orderTypeStatus);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加分隔线
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(8)));
        //给RecyclerView设置适配器
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        // Pull-to-refresh is turned off, so new pages come only from the bottom-of-scroll
        // listener.
        mSwipeRefreshLayout.setEnabled(false);
        // Paging fires only when the scroll offset exactly equals the content height minus the
        // viewport height. For example, content 3000px tall in a 1800px viewport triggers at
        // scrollY 1200. With total 45 and size 20, pages 1 to 3 bring 20, 20 and 5 rows, and once
        // data.size() reaches 45 the footer switches to state 3 instead of loading.
        nestedSV.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View contentView = v.getChildAt(0);
            // 滑到底部时加载下一页
            if (scrollY == contentView.getMeasuredHeight() - v.getMeasuredHeight() && !pageLoading) {
                mLoadMoreWrapper.setLoadStateNotify(1);
                if (data.size() < total) {
                    pageLoading = true;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the one-shot Timer ends its thread. The page step then
                            // runs on the UI thread, the same thread where handler changes current
                            // and data.
                            timer.cancel();
                            runOnUiThread(() -> {
                                current++;
                                getRecordList();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
        tv_b_date.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderStatisticsActivity.this);
            timeType = "b_date";
            pvTime.show(v);
        });
        tv_f_date.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderStatisticsActivity.this);
            timeType = "f_date";
            pvTime.show(v);
        });
        // The list and page are cleared before validation, so even a rejected confirm empties the
        // list. The checks run in order customer, start, end, and only the first one that is
        // missing produces a toast. Both requests then run at once, and the first handler code
        // from 1 to 4 that arrives closes the loading dialog.
        confirm.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderStatisticsActivity.this);
            data.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            current = 1;
            if (customerId < 0) {
                ToastUtils.showShortToastCenter(this, "请选择客户！");
            } else if (bDate.equals("")) {
                ToastUtils.showShortToastCenter(this, "请选择开始时间！");
            } else if (fDate.equals("")) {
                ToastUtils.showShortToastCenter(this, "请选择结束时间！");
            } else {
                load.show();
                getAmountList();
                getRecordList();
            }
        });
        // Clears only the filters and their labels. The list, totals and sort stay until the next
        // confirm or sort click.
        reset.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(OrderStatisticsActivity.this);
            customerId = -1;
            tv_customer_name.setText("选择客户");
            bDate = "";
            fDate = "";
            tv_b_date.setText("开始时间");
            tv_f_date.setText("结束时间");
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.orderstatistics_activity;
    }

    //选择客户
    public void choseCustomer() {
        // Creates a new popup on every call. The inflated layout is used only as the anchor view
        // that showAtLocation needs to place the popup at the bottom.
        customerPopupWindow = new CustomerPopupWindow2(OrderStatisticsActivity.this);
        View v = LayoutInflater.from(OrderStatisticsActivity.this).inflate(R.layout.orderlist_activity, null);
        customerPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    //关闭客户选择弹出框
    public void closeCusPop() {
        // Assumes choseCustomer has already run; otherwise the field is still null.
        customerPopupWindow.dismiss();
    }

    /**
     * 时间选择器
     */
    private void initTimePicker() {
        // The selection goes to whichever bound timeType names, formatted by getTime into the same
        // pattern the day and month shortcuts use.
        pvTime = new TimePickerBuilder(this, (date, v) -> {//选中事件回调
            if (timeType.equals("b_date")) {
                tv_b_date.setText(getTime(date));
                bDate = getTime(date);
            } else if (timeType.equals("f_date")) {
                tv_f_date.setText(getTime(date));
                fDate = getTime(date);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {

                    }
                })
                .setType(new boolean[]{true, true, true, true, true, false})//分别对应年月日时分秒
                .isDialog(true)
                .setTitleText("选择时间")
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .build();
        // A dialog exists because of isDialog(true). Its content is stretched to full width at the
        // bottom of the screen, with the popup animation and a light background dim.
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
                dialogWindow.setWindowAnimations(R.style.popwindow_anim_style);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示

                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * A new formatter on each call; its pattern matches the strings built by the shortcuts, so
     * bDate and fDate always share one format.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Message codes: 1 shows msg (the server's or a failure text) and steps a failed page back, 2
     * shows the empty state, 3 shows the loaded list, 4 fills the totals, 5 applies a chosen
     * customer. Codes 1 to 4 also dismiss the loading dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Lowering current undoes the step made by paging. For example, if page 3 fails,
                // current returns to 2 and the next bottom scroll asks for page 3 again, while
                // page 1 is never lowered to 0.
                case 1:
                    load.dismiss();
                    pageLoading = false;
                    if (current > 1) {
                        current--;
                    }
                    ToastUtils.showShortToastCenter(OrderStatisticsActivity.this, OrderStatisticsActivity.this.msg);
                    break;
                // Hides the list, sort bar and totals block, but does not clear data; callers have
                // already cleared it before asking for page 1.
                case 2://记录空
                    load.dismiss();
                    pageLoading = false;
                    mRecyclerView.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_sort.setVisibility(View.GONE);
                    ll_money.setVisibility(View.GONE);
                    break;
                case 3:
                    load.dismiss();
                    pageLoading = false;
                    // Appends instead of replacing, so paging accumulates rows. The total shown is
                    // the value the worker stored before posting this message.
                    data.addAll((List<RecordsBean>) msg.obj);
                    tv_time.setText(bDate + "~" + fDate);
                    tv_total.setText(total + "");
                    System.out.println("data===" + data);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    ll_sort.setVisibility(View.VISIBLE);
                    ll_money.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    load.dismiss();
                    tv_amount.setText("¥" + amount_rmb + " / $" + amount_dollar);
                    tv_unship_amount.setText("¥" + unship_amount_rmb + " / $" + unship_amount_dollar);
                    tv_uncollected_amount.setText("¥" + uncollected_amount_rmb + " / $" + uncollected_amount_dollar);
                    tv_received_amount.setText("¥" + received_amount_rmb + " / $" + received_amount_dollar);
                    tv_canceled_amount.setText("¥" + canceled_amount_rmb + " / $" + canceled_amount_dollar);
                    tv_goods_all.setText(orderGoodsCount);
                    tv_goods_uncollected.setText(uncollectedOrderGoodsCount);
                    tv_goods_completed.setText(completedOrderGoodsCount);
                    tv_goods_canceled.setText(canceledOrderGoodsCount);
                    break;
                case 5:
                    // Applies the customer chosen in the popup without starting a query; the user
                    // still has to press confirm.
                    Bundle data = msg.getData();
                    tv_customer_name.setText(data.getString("customerName"));
                    tv_customer_name.setTextColor(getResources().getColor(R.color.b1));
                    customerId = data.getInt("customerId");
                    System.out.println("cid======" + customerId);
                    break;
            }
        }
    };

    /**
     * 查询记录列表
     */
    public void getRecordList() {
        // Posts the filters, sort and paging as JSON, with token both in the body and in a header.
        // A 2xx reply with code 200 and total above zero posts code 3 with that page's records,
        // and total 0 posts code 2. Another server code posts code 1 with the server's message,
        // and a non-2xx reply or a network failure posts code 1 with a fixed text.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        String url = "";
        try {
            //全部查询url
            url = "https://api.orderstats.example/order-completed/findSearchAllOrderList";
            object.put("orderTypeStatus", orderTypeStatus);
            object.put("lastModifyUserId", userId);
            object.put("token", token);
            object.put("page", current);
            object.put("size", size);
            object.put("customerId", customerId);
            object.put("createDateStart", bDate);
            object.put("createDateEnd", fDate);
            object.put("orderDetailsListStatus", "Y");
            object.put("sortField", sortField);
            object.put("sortOrder", sortOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("url============" + url);
        RequestBody requestBody = RequestBody.create(mediaType, object.toString());
        Request request = new Request.Builder().url(url).post(requestBody).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {

            //onFailure方法 这个方法中可以处理一些异常之后的善后工作
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络连接失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responsMsg = response.body().string();
                System.out.println(TAG + "列表信息=====" + responsMsg);
                OrderListBean bean = new Gson().fromJson(responsMsg, OrderListBean.class);
                // OkHttp runs this callback on a worker thread, so results are only stored or
                // passed on here and the list and views are updated through handler by message code.
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    if (bean.getCode() == 200) {
                        // Stored before the message is posted, so handler code 3 already sees the
                        // new total when it fills tv_total.
                        total = bean.getDataBean().getTotal();
                        if (total > 0) {
                            handler.obtainMessage(3, bean.getDataBean().getRecords()).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        msg = bean.getMsg();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    msg = "请求失败";
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 查询总金额
     */
    public void getAmountList() {
        // Fetches the money and goods-count totals for the same customer and range. A network
        // failure is only printed and posts no message, so the loading dialog from confirm is then
        // closed only by the list request's message.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        String url = "";
        try {
            //全部查询url
            url = "https://api.orderstats.example/order-completed/findCustomerOrderStats";
            object.put("lastModifyUserId", userId);
            object.put("token", token);
            object.put("customerId", customerId);
            object.put("createDateStart", bDate);
            object.put("createDateEnd", fDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("url============" + url);
        RequestBody requestBody = RequestBody.create(mediaType, object.toString());
        Request request = new Request.Builder().url(url).post(requestBody).addHeader("token", "Bearer" + token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {

            //onFailure方法 这个方法中可以处理一些异常之后的善后工作
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responsMsg = response.body().string();
                System.out.println("--------------str-------------" + responsMsg);
                JSONObject object = null;
                try {
                    object = new JSONObject(responsMsg);
                    // The code is compared as a string; org.json's getString also returns numbers
                    // in string form. A missing field makes getString throw, the catch below
                    // swallows it, no code 4 is posted, and the previous totals stay on screen.
                    if (response.isSuccessful() && object.getString("code").equals("200")) {//回调的方法执行在子线程。
                        amount_rmb = object.getJSONObject("data").getString("rmb");
                        amount_dollar = object.getJSONObject("data").getString("usd");
                        uncollected_amount_rmb = object.getJSONObject("data").getString("uncollectedRMB");
                        uncollected_amount_dollar = object.getJSONObject("data").getString("uncollectedUSD");
                        unship_amount_rmb = object.getJSONObject("data").getString("readyRMB");
                        unship_amount_dollar = object.getJSONObject("data").getString("readyUSD");
                        canceled_amount_rmb = object.getJSONObject("data").getString("canceledRMB");
                        canceled_amount_dollar = object.getJSONObject("data").getString("canceledUSD");
                        received_amount_rmb = object.getJSONObject("data").getString("completedRMB");
                        received_amount_dollar = object.getJSONObject("data").getString("completedUSD");
                        orderGoodsCount = object.getJSONObject("data").getString("orderGoodsCount");
                        uncollectedOrderGoodsCount = object.getJSONObject("data").getString("uncollectedOrderGoodsCount");
                        completedOrderGoodsCount = object.getJSONObject("data").getString("completedOrderGoodsCount");
                        canceledOrderGoodsCount = object.getJSONObject("data").getString("canceledOrderGoodsCount");
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
