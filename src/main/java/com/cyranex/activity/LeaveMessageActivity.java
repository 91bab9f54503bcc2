/*
 * Offers a note box plus twelve ready-made phrases, and tapping a phrase replaces the box's text
 * with that phrase. The caller passes any earlier note in the "leaveMessage" extra and picks a
 * mode with the "carpooling" or "delivery" extra, which decides which block shows and what the
 * phrases say. On confirm, the note is written back into the launching intent under "leaveMessage"
 * and returned with RESULT_OK. Back finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;

public class LeaveMessageActivity extends Activity implements View.OnClickListener {
	private LinearLayout back, right;
	private EditText content;
	/**
	 * In delivery mode only the first ten of these twelve phrase views get new text; message11 and
	 * message12 keep the text from the layout.
	 */
	private TextView message1, message2, message3, message4, message5, message6,
			message7, message8, message9, message10, message11, message12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);
		if (!Static.isConnectNetWork(this)) {
			ToastUtil.show(this,
					getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.leaveMessage);
		right = (LinearLayout) findViewById(R.id.right);
		TextView rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText(R.string.confirm);
		rightTv.setVisibility(View.VISIBLE);
		content = (EditText) findViewById(R.id.content);
		message1 = (TextView) findViewById(R.id.message1);
		message2 = (TextView) findViewById(R.id.message2);
		message3 = (TextView) findViewById(R.id.message3);
		message4 = (TextView) findViewById(R.id.message4);
		message5 = (TextView) findViewById(R.id.message5);
		message6 = (TextView) findViewById(R.id.message6);
		message7 = (TextView) findViewById(R.id.message7);
		message8 = (TextView) findViewById(R.id.message8);
		message9 = (TextView) findViewById(R.id.message9);
		message10 = (TextView) findViewById(R.id.message10);
		// Kept as a local because it is only needed for the visibility toggle below.
		LinearLayout carpooling = (LinearLayout) findViewById(R.id.carpooling);
		message11 = (TextView) findViewById(R.id.message11);
		message12 = (TextView) findViewById(R.id.message12);
		String carpoolingStr = getIntent().getStringExtra("carpooling");
		String deliveryStr = getIntent().getStringExtra("delivery");
		String leaveMessageStr = getIntent().getStringExtra("leaveMessage");
		// Prefills the earlier note so the user edits it instead of starting over; a null extra
		// leaves the box empty.
		content.setText(leaveMessageStr);
		// Carpooling wins when both extras are set. With neither extra set, the layout's default
		// visibility and phrase texts are kept. Delivery mode hides the carpooling block and swaps
		// in the delivery phrases for message1 to message10.
		if (carpoolingStr != null && !carpoolingStr.equals("")
				&& carpoolingStr.equals("carpooling")) {
			carpooling.setVisibility(View.VISIBLE);
		} else if (deliveryStr != null && !deliveryStr.equals("")
				&& deliveryStr.equals("delivery")) {
			carpooling.setVisibility(View.GONE);
			message1.setText(R.string.delivery_message1);
			message2.setText(R.string.delivery_message2);
			message3.setText(R.string.delivery_message3);
			message4.setText(R.string.delivery_message4);
			message5.setText(R.string.delivery_message5);
			message6.setText(R.string.delivery_message6);
			message7.setText(R.string.delivery_message7);
			message8.setText(R.string.delivery_message8);
			message9.setText(R.string.delivery_message9);
			message10.setText(R.string.delivery_message10);
		}
	}

	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		message1.setOnClickListener(this);
		message2.setOnClickListener(this);
		message3.setOnClickListener(this);
		message4.setOnClickListener(this);
		message5.setOnClickListener(this);
		message6.setOnClickListener(this);
		message7.setOnClickListener(this);
		message8.setOnClickListener(this);
		message9.setOnClickListener(this);
		message10.setOnClickListener(this);
		message11.setOnClickListener(this);
		message12.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			String leaveMessage = content.getText().toString();
			// The result reuses the launch intent, so every extra the caller sent comes back
			// alongside the edited note, which replaces the original "leaveMessage" value.
			Intent intent = getIntent();
			intent.putExtra("leaveMessage", leaveMessage);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		// Each phrase tap overwrites the whole box rather than appending; typing something and
		// then tapping message3 leaves only message3's text.
		case R.id.message1:
			content.setText(message1.getText().toString());
			break;
		case R.id.message2:
			content.setText(message2.getText().toString());
			break;
		case R.id.message3:
			content.setText(message3.getText().toString());
			break;
		case R.id.message4:
			content.setText(message4.getText().toString());
			break;
		case R.id.message5:
			content.setText(message5.getText().toString());
			break;
		case R.id.message6:
			content.setText(message6.getText().toString());
			break;
		case R.id.message7:
			content.setText(message7.getText().toString());
			break;
		case R.id.message8:
			content.setText(message8.getText().toString());
			break;
		case R.id.message9:
			content.setText(message9.getText().toString());
			break;
		case R.id.message10:
			content.setText(message10.getText().toString());
			break;
		case R.id.message11:
			content.setText(message11.getText().toString());
			break;
		case R.id.message12:
			content.setText(message12.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * These lifecycle overrides only delegate to Activity and add nothing of their own.
	 */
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
