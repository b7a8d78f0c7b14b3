/*
 * Shows the signed-in user's purchase-request posts in a paged list with two tabs (open and
 * found). getList posts a JSON query with page, size and deleteFlag, and its OkHttp callback
 * stores total, maxCount, records and msg in fields before sending a code to the handler. The
 * handler turns the records into maps, appends them to dataList, which is shared with the adapter,
 * and updates the count text. Tab clicks, pull-to-refresh, activity results and the "ref"
 * broadcast reset current to 1 before calling getList, and scroll load-more advances it. The
 * receiver registered in main is unregistered in onDestroy.
 */
package hdu.com.rmsearch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.MyPurchaseListAdapter;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.listener.OnScrollListener;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.SoftKeyboardUtil;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.LoadMoreWrapper;
import hdu.com.rmsearch.view.SpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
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

public class MyPurchaseListActivity extends BaseActivity{
	private String TAG="--------MyPurchaseListActivity----------";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	/**
	 * The adapter is built on this list object, so the handler's appends and the resets' clear
	 * calls reach the list once the wrapper is notified.
	 */
	private List<Map<String, Object>> dataList=new ArrayList<>();
	private MyPurchaseListAdapter adapter;
	/**
	 * Set from data.total in each successful response; load-more compares it with dataList.size()
	 * to decide whether another page exists.
	 */
	private int total;
	private LoadMoreWrapper mLoadMoreWrapper;
	/**
	 * 1-based page number sent as "page"; every reset puts it back to 1 and load-more adds one.
	 */
	private int current=1;
	/**
	 * Page size sent as "size". With total 45, pages 1, 2 and 3 bring the list to 20, 40 and 45
	 * rows; at 45 the "size < total" check fails and no more pages are requested.
	 */
	private int size=20;
	private int maxCount;
	/**
	 * Written on the OkHttp thread just before message 2 is sent, then read by the handler on its
	 * looper thread.
	 */
	private JSONArray jsonArray;
	private LinearLayout ll_publish,open,close;
	private boolean is=false;
	private String token="";
	private LoadingDialogUtil load;
	private TextView tv_count,tv_open,tv_close;
	private String postHead="";
	/**
	 * Empty for the open tab and "F" for the found tab; sent unchanged as the request's
	 * deleteFlag.
	 */
	private String deleteFlag="";
	private TextView tv_empty;
	private View v1,v2;
	/**
	 * Text for message 1: either the server's msg field or a local failure text set by the
	 * callback.
	 */
	private String msg;

