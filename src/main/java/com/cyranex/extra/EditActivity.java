/*
 * Shows one text field for the caller to edit and returns the edited text as the activity result.
 * The launching intent sets the title, chooses the single-line or the multi-line field, and
 * supplies either the starting text or a hint. Pressing back returns the text under the "data"
 * extra, or a cancelled result if the field is empty.
 */
package com.cyranex.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;

/**
 * 文本编辑页面
 */
public class EditActivity extends Activity {

	/**
	 * These are the extra keys the caller sets on the launching intent. If PARAM_MULTILINE is
	 * absent, it is read as false.
	 */
	public static final String PARAM_CONTENT = "param_content";
	public static final String PARAM_HINT = "param_hint";
	public static final String PARAM_TITLE = "param_title";
	public static final String PARAM_MULTILINE = "param_multiline";

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		String title = getIntent().getStringExtra(PARAM_TITLE);
		TextView textView = (TextView) findViewById(R.id.title);
		assert textView != null;
		textView.setText(title);

		// 获取编辑控件
		boolean multiline = getIntent().getBooleanExtra(PARAM_MULTILINE, false);
		if (multiline) {
			this.editText = (EditText) findViewById(R.id.multiline_text);
		} else {
			this.editText = (EditText) findViewById(R.id.single_line_text);
		}

		assert editText != null;
		editText.setVisibility(View.VISIBLE);

		String content = getIntent().getStringExtra(PARAM_CONTENT);

		// Existing content takes priority over the hint, so the hint appears only when the content
		// extra is null or empty.
		if (TextUtils.isEmpty(content)) {
			editText.setHint(getIntent().getStringExtra(PARAM_HINT));
		} else {
			editText.setText(content);
		}

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		assert back != null;
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (TextUtils.isEmpty(text)) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					Intent data = new Intent();
					data.putExtra("data", text);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}
