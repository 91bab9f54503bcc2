// Stand-in for the Umeng share SDK's ShareAction; used under Robolectric in place of the real SDK.
// No network and no other app: share() reports onResult(platform) to the callback on the main
// looper, as when the user has finished sharing to that platform.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	/** The target URL of the last share, for tests to follow. */
	public static String lastTargetUrl;
	private SHARE_MEDIA platform;
	private String targetUrl;
	private UMShareListener callback;

	/**
	 * The activity is ignored.
	 */
	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Text, title and media are dropped here; only platform, callback and target URL are kept.
	 */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public void share() {
		lastTargetUrl = targetUrl;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResult(platform);
				}
			}
		});
	}
}
