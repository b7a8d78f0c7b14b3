/*
 * Shows one enterprise's detail page: header fields, favourite and share counters, a two-column
 * grid of its products and a rotating strip of recent viewers. main() starts three parallel POST
 * requests: enterprise detail, product list and viewer footmarks. Each OkHttp callback runs off
 * the UI thread, parses the reply into activity fields, then sends a numbered message to the
 * handler. The handler alone updates the views, so every UI change happens on the main thread. The
 * favourite, share, call and copy actions send follow-up requests whose replies come back through
 * the same handler messages.
 */
package hdu.com.rmsearch.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.CompanyProductListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences.SpUtil;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.GridDividerItem;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SharePopupWindow;
import hdu.com.rmsearch.utils.ToastUtils;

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

public class CheckEnterpriseInfoActivity extends BaseActivity {
    private TextView tvCompany,tvPhone,tvCity,tvAddress,tv_contacts,tvCompanyPro,tv_contactTelephone;
    /**
     * companyId (the intent extra) drives the detail, product, footmark and contact requests,
     * while enterpriseId is copied from the detail reply and drives the favourite and forward
     * requests, so those two need getData to have succeeded first.
     */
    private String mUrl,companyName,address,city,introduction,contacts,enterpriseTelephone,contactTelephone,msg,enterpriseId;
    private ImageView img,ig_company,share,more,img_collect,copy,copy_phone,copy_address;
    private Button btn_contact;
    private SharePopupWindow popupWindow;
    private RecyclerView mRecyclerView;
    private String TAG = "CheckEnterpriseInfoActivity";
    /**
     * Product total from the last product-list reply; message 2 compares it with 10 to decide
     * whether the "more" link is shown.
     */
    private int total = 0;
    /**
     * List the product adapter was built with; message 2 appends one map per product record and
     * then notifies the adapter.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * jsonArray holds the product records and EArray the footmark records; both are written on the
     * network thread and read by handler messages 2 and 5.
     */
    private JSONArray jsonArray,EArray;
    /**
     * page is never advanced in this class, so only the first page of up to size (10) products is
     * requested here; the full list is reached through the "more" link.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Stays false until the first onResume, so only later resumes reload the data.
     */
    private boolean is = false;
    private RelativeLayout rl_collect,rl_share;
    private TextView tv_share,tv_collect;
    /**
     * forwards and collects are counters kept as strings, and efState is the favourite state from
     * the server; fState is always the opposite state, i.e. the value the next favourite request
     * will ask for.
     */
    private String forwards,collects,efState,fState;
    /**
     * Viewer names after masking, rebuilt by message 5 and used only to fill the ViewFlipper.
     */
    private List<Map<String, Object>> comList = new ArrayList<>();
    private ViewFlipper viewFlipper;
    /**
     * Either "" or "share"; showDialog sets it so the next onResume records a forward, and a
     * successful forward reply clears it.
     */
    private String type = "";
    @Override
    protected int getLayoutId() {
        return R.layout.check_enterpriseinfo_activity;
    }
    /**
     * Enterprise id taken from the "enterpriseId" intent extra in main().
     */
    private String companyId;
    private LoadingDialogUtil load;

