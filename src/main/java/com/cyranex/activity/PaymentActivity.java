/*
 * Pays for either a normal order or a one-yuan draw, using the wallet or WeChat Pay. Every network
 * call runs in a Runnable that stores the raw JSON in a field and signals the handler with a code
 * from 1 to 4: order info, wallet pay, WeChat token or push. A wallet success calls paySuccess
 * directly, while a WeChat success comes back through the "weixinpaysuccess" cache key checked in
 * onResume. paySuccess closes a one-yuan payment at once; for an order it first sends a message to
 * producerPhone and then opens WaitingConfirmActivity.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.bean.OrderMessageBean;
import com.cyranex.bean.WeChatBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付：钱包支付 或 微信支付（订单 / 一元夺宝）
 */
public class PaymentActivity extends Activity implements View.OnClickListener {

	/**
	 * 与 WXPayEntryActivity 使用的 app id 相同（TopUpActivity 也用它）
	 */
	static final String APP_ID = "YOUR_WX_APP_ID";

	private Context context;
	private LinearLayout back;
	private TextView goodsNameTv, amountTv;
	private RadioGroup payType;
	private Button pay;
	private Dialog loadingDialog;
	private ACache cache;
	private IWXAPI api;

	/**
	 * Comes from the intent and is sent with every request, including one-yuan payments.
	 */
	private String orderId;
	/**
	 * "oneyuan" 表示一元夺宝，否则为普通订单
	 */
	private String oneyuan;
	/**
	 * Set only by a successful order-info response and used as the recipient of the push request.
	 */
	private String producerPhone;

