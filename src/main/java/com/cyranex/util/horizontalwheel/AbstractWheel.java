/*
 * Holds an adapter, the current index and a pixel scroll position along one axis, and turns touch
 * input into motion along it. While dragging, touch events move scrollPos directly. On release a
 * Scroller fling takes over, and computeScroll advances it each frame, then runs one short scroll
 * to snap to currentItem before clearing the scrolling state. Every position change goes through
 * setScrollPos, which clamps to [0, (count-1)*itemSize] and derives currentItem. The Scroller is
 * always driven on its x axis, whatever the subclass's orientation.
 */
package com.cyranex.util.horizontalwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;


/**
 * 滚轮的公共部分：适配器、当前项、沿一个方向的拖动/惯性滑动与对齐。
 * 子类决定方向（取触摸坐标、项的尺寸）并负责绘制。
 */
public abstract class AbstractWheel extends View {

    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    /** 滚动位置（像素），当前项 = round(scrollPos / 项尺寸) */
    protected float scrollPos;


    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float downPos, lastPos;
    /**
     * dragging: the finger has passed the touch slop. scrolling: a drag, fling or snap is under
     * way, so computeScroll must keep working. justifying: the running Scroller pass is already a
     * snap or tap scroll, so no further snap is started after it.
     */
    private boolean dragging, scrolling, justifying;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 触摸点沿滚动方向的坐标 */
    protected abstract float getMotionPos(MotionEvent event);

    /** 沿滚动方向的速度（已 computeCurrentVelocity） */
    protected abstract float getVelocity(VelocityTracker tracker);

    /** 一项沿滚动方向的尺寸（像素，大于 0） */
    protected abstract int getItemDimension();

    /** 视图沿滚动方向的尺寸 */
    protected abstract int getBaseDimension();

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        scroller.forceFinished(true);
        // Clamps the old index into the new adapter's range; with no items, count-1 is -1 and the
        // index becomes 0.
        currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
        // If the item size depends on the view size, this may use a size from before layout;
        // onSizeChanged rebuilds scrollPos from currentItem.
        scrollPos = currentItem * getItemDimension();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (itemsCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        // Jumps without animation: the index is clamped, turned into pixels, and setScrollPos then
        // derives currentItem from it.
        setScrollPos(Math.max(0, Math.min(index, itemsCount() - 1)) * getItemDimension());
    }

    protected int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void setScrollPos(float pos) {
        // Example: 10 items of 60 px keep scrollPos within 0..540; with no items the upper bound
        // is negative and max(0, ...) gives 0.
        scrollPos = Math.max(0, Math.min(pos, (itemsCount() - 1) * getItemDimension()));
        // Rounding picks the nearest item: scrollPos 95 with 60-px items gives round(1.58) = 2.
        currentItem = Math.max(0, Math.min(Math.round(scrollPos / getItemDimension()), itemsCount() - 1));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.forceFinished(true);
        // The pixel position is rebuilt from the index so the same item stays centred after the
        // item size changes with the view size.
        scrollPos = currentItem * getItemDimension();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty leaves the event to other handlers.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float pos = getMotionPos(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the finger is
                    // down on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                downPos = lastPos = pos;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop still counts as a possible tap, so the content
                // does not jitter before a real drag starts.
                if (!dragging && Math.abs(pos - downPos) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    // Content follows the finger: moving toward larger coordinates lowers
                    // scrollPos, bringing lower-index items toward the centre.
                    setScrollPos(scrollPos - (pos - lastPos));
                }
                lastPos = pos;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float v = getVelocity(velocityTracker);
                    justifying = false;
                    // Velocity is negated for the same reason. The fling uses the same bounds as
                    // setScrollPos, and computeScroll snaps once it ends.
                    scroller.fling(Math.round(scrollPos), 0, (int) -v, 0, 0, (itemsCount() - 1) * getItemDimension(), 0, 0);
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击某一项：滚到该项
                    int offset = Math.round((pos - getBaseDimension() / 2f) / getItemDimension());
                    int index = currentItem + offset;
                    if (index >= 0 && index < itemsCount()) {
                        if (offset != 0) {
                            startScrolling();
                            justifying = true;
                            // justifying is set because this scroll ends exactly on an item, so
                            // computeScroll does not start another snap after it.
                            scroller.startScroll(Math.round(scrollPos), 0, offset * getItemDimension(), 0, 300);
                            invalidate();
                        }
                    }
                }
                // The tracker goes back to the pool after every gesture and is obtained again on
                // the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
        }
    }

    @Override
    public void computeScroll() {
        // During a drag, touch events move the position; with no scroll under way there is nothing
        // to animate.
        if (dragging || !scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // Each frame's Scroller position goes through setScrollPos, so it is clamped and
            // updates currentItem.
            setScrollPos(scroller.getCurrX());
            return;
        }
        // 惯性结束后对齐到最近的一项
        float target = currentItem * (float) getItemDimension();
        // A snap is started only once. When it ends, or the gap is under 1 px, the steps below set
        // the exact position instead.
        if (Math.abs(target - scrollPos) >= 1 && !justifying) {
            justifying = true;
            scroller.startScroll(Math.round(scrollPos), 0, Math.round(target - scrollPos), 0, 200);
            invalidate();
            return;
        }
        // Exact alignment plus clearing the flags ends the scroll; later calls return early until
        // the next drag or tap.
        scrollPos = target;
        justifying = false;
        scrolling = false;
        invalidate();
    }
}
