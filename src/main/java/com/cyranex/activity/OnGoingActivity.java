/*
 * Shows a running order to its owner. The screen has a map with the driving route from start to
 * end, the departure time, the price, the passenger's details, and either a carpool or a delivery
 * panel, chosen by orderType. onCreate binds the views, sets up the map, shows a waiting dialog
 * and starts a thread that posts order/get. Each worker Runnable stores its raw JSON reply in a
 * field and sends a numbered message to the handler, which parses the reply on the main thread and
 * updates the screen. Finishing an order takes two requests in sequence: order/confirm, sent by
 * button or with a verification code, then order/sendmsg, whose success opens the evaluation
 * screen. A receiver registered in onResume reacts to pushed messages.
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
import android.view.inputmethod.InputMethodManager;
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
import com.cyranex.util.VerificationCodeEditText1;
import com.cyranex.util.image.CircularImage;
import com.cyranex.view.NoScrollGridView;

import io.yunba.android.manager.YunBaManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity serves as its own click listener, map location source, location listener and
 * route-search listener, so every map, location and route callback arrives on this one instance
 * and can reach its view fields directly.
 */
public class OnGoingActivity extends Activity implements View.OnClickListener, LocationSource, AMapLocationListener,
        RouteSearch.OnRouteSearchListener {
    /**
     * Points at this activity; it is set in onCreate before init() runs, because init() and every
     * later toast, dialog and request use it.
     */
    private Context context;
    /**
     * Local key-value store; this screen only writes to it: "isLogin" on an ERR_001 reply and
     * "ownerChat" when a chat push for this order arrives.
     */
    private ACache cache;

    private MapView mapView;
    private AMap aMap;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * The map's location callback, handed over in activate and cleared in deactivate; location
     * fixes are forwarded only while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    private LinearLayout back;
    private TextView time;
    private TextView price1;
    private TextView price2;
    private TextView departureDate;
    private TextView departureTime;
    private TextView timeType;
    private TextView freeFlagTv;
    private TextView deliveryTime;
    private FrameLayout carpoolFlag;
    private CircularImage headPortrait;
    private TextView name;
    private ImageView sex;
    private ImageView professional;
    /**
     * Raw pictures string from the order, kept so that the big-picture dialog can split it again
     * with Static.getPicturePath and pick the entry at the tapped grid position.
     */
    private String picturePath;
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
    private Dialog bigPictureDialog;
    private ImageView deliveryDetailsIv;
    private LinearLayout carpoolingBottom;
    private LinearLayout deliveryBottom;
    private TextView carpoolingMessage1;
    private TextView carpoolingConfirm;
    /**
     * Covers the confirm request started by the carpool confirm button; handler case 4 dismisses
     * it.
     */
    private Dialog loadingDialog;
    /**
     * Waiting dialog shown in onCreate while order/get runs; handler case 1 dismisses it.
     */
    private Dialog dialog;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread and may touch views. Each what-code matches one worker: 1 order/get, 2 code
     * check, 3 completion push, 4 confirm. The worker writes its reply field before sending the
     * message, so the handler reads the finished reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取订单信息
                case 1:
                    // A null or empty reply means the post returned nothing usable; this goes
                    // straight to the server-error toast without any parsing.
                    if (jsonOrderMessage != null && !jsonOrderMessage.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonOrderMessage);
                            // Three outcomes come from status: 0 is success, 1 is an error whose
                            // message is a code mapped to local strings, and any other value shows
                            // the server's message text as-is.
                            int status = jo.getInt("status");
                            // 请求成功
                            if (status == 0) {
                                Gson gson = new Gson();
                                // Gson maps the whole reply, and the order itself sits two levels
                                // down at data.data; the interface is filled only when that inner
                                // object exists.
                                OrderMessageBean orderMessageBean = gson.fromJson(jsonOrderMessage, OrderMessageBean.class);
                                OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
                                if (orderMessage != null) {
                                    dialog.dismiss();
                                    updateInterface(orderMessage);
                                }
                            }
                            // 请求数据异常
                            else if (status == 1) {
                                dialog.dismiss();
                                String message = jo.getString("message");
                                // The known codes map to string resources: ERR_000 shows err_000,
                                // ERR_001 shows err_001 and also stores "isLogin" as "1", and
                                // ERR_002 shows err_003. Any other code is shown as raw text.
                                switch (message) {
                                    case "ERR_000":// 提交异常
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":// 其他设备登录异常
                                        ToastUtil.show(context, R.string.err_001);
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":// 请登录
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            }
                            // 表示请求数据出错，需要及时处理
                            else {
                                dialog.dismiss();
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that isn't valid JSON, or lacks the status key, lands here;
                            // the waiting dialog is closed and the generic server-error toast is
                            // shown.
                            e.printStackTrace();
                            dialog.dismiss();
                            ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        }
                    } else {
                        dialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                // 验证完成订单验证码
                case 2:
                    if (jsonVerificationCode != null && !jsonVerificationCode.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonVerificationCode);
                            // On status 0 the entered code has been accepted, and the handler goes
                            // on to the completion push (case 3) in a new thread.
                            int status = jo.getInt("status");
                            // Clears the typed code on every parsed reply, whatever the status.
                            verificationCode.setText("");
                            // 请求成功
                            if (status == 0) {
                                // 推送完成订单消息给乘客
                                new Thread(new PushCompleteOrder()).start();
                            }
                            // 请求数据异常
                            else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":// 提交异常
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":// 其他设备登录异常
                                        ToastUtil.show(context, R.string.err_001);
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":// 请登录
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            }
                            // 表示请求数据出错，需要及时处理
                            else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Unlike case 1, a parse failure here is only printed and gives the
                            // user no toast.
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                // 推送完成订单消息给乘客
                case 3:
                    // Last step of completing an order, reached after either confirm path
                    // succeeds.
                    if (jsonPushCompleteOrder != null && !jsonPushCompleteOrder.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonPushCompleteOrder);
                            int status = jo.getInt("status");
                            // 请求成功
                            if (status == 0) {
                                // Opens the evaluation screen for the same order, marked as
                                // clicked by "owner", and finishes this activity so that Back does
                                // not return to an order that is already complete.
                                Intent intent = new Intent(OnGoingActivity.this, WaitingEvaluationActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("whoClick", "owner");
                                startActivity(intent);
                                OnGoingActivity.this.finish();
                            }
                            // 请求数据异常
                            else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":// 提交异常
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":// 其他设备登录异常
                                        ToastUtil.show(context, R.string.err_001);
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":// 请登录
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            }
                            // 表示请求数据出错，需要及时处理
                            else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                // 确认送达
                case 4:
                    // Dismissed before the reply is examined, so the loading dialog closes on
                    // every outcome, including an empty reply.
                    loadingDialog.dismiss();
                    if (jsonConfirmDelivered != null && !jsonConfirmDelivered.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonConfirmDelivered);
                            // Status 0 here leads into the same completion push as a successful
                            // code check; the other statuses are handled as in the other cases.
                            int status = jo.getInt("status");
                            // 请求成功
                            if (status == 0) {
                                // 推送完成订单消息给乘客
                                new Thread(new PushCompleteOrder()).start();
                            }
                            // 请求数据异常
                            else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":// 提交异常
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":// 其他设备登录异常
                                        ToastUtil.show(context, R.string.err_001);
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":// 请登录
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            }
                            // 表示请求数据出错，需要及时处理
                            else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Read from the launching intent's "orderId" extra; every request on this screen sends it, and
     * it is forwarded to the evaluation and chat screens.
     */
    private String orderId;
    /**
     * Reply from order/get; updateInterface also searches this raw text for the keys "portrait",
     * "occupationpicture" and "pictures".
     */
    private String jsonOrderMessage;
    /**
     * Reply from order/sendmsg, written by PushCompleteOrder and read by handler case 3.
     */
    private String jsonPushCompleteOrder;
    /**
     * Passenger phone taken from the loaded order. It stays null until case 1 succeeds, yet the
     * call, chat, profile, push and chat-push matching all use it.
     */
    private String customerPhone;
    /**
     * 0 for carpool and 1 for delivery, per the comments below; it stays 0 until the order loads,
     * so earlier taps on the head portrait send "car".
     */
    private int orderType;
    private PassengerReceiver mMessageReceiver;
    /**
     * Reply from the buttonless order/confirm call, read by handler case 4.
     */
    private String jsonConfirmDelivered;
    private Dialog cancelOrderDialog;
    private Dialog verificationCodeDialog;
    /**
     * Edit field of the most recently built verification dialog; onClick reads it when confirm is
     * pressed.
     */
    private VerificationCodeEditText1 verificationCode;
    private String jsonVerificationCode;
    private GestureDetector carpoolingGestureDetector;
    private GestureDetector deliveryGestureDetector;
    /**
     * Portrait path with backslashes turned into slashes, or "" when the reply has no portrait
     * key; it is passed to the chat screen.
     */
    private String headPath;

    /**
     * Fills every view from one loaded order; it is called only from handler case 1 on success. It
     * also starts the map route search through setMarker, so the route appears later, when the
     * asynchronous search returns.
     */
    private void updateInterface(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        // 订单类型
        orderType = orderMessage.orderType;

        // 是否享受免单
        boolean freeFlag = orderMessage.freeFlag;

        // 设置地图标记点
        setMarker(orderMessage);

        // 乘客电话
        customerPhone = orderMessage.customerPhone;

        // 时间
        long timeStamp = orderMessage.launchDatetime;
        // The header reads the formatted date followed by a weekday name, taken from
        // Static.weekOfDays at the index returned by getWeekOfTimestamp.
        String timeDeparture = Static.TimestampToString2(timeStamp);
        int number = Static.getWeekOfTimestamp(timeStamp);
        time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");

        // 价格
        String price;
        // A free order shows price plus thank fee; otherwise the service price is deducted. For
        // example, price 50, thankFee 5 and servicePrice 3 show 52, or 55 if free.
        if (orderMessage.freeFlag)
            price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee);
        else
            price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee - orderMessage.servicePrice);
        // Splits on a literal dot: the whole part goes to price1 with a ￥ prefix and the fraction
        // to price2, so "52.00" shows as "￥52" and ".00". This relies on the formatted text
        // containing a dot.
        price1.setText("￥" + price.split("[.]")[0]);
        price2.setText("." + price.split("[.]")[1]);

        // 日期
        String timeDepartureDay = Static.TimestampToString2(orderMessage.launchDatetime);
        // The departure date is compared as text with today's and tomorrow's "MM-dd" strings; the
        // match works only when TimestampToString2 produces text in the same form.
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        String currentDay = dayFormat.format(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over months and years, so on 12-31 the next-day string becomes 01-01.
        calendar.add(Calendar.DAY_OF_YEAR, +1);  //+1今天的时间加一天
        String nextDay = dayFormat.format(calendar.getTime());
        if (timeDepartureDay.equals(currentDay)) {
            departureDate.setText(R.string.today);
        } else if (timeDepartureDay.equals(nextDay)) {
            departureDate.setText(R.string.tomorrow);
        } else
            departureDate.setText(Static.TimestampToString2(orderMessage.launchDatetime));
        // 本地时间
        departureTime.setText(Static.TimestampToString3(orderMessage.launchDatetime));
        // 时间类型
        int launchDatetimeSupplement = orderMessage.launchDatetimeSupplement;
        // A supplement of 1 shows the on-time label and 2 the anytime label; any other value
        // leaves the label's layout text untouched.
        if (launchDatetimeSupplement == 1)
            timeType.setText(R.string.ontime1);
        else if (launchDatetimeSupplement == 2)
            timeType.setText(R.string.anytime1);
        // 免单标志
        if (freeFlag)
            freeFlagTv.setVisibility(View.VISIBLE);
        else
            freeFlagTv.setVisibility(View.GONE);
        // The carpool badge applies only to carpool orders. A delivery order instead shows
        // reachType when it is present, and otherwise deliveryTime keeps whatever visibility the
        // layout gives it.
        if (orderType == 0) {
            if (orderMessage.carpoolFlag)
                carpoolFlag.setVisibility(View.VISIBLE);
            else
                carpoolFlag.setVisibility(View.GONE);
        } else {
            if (orderMessage.reachType != null && !orderMessage.reachType.equals("")) {
                deliveryTime.setVisibility(View.VISIBLE);
                deliveryTime.setText(orderMessage.reachType);
            }
        }

        // 乘客信息
        // 头像
        if (jsonOrderMessage.contains("portrait")) {
            headPath = orderMessage.portrait;
            if (headPath != null && !headPath.equals("")) {
                // Server paths may use backslashes, so they are normalised to slashes before being
                // joined to IMAGE_URL; the big-picture dialog and the profession icon do the same.
                headPath = headPath.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, headPortrait, ImageLoaderHelper.getOptions1());
            } else
                headPortrait.setImageResource(R.mipmap.no_head);
        } else
            headPath = "";
        // 昵称
        name.setText(orderMessage.nickname);
        // 性别 true：男 false：女
        if (orderMessage.gender)
            sex.setImageResource(R.mipmap.male);
        else
            sex.setImageResource(R.mipmap.female);
        // 认证标志
        if (jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null) {
            professional.setVisibility(View.VISIBLE);
            String occupationpicture = orderMessage.occupationpicture;
            occupationpicture = occupationpicture.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + occupationpicture, professional, ImageLoaderHelper.getOptions2());
        } else
            professional.setVisibility(View.GONE);

        if (orderMessage.authenticated)
            certification.setVisibility(View.VISIBLE);
        else
            certification.setVisibility(View.GONE);

        // 订单起点
        origin1.setText(orderMessage.startLocation);
        // 订单终点
        destination1.setText(orderMessage.endLocation);

        // 订单信息 orderType 0:拼车 1:快递
        if (orderType == 0) {
            // Carpool branch: the delivery panel is hidden, and the carpool panel shows passenger
            // count, thank fee and note only when they carry information.
            deliveryOrderMessage.setVisibility(View.GONE);
            // 人数
            int personCount = orderMessage.personCount;
            // 感谢费
            int thankFee = orderMessage.thankFee;
            // 备注
            String supplementInfo = orderMessage.supplementInfo;

            // The whole panel hides for one passenger, no fee and no note. For example,
            // personCount 2, thankFee 0 and an empty note show the panel with "2人", and hide both
            // the fee text and the note.
            if (personCount <= 1 && thankFee <= 0 && (supplementInfo == null || supplementInfo.equals("")))
                carpooingOrderMessage.setVisibility(View.GONE);
            else {
                carpooingOrderMessage.setVisibility(View.VISIBLE);
                // 如果人数为1人而且感谢费为0则隐藏
                if (personCount <= 1 && thankFee <= 0) {
                    thankNumber.setVisibility(View.GONE);
                } else {
                    thankNumber.setVisibility(View.VISIBLE);
                    if (personCount > 1) {
                        numberTv.setVisibility(View.VISIBLE);
                        numberTv.setText(personCount + "人");
                    } else
                        numberTv.setVisibility(View.GONE);
                    if (thankFee > 0) {
                        thankFeeTv.setVisibility(View.VISIBLE);
                        thankFeeTv.setText("含感谢费" + thankFee + "元");
                    } else
                        thankFeeTv.setVisibility(View.GONE);
                }
                if (supplementInfo != null && !supplementInfo.equals("")) {
                    leaveMessage.setVisibility(View.VISIBLE);
                    leaveMessage.setText(supplementInfo);
                } else
                    leaveMessage.setVisibility(View.GONE);
            }
        } else if (orderType == 1) {
            // Delivery branch: the carpool panel is hidden, and the goods name, weight in kg,
            // optional note and fee, addresses and consignee are shown.
            carpooingOrderMessage.setVisibility(View.GONE);
            deliveryOrderMessage.setVisibility(View.VISIBLE);
            thingMessage.setVisibility(View.VISIBLE);

            // 物品信息
            // 物品名称
            thingName.setText(orderMessage.goodName);
            // 物品重量
            thingWeight.setText(orderMessage.weight + "kg");
            // 备注
            String explainText = orderMessage.explainText;
            // 感谢费
            int thankFee = orderMessage.thankFee;
            // 备注信息
            if (explainText != null && !explainText.equals("")) {
                deliveryLeaveMessage.setVisibility(View.VISIBLE);
                deliveryLeaveMessage.setText(explainText);
            } else
                deliveryLeaveMessage.setVisibility(View.GONE);
            // 感谢费信息
            if (thankFee > 0) {
                deliveryThankFee.setVisibility(View.VISIBLE);
                deliveryThankFee.setText("含感谢费" + thankFee + "元");
            } else
                deliveryThankFee.setVisibility(View.GONE);

            // 收发货人信息
            // 发货地址
            if (orderMessage.consignerAddressSupplement != null && !orderMessage.consignerAddressSupplement.equals(""))
                origin.setText(orderMessage.startLocation + "(" + orderMessage.consignerAddressSupplement + ")");
            else
                origin.setText(orderMessage.startLocation);
            // 收货地址
            if (orderMessage.consigneeAddressSupplement != null && !orderMessage.consigneeAddressSupplement.equals(""))
                destination.setText(orderMessage.endLocation + "(" + orderMessage.consigneeAddressSupplement + ")");
            else
                destination.setText(orderMessage.endLocation);
            // 收件人姓名
            consigneeName.setText(orderMessage.consigneeName);
            // 手机号
            consigneePhone.setText(orderMessage.consigneePhone);

            // 图片
            if (jsonOrderMessage.contains("pictures") && !orderMessage.pictures.equals("")) {
                // Reached only when the key is present and the string is non-empty. The string is
                // split into a list for GoodsPictureAdapter, and it is saved in picturePath so
                // that grid taps can open the matching full-size image.
                picture.setVisibility(View.VISIBLE);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置按下时的背景图片为透明，不然会有颜色
                picturePath = orderMessage.pictures;
                GoodsPictureAdapter goodsPictureAdapter = new GoodsPictureAdapter(context, Static.getPicturePath(picturePath));
                gridView.setAdapter(goodsPictureAdapter);
            } else {
                picture.setVisibility(View.GONE);
            }
        }
        // The bottom bar is chosen by type. The carpool text picks 他 or 她 from gender (true is
        // male), and the delivery bar is itself the button that opens the code dialog.
        if (orderType == 0) {
            carpoolingBottom.setVisibility(View.VISIBLE);
            if (orderMessage.gender)
                carpoolingMessage1.setText("他已确认上车");
            else
                carpoolingMessage1.setText("她已确认上车");
            deliveryBottom.setVisibility(View.GONE);
        } else if (orderType == 1) {
            carpoolingBottom.setVisibility(View.GONE);
            deliveryBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centres the camera on the start point at zoom 15 with no tilt or bearing, then asks for a
     * driving route from start to end. The route is drawn later in onDriveRouteSearched, which
     * also zooms to fit it.
     */
    private void setMarker(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        // 以起点为中心显示地图，并搜索起点到终点的驾车路线
        LatLng startPosition = new LatLng(orderMessage.startLatitude, orderMessage.startLongitude);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(startPosition, 15, 0, 0)));
        LatLonPoint startPoint = new LatLonPoint(orderMessage.startLatitude, orderMessage.startLongitude);
        LatLonPoint endPoint = new LatLonPoint(orderMessage.endLatitude, orderMessage.endLongitude);
        searchRouteResult(startPoint, endPoint);
    }

    /**
     * The order matters: init() binds the views and reads orderId, init(Bundle) sets up the map,
     * and Listener() then attaches handlers to the bound views. The waiting dialog and the order
     * request come last. A failed network check only shows a toast; loading still goes ahead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_going);
        context = OnGoingActivity.this;
        // 判断联网状态
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }

        init();
        init(savedInstanceState);
        Listener();

        // Each detector drives MyOnGestureListener with a panel and its arrow icon. The touch
        // listeners set in Listener() use these detectors only when a touch happens, so creating
        // them after Listener() runs is fine.
        carpoolingGestureDetector = new GestureDetector(this, new MyOnGestureListener(true, carpoolingMessage, carpooingDetailsIv));
        deliveryGestureDetector = new GestureDetector(this, new MyOnGestureListener(true, deliveryMessage, deliveryDetailsIv));

        dialog.show();
        // 获取订单信息
        new Thread(new GetOrderMessage()).start();
    }

    /**
     * Every button here routes to onClick, which dispatches on view id; the grid and the two arrow
     * icons get their own listeners.
     */
    private void Listener() {
        back.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
        call.setOnClickListener(this);
        chat.setOnClickListener(this);
        consigneePhone.setOnClickListener(this);
        carpoolingConfirm.setOnClickListener(this);
        deliveryBottom.setOnClickListener(this);
        // 网格点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The dialog is rebuilt on each tap so that it shows the picture at the tapped
                // position.
                initBigPictureDialog(position);
                bigPictureDialog.show();
            }
        });

        carpooingDetailsIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                carpoolingGestureDetector.onTouchEvent(event);
                // Returning true claims the whole touch sequence, so later move and up events also
                // reach the detector.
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

    /**
     * Splits picturePath with the same Static.getPicturePath the grid adapter used, so the
     * position indexes the same list. It then normalises the slashes and loads the full-size image
     * with options set 3.
     */
    private void initBigPictureDialog(int position) {
        bigPictureDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_big_picture, null);
        bigPictureDialog.setCanceledOnTouchOutside(true);
        bigPictureDialog.setCancelable(true);
        bigPictureDialog.setContentView(view);
        ImageView image = (ImageView) view.findViewById(R.id.big_picture);
        List<String> picturePaths = Static.getPicturePath(picturePath);
        String path = picturePaths.get(position);
        path = path.replace("\\", "/");
        ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + path, image, ImageLoaderHelper.getOptions3());
    }

    /**
     * 初始化AMap对象
     */
    private void init(Bundle savedInstanceState) {
        // mapView.onCreate must receive the saved state before getMap is used. The aMap null check
        // applies the UI settings only the first time.
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否可以显示缩放按钮
            aMap.getUiSettings().setScaleControlsEnabled(true);// 设置显示缩放级别
            // With this activity as location source and my-location enabled, the map hands its
            // listener to activate, which starts location updates.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        }
    }

    /**
     * Binds every view, reads orderId and builds both loading dialogs; it must run before
     * Listener() and before any handler message arrives.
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
        carpoolingBottom = (LinearLayout) findViewById(R.id.carpoolingBottom);
        deliveryBottom = (LinearLayout) findViewById(R.id.deliveryBottom);
        carpoolingMessage1 = (TextView) findViewById(R.id.carpoolingMessage1);
        carpoolingConfirm = (TextView) findViewById(R.id.carpoolingConfirm);

        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));

        orderId = getIntent().getStringExtra("orderId");

        // 数据加载之前显示的弹出框
        dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));
    }

    /**
     * Builds a dialog that cannot be cancelled by Back or by touching outside. Its only exit is
     * the disappoint button, which opens MyOrderActivity with the "owner" extra and finishes this
     * screen. It is rebuilt on each cancel push.
     */
    private void initCancelOrderDialog() {
        cancelOrderDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order1, null);
        cancelOrderDialog.setCanceledOnTouchOutside(false);
        cancelOrderDialog.setCancelable(false);
        cancelOrderDialog.setContentView(view);

        LinearLayout disappoint = (LinearLayout) view.findViewById(R.id.disappoint);
        disappoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnGoingActivity.this, MyOrderActivity.class);
                intent.putExtra("owner", "owner");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Builds a new code dialog each time the delivery bar is tapped and repoints verificationCode
     * at its field. Its confirm button sends clicks to this activity's onClick under R.id.confirm.
     */
    private void initVerificationDialog() {
        verificationCodeDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_verification_code, null);
        verificationCodeDialog.setCanceledOnTouchOutside(true);
        verificationCodeDialog.setCancelable(true);
        verificationCodeDialog.setContentView(view);

        verificationCode = (VerificationCodeEditText1) view.findViewById(R.id.verificationCode);
        // 让VerificationCodeEditText获取焦点（注意不是键盘聚焦）
        verificationCode.setFocusable(true);
        verificationCode.setFocusableInTouchMode(true);
        verificationCode.requestFocus();
        // 获得焦点后自动显示键盘
        Timer timer = new Timer();
        // Waits 500 ms on a one-shot Timer thread before asking for the keyboard, so that the
        // dialog is showing and the field holds focus when showSoftInput is called.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) verificationCode.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(verificationCode, 0);
            }
        }, 500);

        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must follow the activity lifecycle, so each callback below passes the event
        // to it.
        mapView.onResume();

        // Runs on every resume; registerMessageReceiver first unregisters any earlier receiver, so
        // only one stays registered.
        registerMessageReceiver();//注册广播
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location manager and clears mListener, so a later activate builds
        // a fresh manager.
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
        mapView.onDestroy();
        // Removes the receiver last registered in registerMessageReceiver.
        unregisterReceiver(mMessageReceiver);// 注销广播
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The code is read before the dialog is dismissed; an empty code shows a toast and
                // sends no request.
                String verificationCodeStr = verificationCode.getText().toString();
                verificationCodeDialog.dismiss();
                if (!verificationCodeStr.equals(""))
                    // 验证订单验证码
                    new Thread(new SendVerificationCode(verificationCodeStr)).start();
                else
                    ToastUtil.show(context, R.string.verification_code_is_empty);
                break;
            case R.id.back:
                // 跳转到我的订单
                Intent myorderIntent = new Intent(this, MyOrderActivity.class);
                myorderIntent.putExtra("owner", "owner");
                startActivity(myorderIntent);
                OnGoingActivity.this.finish();
                break;
            case R.id.carpoolingConfirm:
                // The loading dialog stays up until handler case 4 receives the confirm reply.
                loadingDialog.show();
                // 确认送达
                new Thread(new ConfirmDelivered()).start();
                break;
            case R.id.deliveryBottom:
                // A new dialog is built on every tap, so each attempt starts with an empty,
                // focused field.
                initVerificationDialog();
                verificationCodeDialog.show();
                break;
            case R.id.headPortrait:
                // 跳转到个人信息界面
                Intent ownerMessageIntent = new Intent(context, PersonalInformationActivity.class);
                // Sends "car" for carpool and "express" for any other type, plus the passenger's
                // phone, which is null if the order has not loaded.
                ownerMessageIntent.putExtra("id", orderType == 0 ? "car" : "express");
                ownerMessageIntent.putExtra("phone", customerPhone);
                context.startActivity(ownerMessageIntent);
                break;
            case R.id.consigneePhone:
                String consigneePhoneStr = consigneePhone.getText().toString();
                // ACTION_CALL dials at once the number displayed in the consignee field; under
                // Android rules this needs the CALL_PHONE permission.
                Intent consigneeCallIntent = new Intent(
                        "android.intent.action.CALL", Uri.parse("tel:"
                        + consigneePhoneStr));
                startActivity(consigneeCallIntent);
                break;
            case R.id.call:
                // Dials the passenger's phone taken from the loaded order.
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + customerPhone));
                startActivity(phoneIntent);
                break;
            case R.id.chat:
                // 跳转到聊天界面
                Intent messageIntent = new Intent(this, MessageActivity.class);
                // The chat screen gets the order id, the passenger phone and the normalised
                // portrait path.
                messageIntent.putExtra("orderId", orderId);
                messageIntent.putExtra("customerPhone", customerPhone);
                messageIntent.putExtra("portrait", headPath);
                startActivity(messageIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Callback of the platform listener, left empty; fixes from the map library arrive through the
     * AMapLocation overload below.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's listener and creates the location manager only if none exists. Updates
        // come from the "lbs" provider at most every 60 s or every 1000 m.
        mListener = onLocationChangedListener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 参数依次为定位provider、时间间隔(毫秒)、距离间隔(米)、定位监听者
            mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 1000, this);
        }
    }

    @Override
    public void deactivate() {
        // Clears the listener first, so no fix arriving during teardown is forwarded.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Forwards a fix only while the map is listening and the fix's error code is 0; the map
        // then draws the location dot.
        if (mListener != null && aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0)
            mListener.onLocationChanged(aMapLocation);
    }

    @Override
    public void onStatusChanged(String provider, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Creates a new RouteSearch for each call and asks asynchronously for a default driving route
     * with no waypoints or avoid areas; the result arrives in onDriveRouteSearched.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    /**
     * Error code 0 with at least one path draws the first path. Code 27 maps to the network-error
     * string, 32 to the key-error string, and any other code is shown after the error_other text.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

        if (errorCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos()) {
                    // Custom start and end markers and a green route line replace the overlay's
                    // defaults.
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
                // Hides the intermediate step icons, so only the start and end markers and the
                // line are shown.
                drivingRouteOverlay.setNodeIconVisibility(false);
                drivingRouteOverlay.addToMap();
                // Moves the camera to fit the whole route, replacing the start-point view that
                // setMarker set.
                drivingRouteOverlay.zoomToSpan();
            } else {
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (errorCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (errorCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        } else {
            ToastUtil.show(this, getString(R.string.error_other) + errorCode);
        }
    }

    /**
     * 注册广播接收器
     */
    public void registerMessageReceiver() {
        // 先注销上一次注册的接收器，避免重复注册
        if (mMessageReceiver != null)
            unregisterReceiver(mMessageReceiver);
        mMessageReceiver = new PassengerReceiver();
        // Accepts only push-message broadcasts from the push library that carry this app's package
        // name as a category.
        IntentFilter filter = new IntentFilter();
        filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(getPackageName());
        registerReceiver(mMessageReceiver, filter);
    }

    // 广播接收者
    class PassengerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is JSON. Type "1" with customize "3" opens the cancel dialog. Type "2"
            // is a chat message, and when its orderId and sender match this order and passenger,
            // "ownerChat" is stored. Other types are ignored, and a missing key throws into the
            // catch.
            if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
                String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
                Log.e("aaaaaaaaaa", msg + "mmmmmmmm" + topic);
                try {
                    JSONObject jo = new JSONObject(msg);
                    String type = jo.getString("type");
                    // customize为3时弹出订单取消对话框
                    if (type.equals("1")) {
                        String customize = jo.getString("customize");
                        if (customize != null && customize.equals("3")) {
                            initCancelOrderDialog();
                            cancelOrderDialog.show();
                        }
                    } else if (type.equals("2")) {
                        String fromUserId = jo.getString("fromUserId");
                        // getString throws when the key is absent, so a type "2" message without
                        // toUserId ends in the catch and sets no flag.
                        jo.getString("toUserId");
                        String pushorderId = jo.getString("orderId");
                        if (pushorderId.equals(orderId) && fromUserId.equals(customerPhone))
                            cache.put("ownerChat", "ownerChat");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    // 确认送达
    class ConfirmDelivered implements Runnable {
        @Override
        public void run() {
            // Sends only orderId to order/confirm; SendVerificationCode posts to the same endpoint
            // with validateCode added.
            String path = Url.MAIN_URL + "order/confirm";
            String paramterName[] = {"orderId"};
            String paramterValue[] = {orderId};

            // Post.postParameter runs on this background thread; its result is stored before
            // message 4 is sent, so the handler reads the finished reply.
            jsonConfirmDelivered = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(4);
        }
    }

    // 推送完成订单消息给乘客
    class PushCompleteOrder implements Runnable {
        @Override
        public void run() {
            String path = Url.MAIN_URL + "order/sendmsg";
            String paramterName[] = {"orderId", "phones", "type", "customize"};
            // The push goes to the passenger's phone with type "1" and customize "6", and its
            // reply drives handler case 3.
            String paramterValue[] = {orderId, customerPhone, "1", "6"};

            jsonPushCompleteOrder = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(3);
        }
    }

    // 验证订单验证码
    class SendVerificationCode implements Runnable {
        /**
         * The code is captured when the Runnable is made, so the worker does not read the edit
         * field.
         */
        private String verificationCodeStr;

        public SendVerificationCode(String verificationCodeStr) {
            this.verificationCodeStr = verificationCodeStr;
        }

        @Override
        public void run() {
            String path = Url.MAIN_URL + "order/confirm";
            String paramterName[] = {"orderId", "validateCode"};
            String paramterValue[] = {orderId, verificationCodeStr};

            // The reply goes to jsonVerificationCode, and message 2 makes the handler check it.
            jsonVerificationCode = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(2);
        }
    }

    // 获取订单基本信息
    class GetOrderMessage implements Runnable {
        @Override
        public void run() {
            String path = Url.MAIN_URL + "order/get";
            String paramterName[] = {"orderId", "role"};
            // Asks for the order with role "1"; the reply fills jsonOrderMessage, which handler
            // case 1 parses.
            String paramterValue[] = {orderId, "1"};

            jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }
}