	/**
	 * Each worker writes one of these fields and then posts its code; the handler picks the field
	 * that matches the code.
	 */
	private String jsonOrderMessage, jsonWalletPay, jsonToken, jsonPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_payment);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		if (isOneYuan()) {
			// 一元夺宝每份一元
			int quantity = getIntent().getIntExtra("quantity", 0);
			goodsNameTv.setText(getIntent().getStringExtra("goodsName") + " × " + quantity);
			amountTv.setText("￥" + Static.retainDecimal(quantity));
		} else {
			goodsNameTv.setText(getResources().getString(R.string.screens_order_number) + orderId);
			// The dialog stays up until handler code 1 dismisses it.
			loadingDialog.show();
			new Thread(new GetOrderMessage()).start();
		}
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.screens_payment);
		goodsNameTv = (TextView) findViewById(R.id.screens_goods_name);
		amountTv = (TextView) findViewById(R.id.screens_amount);
		payType = (RadioGroup) findViewById(R.id.screens_pay_type);
		pay = (Button) findViewById(R.id.screens_pay);
		back.setOnClickListener(this);
		pay.setOnClickListener(this);
		loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
		orderId = getIntent().getStringExtra("orderId");
		oneyuan = getIntent().getStringExtra("oneyuan");
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		// The app is registered with the same id before any payment request is sent through api.
		api.registerApp(APP_ID);
	}

	private boolean isOneYuan() {
		return oneyuan != null && oneyuan.equals("oneyuan");
	}

	/**
	 * 服务端用来区分订单种类："1" 一元夺宝，"0" 普通订单
	 */
	private String type() {
		return isOneYuan() ? "1" : "0";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.screens_pay:
			// The handler dismisses this dialog when code 2 or code 3 arrives.
			loadingDialog.show();
			if (payType.getCheckedRadioButtonId() == R.id.screens_wechat) {
				// 微信回调据此显示“支付成功”而不是“充值成功”
				cache.remove("topup");
				// Clears any stale success flag so that onResume does not treat an earlier payment
				// as this one.
				cache.remove("weixinpaysuccess");
				new Thread(new WeChatToken()).start();
			} else {
				new Thread(new WalletPay()).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WXPayEntryActivity 支付成功后写入
		if (cache.getAsString("weixinpaysuccess") != null) {
			cache.remove("weixinpaysuccess");
			paySuccess();
		}
	}

	/**
	 * 支付成功（提示已由钱包分支或 WXPayEntryActivity 显示）
	 */
	private void paySuccess() {
		// A one-yuan payment has nothing more to do. An order still needs producerPhone, which
		// comes from the code 1 response.
		if (isOneYuan()) {
			finish();
		} else {
			// 通知车主已支付
			new Thread(new PushPayOrder()).start();
		}
	}

	/**
	 * 获取订单信息（金额、车主手机号）
	 */
	class GetOrderMessage implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "order/get";
			String[] paramterName = { "orderId", "role" };
			// role is always sent as the constant "2".
			String[] paramterValue = { orderId, "2" };
			jsonOrderMessage = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	class WalletPay implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "pay/payByWallet";
			String[] paramterName = { "orderId", "type" };
			String[] paramterValue = { orderId, type() };
			jsonWalletPay = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(2);
		}
	}

	class WeChatToken implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "pay/getToken";
			String[] paramterName = { "orderId", "type" };
			String[] paramterValue = { orderId, type() };
			jsonToken = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(3);
		}
	}

	class PushPayOrder implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "order/sendmsg";
			String[] paramterName = { "orderId", "phones", "type", "customize" };
			// type "1" and customize "4" are fixed values sent with every push.
			String[] paramterValue = { orderId, producerPhone, "1", "4" };
			jsonPush = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * 调起微信支付，签名由服务端按 currentDate 秒数和 randStirng 计算（充值也经此调起）
	 */
	static void weChatPay(IWXAPI api, String json) {
		// Reads the nested data.data object of the token response. The timestamp is currentDate
		// converted from milliseconds to seconds, for example 12345678 gives "12345". packageValue
		// is the fixed string that the WeChat Pay SDK expects for app payments.
		WeChatBean weChatBean = new Gson().fromJson(json, WeChatBean.class);
		WeChatBean.WeChatBean1.WeChatBean2 weChat = weChatBean.data.data;
		PayReq req = new PayReq();
		req.appId = weChat.appid;
		req.partnerId = weChat.mch_id;
		req.prepayId = weChat.prepay_id;
		req.nonceStr = weChat.randStirng;
		req.timeStamp = String.valueOf(weChatBean.currentDate / 1000);
		req.packageValue = "Sign=WXPay";
		req.sign = weChat.sign;
		api.sendReq(req);
	}

	/**
	 * 对 status 1 的统一处理（充值同样）
	 */
	static void showError(Context context, JSONObject jo) throws JSONException {
		// ERR_001 also sets the cached isLogin to "1", so login checks elsewhere treat the user as
		// logged out.
		String message = jo.getString("message");
		switch (message) {
		case "ERR_000":
			ToastUtil.show(context, R.string.err_000);
			break;
		case "ERR_001":
			ToastUtil.show(context, R.string.err_001);
			ACache.get(context).put("isLogin", "1");
			break;
		case "ERR_002":
			ToastUtil.show(context, R.string.err_003);
			break;
		default:
			ToastUtil.show(context, message);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = null;
			switch (msg.what) {
			case 1:
				json = jsonOrderMessage;
				break;
			case 2:
				json = jsonWalletPay;
				break;
			case 3:
				json = jsonToken;
				break;
			case 4:
				json = jsonPush;
				break;
			}
			// Code 4 follows a payment whose dialog is already dismissed, so it leaves the dialog
			// alone.
			if (msg.what != 4) {
				loadingDialog.dismiss();
			}
			// A null or empty response shows a server error; for code 4 this means the screen
			// stays open and does not move on.
			if (json == null || json.equals("")) {
				ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				return;
			}
			try {
				JSONObject jo = new JSONObject(json);
				int status = jo.getInt("status");
				if (status == 0) {
					switch (msg.what) {
					case 1:
						OrderMessageBean.OrderMessageBean1.OrderMessageBean2 orderMessage = new Gson().fromJson(json,
								OrderMessageBean.class).data.data;
						producerPhone = orderMessage.producerPhone;
						// Total = price + thankFee - promoFee; for example 50 + 5 - 10 = 45.
						amountTv.setText("￥" + Static.retainDecimal(orderMessage.price + orderMessage.thankFee - orderMessage.promoFee));
						break;
					case 2:
						ToastUtil.show(context, R.string.payment_success);
						paySuccess();
						break;
					case 3:
						weChatPay(api, json);
						break;
					case 4:
						Intent intent = new Intent(PaymentActivity.this, WaitingConfirmActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						// The waiting-payment screen is finished too, so going back does not
						// return to it after the order is paid.
						if (WaitingPaymentActivity.instance != null) {
							WaitingPaymentActivity.instance.finish();
						}
						finish();
						break;
					}
				} else if (status == 1) {
					showError(context, jo);
				} else {
					ToastUtil.show(context, jo.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
