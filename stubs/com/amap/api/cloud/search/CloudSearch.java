// Stand-in for the AMap cloud-search SDK's CloudSearch (rows of a cloud table around a point); used
// under Robolectric in place of the real SDK. The table's rows come from the backend stand-in:
// GET <sld.url>location/nearby?latitude=..&longitude=..&radius=.. ->
// data.data = [{phone, latitude, longitude, nickname?, ...}]. Each row becomes a CloudItem whose title
// is "nickname" (or the phone when absent) and whose custom fields are all the row's fields as strings.
// The query runs on a background thread; the listener set at delivery time gets the result on the
// main looper (code 0, or 27 when the request fails).
package com.amap.api.cloud.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.cloud.model.AMapCloudException;
import com.amap.api.cloud.model.CloudItem;
import com.amap.api.cloud.model.CloudItemDetail;
import com.amap.api.cloud.model.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import stub.sdk.HttpJson;

public class CloudSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnCloudSearchListener listener;

	public CloudSearch(Context context) {
	}

	public void setOnCloudSearchListener(OnCloudSearchListener listener) {
		this.listener = listener;
	}

	public void searchCloudAsyn(final Query query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CloudResult result = null;
				int code = 0;
				try {
					LatLonPoint c = query.bound.center;
					JSONArray rows = (JSONArray) HttpJson.getData("location/nearby?latitude=" + c.getLatitude()
							+ "&longitude=" + c.getLongitude() + "&radius=" + query.bound.radius);
					ArrayList<CloudItem> items = new ArrayList<CloudItem>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject o = rows.getJSONObject(i);
						HashMap<String, String> fields = new HashMap<String, String>();
						for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
							String k = keys.next();
							fields.put(k, o.getString(k));
						}
						String title = o.has("nickname") ? o.getString("nickname") : o.optString("phone");
						items.add(new CloudItem(title, new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude")), fields));
					}
					result = new CloudResult(query, items);
				} catch (Exception e) {
					code = 27;
				}
				final CloudResult r = result;
				final int rc = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onCloudSearched(r, rc);
						}
					}
				});
			}
		}).start();
	}

	public interface OnCloudSearchListener {
		void onCloudSearched(CloudResult result, int rCode);

		void onCloudItemDetailSearched(CloudItemDetail detail, int rCode);
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		/** A circle around center; radius in metres. */
		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	public static class Query {
		final SearchBound bound;

		/** The table id and keyword do not narrow the stand-in's rows. */
		public Query(String tableId, String query, SearchBound bound) throws AMapCloudException {
			this.bound = bound;
		}
	}
}
