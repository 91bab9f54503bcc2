/*
 * Renders each wheel item as a single-line TextView showing the item's toString().
 * BaseWheelAdapter passes the position's item to bindView; a recycled view is reused only if it is
 * already a TextView, otherwise a new one is made.
 */
package com.cyranex.extra.wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：每行一个 TextView，显示元素的 toString()，空白行无文字。
 */
public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

	private Context mContext;

	public ArrayWheelAdapter(Context context) {
		mContext = context;
	}

	@Override
	protected View bindView(int position, T t, View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		textView.setText(t == null ? "" : t.toString());
		textView.setSingleLine(true);
		return textView;
	}
}
