// Stand-in for the AMap search SDK's RegeocodeQuery (a point and a search radius in metres); used
// under Robolectric in place of the real SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	/**
	 * latLonType is dropped in this stub, unlike AMap, where GeocodeSearch.GPS makes the SDK
	 * convert the point first.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
