// Stand-in for the AMap cloud-search SDK's CloudItem (one row of a cloud table: title, point and
// custom fields); used under Robolectric in place of the real SDK.
package com.amap.api.cloud.model;

import java.util.HashMap;

public class CloudItem {
	private final String title;
	private final LatLonPoint point;
	private final HashMap<String, String> customfield;

	public CloudItem(String title, LatLonPoint point, HashMap<String, String> customfield) {
		this.title = title;
		this.point = point;
		this.customfield = customfield;
	}

	public String getTitle() {
		return title;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public HashMap<String, String> getCustomfield() {
		return customfield;
	}
}
