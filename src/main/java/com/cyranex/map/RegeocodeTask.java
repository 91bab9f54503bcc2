/*
 * Wraps AMap's GeocodeSearch for reverse geocoding: search sends an asynchronous query for a
 * point. The callback builds a PositionEntity from the formatted address, the township and the
 * nearby POIs. The listener must be set before the result arrives, or the result is dropped.
 */
package com.cyranex.map;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 逆地理编码：查询一个点的地址、乡镇和周边POI，成功后通过
 * OnLocationGetListener.onRegecodeGet 回调。
 */
public class RegeocodeTask implements GeocodeSearch.OnGeocodeSearchListener {

	// 周边POI的搜索半径（米）
	private static final float SEARCH_RADIUS = 1000;

	private GeocodeSearch mGeocodeSearch;

	private OnLocationGetListener mOnLocationGetListener;

	public RegeocodeTask(Context context) {
		mGeocodeSearch = new GeocodeSearch(context);
		mGeocodeSearch.setOnGeocodeSearchListener(this);
	}

	public void setOnLocationGetListener(OnLocationGetListener onLocationGetListener) {
		mOnLocationGetListener = onLocationGetListener;
	}

	public void search(double latitude, double longitude) {
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latitude, longitude),
				SEARCH_RADIUS, GeocodeSearch.AMAP);
		mGeocodeSearch.getFromLocationAsyn(regeocodeQuery);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
		if (resultCode == 0 && regeocodeResult != null
				&& regeocodeResult.getRegeocodeAddress() != null && mOnLocationGetListener != null) {
			RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
			// Coordinates come from the query point, not from the result, so the entity holds
			// exactly the point that was searched.
			LatLonPoint point = regeocodeResult.getRegeocodeQuery().getPoint();
			PositionEntity entity = new PositionEntity(point.getLatitude(), point.getLongitude(),
					regeocodeAddress.getFormatAddress(), "");
			entity.townShip = regeocodeAddress.getTownship();
			entity.poiItems = regeocodeAddress.getPois();
			mOnLocationGetListener.onRegecodeGet(entity);
		}
	}
}
