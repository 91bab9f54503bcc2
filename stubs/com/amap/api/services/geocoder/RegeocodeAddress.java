// Stand-in for the AMap search SDK's RegeocodeAddress (the address, township and nearby places of
// a point); used under Robolectric in place of the real SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String township;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String township, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.township = township;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getTownship() {
		return township;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
