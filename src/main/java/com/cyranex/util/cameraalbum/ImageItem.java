/*
 * Pairs a selected image's file path with its thumbnail. AlbumActivity matches selections by path,
 * and the bitmap can be null.
 */
package com.cyranex.util.cameraalbum;

import android.graphics.Bitmap;

/**
 * 一张已选图片：本地文件路径及其缩略图
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
