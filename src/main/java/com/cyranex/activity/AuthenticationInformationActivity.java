/*
 * Shows a car's authentication details taken from the launching Intent: the picture is loaded from
 * the image base URL, and the name, colour and two pieces of the car number fill text views.
 * onCreate only warns with a toast when there is no network and still builds the screen. init must
 * run before Listener, because Listener uses the back row that init looks up.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

/**
 * 认证信息
 */
public class AuthenticationInformationActivity extends Activity {
	private LinearLayout back;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_information);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources()
					.getString(R.string.network_error_info));
		}
		init();
		Listener();
	}

	// 按钮事件监听
	private void Listener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.auth_info);

		ImageView carPicture = (ImageView) findViewById(R.id.carpicture);
		TextView carName = (TextView) findViewById(R.id.carName);
		TextView carColor = (TextView) findViewById(R.id.carColor);
		TextView carNumber1 = (TextView) findViewById(R.id.carNumber1);
		TextView carNumber2 = (TextView) findViewById(R.id.carNumber2);

		// Backslashes in the picture path become forward slashes before the path is appended to
		// the image base URL, so a\b.jpg becomes a/b.jpg.
		ImageLoaderHelper.getInstance(context).displayImage(
				Url.IMAGE_URL
						+ getIntent().getStringExtra("carPicture").replace(
								"\\", "/"), carPicture,
				ImageLoaderHelper.getOptions2());
		carName.setText(getIntent().getStringExtra("carName"));
		carColor.setText(getIntent().getStringExtra("carColor"));
		// The car number is split: the first two characters go here and everything from index 5 on
		// goes to carNumber2. So ABCDEFGH shows AB and FGH, and the characters at indexes 2 to 4
		// are not shown. The extra must hold at least five characters.
		carNumber1.setText(getIntent().getStringExtra("carNumber").substring(0,
				2));
		carNumber2.setText(getIntent().getStringExtra("carNumber").substring(5));
	}
}
