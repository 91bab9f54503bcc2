/*
 * Requests one location fix through the AMap location proxy and turns a successful result into a
 * PositionEntity for OnLocationGetListener. A single static instance is kept, and the request
 * starts in its constructor, so the first getInstance call starts locating. onDestroy removes
 * updates, destroys the proxy and clears the static field. After that, the next getInstance builds
 * a new instance and requests a fix again.
 */
package com.cyranex.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 单次定位。getInstance 第一次创建时发起一次定位，定位成功后通过
 * OnLocationGetListener.onLocationGet 回调位置；onDestroy 后再次 getInstance 会重新定位。
 */
public class LocationTask implements AMapLocationListener {

	private static LocationTask mLocationTask;

	private LocationManagerProxy mLocationManagerProxy;

	private OnLocationGetListener mOnLocationGetListener;

	private LocationTask(Context context) {
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// 间隔时间为-1，只定位一次
		mLocationManagerProxy.requestLocationData("lbs", -1, 0, this);
	}

	public static LocationTask getInstance(Context context) {
		if (mLocationTask == null) {
			// The application context keeps the static instance from holding on to an activity.
			mLocationTask = new LocationTask(context.getApplicationContext());
		}
		return mLocationTask;
	}

	public void setOnLocationGetListener(OnLocationGetListener onLocationGetListener) {
		mOnLocationGetListener = onLocationGetListener;
	}

	public void onDestroy() {
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
		mOnLocationGetListener = null;
		mLocationTask = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Results are dropped when no listener is set, when they are null, or when their error
		// code is not 0.
		if (mOnLocationGetListener != null && amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			PositionEntity entity = new PositionEntity(amapLocation.getLatitude(),
					amapLocation.getLongitude(), amapLocation.getAddress(), amapLocation.getCityCode());
			mOnLocationGetListener.onLocationGet(entity);
		}
	}

	/**
	 * The plain Android Location callbacks stay empty; only the AMapLocation overload reports
	 * results.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
