/*
 * Shows a paged list of available orders for the carpooling or delivery mode that the intent
 * extras select. Every load runs a CarpoolingOrder worker, which posts location, orderType, page
 * and range to order/available and hands the reply, paired with the list it was asked for, to the
 * main-thread handler as message 1. onResume, the range toggle and a header pull start over at
 * page 0 with a new static list, while a footer pull asks for the next page into the same list.
 * The handler appends each current page, binds the adapter and switches between the list, loading
 * and empty views.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.CarpoolingOrderAdapter;
import com.cyranex.bean.MyOrderBean;
import com.cyranex.service.LocationService;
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

public class CarpoolingOrdersActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private Context context;

	private ACache cache;

	public static CarpoolingOrdersActivity instance = null;

	private PullToRefreshView pullToRefreshView;

	private ListView listView;

    private Button top;

	private CarpoolingOrderAdapter adapter;

	private ToggleButton toggleButton;

	private String jsonCarpoolingOrder;

    /**
     * Sent as rangeFlag: "0" while the toggle is checked and "1" while it is unchecked, starting
     * at "0".
     */
    private String rangeFlag = "0";

    /**
     * Sent as orderType: "0" for carpooling and "1" for delivery. It stays null if neither extra
     * matches.
     */
    private String orderType;

	/**
	 * Zero-based page index. It is reset to 0 for every fresh load and raised by one on each
	 * footer pull.
	 */
	private int pageNumber = 0;

	/**
	 * Replaced with a new list before every fresh load. A page is appended only while the list it
	 * was asked for is still current.
	 */
	public static List<MyOrderBean.MyOrderBean1.MyOrderBean2> list;

	private LinearLayout loading;

	private LinearLayout noMessage;

	private TextView rightTv;

	private LinearLayout right;

	private TextView noMessageTv;

	private LinearLayout back;

	private RelativeLayout main;

	private String carpooling;

    private String delivery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpooling_orders);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
	}

	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
        top.setOnClickListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						loading.setVisibility(View.VISIBLE);
						rightTv.setVisibility(View.GONE);
						// Either toggle state restarts at page 0 with a new list, so the handler
						// drops replies still in flight for the old range.
						pageNumber = 0;
						if (isChecked) {
                            rangeFlag = "0";
                            list = new ArrayList<>();
                            new Thread(new CarpoolingOrder()).start();
						} else {
                            rangeFlag = "1";
							list = new ArrayList<>();
							new Thread(new CarpoolingOrder()).start();
						}
					}
				});
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
		right = (LinearLayout) findViewById(R.id.right);
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText(R.string.end_map);
		instance = this;
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		noMessageTv = (TextView) findViewById(R.id.noMessageTv);
		loading = (LinearLayout) findViewById(R.id.loading);
		main = (RelativeLayout) findViewById(R.id.main);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		listView = (ListView) findViewById(R.id.listView);
        top = (Button) findViewById(R.id.top);

		carpooling = getIntent().getStringExtra("carpooling");
        delivery = getIntent().getStringExtra("delivery");
		if (carpooling != null && carpooling.equals("carpooling")) {
            orderType = "0";
		} else if (delivery != null && delivery.equals("delivery")) {
            orderType = "1";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			Intent endMapIntent = new Intent(this, EndMapActivity.class);
			startActivity(endMapIntent);
			break;

        case R.id.top:
            listView.setSelectionFromTop(0, 0);
            break;

		case R.id.back:
			// Clears the cache entry for whichever mode opened this screen, checking carpooling
			// first, then finishes.
			if (carpooling != null && carpooling.equals("carpooling")) {
				cache.remove("carpooling");
			} else if (delivery != null && delivery.equals("delivery")) {
				cache.remove("delivery");
			}
			finish();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page change is posted to the view's queue, so pageNumber++ and the new worker run on
		// the main thread. The page is appended to the current list, not to a new one.
		pullToRefreshView.post(new Runnable() {

			@Override
			public void run() {
				pageNumber++;
				new Thread(new CarpoolingOrder()).start();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.post(new Runnable() {

			@Override
			public void run() {
				pageNumber = 0;
				rightTv.setVisibility(View.GONE);
				list = new ArrayList<>();
				new Thread(new CarpoolingOrder()).start();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loading.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.GONE);
		pageNumber = 0;
		list = new ArrayList<>();
		// Loading starts here, not in onCreate. The first load and every return to this screen,
		// such as back from EndMapActivity, therefore reload page 0 into a new list.
		new Thread(new CarpoolingOrder()).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each reply comes with the list it was asked for. One for a list that a refresh,
				// the range toggle or a resume has replaced since is dropped.
				Pair<?, ?> reply = (Pair<?, ?>) msg.obj;
				if (reply.first != list) {
					break;
				}
				// Only a current reply is stored and stops both pull indicators; a stale one
				// leaves them as they are.
				jsonCarpoolingOrder = (String) reply.second;
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				if (jsonCarpoolingOrder != null
						&& !jsonCarpoolingOrder.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonCarpoolingOrder);
						int status = jo.getInt("status");
						if (status == 0) {
							Gson gson = new Gson();
							MyOrderBean myOrderBean = gson.fromJson(
									jsonCarpoolingOrder, MyOrderBean.class);
							list.addAll(myOrderBean.data.data);
							if (list.size() > 0) {
								rightTv.setVisibility(View.VISIBLE);
								if (adapter == null) {
									adapter = new CarpoolingOrderAdapter(context,
											list);
									listView.setAdapter(adapter);
								} else {
									// The adapter is built once. Later loads point it at the list
									// just filled, because every fresh load swaps in a new list
									// object.
									adapter.list = list;
								}
								adapter.notifyDataSetChanged();
								loading.setVisibility(View.GONE);
								noMessage.setVisibility(View.GONE);
								main.setVisibility(View.VISIBLE);
								// only a full page of 10 can have more to load
								if (list.size() % 10 == 0) {
									// For example, pages of 10 and 3 rows give 13, which is not a
									// multiple of 10, so the footer is turned off. Exactly 20 rows
									// keep it on, and a following page of 0 rows leaves it on at
									// 20.
									pullToRefreshView.setEnableFooterView(true);
								} else {
									pullToRefreshView.setEnableFooterView(false);
								}
							} else {
								// Reached only while the whole list is empty, which means page 0
								// returned nothing.
								loading.setVisibility(View.GONE);
								noMessage.setVisibility(View.VISIBLE);
								noMessageTv.setText(getResources().getString(R.string.no_order));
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
								// ERR_001 also records isLogin as "1" in the ACache.
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context, R.string.err_003);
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
						// A malformed reply only prints the stack trace.
						e.printStackTrace();
					}
				} else {
					loading.setVisibility(View.GONE);
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};

	class CarpoolingOrder implements Runnable {
		/**
		 * Captures the list that is current when the worker is created on the main thread, and the
		 * handler compares it with list to drop stale replies. pageNumber, orderType and rangeFlag
		 * are read later, when run executes.
		 */
		private final List<MyOrderBean.MyOrderBean1.MyOrderBean2> into = list;

		@Override
		public void run() {
			String path = Url.MAIN_URL + "order/available";
			String[] paramterName = new String[] { "location", "orderType", "pageNumber", "rangeFlag"};
			// LocationService.locationStr is sent as it stands at the moment the request runs.
			String[] paramterValue = new String[] { LocationService.locationStr, orderType, pageNumber + "", rangeFlag};
			handler.obtainMessage(1, Pair.create(into, Post.postParameter(context, path,
					paramterName, paramterValue))).sendToTarget();
		}
	}
}
