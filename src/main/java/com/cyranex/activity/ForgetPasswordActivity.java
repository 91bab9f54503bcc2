/*
 * Lets the user set a new password, using a phone number and verification code that arrive as
 * intent extras. onClick checks the two password fields, then shows a loading dialog and runs a
 * ForgetPassword thread that posts the phone, password and code to user/resetpassword. The thread
 * leaves the raw reply in jsonForgetPassword and sends message 1 to handler. On the main thread,
 * handler dismisses the dialog and either closes this screen together with
 * RegisterActivity.instance or shows an error toast.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	private EditText newPassword, confirmPassword;
	private LinearLayout back, nextStep;

	private Context context;
	private Dialog dialog;
	/**
	 * phoneNumber and verificationCode are read once in init and sent unchanged;
	 * jsonForgetPassword is written by the worker thread and read by handler.
	 */
	private String jsonForgetPassword, phoneNumber, verificationCode;

	private ACache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		// init must run first, because Listener attaches to the views that init looks up.
		Listener();
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.forgetpassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		verificationCode = getIntent().getStringExtra("verificationCode");
	}

	private void Listener() {
		back.setOnClickListener(this);
		nextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.nextStep:
			String newPasswordStr = newPassword.getText().toString();
			String confirmPasswordStr = confirmPassword.getText().toString();

			// The four branches cover every empty/non-empty pairing of the two fields, and each
			// early return skips the request. Control reaches the dialog only when both fields are
			// filled and equal; "abc" against "abd" stops at the mismatch toast.
			if (newPasswordStr.equals("") && confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.newPassword_confirmPassword_is_empty);
				return;
			} else if (newPasswordStr.equals("") && !confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.newPassword_is_empty);
				return;
			} else if (!newPasswordStr.equals("") && confirmPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.confirmpassword_is_empty);
				return;
			} else if (!newPasswordStr.equals("") && !confirmPasswordStr.equals("")) {
				if (!newPasswordStr.equals(confirmPasswordStr)) {// 两次输入不一致
					ToastUtil.show(context, R.string.newPassword_confirmPassword_is_not_correct);
					return;
				}
			}
			// Only the new password goes to the worker, since the confirmed copy has already been
			// compared equal.
			dialog.show();
			new Thread(new ForgetPassword(newPasswordStr)).start();
			break;
		default:
			break;
		}
	}

	class ForgetPassword implements Runnable {
		private String password;

		public ForgetPassword(String newPassword) {
			this.password = newPassword;
		}

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/resetpassword";
			String[] paramterName = { "phone", "password", "validateCode" };
			String[] paramterValue = { phoneNumber, password, verificationCode };
			jsonForgetPassword = Post.postParameter(context, path, paramterName, paramterValue);
			// Signals handler, and the reply is passed through the shared field rather than inside
			// the message.
			handler.sendEmptyMessage(1);
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				if (jsonForgetPassword != null && !jsonForgetPassword.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonForgetPassword);
						int status = jo.getInt("status");
						// Success finishes the RegisterActivity held in its static instance field
						// as well as this screen. Status 1 maps error codes to string resources,
						// with ERR_001 also storing "isLogin" = "1" in the cache, and any other
						// status shows the server message directly.
						if (status == 0) {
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
								ToastUtil.show(context, R.string.err_002);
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
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};

	/**
	 * These lifecycle overrides only call through to Activity.
	 */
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
