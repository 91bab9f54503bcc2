/*
 * A ListView shaped into a fixed-height picker. onMeasure forces wheelSize rows of mItemHeight,
 * the adapter pads or wraps rows so any item can sit in the middle, and a snap on idle centers the
 * nearest row. Every scroll calls refreshSelection, which finds the row under the midline and
 * recolors the rows. When the data index changes it updates mSelection, calls the listener and
 * posts new data into a joined wheel. setWheelAdapter must come before setWheelData, and the
 * background is rebuilt on size, skin or style changes once the view has a width.
 */
package com.cyranex.extra.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranex.extra.wheel.adapter.BaseWheelAdapter;
import com.cyranex.extra.wheel.graphics.DrawableFactory;

import java.util.HashMap;
import java.util.List;

/**
 * 基于 ListView 的滚轮：显示 wheelSize 行，中间一行为选中项（颜色、字号取 WheelViewStyle 的
 * selected 值），停止滚动后对齐到最近的一行。选中项改变时通知监听者，并刷新联动的滚轮。
 */
public class WheelView<T> extends ListView implements IWheelView<T> {

	public enum Skin {
		Common, Holo, None
	}

	public static class WheelViewStyle {
		public int backgroundColor = 0xfff5f5f5;
		public int holoBorderColor = 0xff83cde6;
		public int textColor = 0xff999999;
		public int selectedTextColor = 0xff333333;
		/** 字号，单位 sp */
		public int textSize = 16;
		public int selectedTextSize = 18;
	}

	public interface OnWheelItemSelectedListener<T> {
		void onItemSelected(int position, T t);
	}

