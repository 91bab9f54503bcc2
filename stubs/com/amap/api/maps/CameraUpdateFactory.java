// Stand-in for the AMap map SDK's CameraUpdateFactory; used under Robolectric in place of the real
// SDK.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(target, zoom, current.tilt, current.bearing);
			}
		};
	}

	/** Centres on the bounds, with a zoom level at which their larger side fits (padding ignored). */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
						bounds.northeast.longitude - bounds.southwest.longitude);
				float zoom = current.zoom;
				if (span > 0) {
					// The zoom depends only on the span, not on the map view's size in pixels,
					// unlike AMap, which fits the bounds to the laid-out view.
					zoom = (float) Math.max(3, Math.min(19, Math.log(360 / span) / Math.log(2) - 1));
				}
				return new CameraPosition(center, zoom, current.tilt, current.bearing);
			}
		};
	}
}
