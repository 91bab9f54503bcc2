// Stand-in for the AMap map SDK's Polyline (one entry of the AMap stand-in's line list); used under
// Robolectric in place of the real SDK.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
	private final List<Polyline> owner;

	/** Made by AMap.addPolyline, which passes its line list. */
	public Polyline(List<Polyline> owner) {
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
