// Stand-in for the AMap search SDK's GeocodeSearch (reverse geocoding only); used under Robolectric
// in place of the real SDK. The answer comes from the backend stand-in:
// GET <sld.url>poi/around?latitude=..&longitude=..&radius=.. ->
// data.data = {address, township, pois: [{name, latitude, longitude}]}.
// It runs on a background thread; the listener gets the result on the main looper (code 0, or 27
// when the request fails).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stub.sdk.HttpJson;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int code = 0;
				try {
					JSONObject o = (JSONObject) HttpJson.getData("poi/around?latitude=" + query.point.getLatitude()
							+ "&longitude=" + query.point.getLongitude() + "&radius=" + (int) query.radius);
					JSONArray rows = o.getJSONArray("pois");
					List<PoiItem> pois = new ArrayList<PoiItem>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject p = rows.getJSONObject(i);
						pois.add(new PoiItem(new LatLonPoint(p.getDouble("latitude"), p.getDouble("longitude")),
								p.optString("name")));
					}
					result = new RegeocodeResult(query, new RegeocodeAddress(o.optString("address"), o.optString("township"), pois));
				} catch (Exception e) {
					code = 27;
				}
				final RegeocodeResult r = result;
				final int c = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(r, c);
						}
					}
				});
			}
		}).start();
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
