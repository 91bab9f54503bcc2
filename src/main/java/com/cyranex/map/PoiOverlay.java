/*
 * Places one default marker per order at its start coordinates, titled with the start location,
 * and keeps the markers so they can be removed together. Each marker stores the order's list index
 * as its object, so a click handler can look the order up in the same list. That list must keep
 * its order while the markers are shown. zoomToSpan frames all start points.
 */
package com.cyranex.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cyranex.bean.MyOrderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单位置覆盖物：每个订单的起点一个 marker，marker 的 object 是订单在列表中的位置，
 * 点击 marker 时据此取出订单。
 */
public class PoiOverlay {

	private AMap mAMap;

	private List<MyOrderBean.MyOrderBean1.MyOrderBean2> mOrders;

	private ArrayList<Marker> mMarkers = new ArrayList<Marker>();

	public PoiOverlay(AMap aMap, List<MyOrderBean.MyOrderBean1.MyOrderBean2> orders) {
		mAMap = aMap;
		mOrders = orders;
	}

	// 添加到地图
	public void addToMap() {
		for (int i = 0; i < mOrders.size(); i++) {
			MyOrderBean.MyOrderBean1.MyOrderBean2 order = mOrders.get(i);
			Marker marker = mAMap.addMarker(new MarkerOptions()
					.position(new LatLng(order.startLatitude, order.startLongitude))
					.title(order.startLocation)
					.icon(BitmapDescriptorFactory.defaultMarker()));
			marker.setObject(i);
			mMarkers.add(marker);
		}
	}

	// 从地图移除
	public void removeFromMap() {
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		// Cleared so a later addToMap starts a fresh set and the removed markers are not removed
		// twice.
		mMarkers.clear();
	}

	// 移动镜头，显示所有订单
	public void zoomToSpan() {
		if (mOrders != null && mOrders.size() > 0) {
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (MyOrderBean.MyOrderBean1.MyOrderBean2 order : mOrders) {
				builder.include(new LatLng(order.startLatitude, order.startLongitude));
			}
			// The 5 is the padding in pixels kept around the bounds.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
		}
	}
}
