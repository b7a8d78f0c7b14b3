/*
 * Pop-up that loads product types from a server, shows them in a two-column grid and applies the
 * one the user taps. The constructor stores the caller tag and selected position, builds the list
 * and adapter, then starts the request. The OkHttp callback runs off the UI thread and posts to
 * handler, which fills sortList and refreshes the adapter or shows a toast. A tap saves the type
 * id in shared preferences under a key chosen by the caller tag, sends two broadcasts, reports the
 * id to the listener and closes the window.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.PopTypeListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypePopWindow extends PopupWindow {

    private Context mContext;
    private RecyclerView sortRv;
    private SelectType confirmListener;
    /**
     * Backing list shared by reference with the adapter, so rows are added here and shown with
     * notifyDataSetChanged rather than by replacing the list.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();
    private JSONArray sortArray;
    /**
     * Toast text, written on the network thread and read in handler, whose own parameter shadows
     * this name.
     */
    private String msg = "";
    private int pos;
    private PopTypeListAdapter typeAdapter;
    /**
     * Caller tag: "proLibrary" selects the key typeProLibraryId, any other value selects
     * typeHomeId.
     */
    private String mActivity;

    private String productTypeId;

    public TypePopWindow(Context context, String ac, int typeId, final SelectType confirmListener) {
        mContext = context;
        this.confirmListener = confirmListener;
        // pos and mActivity must be set before initView, since the adapter is built from them.
        pos = typeId;
        mActivity = ac;
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_type_white, null);

        initView(view);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(50);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);

        // Runs last so the adapter exists when the reply arrives; handler is a field, so it is
        // created before the constructor body runs.
        getTypeList();

    }

    public void initView(View view) {
        sortRv = view.findViewById(R.id.sortRv);
        typeAdapter = new PopTypeListAdapter(mActivity, pos, sortList);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        sortRv.setLayoutManager(layoutManager);
        sortRv.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener((itemView, po) -> {
            System.out.println("po=====" + po);

            // po indexes sortList, the same list the adapter shows.
            productTypeId = sortList.get(po).get("productTypeId").toString();
            // The id "999" is saved and reported as "9" and the adapter is marked at position 9
            // instead of the tapped one; any other id keeps its value and marks po.
            if (productTypeId.equals("999")) {
                typeAdapter.set(9);
                productTypeId = "9";
                if (mActivity.equals("proLibrary")) {
                    MySharedPreferences.SpUtil.getInstance(mContext).saveData("typeProLibraryId", "9");
                } else {
                    MySharedPreferences.SpUtil.getInstance(mContext).saveData("typeHomeId", "9");
                }
            } else {
                typeAdapter.set(po);
                if (mActivity.equals("proLibrary")) {
                    MySharedPreferences.SpUtil.getInstance(mContext).saveData("typeProLibraryId", productTypeId);
                } else {
                    MySharedPreferences.SpUtil.getInstance(mContext).saveData("typeHomeId", productTypeId);
                }
            }

            // Both broadcasts go out after the id is saved, so receivers can read the new value.
            Intent intent3 = new Intent("refType");
            mContext.sendBroadcast(intent3);

            Intent intent2 = new Intent("search");
            mContext.sendBroadcast(intent2);

            // Redraws the grid so the newly set selection shows.
            typeAdapter.notifyDataSetChanged();

            checkContent();

        });
    }

    // 获取产品类别列表
    public void getTypeList() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        JSONObject params = new JSONObject();
        try {
            // Asks for the first page of at most 20 types; only this page is loaded.
            params.put("page", 1);
            params.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("请求参数============" + params);

        RequestBody requestBody = RequestBody.create(mediaType, params.toString());

        Request request = new Request.Builder()
                .url("https://api.service.example/product-type/findSearchProductTypeList")
                .post(requestBody)
                .build();
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//请求失败
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功
                // The body is read before the status check; text that is not JSON throws
                // JSONException, which is caught and printed, so no message is sent.
                String result = response.body().string();
                System.out.println("商品类型列表====" + result);

                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (response.isSuccessful()) {
                        // Only an HTTP success with code "200" reaches the handler; other replies
                        // leave the grid empty without a toast.
                        if (resultObj.getString("code").equals("200")) {
                            int total = resultObj.getJSONObject("data").getInt("total");
                            msg = resultObj.getString("msg").toString();
                            // With no records the server's msg is shown as a toast instead of
                            // filling the list, e.g. total 0 sends message 1.
                            if (total > 0) {
                                // Records are kept in a field for the handler to read on its own
                                // thread.
                                sortArray = new JSONArray(resultObj.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(1);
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
     * No Looper is passed, so messages run on the thread that built the window, which lets case 2
     * touch the adapter from there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // TypePopWindow.this.msg is the text field; msg alone here is the Message.
                    ToastUtils.showShortToastCenter(mContext, TypePopWindow.this.msg);
                    break;
                case 2:
                    // Each record becomes a map with three string keys; if one key fails, the keys
                    // put before it stay and the map is still appended.
                    for (int i = 0; i < sortArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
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
                    break;
            }
        }
    };

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(final View parent) {
        if (!this.isShowing()) {
            // Placed at the top-center of the parent's window, pushed down by the parent's height;
            // a call while open closes it.
            showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, parent.getHeight());
        } else {
            this.dismiss();
        }
    }

    // 核对内容
    private void checkContent() {
        // 通知activity处理结果
        confirmListener.btn_text(productTypeId);
        this.dismiss();
    }

    /**
     * Callback that receives the chosen product type id.
     */
    public interface SelectType {
        void btn_text(String content);
    }
}
