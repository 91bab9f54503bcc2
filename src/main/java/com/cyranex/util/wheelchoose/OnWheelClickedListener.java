package com.cyranex.util.wheelchoose;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onClick() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param item the clicked item
     */
    void onClick(Object item);
}
