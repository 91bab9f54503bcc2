// Stand-in for the AMap cloud-search SDK's AMapCloudException; used under Robolectric in place of
// the real SDK.
package com.amap.api.cloud.model;

public class AMapCloudException extends Exception {
	public AMapCloudException(String message) {
		super(message);
	}
}
