/*
 * Runs the phone-verification step shared by registration and password reset. The intent extras
 * "register" or "forgetPassword" set the title, decide whether the invite-code row shows, and
 * choose the "from" value sent with the SMS request. Tapping the code button checks the number,
 * starts a 60-second countdown and posts the request on a worker thread. Tapping next posts the
 * typed code with the stored number on another thread. Each worker writes its raw response into a
 * field and signals the handler, which parses it on the main thread; a status of 0 on the code
 * check opens RegisterNextActivity or ForgetPasswordActivity with the phone number passed along.
 */
package com.cyranex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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

/**
 * 注册
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends Activity implements OnClickListener {
	private Context context;
	private Dialog dialog;
	/**
	 * Only the exact string "register" selects the registration flow; forgetPassword is consulted
	 * only when this does not match.
	 */
	private String register;// 判断传过来的数据是 注册还是 忘记密码
	private String forgetPassword;

	// 控件
	private LinearLayout back;
	private EditText phoneNumber;
	private EditText verificationCode;
	private TextView getVerificationCode;
	private TextView inviteCodeTv;
	private LinearLayout nextStep;
	/**
	 * Set in init; RegisterNextActivity finishes this screen through this reference after a
	 * successful login.
	 */
	public static RegisterActivity instance = null;
	private ACache cache;
	// 获取验证码短信
	private String jsonVerificationCode;
	/**
	 * Overwritten on every tap of the code button, before the number is validated.
	 * TestVerificationCode uses this value rather than the current field text, so it holds the
	 * number from the last request.
	 */
	private String phoneNumberStr;
	// 测试验证码
	private String jsonRegister;
	/**
	 * Constructed with the activity on the main thread, so handleMessage runs there and may update
	 * views. What 1 carries the SMS response and what 2 the code-check response.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A null or empty body is reported as a server fault, and nothing is parsed.
				if (jsonVerificationCode == null || jsonVerificationCode.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonVerificationCode);
						// Status 1 carries an error code in "message". Known codes map to string
						// resources and unknown ones are shown as is. Any other status, including
						// success, shows the server's message text directly.
						if (jo.getInt("status") == 1) {
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// ERR_001 also stores "isLogin" as "1"; RegisterNextActivity
								// writes "0" there after a successful login.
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
				// Dismissed before any checks, so the dialog opened by the next button closes on
				// every outcome, including a parse failure.
				dialog.dismiss();
				// 解析注册json数据
				if (jsonRegister == null || jsonRegister.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonRegister);
						int status = jo.getInt("status");
						// Status 0 means the code was accepted, and the flow extra picks the next
						// screen. If neither extra matches, nothing further happens.
						if (status == 0) {
							if (register != null && register.equals("register")) {
								Intent registerNext = new Intent(RegisterActivity.this, RegisterNextActivity.class);
								registerNext.putExtra("phoneNumber", phoneNumberStr);
								// The invite code is read from the view now, when the check
								// succeeds.
								String inviteCode = inviteCodeTv.getText().toString();
								registerNext.putExtra("inviteCode", inviteCode);
								startActivity(registerNext);
							} else if (forgetPassword != null && forgetPassword.equals("forgetPassword")) {
								// The reset screen also receives the code, read again from the
								// field at this moment.
								String verificationCodeStr = verificationCode.getText().toString();
								Intent forgetPasswordIntent = new Intent(RegisterActivity.this,
										ForgetPasswordActivity.class);
								forgetPasswordIntent.putExtra("phoneNumber", phoneNumberStr);
								forgetPasswordIntent.putExtra("verificationCode", verificationCodeStr);
								startActivity(forgetPasswordIntent);
							}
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
		setContentView(R.layout.activity_register);
		context = RegisterActivity.this;
		// Only warns when offline; setup continues and requests can still be started.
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
		instance = RegisterActivity.this;
		register = getIntent().getStringExtra("register");
		forgetPassword = getIntent().getStringExtra("forgetPassword");
		// When neither extra matches, the title keeps its layout default.
		if (register != null && register.equals("register")) {
			title.setText(R.string.register);
		} else if (forgetPassword != null && forgetPassword.equals("forgetPassword")) {
			title.setText(R.string.forgetpassword);
		}
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		verificationCode = (EditText) findViewById(R.id.verificationCode);
		getVerificationCode = (TextView) findViewById(R.id.getVerificationCode);
		LinearLayout inviteCodeLL = (LinearLayout) findViewById(R.id.inviteCodeLL);
		inviteCodeTv = (TextView) findViewById(R.id.inviteCodeTv);
		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		// With no matching extra, the invite row keeps the visibility set in the layout.
		if (register != null && register.equals("register")) {
			inviteCodeLL.setVisibility(View.VISIBLE);
		} else if (forgetPassword != null && forgetPassword.equals("forgetPassword")) {
			inviteCodeLL.setVisibility(View.GONE);
		}
		// Created once and reused by every next-step request.
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));
	}

	private void Listener() {
		back.setOnClickListener(this);
		getVerificationCode.setOnClickListener(this);
		nextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.nextStep:
			String verificationCodeStr = verificationCode.getText().toString();
			// Only emptiness is checked here; the server decides whether the code is correct.
			if (!verificationCodeStr.equals("")) {
				dialog.show();
				new Thread(new TestVerificationCode(verificationCodeStr)).start();
			} else {
				ToastUtil.show(context, R.string.verification_code_is_empty);
			}
			break;
		case R.id.getVerificationCode:
			phoneNumberStr = phoneNumber.getText().toString();
			if (!phoneNumberStr.equals("")) {
				if (Static.isMobileNum(phoneNumberStr)) {
					// 60000 ms in 1000 ms steps: the first tick makes the button unclickable, so
					// no further request can start until onFinish re-enables it about a minute
					// later.
					TimeCount time = new TimeCount(60000, 1000);
					time.start();
					new Thread(new GetVerificationCode(phoneNumberStr)).start();
				} else {
					ToastUtil.show(context, R.string.phone_number_is_not_correct);
				}
			} else {
				ToastUtil.show(context, R.string.phone_number_is_empty);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * TextView 倒计时
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getVerificationCode.setClickable(false);
			// Integer division floors the remaining time; for example, 59400 ms shows 59 seconds.
			getVerificationCode.setText("获取中" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			getVerificationCode.setText("重新获取");
			getVerificationCode.setClickable(true);
		}
	}

	/**
	 * 获取验证码
	 */
	class GetVerificationCode implements Runnable {
		private String phoneNumber;

		public GetVerificationCode(String phoneNumber) {
			super();
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {
			// The "from" parameter is "1" for registration and "2" for password reset.
			String path = Url.MAIN_URL + "user/validateCodeMsg";
			String[] paramterName = { "phone", "from" };
			String[] paramterValue = null;
			if (register != null && register.equals("register")) {
				paramterValue = new String[] { phoneNumber, "1" };
			} else if (forgetPassword != null && forgetPassword.equals("forgetPassword")) {
				paramterValue = new String[] { phoneNumber, "2" };
			}
			jsonVerificationCode = Post.postParameter(context, path, paramterName, paramterValue);
			// The field is written before the message is sent, so case 1 reads this response.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 测试验证码
	 */
	class TestVerificationCode implements Runnable {
		private String verificationCode;

		public TestVerificationCode(String verificationCode) {
			super();
			this.verificationCode = verificationCode;
		}

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/validateCode?type=msg";
			String[] paramterName = { "validateCode", "phone" };
			// Pairs the typed code with the number saved by the last code-button tap.
			String[] paramterValue = { verificationCode, phoneNumberStr };
			jsonRegister = Post.postParameter(context, path, paramterName, paramterValue);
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
