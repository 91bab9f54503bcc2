package com.cyranex.util.horizontalwheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to the wheel in this package. Valid indexes for getItem run from 0 to
 * getItemsCount() - 1, and getEmptyItem fills the slots before the first and after the last item.
 * This type has the same shape as the wheelchoose WheelViewAdapter, but the two are distinct types
 * and not interchangeable.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return count of items
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays the data at the specified position
     * in the data set. You can either create a View manually or inflate it
     * from an XML layout file. When the View is inflated, the parent View
     * will apply layout parameters exactly as if an internal wheel item
     * was inflated
     * @param index the position of the item within the adapter's data set
     * @param cachedView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached
     * @return the wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Get a View that displays an empty wheel item placed before the first or after
     * the last wheel item
     * @param cachedView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached
     * @return the empty item View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter
     * @param observer the object that gets notified
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that is called when changes happen to the data used by this adapter
     * @param observer the no longer needed object
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
