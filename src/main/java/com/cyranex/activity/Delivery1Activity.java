/*
 * Collects a shipment's pickup and drop-off address, start time, weight and range, gets a driving
 * distance from the map route search and a price from the server, then passes everything to
 * Delivery2Activity. Addresses arrive in two ways: from the common-address list through
 * onActivityResult, or from map selection through cache keys read in onResume. Each address change
 * calls searchRoute, whose callback stores the distance and calls getCharge; time, weight and
 * range changes call getCharge directly. getCharge posts from a worker thread, and the handler
 * sets price and priceReady, which both nextStep and the coupons button require.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.torlaza.sld.R;
import com.cyranex.bean.EndPosition;
import com.cyranex.bean.StartPosition;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发货第一步：发货地址、收货地址、时间、重量，算出路程和价格后进入 Delivery2Activity
 */
public class Delivery1Activity extends Activity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

	/**
	 * Delivery2Activity 下单成功后关闭本页
	 */
	public static Delivery1Activity instance = null;

	/**
	 * Request codes matched in onActivityResult. Map selection uses startActivity and never comes
	 * back through these codes.
	 */
	private static final int REQUEST_START = 1;
	private static final int REQUEST_END = 2;
	private static final int REQUEST_COUPONS = 3;

	private Context context;
	private ACache cache;
	private LinearLayout back;
	private TextView startAddressTv, endAddressTv, timeTv, distanceTv, priceTv, couponsTv;
	private RadioGroup timeTypeRg, reachTypeRg, rangeRg;
	private EditText weightEt;
	private Button next;

	/**
	 * An empty string means "not chosen". setStart and setEnd turn null extras into "", so the
	 * equals checks below never meet null.
	 */
	private String startAddress = "", startHouseNumber = "", endAddress = "", endHouseNumber = "";
	/**
	 * 0 means no time has been chosen; otherwise it holds the epoch milliseconds of a future
	 * minute set in selectTime.
	 */
	private long launchTimeStamp = 0;
	/**
	 * Distance in km with one decimal, kept as the text sent to the server. It is null until a
	 * route search succeeds and is reset at the start of each new search.
	 */
	private String distanceStr;
	/**
	 * The last price from the server. It is only meaningful while priceReady is true.
	 */
	private double price;
	/**
	 * 价格是否已按当前条件取回
	 */
	private boolean priceReady = false;
	/**
	 * Discount and card id returned by CouponsActivity; 0 together with -1 means no coupon.
	 */
	private int couponsMoney = 0;
	private int promoCardId = -1;
	private String jsonPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_delivery1);
		context = this;
		instance = this;
		// This only shows a toast; the screen still opens without a connection.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.screens_delivery);
		startAddressTv = (TextView) findViewById(R.id.screens_start_address);
		endAddressTv = (TextView) findViewById(R.id.screens_end_address);
		timeTv = (TextView) findViewById(R.id.screens_time);
		distanceTv = (TextView) findViewById(R.id.screens_distance);
		priceTv = (TextView) findViewById(R.id.screens_price);
		couponsTv = (TextView) findViewById(R.id.screens_coupons);
		timeTypeRg = (RadioGroup) findViewById(R.id.screens_time_type);
		reachTypeRg = (RadioGroup) findViewById(R.id.screens_reach_type);
		rangeRg = (RadioGroup) findViewById(R.id.screens_range);
		weightEt = (EditText) findViewById(R.id.screens_weight);
		next = (Button) findViewById(R.id.screens_next);
	}

	private void Listener() {
		back.setOnClickListener(this);
		startAddressTv.setOnClickListener(this);
		endAddressTv.setOnClickListener(this);
		timeTv.setOnClickListener(this);
		couponsTv.setOnClickListener(this);
		next.setOnClickListener(this);
		// Range and weight are both price parameters, so any change to either one clears the price
		// and requests it again.
		rangeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getCharge();
			}
		});
		weightEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs on every edit, so typing "12" sends two requests. Each response
				// overwrites price, so the one the handler processes last is what gets shown.
				getCharge();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.screens_start_address:
			selectAddress(true);
			break;
		case R.id.screens_end_address:
			selectAddress(false);
			break;
		case R.id.screens_time:
			selectTime();
			break;
		case R.id.screens_coupons:
			// Coupons need a login and a current price because CouponsActivity is given both the
			// price and the discount already applied.
			if (isLogin() && priceReady) {
				Intent couponsIntent = new Intent(this, CouponsActivity.class);
				couponsIntent.putExtra("price", price);
				couponsIntent.putExtra("couponsMoney", couponsMoney);
				startActivityForResult(couponsIntent, REQUEST_COUPONS);
			}
			break;
		case R.id.screens_next:
			nextStep();
			break;
		default:
			break;
		}
	}

	/**
	 * "0" in the cache means logged in. Any other value or a missing key opens LoginActivity and
	 * returns false, so callers simply skip their action.
	 */
	private boolean isLogin() {
		String isLogin = cache.getAsString("isLogin");
		if (isLogin != null && isLogin.equals("0")) {
			return true;
		}
		//跳转到登录界面
		startActivity(new Intent(this, LoginActivity.class));
		return false;
	}

	/**
	 * 地图选点（SelectAddressActivity → DeliverySelectAddressActivity，经缓存返回）或常用地址（返回结果）
	 */
	private void selectAddress(final boolean start) {
		// Item 0 opens map selection, marking the end with the extra "delivery" or "goods"; its
		// result comes back through the cache and onResume. Item 1 requires a login and opens
		// CommonAddressActivity for a result under REQUEST_START or REQUEST_END.
		String[] items = { getResources().getString(R.string.screens_map_address),
				getResources().getString(R.string.screens_common_address) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Delivery1Activity.this, SelectAddressActivity.class);
					if (start) {
						intent.putExtra("delivery", "delivery");
					} else {
						intent.putExtra("goods", "goods");
					}
					startActivity(intent);
				} else if (isLogin()) {
					Intent intent = new Intent(Delivery1Activity.this, CommonAddressActivity.class);
					if (start) {
						intent.putExtra("delivery", "delivery");
						startActivityForResult(intent, REQUEST_START);
					} else {
						intent.putExtra("goods", "goods");
						startActivityForResult(intent, REQUEST_END);
					}
				}
			}
		}).show();
	}

	private void selectTime() {
		// One Calendar is shared by both dialogs. The date dialog writes year, month and day, and
		// the time dialog it opens then writes hour and minute into the same object.
		final Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(year, month, dayOfMonth);
				new TimePickerDialog(Delivery1Activity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Zeroing the seconds makes the timestamp an exact minute. Example: at
						// 10:15:30, picking 10:15 today gives 10:15:00.000, which is earlier than
						// now and is rejected below.
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
							ToastUtil.show(context, R.string.screens_time_passed);
							return;
						}
						launchTimeStamp = calendar.getTimeInMillis();
						timeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(calendar.getTime()));
						// The launch time is a price parameter, so an accepted time triggers a new
						// price request.
						getCharge();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 地图选点的结果由 DeliverySelectAddressActivity 写入缓存
		if (DeliverySelectAddressActivity.setAddress) {
			// The static flag is cleared first so that a later return to this screen does not
			// apply the same cached address again.
			DeliverySelectAddressActivity.setAddress = false;
			String address = cache.getAsString("address");
			String houseNumber = cache.getAsString("houseNumber");
			// The marker key that is present tells whether the chosen point is the pickup or the
			// drop-off. It is removed so that the next selection is not misread.
			if ("delivery".equals(cache.getAsString("deliveryAddress"))) {
				cache.remove("deliveryAddress");
				setStart(address, houseNumber);
			} else if ("goods".equals(cache.getAsString("goods"))) {
				cache.remove("goods");
				setEnd(address, houseNumber);
			}
			// The address keys are cleared after use. searchRoute returns at once unless both ends
			// are set.
			cache.remove("address");
			cache.remove("houseNumber");
			searchRoute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current choices untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_START) {
			setStart(data.getStringExtra("address"), data.getStringExtra("houseNumber"));
			searchRoute();
		} else if (requestCode == REQUEST_END) {
			setEnd(data.getStringExtra("address"), data.getStringExtra("houseNumber"));
			searchRoute();
		} else if (requestCode == REQUEST_COUPONS) {
			couponsMoney = data.getIntExtra("coupons", 0);
			promoCardId = data.getIntExtra("id", -1);
			// 0 and -1 together mean the coupon was cleared, so the label is emptied; otherwise
			// the discount is shown, for example 5 becomes "-5".
			if (couponsMoney == 0 && promoCardId == -1) {
				couponsTv.setText("");
			} else {
				couponsTv.setText("-" + couponsMoney);
			}
		}
	}

	private void setStart(String address, String houseNumber) {
		startAddress = address == null ? "" : address;
		startHouseNumber = houseNumber == null ? "" : houseNumber;
		startAddressTv.setText(startAddress + " " + startHouseNumber);
	}

	private void setEnd(String address, String houseNumber) {
		endAddress = address == null ? "" : address;
		endHouseNumber = houseNumber == null ? "" : houseNumber;
		endAddressTv.setText(endAddress + " " + endHouseNumber);
	}

	//发货地和收货地都选好后进行路径规划并算出里程
	private void searchRoute() {
		// Runs only once both ends are chosen. Distance and priceReady are reset before the search
		// so an old price cannot be used while the new route is pending.
		if (startAddress.equals("") || endAddress.equals("")) {
			return;
		}
		distanceStr = null;
		priceReady = false;
		RouteSearch mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		// Coordinates are read from the static StartPosition and EndPosition fields, not from the
		// address strings.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(StartPosition.latitude, StartPosition.longitude),
				new LatLonPoint(EndPosition.latitude, EndPosition.longitude));
		// Uses the default driving strategy, with no via points and no areas to avoid.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
		mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// rCode 0 is treated as success here. On any failure nothing changes: distanceStr stays
		// null and no price is requested.
		if (rCode == 0 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			float distance = result.getPaths().get(0).getDistance();
			// A zero-length route leaves distanceStr null, so nextStep later reports that there is
			// no price.
			if (distance == 0) {
				distanceTv.setText("");
				ToastUtil.show(context, R.string.screens_distance_close);
			} else {
				// The route distance is in metres; for example 12345 m gives 12.345 km, which is
				// formatted as "12.3".
				distanceStr = String.format(Locale.getDefault(), "%.1f", distance / 1000);
				distanceTv.setText(distanceStr + "km");
				getCharge();
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

	private String rangeFlag() {
		// Returns "1" when the cross-city button is checked and "0" for any other choice.
		return rangeRg.getCheckedRadioButtonId() == R.id.screens_cross_city ? "1" : "0";
	}

	//路程、时间、重量都有后获取价格
	private void getCharge() {
		// The old price is cleared first, so any change leaves priceReady false until a fresh
		// response arrives, even when inputs are still incomplete.
		priceReady = false;
		priceTv.setText("");
		final String weightStr = weightEt.getText().toString();
		if (distanceStr == null || launchTimeStamp == 0 || weightStr.equals("")) {
			return;
		}
		// Inputs are copied into finals on the UI thread before the worker starts. The request
		// therefore uses one consistent snapshot and never reads views from the background.
		final String distance = distanceStr;
		final String rangeFlag = rangeFlag();
		final long launchDate = launchTimeStamp;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = Url.MAIN_URL + "order/price";
				String[] paramterName = { "distance", "weight", "type", "rangeFlag", "launchDate" };
				// "type" is always the constant "1", and launchDate is sent as epoch milliseconds
				// in text form.
				String[] paramterValue = { distance, weightStr, "1", rangeFlag, launchDate + "" };
				String json = Post.postParameter(context, path, paramterName, paramterValue);
				// The raw JSON goes to the handler on the main thread; a null or empty body is
				// reported there as a server error.
				handler.obtainMessage(1, json).sendToTarget();
			}
		}).start();
	}

	private void nextStep() {
		// Checks run in order and only the first failure is shown. The same address together with
		// the same house number counts as one place and is rejected.
		if (startAddress.equals("") || endAddress.equals("")) {
			ToastUtil.show(context, R.string.screens_choose_address);
		} else if (startAddress.equals(endAddress) && startHouseNumber.equals(endHouseNumber)) {
			ToastUtil.show(context, R.string.screens_same_address);
		} else if (launchTimeStamp == 0) {
			ToastUtil.show(context, R.string.screens_choose_time);
		} else if (weightEt.getText().toString().equals("")) {
			ToastUtil.show(context, R.string.screens_weight_hint);
		} else if (!priceReady) {
			ToastUtil.show(context, R.string.screens_no_price);
		} else {
			Bundle bundle = new Bundle();
			bundle.putLong("launchTimeStamp", launchTimeStamp);
			// "2" for the anytime option, "1" for any other choice.
			bundle.putString("timeType", timeTypeRg.getCheckedRadioButtonId() == R.id.screens_anytime ? "2" : "1");
			bundle.putString("weight", weightEt.getText().toString());
			// 经纬度按“经度,纬度”发送
			bundle.putString("startLocation", StartPosition.longitude + "," + StartPosition.latitude);
			bundle.putString("endLocation", EndPosition.longitude + "," + EndPosition.latitude);
			bundle.putString("startAddress", startAddress);
			bundle.putString("startHouseNumber", startHouseNumber);
			bundle.putString("endAddress", endAddress);
			bundle.putString("endHouseNumber", endHouseNumber);
			// Sends the checked button's visible label text, not an id.
			bundle.putString("reachType", ((RadioButton) findViewById(reachTypeRg.getCheckedRadioButtonId())).getText().toString());
			bundle.putString("distance", distanceStr);
			bundle.putString("rangeFlag", rangeFlag());
			bundle.putInt("promoFee", couponsMoney);
			bundle.putInt("promoCardId", promoCardId);
			bundle.putDouble("price", price);
			Intent intent = new Intent(this, Delivery2Activity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Runs on the main thread and handles only what == 1. Status 0 stores data.data as the price
	 * and sets priceReady. Status 1 maps error codes to messages, and ERR_001 sets the cached
	 * isLogin to "1" so the next isLogin call opens the login screen. Any other status shows the
	 * server message. A JSON error is only logged, which leaves priceReady false.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			jsonPrice = (String) msg.obj;
			if (jsonPrice == null || jsonPrice.equals("")) {
				ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				return;
			}
			try {
				JSONObject jo = new JSONObject(jsonPrice);
				int status = jo.getInt("status");
				if (status == 0) {
					price = jo.getJSONObject("data").getDouble("data");
					priceTv.setText(Static.retainDecimal(price));
					priceReady = true;
				} else if (status == 1) {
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
					}
				} else {
					ToastUtil.show(context, jo.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field does not keep a reference to a destroyed activity.
		instance = null;
	}
}
