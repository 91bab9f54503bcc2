// Stand-in for the AMap location SDK's AMapLocation (a Location plus city/district/address and an
// error code); used under Robolectric in place of the real SDK.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city;
	private String cityCode;
	private String district;
	private String address;
	private AMapLocException exception = new AMapLocException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
