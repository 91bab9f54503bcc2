// Stand-in for the AMap map SDK's BitmapDescriptorFactory; used under Robolectric in place of the
// real SDK.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0);
	}

	/** The map's own default pin. */
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(null, 0);
	}
}
