/*
 * Horizontal form of AbstractWheel. Each item is a fifth of the padded width, and touch position
 * and velocity come from the x axis. onDraw measures, lays out and paints item views straight onto
 * the canvas around the centre. The adapter supplies each index's view once; views are cached in
 * itemViews, which is cleared whenever the adapter changes. The current item is drawn at full
 * opacity between two orange vertical lines, and the others are drawn through a translucent layer.
 */
package com.cyranex.util.horizontalwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 水平滚轮：一行显示 VISIBLE_ITEMS 项（项视图由适配器提供），中间一项为当前项，
 * 两侧用竖线框出，其余项变淡。
 */
public class WheelHorizontalView extends AbstractWheel {

    private static final int VISIBLE_ITEMS = 5;

    /** 适配器创建项视图时的父布局 */
    private final LinearLayout itemsParent;
    /**
     * Keyed by item index; cached views are never passed back to the adapter as cachedView, so
     * each index keeps one view until the adapter changes.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final Paint dividerPaint = new Paint();
    private final float density;

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new LinearLayout(context);
        density = context.getResources().getDisplayMetrics().density;
        dividerPaint.setColor(0xffff8a00);
        dividerPaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Cleared first because the cached views came from the old adapter; super then clamps
        // currentItem and requests layout.
        itemViews.clear();
        super.setViewAdapter(viewAdapter);
    }

    @Override
    protected float getMotionPos(MotionEvent event) {
        return event.getX();
    }

    @Override
    protected float getVelocity(VelocityTracker tracker) {
        return tracker.getXVelocity();
    }

    @Override
    protected int getItemDimension() {
        // Example: width 320 with no padding gives 64 px per item. The minimum of 1 keeps
        // divisions by the item size defined while the width is still 0.
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / VISIBLE_ITEMS);
    }

    @Override
    protected int getBaseDimension() {
        // Full width including padding, matching the centre onDraw uses, so tap offsets line up
        // with what is drawn.
        return getWidth();
    }

    private View itemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // itemsParent is never attached to the view tree; it only gives the adapter a parent
            // for layout params when inflating.
            view = viewAdapter.getItem(index, null, itemsParent);
            itemViews.put(index, view);
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 48 dp, or the first item's natural height if that is taller.
        int itemHeight = (int) (48 * density);
        if (itemsCount() > 0) {
            View view = itemView(0);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
        }
        // Preferred width is 60 dp per visible item plus padding; resolveSize lets the parent's
        // constraint override it.
        int width = (int) (60 * density) * VISIBLE_ITEMS + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemWidth = getItemDimension();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float center = getWidth() / 2f;
        int count = itemsCount();
        // Index of the item at or just left of the centre. The loop draws from first-3 to first+4,
        // so partly visible items at both edges appear mid-scroll.
        int first = (int) Math.floor(scrollPos / itemWidth);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = Math.max(0, first - half); k <= first + half + 1 && k < count; k++) {
            View view = itemView(k);
            view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Item views are not attached to a window, so each one is measured and laid out to one
            // cell on every draw.
            view.layout(0, 0, itemWidth, height);
            // Item k is centred when k*itemWidth equals scrollPos. Example: width 320, itemWidth
            // 64, scrollPos 128: item 2 starts at 160-32+128-128 = 128 and spans 128..192.
            float left = center - itemWidth / 2f + k * itemWidth - scrollPos;
            // Non-current items are drawn into an offscreen layer with alpha 110 of 255 so they
            // look faded; restoreToCount undoes either kind of save.
            int save = k == currentItem ? canvas.save()
                    : canvas.saveLayerAlpha(left, getPaddingTop(), left + itemWidth, getPaddingTop() + height, 110);
            canvas.translate(left, getPaddingTop());
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
        // 当前项两侧的竖线
        canvas.drawLine(center - itemWidth / 2f, getPaddingTop(), center - itemWidth / 2f, getHeight() - getPaddingBottom(), dividerPaint);
        canvas.drawLine(center + itemWidth / 2f, getPaddingTop(), center + itemWidth / 2f, getHeight() - getPaddingBottom(), dividerPaint);
    }
}
