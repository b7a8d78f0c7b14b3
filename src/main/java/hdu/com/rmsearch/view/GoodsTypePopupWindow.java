/*
 * Shows a titled list of product types in a popup for ColorSearchActivity. The constructor builds
 * the title and a RecyclerView in code and binds them to GoodsTypeListAdapter through the shared
 * dataList. It then calls getTypeList, which posts a first-page request on an OkHttp thread and
 * keeps the returned records in sortArray. The handler then turns those records into rows on the
 * main thread. A network failure shows a toast; any other failure leaves the list empty.
 */
package hdu.com.rmsearch.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorSearchActivity;
import hdu.com.rmsearch.adapter.GoodsTypeListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 颜色搜索的商品类型选择；点选的类型由 GoodsTypeListAdapter 交给页面的 handler 并关闭本窗口
 */
public class GoodsTypePopupWindow extends PopupWindow {
    private ColorSearchActivity mContext;
    /**
     * The same list instance the adapter reads, so rows added by the handler appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private GoodsTypeListAdapter adapter;
    /**
     * Written on the OkHttp callback thread just before message 1 is sent, and read only when that
     * message is handled.
     */
    private JSONArray sortArray;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Each record becomes a map with productTypeId, productTypeName and typeDescribe
                // as strings, empty when a key is missing. Rows are appended, and the list is
                // never cleared here; the only request is the one the constructor starts.
                for (int i = 0; i < sortArray.length(); i++) {
                    JSONObject o = sortArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("productTypeId", o.optString("productTypeId"));
                    map.put("productTypeName", o.optString("productTypeName"));
                    map.put("typeDescribe", o.optString("typeDescribe"));
                    dataList.add(map);
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                Toast.makeText(mContext, "获取商品类型失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * activity: 进入颜色搜索的来源（"ProductLibraryActivity" 时高亮产品库保存的类型）
     */
    public GoodsTypePopupWindow(ColorSearchActivity context, String activity) {
        super(context);
        mContext = context;
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText("选择商品类型");
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 30, 0, 30);
        view.addView(title);
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GoodsTypeListAdapter(context, dataList, activity);
        rv.setAdapter(adapter);
        // The list is fixed at half the screen height so that long lists scroll inside the popup;
        // a 1920 px tall display gives a 960 px list.
        view.addView(rv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2));
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0));
        setAnimationStyle(R.style.popwindow_anim_style);
        // Called last, so adapter and views already exist. The handler belongs to the constructing
        // thread's looper, so the reply is handled only after construction ends.
        getTypeList();
    }

    // 获取商品类型列表
    private void getTypeList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Asks for page 1 with 20 items per page, both sent as strings; no further pages are
            // requested.
            jsonObject.put("page", "1");
            jsonObject.put("size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("商品类型列表====" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    // Both the HTTP status and a code of "200" must pass before records are read.
                    if (response.isSuccessful() && json.getString("code").equals("200")) {
                        sortArray = json.getJSONObject("data").getJSONArray("records");
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
