/*
 * Collects a one-to-five star score and a text review for the order whose id arrives in the
 * "orderId" intent extra, then posts them to the server's order/evaluation endpoint. Star taps in
 * onClick set the score field and repaint the star images, and the submit tap checks that both
 * text and score exist, shows a loading dialog and starts a SubmitEvaluation thread. That thread
 * leaves the raw reply in jsonSubmitEvaluation and sends message 1 to handler. Running on the main
 * thread, handler dismisses the dialog and reads the JSON status to either close the screen or
 * show an error toast.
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
import android.widget.ImageView;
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

public class EvaluationActivity extends Activity implements View.OnClickListener {

	private LinearLayout back, submit;
	private ImageView star1, star2, star3, star4, star5;
	private EditText content;

	/**
	 * Holds the selected star count, 0 until a star is tapped; submission is refused while it is
	 * 0, so the value sent is always 1 to 5.
	 */
	private int score = 0;

	private Context context;
	private Dialog loadingDialog;
	/**
	 * jsonSubmitEvaluation is written by the worker thread and read by handler after message 1;
	 * orderId is read once from the launching intent in init.
	 */
	private String jsonSubmitEvaluation, orderId;

	private ACache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		context = this;
		// The network check only warns; the screen is still built and submission is still allowed
		// when offline.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		// Listeners must be attached after init, because init assigns the view fields they are set
		// on.
		Listener();
	}

	private void Listener() {
		back.setOnClickListener(this);
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.evaluation1);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		content = (EditText) findViewById(R.id.content);
		content.setSingleLine(false);
		content.setHorizontallyScrolling(false);
		submit = (LinearLayout) findViewById(R.id.submit);

		// Built once and reused for every submission; it is shown in onClick and dismissed in
		// handler.
		loadingDialog = Static.createLoadingDialogBlack(context,
				getResources().getString(R.string.submiting));
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Each star case sets score to its own position, fills the stars up to and including it
		// and clears the rest; tapping star3, for example, gives score 3 with stars 1 to 3 filled
		// and 4 to 5 empty.
		case R.id.star1:
			score = 1;
			star1.setBackgroundResource(R.mipmap.star);
			star2.setBackgroundResource(R.mipmap.star_no_choose);
			star3.setBackgroundResource(R.mipmap.star_no_choose);
			star4.setBackgroundResource(R.mipmap.star_no_choose);
			star5.setBackgroundResource(R.mipmap.star_no_choose);
			break;
		case R.id.star2:
			score = 2;
			star1.setBackgroundResource(R.mipmap.star);
			star2.setBackgroundResource(R.mipmap.star);
			star3.setBackgroundResource(R.mipmap.star_no_choose);
			star4.setBackgroundResource(R.mipmap.star_no_choose);
			star5.setBackgroundResource(R.mipmap.star_no_choose);
			break;
		case R.id.star3:
			score = 3;
			star1.setBackgroundResource(R.mipmap.star);
			star2.setBackgroundResource(R.mipmap.star);
			star3.setBackgroundResource(R.mipmap.star);
			star4.setBackgroundResource(R.mipmap.star_no_choose);
			star5.setBackgroundResource(R.mipmap.star_no_choose);
			break;
		case R.id.star4:
			score = 4;
			star1.setBackgroundResource(R.mipmap.star);
			star2.setBackgroundResource(R.mipmap.star);
			star3.setBackgroundResource(R.mipmap.star);
			star4.setBackgroundResource(R.mipmap.star);
			star5.setBackgroundResource(R.mipmap.star_no_choose);
			break;
		case R.id.star5:
			score = 5;
			star1.setBackgroundResource(R.mipmap.star);
			star2.setBackgroundResource(R.mipmap.star);
			star3.setBackgroundResource(R.mipmap.star);
			star4.setBackgroundResource(R.mipmap.star);
			star5.setBackgroundResource(R.mipmap.star);
			break;
		case R.id.submit:
			// Empty text is reported before a missing score, so with both missing only the content
			// message appears; only the exact empty string is rejected, so text made only of
			// spaces passes.
			String contentStr = content.getText().toString();
			if (!contentStr.equals("")) {
				if (score > 0) {
					loadingDialog.show();
					new Thread(new SubmitEvaluation(contentStr)).start();
				} else {
					ToastUtil.show(context, R.string.score_is_empty);
				}
			} else {
				ToastUtil.show(context, R.string.content_cannot_empty);
			}
			break;
		default:
			break;
		}
	}

	class SubmitEvaluation implements Runnable {
		private String contentStr;

		public SubmitEvaluation(String contentStr) {
			this.contentStr = contentStr;
		}

		@Override
		public void run() {
			// Runs off the main thread, where the score field is read at send time and sent as a
			// string (4 becomes "4").
			String path = Url.MAIN_URL + "order/evaluation";
			String[] paramterName = { "orderId", "score", "evaluation" };
			String[] paramterValue = { orderId, score + "", contentStr };
			jsonSubmitEvaluation = Post.postParameter(context, path, paramterName,
					paramterValue);
			// Message 1 hands control to handler on the main thread, where the dialog and toasts
			// can be touched; the reply travels through the shared field, not in the message.
			handler.sendEmptyMessage(1);
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadingDialog.dismiss();
				// A null or empty reply counts as a server failure. Status 0 closes the screen,
				// and status 1 maps known codes to string resources, with ERR_001 also storing
				// "isLogin" = "1" in the cache. Any other status shows the server's message as is,
				// while a body that is not valid JSON is only printed as a stack trace and shows
				// no toast.
				if (jsonSubmitEvaluation != null && !jsonSubmitEvaluation.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonSubmitEvaluation);
						int status = jo.getInt("status");
						if (status == 0) {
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
				} else {
					ToastUtil.show(context,
							getResources().getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};

}
