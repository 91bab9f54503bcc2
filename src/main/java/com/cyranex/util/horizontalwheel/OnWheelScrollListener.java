package com.cyranex.util.horizontalwheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts.
 * <p>
 * The onScrollingFinished() method is called when the wheel selection
 *  has been changed (by dragging or by entering new value).
 * <p>
 * Note that the selected item may be the
 * same as before the scrolling/editing.
 * 
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(AbstractWheel wheel);
    
    /**
     * Callback method to be invoked when scrolling finished.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(AbstractWheel wheel);
}
