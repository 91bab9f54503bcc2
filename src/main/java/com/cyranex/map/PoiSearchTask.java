/*
 * Runs an asynchronous AMap keyword search for POIs within a city. On success it replaces the
 * RecomandAdapter's list with PositionEntity items built from each POI's coordinates and title.
 * The city from the latest search call is kept in mCity and stored as each entity's cityCode.
 */
package com.cyranex.map;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键字搜索POI，结果（名称作为地址）填入 RecomandAdapter 并刷新列表。
 */
public class PoiSearchTask implements PoiSearch.OnPoiSearchListener {

	private Context mContext;

	private RecomandAdapter mRecomandAdapter;

	private String mCity;

	public PoiSearchTask(Context context, RecomandAdapter recomandAdapter) {
		mContext = context;
		mRecomandAdapter = recomandAdapter;
	}

	public void search(String keyWord, String city) {
		mCity = city;
		// The category is an empty string, so only the keyword and the city narrow the search.
		PoiSearch.Query query = new PoiSearch.Query(keyWord, "", city);
		PoiSearch poiSearch = new PoiSearch(mContext, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int resultCode) {
		// On a nonzero code or a null result the adapter keeps its previous list.
		if (resultCode == 0 && poiResult != null && poiResult.getPois() != null) {
			List<PositionEntity> entities = new ArrayList<PositionEntity>();
			for (PoiItem poiItem : poiResult.getPois()) {
				LatLonPoint point = poiItem.getLatLonPoint();
				entities.add(new PositionEntity(point.getLatitude(), point.getLongitude(),
						poiItem.getTitle(), mCity));
			}
			mRecomandAdapter.setPositionEntities(entities);
			mRecomandAdapter.notifyDataSetChanged();
		}
	}
}
