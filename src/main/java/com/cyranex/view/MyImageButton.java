/*
 * An ImageButton that adds no behaviour: each of its three constructors passes its arguments
 * straight to the matching ImageButton constructor.
 */
package com.cyranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 首页的图片按钮，按下/抬起时由页面切换图片
 */
public class MyImageButton extends ImageButton {

	public MyImageButton(Context context) {
		super(context);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
