/*
 * Receives WeChat SDK callbacks: the intent is handed to the IWXAPI in onCreate and again in
 * onNewIntent, and onResp reports the result. A "topup" value read from the cache at creation
 * decides whether a success counts as a top-up or a payment, and the matching flag is written to
 * the cache. A failure only shows a toast and leaves the screen open.
 */
package com.torlaza.sld.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	private Context context;
	private ACache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		context=this;
		cache=ACache.get(context);
		topup=cache.getAsString("topup");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

    /**
     * Read once in onCreate, so later callbacks do not see a cache change made after creation.
     */
    private String topup;
	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {//表示成功
			if(topup!=null && !topup.equals("") && topup.equals("topup")){
				ToastUtil.show(context,R.string.top_up_success);
				finish();
				cache.put("weixintopupsuccess","weixintopupsuccess");
			}else{
				ToastUtil.show(context,R.string.payment_success);
				finish();
				cache.put("weixinpaysuccess","weixinpaysuccess");
			}
		}else{
			ToastUtil.show(context,R.string.payment_fail);
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}
}
