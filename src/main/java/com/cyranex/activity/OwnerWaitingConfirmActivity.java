/*
 * Shows one order to its owner while the other party has yet to confirm, and moves on once a push
 * message reports a cancellation or a confirmation. onCreate binds the views, sets up the map and
 * shows a loading dialog, then starts GetOrderMessage on a worker thread. That thread stores the
 * raw response in jsonOrderMessage and signals the handler, which parses it on the UI thread and
 * calls updateInterface. updateInterface fills either the carpool layout or the delivery layout
 * and calls setMarker, whose route search is drawn later by onDriveRouteSearched.
 * PassengerReceiver listens for push broadcasts and opens a dialog whose button leads to
 * OnGoingActivity or MyOrderActivity.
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
 * Acts as the map's location source and location listener, as the click handler for its own views
 * and for both dialog buttons, and as the route search listener. Each of these callbacks arrives
 * on this one instance.
 */
public class OwnerWaitingConfirmActivity extends Activity implements LocationSource,
        AMapLocationListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {
    /**
     * Created lazily in activate and destroyed and nulled in deactivate. While it is null, no
     * location updates are requested.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * The callback the map passes to activate. onLocationChanged forwards fixes only while this is
     * non-null, so clearing it in deactivate drops any late fixes.
     */
    private LocationSource.OnLocationChangedListener mListener;
    //设置地图总容器
    private MapView mapView;
    //定义一个地图对象
    private AMap aMap;

    /**
     * The carpool and delivery sections and bottom bars share this screen. updateInterface shows
     * or hides them by orderType.
     */
    private LinearLayout back,carpooingOrderMessage, carpoolingMessage, thankNumber,
            deliveryOrderMessage, deliveryMessage, thingMessage, picture, carpoolingBottom,deliveryBottom;
    private TextView time, departureDate, departureTime, timeType, deliveryTime,price1,price2,
            numberTv, thankFeeTv, leaveMessage, origin1, destination1, origin, destination, thingName, thingWeight,
            deliveryLeaveMessage, deliveryThankFee, consigneeName, consigneePhone;
    private ImageView carpooingDetailsIv, deliveryDetailsIv, sex, professional, certification, call,chat;
    private CircularImage headPortrait;
    private FrameLayout carpoolFlag;
    private TextView freeFlagTv,message1,message2,name;
    private NoScrollGridView gridView;

    private Context context;
    /**
     * dialog is the loading dialog created in init() and shown in onCreate. The other three are
     * rebuilt every time they are opened.
     */
    private Dialog bigPictureDialog,completePaymentOrderDialog,cancelOrderDialog,dialog;
    private PassengerReceiver mMessageReceiver;
    /**
     * Each detector receives the touch stream from one details arrow image, together with the
     * section that arrow belongs to.
     */
    private GestureDetector carpoolingGestureDetector,deliveryGestureDetector;
    /**
     * 0 selects the carpool layout and 1 the delivery layout. It is set in updateInterface and
     * read again in onClick.
     */
    private int orderType;
    /**
     * Kept as the raw server string so the grid adapter and the big picture dialog split it the
     * same way, and grid positions stay aligned.
     */
    private String picturePath;//商品照片URL
    /**
     * jsonOrderMessage is written by the worker thread and read by the handler. The other three
     * are filled in from the parsed order for use in onClick.
     */
    private String customerPhone, jsonOrderMessage, orderId,headPath;
    private ACache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init() calls findViewById, or every view lookup would
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_waiting_confirm);
        context = this;
        // A missing network only shows a warning. The fetch below still runs, and the handler
        // reports any failure.
        if (!Static.isConnectNetWork(context)) {//没网络时提示用户
            ToastUtil
                    .show(context, getResources().getString(R.string.network_error_info));
        }
        // The order matters here. init() binds the views and creates the loading dialog,
        // Listener() needs those views, and the gesture detectors are built with references to the
        // bound sections.
        init();
        init(savedInstanceState);
        Listener();
        carpoolingGestureDetector = new GestureDetector(this, new MyOnGestureListener(
                true, carpoolingMessage, carpooingDetailsIv));
        deliveryGestureDetector = new GestureDetector(this, new MyOnGestureListener(
                true, deliveryMessage, deliveryDetailsIv));
        // The dialog is shown before the thread starts, so it covers the whole fetch until the
        // handler dismisses it.
        dialog.show();
        // The HTTP call runs off the main thread because Android does not allow network I/O on the
        // UI thread. Its result returns through handler message 1.
        new Thread(new GetOrderMessage()).start();
    }


    /**
     * Wires the views in the main layout only. The confirm and disappoint buttons live in dialogs
     * and get this listener when those dialogs are built.
     */
    private void Listener() {
        back.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
        call.setOnClickListener(this);
        chat.setOnClickListener(this);
        // Each tap builds a fresh dialog for the tapped position, so the image shown always
        // matches the cell.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 创建Dialog
                initBigPictureDialog(position);
                bigPictureDialog.show();
            }
        });
        // Returning true consumes ACTION_DOWN as well. Without that, the view would receive no
        // later events, and the detector could not see flings or scrolls.
        carpooingDetailsIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                carpoolingGestureDetector.onTouchEvent(motionEvent);
                return true;
            }

        });
        deliveryDetailsIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                deliveryGestureDetector.onTouchEvent(motionEvent);
                return true;
            }

        });
    }

    /**
     * mapView.onCreate must receive the saved state before getMap is called. The null check keeps
     * the map settings from being applied twice.
     */
    private void init(Bundle savedInstanceState) {
        //获取地图对象
        mapView = (MapView) findViewById(R.id.map);
        //onCreate()方法中对mapView进行初始化，即加载Amap
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);//缩放按钮不显示
            aMap.getUiSettings().setScaleControlsEnabled(true);//比例尺显示
            // Registering this class as the location source and then enabling my-location makes
            // the map call activate, which starts the location requests.
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏设置显示我的位置的按钮
            //设置地图上显示我的位置
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//定位模式
        }
    }

    private void init() {
        // The cache is kept so the handler can record a login flag when the server reports
        // ERR_001.
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        time = (TextView) findViewById(R.id.time);
        price1 = (TextView) findViewById(R.id.price1);
        price2 = (TextView) findViewById(R.id.price2);
        departureDate = (TextView) findViewById(R.id.date);
        departureTime = (TextView) findViewById(R.id.departureTime);
        timeType = (TextView) findViewById(R.id.timeType);
        freeFlagTv = (TextView) findViewById(R.id.levelAppearance);//免费标志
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
        carpoolingBottom= (LinearLayout) findViewById(R.id.carpoolingBottom);
        message1= (TextView) findViewById(R.id.message1);
        message2= (TextView) findViewById(R.id.message2);
        deliveryBottom= (LinearLayout) findViewById(R.id.deliveryBottom);

        // Read once here. The fetch, the chat screen and the ongoing screen all use this same id.
        // It is null if the launching intent lacks the extra.
        orderId = getIntent().getStringExtra("orderId");
        dialog = Static.createLoadingDialogBlack(
                context, getResources().getString(R.string.later));

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerMessageReceiver();
    }

	/*
     * 定义一个UI更新的handler
	 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null or empty response is treated as a server failure: the dialog is
                    // dismissed and abnormalServer is shown.
                    if (jsonOrderMessage != null && !jsonOrderMessage.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonOrderMessage);
                            // status is read with JSONObject first. Only status 0 is mapped with
                            // Gson, where the order sits two levels down at data.data.
                            int status = jo.getInt("status");
                            if (status == 0) {
                                Gson gson = new Gson();
                                OrderMessageBean orderMessageBean = gson.fromJson(jsonOrderMessage,
                                        OrderMessageBean.class);
                                OrderMessageBean.OrderMessageBean1.OrderMessageBean2
                                        orderMessage = orderMessageBean.data.data;
                                if (orderMessage != null) {
                                    dialog.dismiss();
                                    updateInterface(orderMessage);
                                }
                            } else if (status == 1) {//status=1失败；
                                dialog.dismiss();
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
                                dialog.dismiss();
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        }
                    } else {
                        dialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
            }
        }
    };

    private void updateInterface(OrderMessageBean.OrderMessageBean1.OrderMessageBean2
                                         orderMessage) {
        // orderType is stored first because onClick reads it later to choose which profile screen
        // to open.
        orderType = orderMessage.orderType;
        boolean freeFlag = orderMessage.freeFlag;
        // Starts the camera move and the asynchronous route search before the text is filled in.
        setMarker(orderMessage);
        customerPhone = orderMessage.customerPhone;
        long timeStamp = orderMessage.launchDatetime;
        String timeDeparture = Static.TimestampToString2(timeStamp);
        int number = Static.getWeekOfTimestamp(timeStamp);
        // The header joins the formatted launch time with the weekday name. getWeekOfTimestamp's
        // result is used as the index into Static.weekOfDays.
        time.setText(timeDeparture + " ("
                + Static.weekOfDays[number] + ") ");
        String price;
        // Free orders show price plus thank fee. Paid orders also subtract servicePrice. Example:
        // price 30, thankFee 5, servicePrice 3 on a paid order gives 32.
        if(orderMessage.freeFlag){//免费
            price = Static.retainDecimal(orderMessage.price+orderMessage.thankFee);
        }else{
            price = Static.retainDecimal(orderMessage.price+orderMessage.thankFee-orderMessage.servicePrice);
        }
        // The formatted amount is split at the dot into integer and fraction views. If
        // retainDecimal returns "32.00", price1 shows "￥32" and price2 shows ".00". The split
        // expects the string to contain a dot.
        price1.setText("￥"+price.split("[.]")[0]);
        price2.setText("."+price.split("[.]")[1]);
        //判断日期，若是当天，则显示今天，若是第二天则显示明天，其他情况直接显示日期
        String timeDepartureDay = Static.TimestampToString2(orderMessage.launchDatetime);
        // Today and tomorrow are compared as MM-dd text. The label therefore appears only when
        // TimestampToString2 yields that same form. Adding one DAY_OF_YEAR through Calendar rolls
        // over correctly at month and year ends.
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        String currentDay = dayFormat.format(System.currentTimeMillis());//获取现在的日期
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String nextDay = dayFormat.format(calendar.getTime());//获取下一天的日期
        if(timeDepartureDay.equals(currentDay)){
            departureDate.setText(R.string.today);
        }else if(timeDepartureDay.equals(nextDay)){
            departureDate.setText(R.string.tomorrow);
        }else{
            departureDate.setText(Static.TimestampToString2(orderMessage.launchDatetime));
        }

        departureTime.setText(Static.TimestampToString3(orderMessage.launchDatetime));
        // 1 selects the on-time label and 2 the any-time label. Any other value leaves the
        // layout's default text.
        int launchDatetimeSupplement = orderMessage.launchDatetimeSupplement;
        if (launchDatetimeSupplement == 1) {
            timeType.setText(R.string.ontime1);
        } else if (launchDatetimeSupplement == 2) {
            timeType.setText(R.string.anytime1);
        }
        if (freeFlag == true) {
            freeFlagTv.setVisibility(View.VISIBLE);
        } else {
            freeFlagTv.setVisibility(View.GONE);
        }
        // The carpool flag applies only to carpool orders. For delivery orders, reachType is shown
        // only when it is non-empty; otherwise deliveryTime keeps its layout visibility.
        if (orderType == 0) {
            if (orderMessage.carpoolFlag) {
                carpoolFlag.setVisibility(View.VISIBLE);
            } else {
                carpoolFlag.setVisibility(View.GONE);
            }
        } else {
            if (orderMessage.reachType != null
                    && !orderMessage.reachType.equals("")) {
                deliveryTime.setVisibility(View.VISIBLE);
                deliveryTime.setText(orderMessage.reachType);
            }
        }
        // This checks the raw JSON text for the key rather than the parsed field. When the key is
        // absent, headPath becomes "", which is what the chat screen receives.
        if (jsonOrderMessage.contains("portrait")) {
            headPath = orderMessage.portrait;
            if (headPath != null && !headPath.equals("")) {
                // Backslashes in the stored path become forward slashes before the path is
                // appended to IMAGE_URL.
                headPath = headPath.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath,
                        headPortrait, ImageLoaderHelper.getOptions1());
            } else {
                headPortrait.setImageResource(R.mipmap.no_head);
            }
        }else{
            headPath="";
        }
        name.setText(orderMessage.nickname);
        if (orderMessage.gender) {
            sex.setImageResource(R.mipmap.male);
        } else {
            sex.setImageResource(R.mipmap.female);
        }
        // The occupation badge appears only when the key is in the raw JSON and the parsed value
        // is non-null. Otherwise the badge is hidden.
        if (jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null) {
            professional.setVisibility(View.VISIBLE);
            String occupationpicture = orderMessage.occupationpicture;
            occupationpicture = occupationpicture.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + occupationpicture,
                    professional, ImageLoaderHelper.getOptions2());
        } else {
            professional.setVisibility(View.GONE);
        }
        if (orderMessage.authenticated) {
            certification.setVisibility(View.VISIBLE);
        } else {
            certification.setVisibility(View.GONE);
        }
        origin1.setText(orderMessage.startLocation);
        destination1.setText(orderMessage.endLocation);
        // The whole carpool detail block is hidden when there is one person or fewer, no thank fee
        // and no note. Example: personCount 3, thankFee 0 and an empty note show the block with
        // only "3人".
        if (orderType == 0) {
            deliveryOrderMessage.setVisibility(View.GONE);
            int personCount = orderMessage.personCount;
            int thankFee = orderMessage.thankFee;
            String supplementInfo = orderMessage.supplementInfo;
            if (personCount <= 1 && thankFee <=0
                    && (supplementInfo == null || supplementInfo.equals(""))) {
                carpooingOrderMessage.setVisibility(View.GONE);
            } else {
                carpooingOrderMessage.setVisibility(View.VISIBLE);
                // The count and fee row is hidden unless one of its two parts has something to
                // show. Each part then toggles on its own.
                if (personCount <= 1 && thankFee <=0) {
                    thankNumber.setVisibility(View.GONE);
                }else{
                    thankNumber.setVisibility(View.VISIBLE);
                    if (personCount > 1) {
                        numberTv.setVisibility(View.VISIBLE);
                        numberTv.setText(personCount+"人");
                    }else{
                        numberTv.setVisibility(View.GONE);
                    }
                    if (thankFee > 0) {
                        thankFeeTv.setVisibility(View.VISIBLE);
                        thankFeeTv.setText("含感谢费"+thankFee+"元");
                    }else{
                        thankFeeTv.setVisibility(View.GONE);
                    }
                }
                if (supplementInfo != null && !supplementInfo.equals("")) {
                    leaveMessage.setVisibility(View.VISIBLE);
                    leaveMessage.setText(supplementInfo);
                } else {
                    leaveMessage.setVisibility(View.GONE);
                }
            }
        } else if (orderType == 1) {
            carpooingOrderMessage.setVisibility(View.GONE);
            deliveryOrderMessage.setVisibility(View.VISIBLE);
            thingMessage.setVisibility(View.VISIBLE);

            thingName.setText(orderMessage.goodName);
            thingWeight.setText(orderMessage.weight + "kg");
            String explainText = orderMessage.explainText;
            int thankFee = orderMessage.thankFee;
            if (explainText != null && !explainText.equals("")) {
                deliveryLeaveMessage.setVisibility(View.VISIBLE);
                deliveryLeaveMessage.setText(explainText);
            } else {
                deliveryLeaveMessage.setVisibility(View.GONE);
            }
            if (thankFee > 0) {
                deliveryThankFee.setVisibility(View.VISIBLE);
                deliveryThankFee.setText("含感谢费"+thankFee+"元");
            }else{
                deliveryThankFee.setVisibility(View.GONE);
            }
            // A non-empty address supplement is appended in parentheses to the start or end
            // location.
            if (orderMessage.consignerAddressSupplement != null && !orderMessage.consignerAddressSupplement.equals("")) {
                origin.setText(orderMessage.startLocation + "(" + orderMessage.consignerAddressSupplement + ")");
            } else {
                origin.setText(orderMessage.startLocation);
            }
            if (orderMessage.consigneeAddressSupplement != null && !orderMessage.consigneeAddressSupplement.equals("")) {
                destination.setText(orderMessage.endLocation + "(" + orderMessage.consigneeAddressSupplement + ")");
            } else {
                destination.setText(orderMessage.endLocation);
            }
            consigneeName.setText(orderMessage.consigneeName);
            consigneePhone.setText(orderMessage.consigneePhone);
            //照片
            if (jsonOrderMessage.contains("pictures") && !orderMessage.pictures.equals("")) {
                picture.setVisibility(View.VISIBLE);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                picturePath = orderMessage.pictures;
                GoodsPictureAdapter goodsPictureAdapter = new GoodsPictureAdapter(context, Static.getPicturePath(picturePath));
                gridView.setAdapter(goodsPictureAdapter);
            } else {
                picture.setVisibility(View.GONE);
            }
        }
        // The carpool bar text uses 他 or 她 from gender. It says the other side has confirmed for
        // free orders and has paid otherwise.
        if (orderType == 0) {//车找人
            carpoolingBottom.setVisibility(View.VISIBLE);
            if (freeFlag==true) {
                if (orderMessage.gender) {
                    message1.setText("他已经确认");
                    message2.setText("请耐心等待他确认上车");
                } else {
                    message1.setText("她已经确认");
                    message2.setText("请耐心等待她确认上车");
                }
            }else{
                if (orderMessage.gender) {
                    message1.setText("他已经付款");
                    message2.setText("请耐心等待他确认上车");
                } else {
                    message1.setText("她已经付款");
                    message2.setText("请耐心等待她确认上车");
                }
            }
        } else {
            deliveryBottom.setVisibility(View.VISIBLE);
        }
    }

	/*
     * 标注坐标
	*/

    private void setMarker(OrderMessageBean.OrderMessageBean1.OrderMessageBean2
                                     orderMessage) {
        //改变地图定位中心到起点
        LatLng startPosition = new LatLng(orderMessage.startLatitude, orderMessage.startLongitude);
        // Centres on the start point at zoom 15 with no tilt or bearing. onDriveRouteSearched
        // later calls zoomToSpan, which replaces this view with one fitted to the whole route.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(startPosition, 15, 0, 0)));
        // The route search takes LatLonPoint from the services package, while the camera took
        // LatLng from the map model. The same coordinates are therefore wrapped twice.
        LatLonPoint startPoint = new LatLonPoint(orderMessage.startLatitude, orderMessage.startLongitude);
        LatLonPoint endPoint = new LatLonPoint(orderMessage.endLatitude, orderMessage.endLongitude);
        searchRouteResult(startPoint, endPoint);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded, or it does not render or release its
        // resources.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while paused. Because deactivate nulls the manager, the next
        // activate builds a new one.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//地图的销毁
        // Pairs with registerMessageReceiver in init(). Without it, the registered receiver would
        // outlive the activity.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onClick(View view) {
        // One switch serves the main layout and both dialogs, since every dialog button is given
        // this activity as its listener.
        switch (view.getId()) {
            // The confirmed dialog leads to OnGoingActivity for the same order and finishes this
            // screen, so back does not return here.
            case R.id.confirm:
                completePaymentOrderDialog.dismiss();
                Intent onGoingIntent = new Intent(OwnerWaitingConfirmActivity.this,OnGoingActivity.class);
                onGoingIntent.putExtra("orderId",orderId);
                startActivity(onGoingIntent);
                finish();
                break;
            case R.id.back:
                // Back and the cancelled dialog both open MyOrderActivity with the "owner" extra
                // and finish this screen.
                Intent myorderIntent = new Intent(OwnerWaitingConfirmActivity.this,MyOrderActivity.class);
                myorderIntent.putExtra("owner","owner");
                startActivity(myorderIntent);
                finish();
                break;

            case R.id.headPortrait:
                Intent ownerMessageIntent = new Intent(context, PersonalInformationActivity.class);
                // Tells the profile screen which kind of order this is: "car" for carpool and
                // "express" otherwise.
                ownerMessageIntent.putExtra("id",orderType==0?"car":"express");
                ownerMessageIntent.putExtra("phone",customerPhone);
                context.startActivity(ownerMessageIntent);
                break;
            case R.id.call:
                // ACTION_CALL places the call directly without showing the dialer, which requires
                // the CALL_PHONE permission.
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + customerPhone));
                //启动
                startActivity(phoneIntent);
                break;
            case R.id.chat:
                Intent messageIntent = new Intent(OwnerWaitingConfirmActivity.this,MessageActivity.class);
                messageIntent.putExtra("orderId",orderId);
                // The nickname is taken from the displayed text, so it is whatever updateInterface
                // set, or the layout default if loading failed.
                messageIntent.putExtra("nickname",name.getText().toString());
                messageIntent.putExtra("customerPhone",customerPhone);
                messageIntent.putExtra("portrait",headPath);
                startActivity(messageIntent);
                break;
            case R.id.disappoint:
                cancelOrderDialog.dismiss();
                Intent intent = new Intent(OwnerWaitingConfirmActivity.this,MyOrderActivity.class);
                intent.putExtra("owner","owner");
                startActivity(intent);
                finish();
                break;
        }
    }
    private void initCancelOrderDialog(){
        // Outside taps and the back key cannot dismiss this dialog. Its disappoint button is the
        // only way out.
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
    private void initPaymentOrderDialog(){
        // Same non-dismissable setup as the cancel dialog, with the title overwritten at run time.
        // The confirm button routes to onClick.
        completePaymentOrderDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_complete_payment, null);
        completePaymentOrderDialog.setCanceledOnTouchOutside(false);
        completePaymentOrderDialog.setCancelable(false);
        completePaymentOrderDialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("对方已确认");
        LinearLayout confirm = (LinearLayout) view
                .findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }
    private void initBigPictureDialog(int position){
        // Unlike the other dialogs, this one closes on an outside tap or the back key.
        bigPictureDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_big_picture, null);
        bigPictureDialog.setCanceledOnTouchOutside(true);
        bigPictureDialog.setCancelable(true);
        bigPictureDialog.setContentView(view);
        ImageView image = (ImageView) view
                .findViewById(R.id.big_picture);
        // Splits picturePath again with the same helper the grid adapter used, so the position
        // indexes the same list.
        List<String> picturePaths = Static.getPicturePath(picturePath);
        String path = picturePaths.get(position).replace("\\", "/");
        ImageLoaderHelper.getInstance(context).displayImage(
                Url.IMAGE_URL + path, image,
                ImageLoaderHelper.getOptions3());
    }
	/*
     *获取订单详情
	 */

    class GetOrderMessage implements Runnable {
        @Override
        public void run() {
            // Requests the order with role "1". The response is stored in the shared field before
            // the handler is notified, so the handler always reads the finished value.
            String path = Url.MAIN_URL + "order/get";
            String[] paramterName = {"orderId", "role"};
            String[] paramterValue = {orderId, "1"};
            jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

	/*
	 * 路线规划
	 */
    public void searchRouteResult(LatLonPoint startPoint,LatLonPoint endPoint) {
        //实例化
        RouteSearch routeSearch = new RouteSearch(this);
        //设置监听器
        routeSearch.setRouteSearchListener(this);
        //构造一个搜索对象
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);

        // No waypoints, avoid areas or avoid roads are given. The asynchronous result arrives in
        // onDriveRouteSearched on this activity.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                RouteSearch.DrivingDefault, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        //发送算路的请求
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划行车路线查询

    }
    /**
     * Left empty because this class only issues driving queries. The interface still requires
     * these callbacks.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Draws only on code 0 with at least one path. Only the first path is drawn, using custom
        // start and end icons and a green line.
        if (rCode == 0) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null
                    && driveRouteResult.getPaths().size() > 0) {
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath,
                        driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos()){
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
                // removeFromMap clears anything this new overlay holds before addToMap draws it.
                // Node icons are hidden so that only the start and end icons appear.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.setNodeIconVisibility(false);//是否关闭节点图标
                drivingRouteOverlay.addToMap();
                // Fits the camera to the whole route, replacing the start-point view set in
                // setMarker.
                drivingRouteOverlay.zoomToSpan();
            } else {
                ToastUtil.show(this, R.string.no_result);
            }

        } else if (rCode == 27) {//错误类异常信息
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        } else {
            ToastUtil.show(this, getString(R.string.error_other)+ rCode);
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The listener is always replaced, but location updates are requested only when no manager
        // exists, so repeated calls do not stack requests.
        mListener=onLocationChangedListener;
        if(mAMapLocationManager==null){
            mAMapLocationManager=LocationManagerProxy.getInstance(this);
            /*
             * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
             */
            mAMapLocationManager.requestLocationData(
                    "lbs", 60*1000, 1000, this);
        }
    }

    @Override
    public void deactivate() {
        // Nulling the listener first means any fix still in flight is ignored by
        // onLocationChanged.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation!=null) {
            // Only fixes with error code 0 reach the map's my-location dot. Failed fixes are
            // dropped silently.
            if(aMapLocation.getAMapException().getErrorCode() == 0){
                mListener.onLocationChanged(aMapLocation);//显示系统小蓝点
            }
        }
    }

    /**
     * Left empty because only AMapLocation fixes are used. The plain Android listener callbacks
     * are still required.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * 注册推送消息接收的广播 * */
    public void registerMessageReceiver() {
        mMessageReceiver = new PassengerReceiver();
        // Matches the push library's received action with this app's package as category, so only
        // broadcasts tagged for this app arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(getPackageName());
        registerReceiver(mMessageReceiver, filter);
    }

    // 推送消息的广播接收
    class PassengerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push message body is JSON. Only type "1" reminders are acted on.
            if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
                String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
                Log.e("aaaaaaaaaa", msg + "mmmmmmmm" + topic);
                try {
                    JSONObject jo = new JSONObject(msg);
                    if (jo.getString("type").equals("1")) {// 提醒通知
                        String customize = jo.getString("customize");
                        // Customize "3" opens the cancelled dialog and "5" opens the confirmed
                        // dialog; other values are ignored. Each dialog is rebuilt on every
                        // message before it is shown.
                        if (customize != null && customize.equals("3")) {//3，订单已取消
                            initCancelOrderDialog();
                            cancelOrderDialog.show();
                        }else if(customize != null && customize.equals("5")){//5，对方已确认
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


}
