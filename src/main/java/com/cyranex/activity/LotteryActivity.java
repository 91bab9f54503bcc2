/*
 * Shows the details of one prize drawing from values passed in the launching Intent's extras.
 * These are an image fetched from the server's image URL, the item title, total and remaining
 * counts with a bar sized by their ratio, and the winner's name and phone. onCreate must call init
 * before SetContent, because SetContent writes into the views that init looks up.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

/**
 * 显示中奖详情
 */
public class LotteryActivity extends Activity {
	private LinearLayout back;
	private ImageView bigPicture;
	private TextView goodsName, remain, total, part, winner, phoneNumber, title;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		SetContent();
		Listener();
	}

	private void Listener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void SetContent() {
		// Every value comes from extras: bigpicture, title and persons are read as strings, total
		// and surplus as ints.
		Bundle bundle = getIntent().getExtras();
		String path = bundle.getString("bigpicture");
		if (path != null && !path.equals("")) {
			// 反斜杠替换为斜杠
			path = path.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + path, bigPicture,
					ImageLoaderHelper.getOptions2());
		} else {
			bigPicture.setImageResource(R.mipmap.icon);
		}

		// 商品名称
		goodsName.setText(bundle.getString("title"));

		// 进度条
		ViewGroup.LayoutParams lp = remain.getLayoutParams();
		// Bar width in dp is the remaining share as a percentage: surplus 30 of total 120 gives
		// 0.25 × 100 = 25, which dip2px then converts to pixels. The 1.0 factor forces
		// floating-point division; integer division would give 0 here.
		float width = (float) (bundle.getInt("surplus") / (bundle.getInt("total") * 1.0)) * 100;
		lp.width = Static.dip2px(context, width);
		remain.setLayoutParams(lp);

		total.setText(String.valueOf(bundle.getInt("total")));
		part.setText(String.valueOf(bundle.getInt("surplus")));

		String persons = bundle.getString("persons");
		// persons holds colon-separated text; the first piece goes to winner and the second to
		// phoneNumber, so "A:123" shows A and 123.
		winner.setText(persons.split(":")[0]);
		phoneNumber.setText(persons.split(":")[1]);
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("详情");
		bigPicture = (ImageView) findViewById(R.id.bigPicture);
		goodsName = (TextView) findViewById(R.id.goodsName);
		remain = (TextView) findViewById(R.id.remain);
		total = (TextView) findViewById(R.id.total);
		part = (TextView) findViewById(R.id.part);
		winner = (TextView) findViewById(R.id.winner);
		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
	}
}
