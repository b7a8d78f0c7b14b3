/*
 * Shows a paged, filterable list of stock amount change records, with currency totals that can be
 * masked. main wires up the views and listeners, then calls getList and getTotal. Both post JSON
 * with OkHttp and, from background callbacks, store results in fields and send numbered messages
 * to handler, which updates the views on the main thread. Filters and the page counter current are
 * fields shared by the listeners and getList. A new search must set current to 1 and clear
 * dataList first, because message 3 appends rows rather than replacing them.
 */
package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.FinancialListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//财务统计列表
public class FinancialListActivity extends BaseActivity {

    private String TAG = "----------FinancialListActivity";
    /**
     * rmb, usd, nRmb and nUsd are written by getTotal's background callback and read by message 4.
     * They stay null until the first successful totals reply, and message 4 skips formatting while
     * any of them is null.
     */
    private String userId, token, rmb, usd, nRmb, nUsd;
    private RelativeLayout rl_screen;
    private LinearLayout ll, ll_m, ll_v, ll_empty;
    private NestedScrollView nestedSV;
    /**
     * is mirrors whether the filter panel ll is visible; isIs is true while amounts are revealed
     * rather than shown as asterisks.
     */
    private boolean is = false, isIs = false, spB = false;
    private ImageView mBtn;
    private TextView tv_b_date, tv_f_date, confirm, reset, tv_day, tv_month, tv, tv_total, tv_rmb, tv_usd, tv_n_rmb, tv_n_usd;
    private EditText et_customer_name;
    private Spinner sp, stockSp;

    private LoadingDialogUtil load;

    private TimePickerView pvTime;

