/*
 * Driver home tab. Three image buttons open carpool orders, delivery orders and the user's own
 * orders, a header area opens the message list, and a banner auto-scrolls three images above a dot
 * indicator. Each of these taps sends the user to LoginActivity instead when the cached isLogin
 * flag is not "0". A receiver registered on the activity handles push messages: one with type "1"
 * calls Static.soundVibrate and shows the carpool or delivery red dot, depending on orderType.
 * onResume also sets those dots from the cached orderType and customize values, then deletes both
 * keys.
 */
package com.cyranex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.activity.CarpoolingOrdersActivity;
import com.cyranex.activity.LoginActivity;
import com.cyranex.activity.MessageListActivity;
import com.cyranex.activity.MyOrderActivity;
import com.cyranex.util.ACache;
import com.cyranex.util.Static;
import com.cyranex.util.autoScrollViewPager.AutoScrollViewPager;
import com.cyranex.util.autoScrollViewPager.CycleAdapter;
import com.cyranex.view.MyImageButton;

import io.yunba.android.manager.YunBaManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCar extends Fragment {
    MyImageButton carpoolButton, deliveryButton,ordersButton;
    /**
     * Static fields, so they point at the views of the most recently created fragment view; the
     * touch handlers reach them through the class name.
     */
    public static ImageView carpoolingRedDot, deliveryRedDot;
    private View rootView;
    private LinearLayout back, right,dot;
    private TextView title;
    private AutoScrollViewPager autoScrollViewPager;
    private ImageView message;
    private List<ImageView> imageList;
    /**
     * Index of the dot that is currently enabled, from 0 to imageList.size() - 1.
     */
    private int prePosition = 0;
    private ACache cache;
    /**
     * isLogin is re-read from the cache before each use; orderType and customize hold the last
     * values read from the cache or a push message.
     */
    private String isLogin = null,orderType,customize;
    private MessageReceiver mMessageReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout_* attributes are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.fragment_owner, null);
        init();
        setListener();
        // This is registered on the activity until the view is destroyed.
        registerMessageReceiver();
        return rootView;
    }

    private void init() {
        cache = ACache.get(getActivity());
        back = (LinearLayout) rootView.findViewById(R.id.back);
        // INVISIBLE hides the back area but keeps its space in the header.
        back.setVisibility(View.INVISIBLE);
        title = (TextView) rootView.findViewById(R.id.title);
        title.setText(R.string.receive_order);
        right = (LinearLayout) rootView.findViewById(R.id.right);
        message = (ImageView) rootView.findViewById(R.id.message);
        message.setVisibility(View.VISIBLE);
        dot = (LinearLayout) rootView.findViewById(R.id.dot);
        autoScrollViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.autoScrollViewPager);
        carpoolButton = (MyImageButton) rootView.findViewById(R.id.imageButton1);
        deliveryButton =(MyImageButton) rootView.findViewById(R.id.imageButton2);
        ordersButton=(MyImageButton) rootView.findViewById(R.id.imageButton3);
        carpoolingRedDot = (ImageView) rootView.findViewById(R.id.carpoolingRedDot);
        deliveryRedDot = (ImageView) rootView.findViewById(R.id.deliveryRedDot);


        // Must come after dot and autoScrollViewPager are looked up, since it fills and configures
        // both.
        getAdViewPager();
    }

    private void setListener() {
        // On DOWN the pressed image is shown and on UP the normal one, and only UP triggers
        // navigation; returning false lets the view handle the event as well.
        carpoolButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view instanceof MyImageButton) {
                    MyImageButton btn = (MyImageButton) view;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        btn.setImageResource(R.mipmap.home_driver_carpool_press);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        btn.setImageResource(R.mipmap.home_driver_carpool_normal);
                        // The red dot is cleared on tap whether or not the user is logged in.
                        FragmentCar.carpoolingRedDot.setVisibility(View.GONE);
                        isLogin = cache.getAsString("isLogin");
                        // Only the string "0" counts as logged in; null (never set) or "1" leads
                        // to LoginActivity.
                        if(isLogin!=null&&isLogin.equals("0")){
                            Intent carpoolingOrderIntent = new Intent(getActivity(), CarpoolingOrdersActivity.class);
                            // Carpool and delivery open the same activity; only the extra key,
                            // carpooling or delivery, differs.
                            carpoolingOrderIntent.putExtra("carpooling",  "carpooling");
                            startActivity(carpoolingOrderIntent);
                        }else{
                            Intent noLoginIntent=new Intent(getActivity(),LoginActivity.class);
                            startActivity(noLoginIntent);
                        }
                    }
                }
                return false;
            }
        });

        deliveryButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view instanceof MyImageButton) {
                    MyImageButton btn = (MyImageButton) view;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        btn.setImageResource(R.mipmap.home_driver_express_delivery_press);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        btn.setImageResource(R.mipmap.home_driver_express_delivery_normal);
                        FragmentCar.deliveryRedDot.setVisibility(View.GONE);
                        isLogin = cache.getAsString("isLogin");
                        if(isLogin!=null&&isLogin.equals("0")){
                            Intent deliveryOrderIntent = new Intent(getActivity(), CarpoolingOrdersActivity.class);
                            deliveryOrderIntent.putExtra("delivery", "delivery");
                            startActivity(deliveryOrderIntent);
                        }else{
                            Intent noLoginIntent=new Intent(getActivity(),LoginActivity.class);
                            startActivity(noLoginIntent);
                        }
                    }
                }
                return false;
            }
        });

        ordersButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view instanceof MyImageButton) {
                    MyImageButton btn = (MyImageButton) view;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        btn.setImageResource(R.mipmap.home_orders_press);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        btn.setImageResource(R.mipmap.home_orders_normal);
                        isLogin = cache.getAsString("isLogin");
                        if(isLogin!=null&&isLogin.equals("0")){
                            Intent myOrderIntent=new Intent(getActivity(),MyOrderActivity.class);
                            // Opens MyOrderActivity with the "owner" extra.
                            myOrderIntent.putExtra("owner","owner");
                            startActivity(myOrderIntent);
                        }else{
                            Intent noLoginIntent=new Intent(getActivity(),LoginActivity.class);
                            startActivity(noLoginIntent);
                        }
                    }
                }
                return false;
            }
        });

        // The header's right area opens the message list, with the same login check as the
        // buttons.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLogin = cache.getAsString("isLogin");
                if(isLogin!=null&&isLogin.equals("0")){
                    Intent messageListIntent = new Intent(getActivity(), MessageListActivity.class);
                    startActivity(messageListIntent);
                }else{
                    Intent noLoginIntent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(noLoginIntent);
                }
            }
        });
    }

    /**
     * 初始化广告栏
     */
    private void getAdViewPager() {
        // One ImageView and one dot are added per banner resource, so the dot count equals
        // imageList.size(), which is 3.
        imageList=new ArrayList<>();
        int[] image={R.mipmap.send_banner1,R.mipmap.send_banner2,R.mipmap.send_banner3};
        for (int imageRes : image) {
            ImageView iv = new ImageView(getActivity());
            iv.setBackgroundResource(imageRes);
            imageList.add(iv);

            //初始化圆点指示器
            View pointView = new View(getActivity());
            // The numbers are raw pixels: 20x20 dots with a 15 px left margin.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(20,20);
            params.leftMargin=15;
            pointView.setLayoutParams(params);
            pointView.setBackgroundResource(R.drawable.selector_dots);
            // Every dot starts disabled; the enabled dot marks the current page.
            pointView.setEnabled(false);
            dot.addView(pointView);
        }
        //设置适配器
        CycleAdapter cyclePageAdapter=new CycleAdapter(imageList);
        autoScrollViewPager.setAdapter(cyclePageAdapter);
        //设置滚动间隔
        autoScrollViewPager.setInterval(4000);
        // 开始自动滚动
        autoScrollViewPager.startAutoScroll();
        // 是否循环
        autoScrollViewPager.setCycle(true);

        // Dot 0 is enabled before any page change is reported.
        dot.getChildAt(0).setEnabled(true);
        autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                //设置图标的状态
                dot.getChildAt(prePosition).setEnabled(false);
                // With a cycling adapter, position can exceed the image count, so modulo maps it:
                // position 7 with 3 images selects dot 1.
                dot.getChildAt(position%imageList.size()).setEnabled(true);
                prePosition = position%imageList.size();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the scrolling that onPause stops.
        autoScrollViewPager.startAutoScroll();
        orderType=cache.getAsString("orderType");
        customize=cache.getAsString("customize");
        // The carpool dot shows only for orderType "0" with customize "1", and the delivery dot
        // only for orderType "1" with customize "1"; any other pair hides both.
        if(orderType!=null&&orderType.equals("0")&&customize!=null&&customize.equals("1")){
            carpoolingRedDot.setVisibility(View.VISIBLE);
        }else {
            carpoolingRedDot.setVisibility(View.GONE);
        }
        if(orderType!=null&&orderType.equals("1")&&customize!=null&&customize.equals("1")){
            deliveryRedDot.setVisibility(View.VISIBLE);
        }else{
            deliveryRedDot.setVisibility(View.GONE);
        }
        // Removing the keys means the cached values affect only this one resume.
        cache.remove("orderType");
        cache.remove("customize");
    }

    @Override
    public void onPause() {
        super.onPause();
        autoScrollViewPager.stopAutoScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, which registers again for a new view.
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(getActivity().getPackageName());
        // Registered on the activity, so getActivity() must not be null here or when onDestroyView
        // unregisters.
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
                String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
                // Push messages are ignored unless the cached isLogin flag is "0".
                isLogin = cache.getAsString("isLogin");
                if (isLogin!=null&&isLogin.equals("0")) {
                    Log.e("bbbbbbbbb", msg + "wwwwwww" + topic);
                    JSONObject jo;
                    try {
                        jo = new JSONObject(msg);
                        // A missing type, orderType or customize key throws JSONException, which
                        // is caught below; a type other than "1" does nothing.
                        if (jo.getString("type").equals("1")){
                            Static.soundVibrate(context);
                            orderType = jo.getString("orderType");
                            customize = jo.getString("customize");
                            // Unlike onResume, a push message can only show a dot, never hide one.
                            if (orderType != null && orderType.equals("0")&&customize!= null&&customize.equals("1")) {
                                carpoolingRedDot.setVisibility(View.VISIBLE);
                            }
                            if (orderType != null && orderType.equals("1")&&customize!= null&&customize.equals("1")) {
                                deliveryRedDot.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover a fragment destroyed before onCreateView assigned the buttons.
        if (carpoolButton!=null)
            carpoolButton.destroyDrawingCache();
        if (deliveryButton!=null)
            deliveryButton.destroyDrawingCache();
        if (ordersButton!=null)
            ordersButton.destroyDrawingCache();

    }
}
