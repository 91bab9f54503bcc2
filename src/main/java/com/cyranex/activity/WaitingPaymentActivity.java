/*
 * Shows a passenger's order that is waiting for payment or for the other party's confirmation,
 * with a route map and a countdown, and cancels the order when the countdown reaches zero.
 * onCreate builds the views and map, then starts GetOrderMessage on a worker thread. Each worker
 * thread stores its raw server response in a json* field and posts a numbered message. The handler
 * parses that response on the main thread and may start the next thread in a chain: cancel then
 * push (2 then 3), wallet pay then push (4 then 5). The order response fills the screen, plans a
 * driving route and binds TimeService2, whose broadcasts drive the minute and second labels
 * through TimeReceiver.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.bean.OrderMessageBean;
import com.cyranex.extra.PersonalInformationActivity;
import com.cyranex.service.TimeService2;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingPaymentActivity extends Activity implements View.OnClickListener, LocationSource,
		AMapLocationListener, RouteSearch.OnRouteSearchListener {
	private LinearLayout back;
	private TextView time;
	private TextView price1;
	private TextView price2;
	private LinearLayout right;

	private CircularImage headPortrait;
	private TextView name;
	private ImageView sex;
	private ImageView professional;
	private LinearLayout carpooling;
	private TextView carName;
	private LinearLayout carNumber;
	private TextView carNumber1;
	private TextView carNumber2;
	private TextView score;
	private TextView tradeNumber;
	private ImageView call;
	private ImageView chat;
	private TextView minute;
	private TextView second;
	private TextView message1;
	private TextView message2;
	private TextView payment;

	/**
	 * Copied from the order in updateInterface; until the order loads it is false, so the payment
	 * button opens PaymentActivity.
	 */
	private boolean freeFlag;
	/**
	 * Order creation time in milliseconds, taken from the intent (0 if the extra is absent);
	 * startTimeService subtracts it from the server's current time to size the countdown.
	 */
	private long orderDatetime;
	/**
	 * 0 shows the car details block and makes the profile screen open with "car"; 1 hides the
	 * block. It stays 0 until the order response arrives.
	 */
	private int orderType;
	private String producerPhone;
	private String headPath;
	private String orderId;
	private ACache cache;

	private MapView mapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * The json* fields hold raw response text written by a worker thread just before it posts to
	 * handler; the handler reads them on the main thread after that message arrives.
	 */
	private String jsonOrderMessage;
	private String jsonWalletPay;
	private String jsonPushCompleteOrder;
	private String jsonCancelOrder;
	private String jsonPushCancelOrder;
	private Dialog dialog;
	private BroadcastReceiver timeReceiver;
	/**
	 * True while TimeService2 is bound; both unbind paths check it so the service is not unbound
	 * when it was never bound.
	 */
	private boolean servicesIsUp = false;
	// 等待条
	private Dialog loadingDialog;
	private Context context;
	/**
	 * Points at the most recently created instance; init() sets it and nothing in this class
	 * clears it.
	 */
	public static WaitingPaymentActivity instance = null;

	/**
	 * Order matters: init() finds the views and creates loadingDialog before Listener() attaches
	 * clicks, and the dialog is shown before the fetch thread starts, so the handler always has a
	 * dialog to dismiss.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting_payment);
		context = this;
		// 判断网络
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		init(savedInstanceState);
		Listener();
		loadingDialog.show();
		new Thread(new GetOrderMessage()).start();
	}

	// 事件监听
	private void Listener() {
		// The dialog's cancel and confirm buttons are wired separately in initDialog, also to this
		// listener.
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		headPortrait.setOnClickListener(this);
		call.setOnClickListener(this);
		chat.setOnClickListener(this);
		payment.setOnClickListener(this);
	}

	private void init(Bundle savedInstanceState) {
		// 显示地图
		mapView = (MapView) findViewById(R.id.map);
		// The map must receive the saved Bundle and the lifecycle calls below (onResume, onPause,
		// onSaveInstanceState, onDestroy) in step with the activity.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			// setLocationSource(this) plus setMyLocationEnabled(true) make the map call activate()
			// and deactivate() here, and fixes come back through onLocationChanged(AMapLocation).
			aMap = mapView.getMap();
			// 不显示"+"、"-"缩放控件
			aMap.getUiSettings().setZoomControlsEnabled(false);
			// 比例尺
			aMap.getUiSettings().setScaleControlsEnabled(true);
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
		}
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		time = (TextView) findViewById(R.id.time);
		price1 = (TextView) findViewById(R.id.price1);
		price2 = (TextView) findViewById(R.id.price2);
		right = (LinearLayout) findViewById(R.id.right);
		TextView cancel = (TextView) findViewById(R.id.rightTv);
		cancel.setText(R.string.cancel);
		cancel.setVisibility(View.VISIBLE);
		instance = this;
		headPortrait = (CircularImage) findViewById(R.id.headPortrait);
		name = (TextView) findViewById(R.id.name);
		sex = (ImageView) findViewById(R.id.sex);
		professional = (ImageView) findViewById(R.id.professional);
		carpooling = (LinearLayout) findViewById(R.id.carpooling);
		carName = (TextView) findViewById(R.id.carName);
		carNumber = (LinearLayout) findViewById(R.id.carNumber);
		carNumber1 = (TextView) findViewById(R.id.carNumber1);
		carNumber2 = (TextView) findViewById(R.id.carNumber2);
		score = (TextView) findViewById(R.id.score);
		tradeNumber = (TextView) findViewById(R.id.number);
		call = (ImageView) findViewById(R.id.call);
		chat = (ImageView) findViewById(R.id.chat);
		minute = (TextView) findViewById(R.id.minute);
		second = (TextView) findViewById(R.id.second);
		message1 = (TextView) findViewById(R.id.message1);
		message2 = (TextView) findViewById(R.id.message2);
		payment = (TextView) findViewById(R.id.payment);
		// 接收时间
		IntentFilter filter = new IntentFilter();
		// The action string must match what TimeService2 broadcasts; the receiver stays registered
		// until onDestroy unregisters it.
		filter.addAction("com.cyranex.service.TimeService2");
		timeReceiver = new TimeReceiver();
		this.registerReceiver(timeReceiver, filter);

		loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
		orderId = getIntent().getStringExtra("orderId");
		orderDatetime = getIntent().getLongExtra("orderDatetime", 0);
	}

	/**
	 * One handler serves the activity's views and the cancel dialog's buttons, told apart by view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// 取消订单
			initDialog();
			dialog.show();
			break;
		// dialog框
		case R.id.confirm:
			// 确认取消订单
			Intent intent = new Intent(WaitingPaymentActivity.this, CancelOrderActivity.class);
			// Hands the cancellation to CancelOrderActivity, along with the order type and phone
			// taken from the loaded order; without a loaded order these are 0 and null.
			intent.putExtra("orderId", orderId);
			intent.putExtra("orderType", orderType);
			intent.putExtra("which", "waitingPayment");
			intent.putExtra("producerPhone", producerPhone);
			startActivity(intent);
			dialog.dismiss();
			break;
		case R.id.back:
			// Unbinding here and clearing the flag keeps onDestroy from unbinding a second time
			// after finish().
			if (servicesIsUp) {
				this.unbindService(conn);
				servicesIsUp = false;
			}
			Intent myorderIntent = new Intent(WaitingPaymentActivity.this, MyOrderActivity.class);
			myorderIntent.putExtra("passenger", "passenger");
			startActivity(myorderIntent);
			finish();
			break;
		// 查看对方信息
		case R.id.headPortrait:
			// orderType 0 sends "car", anything else sends "express".
			Intent ownerMessageIntent = new Intent(WaitingPaymentActivity.this, PersonalInformationActivity.class);
			ownerMessageIntent.putExtra("id", orderType == 0 ? "car" : "express");
			ownerMessageIntent.putExtra("whoClick", "passenger");
			ownerMessageIntent.putExtra("phone", producerPhone);
			startActivity(ownerMessageIntent);
			break;
		case R.id.payment:
			// freeFlag orders call the wallet-pay endpoint from here with no payment screen; on
			// success the handler chain ends in WaitingConfirmActivity.
			if (freeFlag) {
				// 等待车主确认
				new Thread(new WalletPay()).start();
			} else {
				// 去支付
				Intent paymentIntent = new Intent(WaitingPaymentActivity.this, PaymentActivity.class);
				paymentIntent.putExtra("orderId", orderId);
				startActivity(paymentIntent);
			}
			break;
		// 打电话
		case R.id.call:
			// ACTION_CALL dials at once rather than opening the dialer, so the app needs the
			// CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + producerPhone));
			startActivity(phoneIntent);
			break;
		// 跟对方联系
		case R.id.chat:
			// 聊天
			Intent messageIntent = new Intent(WaitingPaymentActivity.this, MessageActivity.class);
			// Nickname is read back from the label updateInterface filled; before the order loads
			// it is whatever the layout holds.
			messageIntent.putExtra("orderId", orderId);
			messageIntent.putExtra("nickname", name.getText().toString());
			messageIntent.putExtra("producerPhone", producerPhone);
			messageIntent.putExtra("portrait", headPath);
			startActivity(messageIntent);
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		}
	}

	// 更新界面
	private void updateInterface(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
		// Fills every part of the screen from the parsed order. Each contains() check looks at the
		// raw response text, not at the parsed object, so a section is only touched when that key
		// name appears somewhere in the response.
		freeFlag = orderMessage.freeFlag;
		// 设置时间
		long timeStamp = orderMessage.launchDatetime;
		// launchDatetime is formatted by Static, and the weekday index it returns selects the
		// entry in Static.weekOfDays shown in brackets.
		String timeDeparture = Static.TimestampToString2(timeStamp);
		int number = Static.getWeekOfTimestamp(timeStamp);
		time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");
		// 设置价格
		if (jsonOrderMessage.contains("price")) {
			// 订单金额+感谢费-优惠劵的钱
			String price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee - orderMessage.promoFee);
			// The total is price + thankFee - promoFee, split at the decimal point. For example,
			// if retainDecimal gives "23.50", price1 shows "￥23" and price2 shows ".50". The split
			// needs a "." in the string.
			if (!price.equals("")) {
				price1.setText("￥" + price.split("[.]")[0]);
				price2.setText("." + price.split("[.]")[1]);
			}
		}
		// 显示起点并规划路线
		setMarker(orderMessage);
		// 电话
		producerPhone = orderMessage.producerPhone;
		if (jsonOrderMessage.contains("portrait")) {
			headPath = orderMessage.portrait;
			if (headPath != null && !headPath.equals("")) {
				// Backslashes in the stored path become forward slashes before the path is
				// appended to Url.IMAGE_URL; an empty or null path falls back to the no_head
				// image.
				headPath = headPath.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, headPortrait,
						ImageLoaderHelper.getOptions1());
			} else {
				headPortrait.setImageResource(R.mipmap.no_head);
			}
		} else {
			headPath = "";
		}
		// 姓名
		name.setText(orderMessage.nickname);
		// 性别
		boolean gender = orderMessage.gender;
		// true selects the male icon and false the female icon.
		if (gender) {
			sex.setImageResource(R.mipmap.male);
		} else {
			sex.setImageResource(R.mipmap.female);
		}
		// 大v证书
		if (jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null) {
			// The certificate image is shown only when the key is in the response and the field is
			// non-null; otherwise the view is removed from layout with GONE.
			professional.setVisibility(View.VISIBLE);
			String occupationpicture = orderMessage.occupationpicture.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + occupationpicture, professional,
					ImageLoaderHelper.getOptions2());
		} else {
			professional.setVisibility(View.GONE);
		}
		orderType = orderMessage.orderType;
		if (orderType == 0) {
			carpooling.setVisibility(View.VISIBLE);
			// 车型
			if (jsonOrderMessage.contains("subBrand")) {
				// subBrand and plateNumber apply only when orderType is 0; for type 1 the whole
				// carpooling block is hidden.
				carName.setVisibility(View.VISIBLE);
				carName.setText(orderMessage.subBrand);
			} else {
				carName.setVisibility(View.GONE);
			}
			// 车牌号
			if (jsonOrderMessage.contains("plateNumber")) {
				// Shows the first two characters and everything from index 5 on, in brackets.
				// substring(5) needs at least five characters; with exactly five, carNumber2 shows
				// only "]".
				String plateNumber = orderMessage.plateNumber;
				if (plateNumber == null || plateNumber.equals("")) {
					carNumber.setVisibility(View.GONE);
				} else {
					carNumber.setVisibility(View.VISIBLE);
					carNumber1.setText("[" + plateNumber.substring(0, 2));
					carNumber2.setText(plateNumber.substring(5) + "]");
				}
			} else {
				carNumber.setVisibility(View.GONE);
			}
		} else if (orderType == 1) {
			carpooling.setVisibility(View.GONE);
		}
		// 分数
		if (jsonOrderMessage.contains("score")) {
			// score and orderCount labels keep their layout text when the key is missing.
			score.setText(Static.retainDecimal1(orderMessage.score) + "分");
		}
		// 交易次数
		if (jsonOrderMessage.contains("orderCount")) {
			tradeNumber.setText(orderMessage.orderCount + "次");
		}
		// 底下的一行字
		if (jsonOrderMessage.contains("freeFlag")) {
			// 如果是请客订单
			if (orderMessage.freeFlag) {
				// Treat orders show the confirm texts; normal orders, and responses with no
				// freeFlag key, show the payment texts.
				message1.setText(R.string.waiting_confirm);
				message2.setText(R.string.outtime_confirm);
				payment.setText(R.string.confirm_peer);
			} else {
				// 普通订单
				message1.setText(R.string.waiting_payment);
				message2.setText(R.string.outtime_payment);
				payment.setText(R.string.payment);
			}
		} else {
			message1.setText(R.string.waiting_payment);
			message2.setText(R.string.outtime_payment);
			payment.setText(R.string.payment);
		}
	}

	/**
	 * 移动到起点并规划驾车路线
	 */
	private void setMarker(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
		// Centres the camera on the start point at zoom 15 with no tilt or bearing, then asks for
		// the driving route asynchronously; onDriveRouteSearched draws it later.
		LatLng startPosition = new LatLng(orderMessage.startLatitude, orderMessage.startLongitude);
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(startPosition, 15, 0, 0)));
		LatLonPoint startPoint = new LatLonPoint(orderMessage.startLatitude,
				orderMessage.startLongitude);
		LatLonPoint endPoint = new LatLonPoint(orderMessage.endLatitude,
				orderMessage.endLongitude);
		searchRouteResult(startPoint, endPoint);
	}

	private void initDialog() {
		dialog = new Dialog(context, R.style.mydialog);
		// The cancel and confirm ids are inside this dialog layout, so onClick finds them under
		// those ids.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
		LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	/** 定位的资源 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// The manager is created only once per activation; deactivate() destroys it and sets it to
		// null, so the next activate() builds a new one.
		mListener = onLocationChangedListener;
		if (mAMapLocationManager == null) {
			// 初始化定位，只采用网络定位
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Updates every 60 000 ms with a minimum distance of 1000; results arrive in
			// onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 1000, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Only fixes with error code 0 are passed to the map's listener; after deactivate() sets
		// mListener to null, late fixes are dropped.
		if (mListener != null && aMapLocation != null) {
			if (aMapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(aMapLocation);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {// 位置发生变化时回调

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop on every pause, not only when the activity is destroyed.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Unbinds only if the back button has not already done so; the time receiver registered in
		// init() is always unregistered here.
		if (servicesIsUp) {
			this.unbindService(conn);
		}
		this.unregisterReceiver(timeReceiver);
	}

	/**
	 * Turns elapsed time since the order into minutes and seconds left of 30 minutes. Example:
	 * currentTimestamp - orderDatetime = 150 000 ms, which is 2 whole minutes, so min = 29 - 2 =
	 * 27. sec = 60 - (2.5 - 2) * 60 = 30, giving 27:30. A difference of exactly 0 gives 30:00, and
	 * past 30 minutes both parts are 0.
	 */
	private void startTimeService(long currentTimestamp) {
		// 剩余的时间
		int min = 0;
		int sec = 0;
		long timeDifference = 0;
		timeDifference = currentTimestamp - orderDatetime;
		if (timeDifference == 0) {
			min = 30;
		} else if (timeDifference > 0 && timeDifference < 1 * 60 * 1000) {
			min = 29;
		} else if (30 - (timeDifference / 1000 / 60) > 0) {
			// timeDifference / 1000 / 60 is integer division, so this counts whole minutes; 29
			// rather than 30 because the partial minute is carried in sec.
			min = (int) (29 - (timeDifference / 1000 / 60));
		} else {
			min = 0;
		}
		// 超过30分钟时秒数为0
		if (timeDifference != 0 && timeDifference <= 30 * 60 * 1000) {
			// timeDifference / 1000 is long division and the later / 60.0 is floating, so the
			// bracket is the fraction of the current minute already used.
			if (timeDifference / 1000 / 60 >= 1) {
				sec = (int) (60 - (timeDifference / 1000 / 60.0 - timeDifference / 1000 / 60) * 60);
			} else {
				// 小于1分钟
				sec = (int) (60 - timeDifference / 1000);
			}
		} else {
			sec = 0;
		}
		// 结束时间
		cache.remove("min2");
		// The old values are removed, then the new ones are stored as strings under min2 and sec2
		// before TimeService2 is bound.
		cache.remove("sec2");
		cache.put("min2", "" + min);
		cache.put("sec2", "" + sec);
		Intent timeService = new Intent(this, TimeService2.class);
		// BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while
		// bound; the flag then lets back and onDestroy unbind it.
		this.bindService(timeService, conn, this.BIND_AUTO_CREATE);
		servicesIsUp = true;
	}

	// 绑定计时服务
	private ServiceConnection conn = new ServiceConnection() {
		// The bind is the only link to TimeService2 here; countdown values arrive through the
		// broadcast received by TimeReceiver, not through this connection.
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			TimeService2.MyBinder timeBinder = (TimeService2.MyBinder) binder;
		}
	};

	/**
	 * 开始进行路径规划搜索
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Runs a driving query from start to end with the default driving mode and no waypoints,
		// avoid areas or avoid roads; the listener is this activity.
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault,
				null, null, ""); // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 步行路线规划的回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

	}

	/**
	 * 公交路线规划的回调
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	/**
	 * 驾车路径规划的回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Code 0 means a result arrived. Only the first path is drawn, with custom start and end
		// icons and a custom line colour. Codes 27 and 32 show the network and key messages, and
		// any other code is appended to a generic error text.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				DrivePath drivePath = result.getPaths().get(0);
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath,
						result.getStartPos(), result.getTargetPos()) {
					@Override
					protected BitmapDescriptor getStartBitmapDescriptor() {
						return BitmapDescriptorFactory.fromResource(R.mipmap.tap_startpoint_icon);
					}

					@Override
					protected BitmapDescriptor getEndBitmapDescriptor() {
						return BitmapDescriptorFactory.fromResource(R.mipmap.tap_endpoint_icon);
					}

					@Override
					protected int getDriveColor() {
						return Color.parseColor("#35b827");
					}
				};
				// removeFromMap is called before addToMap; zoomToSpan then fits the camera to the
				// drawn route.
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				ToastUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil.show(this, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 获取订单信息
	 */
	class GetOrderMessage implements Runnable {
		/**
		 * Requests the order with role "2"; the response is left in jsonOrderMessage for handler
		 * case 1.
		 */
		@Override
		public void run() {
			String path = Url.MAIN_URL + "order/get";
			String[] paramterName = { "orderId", "role" };
			String[] paramterValue = { orderId, "2" };
			jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 线程，订单取消
	 */
	class CancelOrder implements Runnable {
		/**
		 * Started only by TimeReceiver when the countdown reaches 0:00; a successful response
		 * leads to PushCancelOrder.
		 */
		@Override
		public void run() {
			String path = Url.MAIN_URL + "order/cancel";
			String[] paramterName = { "orderId", "reasonId" };
			String[] paramterValue = { orderId, "91" };// 超时订单
			jsonCancelOrder = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 线程，推送
	 */
	class PushCancelOrder implements Runnable {
		/**
		 * Sends a message about the order to producerPhone; the handler reads the response in case
		 * 3.
		 */
		@Override
		public void run() {
			String path = Url.MAIN_URL + "order/sendmsg";
			String[] paramterName = { "orderId", "phones", "type", "customize" };
			String[] paramterValue = { orderId, producerPhone, "1", "3" };
			jsonPushCancelOrder = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Runs only for freeFlag orders from the payment button; a successful response starts
	 * PushCompleteOrder.
	 */
	class WalletPay implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "pay/payByWallet";
			String[] paramterName = { "orderId" };
			String[] paramterValue = { orderId };
			jsonWalletPay = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Same endpoint as PushCancelOrder, with a different customize value; success in case 5 moves
	 * to WaitingConfirmActivity.
	 */
	class PushCompleteOrder implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "order/sendmsg";
			String[] paramterName = { "orderId", "phones", "type", "customize" };
			String[] paramterValue = { orderId, producerPhone, "1", "4" };
			jsonPushCompleteOrder = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * Created on the main thread, so every case runs there and may touch views. Each case reads
	 * the json field its thread wrote, shows abnormalServer for a null or empty response, and for
	 * status 1 maps ERR_000, ERR_001 and ERR_002 to string resources. ERR_001 also stores "1"
	 * under isLogin in the cache.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Order loaded: with status 0 the timer starts before the Gson parse, using the
			// response's currentDate. The loading dialog is dismissed on every path except status
			// 0 with a null data.data.
			case 1:
				if (jsonOrderMessage == null || jsonOrderMessage.equals("")) {
					loadingDialog.dismiss();
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonOrderMessage);
						int status = jo.getInt("status");
						if (status == 0) {
							long currentTimestamp = jo.getLong("currentDate");
							// 启动定时器
							startTimeService(currentTimestamp);
							Gson gson = new Gson();
							OrderMessageBean orderMessageBean = gson.fromJson(
									jsonOrderMessage, OrderMessageBean.class);
							OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
							if (orderMessage != null) {
								loadingDialog.dismiss();
								updateInterface(orderMessage);
							}
						} else if (status == 1) {
							loadingDialog.dismiss();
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
							loadingDialog.dismiss();
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
					}
				}
				break;
			case 2:
				if (jsonCancelOrder == null || jsonCancelOrder.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonCancelOrder);
						int status = jo.getInt("status");
						if (status == 0) {
							// 推送
							new Thread(new PushCancelOrder()).start();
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
				break;
			// Unlike the other cases, any status other than 1, including 0, shows the response's
			// message text.
			case 3:
				if (jsonPushCancelOrder == null || jsonPushCancelOrder.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonPushCancelOrder);
						if (jo.getInt("status") == 1) {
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
				break;
			case 4:
				if (jsonWalletPay == null || jsonWalletPay.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonWalletPay);
						int status = jo.getInt("status");
						if (status == 0) {
							new Thread(new PushCompleteOrder()).start();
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
				break;
			case 5:
				if (jsonPushCompleteOrder == null || jsonPushCompleteOrder.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonPushCompleteOrder);
						int status = jo.getInt("status");
						// Success here is the end of the pay chain: it opens the confirm screen
						// and finishes this one.
						if (status == 0) {
							Intent intent = new Intent(WaitingPaymentActivity.this, WaitingConfirmActivity.class);
							intent.putExtra("orderId", orderId);
							WaitingPaymentActivity.this.startActivity(intent);
							WaitingPaymentActivity.this.finish();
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
				break;
			}
		}
	};

	/**
	 * 接收广播
	 */
	class TimeReceiver extends BroadcastReceiver {
		/**
		 * Pads each value to two digits, so 5 shows as "05". Missing min or sec extras count as 0,
		 * so a broadcast without them also starts CancelOrder.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			int min = extras.getInt("min", 0);
			int sec = extras.getInt("sec", 0);
			if (min < 10) {
				minute.setText(String.valueOf("0" + min));
			} else {
				minute.setText(String.valueOf("" + min));
			}
			if (sec < 10) {
				second.setText(String.valueOf("0" + sec));
			} else {
				second.setText(String.valueOf("" + sec));
			}
			// 超时取消订单
			if (min == 0 && sec == 0) {
				// A cancel request is started on every broadcast that reads 0:00.
				new Thread(new CancelOrder()).start();
			}
		}
	}
}
