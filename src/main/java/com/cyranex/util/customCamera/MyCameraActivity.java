/*
 * Opens the camera in onResume and releases it in onPause, while surfaceReady records whether the
 * preview surface exists. Because of this, startPreview runs from whichever of onResume and
 * surfaceCreated comes last, and does nothing without a camera. A shutter click disables the
 * button and hands the JPEG to pictureCallback, which writes it to the cache directory and returns
 * its path. When the surface goes away only the preview stops; the camera is freed on pause.
 */
package com.cyranex.util.customCamera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自定义相机：预览并拍照，照片以 JPEG 存入应用缓存目录，RESULT_OK 返回 "path"（本地文件路径）。
 */
public class MyCameraActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;
	private Button takePicture;
	private boolean surfaceReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parts_activity_camera);
		SurfaceView preview = (SurfaceView) findViewById(R.id.cameraPreview);
		takePicture = (Button) findViewById(R.id.takePicture);
		TextView cancel = (TextView) findViewById(R.id.cameraCancel);
		holder = preview.getHolder();
		holder.addCallback(this);
		takePicture.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera == null) {
			camera = Camera.open();
		}
		if (surfaceReady) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开页面即释放相机，供其他应用使用
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePicture:
			if (camera != null) {
				// 防止重复拍照
				takePicture.setEnabled(false);
				// With null shutter and raw callbacks, only the JPEG callback runs.
				camera.takePicture(null, null, pictureCallback);
			}
			break;
		case R.id.cameraCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 拍得的 JPEG 数据原样写入缓存目录下的 <时间戳>.jpg
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The file is named by the current milliseconds, so each shot gets a new file.
			File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.show(MyCameraActivity.this, R.string.parts_camera_fail);
				// A failed write re-enables the shutter, so the user can try again without leaving
				// the page.
				takePicture.setEnabled(true);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	/**
	 * 竖屏预览
	 */
	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			// Fixed 90° rotation for portrait preview; the saved JPEG bytes are written exactly as
			// the camera delivers them.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag stops onResume from starting a preview on a surface that no longer
		// exists.
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
