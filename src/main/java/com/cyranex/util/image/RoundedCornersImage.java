/*
 * Fills the whole padded area with the drawable, scaled to cover and centred through
 * CircularImage.setShader, and clips it to a rounded rectangle. With no drawable or an empty area
 * it draws as a plain ImageView.
 */
package com.cyranex.util.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片居中裁剪后画成圆角矩形
 */
public class RoundedCornersImage extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedCornersImage(Context context) {
		super(context);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		if (!CircularImage.setShader(paint, getDrawable(), area)) {
			super.onDraw(canvas);
			return;
		}
		// The 8 dp radius is converted on every draw; at density 3 it is 24 px.
		float radius = 8 * getResources().getDisplayMetrics().density;
		canvas.drawRoundRect(area, radius, radius, paint);
	}
}
