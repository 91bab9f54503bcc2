/*
 * Confirms a picked address: it shows the address passed in the Intent, takes a house number, and
 * on finish writes both to ACache. It also stores a marker for whichever flow opened it, sets the
 * static setAddress flag, and closes SelectAddressActivity along with itself.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;

/**
 * 选择送货地址
 */

public class DeliverySelectAddressActivity extends Activity implements View.OnClickListener {

	private LinearLayout back, right;
	private EditText houseNumber;
	private ACache cache;
	private String addressStr;
	private String delivery;
	private String goods;
	/**
	 * Static, so it stays true after this screen closes and other screens can read it.
	 */
	public static Boolean setAddress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_select_address);
		init();
		Listener();
	}

	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);

	}

	private void init() {
		cache = ACache.get(this);
		back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.select_address);

		right = (LinearLayout) findViewById(R.id.right);
		TextView finish = (TextView) findViewById(R.id.rightTv);
		finish.setText(R.string.finish);
		finish.setVisibility(View.VISIBLE);

		TextView address = (TextView) findViewById(R.id.address);
		houseNumber = (EditText) findViewById(R.id.houseNumber);

		delivery = getIntent().getStringExtra("delivery");
		goods = getIntent().getStringExtra("goods");
		addressStr = getIntent().getStringExtra("address");
		if (addressStr != null && !addressStr.equals("")) {
			address.setText(addressStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// 完成
			if (delivery != null && delivery.equals("delivery")) {
				// "delivery" itself is PushReceiver's pending-delivery flag
				cache.put("deliveryAddress", "delivery");
			} else if (goods != null && goods.equals("goods")) {
				cache.put("goods", "goods");
			}
			String houseNumberStr = houseNumber.getText().toString();

			// addressStr is the Intent's "address" extra as received and may be null if the caller
			// sent none.
			cache.put("address", addressStr);
			cache.put("houseNumber", houseNumberStr);
			setAddress = true;
			// Assumes SelectAddressActivity.instance is non-null, so this screen expects to be
			// opened from it.
			SelectAddressActivity.instance.finish();
			finish();
			break;
		default:
			break;
		}
	}
}
