/*
 * Builds the send-order home screen: a cycling banner of three images with a row of dot
 * indicators, three image buttons and a message entry in the title bar. onCreateView inflates the
 * layout, initView looks up the views and builds the banner, and setListener then wires the touch
 * and click handlers. Each button shows its pressed image on touch-down and, on release, restores
 * the normal image and opens an activity. The order and message entries first read the cached
 * "isLogin" value and open LoginActivity unless it is "0". onResume and onPause start and stop the
 * banner's auto-scrolling.
 */
package com.cyranex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.activity.CarpoolingActivity;
import com.cyranex.activity.Delivery1Activity;
import com.cyranex.activity.LoginActivity;
import com.cyranex.activity.MessageListActivity;
import com.cyranex.activity.MyOrderActivity;
import com.cyranex.util.ACache;
import com.cyranex.util.autoScrollViewPager.AutoScrollViewPager;
import com.cyranex.util.autoScrollViewPager.CycleAdapter;
import com.cyranex.view.MyImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄件
 * */
public class FragmentSend extends Fragment{
	
	/**
	 * Root of the inflated layout; initView and getAdViewPager find every child through it, so it
	 * must be assigned first.
	 */
	private View view;
	private LinearLayout back;
	private TextView title;
	private LinearLayout right;
	private ImageView message;
	
	MyImageButton carpoolButton, deliveryButton, ordersButton;
	
	private AutoScrollViewPager autoScrollViewPager;
	
	private List<ImageView> imageList;
	private LinearLayout dot;
	/**
	 * Index of the dot that is currently enabled, kept in 0..imageList.size()-1, so the page
	 * listener knows which dot to turn off.
	 */
	private int prePosition = 0;

	private ACache cache;
	/**
	 * Reread from the cache on every order or message tap, so a login state written after the view
	 * was built is still seen.
	 */
	private String isLogin = null;   //是否登录

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_send, null);
		
		initView();
		setListener();
		
		return view;
	}
	
	private void initView() {
		cache = ACache.get(getActivity());
		back = (LinearLayout) view.findViewById(R.id.back);
		// INVISIBLE rather than GONE keeps the back area's space in the title bar.
		back.setVisibility(View.INVISIBLE);
		title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.send_order);
		right = (LinearLayout) view.findViewById(R.id.right);
		message = (ImageView) view.findViewById(R.id.message);
		message.setVisibility(View.VISIBLE);
		
		carpoolButton = (MyImageButton) view.findViewById(R.id.imageButton1);    //顺路捎带
		deliveryButton = (MyImageButton) view.findViewById(R.id.imageButton2);
		ordersButton = (MyImageButton) view.findViewById(R.id.imageButton3);	//我的订单
		
		dot = (LinearLayout) view.findViewById(R.id.dot);
		
		autoScrollViewPager = (AutoScrollViewPager) view.findViewById(R.id.autoScrollViewPager);
		// Needs dot and autoScrollViewPager assigned above, since it adds dots to one and an
		// adapter to the other.
		getAdViewPager();
	}
	
	private void getAdViewPager() {
		imageList = new ArrayList<ImageView>();

		// One page and one dot are made per entry, and the page listener uses imageList.size() for
		// its modulo, so adding a resource here adds both with no other change.
		int[] image = { R.mipmap.send_banner1, R.mipmap.send_banner2,
				R.mipmap.send_banner3};
		for (int imageRes : image) {
			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(imageRes);
			imageList.add(iv);

			// 动态加点
			View pointView = new View(getActivity());
			// LayoutParams sizes are in pixels: each dot is 20 by 20 with a 15 pixel gap on its
			// left.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.leftMargin = 15;
			pointView.setLayoutParams(params);
			pointView.setBackgroundResource(R.drawable.selector_dots);
			// The disabled state gives the unselected look from the selector; only the dot for the
			// current page is enabled.
			pointView.setEnabled(false);

			dot.addView(pointView);// 往容器中添加点
		}
		CycleAdapter cyclePageAdapter = new CycleAdapter(imageList);
		autoScrollViewPager.setAdapter(cyclePageAdapter);
		autoScrollViewPager.setInterval(4000);
		autoScrollViewPager.startAutoScroll();
		autoScrollViewPager.setCycle(true);

		// Matches prePosition's starting value of 0, so the first page change turns this dot off
		// again.
		dot.getChildAt(0).setEnabled(true);

		autoScrollViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						dot.getChildAt(prePosition).setEnabled(false);
						// The modulo folds any pager position onto a dot index; with three images,
						// position 4 lights dot 1 (4 % 3 = 1), and that index is stored for the
						// next call to disable.
						dot.getChildAt(position % imageList.size()).setEnabled(
								true);
						prePosition = position % imageList.size();
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}
	
	private void setListener() {
		// Each touch handler returns false, so the event still goes on to the button's own touch
		// handling instead of being consumed here.
		carpoolButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v instanceof MyImageButton) {
					MyImageButton btn = (MyImageButton) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btn.setImageResource(R.mipmap.home_passenger_carpool_press);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btn.setImageResource(R.mipmap.home_passenger_carpool_normal);
						Intent carIntent = new Intent(getActivity(), CarpoolingActivity.class);
						startActivity(carIntent);
					}
				}
				return false;
			}
		});
		
		deliveryButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v instanceof MyImageButton) {
					MyImageButton btn = (MyImageButton) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btn.setImageResource(R.mipmap.home_passenger_express_delivery_press);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btn.setImageResource(R.mipmap.home_passenger_express_delivery_normal);
						Intent cargoIntent = new Intent(getActivity(), Delivery1Activity.class);
						startActivity(cargoIntent);
					}
				}
				return false;
			}
		});
		
		ordersButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v instanceof MyImageButton) {
					MyImageButton btn = (MyImageButton) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btn.setImageResource(R.mipmap.home_orders_press);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btn.setImageResource(R.mipmap.home_orders_normal);
						
						// A cached value of "0" counts as logged in; null or any other value sends
						// the user to LoginActivity instead of the order list.
						isLogin = cache.getAsString("isLogin");
						if (isLogin != null && isLogin.equals("0")) {
							Intent myOrderIntent = new Intent(getActivity(), MyOrderActivity.class);
							myOrderIntent.putExtra("passenger", "passenger");
							startActivity(myOrderIntent);
						} else {
							Intent noLoginIntent = new Intent(
									getActivity(), LoginActivity.class);
							startActivity(noLoginIntent);
						}
					}
				}
				return false;
			}
		});
		
		// A click on the whole right-hand title area, not only the message icon, opens the message
		// list under the same "isLogin" check as the order button.
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isLogin = cache.getAsString("isLogin");
				if (isLogin != null && isLogin.equals("0")) {
					Intent messageListIntent = new Intent(getActivity(), MessageListActivity.class);
					startActivity(messageListIntent);
				} else {
					Intent noLoginIntent = new Intent(getActivity(), LoginActivity.class);
					startActivity(noLoginIntent);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Paired with the stop in onPause, so the banner scrolls only while the fragment is in the
		// foreground.
		autoScrollViewPager.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();

		autoScrollViewPager.stopAutoScroll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
