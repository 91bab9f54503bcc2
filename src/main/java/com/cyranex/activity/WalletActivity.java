/*
 * Shows a wallet web page inside a WebView once a token has been fetched from the server. onCreate
 * wires the views, shows a loading dialog and starts GetToken on a background thread. That thread
 * posts to the server, stores the reply in returnJSON and sends message 1 to the handler. On the
 * main thread, the handler parses the reply and either loads the wallet URL or shows an error
 * toast. The title-bar back button and the Back key both step back through web history before
 * leaving.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends Activity {
	/**
	 * 钱包的基本URL
	 */
	private final static String WALLET_BASE_URL = "https://wallet.example/personal-wap/my/home.htm";
	/**
	 * 钱包的应用APPID
	 */
	private final static String APP_ID = "YOUR_APP_ID";
	/**
	 * 标题
	 */
	private TextView title;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * webview
	 */
	private WebView webView;
	/**
	 * 缓存
	 */
	private ACache cache;
	/**
	 * 返回的json字符串
	 */
	private String returnJSON;
	/**
	 * 返回键
	 */
	private LinearLayout back;
	/**
	 * 传入的手机号
	 */
	private String phone;
	/**
	 * 加载中的dialog
	 */
	private Dialog dialog;
	/**
	 * 令牌
	 */
	private String token;
	/**
	 * 提交服务器消息处理
	 */
	private Handler handler = new Handler() {
		// Only message 1 is handled. The Handler is created with the activity, so this runs on the
		// main thread after GetToken has written returnJSON.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A reply that comes after the user left the screen is dropped.
				if (isFinishing()) {
					break;
				}
				// The dialog is dismissed before any parsing, so it closes whatever the outcome,
				// even when the JSON is malformed.
				dialog.dismiss();
				if (returnJSON != null && !returnJSON.equals("")) {
					try {
						JSONObject jo = new JSONObject(returnJSON);
						int status = jo.getInt("status");
						if (status == 0) {
							token = jo.getJSONObject("data").getString("token");
							// For example, token "t1" and phone "p" give WALLET_BASE_URL +
							// "?oauthTokenToken=t1&userId=p&app_id=" + APP_ID. A missing phone
							// extra is concatenated as the text "null".
							String url = WALLET_BASE_URL + "?oauthTokenToken=" + token + "&userId=" + phone + "&app_id="
									+ APP_ID;
							webView.loadUrl(url);
						} else if (status == 1) {
							String msgCode = jo.getString("message");
							switch (msgCode) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// Besides the toast, this code records "1" under "isLogin" in the
								// cache.
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context, R.string.err_003);
								break;
							default:
								// Codes not matched above are shown to the user as the raw message
								// text.
								ToastUtil.show(context, msgCode);
								break;
							}
						} else {
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.wallet_name);

		this.context = this;
		cache = ACache.get(this.context);

		webView = (WebView) findViewById(R.id.webview);
		back = (LinearLayout) findViewById(R.id.back);
		phone = getIntent().getStringExtra("parameter");
		webView.getSettings().setJavaScriptEnabled(true);
		// The network check only warns; the token request below still starts.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		// Scripts on the page reach JsInterface through the global name "SLD".
		webView.addJavascriptInterface(new JsInterface(WalletActivity.this), "SLD");

		dialog = Static.createLoadingDialogBlack(this.context, getResources().getString(R.string.later));
		// The dialog must exist and be showing before the thread starts, because handleMessage
		// dismisses it.
		dialog.show();
		new Thread(new GetToken()).start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key handling matches the title-bar back button: go back in web history first,
		// otherwise fall through to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void sendInfoToJs(View view) {

	}

	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void showInfoFromJs(String name) {
		}
	}

	class GetToken implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "pay/getToken";
			// The request carries one name/value pair, both empty strings.
			String[] paramterName = { "" };
			String[] paramterValue = { "" };
			// This write happens off the main thread. The handler reads the field only after the
			// message below arrives.
			returnJSON = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView rather than handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// On any certificate error the load is cancelled, so the page does not open.
			handler.cancel();
		}
	}
}
