// Stand-in for the AMap map SDK's AMap controller; used under Robolectric in place of the real SDK.
// It keeps markers and lines in lists, a camera position, the listeners, and the my-location layer
// (a LocationSource that it activates with its own OnLocationChangedListener). Camera moves call
// onCameraChange at once and onCameraChangeFinish on the main looper. Nothing is drawn.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.9042, 116.4074), 10, 0, 0);

	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnCameraChangeListener cameraChangeListener;
	private boolean loaded;

	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean locationActive;
	/** Nothing is drawn, so the fixes go nowhere. */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(polylines);
		polylines.add(line);
		return line;
	}

	/** The markers now on the map. */
	public List<Marker> getMapScreenMarkers() {
		// Every marker is returned whatever the camera shows, unlike AMap, which returns only the
		// markers inside the current screen.
		return new ArrayList<Marker>(markers);
	}

	/** Stand-in only: the lines now on the map. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/** Stand-in only: a tap on a marker; returns what the click listener returned. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void animateCamera(CameraUpdate update) {
		// The stub jumps straight to the new camera and fires the same callbacks as moveCamera,
		// unlike AMap, which animates the move over time.
		moveCamera(update);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		final CameraPosition position = camera;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		deactivateLocation();
		locationSource = source;
		if (myLocationEnabled) {
			activateLocation();
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activateLocation();
		} else {
			deactivateLocation();
		}
	}

	/**
	 * The type is ignored in this stub, unlike AMap, which uses it to set how the my-location
	 * layer moves the camera with each fix.
	 */
	public void setMyLocationType(int type) {
	}

	private void activateLocation() {
		if (locationSource != null && !locationActive) {
			locationActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	private void deactivateLocation() {
		if (locationSource != null && locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	// Lifecycle, passed on by MapView.
	void onResume() {
		if (myLocationEnabled) {
			activateLocation();
		}
		if (!loaded) {
			loaded = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mapLoadedListener != null) {
						mapLoadedListener.onMapLoaded();
					}
				}
			});
		}
	}

	void onPause() {
		deactivateLocation();
	}

	void onDestroy() {
		deactivateLocation();
		clear();
	}

	CameraPosition getCameraPosition() {
		return camera;
	}

	void setCamera(CameraPosition position) {
		camera = position;
	}
}
