/*
 * Shows nearby orders as markers on a map and lets the driver inspect one and open the grab-order
 * screen. onCreate binds the views, takes the shared order list from
 * CarpoolingOrdersActivity.list, and sets this activity as the map's location source. A one-shot
 * location fix draws every order through PoiOverlay. Tapping an order marker, whose object is its
 * index in the list, redraws the map, starts an asynchronous driving-route search drawn later by
 * onDriveRouteSearched, and fills the detail panel. It also stores orderId, orderType,
 * customerPhone and positiontoStart, which onClick later passes to other screens.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.torlaza.sld.R;
import com.cyranex.bean.MyOrderBean;
import com.cyranex.extra.PersonalInformationActivity;
import com.cyranex.map.PoiOverlay;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 司机地图监听
 */
public class EndMapActivity extends Activity implements View.OnClickListener, LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {
    /**
     * Public static handle to the activity; init() reassigns it on every creation, so it refers to
     * the latest instance.
     */
    public static EndMapActivity instance = null;
    private Context context;
    private LinearLayout back, order;
    /**
     * Detail-panel views below are written by onMarkerClick each time an order marker is tapped;
     * their contents persist between taps unless a branch there resets them.
     */
    private TextView date, time, timeType, number, price1, price2;
    private TextView deliveryTime, periodTime, name, origin, destination, thingName, thingWeight, distance, freeFlag;
    private TextView thankFeeTv, leaveMessage, deliveryLeaveMessage, deliveryThankFee, positionToStartDistance;
    private CircularImage headPortrait;
    private ImageView sex, professional, certification;
    private FrameLayout carpoolFlag;
    private LinearLayout thankLeaveMessage, thankNumber, delivery, money, levelAppearance;
    private RouteSearch routeSearch;
    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Built from list on each successful location fix; onMarkerClick calls addToMap on it again
     * after aMap.clear() wipes the map.
     */
    private PoiOverlay mPoiCloudOverlay;
    private View view;
    /**
     * Order markers carry an Integer index into this list, so marker objects and list positions
     * must stay in step.
     */
    private List<MyOrderBean.MyOrderBean1.MyOrderBean2> list;
    /**
     * Distance from the driver to the selected order's start, shown in metres or kilometres and
     * forwarded to GrabOrderActivity.
     */
    private double positiontoStart;
    private int orderType;//0代表代驾，1代表快递
    /**
     * Both stay null until a marker is tapped; onClick forwards whatever value they hold.
     */
    private String orderId, customerPhone;// 订单ID//用户电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_map);
        context = this;
        // A missing network only shows a warning; setup continues either way.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, this.getResources().getString(R.string.network_error_info));
        }
        // Order matters: Listener() dereferences back, order, headPortrait and routeSearch from
        // init() and aMap from init(savedInstanceState), so it must run last.
        init();
        init(savedInstanceState);
        Listener();
    }

    // 地图所有监听
    private void Listener() {
        back.setOnClickListener(this);
        aMap.setOnMarkerClickListener(this);
        headPortrait.setOnClickListener(this);
        order.setOnClickListener(this);
        routeSearch.setRouteSearchListener(this);
    }

    // 初始化高德地图
    private void init(Bundle savedInstanceState) {
        // 创建地图view，并加载地图
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs each Activity lifecycle call forwarded; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // aMap is null on first creation, so this block configures the map once per instance.
        if (aMap == null) {// 初始化地图
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示缩放UI
            aMap.getUiSettings().setScaleControlsEnabled(true);// 显示比例尺
            // 设置定位监听
            aMap.setLocationSource(this);
            // 隐藏系统定位按钮
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(true);// 显示蓝点图标
            // Registering this as location source makes the map call activate(), which starts the
            // one-shot location request.
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次
        }
    }

    // 初始化
    private void init() {
        back = (LinearLayout) findViewById(R.id.back);
        ((TextView) findViewById(R.id.title)).setText(R.string.end_map);
        instance = this;
        order = (LinearLayout) findViewById(R.id.order);
        view = findViewById(R.id.view);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        timeType = (TextView) findViewById(R.id.timeType);
        // freeFlag is bound to the view with id levelAppearance, while the field named
        // levelAppearance uses isLevelAppearance; onMarkerClick toggles both together.
        freeFlag = (TextView) findViewById(R.id.levelAppearance);
        deliveryTime = (TextView) findViewById(R.id.deliveryTime);
        carpoolFlag = (FrameLayout) findViewById(R.id.carpoolFlag);
        periodTime = (TextView) findViewById(R.id.periodTime);
        headPortrait = (CircularImage) findViewById(R.id.headPortrait);
        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        professional = (ImageView) findViewById(R.id.professional);
        certification = (ImageView) findViewById(R.id.certification);
        origin = (TextView) findViewById(R.id.origin);
        destination = (TextView) findViewById(R.id.destination);
        positionToStartDistance = (TextView) findViewById(R.id.positionToStartDistance);
        distance = (TextView) findViewById(R.id.distance);
        money = (LinearLayout) findViewById(R.id.money);
        price1 = (TextView) findViewById(R.id.price1);
        price2 = (TextView) findViewById(R.id.price2);
        levelAppearance = (LinearLayout) findViewById(R.id.isLevelAppearance);
        thankLeaveMessage = (LinearLayout) findViewById(R.id.thankLeaveMessage);
        thankNumber = (LinearLayout) findViewById(R.id.thankNumber);
        number = (TextView) findViewById(R.id.number);
        thankFeeTv = (TextView) findViewById(R.id.thankFeeTv);
        leaveMessage = (TextView) findViewById(R.id.leaveMessage);
        delivery = (LinearLayout) findViewById(R.id.delivery);
        thingName = (TextView) findViewById(R.id.thingName);
        thingWeight = (TextView) findViewById(R.id.thingWeight);
        deliveryLeaveMessage = (TextView) findViewById(R.id.deliveryLeaveMessage);
        deliveryThankFee = (TextView) findViewById(R.id.deliveryThankFee);
        // The list reference is read once here; if CarpoolingOrdersActivity.list is later assigned
        // a different list, this activity keeps the one read now.
        list = CarpoolingOrdersActivity.list;// 拼单列表数据
        // Its result listener is attached in Listener(), before any search can start from a marker
        // click.
        routeSearch = new RouteSearch(this);// 路线搜索
    }

    // 重写mapView的方法
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location is released on pause through deactivate(); activate() creates a new manager
        // when asked again because it checks for null.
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
        // Releases the map's resources; the location manager is already released by deactivate()
        // in onPause.
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.order:// 抢单按钮
                // orderId holds the string form of the tapped order's id, set in onMarkerClick.
                Intent grabOrderIntent = new Intent(this, GrabOrderActivity.class);
                grabOrderIntent.putExtra("orderId", orderId);
                // Sent as a double extra under the key "positiontoStart".
                grabOrderIntent.putExtra("positiontoStart", positiontoStart);
                startActivity(grabOrderIntent);
                break;
            case R.id.headPortrait:// 用户头像
                Intent intent = new Intent(context, PersonalInformationActivity.class);
                // 代驾为car,快递为express
                intent.putExtra("id", orderType == 0 ? "car" : "express");
                // Phone of the tapped order's customer, paired with its order kind in the "id"
                // extra.
                intent.putExtra("phone", customerPhone);
                context.startActivity(intent);
                break;

            default:
                break;
        }
    }

    // 定位
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map passes its listener here; onLocationChanged forwards fixes to it to draw the
        // location dot.
        mListener = onLocationChangedListener;
        // Creating the manager only when null keeps repeated activate calls from registering this
        // listener twice.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 其中如果间隔时间为-1，则定位只定一次
            mAMapLocationManager.requestLocationData(
                    "lbs", -1, 0, this);
        }
    }

    // 取消定位
    @Override
    public void deactivate() {
        // Clearing the listener first makes onLocationChanged drop any fix that still arrives
        // after deactivation.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        // Nulling the manager lets the next activate() build and register a fresh one.
        mAMapLocationManager = null;
    }

    // 定位成功后回调函数
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            // Only error code 0 is handled; any other fix is ignored without a message.
            if (aMapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统箭头
                // 订单位置聚合
                mPoiCloudOverlay = new PoiOverlay(aMap, list);
                mPoiCloudOverlay.removeFromMap();
                mPoiCloudOverlay.addToMap();
                mPoiCloudOverlay.zoomToSpan();
            }
        }
    }

    /**
     * The methods from here to onProviderDisabled are required by the implemented listener
     * interfaces; fixes are handled through the AMapLocation overload above.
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

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getObject() == null) return false;// 起点和路线的标记不是订单
        order.setVisibility(View.VISIBLE);// 其他信息
        view.setVisibility(View.GONE);
        // 拿到地图状态下每点击一次mark， 在list中拿到这条信息。
        int position = (Integer) marker.getObject();
        orderType = list.get(position).orderType;
        customerPhone = list.get(position).customerPhone;
        // clear() removes the previous start marker and route as well, so the order markers are
        // re-added and only the newly tapped order's route appears.
        aMap.clear();
        mPoiCloudOverlay.addToMap();
        mPoiCloudOverlay.zoomToSpan();
        // 添加起始点图标
        aMap.addMarker(new MarkerOptions().position(
                        new LatLng(list.get(position).startLatitude, list.get(position).startLongitude))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.tap_startpoint_icon)));

        // 查询最优路线
        LatLonPoint startPoint = new LatLonPoint(list.get(position).startLatitude,
                list.get(position).startLongitude);
        LatLonPoint endPoint = new LatLonPoint(list.get(position).endLatitude,
                list.get(position).endLongitude);
        // The search is asynchronous; the route is drawn later in onDriveRouteSearched, typically
        // after the fields below are already filled.
        searchRouteResult(startPoint, endPoint);

        // Concatenating with an empty string turns the numeric id into the String sent by onClick.
        orderId = list.get(position).orderId + "";
        // 日期
        String timeDepartureDay = Static.TimestampToString2(list.get(position).launchDatetime);
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        String currentDay = dayFormat.format(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        // Adding one day through Calendar rolls over month and year ends, so the last day of a
        // year gives "01-01".
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String nextDay = dayFormat.format(calendar.getTime());
        // Matching needs TimestampToString2 to produce the same "MM-dd" text as dayFormat. Any other
        // day shows that "MM-dd" text.
        if (timeDepartureDay.equals(currentDay)) {
            date.setText(R.string.today);
        } else if (timeDepartureDay.equals(nextDay)) {
            date.setText(R.string.tomorrow);
        } else {
            date.setText(timeDepartureDay);
        }
        // 时间
        time.setText(Static.TimestampToString3(list.get(position).launchDatetime));
        // Values other than 1 or 2 leave timeType showing its previous text.
        int launchDatetimeSupplement = list.get(position).launchDatetimeSupplement;
        if (launchDatetimeSupplement == 1) {
            timeType.setText(R.string.ontime1);
        } else if (launchDatetimeSupplement == 2) {
            timeType.setText(R.string.anytime1);
        }
        if (list.get(position).freeFlag) {
            freeFlag.setVisibility(View.VISIBLE);
            levelAppearance.setVisibility(View.VISIBLE);
        } else {
            freeFlag.setVisibility(View.GONE);
            levelAppearance.setVisibility(View.GONE);
        }
        // Type 0 hides the delivery-time view and shows the carpool badge; every other type takes
        // the express branch.
        if (orderType == 0) {
            deliveryTime.setVisibility(View.GONE);
            // 拼单
            boolean iscarpool = list.get(position).carpoolFlag;
            if (iscarpool) {
                carpoolFlag.setVisibility(View.VISIBLE);
            } else {
                carpoolFlag.setVisibility(View.GONE);
            }
        } else {
            // 快递
            if (null != list.get(position).reachType && !list.get(position).reachType.equals("")) {
                deliveryTime.setVisibility(View.VISIBLE);
                deliveryTime.setText(list.get(position).reachType);
            } else {
                deliveryTime.setVisibility(View.GONE);
            }

        }
        // 发单时间
        long sendOrderTime = list.get(position).addDatetime;
        long currentTime = System.currentTimeMillis();
        // Elapsed milliseconds are truncated step by step: 150000 ms is 2 minutes, giving "2分钟前";
        // 7200000 ms is 120 minutes, failing the first two tests and giving 2 hours. A send time
        // later than now gives a negative value below 1, so "just" is shown.
        if ((currentTime - sendOrderTime) / 1000 / 60 < 1) {
            periodTime.setText(R.string.just);
        } else if ((currentTime - sendOrderTime) / 1000 / 60 < 60) {
            periodTime.setText((currentTime - sendOrderTime) / 1000 / 60 + "分钟前");
        } else if ((currentTime - sendOrderTime) / 1000 / 60 / 60 < 24) {
            periodTime.setText((currentTime - sendOrderTime) / 1000 / 60 / 60 + "小时前");
        } else {
            periodTime.setText((currentTime - sendOrderTime) / 1000 / 60 / 60 / 24 + "天前");
        }
        // 头像
        String headPath = list.get(position).portrait;
        if (null != headPath && !headPath.equals("")) {
            // Backslashes are turned into forward slashes before the path is appended to
            // Url.IMAGE_URL.
            headPath = headPath.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath,
                    headPortrait, ImageLoaderHelper.getOptions1());
        } else {
            headPortrait.setImageResource(R.mipmap.no_head);
        }
        // 姓名
        name.setText(list.get(position).nickname);
        // 性别
        if (list.get(position).gender) {
            sex.setImageResource(R.mipmap.male);
        } else {
            sex.setImageResource(R.mipmap.female);
        }
        // 职业标识
        String occupationpicture = list.get(position).occupationpicture;
        if (null != occupationpicture && !occupationpicture.equals("")) {
            professional.setVisibility(View.VISIBLE);
            occupationpicture = occupationpicture.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(
                    Url.IMAGE_URL + occupationpicture, professional,
                    ImageLoaderHelper.getOptions2());
        } else {
            professional.setVisibility(View.GONE);
        }
        // 是否实名认证
        if (list.get(position).authenticated) {
            certification.setVisibility(View.VISIBLE);
        } else {
            certification.setVisibility(View.GONE);
        }
        // 起点终点
        if (orderType == 0) {
            // 代驾
            origin.setText(list.get(position).startLocation);
            destination.setText(list.get(position).endLocation);
        } else if (orderType == 1) {
            // 快递
            if (null != list.get(position).consignerAddressSupplement
                    && !list.get(position).consignerAddressSupplement.equals("")) {
                // Express orders append the non-empty address supplement in parentheses after the
                // base location.
                origin.setText(list.get(position).startLocation + "(" + list.get(position).consignerAddressSupplement + ")");

            } else {
                origin.setText(list.get(position).startLocation);
            }
            if (null != list.get(position).consigneeAddressSupplement
                    && !list.get(position).consigneeAddressSupplement.equals("")) {
                destination.setText(list.get(position).endLocation + "(" + list.get(position).consigneeAddressSupplement + ")");
            } else {
                destination.setText(list.get(position).endLocation);
            }
        }
        // 距离起点距离
        positiontoStart = list.get(position).distanceToStart;
        // The value is treated as metres: 1530 becomes "1.5km", while 80 prints as "80.0m" because
        // a double is concatenated; exactly 100 shows "100.0m".
        if (positiontoStart > 100) {
            positionToStartDistance.setText(String.format(Locale.getDefault(),"%.1f", positiontoStart / 1000) + "km");
        } else {
            positionToStartDistance.setText(positiontoStart + "m");
        }
        // 行程长度
        String localZone = list.get(position).localZone;
        // A null or empty localZone hides the distance view; otherwise its text is shown as-is.
        if (null == localZone || localZone.equals("")) {
            distance.setVisibility(View.GONE);
        } else {
            distance.setVisibility(View.VISIBLE);
            // 行程长度
            distance.setText(list.get(position).localZone);
        }

        // The shown amount is price plus thankFee minus servicePrice, split at the dot into a yuan
        // part and a fraction part; for 50 + 5 − 3, a result of "52.00" would show "￥52" and "00".
        // Visibility checks price alone, not this total.
        String price = Static.retainDecimal(list.get(position).price+list.get(position).thankFee-list.get(position).servicePrice);
        if(list.get(position).price != 0){
            money.setVisibility(View.VISIBLE);
            price1.setText("￥" + price.split("[.]")[0]);
            price2.setText(price.split("[.]")[1]);
        }else {
            money.setVisibility(View.GONE);
        }
        if (orderType == 0) {
            delivery.setVisibility(View.GONE);
            // 人数
            int personCount = list.get(position).personCount;
            // 感谢费
            int thankFee = list.get(position).thankFee;
            // 补充信息
            String supplementInfo = list.get(position).supplementInfo;
            // The whole extras block hides only when there is at most one person, no thank fee and
            // no message; otherwise each sub-view is toggled separately below.
            if (personCount <= 1 && thankFee <= 0 && (null == supplementInfo || supplementInfo.equals(""))) {
                thankLeaveMessage.setVisibility(View.GONE);
            } else {
                thankLeaveMessage.setVisibility(View.VISIBLE);
                // The row with person count and thank fee hides only when both are absent; either
                // one alone keeps it visible.
                if (personCount <= 1 && thankFee <= 0) {
                    thankNumber.setVisibility(View.GONE);
                } else {
                    thankNumber.setVisibility(View.VISIBLE);
                    if (personCount <= 1) {
                        number.setVisibility(View.GONE);
                    } else {
                        number.setVisibility(View.VISIBLE);
                        number.setText(personCount + "人");
                    }
                    if (thankFee <= 0) {
                        thankFeeTv.setVisibility(View.GONE);
                    } else {
                        thankFeeTv.setVisibility(View.VISIBLE);
                        thankFeeTv.setText("含感谢费" + thankFee + "元");
                    }
                }

                if (null != supplementInfo && !supplementInfo.equals("")) {
                    leaveMessage.setVisibility(View.VISIBLE);
                    leaveMessage.setText(supplementInfo);// 留言
                } else {
                    leaveMessage.setVisibility(View.GONE);
                }
            }

        } else if (orderType == 1) {
            // Express orders show the goods panel instead; person count is not used for this type.
            delivery.setVisibility(View.VISIBLE);
            // 留言
            String explainText = list.get(position).explainText;
            int thankFee = list.get(position).thankFee;
            // 物品名称
            thingName.setText(list.get(position).goodName);
            // 物品重量
            thingWeight.setText(list.get(position).weight + "公斤");
            // 留言
            if (null != explainText && !explainText.equals("")) {
                deliveryLeaveMessage.setVisibility(View.VISIBLE);
                deliveryLeaveMessage.setText(explainText);
            } else {
                deliveryLeaveMessage.setVisibility(View.GONE);
            }
            // The thank-fee line appears only for a positive fee.
            if (thankFee > 0) {
                deliveryThankFee.setVisibility(View.VISIBLE);
                deliveryThankFee.setText("含感谢费" + thankFee + "元");
            } else {
                deliveryThankFee.setVisibility(View.GONE);
            }
        }

        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }
    /**
     * 开始搜索路径规划方案
     */
    private void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // Route runs from the order's start to its end point in the default driving mode.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // 选择driver：RouteSearch.DrivingDefault
        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo,
                RouteSearch.DrivingDefault, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式
        // The result is delivered to onDriveRouteSearched through the listener set in Listener().
        routeSearch.calculateDriveRouteAsyn(driveRouteQuery);// 异步路径规划驾车模式查询
    }

    /**
     * Unused here, like onBusRouteSearched; both are required by
     * RouteSearch.OnRouteSearchListener.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
    }

    @Override
    //  这才是真正的路线规划
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        /* 驾车路线规划结果回调方法
        Param DriveRouteResult result 驾车路线规划结果
        Param rcode 错误码
         */
        if (rCode == 0) {
            // Only the first returned path is drawn; an empty result shows the no-result message.
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);// 规划的第一条路径
                // Anonymous subclass replaces the default start and end icons with the app's own
                // and sets the route line colour.
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this,
                        aMap, drivePath, result.getStartPos(), result.getTargetPos()) {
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
                // Node icons are switched off before addToMap so the overlay is drawn without
                // turn-point markers.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.setNodeIconVisibility(false);// 设置结点不显示图标
                drivingRouteOverlay.addToMap();
                // This zoom runs after the order overlay's zoom from onMarkerClick, so the view
                // ends up framed on the route.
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
     * Bus results are never requested here, so this callback does nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }
}