    @Override
    protected void main() {
        // The dialog shown here is dismissed by message 2 or 3 (message 3 also comes from the
        // favourite and viewer replies).
        load = new LoadingDialogUtil(this);
        load.show();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("企业信息");
        companyId = getIntent().getStringExtra("enterpriseId");
        tvCompany = findViewById(R.id.tv_company_name);
        tvPhone = findViewById(R.id.tv_company_phone);
        tvCity = findViewById(R.id.tv_city);
        tvAddress = findViewById(R.id.tv_address);
        tv_contacts = findViewById(R.id.tv_contacts);
        tvCompanyPro = findViewById(R.id.tv_pro);
        img = (ImageView) findViewById(R.id.img_company);
        ig_company = findViewById(R.id.ig_company);
        tv_contactTelephone = findViewById(R.id.tv_contactTelephone);
        btn_contact = findViewById(R.id.btn_contact);
        copy = findViewById(R.id.copy);
        copy_phone = findViewById(R.id.copy_phone);
        copy_address = findViewById(R.id.copy_address);
        mRecyclerView = findViewById(R.id.recycler_view);
        rl_collect = findViewById(R.id.rl_collect);
        rl_share = findViewById(R.id.rl_share);
        share = findViewById(R.id.share);
        tv_collect = findViewById(R.id.tv_collect);
        tv_share = findViewById(R.id.tv_share);
        img_collect = findViewById(R.id.img_collect);
        more = findViewById(R.id.more);
        viewFlipper =  findViewById(R.id.viewFlipper);
        // Opens the full product list for this enterprise, passing the intent id and the name
        // loaded by getData.
        more.setOnClickListener(v -> {
            Intent intent = new Intent(CheckEnterpriseInfoActivity.this,EnterpriseAllGoodsActivity.class);
            intent.putExtra("enterpriseId",companyId);
            intent.putExtra("companyName",companyName);
            startActivity(intent);
        });
        // Logs a contact record first and then opens the dialer with the contact phone from the
        // detail reply; the dial does not wait for the record request.
        btn_contact.setOnClickListener(v -> {
            enterpriseContactsRecords();
            startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:"+contactTelephone)));
        });
        // Both copy icons log a contact record, then copy the text of their phone view through
        // CopyButtonLibrary.
        copy.setOnClickListener(v -> {
            enterpriseContactsRecords();
            new CopyButtonLibrary(getApplicationContext(),tv_contactTelephone).init();
        });
        copy_phone.setOnClickListener(v -> {
            enterpriseContactsRecords();
            new CopyButtonLibrary(getApplicationContext(),tvPhone).init();
        });
        // Copies the city text followed directly by the address text, with no separator, and shows
        // the copied text in a centred toast.
        copy_address.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            String s = tvCity.getText().toString()+tvAddress.getText().toString();
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", s));
            ToastUtils.showShortToastCenter(this,"已复制\n"+s);
        });
        rl_share.setOnClickListener(v -> showDialog());
        // Shows the loading dialog before the favourite request; the reply sends message 4 or 3,
        // and both dismiss it.
        rl_collect.setOnClickListener(v -> {
            load.show();
            collectEnterprise();
        });
        // Products are laid out two per row with a grid divider of 30.
        adapter = new CompanyProductListAdapter(this,dataList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new GridDividerItem(30));
        // Opens the enterprise image full size with a zoom transition, using the image URL from
        // the detail reply.
        img.setOnClickListener(v -> {
            Intent intent = new Intent(this,EnlargeImageActivity.class);
            intent.putExtra("url",mUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
        });
        // The three requests run in parallel and may reply in any order; each handler message
        // touches only its own views.
        getData();
        initData();
        getFootmarksList();
    }
    /**
     * Opens the share popup with the enterprise name, id, image URL and the public info URL built
     * from Constant.companyInfoUrl plus the id.
     */
    public void showDialog(){
        type = "share";
        popupWindow = new SharePopupWindow(mContext,companyName,companyId,mUrl,Constant.companyInfoUrl+companyId);
        //显示窗口
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.check_enterpriseinfo_activity, null);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }
    /**
     * Runs on the main thread through message 1, after getData has filled the detail fields.
     */
    private void bindData() {
        // The large image gets corners rounded with radius 20; the small ig_company image is
        // loaded without a transform.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
        Glide.with(this).load(mUrl).apply(options).into(img);
        Glide.with(this).load(mUrl).into(ig_company);
        tvCompany.setText(companyName);
        tv_contacts.setText(contacts);
        tvPhone.setText(enterpriseTelephone);
        tv_contactTelephone.setText(contactTelephone);
        tvCity.setText(city);
        tvAddress.setText(address);
        tvCompanyPro.setText(introduction);
        // A count of "0" shows the bare label, and any other value is appended after formatting by
        // Constant.count.
        if (forwards.equals("0")){
            tv_share.setText("分享");
        }else{
            tv_share.setText("分享 "+Constant.count(forwards));
        }
        if (collects.equals("0")){
            tv_collect.setText("收藏");
        }else{
            tv_collect.setText("收藏 "+Constant.count(collects));
        }
        // Example: efState "Y" (already a favourite) shows the filled icon and sets fState to "N",
        // so the next tap asks to cancel; any value other than "Y" or "N" leaves fState and the
        // icon unchanged.
        if (efState.equals("Y")){
            fState = "N";
            img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
        }else if (efState.equals("N")){
            fState = "Y";
            img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
        }
    }
    /**
     * Records that the user forwarded this enterprise; onResume calls it after the share popup was
     * used.
     */
    public void enterpriseForwardRecords(){
        String userId = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData("userId", "");
        String token = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData( "token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("userId",userId);
            // Uses the server-side enterpriseId from the detail reply rather than the intent id.
            object.put("enterpriseId",enterpriseId);
            object.put("source","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+object);
        RequestBody body = RequestBody.create(JSON,object.toString());
        Request request = new Request.Builder()
                .url("https://api.enterprise-portal.example/enterprise-forwards-details/enterpriseForwardRecords")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        System.out.println("body============"+ body);
        // The callback runs on an OkHttp worker thread, so it only sets fields and posts handler
        // messages.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("浏览记录=========="+str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Only an HTTP success with code "200" clears type and sends message 6, which
                    // reloads the details so the new forward count appears; any other outcome only
                    // logs.
                    if (response.isSuccessful()){
                        if(jsonObject.getString("code").equals("200")){
                            type = "";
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
     * Adds or cancels the favourite by sending fState, which bindData and message 4 keep set to
     * the opposite of the current state.
     */
    public void collectEnterprise(){
        String userId = (String) SpUtil.getInstance(mContext).getData("userId", "");
        String token = (String) SpUtil.getInstance(mContext).getData( "token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("userId",userId);
            object.put("enterpriseId",enterpriseId);
            object.put("efState",fState);
            object.put("source","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+object);
        RequestBody body = RequestBody.create(JSON,object.toString());
        Request request = new Request.Builder()
                .url("https://api.enterprise-portal.example/enterprise-favorites/addCancelEnterpriseFavorites")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        System.out.println("body============"+ body);
        new HTTPSUtils(mContext).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                // A transport failure sends message 3, which only closes the loading dialog.
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str============"+ str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The reply's data string is kept in the activity field msg for the toast in
                    // message 4; if data is missing, getString throws and the catch sends message
                    // 3.
                    msg = jsonObject.getString("data");
                    if (jsonObject.getString("code").equals("200")){
                        handler.sendEmptyMessage(4);
                    }else{
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }
    /**
     * Loads up to 30 recent viewers of this enterprise for the rotating strip shown by message 5.
     */
    public void getFootmarksList(){
        // Shows the same loading dialog again; message 5 does not dismiss it, while code 273 and
        // other codes do through message 3.
        load.show();
        String userId = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData("userId", "");
        String token = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData( "token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("applicantId",userId);
            object.put("enterpriseId",companyId);
            // Page and size go as strings here, unlike initData, which sends them as numbers.
            object.put("size","30");
            object.put("page","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+object);
        RequestBody body = RequestBody.create(JSON,object.toString());
        Request request = new Request.Builder()
                .url("https://api.enterprise-portal.example/enterprise/enterpriseUserFootmarksList")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        System.out.println("body============"+ body);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure only logs; no handler message is sent.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("浏览记录=========="+str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (response.isSuccessful()){
                        msg = jsonObject.getString("data");
                        // Code 273 goes to message 3, which only dismisses the loading dialog.
                        if (jsonObject.getString("code").equals("273")){
                            handler.sendEmptyMessage(3);
                        }else if(jsonObject.getString("code").equals("200")){
                            // The records array is copied by re-parsing its text, so EArray is a
                            // separate JSONArray built from the reply.
                            EArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                            handler.sendEmptyMessage(5);
                        }else{
                            handler.sendEmptyMessage(3);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Posts a contact record for the call and copy actions; the reply is only logged and nothing
     * waits for it.
     */
    public void enterpriseContactsRecords(){
        String userId = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData("userId", "");
        String token = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData( "token","");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("userId",userId);
            object.put("enterpriseId",companyId);
            object.put("source","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+object);
        RequestBody body = RequestBody.create(JSON,object.toString());
        Request request = new Request.Builder()
                .url("https://api.enterprise-portal.example/enterprise-contacts-details/enterpriseContactsRecords")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        System.out.println("body============"+ body);
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("拨打记录=========="+str);
            }
        });

    }
    /**
     * Fetches the enterprise details; on success message 1 fills the header through bindData.
     */
    private void getData(){
        String userId = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData("userId", "");
        String token = (String) SpUtil.getInstance(CheckEnterpriseInfoActivity.this).getData( "token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("enterpriseId",companyId);
            object.put("applicantId",userId);
            // The token is sent in the body as well as in the header.
            object.put("token",token);
            object.put("source","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("id=="+companyId);
        RequestBody  body = RequestBody.create( JSON,object.toString());
        Request request = new Request.Builder()
                .url("https://api.enterprise-portal.example/enterprise/findByIdEnterpriseInfo")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str =  response.body().string();
                System.out.println(TAG+str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Fields are set only when HTTP succeeds and code is "200"; any other reply,
                    // or a transport failure, leaves the previous values and sends no message.
                    if (response.isSuccessful()){
                        if (jsonObject.getString("code").equals("200")){
                            // optString gives "" for a missing key, so bindData receives ""
                            // instead of null for absent fields.
                            mUrl = jsonObject.getJSONObject("data").optString("eimage1");
                            enterpriseId = jsonObject.getJSONObject("data").optString("enterpriseId");
                            companyName = jsonObject.getJSONObject("data").optString("enterpriseName");
                            contacts = jsonObject.getJSONObject("data").optString("contact");
                            enterpriseTelephone = jsonObject.getJSONObject("data").optString("enterpriseTelephone");
                            contactTelephone = jsonObject.getJSONObject("data").optString("contactTelephone");
                            city = jsonObject.getJSONObject("data").optString("city");
                            address = jsonObject.getJSONObject("data").optString("address");
                            introduction = jsonObject.getJSONObject("data").optString("introduction");
                            efState = jsonObject.getJSONObject("data").optString("efState");
                            forwards = jsonObject.getJSONObject("data").optString("forwards");
                            collects = jsonObject.getJSONObject("data").optString("collects");
                            // Sent after every field is assigned, so bindData sees the whole
                            // reply.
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
     * Loads the first page of this enterprise's products; onResume also calls it after clearing
     * the list.
     */
    public void initData(){
        String userId = (String) SpUtil.getInstance(this).getData( "userId","");
        String token = (String) SpUtil.getInstance(this).getData( "token", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            object.put("enterpriseId",companyId);
            // page and size go as numbers, here 1 and 10.
            object.put("page",page);
            object.put("size",size);
            object.put("lastModifyUserId",userId);
            object.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("请求参数============"+companyId);
        RequestBody body = RequestBody.create(JSON,object.toString());
        Request request = new Request.Builder()
                .url("https://api.enterprise-portal.example/product/openEnterpriseProductList")
                .post(body)
                .addHeader("token","Bearer" + token)
                .build();
        new HTTPSUtils(CheckEnterpriseInfoActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                // A transport failure, a non-2xx reply, a non-200 code, a total of 0 and a parse
                // error all send message 3, which closes the loading dialog.
                handler.sendEmptyMessage(3);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                System.out.println("TAG========"+s);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    if (response.isSuccessful()){
                        if (jsonObject.getString("code").equals("200")){
                            // getInt throws if total is missing or not a number, and the catch
                            // then sends message 3.
                            total = jsonObject.getJSONObject("data").getInt("total");
                            System.out.println("total====="+total);
                            // Example: total 0 sends message 3 and leaves the grid empty; total 25
                            // stores the records and sends message 2.
                            if (total>0){
                                jsonArray = new JSONArray(jsonObject.getJSONObject("data").getJSONArray("records").toString());
                                handler.sendEmptyMessage(2);
                            }else{
                                handler.sendEmptyMessage(3);
                            }

                        }else{
                            handler.sendEmptyMessage(3);
                        }
                    }else{
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });

   }
    private CompanyProductListAdapter adapter;
    /**
     * Built with the no-argument constructor on the main thread, so messages from the network
     * callbacks are handled on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 binds details, 2 fills products, 3 only closes the dialog, 4
            // applies a favourite toggle, 5 fills the viewer strip, 6 reloads details.
            switch (msg.what){
                case 1: bindData();
                    break;
                // Converts each product record into a map of the keys the adapter reads;
                // productType is stored under productTypeId.
                case 2:
                    // Records are appended to dataList, so a reload must clear the list first, as
                    // onResume does.
                    for (int i = 0;i<jsonArray.length();i++){
                        Map<String,Object> map = new HashMap<>();
                        try {
                            // If productId or productName is missing, getString throws, and the
                            // map is still added with only the keys read before the failure.
                            map.put("productId",jsonArray.getJSONObject(i).getString("productId"));
                            map.put("productName",jsonArray.getJSONObject(i).getString("productName"));
                            map.put("productNumber",jsonArray.getJSONObject(i).optString("productNumber"));
                            map.put("unitPrice",jsonArray.getJSONObject(i).optString("unitPrice"));
                            map.put("shortageFlag",jsonArray.getJSONObject(i).optString("shortageFlag"));
                            map.put("valuationCurrency",jsonArray.getJSONObject(i).optString("valuationCurrency"));
                            map.put("inventoryQuantity",jsonArray.getJSONObject(i).optString("inventoryQuantity"));
                            map.put("productTypeId",jsonArray.getJSONObject(i).optString("productType"));
                            map.put("img1Url",jsonArray.getJSONObject(i).optString("img1Url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataList.add(map);
                    }
                    System.out.println("data====="+ dataList);
                    adapter.notifyDataSetChanged();
                    // Example: total 25 with page size 10 shows the "more" link; a total of 10 or
                    // fewer hides it.
                    if (total>10){
                        more.setVisibility(View.VISIBLE);
                    }else{
                        more.setVisibility(View.GONE);
                    }
                    load.dismiss();
                    break;
                case 3: load.dismiss();
                    break;
                // Example: fState "N" with collects "5" means a cancel just succeeded, so fState
                // becomes "Y", the empty icon is shown and collects drops to "4"; the next success
                // raises it back to "5".
                case 4:
                    load.dismiss();
                    // The handler parameter is also named msg, so the reply text must be read
                    // through the outer instance.
                    ToastUtils.showShortToastCenter(CheckEnterpriseInfoActivity.this,CheckEnterpriseInfoActivity.this.msg);
                    if (fState.equals("N")){
                        fState = "Y";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collect));
                    }else if(fState.equals("Y")){
                        fState = "N";
                        img_collect.setBackground(getResources().getDrawable(R.mipmap.collected));
                    }
                    // The new fState decides the direction: "Y" means the item is now not a
                    // favourite, so the count goes down, and otherwise it goes up.
                    if (fState.equals("Y")){
                        // Integer.valueOf expects collects to be a decimal integer string, as
                        // parsed from the server's collects field.
                        collects = String.valueOf(Integer.valueOf(collects)-1);
                    }else{
                        collects = String.valueOf(Integer.valueOf(collects)+1);
                    }
                    if (collects.equals("0")){
                        tv_collect.setText("收藏");
                    }else{
                        tv_collect.setText("收藏 "+Constant.count(collects));
                    }
                    break;
                // An empty viewer list hides the strip; otherwise the names are rebuilt and shown
                // one row per viewer.
                case 5:
                    if (EArray.length()>0){
                        comList.clear();
                        for (int i = 0;i<EArray.length();i++){
                            Map<String,Object> map = new HashMap<>();
                            try {
                                // Names longer than 8 characters after trimming are cut to their
                                // first 6 characters plus "***"; for example "abcdefghij" becomes
                                // "abcdef***", while an 8-character name is kept whole.
                                if (EArray.getJSONObject(i).getString("userName").toString().trim().length()>8){
                                    map.put("userName",EArray.getJSONObject(i).getString("userName").subSequence(0,6)+"***");
                                }else{
                                    map.put("userName",EArray.getJSONObject(i).getString("userName"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            comList.add(map);
                        }
                        // Clearing the flipper first keeps rows from piling up when message 5 runs
                        // again.
                        viewFlipper.removeAllViews();
                        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        for (int i = 0; i < comList.size(); i++) {
                            View view = layoutInflater.inflate(R.layout.goods_foot_list_item, null);
                            TextView textView = (TextView) view.findViewById(R.id.text1);
                            textView.setText("用户"+(comList.get(i).get("userName")).toString()+"浏览过此企业");
                            //将View 对象添加进ViewFlipper组件中
                            viewFlipper.addView(view);
                            //设置自动播放
                            viewFlipper.setAutoStart(true);
                        }
                            viewFlipper.startFlipping();
                            viewFlipper.setVisibility(View.VISIBLE);
                    }else{
                        viewFlipper.setVisibility(View.GONE);
                    }
                    break;
                    // Sent after a forward is recorded, so the details and forward count are
                    // fetched again.
                    case 6:
                        getData();
                        break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // The first call only sets the flag, because main() has already started the initial loads.
        if (is){
            // The product list is cleared and page reset before initData, because message 2
            // appends rather than replaces.
            dataList.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            initData();
            getData();
            // A share started from showDialog is recorded here, and the forward reply then reloads
            // the details through message 6.
            if (!type.equals("")) {
                if (type.equals("share")) {
                    enterpriseForwardRecords();
                }
            }
        }else{
            is = true;
        }
    }
    }
