// Stand-in for the AMap map SDK's UiSettings (on-map controls; the stand-in draws none, so it only
// keeps the settings); used under Robolectric in place of the real SDK.
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true;
	boolean scaleControlsEnabled;
	boolean myLocationButtonEnabled;
	int logoPosition;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
