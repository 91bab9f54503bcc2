/*
 * Turns pages on a main-thread timer. startAutoScroll posts scrollTask after interval ms, and the
 * task advances one page and reposts itself while autoScroll is set. stopAutoScroll clears the
 * flag and any pending post. Detaching from the window cancels pending posts but keeps the flag,
 * so attaching again restarts the timer.
 */
package com.cyranex.util.autoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的 ViewPager（广告轮播）：每隔 interval 毫秒翻到下一页；
 * cycle 为 true 时到最后一页后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 4000;
	private boolean cycle = true;
	private boolean autoScroll;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (autoScroll) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页间隔（毫秒） */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first stops repeated start calls from stacking several timers.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// At the last page, cycle jumps to page 0 without animation. Without cycle the page
			// stays put and the timer keeps firing.
			if (cycle) {
				setCurrentItem(0, false);
			}
			return;
		}
		setCurrentItem(next, true);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}
}
