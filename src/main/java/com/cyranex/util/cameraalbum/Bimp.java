/*
 * Holds the picture selection in static fields, so the album page, the delivery page and the
 * picture grid all work on one shared list. Also decodes large images at a reduced size.
 */
package com.cyranex.util.cameraalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 已选图片的静态存放处。tempSelectBitmap 与 Delivery2Activity.file_list 按下标一一对应。
 */
public class Bimp {
	/**
	 * 已处理的图片数目：PictureGridAdapter.loading() 把它逐步加到 tempSelectBitmap.size()。
	 */
	public static int max = 0;

	/**
	 * 当前选中的图片
	 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * 按采样率读取大图，宽高都不超过 1000 像素
	 */
	public static Bitmap bigImageSize(String path) throws IOException {
		// Reads the file twice. A bounds-only pass fills outWidth and outHeight, then the file is
		// reopened because the first decode used up the stream.
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power-of-two shift that brings both sides to 1000 or less. 4000×3000
		// needs i = 2, giving inSampleSize 4 and a 1000×750 result.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
