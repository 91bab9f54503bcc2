/*
 * Loads one order from the server, shows its details, lets the user claim it and draws its driving
 * route on an AMap map. onCreate binds the views, starts the map, shows a loading dialog and runs
 * GetOrderMessage on a worker thread. That thread stores the raw JSON in a field and posts message
 * 1, and the handler then parses it on the main thread and calls updateInterface, which fills the
 * carpool (orderType 0) or delivery (orderType 1) panels and asks setMarker for the route.
 * Claiming follows the same pattern with GrabOrder, jsonGrabOrder and message 2, then notifies the
 * passenger and opens the payment screen.
 */
package com.cyranex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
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
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.GoodsPictureAdapter;
import com.cyranex.bean.OrderMessageBean;
import com.cyranex.bean.OrderMessageBean.OrderMessageBean1.OrderMessageBean2;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map location source, location listener, click listener and route search
 * listener, so all these callbacks share the fields below. The handler relies on each worker
 * thread assigning its JSON field before it posts.
 */
@SuppressWarnings("deprecation")
public class GrabOrderActivity extends Activity implements LocationSource, OnClickListener,
		AMapLocationListener, OnRouteSearchListener {
	
	private LinearLayout back;

	/**
	 * Time, split price and departure labels are filled by updateInterface, which also shows or
	 * hides freeFlagTv and deliveryTime depending on the order.
	 */
	private TextView time, price1, price2, departureDate, departureTime, timeType, freeFlagTv,
			deliveryTime;
	
	private FrameLayout carpoolFlag;

	private CircularImage headPortrait;
	
	private TextView name;
	
	private ImageView sex;
	
	private ImageView professional;
	
	private ImageView certification;
	
	private TextView origin1;
	
	private TextView destination1;
	
	private ImageView call;
	
	private ImageView chat;
	
	private LinearLayout carpooingOrderMessage;
	
	private LinearLayout carpoolingMessage;
	
	private LinearLayout thankNumber;
	
	private TextView numberTv;
	
	private TextView thankFeeTv;
	
	private TextView leaveMessage;
	
	private ImageView carpooingDetailsIv;
	
	/**
	 * Built in onCreate with the carpool panel and its arrow image; the arrow's touch listener
	 * passes every touch event to it.
	 */
	private GestureDetector carpoolingGestureDetector;
	
	private LinearLayout deliveryOrderMessage;
	
	private LinearLayout deliveryMessage;
	
	private LinearLayout thingMessage;
	
	private TextView thingName;
	
	private TextView thingWeight;
	
	private TextView deliveryLeaveMessage;
	
	private TextView deliveryThankFee;
	
	private TextView origin;
	
	private TextView destination;
	
	private TextView consigneeName;
	
	private TextView consigneePhone;
	
	private LinearLayout picture;
	
	private NoScrollGridView gridView;
	
	/**
	 * Rebuilt by initBigPictureDialog on each picture tap, so it only holds the most recent
	 * preview.
	 */
	private Dialog bigPictureDialog;
	
	private ImageView deliveryDetailsIv;
	
	private GestureDetector deliveryGestureDetector;

	/**
	 * updateInterface makes one of robbed, cancelled or grabOrder visible, chosen by the order
	 * status.
	 */
	private LinearLayout robbed;
	
	private LinearLayout cancelled;
	
	private LinearLayout grabOrder;
	
	private TextView grabOrderTv;
	
	private Context context;
	
	/**
	 * Loading dialog created in init(). It is shown before each worker thread starts and dismissed
	 * by the handler when the result comes in.
	 */
	private Dialog dialog;
	
	/**
	 * The handler uses it to write the "isLogin" flag when the server answers ERR_001.
	 */
	private ACache cache;
	
	/**
	 * Taken from the "orderId" extra of the launching Intent and sent with every request this
	 * screen makes.
	 */
	private String orderId;
	
	/**
	 * Set when the order details load. The call, chat and profile actions and NotifyPassenger read
	 * it, so it is null until then.
	 */
	private String customerPhone;
	
	/**
	 * Written by GetOrderMessage on a worker thread and read on the main thread after message 1.
	 * updateInterface also searches its raw text for optional keys.
	 */
	private String jsonOrderMessage;
	
	/**
	 * Written by GrabOrder just before it posts message 2.
	 */
	private String jsonGrabOrder;
	
	/**
	 * updateInterface treats 0 as carpool and 1 as delivery. It stays 0 until the details load, so
	 * the profile button sends "car" before then.
	 */
	private int orderType;
	
	/**
	 * Raw pictures string, kept so initBigPictureDialog can rebuild the same list the grid adapter
	 * received, which keeps tap positions aligned with images.
	 */
	private String picturePath;
	
	/**
	 * Portrait path with backslashes turned into slashes, or "" when the response lacks a portrait
	 * key. It is passed on to the chat screen.
	 */
	private String headPath;
	
	//地图
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
	 * non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and released in deactivate, so only one location request runs at
	 * a time.
	 */
	private LocationManagerProxy mAMapLocationManager;
	
	/**
	 * Created on the main thread, so its callbacks may touch views. what 1 carries the
	 * order-details result and what 2 the grab result, each read from its field.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1://详细信息
					// A null or empty body means the request returned nothing, and it is reported
					// as a server error.
					if(jsonOrderMessage==null || jsonOrderMessage.equals("")){
						dialog.dismiss();
						ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
					}else{
						try {
							JSONObject jo=new JSONObject(jsonOrderMessage);
							int status=jo.getInt("status");
							if(status==0){//加载成功
								JSONObject data=jo.getJSONObject("data");
								// A success status with a null inner "data" means the order does
								// not exist. Only a present object is mapped by Gson onto the
								// nested bean.
								if(!data.isNull("data")){
									Gson gson=new Gson();
									OrderMessageBean orderMessageBean=gson.fromJson(jsonOrderMessage, OrderMessageBean.class);
									OrderMessageBean2 orderMessage=orderMessageBean.data.data;
									if(orderMessage!=null){
										dialog.dismiss();
										updateInterface(orderMessage);
									}
								}else{
									dialog.dismiss();
									ToastUtil.show(context, "该单不存在");
								}
							}else if(status==1){//失败
								dialog.dismiss();
								String message=jo.getString("message");
								// Known codes map to string resources, and ERR_002 shows the
								// err_003 string. Any other code is shown as its raw text.
								switch (message) {
								case "ERR_000":
									ToastUtil.show(context,
											R.string.err_000);
									break;
								case "ERR_001":
									ToastUtil.show(context,
											R.string.err_001);
									cache.put("isLogin", "1");// 标记用户为未登录状态
									break;
								case "ERR_002":
									ToastUtil.show(context,
											R.string.err_003);
									break;
								default:
									ToastUtil.show(context, message);
									break;
								}
							}else{//错误
								dialog.dismiss();
								String message=jo.getString("message");
								ToastUtil.show(context, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2://抢单
					if(jsonGrabOrder==null || jsonGrabOrder.equals("")){
						dialog.dismiss();
						ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
					}else{
						try {
							JSONObject jo=new JSONObject(jsonGrabOrder);
							int status=jo.getInt("status");
							if(status==0){//加载成功
								dialog.dismiss();
								// Passenger notification runs on its own thread and its reply is
								// only logged, so navigation goes ahead without waiting for it.
								new Thread(new NotifyPassenger()).start();
								Intent ownerWaitingPaymentIntent=new Intent(GrabOrderActivity.this, OwnerWaitingPaymentActivity.class);
								ownerWaitingPaymentIntent.putExtra("orderId", orderId);
								startActivity(ownerWaitingPaymentIntent);
								// The order list, the map it may have come through and this screen
								// are closed, so going back from the payment screen skips them. This
								// dereferences the list's static instance, so the list must have set it.
								CarpoolingOrdersActivity.instance.finish();
								if(EndMapActivity.instance!=null) EndMapActivity.instance.finish();
								finish();
							}else if(status==1){//失败
								dialog.dismiss();
								String message=jo.getString("message");
								switch (message) {
								case "ERR_000":
									ToastUtil.show(context,
											R.string.err_000);
									break;
								case "ERR_001":
									ToastUtil.show(context,
											R.string.err_001);
									cache.put("isLogin", "1");// 标记用户为未登录状态
									break;
								case "ERR_002":
									ToastUtil.show(context,
											R.string.err_003);
									break;
								default:
									ToastUtil.show(context, message);
									break;
								}
							}else{//错误
								dialog.dismiss();
								String message=jo.getString("message");
								ToastUtil.show(context, message);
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
	 * 更新界面
	 */
	private void updateInterface(OrderMessageBean2 orderMessage){
		// Stored in the field because onClick reads it later to pick the profile type.
		orderType=orderMessage.orderType;
		boolean freeFlag=orderMessage.freeFlag;
		//更新地图
		setMarker(orderMessage);
		//联系电话
		customerPhone=orderMessage.customerPhone;
		//时间
		long timeStamp=orderMessage.launchDatetime;
		// The date text is followed by a weekday name, indexed into Static.weekOfDays by
		// getWeekOfTimestamp.
		String timeDeparture=Static.TimestampToString2(timeStamp);
		int number=Static.getWeekOfTimestamp(timeStamp);
		time.setText(timeDeparture+" ("+Static.weekOfDays[number]+") ");
		String price;
		// Free orders show price plus thank fee; others also subtract servicePrice. For example,
		// price 40, thankFee 5 and servicePrice 3 gives 42.
		if(orderMessage.freeFlag){
			price=Static.retainDecimal(orderMessage.price+orderMessage.thankFee);
		}else{
			price=Static.retainDecimal(orderMessage.price+orderMessage.thankFee-orderMessage.servicePrice);
		}
		// The formatted price is split at its dot into a large integer part and a small fraction
		// part, so the retainDecimal result must contain a dot. A result such as "42.00" shows as
		// ￥42 and .00.
		price1.setText("\uffe5"+price.split("[.]")[0]);
		price2.setText("."+price.split("[.]")[1]);
		String timeDepartureDay=Static.TimestampToString2(orderMessage.launchDatetime);
		SimpleDateFormat dayFormat=new SimpleDateFormat("MM-dd", Locale.getDefault());
		String currentDay=dayFormat.format(System.currentTimeMillis());
		Calendar calendar=Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		String nextDay=dayFormat.format(calendar.getTime());
		// The match relies on TimestampToString2 producing the same "MM-dd" text as dayFormat. Tomorrow
		// is the device date plus one day, so month and year rollovers are handled by Calendar.
		if(timeDepartureDay.equals(currentDay)){
			departureDate.setText(R.string.today);
		}else if(timeDepartureDay.equals(nextDay)){
			departureDate.setText(R.string.tomorrow);
		}else{
			departureDate.setText(Static.TimestampToString2(orderMessage.launchDatetime));
		}
		departureTime.setText(Static.TimestampToString3(orderMessage.launchDatetime));
		//使用类型
		int launchDatetimeSupplement=orderMessage.launchDatetimeSupplement;
		if(launchDatetimeSupplement==1){
			timeType.setText(R.string.ontime1);
		}else if(launchDatetimeSupplement==2){
			timeType.setText(R.string.anytime1);
		}
		//自由单
		if(freeFlag){
			freeFlagTv.setVisibility(View.VISIBLE);
		}else{
			freeFlagTv.setVisibility(View.GONE);
		}
		
		if(orderType==0){//顺风车
			//拼单
			if(orderMessage.carpoolFlag){
				carpoolFlag.setVisibility(View.VISIBLE);
			}else{
				carpoolFlag.setVisibility(View.GONE);
			}
		}else{//快递
			// Delivery orders show reachType only when it is non-empty. Otherwise deliveryTime
			// keeps whatever visibility it already had.
			if(orderMessage.reachType!=null && !orderMessage.reachType.equals("")){
				deliveryTime.setVisibility(View.VISIBLE);
				deliveryTime.setText(orderMessage.reachType);
			}
		}
		
		//头像
		if(jsonOrderMessage.contains("portrait")){
			headPath=orderMessage.portrait;
			if(headPath!=null && !headPath.equals("")){
				headPath=headPath.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+headPath, headPortrait, ImageLoaderHelper.getOptions1());
			}else{
				headPortrait.setImageResource(R.mipmap.no_head);
			}
		}else{
			headPath="";
		}
		//昵称
		name.setText(orderMessage.nickname);
		//性别
		boolean gender=orderMessage.gender;
		if(gender){
			sex.setImageResource(R.mipmap.male);
		}else{
			sex.setImageResource(R.mipmap.female);
		}
		//职业图片
		if(jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null){
			professional.setVisibility(View.VISIBLE);
			String occupationpicture=orderMessage.occupationpicture;
			occupationpicture=occupationpicture.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+occupationpicture, professional, ImageLoaderHelper.getOptions2());
		}else{
			professional.setVisibility(View.GONE);
		}
		//是否认证
		if(orderMessage.authenticated){
			certification.setVisibility(View.VISIBLE);
		}else{
			certification.setVisibility(View.GONE);
		}
		//起点/终点
		origin1.setText(orderMessage.startLocation);
		destination1.setText(orderMessage.endLocation);
		if(orderType==0){//顺风车
			deliveryOrderMessage.setVisibility(View.GONE);
			int personCount=orderMessage.personCount;
			int thankFee=orderMessage.thankFee;
			String supplementInfo=orderMessage.supplementInfo;
			// The extras panel is hidden only when there is at most one person, no thank fee and
			// no note. Otherwise each row is shown only for its own value; for example, 3 people
			// with fee 0 shows "3人" and hides the fee text.
			if(personCount<=1 && thankFee<=0 && (supplementInfo==null || supplementInfo.equals(""))){
				carpooingOrderMessage.setVisibility(View.GONE);
			}else{
				carpooingOrderMessage.setVisibility(View.VISIBLE);
				if(personCount>1 || thankFee>0){
					thankNumber.setVisibility(View.VISIBLE);
					if(personCount>1){
						numberTv.setVisibility(View.VISIBLE);
						numberTv.setText(personCount+"人");
					}else{
						numberTv.setVisibility(View.GONE);
					}
					if(thankFee>0){
						thankFeeTv.setVisibility(View.VISIBLE);
						thankFeeTv.setText("含感谢费"+thankFee+"元");
					}else{
						thankFeeTv.setVisibility(View.GONE);
					}
				}else{
					thankNumber.setVisibility(View.GONE);
				}
				if(supplementInfo==null || supplementInfo.equals("")){
					leaveMessage.setVisibility(View.GONE);
				}else{
					leaveMessage.setVisibility(View.VISIBLE);
					leaveMessage.setText(supplementInfo);
				}
			}
		}else if(orderType==1){//快递
			carpooingOrderMessage.setVisibility(View.GONE);
			deliveryOrderMessage.setVisibility(View.VISIBLE);
			thingMessage.setVisibility(View.VISIBLE);
			
			thingName.setText(orderMessage.goodName);
			thingWeight.setText(orderMessage.weight+"kg");
			String explainText=orderMessage.explainText;
			int thankFee=orderMessage.thankFee;
			if(explainText==null || explainText.equals("")){
				deliveryLeaveMessage.setVisibility(View.GONE);
			}else{
				deliveryLeaveMessage.setVisibility(View.VISIBLE);
				deliveryLeaveMessage.setText(explainText);
			}
			if(thankFee>0){
				deliveryThankFee.setVisibility(View.VISIBLE);
				deliveryThankFee.setText("含感谢费"+thankFee+"元");
			}else{
				deliveryThankFee.setVisibility(View.GONE);
			}
			// An address supplement is appended in parentheses, so start "A" with supplement "B"
			// reads "A(B)".
			if(orderMessage.consignerAddressSupplement!=null && !orderMessage.consignerAddressSupplement.equals("")){
				origin.setText(orderMessage.startLocation+"("+orderMessage.consignerAddressSupplement+")");
			}else{
				origin.setText(orderMessage.startLocation);
			}
			if(orderMessage.consigneeAddressSupplement!=null && !orderMessage.consigneeAddressSupplement.equals("")){
				destination.setText(orderMessage.endLocation+"("+orderMessage.consigneeAddressSupplement+")");
			}else{
				destination.setText(orderMessage.endLocation);
			}
			consigneeName.setText(orderMessage.consigneeName);
			consigneePhone.setText(orderMessage.consigneePhone);
			
			// Pictures need both the key in the raw text and a non-empty value.
			// Static.getPicturePath splits the string, and the same string is kept in picturePath
			// for the preview dialog.
			if(jsonOrderMessage.contains("pictures") && !orderMessage.pictures.equals("")){
				picture.setVisibility(View.VISIBLE);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				picturePath=orderMessage.pictures;
				List<String> picturePaths=Static.getPicturePath(picturePath);
				GoodsPictureAdapter goodsPictureAdapter=new GoodsPictureAdapter(context, picturePaths);
				gridView.setAdapter(goodsPictureAdapter);
			}else{
				picture.setVisibility(View.GONE);
			}
		}
		// Status 0 offers the grab button, labelled by passenger gender for carpool and with a
		// neutral label for delivery. Status 4 shows the cancelled banner, and every other value
		// shows the taken banner.
		int status=orderMessage.status;
		if(status==0){
			grabOrder.setVisibility(View.VISIBLE);
			if(orderType==0){
				if(gender){
					grabOrderTv.setText("去接他");
				}else{
					grabOrderTv.setText("去接她");
				}
			}else if(orderType==1){
				grabOrderTv.setText("去接它");
			}
		}else if(status==4){
			cancelled.setVisibility(View.VISIBLE);
		}else{
			robbed.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 更新地图
	 * @param orderMessage
	 */
	private void setMarker(OrderMessageBean2 orderMessage) {
		// Moves the camera to the start point at zoom 15 with no tilt or bearing. When the route
		// arrives, onDriveRouteSearched zooms to fit the whole route instead.
		LatLng startPosition=new LatLng(orderMessage.startLatitude, orderMessage.startLongitude);
		 aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition(startPosition, 15, 0, 0)));
		 
		 LatLonPoint startPoint = new LatLonPoint(orderMessage.startLatitude, orderMessage.startLongitude);
		 LatLonPoint endPoint = new LatLonPoint(orderMessage.endLatitude, orderMessage.endLongitude);
		 
		 // The search is asynchronous; its result comes back through onDriveRouteSearched.
		 searchRouteResult(startPoint, endPoint);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_order);
		// context is set first because init() and the dialog factory use it. A missing network
		// only triggers a warning, and loading still goes ahead.
		context=this;
		if(!Static.isConnectNetWork(context)){
			ToastUtil.show(context,getResources().getString(R.string.network_error_info));
		}
		// init() must run first: Listener and the gesture detectors below use the views it finds,
		// and the dialog shown below is created there.
		init();
		init(savedInstanceState);
		Listener();
		carpoolingGestureDetector=new GestureDetector(this, new MyOnGestureListener(true, carpoolingMessage, carpooingDetailsIv));
		deliveryGestureDetector=new GestureDetector(this, new MyOnGestureListener(true, deliveryMessage, deliveryDetailsIv));
		// The dialog stays up until the handler processes message 1.
		dialog.show();
		new Thread(new GetOrderMessage()).start();
	}
	
	private void Listener(){
		back.setOnClickListener(this);
		headPortrait.setOnClickListener(this);
		call.setOnClickListener(this);
		chat.setOnClickListener(this);
		grabOrder.setOnClickListener(this);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The preview dialog is rebuilt for the tapped position each time, not reused.
				initBigPictureDialog(position);
				bigPictureDialog.show();
			}
		});
		
		carpooingDetailsIv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the down event, so the detector also receives the move
				// and up events it needs to recognise a gesture.
				carpoolingGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		deliveryDetailsIv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deliveryGestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}
	
	/**
	 * 初始化图片预览dialog
	 */
	private void initBigPictureDialog(int position){
		// The preview closes on back or on a touch outside its content.
		bigPictureDialog=new Dialog(context, R.style.mydialog);
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_big_picture, null);
		bigPictureDialog.setCanceledOnTouchOutside(true);
		bigPictureDialog.setCancelable(true);
		bigPictureDialog.setContentView(view);
		ImageView image=(ImageView) view.findViewById(R.id.big_picture);
		//设置图片
		List<String> picturePaths=Static.getPicturePath(picturePath);
		String path=picturePaths.get(position);
		path=path.replace("\\", "/");
		ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+path, image, ImageLoaderHelper.getOptions3());
	}
	
	/**
	 * 初始化
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState){
        mapView = (MapView) findViewById(R.id.map);
        // MapView must get onCreate with the saved state before getMap is used. The lifecycle
        // overrides below forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        // The null check keeps the map settings from being applied more than once per activity
        // instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            // 设置放大缩小按钮
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setScaleControlsEnabled(true);
			// Registering this activity as the location source and enabling the location layer is
			// what lets AMap call activate and deactivate here.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }
	}
	
	private void init(){
		cache=ACache.get(context);
		back=(LinearLayout) findViewById(R.id.back);
		time=(TextView) findViewById(R.id.time);
		price1=(TextView) findViewById(R.id.price1);
		price2=(TextView) findViewById(R.id.price2);
		departureDate=(TextView) findViewById(R.id.date);
		departureTime=(TextView) findViewById(R.id.departureTime);
		timeType=(TextView) findViewById(R.id.timeType);
		freeFlagTv=(TextView) findViewById(R.id.levelAppearance);
		deliveryTime=(TextView) findViewById(R.id.deliveryTime);
		carpoolFlag=(FrameLayout) findViewById(R.id.carpoolFlag);
		headPortrait=(CircularImage) findViewById(R.id.headPortrait);
		name=(TextView) findViewById(R.id.name);
		sex=(ImageView) findViewById(R.id.sex);
		professional=(ImageView) findViewById(R.id.professional);
		certification=(ImageView) findViewById(R.id.certification);
		origin1=(TextView) findViewById(R.id.origin1);
		destination1=(TextView) findViewById(R.id.destination1);
		call=(ImageView) findViewById(R.id.call);
		chat=(ImageView) findViewById(R.id.chat);
		carpooingOrderMessage=(LinearLayout) findViewById(R.id.carpoolingOrderMessage);
		carpoolingMessage=(LinearLayout) findViewById(R.id.carpooling_order_message);
		thankNumber=(LinearLayout) findViewById(R.id.thankNumber);
		numberTv=(TextView) findViewById(R.id.number);
		thankFeeTv=(TextView) findViewById(R.id.thankFeeTv);
		leaveMessage=(TextView) findViewById(R.id.leaveMessage);
		carpooingDetailsIv=(ImageView) findViewById(R.id.carpooingDetailsIv);
		deliveryOrderMessage=(LinearLayout) findViewById(R.id.deliveryOrderMessage);
		deliveryMessage=(LinearLayout) findViewById(R.id.delivery_order_message);
		thingMessage=(LinearLayout) findViewById(R.id.thingMessage);
		thingName=(TextView) findViewById(R.id.goodsName);
		thingWeight=(TextView) findViewById(R.id.weightTv);
		deliveryLeaveMessage=(TextView) findViewById(R.id.note);
		deliveryThankFee=(TextView) findViewById(R.id.deliveryThankFee);
		origin=(TextView) findViewById(R.id.origin);
		destination=(TextView) findViewById(R.id.destination);
		consigneeName=(TextView) findViewById(R.id.consigneeName);
		consigneePhone=(TextView) findViewById(R.id.consigneePhone);
		picture=(LinearLayout) findViewById(R.id.picture);
		gridView=(NoScrollGridView) findViewById(R.id.no_scrollgv);
		deliveryDetailsIv=(ImageView) findViewById(R.id.deliveryDetailsIv);
		robbed=(LinearLayout) findViewById(R.id.robbed);
		cancelled=(LinearLayout) findViewById(R.id.cancelled);
		grabOrder=(LinearLayout) findViewById(R.id.grabOrder);
		grabOrderTv=(TextView) findViewById(R.id.grabOrderTv);
		
		orderId=getIntent().getStringExtra("orderId");
		dialog=Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));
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
		// Location updates stop on pause. deactivate nulls the manager, so a later activate builds
		// a fresh one.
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
		// The reference is cleared once the map view has been destroyed.
		mapView = null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.grabOrder://抢单
			// The dialog stays up until the handler processes message 2.
			dialog.show();
			new Thread(new GrabOrder()).start();
			break;
		case R.id.headPortrait://查看用户信息
			Intent ownerMessageIntent=new Intent(context, PersonalInformationActivity.class);
			// Sends "car" for carpool orders and "express" for all others, together with the
			// customer phone.
			ownerMessageIntent.putExtra("id", orderType==0?"car":"express");
			ownerMessageIntent.putExtra("phone", customerPhone);
			context.startActivity(ownerMessageIntent);
			break;
		case R.id.call://拨打电话
			// ACTION_CALL places the call directly, without the dialer's confirmation, and
			// requires the CALL_PHONE permission.
			Intent phoneIntent =   new Intent("android.intent.action.CALL",Uri.parse("tel:" + customerPhone)); 
			startActivity(phoneIntent);  
			break;
		case R.id.chat://发送信息
			Intent messageIntent=new Intent(this, MessageActivity.class);
			messageIntent.putExtra("orderId", orderId);
			// The nickname is read from the label, so it is the value updateInterface set, or the
			// layout's text if the details have not loaded yet.
			messageIntent.putExtra("nickname", name.getText().toString());
			messageIntent.putExtra("customerPhone", customerPhone);
			messageIntent.putExtra("portrait", headPath);
			startActivity(messageIntent);
			break;
		default:
			break;
		}
	}
	
	//地图方法
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		mListener = onLocationChangedListener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Asks the "lbs" provider for updates with a 60 000 ms interval and a 1000 distance
			// threshold, delivered to onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 1000, this);
		}
	}
	
	@Override
	public void deactivate() {
		mListener = null;
		// Updates are removed before destroy so that no further callbacks reach this activity.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (mListener != null && aMapLocation != null) {
			// Only fixes with error code 0 reach the map's location layer; failed fixes are
			// dropped.
			if (aMapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
			}
		}
	}

	/**
	 * Required by the listener interface but unused, since AMap fixes arrive through the other
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	/**
	 * 规划驾车路线
	 * 
	 * @param startPoint
	 * @param endPoint
	 */
	public void searchRouteResult(LatLonPoint startPoint,LatLonPoint endPoint) {
		// Each call creates a new RouteSearch with this activity as its listener.
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo=new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}
	
	//驾车
	@SuppressWarnings("deprecation")
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		if (errorCode==0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// Only the first suggested path is drawn, with custom start and end icons and a
				// green route line.
				DrivePath drivePath = result.getPaths().get(0);
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						this, aMap, drivePath,
						result.getStartPos(),
						result.getTargetPos()){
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
				// Clears this overlay's items before adding them, hides the node icons, then fits
				// the camera to the route's extent.
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				ToastUtil.show(this,R.string.no_result);
			}
		} else if (errorCode == 27) {
			ToastUtil.show(this,R.string.error_network);
		} else if (errorCode == 32) {
			ToastUtil.show(this,R.string.error_key);
		}else{
			ToastUtil.show(this,getString(R.string.error_other)+errorCode);
		}
	}
	
	/**
	 * Only driving routes are requested, so the bus and walk callbacks do nothing.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
	}
	
	/**
	 * 抢单
	 */
	class GrabOrder implements Runnable{
		@Override
		public void run() {
			// Posts the order id to order/order and stores the reply before sending message 2, so
			// the handler reads the new value.
			String path=Url.MAIN_URL+"order/order";
			String[] paramterName={"orderId"};
			String[] paramterValue={orderId};
			jsonGrabOrder=Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 通知乘客
	 */
	class NotifyPassenger implements Runnable{
		@Override
		public void run() {
			String path=Url.MAIN_URL+"order/sendmsg";
			String[] paramterName={"orderId","phones","customize"};
			// Sends the order id and customer phone to order/sendmsg. The reply is only logged and
			// never checked.
			String[] paramterValue={orderId,customerPhone,"2"};
			String json=Post.postParameter(context, path, paramterName, paramterValue);
			Log.e("json", String.valueOf(json));
		}
	}

	/**
	 * 获取订单详情
	 *
	 */
	class GetOrderMessage implements Runnable{
		@Override
		public void run() {
			String path=Url.MAIN_URL+"order/get";
			String[] paramterName={"orderId","role"};
			// Fetches the order by id. Message 1 is sent only after jsonOrderMessage has been
			// assigned, and that is the only moment the handler reads it.
			String[] paramterValue={orderId,"1"};
			jsonOrderMessage=Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}
	
}
