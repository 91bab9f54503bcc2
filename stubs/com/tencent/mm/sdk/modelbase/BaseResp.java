// Stand-in for the WeChat SDK's BaseResp (WeChat's answer, errCode 0 = success, -2 = cancelled);
// used under Robolectric in place of the real SDK.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
