/*
 * Runs a home screen that shows a banner carousel, a passenger/owner role toggle, shortcut buttons
 * and a list of the user's orders. The banner is fetched once per view creation by GetBanner, and
 * the order list is refetched by Process on every resume and each role switch; both run on worker
 * threads and report to the handler with messages 2 and 1. The role held in whoClick decides the
 * order request parameters and where the shortcut buttons lead. Login, vehicle authentication and
 * unseen-order flags are read from the ACache store. Push broadcasts caught by MessageReceiver
 * light red dots over the entry buttons.
 */
package com.cyranex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.activity.CarpoolingActivity;
import com.cyranex.activity.CarpoolingOrdersActivity;
import com.cyranex.activity.Delivery1Activity;
import com.cyranex.activity.LoginActivity;
import com.cyranex.activity.MyCarActivity;
import com.cyranex.activity.MyOrderActivity;
import com.cyranex.activity.OneYuanDolphinActivity;
import com.cyranex.activity.WebViewActivity;
import com.cyranex.adapter.MyOrderAdapter;
import com.cyranex.bean.BannerBean;
import com.cyranex.bean.MyOrderBean;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.autoScrollViewPager.AutoScrollViewPager;
import com.cyranex.util.autoScrollViewPager.CycleAdapter;
import com.cyranex.view.PullToRefreshView;

