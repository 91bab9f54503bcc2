/*
 * Shows a passenger's booked order while it waits for confirmation: a map with the driving route,
 * the driver's profile, the fare and a confirm button that stays disabled until departure time.
 * onCreate binds the views and the map, then a worker thread posts the order id to the server and
 * hands the JSON reply to the handler, which fills the screen through updateInterface and starts
 * the route search. Each network call runs as a Runnable on its own thread, stores its raw reply
 * in a json field and sends a message number (1 order, 2 boarding, 3 driver notice, 4 pickup code)
 * that the handler matches. Both confirm paths, boarding for order type 0 and the pickup code for
 * type 1, finish by notifying the driver and, on success, opening DeliveredActivity.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.VerificationCodeEditText1;
import com.cyranex.util.image.CircularImage;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待确认
 */
public class WaitingConfirmActivity extends Activity implements LocationSource, AMapLocationListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {
    /**
     * Set to this activity in onCreate; used for toasts, dialogs, image loading and by the worker
     * threads when they call Post.
     */
    private Context context;
    private MapView mapView;
    private ACache cache;//数据缓存类
    private LinearLayout back;
    /**
     * price1 shows the whole part of the fare with the ￥ sign, price2 the dot and the decimal
     * part.
     */
    private TextView time, price1, price2;
    private LinearLayout right;
    private TextView name, carName, carNumber1, carNumber2, score, tradeNumber;
    private CircularImage headPortrait;
    private ImageView sex, professional;
    private LinearLayout carpooling, carNumber;
    private ImageView call, chat;
    private LinearLayout carpoolingBottom, deliveryBottom;
    private TextView carpoolingDescribe, carpoolingConfirm, deliveryConfirm;
    /**
     * loadingDialog is built once in init(); dialog and verificationCodeDialog are rebuilt each
     * time their button is tapped.
     */
    private Dialog loadingDialog, dialog, verificationCodeDialog;
    /**
     * Assigned only when the pickup-code dialog is built; message 4 reads it, and that message
     * only follows a SendVerificationCode thread started from that dialog.
     */
    private VerificationCodeEditText1 verificationCode;

