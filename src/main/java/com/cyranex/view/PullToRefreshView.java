/*
 * A vertical LinearLayout that keeps a header bar above its content and a footer bar below it,
 * both outside its padded box, and reveals them by scrolling the whole layout.
 * onInterceptTouchEvent and onTouchEvent share downY and pulling: a move becomes a pull only when
 * pullDirection finds the content at its top or bottom edge, and onTouchEvent then scrolls by half
 * the finger's travel. A release past the bar's height pins the scroll at that height, sets
 * refreshing and calls the listener. refreshing blocks new pulls until onHeaderRefreshComplete or
 * onFooterRefreshComplete scrolls back.
 */
package com.cyranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。里面放一个列表或滚动视图：内容在顶部时下拉出现头部，
 * 在底部时上拉出现尾部，拉够距离松手后回调对应的监听，加载完后调用 onXxxRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int NONE = 0;
	private static final int HEADER = 1;
	private static final int FOOTER = 2;

	private LinearLayout headerView, footerView;
	private TextView headerText, footerText;
	private ProgressBar headerProgress, footerProgress;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;
	private boolean enableHeader = true, enableFooter = true;
	private int pulling = NONE;
	/**
	 * Set when a release starts a refresh or load and cleared only by the two complete methods.
	 */
	private boolean refreshing;
	private float downY;
	/**
	 * Scaled distance a finger must move before a drag counts as a pull, so taps and small jitters
	 * still reach the content.
	 */
	private final int touchSlop;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// createBar adds the progress bar first and the text second, and these index casts rely on
		// that order.
		headerView = createBar(context);
		headerProgress = (ProgressBar) headerView.getChildAt(0);
		headerText = (TextView) headerView.getChildAt(1);
		footerView = createBar(context);
		footerProgress = (ProgressBar) footerView.getChildAt(0);
		footerText = (TextView) footerView.getChildAt(1);
		resetBars();
	}

	private LinearLayout createBar(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		// The release compares the scroll with the bar's height, so this sets the least pull: at
		// density 2 the bar is at least 100 px high, which after halving needs at least 200 px of
		// finger travel.
		bar.setMinimumHeight((int) (50 * density));
		ProgressBar progress = new ProgressBar(context);
		int size = (int) (20 * density);
		LayoutParams progressParams = new LayoutParams(size, size);
		progressParams.rightMargin = (int) (8 * density);
		bar.addView(progress, progressParams);
		TextView text = new TextView(context);
		text.setTextSize(14);
		bar.addView(text);
		return bar;
	}

	private void resetBars() {
		headerText.setText("下拉刷新");
		headerProgress.setVisibility(View.GONE);
		footerText.setText("上拉加载更多");
		footerProgress.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bars are added after the inflated children, the header at index 0 and the footer
		// last; measure and layout find them by identity, not position.
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private boolean isBar(View child) {
		return child == headerView || child == footerView;
	}

	/** 头部在内容上方、尾部在内容下方，平时都在可见区域外 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Bars get their natural height with no limit, whatever height the parent allows.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int used = 0, maxWidth = 0;
		float totalWeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (isBar(child)) {
				measureChild(child, widthMeasureSpec, unspecified);
			} else if (child.getVisibility() != GONE) {
				// Weighted children wait for the second pass, which shares out the height the
				// fixed children leave.
				if (lp.weight > 0) {
					totalWeight += lp.weight;
					continue;
				}
				// Passing used as heightUsed gives each fixed child only the space the earlier
				// ones left.
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, used);
				used += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			}
		}
		// With no height limit the layout is as tall as its fixed children, so remaining is 0 and
		// weighted children get no height; otherwise the spec's size is used whatever its mode.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? used + getPaddingTop()
				+ getPaddingBottom() : MeasureSpec.getSize(heightMeasureSpec);
		int remaining = Math.max(0, height - getPaddingTop() - getPaddingBottom() - used);
		for (int i = 0; i < getChildCount() && totalWeight > 0; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (!isBar(child) && child.getVisibility() != GONE && lp.weight > 0) {
				// Each weighted child gets its weight's share of the leftover space, minus its
				// margins: remaining 600 with weights 1 and 2 gives 200 and 400, and the int cast
				// truncates any fraction.
				int h = Math.max(0, (int) (remaining * lp.weight / totalWeight) - lp.topMargin - lp.bottomMargin);
				measureChildWithMargins(child, widthMeasureSpec, 0,
						MeasureSpec.makeMeasureSpec(h + lp.topMargin + lp.bottomMargin, MeasureSpec.EXACTLY), 0);
				used += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			}
		}
		// used counts only content children, so the bars never add to the layout's own size.
		setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(used + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isBar(child) || child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			y += lp.topMargin;
			// Children stack downward from the top padding with only their left margin applied; no
			// gravity is applied.
			child.layout(left + lp.leftMargin, y, left + lp.leftMargin + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			y += child.getMeasuredHeight() + lp.bottomMargin;
		}
		// The header's bottom edge sits on the top padding, so at scrollY 0 it lies above the
		// visible area, and a scroll of minus its height shows all of it.
		headerView.layout(left, getPaddingTop() - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(),
				getPaddingTop());
		// The footer starts where the last content child ends, so a positive scroll brings it into
		// view.
		footerView.layout(left, y, left + footerView.getMeasuredWidth(), y + footerView.getMeasuredHeight());
	}

	/**
	 * The first child that is not a bar, even a GONE one, or null when there is none; only its
	 * scroll position decides a pull.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (!isBar(getChildAt(i))) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/** 根据手指移动的方向决定拉出头部还是尾部 */
	private int pullDirection(float dy) {
		// While a refresh or load runs no new pull starts, so the shown bar stays pinned until a
		// complete method runs.
		if (refreshing) {
			return NONE;
		}
		View content = content();
		// A positive dy is a downward move; canScrollVertically(-1) false means the content is
		// already at its top, and with no content any downward move counts. Without a listener the
		// header never appears.
		if (dy > touchSlop && enableHeader && onHeaderRefreshListener != null
				&& (content == null || !content.canScrollVertically(-1))) {
			return HEADER;
		}
		// Mirror case: an upward move past the slop while the content cannot scroll any further
		// down.
		if (dy < -touchSlop && enableFooter && onFooterRefreshListener != null
				&& (content == null || !content.canScrollVertically(1))) {
			return FOOTER;
		}
		return NONE;
	}

	/**
	 * Once a move yields a pull, returning true sends the rest of the gesture to onTouchEvent and
	 * a cancel to the content, and pulling keeps the direction found here.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN is recorded but never intercepted, so the content still receives it and can
			// handle taps and scrolling.
			downY = ev.getY();
			pulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move is judged afresh from the down point, so a pull can start as soon as the
			// content reaches its edge within the same gesture.
			pulling = pullDirection(ev.getY() - downY);
			return pulling != NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		// A DOWN comes here only when no child took it; returning true keeps the rest of the
		// gesture coming here.
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// When the gesture was not intercepted, the direction is decided here on the first
			// move past the slop.
			if (pulling == NONE) {
				pulling = pullDirection(dy);
			}
			// 拉动距离减半，有阻力感
			if (pulling == HEADER) {
				// A negative scroll moves content down and the header into view, e.g. dy 300 gives
				// scrollY -150; max(0, …) stops a finger moved back above its start from scrolling
				// the other way.
				scrollTo(0, -(int) Math.max(0, dy / 2));
				// The label changes at the same threshold the release tests: a scrolled distance
				// of at least the header's full height.
				headerText.setText(-getScrollY() >= headerView.getHeight() ? "松开刷新" : "下拉刷新");
			} else if (pulling == FOOTER) {
				// Footer mirror: dy -300 gives scrollY 150.
				scrollTo(0, (int) Math.max(0, -dy / 2));
				footerText.setText(getScrollY() >= footerView.getHeight() ? "松开加载" : "上拉加载更多");
			}
			return true;
		// UP and CANCEL are handled alike, so a cancelled gesture past the threshold also starts a
		// refresh.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The scroll is pinned at exactly the bar's height so the spinner stays in view while
			// the listener works; pullDirection set HEADER only with a listener present.
			if (pulling == HEADER && -getScrollY() >= headerView.getHeight()) {
				refreshing = true;
				scrollTo(0, -headerView.getHeight());
				headerText.setText("正在刷新…");
				headerProgress.setVisibility(View.VISIBLE);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (pulling == FOOTER && getScrollY() >= footerView.getHeight()) {
				refreshing = true;
				scrollTo(0, footerView.getHeight());
				footerText.setText("正在加载…");
				footerProgress.setVisibility(View.VISIBLE);
				onFooterRefreshListener.onFooterRefresh(this);
			} else {
				// A pull short of the threshold just springs back.
				scrollTo(0, 0);
			}
			pulling = NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 刷新完成，收起头部 */
	public void onHeaderRefreshComplete() {
		// Both complete methods do the same thing, clearing refreshing, scrolling to 0 and
		// resetting both bars, so either one ends whichever refresh is running.
		refreshing = false;
		scrollTo(0, 0);
		resetBars();
	}

	/** 加载完成，收起尾部 */
	public void onFooterRefreshComplete() {
		refreshing = false;
		scrollTo(0, 0);
		resetBars();
	}

	/** 是否可以下拉刷新 */
	public void setEnableHeaderView(boolean enable) {
		// Read only when a pull starts; turning it off during a refresh does not hide a bar
		// already shown.
		enableHeader = enable;
	}

	/** 是否可以上拉加载更多 */
	public void setEnableFooterView(boolean enable) {
		enableFooter = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
