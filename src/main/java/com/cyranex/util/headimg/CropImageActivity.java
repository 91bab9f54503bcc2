/*
 * Loads the image file named by the "path" extra, downsampled so neither side exceeds MAX_SIZE,
 * and shows it. On confirm it cuts the largest centred square, writes it to a new file in the
 * cache directory and returns that file's path as RESULT_OK. onClick relies on the bitmap field
 * that onCreate sets, so onCreate finishes the activity at once when decoding fails. Back returns
 * RESULT_CANCELED with no data.
 */
package com.cyranex.util.headimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.cameraalbum.FileSave;

import java.io.File;

/**
 * 裁剪图片：显示传入的 "path" 图片，确定后裁出居中的正方形，存入应用缓存目录，
 * RESULT_OK 返回裁剪后文件的 "path"。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/**
	 * 读入图片时宽高都不超过该值
	 */
	private static final int MAX_SIZE = 1024;

	/**
	 * Set in onCreate, possibly replaced by the rotated result, and read when confirm is pressed.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parts_activity_crop);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.parts_crop_title);
		ImageView cropImage = (ImageView) findViewById(R.id.cropImage);
		TextView cropConfirm = (TextView) findViewById(R.id.cropConfirm);
		back.setOnClickListener(this);
		cropConfirm.setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		bitmap = decode(path);
		// Covers both a missing extra and a file that BitmapFactory cannot decode, since decode
		// returns null in both cases.
		if (bitmap == null) {
			ToastUtil.show(this, R.string.parts_crop_fail);
			finish();
			return;
		}
		// 只纠正 90 度的拍照旋转，与其他页面一致
		if (Static.readPictureDegree(path) == 90) {
			bitmap = Static.toturn(bitmap);
		}
		cropImage.setImageBitmap(bitmap);
	}

	/**
	 * 按 2 的幂采样读入，宽高都不超过 MAX_SIZE
	 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 image tries 4000/1 and 4000/2, both over 1024, then stops at
		// sampleSize 4 because 4000/4 = 1000 and 3000/4 = 750.
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.cropConfirm:
			// 以短边为边长裁出居中的正方形
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int side = Math.min(width, height);
			// Example: an 800x600 bitmap gives side 600, x offset (800-600)/2 = 100 and y offset
			// 0.
			Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
			// The current time in milliseconds is part of the name, so crops made at different
			// moments go to different files.
			File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			if (!FileSave.saveBitmap(file.getAbsolutePath(), square)) {
				ToastUtil.show(this, R.string.parts_crop_fail);
				// On a failed save the activity stays open, so the user can confirm again or go
				// back.
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
