/*
 * Draws the common wheel skin: the plain background from the base class, then a band over the
 * middle row bordered by two lines.
 */
package com.cyranex.extra.wheel.graphics;

import android.graphics.Canvas;

import com.cyranex.extra.wheel.widget.WheelView;

/**
 * 普通皮肤：背景，中间选中行为白色条带，上下有灰色边线
 */
public class CommonDrawable extends WheelDrawable {

	private int mWheelSize;
	private int mItemHeight;

	public CommonDrawable(int width, int height, WheelView.WheelViewStyle style, int wheelSize, int itemHeight) {
		super(width, height, style);
		mWheelSize = wheelSize;
		mItemHeight = itemHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The middle row starts after wheelSize/2 rows, so 135 px rows with wheelSize 5 put it
		// from 270 to 405.
		int top = mItemHeight * (mWheelSize / 2);
		mPaint.setColor(0xffffffff);
		canvas.drawRect(0, top, mWidth, top + mItemHeight, mPaint);
		mPaint.setColor(0xffc8c8c8);
		// Line width scales with row height: 135/40 gives 3 px, and it is never under 1.
		mPaint.setStrokeWidth(Math.max(1, mItemHeight / 40));
		canvas.drawLine(0, top, mWidth, top, mPaint);
		canvas.drawLine(0, top + mItemHeight, mWidth, top + mItemHeight, mPaint);
	}
}
