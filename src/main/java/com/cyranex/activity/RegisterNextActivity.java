/*
 * Finishes registration after the phone check. It collects a nickname, a password with
 * confirmation and a gender, then posts them with the phone number and invite code passed from
 * RegisterActivity. On success it logs in with the same phone and password. Both requests run on
 * worker threads that store the raw response in a field and signal the handler, which parses it on
 * the main thread. A successful login starts LocationService, marks the cache as logged in, caches
 * profile fields from data.data, sets the push alias to the phone number, opens MainActivity and
 * finishes both this screen and RegisterActivity.
 */
package com.cyranex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
 * 注册下一步
 */
@SuppressLint("HandlerLeak")
public class RegisterNextActivity extends Activity implements OnClickListener, OnCheckedChangeListener {
	private Context context;
	private Dialog dialog;
	// 控件
	private LinearLayout back;
	private RadioGroup radioGroupSex;
	private EditText surname;
	private EditText password;
	private EditText confirmPassword;
	private TextView registerTerms;
	private LinearLayout register;

	private String phoneNumber;
	// 性别类型 默认为男
	private String sexType = "1";
	private String inviteCode;
	/**
	 * Static flag set to true after a successful login here; nothing in this class sets it back.
	 */
	public static Boolean loginsuccess = false;
	private ACache cache;
	// 注册下一步
	private String jsonRegisterNext;
	// 登陆
	private String jsonLogin;
	/**
	 * Created on the main thread. What 1 carries the registration response and what 2 the login
	 * response.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Dismissed here, so the login that may follow runs without the loading dialog.
				dialog.dismiss();
				if (jsonRegisterNext == null || jsonRegisterNext.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					// 解析注册下一步json数据
					try {
						JSONObject jo = new JSONObject(jsonRegisterNext);
						int status = jo.getInt("status");
						// Registration success moves straight on to the login request with no
						// message shown; case 2 handles the result.
						if (status == 0) {
							new Thread(new Login()).start();// 登陆
						} else if (status == 1) {
							String message = jo.getString("message");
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
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// 解析登陆json数据
				if (jsonLogin == null || jsonLogin.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonLogin);
						int status = jo.getInt("status");
						if (status == 0) {
							// The service start, the flag and "isLogin" are applied before any
							// profile keys are read.
							Intent intent = new Intent(RegisterNextActivity.this, LocationService.class);
							startService(intent);
							loginsuccess = true;
							cache.put("isLogin", "0");
							// 账户名
							String name = jo.getJSONObject("data").getJSONObject("data").getString("nickname");
							// 手机号码
							String phoneNumber = jo.getJSONObject("data").getJSONObject("data").getString("phone");
							// 性别
							boolean gender = jo.getJSONObject("data").getJSONObject("data").getBoolean("gender");
							// 认证
							boolean authenticated = jo.getJSONObject("data").getJSONObject("data")
									.getBoolean("authenticated");
							cache.put("username", name);
							cache.put("phoneNumber", phoneNumber);
							// 性别什么的
							if (gender) {
								cache.put("sexType", "1");
							} else {
								cache.put("sexType", "0");
							}
							// Booleans are cached as the strings "true" and "false".
							if (authenticated) {
								cache.put("authenticated", "true");
							} else {
								cache.put("authenticated", "false");
							}

							if (phoneNumber != null) {
								// The alias is the phone number returned by the server, not the
								// intent value. Neither callback shows anything to the user.
								YunBaManager.setAlias(RegisterNextActivity.this, phoneNumber, new IMqttActionListener() {
									@Override
									public void onSuccess(IMqttToken asyncActionToken) {
									}

									@Override
									public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
										if (exception instanceof MqttException) {
											MqttException ex = (MqttException) exception;
											String s = "setAlias failed with error code : " + ex.getReasonCode();

										}
									}
								});
							}
							Intent mainIntent = new Intent(RegisterNextActivity.this, MainActivity.class);
							startActivity(mainIntent);
							// Finishes the verification screen through its static reference and
							// then this one, so MainActivity is left on top of both.
							RegisterActivity.instance.finish();
							finish();
						} else if (status == 1) {
							String message = jo.getString("message");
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
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_next);
		context = RegisterNextActivity.this;
		// Only warns when offline; the screen is still built and usable.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.register);
		radioGroupSex = (RadioGroup) findViewById(R.id.sex);
		surname = (EditText) findViewById(R.id.surname);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		registerTerms = (TextView) findViewById(R.id.registerTerms);
		register = (LinearLayout) findViewById(R.id.register);
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));
		// Both values come from RegisterActivity's extras and are sent unchanged in the
		// registration request.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		inviteCode = getIntent().getStringExtra("inviteCode");
	}

	private void Listener() {
		back.setOnClickListener(this);
		registerTerms.setOnClickListener(this);
		register.setOnClickListener(this);
		radioGroupSex.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.registerTerms:
			// Opens the terms page with the "parameter" extra set to "register".
			Intent webViewIntent = new Intent(this, WebViewActivity.class);
			webViewIntent.putExtra("parameter", "register");
			startActivity(webViewIntent);
			break;
		case R.id.register:
			String surnameStr = surname.getText().toString();
			String passwordStr = password.getText().toString();
			String confirmPasswordStr = confirmPassword.getText().toString();
			// The eight branches cover every empty and non-empty combination of the three fields.
			// For example, a filled nickname, empty password and filled confirmation shows
			// password_is_empty. Only when all three are filled are the passwords compared.
			if (surnameStr.equals("") && passwordStr.equals("") && confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.surname_password_confirmpassword_is_empty);
			} else if (surnameStr.equals("") && passwordStr.equals("") && !confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.surname_password_is_empty);
			} else if (surnameStr.equals("") && !passwordStr.equals("") && confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.surname_confirmpassword_is_empty);
			} else if (surnameStr.equals("") && !passwordStr.equals("") && !confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.surname_is_empty);
			} else if (!surnameStr.equals("") && passwordStr.equals("") && confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.password_confirmpassword_is_empty);
			} else if (!surnameStr.equals("") && passwordStr.equals("") && !confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.password_is_empty);
			} else if (!surnameStr.equals("") && !passwordStr.equals("") && confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.confirmpassword_is_empty);
			} else if (!surnameStr.equals("") && !passwordStr.equals("") && !confirmPasswordStr.equals("")) {
				// An exact string comparison, so a difference in spaces or case rejects the pair.
				if (!passwordStr.equals(confirmPasswordStr)) {
					ToastUtil.show(context, R.string.password_confirmpassword_not_agree);
				} else {
					dialog.show();
					// Only nickname and password are captured; the thread reads phoneNumber,
					// sexType and inviteCode from the activity fields when it runs.
					new Thread(new RegisterNext(surnameStr, passwordStr)).start();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than male or female leave the previous value in place.
		if (checkedId == R.id.male) {
			sexType = "1";
		} else if (checkedId == R.id.female) {
			sexType = "0";
		}
	}

	/**
	 * 注册下一步
	 */
	class RegisterNext implements Runnable {
		private String surname;
		private String password;

		public RegisterNext(String surname, String password) {
			super();
			this.surname = surname;
			this.password = password;
		}

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/regist";
			String[] paramterName = { "phone", "password", "nickName", "gender", "inviteCode" };
			// Values must line up with paramterName by position; "nickName" receives the surname
			// field's text.
			String[] paramterValue = { phoneNumber, password, surname, sexType, inviteCode };
			jsonRegisterNext = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * 登陆请求
	 */
	class Login implements Runnable {
		// The password is read from the field again rather than taken from RegisterNext, on the
		// main thread where the login is started.
		private String passwordStr = password.getText().toString();

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/login";
			String[] paramterName = { "phone", "password" };
			// Uses the phone from the intent and the password captured when this Login was
			// constructed.
			String[] paramterValue = { phoneNumber, passwordStr };
			jsonLogin = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(2);
		}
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
}
