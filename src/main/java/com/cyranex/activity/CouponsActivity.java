/*
 * Shows the user's vouchers and returns the tapped one, or a removal, to the calling activity as a
 * result. onCreate wires the views and reads the order price and current voucher amount from the
 * intent. It then starts GetCoupons, which posts to the voucher list endpoint on a worker thread
 * and signals the main-thread handler. The handler parses the reply with Gson, fills the list and
 * swaps in an adapter built with the price, or shows the empty or error state. Item clicks then
 * accept a voucher only if it has not expired and the price is at least twice its value.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.CouponsAdapter;
import com.cyranex.bean.CouponsBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择优惠卷
 *
 */
public class CouponsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout back;
	private LinearLayout right;
	private LinearLayout noMessage;
	private LinearLayout loading;
	private TextView noMessageTv;
	private RelativeLayout main;
	private ListView listView;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Filled once from the server reply; its indices match the ListView positions used in
	 * onItemClick.
	 */
	private List<CouponsBean.CouponsBean1.CouponsBean2> list;
	private CouponsAdapter adapter;
	private Button top;
	// 获取优惠卷信息
	private String jsonCoupons;
	/**
	 * Order total from the "price" extra, 0 if absent; used both by the adapter and by the
	 * selection check in onItemClick.
	 */
	private double price;
	// 存取数据
	private ACache cache;
	private Context context;
	// Handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 获取优惠卷信息
				// A null, empty or malformed response is treated as a server error. Every branch
				// hides the loading view.
				if (jsonCoupons != null && !jsonCoupons.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonCoupons);
						int status = jo.getInt("status");
						if (status == 0) {
							Gson gson = new Gson();
							CouponsBean couponsBean = gson.fromJson(jsonCoupons,CouponsBean.class);
							// The list starts empty, so after this it holds exactly the entries
							// from the reply.
							list.addAll(couponsBean.data.data);
							if (list.size() > 0) {
								// Replaces the placeholder adapter from init with one that also
								// receives the order price.
								adapter = new CouponsAdapter(context, list,price);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								loading.setVisibility(View.GONE);
								main.setVisibility(View.VISIBLE);
								// The header is turned off once data is shown, because the list is
								// loaded only from onCreate.
								pullToRefreshView.setEnableHeaderView(false);
							} else {
								loading.setVisibility(View.GONE);
								noMessage.setVisibility(View.VISIBLE);
								noMessageTv.setText(getResources().getString(R.string.no_voucher));
							}
						} else if (status == 1) {
							loading.setVisibility(View.GONE);
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// For this error code, stores "1" under the "isLogin" key in the
								// cache.
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context, R.string.err_002);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						} else {
							loading.setVisibility(View.GONE);
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loading.setVisibility(View.GONE);
						ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
					}
				} else {
					loading.setVisibility(View.GONE);
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
		new Thread(new GetCoupons()).start();
	}

	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		top.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.coupons);
		right = (LinearLayout) findViewById(R.id.right);
		TextView rightTv = (TextView) findViewById(R.id.rightTv);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		noMessageTv = (TextView) findViewById(R.id.noMessageTv);
		loading = (LinearLayout) findViewById(R.id.loading);
		main = (RelativeLayout) findViewById(R.id.main);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		// Both refresh indicators are reset before any data loads.
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		listView = (ListView) findViewById(R.id.listView);
		top = (Button) findViewById(R.id.top);
		list = new ArrayList<CouponsBean.CouponsBean1.CouponsBean2>();
		// Placeholder adapter over the empty list, so the ListView has an adapter before the reply
		// arrives.
		adapter = new CouponsAdapter(context, list);
		listView.setAdapter(adapter);
		int couponsMoney = getIntent().getIntExtra("couponsMoney", 0);
		price = getIntent().getDoubleExtra("price", 0d);
		// Example: couponsMoney 0 hides the remove label and 5 shows it; a negative value leaves
		// the label's visibility as the layout set it.
		if (couponsMoney == 0) {
			rightTv.setVisibility(View.GONE);
		} else if (couponsMoney > 0) {
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText(R.string.remove);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// Returns coupons 0 and id -1, so the caller can tell a removal from a chosen voucher.
			Intent intent = new Intent();
			intent.putExtra("coupons", 0);
			intent.putExtra("id", -1);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.top:
			listView.setSelectionFromTop(0, 0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// dateEnd is compared with System.currentTimeMillis, so it must be in epoch milliseconds.
		long validTime = list.get(position).dateEnd;
		long currentTime = System.currentTimeMillis();
		// Example: with price 50, a voucher worth 20 passes (50 >= 40), but one worth 30 would
		// need 60 and is ignored. Expired or failing rows do nothing and give no feedback.
		if ((validTime - currentTime) > 0 && price >= (list.get(position).price * 2)) {
			Intent intent = new Intent();
			intent.putExtra("coupons", list.get(position).price);
			intent.putExtra("id", list.get(position).id);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	// 优惠卷数据
	class GetCoupons implements Runnable {
		public void run() {
			// Runs on the thread started in onCreate; the reply comes back only through
			// jsonCoupons, which is set before message 1 is sent.
			String path = Url.MAIN_URL + "voucher/list";
			String paramterName[] = { "" };
			String paramterValue[] = { "" };
			jsonCoupons = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}
}
