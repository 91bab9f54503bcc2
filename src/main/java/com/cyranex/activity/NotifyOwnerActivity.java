/*
 * Shows one order on a map, alerts nearby owners found by a cloud map search, and shows the
 * profile of an owner who replies to a push for this order. onCreate wires the views and the map,
 * draws start and end markers and a driving route, starts a cloud search with radius 5000 around
 * the start point, and loads the order on a worker thread. Every network call runs in a Runnable
 * on its own thread and reports back through the handler with message code 1 to 5, which updates
 * the views on the main thread. A push broadcast naming this order with customize "2" triggers a
 * profile fetch, after which the handler opens the owner dialog. An accepted thank fee change
 * repeats the cloud search and the alerts.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.cloud.model.AMapCloudException;
import com.amap.api.cloud.model.CloudItem;
import com.amap.api.cloud.model.CloudItemDetail;
import com.amap.api.cloud.model.LatLonPoint;
import com.amap.api.cloud.search.CloudResult;
import com.amap.api.cloud.search.CloudSearch;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.GoodsPictureAdapter;
import com.cyranex.bean.EndPosition;
import com.cyranex.bean.OrderMessageBean;
import com.cyranex.bean.StartPosition;
import com.cyranex.extra.PersonalInformationActivity;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.MyOnGestureListener;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.horizontalwheel.ArrayWheelAdapter;
import com.cyranex.util.horizontalwheel.WheelHorizontalView;
import com.cyranex.util.image.CircularImage;
import com.cyranex.util.image.RoundedCornersImage;
import com.cyranex.view.NoScrollGridView;

import io.yunba.android.manager.YunBaManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, marker taps, cloud search results and route
 * results, so all of these callbacks share the fields below.
 */
public class NotifyOwnerActivity extends Activity implements View.OnClickListener, AMap.OnMarkerClickListener, CloudSearch.OnCloudSearchListener, RouteSearch.OnRouteSearchListener {

