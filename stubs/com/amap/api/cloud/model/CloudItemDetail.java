// Stand-in for the AMap cloud-search SDK's CloudItemDetail (never produced by the stand-in; only
// named by the search listener); used under Robolectric in place of the real SDK.
package com.amap.api.cloud.model;

import java.util.HashMap;

public class CloudItemDetail extends CloudItem {
	public CloudItemDetail(String title, LatLonPoint point, HashMap<String, String> customfield) {
		super(title, point, customfield);
	}
}
