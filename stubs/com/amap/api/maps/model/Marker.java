// Stand-in for the AMap map SDK's Marker (one entry of the AMap stand-in's marker list); used under
// Robolectric in place of the real SDK.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> owner;
	private LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private Object object;
	private int pixelX = -1, pixelY = -1;

	/** Made by AMap.addMarker, which passes its marker list. */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/** Pins the marker to a screen point of the map view (it no longer follows a coordinate). */
	public void setPositionByPixels(int x, int y) {
		pixelX = x;
		pixelY = y;
	}

	public void remove() {
		owner.remove(this);
	}
}
