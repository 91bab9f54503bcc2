// Stand-in for the AMap map SDK's MapView; used under Robolectric in place of the real SDK. It lays
// out as a plain View (draws nothing) and hands its lifecycle to the AMap stand-in; the camera is
// kept across onSaveInstanceState/onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends View {
	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("mapview_camera")) {
			double[] c = savedInstanceState.getDoubleArray("mapview_camera");
			getMap().setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]));
		}
	}

	public void onResume() {
		getMap().onResume();
	}

	public void onPause() {
		getMap().onPause();
	}

	public void onDestroy() {
		getMap().onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = getMap().getCameraPosition();
		outState.putDoubleArray("mapview_camera",
				new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
	}
}
