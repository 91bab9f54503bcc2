// Stand-in for the AMap SDK's DrivingRouteOverlay; used under Robolectric in place of the real
// SDK. The stand-in route is a straight path, so the overlay is a start marker, an end marker and
// one line between them, added to / removed from the AMap stand-in's lists.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final AMap aMap;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> lines = new ArrayList<Polyline>();

	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
	}

	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected int getDriveColor() {
		return Color.BLUE;
	}

	/** A straight path has no step nodes, so there is nothing to show or hide. */
	public void setNodeIconVisibility(boolean visible) {
	}

	public void addToMap() {
		markers.add(aMap.addMarker(new MarkerOptions().position(start).title("起点").icon(getStartBitmapDescriptor())));
		markers.add(aMap.addMarker(new MarkerOptions().position(end).title("终点").icon(getEndBitmapDescriptor())));
		lines.add(aMap.addPolyline(new PolylineOptions().add(start, end).color(getDriveColor())));
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		for (Polyline l : lines) {
			l.remove();
		}
		markers.clear();
		lines.clear();
	}

	public void zoomToSpan() {
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
				LatLngBounds.builder().include(start).include(end).build(), 50));
	}
}
