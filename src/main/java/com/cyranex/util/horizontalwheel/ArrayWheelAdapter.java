/*
 * Builds wheel item views from an array. Each view is inflated from the layout given to
 * setItemResource, or is a centred 18sp TextView when none is set. The element's toString() goes
 * into the TextView whose id was given to setItemTextResource, or into the root view itself when
 * none was given. itemResource only affects views created after it is set, while the text id is
 * looked up on every getItem call. Observers are held in a DataSetObservable.
 */
package com.cyranex.util.horizontalwheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组适配器：每项用 setItemResource 指定的布局（未指定时为居中的 TextView），
 * 把元素的 toString() 填进 setItemTextResource 指定的 TextView。
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    /**
     * Kept by reference; its length is the item count.
     */
    private final T[] items;
    private int itemResource;
    private int itemTextResource;
    private final DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /** 项的布局 */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /** 项布局中显示文字的 TextView 的 id */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : createView(parent);
        // With itemTextResource 0 the root view is cast to TextView, so a custom layout with no
        // text id must itself be a TextView.
        TextView text = itemTextResource != 0 ? (TextView) view.findViewById(itemTextResource) : (TextView) view;
        // Out-of-range indexes, including -1 from getEmptyItem, show empty text.
        text.setText(index >= 0 && index < items.length ? items[index].toString() : "");
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // An empty item is an ordinary item view with blank text.
        return getItem(-1, cachedView, parent);
    }

    private View createView(ViewGroup parent) {
        if (itemResource != 0) {
            return LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // setTextSize(float) takes sp units.
        text.setTextSize(18);
        return text;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
