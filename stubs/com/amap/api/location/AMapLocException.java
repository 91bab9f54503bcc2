// Stand-in for the AMap location SDK's error holder of a fix (0 = OK); used under Robolectric in
// place of the real SDK.
package com.amap.api.location;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
