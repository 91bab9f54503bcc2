/*
 * Makes a bitmap that fits within maxWidth × maxHeight, using two decodes of a uri. The first is a
 * bounds-only pass that picks a power-of-two sample size. The second is a real decode, followed by
 * an exact proportional scale-down. decode opens a fresh stream each time, so each pass reads from
 * the start.
 */
package com.cyranex.util.cameraalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按最大宽高压缩图片
 */
public class ImageCompress {

	/**
	 * 从 uri 读取图片，先按 2 的幂采样，再等比缩放到 maxWidth x maxHeight 以内。读取失败返回 null。
	 */
	public Bitmap compressFromUri(Context context, CompressOptions compressOptions) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, compressOptions.uri, options);
		// Bounds of zero or less mean the uri could not be opened or decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample while both halved sides still reach the maximum. For 4000×3000 with a
		// 200×200 limit it stops at 8 (500×375), because 16 would give 187 for the height.
		while (options.outWidth / (sampleSize * 2) >= compressOptions.maxWidth
				&& options.outHeight / (sampleSize * 2) >= compressOptions.maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(context, compressOptions.uri, options);
		if (bitmap == null) {
			return null;
		}
		// 采样后仍超出范围时等比缩小
		float scale = Math.min((float) compressOptions.maxWidth / bitmap.getWidth(),
				(float) compressOptions.maxHeight / bitmap.getHeight());
		// For that 500×375 bitmap, scale = min(0.4, 0.53) = 0.4, giving 200×150; neither side ever
		// drops below 1.
		if (scale < 1) {
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/**
	 * file:// 或无 scheme 的 uri 直接读文件，其他交给 ContentResolver
	 */
	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			// A missing file raises FileNotFoundException, which is an IOException, so it is
			// caught and gives null.
			if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
				in = new FileInputStream(uri.getPath());
			} else {
				in = context.getContentResolver().openInputStream(uri);
			}
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class CompressOptions {
		public Uri uri;
		public int maxWidth;
		public int maxHeight;
	}
}
