/*
 * Runs the shared-ride booking screen. The user picks an in-city or cross-city range, a departure
 * time on three wheels in a popup, a passenger count of 1 to 4, origin and destination from other
 * activities, a message, a coupon, a thank fee, and a free toggle. Once both addresses are set, a
 * driving route search yields the distance. Whenever distance, passenger count and departure time
 * are all known, a GetCharge thread asks the server for a price. The appointment button posts an
 * order through CarpoolingAppointment. Worker threads store replies in shared string fields and
 * post codes 1, 2 or 3 to the handler, which parses them on the UI thread.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.bean.BannerBean;
import com.cyranex.bean.EndPosition;
import com.cyranex.bean.StartPosition;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.autoScrollViewPager.AutoScrollViewPager;
import com.cyranex.util.autoScrollViewPager.CycleAdapter;
import com.cyranex.util.horizontalwheel.WheelHorizontalView;
import com.cyranex.util.wheelchoose.ArrayWheelAdapter;
import com.cyranex.util.wheelchoose.OnWheelChangedListener;
import com.cyranex.util.wheelchoose.OnWheelScrollListener;
import com.cyranex.util.wheelchoose.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车
 */

public class CarpoolingActivity extends Activity implements OnClickListener,OnRouteSearchListener{
	private LinearLayout back;
	private LinearLayout from;
	private LinearLayout sent;
	private ToggleButton toggleButton;
	private GestureDetector gestureDetector;
	private FrameLayout spell;
	private TextView plusSign;
	private LinearLayout dot;
	private ImageView cursor;
	/**
	 * Index of the banner dot that is currently enabled. It is kept modulo the image count, so the
	 * cycling pager's large positions map back onto the dots.
	 */
	private int prePosition=0;
	/**
	 * Distance the tab cursor slides between the two range tabs: half the screen width in pixels,
	 * set in init.
	 */
	private int offset=0;
	private LinearLayout time;
	private TextView destination;
	private LinearLayout levelAppearance;
	private View parent;
	private LinearLayout coupons;
	private TextView origin;
	private LinearLayout appointment;
	/**
	 * Holds "0" or "1" and is flipped by taps and flings on the toggle button. When it is "1",
	 * CarpoolingAppointment zeroes price, thank fee, coupon and carpoolFlag before posting.
	 */
	private String freeFlag="0";
	private TextView cityTravel;
	private TextView acrossCityTravel;
	private LinearLayout number;
	private RadioGroup timeRg;
	private TextView timeTv;
	/**
	 * Set to "1" by the ontime radio button and "2" by the anytime one, then sent as
	 * launchDateSuppleMent. It is public, unlike the other fields.
	 */
	public String timeTypeStr="1";
	private TextView timeTypeTv;
	private View timeView;
	private WheelView wheelDay;
	private WheelView wheelHour;
	private WheelView wheelMinute;
	/**
	 * Together with hourData and minuteData, records which Static array ("1" or "2" variant) each
	 * wheel currently shows. The confirm handler reads the three flags to index the same arrays
	 * the wheels display, so a flag must change whenever its adapter does.
	 */
	private String dayData="2";
	private String hourData="1";
	private String minuteData="1";
	/**
	 * Wheel indexes saved on confirm. createTime_wheel reads them with setCurrentItem, but it runs
	 * during init while they are still 0.
	 */
	private int day=0;
	private int hour=0;
	private int minute=0;
	/**
	 * Day label, two spaces, then "HH:mm". It stays null until the time popup is first confirmed,
	 * and the appointment branch treats null or empty as "no time chosen".
	 */
	private String timeStr;
	/**
	 * Zero means no departure time has been confirmed. Every GetCharge start except the one in the
	 * time confirm handler requires it to be non-zero.
	 */
	private long launchTimeStamp=0;
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	/**
	 * Set in pairs by the from and sent clicks, so the shared address popup knows which request
	 * code to use for the picked address.
	 */
	private Boolean isorigin=false;
	private Boolean isdestination=false;
	private TextView takeWords;
	private LinearLayout leaveMessage;
	private TextView voucher;
	private LinearLayout thankFee;
	private TextView thankFeeTv;
	private Context context;
	public static final int REQUEST_ORIGIN = 1;
	public static final int REQUEST_DESTINATION = 2;
	public static final int REQUEST_LEAVE_MESSAGE = 3;
	public static final int REQUEST_COUPONS = 4;
	/**
	 * Null until the passenger dialog is confirmed. It holds the digit string, for example "3",
	 * and is sent as personcount and personCount.
	 */
	private String numberStr;
	private Dialog dialog;
	private LinearLayout hidden;
	private Dialog premiumDialog;
	private int couponsMoney=0;
    /**
     * -1 with couponsMoney 0 means no coupon is applied. The free toggle resets both to these
     * values.
     */
    private int promoCardId=-1;
    /**
     * Route distance in kilometres with one decimal, from onDriveRouteSearched. Null or empty
     * blocks pricing and ordering.
     */
    private String distanceStr;
    private String leaveMessageStr="";
    /**
     * "1" by default. Each tap on the spell view flips it between "1" and "0" and re-prices.
     */
    private String carpoolFlag="1";
    private double price;
    private TextView spellTv;
    private String jsonGetCharge;
    /**
     * "0" when the cityTravel tab is chosen and "1" for acrossCityTravel. It is sent to both the
     * price and the order request.
     */
    private String rangeFlag="0";
    private int thankFeeI=0;
    /**
     * Written by the CarpoolingAppointment thread and read by handler case 2 after message 2
     * arrives.
     */
    private String jsonCarpoolingAppointent;
    private Dialog loadingDialog;
    /**
     * Read from the cache before each login-gated action. Only the value "0" counts as logged in.
     */
    private String isLogin=null;
    private List<ImageView> imageList;
    private AutoScrollViewPager autoScrollViewPager;
    /**
     * Written by the GetBanner thread and parsed by handler case 3.
     */
    private String jsonBanner;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpooling);
		context=this;
		//检查是否联网
  		if(!Static.isConnectNetWork(context))
  		{
  		    // Only a warning is shown when offline; setup continues and later requests report
  		    // their own failures through the handler.
  		    ToastUtil.show(context, getResources().getString(R.string.network_error_info));
  		}
		// init must run before Listener, because Listener attaches listeners to the views and the
		// time popup that init looks up and inflates.
		init();
		Listener();
		// The gesture detector is built last. The toggle's touch listener only reads it when a
		// touch arrives, so it exists by then.
		gestureDetector=new GestureDetector(this,new MyOnGestureListener());
	}
	private void init() {
		// The cache is needed by every login check in the click handlers and by the handler's
		// ERR_001 branch.
		cache=ACache.get(context);
		parent=findViewById(R.id.main);
		back=(LinearLayout) findViewById(R.id.back);
		dot=(LinearLayout) findViewById(R.id.dot);
		autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
	    // The banner request starts before the remaining views are looked up. Its result is used
	    // by handler case 3 on the UI thread, which needs dot and autoScrollViewPager, and both
	    // are found above this line.
	    new Thread(new GetBanner()).start();
		cityTravel=(TextView) findViewById(R.id.cityTravel);
		acrossCityTravel=(TextView) findViewById(R.id.acrossCityTravel);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW=dm.widthPixels;
		cursor=(ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams para=cursor.getLayoutParams();
		// The cursor spans one of the two tabs. For example, a 1080-pixel-wide screen gives a
		// 540-pixel cursor and an offset of 540.
		para.width=screenW/2;
		cursor.setLayoutParams(para);
		offset=screenW/2;
		time=(LinearLayout) findViewById(R.id.time);
		timeTv=(TextView) findViewById(R.id.timeTv);
		timeTypeTv=(TextView) findViewById(R.id.timeTypeTv);
		number=(LinearLayout) findViewById(R.id.number);
		numberTv=(TextView) findViewById(R.id.numberTv);
		from=(LinearLayout) findViewById(R.id.from);
		origin=(TextView) findViewById(R.id.origin);
		sent=(LinearLayout) findViewById(R.id.sent);
		destination=(TextView) findViewById(R.id.destination);
		toggleButton=(ToggleButton) findViewById(R.id.toggle_button);
		leaveMessage=(LinearLayout) findViewById(R.id.leaveMessage);
		takeWords=(TextView) findViewById(R.id.takeWords);
		hidden=(LinearLayout) findViewById(R.id.hidden);
		coupons=(LinearLayout) findViewById(R.id.coupons);
		voucher=(TextView) findViewById(R.id.voucher);
		distanceTv=(TextView) findViewById(R.id.distance);
		priceTv=(TextView) findViewById(R.id.price);
		levelAppearance=(LinearLayout) findViewById(R.id.levelAppearance);
		spell=(FrameLayout) findViewById(R.id.spell);
		spellTv=(TextView) findViewById(R.id.spessTv);
		plusSign=(TextView) findViewById(R.id.plusSign);
		thankFee=(LinearLayout) findViewById(R.id.thankFee);
		thankFeeTv=(TextView) findViewById(R.id.thankFeeTv);
		appointment=(LinearLayout) findViewById(R.id.appointment);
		// The time popup's view is inflated once and reused by every PopupWindow that
		// initPopupWindow creates for it. Its wheels are therefore built from the clock at
		// activity start.
		timeView=getLayoutInflater().inflate(R.layout.popupwindow_choose_time,null);
		timeRg=(RadioGroup) timeView.findViewById(R.id.time);
		timeConfirm=(TextView) timeView.findViewById(R.id.confirm);
		createTime_wheel(timeView);
		// Shown while an order is being created, and dismissed first thing in handler case 2.
		loadingDialog=Static.createLoadingDialogBlack(context, getResources().getString(R.string.appointmenting));
		// Builds the origin/destination chooser popup once. showPopupWindow only shows it.
		initPopWindow();
	}
	private void getAdViewPager(BannerBean.BannerBean1.BannerBean2 bannerBeanMessage) {
		imageList=new ArrayList<ImageView>();
		// At most the first three entries are used, and fewer when fewer arrive. pic, link and
		// page are kept as parallel arrays indexed by position.
		int count=Math.min(3, bannerBeanMessage.a2.size());
		String[] image=new String[count];
		String[] link=new String[count];
		String[] page=new String[count];
		for (int i=0;i<count;i++) {
			image[i]=bannerBeanMessage.a2.get(i).pic;
			link[i]=bannerBeanMessage.a2.get(i).link;
			page[i]=bannerBeanMessage.a2.get(i).page;
		}

		for (int i=0;i<image.length;i++) {
			ImageView iv=new ImageView(context);
			iv.setScaleType(ScaleType.CENTER_CROP);
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+image[i], iv,ImageLoaderHelper.getOptions2());
			// Each listener shares the same link and page arrays and keeps its own index into
			// them.
			iv.setOnClickListener(new ClickListener(i,link,page));
			imageList.add(iv);
			View pointView=new View(this);
			// Dots are 20 by 20 pixels with a 15-pixel left gap. They start disabled, and the
			// selector background draws the enabled one differently.
			LayoutParams params=new LayoutParams(20, 20);
			params.leftMargin=15;
			pointView.setLayoutParams(params);
			pointView.setBackgroundResource(R.drawable.selector_dots);
			pointView.setEnabled(false);
			dot.addView(pointView);
		}
		CycleAdapter cyclePageAdapter=new CycleAdapter(imageList);
		autoScrollViewPager.setAdapter(cyclePageAdapter);
		autoScrollViewPager.setInterval(4000L);
		autoScrollViewPager.startAutoScroll();
		autoScrollViewPager.setCycle(true);
		// With count 0 there are no dots, so this guard avoids getChildAt(0) returning null.
		if (count>0) {
			dot.getChildAt(0).setEnabled(true);
		}
		autoScrollViewPager.setOnPageChangeListener(new OnPageChangeListener(){
			//当页面跳转到某一个界面时回调的方法 参数position：是相应界面的位置（索引）
			@Override
			public void onPageSelected(int position) {
				// The cycling pager reports positions beyond the image count. For example, with 3
				// images, position 4 lights dot 4 % 3 = 1 after dimming the previous dot.
				dot.getChildAt(prePosition).setEnabled(false);
				dot.getChildAt(position%imageList.size()).setEnabled(true);
				prePosition=position%imageList.size();
			}
			
			//当页面正在滑动时回调的方法 
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			//页面滑动状态发生变化时会回调这个方法
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	private void Listener() {
		back.setOnClickListener(this);
		cityTravel.setOnClickListener(this);
		acrossCityTravel.setOnClickListener(this);
		time.setOnClickListener(this);
		number.setOnClickListener(this);
		from.setOnClickListener(this);
		sent.setOnClickListener(this);
		coupons.setOnClickListener(this);
		spell.setOnClickListener(this);
		leaveMessage.setOnClickListener(this);
		thankFee.setOnClickListener(this);
		appointment.setOnClickListener(this);
		// The appointment button stays disabled until handler case 1 receives a price reply with
		// status 0.
		appointment.setEnabled(false);
		timeRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.ontime)
				{
					timeTypeStr="1";
				}
				else if(checkedId==R.id.anytime)
				{
					timeTypeStr="2";
				}
			}
		});
		// Confirm turns the three wheel positions into timeStr and launchTimeStamp, then re-prices
		// when possible.
		timeConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				day=wheelDay.getCurrentItem();
				hour=wheelHour.getCurrentItem();
				minute=wheelMinute.getCurrentItem();
				timeStr=null;
				// The eight branches cover every combination of "1" and "2" for the three flags,
				// so each picks the arrays the wheels are showing. For example, dayData "2",
				// hourData "1" and minuteData "2" read DAY_STRING2, HOUR_STRING1 and
				// MINUTE_STRING2.
				if(dayData.equals("1")&&hourData.equals("1")&&minuteData.equals("1"))
				{
					timeStr=Static.DAY_STRING1[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING1[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING1[wheelMinute.getCurrentItem()];
				}
				else if(dayData.equals("1")&&hourData.equals("1")&&minuteData.equals("2"))
				{
					timeStr=Static.DAY_STRING1[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING1[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING2[wheelMinute.getCurrentItem()];
				}
				else if(dayData.equals("1")&&hourData.equals("2")&&minuteData.equals("1"))
				{
					timeStr=Static.DAY_STRING1[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING2[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING1[wheelMinute.getCurrentItem()];
				}
				else if(dayData.equals("1")&&hourData.equals("2")&&minuteData.equals("2"))
				{
					timeStr=Static.DAY_STRING1[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING2[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING2[wheelMinute.getCurrentItem()];
				}
				else if(dayData.equals("2")&&hourData.equals("1")&&minuteData.equals("1"))
				{
					timeStr=Static.DAY_STRING2[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING1[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING1[wheelMinute.getCurrentItem()];
				}
				else if(dayData.equals("2")&&hourData.equals("1")&&minuteData.equals("2"))
				{
					timeStr=Static.DAY_STRING2[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING1[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING2[wheelMinute.getCurrentItem()];
				}
				else if(dayData.equals("2")&&hourData.equals("2")&&minuteData.equals("1"))
				{
					timeStr=Static.DAY_STRING2[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING2[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING1[wheelMinute.getCurrentItem()];
				}
				else if(dayData.equals("2")&&hourData.equals("2")&&minuteData.equals("2"))
				{
					timeStr=Static.DAY_STRING2[wheelDay.getCurrentItem()]+"  "+Static.HOUR_STRING2[wheelHour.getCurrentItem()]+":"+Static.MINUTE_STRING2[wheelMinute.getCurrentItem()];
				}
				timeTv.setText(timeStr);
				// The time-type label becomes visible only after the first confirm and shows
				// whichever radio choice timeTypeStr holds.
				timeTypeTv.setVisibility(View.VISIBLE);
				if(timeTypeStr.equals("1"))
				{
					timeTypeTv.setText(R.string.ontime1);
				}
				else if(timeTypeStr.equals("2"))
				{
					timeTypeTv.setText(R.string.anytime1);
				}
				String launchTime = null;
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				// timeStr was built above with two spaces between the day label and "HH:mm", so
				// splitting on two spaces gives [day label, "HH:mm"]. "今天", "明天" and "后天" are
				// mapped to a date here.
				String day=timeStr.split("  ")[0];
				String hourMinute=timeStr.split("  ")[1];
				if(day.equals("今天"))
				{
					launchTime=sdf.format(System.currentTimeMillis());
				}
				else if(day.equals("明天")||day.equals("后天"))
				{
					Calendar calendar=Calendar.getInstance();   
					calendar.add(Calendar.DAY_OF_YEAR, day.equals("明天")?1:2);
					launchTime=sdf.format(calendar.getTime());
				}
				// The date and the wheel time are joined into a "yyyy-MM-dd HH:mm" string before
				// conversion to a timestamp.
				launchTime=launchTime+" "+hourMinute;
			    launchTimeStamp=Static.StringToTimestamp(launchTime);
				// The time has just been set here, so only distance and passenger count are
				// checked before re-pricing.
				if(distanceStr!=null&&!distanceStr.equals("")&&numberStr!=null&&!numberStr.equals(""))
				{
					new Thread(new GetCharge()).start();
				}
				// popupWindow is the instance most recently created by initPopupWindow when the
				// time row was tapped.
				popupWindow.dismiss();
			}
		});
		toggleButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the toggle never changes its own checked
				// state. Only the gesture listener's tap and fling handlers switch freeFlag and
				// the toggle's image.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.number:
			// A new dialog is built on every tap, so its counter starts from the layout's initial
			// value rather than the last confirmed count.
			initNumberDialog();
			dialog.show();
			break;
		case R.id.appointment:
			//预约-创建订单
			String launchTime = null;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			// Without a confirmed time the order flow stops here with a toast.
			if(timeStr!=null&&!timeStr.equals(""))
			{
				String day=timeStr.split("  ")[0];
				String hourMinute=timeStr.split("  ")[1];
				if(day.equals("今天"))
				{
					launchTime=sdf.format(System.currentTimeMillis());
				}
				else if(day.equals("明天")||day.equals("后天"))
				{
					Calendar calendar=Calendar.getInstance();   
					calendar.add(Calendar.DAY_OF_YEAR, day.equals("明天")?1:2);
					launchTime=sdf.format(calendar.getTime());
				}
				// The stored time is re-anchored to the date at the moment of the tap. A "今天"
				// choice made before midnight and submitted after it therefore refers to the new
				// day and fails the future-time check.
				launchTimeStamp=Static.StringToTimestamp(launchTime+" "+hourMinute);
				//判断是否登录了
				isLogin=cache.getAsString("isLogin");
				// Only a cached "0" proceeds to validation. Anything else, including a missing
				// value, opens the login screen.
				if(isLogin!=null&&isLogin.equals("0"))
				{
					//判断当前时间与用户选择的时间差
					long currentTimestamp=System.currentTimeMillis();
					//判断是否填写了人数、出发地和目的地
					String startAddress=origin.getText().toString();
					String endAddress=destination.getText().toString();
					if(numberStr!=null&&!numberStr.equals("")&&!startAddress.equals("")&&!endAddress.equals(""))
					{
						// The chosen time must lie in the future. For example, a launch time one
						// minute ahead gives timeUntilLaunch of about 60000, which is allowed, while any
						// time already passed gives timeUntilLaunch <= 0.
						long timeUntilLaunch=launchTimeStamp-currentTimestamp;
						//如果timeUntilLaunch>0,则允许创建订单，否则不允许
						if(timeUntilLaunch>0)
						{
								//判断用户选择的出发地和目的地是不是同一个地点，如果是不允许创建，不是则允许
								if(startAddress.equals(endAddress)||distanceStr==null||distanceStr.equals(""))
								{
									// This toast also covers the case where no route distance has
									// been computed yet, since distanceStr is checked in the same
									// condition.
									ToastUtil.show(context, R.string.not_choose_same_address);
								}
								else
								{
									// The button is disabled before the request so a second tap
									// cannot send a second order. It is enabled again when the order
									// reply arrives, or by a price reply with status 0.
									appointment.setEnabled(false);
									loadingDialog.show();
				                    // The timestamp is passed as its decimal string and becomes
				                    // the launchDate parameter.
				                    new Thread(new CarpoolingAppointment(launchTimeStamp+"")).start();
								}
						}
						else
						{
							ToastUtil.show(context, "出发时间应比现在晚，请再次选择");
						}
					}
					else
					{
						ToastUtil.show(context, R.string.content_cannot_empty);
					}
				}
				else
				{
					Intent noLoginIntent=new Intent(this,LoginActivity.class);
					startActivity(noLoginIntent);
				}
			}
			else
			{
				ToastUtil.show(context, "出发时间不能为空");
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.cityTravel:
			rangeFlag="0";
			// The cursor slides from the right tab (offset) back to the left. setFillAfter keeps
			// it at the end position after the animation.
			Animation animation=new TranslateAnimation(offset, 0, 0, 0);
			cityTravel.setTextColor(getResources().getColor(R.color.buttonbackground));
			acrossCityTravel.setTextColor(getResources().getColor(R.color.forgetpassword));
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// rangeFlag is a price parameter, so switching tabs re-prices, but only once distance,
			// count and time are all known.
			if(distanceStr!=null&&!distanceStr.equals("")&&numberStr!=null&&!numberStr.equals("")&&launchTimeStamp!=0)
			{
				new Thread(new GetCharge()).start();
			}
			break;
		case R.id.acrossCityTravel:
			rangeFlag="1";
			Animation animation1=new TranslateAnimation(0, offset, 0, 0);
			cityTravel.setTextColor(getResources().getColor(R.color.forgetpassword));
			acrossCityTravel.setTextColor(getResources().getColor(R.color.buttonbackground));
			animation1.setFillAfter(true);
			animation1.setDuration(300);
			cursor.startAnimation(animation1);
			if(distanceStr!=null&&!distanceStr.equals("")&&numberStr!=null&&!numberStr.equals("")&&launchTimeStamp!=0)
			{
				new Thread(new GetCharge()).start();
			}
			break;
		case R.id.time:
			// Each tap creates a new PopupWindow around the same timeView and shows it at once,
			// dimming the screen.
			initPopupWindow(timeView);
			break;
		case R.id.from://出发地
			// The flags are set before showing the shared popup, because its buttons read them to
			// choose between REQUEST_ORIGIN and REQUEST_DESTINATION.
			isorigin=true;
			isdestination=false;
			showPopupWindow();
			break;
		case R.id.sent:
			isdestination=true;
			isorigin=false;
			showPopupWindow();
			break;
		case R.id.leaveMessage:
			Intent leaveMessageIntent=new Intent(this,LeaveMessageActivity.class);
			leaveMessageIntent.putExtra("carpooling", "carpooling");
			// The current message is passed so the editor opens with it, and the result returns
			// under REQUEST_LEAVE_MESSAGE.
			leaveMessageIntent.putExtra("leaveMessage", leaveMessageStr);
			startActivityForResult(leaveMessageIntent,REQUEST_LEAVE_MESSAGE);
			break;
		case R.id.coupons:
			//判断是否登录
			isLogin=cache.getAsString("isLogin");
			if(isLogin!=null&&isLogin.equals("0"))
			{
				Intent couponsIntent=new Intent(this,CouponsActivity.class);
				// The current price and coupon amount go to the coupon screen, and its choice
				// returns under REQUEST_COUPONS.
				couponsIntent.putExtra("price", price);
				couponsIntent.putExtra("couponsMoney", couponsMoney);
				startActivityForResult(couponsIntent, REQUEST_COUPONS);
			}
			else
			{
				Intent noLoginIntent=new Intent(this,LoginActivity.class);
				startActivity(noLoginIntent);
			}
			break;
		case R.id.spell:
			// Flips carpoolFlag and restyles the spell view: orange when it becomes "1", dark gray
			// when it becomes "0".
			if(carpoolFlag.equals("0"))
			{
				spell.setBackgroundResource(R.drawable.shape_round_background_stroke_orange);
				spellTv.setTextColor(getResources().getColor(R.color.orange));
				plusSign.setTextColor(getResources().getColor(R.color.orange));
				carpoolFlag="1";
			}
			else if(carpoolFlag.equals("1"))
			{
				spell.setBackgroundResource(R.drawable.shape_round_background_stroke_graydark);
				spellTv.setTextColor(getResources().getColor(R.color.graydark));
				plusSign.setTextColor(getResources().getColor(R.color.graydark));
				carpoolFlag="0";
			}
			if(distanceStr!=null&&!distanceStr.equals("")&&numberStr!=null&&!numberStr.equals("")&&launchTimeStamp!=0)
			{
				new Thread(new GetCharge()).start();
			}
			break;
		case R.id.thankFee:
			// The thank-fee dialog is rebuilt on every tap. The width is set after show so it
			// applies to the shown window.
			initpremiumDialog();
			premiumDialog.show();
			setWidthFullScreen();
			break;

		default:
			break;
		}
	}
	
	private void initNumberDialog() {
		dialog=new Dialog(context, R.style.mydialog);
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_select_number, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		ImageView reduction=(ImageView) view.findViewById(R.id.reduction);
		ImageView add=(ImageView) view.findViewById(R.id.add);
		TextView number=(TextView) view.findViewById(R.id.number);
		LinearLayout confirm=(LinearLayout) view.findViewById(R.id.confirm);
		reduction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog's label changes; numberStr takes the count when confirm is
				// tapped. The count is kept between 1 and 4.
				int numberI=Integer.parseInt(number.getText().toString());
				if(numberI>1)
				{
					numberI--;
					number.setText(String.valueOf(numberI));
				}
			}
		});
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int numberI=Integer.parseInt(number.getText().toString());
				if(numberI<4)
				{
					numberI++;
					number.setText(String.valueOf(numberI));
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				numberStr=number.getText().toString();
				numberTv.setText(numberStr+"人");
				dialog.dismiss();
				// numberStr has just been set, so only distance and departure time are checked
				// before re-pricing.
				if(distanceStr!=null&&!distanceStr.equals("")&&launchTimeStamp!=0)
				{
					new Thread(new GetCharge()).start();
				}
			}
		});
	}
	
	private void initpremiumDialog() {
        // Called before Static.MONEY1 is read for the wheel adapter below.
        Static.ComputationThankfee0();
		premiumDialog=new Dialog(context, R.style.premiumDialog);
		View view=LayoutInflater.from(context).inflate(R.layout.popupwindow_choose_money, null);
		premiumDialog.setCanceledOnTouchOutside(true);
		premiumDialog.setCancelable(true);
		premiumDialog.setContentView(view);
		TextView confirm=(TextView) view.findViewById(R.id.confirm);
		Window dialogWindow=premiumDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		final WheelHorizontalView money=(WheelHorizontalView) view.findViewById(R.id.money);
	    //初始化,对象,adapter需要一些结合视图资源一起使用
		com.cyranex.util.horizontalwheel.ArrayWheelAdapter<String> adapter=new com.cyranex.util.horizontalwheel.ArrayWheelAdapter<String>(this, Static.MONEY1);
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		money.setViewAdapter(adapter);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected wheel label is parsed as a whole number of yuan. A thank fee is not
				// sent to the price request, so no re-pricing follows.
				String yuan =Static.MONEY1[money.getCurrentItem()];
				thankFeeI=Integer.parseInt(yuan);
				premiumDialog.dismiss();
				// A positive fee turns the row orange with the amount; zero restores the gray
				// default label.
				if(thankFeeI>0)
				{
					thankFee.setBackgroundResource(R.drawable.shape_round_background_stroke_orange);
					thankFeeTv.setText(thankFeeI+"元");
					thankFeeTv.setTextColor(getResources().getColor(R.color.orange));
				}
				else if(thankFeeI==0)
				{
					thankFee.setBackgroundResource(R.drawable.shape_round_background_stroke_graydark);
					thankFeeTv.setText(R.string.thank_fee);
					thankFeeTv.setTextColor(getResources().getColor(R.color.graydark));
				}
			}
		});
	}
	private void setWidthFullScreen() {
		 WindowManager windowManager=getWindowManager (); 
		 Display display=windowManager .getDefaultDisplay (); 
		 WindowManager.LayoutParams lp=premiumDialog.getWindow ().getAttributes (); 
		 // Stretches the bottom dialog to the full display width in pixels.
		 lp.width=display .getWidth (); 
		 premiumDialog.getWindow().setAttributes(lp); 
	}
	/**
	 * The time popup currently shown, replaced on each tap of the time row.
	 */
	private PopupWindow popupWindow;
	private TextView timeConfirm;
	private TextView distanceTv;
	private TextView priceTv;
	private TextView numberTv;
	/**
	 * Key-value store read for "isLogin". It is set in init before any listener can fire.
	 */
	private ACache cache;
	private void initPopupWindow(View popupView)
	{
		popupWindow=new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with focusable and outside-touchable,
		// taps outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true); 
		popupWindow.setAnimationStyle(R.style.popWindow_animation);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// The back key on the popup content dismisses only the popup, leaving the activity open.
		popupView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 boolean handled=false;
				 if(keyCode==KeyEvent.KEYCODE_BACK)
				 {
					 popupWindow.dismiss();
					 handled=true;
				 }
				 return handled;
			}
		});
		// The window is dimmed to half opacity while the popup is open. The dismiss listener
		// restores full opacity however the popup closes.
		setScreenDark();
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setScreenbright();
			}
		});
	}
	//设置灰色背景
	private void setScreenDark()
	{
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.alpha=0.5f;
		getWindow().setAttributes(lp);
	}
	//设置透明背景
	private void setScreenbright()
	{
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.alpha=1.0f;
		getWindow().setAttributes(lp);
	}
  	private void initPopWindow(){
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// Tapping the popup's outer area closes it and clears the slide-in animation started by
		// showPopupWindow.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button mapButton = (Button) view .findViewById(R.id.item_popupwindows_camera);
		Button commonAddressButton = (Button) view .findViewById(R.id.item_popupwindows_Photo);
		mapButton.setText(getResources().getText(R.string.fromMap));
		commonAddressButton.setText(getResources().getText(R.string.fromCommonAddress));
        parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				}
		}); 
		mapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map picker does not require login. The request code decides which TextView
				// onActivityResult fills.
				if(isorigin&&!isdestination)
				{
					Intent originIntent=new Intent(CarpoolingActivity.this,SelectAddressActivity.class);
					originIntent.putExtra("origin", "origin");
					startActivityForResult(originIntent,REQUEST_ORIGIN);
				}
				else if(isdestination&&!isorigin)
				{
					Intent destinationIntent=new Intent(CarpoolingActivity.this,SelectAddressActivity.class);
					destinationIntent.putExtra("destination", "destination");
					startActivityForResult(destinationIntent, REQUEST_DESTINATION);
				}
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		commonAddressButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The common-address list requires login, while the map picker button does not.
				isLogin=cache.getAsString("isLogin");
				if(isLogin!=null&&isLogin.equals("0"))
				{
					if(isorigin&&!isdestination)
					{
						Intent originIntent=new Intent(CarpoolingActivity.this,CommonAddressActivity.class);
						originIntent.putExtra("origin", "origin");
						startActivityForResult(originIntent, REQUEST_ORIGIN);
					}
					else if(isdestination&&!isorigin)
					{
						Intent destinationIntent=new Intent(CarpoolingActivity.this,CommonAddressActivity.class);
						destinationIntent.putExtra("destination", "destination");
						startActivityForResult(destinationIntent, REQUEST_DESTINATION);
					}
				}
				else
				{
					Intent noLoginIntent=new Intent(CarpoolingActivity.this,LoginActivity.class);
					startActivity(noLoginIntent);
				}
				// The transition and dismissal run in both branches, including the one that opens
				// the login screen.
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
  	private void showPopupWindow(){
		// The content panel slides in each time the popup is shown. Dismissal paths clear the
		// animation.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		// The anchor passed to showAtLocation is a newly inflated copy of the screen layout, not
		// the view shown on screen.
		View parentView = getLayoutInflater().inflate(R.layout.activity_carpooling, null);
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	private void createTime_wheel(View view) {
		long currentTimestamp=System.currentTimeMillis();
		// Static.hour and Static.minute are read just below, after this call.
		Static.ComputationTime(currentTimestamp);
		LinearLayout content=(LinearLayout) view.findViewById(R.id.content);
		View wheelView=LayoutInflater.from(context).inflate(R.layout.layout_wheel_three, null);
		//当前的时间
		wheelDay=(WheelView) wheelView.findViewById(R.id.wheelDay);
		wheelDay.setTag("day");
		// At 23:40 or later, dayData becomes "1" and the day wheel uses DAY_STRING1; at any
		// earlier time it uses DAY_STRING2.
		if(Static.hour==23&&Static.minute>=40)
		{
			//只包括今天和明天
			dayData="1";
			wheelDay.setAdapter(new ArrayWheelAdapter<String>(Static.DAY_STRING1));
		}
		else{
			//包括今天 明天后天
			dayData="2";
			wheelDay.setAdapter(new ArrayWheelAdapter<String>(Static.DAY_STRING2));
		}
		wheelDay.setCurrentItem(day);
		wheelDay.setCyclic(false);//false 表示不是循环滚动的
		wheelDay.addChangingListener(wheelChangeListener);
		wheelDay.addScrollingListener(wheelScrolledListener, null);
		wheelHour=(WheelView) wheelView.findViewById(R.id.wheelHour);
		wheelHour.setTag("hour");
		// hourData becomes "1" with HOUR_STRING1 whenever Static.hour is at most 23.
		if(Static.hour<=23)
		{
			hourData="1";
			wheelHour.setAdapter(new ArrayWheelAdapter<String>(Static.HOUR_STRING1));
		}
		else
		{
			hourData="2";
			wheelHour.setAdapter(new ArrayWheelAdapter<String>(Static.HOUR_STRING2));
		}
		wheelHour.setCurrentItem(hour);
		wheelHour.setCyclic(false);//false 表示不是循环滚动的
		wheelHour.addChangingListener(wheelChangeListener);
		wheelHour.addScrollingListener(wheelScrolledListener, null);
		wheelMinute=(WheelView) wheelView.findViewById(R.id.wheelMinute);
		wheelMinute.setTag("minute");
		// Minutes start on MINUTE_STRING1, matching the minuteData default of "1".
		wheelMinute.setAdapter(new ArrayWheelAdapter<String>(Static.MINUTE_STRING1));
		wheelMinute.setCurrentItem(minute);
		wheelMinute.setCyclic(false);//false 表示不是循环滚动的
		wheelMinute.addChangingListener(wheelChangeListener);
		wheelMinute.addScrollingListener(wheelScrolledListener, null);
		content.addView(wheelView);
	}
	private OnWheelChangedListener wheelChangeListener=new OnWheelChangedListener() {
		
		@Override
		public void onLayChanged(WheelView wheel, int oldValue, int newValue,
				LinearLayout layout) {
			// Picking a later day (index above 0) switches hours and minutes to the "2" arrays,
			// and day 0 switches them back to the "1" arrays. For example, day 1 then hour 0
			// leaves hourData "2" and minuteData "1".
			if(wheel==wheelDay)
			{
				int day=wheelDay.getCurrentItem();
				if(day>0)
				{
					hourData="2";
					wheelHour.setAdapter(new ArrayWheelAdapter<String>(Static.HOUR_STRING2));
					minuteData="2";
					wheelMinute.setAdapter(new ArrayWheelAdapter<String>(Static.MINUTE_STRING2));
				}
				else
				{
					hourData="1";
					wheelHour.setAdapter(new ArrayWheelAdapter<String>(Static.HOUR_STRING1));
					minuteData="1";
			        wheelMinute.setAdapter(new ArrayWheelAdapter<String>(Static.MINUTE_STRING1));
				}
			}
			else if(wheel==wheelHour)
			{
				int hour=wheelHour.getCurrentItem();
				// A later hour (index above 0) uses MINUTE_STRING2; hour 0 uses MINUTE_STRING1.
				// Replacing an adapter does not reset the wheel's own position here.
				if(hour>0)
				{
					minuteData="2";
					wheelMinute.setAdapter(new ArrayWheelAdapter<String>(Static.MINUTE_STRING2));
				}
				else
				{
					minuteData="1";
			        wheelMinute.setAdapter(new ArrayWheelAdapter<String>(Static.MINUTE_STRING1));
				}
			}
		}
	};
	/**
	 * Wheel scrolled flag
	 */
	private boolean wheelScrolled = false;
	
	/**
	 * Wheel scrolled listener
	 */
	private OnWheelScrollListener wheelScrolledListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// True while any of the three wheels is being dragged.
				wheelScrolled = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				wheelScrolled = false;

				
			}
	};
	@Override
	/*
	 * requestCode标识请求的标志
	 * resultCode表示返回的结果状态
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_ORIGIN&&resultCode==RESULT_OK)
		{
			// Only the address text comes from the result. Coordinates for routing and ordering
			// are read later from the static StartPosition and EndPosition fields.
			String address=data.getStringExtra("address");
			origin.setText(address);
		}
		if(requestCode==REQUEST_DESTINATION&&resultCode==RESULT_OK)
		{
			String address=data.getStringExtra("address");
			destination.setText(address);
		}
		if(requestCode==REQUEST_LEAVE_MESSAGE&&resultCode==RESULT_OK)
		{
			// A returned empty message clears the displayed text. A non-empty one replaces it.
			leaveMessageStr=data.getStringExtra("leaveMessage");
			if(!leaveMessageStr.equals(""))
			{
				takeWords.setText(leaveMessageStr);
			}
			else if(leaveMessageStr.equals(""))
			{
				takeWords.setText("");
			}
		}
		String originStr=origin.getText().toString();
		String destinationStr=destination.getText().toString();
		//当出发地和目的地都有地点的时候,进行路径规划并算出里程
		if(requestCode!=REQUEST_COUPONS&&!originStr.equals("")&&!destinationStr.equals(""))
		{
			if(originStr.equals(destinationStr))
			{
				ToastUtil.show(context, R.string.not_choose_same_address);
			}
			else
			{		
				LatLonPoint startPoint=new LatLonPoint(StartPosition.latitude,StartPosition.longitude);
				LatLonPoint endPoint=new LatLonPoint(EndPosition.latitude, EndPosition.longitude);
				searchRouteResult(startPoint, endPoint);
			}
		}
		if(requestCode==REQUEST_COUPONS&&resultCode==RESULT_OK)
		{
			// Missing extras fall back to 0 and -1, which together mean "no coupon" and restore
			// the gray style.
			couponsMoney=data.getIntExtra("coupons", 0);
            promoCardId=data.getIntExtra("id", -1);
            if(couponsMoney==0&&promoCardId==-1)
            {
            	coupons.setBackgroundResource(R.drawable.shape_round_background_stroke_graydark);
            	voucher.setTextColor(getResources().getColor(R.color.graydark));
    	    	voucher.setText(R.string.coupons);
            }
            else
            {
            	coupons.setBackgroundResource(R.drawable.shape_round_background_stroke_orange);
    	    	voucher.setTextColor(getResources().getColor(R.color.orange));
    	    	voucher.setText(couponsMoney+"元");
            }
		}
	}
	class MyOnGestureListener implements OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap and a fling do the same thing. Turning freeFlag to "1" shows levelAppearance,
			// hides the price panel and drops any coupon.
			if(freeFlag.equals("0"))
			{
				freeFlag="1";
				toggleButton.setBackgroundResource(R.mipmap.on);
				hidden.setVisibility(View.GONE);
				levelAppearance.setVisibility(View.VISIBLE);
				couponsMoney=0;
				promoCardId=-1;
			}
			else if(freeFlag.equals("1"))
			{
				freeFlag="0";
				toggleButton.setBackgroundResource(R.mipmap.off);
				// Turning freeFlag back to "0" shows the price panel only if count, distance and
				// time are all known. Otherwise levelAppearance is hidden when no distance exists
				// yet.
				if(numberStr!=null&&!numberStr.equals("")&&distanceStr!=null&&!distanceStr.equals("")&&launchTimeStamp!=0)
				{
					hidden.setVisibility(View.VISIBLE);
					levelAppearance.setVisibility(View.GONE);
				}
				else
				{
					if(distanceStr==null||distanceStr.equals(""))
					{
						levelAppearance.setVisibility(View.GONE);	
					}
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Same toggle as onSingleTapUp, so a swipe on the toggle also switches freeFlag.
			if(freeFlag.equals("0"))
			{
				freeFlag="1";
				toggleButton.setBackgroundResource(R.mipmap.on);
				hidden.setVisibility(View.GONE);
				levelAppearance.setVisibility(View.VISIBLE);
				couponsMoney=0;
				promoCardId=-1;
			}
			else if(freeFlag.equals("1"))
			{
				freeFlag="0";
				toggleButton.setBackgroundResource(R.mipmap.off);
				if(numberStr!=null&&!numberStr.equals("")&&distanceStr!=null&&!distanceStr.equals("")&&launchTimeStamp!=0)
				{
					hidden.setVisibility(View.VISIBLE);
					levelAppearance.setVisibility(View.GONE);
				}
				else
				{
					if(distanceStr==null||distanceStr.equals(""))
					{
						levelAppearance.setVisibility(View.GONE);	
					}
				}
			}
			return false;
		}
	}
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		RouteSearch mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null,
				null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		// The result arrives asynchronously in onDriveRouteSearched, because this activity is
		// registered as the listener.
		mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {//结果返回成功
			// Only the first returned path is used. A failed search or an empty path list leaves
			// distanceStr unchanged.
			if (result != null && result.getPaths()
					!= null && result.getPaths().size() > 0) {
				DrivePath drivePath =result.getPaths().get(0);//取第一条路径信息
				// The path distance is in metres, divided as a float. For example, 12345 m gives
				// 12.345 km, formatted as "12.3".
				float distanceF=drivePath.getDistance()/1000;
				// A zero-length route hides the price panel and keeps the previous distanceStr.
				if(drivePath.getDistance()==0.0)
				{
					hidden.setVisibility(View.GONE);
					ToastUtil.show(context, R.string.distance_is_close);
				}
				else{
					distanceStr=String.format(Locale.getDefault(),"%.1f",distanceF);
					distanceTv.setText(distanceStr);
					//路程算出后再来获取价格和等级
					if(numberStr!=null&&!numberStr.equals("")&&launchTimeStamp!=0)
					{
						// Distance has just been set, so pricing starts once count and time are
						// also known.
						new Thread(new GetCharge()).start();
					}
				}
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class CarpoolingAppointment implements Runnable{
		/**
		 * Holds the launch timestamp string passed in, shadowing the activity's display timeStr
		 * inside this class.
		 */
		private String timeStr;
        public CarpoolingAppointment(String timeStr)
        {
        	this.timeStr=timeStr;
        }
		@Override
		public void run() {
			List<String> file=new ArrayList<String>();
			// Coordinates are sent longitude first, then latitude, separated by a comma.
			String startLocation=StartPosition.longitude+","+StartPosition.latitude;
			String endLocation=EndPosition.longitude+","+EndPosition.latitude;
			String startAddress=origin.getText().toString();
			String endAddress=destination.getText().toString();
			// In free mode these writes zero the activity's own fields from this worker thread, so
			// the screen keeps the zeroed values afterwards.
			if(freeFlag.equals("1"))
			{
				//表示定价是0，感谢费为0,优惠券为0,不可拼车
				thankFeeI=0;
				couponsMoney=0;
				carpoolFlag="0";
			}
		    // localZone is sent empty unless EndPosition.townShip has been set.
		    String localZone="";
			if(EndPosition.townShip!=null)
			{
				localZone=EndPosition.townShip;
			}
			if(freeFlag.equals("1"))
			{
				price=0;
			}
			String path=Url.MAIN_URL+"order/create?orderType=0";
			String[] paramterName={"launchDate","launchDateSuppleMent","startLocation","startAddress","endLocation","endAddress","distance","price","thankFee","supplementInfo","promoFee","promoCardId","personCount","carpoolFlag","freeFlag","rangeFlag","localZone"};
			// Names and values are parallel arrays of 17 entries each. The name at index i is sent
			// with the value at index i, so both arrays must change together.
			String[] paramterValue={timeStr,timeTypeStr,startLocation,startAddress,endLocation,endAddress,distanceStr,Static.retainDecimal(price),thankFeeI+"",leaveMessageStr,couponsMoney+"",promoCardId+"",numberStr,carpoolFlag,freeFlag,rangeFlag,localZone};
			jsonCarpoolingAppointent=Post.postForm(context, path, paramterName, paramterValue, "", file);
			// The reply is left in jsonCarpoolingAppointent and handled by handler case 2.
			handler.sendEmptyMessage(2);
		}
	}
	
	class GetCharge implements Runnable{
		@Override
		public void run() {
			String path=Url.MAIN_URL+"order/price";
			String[] paramterName={"distance","personcount","type","rangeFlag","launchDate","carpoolFlag"};
			// Six parallel name and value entries; the type is fixed at "0". The reply lands in
			// jsonGetCharge for handler case 1.
			String[] paramterValue={distanceStr,numberStr,"0",rangeFlag,launchTimeStamp+"",carpoolFlag};
			jsonGetCharge=Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}
	
	class GetBanner implements Runnable{
		@Override
		public void run() {
			String path=Url.MAIN_URL+"other/getbanner?type=2";
			// No parameters are sent; the type is fixed in the query string.
			String[] paramterName={};
			String[] paramterValue={};
			jsonBanner=Post.postParameter(context, path, paramterName, paramterValue);
			// Handler case 3 parses jsonBanner and builds the banner pager.
			handler.sendEmptyMessage(3);
		}
	}
	 
	/**
	 * The handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread. Worker threads pass data only through the json fields;
	 * the message carries just the code.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  int status;
		  String message;
		  switch (msg.what) {
		  case 1:
				// A null or empty reply, for example when the post fails, shows the server-error
				// toast and leaves the button state unchanged.
				if (jsonGetCharge != null && !jsonGetCharge.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonGetCharge);
						status = jo.getInt("status");
						// Status 0 enables ordering and chooses the visible panel by freeFlag. The
						// price is read from the nested data object's "data" field.
						if (status == 0) {
							appointment.setEnabled(true);
							if (freeFlag.equals("0")) {
								hidden.setVisibility(View.VISIBLE);
								levelAppearance.setVisibility(View.GONE);
							} else {
								hidden.setVisibility(View.GONE);
								levelAppearance.setVisibility(View.VISIBLE);
							}
							//获取价格
							JSONObject datas = jo.getJSONObject("data");
							price = datas.getDouble("data");
							priceTv.setText(Static.retainDecimal(price));
						} else if (status == 1) {
							message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context,R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context,R.string.err_001);
								// ERR_001 writes "1" as the login state, so the next login check
								// sends the user to LoginActivity.
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context,R.string.err_003);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						}
						else
						{
							// Any status other than 0 or 1 shows the server's message text as it
							// is.
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(context,getResources().getString(R.string.abnormalServer));
				}
			  break;
			case 2:
				// The loading dialog is dismissed and the button re-enabled before parsing, so any
				// failure below still leaves ordering possible.
				loadingDialog.dismiss();
				appointment.setEnabled(true);
				if (jsonCarpoolingAppointent != null&& !jsonCarpoolingAppointent.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonCarpoolingAppointent);
						status = jo.getInt("status");
						if (status == 0) {
							JSONObject data = jo.getJSONObject("data");
							JSONObject orderData = data.getJSONObject("data");
							// The order id is read as a long from data.data and passed on as a
							// string.
							String orderId=orderData.getLong("orderId")+"";
							long timeDifference=0;
							Intent appointmentIntent=new Intent(CarpoolingActivity.this,NotifyOwnerActivity.class);
							appointmentIntent.putExtra("orderType", "0");
							appointmentIntent.putExtra("orderId", orderId);
							appointmentIntent.putExtra("timeDifference", timeDifference);
							startActivity(appointmentIntent);
							// The screen finishes after opening the owner-notice screen, so back
							// does not return to the booking form.
							finish();
						} else if (status == 1) {
							message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context,R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context,R.string.err_001);
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context,R.string.err_003);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						}
						else
						{
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(context,getResources().getString(R.string.abnormalServer));
				}
			  break;
			case 3:
				if(jsonBanner!=null&&!jsonBanner.equals(""))
				{
					try {
						JSONObject jo = new JSONObject(jsonBanner);
						status = jo.getInt("status");
						if (status == 0) {
							Gson gson=new Gson();
							// The whole reply is mapped to BannerBean with Gson, and its data.data
							// part supplies the banner entries.
							BannerBean bannerBean=gson.fromJson(jsonBanner, BannerBean.class);
							BannerBean.BannerBean1.BannerBean2 bannerBeanMessage=bannerBean.data.data;
							getAdViewPager(bannerBeanMessage);
						} else if (status == 1) {
							message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context,R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context,R.string.err_001);
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context,R.string.err_003);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						}
						else
						{
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					ToastUtil.show(context, "网络异常，请稍后再试");
				}
			break;
			}
		}
	};
	
	private final class ClickListener implements android.view.View.OnClickListener {
		private int mPosition;
		private String [] link;
		private String [] page;
		public ClickListener(int position,String [] link,String [] page) {
			mPosition = position;
			this.link=link;
			this.page=page;
		}
           
		@Override
		public void onClick(View v) {
			// A non-empty link opens the web view and takes priority over the page name. Otherwise
			// a page name of "yydb" opens OneYuanDolphinActivity, and any other value does
			// nothing.
			if (v instanceof ImageView) {
				String url=link[mPosition];
				String pageName=page[mPosition];
				if (url!=null&&!url.equals("")) {
					Intent webViewIntent=new Intent(context,WebViewActivity.class);
					webViewIntent.putExtra("parameter", "banner");
					webViewIntent.putExtra("url", url);
					startActivity(webViewIntent);
				}
				else if(pageName!=null&&!pageName.equals("")&&pageName.equals("yydb"))
				{
					Intent intent=new Intent(context,OneYuanDolphinActivity.class);
					startActivity(intent);
				}
			}
		}
	}
}
