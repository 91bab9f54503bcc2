// Stand-in for the AMap location SDK's AMapLocation (a Location plus city/address and an
// error code); used under Robolectric in place of the real SDK.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city;
	private String cityCode;
	private String address;
	/**
	 * Fixed at code 0, so no fix ever fails here, unlike the SDK.
	 */
	private final AMapLocException exception = new AMapLocException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}
}
