/*
 * Loads one stock or finance record from the server by id, shows its amounts, counterparty and
 * related document, and lists the record's product rows. main() reads stockRecordId from the
 * intent, shows the loading dialog, binds the views, sends the request through initData() and
 * attaches the adapter. The OkHttp callback stores the response values in the activity's String
 * fields and jsonArray, then posts messages to the handler. Message 1 shows msg as a toast, 2
 * fills the header views, and 3 appends product rows to the list the adapter shows. Fields are
 * written before each message is sent, so the handler reads the values of the latest response.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.FinancialProAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class FinancialDetailsActivity extends BaseActivity {
	private String TAG = "--------FinancialDetailsActivity------------";
	private RecyclerView mRecyclerView;
	private FinancialProAdapter adapter;
	private TextView tv_createDate,tv_stockCtype,tv_realityAmount,tv_changeUsername,tv_contact,tv_phone,tv_address,
	tv_relationStr,tv_amountNumber,tv_stockNumber,tv_proName,tv_supply,tv_type_name,tv_remark,tv_person_type,tv_person_type2,tv_sale,tv_orderNumber;
	private  LinearLayout ll_title,ll_info,ll_relationStr,ll_pro;
	/**
	 * Shared with the adapter through bindData(). Only the handler clears or fills it, and each
	 * change is followed by notifyDataSetChanged().
	 */
	private List<Map<String, Object>> list = new ArrayList<>();
	private String stockRecordId;
	private LoadingDialogUtil load;
	/**
	 * Filled from the response's data object with optString, so an absent key gives "" rather than
	 * null. The handler treats both "" and the text "null" as empty.
	 */
	private String stockCtype,amountChangeType,amountChangeNumber,createDate,relationStr,sdAddress,phone,
	changeUsername,stockChangeNumber,stockChangeType,amountBeforeNumber,amountAfterNumber,supply,contact,remark,proName,relationId,msg,sdCity;
	/**
	 * The data object's stockRecordList. optJSONArray leaves it null when the key is absent, and
	 * message 3 is sent only when it holds at least one row.
	 */
	private JSONArray jsonArray;
	private String valuationCurrency,mStockCtype;//本位币币种
	private ImageView see;
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity. The
	 * network callback therefore changes views only by posting messages here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					load.dismiss();
					// The qualified name is needed because the parameter msg hides the String
					// field of the same name.
					ToastUtils.showShortToastCenter(FinancialDetailsActivity.this,FinancialDetailsActivity.this.msg);
					break;
				case 2:
					load.dismiss();
					list.clear();
					adapter.notifyDataSetChanged();
					// Compares the raw code, not the label. "SAOT0A" starts with "SA" and gets the
					// customer headings, while "INP0" gets the supplier headings. substring(0,2)
					// throws on a code shorter than two characters.
					if (mStockCtype.toString().substring(0,2).equals("SA") || mStockCtype.toString().equals("FA") ||
								  mStockCtype.toString().equals("FAC") || mStockCtype.toString().equals("FAG")){
						tv_person_type.setText("客户信息");
						tv_person_type2.setText("客户名称");
					}else {
						tv_person_type.setText("供应商信息");
						tv_person_type2.setText("供应商");
					}
					tv_changeUsername.setText(changeUsername);
					tv_stockCtype.setText(stockCtype);
					// An empty amountChangeNumber counts as zero, like the before and after
					// amounts. HALF_UP rounding turns "12.345" into 12.35 and "12.344" into 12.34.
					BigDecimal b = amountChangeNumber.equals("")?new BigDecimal(0):new BigDecimal(amountChangeNumber);
					tv_realityAmount.setText(valuationCurrency+" "+FinancialDetailsActivity.this.amountChangeType +
							b.setScale(2, BigDecimal.ROUND_HALF_UP));
					tv_createDate.setText(createDate);
					BigDecimal b1 = amountBeforeNumber.equals("")?new BigDecimal(0):new BigDecimal(FinancialDetailsActivity.this.amountBeforeNumber);
					BigDecimal b2 = amountAfterNumber.equals("")?new BigDecimal(0):new BigDecimal(FinancialDetailsActivity.this.amountAfterNumber);
					// With a before amount of "100" and an after amount of "87.5", this shows "(
					// 100.00 --> 87.50 )".
					tv_amountNumber.setText("( "+ b1.setScale(2, BigDecimal.ROUND_HALF_UP) + " --> "
							+b2.setScale(2, BigDecimal.ROUND_HALF_UP)+" )");
					// The info block is hidden only for codes that are neither sales (SA prefix)
					// nor freight (FA, FAC, FAG) and that have no product name. For example,
					// "OUT1" with an empty productName hides it.
					if (!mStockCtype.toString().substring(0,2).equals("SA") && (proName.equals("") ||proName.equals("null"))
							  && !mStockCtype.toString().equals("FAC") && !mStockCtype.toString().equals("FA")
					&& !mStockCtype.toString().equals("FAG")){
						ll_info.setVisibility(View.GONE);
					}else {
						ll_info.setVisibility(View.VISIBLE);
						// Without a product name the title row is hidden. With one, the title
						// shows but tv_sale stays hidden until message 3 shows both for list rows.
						if (proName.equals("") || proName.equals("null")){
							ll_title.setVisibility(View.GONE);
						}else {
							ll_title.setVisibility(View.VISIBLE);
							tv_sale.setVisibility(View.GONE);
						}
						BigDecimal b3 = stockChangeNumber.equals("")?new BigDecimal(0):new BigDecimal(FinancialDetailsActivity.this.stockChangeNumber);
						tv_stockNumber.setText(FinancialDetailsActivity.this.stockChangeType +" "+
								b3.setScale(2, BigDecimal.ROUND_HALF_UP));
						if (!proName.equals("") && (!proName.equals("null") || proName == null)){
							ll_pro.setVisibility(View.VISIBLE);
							tv_proName.setText(proName);
						}else {
							tv_proName.setText("无");
							ll_pro.setVisibility(View.GONE);
						}
						// The block is hidden only when all four values are "". If any one is set,
						// each remaining "" or "null" value shows the placeholder instead.
						if (supply.equals("")  && contact.equals("") && phone.equals("") && sdAddress.equals("")){
							ll_info.setVisibility(View.GONE);
						}else {
							if (supply.equals("") || supply.equals("null")){
								tv_supply.setText("无");
							}else {
								tv_supply.setText(supply);
							}
							if (contact.equals("") || contact.equals("null")){
								tv_contact.setText("无");
							}else {
								tv_contact.setText(contact);
							}
							if (phone.equals("") || phone.equals("null")){
								tv_phone.setText("无");
							}else {
								tv_phone.setText(phone);
							}
							if (sdAddress.equals("")|| sdAddress.equals("null")){
								tv_address.setText("无");
							}else {
								// The city is put directly in front of the address, with no
								// separator.
								tv_address.setText(sdCity + sdAddress);
							}
							ll_info.setVisibility(View.VISIBLE);
						}
					}
					// The see button appears only for the COUT and CINP codes. Its click reloads
					// the screen for relationId.
					if (mStockCtype.toString().equals("COUT") || mStockCtype.toString().equals("CINP")){
						see.setVisibility(View.VISIBLE);
					}else {
						see.setVisibility(View.GONE);
					}
					// The first two letters of relationStr pick the label. Any prefix other than
					// SA, RS or RG leaves tv_type_name as it was.
					if (relationStr.equals("") || relationStr == null || relationStr.equals("null")){
						ll_relationStr.setVisibility(View.GONE);
					}else {
						tv_relationStr.setText(relationStr);
						if (relationStr.substring(0,2).equals("SA")){
							tv_type_name.setText("销售单号");
						}else if (relationStr.substring(0,2).equals("RS")){
							tv_type_name.setText("退回单号");
						}else if (relationStr.substring(0,2).equals("RG")){
							tv_type_name.setText("退货单号");
						}
						ll_relationStr.setVisibility(View.VISIBLE);
					}
					if (remark.equals("") || remark == null || remark.equals("null")){
						tv_remark.setText("无");
					}else {
						tv_remark.setText(remark);
					}
				 	break;
				case 3:
					// Shows the title and tv_sale again, because message 2 may have hidden them
					// for a record with a product name.
					ll_title.setVisibility(View.VISIBLE);
					tv_sale.setVisibility(View.VISIBLE);
					// Rows are appended to the list, which message 2 has just cleared for this
					// load, so each load shows only its own stockRecordList rows.
					for (int i = 0; i < jsonArray.length(); i++) {
						// getString throws when a key is absent. The catch then leaves a partly
						// filled map that is still added. stockChangeType uses optString, so its
						// absence gives "".
						Map<String,Object> map = new HashMap();
						try {
							map.put("productName",jsonArray.getJSONObject(i).getString("productName"));
							map.put("customerUseName",jsonArray.getJSONObject(i).getString("customerUseName"));
							map.put("stockChangeNumber",jsonArray.getJSONObject(i).getString("stockChangeNumber"));
							map.put("stockChangeType",jsonArray.getJSONObject(i).optString("stockChangeType"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						list.add(map);
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.financialdetail_activity;
	}

	@Override
	protected void main() {
		super.main();
		SetTitleBarUtils.setTransparentStatusBar(this);
		setTitle("财务记录明细");
		// The id of the record to load. The see click later replaces it with relationId.
		stockRecordId = getIntent().getStringExtra("stockRecordId");
		load = new LoadingDialogUtil(this);
		load.show();
		initView();
		initData();
		bindData();
		see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load.show();
				// Swapping in relationId makes the reload, and any later OUT2 click on the
				// relation row, use the related record.
				stockRecordId= relationId;
				initData();
			}
		});
		ll_relationStr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes by the raw code. A value of "D" in the matching Constant field shows the
				// no-permission toast instead of opening the screen. OUT2 passes stockRecordId,
				// every other branch passes relationId, and codes not listed here do nothing on
				// click.
				if (mStockCtype.toString().equals("OUT2")){
					if (Constant.i_m.equals("D")){
						ToastUtils.showShortToastCenter(FinancialDetailsActivity.this,"暂无权限，请联系管理员");
					}else {
						Intent intent = new Intent(FinancialDetailsActivity.this, InventoryRecordDetailActivity.class);
						intent.putExtra("stockRecordId", stockRecordId);
						startActivity(intent);
					}
				}else if (mStockCtype.toString().equals("SAIN0A")){
					if (Constant.order.equals("D")){
						ToastUtils.showShortToastCenter(FinancialDetailsActivity.this,"暂无权限，请联系管理员");
					}else {
						Intent intent = new Intent(FinancialDetailsActivity.this, ReturnOrderDetailsActivity.class);
						intent.putExtra("orderReturnId", relationId);
						startActivity(intent);
					}
				}else if (mStockCtype.toString().equals("SAOT0A")){
					if (Constant.order.equals("D")){
						ToastUtils.showShortToastCenter(FinancialDetailsActivity.this,"暂无权限，请联系管理员");
					}else {
						// SAOT0A opens the order detail with type "Completed", while FA and FAC
						// below open the same screen with an empty type.
						Intent intent = new Intent(FinancialDetailsActivity.this, OrderDetailsActivity.class);
						intent.putExtra("orderId",relationId);
						intent.putExtra("orderState","All");
						intent.putExtra("type","Completed");
						startActivity(intent);
					}

				}else if (mStockCtype.equals("FA")){
					if (Constant.order.equals("D")){
						ToastUtils.showShortToastCenter(FinancialDetailsActivity.this,"暂无权限，请联系管理员");
					}else {
						Intent intent = new Intent(FinancialDetailsActivity.this, OrderDetailsActivity.class);
						intent.putExtra("orderId",relationId);
						intent.putExtra("orderState","All");
						intent.putExtra("type","");
						startActivity(intent);
					}

				}else if (mStockCtype.equals("FAC")){
					if (Constant.order.equals("D")){
						ToastUtils.showShortToastCenter(FinancialDetailsActivity.this,"暂无权限，请联系管理员");
					}else {
						Intent intent = new Intent(FinancialDetailsActivity.this, OrderDetailsActivity.class);
						intent.putExtra("orderId",relationId);
						intent.putExtra("orderState","All");
						intent.putExtra("type","");
						startActivity(intent);
					}

				}else if (mStockCtype.equals("FAG")){
					if (Constant.order.equals("D")){
						ToastUtils.showShortToastCenter(FinancialDetailsActivity.this,"暂无权限，请联系管理员");
					}else {
						// FAG opens the return-order screen, like SAIN0A above.
						Intent intent = new Intent(FinancialDetailsActivity.this, ReturnOrderDetailsActivity.class);
						intent.putExtra("orderReturnId", relationId);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initView() {
		tv_createDate = findViewById(R.id.tv_time);
		tv_stockCtype = findViewById(R.id.tv_stockCtype);
		tv_realityAmount = findViewById(R.id.tv_amountChangeNumber);
		tv_person_type2 = findViewById(R.id.tv_person_type2);
		tv_changeUsername = findViewById(R.id.tv_changeUsername);
		mRecyclerView = findViewById(R.id.recycler_view);
		ll_title = findViewById(R.id.ll_title);
		ll_info = findViewById(R.id.ll_info);
		ll_pro = findViewById(R.id.ll_pro);
		tv_proName = findViewById(R.id.tv_proName);
		tv_supply = findViewById(R.id.tv_supply);
		tv_contact = findViewById(R.id.tv_contact);
		tv_phone = findViewById(R.id.tv_phone);
		tv_relationStr = findViewById(R.id.tv_relationStr);
		tv_amountNumber = findViewById(R.id.tv_amountNumber);
		tv_stockNumber = findViewById(R.id.tv_stockNumber);
		ll_relationStr = findViewById(R.id.ll_relationStr);
		tv_type_name = findViewById(R.id.tv_type_name);
		tv_remark = findViewById(R.id.tv_remark);
		tv_person_type = findViewById(R.id.tv_person_type);
		see = findViewById(R.id.see);
		tv_address= findViewById(R.id.tv_address);
		tv_sale = findViewById(R.id.tv_sale);
	}

	public void initData(){
		// Reads the user id and token from shared preferences, with "" as the default when either
		// is missing.
		MySharedPreferences.SpUtil sp = MySharedPreferences.SpUtil.getInstance(this);
		String mEtAct = (String) sp.getData("userId", "");  //用户ID
		String mEtPass = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		JSONObject jsonObject = new JSONObject();
		String url = "";
		try {
			url = "https://api.shop.example/stock-record/productStockAmountListDetails";
			jsonObject.put("changeUserId",mEtAct);
			jsonObject.put("token",mEtPass);
			// The request body carries the user id, the token and the record id. The token also
			// goes in a header.
			jsonObject.put("stockRecordId", stockRecordId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(TAG + stockRecordId);
		RequestBody requestBody2 = RequestBody.create(mediaType, jsonObject.toString());
		Request request = new Request.Builder().url(url).post(requestBody2).addHeader("token", "Bearer"+mEtPass).build();
		OkHttpClient okHttpClient = new HTTPSUtils(this).getInstance();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------" + e.toString());
				msg = "网络请求失败";
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read into a string once here, then parsed below.
				String res = response.body().string();
				load.dismiss();
				System.out.println(TAG+res);
				JSONObject object = null;
				try {
					object = new JSONObject(res);
					// A response that is not successful posts no message, so the views keep
					// whatever they showed before.
					if (response.isSuccessful()){
						// The code is compared as the text "200". Any other value sends the
						// server's msg to the toast.
						if (object.getString("code").equals("200")){
							valuationCurrency = object.getJSONObject("data").optString("valuationCurrency");
							// stockCtype keeps the readable label for display, while mStockCtype
							// keeps the raw code that the handler and click routing test.
							stockCtype = changeType(object.getJSONObject("data").optString("stockCtype"));
							mStockCtype = object.getJSONObject("data").optString("stockCtype");
							amountChangeType = changeType(object.getJSONObject("data").optString("amountChangeType"));
							changeUsername = object.getJSONObject("data").optString("changeUsername");
							amountChangeNumber = object.getJSONObject("data").optString("amountChangeNumber2");
							createDate = object.getJSONObject("data").optString("createDate");
							relationStr = object.getJSONObject("data").optString("relationStr");
							relationId = object.getJSONObject("data").optString("relationId");
							amountBeforeNumber = object.getJSONObject("data").optString("amountBeforeNumber2");
							amountAfterNumber = object.getJSONObject("data").optString("amountAfterNumber2");
							proName = object.getJSONObject("data").optString("productName");
							supply = object.getJSONObject("data").optString("sdName");
							contact = object.getJSONObject("data").optString("sdContact");
							phone = object.getJSONObject("data").optString("sdPhone");
							sdCity = object.getJSONObject("data").optString("sdCity");
							sdAddress = object.getJSONObject("data").optString("sdAddress");
							stockChangeNumber = object.getJSONObject("data").optString("stockChangeNumber");
							stockChangeType = object.getJSONObject("data").optString("stockChangeType");
							remark = object.getJSONObject("data").optString("stockChangeNote");
							jsonArray = object.getJSONObject("data").optJSONArray("stockRecordList");
							// Messages run in the order they are sent, so message 2 clears the
							// list before message 3 refills it with this response's rows.
							handler.sendEmptyMessage(2);
							if (jsonArray != null && jsonArray.length() > 0){
								handler.sendEmptyMessage(3);
							}
						}else {
							msg = object.getString("msg");
							handler.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg = "数据解析失败";
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	private void bindData() {
		// The adapter works on this same list object, so the handler's later edits appear after
		// each notify.
		adapter = new FinancialProAdapter(list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(adapter);
	}
	/**
	 * Maps a raw type code to its display label. An unlisted code is returned unchanged, so "XYZ"
	 * stays "XYZ" and an empty string stays empty.
	 */
	public String changeType(String str){
		switch (str.toString()){
			case "INP0": str = "采购支出";break;
			case "INP1": str = "采购支出(其它)";break;
			case "CINP": str = "取消支出";break;
			case "OUT0": str = "产品报废";break;
			case "OUT1": str = "其它出库";break;
			case "OUT2": str = "供应商退款";break;
			case "COUT": str = "作废(出库)";break;
			case "SAOT1": str = "部分销售出库";break;
			case "SAOT2": str = "销售损失(异常全量销售出库)";break;
			case "SAOT0A": str = "销售收入";break;
			case "SAIN1": str = "退款支出";break;
			case "SAIN2": str = "异常退货(异常全量销售退货)";break;
			case "SAIN0A": str = "退货入库(扣款)";break;
			case "FA": str = "运费支出(未完成订单)";break;
			case "FAC": str = "运费支出(已完成订单)";break;
			case "FAG": str = "运费支出(退货单)";break;
		}
		return str;
	}
}