import io.yunba.android.manager.YunBaManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class FragmentHomePage extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; used for the cache, dialogs, intents, toasts and the network
     * posts made on worker threads.
     */
    private Context context;
    private View rootView;
    private LinearLayout dot;
    private ToggleButton toggleButton;
    private AutoScrollViewPager autoScrollViewPager;
    private LinearLayout sendPeople;
    public ImageView carpoolingRedDot;
    public ImageView deliveryRedDot;
    private LinearLayout sendGoods;
    private LinearLayout sharePolite;
    private LinearLayout myOrder;
    private LinearLayout noMessage;
    private LinearLayout loading;
    private LinearLayout appearanceAmbassador;
    private RelativeLayout main;
    private PullToRefreshView pullToRefreshView;
    private ListView listView;
    private TextView sendPeopleTv;
    private TextView sendGoodsTv;
    private TextView noMessageTv;
    private MyOrderAdapter adapter;
    /**
     * Banner image views; onPageSelected uses its size as the modulus that maps a cyclic pager
     * position to a dot index.
     */
    private List<ImageView> imageList;
    private Button top;
    /**
     * Index of the dot that is enabled now, so onPageSelected can turn it off before enabling the
     * new one.
     */
    private int prePosition = 0;
    /**
     * Current role, either "passenger" or "owner", set by the toggle listener. Process reads it
     * when its thread runs, not when the task is built.
     */
    private String whoClick = "passenger";
    /**
     * Raw reply of the newest order load; it is assigned only after the stale-load check passes.
     */
    private String jsonMyorder;
    // 最后开始的订单加载的序号：更早开始的加载的回复不再处理
    private int loads;
    /**
     * Orders shown in the list. Each new load starts from a fresh empty list, and the handler
     * appends the accepted reply to it.
     */
    private List<MyOrderBean.MyOrderBean1.MyOrderBean2> list;
    /**
     * Copies of cached flags. When customize is "1", a carpooling value of "0" or a delivery value
     * of "1" lights the matching red dot.
     */
    private String carpooling;
    private String customize;
    private String delivery;
    /**
     * Written by the GetBanner thread before it posts message 2; the handler reads it from this
     * field, not from the message.
     */
    private String jsonBanner;
    /**
     * Sent as the pageNumber request parameter; onResume sets it back to 0 before each load.
     */
    private int pageNumber = 0;
    private ACache cache;
    /**
     * Rebuilt by showDialog each time an unauthenticated user picks the owner role.
     */
    private Dialog unauthorizedDialog;
    /**
     * Cached login flag. Every gate here treats only "0" as logged in, so null or any other value
     * leads to LoginActivity.
     */
    private String isLogin = null;
    private String orderType;
    /**
     * Kept so onDestroy can unregister the same instance that was registered.
     */
    private MessageReceiver mMessageReceiver;
    /**
     * Order loads post what 1 with their number in arg1 and the raw response in obj; only the
     * latest load's reply is kept in jsonMyorder. The banner load stores its response in
     * jsonBanner and posts what 2. This handler is bound to the looper of the thread that builds
     * the fragment, so all view updates here happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Replies from loads a newer load has replaced are dropped. Example: onResume
                    // starts load 2, then the toggle starts load 3; when load 2's reply arrives
                    // with arg1 = 2 and loads = 3, it is ignored.
                    if (msg.arg1 != loads) {
                        break;
                    }
                    jsonMyorder = (String) msg.obj;
                    if (jsonMyorder != null && !jsonMyorder.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonMyorder);
                            int status = jo.getInt("status");
                            //status含义：0代表成功 1代表失败
                            if (status == 0) {
                                Gson gson = new Gson();
                                MyOrderBean myOrderBean = gson.fromJson(jsonMyorder, MyOrderBean.class);
                                //添加一个数据
                                list.addAll(myOrderBean.data.data);

                                if (list.size() > 0) {
                                    // A new adapter is built for each reply, with the current
                                    // role, so row content follows the role that was active when
                                    // the reply was handled.
                                    adapter = new MyOrderAdapter(context, list, whoClick);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    loading.setVisibility(View.GONE);
                                    noMessage.setVisibility(View.GONE);
                                    main.setVisibility(View.VISIBLE);
                                    // Ends both refresh indicators and then turns off pulling at
                                    // both ends, so the list cannot start a header or footer
                                    // refresh.
                                    pullToRefreshView.onHeaderRefreshComplete();
                                    pullToRefreshView.onFooterRefreshComplete();
                                    pullToRefreshView.setEnableHeaderView(false);
                                    pullToRefreshView.setEnableFooterView(false);
                                } else {
                                    // With zero orders, the empty-state text is shown instead of
                                    // the list; the main layout's visibility is not touched.
                                    loading.setVisibility(View.GONE);
                                    noMessage.setVisibility(View.VISIBLE);
                                    noMessageTv.setText("暂无订单");
                                }

                            } else if (status == 1) {//网络失败
                                loading.setVisibility(View.GONE);
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // Setting the flag to "1" makes every later login gate
                                        // fail, so the next protected action opens LoginActivity.
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {//网络异常
                                // Any status other than 0 or 1 just shows the server's message.
                                loading.setVisibility(View.GONE);
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.show(context, "网络异常，请稍后再试");
                    }
                    break;
                case 2:
                    // jsonBanner is assigned in GetBanner before the message is sent, so it
                    // already holds this load's reply when this runs.
                    if (jsonBanner != null && !jsonBanner.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonBanner);
                            int status = jo.getInt("status");
                            //status含义：0代表成功 1代表失败
                            if (status == 0) {//网路正常
                                Gson gson = new Gson();
                                BannerBean bannerBean = gson.fromJson(jsonBanner, BannerBean.class);
                                BannerBean.BannerBean1.BannerBean2 bannerBeanMessage = bannerBean.data.data;
                                //创建图片
                                getAdViewPager(bannerBeanMessage);
                            } else if (status == 1) {//网络失败
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // Same as for order loads: the login flag is set to "1",
                                        // so later login gates fail.
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {//网络异常
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, "网络异常，请稍后再试");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_home_page, null);
        // Order matters: initView finds the views that Listener then attaches handlers to. The
        // receiver is registered on the host activity, which is available because onAttach has
        // already run.
        initView();
        Listener();
        registerMessageReceiver();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so context is set by the time initView reads the
        // cache.
        context = this.getActivity();
    }

    /**
     * 监听事件
     */
    private void Listener() {
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The spinner is shown before any branch. The login and authentication failure
                // paths call setChecked(true), which runs this listener again with isChecked true;
                // that starts a passenger load whose reply hides the spinner.
                loading.setVisibility(View.VISIBLE);
                if (isChecked) {//返回:true
                    sendPeopleTv.setText(R.string.send_people);
                    sendGoodsTv.setText(R.string.send_goods);
                    carpoolingRedDot.setVisibility(View.GONE);
                    deliveryRedDot.setVisibility(View.GONE);
                    whoClick = "passenger";
                    // Resets the list so the handler appends to an empty list; Process takes the
                    // next load number when it is created.
                    list = new ArrayList<>();
                    new Thread(new Process()).start();
                } else {
                    //返回:false
                    isLogin = cache.getAsString("isLogin");
                    // The owner role needs a cached login flag of "0"; otherwise the toggle is
                    // switched back and the login screen opens.
                    if (isLogin != null && isLogin.equals("0")) {//登陆状态才可访问
                        String authenticated = cache.getAsString("authenticated");
                        // A cached value of "false" blocks the owner role until the user goes
                        // through the dialog. Both dialog buttons switch the toggle back to
                        // passenger.
                        if (authenticated.equals("false")) {
                            //车辆未认证，弹出认证提示框
                            showDialog();
                            unauthorizedDialog.show();
                        } else {
                            //车辆认证，正常访问
                            sendPeopleTv.setText(R.string.receive_people);
                            sendGoodsTv.setText(R.string.receive_goods);
                            whoClick = "owner";
                            list = new ArrayList<>();
                            new Thread(new Process()).start();
                            if (whoClick != null && whoClick.equals("owner")) {
                                //获取车主搭乘，跑腿订单未接数量
                                carpooling = cache.getAsString("carpooling");
                                delivery = cache.getAsString("delivery");
                                customize = cache.getAsString("customize");
                                // Only one dot is lit by this else-if. Example: customize "1",
                                // carpooling "0" and delivery "1" light just the carpooling dot.
                                if (customize != null && customize.equals("1")) {//定制模式
                                    if (carpooling != null && carpooling.equals("0")) {//搭乘订单
                                        carpoolingRedDot.setVisibility(View.VISIBLE);
                                    } else if (delivery != null && delivery.equals("1")) {//跑腿订单
                                        deliveryRedDot.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        // Switching back first re-enters this listener with isChecked true, which
                        // restores the passenger labels and reloads passenger orders before the
                        // login screen opens.
                        toggleButton.setChecked(true);
                        //未登录，弹出登陆框
                        Intent noLoginIntent = new Intent(context, LoginActivity.class);
                        startActivity(noLoginIntent);
                    }
                }
            }
        });
        sendPeople.setOnClickListener(this);
        sendGoods.setOnClickListener(this);
        sharePolite.setOnClickListener(this);
        myOrder.setOnClickListener(this);
        appearanceAmbassador.setOnClickListener(this);
    }

    /**
     * 未认证车辆信息提示
     */
    private void showDialog() {
        // A new dialog is built on each call; the caller shows it right after.
        unauthorizedDialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unauthorized, null);
        // Touches outside the dialog are ignored, but the back key can still cancel it.
        unauthorizedDialog.setCanceledOnTouchOutside(false);
        unauthorizedDialog.setCancelable(true);
        unauthorizedDialog.setContentView(view);
        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning the toggle to checked re-runs the passenger branch of the toggle
                // listener, including a new order load.
                toggleButton.setChecked(true);
                unauthorizedDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is switched back to passenger before the vehicle screen opens, so the
                // home screen shows passenger orders when the user comes back.
                toggleButton.setChecked(true);
                Intent myCarIntent = new Intent(context, MyCarActivity.class);
                startActivity(myCarIntent);
                unauthorizedDialog.dismiss();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The cache must exist before any click or toggle handler runs, since all login checks
        // read it.
        cache = ACache.get(context);
        dot = (LinearLayout) rootView.findViewById(R.id.dot);
        autoScrollViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.autoScrollViewPager);
        toggleButton = (ToggleButton) rootView.findViewById(R.id.toggle_button);
        sendPeople = (LinearLayout) rootView.findViewById(R.id.sendPeople);
        sendPeopleTv = (TextView) rootView.findViewById(R.id.sendPeopleTv);
        sendGoods = (LinearLayout) rootView.findViewById(R.id.sendGoods);
        sendGoodsTv = (TextView) rootView.findViewById(R.id.sendGoodsTv);
        sharePolite = (LinearLayout) rootView.findViewById(R.id.sharePolite);
        myOrder = (LinearLayout) rootView.findViewById(R.id.myOrder);
        appearanceAmbassador = (LinearLayout) rootView.findViewById(R.id.appearanceAmbassador);
        noMessage = (LinearLayout) rootView.findViewById(R.id.noMessage);
        noMessageTv = (TextView) rootView.findViewById(R.id.noMessageTv);
        loading = (LinearLayout) rootView.findViewById(R.id.loading);
        main = (RelativeLayout) rootView.findViewById(R.id.main);
        pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefreshView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        top = (Button) rootView.findViewById(R.id.top);
        top.setVisibility(View.GONE);
        carpoolingRedDot = (ImageView) rootView.findViewById(R.id.carpoolingRedDot);
        deliveryRedDot = (ImageView) rootView.findViewById(R.id.deliveryRedDot);
        //访问首页轮播图接口
        new Thread(new GetBanner()).start();
    }

    /**
     * 创建图片
     */
    private void getAdViewPager(BannerBean.BannerBean1.BannerBean2 bannerBeanMessage) {
        // A fresh list is built on each call; dot views are added to the dot layout alongside.
        imageList = new ArrayList<>();

        // At most the first three entries of a1 are shown, and fewer when fewer arrive.
        int count = Math.min(3, bannerBeanMessage.a1.size());
        // Parallel arrays indexed by banner slot; each ClickListener gets all three arrays plus
        // its own index.
        String[] image = new String[count];
        String[] link = new String[count];
        String[] page = new String[count];
        for (int i = 0; i < count; i++) {
            image[i] = bannerBeanMessage.a1.get(i).pic;
            link[i] = bannerBeanMessage.a1.get(i).link;
            page[i] = bannerBeanMessage.a1.get(i).page;
        }
        for (int i = 0; i < image.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The full image address is Url.IMAGE_URL followed by the entry's pic value.
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + image[i], iv, ImageLoaderHelper.getOptions2());
            iv.setOnClickListener(new ClickListener(i, link, page));
            imageList.add(iv);
            View pointView = new View(context);
            // LayoutParams sizes are in pixels, so each dot is 20 by 20 px with 15 px to its left.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.leftMargin = 15;
            pointView.setLayoutParams(params);
            pointView.setBackgroundResource(R.drawable.selector_dots);
            // Every dot starts disabled; only the first is enabled below, and the selector
            // drawable shows the enabled state.
            pointView.setEnabled(false);
            dot.addView(pointView);
        }

        CycleAdapter cyclePageAdapter = new CycleAdapter(imageList);
        autoScrollViewPager.setAdapter(cyclePageAdapter);
        autoScrollViewPager.setInterval(4000);
        autoScrollViewPager.startAutoScroll();
        autoScrollViewPager.setCycle(true);
        // With no banner entries there are no dot children, so getChildAt(0) would return null;
        // the guard skips it.
        if (count > 0) {
            dot.getChildAt(0).setEnabled(true);
        }
        autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps cyclic positions onto dots. Example: with 3 images, position 4 turns off
                // the previous dot, turns on dot 4 % 3 = 1, and stores 1.
                dot.getChildAt(prePosition).setEnabled(false);
                dot.getChildAt(position % imageList.size()).setEnabled(true);
                prePosition = position % imageList.size();
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In the passenger role this opens the carpooling request screen directly; in the
            // owner role it requires login first.
            case R.id.sendPeople:// 人接单页面
                if (whoClick != null && whoClick.equals("passenger")) {//返回:乘客
                    Intent carpoolingIntent = new Intent(context, CarpoolingActivity.class);
                    startActivity(carpoolingIntent);
                } else if (whoClick != null && whoClick.equals("owner")) {//返回:车主
                    //访问登陆状态接口
                    isLogin = cache.getAsString("isLogin");
                    if (isLogin != null && isLogin.equals("0")) {//登陆状态才可访问
                        carpooling = cache.getAsString("carpooling");
                        delivery = cache.getAsString("delivery");
                        customize = cache.getAsString("customize");
                        if (customize != null && customize.equals("1")) {//判断是否为定制模式
                            if (carpooling != null && carpooling.equals("0")) {//搭乘订单
                                // Hiding the dot and removing the cached key keeps onResume from
                                // showing it again after the user returns.
                                carpoolingRedDot.setVisibility(View.GONE);
                                cache.remove("carpooling");//移除缓存中carpooling
                            }
                        }
                        // Both owner buttons open the same activity; the extra's key ("carpooling"
                        // or "delivery") is the only thing that tells them apart.
                        Intent carpoolingOrderIntent = new Intent(context, CarpoolingOrdersActivity.class);
                        carpoolingOrderIntent.putExtra("carpooling", "carpooling");//标记请求接口的参数变化
                        startActivity(carpoolingOrderIntent);
                    } else {
                        //未登录，弹出登陆框
                        Intent noLoginIntent = new Intent(context, LoginActivity.class);
                        startActivity(noLoginIntent);
                    }
                }
                break;
            case R.id.sendGoods:// 货接单页面
                if (whoClick != null && whoClick.equals("passenger")) {//返回:乘客
                    Intent delivery1Intent = new Intent(context, Delivery1Activity.class);
                    startActivity(delivery1Intent);
                } else if (whoClick != null && whoClick.equals("owner")) {//返回:车主
                    //访问登陆状态接口
                    isLogin = cache.getAsString("isLogin");
                    if (isLogin != null && isLogin.equals("0")) {//登陆状态
                        carpooling = cache.getAsString("carpooling");
                        delivery = cache.getAsString("delivery");
                        customize = cache.getAsString("customize");
                        if (customize != null && customize.equals("1")) {//判断是否为定制模式
                            if (delivery != null && delivery.equals("1")) {//跑腿订单
                                deliveryRedDot.setVisibility(View.GONE);
                                // Removing the key means onResume and the toggle no longer find
                                // delivery set to "1", so the dot stays hidden.
                                cache.remove("delivery");//移除缓存中delivery
                            }
                        }
                        Intent deliveryOrderIntent = new Intent(context, CarpoolingOrdersActivity.class);
                        deliveryOrderIntent.putExtra("delivery", "delivery");//标记请求接口的参数变化
                        startActivity(deliveryOrderIntent);
                    } else {
                        //未登录，弹出登陆框
                        Intent noLoginIntent = new Intent(context, LoginActivity.class);
                        startActivity(noLoginIntent);
                    }
                }
                break;
            case R.id.sharePolite:// 邀请有礼
                //访问登陆状态接口
                isLogin = cache.getAsString("isLogin");
                // The invite and ambassador pages use the same login gate and differ only in the
                // parameter extra passed to WebViewActivity.
                if (isLogin != null && isLogin.equals("0")) {//登陆状态
                    Intent webViewIntent = new Intent(context, WebViewActivity.class);
                    webViewIntent.putExtra("parameter", "invite_welcome");
                    startActivity(webViewIntent);
                } else {
                    //未登录，弹出登陆框
                    Intent noLoginIntent = new Intent(context, LoginActivity.class);
                    startActivity(noLoginIntent);
                }
                break;
            case R.id.appearanceAmbassador:// 颜值大使
                //访问登陆状态接口
                isLogin = cache.getAsString("isLogin");
                if (isLogin != null && isLogin.equals("0")) {//登陆状态
                    Intent webViewIntent = new Intent(context, WebViewActivity.class);
                    webViewIntent.putExtra("parameter", "appearance_ambassador");
                    startActivity(webViewIntent);
                } else {
                    //未登录，弹出登陆框
                    Intent noLoginIntent = new Intent(context, LoginActivity.class);
                    startActivity(noLoginIntent);
                }
                break;
            case R.id.myOrder:// 我的订单
                //访问登陆状态接口
                isLogin = cache.getAsString("isLogin");
                if (isLogin != null && isLogin.equals("0")) {//登陆状态
                    Intent myOrderIntent = new Intent(context, MyOrderActivity.class);
                    // The role goes to MyOrderActivity as the name of the extra, so the list there
                    // matches the current role.
                    if (whoClick != null && whoClick.equals("passenger")) {
                        myOrderIntent.putExtra("passenger", "passenger");
                    } else if (whoClick != null && whoClick.equals("owner")) {
                        myOrderIntent.putExtra("owner", "owner");
                    }
                    startActivity(myOrderIntent);
                } else {
                    //未登录，弹出登陆框
                    Intent noLoginIntent = new Intent(context, LoginActivity.class);
                    startActivity(noLoginIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册自定义消息接收器
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for push message broadcasts; the app's package name is added as a category of
        // the filter.
        filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(getActivity().getPackageName());
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the carousel that onPause and onStop stop.
        autoScrollViewPager.startAutoScroll();
        // Re-reads the flags in the owner role so dots cleared by the button handlers stay hidden
        // and new flags show up.
        if (whoClick != null && whoClick.equals("owner")) {
            //获取车主搭乘，跑腿订单未接数量
            carpooling = cache.getAsString("carpooling");
            delivery = cache.getAsString("delivery");
            customize = cache.getAsString("customize");
            if (customize != null && customize.equals("1")) {//定制模式
                if (carpooling != null && carpooling.equals("0")) {//搭乘订单
                    carpoolingRedDot.setVisibility(View.VISIBLE);
                } else if (delivery != null && delivery.equals("1")) {//跑腿订单
                    deliveryRedDot.setVisibility(View.VISIBLE);
                }
            }
        }
        loading.setVisibility(View.VISIBLE);
        // Each resume starts a new load from page 0 with an empty list; its higher load number
        // makes replies from older loads stale.
        pageNumber = 0;
        list = new ArrayList<>();
        new Thread(new Process()).start();


    }

    @Override
    public void onPause() {
        super.onPause();
        autoScrollViewPager.stopAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        autoScrollViewPager.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销消息接收器
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    /**
     * 必须要继承BroadcastReceiver类
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs onReceive on the main thread, so it can
            // change the dot views directly.
            if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
                String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
                //访问登陆状态接口
                isLogin = cache.getAsString("isLogin");
                // Pushes are ignored unless the cached login flag is "0".
                if (isLogin != null && isLogin.equals("0")) {
                    Log.e("bbbbbbbbb", msg + "wwwwwww" + topic);
                    try {
                        // The payload must be JSON with a type key. Type "1" also needs orderType
                        // and customize, or the JSONException leaves the dots unchanged.
                        JSONObject jo = new JSONObject(msg);
                        String type = jo.getString("type");
                        if (type.equals("1")) {//订单推送
                            orderType = jo.getString("orderType");

                            // Overwrites the cached-derived customize field with the push value.
                            customize = jo.getString("customize");
                            // Dots light only in the owner role with customize "1": orderType "0"
                            // lights the carpooling dot, "1" lights the delivery dot, and any
                            // other value does nothing.
                            if (whoClick != null && whoClick.equals("owner") && customize != null && customize.equals("1")) {//定制模式
                                if (orderType != null && orderType.equals("0")) {//搭乘订单
                                    carpoolingRedDot.setVisibility(View.VISIBLE);
                                } else if (orderType != null && orderType.equals("1")) {//跑腿订单
                                    deliveryRedDot.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Per-slot banner click handler; it shares the arrays built in getAdViewPager and reads its
     * own slot from them.
     */
    private final class ClickListener implements View.OnClickListener {
        private int mPosition;
        private String[] link;
        private String[] page;

        public ClickListener(int position, String[] link, String[] page) {
            mPosition = position;
            this.link = link;
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof ImageView) {
                String url = link[mPosition];
                String oneYuan = page[mPosition];
                // A non-empty link takes precedence over page. Example: link "" with page "yydb"
                // opens OneYuanDolphinActivity, while any other page value does nothing.
                if (url != null && !url.equals("")) {
                    Intent webViewIntent = new Intent(context, WebViewActivity.class);
                    webViewIntent.putExtra("parameter", "banner");
                    webViewIntent.putExtra("url", url);
                    startActivity(webViewIntent);
                } else if (oneYuan != null && !oneYuan.equals("")) {
                    if (oneYuan.equals("yydb")) {
                        Intent intent = new Intent(context, OneYuanDolphinActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }


    class Process implements Runnable {
        /**
         * The field initializer runs when the task is built on the calling thread, so load numbers
         * follow creation order: the first task turns loads from 0 into 1 and keeps 1.
         */
        private final int load = ++loads;

        @Override
        public void run() {
            String path = Url.MAIN_URL + "order/list";

            String[] paramterName = null;
            String[] paramterValue = null;
            //可根据用户所选择的角色(乘客、车主)，传递不同值
            if (whoClick != null && whoClick.equals("passenger")) {//返回:乘客  列出自己发布的订单
                paramterName = new String[]{"role", "status", "location", "pageNumber"};
                paramterValue = new String[]{"2", "2", LocationService.locationStr, (pageNumber + "")};//角色:(乘客)  订单级别:全部
            } else if (whoClick != null && whoClick.equals("owner")) {//返回:车主
                paramterName = new String[]{"role", "status", "location", "pageNumber"};
                paramterValue = new String[]{"1", "2", LocationService.locationStr, (pageNumber + "")};//角色:(车主)  订单级别:全部
            }

            // Blocks this worker thread until the post returns; a null or empty result is handled
            // as a network failure by message 1.
            String json = Post.postParameter(context, path, paramterName, paramterValue);
            // The load number travels in arg1 so the handler can drop replies that a newer load
            // has replaced.
            handler.obtainMessage(1, load, 0, json).sendToTarget();
        }
    }

    class GetBanner implements Runnable {
        @Override
        public void run() {
            // The banner type is sent in the query string, so the form parameter arrays are empty.
            String path = Url.MAIN_URL + "other/getbanner?type=1";
            String[] paramterName = new String[0];
            String[] paramterValue = new String[0];
            // The field is assigned before message 2 is sent, because the handler reads the reply
            // from jsonBanner and not from the message.
            jsonBanner = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(2);
        }
    }
}
