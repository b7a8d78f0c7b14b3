package hdu.com.rmsearch.activity;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import java.io.IOException;
import java.util.ArrayList;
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
 * Screen that lists product types as tags; the chosen type decides which attribute control is
 * shown and which type description appears.
 */
public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reset to true on every tag click, together with the atr_open icon, so this flag and the icon
     * must be changed together.
     */
    private boolean aBoolean = true;
    private JSONArray sortArray;
    /**
     * Read by tag position, so its order must match nameList entry for entry, or a click picks
     * another type's id and description.
     */
    private List<Map<String, Object>> sortList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    /**
     * Starts empty, but bindTypeData parses it as an int unless it is "999". It must hold a
     * numeric id or "999" before that call, or parseInt throws.
     */
    private String productTypeId="";
    private TagFlowLayout typeFl;
    private TagAdapter mAdapter;
    private TextView tv_type;

    private AddSimilarProductReceiver mReceiver;
    /**
     * Listens only for broadcasts whose action is "color".
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("color");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Builds the type tags from nameList, preselects the tag for productTypeId, shows its
     * description and wires the click handling.
     */
    private void bindTypeData(){
        mAdapter = new TagAdapter<String>(nameList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated with no parent, which is why the lint warning is suppressed; only the
                // inner TextView is handed to the flow layout.
                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.protype, null);
                TextView type = view.findViewById(R.id.tv_type);
                type.setText(s);
                return type;
            }
        };
        typeFl.setAdapter(mAdapter);
        // Type ids are 1-based, and "999" sits at tag index 8. For example, id "3" selects index 2
        // and "999" selects index 8, so sortList needs at least 9 entries in that case.
        if (productTypeId.equals("999")){
            mAdapter.setSelectedList(8);
        }else {
            mAdapter.setSelectedList(Integer.parseInt(productTypeId) - 1);
        }
        //类型描述
        if (productTypeId.equals("999")){
            tv_type.setText("类型说明： "+sortList.get(8).get("typeDescribe").toString());
        }else {
            tv_type.setText("类型说明： "+sortList.get(Integer.parseInt(productTypeId)-1).get("typeDescribe").toString());
        }
        // On each click, the id and description come from sortList at the clicked position.
        typeFl.setOnTagClickListener((view, position, parent) -> {
            productTypeId = sortList.get(position).get("productTypeId").toString();
            //类型描述
            tv_type.setText("类型说明： "+sortList.get(position).get("typeDescribe").toString());
            // Collapses the attribute section back to its closed state whenever the type changes.
            aBoolean=true;
            pro_atr.setImageResource(R.mipmap.atr_open);
            // Each case hides all eight ll_atr rows and shows exactly one control for that type.
            // An id not listed here leaves every view as it was.
            switch (productTypeId){
                case "1":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.VISIBLE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.GONE);
                    break;
                case "2":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.VISIBLE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.GONE);
                    break;
                case "3":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.VISIBLE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.GONE);
                    break;
                case "4":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.VISIBLE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.GONE);
                    break;
                case "5":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.VISIBLE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.GONE);
                    break;
                case "6":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.VISIBLE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.GONE);
                    break;
                case "7":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.VISIBLE);
                    rl_other.setVisibility(View.GONE);
                    break;
                case "8":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.VISIBLE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.GONE);
                    break;
                // The "999" type shows the rl_other block instead of any spinner.
                case "999":
                    ll_atr_1.setVisibility(View.GONE);
                    ll_atr_2.setVisibility(View.GONE);
                    ll_atr_3.setVisibility(View.GONE);
                    ll_atr_4.setVisibility(View.GONE);
                    ll_atr_5.setVisibility(View.GONE);
                    ll_atr_6.setVisibility(View.GONE);
                    ll_atr_7.setVisibility(View.GONE);
                    ll_atr_8.setVisibility(View.GONE);
                    sp_skin_unit.setVisibility(View.GONE);
                    sp_wj_unit.setVisibility(View.GONE);
                    sp_shoe_unit.setVisibility(View.GONE);
                    sp_box_atr1.setVisibility(View.GONE);
                    sp_type2_atr1.setVisibility(View.GONE);
                    sp_type5_atr1.setVisibility(View.GONE);
                    sp_type6_atr1.setVisibility(View.GONE);
                    sp_type7_atr1.setVisibility(View.GONE);
                    rl_other.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning true marks the click as handled.
            return true;
        });
    }

    private Spinner sp_wj_unit,sp_type2_atr1,sp_shoe_unit,sp_skin_unit,sp_type5_atr1,sp_type6_atr1,
            sp_type7_atr1,sp_box_atr1;
    private LinearLayout ll_atr_1,ll_atr_2,ll_atr_3,ll_atr_4,ll_atr_5,ll_atr_6,ll_atr_7,ll_atr_8;
    private ImageView pro_atr;
    private View view;
    private RelativeLayout rl_other;

    /**
     * Fetches the type list and hands the result to the handler. Message 7 means records were
     * loaded and message 1 means the list is empty.
     */
    public void getTypeList(){
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json=new JSONObject();
        //添加parameter
        try {
            json.put("page",1);
            // Only the first page of 20 types is requested, so any types past 20 are never loaded.
            json.put("size",20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+json);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url("https://api.product-search.example/product-type/findSearchProductTypeList")
                .post(body)
                .build();
        HTTPSUtils https = new HTTPSUtils(this);
        // The callbacks run on an OkHttp worker thread, so the handler is used to reach the UI
        // thread.
        https.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged. No handler message is sent, so the screen gets
                // no signal.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //非主线程中输出的结果
                String s = response.body().string();
                System.out.println("商品类型列表===="+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Both the HTTP status and the body's "code" of "200" must pass. Otherwise
                    // nothing is sent and sortArray keeps its old value.
                    if (response.isSuccessful() && jsonObject.getString("code").equals("200")) {
                        if (jsonObject.getJSONObject("data").getInt("total") > 0){
                            // The records are serialized and re-parsed, so sortArray is a separate
                            // array from the response object.
                            sortArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                            handler.sendEmptyMessage(7);
                        }else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or missing key is only logged, and the handler is not
                    // notified.
                    e.printStackTrace();
                }
            }
        });
    }

}
