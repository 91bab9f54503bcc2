/*
 * List adapter that shows one row per PositionEntity, with the row's title text taken from the
 * entity's address field. It starts on a fixed list of ten entries, and setPositionEntities swaps
 * in another list, which getCount, getItem and getView all read from then on.
 */
package com.cyranex.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlaza.sld.R;

import java.util.Arrays;
import java.util.List;

public class RecomandAdapter extends BaseAdapter {

	private Context mContext;
	
	PositionEntity[] entities = { 
			new PositionEntity(39.908722, 116.397496, "","010"),
			new PositionEntity(39.911410, 116.411306, "","010"),
			new PositionEntity(39.908342, 116.375121, "","010"), 
			new PositionEntity(39.990949, 116.481090, "","010"), 
			new PositionEntity(39.914529, 116.316648, "","010"), 
			new PositionEntity(39.999093, 116.273945, "","010"),
			new PositionEntity(39.999022, 116.324698, "","010"), 
			new PositionEntity(39.982940, 116.319802, "","010"), 
			new PositionEntity(39.933708, 116.454185, "","010"), 			
			new PositionEntity(39.941627, 116.435584, "","010") };

	/**
	 * Arrays.asList gives a fixed-size list backed by the entities array, so the default list
	 * cannot be added to or removed from.
	 */
	private List<PositionEntity> mPositionEntities = Arrays.asList(entities);
	
	public void setPositionEntities(List<PositionEntity> positionEntities) {
		// Only the reference is kept, so later changes to the caller's list show up in the rows; a
		// null list makes getCount throw.
		this.mPositionEntities = positionEntities;
	}
	
	public RecomandAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mPositionEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mPositionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		// A fresh row is inflated on every call and convertView is never reused; the null parent
		// means the layout's root parameters are not applied.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_address,null);
		TextView title = (TextView)convertView.findViewById(R.id.title);
		title.setText(mPositionEntities.get(position).address);
		
		return convertView;
	}

}