	/**
	 * Network callbacks run off the main thread, so results come back here as codes: 1 shows the
	 * msg field, 2 appends the fetched records, 3 shows the empty view.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					load.dismiss();
					ToastUtils.showShortToastCenter(MyPurchaseListActivity.this,MyPurchaseListActivity.this.msg);
					break;
				case 2:
					load.dismiss();
					// Each record becomes one map. If a getString key is missing, the exception is
					// caught and the map is still added with the keys read before it.
					for (int i=0;i<jsonArray.length();i++){
						Map<String, Object> map=new HashMap<>();
						try {
							map.put("postId", jsonArray.getJSONObject(i).getString("postId"));
							map.put("postHead", jsonArray.getJSONObject(i).getString("postHead"));
							map.put("createDate", jsonArray.getJSONObject(i).getString("createDate"));
							map.put("previewContent", jsonArray.getJSONObject(i).optString("previewContent"));
							map.put("expirationDate", jsonArray.getJSONObject(i).getString("expirationDate"));
							map.put("userAvatarUrl", jsonArray.getJSONObject(i).getString("userAvatarUrl"));
							map.put("productType", jsonArray.getJSONObject(i).getString("productType"));
							map.put("deleteFlag", jsonArray.getJSONObject(i).getString("deleteFlag"));
							map.put("lastModifyDate", jsonArray.getJSONObject(i).getString("lastModifyDate"));
							map.put("lastPushDate", jsonArray.getJSONObject(i).getString("lastPushDate"));
							map.put("videoUrl",jsonArray.getJSONObject(i).getString("videoUrl"));
							map.put("mobject1",jsonArray.getJSONObject(i).optString("mobject1"));
							map.put("mobject2",jsonArray.getJSONObject(i).optString("mobject2"));
							map.put("mobject3",jsonArray.getJSONObject(i).optString("mobject3"));
							map.put("mobject4",jsonArray.getJSONObject(i).optString("mobject4"));
							map.put("mobject5",jsonArray.getJSONObject(i).optString("mobject5"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dataList.add(map);
					}
					System.out.println("data=="+dataList);
					// v1 is the open-tab underline, so its visibility picks the count format; the
					// open tab also shows total against the server's maxCount, e.g. "(3/10)".
					if (v1.getVisibility()==View.VISIBLE){
						tv_count.setText("已有"+total+"条求购信息("+total+"/"+maxCount+")");
					}else {
						tv_count.setText("已有"+total+"条已找到的找料信息");
					}

					tv_empty.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
					// The RecyclerView's adapter is the wrapper, so the wrapper is the one
					// notified.
					mLoadMoreWrapper.notifyDataSetChanged();
					break;
				case 3:
					load.dismiss();
					// An empty result keeps the same count text but swaps the list for the empty
					// view.
					if (v1.getVisibility()==View.VISIBLE){
						tv_count.setText("已有"+total+"条求购信息("+total+"/"+maxCount+")");
					}else {
						tv_count.setText("已有"+total+"条已找到的找料信息");
					}

					tv_empty.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void main() {
		super.main();
		SetTitleBarUtils.setTransparentStatusBar(this);
		 setTitle("我在找料");
		// Must be created before registerReceiver, which registers the mReceiver field.
		mReceiver = new RefreshReceiver();
		registerReceiver();
		// Read once here for the publish click check; getList reads its own copy on every call.
		token= (String) MySharedPreferences.SpUtil.getInstance(MyPurchaseListActivity.this).getData("token","");
		load=new LoadingDialogUtil(MyPurchaseListActivity.this);
		// Every handler branch dismisses this dialog once a response or failure arrives.
		load.show();
		ll_publish=(LinearLayout)findViewById(R.id.ll_publish);
		tv_count=(TextView)findViewById(R.id.tv_count);
		tv_empty=(TextView)findViewById(R.id.tv_empty);

		ll_publish.setOnClickListener(v -> {
			// Without a token the user goes to login. Otherwise the publish screen opens with
			// request code 1, and a result code of 3 reloads the list in onActivityResult.
			if (token==null||token.equals("")){
				System.out.println(TAG+token);
				startActivity(new Intent(MyPurchaseListActivity.this, LoginActivity.class));
			}else {
				Intent purchase=new Intent(MyPurchaseListActivity.this,PublishPurchaseActivity.class);
				purchase.putExtra("fromActivity","2");
				startActivityForResult(purchase,1);
			}

		});

		open=(LinearLayout)findViewById(R.id.open);
		close=(LinearLayout)findViewById(R.id.close);
		tv_open=(TextView)findViewById(R.id.tv_open);
		tv_close=(TextView)findViewById(R.id.tv_close);
		v1=findViewById(R.id.v_o);
		v2=findViewById(R.id.v_c);

		open.setOnClickListener(v -> {
			// The count is taken before clearing so notifyItemRangeRemoved reports how many rows
			// went away.
			int size = dataList.size();
			dataList.clear();
			mLoadMoreWrapper.notifyItemRangeRemoved(0,size);
			current=1;
			SoftKeyboardUtil.hideSoftKeyboard(MyPurchaseListActivity.this);
			// The open tab sends an empty flag and shows v1. The handler later checks v1 to choose
			// the count text.
			deleteFlag="";
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.INVISIBLE);
			tv_open.setTextColor(getResources().getColor(R.color.tab_color));
			tv_close.setTextColor(getResources().getColor(R.color.uncheck));
			load.show();
			getList();
		});

		close.setOnClickListener(v -> {
			int size = dataList.size();
			dataList.clear();
			mLoadMoreWrapper.notifyItemRangeRemoved(0,size);
			SoftKeyboardUtil.hideSoftKeyboard(MyPurchaseListActivity.this);
			current=1;
			// The found tab sends "F" and shows v2 instead of v1.
			deleteFlag="F";
			v2.setVisibility(View.VISIBLE);
			v1.setVisibility(View.INVISIBLE);
			tv_open.setTextColor(getResources().getColor(R.color.uncheck));
			tv_close.setTextColor(getResources().getColor(R.color.tab_color));
			load.show();
			getList();
		});

		// The first request goes out before the list views and wrapper below are assigned; the
		// handler code that uses them runs only when the response message is processed.
		getList();

		mSwipeRefreshLayout =findViewById(R.id.swipe_refresh_layout);
		mRecyclerView = findViewById(R.id.recycler_view);
		mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
		adapter=new MyPurchaseListAdapter(MyPurchaseListActivity.this,dataList);
		mLoadMoreWrapper = new LoadMoreWrapper(adapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		//添加分隔线类
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));
		mRecyclerView.setAdapter(mLoadMoreWrapper);
		// Pull-to-refresh resets to page 1 and refetches. The spinner is hidden after 1000 ms
		// whether or not the response has arrived.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			//显示正在刷新
			current=1;
			dataList.clear();
			getList();
			mLoadMoreWrapper.setLoadStateNotify(2);
			mSwipeRefreshLayout.postDelayed(() -> {
				if (null != mSwipeRefreshLayout && mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}, 1000);
		});
		//添加滑动监听器
		mRecyclerView.addOnScrollListener(new OnScrollListener() {
			@Override
			public void onLoadMore() {
				//设置为加载更多
				mLoadMoreWrapper.setLoadStateNotify(1);
				// More rows remain while fewer have loaded than total. The timer waits 1000 ms on
				// its own thread, then runOnUiThread advances the page and fetches it.
				if (dataList.size()<total){
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The timer is cancelled on its single run so its thread ends.
							timer.cancel();
							runOnUiThread(() -> {
								current=current+1;
								getList();
								mLoadMoreWrapper.setLoadStateNotify(2);
							});
						}
					}, 1000);
				}else {
					mLoadMoreWrapper.setLoadStateNotify(3);
				}
			}
		});

	}

	public void getList(){
		// userId and token are read fresh on each call, so a login made after main is picked up.
		String id= (String) MySharedPreferences.SpUtil.getInstance(MyPurchaseListActivity.this).getData("userId","");
		String token= (String) MySharedPreferences.SpUtil.getInstance(MyPurchaseListActivity.this).getData("token","");
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		JSONObject obj = new JSONObject();
		try {
			obj.put("postUserId", id);
			obj.put("token", token);
			obj.put("postHead", postHead);
			obj.put("page", current);
			obj.put("size",size);
			obj.put("deleteFlag",deleteFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body carries user id, token, search head, page, size and deleteFlag as one JSON
		// object.
		RequestBody body = RequestBody.create(JSON, obj.toString());
		Request request = new Request.Builder()
				.url("https://api.app.example/forum/forum-buy/interiorForumBuySearchList")
				.post(body)
				.addHeader("token","Bearer"+token)
				.build();

		new HTTPSUtils(MyPurchaseListActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------"+e.toString());
				msg="网络请求失败";
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read once here on the OkHttp thread; later steps work only on the
				// string.
				String resp = response.body().string();
				System.out.println(TAG+resp);
				try {
					JSONObject json=new JSONObject(resp);
					// msg is set before the status checks so a non-200 code shows the server's own
					// message. A missing msg key throws and falls into the catch below.
					msg=json.getString("msg");
					if (response.isSuccessful()) {
						// The code is compared as the string "200". total and maxCount are stored
						// before either message is sent so the handler reads current values.
						if (json.getString("code").equals("200")) {
							total=json.getJSONObject("data").getInt("total");
							maxCount=json.getJSONObject("data").getInt("maxCount");
							// A total of 0 sends message 3 for the empty view; otherwise the
							// records are copied into a new JSONArray for the handler.
							if (total>0){
								jsonArray=new JSONArray(json.getJSONObject("data").getJSONArray("records").toString());
								handler.sendEmptyMessage(2);
							}else {
								handler.sendEmptyMessage(3);
							}

						}else {
							handler.sendEmptyMessage(1);
						}
					}else {
						// A non-2xx HTTP status replaces the server msg with the local failure
						// text.
						msg="请求失败";
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg="请求失败";
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("r==="+requestCode);
		System.out.println("sssss==="+resultCode);
		// Only the publish screen opened with request code 1 and returning result code 3 triggers
		// a reload from page 1.
		if (requestCode == 1 && resultCode == 3) {
			dataList.clear();
			mLoadMoreWrapper.notifyDataSetChanged();
			current=1;
			getList();
		}
	}
	/**
	 * 动态注册广播
	 *
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// The action string must match the "ref" case in RefreshReceiver.onReceive.
		filter.addAction("ref");
		registerReceiver(mReceiver, filter);
	}
	private RefreshReceiver mReceiver;
	/**
	 * 刷新列表的广播接收器
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent it) {
			String action = it.getAction();
			if (action != null) {
				Log.i("deep", action);
			}
			// A "ref" broadcast clears the list, notifies the wrapper and refetches page 1, as the
			// tab switches do.
			switch (action) {
				case "ref":
					// 获取最新数据
					current=1;
					dataList.clear();
					mLoadMoreWrapper.notifyDataSetChanged();
					getList();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in main so the receiver does not outlive the activity.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected int getLayoutId() {
		// Layout that supplies every view id looked up in main.
		return R.layout.my_purchase_activity;
	}
}
