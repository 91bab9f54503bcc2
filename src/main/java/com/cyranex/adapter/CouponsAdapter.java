/*
 * Renders coupons as rows showing the face value, twice the face value, and start and end dates,
 * coloring each row red or gray. The optional order price set by the second constructor decides
 * whether a coupon qualifies: it must be at least twice the coupon's price. A row is red only when
 * the coupon has not expired and, if a price was given, that threshold is met.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.CouponsBean;
import com.cyranex.util.Static;

import java.util.List;

public class CouponsAdapter extends BaseAdapter {
    public List<CouponsBean.CouponsBean1.CouponsBean2> list;
    private Context context;
    /**
     * Defaults to 0 with the first constructor, and 0 turns off the threshold check.
     */
    private double price;

    public CouponsAdapter(Context context, List<CouponsBean.CouponsBean1.CouponsBean2> list) {
        this.context = context;
        this.list = list;
    }

    public CouponsAdapter(Context context, List<CouponsBean.CouponsBean1.CouponsBean2> list, double price) {
        this.context = context;
        this.list = list;
        this.price = price;
    }

    @Override
    public int getCount() {
        // Same as list.size(); a null list is not handled.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Both timestamps are displayed, but only dateEnd affects the color; dateStart is never
        // compared with the current time.
        long endTime = list.get(position).dateEnd;
        long startTime = list.get(position).dateStart;
        long currentTime = System.currentTimeMillis();
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupons1, null);
            holder.coupons = (LinearLayout) convertView.findViewById(R.id.coupons);
            holder.money1 = (TextView) convertView.findViewById(R.id.money1);
            holder.money2 = (TextView) convertView.findViewById(R.id.money2);
            holder.money3 = (TextView) convertView.findViewById(R.id.money3);
            holder.dateStart = (TextView) convertView.findViewById(R.id.dateStart);
            holder.dateEnd = (TextView) convertView.findViewById(R.id.dateEnd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(price != 0){
            if (price >= list.get(position).price * 2) {
                holder.coupons.setBackgroundResource(R.color.red2);
            } else {
                holder.coupons.setBackgroundResource(R.color.gray2);
            }
        }

        // dateEnd is compared with System.currentTimeMillis(), so it must be in milliseconds. A
        // coupon ending exactly now still counts as valid, and with a price it must also be usable.
        if (endTime - currentTime >= 0 && (price == 0 || price >= list.get(position).price * 2)) {
            // With order price 30 and coupon price 10, the threshold is 20, so an unexpired coupon
            // is red; with order price 15 it is gray; with price 0 every unexpired coupon is red.
            holder.coupons.setBackgroundResource(R.color.red2);
        } else {
            holder.coupons.setBackgroundResource(R.color.gray2);
        }
        holder.money1.setText(list.get(position).price + "");
        holder.money2.setText(list.get(position).price + "");
        // Shows twice the coupon price, the minimum order the color test accepts; a coupon of 10
        // shows "20".
        holder.money3.setText(list.get(position).price * 2 + "");
        // Both dates are formatted by the same helper, so they share one display style.
        holder.dateStart.setText(Static.TimestampToString5(startTime));
        holder.dateEnd.setText(Static.TimestampToString5(endTime));
        return convertView;
    }

    static class ViewHolder {
        private LinearLayout coupons;
        private TextView money1;
        private TextView money2;
        private TextView money3;
        private TextView dateStart;
        private TextView dateEnd;
    }
}