    private AMap aMap;
    /**
     * Given by the map in activate and cleared in deactivate; location fixes are passed on only
     * while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;

    private String orderId;
    /**
     * Stays -1 until the order loads; per the code's comments 0 is a carpool order and 1 an
     * express order, and -1 matches neither branch anywhere it is tested.
     */
    private int orderType = -1;
    /**
     * Null until the order loads; call, chat, cancel and the profile screen all pass whatever
     * value it holds at tap time.
     */
    private String producerPhone;
    private String headPath;
    private String verificationCodeStr;
    /**
     * Each json field is written by one worker thread just before it sends its message number, and
     * is then read by the handler on the main thread.
     */
    private String jsonOrderMessage;
    private String jsonConfirmOrder;
    private String jsonPushConfirmOrder;
    private String jsonVerificationCode;
    /**
     * Created as a field of the activity, so it is bound to the main looper and its branches may
     * touch views; each case parses the reply its message number belongs to.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null or empty reply counts as a server failure: the loading dialog is
                    // dismissed and the abnormalServer text is shown.
                    if (jsonOrderMessage != null && !jsonOrderMessage.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonOrderMessage);
                            // status 0 is success, 1 carries an error code in message, and any
                            // other value has its message shown as is.
                            int status = jo.getInt("status");
                            if (status == 0) {//成功
                                Gson gson = new Gson();
                                //用Gson 直接转换成Bean对象
                                OrderMessageBean orderMessageBean = gson.fromJson(jsonOrderMessage, OrderMessageBean.class);
                                // The order itself sits two levels down in the reply, under
                                // data.data of the bean.
                                OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
                                if (orderMessage != null) {
                                    loadingDialog.dismiss();
                                    updateInterface(orderMessage);//更新界面
                                }
                            } else if (status == 1) {//错误码
                                loadingDialog.dismiss();
                                String message = jo.getString("message");
                                // Known codes map to string resources (ERR_002 shows the err_003
                                // text); ERR_001 also stores isLogin as "1" in the cache, and any
                                // other code is shown as raw text.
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
                                loadingDialog.dismiss();
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A missing status or message key, or text that is not JSON, lands
                            // here and shows the same server-error toast.
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        }
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                case 2:
                    if (jsonConfirmOrder != null && !jsonConfirmOrder.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonConfirmOrder);
                            int status = jo.getInt("status");
                            // Success does not leave the screen yet; it starts PushConfirmOrder,
                            // whose reply comes back as message 3.
                            if (status == 0) {//成功
                                new Thread(new PushConfirmOrder()).start();
                            } else if (status == 1) {//错误码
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
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                case 3:
                    if (jsonPushConfirmOrder != null && !jsonPushConfirmOrder.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonPushConfirmOrder);
                            int status = jo.getInt("status");
                            if (status == 0) {//成功
                                // Only a successful driver notification ends this screen; the same
                                // orderId is passed on and finish drops this activity from the
                                // back stack.
                                Intent intent = new Intent(WaitingConfirmActivity.this, DeliveredActivity.class);
                                intent.putExtra("orderId", orderId);
                                startActivity(intent);
                                finish();
                            } else if (status == 1) {//错误码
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
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                case 4:
                    if (jsonVerificationCode != null && !jsonVerificationCode.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonVerificationCode);
                            int status = jo.getInt("status");
                            // The typed code is cleared whatever the status turns out to be.
                            verificationCode.setText("");
                            if (status == 0) {//成功
                                // A valid pickup code leads into the same driver notification as a
                                // boarding confirmation.
                                new Thread(new PushConfirmOrder()).start();
                            } else if (status == 1) {//错误码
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
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
            }
        }
    };

    /**
     * 更新界面
     */
    private void updateInterface(final OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        //出发时间
        long currentTimeStamp = System.currentTimeMillis();//得到当前时间戳
        // Compared with System.currentTimeMillis below, so it is taken as milliseconds since the
        // epoch.
        long timeStamp = orderMessage.launchDatetime;//订单开始的时间戳
        String timeDeparture =  Static.TimestampToString2(timeStamp);
        // Used as an index into Static.weekOfDays, so it must fall inside that array.
        int number = Static.getWeekOfTimestamp(timeStamp);//星期几
        time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");

        //价格
        if (jsonOrderMessage.contains("price")) {
            // Fare shown = price + thankFee - promoFee; for example 30 + 5 - 8 = 27 before
            // retainDecimal formats it.
            String price = Static.retainDecimal(orderMessage.price +  orderMessage.thankFee - orderMessage.promoFee);
            if (!price.equals("")) {
                // "[.]" is a regex for a literal dot, so if the formatted fare is "27.00" the
                // views show "￥27" and ".00"; index 1 needs a dot in the string.
                price1.setText("￥" + price.split("[.]")[0]);
                price2.setText("." + price.split("[.]")[1]);
            }
        }

        //设置标注
        setMarker(orderMessage);

        //车主电话
        producerPhone = orderMessage.producerPhone;

        //订单类型 （carpoolingOrders == 0 拼车的订单，  expressOrder == 1 快车的订单）
        orderType = orderMessage.orderType;
        //订单倒计时
        if (timeStamp - currentTimeStamp > 1000) {
            // The countdown runs from now to departure; for example a departure 90,000 ms away
            // gives about 90 one-second ticks with the button disabled, then onFinish enables it.
            new TimeCount(timeStamp - currentTimeStamp, 1000, orderType).start();//第一个参数是时间总和，第二个参数是（每x毫秒更新一次数据）
        } else {
            // A departure at most one second away, or already past, enables the confirm button at
            // once with the same look onFinish uses.
            if (orderType == 0) {//拼车
                carpoolingConfirm.setBackgroundResource(R.drawable.shape_buttonbackground);
                carpoolingConfirm.setClickable(true);
            } else if (orderType == 1) {//快车
                deliveryConfirm.setBackgroundResource(R.drawable.shape_buttonbackground);
                deliveryConfirm.setClickable(true);
            }
        }

        //头像
        if (jsonOrderMessage.contains("portrait")) {
            // headPath is also sent to the chat screen; backslashes become slashes before it is
            // appended to IMAGE_URL, and without the key it is set to "".
            headPath = orderMessage.portrait;
            if (headPath == null || headPath.equals("")) {
                headPortrait.setImageResource(R.mipmap.no_head);// 这里的headPortrait是CircularImage对象
            } else {
                headPath = headPath.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+ headPath, headPortrait, ImageLoaderHelper.getOptions1());
            }
        } else {
            headPath = "";
        }

