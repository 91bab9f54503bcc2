// Stand-in for the AMap map SDK's BitmapDescriptor (a marker image: a bitmap or a resource id);
// used under Robolectric in place of the real SDK.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

}
