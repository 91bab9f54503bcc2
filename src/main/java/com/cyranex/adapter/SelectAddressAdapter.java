/*
 * Lists nearby AMap points of interest for address picking, one TextView per row with the POI
 * title. getItem returns the PoiItem itself, so a click handler works with the same object that
 * supplied the title.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.torlaza.sld.R;

import java.util.List;

/**
 * 选择地址页的周边地点列表，每行显示地点名称
 */
public class SelectAddressAdapter extends BaseAdapter {
    /**
     * Held by reference with no setter, so new results only show after the caller changes this
     * same list and calls notifyDataSetChanged.
     */
    private List<PoiItem> poiItems;
    private Context context;

    public SelectAddressAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    @Override
    public int getCount() {
        return poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_select_address, null);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.address.setText(poiItems.get(position).getTitle());
        return convertView;
    }

    static class ViewHolder {
        private TextView address;
    }
}
