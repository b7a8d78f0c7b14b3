/*
 * Drives the home screen: a rotating ad banner, a scrolling notice, a product-type drawer, a
 * horizontal popular row, a special row, a flipping list of new enterprises, and a two-column
 * product grid that loads further pages when the outer scroll view reaches its bottom.
 * onCreateView wires the views and clicks, then fires seven asynchronous POST requests through the
 * client from HTTPSUtils. Successful callbacks parse the JSON into a field or a message object and
 * send a numbered message to mHandler, and the list and adapter rebuilding for those messages
 * happens there. The selected type id is kept both in productTypeId and in the typeHomeId
 * preference, and it feeds every product request, while page, total2, loadMore and listRequest
 * coordinate paging of the grid. Camera and album entry points first pass through a
 * runtime-permission check and then hand the capture or chosen image to other activities.
 */
package hdu.com.rmsearch.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AdDetailActivity;
import hdu.com.rmsearch.activity.CameraActivity;
import hdu.com.rmsearch.activity.CheckEnterpriseInfoActivity;
import hdu.com.rmsearch.activity.ColorLibraryActivity;
import hdu.com.rmsearch.activity.ColorSearchActivity;
import hdu.com.rmsearch.activity.ColorSearchActivity2;
import hdu.com.rmsearch.activity.GoodsDetailsActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.MoreEnterpriseActivity;
import hdu.com.rmsearch.activity.MoreGoodsActivity;
import hdu.com.rmsearch.activity.PublishPurchaseActivity;
import hdu.com.rmsearch.activity.SearchActivity;
import hdu.com.rmsearch.adapter.HomePopularityAdapter;
import hdu.com.rmsearch.adapter.HomeSpeListAdapter;
import hdu.com.rmsearch.adapter.HomeTypeListAdapter;
import hdu.com.rmsearch.adapter.HomerProductListAdapter;
import hdu.com.rmsearch.crop.CropImageActivity;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.GridDividerItem;
import hdu.com.rmsearch.utils.GridDividerItem3;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.view.HorizontalListView;
import hdu.com.rmsearch.view.LoadMoreWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

public class HomeFragment extends Fragment implements OnBannerListener {
    /**
     * Static, so it can be reached without a fragment instance. Its current text is compared with
     * a fixed title string to pick the state value, 4 or 3, that initData posts and that the hot
     * "more" link passes on.
     */
    public static TextView tv_state;
    private LinearLayout take_photo, color_search, color_lib, ll_buy;
    /**
     * Filled from the album result intent in onActivityResult and forwarded to the crop screen by
     * displayImage. onCreateView reads a separate local of the same name from preferences and
     * never writes this field.
     */
    private String mSwitch;
    private NestedScrollView nestedSV;
    private View view;
    private ImageView btCamera, close_dl;
    private TextView tv_more, tv_more_hot, tv_more_com, tv_search, tv_sort, tv_note;
    private LinearLayout take_gallery, main_search;
    private HorizontalListView hlv;
    private RecyclerView mRecyclerView, sortRv, specialRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UserPermissionsPopupWindow popupWindow;
    private RefreshReceiver mReceiver;
    /**
     * type is set to "take" by both camera clicks and read again in onRequestPermissionsResult to
     * decide what to open once access is granted. productTypeId is the current product type sent
     * with every product request and passed to the more, colour-search and camera screens.
     */
    private String type, productTypeId;
    private String msg;
    /**
     * Wraps the grid adapter with a footer whose state is set through setLoadStateNotify. Only the
     * values 1, 2 and 3 are used here, and 3 is set whenever every row counted by total2 is loaded
     * or the list comes back empty.
     */
    LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Hand-off slots between threads: an OkHttp callback stores a parsed array here just before
     * sending its message code, and the Handler reads it on the main thread. A response that
     * arrives later simply overwrites the slot.
     */
    private JSONArray sortArray, adArray, EArray;
    private HomerProductListAdapter adapter;
    private HomeTypeListAdapter typeAdapter;
    private HomePopularityAdapter popAdapter;
    private HomeSpeListAdapter speAdapter;
    private JSONArray popArray, speArray;
    private DrawerLayout dlShow;
    /**
     * Server-reported record counts for the popular row, the bottom grid and the special row, in
     * that order. Only total2 is compared with dataList.size() to decide whether the grid has more
     * pages to fetch.
     */
    private int total = 0, total2 = 0, total3 = 0;
    /**
     * Backing list shared with the grid adapter. Message 2 appends each page here, and every path
     * that resets page to 1 also clears it first, so rows from different types or refreshes never
     * mix.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Message 3 adds one map per ad record here and one URL to imgList in the same loop. So when
     * every record has an adUrl, banner position n matches adList entry n.
     */
    private List<Map<String, Object>> adList = new ArrayList<>();
    private List<String> imgList = new ArrayList<>();
    private List<String> companyImgList = new ArrayList<>();
    private List<Map<String, Object>> comList = new ArrayList<>();
    private List<Map<String, Object>> popDList = new ArrayList<>();
    private List<Map<String, Object>> speDList = new ArrayList<>();
    private List<Map<String, Object>> sortList = new ArrayList<>();
    /**
     * One-based page of the bottom grid. The scroll timer increments it, refreshes and type
     * changes reset it to 1, and message 13 steps it back after a failed page. getPopularityData
     * also posts this value; each later caller sets it to 1 first.
     */
    int page = 1;
    /**
     * Sequence number of the latest bottom-grid request. initData increments it, and both the
     * callback and message 2 drop a response whose number no longer matches. Example: a type
     * change sends request 5 while request 4 is still pending; when 4 returns, 4 != 5 and its rows
     * are discarded.
     */
    private volatile int listRequest = 0;
    /**
     * page_type is the page posted for the type list, and the drawer click always resets it to 1
     * before loading. size gives 10 rows per request for both the type list and the bottom grid.
     */
    private int page_type = 1, size = 10;

