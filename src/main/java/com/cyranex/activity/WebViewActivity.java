/*
 * Shows one web page inside the app, chosen by the "parameter" intent extra, and lets that page
 * open a share popup through a JavaScript bridge. onCreate calls init, which sets a matching title
 * and loads the page; "invite_welcome" and "appearance_ambassador" also start
 * EncryptionPhoneNumber on a worker thread. That worker stores the server's JSON in a field and
 * sends message 1 to handler, which parses it into encryptionPhoneNumber on the main thread. When
 * the page calls Share.share(type), the popup fills image, username and url and wires its three
 * buttons to one of mHandler2 to mHandler5, which build the share. Those fields are shared state,
 * so a share button only makes sense after share() has run.
 */
package com.cyranex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
	private LinearLayout back;
	/**
	 * Link used as the target of every share; share() rebuilds it for types other than "5", and
	 * handler overwrites it after loading the ambassador page, so type "5" shares send whatever
	 * value was last stored here.
	 */
	private String url;
	private WebView webView;
	/**
	 * Raw response body written by the EncryptionPhoneNumber worker thread and read by handler
	 * only after message 1 arrives.
	 */
	private String jsonEncryptionPhoneNumber;
	private Context context;
	private Dialog loadingDialog;
	/**
	 * Value of data.data from a status 0 response; it stays null until that response is handled
	 * and is appended as invitecode to invite links.
	 */
	private String encryptionPhoneNumber;
	/**
	 * Set to true only in init for "appearance_ambassador"; it decides whether a successful
	 * response also loads the auth page.
	 */
	private boolean isAppearanceAmbassador=false;
	private PopupWindow popupWindowShare;
	/**
	 * image and username are set in share() and read later by the share handlers when a button is
	 * tapped.
	 */
	private UMImage image;
	private String username;
	private ACache cache;

	/**
	 * Built by the default constructor while the activity is created on the main thread, so
	 * message 1 from the worker thread is handled there, where toasts and WebView calls are
	 * allowed. Status 0 means success, status 1 maps error codes to string resources, and any
	 * other status shows the server message as is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (jsonEncryptionPhoneNumber != null&& !jsonEncryptionPhoneNumber.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonEncryptionPhoneNumber);
						int status = jo.getInt("status");
						if (status == 0) {
							// 成功
							encryptionPhoneNumber = jo.getJSONObject("data").getString("data");
							if(isAppearanceAmbassador){
								webView.loadUrl("https://activity.carpool.example/a/auth.php?action=sld&code="+encryptionPhoneNumber);
								// Stores the WebView's reported URL in the url field, so it
								// becomes the link for later type "5" shares.
								url=webView.getUrl();
							}
						} else if (status == 1) {
							String message = jo.getString("message");
							// 失败
							switch (message) {
							case "ERR_000":
								// 无权限
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								// session过期
								ToastUtil.show(context, R.string.err_001);
								// On session expiry the cache key "isLogin" is set to "1" in
								// addition to the toast.
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								// 异常服务器
								ToastUtil.show(context, R.string.err_003);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						} else {
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null or empty response, such as from a failed request, shows a generic
					// server-error toast.
					ToastUtil.show(
							context,
							getResources().getString(
									R.string.abnormalServer));
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web_view);
		context = this;
		// The network check only warns; the page load below still proceeds.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		// init must run before Listener, because Listener uses the back view that init looks up.
		init();
		Listener();
	}
	
	private void Listener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button walks the WebView history first and only closes the activity
				// when there is no earlier page.
				if (webView.canGoBack()) {
					webView.goBack(); // goBack()表示返回webView的上一页面
				} else {
					finish();
				}
			}
		});
	}
	
	// 初始化
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init() {
		cache=ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		// The dialog stays up until MyWebViewClient.onPageFinished dismisses it.
		loadingDialog=Static.createLoadingDialogBlack(context, "正在加载中...");
		loadingDialog.show();
		// A null or unlisted value leaves the layout's title unchanged and skips every load branch
		// below, so no page is loaded.
		String parameter = getIntent().getStringExtra("parameter");
		// The same parameter strings appear again in the load chain below, so a new page type
		// needs an entry in both chains.
		if (parameter != null && parameter.equals("pczn")) {
			// 拼车指南
			title.setText(R.string.carpooling_guide);
		} else if (parameter != null && parameter.equals("xszn")) {
			// 新手指南
			title.setText(R.string.newbie_guide);
		} else if (parameter != null && parameter.equals("gnjs")) {
			// 功能介绍
			title.setText(R.string.function_introduced);
		} else if (parameter != null && parameter.equals("yssm")) {
			// 隐私声明
			title.setText(R.string.privacy_that);
		} else if (parameter != null && parameter.equals("about")) {
			// 关于我们
			title.setText(R.string.about);
		} else if (parameter != null && parameter.equals("aboutus")) {
			// 关于我们
			title.setText(R.string.about);
		} else if (parameter != null && parameter.equals("register")) {
			// 条款说明
			title.setText(R.string.terms);
		} else if (parameter != null && parameter.equals("rule")) {
			// 条款说明
			title.setText(R.string.mywallet_ruletwo);
		} else if (parameter != null && parameter.equals("invite_welcome")) {
			// 欢迎页
			title.setText(R.string.share_polite);
		} else if (parameter != null && parameter.equals("version_update")) {
			// 惊喜页面
			title.setText(R.string.app_name);
		} else if (parameter != null && parameter.equals("appearance_ambassador")) {
			// 活动说明
			title.setText(R.string.appearance_ambassador);
		} else if (parameter != null && parameter.equals("banner")) {
			// 显示banner内容，标题保持不变
		}else if(parameter != null && parameter.equals("oneYuan")){
			//一元购介绍
			title.setText(R.string.rule);
		}
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// 如果访问的页面中有JavaScript，则webview必须设置支持JavaScript
		webSettings.setJavaScriptEnabled(true);	
		// The bridge is registered under the name "Share", so page script calls Share.share(type).
		// It is added before any loadUrl so the first page already sees it.
		webView.addJavascriptInterface(new Share(),"Share");
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		webSettings.setBuiltInZoomControls(true); // 设置支持缩放
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS); // 适应内容大小配置
		webSettings.setUseWideViewPort(true); // 扩大比例的缩放
		webSettings.setLoadWithOverviewMode(true);
		// The custom client keeps link navigation inside this WebView and closes the loading
		// dialog.
		webView.setWebViewClient(new MyWebViewClient()); // 监听界面
		if (parameter != null && parameter.equals("pczn")) {
			// 拼车指南
			webView.loadUrl(Url.IMAGE_URL + "html/pczn.html");
		} else if (parameter != null && parameter.equals("xszn")) {
			// 新手指南
			webView.loadUrl(Url.IMAGE_URL + "html/xszn.html");
		} else if (parameter != null && parameter.equals("gnjs")) {
			// 功能介绍
			webView.loadUrl(Url.IMAGE_URL + "html/gnjs.html");
		} else if (parameter != null && parameter.equals("yssm")) {
			// 隐私声明
			webView.loadUrl(Url.IMAGE_URL + "html/yssm.html");
		} else if (parameter != null && parameter.equals("about")) {
			// 关于我们
			webView.loadUrl(Url.IMAGE_URL + "html/use/use-introduction.html");
		} else if (parameter != null && parameter.equals("aboutus")) {
			// 关于我们
			webView.loadUrl(Url.IMAGE_URL + "html/aboutus/aboutus.html");
		} else if (parameter != null && parameter.equals("register")) {
			// 条款说明
			webView.loadUrl(Url.IMAGE_URL + "html/register.html");
		} else if (parameter != null && parameter.equals("rule")) {
			// 条款说明
			webView.loadUrl(Url.IMAGE_URL + "html/cztxgz.html");
		} else if (parameter != null && parameter.equals("invite_welcome")) {
			// 欢迎页
			String phoneNumber=ACache.get(context).getAsString("phoneNumber");
			// The page gets the plain cached phone number, while the encrypted value for invite
			// links is fetched in parallel by the next line.
			webView.loadUrl(Url.MAIN_URL +"other/invite_welcome?phone="+phoneNumber);
			new Thread(new EncryptionPhoneNumber()).start();
		} else if (parameter != null && parameter.equals("version_update")) {
			// 立即下载
			 webView.setDownloadListener(new MyWebViewDownLoadListener());
			 webView.loadUrl("http://www.carpool.example/");
		}else if (parameter != null && parameter.equals("appearance_ambassador")) {
			// 形象大使
			isAppearanceAmbassador=true;
			// No page is loaded here; handler loads the auth page once the encrypted phone value
			// arrives.
			new Thread(new EncryptionPhoneNumber()).start();
		}else if (parameter != null && parameter.equals("banner")) {
			// 显示banner内容
			String url = getIntent().getStringExtra("url");
			webView.loadUrl(Url.MAIN_URL+url);
		}else if(parameter != null && parameter.equals("oneYuan")){
			//一元购介绍
			webView.loadUrl(Url.IMAGE_URL + "html/rules/onebuy.html");
		}
	}


	// 加密手机号码
	class EncryptionPhoneNumber implements Runnable {
		@Override
		public void run() {
			// Reads the phone number from the cache, posts it as the single field "phone", and
			// keeps the response. The field is written before the message is sent, so handler
			// always reads the finished response.
			String phoneNumber = ACache.get(context).getAsString("phoneNumber");
			String path = Url.MAIN_URL + "other/encodePhone";
			String paramterName[] = { "phone" };
			String paramterValue[] = { phoneNumber };
			jsonEncryptionPhoneNumber = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	private class Share{
		@JavascriptInterface
		public void share(final String type){
			// 网页在自己的线程上调用，弹窗要在主线程上建
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Re-posts the same call to the main thread, where the Looper check passes and the
				// popup is built. The early return keeps the popup from being built twice.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						share(type);
					}
				});
				return;
			}
			// The popup is shown at the bottom of the view with id main and spans its full width.
			View parent = findViewById(R.id.main);
			View popupWindowShareView = getLayoutInflater().inflate(
					R.layout.popupwindow_choose_share, null);
			popupWindowShare = new PopupWindow(popupWindowShareView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Without a background drawable, PopupWindow does not close on outside touches or the
			// back key on older Android versions.
			popupWindowShare.setBackgroundDrawable(new BitmapDrawable());
			popupWindowShare.setFocusable(true);
			popupWindowShare.setOutsideTouchable(true);
			popupWindowShare.setAnimationStyle(R.style.popWindow_animation);
			popupWindowShare.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// The focusable popup receives key events itself, so the back key closes the popup
			// instead of the activity.
			popupWindowShareView.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindowShare.dismiss();
						handled = true;
					}
					return handled;
				}
			});
			LinearLayout weixin = (LinearLayout) popupWindowShareView
					.findViewById(R.id.weixin);
			LinearLayout weixinCircle = (LinearLayout) popupWindowShareView
					.findViewById(R.id.weixinCircle);
			LinearLayout QQ = (LinearLayout) popupWindowShareView
					.findViewById(R.id.QQ);
			// Type "5" uses a fixed logo and mHandler5 and does not rebuild url. Every other type
			// uses the cached avatar, with a default icon when none is cached, and builds an
			// invite link.
			if(type.equals("5")){
				//直接分享
				image = new UMImage(WebViewActivity.this,Url.URL+"static/express/image/yzlogo.png");
				weixin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler5.sendEmptyMessage(1);
					}
				});
				weixinCircle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler5.sendEmptyMessage(2);
					}
				});
				QQ.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler5.sendEmptyMessage(3);
					}
				});
			}else{
				//分享到微信好友，微信朋友圈，QQ好友
				String headimgPath=cache.getAsString("headimgPath");
				username=cache.getAsString("username");
				if (headimgPath != null&& !headimgPath.equals("")) {
					image = new UMImage(WebViewActivity.this, Url.IMAGE_URL+headimgPath);
				} else {
					image = new UMImage(WebViewActivity.this, Url.URL+"static/express/image/96icon.png");
				}
				// For type "2" and an encrypted value E, the link is Url.MAIN_URL +
				// "other/invite?type=2&invitecode=E".
				url =Url.MAIN_URL + "other/invite?type=" + type+ "&invitecode=" + encryptionPhoneNumber;
				// A non-numeric type throws NumberFormatException here. Numeric types other than
				// 2, 3 and 4 show the popup with buttons that do nothing.
				switch (Integer.parseInt(type)) {
				case 2:
					//共享拼车邀请类型
					weixin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler2.sendEmptyMessage(1);
						}
					});
					weixinCircle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler2.sendEmptyMessage(2);
						}
					});
					QQ.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler2.sendEmptyMessage(3);
						}
					});
					break;
				case 3:
					weixin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler3.sendEmptyMessage(1);
						}
					});
					weixinCircle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler3.sendEmptyMessage(2);
						}
					});
					QQ.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler3.sendEmptyMessage(3);
						}
					});
					break;
				case 4:
					////共享快速约定邀请类型
					weixin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler4.sendEmptyMessage(1);
						}
					});
					weixinCircle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler4.sendEmptyMessage(2);
						}
					});
					QQ.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler4.sendEmptyMessage(3);
						}
					});
					break;

				}
			}
		}
	}

	/**
	 * In every share handler, message 1 shares to WEIXIN, 2 to WEIXIN_CIRCLE and 3 to QQ, using
	 * the image and url fields as they stand at tap time. This one alone puts the cached username
	 * in front of the title.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//共享拼车邀请微信好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text2)).withMedia(image)
				.withTargetUrl(url).withTitle(username + getResources().getString(R.string.share_title2)).share();
				break;
			case 2:
				//共享拼车邀请朋友圈
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text2)).withMedia(image)
				.withTargetUrl(url).withTitle(username + getResources().getString(R.string.share_title2)).share();
				break;
			case 3:
				//共享拼车邀请QQ好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text2)).withMedia(image)
				.withTargetUrl(url).withTitle(username + getResources().getString(R.string.share_title2)).share();
				break;
			}
		}
	};
	/**
	 * Uses the share_text3 and share_title3 strings with the invite link built for type 3.
	 */
	private Handler mHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//共享快速约定邀请微信好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text3)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title3)).share();
				break;
			case 2:
				//共享快速约定邀请朋友圈
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text3)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title3)).share();
				break;
			case 3:
				//共享快速约定邀请QQ好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text3)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title3)).share();
				break;
			}
		}
	};
	/**
	 * Uses the same body text as mHandler3 but the share_title4 title.
	 */
	private Handler mHandler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//共享快速约定邀请微信好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text3)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title4)).share();
				break;
			case 2:
				//共享快速约定邀请朋友圈
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text3)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title4)).share();
				break;
			case 3:
				//共享快速约定邀请QQ好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text3)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title4)).share();
				break;
			}
		}
	};
	/**
	 * Uses the share_text5 and share_title5 strings. Its link is the url field as last set
	 * elsewhere, because share() does not rebuild url for type "5".
	 */
	private Handler mHandler5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//共享直接邀请微信好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text5)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title5)).share();
				break;
			case 2:
				//共享直接邀请朋友圈
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text5)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title5)).share();
				break;
			case 3:
				//共享直接邀请QQ好友
				new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
				.withText(getResources().getString(R.string.share_text5)).withMedia(image)
				.withTargetUrl(url).withTitle(getResources().getString(R.string.share_title5)).share();
				break;
			}
		}
	};
	
	/**
	 * Only successful shares are logged; errors and cancellations are not handled.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Log.e("plat", "platform" + platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};


	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Instead of downloading inside the WebView, the download URL is handed to whichever
			// app handles ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps clicked links in this WebView and its
			// history, which the back button relies on.
			view.loadUrl(url); // 载入网页
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished fires for every page, so the isShowing check means only the first one
			// dismisses the dialog.
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();	
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI, so the share SDK receives results from the
		// activities it launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Shares only the fixed text, with no image or link, to the platform picked on a share
			// board, using the same result listener.
			new ShareAction(WebViewActivity.this)
					.setPlatform(share_media).setCallback(umShareListener)
					.withText("多平台分享")
					.share();

		}
	};

}
