/*
 * Presents a phone-and-password login screen. A valid tap on login shows a loading dialog and
 * starts a background Login runnable that posts both fields to the server's user/login path. The
 * runnable stores the raw reply in jsonLogin and signals the main-thread handler with message 1,
 * which dismisses the dialog, parses the reply and branches on its status field. On status 0 it
 * starts LocationService, sets the static loginsuccess flag, writes the user's nickname, phone,
 * gender and authentication flag into the ACache store, registers the phone as a push alias and
 * closes the screen. onResume refills the phone field from the same cache.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import io.yunba.android.manager.YunBaManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText phoneNumber, password;
	private LinearLayout login, register, forgetPassword, back;
	private Dialog dialog;
	/**
	 * Written by the worker thread in Login.run and read by the handler once message 1 arrives;
	 * holds the raw server reply, which may be null or empty.
	 */
	private String jsonLogin;
	private ACache cache;
	private Context context;
	private static final String TAG = "LoginActivity";
	/**
	 * Static, so the flag outlives this activity instance and is readable from other classes; only
	 * a status-0 reply sets it to true.
	 */
	public static Boolean loginsuccess = false;// 保存登录状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		// The check only warns; the screen still loads and a login can still be attempted.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.login);
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		password = (EditText) findViewById(R.id.password);
		login = (LinearLayout) findViewById(R.id.login);
		register = (LinearLayout) findViewById(R.id.register);
		forgetPassword = (LinearLayout) findViewById(R.id.forgetPassword);
		// Created once and reused: it is shown before each login thread starts and dismissed in
		// the handler.
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.logining));// 创建登录等待对话框
	}

	private void Listener() {
		back.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login:
			String phoneNumberStr = phoneNumber.getText().toString();
			String passwordStr = password.getText().toString();
			// Checks run in order: both empty, only phone empty, only password empty. The phone
			// format is tested only when the password is empty, so with both fields filled any
			// phone text goes to the server.
			if (phoneNumberStr.equals("") && passwordStr.equals("")) {
				ToastUtil.show(context, R.string.number_password_is_empty);
			} else if (phoneNumberStr.equals("") && (!passwordStr.equals(""))) {
				ToastUtil.show(context, R.string.phone_number_is_empty);
			} else if ((!phoneNumberStr.equals("")) && passwordStr.equals("")) {
				if (Static.isMobileNum(phoneNumberStr)) {
					ToastUtil.show(context, R.string.password_is_empty);
				} else {
					ToastUtil.show(context, R.string.phone_number_is_not_correct);
				}
			} else {
				dialog.show();
				// The network call runs off the main thread; its result comes back through
				// handler, not this method.
				new Thread(new Login(phoneNumberStr, passwordStr)).start();
			}
			break;
		case R.id.register:
			Intent registerIntent = new Intent(context, RegisterActivity.class);
			registerIntent.putExtra("register", "register");
			startActivity(registerIntent);
			break;
		case R.id.forgetPassword:
			Intent forgetPasswordIntent = new Intent(context, RegisterActivity.class);
			// Same target as the register button; only the extra's key and value differ.
			forgetPasswordIntent.putExtra("forgetPassword", "forgetPassword");
			startActivity(forgetPasswordIntent);
			break;
		}
	}

	/**
	 * 异线程去登陆，结果交给handler处理
	 * 
	 */
	class Login implements Runnable {
		private String phoneNumber;
		private String password;

		public Login(String phoneNumber, String password) {
			this.phoneNumber = phoneNumber;
			this.password = password;
		}

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/login";
			String[] paramterName = new String[2];
			String[] paramterValue = new String[2];
			// Names and values travel as parallel arrays: index 0 is the phone and index 1 the
			// password.
			paramterName[0] = "phone";
			paramterName[1] = "password";
			paramterValue[0] = phoneNumber;
			paramterValue[1] = password;
			jsonLogin = Post.postParameter(context, path, paramterName, paramterValue);
			// Message 1 is the only case handleMessage acts on.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The no-argument Handler binds to the creating thread's Looper, here the main thread, so
	 * handleMessage may touch the dialog and views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				dialog.dismiss();
				// A null or empty reply gets a server-error toast and is never parsed.
				if (jsonLogin == null || jsonLogin.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonLogin);
						if (jo.getInt("status") == 0) {
							// 启动保存定位数据
							Intent intent = new Intent(LoginActivity.this, LocationService.class);
							startService(intent);

							loginsuccess = true;// 保存登录状态
							cache.put("isLogin", "0");

							// 保存用户信息
							String name = jo.getJSONObject("data").getJSONObject("data").getString("nickname");
							String phoneNumber = jo.getJSONObject("data").getJSONObject("data").getString("phone");
							boolean gender = jo.getJSONObject("data").getJSONObject("data").getBoolean("gender");// 性别
							boolean authenticated = jo.getJSONObject("data").getJSONObject("data")
									.getBoolean("authenticated");// 认证状态

							cache.put("username", name);
							cache.put("phoneNumber", phoneNumber);
							// ACache stores strings here, so gender is saved as "1" for true and
							// "0" for false, and authenticated as "true" or "false".
							if (gender) {
								cache.put("sexType", "1");
							} else {
								cache.put("sexType", "0");
							}
							if (authenticated) {
								cache.put("authenticated", "true");
							} else {
								cache.put("authenticated", "false");
							}

							// 设置yunba别名
							if (phoneNumber != null) {
								YunBaManager.setAlias(LoginActivity.this, phoneNumber,
										new IMqttActionListener() {
											@Override
											public void onSuccess(IMqttToken asyncActionToken) {
												Log.e(TAG, "success");
											}

											@Override
											public void onFailure(IMqttToken asyncActionToken,
													Throwable exception) {
												// Both callbacks only log, so the login outcome does
												// not depend on the alias result.
												if (exception instanceof MqttException) {
													MqttException ex = (MqttException) exception;
													String msg = "setAlias failed with error code : "
															+ ex.getReasonCode();
													Log.e(TAG, "fail");
												}
											}

										});
							}
							finish();
						} else if (jo.getInt("status") == 1) {
							String message = jo.getString("message");
							// Known codes map to string resources, with ERR_002 shown as err_003.
							// Any other code is shown as raw text. Only ERR_001 also sets isLogin
							// to "1".
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);

								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context, R.string.err_003);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						} else {
							// Any status other than 0 or 1 shows the server's message text as is.
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						// Parse errors are only printed, so the user sees no toast; the dialog is
						// already dismissed.
						e.printStackTrace();
					}
				}

				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen replaces the field's text with the
		// phone cached by the last successful login.
		String phoneNumberStr = cache.getAsString("phoneNumber");
		if (phoneNumberStr != null && !phoneNumberStr.equals("")) {
			phoneNumber.setText(phoneNumberStr);
		}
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

}