    /**
     * Request code handed to Matisse's forResult and matched in onActivityResult, together with
     * RESULT_OK, before the picked image is processed.
     */
    public int CHOOSE_PHOTO = 2;
    /**
     * Body of the first notice record. It keeps its previous value when a later response has no
     * records, and while it is empty message 12 hides the notice bar.
     */
    private String note = "";

    private Banner banner;
    private ViewFlipper viewFlipper;
    /**
     * Code for runtime permission requests; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private final int mRequestCode = 10089;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        SetTitleBarUtils.setTransparentStatusBar(getActivity());

        //注册广播
        mReceiver = new RefreshReceiver();
        // Registered on the hosting activity and removed in onDestroy. The receiver's handlers use
        // mLoadMoreWrapper and other fields assigned further down. Broadcasts to a receiver
        // registered this way are dispatched on the main thread, so none is handled before this
        // method returns.
        registerReceiver();
        take_photo = view.findViewById(R.id.take_photo);
        tv_state = view.findViewById(R.id.tv_state);
        take_gallery = view.findViewById(R.id.color_identify);
        color_lib = view.findViewById(R.id.color_lib);
        color_search = view.findViewById(R.id.color_search);
        tv_search = view.findViewById(R.id.tv_search);
        nestedSV = view.findViewById(R.id.nestedSV);
        btCamera = view.findViewById(R.id.camera);
        tv_sort = view.findViewById(R.id.tv_sort);
        hlv = (HorizontalListView) view.findViewById(R.id.hlv);
        tv_note = view.findViewById(R.id.tv_note);
        specialRv = view.findViewById(R.id.specialRv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        sortRv = view.findViewById(R.id.sortRv);
        tv_more = view.findViewById(R.id.tv_more);
        tv_more_hot = view.findViewById(R.id.tv_more_hot);
        tv_more_com = view.findViewById(R.id.tv_more_com);
        main_search = view.findViewById(R.id.main_search);
        banner = view.findViewById(R.id.banner);
        // An alpha of 20 out of 255 leaves the search bar background roughly 8 percent opaque.
        main_search.getBackground().setAlpha(20);//0~255透明度值
        dlShow = view.findViewById(R.id.dlShow);
        close_dl = view.findViewById(R.id.close_dl);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        ll_buy = view.findViewById(R.id.ll_buy);
        // A local that hides the field of the same name. Only the stored preference decides the
        // grid title here: "false" picks the first title text, and any other value, including the
        // empty default, picks the second. That title then selects state 4 or 3 in initData and in
        // the hot "more" link.
        String mSwitch = (String) MySharedPreferences
                .SpUtil.getInstance(getActivity())
                .getData("mSwitch", "");
        if (mSwitch.equals("false")) {
            tv_state.setText("新品上架");
        } else {
            tv_state.setText("新品推荐");
        }

        // Locked closed, so edge swipes cannot open the drawer. It opens only through the
        // openDrawer call on tv_sort and closes through close_dl or a type pick.
        dlShow.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        dlShow.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                System.out.println("关闭了");
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        //打开隐藏菜单栏
        tv_sort.setOnClickListener(v -> {
            // Opening the drawer restarts the type list from page 1. The old rows are cleared and
            // shown empty until message 7 refills sortList with the new response.
            dlShow.openDrawer(Gravity.LEFT);
            SoftKeyboardUtil.hideSoftKeyboard(getActivity());
            page_type = 1;
            sortList.clear();
            typeAdapter.notifyDataSetChanged();
            getTypeList();
        });
        //关闭隐藏菜单栏
        close_dl.setOnClickListener(v -> {
            dlShow.closeDrawers();
        });

        tv_search.setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        take_photo.setOnClickListener(v -> {
            // Both camera entry points set type and the popup text before the permission check,
            // because show_permissions and onRequestPermissionsResult read those fields later
            // rather than receiving them as arguments.
            type = "take";
            text = Constant.camera + "\n\n" + Constant.photo;
            requestPermissions("take");
        });

        //图库
        take_gallery.setOnClickListener(v -> startActivity(new Intent(getActivity(), ColorSearchActivity2.class)));

        //相机
        btCamera.setOnClickListener(v -> {
            type = "take";
            text = Constant.camera + "\n\n" + Constant.photo;
            requestPermissions("take");
        });

        //色库
        color_lib.setOnClickListener(v -> startActivity(new Intent(getActivity(), ColorLibraryActivity.class)));

        //色彩搜索
        color_search.setOnClickListener(v -> {
            // The current productTypeId travels with the colour search, so the search uses the
            // same type the home lists show.
            Intent it = new Intent(getActivity(), ColorSearchActivity.class);
            it.putExtra("activity", "HomeFragment");
            it.putExtra("typeId", productTypeId);
            startActivity(it);
        });
        tv_more.setOnClickListener(v -> {
            Intent it = new Intent(getActivity(), MoreGoodsActivity.class);
            // State 1 matches the value getPopularityData posts, and the current type goes along
            // with it.
            it.putExtra("state", "1");
            it.putExtra("productTypeId", productTypeId);
            startActivity(it);
        });
        tv_more_hot.setOnClickListener(v -> {
            Intent it = new Intent(getActivity(), MoreGoodsActivity.class);
            // Mirrors initData: the current grid title decides whether state 4 or 3 is passed, so
            // the more page gets the same state value the bottom grid posts.
            if (tv_state.getText().toString().equals("新品上架")) {
                it.putExtra("state", "4");
            } else {
                it.putExtra("state", "3");
            }
            it.putExtra("productTypeId", productTypeId);
            startActivity(it);
        });
        //求购
        ll_buy.setOnClickListener(v -> {
            // A non-empty stored token counts as logged in. Without one the user is sent to
            // LoginActivity instead of the purchase form.
            String token = (String) MySharedPreferences
                    .SpUtil.getInstance(getActivity())
                    .getData("token", "");
            if (token != null && !token.equals("")) {
                Intent it = new Intent(getActivity(), PublishPurchaseActivity.class);
                it.putExtra("fromActivity", "2");
                startActivityForResult(it, 1);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        tv_more_com.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MoreEnterpriseActivity.class));
        });
        // The adapter holds sortList itself, so message 7 only clears, refills and notifies it and
        // never replaces the adapter.
        typeAdapter = new HomeTypeListAdapter(sortList, getActivity());
        sortRv.setLayoutManager(new LinearLayoutManager(getActivity()));//线性
        sortRv.setAdapter(typeAdapter);
        // Picking a type updates the drawer label, the in-memory id and the saved typeHomeId,
        // closes the drawer, then clears the grid and reloads the grid, popular and special rows.
        // Id "999" is saved as "9", and the request builders turn "9" back into "999". Example:
        // picking 999 saves 9 while productTypeId stays 999 for this session.
        typeAdapter.setOnItemClickListener((view, po) -> {
            System.out.println("po=====" + po);
            System.out.println("productTypeName=====" + sortList.get(po).get("productTypeName").toString());
            tv_sort.setText(sortList.get(po).get("productTypeName").toString());
            productTypeId = sortList.get(po).get("productTypeId").toString();
            if (productTypeId.equals("999")) {
                MySharedPreferences
                        .SpUtil.getInstance(getActivity())
                        .saveData("typeHomeId", "9");
            } else {
                MySharedPreferences
                        .SpUtil.getInstance(getActivity())
                        .saveData("typeHomeId", productTypeId);
            }
            dlShow.closeDrawers();
            typeAdapter.notifyDataSetChanged();
            dataList.clear();
            mLoadMoreWrapper.notifyDataSetChanged();
            // page must be back at 1 before initData and getPopularityData run, since both post
            // the page field.
            page = 1;
            initData();
            getPopularityData();
            getSpecialData();
        });
        // Restores the saved type at start. On first run nothing is saved, so the default "0" is
        // used and stored. This guarantees onResume later finds a numeric value to parse.
        String a = MySharedPreferences
                .SpUtil.getInstance(getActivity())
                .getData("typeHomeId", "").toString();
        System.out.println("a====" + a);
        if (a.equals("")) {
            productTypeId = "0";
            tv_sort.setText("全部");
            MySharedPreferences
                    .SpUtil.getInstance(getActivity())
                    .saveData("typeHomeId", productTypeId);
        } else {
            productTypeId = a;
            // The saved id must be a decimal integer because Integer.valueOf parses it for the
            // label. Ids stored here come from the server's type list or from the fixed values "0"
            // and "9".
            tv_sort.setText(Constant.changeString(Integer.valueOf(productTypeId)));
        }
        // Index 20 is the extra entry that message 5 appends when exactly 20 popular products
        // arrive, so tapping it opens the full list instead of a product. Any other index opens
        // that product's details, or the login screen when no token is stored.
        hlv.setOnItemClickListener((adapterView, view, i, l) -> {
            if (i == 20) {
                Intent it = new Intent(getActivity(), MoreGoodsActivity.class);
                it.putExtra("state", "1");
                it.putExtra("productTypeId", productTypeId);
                startActivity(it);
            } else {
                String token = (String) MySharedPreferences
                        .SpUtil.getInstance(getActivity())
                        .getData("token", "");

                if (token != null && !token.equals("")) {
                    Intent it = new Intent(getActivity(), GoodsDetailsActivity.class);
                    it.putExtra("productId", popDList.get(i).get("productId").toString());
                    it.putExtra("activity", "homeProduct");
                    getActivity().startActivity(it);
                } else {
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(it);
                }
            }
        });

        speAdapter = new HomeSpeListAdapter(getActivity(), speDList);
        specialRv.setAdapter(speAdapter);

        // Every item in the special row opens the more page with state 2, the value getSpecialData
        // posts, instead of the tapped product; the position argument is not read.
        speAdapter.setOnItemClickListener((view, position) -> {
            Intent it = new Intent(getActivity(), MoreGoodsActivity.class);
            it.putExtra("state", "2");
            it.putExtra("productTypeId", productTypeId);
            startActivity(it);
        });

        // Horizontal layout makes the special row scroll sideways inside the vertical page.
        LinearLayoutManager linearLayoutManager01 = new LinearLayoutManager(getActivity());
        linearLayoutManager01.setOrientation(RecyclerView.HORIZONTAL);
        specialRv.setLayoutManager(linearLayoutManager01);
        specialRv.addItemDecoration(new GridDividerItem3(30));

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        adapter = new HomerProductListAdapter(getActivity(), dataList);
        // The RecyclerView receives the wrapper rather than the raw adapter, so grid refreshes
        // must notify mLoadMoreWrapper for the footer and rows to redraw together.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);

        // Two columns inside the NestedScrollView. Nested scrolling is disabled so the outer
        // scroll view does all the scrolling, and its scroll listener, not the RecyclerView,
        // drives paging.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        mRecyclerView.addItemDecoration(new GridDividerItem(30));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setFocusable(false);
        // A pull clears and re-requests the ads, notice, bottom grid, popular and special rows.
        // The type list and the enterprise flipper keep their current content. The spinner is
        // hidden after a fixed 1000 ms delay, independent of when the responses arrive.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            dataList.clear();
            adList.clear();
            imgList.clear();
            popDList.clear();
            speDList.clear();
            speAdapter.notifyDataSetChanged();
            getAd();
            getNotice();
            initData();
            getPopularityData();
            getSpecialData();
            mLoadMoreWrapper.setLoadStateNotify(2);
            //延迟
            mSwipeRefreshLayout.postDelayed(() -> {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        // Paging is driven by the outer scroll view because the grid itself does not scroll.
        nestedSV.setOnScrollChangeListener(onScrollChangeListener);

        // These seven requests run concurrently. Their messages may reach the Handler in any
        // order, since each message code updates only its own list or view.
        getAd();
        getNotice();
        getTypeList();
        initData();
        getPopularityData();
        getSpecialData();
        getEnterpriseList();
        return view;
    }

    /*动态获取相机和相册权限*/
    private String text = "";

