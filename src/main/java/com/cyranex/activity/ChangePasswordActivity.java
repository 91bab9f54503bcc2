/*
 * Collects the old, new and confirmation passwords, checks them on the main thread, and posts the
 * old and new values to the server's modify-password endpoint on a worker thread. The worker
 * stores the raw reply in a shared field and sends message 1 to the handler. The handler parses
 * the reply on the main thread: status 0 closes the screen, status 1 maps known error codes to
 * string resources, and any other status shows the server's message. The back and right title-bar
 * views are the only click targets.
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

/** 
 * 
 * @ClassName: ChangePasswordActivity
 * @Description: 修改密码
 * 
 */
public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout back;
	private EditText oldPassword, newPassword, confirmNewPassword;
	private Context context;
	private Dialog dialog;
	/**
	 * Raw reply text. The worker thread writes it just before sending message 1, and only the
	 * handler reads it. A null or empty value means there was no usable reply.
	 */
	private String jsonResetPassword;
	private ACache cache;
	private LinearLayout right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		context = this;
		// The network check only warns; setup continues either way.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context,
					getResources().getString(R.string.network_error_info));
		}
		// init must run before Listener, because Listener uses the back and right views that init
		// looks up.
		init();
		Listener();
	}

	// 监听
	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);

	}

	// 初始化
	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.changePassword);
		right = (LinearLayout) findViewById(R.id.right);
		TextView submit = (TextView) findViewById(R.id.rightTv);
		submit.setText(R.string.submit);
		submit.setVisibility(View.VISIBLE);

		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		confirmNewPassword = (EditText) findViewById(R.id.confirmNewPassword);
		// The loading dialog is created once here, and the handler dismisses it when the reply
		// arrives.
		dialog = Static.createLoadingDialogBlack(context,
				getResources().getString(R.string.submiting));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
		case R.id.right:
			String oldPasswordStr = oldPassword.getText().toString();
			String newPasswordStr = newPassword.getText().toString();
			String confirmNewPasswordStr = confirmNewPassword.getText()
					.toString();

			// The seven checks cover every combination of empty fields, so each gets its own
			// message. For example, old filled, new empty and confirm filled matches the
			// newPassword_is_empty case. Only all three being non-empty reaches the final block.
			if (oldPasswordStr.equals("") && newPasswordStr.equals("")
					&& confirmNewPasswordStr.equals("")) {
				ToastUtil
						.show(context,
								R.string.oldpassword_newpassword_confirmNewpassword_is_empty);
				break;
			}
			if (oldPasswordStr.equals("") && newPasswordStr.equals("")
					&& !confirmNewPasswordStr.equals("")) {
				ToastUtil
						.show(context, R.string.oldpassword_newpassword_is_empty);
				break;
			}
			if (oldPasswordStr.equals("") && !newPasswordStr.equals("")
					&& confirmNewPasswordStr.equals("")) {
				ToastUtil.show(context,
						R.string.oldpassword_confirmNewpassword_is_empty);
				break;
			}
			if (oldPasswordStr.equals("") && !newPasswordStr.equals("")
					&& !confirmNewPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.oldpassword_is_empty);
				break;
			}
			if (!oldPasswordStr.equals("") && newPasswordStr.equals("")
					&& confirmNewPasswordStr.equals("")) {
				ToastUtil.show(context,
						R.string.newpassword_confirmNewpassword_is_empty);
				break;
			}
			if (!oldPasswordStr.equals("") && newPasswordStr.equals("")
					&& !confirmNewPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.newPassword_is_empty);
				break;
			}
			if (!oldPasswordStr.equals("") && !newPasswordStr.equals("")
					&& confirmNewPasswordStr.equals("")) {
				ToastUtil.show(context, R.string.confirmNewpassword_is_empty);
				break;
			}
			if (!oldPasswordStr.equals("") && !newPasswordStr.equals("")
					&& !confirmNewPasswordStr.equals("")) {
				// 新密码、确认新密码不同意
				if (!newPasswordStr.equals(confirmNewPasswordStr)) {
					ToastUtil.show(context,
							R.string.newpassword_confirmNewpassword_not_agree);
					break;
				}
				// 旧密码、新密码一致
				if (oldPasswordStr.equals(newPasswordStr)) {
					ToastUtil.show(context,
							R.string.oldpassword_newpassword_is_agree);
					break;
				}
				// The Runnable captures the two strings now, so edits made while the request is in
				// flight do not change what is sent.
				new Thread(new SubmitResetPassword(oldPasswordStr,
						newPasswordStr)).start();
			}
			break;
		default:
			break;
		}
	}

	class SubmitResetPassword implements Runnable {
		private String oldPassword;
		private String newPassword;

		public SubmitResetPassword(String oldPassword, String newPassword) {
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/modifypassword";
			// Names and values are paired by index: "password" carries the old password and
			// "newpassword" the new one.
			String[] paramterName = new String[] { "password", "newpassword" };
			String[] paramterValue = new String[] { oldPassword, newPassword };
			jsonResetPassword = Post.postParameter(context, path,
					paramterName, paramterValue);
			// The result goes back through jsonResetPassword, not msg.obj. The message only
			// signals that the field is ready.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which here is the
	 * main thread. That lets handleMessage show toasts and call finish.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status;
			JSONObject jo;
			switch (msg.what) {
			// 修改请求
			case 1:
				// Dismissing before the reply is checked clears the indicator on every outcome,
				// including an empty reply.
				dialog.dismiss();
				if (jsonResetPassword != null
						&& !jsonResetPassword.equals("")) {
					try {
						jo = new JSONObject(jsonResetPassword);
						status = jo.getInt("status");
						// 成功
						if (status == 0) {
							finish();
						}
						// 失败
						else if (status == 1) {
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// ERR_001 also sets "isLogin" to "1" in the cache. The address
								// screen in this program reloads on resume only while that value
								// is "0".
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
				} else {
					ToastUtil.show(context,
							getResources().getString(R.string.abnormalServer));
				}

				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
