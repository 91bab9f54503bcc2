/*
 * Central setup for Universal-Image-Loader: getInstance initializes the shared loader once with
 * the default configuration. The getOptionsN methods each build a new DisplayImageOptions for one
 * use case. All of them cache on disk, and all but getOptions3 also cache in memory.
 */
package com.cyranex.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torlaza.sld.R;

/**
 * 图片加载（Universal-Image-Loader），第一次使用时按默认配置初始化
 */
public class ImageLoaderHelper {

	public static synchronized ImageLoader getInstance(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The check is synchronized so concurrent first callers initialize only once; the
		// application context keeps no activity alive.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoader;
	}

	/** 头像：加载中、无地址、失败时显示默认头像 */
	public static DisplayImageOptions getOptions1() {
		// RGB_565 drops alpha and uses two bytes per pixel instead of four.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.no_head)
				.showImageForEmptyUri(R.mipmap.no_head)
				.showImageOnFail(R.mipmap.no_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 普通图片（广告、车辆照片等） */
	public static DisplayImageOptions getOptions2() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 大图查看：不放内存缓存，按照片方向显示 */
	public static DisplayImageOptions getOptions3() {
		// Decodes at a power-of-two downsample and follows the EXIF orientation; skipping the
		// memory cache keeps large bitmaps out of it.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}

	/** 列表里的商品图片：重新加载前先清空 */
	public static DisplayImageOptions getOptions4() {
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