        //昵称
        name.setText(orderMessage.nickname);

        //性别,  男--true   女--false
        boolean gender = orderMessage.gender;
        // true shows the male icon and false the female one.
        if (gender == true) {
            sex.setImageResource(R.mipmap.male);
        } else {
            sex.setImageResource(R.mipmap.female);
        }

        //光环（车主证件照）
        if (jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null) {
            // The badge is shown only when the key is in the reply and the field is non-null;
            // otherwise the view is removed from layout.
            professional.setVisibility(View.VISIBLE);
            String occupationpicture = orderMessage.occupationpicture.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+ occupationpicture, professional, ImageLoaderHelper.getOptions2());
        } else {
            professional.setVisibility(View.GONE);
        }

        //订单类型  (carpoolingOrders:"0", expressOrder:"1")
        // Order type 0 shows the vehicle block and order type 1 hides it. Any other value leaves
        // it as laid out.
        if (orderType == 0) {//拼车的订单
            carpooling.setVisibility(View.VISIBLE);
            //车辆类型
            if (jsonOrderMessage.contains("subBrand")) {
                // carName is hidden when subBrand is absent from the reply.
                carName.setVisibility(View.VISIBLE);
                carName.setText(orderMessage.subBrand);
            } else {
                carName.setVisibility(View.GONE);
            }
            //车牌号
            if (jsonOrderMessage.contains("plateNumber")) {
                String plateNumber = orderMessage.plateNumber;
                if (plateNumber == null || plateNumber.equals("")) {
                    carNumber.setVisibility(View.GONE);
                } else {
                    carNumber.setVisibility(View.VISIBLE);
                    // Shows the first two characters and everything from index 5; for example
                    // "ABCDEFG" gives "[AB" and "FG]", and the plate must have at least five
                    // characters.
                    carNumber1.setText("[" + plateNumber.substring(0, 2));
                    carNumber2.setText(plateNumber.substring(5) + "]");
                }
            } else {
                carNumber.setVisibility(View.GONE);
            }
        } else if (orderType == 1) {//快车的订单
            carpooling.setVisibility(View.GONE);
        }

        if (jsonOrderMessage.contains("score")) {
            // score is formatted by retainDecimal1, then the 分 unit is appended.
            score.setText(Static.retainDecimal1(orderMessage.score) + "分");
        }

        //订单量
        if (jsonOrderMessage.contains("orderCount")) {
           tradeNumber.setText(orderMessage.orderCount + "次");
        }

        //订单类型   orderType ----》(carpoolingOrders:"0", expressOrder:"1")
        if (orderType == 0) {
            // Type 0 shows the carpool bar with its status text and hides the delivery bar; type 1
            // does the reverse.
            carpoolingBottom.setVisibility(View.VISIBLE);
            deliveryBottom.setVisibility(View.GONE);
            //这里判断是免费订单还是已经支付
            boolean freeFlag = orderMessage.freeFlag;
            // A free order shows the confirmed text, otherwise the payment-success text.
            if (freeFlag) {//免费订单
                carpoolingDescribe.setText("确认成功，等待上车");
            } else {//支付成功
                carpoolingDescribe.setText("支付成功，等待上车");
            }
        } else if (orderType == 1) {
            carpoolingBottom.setVisibility(View.GONE);
            deliveryBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置地图上标注的位置
     */
    private void setMarker(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        LatLng startLatLng = new LatLng(orderMessage.startLatitude, orderMessage.startLongitude);//输入合理的缩放级别
        // Centres the camera on the start point at zoom 15 with no tilt or bearing; once the route
        // is drawn, zoomToSpan moves it again.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(startLatLng, 15, 0, 0)));
        //这个方法会将其缩放至地图中心。

        LatLonPoint startPoint = new LatLonPoint(orderMessage.startLatitude, orderMessage.startLongitude);
        LatLonPoint endPoint = new LatLonPoint(orderMessage.endLatitude, orderMessage.endLongitude);

        // The route result comes back asynchronously in onDriveRouteSearched.
        searchRouteResult(startPoint, endPoint);
    }

    /**
     * 绘制路线
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // A new RouteSearch is made for each call, with this activity as its listener.
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        //第一个参数表示路径规划的起点和终点，
        //第二个参数表示驾车模式，第三个参数表示途经点，
        //第四个参数表示避让区域，第五个参数表示避让道路
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
        // Asks for a default driving route with no waypoints, avoid areas or avoid road.
        routeSearch.calculateDriveRouteAsyn(query);//异步路径规划驾车模式查询
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_confirm);
        //获取本Activity的上线文
        context = this;
        //判断是否有互联网
        if (!Static.isConnectNetWork(context)) {
            // No network only shows a toast; setup and the order request still go ahead. init()
            // runs first because Listener, loadingDialog.show and the order thread use the views,
            // dialog and orderId it sets.
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        //初始化
        init();
        //初始化地图
        init(savedInstanceState);
        //设置监听
        Listener();
        //显示等待的Dialog
        loadingDialog.show();
        //获取订单信息
        new Thread(new GetOrderMessage()).start();


    }

    /**
     * 添加事件
     */
    private void Listener() {
        /**
         * 设置后退（图标）的监听事件
         * 设置取消订单（文字）的监听事件
         * 设置头像（圆形图片）的监听事件
         * 设置拨打电话的监听事件
         * 设置聊天（发信息）的监听事件
         */
        back.setOnClickListener(this);
        // right is the header area holding the cancel label; its tap opens the cancel dialog.
        right.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
        call.setOnClickListener(this);
        chat.setOnClickListener(this);

        /**
         * 设置拼车确认的监听事件
         * 设置送货上门确认的监听事件
         */
        carpoolingConfirm.setOnClickListener(this);
        // Both confirm buttons only do something once made clickable, by the countdown or at once
        // in updateInterface.
        deliveryConfirm.setOnClickListener(this);
    }

    /**
     * 添加地图
     */
    private void init(Bundle savedState) {
        /**
         * 这个是高德地图里的方法，目的是添加地图的
         */
        mapView = (MapView)findViewById(R.id.map);
        // 必须要写(下面的任意方法只有调用了这个方法后才能生效)
        mapView.onCreate(savedState);// 此方法必须重写
        // The null check applies the map settings only the first time a map is fetched for this
        // instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            //设置比例尺的相关属性
            aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放按钮
            aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺
            //实现LocationSource接口
            aMap.setLocationSource(this);//设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 隐藏自带的定位按钮
            // Turning on the location layer is what makes the map call activate.
            aMap.setMyLocationEnabled(true);//显示定位层并且可以触发定位,默认是flase

            //定位模式
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }
    }

    private void init() {
        //初始化缓存
        cache = ACache.get(context);

        back = (LinearLayout) findViewById(R.id.back);
        time = (TextView) findViewById(R.id.time);
        price1 = (TextView) findViewById(R.id.price1);//价格1
        price2 = (TextView) findViewById(R.id.price2);//价格2
        right = (LinearLayout) findViewById(R.id.right);
        // A local view: only its text and visibility are set, and taps are handled on its parent
        // right.
        TextView cancel = (TextView) findViewById(R.id.rightTv);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
        headPortrait = (CircularImage) findViewById(R.id.headPortrait);//车主的头像
        name = (TextView) findViewById(R.id.name);//车主的名字
        sex = (ImageView) findViewById(R.id.sex);
        professional = (ImageView) findViewById(R.id.professional);
        carpooling = (LinearLayout) findViewById(R.id.carpooling);
        carName = (TextView) findViewById(R.id.carName);
        carNumber = (LinearLayout) findViewById(R.id.carNumber);
        carNumber1 = (TextView) findViewById(R.id.carNumber1);
        carNumber2 = (TextView) findViewById(R.id.carNumber2);
        score = (TextView) findViewById(R.id.score);
        tradeNumber = (TextView) findViewById(R.id.number);//交易量
        call = (ImageView) findViewById(R.id.call);
        chat = (ImageView) findViewById(R.id.chat);
        carpoolingBottom = (LinearLayout) findViewById(R.id.carpoolingBottom);
        carpoolingDescribe = (TextView) findViewById(R.id.carpoolingDescribe);
        carpoolingConfirm = (TextView) findViewById(R.id.carpoolingConfirm);
        deliveryBottom = (LinearLayout) findViewById(R.id.deliveryBottom);
        deliveryConfirm = (TextView) findViewById(R.id.deliveryConfirm);

        /**
         * 加载Dialog
         */
        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));

        // Null if the extra is missing; it is sent with every request and passed to every screen
        // opened from here.
        orderId = getIntent().getStringExtra("orderId");

    }

    /**
     * 定位监听实现的方法---------------------start
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The manager is created only when none exists; it asks the lbs provider for fixes every
        // 60 seconds or 1000 metres.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            /*
             * 第一个参数是定位provider，第二个参数是时间间隔，第三个参数距离间隔单位是米，第四个参数是定位监听者
             */
            mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 1000, this);
        }
    }

    @Override
    public void deactivate() {//方法是销毁定位
        mListener = null;
        // Stops updates and destroys the manager, then nulls it so the next activate builds a new
        // one.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        /** * 可在其中解析amapLocation获取相应内容。 */
        if (mListener != null && amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
        }
    }

    /**
     * Empty callbacks required by the Android LocationListener interface.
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
     * 定位监听实现的方法---------------------end
     */


    /**
     * 这个是方法是来添加MapView的生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
        // Stops location updates whenever the screen leaves the foreground.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Also receives taps from the cancel dialog's confirm and cancel buttons, because
        // initDialog registers this activity for them.
        switch (v.getId()) {
            case R.id.right://取消订单
                initDialog();
                dialog.show();
                break;
            case R.id.confirm:
                // Confirming in the cancel dialog opens CancelOrderActivity with the order id,
                // driver phone, order type and which set to "delivered".
                Intent intent = new Intent(this, CancelOrderActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("producerPhone", producerPhone);
                intent.putExtra("orderType", orderType);
                intent.putExtra("which", "delivered");
                startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.back:
                // Back opens the order list with the passenger extra and finishes this screen
                // rather than just closing it.
                Intent myorderIntent = new Intent(this, MyOrderActivity.class);
                myorderIntent.putExtra("passenger", "passenger");
                startActivity(myorderIntent);
                finish();
                break;
            case R.id.carpoolingConfirm://确认上车
                // Starts the boarding confirmation; the button is clickable only once the
                // countdown is over.
                new Thread(new ConfirmOrder()).start();
                break;
            case R.id.headPortrait://车主的个人信息
                Intent ownerMessageIntent = new Intent(this, PersonalInformationActivity.class);
                // Order type 0 sends "car", any other value (including -1 before loading) sends
                // "express".
                ownerMessageIntent.putExtra("id", orderType == 0 ? "car" : "express");
                ownerMessageIntent.putExtra("phone", producerPhone);
                startActivity(ownerMessageIntent);
                break;
            case R.id.deliveryConfirm://确认取货
                initVerificationDialog();
                verificationCodeDialog.show();
                break;
            case R.id.call://打电话
                // ACTION_CALL dials the driver straight away, which on Android needs the
                // CALL_PHONE permission.
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + producerPhone));
                startActivity(phoneIntent);
                break;
            case R.id.chat:
                Intent messageIntent = new Intent(this, MessageActivity.class);
                messageIntent.putExtra("orderId", orderId);
                // The nickname is read from the name view, so it is whatever updateInterface last
                // displayed.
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

    /**
     * 取消订单
     */
    private void initDialog() {
        // Each tap builds a new dialog and replaces the reference the confirm and cancel cases
        // dismiss.
        dialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    /**
     * 验证码
     */
    private void initVerificationDialog() {
        verificationCodeDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_verification_code, null);
        verificationCodeDialog.setCanceledOnTouchOutside(true);
        verificationCodeDialog.setCancelable(true);
        verificationCodeDialog.setContentView(view);
        verificationCode = (VerificationCodeEditText1) view.findViewById(R.id.verificationCode);
        verificationCode.setFocusable(true);
        verificationCode.setFocusableInTouchMode(true);
        verificationCode.requestFocus();
        Timer timer = new Timer();
        // Shows the soft keyboard for the code field after 500 ms, from the Timer's own thread.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) verificationCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(verificationCode, 0);
            }
        }, 500);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("请输入取件确认码");
        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationCodeStr = verificationCode.getText().toString();
                // The dialog closes before the code is checked, so an empty code only shows a
                // toast and the user must reopen it.
                verificationCodeDialog.dismiss();
                if (verificationCodeStr == null || verificationCodeStr.equals("")) {
                    ToastUtil.show(context, R.string.verification_code_is_empty);//验证码为空
                } else {
                    new Thread(new SendVerificationCode(verificationCodeStr)).start();
                }
            }
        });
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // rCode 0 is success; only the first returned path is drawn.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, result.getStartPos(), result.getTargetPos()) {
                    protected BitmapDescriptor getStartBitmapDescriptor() {
                        return BitmapDescriptorFactory.fromResource(R.mipmap.tap_startpoint_icon);
                    }

                    protected BitmapDescriptor getEndBitmapDescriptor() {
                        return BitmapDescriptorFactory.fromResource(R.mipmap.tap_endpoint_icon);
                    }

                    /**
                     * 自定义路线的颜色
                     */
                    protected int getDriveColor() {
                        return Color.parseColor("#35b827");
                    }
                };

                // removeFromMap runs before addToMap, then node icons are hidden and the camera
                // fits the whole route.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.setNodeIconVisibility(false);//不显示节点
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


    //取单验证码
    class SendVerificationCode implements Runnable {
        private String verificationCodeStr;

        public SendVerificationCode(String verificationCodeStr) {
            this.verificationCodeStr = verificationCodeStr;
        }

        public void run() {
            // Posts to order/carry with the order id and the typed code; ConfirmOrder uses the
            // same endpoint with the order id alone.
            String path = Url.MAIN_URL + "order/carry";
            String[] paramterName = {"orderId", "validateCode"};
            String[] paramterValue = {orderId, verificationCodeStr};
            jsonVerificationCode = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(4);
        }
    }

    //确认后通知车主
    class PushConfirmOrder implements Runnable {
        public void run() {
            String path = Url.MAIN_URL + "order/sendmsg";
            String[] paramterName = {"orderId", "phones", "type", "customize"};
            // Sends the driver's phone as phones, with type "1" and customize "5".
            String[] paramterValue = {orderId, producerPhone, "1", "5"};
            jsonPushConfirmOrder = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(3);
        }
    }

    //确认上车
    class ConfirmOrder implements Runnable {
        public void run() {
            String path = Url.MAIN_URL + "order/carry";
            String[] paramterName = {"orderId"};
            String[] paramterValue = {orderId};
            jsonConfirmOrder = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(2);
        }
    }


    //获取订单信息
    class GetOrderMessage implements Runnable {
        public void run() {
            String path = Url.MAIN_URL + "order/get";
            String[] paramterName = {"orderId", "role"};
            // Fetches the order with role "2".
            String[] paramterValue = {orderId, "2"};
            jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);

            handler.sendEmptyMessage(1);
        }
    }

    // 计时器
    class TimeCount extends CountDownTimer {
        /**
         * Its own copy of the order type, taken when the timer is created.
         */
        private int orderType;

        public TimeCount(long millisInFuture, long countDownInterval, int orderType) {
            super(millisInFuture, countDownInterval);// 第一个参数是倒计时时间，第二个参数是(多久更新一次数据)
            this.orderType = orderType;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Each tick reapplies the grey, unclickable state, so the button stays off for the
            // whole countdown.
            if (orderType == 0) {//拼车
                carpoolingConfirm.setBackgroundResource(R.drawable.shape_gray7);
                carpoolingConfirm.setClickable(false);
            } else if (orderType == 1) {//快车
                deliveryConfirm.setBackgroundResource(R.drawable.shape_gray7);
                deliveryConfirm.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // At the end the button for the order type gets the normal background and becomes
            // clickable.
            if (orderType == 0) {//拼车
                carpoolingConfirm.setBackgroundResource(R.drawable.shape_buttonbackground);
                carpoolingConfirm.setClickable(true);
            } else if (orderType == 1) {//快车
                deliveryConfirm.setBackgroundResource(R.drawable.shape_buttonbackground);
                deliveryConfirm.setClickable(true);
            }
        }
    }
}
