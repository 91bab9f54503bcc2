// Stand-in for the AMap cloud-search SDK's CloudResult; used under Robolectric in place of the real
// SDK.
package com.amap.api.cloud.search;

import com.amap.api.cloud.model.CloudItem;

import java.util.ArrayList;

public class CloudResult {
	private final CloudSearch.Query query;
	private final ArrayList<CloudItem> clouds;

	CloudResult(CloudSearch.Query query, ArrayList<CloudItem> clouds) {
		this.query = query;
		this.clouds = clouds;
	}

	public CloudSearch.Query getQuery() {
		return query;
	}

	public ArrayList<CloudItem> getClouds() {
		return clouds;
	}
}
