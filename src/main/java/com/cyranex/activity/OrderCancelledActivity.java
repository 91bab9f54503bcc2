/*
 * Shows the details of one cancelled order, seen either by the passenger or by the owner. onCreate
 * binds the views, shows a loading dialog and starts GetOrderMessage on a new thread. That thread
 * posts the order id and a role code, stores the raw JSON reply in jsonOrderMessage and signals
 * the handler with what 1. The handler, on the main thread, checks the status and either calls
 * updateInterface or shows an error toast. updateInterface fills the views and saves the phones,
 * portrait path, order type and route in fields that onClick later reads, so the buttons only
 * carry real data after loading finishes.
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelledActivity extends Activity implements  View.OnClickListener{

    private Context context;
    private ACache cache;
    /**
     * Both come from the launching intent. whoClick is compared only with "passenger" and "owner";
     * any other value leaves the role-specific branches below unrun.
     */
    private String orderId;
    private String whoClick;
    private LinearLayout back;
    private CircularImage headPortrait;
    private ImageView sex;
    private ImageView professional;
    private TextView name;
    private TextView score;
    private TextView time;
    private TextView price1;
    private TextView price2;
    private TextView tradeNumber;
    private ImageView call;
    private ImageView chat;

    private LinearLayout startEnd;
    private TextView origin;
    private TextView destination;
    private TextView cancelTime;
    private TextView cancelReason;
    /**
     * Written by the background thread and read by the handler and updateInterface.
     * updateInterface also runs contains() on this raw text to decide whether optional fields were
     * sent.
     */
    private String jsonOrderMessage;
    /**
     * Filled in updateInterface and null until then. The passenger side uses producerPhone, the
     * owner side customerPhone.
     */
    private String producerPhone;
    private String customerPhone;
    private String headPath;
    /**
     * 0 is carpooling and 1 is express, going by the branch comments in updateInterface. It stays
     * 0 until the order is loaded.
     */
    private int orderType;
    private Dialog loadingDialog;

    private LinearLayout carpooling;
    private TextView carName;
    private LinearLayout carNumber;
    private TextView carNumber1;
    private TextView carNumber2;

    /**
     * Route data saved by updateInterface for the map screen. Until then the coordinates are 0.0
     * and the names are null.
     */
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private String startLocation;
    private String endLocation;

    //Handler消息处理
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // A null or empty reply means the request produced nothing, so the dialog is
                    // closed and a generic server error is shown.
                    if(jsonOrderMessage==null||jsonOrderMessage.equals("")){
                        loadingDialog.dismiss();
                        ToastUtil.show(context,getResources().getString(R.string.abnormalServer));
                    } else{
                        try {
                            JSONObject jo = new JSONObject(jsonOrderMessage);
                            int status = jo.getInt("status");
                            // Status 0 is success. The order sits two levels down, at data.data,
                            // in the parsed bean.
                            if(status==0){
                                Gson gson = new Gson();
                                OrderMessageBean orderMessageBean = gson.fromJson(jsonOrderMessage, OrderMessageBean.class);
                                OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = orderMessageBean.data.data;
                                if(orderMessage!=null){
                                    loadingDialog.dismiss();
                                    updateInterface(orderMessage);
                                }
                            } else if(status==1){
                                loadingDialog.dismiss();
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // On ERR_001 the cache flag isLogin is also set to "1",
                                        // besides the toast.
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context,message);
                                        break;
                                }
                            } else{
                                loadingDialog.dismiss();
                                ToastUtil.show(context,jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancelled);
        context = this;
        // The network check only warns; loading still goes ahead.
        if(!Static.isConnectNetWork(context)){
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        // Order matters. init must run first so that the views and loadingDialog exist before
        // listeners are attached and the dialog is shown.
        init();
        Listener();
        loadingDialog.show();
        // A new worker thread is started on every onCreate. It reports back only through the
        // handler.
        new Thread(new GetOrderMessage()).start();
    }

    private void Listener() {
        back.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
        call.setOnClickListener(this);
        chat.setOnClickListener(this);
        startEnd.setOnClickListener(this);
    }

    private void init() {
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        time = (TextView) findViewById(R.id.time);
        price1 = (TextView) findViewById(R.id.price1);
        price2 = (TextView) findViewById(R.id.price2);
        headPortrait = (CircularImage) findViewById(R.id.headPortrait);
        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        professional = (ImageView) findViewById(R.id.professional);
        carpooling = (LinearLayout)findViewById(R.id.carpooling);
        carName = (TextView)findViewById(R.id.carName);
        carNumber = (LinearLayout)findViewById(R.id.carNumber);
        carNumber1 = (TextView)findViewById(R.id.carNumber1);
        carNumber2 = (TextView)findViewById(R.id.carNumber2);
        score = (TextView) findViewById(R.id.score);
        tradeNumber = (TextView) findViewById(R.id.number);
        call = (ImageView) findViewById(R.id.call);
        chat = (ImageView) findViewById(R.id.chat);
        startEnd = (LinearLayout) findViewById(R.id.startEnd);
        origin = (TextView) findViewById(R.id.origin);
        destination = (TextView) findViewById(R.id.destination);
        cancelTime = (TextView) findViewById(R.id.canceltime);
        cancelReason = (TextView) findViewById(R.id.reason);
        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
        orderId = getIntent().getStringExtra("orderId");
        whoClick = getIntent().getStringExtra("whoClick");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.back:
                // Goes back to the order list and passes the role as an extra whose key and value
                // are the same word, then closes this screen.
                Intent myorderIntent = new Intent(this,MyOrderActivity.class);
                if(whoClick!=null&&whoClick.equals("passenger")){
                    myorderIntent.putExtra("passenger","passenger");
                } else if(whoClick!=null&&whoClick.equals("owner")){
                    myorderIntent.putExtra("owner","owner");
                }
                startActivity(myorderIntent);
                finish();
                break;
            case R.id.headPortrait:
                Intent ownerMessageIntent = new Intent(context, PersonalInformationActivity.class);
                // Sends "car" when orderType is 0 and "express" otherwise. The phone passed is the
                // other party's: the producer's for a passenger, the customer's for an owner.
                ownerMessageIntent.putExtra("id",orderType==0?"car":"express");
                if(whoClick!=null&&whoClick.equals("passenger")){
                    ownerMessageIntent.putExtra("phone", producerPhone);
                } else if(whoClick!=null&&whoClick.equals("owner")){
                    ownerMessageIntent.putExtra("phone", customerPhone);
                }
                context.startActivity(ownerMessageIntent);
                break;
            case R.id.call:
                Intent phoneIntent = null;
                if(whoClick!=null&&whoClick.equals("passenger")){
                    // ACTION_CALL places the call directly rather than opening the dialer, so the
                    // app needs the CALL_PHONE permission. The number is the other party's, chosen
                    // by role.
                    phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + producerPhone));
                } else if(whoClick!=null&&whoClick.equals("owner")){
                    phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + customerPhone));
                }
                startActivity(phoneIntent);
                break;
            case R.id.chat://留言
                // The phone extra's key depends on the role. The portrait path is whatever
                // updateInterface saved: an empty string if the reply had no portrait.
                intent = new Intent(this, MessageActivity.class);
                intent.putExtra("orderId",orderId);
                if(whoClick!=null&&whoClick.equals("passenger")){
                    intent.putExtra("producerPhone",producerPhone);
                } else if(whoClick!=null&&whoClick.equals("owner")){
                    intent.putExtra("customerPhone",customerPhone);
                }
                intent.putExtra("portrait",headPath);
                startActivity(intent);
                break;
            case R.id.startEnd:
                intent = new Intent(this, ShowStartEndMapActivity.class);
                // Forwards the saved route. If it is tapped before loading finishes, the
                // coordinates are 0.0 and the names null.
                Bundle bundle = new Bundle();
                bundle.putDouble("startLatitude",startLatitude);
                bundle.putDouble("startLongitude",startLongitude);
                bundle.putDouble("endLatitude",endLatitude);
                bundle.putDouble("endLongitude",endLongitude);
                bundle.putString("startLocation",startLocation);
                bundle.putString("endLocation",endLocation);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs the request off the UI thread. Its only output is the jsonOrderMessage field plus an
     * empty message to the handler.
     */
    class GetOrderMessage implements Runnable{

        @Override
        public void run() {
            String path = Url.MAIN_URL + "order/get";
            // The role code is "2" for a passenger and "1" for an owner. It tells the server from
            // whose side the order is being read.
            String[] paramterName = new String[]{"orderId","role"};
            String[] paramterValue = null;
            if(whoClick!=null&&whoClick.equals("passenger")){
                paramterValue = new String[]{orderId,"2"};
            } else if(whoClick!=null&&whoClick.equals("owner")){
                paramterValue = new String[]{orderId,"1"};
            }
            jsonOrderMessage = Post.postParameter(context,path,paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

    private void updateInterface(OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage) {
        // The launch time is shown as a formatted date followed by the weekday in parentheses. The
        // weekday is looked up in Static.weekOfDays by the index from getWeekOfTimestamp.
        long timeStamp = orderMessage.launchDatetime;
        String timeDeparture = Static.TimestampToString2(timeStamp);
        int number = Static.getWeekOfTimestamp(timeStamp);
        time.setText(timeDeparture + " (" + Static.weekOfDays[number] + ") ");

        producerPhone = orderMessage.producerPhone;
        customerPhone = orderMessage.customerPhone;

        // This is a substring test on the whole reply text, not a key lookup. Backslashes in the
        // path are turned into forward slashes before it is appended to IMAGE_URL. With no
        // portrait text at all, headPath becomes "".
        if(jsonOrderMessage.contains("portrait")){
            headPath = orderMessage.portrait;
            if (headPath==null||headPath.equals("")) {
                headPortrait.setImageResource(R.mipmap.no_head);
            } else {
                headPath = headPath.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, headPortrait, ImageLoaderHelper.getOptions1());
            }
        } else {
            headPath = "";
        }

        name.setText(orderMessage.nickname);

        boolean gender = orderMessage.gender;
        // A true gender shows the male icon, and false shows the female one.
        if(gender){
            sex.setImageResource(R.mipmap.male);
        } else{
            sex.setImageResource(R.mipmap.female);
        }

        // The occupation badge appears only when the reply mentions it and the field is non-null.
        // Otherwise it is removed from the layout with GONE.
        if(jsonOrderMessage.contains("occupationpicture") && orderMessage.occupationpicture != null){
            professional.setVisibility(View.VISIBLE);
            String occupationpicture = orderMessage.occupationpicture;
            occupationpicture = occupationpicture.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + occupationpicture, professional, ImageLoaderHelper.getOptions2());
        } else{
            professional.setVisibility(View.GONE);
        }

        // Saved here so the portrait click can choose between "car" and "express".
        orderType = orderMessage.orderType;
        if(whoClick!=null&&whoClick.equals("passenger")){
            // A passenger viewing a carpool order also sees the car's model and plate. For an
            // express order that block is hidden.
            if(orderType==0){//拼车
                carpooling.setVisibility(View.VISIBLE);
                if(jsonOrderMessage.contains("subBrand")){
                    carName.setVisibility(View.VISIBLE);
                    carName.setText(orderMessage.subBrand);
                } else{
                    carName.setVisibility(View.GONE);
                }

                if(jsonOrderMessage.contains("plateNumber")){
                    String plateNumber = orderMessage.plateNumber;
                    if(plateNumber!=null&&!plateNumber.equals("")){
                        carNumber.setVisibility(View.VISIBLE);
                        // Only the start and end of the plate are shown. For example, "ABCDEFG"
                        // becomes "[AB" and "FG]", hiding characters 2 to 4.
                        carNumber1.setText("[" + plateNumber.substring(0, 2));
                        carNumber2.setText(plateNumber.substring(5) + "]");
                    } else{
                        carNumber.setVisibility(View.GONE);
                    }
                } else{
                    carNumber.setVisibility(View.GONE);
                }
            } else if(orderType==1){//快递
                carpooling.setVisibility(View.GONE);
            }
            // A passenger sees price plus thank fee minus promo fee, so 30 + 5 − 3 gives 32. The
            // formatted text is split at the dot: a result like "32.00" shows as "￥32" and ".00",
            // so the text must contain a dot.
            String price = Static.retainDecimal(orderMessage.price+orderMessage.thankFee-orderMessage.promoFee);
            if(price!=null&&!price.equals("")){
                price1.setText("￥"+price.split("[.]")[0]);
                price2.setText("."+price.split("[.]")[1]);
            }
            // The passenger view reads score, and the owner view reads score1. Because this is a
            // substring test, a reply containing score1 also passes it.
            if(jsonOrderMessage.contains("score")){
                score.setText(Static.retainDecimal1(orderMessage.score) + "分");
            }
        } else if(whoClick!=null&&whoClick.equals("owner")){
            carpooling.setVisibility(View.GONE);
            String price;
            // The owner's amount ignores the promo fee. The service price is taken off only when
            // freeFlag is false, so 30 + 5 − 4 gives 31, while with freeFlag true it stays 35.
            if(orderMessage.freeFlag==true){//没有服务费
                price = Static.retainDecimal(orderMessage.price+orderMessage.thankFee);
            } else{//有服务费
                price = Static.retainDecimal(orderMessage.price+orderMessage.thankFee-orderMessage.servicePrice);
            }
            if(price!=null&&!price.equals("")){
                price1.setText("￥"+price.split("[.]")[0]);
                price2.setText("."+price.split("[.]")[1]);
            }
            if(jsonOrderMessage.contains("score1")){
                score.setText(Static.retainDecimal1(orderMessage.score1) + "分");
            }
        }

        // The trade count is shown with the 次 suffix, and only if the reply mentions orderCount.
        if(jsonOrderMessage.contains("orderCount")){
            tradeNumber.setText(orderMessage.orderCount+"次");
        }

            // Saved for the map button in onClick, which has no other source for the route.
            startLatitude = orderMessage.startLatitude;
            startLongitude = orderMessage.startLongitude;
            endLatitude = orderMessage.endLatitude;
            endLongitude = orderMessage.endLongitude;
            startLocation = orderMessage.startLocation;
            endLocation = orderMessage.endLocation;

        // A non-empty address supplement is appended to the location in parentheses. Otherwise the
        // location name is shown alone.
        if(orderMessage.consignerAddressSupplement!=null&&!orderMessage.consignerAddressSupplement.equals("")){
            origin.setText(orderMessage.startLocation + "(" + orderMessage.consignerAddressSupplement + ")");
        } else {
            origin.setText(orderMessage.startLocation);
        }
        if(orderMessage.consigneeAddressSupplement!=null&&!orderMessage.consigneeAddressSupplement.equals("")){
            destination.setText(orderMessage.endLocation + "(" + orderMessage.consigneeAddressSupplement + ")");
        } else {
            destination.setText(orderMessage.endLocation);
        }

        // finishDatetime is what is shown as the cancellation time.
        if(jsonOrderMessage.contains("finishDatetime")){
            cancelTime.setText(Static.TimestampToString1(orderMessage.finishDatetime));
        }

        // Reason "91" is replaced by a fixed string resource. Any other reason text is shown as
        // sent, inside parentheses.
        if(jsonOrderMessage.contains("cancelReason")){
            String reason = orderMessage.cancelReason;
            if(reason.equals("91")){
                cancelReason.setText(R.string.cancel_order_message7);
            } else{
                cancelReason.setText("(" + reason + ")");
            }
        }
    }
}
