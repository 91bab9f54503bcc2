/*
 * Renders one row per conversation partner with avatar, nickname, gender icon, order count, last
 * message and its time. The list is untyped because elements of more than one class feed it;
 * getView turns each into a MessageListBean2 through a Gson JSON tree before binding. A missing
 * avatar and a date of zero or less fall back to a placeholder image and empty text.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.bean.MessageListBean;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import java.util.List;

/**
 * 消息列表适配器：每个联系人一行，显示头像、昵称、性别、成交单数、最后一条消息及其时间。
 * 行是 msg/my 的应答行：消息页按 MessageListBean、消息列表页按 MyOrderBean 解析，两者字段同名
 */
public class MessageListAdapter extends BaseAdapter {
    /**
     * One shared Gson instance serves every row conversion.
     */
    private static final Gson GSON = new Gson();
    /**
     * Elements may be of any class whose fields serialize to the names MessageListBean2 reads;
     * fields that don't match are left at their defaults.
     */
    public List<?> list;
    private Context context;

    public MessageListAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_message_list, null);
            holder.headPortrait = (CircularImage) convertView.findViewById(R.id.headPortrait);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.orderCount = (TextView) convertView.findViewById(R.id.orderCount);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.lastMessage);
            holder.lastMessageDate = (TextView) convertView.findViewById(R.id.lastMessageDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // toJsonTree then fromJson copies matching fields by name into a fresh bean on every bind,
        // so elements of either bean class end up as the same row model.
        MessageListBean.MessageListBean1.MessageListBean2 item = GSON.fromJson(GSON.toJsonTree(list.get(position)), MessageListBean.MessageListBean1.MessageListBean2.class);
        String headPath = item.portrait;
        if (headPath != null && !headPath.equals("")) {
            headPath = headPath.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, holder.headPortrait, ImageLoaderHelper.getOptions1());
        } else {
            // The placeholder is set explicitly so a recycled row doesn't keep another contact's
            // photo.
            holder.headPortrait.setImageResource(R.mipmap.no_head);
        }
        holder.nickname.setText(item.nickname);
        // gender true shows the male icon; false shows the female one.
        if (item.gender) {
            holder.sex.setImageResource(R.mipmap.male);
        } else {
            holder.sex.setImageResource(R.mipmap.female);
        }
        // orderCount fills the format argument of parts_order_count.
        holder.orderCount.setText(context.getResources().getString(R.string.parts_order_count, item.orderCount));
        holder.lastMessage.setText(item.lastMessage);
        // A date of 0 or less is treated as having no last message and clears the text, so a
        // reused row shows no stale time.
        if (item.lastMessageDate > 0) {
            holder.lastMessageDate.setText(Static.TimestampToString1(item.lastMessageDate));
        } else {
            holder.lastMessageDate.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        private CircularImage headPortrait;
        private TextView nickname, orderCount, lastMessage, lastMessageDate;
        private ImageView sex;
    }
}
