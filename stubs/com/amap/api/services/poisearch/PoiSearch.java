// Stand-in for the AMap search SDK's PoiSearch (keyword search of places in a city); used under
// Robolectric in place of the real SDK. The places come from the backend stand-in:
// GET <sld.url>poi/search?keyword=..&city=.. -> data.data = [{name, latitude, longitude}].
// The search runs on a background thread; the listener gets the result on the main looper
// (code 0, or 27 when the request fails).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import stub.sdk.HttpJson;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				int code = 0;
				try {
					JSONArray rows = (JSONArray) HttpJson.getData("poi/search?keyword=" + HttpJson.enc(query.keyword)
							+ "&city=" + HttpJson.enc(query.city));
					ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject o = rows.getJSONObject(i);
						pois.add(new PoiItem(new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude")),
								o.optString("name")));
					}
					result = new PoiResult(pois);
				} catch (Exception e) {
					code = 27;
				}
				final PoiResult r = result;
				final int c = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(r, c);
						}
					}
				});
			}
		}).start();
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		final String keyword;
		final String city;

		/**
		 * type is dropped in this stub, so results are not narrowed by category, unlike AMap,
		 * which filters the places by it.
		 */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.city = city;
		}
	}
}
