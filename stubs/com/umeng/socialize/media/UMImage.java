// Stand-in for the Umeng share SDK's UMImage (an image to share, here its URL); used under
// Robolectric in place of the real SDK.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
