// Stand-in for the AMap map SDK's PolylineOptions; used under Robolectric in place of the real SDK.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color;
	float width = 10;

	public PolylineOptions add(LatLng... latLngs) {
		for (LatLng p : latLngs) {
			points.add(p);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
