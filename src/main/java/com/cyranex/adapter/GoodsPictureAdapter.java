/*
 * Shows goods pictures in a grid, one ImageView per server-relative path. Each path has
 * backslashes turned into forward slashes and is appended to Url.IMAGE_URL, so "a\b.jpg" loads
 * IMAGE_URL + "a/b.jpg". Cells are recycled through a ViewHolder.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlaza.sld.R;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Url;

import java.util.List;

/**
 * 货物图片网格适配器：paths 是服务器上的相对路径
 */
public class GoodsPictureAdapter extends BaseAdapter {
    private List<String> paths;
    private Context context;

    public GoodsPictureAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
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
            // Inflating against parent with attachToRoot false lets the item's XML layout params
            // apply inside the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_goods_picture, parent, false);
            holder.goodsPicture = (ImageView) convertView.findViewById(R.id.goodsPicture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every entry is loaded as given; there is no placeholder branch for an empty path here.
        String path = paths.get(position).replace("\\", "/");
        ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + path, holder.goodsPicture, ImageLoaderHelper.getOptions2());
        return convertView;
    }

    static class ViewHolder {
        private ImageView goodsPicture;
    }
}
