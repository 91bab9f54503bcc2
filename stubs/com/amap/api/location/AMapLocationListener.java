// Stand-in for the AMap location SDK's AMapLocationListener; used under Robolectric in place of
// the real SDK.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
