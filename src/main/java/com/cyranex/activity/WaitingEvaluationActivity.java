/*
 * Shows one finished order, fetches its details from the server and lets the user act on it from
 * the screen. onResume shows a loading dialog and starts GetOrderMessage on a new thread; it posts
 * the order with the role taken from the "whoClick" extra, stores the raw reply in
 * jsonOrderMessage and sends message 1 to the handler. The handler checks the status, maps the
 * reply with Gson and passes the nested order record to updateInterface. updateInterface fills the
 * views and stores the phone numbers, coordinates, image path and order type. onClick later reads
 * those fields to build the intents for calling, chatting, complaining, rating and showing the
 * map.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待评价
 */
public class WaitingEvaluationActivity extends Activity implements View.OnClickListener {

    private Context context;
    private ACache cache;//数据缓存器
    private LinearLayout back;//返回
    private TextView time;//成交时间
    private TextView price1;//价格整数部分
    private TextView price2;//价格小数部分
    private CircularImage headPortrait;//用户头像
    private TextView name;//用户姓名
    private ImageView sex;//用户性别
    private ImageView professional;//职业
    private LinearLayout carpooling;//拼车布局
    private TextView carName;//车名称
    private LinearLayout carNumber;//车牌号
    private TextView carNumber1;//省份简称和首字母
    private TextView carNumber2;//车牌号
    private TextView score;//积分
    private TextView tradeNumber;//交易笔数
    private ImageView call;//拨打电话
    private ImageView chat;//聊天
    private LinearLayout startEnd;//显示起点和终点地图
    private TextView origin;//出发地
    private TextView destination;//目的地
    private TextView finishTimeTv;//完成时间
    private LinearLayout isEvaluation;//是否已评价
    private LinearLayout evaluation;//评价
    private LinearLayout otherEvaluationed;//对方已评价
    private CircularImage otherHeadPortrait;//对方头像
    private TextView otherName;//对方姓名
    private ImageView otherStar1;//对方评分1颗星
    private ImageView otherStar2;//对方评分2颗星
    private ImageView otherStar3;//对方评分3颗星
    private ImageView otherStar4;//对方评分4颗星
    private ImageView otherStar5;//对方评分5颗星
    private TextView otherEvaluationContent;//对方评价内容
    private RelativeLayout myEvaluationed;//我已评价
    private CircularImage myHeadPortrait;//我的头像
    private TextView myName;//我的姓名
    private ImageView myStar1;//我的评分1颗星
    private ImageView myStar2;//我的评分2颗星
    private ImageView myStar3;//我的评分3颗星
    private ImageView myStar4;//我的评分4颗星
    private ImageView myStar5;//我的评分5颗星
    private TextView myEvaluationContent;//我的评价内容
    /**
     * Created in init and shown in onResume. The handler closes it once the reply has been
     * handled, so init must run before the first onResume.
     */
    private Dialog loadingDialog;//加载中……
    /**
     * Read from the launching intent's "orderId" extra. It is sent in the server request and
     * passed on to the rating and chat screens.
     */
    private String orderId;//订单编号
    /**
     * Holds "passenger" or "owner" from the intent. It picks the request role, the price formula,
     * which party's phone is used and which rating branch runs. Any other value, including null,
     * falls past most role checks.
     */
    private String whoClick;//判断是乘客还是车主
    /**
     * Written by the worker thread and read on the main thread after message 1. updateInterface
     * also searches this raw text to decide whether optional keys such as "portrait" or "score1"
     * appear.
     */
    private String jsonOrderMessage;//服务端返回的json订单信息
    /**
     * The four coordinates and the two location names are filled by updateInterface. They are only
     * forwarded to the map screen on a click, so they stay 0.0 and null until the first reply
     * arrives.
     */
    private double startLatitude;//开始纬度
    private double startLongitude;//开始经度
    private double endLatitude;//结束纬度
    private double endLongitude;//结束经度
    private String startLocation;//开始地点
    private String endLocation;//结束地点
    /**
     * The order's "phone" value. Tapping the head portrait sends it to the profile screen.
     */
    private String phone;//对方电话号码
    /**
     * The call, chat and complaint actions use this number for a passenger and customerPhone for
     * an owner.
     */
    private String producerPhone;//车主电话号码
    private String customerPhone;//乘客电话号码
    /**
     * Set by updateInterface: backslashes become slashes when the reply contains "portrait",
     * otherwise it is the empty string. It is reused for the other party's rating portrait and
     * passed to chat as "portrait".
     */
    private String headPath;//用户头像路径
    /**
     * Defaults to 0 before any reply, so an early tap on the portrait sends "car" to the profile
     * screen.
     */
    private int orderType;//订单类型0.拼车1.快递

