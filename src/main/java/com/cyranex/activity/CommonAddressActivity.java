/*
 * Shows the user's saved addresses in a pull-to-refresh list, loaded page by page from the
 * server's address-list endpoint. Each fetch runs in a CommonAddress worker, which keeps the list
 * that was current when it was created and posts message 1 carrying that list and the raw reply.
 * The handler appends the results only if that list is still the current one. A header refresh, or
 * a resume after an address was added, resets pageNumber to 0 and swaps in a new empty list; a
 * footer refresh increments pageNumber. Tapping a row stores the coordinates in StartPosition or
 * EndPosition, depending on which intent extra was passed, returns the address as the result and
 * closes the screen.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.CommonAddressAdapter;
import com.cyranex.bean.CommonAddressBean;
import com.cyranex.bean.EndPosition;
import com.cyranex.bean.StartPosition;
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
 * 
 * @ClassName: CommonAddressActivity
 * @Description: 地址
 * 
 */
public class CommonAddressActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private LinearLayout back, right, noMessage, addNewAddress, loading;

	private RelativeLayout main;
	private TextView edit;
	private Context context;
	private ListView listView;
	private CommonAddressAdapter adapter;
	private String jsonCommonAddress;
	private ACache cache;
	/**
	 * Zero-based page index sent to the server. The worker reads it when run executes, not when
	 * the worker is created.
	 */
	private int pageNumber = 0;
	/**
	 * The list is replaced, never cleared, on refresh. This lets replies still in flight for the
	 * old list be recognised by identity and dropped.
	 */
	private List<CommonAddressBean.CommonAddressBean1.CommonAddressBean2> list;

	private PullToRefreshView pullToRefreshView;
	private View headview;
	private Button top;

	/**
	 * Each extra, when equal to its own name, picks how onItemClick returns a tapped address. They
	 * are checked in the order origin, destination, delivery, goods.
	 */
	private String origin, destination, delivery;
	private String goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context,
					getResources().getString(R.string.network_error_info));
		}
		// The header must be inflated before initHeadView and init, since both read from it, and
		// Listener then uses addNewAddress.
		headview = LayoutInflater.from(context).inflate(
				R.layout.activity_common_address_headview, null);
		initHeadView();
		init();
		Listener();
		// The first page, number 0, is requested as soon as the screen is built.
		new Thread(new CommonAddress()).start();
	}

	private void initHeadView() {
		addNewAddress = (LinearLayout) headview.findViewById(R.id.addNewAddress);
	}

	// 监听
	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		addNewAddress.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		top.setOnClickListener(this);

	}

	// 初始化
	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.commonAddress);
		right = (LinearLayout) findViewById(R.id.right);
		edit = (TextView) findViewById(R.id.rightTv);
		edit.setText(R.string.edit);
		edit.setVisibility(View.VISIBLE);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		loading = (LinearLayout) findViewById(R.id.loading);

		main = (RelativeLayout) findViewById(R.id.main);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();

		listView = (ListView) findViewById(R.id.listView);
		top = (Button) findViewById(R.id.top);
		// The header sits at row 0 and shifts every address down one position, which is why
		// onItemClick subtracts 1.
		listView.addHeaderView(headview);
		list = new ArrayList<CommonAddressBean.CommonAddressBean1.CommonAddressBean2>();
		adapter = new CommonAddressAdapter(context, list);
		listView.setAdapter(adapter);

		// The extras are read once here and then only consulted in onItemClick.
		origin = getIntent().getStringExtra("origin");
		destination = getIntent().getStringExtra("destination");
		delivery = getIntent().getStringExtra("delivery");
		goods = getIntent().getStringExtra("goods");
	}

	@Override
	public void onClick(View v) {
		Intent addAddressIntent;
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
		case R.id.top:
			listView.setSelectionFromTop(0, 0);
			break;
		case R.id.right:
			String buttonText = edit.getText().toString();
			// The current mode is read back from the button's own text by matching the literal
			// labels "编辑" and "保存". It toggles only when R.string.edit and R.string.save display
			// exactly those texts.
			if (buttonText.equals("编辑")) {
				edit.setText(R.string.save);
				// With an empty list the adapter is not rebuilt, so only the label flips.
				if (list.size() > 0) {
					adapter = new CommonAddressAdapter(context, list, "2");
				}
			} else if (buttonText.equals("保存")) {
				edit.setText(R.string.edit);
				if (list.size() > 0) {
					adapter = new CommonAddressAdapter(context, list, "1");
				}
			}
			// setAdapter is called again because a new adapter object may have been created above.
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		case R.id.addNewAddress:
			addAddressIntent = new Intent(this, AddAddressActivity.class);
			addAddressIntent.putExtra("addAddress", "addAddress");
			startActivity(addAddressIntent);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status;

			JSONObject jo;
			switch (msg.what) {
			// 常用地址
			case 1:
				// Each reply comes with the list it was asked for. One for a list that a refresh
				// has replaced since is dropped, so its rows are not mixed into the new listing.
				Pair<?, ?> reply = (Pair<?, ?>) msg.obj;
				if (reply.first != list) {
					break;
				}
				jsonCommonAddress = (String) reply.second;
				// Both indicators are stopped because the reply may answer either a header pull or
				// a footer pull.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				if (jsonCommonAddress != null
						&& !jsonCommonAddress.equals("")) {
					Log.e("jsonCommonAddress", jsonCommonAddress);
					try {
						jo = new JSONObject(jsonCommonAddress);
						status = jo.getInt("status");
						if (status == 0) {
							Gson gson = new Gson();
							CommonAddressBean commonAddressBean = gson
									.fromJson(jsonCommonAddress,
											CommonAddressBean.class);
							// Pages are appended, so the list accumulates across footer pulls.
							// After a refresh it starts from a new empty list.
							list.addAll(commonAddressBean.data.data);
							if (list.size() > 0) {
								// Clearing the flag stops onResume from reloading again until
								// another address is added.
								AddAddressActivity.isAddAddress = false;
								if (adapter == null) {
									adapter = new CommonAddressAdapter(context,
											list);
									listView.setAdapter(adapter);
								} else {
									// After a header refresh the current list is a new object, so
									// it is assigned into the existing adapter to keep the adapter
									// showing it.
									adapter.list = list;
								}
								adapter.notifyDataSetChanged();
								loading.setVisibility(View.GONE);
								noMessage.setVisibility(View.GONE);
								main.setVisibility(View.VISIBLE);
								// A full page is taken to be 10 items. With 20 items the footer
								// stays enabled, and with 23 it is disabled.
								if (list.size() % 10 == 0) {
									pullToRefreshView.setEnableFooterView(true);
								} else {
									pullToRefreshView.setEnableFooterView(false);
								}
							} else {
								// An empty result hides the spinner and shows noMessage; main's
								// visibility is left as it was.
								loading.setVisibility(View.GONE);
								noMessage.setVisibility(View.VISIBLE);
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
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					loading.setVisibility(View.GONE);
					ToastUtil.show(context,
							getResources().getString(R.string.abnormalServer));
				}
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("position", position + "");
		String address;
		Intent intent;
		String houseNumber;
		// Position 0 is the add-address header, not an address. Rows are read from the list the
		// adapter shows: a refresh swaps in a new empty list before its reply arrives.
		if (position == 0) {
			return;
		}
		// If none of the four extras match, a tap does nothing. As an example, tapping position 3
		// reads adapter.list index 2.
		if (origin != null && origin.equals("origin")) {
			// Prefixing "" turns a null address into the text "null". The delivery and goods
			// branches pass the value unchanged.
			address = "" + adapter.list.get(position - 1).address;
			StartPosition.latitude = adapter.list.get(position - 1).latitude;
			StartPosition.longitude = adapter.list.get(position - 1).longitude;
			intent = new Intent();
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
		} else if (destination != null && destination.equals("destination")) {
			address = "" + adapter.list.get(position - 1).address;
			EndPosition.latitude = adapter.list.get(position - 1).latitude;
			EndPosition.longitude = adapter.list.get(position - 1).longitude;
			// Only the destination and goods branches also record localZone, as
			// EndPosition.townShip.
			EndPosition.townShip = adapter.list.get(position - 1).localZone;
			intent = new Intent();
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
		} else if (delivery != null && delivery.equals("delivery")) {
			address = adapter.list.get(position - 1).address;
			houseNumber = adapter.list.get(position - 1).houseNumber;
			StartPosition.latitude = adapter.list.get(position - 1).latitude;
			StartPosition.longitude = adapter.list.get(position - 1).longitude;
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("houseNumber", houseNumber);
			setResult(RESULT_OK, intent);
			finish();
		} else if (goods != null && goods.equals("goods")) {
			address = adapter.list.get(position - 1).address;
			houseNumber = adapter.list.get(position - 1).houseNumber;
			EndPosition.latitude = adapter.list.get(position - 1).latitude;
			EndPosition.longitude = adapter.list.get(position - 1).longitude;
			EndPosition.townShip = adapter.list.get(position - 1).localZone;
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("houseNumber", houseNumber);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posting defers the page change and the fetch to the main thread's queue, after this
		// callback returns.
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// For example, after pages 0 and 1 have loaded, the next pull requests page 2,
				// which is appended to the same list.
				pageNumber++;
				new Thread(new CommonAddress()).start();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				pageNumber = 0;
				// Swapping in a new list makes the handler drop any reply still pending for the
				// old one. The adapter keeps showing the old rows until the new reply arrives.
				list = new ArrayList<CommonAddressBean.CommonAddressBean1.CommonAddressBean2>();
				new Thread(new CommonAddress()).start();
			}
		});
	}

	/**
	 * Fetches one page of addresses off the main thread, then sends it with the list it is for
	 * as message 1.
	 */
	class CommonAddress implements Runnable {
		/**
		 * The list is captured when the Runnable is constructed on the main thread, while
		 * pageNumber is read later, when run executes.
		 */
		private final List<CommonAddressBean.CommonAddressBean1.CommonAddressBean2> into = list;

		@Override
		public void run() {
			String path = Url.MAIN_URL + "address/list";
			String[] paramterName = new String[] { "pageNumber" };
			String[] paramterValue = new String[] { pageNumber + "" };

			// postParameter blocks this worker thread. The target list and the reply then travel
			// together as a Pair in msg.obj.
			handler.obtainMessage(1, Pair.create(into, Post.postParameter(context, path,
					paramterName, paramterValue))).sendToTarget();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String isLogin = cache.getAsString("isLogin");
		// 获取数据
		if (AddAddressActivity.isAddAddress && isLogin != null
				&& isLogin.equals("0")) {
			loading.setVisibility(View.VISIBLE);
			main.setVisibility(View.GONE);
			pageNumber = 0;
			list = new ArrayList<CommonAddressBean.CommonAddressBean1.CommonAddressBean2>();
			new Thread(new CommonAddress()).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
