/*
 * Binds customer-service messages to list rows showing the sender's phone number, the time and the
 * text. getView inflates the row layout only when no view is recycled, caches its three TextViews
 * in a ViewHolder tag, then fills them from the entry at that position, formatting addDate with
 * Static.TimestampToString4.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.CustomerServiceBean;
import com.cyranex.util.Static;

import java.util.List;

/**
 * 客服留言适配器：留言人手机号、时间和内容
 */
public class CustomerServiceAdapter extends BaseAdapter {
    /**
     * CustomerServiceActivity 刷新后会换成新的 list
     */
    public List<CustomerServiceBean.CustomerServiceBean1.CustomerServiceBean2> list;
    private Context context;

    public CustomerServiceAdapter(Context context, List<CustomerServiceBean.CustomerServiceBean1.CustomerServiceBean2> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the public list field on each call, so after the list is swapped
        // notifyDataSetChanged is needed for the view to see the new size.
        return list.size();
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
        ViewHolder holder;
        // A null convertView means there is no row to reuse; otherwise the holder in its tag skips
        // the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_customer_service, null);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerServiceBean.CustomerServiceBean1.CustomerServiceBean2 item = list.get(position);
        holder.phone.setText(item.phone);
        holder.time.setText(Static.TimestampToString4(item.addDate));
        holder.content.setText(item.content);
        return convertView;
    }

    static class ViewHolder {
        private TextView phone, time, content;
    }
}