    //服务端返回信息
    private Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is created while the activity is
        // constructed there. It reads jsonOrderMessage, which GetOrderMessage writes just before
        // posting what == 1. The loading dialog is dismissed on every path.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled here. Other message codes are ignored and leave the dialog
            // open.
            switch (msg.what) {
                case 1:
                    // A null or empty reply skips parsing and goes straight to the server-error
                    // toast below.
                    if (jsonOrderMessage != null && !jsonOrderMessage.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonOrderMessage);
                            // getInt throws JSONException when "status" is missing or not a
                            // number, which lands in the catch block.
                            int status = jo.getInt("status");

                            if (status == 0) {
                                loadingDialog.dismiss();
                                Gson gson = new Gson();
                                OrderMessageBean orderMessageBean = gson.fromJson(jsonOrderMessage, OrderMessageBean.class);
                                // Reads the nested data.data object from the Gson mapping. If it
                                // is null, the dialog is closed but no view changes.
                                OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
                                if (orderMessage != null) {
                                    updateInterface(orderMessage);
                                }
                            } else if (status == 1) {
                                loadingDialog.dismiss();
                                String message = jo.getString("message");
                                // Server error codes are turned into localized strings, and any
                                // other message text is shown as it is.
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // Also writes "1" under the "isLogin" key in the shared
                                        // cache, so other screens reading that key see the change.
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
                                // Any status other than 0 or 1 shows the server's own "message"
                                // text. If that key is missing, getString throws and the catch
                                // block runs.
                                loadingDialog.dismiss();
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Covers malformed JSON and missing keys. The dialog is closed before
                            // the toast so the screen does not stay blocked.
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        }
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
            }
        }
    };

    /**
     * 更新界面
     *
     * @param orderMessage 订单信息
     */
    @SuppressWarnings("deprecation")
    private void updateInterface(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {

        //成交时间（出发时间）
        long timeStamp = orderMessage.launchDatetime;
        // Formats the departure time with Static helpers. The weekday number indexes
        // Static.weekOfDays, so getWeekOfTimestamp must return a valid index into that array.
        String timeDeparture = Static.TimestampToString2(timeStamp);
        int number = Static.getWeekOfTimestamp(timeStamp);
        time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");
        //电话号码
        phone = orderMessage.phone;
        producerPhone = orderMessage.producerPhone;
        customerPhone = orderMessage.customerPhone;
        //头像
        if (jsonOrderMessage.contains("portrait")) {
            headPath = orderMessage.portrait;
            if (headPath != null && !headPath.equals("")) {// 图片不为空
                // Backslashes are swapped for slashes before the path is appended to
                // Url.IMAGE_URL. For example, a\b.png becomes a/b.png.
                headPath = headPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, headPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                headPortrait.setImageResource(R.mipmap.no_head);
            }
        } else {
            headPath = "";
        }
        //姓名
        name.setText(orderMessage.nickname);
        //性别
        boolean gender = orderMessage.gender;
        // gender is a primitive boolean, so a missing value maps to false and shows the female
        // icon.
        if (gender) {
            sex.setImageResource(R.mipmap.male);
        } else {
            sex.setImageResource(R.mipmap.female);
        }
        //职业认证
        if (jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null) {
            professional.setVisibility(View.VISIBLE);
            String occupationpicture = orderMessage.occupationpicture;
            occupationpicture = occupationpicture.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + occupationpicture, professional, ImageLoaderHelper.getOptions2());
        } else {
            professional.setVisibility(View.GONE);
        }
        //订单类型——判断是拼车还是快递
        orderType = orderMessage.orderType;
        // The passenger view shows the car block only for carpooling orders (type 0). The owner
        // view always hides it, and neither role adds the service price back in the same way.
        if (whoClick != null && whoClick.equals("passenger")) {
            //此界面是乘客，可选择是拼车还是快递
            if (orderType == 0) {
                carpooling.setVisibility(View.VISIBLE);
                //车名称
                if (jsonOrderMessage.contains("subBrand")) {
                    carName.setVisibility(View.VISIBLE);
                    carName.setText(orderMessage.subBrand);
                } else {
                    carName.setVisibility(View.GONE);
                }
                //车牌号
                if (jsonOrderMessage.contains("plateNumber")) {
                    String plateNumber = orderMessage.plateNumber;
                    if (plateNumber != null && !plateNumber.equals("")) {
                        carNumber.setVisibility(View.VISIBLE);
                        // The bracketed plate is built from two slices. The first two characters
                        // go into carNumber1, and everything from index 5 onward goes into
                        // carNumber2. For example, "ABCDEFGH" shows as "[AB" and "FGH]", and
                        // characters 2 to 4 are not shown.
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
            //运费
            String price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee - orderMessage.promoFee);
            if (!price.equals("")) {
                // The text is split on the dot: the part before it goes to price1 with the
                // currency sign, and the part after it to price2. If retainDecimal returned
                // "23.00", the views show "￥23" and ".00". A result without a dot would have no
                // index 1.
                price1.setText("￥" + price.split("[.]")[0]);
                price2.setText("." + price.split("[.]")[1]);
            }
            //积分
            if (jsonOrderMessage.contains("score")) {
                score.setText(Static.retainDecimal1(orderMessage.score) + "分");
            }
        } else if (whoClick != null && whoClick.equals("owner")) {
            carpooling.setVisibility(View.GONE);
            //运费
            String price;
            // For the owner, freeFlag decides whether servicePrice is deducted. For example, price
            // 20 and thankFee 5 give 25 when the flag is set and 25 - 3 = 22 when servicePrice is
            // 3.
            if (orderMessage.freeFlag) {
                price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee);
            } else {
                price = Static.retainDecimal(orderMessage.price + orderMessage.thankFee - orderMessage.servicePrice);
            }
            if (!price.equals("")) {
                price1.setText("￥" + price.split("[.]")[0]);
                price2.setText("." + price.split("[.]")[1]);
            }
            //积分
            if (jsonOrderMessage.contains("score")) {
                score.setText(Static.retainDecimal1(orderMessage.score) + "分");
            }
        }
        //交易笔数
        if (jsonOrderMessage.contains("orderCount")) {
            tradeNumber.setText(orderMessage.orderCount + "次");
        }

        //开始纬度
        startLatitude = orderMessage.startLatitude;
        //开始经度
        startLongitude = orderMessage.startLongitude;
        //结束纬度
        endLatitude = orderMessage.endLatitude;
        //结束经度
        endLongitude = orderMessage.endLongitude;
        //开始位置
        startLocation = orderMessage.startLocation;
        //结束位置
        endLocation = orderMessage.endLocation;
        //出发地
        if (orderMessage.consignerAddressSupplement != null && !orderMessage.consignerAddressSupplement.equals("")) {
            origin.setText(orderMessage.startLocation + "(" + orderMessage.consignerAddressSupplement + ")");
        } else {
            origin.setText(orderMessage.startLocation);
        }
        //目的地
        if (orderMessage.consigneeAddressSupplement != null && !orderMessage.consigneeAddressSupplement.equals("")) {
            destination.setText(orderMessage.endLocation + "(" + orderMessage.consigneeAddressSupplement + ")");
        } else {
            destination.setText(orderMessage.endLocation);
        }

        //获取订单的完成时间和时间戳
        String timeDepartureYear;
        String timeDepartureDay;
        String currentDay;
        String nextDay;
        String previousDay;//前一天
        String currentYear;

        // Compares the finish year, formatted by TimestampToString7, with the current year as
        // "yyyy". Same-year orders get a today/tomorrow/yesterday label, and other years use
        // TimestampToString6.
        timeDepartureYear = Static.TimestampToString7(orderMessage.finishDatetime);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        currentYear = yearFormat.format(System.currentTimeMillis());

        if (timeDepartureYear.equals(currentYear)) {
            timeDepartureDay = Static.TimestampToString2(orderMessage.finishDatetime);
            SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
            currentDay = dayFormat.format(System.currentTimeMillis());
            //获取该天的后一天的时间
            Calendar calendar = Calendar.getInstance();
            // Tomorrow and yesterday are worked out from the current device time with Calendar, so
            // the labels depend on the device clock and default time zone.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            nextDay = dayFormat.format(calendar.getTime());
            //获取该天的前一天的时间
            Calendar previousCalendar = Calendar.getInstance();
            previousCalendar.add(Calendar.DAY_OF_YEAR, -1);
            previousDay = dayFormat.format(previousCalendar.getTime());
            // The comparison matches only if TimestampToString2 produces the same "MM-dd" pattern
            // as dayFormat. Otherwise every date falls through to TimestampToString1.
            if (timeDepartureDay.equals(currentDay)) {
                finishTimeTv.setText(getString(R.string.today) + Static.TimestampToString3(orderMessage.finishDatetime));
            } else if (timeDepartureDay.equals(nextDay)) {
                finishTimeTv.setText(getString(R.string.tomorrow) + Static.TimestampToString3(orderMessage.finishDatetime));
            } else if (timeDepartureDay.equals(previousDay)) {
                finishTimeTv.setText(getString(R.string.yesterday) + Static.TimestampToString3(orderMessage.finishDatetime));
            } else {
                finishTimeTv.setText(Static.TimestampToString1(orderMessage.finishDatetime));
            }
        } else {
            finishTimeTv.setText(Static.TimestampToString6(orderMessage.finishDatetime));
        }
        //是否已评价
        if (whoClick != null && whoClick.equals("passenger") && jsonOrderMessage.contains("score1") && !jsonOrderMessage.contains("score2")) {//乘客评价过，此时显示对方未评价
            evaluation.setVisibility(View.GONE);
            otherEvaluationed.setVisibility(View.GONE);
            isEvaluation.setVisibility(View.VISIBLE);
            myEvaluationed.setVisibility(View.VISIBLE);
            //头像
            String headimgPath = cache.getAsString("headimgPath");
            if (headimgPath != null) {
                headimgPath = headimgPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headimgPath, myHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                myHeadPortrait.setImageResource(R.mipmap.no_head);
            }

            //姓名
            String name = cache.getAsString("username");
            myName.setText(name);
            //评分
            int score1 = orderMessage.score1;
            if (score1 == 1) {
                myStar1.setVisibility(View.VISIBLE);
            } else if (score1 == 2) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
            } else if (score1 == 3) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
            } else if (score1 == 4) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
            } else if (score1 == 5) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
                myStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            myEvaluationContent.setText(orderMessage.evaluation1);
        } else if (whoClick != null && whoClick.equals("passenger") && !jsonOrderMessage.contains("score1") && jsonOrderMessage.contains("score2")) {//车主评价过，此时显示评价按钮
            evaluation.setVisibility(View.VISIBLE);
            myEvaluationed.setVisibility(View.GONE);
            isEvaluation.setVisibility(View.VISIBLE);
            otherEvaluationed.setVisibility(View.VISIBLE);

            //头像
            if (headPath != null && !headPath.equals("")) {// 图片不为空
                headPath = headPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, otherHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                otherHeadPortrait.setImageResource(R.mipmap.no_head);
            }
            //姓名
            String name = orderMessage.nickname;
            otherName.setText(name);
            //评分
            int score2 = orderMessage.score2;
            if (score2 == 1) {
                otherStar1.setVisibility(View.VISIBLE);
            } else if (score2 == 2) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
            } else if (score2 == 3) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
            } else if (score2 == 4) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
            } else if (score2 == 5) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
                otherStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            otherEvaluationContent.setText(orderMessage.evaluation2);
        } else if (whoClick != null && whoClick.equals("owner") && jsonOrderMessage.contains("score1") && !jsonOrderMessage.contains("score2")) {//乘客评价过，此时显示评价按钮
            evaluation.setVisibility(View.VISIBLE);
            myEvaluationed.setVisibility(View.GONE);
            isEvaluation.setVisibility(View.VISIBLE);
            otherEvaluationed.setVisibility(View.VISIBLE);

            //头像
            if (headPath != null && !headPath.equals("")) {// 图片不为空
                headPath = headPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, otherHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                otherHeadPortrait.setImageResource(R.mipmap.no_head);
            }
            //姓名
            String name = orderMessage.nickname;
            otherName.setText(name);
            //评分
            int score1 = orderMessage.score1;
            if (score1 == 1) {
                otherStar1.setVisibility(View.VISIBLE);
            } else if (score1 == 2) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
            } else if (score1 == 3) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
            } else if (score1 == 4) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
            } else if (score1 == 5) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
                otherStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            otherEvaluationContent.setText(orderMessage.evaluation1);
        } else if (whoClick != null && whoClick.equals("owner") && !jsonOrderMessage.contains("score1") && jsonOrderMessage.contains("score2")) {//车主评价过，此时显示我已评价
            evaluation.setVisibility(View.GONE);
            otherEvaluationed.setVisibility(View.GONE);
            isEvaluation.setVisibility(View.VISIBLE);
            myEvaluationed.setVisibility(View.VISIBLE);
            //头像
            String headimgPath = cache.getAsString("headimgPath");
            if (headimgPath != null) {
                headimgPath = headimgPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headimgPath, myHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                myHeadPortrait.setImageResource(R.mipmap.no_head);
            }

            //姓名
            String name = cache.getAsString("username");
            myName.setText(name);
            //评分
            int score2 = orderMessage.score2;
            if (score2 == 1) {
                myStar1.setVisibility(View.VISIBLE);
            } else if (score2 == 2) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
            } else if (score2 == 3) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
            } else if (score2 == 4) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
            } else if (score2 == 5) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
                myStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            myEvaluationContent.setText(orderMessage.evaluation2);
        } else if (whoClick != null && whoClick.equals("owner") && jsonOrderMessage.contains("score1") && jsonOrderMessage.contains("score2")) {
            evaluation.setVisibility(View.GONE);
            otherEvaluationed.setVisibility(View.VISIBLE);
            isEvaluation.setVisibility(View.VISIBLE);
            myEvaluationed.setVisibility(View.VISIBLE);

            //头像
            if (headPath != null && !headPath.equals("")) {// 图片不为空
                headPath = headPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, otherHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                otherHeadPortrait.setImageResource(R.mipmap.no_head);
            }
            //姓名
            String name = orderMessage.nickname;
            otherName.setText(name);
            //评分
            int score2 = orderMessage.score2;
            if (score2 == 1) {
                myStar1.setVisibility(View.VISIBLE);
            } else if (score2 == 2) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
            } else if (score2 == 3) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
            } else if (score2 == 4) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
            } else if (score2 == 5) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
                myStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            myEvaluationContent.setText(orderMessage.evaluation2);

            //头像
            String headimgPath = cache.getAsString("headimgPath");
            if (headimgPath != null) {
                headimgPath = headimgPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headimgPath, myHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                myHeadPortrait.setImageResource(R.mipmap.no_head);
            }
            //姓名
            String username = cache.getAsString("username");
            myName.setText(username);
            //评分
            int score1 = orderMessage.score1;
            if (score1 == 1) {
                otherStar1.setVisibility(View.VISIBLE);
            } else if (score1 == 2) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
            } else if (score1 == 3) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
            } else if (score1 == 4) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
            } else if (score1 == 5) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
                otherStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            otherEvaluationContent.setText(orderMessage.evaluation1);
        } else if (whoClick != null && whoClick.equals("passenger") && jsonOrderMessage.contains("score1") && jsonOrderMessage.contains("score2")) {
            evaluation.setVisibility(View.GONE);
            isEvaluation.setVisibility(View.VISIBLE);
            otherEvaluationed.setVisibility(View.VISIBLE);
            myEvaluationed.setVisibility(View.VISIBLE);

            //头像
            if (headPath != null && !headPath.equals("")) {// 图片不为空
                headPath = headPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, otherHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                otherHeadPortrait.setImageResource(R.mipmap.no_head);
            }
            //姓名
            String name = orderMessage.nickname;
            otherName.setText(name);
            //评分
            int score1 = orderMessage.score1;
            if (score1 == 1) {
                myStar1.setVisibility(View.VISIBLE);
            } else if (score1 == 2) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
            } else if (score1 == 3) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
            } else if (score1 == 4) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
            } else if (score1 == 5) {
                myStar1.setVisibility(View.VISIBLE);
                myStar2.setVisibility(View.VISIBLE);
                myStar3.setVisibility(View.VISIBLE);
                myStar4.setVisibility(View.VISIBLE);
                myStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            myEvaluationContent.setText(orderMessage.evaluation1);

            //头像
            String headimgPath = cache.getAsString("headimgPath");
            if (headimgPath != null) {
                headimgPath = headimgPath.replace("\\", "/");
                // 第一个变量：图片路径，第二个变量：容器，第三个变量：图片设置
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headimgPath, myHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {//没有默认头像
                myHeadPortrait.setImageResource(R.mipmap.no_head);
            }
            //姓名
            String username = cache.getAsString("username");
            myName.setText(username);
            //评分
            int score2 = orderMessage.score2;
            if (score2 == 1) {
                otherStar1.setVisibility(View.VISIBLE);
            } else if (score2 == 2) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
            } else if (score2 == 3) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
            } else if (score2 == 4) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
            } else if (score2 == 5) {
                otherStar1.setVisibility(View.VISIBLE);
                otherStar2.setVisibility(View.VISIBLE);
                otherStar3.setVisibility(View.VISIBLE);
                otherStar4.setVisibility(View.VISIBLE);
                otherStar5.setVisibility(View.VISIBLE);
            }
            //评价内容
            otherEvaluationContent.setText(orderMessage.evaluation2);
        } else {
            // Reached when neither score key appears, or when whoClick is neither role. The rate
            // button is shown, both panels are hidden and isEvaluation keeps its layout
            // visibility.
            evaluation.setVisibility(View.VISIBLE);
            otherEvaluationed.setVisibility(View.GONE);
            myEvaluationed.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_evaluation);

        context = this;

        // With no network the user only sees a toast. Setup continues, and onResume still starts
        // the request.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        // init must run before Listener, because Listener calls methods on views that init looks
        // up.
        init();//为控件赋值
        Listener();//事件监听

    }

    /**
     * 事件监听
     */
    private void Listener() {
        // All clicks go to this activity's onClick, which switches on the view id. The complaint
        // button is looked up directly by its id and not kept in a field.
        back.setOnClickListener(this);//返回
        headPortrait.setOnClickListener(this);//点击头像查看订单对方信息
        call.setOnClickListener(this);//拨打电话
        chat.setOnClickListener(this);//聊天
        evaluation.setOnClickListener(this);//评价
        startEnd.setOnClickListener(this);//显示起点和终点地图
        findViewById(R.id.right).setOnClickListener(this);//投诉
    }

    /**
     * 为控件赋值
     */
    private void init() {
        // The same cache is read for the user's portrait and name and written by the handler on
        // ERR_001.
        cache = ACache.get(context);//数据缓存器

        back = (LinearLayout) findViewById(R.id.back);//返回
        time = (TextView) findViewById(R.id.time);//成交时间
        price1 = (TextView) findViewById(R.id.price1);//价格整数部分
        price2 = (TextView) findViewById(R.id.price2);//价格小数部分
        headPortrait = (CircularImage) findViewById(R.id.headPortrait);//用户头像
        name = (TextView) findViewById(R.id.name);//用户姓名
        sex = (ImageView) findViewById(R.id.sex);//用户性别
        professional = (ImageView) findViewById(R.id.professional);//职业
        carpooling = (LinearLayout) findViewById(R.id.carpooling);//拼车布局
        carName = (TextView) findViewById(R.id.carName);//车名称
        carNumber = (LinearLayout) findViewById(R.id.carNumber);//车牌号
        carNumber1 = (TextView) findViewById(R.id.carNumber1);//省份简称和首字母
        carNumber2 = (TextView) findViewById(R.id.carNumber2);//车牌号
        score = (TextView) findViewById(R.id.score);//积分
        tradeNumber = (TextView) findViewById(R.id.number);//交易笔数
        call = (ImageView) findViewById(R.id.call);//电话
        chat = (ImageView) findViewById(R.id.chat);//聊天
        startEnd = (LinearLayout) findViewById(R.id.startEnd);//普通地图显示起点和终点图
        origin = (TextView) findViewById(R.id.origin);//出发地
        destination = (TextView) findViewById(R.id.destination);//目的地
        finishTimeTv = (TextView) findViewById(R.id.finishTimeTv);//完成时间
        isEvaluation = (LinearLayout) findViewById(R.id.isEvaluation);//是否已评价
        evaluation = (LinearLayout) findViewById(R.id.evaluation);//评价
        otherEvaluationed = (LinearLayout) findViewById(R.id.otherEvaluationed);//对方已评价
        otherHeadPortrait = (CircularImage) findViewById(R.id.otherHeadPortrait);//对方头像
        otherName = (TextView) findViewById(R.id.otherName);//对方姓名
        otherStar1 = (ImageView) findViewById(R.id.otherStar1);//对方评分1颗星
        otherStar2 = (ImageView) findViewById(R.id.otherStar2);//对方评分2颗星
        otherStar3 = (ImageView) findViewById(R.id.otherStar3);//对方评分3颗星
        otherStar4 = (ImageView) findViewById(R.id.otherStar4);//对方评分4颗星
        otherStar5 = (ImageView) findViewById(R.id.otherStar5);//对方评分5颗星
        otherEvaluationContent = (TextView) findViewById(R.id.otherEvaluationContent);//对方评价内容
        myEvaluationed = (RelativeLayout) findViewById(R.id.myEvaluationed);//我已评价
        myHeadPortrait = (CircularImage) findViewById(R.id.myHeadPortrait);//我的头像
        myName = (TextView) findViewById(R.id.myName);//我的姓名
        myStar1 = (ImageView) findViewById(R.id.myStar1);//我的评分1颗星
        myStar2 = (ImageView) findViewById(R.id.myStar2);//我的评分2颗星
        myStar3 = (ImageView) findViewById(R.id.myStar3);//我的评分3颗星
        myStar4 = (ImageView) findViewById(R.id.myStar4);//我的评分4颗星
        myStar5 = (ImageView) findViewById(R.id.myStar5);//我的评分5颗星
        myEvaluationContent = (TextView) findViewById(R.id.myEvaluationContent);//我的评价内容

        // The dialog must exist before onResume, which calls show() on it.
        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));//加载中……

        // Both extras are read once here. A missing extra leaves the field null, and the role
        // checks elsewhere test for that.
        orderId = getIntent().getStringExtra("orderId");//获取订单编号
        whoClick = getIntent().getStringExtra("whoClick");//获取是乘客还是车主
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The complaint screen gets the car owner's phone when whoClick is "passenger" and the
            // customer's phone otherwise, including when whoClick is null.
            case R.id.right://投诉
                Intent complainIntent = new Intent(this, ComplaintActivity.class);
                complainIntent.putExtra("complaintPhone", "passenger".equals(whoClick) ? producerPhone : customerPhone);
                startActivity(complainIntent);
                break;
            // Goes back by starting the order list with a role-named extra whose key and value are
            // the same string, then finishes this screen.
            case R.id.back: {//返回到我的订单界面
                Intent myorderIntent = new Intent(this, MyOrderActivity.class);
                if (whoClick != null && whoClick.equals("passenger")) {
                    myorderIntent.putExtra("passenger", "passenger");
                } else if (whoClick != null && whoClick.equals("owner")) {
                    myorderIntent.putExtra("owner", "owner");
                }
                startActivity(myorderIntent);
                finish();
            }
            break;
            case R.id.headPortrait: //点击头像查看用户信息
                // Opens the profile screen with "car" for order type 0 and "express" for any other
                // type, plus the order's "phone" value.
                Intent ownerMessageIntent = new Intent(this, PersonalInformationActivity.class);
                ownerMessageIntent.putExtra("id", orderType == 0 ? "car" : "express");
                ownerMessageIntent.putExtra("phone", phone);
                startActivity(ownerMessageIntent);
                break;
            case R.id.evaluation://评价
                // Passes the order id and role on to the rating screen. Because onResume reloads
                // the order, the rating panels refresh when the user returns.
                Intent evaluationIntent = new Intent(this, EvaluationActivity.class);
                evaluationIntent.putExtra("orderId", orderId);
                evaluationIntent.putExtra("whoClick", whoClick);
                startActivity(evaluationIntent);
                break;
            case R.id.call://电话
                // ACTION_CALL dials directly, which on Android requires the CALL_PHONE permission.
                // The number is the owner's for a passenger and the customer's for an owner.
                Intent phoneIntent = null;
                if (whoClick != null && whoClick.equals("passenger")) {
                    phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + producerPhone));
                } else if (whoClick != null && whoClick.equals("owner")) {
                    phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customerPhone));
                }
                startActivity(phoneIntent);
                break;
            case R.id.chat: {//聊天
                // The nickname is read back from the name view that updateInterface filled. Only
                // the counterpart phone matching the role is attached.
                Intent messageIntent = new Intent(this, MessageActivity.class);
                messageIntent.putExtra("orderId", orderId);
                messageIntent.putExtra("nickname", name.getText().toString());
                if (whoClick != null && whoClick.equals("passenger")) {
                    messageIntent.putExtra("producerPhone", producerPhone);
                } else if (whoClick != null && whoClick.equals("owner")) {
                    messageIntent.putExtra("customerPhone", customerPhone);
                }
                messageIntent.putExtra("portrait", headPath);
                startActivity(messageIntent);
            }
            break;
            case R.id.startEnd: {//地图显示起点和终点
                // Passes the coordinates and names stored by updateInterface. Before the first
                // reply they are 0.0 and null.
                Intent startEndIntent = new Intent(this, ShowStartEndMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putDouble("startLatitude", startLatitude);
                bundle.putDouble("startLongitude", startLongitude);
                bundle.putDouble("endLatitude", endLatitude);
                bundle.putDouble("endLongitude", endLongitude);
                bundle.putString("startLocation", startLocation);
                bundle.putString("endLocation", endLocation);
                startEndIntent.putExtras(bundle);
                startActivity(startEndIntent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the dialog and starting a fresh request on every resume reloads the order after
        // returning from another screen. The handler closes the dialog on each reply.
        loadingDialog.show();
        new Thread(new GetOrderMessage()).start();
    }

    /**
     * 获取订单信息
     */
    class GetOrderMessage implements Runnable {
        /**
         * Runs on a plain background thread. Its only link back to the UI is the jsonOrderMessage
         * field and message 1 sent to the handler.
         */
        public void run() {
            String path = Url.MAIN_URL + "order/get";//服务器地址
            // The role value is "2" for passenger and "1" for owner. For any other whoClick,
            // paramterValue stays null and is passed to Post.postParameter as it is.
            String[] paramterName = {"orderId", "role"};
            String[] paramterValue = null;
            if (whoClick != null && whoClick.equals("passenger")) {
                paramterValue = new String[]{orderId, "2"};
            } else if (whoClick != null && whoClick.equals("owner")) {
                paramterValue = new String[]{orderId, "1"};
            }
            // The reply must be stored in the field before the message is sent, because the
            // handler reads jsonOrderMessage as soon as it receives message 1.
            jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

}
