/*
 * Draws the Holo wheel skin: the background from the base class, then two thick lines in the
 * style's holoBorderColor framing the middle row.
 */
package com.cyranex.extra.wheel.graphics;

import android.graphics.Canvas;

import com.cyranex.extra.wheel.widget.WheelView;

/**
 * Holo 皮肤：背景，中间选中行上下各一条 style.holoBorderColor 的粗线
 */
public class HoloDrawable extends WheelDrawable {

	private int mWheelSize;
	private int mItemHeight;

	public HoloDrawable(int width, int height, WheelView.WheelViewStyle style, int wheelSize, int itemHeight) {
		super(width, height, style);
		mWheelSize = wheelSize;
		mItemHeight = itemHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int top = mItemHeight * (mWheelSize / 2);
		mPaint.setColor(mStyle.holoBorderColor);
		// Thicker than the common skin: a 135 px row gives 135/22 = 6 px, and it is never under 2.
		mPaint.setStrokeWidth(Math.max(2, mItemHeight / 22));
		canvas.drawLine(0, top, mWidth, top, mPaint);
		canvas.drawLine(0, top + mItemHeight, mWidth, top + mItemHeight, mPaint);
	}
}
