/*
 * Draws the input as six square boxes instead of the EditText's normal look. The constructor
 * limits input to six digits and hides the cursor and background. onDraw lays out a centered row
 * of boxes, highlights the next empty one and draws each typed digit in its box. onDraw never
 * calls the superclass, so the widget's own text rendering never appears.
 */
package com.cyranex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 确认码输入框：只能输入 6 位数字（与短信验证码同长），每位画在一个方框里
 */
public class VerificationCodeEditText1 extends EditText {
	private static final int LENGTH = 6;
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VerificationCodeEditText1(Context context) {
		this(context, null);
	}

	public VerificationCodeEditText1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// The length filter rejects a seventh character, so the text length always stays between 0
		// and LENGTH.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setCursorVisible(false);
		setBackground(null);
		float density = getResources().getDisplayMetrics().density;
		setMinHeight((int) (48 * density));
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(density);
		boxPaint.setColor(Color.parseColor("#cccccc"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setColor(Color.parseColor("#333333"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float gap = 10 * density;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The box side is the smaller of the content height and the width left after five gaps,
		// divided by six. At 360 px wide, 96 px high and density 2, that is (360 − 100) / 6 ≈ 43.3
		// px.
		float size = Math.min(height, (width - gap * (LENGTH - 1)) / LENGTH);
		// Leftover width is split equally on both sides, so the row is centered.
		float left = getPaddingLeft() + (width - size * LENGTH - gap * (LENGTH - 1)) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		CharSequence text = getText();
		for (int i = 0; i < LENGTH; i++) {
			RectF box = new RectF(left, top, left + size, top + size);
			// 下一个要输入的格子高亮
			boxPaint.setColor(Color.parseColor(i == text.length() ? "#35b827" : "#cccccc"));
			// Once all six digits are entered, no index equals the length, so no box is
			// highlighted.
			canvas.drawRect(box, boxPaint);
			if (i < text.length()) {
				// Offsetting by half of descent + ascent places the middle of the glyph on the box
				// center.
				float y = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
				canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), y, textPaint);
			}
			left += size + gap;
		}
	}
}
