/*
 * A started service that prefetches the image stored under "ambassadorPicture" in ACache into the
 * image loader's caches, then stops. Each start stops with its own startId once loading completes,
 * fails or is cancelled. It therefore runs only while a download is pending.
 */
package com.cyranex.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;

import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Url;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 预先下载颜值大使的图片（缓存 "ambassadorPicture" 里的地址）到图片缓存，下载结束后停止。
 */
public class LoadImageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String picture = ACache.get(this).getAsString("ambassadorPicture");
		if (picture == null || picture.equals("")) {
			stopSelf(startId);
			// Not sticky, since there is nothing to redo if the process is killed.
			return START_NOT_STICKY;
		}
		// Backslashes in the stored path become slashes before it is appended to Url.IMAGE_URL,
		// and getOptions2 caches the result in memory and on disk.
		ImageLoaderHelper.getInstance(this).loadImage(Url.IMAGE_URL + picture.replace("\\", "/"),
				ImageLoaderHelper.getOptions2(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// stopSelf with this startId does nothing if a newer start has come in, so
						// that load can finish.
						stopSelf(startId);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						stopSelf(startId);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						stopSelf(startId);
					}
				});
		return START_NOT_STICKY;
	}
}
