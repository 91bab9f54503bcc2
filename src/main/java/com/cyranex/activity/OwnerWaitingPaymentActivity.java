/*
 * Displays one order fetched by its id while the screen waits for the other party to confirm or
 * pay. onCreate binds the views, sets up the map, shows a loading dialog and starts
 * GetOrderMessage on a background thread. That thread stores the server reply in jsonOrderMessage
 * and signals the handler, which parses it on the main thread. updateInterface then fills the
 * carpool or delivery panels and calls setMarker, which starts an asynchronous driving-route
 * search that onDriveRouteSearched draws. A push-message receiver, registered in init() and
 * unregistered in onDestroy, opens a cancel or payment dialog whose buttons leave this screen
 * through onClick.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.cyranex.adapter.GoodsPictureAdapter;
import com.cyranex.bean.OrderMessageBean;
import com.cyranex.extra.PersonalInformationActivity;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.MyOnGestureListener;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;
import com.cyranex.view.NoScrollGridView;

import io.yunba.android.manager.YunBaManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, the map's location source, the location listener and the
 * route-search listener, so the map and search library call back into methods of this class.
 */
public class OwnerWaitingPaymentActivity extends Activity implements
		View.OnClickListener, LocationSource, AMapLocationListener,RouteSearch.OnRouteSearchListener {
	private Context context;
	private LinearLayout back;
	private TextView time;
	private TextView price1;
	private TextView price2;
	private TextView departureDate;// 出发日期
	private TextView departureTime;
	private TextView timeType;
	private TextView freeFlagTv;
	private TextView deliveryTime;
	private FrameLayout carpoolFlag;
	private CircularImage headPortrait;
	private TextView name;
	private ImageView sex;
	private ImageView professional;
	private ImageView certification;
	private ImageView chat;
	private TextView origin1;
	private TextView destination1;
	private ImageView call;
	private LinearLayout carpooingOrderMessage;
	private LinearLayout carpoolingMessage;
	private LinearLayout thankNumber;
	private TextView numberTv;
	private TextView thankFeeTv;
	private TextView leaveMessage;
	private ImageView carpooingDetailsIv;
	private LinearLayout deliveryOrderMessage;
	private LinearLayout deliveryMessage;
	private LinearLayout thingMessage;
	private TextView thingName;
	private TextView thingWeight;
	private TextView deliveryLeaveMessage;
	private TextView deliveryThankFee;
	private ImageView deliveryDetailsIv;
	private TextView origin;
	private TextView destination;
	private TextView consigneeName;
	private TextView consigneePhone;
	private LinearLayout picture;
	private NoScrollGridView gridView;
	/**
	 * Raw picture list text of a delivery order, kept so initBigPictureDialog can split it again
	 * and index it with the same order the grid adapter used.
	 */
	private String picturePath;
	/**
	 * Server reply written by the GetOrderMessage thread and read by the handler and
	 * updateInterface after message 1 arrives.
	 */
	private String jsonOrderMessage;
	/**
	 * Set from the order in updateInterface: 0 selects the carpool panel, 1 the delivery panel;
	 * onClick also uses it to choose the "car" or "express" extra.
	 */
	private int orderType;
	/**
	 * Set from the order; it picks the price formula, the status texts and the payment dialog's
	 * title, so it must be set before initPaymentOrderDialog runs.
	 */
	private boolean freeFlag;
	/**
	 * Portrait path with backslashes turned into slashes, or "" when the reply has no portrait
	 * text; it is passed on to the chat screen.
	 */
	private String headPath;
	private String customerPhone;
	/**
	 * Runs on the main thread, so view updates from the background request happen here and not in
	 * GetOrderMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取订单信息
			case 1:
				// A null or empty reply is treated as a server error; the loading dialog is closed
				// so the screen is not left blocked.
				if (jsonOrderMessage == null || jsonOrderMessage.equals("")) {
					dialog.dismiss();
					ToastUtil.show(context,
							getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonOrderMessage);
						int status = jo.getInt("status");
						// Status 0 carries the order under data.data; the loading dialog is
						// dismissed only when that nested object is present.
						if (status == 0) {
							Gson gson = new Gson();
							OrderMessageBean orderMessageBean = gson.fromJson(
									jsonOrderMessage, OrderMessageBean.class);
							OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
							if (null != orderMessage) {
								dialog.dismiss();
								updateInterface(orderMessage);
							}

						} else if (status == 1) {
							dialog.dismiss();
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000": {
								ToastUtil.show(context, R.string.err_000);
								break;
							}
							case "ERR_001": {
								ToastUtil.show(context, R.string.err_001);
								// Error code ERR_001 also stores "1" under the key "isLogin" in
								// the shared cache, for other screens to read.
								cache.put("isLogin", "1");
								break;
							}
							case "ERR_002": {
								ToastUtil.show(context, R.string.err_003);
								break;
							}
							default:
								ToastUtil.show(context, message);
								break;
							}
						} else {
							dialog.dismiss();
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						dialog.dismiss();
						ToastUtil.show(context,
								getResources().getString(R.string.abnormalServer));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Order id taken from the launching intent's "orderId" extra; it is sent to the server and
	 * passed on to the chat and confirm screens.
	 */
	private String orderId;

	/**
	 * 更新界面
	 * 
	 * @param orderMessage
	 */
	private void updateInterface(
			OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
		// orderType and freeFlag are copied into fields first because later code and the dialogs
		// read them after this method returns.
		orderType = orderMessage.orderType;
		freeFlag = orderMessage.freeFlag;
		// The map camera and route search start before the text fields are filled; the route
		// itself arrives later through onDriveRouteSearched.
		setMarker(orderMessage);
		customerPhone = orderMessage.customerPhone;
		long timeStamp = orderMessage.launchDatetime;
		String timeDeparture = Static.TimestampToString2(timeStamp);
		int number = Static.getWeekOfTimestamp(timeStamp);
		time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");
		// 价格
		String price;
		// When freeFlag is set the shown amount is price plus thankFee; otherwise servicePrice is
		// taken off, e.g. price 30, thankFee 5, servicePrice 3 gives 32.
		if (orderMessage.freeFlag) {
			price = Static.retainDecimal(orderMessage.price
					+ orderMessage.thankFee);
		} else {
			price = Static.retainDecimal(orderMessage.price
					+ orderMessage.thankFee - orderMessage.servicePrice);
		}
		// The formatted amount must contain a dot: a text of "32.50" shows "￥32" in price1 and
		// ".50" in price2.
		price1.setText("￥" + price.split("[.]")[0]);
		price2.setText("." + price.split("[.]")[1]);
		String timeDepartureDay = Static
				.TimestampToString2(orderMessage.launchDatetime);
		// Today/tomorrow labels appear only when TimestampToString2 yields the same "MM-dd" text
		// as dayFormat. Calendar.add on DAY_OF_YEAR rolls over the year end, so on Dec 31 nextDay is
		// "01-01".
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd", Locale
				.getDefault());
		String currentDay = dayFormat.format(System.currentTimeMillis());

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		String nextDay = dayFormat.format(calendar.getTime());

		if (timeDepartureDay.equals(currentDay))// 今天
		{
			departureDate.setText(R.string.today);
		} else if (timeDepartureDay.equals(nextDay))// 明天
		{
			departureDate.setText(R.string.tomorrow);
		} else {
			departureDate.setText(Static
					.TimestampToString2(orderMessage.launchDatetime));
		}
		departureTime.setText(Static
				.TimestampToString3(orderMessage.launchDatetime));

		// Value 1 shows the on-time label and 2 the any-time label; any other value leaves
		// timeType's text unchanged.
		int launchDatetimeSupplement = orderMessage.launchDatetimeSupplement;
		if (launchDatetimeSupplement == 1) {
			timeType.setText(R.string.ontime1);
		} else if (launchDatetimeSupplement == 2) {
			timeType.setText(R.string.anytime1);
		}

		if (freeFlag) {
			freeFlagTv.setVisibility(View.VISIBLE);
		} else {
			freeFlagTv.setVisibility(View.GONE);
		}

		if (orderType == 0) {
			boolean iscarpool = orderMessage.carpoolFlag;
			if (iscarpool) {
				carpoolFlag.setVisibility(View.VISIBLE);
			} else {
				carpoolFlag.setVisibility(View.GONE);
			}
		} else {
			// For delivery orders the arrival text is shown only when reachType is non-empty;
			// otherwise deliveryTime keeps its layout visibility.
			if (orderMessage.reachType == null
					|| orderMessage.reachType.equals("")) {

			} else {
				deliveryTime.setVisibility(View.VISIBLE);
				deliveryTime.setText(orderMessage.reachType);
			}
		}

		// The check looks for the word in the raw JSON text, not for a parsed field; when it is
		// absent headPath becomes "" so the chat extra is never null.
		if (jsonOrderMessage.contains("portrait")) {
			headPath = orderMessage.portrait;
			if (headPath == null || headPath.equals("")) {
				headPortrait.setImageResource(R.mipmap.no_head);
			} else {
				// Server paths may use backslashes; they are turned into slashes before being
				// joined to Url.IMAGE_URL, as is done for every image path in this class.
				headPath = headPath.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(
						Url.IMAGE_URL + headPath, headPortrait, 
						ImageLoaderHelper.getOptions1());
			}
		}else {
			headPath = "";
		}

		name.setText(orderMessage.nickname);
		boolean gender = orderMessage.gender;
		if (gender) {
			sex.setImageResource(R.mipmap.male);
		} else {
			sex.setImageResource(R.mipmap.female);
		}

		// The occupation badge needs both the word in the raw reply and a non-null field;
		// otherwise the image view is hidden.
		if (jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null) {
			professional.setVisibility(View.VISIBLE);
			String occupationpicture = orderMessage.occupationpicture;
			occupationpicture = occupationpicture.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+occupationpicture, professional,
					ImageLoaderHelper.getOptions2());
		} else {
			professional.setVisibility(View.GONE);
		}
		boolean authenticated = orderMessage.authenticated;
		if (authenticated) {
			certification.setVisibility(View.VISIBLE);
		} else {
			certification.setVisibility(View.GONE);
		}
		origin1.setText(orderMessage.startLocation);
		destination1.setText(orderMessage.endLocation);
		if (orderType == 0) {// 拼车
			deliveryOrderMessage.setVisibility(View.GONE);
			int personCount = orderMessage.personCount;
			int thankFee = orderMessage.thankFee;
			String supplementInfo = orderMessage.supplementInfo;
			// The carpool extra panel is hidden only when there is at most one person, no thank
			// fee and no message; e.g. personCount 1 with thankFee 5 shows the panel with the
			// count hidden and "含感谢费5元" shown.
			if (personCount <= 1 && thankFee <= 0 && (supplementInfo == null || supplementInfo.equals(""))) {
				carpooingOrderMessage.setVisibility(View.GONE);
			} else {
				carpooingOrderMessage.setVisibility(View.VISIBLE);
				if (personCount <= 1 && thankFee <= 0) {
					thankNumber.setVisibility(View.GONE);
				} else {
					thankNumber.setVisibility(View.VISIBLE);
					if (personCount > 1) {
						numberTv.setVisibility(View.VISIBLE);
						numberTv.setText(personCount + "人");
					} else {
						numberTv.setVisibility(View.GONE);
					}
					if (thankFee > 0) {
						thankFeeTv.setVisibility(View.VISIBLE);
						thankFeeTv.setText("含感谢费" + thankFee
								+ "元");
					} else {
						thankFeeTv.setVisibility(View.GONE);
					}
				}
				if (supplementInfo == null || supplementInfo.equals("")) {
					leaveMessage.setVisibility(View.GONE);
				} else {
					leaveMessage.setVisibility(View.VISIBLE);
					leaveMessage.setText(supplementInfo);
				}
			}
		} else if (orderType == 1) {// 物流
			// Delivery orders hide the carpool panel and show goods name, weight in kg, note and
			// thank fee, each hidden when empty or zero.
			carpooingOrderMessage.setVisibility(View.GONE);
			deliveryOrderMessage.setVisibility(View.VISIBLE);
			thingMessage.setVisibility(View.VISIBLE);
			thingName.setText(orderMessage.goodName);
			thingWeight.setText(orderMessage.weight + "kg");
			String explainText = orderMessage.explainText;
			int thankFee = orderMessage.thankFee;
			if (explainText == null || explainText.equals("")) {
				deliveryLeaveMessage.setVisibility(View.GONE);
			} else {
				deliveryLeaveMessage.setVisibility(View.VISIBLE);
				deliveryLeaveMessage.setText(explainText);
			}
			if (thankFee > 0) {
				deliveryThankFee.setVisibility(View.VISIBLE);
				deliveryThankFee
						.setText("含感谢费" + thankFee + "元");
			} else {
				deliveryThankFee.setVisibility(View.GONE);
			}
			// A non-empty address supplement is appended in parentheses, e.g. start "A" with
			// supplement "B" shows "A(B)".
			if (orderMessage.consignerAddressSupplement == null
					|| orderMessage.consignerAddressSupplement.equals("")) {
				origin.setText(orderMessage.startLocation);
			} else {
				origin.setText(orderMessage.startLocation + "("
						+ orderMessage.consignerAddressSupplement + ")");
			}
			if (orderMessage.consigneeAddressSupplement == null
					|| orderMessage.consigneeAddressSupplement.equals("")) {
				destination.setText(orderMessage.endLocation);
			} else {
				destination.setText(orderMessage.endLocation
						+ "(" + orderMessage.consigneeAddressSupplement + ")");
			}
			consigneeName.setText(orderMessage.consigneeName);
			consigneePhone.setText(orderMessage.consigneePhone);
			// 判断此json中是否含有图片字段
			if (jsonOrderMessage.contains("pictures")
					&& !orderMessage.pictures.equals("")) {
				picture.setVisibility(View.VISIBLE);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				picturePath = orderMessage.pictures;
				List<String> picturePaths = Static
						.getPicturePath(picturePath);
				GoodsPictureAdapter goodsPictureAdapter = new GoodsPictureAdapter(
						context, picturePaths);
				gridView.setAdapter(goodsPictureAdapter);
			} else {
				picture.setVisibility(View.GONE);
			}
		}
		// The status line uses 他 when gender is true and 她 otherwise; freeFlag chooses the confirm
		// wording over the payment wording.
		if (freeFlag) {
			if (orderMessage.gender) {
				waitingConfirm.setText("等待他确认");
			} else {
				waitingConfirm.setText("等待她确认");
			}
			waitingConfirmDescribe.setText(getResources().getString(R.string.grab_order_message3));
		} else {
			if (orderMessage.gender) {
				waitingConfirm.setText("等待他付款");
			} else {
				waitingConfirm.setText("等待她付款");
			}
			waitingConfirmDescribe.setText(getResources().getString(R.string.grab_order_message2));
		}
	}

	/**
	 * 在地图上标记
	 * 
	 * @param orderMessage
	 */
	private void setMarker(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
		// The camera moves to the start point at zoom 15 with no tilt or bearing; zoomToSpan in
		// onDriveRouteSearched later refits it to the whole route.
		LatLng startPosition = new LatLng(orderMessage.startLatitude, orderMessage.startLongitude);
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(startPosition, 15, 0, 0)));
		// 设置起点、终点并计算路线
		LatLonPoint startPoint = new LatLonPoint(orderMessage.startLatitude, orderMessage
				.startLongitude);
		LatLonPoint endPoint = new LatLonPoint(orderMessage.endLatitude, orderMessage.endLongitude);
		searchRouteResult(startPoint, endPoint);
	}

	private ACache cache;
	private Dialog cancelOrderDialog;
	private Dialog completePaymentOrderDialog;
	private GestureDetector carpoolingGestureDetector;
	private GestureDetector deliveryGestureDetector;
	private AMap aMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_waiting_payment);
		context = OwnerWaitingPaymentActivity.this;
		// A missing network only shows a toast; loading still continues and any failure is
		// reported through the handler.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		init(savedInstanceState);
		Listener();
		// Each detector gets a MyOnGestureListener built with a panel and its arrow image; touches
		// on the arrow are forwarded to it by Listener.
		carpoolingGestureDetector = new GestureDetector(this, new MyOnGestureListener(
                true, carpoolingMessage, carpooingDetailsIv));
		deliveryGestureDetector = new GestureDetector(this, new MyOnGestureListener(
                true, deliveryMessage, deliveryDetailsIv));
		// The loading dialog is shown before the request thread starts; the handler closes it when
		// the reply is handled.
		dialog.show();
		// 获取订单信息
		new Thread(new GetOrderMessage()).start();
	}

	private void Listener() {
		back.setOnClickListener(this);
		headPortrait.setOnClickListener(this);
		call.setOnClickListener(this);
		chat.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A fresh dialog is built for each tap so it shows the image at the tapped
				// position.
				initBigPictureDialog(position);
				bigPictureDialog.show();
			}
		});
		// Returning true consumes every touch on the arrow, so the whole gesture goes to the
		// detector and not to the view's own handling.
		carpooingDetailsIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                carpoolingGestureDetector.onTouchEvent(event);
                return true;
            }
        });
		deliveryDetailsIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deliveryGestureDetector.onTouchEvent(event);
                return true;
            }
        });
	}
	private Dialog bigPictureDialog;

	/**
	 * Re-splits picturePath with the same Static.getPicturePath used for the grid adapter, so
	 * position points to the same picture the user tapped.
	 */
	private void initBigPictureDialog(int position) {
		bigPictureDialog = new Dialog(context, R.style.mydialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_big_picture, null);
		bigPictureDialog.setCanceledOnTouchOutside(true);
		bigPictureDialog.setCancelable(true);
		bigPictureDialog.setContentView(view);
		ImageView image = (ImageView) view.findViewById(R.id.big_picture);
		List<String> picturePaths = Static
				.getPicturePath(picturePath);
		String path = picturePaths.get(position).replace("\\", "/");
		ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+path, image,
				ImageLoaderHelper.getOptions3());
	}

	/**
	 * mapView.onCreate must receive the saved state before getMap is used; the null check keeps
	 * the map settings from being applied twice.
	 */
	private void init(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);// 缩放
			aMap.getUiSettings().setScaleControlsEnabled(true);// 比例尺
			// Registering this activity as the location source makes the map call activate and
			// deactivate, which start and stop location updates.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位模式
		}
	}

	/**
	 * Binds every view, reads the order id from the intent and builds the loading dialog; it must
	 * run before Listener and before the request thread starts, because both use these fields.
	 */
	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		time = (TextView) findViewById(R.id.time);
		price1 = (TextView) findViewById(R.id.price1);
		price2 = (TextView) findViewById(R.id.price2);
		departureDate = (TextView) findViewById(R.id.date);
		departureTime = (TextView) findViewById(R.id.departureTime);
		timeType = (TextView) findViewById(R.id.timeType);
		freeFlagTv = (TextView) findViewById(R.id.levelAppearance);
		deliveryTime = (TextView) findViewById(R.id.deliveryTime);
		carpoolFlag = (FrameLayout) findViewById(R.id.carpoolFlag);
		headPortrait = (CircularImage) findViewById(R.id.headPortrait);
		name = (TextView) findViewById(R.id.name);
		sex = (ImageView) findViewById(R.id.sex);
		professional = (ImageView) findViewById(R.id.professional);
		certification = (ImageView) findViewById(R.id.certification);
		origin1 = (TextView) findViewById(R.id.origin1);
		destination1 = (TextView) findViewById(R.id.destination1);
		call = (ImageView) findViewById(R.id.call);
		chat = (ImageView) findViewById(R.id.chat);
		carpooingOrderMessage = (LinearLayout) findViewById(R.id.carpoolingOrderMessage);
		carpoolingMessage = (LinearLayout) findViewById(R.id.carpooling_order_message);
		thankNumber = (LinearLayout) findViewById(R.id.thankNumber);
		numberTv = (TextView) findViewById(R.id.number);
		thankFeeTv = (TextView) findViewById(R.id.thankFeeTv);
		leaveMessage = (TextView) findViewById(R.id.leaveMessage);
		carpooingDetailsIv = (ImageView) findViewById(R.id.carpooingDetailsIv);
		deliveryOrderMessage = (LinearLayout) findViewById(R.id.deliveryOrderMessage);
		deliveryMessage = (LinearLayout) findViewById(R.id.delivery_order_message);
		thingMessage = (LinearLayout) findViewById(R.id.thingMessage);
		thingName = (TextView) findViewById(R.id.goodsName);
		thingWeight = (TextView) findViewById(R.id.weightTv);
		deliveryLeaveMessage = (TextView) findViewById(R.id.note);
		deliveryThankFee = (TextView) findViewById(R.id.deliveryThankFee);
		origin = (TextView) findViewById(R.id.origin);
		destination = (TextView) findViewById(R.id.destination);
		consigneeName = (TextView) findViewById(R.id.consigneeName);
		consigneePhone = (TextView) findViewById(R.id.consigneePhone);
		picture = (LinearLayout) findViewById(R.id.picture);
		gridView = (NoScrollGridView) findViewById(R.id.no_scrollgv);
		deliveryDetailsIv = (ImageView) findViewById(R.id.deliveryDetailsIv);
		waitingConfirm = (TextView) findViewById(R.id.waitingConfirm);
		waitingConfirmDescribe = (TextView)findViewById(R.id.waitingConfirmDescribe);
		orderId = getIntent().getStringExtra("orderId");
		dialog = Static.createLoadingDialogBlack(context,getResources().getString(
                R.string.later));
		// 注册消息广播接收器
		registerMessageReceiver();
	}

	/**
	 * Not cancelable by back or an outside touch, so the user leaves it only through the
	 * disappoint button, which onClick sends to the order list.
	 */
	private void initCancelOrderDialog() {
		cancelOrderDialog = new Dialog(context, R.style.mydialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_cancel_order1, null);
		cancelOrderDialog.setCanceledOnTouchOutside(false);
		cancelOrderDialog.setCancelable(false);
		cancelOrderDialog.setContentView(view);
		LinearLayout disappoint = (LinearLayout) view
				.findViewById(R.id.disappoint);
		disappoint.setOnClickListener(this);
	}

	/**
	 * Built only when the payment push arrives, after updateInterface has set freeFlag; the title
	 * shows "对方已确认" for free orders and the payment-complete string otherwise.
	 */
	private void initPaymentOrderDialog() {
		completePaymentOrderDialog = new Dialog(context, R.style.mydialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_complete_payment, null);
		completePaymentOrderDialog.setCanceledOnTouchOutside(false);
		completePaymentOrderDialog.setCancelable(false);
		completePaymentOrderDialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.title);
		if(freeFlag){
			title.setText("对方已确认");
		}else{
			title.setText(R.string.owner_waiting_payment_message3);
		}
		LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates are stopped on pause; the map calls activate again when it needs the
		// location layer.
		mapView.onPause();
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
		// The map is destroyed and the push receiver removed together, so no push can open a
		// dialog on a destroyed activity.
		mapView.onDestroy();
		// 注销广播接收器
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After payment or confirmation the user moves to OwnerWaitingConfirmActivity with the
		// same order id, and this screen closes.
		case R.id.confirm:
			completePaymentOrderDialog.dismiss();
			Intent waitingConfirmIntent = new Intent(this,
					OwnerWaitingConfirmActivity.class);
			waitingConfirmIntent.putExtra("orderId", orderId);
			startActivity(waitingConfirmIntent);
			finish();
			break;
		case R.id.back: // 返回键
			// Back does not simply finish; it opens MyOrderActivity with the "owner" extra and
			// then closes this screen.
			Intent myorderIntent = new Intent(this, MyOrderActivity.class);
			myorderIntent.putExtra("owner", "owner");
			startActivity(myorderIntent);
			finish();
			break;
		case R.id.headPortrait: // 头像
			//车主信息
			Intent ownerMessageIntent = new Intent(context,
					PersonalInformationActivity.class);
			ownerMessageIntent.putExtra("id", orderType==0?"car":"express");
			ownerMessageIntent.putExtra("phone", customerPhone);
			context.startActivity(ownerMessageIntent);
			break;
		case R.id.call: // 电话
			// Places a direct call to the customer's phone from the loaded order; before the order
			// loads, customerPhone is still null.
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
					.parse("tel:" + customerPhone));
			startActivity(phoneIntent);
			break;
		case R.id.chat: // 聊天
			Intent messageIntent = new Intent(this, MessageActivity.class);
			messageIntent.putExtra("orderId", orderId);
			messageIntent.putExtra("nickname", name.getText().toString());
			messageIntent.putExtra("customerPhone", customerPhone);
			messageIntent.putExtra("portrait", headPath);
			startActivity(messageIntent);
			break;
		// Confirming the cancel dialog leads to the order list the same way as the back button.
		case R.id.disappoint: // 确定放弃支付
			cancelOrderDialog.dismiss();
			Intent intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("owner", "owner");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	private Dialog dialog;
	private MapView mapView;
	/**
	 * Created in activate and destroyed and cleared in deactivate, so each activate after a pause
	 * builds a new one.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Map callback set in activate; onLocationChanged forwards fixes only while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private TextView waitingConfirm;
	private PassengerReceiver mMessageReceiver;
	private TextView waitingConfirmDescribe;

	/**
	 * 激活定位
	 * */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once between deactivate calls, so repeated activate calls do
		// not register duplicate location requests.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationData(
					"lbs", 60000, 1000, this);
		}
	}

	/**
	 * 停止定位
	 * */
	@Override
	public void deactivate() {
		// Clearing the listener first stops any late callback from reaching the map after updates
		// are removed.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager=null;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Only fixes with error code 0 are passed to the map's location layer; failed fixes
			// are dropped without a message.
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统箭头（定位是的箭头）
			}
		}
	}

	/**
	 * These android LocationListener methods are required by the listener interface and do nothing
	 * here; AMap fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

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
	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint,LatLonPoint endPoint) {
		// A new RouteSearch is built per call with this activity as listener, so the result
		// arrives in onDriveRouteSearched.
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault,
				null, null, ""); // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 步行结果
	 */
	@Override
	public void onWalkRouteSearched(final WalkRouteResult walkRouteResult, int rCode) {
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
	}

	@Override
	public void onDriveRouteSearched(final DriveRouteResult driveRouteResult, int rCode) {
		// Only the first returned path is drawn; an empty or missing path list shows the no-result
		// toast.
		if (rCode == 0) {
			if (driveRouteResult != null && driveRouteResult.getPaths() != null
					&& driveRouteResult.getPaths().size() > 0) {
				final DrivePath drivePath = driveRouteResult.getPaths().get(0);
				// The anonymous overlay replaces the start and end icons and draws the route line
				// in green.
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this,
						 aMap,drivePath,driveRouteResult.getStartPos(),driveRouteResult.getTargetPos()) {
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
				// Existing overlay items are removed before adding, node icons are hidden, and the
				// camera is then fitted to the route.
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
			ToastUtil.show(this,
					getString(R.string.error_other) + rCode);
		}
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new PassengerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
		// The filter needs both the push action and this app's package as category, so only
		// broadcasts tagged with that category reach the receiver.
		filter.addCategory(getPackageName());
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Handles pushes while the activity is alive and turns order events into the cancel or payment
	 * dialog.
	 */
	class PassengerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
				String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
				Log.e("aaaaaaaaaa", msg + "mmmmmmmm" + topic);
				try {
					JSONObject jo = new JSONObject(msg);
					// Only messages with type "1" are handled; customize "3" opens the cancel
					// dialog and "4" opens the payment dialog, and any other value is ignored.
					if (jo.getString("type").equals("1")) {
						String customize = jo.getString("customize");
						if (customize != null && customize.equals("3")) {
							initCancelOrderDialog();
							cancelOrderDialog.show();
						}else if(customize!=null&&customize.equals("4")){
							initPaymentOrderDialog();
							completePaymentOrderDialog.show();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	// 获取订单信息
	class GetOrderMessage implements Runnable {
		@Override
		public void run() {
			// Posts orderId and role "1" to the server's order/get path on this background thread,
			// then signals the handler with message 1 so parsing and view work run on the main
			// thread.
			String path = Url.MAIN_URL+"order/get";
			String[] paramterName = { "orderId", "role" };
			String[] paramterValue = { orderId, "1" };
			jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}
}
