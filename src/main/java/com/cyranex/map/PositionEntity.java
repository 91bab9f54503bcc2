/*
 * Holds a position passed to OnLocationGetListener and RecomandAdapter. The constructor fills the
 * four core fields, while townShip and poiItems are set only by reverse geocoding and stay null
 * otherwise.
 */
package com.cyranex.map;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 位置信息：经纬度、地址和城市编码。逆地理编码的结果还带乡镇和周边的POI。
 */
public class PositionEntity {

	public double latitude;

	public double longitude;

	public String address;

	public String cityCode;

	// 乡镇（逆地理编码）
	public String townShip;

	// 周边POI（逆地理编码）
	public List<PoiItem> poiItems;

	public PositionEntity(double latitude, double longitude, String address, String cityCode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.cityCode = cityCode;
	}
}
