// Stand-in for the AMap search SDK's RouteSearch; used under Robolectric in place of the real SDK.
// A drive route is a straight path between the two points; it is computed on a background thread
// and reported (code 0) to the listener on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {
	public static final int DrivingDefault = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	/**
	 * The context is ignored here.
	 */
	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the SDK's search of AMap's servers, this never fails and never reports an error code;
	 * only the query's two points are read.
	 */
	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DriveRouteResult result = new DriveRouteResult(query.fromAndTo.from, query.fromAndTo.to);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onDriveRouteSearched(result, 0);
						}
					}
				});
			}
		}).start();
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		/** mode, pass-by points and avoided areas/road do not change a straight path. */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}
}
