/*
 * Shows the passenger an order that is under way: a worker thread fetches the order, the
 * main-thread handler parses the reply and fills the driver, car, price and time views, and the
 * start and end points become a driving route drawn on the AMap view beside the user's own
 * location. The fields jsonOrderMessage and jsonConfirm are written by the worker Runnables and
 * read only after they post message 1 or 2. Loading the order sets orderType and producerPhone,
 * which later clicks, dialogs and push handling depend on. orderType 0 offers confirming delivery
 * and orderType 1 offers sending a receipt code. YunBa push broadcasts toggle the chat red dot or
 * open the completed-order dialog.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import io.yunba.android.manager.YunBaManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乘客已发货
 */
public class DeliveredActivity extends Activity implements LocationSource, AMapLocationListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * The activity forwards its onCreate, onResume, onPause, onSaveInstanceState and onDestroy
     * calls to this view, as the map requires.
     */
    private MapView mapView;
    /**
     * Obtained once in init(Bundle); the route overlay and camera moves all draw on it.
     */
    private AMap aMap;
    private Context context;
    private LinearLayout back, right;
    /**
     * orderId comes from the launching intent's "orderId" extra and may be null; the two JSON
     * strings hold raw server replies written by the worker threads.
     */
    private String orderId, jsonOrderMessage, jsonConfirm;
    private CircularImage headPortrait;
    private TextView carName, time;
    private TextView carNumber1, carNumber2;
    private TextView price1, price2;
    private TextView name;
    private ImageView sex, call;
    private ImageView professional, chat;
    private ImageView redDot;
    private LinearLayout carpooling, carNumber;
    private TextView score;
    private TextView tradeNumber;
    /**
     * Created lazily by activate and destroyed and nulled by deactivate, so at most one manager
     * exists at a time.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Set by the map through activate and cleared by deactivate; while null, incoming fixes are
     * dropped.
     */
    private OnLocationChangedListener mListener;
    /**
     * Cancel-order dialog, rebuilt by initDialog on every tap of the right-hand button.
     */
    private Dialog dialog;
    /**
     * Rebuilt by initCompleteOrderDialog before every show, so its title reflects the current
     * orderType.
     */
    private Dialog completeOrderDialog;
    private Dialog loadingDialog;
    /**
     * Null until the order reply is parsed; later used as the dial number, as an intent extra and
     * to match push messages.
     */
    private String producerPhone;
    private PassengerReceiver mMessageReceiver;
    private ACache cache;
    /**
     * Stays -1 until order data arrives; with -1 neither action button's visibility is changed and
     * the profile screen gets "express".
     */
    private int orderType = -1;
    /**
     * Normalised portrait path, or "" when the reply has no portrait key; passed on to the chat
     * screen.
     */
    private String headPath;
    private LinearLayout delivered, sendVerificationCode;
    /**
     * Runs on the main thread, which creates it with the activity, so it may touch views. Message
     * 1: the worker posts it once the order request returns and has stored the response in
     * jsonOrderMessage. Message 2: the reply of Confirm, in jsonConfirm.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null or empty string means the post produced no reply, so nothing is
                    // parsed and only the server-error toast is shown.
                    if (jsonOrderMessage == null || jsonOrderMessage.equals("")) {
                        loadingDialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(jsonOrderMessage);
                        int status = jo.getInt("status");
                        // On status 0 the same text is parsed a second time by Gson, and the order
                        // itself sits two levels down in data.data.
                        if (status == 0) {
                            loadingDialog.dismiss();
                            Gson gson = new Gson();
                            OrderMessageBean orderMessageBean = gson.fromJson(jsonOrderMessage, OrderMessageBean.class);
                            OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
                            if (orderMessage != null) {
                                updateInterface(orderMessage);
                            }
                        } else if (status == 1) {
                            loadingDialog.dismiss();
                            final String message = jo.getString("message");
                            switch (message) {
                                case "ERR_000":
                                    ToastUtil.show(context, R.string.err_000);
                                    break;
                                case "ERR_001":
                                    ToastUtil.show(context, R.string.err_001);
                                    // ERR_001 additionally stores "1" under "isLogin" in the
                                    // shared cache.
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
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                case 2:
                    // Every case-2 branch needs the loading dialog closed, so it is done once up
                    // front instead of per branch as in case 1.
                    loadingDialog.dismiss();
                    if (jsonConfirm == null || jsonConfirm.equals("")) {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(jsonConfirm);
                        int status = jo.getInt("status");
                        // Success for a carpool order ends the trip, so a fresh non-cancelable
                        // dialog leads on to evaluation; success for any other type is the
                        // receipt-code send and only toasts.
                        if (status == 0 && orderType == 0) {
                            // 已送达：订单完成，去评价
                            initCompleteOrderDialog();
                            completeOrderDialog.show();
                        } else if (status == 0) {
                            ToastUtil.show(context, R.string.send_success);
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
                                    break;
                            }
                        } else {
                            ToastUtil.show(context, jo.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivered);
        context = this;
        // Only a warning: the order request below is still started without a connection.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }

        // context must already be set because init() uses it for the cache and loading dialog;
        // Listener() must follow init() because it needs the views found there.
        init();
        init(savedInstanceState);
        Listener();

        loadingDialog.show();
        // The network post runs off the main thread; its reply returns through handler message 1.
        new Thread(new GetOrderMessage()).start();
    }

    /**
     * Wires the screen's own buttons to onClick; dialog buttons are wired when each dialog is
     * built.
     */
    private void Listener() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
        call.setOnClickListener(this);
        chat.setOnClickListener(this);
        delivered.setOnClickListener(this);
        sendVerificationCode.setOnClickListener(this);
    }

    private void init(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // The saved state must reach the MapView before getMap is called.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setScaleControlsEnabled(true);
            // Registering this activity as the location source makes the map call activate and
            // deactivate; enabling my-location on the next lines triggers activate.
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }
    }

    private void init() {
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        time = (TextView) findViewById(R.id.time);
        price1 = (TextView) findViewById(R.id.price1);
        price2 = (TextView) findViewById(R.id.price2);
        right = (LinearLayout) findViewById(R.id.right);
        // The generic right-hand title text is relabelled as cancel; taps land on its container,
        // right.
        TextView cancel = (TextView) findViewById(R.id.rightTv);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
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
        redDot = (ImageView) findViewById(R.id.redDot);
        delivered = (LinearLayout) findViewById(R.id.delivered);
        sendVerificationCode = (LinearLayout) findViewById(R.id.sendVerificationCode);
        // Created once here and reused for both the order load and the confirm requests.
        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
        orderId = getIntent().getStringExtra("orderId");
    }

    private void updateInterface(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        // The launch timestamp gives both the date text and an index into Static.weekOfDays for
        // the weekday label.
        long timeStamp = orderMessage.launchDatetime;
        String timeDeparture = Static.TimestampToString2(timeStamp);
        int number = Static.getWeekOfTimestamp(timeStamp);
        time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");
        // These contains checks search the raw reply text for the key name anywhere in it, not the
        // parsed field.
        if (jsonOrderMessage.contains("price")) {
            // The shown fare is price plus thank fee minus promo fee, e.g. 30 + 5 - 2 gives 33
            // before formatting.
            String price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee - orderMessage.promoFee);
            if (!price.equals("")) {
                // Relies on the formatted text containing a dot: a formatted "33.00" shows as
                // "￥33" in large text and ".00" beside it.
                price1.setText("￥" + price.split("[.]")[0]);
                price2.setText("." + price.split("[.]")[1]);
            }
        }

        // Moves the camera and starts the asynchronous route search; the drawing itself happens in
        // onDriveRouteSearched.
        setMarker(orderMessage);

        producerPhone = orderMessage.producerPhone;

        // Set before the type-dependent blocks below, which read the field rather than the bean.
        orderType = orderMessage.orderType;

        if (jsonOrderMessage.contains("portrait")) {
            headPath = orderMessage.portrait;
            if (headPath != null && !headPath.equals("")) {
                // Backslashes become slashes so the path can be appended to Url.IMAGE_URL as a
                // URL.
                headPath = headPath.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, headPortrait, ImageLoaderHelper.getOptions1());
            } else {
                headPortrait.setImageResource(R.mipmap.no_head);
            }
        } else {
            headPath = "";
        }

        name.setText(orderMessage.nickname);
        boolean gender = orderMessage.gender;
        // true selects the male icon and false the female one.
        if (gender) {
            sex.setImageResource(R.mipmap.male);
        } else {
            sex.setImageResource(R.mipmap.female);
        }

        // The badge appears only when the key text is present and the field is non-null; its path
        // gets the same slash conversion as the portrait.
        if (jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null) {
            professional.setVisibility(View.VISIBLE);
            String occupationpicture = orderMessage.occupationpicture.replace("\\","/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + occupationpicture, professional, ImageLoaderHelper.getOptions2());
        } else {
            professional.setVisibility(View.GONE);
        }

        // Only orderType 0 shows the car block with brand and plate; 1 hides it and other values
        // leave the layout default.
        if (orderType == 0) {
            carpooling.setVisibility(View.VISIBLE);

            if (jsonOrderMessage.contains("subBrand")) {
                carName.setVisibility(View.VISIBLE);
                carName.setText(orderMessage.subBrand);
            } else {
                carName.setVisibility(View.GONE);
            }

            if (jsonOrderMessage.contains("plateNumber")) {
                String plateNumber = orderMessage.plateNumber;
                if (plateNumber != null && !plateNumber.equals("")) {
                    carNumber.setVisibility(View.VISIBLE);
                    // Shows characters 0–1 and everything from index 5, so "AB12345" becomes "[AB"
                    // and "45]"; the plate needs at least five characters.
                    carNumber1.setText("[" + plateNumber.substring(0, 2));
                    carNumber2.setText(plateNumber.substring(5) + "]");
                } else {
                    carNumber.setVisibility(View.GONE);
                }
            } else {
                carNumber.setVisibility(View.GONE);
            }
        } else if (orderType == 1) {
            carpooling.setVisibility(View.GONE);
        }

        if (jsonOrderMessage.contains("score")) {
            // The score is formatted by retainDecimal1 and suffixed with 分; the trade count below
            // gets 次.
            score.setText(Static.retainDecimal1(orderMessage.score) + "分");
        }

        if (jsonOrderMessage.contains("orderCount")) {
            tradeNumber.setText(orderMessage.orderCount + "次");
        }

        // Picks the action button: 0 shows delivered, which posts order/confirm, and 1 shows
        // sendVerificationCode, which posts order/sendcode.
        if (orderType == 0) {
            delivered.setVisibility(View.VISIBLE);
            sendVerificationCode.setVisibility(View.GONE);
        } else if (orderType == 1) {
            delivered.setVisibility(View.GONE);
            sendVerificationCode.setVisibility(View.VISIBLE);
        }
    }

    private void setMarker(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        LatLng startPosition = new LatLng(orderMessage.startLatitude, orderMessage.startLongitude);
        // Centres on the start at zoom 15 with no tilt or bearing; zoomToSpan later reframes to
        // the whole route.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                startPosition, 15, 0, 0)));
        LatLonPoint startPoint = new LatLonPoint(orderMessage.startLatitude, orderMessage.startLongitude);
        LatLonPoint endPoint = new LatLonPoint(orderMessage.endLatitude, orderMessage.endLongitude);
        searchRouteResult(startPoint, endPoint);
    }

    /**
     * A new dialog per call; its cancel and confirm buttons route through this activity's onClick
     * by view id.
     */
    private void initDialog() {
        dialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_cancel_order, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    private void initCompleteOrderDialog() {
        completeOrderDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_complete_order, null);
        // Cannot be dismissed by back or outside touch, so goTo, which finishes this screen, is
        // the only way out.
        completeOrderDialog.setCanceledOnTouchOutside(false);
        completeOrderDialog.setCancelable(false);
        completeOrderDialog.setContentView(view);


        TextView title = (TextView) view.findViewById(R.id.title);
        // orderType 0 gets one title and every other value, including -1, gets the other.
        if (orderType == 0) {
            title.setText(R.string.ongoing_message2);
        } else {
            title.setText(R.string.delivered_message4);
        }


        LinearLayout goTo = (LinearLayout) view.findViewById(R.id.goTo);

        goTo.setOnClickListener(this);
    }

    /**
     * Required by the listener interface; plain platform fixes are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix reaches the map only while a listener is attached and the AMap error code is 0.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A repeat activate only swaps the listener; a new manager is requested only after
        // deactivate has nulled the old one.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // Uses the "lbs" provider with a 60 * 1000 ms interval and a minimum distance argument
            // of 1000.
            mAMapLocationManager.requestLocationData(
                    "lbs", 60 * 1000, 1000, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            // Updates are removed before destroy, and the field is nulled afterwards so the next
            // activate builds a new manager.
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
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
        // Registered on every resume; registerMessageReceiver first unregisters any earlier
        // receiver.
        registerMessageReceiver();
        // The flag is written by the receiver when the driver sends a chat message, so the dot
        // survives leaving and returning to this screen.
        String passengerChat = cache.getAsString("passengerChat");
        if (passengerChat != null && passengerChat.equals("passengerChat")) {
            redDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while the screen is not in front.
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
        // Releases the receiver registered in the last onResume.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // A new RouteSearch per call with this activity as listener; the result arrives in
        // onDriveRouteSearched.
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // Default driving strategy, no waypoints or avoid areas, and an empty avoid-road string.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                RouteSearch.DrivingDefault, null,
                null, "");
        routeSearch.calculateDriveRouteAsyn(query);

    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // rCode 0 means the search succeeded; even then an empty path list counts as no result.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                // Only the first returned path is drawn.
                DrivePath drivePath = result.getPaths().get(0);
                // The anonymous subclass swaps in the app's start and end icons and a green line
                // colour.
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos()) {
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
                drivingRouteOverlay.removeFromMap();
                // Hides the per-step node markers so only start, end and the line remain.
                drivingRouteOverlay.setNodeIconVisibility(false);
                drivingRouteOverlay.addToMap();
                // Reframes the camera to fit the whole route, replacing the zoom-15 view set in
                // setMarker.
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

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a fresh cancel dialog on each tap before showing it.
            case R.id.right:
                initDialog();
                dialog.show();
                break;
            case R.id.confirm:
                // Hands order id, driver phone and type to the cancel screen, with "delivered"
                // marking which screen it came from.
                Intent intent = new Intent(DeliveredActivity.this, CancelOrderActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("producerPhone", producerPhone);
                intent.putExtra("orderType", orderType);
                intent.putExtra("which", "delivered");
                startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.back:
                //我的行程
                Intent myorderIntent = new Intent(DeliveredActivity.this, MyOrderActivity.class);
                myorderIntent.putExtra("passenger", "passenger");
                startActivity(myorderIntent);
                finish();
                break;
            case R.id.headPortrait:
                //车主信息
                Intent ownerMessageIntent = new Intent(DeliveredActivity.this, PersonalInformationActivity.class);
                // orderType 0 opens the profile as "car"; any other value, including -1, opens it
                // as "express".
                ownerMessageIntent.putExtra("id", orderType == 0 ? "car" : "express");
                ownerMessageIntent.putExtra("phone", producerPhone);
                startActivity(ownerMessageIntent);
                break;
            case R.id.call:
                //打电话给车主
                Intent phoneIntent = new Intent(
                        "android.intent.action.CALL", Uri.parse("tel:"
                        + producerPhone));
                startActivity(phoneIntent);
                break;
            case R.id.chat:
                //对话
                Intent messageIntent = new Intent(DeliveredActivity.this, MessageActivity.class);
                messageIntent.putExtra("orderId", orderId);
                // The nickname is read back from the displayed view, so it is empty until order
                // data has loaded.
                messageIntent.putExtra("nickname", name.getText().toString());
                messageIntent.putExtra("producerPhone", producerPhone);
                messageIntent.putExtra("portrait", headPath);
                startActivity(messageIntent);
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.delivered:
                //确认已送达
                loadingDialog.show();
                new Thread(new Confirm("order/confirm")).start();
                break;
            case R.id.sendVerificationCode:
                //把收货验证码发给收件人
                loadingDialog.show();
                new Thread(new Confirm("order/sendcode")).start();
                break;
            case R.id.goTo:
                // Evaluation replaces this screen, which is finished after the new activity
                // starts.
                completeOrderDialog.dismiss();
                //跳转去评价
                Intent waitingEvaluationIntent = new Intent(DeliveredActivity.this, WaitingEvaluationActivity.class);
                waitingEvaluationIntent.putExtra("orderId", orderId);
                waitingEvaluationIntent.putExtra("whoClick", "passenger");
                startActivity(waitingEvaluationIntent);
                finish();
                break;
        }
    }

    public void registerMessageReceiver() {
        // onResume runs repeatedly; drop the previous receiver so only one stays registered
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        mMessageReceiver = new PassengerReceiver();
        IntentFilter filter = new IntentFilter();
        // Matches YunBa message broadcasts whose category is this app's package name.
        filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(getPackageName());
        registerReceiver(mMessageReceiver, filter);
    }

    class PassengerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so onReceive runs on the main thread and may touch
            // views directly.
            if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
                JSONObject jo;
                try {
                    jo = new JSONObject(msg);
                    String type = jo.getString("type");
                    // Type "2" is chat: a message sent to the driver hides the dot, and a message
                    // from the driver shows it and stores the flag onResume reads.
                    if (type.equals("2")) {
                        String fromUserId = jo.getString("fromUserId");
                        String toUserId = jo.getString("toUserId");
                        String pushorderId = jo.getString("orderId");
                        // Both branches require the push's order id to equal this screen's order;
                        // other orders' chats are ignored.
                        if (pushorderId.equals(orderId) && toUserId.equals(producerPhone)) {
                            redDot.setVisibility(View.GONE);
                        } else if (pushorderId.equals(orderId) && fromUserId.equals(producerPhone)) {
                            redDot.setVisibility(View.VISIBLE);
                            cache.put("passengerChat", "passengerChat");
                        }
                    } else if (type.equals("1")) {
                        String customize = jo.getString("customize");
                        if (customize != null && customize.equals("6")) {
                            initCompleteOrderDialog();
                            completeOrderDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 确认已送达（order/confirm）或把收货验证码发给收件人（order/sendcode），应答交给 handler 的 2
     */
    class Confirm implements Runnable {
        /**
         * Endpoint path appended to Url.MAIN_URL, either order/confirm or order/sendcode.
         */
        private String path;

        Confirm(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // Posts only the order id; the reply is stored in the shared field before the handler
            // is notified, so case 2 reads the finished value.
            jsonConfirm = Post.postParameter(context, Url.MAIN_URL + path, new String[]{"orderId"}, new String[]{orderId});
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 定义一个获取订单信息的类
     */
    class GetOrderMessage implements Runnable {
        @Override
        public void run() {
            // Posts the order id with role fixed at "2" to order/get.
            String path = Url.MAIN_URL + "order/get";
            String[] paramterName = new String[]{"orderId", "role"};
            String[] paramterValue = new String[]{orderId, "2"};
            jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);
            // Message 1 is sent even when the post returned null or empty; the handler treats that
            // as a server error.
            handler.sendEmptyMessage(1);
        }
    }

}
