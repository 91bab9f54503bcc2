// Stand-in for the AMap map SDK's MarkerOptions; used under Robolectric in place of the real SDK.
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
	float anchorU = 0.5f, anchorV = 1f;
	boolean flat;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}
}