    private RecyclerView mRecyclerView;
    private FinancialListAdapter adapter;
    LoadMoreWrapper mLoadMoreWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The 1-based page number that getList sends. Refresh and confirm set it back to 1, and the
     * load-more timer increments it.
     */
    int current = 1;
    /**
     * size is the page length sent to the server; total is the record count from the last list
     * reply. Load-more compares it with dataList.size(): with total 45, pages 1 and 2 give 40
     * rows, which is less than 45, so page 3 is fetched; after that 45 is not less than 45, so
     * loading stops.
     */
    private int size = 20, total;
    /**
     * Filter values sent verbatim by getList; they start empty and reset empties them again. msg
     * carries the toast text from a network callback to message 1.
     */
    private String bDate = "", fDate = "", timeType = "", customerName = "", amountChangeType = "", stockCtype = "", msg;
    /**
     * Rows as maps with the keys filled in message 3; appended page by page and cleared by refresh
     * and confirm.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.financiallist_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        // The loading dialog is dismissed only by messages 1 to 3, so it closes on the list
        // outcome, not on the totals reply.
        load.show();
        this.setTitle("财务统计");
        // Both values default to empty when not stored; each request puts them in the body, and
        // the token also goes in a header.
        userId = (String) MySharedPreferences.SpUtil.getInstance(FinancialListActivity.this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(FinancialListActivity.this).getData("token", "");
        rl_screen = findViewById(R.id.rl_screen);//点击事件
        mBtn = findViewById(R.id.mBtn);//睁闭眼按钮
        ll = findViewById(R.id.ll);//弹框布局
        ll_empty = findViewById(R.id.ll_empty);//空布局
        tv_b_date = findViewById(R.id.tv_b_date);//开始时间
        tv_f_date = findViewById(R.id.tv_f_date);//结束时间
        tv_total = findViewById(R.id.tv_total);//列表总条数
        tv = findViewById(R.id.tv);//统计金额
        tv_rmb = findViewById(R.id.tv_rmb);//人名币
        tv_usd = findViewById(R.id.tv_usd);//美元币
        tv_n_rmb = findViewById(R.id.tv_n_rmb);//未收款人名币
        tv_n_usd = findViewById(R.id.tv_n_usd);//未收款美元
        et_customer_name = findViewById(R.id.et_customer_name);//客户名称
        confirm = findViewById(R.id.confirm);//确定
        reset = findViewById(R.id.reset);//重置
        sp = findViewById(R.id.sp);//资产变化类型
        stockSp = findViewById(R.id.stockSp);//变化明细类型

        tv_day = findViewById(R.id.tv_day);//按日
        tv_month = findViewById(R.id.tv_month);//按月
        ll_m = findViewById(R.id.ll_m);//提示布局
        ll_v = findViewById(R.id.ll_v);

        nestedSV = findViewById(R.id.nestedSV);

        // Flips the filter panel; confirm also hides it and sets is to false so the next tap opens
        // it again.
        rl_screen.setOnClickListener(v -> {
            if (!is) {
                ll.setVisibility(View.VISIBLE);
                is = true;
            } else {
                ll.setVisibility(View.GONE);
                is = false;
            }
        });

        // Revealing sets isIs and lets message 4 format the stored totals; if they have not
        // arrived yet, the existing text stays. Hiding writes the asterisks directly.
        mBtn.setOnClickListener(v -> {
            if (!isIs) {
                mBtn.setImageResource(R.mipmap.seen);
                isIs = true;
                handler.sendEmptyMessage(4);
            } else {
                mBtn.setImageResource(R.mipmap.unseen);
                isIs = false;
                tv_rmb.setText("*****");
                tv_usd.setText("*****");
                tv_n_rmb.setText("*****");
                tv_n_usd.setText("*****");

            }
        });

        // ll_m covers the detail spinner while no change type is chosen, so a tap there gives this
        // hint instead.
        ll_m.setOnClickListener(v -> ToastUtils.showShortToastCenter(FinancialListActivity.this, "请先选择资产变化类型"));

        // Position 0 clears amountChangeType and disables the detail spinner with a single
        // placeholder. Position 1 sets "+", and any other position sets "-". Each detail label
        // array is matched by index to the codes in the stockSp listener, so a label's position
        // must stay in step with its branch there.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter<String> arr_adapter;
                String[] arr;
                if (position == 0) {
                    spB = true;
                    ll_m.setVisibility(View.VISIBLE);
                    ll_v.setVisibility(View.GONE);
                    stockSp.setEnabled(false);
                    amountChangeType = "";
                    arr = new String[]{"未选择"};
                    arr_adapter = new ArrayAdapter<>(FinancialListActivity.this, R.layout.support_simple_spinner_dropdown_item, arr);
                } else if (position == 1) {
                    spB = true;
                    amountChangeType = "+";
                    ll_m.setVisibility(View.GONE);
                    ll_v.setVisibility(View.VISIBLE);
                    stockSp.setEnabled(true);
                    arr = new String[]{"未选择", "支出取消", "产品报废", "其它出库", "销售收入", "供应商退款"};
                    arr_adapter = new ArrayAdapter<>(FinancialListActivity.this, R.layout.support_simple_spinner_dropdown_item, arr);
                } else {
                    spB = true;
                    amountChangeType = "-";
                    ll_m.setVisibility(View.GONE);
                    ll_v.setVisibility(View.VISIBLE);
                    stockSp.setEnabled(true);
                    arr = new String[]{"未选择", "采购支出", "采购支出(其它)", "取消出库", "退款支出", "运费支出(未完成订单)", "运费支出(已完成订单)", "运费支出(退货单)"};
                    arr_adapter = new ArrayAdapter<>(FinancialListActivity.this, R.layout.support_simple_spinner_dropdown_item, arr);
                }
                // The detail list is replaced each time the change type is picked, so its
                // positions always refer to the current array.
                stockSp.setAdapter(arr_adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Turns the detail position into the stockCtype code sent by getList, choosing the table
        // by the current amountChangeType. For example, "-" with position 4 gives "SAIN0A".
        // Position 0 clears the code, and a position with no branch keeps the previous one.
        stockSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    stockCtype = "";
                    spB = true;
                }
                // Relies on the sp listener having already set amountChangeType; while it is
                // empty, only position 0 has an effect.
                if (amountChangeType.equals("+")) {
                    if (position == 1) {
                        spB = true;
                        stockCtype = "CINP";
                    } else if (position == 2) {
                        spB = true;
                        stockCtype = "OUT0";
                    } else if (position == 3) {
                        spB = true;
                        stockCtype = "OUT1";
                    } else if (position == 4) {
                        spB = true;
                        stockCtype = "SAOT0A";
                    } else if (position == 5) {
                        spB = true;
                        stockCtype = "OUT2";
                    }
                } else if (amountChangeType.equals("-")) {
                    if (position == 1) {
                        spB = true;
                        stockCtype = "INP0";
                    } else if (position == 2) {
                        spB = true;
                        stockCtype = "INP1";
                    } else if (position == 3) {
                        spB = true;
                        stockCtype = "COUT";
                    } else if (position == 4) {
                        spB = true;
                        stockCtype = "SAIN0A";
                    } else if (position == 5) {
                        spB = true;
                        stockCtype = "FA";
                    } else if (position == 6) {
                        spB = true;
                        stockCtype = "FAC";
                    } else if (position == 7) {
                        spB = true;
                        stockCtype = "FAG";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The requests start before the RecyclerView and adapter exist. Their results arrive
        // through handler on the main thread's queue, which runs only after main returns, so
        // mRecyclerView and mLoadMoreWrapper are assigned by then.
        getList();
        initTimePicker();
        getTotal();
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));//设置进度条的颜色
        adapter = new FinancialListAdapter(this, dataList);
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from page 1 with the current filters, clears the rows so
                // the first page is not appended after old ones, and reloads the totals.
                current = 1;
                dataList.clear();
                getList();
                getTotal();
                mLoadMoreWrapper.setLoadStateNotify(2);
                // The spinner stops after a fixed 1000 ms, whether or not the responses have
                // arrived.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);// 设置转圈时间

            }
        });

        nestedSV.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Bottom detection needs exact equality: with content 3000 px tall and a viewport of
            // 1800 px, it fires only at scrollY 1200.
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                mLoadMoreWrapper.setLoadStateNotify(1);
                if (dataList.size() < total) {
                    // A one-shot Timer waits 1000 ms before the next page. Its task runs on the
                    // timer thread, so the page increment and getList move to the UI thread, and
                    // cancel ends the timer's thread after its single run.
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            runOnUiThread(() -> {              //在此处对控件进行操作。
                                current++;
                                getList();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                            timer.cancel();

                        }
                    };
                    timer.schedule(task, 1000);

                } else {
                    // Nothing is requested once every record counted by total is loaded; state 3
                    // is shown instead.
                    mLoadMoreWrapper.setLoadStateNotify(3);
                }
            }
        });
        tv_day.setOnClickListener(v -> {
            // Sets both the labels and the filter fields to today, from 00:00:00 to 23:59:59, in
            // the same pattern that getTime produces.
            String date = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            tv_b_date.setText(date + " 00:00:00");
            tv_f_date.setText(date + " 23:59:59");
            bDate = tv_b_date.getText().toString();
            fDate = tv_f_date.getText().toString();
        });

        tv_month.setOnClickListener(v -> {
            // Month to date: from the first day of the current month at 00:00:00 to the end of
            // today.
            String date = String.valueOf(new SimpleDateFormat("yyyy-MM").format(new Date()));
            String date2 = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            tv_b_date.setText(date + "-01 00:00:00");
            tv_f_date.setText(date2 + " 23:59:59");
            bDate = date + "-01 00:00:00";
            fDate = date2 + " 23:59:59";
        });

        // timeType tells the shared picker which field its result goes to, so it is set before
        // show.
        tv_b_date.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(FinancialListActivity.this);
            timeType = "b_date";
            pvTime.show(v);
        });

        tv_f_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(FinancialListActivity.this);
                timeType = "f_date";
                pvTime.show(v);
            }
        });

        // Applies the trimmed customer name, closes the panel, and reloads the list from page 1;
        // only the list is reloaded here, not the totals.
        confirm.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(FinancialListActivity.this);
            customerName = et_customer_name.getText().toString().trim();
            ll.setVisibility(View.GONE);
            is = false;
            current = 1;
            dataList.clear();
            getList();
        });

        // Clears every filter field and restores the label placeholders without sending a request;
        // the next confirm or refresh uses the cleared values.
        reset.setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(FinancialListActivity.this);
            customerName = "";
            bDate = "";
            fDate = "";
            amountChangeType = "";
            stockCtype = "";
            et_customer_name.setText("");
            tv_b_date.setText("起始时间");
            tv_f_date.setText("结束时间");
            sp.setSelection(0);
            stockSp.setSelection(0);
            spB = false;
        });
    }

    /**
     * Created during construction on the UI thread, so messages run there. Codes: 1 shows an error
     * toast, 2 shows the empty layout, 3 appends a page of records, 4 shows or masks the totals.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg1) {
            super.handleMessage(msg1);
            switch (msg1.what) {
                case 1:
                    load.dismiss();
                    // msg is set by the network callback before it sends this message.
                    ToastUtils.showShortToastCenter(FinancialListActivity.this, msg);
                    break;
                case 2:
                    load.dismiss();
                    tv_total.setText(total + "");
                    mRecyclerView.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    load.dismiss();
                    tv_total.setText(total + "");

                    // obj is the records array passed by getList. Each record becomes one row;
                    // optString yields an empty string for a missing key, sdName is stored as
                    // customerName and amountChangeNumber2 as realityAmount.
                    JSONArray jsonArray = (JSONArray) msg1.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map.put("customerName", jsonArray.getJSONObject(i).optString("sdName"));
                            map.put("createDate", jsonArray.getJSONObject(i).optString("createDate"));
                            map.put("stockCtype", jsonArray.getJSONObject(i).optString("stockCtype"));
                            map.put("stockRecordId", jsonArray.getJSONObject(i).optString("stockRecordId"));
                            map.put("realityAmount", jsonArray.getJSONObject(i).optString("amountChangeNumber2"));
                            map.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("amountChangeType", jsonArray.getJSONObject(i).optString("amountChangeType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The row is added even if a getter threw part way, so it can hold only
                        // some of the keys.
                        dataList.add(map);
                    }
                    System.out.println("data" + dataList);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    //给Rcy_view显示
                    mRecyclerView.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    break;
                case 4:
                    // Also sent by getTotal, so a totals reply respects the current mask state.
                    if (!isIs) {
                        tv_rmb.setText("*****");
                        tv_usd.setText("*****");
                        tv_n_rmb.setText("*****");
                        tv_n_usd.setText("*****");
                    } else if (rmb != null && usd != null && nRmb != null && nUsd != null) {
                        // Each string is parsed exactly, and setScale(2) pads to two decimals, so
                        // "12.5" is shown as "12.50".
                        BigDecimal b1 = new BigDecimal(rmb);
                        BigDecimal b2 = new BigDecimal(usd);
                        BigDecimal b3 = new BigDecimal(nRmb);
                        BigDecimal b4 = new BigDecimal(nUsd);
                        tv_rmb.setText(b1.setScale(2) + "");
                        tv_usd.setText(b2.setScale(2) + "");
                        tv_n_rmb.setText(b3.setScale(2) + "");
                        tv_n_usd.setText(b4.setScale(2) + "");
                    }
                    break;
            }
        }
    };

    /**
     * Builds the picker once with year-to-second wheels; a chosen date is formatted by getTime and
     * written to the field named by timeType.
     */
    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (timeType.equals("b_date")) {
                    tv_b_date.setText(getTime(date));
                    bDate = getTime(date);
                } else if (timeType.equals("f_date")) {
                    tv_f_date.setText(getTime(date));
                    fDate = getTime(date);
                }

            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {

                    }
                })
                .setType(new boolean[]{true, true, true, true, true, true})
                .isDialog(true) //默认设置false ，内部实现将DecorView 作为它的父控件。
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .setItemVisibleCount(5)//设置选中时滚轮上下两端可见Item项,奇数
                .setLineSpacingMultiplier(2.0f)//设置Item项高度的倍率
                .isAlphaGradient(true)//透明度渐变
                .build();

        // When the picker runs as a dialog, its container spans the full width at the bottom, with
        // a custom animation and a 0.3 dim.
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
                dialogWindow.setDimAmount(0.3f);//设置弹出的dialog的背景变暗的深度,0则没有效果
            }
        }
    }

    //日志输出时隐藏token
    private String maskToken(String text) {
        // An empty target would make String.replace insert the mask between every character, so
        // the text is returned unchanged.
        if (token == null || token.isEmpty()) {
            return text;
        }
        return text.replace(token, "*****");
    }

    /**
     * Posts the current filters and page. A failure, a non-2xx status, a code other than 200, or a
     * parse error all lead to message 1 with msg; a total of 0 leads to message 2; otherwise the
     * records go to message 3.
     */
    public void getList() {
        MediaType JSONType = MediaType.parse("application/json; charset=utf-8");
        String url = "https://api.stock-service.example/stock-record/productStockAmountList";
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("changeUserId", userId);
            jsondata.put("token", token);
            // The page number is sent under the key page2, with size rows per page.
            jsondata.put("page2", current);
            jsondata.put("size", size);
            jsondata.put("amountChangeType", amountChangeType);
            jsondata.put("stockCtype", stockCtype);
            jsondata.put("searchBeforeDate", bDate);
            jsondata.put("searchAfterDate", fDate);
            jsondata.put("customerName", customerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("url============" + url);
        System.out.println("请求参数============" + maskToken(jsondata.toString()));
        RequestBody body = RequestBody.create(JSONType, jsondata.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, so views are only touched
        // through handler; total and msg are written before each message is sent.
        new HTTPSUtils(FinancialListActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string and parsed before the status is checked, so an
                // error body that is not JSON ends in the parse-failure branch.
                String json = response.body().string();
                System.out.println(TAG + "列表信息=====" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // total is stored before branching so that message 2 and the load-more
                            // check see the new count.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                // The records are copied into a new array, because message 3 reads
                                // them later on the main thread.
                                JSONArray records = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendMessage(handler.obtainMessage(3, records));
                            } else {
                                handler.sendEmptyMessage(2);
                            }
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


    /**
     * Requests the user's totals without the list filters. Failures and codes other than 200 are
     * only printed, leaving the previous values; success stores four strings and sends message 4.
     */
    public void getTotal() {
        MediaType JSONType = MediaType.parse("application/json; charset=utf-8");
        String url = "https://api.stock-service.example/e-amount/amountTotal";
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("userId", userId);
            jsondata.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(maskToken(jsondata.toString()));
        RequestBody body = RequestBody.create(JSONType, jsondata.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(FinancialListActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                System.out.println(TAG + "===统计金额=====" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (response.isSuccessful()) {
                        if (jsonObject.getString("code").equals("200")) {
                            // get(...).toString() turns numeric or string JSON values into text
                            // that the BigDecimal constructor in message 4 parses.
                            rmb = jsonObject.getJSONObject("data").get("rmb2").toString();
                            usd = jsonObject.getJSONObject("data").get("usd2").toString();
                            nRmb = jsonObject.getJSONObject("data").get("uncollectedRMB2").toString();
                            nUsd = jsonObject.getJSONObject("data").get("uncollectedUSD2").toString();
                            handler.sendEmptyMessage(4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Produces the same yyyy-MM-dd HH:mm:ss pattern as the day and month buttons, so bDate and
     * fDate have one format whichever way they are set.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
