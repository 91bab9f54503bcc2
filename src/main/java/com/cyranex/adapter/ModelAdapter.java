/*
 * Lists the car models of a chosen brand, one TextView per row holding the model's name. The row
 * layout is inflated only when no recycled view is offered, and its TextView is cached in a
 * ViewHolder tag so rebinding costs one setText.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.ModelBean;

import java.util.List;

/**
 * 车型适配器：显示所选品牌下的车型名称
 */
public class ModelAdapter extends BaseAdapter {
    /**
     * Public so the owner can swap in another brand's models; notifyDataSetChanged is then needed
     * for the view to re-read it.
     */
    public List<ModelBean.ModelBean1.ModelBean2> modellist;
    private Context context;

    public ModelAdapter(Context context, List<ModelBean.ModelBean1.ModelBean2> modellist) {
        this.context = context;
        this.modellist = modellist;
    }

    @Override
    public int getCount() {
        return modellist.size();
    }

    @Override
    public Object getItem(int position) {
        return modellist.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_model, null);
            holder.modelName = (TextView) convertView.findViewById(R.id.modelName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only name is shown; no other field of the model bean is used here.
        holder.modelName.setText(modellist.get(position).name);
        return convertView;
    }

    static class ViewHolder {
        private TextView modelName;
    }
}
