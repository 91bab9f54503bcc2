// Stand-in for the AMap map SDK's PolylineOptions; used under Robolectric in place of the real SDK.
// Nothing is drawn, so the points and colour are not kept.
package com.amap.api.maps.model;

public class PolylineOptions {
	public PolylineOptions add(LatLng... latLngs) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
