/*
 * Renders chat messages as rows, using the left layout when a message's phoneTo equals the phone
 * number cached under phoneNumber (and phone is non-null), and the right layout otherwise. Each
 * row shows the send time only when at least ten minutes have passed since the previous message,
 * plus an avatar and the text. Left avatars come from the portrait given to the constructor, and
 * right avatars from the cached headimgPath.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.ChatMessageBean;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

	private Context context;
	public List<ChatMessageBean.ChatMessageBean1.ChatMessageBean2> list;
	/**
	 * Queried on every getView call, so a changed cached phone number or avatar path affects rows
	 * bound afterwards.
	 */
	private ACache cache;
	private String portrait;
	
	public ChatMessageAdapter(Context context, List<ChatMessageBean.ChatMessageBean1.ChatMessageBean2> list, String portrait) {
		super();
		this.context = context;
		this.list = list;
		this.portrait = portrait;
		cache = ACache.get(context);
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
		
		String phoneNumber = cache.getAsString("phoneNumber");
		
		String phone = list.get(position).phone;
		String phoneTo = list.get(position).phoneTo;
		
		// A fresh row is inflated on every call and convertView is never reused, so no recycled
		// state carries over between rows.
		if (phone != null && phoneNumber != null &&phoneNumber.equals(phoneTo)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message_left, null);
			TextView sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			CircularImage userHead = (CircularImage) convertView.findViewById(R.id.userHead);
			TextView chatContent = (TextView) convertView.findViewById(R.id.chatContent);
			
			long time = list.get(position).sendDate;
			if (position>0) {
				long previousTime = list.get(position-1).sendDate;
				// The threshold is 600000 ms, so a message sent 9 minutes after the previous one
				// hides its time and one sent 11 minutes after shows it. The first row always
				// shows its time.
				if (time-previousTime<10*60*1000) {
					sendTime.setVisibility(View.GONE);
				} else {
					sendTime.setVisibility(View.VISIBLE);
					sendTime.setText(Static.TimestampToString1(time));
				}
			} else {
				sendTime.setText(Static.TimestampToString1(time));
			}
			
			// The literal value portrait selects the default avatar, as do null and empty.
			if (portrait != null && !portrait.equals("") && portrait.equals("portrait")) {
				userHead.setImageResource(R.mipmap.no_head);
			} else if (portrait != null && !portrait.equals("")) {
				// The normalized path is written back to the field, so later rows reuse the
				// already converted value.
				portrait = portrait.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+portrait, userHead, ImageLoaderHelper.getOptions1());
			} else {
				userHead.setImageResource(R.mipmap.no_head);
			}
			
			chatContent.setText(list.get(position).content);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message_right, null);
			TextView sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			CircularImage userHead = (CircularImage) convertView.findViewById(R.id.userHead);
			TextView chatContent = (TextView) convertView.findViewById(R.id.chatContent);
			
			long time = list.get(position).sendDate;
			if (position>0) {
				long previousTime = list.get(position-1).sendDate;
				if (time-previousTime<10*60*1000) {
					sendTime.setVisibility(View.GONE);
				} else {
					sendTime.setVisibility(View.VISIBLE);
					sendTime.setText(Static.TimestampToString1(time));
				}
			} else {
				sendTime.setText(Static.TimestampToString1(time));
			}
			
			String headimgPath = cache.getAsString("headimgPath");
			if (headimgPath != null) {
				headimgPath = headimgPath.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+headimgPath, userHead, ImageLoaderHelper.getOptions1());
			} else {
				userHead.setImageResource(R.mipmap.no_head);
			}
			
			chatContent.setText(list.get(position).content);
		}
		return convertView;
	}
	
	/**
	 * Converts pixels to density-independent units, rounding by adding 0.5 before truncation, e.g.
	 * 45 px at density 2.0 gives 22.5 plus 0.5, which is 23.
	 */
	public static int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
}
