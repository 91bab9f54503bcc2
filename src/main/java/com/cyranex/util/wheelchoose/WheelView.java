/*
 * Vertical picker that keeps its own scroll state. scrollPos is in pixels, currentItem is derived
 * from it by rounding, and a Scroller driven from computeScroll runs flings and snaps. Touch moves
 * follow the finger; release starts a fling, or a tap above or below the centre scrolls by whole
 * items. When the Scroller finishes, a 200 ms scroll aligns to the nearest item before scrolling
 * ends. In cyclic mode scrollPos is unbounded and indexes wrap with floorMod; otherwise scrollPos
 * is clamped to the item range.
 */
package com.cyranex.util.wheelchoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示 VISIBLE_ITEMS 项文字，中间一项为当前项（加深、加大，上下有分隔线）。
 * 手指拖动或快速滑动，停下后对齐到最近的一项。
 */
public class WheelView extends View {

    /** 可见项数（奇数，中间一项为当前项） */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    /** 滚动位置（像素），当前项 = round(scrollPos / itemHeight) */
    private float scrollPos;
    /**
     * Fixed at 2.2 times the 18sp text size, independent of the view size; at scaled density 2 the
     * text is 36 px and an item 79 px.
     */
    private final int itemHeight;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float textSize;

    /**
     * updateCurrent loops over a copy of changingListeners, so the list can change inside a
     * callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /** 随 onLayChanged 一起传给监听者的布局 */
    private LinearLayout layout;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float downY, lastY;
    private boolean dragging, scrolling, justifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2.2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        // At least 1 px thick.
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        scroller.forceFinished(true);
        // Clamps into the new range; an empty adapter gives 0.
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        // Not animated, and no listener is told, because updateCurrent is not called here.
        scrollPos = currentItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        // Only repaints; the current scrollPos is bounded again at the next setScrollPos.
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Example: with 12 items, -1 becomes 11 when cyclic and 0 when not.
        index = cyclic ? floorMod(index, count) : Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        // Jumps without animation; updateCurrent notifies changing listeners if the index differs.
        scrollPos = index * itemHeight;
        updateCurrent();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * @param listener 滚动开始/结束的监听
     * @param layout 当前项改变时随 onLayChanged 传出的布局，可为 null
     */
    public void addScrollingListener(OnWheelScrollListener listener, LinearLayout layout) {
        scrollingListeners.add(listener);
        this.layout = layout;
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private static int floorMod(int a, int n) {
        // Java's % keeps the dividend's sign, so -1 % 12 is -1; adding n and taking % again gives
        // 11. Requires n > 0, which the callers check.
        return ((a % n) + n) % n;
    }

    /** 根据滚动位置更新当前项，变化时通知监听者 */
    private void updateCurrent() {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Nearest row to the position. In cyclic mode scrollPos may be negative: -80 with 79-px
        // items rounds to -1 and wraps to the last item.
        int index = Math.round(scrollPos / itemHeight);
        index = cyclic ? floorMod(index, count) : Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                // Each listener gets this wheel, the old and new index, and the layout last passed
                // to addScrollingListener.
                l.onLayChanged(this, old, index, layout);
            }
        }
    }

    private void setScrollPos(float pos) {
        if (!cyclic) {
            // Example: 10 items of 79 px keep pos within 0..711; cyclic mode leaves pos unbounded.
            pos = Math.max(0, Math.min(pos, (itemsCount() - 1) * itemHeight));
        }
        scrollPos = pos;
        updateCurrent();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts at four text sizes plus padding; each item can widen it to its text width at the
        // enlarged 1.1x size plus two text sizes of margin.
        int width = getPaddingLeft() + getPaddingRight() + (int) (textSize * 4);
        if (adapter != null) {
            textPaint.setTextSize(textSize * 1.1f);
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                width = Math.max(width, (int) textPaint.measureText(adapter.getItem(i)) + (int) textSize * 2);
            }
        }
        // Asks for exactly VISIBLE_ITEMS rows plus padding before the parent's constraint.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // 当前项上下的分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // Index of the row at or just above the centre.
        int first = (int) Math.floor(scrollPos / itemHeight);
        // Enough rows to cover half the height plus one; the loop adds one more below for rows cut
        // off mid-scroll.
        int half = (int) (centerY / itemHeight) + 1;
        for (int k = first - half; k <= first + half + 1; k++) {
            if (!cyclic && (k < 0 || k >= count)) {
                continue;
            }
            // In cyclic mode k may be negative or past the end and is wrapped, so the items repeat
            // around the wheel.
            String text = adapter.getItem(cyclic ? floorMod(k, count) : k);
            if (text == null) {
                continue;
            }
            // Row k sits on the centre line when k*itemHeight equals scrollPos.
            float y = centerY + k * itemHeight - scrollPos;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Styling follows the drawn distance from the centre, not currentItem.
            boolean current = distance < 0.5f;
            textPaint.setTextSize(current ? textSize * 1.1f : textSize);
            textPaint.setFakeBoldText(current);
            // Fades with distance: 255 at the centre, 115 two rows away, never below 60.
            int alpha = (int) Math.max(60, 255 - distance * 70);
            // Puts the alpha in the top byte of the grey colour.
            textPaint.setColor(current ? 0xff333333 : (alpha << 24) | 0x777777);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifts the baseline so the text is centred vertically on y.
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    setScrollPos(scrollPos - (event.getY() - lastY));
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int vy = (int) velocityTracker.getYVelocity();
                    // In cyclic mode the bounds are half the int range, which leaves the fling
                    // effectively unbounded; otherwise it stops at the first and last item.
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (itemsCount() - 1) * itemHeight;
                    justifying = false;
                    // Uses the Scroller's y axis, with velocity negated so the content moves the
                    // way it was flicked.
                    scroller.fling(0, Math.round(scrollPos), 0, -vy, 0, 0, min, max);
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击上下的项：滚到该项
                    int offset = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (offset != 0) {
                        startScrolling();
                        justifying = true;
                        scroller.startScroll(0, Math.round(scrollPos), 0, offset * itemHeight, 300);
                        invalidate();
                    }
                }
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
            // Start listeners run only on the change from idle to scrolling.
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (dragging || !scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // Each frame's Scroller y goes through setScrollPos, which clamps in non-cyclic mode
            // and notifies index changes.
            setScrollPos(scroller.getCurrY());
            invalidate();
            return;
        }
        // 惯性结束后对齐到最近的一项
        float target = Math.round(scrollPos / itemHeight) * (float) itemHeight;
        if (Math.abs(target - scrollPos) >= 1 && !justifying) {
            justifying = true;
            scroller.startScroll(0, Math.round(scrollPos), 0, Math.round(target - scrollPos), 200);
            invalidate();
            return;
        }
        // Uses the wrapped currentItem, so in cyclic mode the position returns to
        // 0..(count-1)*itemHeight after every scroll; the picture is unchanged because rows repeat
        // every count items.
        scrollPos = currentItem * itemHeight;
        updateCurrent();
        justifying = false;
        scrolling = false;
        invalidate();
        // Finish listeners run once the wheel is idle, so they read the final currentItem.
        for (OnWheelScrollListener l : scrollingListeners) {
            l.onScrollingFinished(this);
        }
    }
}