    private final static String TAG = "NotifyOwnerActivity";
    private MapView mapView;
    private Context context;
    /**
     * dialog is the cancel confirmation. ownerOrderDialog is rebuilt by initOwnerOrderDialog each
     * time a profile reply arrives, and the owner view fields declared here are only set from then
     * on.
     */
    private Dialog loadingDialog, dialog, ownerOrderDialog;
    private TextView distanceOrGoods, personOrWeight, time, thankFeeTv, totalPrice1, totalPrice2, price1, price2, tradeNumber;
    private TextView personAndWeight, consigneeName, score, ownertitle, distanceAndGoods, consigneePhone, origin, destination;
    private TextView ownerName, ownerNumber, unit, carNumber1, carNumber2, carName;
    private LatLng startPosition, endPosition;
    private LinearLayout orderTypeMessage, picture, carpooling, carNumber;
    private RoundedCornersImage carPicture;
    private CircularImage ownerHeadPortrait;
    private LinearLayout back, right, deliveryMessage;
    private ImageView ownerSex, detailsIv;
    private AMap aMap;
    private NoScrollGridView gridView;
    private PassengerReceiver mMessageReceiver;
    /**
     * orderId comes from the launching intent and is replaced by the id the server returns after a
     * thank fee change. producerPhone is the replying owner's phone, read from the profile reply.
     */
    private String orderId, producerPhone;
    private Dialog premiumDialog, bigPictureDialog;
    private ImageView ownerProfessional;
    private LatLonPoint centerPoint;
    private CloudSearch cloudSearch;
    /**
     * Taken from the matching push message and passed on to WaitingPaymentActivity.
     */
    private long sendDate;
    /**
     * Set from the order reply. 0 selects the distance and person layout, 1 the goods layout.
     */
    private int orderType;
    private GestureDetector gestureDetector;
    /**
     * Raw reply strings written by the worker threads. jsonOrderMessage holds the order reply
     * until a profile reply (message 4) overwrites it. picturePath keeps the order's picture list
     * string for the big picture dialog.
     */
    private String jsonOrderMessage, jsonThankMoney, jsonCancelOrder, picturePath;
    /**
     * Kept from the order reply so the total can be rebuilt after a thank fee change without
     * loading the order again.
     */
    private double promoFee, basicPrice;
    /**
     * Set to the running activity in init(); this class does not reset it.
     */
    public static NotifyOwnerActivity instance = null;
    /**
     * basicthankFee is the fee the server last accepted, thankFee is the wheel choice being sent,
     * and randomNumber is a value from 0 to 9 that is added to the displayed owner count.
     */
    private int basicthankFee, randomNumber, thankFee;
    private ACache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_owner);
        Log.e(TAG, "onCreate......");
        context = NotifyOwnerActivity.this;
        // A missing connection only shows a toast; setup and the order request still go ahead.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        // init() must come first: it finds the views, registers the push receiver and builds
        // loadingDialog, and the steps below all use them.
        init();
        // Sets up the map, the markers, the route search and the first cloud search.
        init(savedInstanceState);
        Listener();
        // Swipes on the details arrow go to MyOnGestureListener, together with the details panel
        // and the arrow. The touch listener set in Listener() feeds every touch into this
        // detector.
        gestureDetector = new GestureDetector(this, new MyOnGestureListener(true, deliveryMessage, detailsIv));
        // handler case 1 dismisses this dialog when it handles the order reply.
        loadingDialog.show();
        new Thread(new OrderMessage()).start();
    }

    /**
     * Finds the main screen views and reads the order id. The title bar's right text becomes a
     * visible cancel label, and its parent layout right opens the cancel dialog.
     */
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
        thankFeeTv = (TextView) findViewById(R.id.thankFee);
        totalPrice1 = (TextView) findViewById(R.id.totalPrice1);
        totalPrice2 = (TextView) findViewById(R.id.totalPrice2);
        distanceAndGoods = (TextView) findViewById(R.id.distanceAndGoods);
        distanceOrGoods = (TextView) findViewById(R.id.distanceOrGoods);
        personAndWeight = (TextView) findViewById(R.id.personAndWeight);
        personOrWeight = (TextView) findViewById(R.id.personOrWeight);
        unit = (TextView) findViewById(R.id.unit);
        ownerNumber = (TextView) findViewById(R.id.number);
        orderTypeMessage = (LinearLayout) findViewById(R.id.orderTypeMessage);
        detailsIv = (ImageView) findViewById(R.id.deliveryDetailsIv);
        origin = (TextView) findViewById(R.id.origin);
        destination = (TextView) findViewById(R.id.destination);
        deliveryMessage = (LinearLayout) findViewById(R.id.delivery_order_message);
        consigneeName = (TextView) findViewById(R.id.consigneeName);
        consigneePhone = (TextView) findViewById(R.id.consigneePhone);
        picture = (LinearLayout) findViewById(R.id.picture);
        gridView = (NoScrollGridView) findViewById(R.id.no_scrollgv);
        // Registered here and unregistered in onDestroy, so push messages are received for as long
        // as the screen exists.
        registerMessageReceiver();
        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));
        orderId = getIntent().getStringExtra("orderId");
        // Math.random() is below 1, so the cast gives a value from 0 to 9. The owner count on
        // screen starts from 100 plus this value.
        randomNumber = (int) (Math.random() * 10);
    }

    /**
     * Configures the map and picks the route ends. The map view gets onCreate with the saved state
     * before getMap is used, and it gets the later lifecycle calls from onResume, onPause,
     * onSaveInstanceState and onDestroy.
     */
    private void init(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setOnMarkerClickListener(this);
        // The defaults come from the shared StartPosition and EndPosition fields, and the search
        // center is the start point.
        startPosition = new LatLng(StartPosition.latitude, StartPosition.longitude);
        endPosition = new LatLng(EndPosition.latitude, EndPosition.longitude);
        centerPoint = new LatLonPoint(StartPosition.latitude, StartPosition.longitude);
        double startLatitude = getIntent().getDoubleExtra("startLatitude", 0);
        double startLongitude = getIntent().getDoubleExtra("startLongitude", 0);
        double endLatitude = getIntent().getDoubleExtra("endLatitude", 0);
        double endLongitude = getIntent().getDoubleExtra("endLongitude", 0);
        // Intent coordinates replace the defaults only when all four are non-zero. An intent with
        // endLongitude 0 keeps all three default points, including the start.
        if (startLatitude != 0 && startLongitude != 0 && endLatitude != 0 && endLongitude != 0) {
            startPosition = new LatLng(startLatitude, startLongitude);
            endPosition = new LatLng(endLatitude, endLongitude);
            centerPoint = new LatLonPoint(startLatitude, startLongitude);
        }
        cloudSearch = new CloudSearch(this);
        // Uses aMap and both positions, so it runs after the map and the points are set.
        setMarker();
        try {
            // The search is started before the listener is attached, with a 500 ms sleep on the
            // calling thread in between. An interruption is only printed.
            searchByBound();
            Thread.sleep(500);
            cloudSearch.setOnCloudSearchListener(this);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //查询云图中，中心点有限范围内的数据
    private void searchByBound() {
        // Called once from init and again from handler case 2 after each accepted thank fee. If
        // building the query throws, the exception is printed and no search is started.
        String tableID = "YOUR_CLOUD_TABLE_ID";
        CloudSearch.SearchBound bound = new CloudSearch.SearchBound(centerPoint, 5000);//中心点周边
        CloudSearch.Query query;
        try {
            query = new CloudSearch.Query(tableID, "", bound);
            cloudSearch.searchCloudAsyn(query);
        } catch (AMapCloudException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the cloud result into the list of owners to alert. A zero rCode with items starts
     * NotifyOwner, whose progress sets the owner count. A zero rCode with no items or no query
     * shows 100 plus randomNumber. Any other code only shows a network error toast.
     */
    @Override
    public void onCloudSearched(CloudResult cloudResult, int rCode) {
        if (rCode == 0) {
            if (cloudResult != null && cloudResult.getQuery() != null) {
                List<CloudItem> cloudItems = cloudResult.getClouds();
                if (cloudItems != null && cloudItems.size() > 0) {
                    List<String> ownerIds = new ArrayList<String>();
                    List<String> ownerNames = new ArrayList<String>();
                    List<LatLng> ownerPositions = new ArrayList<LatLng>();
                    for (int i = 0; i < cloudItems.size(); i++) {
                        // The phone custom field of each item is used as the owner id. An item
                        // whose phone equals the cached phoneNumber is skipped, so the current
                        // user is not alerted. If every item is skipped, NotifyOwner gets an empty
                        // list and the count text stays as it was.
                        String ownerId = cloudItems.get(i).getCustomfield().get("phone");
                        String phoneNumber = cache.getAsString("phoneNumber");
                        if (!phoneNumber.equals(ownerId)) {
                            ownerIds.add(ownerId);
                            String name = cloudItems.get(i).getTitle();
                            ownerNames.add(name);
                            LatLonPoint cloudPoint = cloudItems.get(i).getLatLonPoint();
                            LatLng ownerPosition = new LatLng(cloudPoint.getLatitude(), cloudPoint.getLongitude());
                            ownerPositions.add(ownerPosition);
                        }
                    }
                    // Runs on its own thread because NotifyOwner makes one blocking post per
                    // owner.
                    new Thread(new NotifyOwner(ownerIds)).start();
                } else ownerNumber.setText("" + (randomNumber + 100));
            } else {
                ownerNumber.setText("" + (randomNumber + 100));
            }
        } else {
            ToastUtil.show(context, R.string.network_error_info);
        }
    }

    /**
     * Required by the listener interface; this class starts no detail search.
     */
    @Override
    public void onCloudItemDetailSearched(CloudItemDetail cloudItemDetail, int rCode) {
    }


    /**
     * Centers the camera on the start at zoom 15 with no tilt or rotation, adds titled start and
     * end markers, then requests a driving route between the same points. The route search takes
     * the services LatLonPoint, a different class from the cloud LatLonPoint imported above, so
     * full names are used.
     */
    private void setMarker() {
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(startPosition, 15, 0, 0)));
        aMap.addMarker(new MarkerOptions()
                .position(startPosition)
                .title(StartPosition.name)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.tap_startpoint_icon)));
        aMap.addMarker(new MarkerOptions()
                .position(endPosition)
                .title(EndPosition.name)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.tap_endpoint_icon)));
        com.amap.api.services.core.LatLonPoint startPoint = new com.amap.api.services.core.LatLonPoint(startPosition.latitude, startPosition.longitude);
        com.amap.api.services.core.LatLonPoint endPoint = new com.amap.api.services.core.LatLonPoint(endPosition.latitude, endPosition.longitude);
        searchRouteResult(startPoint, endPoint);
    }

    /**
     * Wires only back, right, the consignee phone and the thank fee view. cancel, confirm and
     * goSee get this activity as listener when their dialogs are built, and all of them arrive in
     * onClick.
     */
    private void Listener() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        consigneePhone.setOnClickListener(this);
        thankFeeTv.setOnClickListener(this);
        // A grid position indexes the same list that was given to GoodsPictureAdapter, because
        // both come from Static.getPicturePath(picturePath).
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initBigPictureDialog(position);
                bigPictureDialog.show();
            }
        });
        detailsIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true to consume every touch on the arrow, so the whole gesture sequence
                // reaches the detector.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Builds a new dialog on every tap and loads the tapped picture into it. Backslashes in the
     * stored path become slashes before Url.IMAGE_URL is prepended, so a stored a\b.jpg loads
     * IMAGE_URL + a/b.jpg.
     */
    private void initBigPictureDialog(int position) {
        bigPictureDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_big_picture, null);
        bigPictureDialog.setCanceledOnTouchOutside(true);
        bigPictureDialog.setCancelable(true);
        bigPictureDialog.setContentView(view);
        ImageView image = (ImageView) view.findViewById(R.id.big_picture);
        List<String> picturePaths = Static.getPicturePath(picturePath);
        String path = picturePaths.get(position).replace("\\", "/");
        ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + path, image, ImageLoaderHelper.getOptions3());
    }

    /**
     * Handles views from the main screen and from all three dialogs by id. confirm and cancel
     * exist only in the cancel dialog, and goSee only in the owner dialog, so the matching dialog
     * is already built when those ids arrive.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                initDialog();
                dialog.show();
                break;
            case R.id.confirm:
                // The cancel request runs off the main thread. handler case 5 closes the dialog
                // and reads the reply.
                new Thread(new CancelOrder()).start();
                break;
            case R.id.back:
                // Opens the order list with the passenger extra and finishes this screen, so going
                // back does not return here.
                Intent myorderIntent = new Intent(this, MyOrderActivity.class);
                myorderIntent.putExtra("passenger", "passenger");
                startActivity(myorderIntent);
                finish();
                break;
            case R.id.thankFee:
                // The dialog is rebuilt each time, and its width is set to the display width after
                // show().
                initpremiumDialog();
                premiumDialog.show();
                setWidthFullScreen();
                break;
            case R.id.consigneePhone:
                String consigneePhoneStr = consigneePhone.getText().toString();
                // ACTION_CALL dials the number shown in the consignee field at once, without
                // opening the dialer first.
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + consigneePhoneStr));
                startActivity(phoneIntent);
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.goSee:
                // sendDate is the value from the last matching push, and orderId may be the id
                // returned by a thank fee change.
                Intent waitingPaymentIntent = new Intent(this, WaitingPaymentActivity.class);
                waitingPaymentIntent.putExtra("orderId", orderId);
                waitingPaymentIntent.putExtra("orderDatetime", sendDate);
                startActivity(waitingPaymentIntent);
                finish();
                break;
        }
    }

    /**
     * Builds a fresh cancel confirmation each time right is tapped. Its cancel and confirm buttons
     * route back to onClick.
     */
    private void initDialog() {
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
     * Builds the owner dialog and stores its views in fields that updateInterface() fills, so it
     * must run before that method. Back and outside touches do not close the dialog. goSee leaves
     * through onClick, and the head portrait opens the profile screen on top.
     */
    private void initOwnerOrderDialog() {
        ownerOrderDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_owner_grab_order, null);
        ownerOrderDialog.setCanceledOnTouchOutside(false);
        ownerOrderDialog.setCancelable(false);
        ownerOrderDialog.setContentView(view);
        ownertitle = (TextView) view.findViewById(R.id.title);
        ownerHeadPortrait = (CircularImage) view.findViewById(R.id.headPortrait);
        ownerName = (TextView) view.findViewById(R.id.name);
        ownerSex = (ImageView) view.findViewById(R.id.sex);
        ownerProfessional = (ImageView) view.findViewById(R.id.professional);
        carpooling = (LinearLayout) view.findViewById(R.id.carpooling);
        carName = (TextView) view.findViewById(R.id.carName);
        carNumber = (LinearLayout) view.findViewById(R.id.carNumber);
        carNumber1 = (TextView) view.findViewById(R.id.carNumber1);
        carNumber2 = (TextView) view.findViewById(R.id.carNumber2);
        score = (TextView) view.findViewById(R.id.score);
        tradeNumber = (TextView) view.findViewById(R.id.number);
        carPicture = (RoundedCornersImage) view.findViewById(R.id.carPicture);
        ownerHeadPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ownerMessageIntent = new Intent(NotifyOwnerActivity.this, PersonalInformationActivity.class);
                // The profile screen gets car for type 0 orders and express for any other type,
                // plus the owner phone taken from the profile reply.
                ownerMessageIntent.putExtra("id", orderType == 0 ? "car" : "express");
                ownerMessageIntent.putExtra("phone", producerPhone);
                startActivity(ownerMessageIntent);
            }
        });
        LinearLayout goSee = (LinearLayout) view.findViewById(R.id.goSee);
        goSee.setOnClickListener(this);
    }

    /**
     * Static.ComputationThankfee1() is called before Static.MONEY2 is read by the wheel adapter
     * and by the confirm handler. The dialog sits at the bottom of its window.
     */
    private void initpremiumDialog() {
        Static.ComputationThankfee1();
        premiumDialog = new Dialog(context, R.style.premiumDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_choose_money, null);
        premiumDialog.setCanceledOnTouchOutside(true);
        premiumDialog.setCancelable(true);
        premiumDialog.setContentView(view);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        Window dialogWindow = premiumDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        final WheelHorizontalView money = (WheelHorizontalView) view.findViewById(R.id.money);
        final ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, Static.MONEY2);
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        money.setViewAdapter(adapter);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel's current index picks the same string the adapter shows, and that
                // string must parse as a whole number.
                String yuan = Static.MONEY2[money.getCurrentItem()];
                thankFee = Integer.parseInt(yuan);
                premiumDialog.dismiss();
                loadingDialog.show();
                // The choice is added to the current fee, not used in place of it. Example: a
                // current fee of 5 and a choice of 10 sends 15 to the server. The fee kept here
                // changes only when the server accepts it.
                new Thread(new ThankMoney("" + (basicthankFee + thankFee))).start();
            }
        });
    }

    /**
     * Fills the main screen from the parsed order. The total is price plus thank fee minus promo
     * fee, formatted by Static.retainDecimal and split at the dot. If the formatted total were
     * 33.50, the large labels would read 33 and 50 and the header ￥33 and .50.
     */
    private void updateInterface(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        boolean freeFlag = orderMessage.freeFlag;
        // A free order hides the thank fee entry, so no fee change can be started.
        if (freeFlag) thankFeeTv.setVisibility(View.GONE);
        long timeStamp = orderMessage.launchDatetime;
        // The weekday index from Static.getWeekOfTimestamp picks a name from Static.weekOfDays,
        // which is appended in parentheses after the departure date.
        String timeDeparture = Static.TimestampToString2(timeStamp);
        int number = Static.getWeekOfTimestamp(timeStamp);
        time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");
        // Stored so that handler case 2 can rebuild the same total after the fee changes.
        basicPrice = orderMessage.price;
        basicthankFee = orderMessage.thankFee;
        promoFee = orderMessage.promoFee;
        String price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee - orderMessage.promoFee);
        totalPrice1.setText(price.split("[.]")[0]);
        totalPrice2.setText(price.split("[.]")[1]);
        price1.setText("￥" + price.split("[.]")[0]);
        price2.setText("." + price.split("[.]")[1]);
        orderType = orderMessage.orderType;
        // Type 0 shows distance in kilometres and a person count and hides the goods block. Type 1
        // shows goods name, weight in kg, addresses, consignee and pictures. Any other type leaves
        // the labels as the layout set them.
        if (orderType == 0) {
            distanceAndGoods.setText(R.string.distance);
            distanceOrGoods.setText(orderMessage.distance + "公里");
            personAndWeight.setText(R.string.person_number);
            personOrWeight.setText(String.valueOf(orderMessage.personCount));
            unit.setText(R.string.person);
            orderTypeMessage.setVisibility(View.GONE);
        } else if (orderType == 1) {
            distanceAndGoods.setText(R.string.goods_name);
            distanceOrGoods.setText(orderMessage.goodName);
            personAndWeight.setText(R.string.weight);
            personOrWeight.setText(String.valueOf(orderMessage.weight));
            unit.setText(R.string.kg);
            orderTypeMessage.setVisibility(View.VISIBLE);
            // A non-empty address supplement is appended in parentheses, giving text like
            // Start(Gate 2).
            if (orderMessage.consignerAddressSupplement != null && !orderMessage.consignerAddressSupplement.equals(""))
                origin.setText(orderMessage.startLocation + "(" + orderMessage.consignerAddressSupplement + ")");
            else
                origin.setText(orderMessage.startLocation);
            if (orderMessage.consigneeAddressSupplement != null && !orderMessage.consigneeAddressSupplement.equals(""))
                destination.setText(orderMessage.endLocation + "(" + orderMessage.consigneeAddressSupplement + ")");
            else
                destination.setText(orderMessage.endLocation);
            consigneeName.setText(orderMessage.consigneeName);
            consigneePhone.setText(orderMessage.consigneePhone);
            // The raw reply text is checked for the key before the parsed value is compared, so
            // pictures show only when the key appears and its value is not empty.
            if (jsonOrderMessage.contains("pictures") && !orderMessage.pictures.equals("")) {
                picture.setVisibility(View.VISIBLE);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // Kept for initBigPictureDialog, which parses the string again to find the tapped
                // picture.
                picturePath = orderMessage.pictures;
                GoodsPictureAdapter goodsPictureAdapter = new GoodsPictureAdapter(context, Static.getPicturePath(picturePath));
                gridView.setAdapter(goodsPictureAdapter);
            } else picture.setVisibility(View.GONE);
        }
    }

    /**
     * Stretches the thank fee dialog to the display width. It reads the window attributes of
     * premiumDialog, so it runs after that dialog has been built.
     */
    private void setWidthFullScreen() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = premiumDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        premiumDialog.getWindow().setAttributes(lp);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(com.amap.api.services.core.LatLonPoint startPoint, com.amap.api.services.core.LatLonPoint endPoint) {
        // A new RouteSearch is made on each call, with this activity as listener, and the result
        // arrives in onDriveRouteSearched.
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // Default driving mode with no waypoints or avoid areas.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
    }

    /**
     * Draws only the first driving path. Code 0 with at least one path adds the overlay, and code
     * 0 with no paths does nothing. Codes 27 and 32 show their own string resources, and any other
     * code is appended to a generic error text.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == 0) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    final DrivePath drivePath = result.getPaths().get(0);
                    // The overlay subclass uses the same start and end icons as setMarker and
                    // draws the route line in green.
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(NotifyOwnerActivity.this,
                            aMap, drivePath,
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
                    // removeFromMap clears whatever this overlay drew before addToMap. Node icons
                    // are hidden, and zoomToSpan fits the camera to the route, moving it away from
                    // the zoom 15 start view.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                }
            }
        } else if (errorCode == 27) {
            ToastUtil.show(NotifyOwnerActivity.this, R.string.error_network);
        } else if (errorCode == 32) {
            ToastUtil.show(NotifyOwnerActivity.this, R.string.error_key);
        } else {
            ToastUtil.show(NotifyOwnerActivity.this, getString(R.string.error_other) + errorCode);
        }
    }

    /**
     * onResume, onPause, onSaveInstanceState and onDestroy each pass the matching call to mapView,
     * as AMap's MapView expects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        Log.e(TAG, "onResume......");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        Log.e(TAG, "onPause......");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstanceState......");
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The map's state is handed to mapView.onCreate in init(Bundle), so this method only logs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState......");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Pairs with the registration in init(), so the receiver does not outlive the activity.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Returning false leaves marker taps to the map's default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }


    /**
     * Listens for the push service's message action, limited to this app's package as category.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new PassengerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(getPackageName());
        registerReceiver(mMessageReceiver, filter);
    }

    class PassengerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a JSON message whose type is 1, whose customize is 2 and whose orderId
            // matches this screen's order. For such a message with fromUserId X, it stores
            // sendDate and fetches X's profile. A missing key throws JSONException, which is
            // printed, and the message is dropped.
            if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
                String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
                Log.e("aaaaaaaaaa", msg + "mmmmmmmm" + topic);
                try {
                    JSONObject jo = new JSONObject(msg);
                    if (jo.getString("type").equals("1")) {
                        String customize = jo.getString("customize");
                        String pushedOrderId = jo.getString("orderId");
                        if (customize != null && customize.equals("2") && orderId != null && pushedOrderId.equals(orderId)) {
                            sendDate = jo.getLong("sendDate");
                            String phone = jo.getString("fromUserId");
                            // The profile reply comes back through handler case 4, which opens the
                            // owner dialog.
                            new Thread(new GetOwnerMessage(phone)).start();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the owner dialog from the profile reply now held in jsonOrderMessage, reading every
     * value under data.data. Optional keys are looked for in the raw reply text before they are
     * read. Must run after initOwnerOrderDialog, which creates the views written here.
     */
    private void updateInterface() {
        try {
            JSONObject jo = new JSONObject(jsonOrderMessage);
            // Used later as the phone extra when the head portrait opens the profile screen.
            producerPhone = jo.getJSONObject("data").getJSONObject("data").getString("phone");
            if (jsonOrderMessage.contains("portrait")) {
                String headPath = jo.getJSONObject("data").getJSONObject("data").getString("portrait");
                // An empty portrait path shows the default head. With no portrait key at all, the
                // image is left as it was.
                if (headPath != null && !headPath.equals("")) {
                    headPath = headPath.replace("\\", "/");
                    ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, ownerHeadPortrait, ImageLoaderHelper.getOptions1());
                } else ownerHeadPortrait.setImageResource(R.mipmap.no_head);
            }
            String nameStr = jo.getJSONObject("data").getJSONObject("data").getString("nickname");
            ownerName.setText(nameStr);
            boolean gender = jo.getJSONObject("data").getJSONObject("data").getBoolean("gender");
            if (gender) ownerSex.setImageResource(R.mipmap.male);
            else ownerSex.setImageResource(R.mipmap.female);
            // The occupation badge shows only when the reply mentions occupationpicture.
            if (jsonOrderMessage.contains("occupationpicture")) {
                ownerProfessional.setVisibility(View.VISIBLE);
                String occupationpicture = jo.getJSONObject("data").getJSONObject("data").getString("occupationpicture");
                occupationpicture = occupationpicture.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + occupationpicture, ownerProfessional, ImageLoaderHelper.getOptions2());
            } else {
                ownerProfessional.setVisibility(View.GONE);
            }
            // orderType still holds the value from the order reply, because the profile reply does
            // not change it.
            if (orderType == 0) {
                ownertitle.setText(R.string.notify_owner_message11);
                carpooling.setVisibility(View.VISIBLE);
                String subBrand = jo.getJSONObject("data").getJSONObject("data").getString("subBrand");
                if (subBrand != null && !subBrand.equals("")) carName.setText(subBrand);
                String plateNumber = jo.getJSONObject("data").getJSONObject("data").getString("plateNumber");
                if (plateNumber != null && !plateNumber.equals("")) {
                    carNumber.setVisibility(View.VISIBLE);
                    // Only the first two characters and everything from the sixth on are shown:
                    // AB12345 gives [AB and 45].
                    carNumber1.setText("[" + plateNumber.substring(0, 2));
                    carNumber2.setText(plateNumber.substring(5) + "]");
                } else carNumber.setVisibility(View.GONE);
            } else {
                ownertitle.setText(R.string.notify_owner_message14);
                carpooling.setVisibility(View.GONE);
            }
            if (jsonOrderMessage.contains("score")) {
                int scoreValue = jo.getJSONObject("data").getJSONObject("data").getInt("score");
                // The integer score goes through Static.retainDecimal1 before the 分 suffix is
                // added.
                score.setText(Static.retainDecimal1(scoreValue) + "分");
            }
            if (jsonOrderMessage.contains("orderCount")) {
                int orderCount = jo.getJSONObject("data").getJSONObject("data").getInt("orderCount");
                tradeNumber.setText(orderCount + "次");
            }
            if (jsonOrderMessage.contains("carpicture")) {
                String carpicture = jo.getJSONObject("data").getJSONObject("data").getString("carpicture");
                if (carpicture != null && !carpicture.equals("")) {
                    carpicture = carpicture.replace("\\", "/");
                    ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + carpicture, carPicture, ImageLoaderHelper.getOptions2());
                }
            }
        } catch (JSONException e) {
            // A missing required key, such as nickname or gender, stops the filling at that point;
            // views set before it keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Posts the cancellation with the reason id as an empty string, stores the reply in
     * jsonCancelOrder and signals handler case 5, which reads that field.
     */
    class CancelOrder implements Runnable {
        public void run() {
            String path = Url.MAIN_URL + "order/cancel";
            String[] paramterName = {"orderId", "reasonId"};
            String[] paramterValue = {orderId, ""};
            jsonCancelOrder = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Posts the new total thank fee for the order. The reply goes into jsonThankMoney, and handler
     * case 2 reads it from there.
     */
    class ThankMoney implements Runnable {
        private String thankFee;

        public ThankMoney(String thankFee) {
            this.thankFee = thankFee;
        }

        public void run() {
            String path = Url.MAIN_URL + "order/modifyThankFee";
            String[] paramterName = {"orderId", "thankFee"};
            String[] paramterValue = {orderId, thankFee};
            jsonThankMoney = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Loads the order with role "2". The reply is sent with message 1 to handler case 1.
     */
    class OrderMessage implements Runnable {
        public void run() {
            String path = Url.MAIN_URL + "order/get";
            String[] paramterName = {"orderId", "role"};
            String[] paramterValue = {orderId, "2"};
            handler.obtainMessage(1, Post.postParameter(context, path, paramterName, paramterValue)).sendToTarget();
        }
    }

    /**
     * Sends one alert request per owner id and pauses 200 ms after each post. After each post that
     * completes, the handler gets message 3 with that owner's index, so the count on screen rises
     * by one per owner. A failure is logged, and the loop moves to the next owner without sending
     * message 3.
     */
    class NotifyOwner implements Runnable {
        private List<String> ownerIds;

        public NotifyOwner(List<String> ownerIds) {
            this.ownerIds = ownerIds;
        }

        @Override
        public void run() {
            for (int i = 0; i < ownerIds.size(); i++) {
                try {
                    String path = Url.MAIN_URL + "order/sendmsg";
                    String[] paramterName = {"orderId", "phones", "customize"};
                    String[] paramterValue = {orderId, ownerIds.get(i), "1"};
                    Post.postParameter(context, path, paramterName, paramterValue);
                    Thread.sleep(200);
                    Log.e("mmmmmmmm", orderId + "wwww" + ownerIds.get(i));
                    Message message = new Message();
                    // arg1 carries the zero-based index, and case 3 adds 1 to it.
                    message.arg1 = i;
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e("order/sendmsg", e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the replying owner's profile by phone and sends it with message 4, whose handler
     * case puts it into jsonOrderMessage in place of the order reply.
     */
    class GetOwnerMessage implements Runnable {
        private String phone;

        public GetOwnerMessage(String phone) {
            this.phone = phone;
        }

        @Override
        public void run() {
            String path = Url.MAIN_URL + "user/get";
            String[] paramterName = {"phone"};
            String[] paramterValue = {phone};
            handler.obtainMessage(4, Post.postParameter(context, path, paramterName, paramterValue)).sendToTarget();
        }
    }

    /**
     * Created on the main thread together with the activity, so every message from the worker
     * runnables is handled there and may touch views. Codes: 1 order reply, 2 thank fee reply, 3
     * one owner alerted, 4 owner profile, 5 cancel reply. A reply with status 1 maps ERR_000,
     * ERR_001 and ERR_002 to string resources, with ERR_001 also storing 1 under isLogin, and
     * shows any other message as it is.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    jsonOrderMessage = (String) msg.obj;
                    if (jsonOrderMessage != null && !jsonOrderMessage.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonOrderMessage);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                Gson gson = new Gson();
                                OrderMessageBean orderMessageBean = gson.fromJson(jsonOrderMessage, OrderMessageBean.class);
                                OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
                                // The loading dialog is closed and the screen filled only when
                                // data.data is present.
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
                        }
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                case 2:
                    if (jsonThankMoney != null && !jsonThankMoney.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonThankMoney);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                loadingDialog.dismiss();
                                // The order id in the reply replaces the stored one, so later
                                // cancel, fee and alert requests use it.
                                orderId = "" + jo.getJSONObject("data").getJSONObject("data").getLong("orderId");
                                // The accepted choice is added to the kept fee, and the total is
                                // rebuilt from the stored price and promo fee: price 30, fee 5
                                // plus 10 and promo 2 give 43 before formatting.
                                basicthankFee = basicthankFee + thankFee;
                                String price = Static.retainDecimal(basicPrice + basicthankFee - promoFee);
                                totalPrice1.setText(price.split("[.]")[0]);
                                totalPrice2.setText(price.split("[.]")[1]);
                                price1.setText("￥" + price.split("[.]")[0]);
                                price2.setText("." + price.split("[.]")[1]);
                                // A new cloud search alerts nearby owners again, and its count
                                // starts again from the first owner.
                                searchByBound();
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
                        }
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                case 3:
                    // Example: with randomNumber 4, the second owner (arg1 1) gives 1 + 1 + 4 +
                    // 100 = 106.
                    ownerNumber.setText("" + (msg.arg1 + 1 + randomNumber + 100));
                    break;
                case 4:
                    // The profile reply replaces the order reply in jsonOrderMessage, which is
                    // where updateInterface() reads it.
                    jsonOrderMessage = (String) msg.obj;
                    if (jsonOrderMessage != null && !jsonOrderMessage.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonOrderMessage);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                // The dialog is built first so its view fields exist, then filled,
                                // then shown.
                                initOwnerOrderDialog();
                                updateInterface();
                                ownerOrderDialog.show();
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
                            } else
                                ToastUtil.show(context, jo.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    break;
                case 5:
                    // The cancel dialog is closed whatever the reply.
                    dialog.dismiss();
                    if (jsonCancelOrder != null && !jsonCancelOrder.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonCancelOrder);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                // On success the main screen is started; this activity is not
                                // finished here.
                                Intent mainIntent = new Intent(NotifyOwnerActivity.this, MainActivity.class);
                                startActivity(mainIntent);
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
                            } else
                                ToastUtil.show(context, jo.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    break;
                default:
                    break;
            }
        }
    };
}
