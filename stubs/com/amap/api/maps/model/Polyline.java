// Stand-in for the AMap map SDK's Polyline (one entry of the AMap stand-in's line list); used under
// Robolectric in place of the real SDK.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<Polyline> owner;
	private final List<LatLng> points;
	private final int color;
	private final float width;

	/** Made by AMap.addPolyline, which passes its line list. */
	public Polyline(List<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		owner.remove(this);
	}
}