	private int mItemHeight;
	private int mWheelSize = WHEEL_SIZE;
	private boolean mLoop = LOOP;
	private boolean mClickable = CLICKABLE;
	private Skin mSkin = Skin.None;
	private WheelViewStyle mStyle = new WheelViewStyle();
	private int mItemGravity = Gravity.CENTER;
	private BaseWheelAdapter<T> mAdapter;
	/** 选中的数据下标，-1 表示数据刚换过、下次刷新时必定通知 */
	private int mSelection = -1;
	private OnWheelItemSelectedListener<T> mListener;
	/**
	 * Receives lists from mJoinDatas; both this and the map must be set before selection changes
	 * reach it.
	 */
	private WheelView mJoinWheelView;
	private HashMap<String, List<T>> mJoinDatas;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fixed row height of 45dp in pixels, used for measuring, row layout params, padding and
		// the skins.
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
		setVerticalScrollBarEnabled(false);
		setDivider(null);
		setDividerHeight(0);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setCacheColorHint(Color.TRANSPARENT);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// 停止后把最近的一行对齐到中间
					View center = getCenterChild();
					if (center != null) {
						// Signed offset of the row's middle from the view's middle; scrolling by
						// it centers the row exactly.
						int distance = (center.getTop() + center.getBottom()) / 2 - getHeight() / 2;
						// Ignoring offsets of one pixel or less keeps a finished snap, which ends
						// in another idle state, from starting again on rounding error.
						if (Math.abs(distance) > 1) {
							smoothScrollBy(distance, 100);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Runs on every scroll frame so the highlight follows the finger; listeners are
				// only told when the index changes.
				refreshSelection();
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mClickable) {
					// A tapped row is scrolled to the middle, and the selection update follows
					// from the scroll callbacks.
					smoothScrollBy((view.getTop() + view.getBottom()) / 2 - getHeight() / 2, 200);
				}
			}
		});
	}

	@Override
	public void setWheelSize(int wheelSize) {
		mWheelSize = wheelSize;
		if (mAdapter != null) {
			mAdapter.setWheelSize(wheelSize);
		}
		// Height comes from wheelSize in onMeasure, so a new size needs a new layout pass.
		requestLayout();
		applyBackground();
	}

	@Override
	public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
		mAdapter = adapter;
		// Size and loop go into the adapter before setAdapter, so its first getCount already uses
		// them.
		adapter.setWheelSize(mWheelSize);
		adapter.setLoop(mLoop);
		// Reset so the first refresh with the new adapter always notifies, even if it lands on the
		// same index.
		mSelection = -1;
		setAdapter(adapter);
	}

	@Override
	public void setWheelClickable(boolean clickable) {
		mClickable = clickable;
	}

	/**
	 * 换数据并回到第一项
	 */
	@Override
	public void setWheelData(List<T> data) {
		// Needs setWheelAdapter first, since mAdapter is used without a null check.
		mAdapter.setData(data);
		mSelection = -1;
		setSelection(0);
	}

	@Override
	public void setLoop(boolean isLoop) {
		// Read before the mode changes, because the same list row maps to a different data index
		// once rows are padded or wrapped.
		int selection = getSelection();
		mLoop = isLoop;
		if (mAdapter != null) {
			mAdapter.setLoop(isLoop);
			setSelection(selection);
		}
	}

	/**
	 * 联动数据：本滚轮选中项的文字为键，对应的列表交给联动的滚轮
	 */
	@Override
	public void joinDatas(HashMap<String, List<T>> datas) {
		mJoinDatas = datas;
	}

	@Override
	public void join(WheelView otherWheelView) {
		mJoinWheelView = otherWheelView;
	}

	public void setSkin(Skin skin) {
		mSkin = skin;
		applyBackground();
	}

	public void setStyle(WheelViewStyle style) {
		mStyle = style;
		applyBackground();
		invalidateViews();
	}

	/**
	 * 各行文字的对齐方式，如 Gravity.END | Gravity.CENTER_VERTICAL
	 */
	public void setItemGravity(int gravity) {
		mItemGravity = gravity;
		invalidateViews();
	}

	public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
		mListener = listener;
	}

	/**
	 * @return 选中的数据下标（尚未布局时为 0）
	 */
	public int getSelection() {
		return mSelection < 0 ? 0 : mSelection;
	}

	/**
	 * 把数据下标 position 滚到中间：列表开头补有 wheelSize/2 个空白行，
	 * 所以列表第 position 行在最上面时，数据 position 正在中间
	 */
	@Override
	public void setSelection(int position) {
		int size = mAdapter == null ? 0 : mAdapter.getDataSize();
		if (size == 0) {
			super.setSelection(position);
			return;
		}
		if (mLoop) {
			// Starts from a multiple of size near half of Integer.MAX_VALUE so the wheel can
			// scroll far either way. With size 10 that base is 1073741820, so position 3 becomes
			// 1073741823, whose middle row wraps back to data 3, and -1 wraps to 9.
			position = Integer.MAX_VALUE / 2 / size * size + ((position % size) + size) % size;
		} else {
			// Clamped to real data; the top row number equals the data index because the blanks
			// shift the middle by wheelSize/2.
			position = Math.max(0, Math.min(position, size - 1));
		}
		super.setSelection(position);
	}

	/**
	 * 由适配器在生成每一行时调用：行高、对齐、颜色与字号
	 */
	public void styleItem(View view, int index) {
		// Row height is forced here, not in the item layout, so it always matches the height used
		// by onMeasure and the skins.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setGravity(mItemGravity);
			// Side padding is a third of the row height, for example 45 px for a 135 px row.
			int padding = mItemHeight / 3;
			textView.setPadding(padding, 0, padding, 0);
			// Blank rows (index -1) are never highlighted, and while mSelection is -1 no row is.
			colorItem(textView, index >= 0 && index == mSelection);
		}
	}

	private void colorItem(View view, boolean selected) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTextColor(selected ? mStyle.selectedTextColor : mStyle.textColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? mStyle.selectedTextSize : mStyle.textSize);
		}
	}

	/** 覆盖中线的那一行 */
	private View getCenterChild() {
		int center = getHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Top is inclusive and bottom exclusive, so a midline on a border picks only the lower
			// row.
			if (child.getTop() <= center && child.getBottom() > center) {
				return child;
			}
		}
		// Null when no row spans the midline, for example before layout or with no children.
		return null;
	}

	/** 按中线所在行更新选中项，改变时通知监听者并刷新联动的滚轮 */
	@SuppressWarnings("unchecked")
	private void refreshSelection() {
		View center = getCenterChild();
		if (center == null || mAdapter == null) {
			return;
		}
		// First visible position plus the child's index gives the adapter row, which getDataIndex
		// maps to data.
		int index = mAdapter.getDataIndex(getFirstVisiblePosition() + indexOfChild(center));
		if (index < 0) {
			// A blank padding row under the midline keeps the previous selection rather than
			// clearing it.
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			// Recoloring runs on every scroll even without a change, because recycled rows may
			// keep old colors.
			colorItem(getChildAt(i), getChildAt(i) == center);
		}
		if (index == mSelection) {
			return;
		}
		mSelection = index;
		T item = mAdapter.getData().get(index);
		if (mListener != null) {
			mListener.onItemSelected(index, item);
		}
		if (mJoinWheelView != null && mJoinDatas != null) {
			// The key is String.valueOf(item), so the selected item's text must match a map key
			// exactly; with no entry the joined wheel is left unchanged.
			final List<T> joined = mJoinDatas.get(String.valueOf(item));
			if (joined != null) {
				// 放到布局结束后再换联动滚轮的数据
				post(new Runnable() {
					@Override
					public void run() {
						// setWheelData sends the joined wheel back to its first item, which then
						// fires that wheel's own refresh and listener.
						mJoinWheelView.setWheelData(joined);
					}
				});
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height ignores the parent's spec: wheelSize 5 with 135 px rows always measures 675 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The skin needs a real width and height, which exist only once the view has a size.
		applyBackground();
	}

	private void applyBackground() {
		// Width is 0 before the first layout, so calls from the setters are skipped until
		// onSizeChanged.
		if (getWidth() > 0) {
			setBackground(DrawableFactory.createDrawable(mSkin, getWidth(), getHeight(), mStyle, mWheelSize, mItemHeight));
		}
	}
}
