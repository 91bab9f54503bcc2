// Stand-in for the WeChat SDK's WXAPIFactory; used under Robolectric in place of the real SDK.
// There is no WeChat app. sendReq of a PayReq comes straight back, as WeChat would, to the app's
// <package>.wxapi.WXPayEntryActivity, unpaid. handleIntent answers with a BaseResp whose errCode
// is the intent's int extra ERR_CODE_EXTRA: -2 (user cancelled, i.e. unpaid) unless a test has put
// another value (0 = paid) in the intent it starts the entry activity with.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
	/** Stand-in only: the intent extra carrying WeChat's answer code. */
	public static final String ERR_CODE_EXTRA = "_wxapi_baseresp_errcode";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Always true; the SDK's registerApp can return false.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(ERR_CODE_EXTRA, -2);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Any intent, even null or not from WeChat, reaches onResp and returns true, where
				// the SDK returns false.
				BaseResp resp = new BaseResp();
				resp.errCode = intent == null ? -2 : intent.getIntExtra(ERR_CODE_EXTRA, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
