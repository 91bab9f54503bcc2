/*
 * Gesture callbacks that toggle a details panel: a single tap flips it, and a mostly vertical
 * fling sets it. setOpen keeps the flag, the visibility and the rotation of the handle arrow in
 * step. The open value passed to the constructor must match the panel's current state, or the
 * first tap goes the wrong way.
 */
package com.cyranex.util;

import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 订单详情的展开/收起：点一下或上下滑动把手图标时切换详情面板，把手箭头随之翻转
 */
public class MyOnGestureListener implements OnGestureListener {
	private boolean open;
	private final LinearLayout panel;
	private final ImageView handle;

	/**
	 * @param open 面板当前是否展开
	 */
	public MyOnGestureListener(boolean open, LinearLayout panel, ImageView handle) {
		this.open = open;
		this.panel = panel;
		this.handle = handle;
	}

	private void setOpen(boolean open) {
		this.open = open;
		panel.setVisibility(open ? View.VISIBLE : View.GONE);
		handle.setRotation(open ? 0 : 180);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, so GestureDetector goes on to report taps and flings.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		setOpen(!open);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/** 向上滑收起，向下滑展开 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityY) > Math.abs(velocityX)) {
			// A positive velocityY is a downward fling, which opens the panel.
			setOpen(velocityY > 0);
			return true;
		}
		return false;
	}
}
