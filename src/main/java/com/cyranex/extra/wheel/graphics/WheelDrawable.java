/*
 * Base background for wheel skins: it fills the width and height given at construction with the
 * style's backgroundColor. Subclasses call super.draw first and paint over the result with the
 * shared mPaint.
 */
package com.cyranex.extra.wheel.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.cyranex.extra.wheel.widget.WheelView;

/**
 * 滚轮背景：用 style.backgroundColor 填满
 */
public class WheelDrawable extends Drawable {

	protected int mWidth;
	protected int mHeight;
	protected WheelView.WheelViewStyle mStyle;
	/**
	 * Shared by subclasses, which change its color and stroke width between shapes, so each
	 * drawing step sets what it needs before it draws.
	 */
	protected Paint mPaint = new Paint();

	public WheelDrawable(int width, int height, WheelView.WheelViewStyle style) {
		mWidth = width;
		mHeight = height;
		mStyle = style;
	}

	@Override
	public void draw(Canvas canvas) {
		mPaint.setColor(mStyle.backgroundColor);
		canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, whatever the style colors are.
		return PixelFormat.TRANSLUCENT;
	}
}
