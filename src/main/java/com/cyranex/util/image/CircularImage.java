/*
 * Paints an image view's drawable through a BitmapShader, scaled to cover the target rectangle and
 * centred, then fills a circle with that paint. setShader is shared with RoundedCornersImage,
 * which fills a rounded rectangle instead. When there is no drawable or the area is empty, drawing
 * falls back to plain ImageView.
 */
package com.cyranex.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片居中裁剪后画成圆
 */
public class CircularImage extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Content area inside the padding; the circle is the largest square centred in it.
		RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		float size = Math.min(area.width(), area.height());
		RectF circle = new RectF(area.centerX() - size / 2, area.centerY() - size / 2,
				area.centerX() + size / 2, area.centerY() + size / 2);
		if (!setShader(paint, getDrawable(), circle)) {
			super.onDraw(canvas);
			return;
		}
		// The shader maps bitmap pixels into the circle's coordinates, so only the part of the
		// image inside the circle shows.
		canvas.drawCircle(circle.centerX(), circle.centerY(), size / 2, paint);
	}

	/**
	 * 把图片居中裁剪铺满 dst，设为画笔的着色器；没有图片时返回 false
	 */
	static boolean setShader(Paint paint, Drawable drawable, RectF dst) {
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null || dst.width() <= 0 || dst.height() <= 0) {
			return false;
		}
		// CLAMP repeats edge pixels, but with cover scaling the edges are never reached inside
		// dst.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Takes the larger ratio so the image covers dst on both axes. Example: a 200x100 bitmap
		// into 100x100 gives max(0.5, 1) = 1, so the width overflows.
		float scale = Math.max(dst.width() / bitmap.getWidth(), dst.height() / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled image: in that example the x offset is (100-200)/2 = -50, cutting 50
		// px off each side.
		matrix.postTranslate(dst.left + (dst.width() - bitmap.getWidth() * scale) / 2,
				dst.top + (dst.height() - bitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		return true;
	}

	/**
	 * BitmapDrawables give their bitmap directly. Other drawables are drawn into a new bitmap at
	 * their intrinsic size on every call, and those with no intrinsic size give null.
	 */
	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
