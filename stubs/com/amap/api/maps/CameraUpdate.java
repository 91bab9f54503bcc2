// Stand-in for the AMap map SDK's CameraUpdate (a change of the camera, applied by AMap); used
// under Robolectric in place of the real SDK.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current);
}
