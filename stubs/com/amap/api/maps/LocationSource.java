// Stand-in for the AMap map SDK's LocationSource: AMap calls activate() with its own listener when
// the my-location layer is on, and deactivate() when it goes off; used under Robolectric in place
// of the real SDK.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