    /**
     * Shows the field text, set by the click handlers, in a popup at the top centre. closeCusPop
     * dismisses it once permissions are granted or refused, or the user leaves for the settings
     * page.
     */
    public void show_permissions() {
        popupWindow = new UserPermissionsPopupWindow(getActivity(), text);
        View RootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        popupWindow.showAtLocation(RootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //取消悬浮框
    public void closeCusPop() {
        // Guards the case where show_permissions has never run and no popup exists.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Paging trigger. The content counts as scrolled to the bottom when scrollY equals the child's
     * height minus the viewport height; content 3000 px tall in an 1800 px viewport reaches it at
     * scrollY 1200. loadMore then stays false until message 2 or 13 sets it back to true.
     */
    private NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            //到达底部
            if (scrollY == ((nestedSV.getChildAt(0)).getMeasuredHeight() - nestedSV.getMeasuredHeight())
                    && loadMore) {
                loadMore = false;
                mLoadMoreWrapper.setLoadStateNotify(1);//设置加载状态
                // More pages exist only while fewer rows are held than total2 reports. Example: 20
                // of 35 rows loaded schedules page 3, while 40 of 35 goes straight to the end
                // state.
                if (dataList.size() < total2) {
                    // A one-shot Timer waits 1000 ms on its own thread, cancels itself, and posts
                    // the work to mHandler, so page and dataList change only on the main thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            mHandler.post(() -> {
                                // The fragment may have been detached during the one-second delay;
                                // in that case nothing is loaded.
                                if (getActivity() == null) {
                                    return;
                                }
                                page++;
                                initData();
                                mLoadMoreWrapper.setLoadStateNotify(2);
                            });
                        }
                    }, 1000);
                } else {
                    mLoadMoreWrapper.setLoadStateNotify(3);//设置滑动到底部
                }
            }
        }
    };
    /**
     * Starts true so the first arrival at the bottom can trigger a load.
     */
    private boolean loadMore = true;

    /*广告图片*/
    private void BindGdView() {
        // Runs each time message 3 arrives, so a refresh binds a fresh adapter over the same
        // imgList. Glide decodes in RGB_565, which uses two bytes per pixel instead of four,
        // rounds corners by 30 px, and the banner advances every 5000 ms.
        banner.setDatas(imgList);
        banner.setBannerRound(30);
        banner.setAdapter(new BannerImageAdapter<String>(imgList) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                Glide.with(holder.itemView).load(data).format(DecodeFormat.PREFER_RGB_565).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(holder.imageView);
            }
        }).setIndicator(new CircleIndicator(getContext())).setLoopTime(5000);
        banner.start();
        banner.setOnBannerListener(this);
    }
    /*广告图片点击事件*/
    @Override
    public void OnBannerClick(Object data, int position) {
        // position indexes adList. Type "p" opens a product and "e" an enterprise, each only with
        // a stored token. Any other type, including an empty one from optString, opens the ad
        // detail screen without a login check.
        Log.i("tag", "你点了第" + position + "张轮播图");
        String token = (String) MySharedPreferences
                .SpUtil.getInstance(getActivity())
                .getData("token", "");
        if (adList.get(position).get("adType").equals("p")) {
            if (token != null && !token.equals("")) {
                System.out.println("商品-------------");
                Intent it = new Intent(getActivity(), GoodsDetailsActivity.class);
                it.putExtra("productId", adList.get(position).get("connectId").toString());
                it.putExtra("activity", "home");
                startActivity(it);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (adList.get(position).get("adType").equals("e")) {
            if (token != null && !token.equals("")) {
                System.out.println("企业--------------------");
                Intent it = new Intent(getActivity(), CheckEnterpriseInfoActivity.class);
                it.putExtra("enterpriseId", adList.get(position).get("connectId").toString());
                startActivity(it);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else {
            Intent it = new Intent(getActivity(), AdDetailActivity.class);
            it.putExtra("connectId", adList.get(position).get("connectId").toString());
            startActivity(it);
        }
    }

    /*商品类型列表*/
    public void getTypeList() {
        // Posts page_type and size as JSON. On code 200 with a positive total, the records go to
        // sortArray and message 7 rebuilds the drawer list. A zero total sends message 1, which
        // toasts whatever msg last held. Network failures are only printed, so the drawer stays as
        // it was cleared.
        String url = "https://api.shop.example/product-type/findSearchProductTypeList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("page", page_type);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body is read exactly once
                // into resToken before any parsing.
                String resToken = response.body().string();
                System.out.println("商品类型列表====" + resToken);
                try {
                    JSONObject obj = new JSONObject(resToken);
                    if (response.isSuccessful() && obj.getString("code").equals("200")) {
                        int dataSize = obj.getJSONObject("data").getInt("total");
                        if (dataSize > 0) {
                            // The records are copied into a new JSONArray through their text form
                            // before being handed to the main thread.
                            sortArray = new JSONArray(obj.getJSONObject("data").getJSONArray("records").toString());
                            mHandler.sendEmptyMessage(7);
                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*动态申请相机和文件权限*/
    public void requestPermissions(String types) {
        String[] permissions;
        // "photo" asks only for storage access; every other value, including "take", also asks for
        // the camera.
        if (types.equals("photo")) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }

        StringBuilder text = new StringBuilder();
        for (String permission : permissions) {
            text.append(permission +"\r\n");
        }
        // The loop stops at the first permission not yet granted. If the system says a rationale
        // should be shown, a dialog explains and requests on confirm; otherwise the request goes
        // straight out. Either way granted becomes false, the popup appears, and the outcome
        // arrives later in onRequestPermissionsResult.
        boolean granted = true;
        for (String permission : permissions) {
            int res = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (res != PackageManager.PERMISSION_DENIED) {
                continue;
            }
            System.out.println("--------------------返回结果==" + ContextCompat.checkSelfPermission(getActivity(), permission));
            if (shouldShowRequestPermissionRationale(permission)) {
                String[] finalPermissions = permissions;
                new AlertDialog.Builder(getActivity())
                        .setTitle("权限")
                        .setMessage("您好，需要如下权限：相机、文件和媒体。 请允许，否则将影响部分功能的正常使用。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(finalPermissions, mRequestCode);
                                closeCusPop();
                            }
                        })
                        .show();
            } else {
                requestPermissions(permissions, mRequestCode);
            }
            granted = false;
            break;
        }

        //如果已全部允许授权继续执行
        if (granted) {
            closeCusPop();
            System.out.println("type====" + types);
            if (types.equals("take")) {
                // checkFile runs first so the camera image path can exist. If the file is still
                // missing, checkFile runs a second time and the camera opens only when the path
                // then exists. When the path already exists, the launch sits in a try whose catch
                // does nothing.
                AppConfig.checkFile();
                String filePath = AppConfig.CAMERA_IMAGE_PATH;
                File file = new File(filePath);

                if (!file.exists()) {
                    AppConfig.checkFile();
                    if (file.exists()) {
                        Intent intent5 = new Intent(getActivity(), CameraActivity.class);
                        intent5.putExtra("mSwitch", "1");
                        intent5.putExtra("type", "all");
                        intent5.putExtra("companyId", "0");
                        intent5.putExtra("typeId", productTypeId);
                        getActivity().startActivity(intent5);
                    }
                } else {
                    try {
                        Intent intent5 = new Intent(getActivity(), CameraActivity.class);
                        intent5.putExtra("mSwitch", "1");
                        intent5.putExtra("type", "all");
                        intent5.putExtra("companyId", "0");
                        intent5.putExtra("typeId", productTypeId);
                        getActivity().startActivity(intent5);
                    } catch (Exception e) {
                    }
                }
            } else {
                // Any types value other than "take" ends here and opens the album picker.
                openAlbum();//打开相册
            }
        } else {
            show_permissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("--------------回调了------------------" + Arrays.toString(grantResults));
        System.out.println("--------------回调了------------------" + Arrays.toString(permissions));
        StringBuilder text = new StringBuilder();
        for (String permission : permissions) {
            text.append(permission +"\r\n");
        }

        if (requestCode == mRequestCode) {
            boolean granted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                Log.i("Home", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("权限")
                                .setMessage("获取相机或文件和媒体权限失败,将导致该功能无法正常使用，需要到设置页面手动授权!")
                                .setCancelable(false)
                                .setPositiveButton("去授权", (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package URI naming this app makes the settings screen open
                                    // on this app's details page.
                                    Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    closeCusPop();
                                    dialog.dismiss();
                                })
                                .setNegativeButton("取消", (dialog, which) -> {
                                    closeCusPop();
                                    dialog.dismiss();
                                })
                                .setOnCancelListener(dialog -> {
                                    System.out.println("11111111111111111");
                                })
                                .show();
                    } else {
                        System.out.println("22222222222222");
                    }
                    break;
                }
            }
            //如果全部授权了
            if (granted) {
                closeCusPop();
                System.out.println("type====" + type);
                // Reads the field type rather than a parameter, so the choice made by the click
                // handler that started the request decides between the camera and the album.
                if (type.equals("take")) {
                    AppConfig.checkFile();
                    String filePath = AppConfig.CAMERA_IMAGE_PATH;
                    File file = new File(filePath);
                    if (!file.exists()) {
                        AppConfig.checkFile();
                        if (file.exists()) {
                            Intent intent5 = new Intent(getActivity(), CameraActivity.class);
                            intent5.putExtra("mSwitch", "1");
                            intent5.putExtra("type", "all");
                            intent5.putExtra("companyId", "0");
                            intent5.putExtra("typeId", productTypeId);
                            getActivity().startActivity(intent5);
                        }
                    } else {
                        try {
                            Intent intent5 = new Intent(getActivity(), CameraActivity.class);
                            intent5.putExtra("mSwitch", "1");
                            intent5.putExtra("type", "all");
                            intent5.putExtra("companyId", "0");
                            intent5.putExtra("typeId", productTypeId);
                            getActivity().startActivity(intent5);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    openAlbum();//打开相册
                }
            } else {
                // On any denial the explanatory popup is removed without opening anything.
                closeCusPop();
            }
        }
    }

    /*打开相册*/
    private void openAlbum() {
        // Opens Matisse for one image with no in-picker capture. The pick returns to this
        // fragment's onActivityResult under CHOOSE_PHOTO, where only the first Uri is used.
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true) // 有序选择图片
                .capture(false)
                .captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test"))
                .maxSelectable(1) // 最大选择数量为1
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 图片显示表格的大小
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图像选择和预览活动所需的方向
                .thumbnailScale(0.85f) // 缩放比例
                .imageEngine(new GlideEngine()) // 使用的图片加载引擎
                .showSingleMediaType(true)
                .originalEnable(false) // 使用原始图片的选择
                .maxOriginalSize(10) // 图片原始最大值10M
                .autoHideToolbarOnSingleTap(true)
                .forResult(CHOOSE_PHOTO); // 设置作为标记的请求代码
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful album pick. The first selected Uri is resolved to a file path
        // and handed to the crop screen. On API levels below 19 nothing happens. mSwitch takes
        // whatever the result intent carries under that key, which is null when the key is absent.
        FragmentActivity activity = getActivity();
        // 用相册处理返回的图片
        if (resultCode == activity.RESULT_OK && requestCode == CHOOSE_PHOTO) {
            System.out.println("mSwitch====" + data.getStringExtra("mSwitch"));
            mSwitch = data.getStringExtra("mSwitch");
            List<Uri> mSelected = Matisse.obtainResult(data);
            // 判断手机系统版本号
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 4.4及以上系统使用这个方法处理照片
                String imagePath = getRealPathFromURI(Uri.parse(mSelected.get(0).toString()));
                displayImage(imagePath);
            }
        }
    }

    //从Uri获取真实路径
    public String getRealPathFromURI(Uri contentUri) {
        // Queries the MediaStore DATA column for the Uri and returns the first row's value. It
        // returns null when the query finds no row, and displayImage then opens nothing.
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        cursor.close();
        return result;
    }

    /*根据图片路径显示图片*/
    private void displayImage(String imagePath) {
        // A null path from getRealPathFromURI means no file was found, so the crop screen is not
        // started.
        if (imagePath != null) {
            System.out.println("imagePath======" + imagePath);
            Intent intent4 = new Intent(getActivity(), CropImageActivity.class);
            intent4.putExtra("imagePath", imagePath);
            intent4.putExtra("mSwitch", mSwitch);
            intent4.putExtra("type", "no");
            intent4.putExtra("companyId", "0");
            intent4.putExtra("typeId", productTypeId);
            startActivity(intent4);
        }
    }

    /*广告*/
    public void getAd() {
        // Posts an empty JSON object. On code 200 the whole data array becomes adArray, and
        // message 3 rebuilds adList, imgList and the banner.
        String urlPath = "https://api.shop.example/advertisement/frontPageCarouselList";

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(urlPath)
                .post(requestBody)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resToken = response.body().string();
                System.out.println("TAG========" + resToken);
                try {
                    JSONObject obj = new JSONObject(resToken);
                    if (response.isSuccessful() && obj.getString("code").equals("200")) {
                        adArray = new JSONArray(obj.getJSONArray("data").toString());
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*公告*/
    public void getNotice() {
        // Asks for the first 10 announcements but keeps only the first record's annBody. Message
        // 12 is sent even when no records come back, so the bar hides if note is still empty.
        String noticeUrl = "https://api.shop.example/announcement/announceentlList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "1");
            jsonObject.put("size", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(noticeUrl)
                .post(requestBody)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resToken = response.body().string();
                System.out.println("notice========" + resToken);
                try {
                    JSONObject obj = new JSONObject(resToken);
                    if (response.isSuccessful() && obj.getString("code").equals("200")) {
                        JSONArray dataArray = obj.getJSONObject("data").getJSONArray("records");
                        if (dataArray.length() > 0) {
                            note = dataArray.getJSONObject(0).getString("annBody").toString();
                        }
                        mHandler.sendEmptyMessage(12);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*最新入驻企业列表*/
    public void getEnterpriseList() {
        // Loads the first 10 new enterprises. On code 200 the records become EArray, and message 8
        // rebuilds the flipper's pages; failures are only printed.
        String urlPath = "https://api.shop.example/enterprise/findNewEnterpriseList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "1");
            jsonObject.put("size", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(urlPath)
                .post(requestBody)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resToken = response.body().string();
                System.out.println("TAGEEEEEEEEEEEEEEEEE========" + resToken);
                try {
                    JSONObject obj = new JSONObject(resToken);
                    if (response.isSuccessful() && obj.getString("code").equals("200")) {
                        EArray = new JSONArray(obj.getJSONObject("data").getJSONArray("records").toString());
                        mHandler.sendEmptyMessage(8);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*人气最高*/
    public void getPopularityData() {
        // Posts state 1 with size 20 for the current type. The page field it sends is 1 at start
        // and is set to 1 just before each later call.
        String urlPath = "https://api.shop.example/product/popularProductsList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("state", "1");
            jsonObject.put("page", page);

            // The saved id 9 stands for server type 999, so each product request converts it back
            // before posting.
            if (productTypeId.equals("9")) {
                jsonObject.put("productType", "999");
            } else {
                jsonObject.put("productType", productTypeId);
            }
            jsonObject.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);

        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(urlPath)
                .post(requestBody)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure only toasts through message 4 and leaves the popular row as it
                // was.
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resToken = response.body().string();
                System.out.println("========" + resToken);

                try {
                    JSONObject obj = new JSONObject(resToken);
                    if (response.isSuccessful()) {
                        if (obj.getString("code").equals("200")) {
                            //总数
                            total = obj.getJSONObject("data").getInt("total");

                            // A positive total fills the row through message 5, and zero hides it
                            // through message 10. A non-200 code stores the server's msg and
                            // toasts it through message 1.
                            if (total > 0) {
                                popArray = new JSONArray(obj.getJSONObject("data").getJSONArray("records").toString());
                                mHandler.sendEmptyMessage(5);
                            } else {
                                mHandler.sendEmptyMessage(10);
                            }
                        } else {
                            msg = obj.getString("msg");
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*特选商品*/
    public void getSpecialData() {
        // Same endpoint as the popular row, but with state 2, always page 1 and size 30. Messages
        // 6 and 11 show or hide the special row.
        String urlPath = "https://api.shop.example/product/popularProductsList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("state", "2");
            jsonObject.put("page", "1");

            if (productTypeId.equals("9")) {
                jsonObject.put("productType", "999");
            } else {
                jsonObject.put("productType", productTypeId);
            }
            jsonObject.put("size", "30");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============" + jsonObject);
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(urlPath)
                .post(requestBody)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resToken = response.body().string();
                System.out.println("========" + resToken);

                try {
                    JSONObject obj = new JSONObject(resToken);
                    if (response.isSuccessful()) {
                        if (obj.getString("code").equals("200")) {
                            //总数
                            total3 = obj.getJSONObject("data").getInt("total");
                            if (total3 > 0) {
                                speArray = new JSONArray(obj.getJSONObject("data").getJSONArray("records").toString());
                                mHandler.sendEmptyMessage(6);
                            } else {
                                mHandler.sendEmptyMessage(11);
                            }
                        } else {
                            msg = obj.getString("msg");
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*底部列表*/
    public void initData() {
        // Loads one page of the bottom grid. The state is 4 or 3 depending on the title text, and
        // the page and size fields are sent with the current type. Results reach the Handler as
        // message 2, 9 or 13.
        String urlPath = "https://api.shop.example/product/popularProductsList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        System.out.println("tv=====" + tv_state.getText().toString());
        // Taken before sending, so this request's number can be compared with listRequest when the
        // answer arrives.
        final int requestNo = ++listRequest;
        try {
            if (tv_state.getText().toString().equals("新品上架")) {
                jsonObject.put("state", "4");
            } else {
                jsonObject.put("state", "3");
            }
            jsonObject.put("page", page);
            if (productTypeId.equals("9")) {
                jsonObject.put("productType", "999");
            } else {
                jsonObject.put("productType", productTypeId);
            }
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("新品推荐请求参数============" + jsonObject);

        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(urlPath)
                .post(requestBody)
                .build();
        new HTTPSUtils(getActivity()).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // A network failure goes through message 13, which toasts this text, steps page
                // back and reopens the scroll trigger.
                msg = "网络出差了!!!";
                mHandler.sendEmptyMessage(13);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resToken = response.body().string();
                System.out.println("底部列表========" + resToken);
                // Drops the answer when a newer request has started since this one was sent, for
                // example after a type change or refresh.
                if (requestNo != listRequest) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(resToken);
                    if (response.isSuccessful()) {
                        if (obj.getString("code").equals("200")) {
                            //总数
                            total2 = obj.getJSONObject("data").getInt("total");

                            if (total2 > 0) {
                                // The records travel inside the message, tagged with requestNo in
                                // arg1, rather than through a shared field, so each page's rows
                                // reach the Handler with their own request number.
                                mHandler.obtainMessage(2, requestNo, 0, new JSONArray(obj.getJSONObject("data").getJSONArray("records").toString())).sendToTarget();
                            } else {
                                // A zero total sends message 9, which redraws the grid and shows
                                // the end state; dataList keeps whatever it holds.
                                mHandler.sendEmptyMessage(9);
                            }
                        } else {
                            msg = obj.getString("msg");
                            mHandler.sendEmptyMessage(13);
                        }
                    } else {
                        msg = "请求失败";
                        mHandler.sendEmptyMessage(13);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                    mHandler.sendEmptyMessage(13);
                }
            }
        });
    }

    /**
     * Network callbacks arrive on OkHttp's worker thread. They store parsed arrays in fields and
     * send a code here, so all list and view changes happen on the thread that created this
     * Handler. That is the thread the fragment is built on. Codes: 1 server message, 2 bottom
     * page, 3 ads, 4 network failure, 5 popular, 6 special, 7 types, 8 enterprises, 9 empty bottom
     * list, 10 and 11 hide the popular and special rows, 12 notice, 13 failed bottom page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShortToastCenter(getActivity(), HomeFragment.this.msg);
                    break;
                case 2:
                    //列表
                    if (msg.arg1 != listRequest) {
                        break;
                    }
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("productName", jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice", jsonArray.getJSONObject(i).optString("unitPrice"));
                            map.put("shortageFlag", jsonArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("valuationCurrency", jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("inventoryQuantity", jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("img1Url", jsonArray.getJSONObject(i).optString("img1Url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The map is added even if a required key threw, leaving a row with only
                        // the fields read before the exception.
                        dataList.add(map);
                    }
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    // Reopens the scroll trigger. When the list now holds total2 rows or more, the
                    // footer shows the end state. Example: with total2 25, page 3 brings dataList
                    // to 25, so state 3 is set.
                    loadMore = true;

                    if (dataList.size() >= total2) {
                        mLoadMoreWrapper.setLoadStateNotify(3);
                    }
                    break;
                case 3:
                    // Both lists are cleared and refilled in one loop; adList gets one map per
                    // record even when reading adUrl fails.
                    imgList.clear();
                    adList.clear();
                    for (int i = 0; i < adArray.length(); i++) {
                        // 加载轮播图片
                        try {
                            imgList.add(adArray.getJSONObject(i).getString("adUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Map<String, Object> map = new HashMap<String, Object>();

                        try {
                            map.put("adUrl", adArray.getJSONObject(i).getString("adUrl"));
                            map.put("advertisementId", adArray.getJSONObject(i).getString("advertisementId"));
                            map.put("adType", adArray.getJSONObject(i).optString("adType"));
                            map.put("connectId", adArray.getJSONObject(i).optString("connectId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adList.add(map);
                    }
                    BindGdView();
                    System.out.println("data=====" + adList);
                    break;
                case 4:
                    ToastUtils.showShortToastCenter(getActivity(), "网络出差了!!!");
                    break;
                case 5:
                    //最热列表
                    popDList.clear();
                    for (int i = 0; i < popArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productId", popArray.getJSONObject(i).getString("productId"));
                            map.put("productName", popArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", popArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice", popArray.getJSONObject(i).optString("unitPrice"));
                            map.put("shortageFlag", popArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("valuationCurrency", popArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("inventoryQuantity", popArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("img1Url", popArray.getJSONObject(i).optString("img1Url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        popDList.add(map);
                    }

                    if (popDList.size() == 20) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("productId", "");
                        popDList.add(map);
                    }
                    System.out.println("人气最高列表===" + popDList);
                    popAdapter = new HomePopularityAdapter(getActivity(), popDList);
                    hlv.setAdapter(popAdapter);
                    hlv.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    //特选商品
                    speDList.clear();
                    for (int i = 0; i < speArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productId", speArray.getJSONObject(i).getString("productId"));
                            map.put("productName", speArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber", speArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice", speArray.getJSONObject(i).optString("unitPrice"));
                            map.put("shortageFlag", speArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("valuationCurrency", speArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("inventoryQuantity", speArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("img1Url", speArray.getJSONObject(i).optString("img1Url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        speDList.add(map);
                    }
                    System.out.println("spe===" + speDList);
                    speAdapter.notifyDataSetChanged();
                    specialRv.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    //列表
                    sortList.clear();
                    for (int i = 0; i < sortArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("productTypeId", sortArray.getJSONObject(i).getString("productTypeId"));
                            map.put("productTypeName", sortArray.getJSONObject(i).getString("productTypeName"));
                            map.put("typeDescribe", sortArray.getJSONObject(i).getString("typeDescribe"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sortList.add(map);
                    }
                    typeAdapter.notifyDataSetChanged();
                    productTypeId = MySharedPreferences
                            .SpUtil.getInstance(getActivity())
                            .getData("typeHomeId", "").toString();
                    break;
                case 8:
                    //公司列表
                    companyImgList.clear();
                    comList.clear();
                    for (int i = 0; i < EArray.length(); i++) {
                        try {
                            companyImgList.add(EArray.getJSONObject(i).getString("eimage1"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("eimage1", EArray.getJSONObject(i).getString("eimage1"));
                            map.put("enterpriseId", EArray.getJSONObject(i).getString("enterpriseId"));
                            map.put("enterpriseName", EArray.getJSONObject(i).optString("enterpriseName"));
                            map.put("city", EArray.getJSONObject(i).optString("city"));
                            map.put("address", EArray.getJSONObject(i).optString("address"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        comList.add(map);
                    }

                    //先清除所有已添加的子视图
                    viewFlipper.removeAllViews();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    /**
                     * 遍历图片数组，为 viewFlipper 动态添加 image
                     */
                    for (int i = 0; i < companyImgList.size(); i++) {
                        String url = companyImgList.get(i);
                        View view1 = inflater.inflate(R.layout.company_find_list_item, null);
                        ImageView imageView = (ImageView) view1.findViewById(R.id.image);

                        TextView text2 = view1.findViewById(R.id.text2);
                        TextView text1 = view1.findViewById(R.id.text1);
                        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
                        Glide.with(getActivity())
                                .load(url)
                                .placeholder(R.mipmap.loading_background)
                                .error(R.mipmap.load_fail)
                                .apply(options)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                                .skipMemoryCache(false)//使用内存缓存
                                .dontAnimate()//不显示动画效果
                                .into(imageView);
                        text2.setText(comList.get(i).get("city").toString());
                        text1.setText(comList.get(i).get("enterpriseName").toString());
                        // Captures the loop index in an effectively final copy so each page's
                        // click opens its own enterprise.
                        int finalI = i;
                        view1.setOnClickListener(v -> {
                            String token = (String) MySharedPreferences
                                    .SpUtil.getInstance(getActivity())
                                    .getData("token", "");
                            if (token != null && !token.equals("")) {
                                System.out.println("企业--------------------");
                                Intent it = new Intent(getActivity(), CheckEnterpriseInfoActivity.class);
                                it.putExtra("enterpriseId", comList.get(finalI).get("enterpriseId").toString());
                                startActivity(it);
                            } else {
                                Intent it = new Intent(getActivity(), LoginActivity.class);
                                startActivity(it);
                            }
                        });
                        viewFlipper.addView(view1);
                        // Auto start is set for every page, and startFlipping then begins rotation
                        // once all pages are added.
                        viewFlipper.setAutoStart(true);
                    }
                    viewFlipper.startFlipping();
                    break;
                case 9:
                    // Redraws the grid and marks the end state without changing dataList.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mLoadMoreWrapper.setLoadStateNotify(3);
                    break;
                case 10:
                    hlv.setVisibility(View.GONE);
                    break;
                case 11:
                    specialRv.setVisibility(View.GONE);
                    break;
                case 12:
                    // setSelected(true) is what lets a TextView with marquee ellipsizing scroll
                    // its text.
                    if (note.equals("")) {
                        tv_note.setVisibility(View.GONE);
                    } else {
                        tv_note.setText(note);
                        tv_note.setSelected(true);
                        tv_note.setVisibility(View.VISIBLE);
                    }
                    break;
                case 13:
                    // Example: page 3 fails, so page returns to 2, and the next bottom scroll
                    // increments it and asks for page 3 again. Page 1 is never lowered.
                    ToastUtils.showShortToastCenter(getActivity(), HomeFragment.this.msg);
                    // A failed page is asked for again on the next scroll.
                    if (page > 1) page--;
                    loadMore = true;
                    break;
            }
        }
    };

    /**
     * Listens for two action strings: "refHome" reloads only the grid, and "refType" reloads the
     * type-dependent rows and the ads.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refHome");
        intentFilter.addAction("refType");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreateView, on the same hosting activity.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        // Refreshes the drawer label from the saved id whenever the screen returns, so a type
        // saved elsewhere shows here. The saved value must parse as an integer, and onCreateView
        // stores "0" when nothing was saved.
        super.onResume();
        String a = MySharedPreferences
                .SpUtil.getInstance(getActivity())
                .getData("typeHomeId", "").toString();
        tv_sort.setText(Constant.changeString(Integer.valueOf(a)));
    }

    /*
     * * 通过继承BroadcastReceiver类，获取广播事件
     */
    private class RefreshReceiver extends BroadcastReceiver {
        public RefreshReceiver() {
        }

        // 当广播被送出时，触发这个方法
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is logged only when present, and the switch then dispatches on it.
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            switch (action) {
                // Restarts the grid at page 1 with its current type; the other rows keep their
                // content.
                case "refHome":
                    System.out.println("接受广播------------------");
                    //刷新列表
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    initData();
                    break;
                // Reads the saved type and maps "9" to "999" directly in productTypeId. It then
                // reloads the ads, the grid from page 1, and the popular and special rows. The
                // drawer label is not changed here; onResume updates it.
                case "refType":
                    System.out.println("接受刷新广播------------------");
                    String typeId = MySharedPreferences
                            .SpUtil.getInstance(getActivity())
                            .getData("typeHomeId", "").toString();
                    if (typeId.equals("9")) {
                        productTypeId = "999";
                    } else {
                        productTypeId = MySharedPreferences
                                .SpUtil.getInstance(getActivity())
                                .getData("typeHomeId", "").toString();
                    }
                    getAd();
                    page = 1;
                    dataList.clear();
                    mLoadMoreWrapper.notifyDataSetChanged();
                    initData();
                    getPopularityData();
                    getSpecialData();
                    break;
            }
        }
    }
}
