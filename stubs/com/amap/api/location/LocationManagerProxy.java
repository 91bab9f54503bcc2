// Stand-in for the AMap location SDK 1.x LocationManagerProxy; used under Robolectric in place of
// the real SDK. The position is fixed by System properties sld.lat / sld.lng (default Beijing,
// 39.9042 / 116.4074) and sld.city / sld.citycode / sld.address. Fixes go to the listener on the
// main looper, again every minTime ms when minTime > 0, until removeUpdates/destroy.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, List<Runnable>> requests = new HashMap<AMapLocationListener, List<Runnable>>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** The fix that the stand-in reports, read from the System properties at each call. */
	private static AMapLocation currentLocation(String provider) {
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(System.getProperty("sld.lat", "39.9042")));
		location.setLongitude(Double.parseDouble(System.getProperty("sld.lng", "116.4074")));
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		location.setCity(System.getProperty("sld.city", "北京市"));
		location.setCityCode(System.getProperty("sld.citycode", "010"));
		location.setAddress(System.getProperty("sld.address", "北京市东城区东长安街"));
		return location;
	}

	/**
	 * minDistance is ignored in this stub, so a fix is sent on every timer tick; the SDK sends no
	 * new fix until the device has moved that far.
	 */
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				List<Runnable> mine = requests.get(listener);
				if (mine == null || !mine.contains(this)) {
					return;
				}
				if (minTime > 0) {
					handler.postDelayed(this, minTime);
				} else {
					mine.remove(this);
				}
				listener.onLocationChanged(currentLocation(provider));
			}
		};
		if (!requests.containsKey(listener)) {
			requests.put(listener, new ArrayList<Runnable>());
		}
		requests.get(listener).add(deliver);
		handler.post(deliver);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		requestLocationData(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<Runnable> mine = requests.remove(listener);
		if (mine != null) {
			for (Runnable r : mine) {
				handler.removeCallbacks(r);
			}
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(requests.keySet())) {
			removeUpdates(listener);
		}
	}
}
