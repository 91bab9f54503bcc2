/*
 * Feeds a list of car brands to a ListView, showing a letter header above the first brand of each
 * initial. getView derives the row's section from the first character of shorthand, then asks
 * getPositionForSection for the first row with that section; only when that is the current row is
 * the header shown. Headers appear once per initial, at its first occurrence, so the groups read
 * right only when brands with the same initial sit together in the list.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.BrandBean;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Url;

import java.util.List;

/**
 * 汽车品牌适配器：按首字母分组（shorthand 的首字母），每组第一行显示字母标题。
 */
public class BrandAdapter extends BaseAdapter {
    /**
     * Public so callers can replace the list; the section lookups read it directly on every row.
     */
    public List<BrandBean.BrandBean1.BrandBean2> brandlist;
    private Context context;

    public BrandAdapter(Context context, List<BrandBean.BrandBean1.BrandBean2> brandlist) {
        this.context = context;
        this.brandlist = brandlist;
    }

    @Override
    public int getCount() {
        return brandlist.size();
    }

    @Override
    public Object getItem(int position) {
        return brandlist.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_brand, null);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.brandPicture = (ImageView) convertView.findViewById(R.id.brandPicture);
            holder.brandName = (TextView) convertView.findViewById(R.id.brandName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BrandBean.BrandBean1.BrandBean2 brand = brandlist.get(position);
        // 该字母的第一个品牌上方显示字母标题
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            // The section is a char code held as an int, so casting back turns 66 into "B", or
            // yields "#".
            holder.catalog.setText(String.valueOf((char) section));
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.brandName.setText(brand.name);
        String picture = brand.picture;
        // Backslashes become forward slashes before the path is joined to IMAGE_URL; an empty path
        // clears the image so a recycled row doesn't keep the previous brand's logo.
        if (picture != null && !picture.equals("")) {
            picture = picture.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + picture, holder.brandPicture, ImageLoaderHelper.getOptions1());
        } else {
            holder.brandPicture.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * 该位置品牌的首字母（大写），没有 shorthand 时为 '#'
     */
    private int getSectionForPosition(int position) {
        String shorthand = brandlist.get(position).shorthand;
        if (shorthand == null || shorthand.equals("")) {
            return '#';
        }
        // Initials are folded to uppercase, so "bmw" and "Benz" share section 'B'.
        return Character.toUpperCase(shorthand.charAt(0));
    }

    /**
     * 首字母为 section 的第一个品牌的位置，没有则返回 -1
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each row bind costs O(n). Returns -1 only when no brand has
        // that section.
        for (int i = 0; i < brandlist.size(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        private TextView catalog;
        private ImageView brandPicture;
        private TextView brandName;
    }
}
