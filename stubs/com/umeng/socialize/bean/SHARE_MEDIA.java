// Stand-in for the Umeng share SDK's SHARE_MEDIA platforms; used under Robolectric in place of the
// real SDK.
package com.umeng.socialize.bean;

/**
 * Only three of the SDK's many platforms.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ
}
