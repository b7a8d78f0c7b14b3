/*
 * Runs an Android screen that browses and searches a remote color library. The user can pick a
 * color family, search by color name or number, or pick a color on a palette and search for close
 * matches. Every query goes through initData, which posts the shared jsonObject with OkHttp and
 * hands the parsed page back to the main thread through handler, where rows are appended to
 * dataList. Both RecyclerViews (text results and color-match results) read that same dataList, and
 * type decides which one is shown and refreshed. page, total, colorState, csId and the loadMore
 * flags are shared by the click, refresh, scroll and network callbacks, so a new search clears
 * dataList and sets page to 1 before calling initData.
 */
package hdu.com.rmsearch.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.ColourListAdapter;
import hdu.com.rmsearch.adapter.ColourListAdapter3;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.ColorPickerDialog;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UtilsColor;
import hdu.com.rmsearch.view.ColorPopupWindow;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorLibraryActivity extends BaseActivity {

    /**
     * Prefix printed before each initData response body.
     */
    private String TAG = "---------------ColorLibraryActivity---------------------------";
    private Button btnSearch;
    private TextView tv_name, tv_number, tv_result, tv_color, tv_rgb;
    private EditText etSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout, mSwipeRefreshLayout2;
    private RecyclerView mRecyclerView, mRecyclerView2;
    private ColourListAdapter adapter;
    private ColourListAdapter3 adapter3;
    private LoadMoreWrapper mLoadMoreWrapper, mLoadMoreWrapper2;
    private ColorPopupWindow colorPopupWindow;
    private ImageView btn_color, colorBtn, search, search_color;
    private View mViewColor, v_number, v_name;
    /**
     * Last picked color as an ARGB int; 0 is the starting value, and the click handlers treat it
     * as "no color chosen yet".
     */
    private int mColor = 0;
    private String mRgb;
    /**
     * Server error text written on the OkHttp thread and shown by handler message 1; the Handler's
     * own parameter is also named msg, so the handler reads this through
     * ColorLibraryActivity.this.msg.
     */
    private String msg = "";
    private LinearLayout ll_empty;
    /**
     * Lab components scaled by 100 and rounded to whole-number strings, used only to build the
     * encoded keys placed in jsonObject.
     */
    private String labL, labA, labB;
    /**
     * Gates for each list's load-more: cleared when a page fetch starts and set again when a page
     * arrives or the request fails, so scrolling can't queue a second fetch meanwhile.
     */
    private boolean loadMore = true, loadMore2 = true;
    /**
     * Single row store shared by both adapters; each row is a map of string fields copied from one
     * server record.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private JSONArray jsonArray, colorArray;
    /**
     * page is the 1-based page being requested, size the page length sent to the server, and total
     * the record count last reported, which load-more compares against dataList.size().
     */
    private int page = 1, size = 20, total = 0;
    /**
     * csId is the selected color family, empty until getFirstColor's answer arrives; colorState is
     * the search mode sent to the server (1 name, 2 number, 3 color match); colorSearch is the
     * search text.
     */
    private String csId = "", colorState = "2", colorSearch = "";
    /**
     * Request body reused by every initData call: page, size, csId, colorState and colorSearch are
     * overwritten each time, while the labL, labA and labB keys set by a color pick stay in it for
     * all later requests.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * "1" routes results to the first list and its loadMore flag, "2" to the color-match list and
     * loadMore2.
     */
    private String type = "1";
    private SearchColorReceiver mReceiver;

    /**
     * Runs on the main thread and applies network outcomes to the views: 1 shows an error, 2 shows
     * the empty state, 3 appends a page, and 4 and 5 switch color family and reload.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(ColorLibraryActivity.this, ColorLibraryActivity.this.msg);
                    break;
                case 2:
                    // Resetting total makes a later load-more see dataList.size() >= total and
                    // report no more data.
                    total = 0;
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mSwipeRefreshLayout2.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // arg1 is the page the reply was requested for, so a late reply is dropped
                    // once page has moved. E.g. page 2 is in flight, pull-to-refresh sets page to
                    // 1, then the page-2 reply arrives with arg1 2 and is ignored instead of being
                    // appended to the fresh list.
                    if (msg.arg1 != page) {
                        break;
                    }
                    jsonArray = (JSONArray) msg.obj;
                    total = msg.arg2;
                    // Required fields use getString, so a record missing one stops filling its map
                    // at that key, yet the partly filled map is still added; optional fields
                    // become empty strings through optString.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            map.put("csId", jsonArray.getJSONObject(i).getString("csId"));
                            map.put("colorId", jsonArray.getJSONObject(i).getString("colorId"));
                            map.put("colorNumber", jsonArray.getJSONObject(i).getString("colorNumber"));
                            map.put("colorName", jsonArray.getJSONObject(i).getString("colorName"));
                            map.put("rgbValue", jsonArray.getJSONObject(i).optString("rgbValue"));
                            map.put("diffV", jsonArray.getJSONObject(i).optString("diffV"));
                            map.put("labL", jsonArray.getJSONObject(i).optString("labL"));
                            map.put("labA", jsonArray.getJSONObject(i).optString("labA"));
                            map.put("labB", jsonArray.getJSONObject(i).optString("labB"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    // Only the wrapper of the list for the current type is notified; the other
                    // list is hidden but reads the same dataList.
                    if (type.equals("1")) {
                        mLoadMoreWrapper.notifyDataSetChanged();
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout2.setVisibility(View.GONE);
                        loadMore = true;
                    } else {
                        mLoadMoreWrapper2.notifyDataSetChanged();
                        mSwipeRefreshLayout2.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        loadMore2 = true;
                    }
                    ll_empty.setVisibility(View.GONE);
                    break;
                case 4:
                    // Message 4 carries a Bundle with csName and csId; the old rows are removed
                    // and the new family loads from page 1.
                    Bundle bundle = msg.getData();
                    ColorLibraryActivity.this.tv_color.setText(bundle.getString("csName"));
                    csId = bundle.getString("csId");
                    int s = dataList.size();
                    dataList.clear();
                    // s is taken before clear so the removal notice covers exactly the rows that
                    // were shown.
                    mLoadMoreWrapper.notifyItemRangeRemoved(0, s);
                    page = 1;
                    initData();
                    break;
                case 5:
                    try {
                        // colorArray was filled by getFirstColor, and its first record becomes the
                        // selected family.
                        ColorLibraryActivity.this.tv_color.setText(colorArray.getJSONObject(0).getString("csName"));
                        csId = colorArray.getJSONObject(0).getString("csId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // No removal is notified here; the next message 3 calls notifyDataSetChanged
                    // on the list for the current type.
                    dataList.clear();
                    page = 1;
                    initData();
                    break;
            }
        }
    };

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("电子色库");

        // 初始化控件
        colorBtn = findViewById(R.id.color_btn);
        mViewColor = findViewById(R.id.view_color);
        tv_rgb = findViewById(R.id.tv_rgb);
        btn_color = findViewById(R.id.color_chose);
        tv_color = findViewById(R.id.tv_color);
        tv_name = findViewById(R.id.tv_name);
        tv_number = findViewById(R.id.tv_number);
        etSearch = findViewById(R.id.et_search);
        search = findViewById(R.id.search);
        search_color = findViewById(R.id.search_color);
        ll_empty = findViewById(R.id.ll_empty);
        tv_result = findViewById(R.id.tv_result);
        v_number = findViewById(R.id.v_number);
        v_name = findViewById(R.id.v_name);

        btn_color.setOnClickListener(view -> ColorLibraryActivity.this.choseColor());

        colorBtn.setOnClickListener(view -> {
            // Opens the palette dialog built with mColor. The listener stores the pick, redraws
            // the swatch and hex label, and writes the encoded Lab keys into jsonObject so the
            // next color-match search sends them.
            new ColorPickerDialog.Builder(ColorLibraryActivity.this, mColor)
                    .setHexValueEnabled(true)
                    .setOnColorPickedListener((color, hexVal) -> {
                        mColor = color;
                        System.out.println("color=====" + color);


                        mRgb = UtilsColor.convertToRGB(mColor);
                        System.out.println("mRgb=====" + color);

                        System.out.println("mRgb======" + mRgb);


                        GradientDrawable bgShape = new GradientDrawable();
                        bgShape.setShape(GradientDrawable.RECTANGLE); // 画框
                        bgShape.setCornerRadius(30); // 圆角
                        bgShape.setColor(mColor);
                        mViewColor.setBackground(bgShape);
                        tv_rgb.setText(" #" + mRgb);


                        // Unpacks the ARGB int, dropping the alpha byte. E.g. 0xFF3366CC gives red
                        // 0x33 = 51, green 0x66 = 102 and blue 0xCC = 204.
                        int red = (color & 0x00ff0000) >> 16;
                        int green = (color & 0x0000ff00) >> 8;
                        int blue = (color & 0x000000ff);

                        System.out.println("l====" + UtilsColor.RGB2LAB(red, green, blue)[0]);
                        System.out.println("a====" + UtilsColor.RGB2LAB(red, green, blue)[1]);
                        System.out.println("b====" + UtilsColor.RGB2LAB(red, green, blue)[2]);

                        // Pattern "0" rounds to a whole number with no grouping, and Locale.ROOT
                        // keeps ASCII digits and '-' so new Long can parse the result.
                        DecimalFormat decimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ROOT));// 格式化为整数
                        // Scaling by 100 before rounding keeps two decimals in an integer; e.g. an
                        // L of 52.347 becomes 5234.7 and formats as "5235".
                        labL = decimalFormat.format(UtilsColor.RGB2LAB(red, green, blue)[0] * 100);// 返回的是String类型
                        labA = decimalFormat.format(UtilsColor.RGB2LAB(red, green, blue)[1] * 100);
                        labB = decimalFormat.format(UtilsColor.RGB2LAB(red, green, blue)[2] * 100);

                        // Each scaled component is encoded as value * factor + offset. E.g. labL
                        // "5235" gives 5235*13+123 = 68178, and labA "-1200" gives -1200*17+456 =
                        // -19944.
                        long keyL = new Long(labL) * 13 + 123;
                        long keyA = new Long(labA) * 17 + 456;
                        long keyB = new Long(labB) * 19 + 789;


                        // Stored in the shared jsonObject, not sent now; the keys reach the server
                        // only with the next initData call.
                        try {
                            jsonObject.put("labL", keyL);
                            jsonObject.put("labA", keyA);
                            jsonObject.put("labB", keyB);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }).build().show();

        });

        // Switches to name search. search re-derives colorState from the hint text, so these hint
        // strings must match the ones checked there.
        tv_name.setOnClickListener(view -> {
            tv_name.setTextColor(getResources().getColor(R.color.black));
            tv_number.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.INVISIBLE);
            v_name.setVisibility(View.VISIBLE);
            // 1为查询名称，2为查询编号
            colorState = "1";
            etSearch.setHint("搜索颜色名称");
        });

        tv_number.setOnClickListener(view -> {
            tv_number.setTextColor(getResources().getColor(R.color.black));
            tv_name.setTextColor(getResources().getColor(R.color.def_color));
            v_number.setVisibility(View.VISIBLE);
            v_name.setVisibility(View.INVISIBLE);
            colorState = "2";
            etSearch.setHint("搜索颜色编号");
        });

        // Color-match search runs only when list two isn't loading a page, and needs a picked
        // color; it switches to list two and mode 3, then reloads from page 1. colorSearch keeps
        // the text of the last text search because it isn't reset here.
        search_color.setOnClickListener(view -> {
            if (loadMore2) {
                if (mColor == 0) {
                    ToastUtils.showShortToastCenter(ColorLibraryActivity.this, "请先在调色板选择颜色！");
                } else {
                    type = "2";
                    colorState = "3";
                    int s = dataList.size();
                    dataList.clear();
                    // Notifies the second wrapper because type is now "2", though the cleared rows
                    // are the shared ones.
                    mLoadMoreWrapper2.notifyItemRangeRemoved(0, s);
                    page = 1;
                    initData();
                    tv_result.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the swatch shows a dialog with the picked color and its hex text, and the copy
        // button passes that text to CopyButtonLibrary.
        mViewColor.setOnClickListener(view -> {
            if (mColor == 0) {
                ToastUtils.showShortToastCenter(ColorLibraryActivity.this, "请先在调色板选择颜色！");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ColorLibraryActivity.this);
                View reg_view = LayoutInflater.from(ColorLibraryActivity.this).inflate(R.layout.dialog_color, null, false);//layout就是我们自定义的弹出框布局

                builder.setView(reg_view);

                View colorLayout = reg_view.findViewById(R.id.new_color_panel);
                ImageView copy = reg_view.findViewById(R.id.copy);
                TextView rgb_text = reg_view.findViewById(R.id.tv_rgb);
                ImageView close = reg_view.findViewById(R.id.close);


                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setShape(GradientDrawable.RECTANGLE); // 画框
                bgShape.setCornerRadius(30); // 圆角
                bgShape.setColor(mColor);
                colorLayout.setBackground(bgShape);
                rgb_text.setText(UtilsColor.convertToRGB(mColor));

                AlertDialog dialog = builder.create();

                // The transparent window background lets the layout's own rounded shapes show, and
                // setView with zero spacing removes the dialog's default padding around the view.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景透明
                dialog.setView(reg_view, 0, 0, 0, 0);
                dialog.show();


                copy.setOnClickListener(view2 -> {

                    CopyButtonLibrary cop = new CopyButtonLibrary(ColorLibraryActivity.this, rgb_text);
                    cop.init();

                });

                close.setOnClickListener(view3 -> {
                    dialog.dismiss();
                });
            }
        });

        // Text search hides the keyboard, picks name or number mode from the current hint, takes
        // the typed text and reloads list one from page 1; an empty field sends an empty
        // colorSearch.
        search.setOnClickListener(view -> {
            SoftKeyboardUtil.hideSoftKeyboard(ColorLibraryActivity.this);
            type = "1";
            System.out.println("hint=============" + etSearch.getHint().toString());
            if (etSearch.getHint().toString().equals("搜索颜色名称")) {
                colorState = "1";
            } else if (etSearch.getHint().toString().equals("搜索颜色编号")) {
                colorState = "2";
            }

            colorSearch = etSearch.getText().toString();
            page = 1;
            int s = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, s);
            initData();
            tv_result.setVisibility(View.VISIBLE);
        });

        // Enter repeats the search button's steps. The ACTION_DOWN check keeps the key-up event
        // from running the search twice, and returning false leaves the key to the EditText's
        // normal handling.
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //隐藏键盘
                SoftKeyboardUtil.hideSoftKeyboard(ColorLibraryActivity.this);
                type = "1";
                if (etSearch.getHint().toString().equals("搜索颜色名称")) {
                    colorState = "1";
                } else if (etSearch.getHint().toString().equals("搜索颜色编号")) {
                    colorState = "2";
                }

                colorSearch = etSearch.getText().toString();
                page = 1;
                int s = dataList.size();
                dataList.clear();
                mLoadMoreWrapper.notifyItemRangeRemoved(0, s);
                initData();
                tv_result.setVisibility(View.VISIBLE);
                return false;

            }
            return false;
        });

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout2 = findViewById(R.id.swipe_refresh_layout2);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView2 = findViewById(R.id.recycler_view2);


        // 设置下拉刷新进度条的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));


        // 设置原始适配器
        adapter = new ColourListAdapter(this, dataList);

        //设置LoadMoreWrapper的装饰设计模式 添加加载更多功能
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        // 设置适配器
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));

        // 下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(() -> {

            // Pull-to-refresh reloads page 1 with the current search settings; the spinner is
            // stopped after a fixed 1000 ms whether or not the response has arrived.
            int s = dataList.size();
            dataList.clear();
            mLoadMoreWrapper.notifyItemRangeRemoved(0, s);
            page = 1;
            initData();


            // 恢复刷新状态
            mLoadMoreWrapper.setLoadStateNotify(2);
            // 设置延迟
            mSwipeRefreshLayout.postDelayed(() -> {
                // 判断是否正在刷新 设置刷新结束
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });


        // 滚动监听
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // loadMore is cleared before the fetch, so further scroll events are ignored until
                // handler message 3 or initData's failure path sets it again. When every row is
                // already loaded the flag stays cleared, so scrolling does nothing until a new
                // search delivers a page.
                if (loadMore) {
                    loadMore = false;
                    // 设置为加载中状态
                    mLoadMoreWrapper.setLoadStateNotify(1);
                    // total comes from the last response; e.g. with total 45 and size 20, further
                    // pages load at 20 and 40 rows, and at 45 rows the else branch shows the
                    // no-more state.
                    if (dataList.size() < total) {
                        // 延迟1秒后加载下一页
                        Timer timer = new Timer();
                        // The one-shot Timer delays the next page by 1000 ms, and cancel ends its
                        // thread. The work moves to the UI thread because page, dataList and the
                        // adapters are used there.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                // Timer在子线程中执行 切回主线程
                                runOnUiThread(() -> {

                                    // 加载更多数据的操作 并且只在这刷新适配器即可
                                    page++;
                                    // page is bumped before initData, so the request body and the
                                    // reqPage it captures both use the new page.
                                    initData();

                                    // 恢复刷新状态
                                    mLoadMoreWrapper.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    }
                    // 设置无更多数据 上拉不再刷新数据
                    else {
                        // 设置上拉刷新状态
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                }
            }
        });

        // 设置下拉刷新进度条的颜色
        mSwipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        // 设置原始适配器
        adapter3 = new ColourListAdapter3(this, dataList);

        //设置LoadMoreWrapper的装饰设计模式 添加加载更多功能
        mLoadMoreWrapper2 = new LoadMoreWrapper(adapter3);

        // 设置适配器
        mRecyclerView2.setAdapter(mLoadMoreWrapper2);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView2.addItemDecoration(new SpacesItemDecoration(20));

        // Tapping a color-match row shows the picked color beside the matched library color, with
        // its ΔE value and a similarity percentage.
        adapter3.setOnItemClickListener((view, position) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ColorLibraryActivity.this);
            View reg_view = LayoutInflater.from(ColorLibraryActivity.this.mContext).inflate(R.layout.dialog_color_prolibrary, null, false);//layout就是我们自定义的弹出框布局

            builder.setView(reg_view);

            View colorLayout = reg_view.findViewById(R.id.new_color_panel);
            View proColorLayout = reg_view.findViewById(R.id.pro_color);
            TextView chromatism_text = reg_view.findViewById(R.id.chromatism);
            TextView name_text = reg_view.findViewById(R.id.name);
            TextView number_text = reg_view.findViewById(R.id.number);
            TextView rgb_text = reg_view.findViewById(R.id.tv_rgb2);
            ImageView close = reg_view.findViewById(R.id.close);
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.RECTANGLE); // 画框
            bgShape.setColor(mColor);
            // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so this rounds only the left side; bgShape2 rounds only the right side, and the two
            // panels form one rounded bar.
            bgShape.setCornerRadii(new float[]{30, 30, 0, 0, 0, 0, 30, 30}); // 圆角四边

            colorLayout.setBackground(bgShape);
            rgb_text.setText("# " + UtilsColor.convertToRGB(mColor));

            GradientDrawable bgShape2 = new GradientDrawable();
            bgShape2.setShape(GradientDrawable.RECTANGLE); // 画框
            bgShape2.setCornerRadii(new float[]{0, 0, 30, 30, 30, 30, 0, 0}); // 圆角四边
            // The stored rgbValue is passed through desEncrypt and then convertToColorInt to get
            // the fill color.
            bgShape2.setColor(UtilsColor.convertToColorInt(UtilsColor.desEncrypt(dataList.get(position).get("rgbValue").toString())));
            proColorLayout.setBackground(bgShape2);

            name_text.setText(dataList.get(position).get("colorName").toString());
            number_text.setText(dataList.get(position).get("colorNumber").toString());

            // optString stored "" for a record with no diffV, and then the ΔE text is left as the
            // layout provides it.
            if (!dataList.get(position).get("diffV").toString().equals("")) {
                // Similarity is 100 - 3*ΔE percent, rounded half-up to two decimals. E.g. diffV
                // "2.5" gives num1 92.5 and ub near 0.925 as a float; BigDecimal keeps the float's
                // exact binary value, and ×100 with setScale(2) gives "92.50".
                float num1 = 100 - (Float.parseFloat(dataList.get(position).get("diffV").toString()) * 3);
                float ub = num1 / 100;
                BigDecimal b = new BigDecimal(ub);
                System.out.println("b===" + b);
                b = b.multiply(new BigDecimal(100));

                String a = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                chromatism_text.setText("色差值：ΔE*ab " + dataList.get(position).get("diffV").toString() + "  (相似度：" + a + "%)");
            }


            AlertDialog dialog = builder.create();

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景透明
            dialog.setView(reg_view, 0, 0, 0, 0);
            dialog.show();

            close.setOnClickListener(view2 -> dialog.dismiss());
        });

        // A second tap target on a row shows only the library color with its name and number, and
        // copy passes the number text to CopyButtonLibrary.
        adapter3.setOnItemClickListener2((view, position) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ColorLibraryActivity.this.mContext);
            View reg_view = LayoutInflater.from(ColorLibraryActivity.this.mContext).inflate(R.layout.dialog_colour, null, false);//layout就是我们自定义的弹出框布局

            builder.setView(reg_view);

            View colorLayout = reg_view.findViewById(R.id.new_color_panel);
            TextView name_text = reg_view.findViewById(R.id.name);
            TextView number_text = reg_view.findViewById(R.id.number);
            ImageView close = reg_view.findViewById(R.id.close);
            ImageView copy = reg_view.findViewById(R.id.copy);
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.RECTANGLE); // 画框
            bgShape.setCornerRadius(30); // 圆角
            bgShape.setColor(UtilsColor.convertToColorInt(UtilsColor.desEncrypt(dataList.get(position).get("rgbValue").toString())));

            colorLayout.setBackground(bgShape);

            System.out.println("a===" + UtilsColor.desEncrypt(dataList.get(position).get("rgbValue").toString()));
            name_text.setText(dataList.get(position).get("colorName").toString());
            number_text.setText(dataList.get(position).get("colorNumber").toString());

            AlertDialog dialog = builder.create();

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景透明
            dialog.setView(reg_view, 0, 0, 0, 0);
            dialog.show();

            close.setOnClickListener(view2 -> dialog.dismiss());
            copy.setOnClickListener(view2 -> {
                CopyButtonLibrary cop = new CopyButtonLibrary(ColorLibraryActivity.this.mContext.getApplicationContext(), number_text);
                cop.init();
            });
        });

        // 下拉刷新
        mSwipeRefreshLayout2.setOnRefreshListener(() -> {

            // Same reset as list one's refresh, but it notifies list two's wrapper.
            int s = dataList.size();
            dataList.clear();
            mLoadMoreWrapper2.notifyItemRangeRemoved(0, s);
            page = 1;
            initData();


            // 恢复刷新状态
            mLoadMoreWrapper2.setLoadStateNotify(2);
            // 设置延迟
            mSwipeRefreshLayout2.postDelayed(() -> {
                // 判断是否正在刷新 设置刷新结束
                if (mSwipeRefreshLayout2 != null && mSwipeRefreshLayout2.isRefreshing()) {
                    mSwipeRefreshLayout2.setRefreshing(false);
                }
            }, 1000);
        });


        // 滚动监听
        mRecyclerView2.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onLoadMore() {
                // Mirrors list one's load-more, guarded by loadMore2 and driving
                // mLoadMoreWrapper2.
                if (loadMore2) {
                    loadMore2 = false;
                    // 设置为加载中状态
                    mLoadMoreWrapper2.setLoadStateNotify(1);
                    if (dataList.size() < total) {
                        // 延迟1秒后加载下一页
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                // Timer在子线程中执行 切回主线程
                                runOnUiThread(() -> {

                                    // 加载更多数据的操作 并且只在这刷新适配器即可
                                    page++;
                                    initData();

                                    // 恢复刷新状态
                                    mLoadMoreWrapper2.setLoadStateNotify(2);
                                });
                            }
                        }, 1000);
                    }
                    // 设置无更多数据 上拉不再刷新数据
                    else {
                        // 设置上拉刷新状态
                        mLoadMoreWrapper2.setLoadStateNotify(3);
                    }
                }
            }
        });


        // 获取第一个色系的颜色
        getFirstColor();

        // 注册广播接收者
        mReceiver = new SearchColorReceiver();
        // mReceiver must exist before registerReceiver() uses it, and onDestroy unregisters it.
        registerReceiver();


    }

    /**
     * Listens only for the "color" action; the receiver stays registered until onDestroy.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("color");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Shows the color-family popup at the bottom center, anchored to a freshly inflated copy of
     * the activity layout; each call creates a new ColorPopupWindow and replaces the field.
     */
    public void choseColor() {
        colorPopupWindow = new ColorPopupWindow(ColorLibraryActivity.this);//自定义的弹出框类
        View rootView = LayoutInflater.from(ColorLibraryActivity.this).inflate(R.layout.colorlibrary_activity, null);// 弹出框依附的父布局
        colorPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 在底部居中显示弹出框

    }

    /**
     * Dismisses the popup from the last choseColor call, so choseColor must have run first or
     * colorPopupWindow is null.
     */
    public void closeCusPop() {
        colorPopupWindow.dismiss();
    }


    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     * 设置灰色背景
     */
    public void backgroundAlpha(float bgAlpha) {
        // lp.alpha ranges from 0 to 1 for the whole window, and 1f restores full opacity;
        // setAttributes must be called again for the change to apply.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Fetches the first 20 color families and, when the server reports any, selects the first
     * through handler message 5, which then loads that family's colors. A failure is only logged,
     * non-2xx replies are skipped, and a total of 0 leaves csId empty.
     */
    public void getFirstColor() {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // A local body, separate from the shared jsonObject, so this request carries only paging.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        final Request request = new Request.Builder()        //创建一个请求对象
                .url("https://api.colorlib.example/color-library/findSearchColorLibraryList")
                .post(body)
                .build();



        // 通过OkHttp异步发送请求
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        OkHttpClient okHttpClient = httpsUtils.getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body once on the OkHttp thread; views are
                // touched only through handler.
                String text = response.body().string();  //请求返回的数据
                System.out.println("色系列表====" + text);
                JSONObject json;
                // 将json 字符串转换成jsonObject
                try {
                    json = new JSONObject(text);

                    if (response.isSuccessful()) {   // 回调的方法执行在子线程。

                        if (json.getString("code").equals("200")) {
                            if (json.getJSONObject("data").getInt("total") > 0) {
                                // records are copied into a new JSONArray, which handler message 5
                                // reads from colorArray on the main thread.
                                colorArray = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(5);
                            }
                        } else {
                            // The error text is stored in the msg field before message 1 is sent,
                            // so the handler finds it there.
                            msg = json.getString("msg");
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
     * Posts the current query to the color-details endpoint and reports to handler: message 3 with
     * a page, 2 when total is 0, or 1 with the server's error text. Callers set page, csId,
     * colorState, colorSearch and type first; the call returns before the reply arrives.
     */
    public void initData() {
        // Snapshot of the requested page, so both callbacks can tell whether page has moved since.
        final int reqPage = page;


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Overwrites the query keys in the shared jsonObject; any lab keys already there are sent
        // as well.
        try {
            jsonObject.put("page", page);
            jsonObject.put("size", size);
            jsonObject.put("csId", csId);
            jsonObject.put("colorState", colorState);
            jsonObject.put("colorSearch", colorSearch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        final Request request = new Request.Builder()        //创建一个请求对象
                .url("https://api.colorlib.example/color-details/findSearchColorDetailsList")
                .post(body)
                .build();



        // 通过OkHttp异步发送请求
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        OkHttpClient okHttpClient = httpsUtils.getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Recovery runs on the main thread. page is rolled back only if it still equals
                // the failed page and is above 1, so a failed page 3 lets the next scroll ask for
                // 3 again, while a newer search that reset page is left alone; the flag for the
                // current type is reopened.
                handler.post(() -> {
                    if (page == reqPage && page > 1) {
                        page--;
                    }
                    if (type.equals("1")) {
                        loadMore = true;
                    } else {
                        loadMore2 = true;
                    }
                    ToastUtils.showShortToastCenter(ColorLibraryActivity.this, "网络请求失败，请稍后重试");
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();  //请求返回的数据
                System.out.println(TAG + text);
                JSONObject json;
                // 将json 字符串转换成jsonObject
                try {
                    json = new JSONObject(text);

                    if (response.isSuccessful()) {   // 回调的方法执行在子线程。

                        if (json.getString("code").equals("200")) {
                            // This local total shadows the field; it travels as arg2 with reqPage
                            // as arg1, so message 3 can drop stale pages.
                            int total = json.getJSONObject("data").getInt("total");
                            if (total > 0) {
                                JSONArray records = new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
                                handler.obtainMessage(3, reqPage, total, records).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(2);
                            }

                        } else {
                            msg = json.getString("msg");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // Non-2xx replies and unparsable JSON go through onFailure, so page and
                        // the load-more flag get the same recovery as a network error.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }

            }
        });

    }

    // 点击输入框以外的区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On each touch-down, hides the keyboard when SoftKeyboardUtil reports the touch is
        // outside the focused input; super is always called, so the touch still reaches the views.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = getCurrentFocus();
                if (SoftKeyboardUtil.isShouldHideKeyBord(view, event)) {
                    SoftKeyboardUtil.hintKeyBoards(view);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in main(); unregisterReceiver throws
        // IllegalArgumentException for a receiver that isn't registered.
        super.onDestroy();

        // 取消广播的注册
        unregisterReceiver(mReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.colorlibrary_activity;
    }

    /**
     * Restores full window opacity when a popup it is attached to closes, undoing dimming done
     * through backgroundAlpha.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            ColorLibraryActivity.this.backgroundAlpha(1f);
        }
    }

    /**
     * Takes a color sent as a "color" broadcast, with the hex string under "data" and Lab values
     * under "lab". It updates the swatch and the encoded Lab keys as the palette dialog does, but
     * reads Lab from the intent instead of computing it.
     */
    private class SearchColorReceiver extends BroadcastReceiver {

        public SearchColorReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Action
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.i("deep", action);
            switch (action) {
                case "color":
                    Serializable color = intent.getSerializableExtra("data");  //data为键  Serializable为值
                    double[] lab = intent.getDoubleArrayExtra("lab");
                    // A missing extra, or a lab array shorter than 3, makes the broadcast be
                    // ignored, since lab[0] to lab[2] are read below.
                    if (color == null || lab == null || lab.length < 3) {
                        break;
                    }
                    System.out.println("data===" + color);

                    mColor = UtilsColor.convertToColorInt(color.toString());
                    // Shows the received string as is, while the palette path adds a " #" prefix.
                    ColorLibraryActivity.this.tv_rgb.setText(color.toString());


                    GradientDrawable bgShape = new GradientDrawable();
                    bgShape.setShape(GradientDrawable.RECTANGLE); // 画框
                    bgShape.setCornerRadius(30); // 圆角
                    bgShape.setColor(mColor);
                    mViewColor.setBackground(bgShape);

                    DecimalFormat decimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ROOT));// 格式化为整数
                    // Same scaling, rounding and key encoding as the palette listener, so keys
                    // from either source are sent by initData in the same form.
                    labL = decimalFormat.format(lab[0] * 100);// 返回的是String类型
                    labA = decimalFormat.format(lab[1] * 100);
                    labB = decimalFormat.format(lab[2] * 100);

                    long keyL = new Long(labL) * 13 + 123;
                    long keyA = new Long(labA) * 17 + 456;
                    long keyB = new Long(labB) * 19 + 789;


                    try {
                        jsonObject.put("labL", keyL);
                        jsonObject.put("labA", keyA);
                        jsonObject.put("labB", keyB);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                default:
                    break;
            }

        }
    }
}
