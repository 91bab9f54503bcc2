// Stand-in for the AMap search SDK's DrivePath; used under Robolectric in place of the real SDK.
// The stand-in path is straight, its distance (metres) the great-circle distance of its two ends.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * The SDK's DrivePath also gives steps, duration and tolls; this one only distance.
 */
public class DrivePath {
	private final float distance;

	DrivePath(LatLonPoint from, LatLonPoint to) {
		double lat1 = Math.toRadians(from.getLatitude());
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		distance = (float) (2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	public float getDistance() {
		return distance;
	}
}
