/*
 * Lets the user pick one of six complaint reasons and submits it along with a phone number taken
 * from the launching intent. Checking a radio button stores its visible text. Pressing confirm
 * shows a loading dialog and starts a background Submit, which posts the phone and reason and
 * stores the raw reply. The main-thread handler then closes the dialog, parses the reply, and
 * either finishes on success or shows a toast for the error.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 投诉
 *
 */
public class ComplaintActivity extends Activity implements View.OnClickListener {

	private LinearLayout back;
	private RadioGroup radioGroup;
	private RadioButton question1;
	private RadioButton question2;
	private RadioButton question3;
	private RadioButton question4;
	private RadioButton question5;
	private RadioButton question6;
	private LinearLayout confirm;
	// 存取数据
	private ACache cache;
	private Context context;
	/**
	 * Stays null until a radio button is checked, and the confirm click refuses to submit while it
	 * is null.
	 */
	private String questionType = null;
	/**
	 * Read from the intent extra "complaintPhone"; it is null if the launcher did not supply it,
	 * and it is posted as is.
	 */
	private String complaintPhone;
	private Dialog dialog;
	/**
	 * Written on the worker thread in Submit, and read only after message 1 arrives on the main
	 * thread.
	 */
	private String jsonSubmit;
	// Handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 提交投诉
				// Dismissed first, so every outcome closes the dialog, including an empty reply.
				dialog.dismiss();
				if (jsonSubmit != null && !jsonSubmit.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonSubmit);
						int status = jo.getInt("status");
						if (status == 0) {
							ToastUtil.show(context, R.string.complaint_success);
							finish();
						} else if (status == 1) {
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// For this error code, stores "1" under the "isLogin" key in the
								// cache.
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
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
	}

	private void Listener() {
		back.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.question1) {
					// The button's displayed text, not its id, becomes the reason sent to the
					// server.
					questionType = question1.getText().toString();
				} else if (checkedId == R.id.question2) {
					questionType = question2.getText().toString();
				} else if (checkedId == R.id.question3) {
					questionType = question3.getText().toString();
				} else if (checkedId == R.id.question4) {
					questionType = question4.getText().toString();
				} else if (checkedId == R.id.question5) {
					questionType = question5.getText().toString();
				} else if (checkedId == R.id.question6) {
					questionType = question6.getText().toString();
				}
			}
		});
		confirm.setOnClickListener(this);
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.complaint);
		radioGroup = (RadioGroup) findViewById(R.id.question);
		question1 = (RadioButton) findViewById(R.id.question1);
		question2 = (RadioButton) findViewById(R.id.question2);
		question3 = (RadioButton) findViewById(R.id.question3);
		question4 = (RadioButton) findViewById(R.id.question4);
		question5 = (RadioButton) findViewById(R.id.question5);
		question6 = (RadioButton) findViewById(R.id.question6);
		confirm = (LinearLayout) findViewById(R.id.confirm);
		complaintPhone = getIntent().getStringExtra("complaintPhone");
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Example: with no button checked, questionType is null, so only the prompt toast
			// appears and nothing is posted.
			if (questionType != null) {
				dialog.show();
				new Thread(new Submit()).start();
			} else {
				ToastUtil.show(context, R.string.complaint_message8);
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * 提交数据
	 */
	class Submit implements Runnable {
		public void run() {
			// Runs on the thread started in onClick; the reply comes back only through jsonSubmit,
			// which is set before message 1 is sent.
			String path = Url.MAIN_URL + "msg/appeal";
			String paramterName[] = {"phone","reason"};
			String paramterValue[] = {complaintPhone,questionType};
			jsonSubmit = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}
}
