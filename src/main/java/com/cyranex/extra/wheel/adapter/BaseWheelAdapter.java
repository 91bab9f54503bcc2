/*
 * Maps list rows of a wheel to data items: without loop the list gains wheelSize/2 blank rows at
 * each end, and with loop it reports Integer.MAX_VALUE rows and wraps by data size. getDataIndex
 * is the one mapping used by getItem, getView and WheelView's selection logic. Every setter calls
 * notifyDataSetChanged so the row count is recomputed. Subclasses only build rows in bindView, and
 * a WheelView parent then styles each row.
 */
package com.cyranex.extra.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyranex.extra.wheel.widget.IWheelView;
import com.cyranex.extra.wheel.widget.WheelView;

import java.util.List;

/**
 * 滚轮适配器基类。列表的上下各补 wheelSize/2 个空白行，使首项和末项也能滚到中间；
 * 循环模式下行数近乎无限，行号按数据长度取模。
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {

	protected List<T> mList;

	private int mWheelSize = IWheelView.WHEEL_SIZE;

	private boolean mLoop = IWheelView.LOOP;

	public void setData(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return mList;
	}

	public void setWheelSize(int wheelSize) {
		mWheelSize = wheelSize;
		notifyDataSetChanged();
	}

	public void setLoop(boolean loop) {
		mLoop = loop;
		notifyDataSetChanged();
	}

	public int getDataSize() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * 列表行号对应的数据下标，空白行返回 -1
	 */
	public int getDataIndex(int position) {
		int size = getDataSize();
		if (size == 0) {
			return -1;
		}
		// With wheelSize 5 the offset is 2, so rows 0 and 1 are blanks and row 2 shows data 0.
		int index = position - mWheelSize / 2;
		if (mLoop) {
			// The double modulo keeps negative offsets in range: size 10, wheelSize 5, row 0 gives
			// index -2 and then 8.
			return ((index % size) + size) % size;
		}
		return index >= 0 && index < size ? index : -1;
	}

	@Override
	public int getCount() {
		int size = getDataSize();
		if (size == 0) {
			return 0;
		}
		// An odd wheelSize pads wheelSize-1 rows in total, so 10 items with wheelSize 5 give 14
		// rows.
		return mLoop ? Integer.MAX_VALUE : size + mWheelSize / 2 * 2;
	}

	@Override
	public T getItem(int position) {
		int index = getDataIndex(position);
		return index < 0 ? null : mList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = getDataIndex(position);
		// Blank rows reach bindView as -1 with a null item, so subclasses must handle both.
		View view = bindView(index, index < 0 ? null : mList.get(index), convertView, parent);
		if (parent instanceof WheelView) {
			((WheelView) parent).styleItem(view, index);
		}
		return view;
	}

	/**
	 * @param position 数据下标，空白行为 -1（此时 t 为 null）
	 */
	protected abstract View bindView(int position, T t, View convertView, ViewGroup parent);
}
