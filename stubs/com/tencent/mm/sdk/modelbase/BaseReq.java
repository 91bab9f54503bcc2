// Stand-in for the WeChat SDK's BaseReq (a request from WeChat); used under Robolectric in place of
// the real SDK.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
