/*
 * Binds a list of order records to list rows built from item_carpooling_orders, caching each row's
 * child views in a ViewHolder stored as the view's tag. getView reads the record at the row's
 * position and sets text and visibility according to orderType: 0 drives the free, carpool,
 * passenger-count, thank-fee and message widgets, and 1 drives the delivery time, address
 * supplements and goods block. The departure day reads as today, tomorrow or a formatted day, the
 * post age as minutes, hours or days ago, and the price is split into integer and fraction parts.
 * Tapping the avatar opens a profile screen, and tapping the row opens the grab-order screen.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.activity.GrabOrderActivity;
import com.cyranex.bean.MyOrderBean;
import com.cyranex.extra.PersonalInformationActivity;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CarpoolingOrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read by position both while binding and inside the click listeners at tap time, so a click
	 * uses whatever record sits at that position when it is tapped.
	 */
	public List<MyOrderBean.MyOrderBean1.MyOrderBean2>list;
	
	public CarpoolingOrderAdapter(Context context, List<MyOrderBean.MyOrderBean1.MyOrderBean2> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Equivalent to list.size(), since a size is never negative; a null list throws here.
		return list.size()>0?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not order ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Rows are recycled: a null convertView is inflated and its children looked up once,
		// otherwise the holder comes back from the tag. Because a recycled row keeps the previous
		// record's state, the branches below set both the visible and the gone case for each
		// toggled view.
		if (convertView==null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_carpooling_orders, null);
			
			holder.order = (LinearLayout) convertView.findViewById(R.id.order);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.timeType = (TextView) convertView.findViewById(R.id.timeType);
			holder.freeFlag = (TextView) convertView.findViewById(R.id.levelAppearance);
			holder.deliveryTime = (TextView) convertView.findViewById(R.id.deliveryTime);
			holder.carpoolFlag = (FrameLayout) convertView.findViewById(R.id.carpoolFlag);
			holder.periodTime = (TextView) convertView.findViewById(R.id.periodTime);
			holder.headPortrait = (CircularImage) convertView.findViewById(R.id.headPortrait);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.professional = (ImageView) convertView.findViewById(R.id.professional);
			holder.certification = (ImageView) convertView.findViewById(R.id.certification);
			holder.origin = (TextView) convertView.findViewById(R.id.origin);
			holder.destination = (TextView) convertView.findViewById(R.id.destination);
			holder.positionToStartDistance = (TextView) convertView.findViewById(R.id.positionToStartDistance);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.money = (LinearLayout) convertView.findViewById(R.id.money);
			holder.price1 = (TextView) convertView.findViewById(R.id.price1);
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);
			holder.levelAppearance = (LinearLayout) convertView.findViewById(R.id.isLevelAppearance);
			
			holder.thankLeaveMessage = (LinearLayout) convertView.findViewById(R.id.thankLeaveMessage);
			holder.thankNumber = (LinearLayout) convertView.findViewById(R.id.thankNumber);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.thankFeeTv = (TextView) convertView.findViewById(R.id.thankFeeTv);
			holder.leaveMessage = (TextView) convertView.findViewById(R.id.leaveMessage);
			holder.delivery = (LinearLayout) convertView.findViewById(R.id.delivery);
			holder.thingName = (TextView) convertView.findViewById(R.id.thingName);
			holder.thingWeight = (TextView) convertView.findViewById(R.id.thingWeight);
			holder.deliveryLeaveMessage = (TextView) convertView.findViewById(R.id.deliveryLeaveMessage);
			holder.deliveryThankFee = (TextView) convertView.findViewById(R.id.deliveryThankFee);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//专车or快递
		final int orderType = list.get(position).orderType;
		
		//获取拼车订单出发日期
		String timeDepartureDay = Static.TimestampToString2(list.get(position).launchDatetime);
		
		// The departure day string is compared for equality with today's and tomorrow's dates
		// formatted as month-day, so a match becomes a today or tomorrow label; no year takes part
		// in the comparison.
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
		String currentDay = dayFormat.format(System.currentTimeMillis());
		
		//获取明天时间
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over month and year ends, so 12-31 gives 01-01 as tomorrow.
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		String nextDay = dayFormat.format(calendar.getTime());
		
		if (timeDepartureDay.equals(currentDay)) {
			holder.date.setText(R.string.today);
		} else if (timeDepartureDay.equals(nextDay)) {
			holder.date.setText(R.string.tomorrow);
		} else {
			holder.date.setText(Static.TimestampToString2(list.get(position).launchDatetime));
		}
		
		holder.time.setText(Static.TimestampToString3(list.get(position).launchDatetime));

		int timeType = list.get(position).launchDatetimeSupplement;
		if (timeType == 1) {
			holder.timeType.setText(R.string.ontime1);
		} else if (timeType == 2) {
			holder.timeType.setText(R.string.anytime1);
		}
		
		// Only orderType 0 and 1 are handled; any other value leaves these widgets as the recycled
		// row had them.
		if (orderType == 0) {
			
			holder.deliveryTime.setVisibility(View.GONE);
			
			boolean isLevelAppearance = list.get(position).freeFlag;
			if (isLevelAppearance) {
				holder.freeFlag.setVisibility(View.VISIBLE);
				holder.levelAppearance.setVisibility(View.VISIBLE);
			} else {
				holder.freeFlag.setVisibility(View.GONE);
				holder.levelAppearance.setVisibility(View.GONE);
			}
			
			boolean iscarpool = list.get(position).carpoolFlag;
			if (iscarpool) {
				holder.carpoolFlag.setVisibility(View.VISIBLE);
			} else {
				holder.carpoolFlag.setVisibility(View.GONE);
			}
			
		} else if (orderType == 1) {
			
			holder.freeFlag.setVisibility(View.GONE);
			holder.carpoolFlag.setVisibility(View.GONE);
			holder.levelAppearance.setVisibility(View.GONE);
			
			String reachType = list.get(position).reachType;
			if (reachType!=null&&!reachType.equals("")) {
				holder.deliveryTime.setVisibility(View.VISIBLE);
				holder.deliveryTime.setText(list.get(position).reachType);
			} else {
				holder.deliveryTime.setVisibility(View.GONE);
			}
		}
		
		// Integer division truncates at each unit, e.g. 150000 ms gives 2 minutes, 5400000 ms (90
		// minutes) fails the under-60 test and shows 1 hour, and 90000000 ms (25 hours) shows 1
		// day. A post time later than now gives a negative difference and falls into the first
		// branch.
		long sendOrderTime = list.get(position).addDatetime;//发布订单时间
		long currentTime = System.currentTimeMillis();//现在时间
		//计算发布订单的时间与现在的时间差
		if ((currentTime-sendOrderTime)/1000/60<1) {
			holder.periodTime.setText(R.string.just);
		} else if ((currentTime-sendOrderTime)/1000/60<60) {
			holder.periodTime.setText((currentTime-sendOrderTime)/1000/60+"分钟前");
		} else if ((currentTime-sendOrderTime)/1000/60/60<24) {
			holder.periodTime.setText((currentTime-sendOrderTime)/1000/60/60+"小时前");
		} else {
			holder.periodTime.setText((currentTime-sendOrderTime)/1000/60/60/24+"天前");
		}
		
		String headPath = list.get(position).portrait;
		if (headPath!=null&&!headPath.equals("")) {
			// Backslashes in the stored path are turned into forward slashes before the path is
			// appended to Url.IMAGE_URL.
			headPath = headPath.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+headPath, holder.headPortrait, ImageLoaderHelper.getOptions1());
		} else {
			holder.headPortrait.setImageResource(R.mipmap.no_head);
		}
		
		holder.name.setText(list.get(position).nickname);
		
		if (list.get(position).gender) {
			holder.sex.setImageResource(R.mipmap.male);
		} else {
			holder.sex.setImageResource(R.mipmap.female);
		}
		
		String occupationpicture = list.get(position).occupationpicture;
		if (occupationpicture!=null&&!occupationpicture.equals("")) {
			holder.professional.setVisibility(View.VISIBLE);
			occupationpicture = occupationpicture.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL+occupationpicture, holder.professional, ImageLoaderHelper.getOptions2());
		} else {
			holder.professional.setVisibility(View.GONE);
		}
		
		boolean authenticated = list.get(position).authenticated;
		if (authenticated) {
			holder.certification.setVisibility(View.VISIBLE);
		} else {
			holder.certification.setVisibility(View.GONE);
		}
		
		if (orderType == 0) {
			holder.origin.setText(list.get(position).startLocation);
			holder.destination.setText(list.get(position).endLocation);
		} else if (orderType == 1) {
			
			// For delivery orders a non-empty address supplement is appended in parentheses, e.g.
			// startLocation A with supplement Gate 3 shows A(Gate 3).
			if (list.get(position).consignerAddressSupplement != null && !list.get(position).consignerAddressSupplement.equals("")) {
				holder.origin.setText(list.get(position).startLocation + "(" + list.get(position).consignerAddressSupplement + ")");
			} else {
				holder.origin.setText(list.get(position).startLocation);
			}
			
			if (list.get(position).consigneeAddressSupplement != null && !list.get(position).consigneeAddressSupplement.equals("")) {
				holder.destination.setText(list.get(position).endLocation + "(" + list.get(position).consigneeAddressSupplement + ")");
			} else {
				holder.destination.setText(list.get(position).endLocation);
			}
		}
		
		final double positiontoStart = list.get(position).distanceToStart;
		
		// The distance is shown in metres up to 100 and in kilometres above it, formatted with the
		// default locale: 1530 gives 1.53 and then 1.5km, while 80.0 is printed raw as 80.0m.
		if (positiontoStart>100) {
			holder.positionToStartDistance.setText(String.format("%.1f", positiontoStart/1000)+"km");
		} else {
			holder.positionToStartDistance.setText(positiontoStart+"m");
		}
		
		String localZone = list.get(position).localZone;
		if (localZone != null && !localZone.equals("")) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(list.get(position).localZone);
		} else {
			holder.distance.setVisibility(View.GONE);
		}
		
		// The shown amount is price plus thankFee minus servicePrice, turned into a string by
		// retainDecimal and split at the dot; indexing [1] needs that string to contain a dot. For
		// example, 25.50 shows ￥25 and 50. The whole block hides when price is 0, whatever the
		// thank fee.
		String price = Static.retainDecimal(list.get(position).price+list.get(position).thankFee-list.get(position).servicePrice);
		
		if (list.get(position).price != 0) {
			holder.money.setVisibility(View.VISIBLE);
			holder.price1.setText("￥"+price.split("[.]")[0]);
			holder.price2.setText(price.split("[.]")[1]);
		} else {
			holder.money.setVisibility(View.GONE);
		}
		
		if(orderType == 0) {
			holder.delivery.setVisibility(View.GONE);
			int personCount = list.get(position).personCount;
			int thankFee = list.get(position).thankFee;
			String supplementInfo = list.get(position).supplementInfo;
			
			// The passenger section hides only when there is at most one person, no thank fee and
			// no message; otherwise each inner line is toggled on its own.
			if (personCount<=1&&thankFee<=0&&(supplementInfo == null || supplementInfo.equals(""))) {
				holder.thankLeaveMessage.setVisibility(View.GONE);
			} else {
				holder.thankLeaveMessage.setVisibility(View.VISIBLE);
				
				if (personCount>1||thankFee>0) {
					holder.thankNumber.setVisibility(View.VISIBLE);
					
					if (personCount>1) {
						
						holder.number.setVisibility(View.VISIBLE);
						holder.number.setText(personCount+"人");
					} else {
						holder.number.setVisibility(View.GONE);
					}
					
					
					if (thankFee>0) {
						
						holder.thankFeeTv.setVisibility(View.VISIBLE);
						holder.thankFeeTv.setText("含感谢费"+thankFee+"元");
					} else {
						holder.thankFeeTv.setVisibility(View.GONE);
					}
					
				} else {
					holder.thankNumber.setVisibility(View.GONE);
				}
				
				if (supplementInfo != null && !supplementInfo.equals("")) {
					
					holder.leaveMessage.setVisibility(View.VISIBLE);
					holder.leaveMessage.setText(supplementInfo);
				} else {
					holder.leaveMessage.setVisibility(View.GONE);
				}
			}
			
		} else if (orderType == 1) {
			// Delivery orders hide the passenger section and show the goods block, with the weight
			// suffixed in kilograms and the explain text and thank fee shown only when present.
			holder.thankLeaveMessage.setVisibility(View.GONE);
			holder.delivery.setVisibility(View.VISIBLE);
			
			//附加说明
			String deliveryLeaveMessage = list.get(position).explainText;
			//感谢费
			int deliveryThankFee = list.get(position).thankFee;
			
			holder.thingName.setText(list.get(position).goodName);
			holder.thingWeight.setText(list.get(position).weight+"公斤");
			
			if (deliveryLeaveMessage != null && !deliveryLeaveMessage.equals("")) {
				holder.deliveryLeaveMessage.setVisibility(View.VISIBLE);
				holder.deliveryLeaveMessage.setText(deliveryLeaveMessage);
			} else {
				holder.deliveryLeaveMessage.setVisibility(View.GONE);
			}
			
			if (deliveryThankFee>0) {
				holder.deliveryThankFee.setVisibility(View.VISIBLE);
				holder.deliveryThankFee.setText("含感谢费"+deliveryThankFee+"元");
			} else {
				holder.deliveryThankFee.setVisibility(View.GONE);
			}
		}
		
		// Listeners are reassigned on every bind, so a recycled row's clicks capture the current
		// position instead of the one it was first built for. The id extra is car for orderType 0
		// and express for any other value, sent with the customer phone.
		holder.headPortrait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ownerMessageIntent = new Intent(context, PersonalInformationActivity.class);
				ownerMessageIntent.putExtra("id", list.get(position).orderType==0?"car":"express");
				ownerMessageIntent.putExtra("phone", list.get(position).customerPhone);
				context.startActivity(ownerMessageIntent);
			}
		});
		
		holder.order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent grabOrderIntent = new Intent(context, GrabOrderActivity.class);
				// The order id goes as a string built by concatenation, and the distance as a
				// double extra.
				grabOrderIntent.putExtra("orderId", ""+list.get(position).orderId);
				grabOrderIntent.putExtra("positiontoStart", positiontoStart);
				
				context.startActivity(grabOrderIntent);				
			}
		});
		
		return convertView;
	}

	/**
	 * Caches child views so findViewById runs once per inflated row rather than on every bind.
	 */
	static class ViewHolder{
		private LinearLayout order;
		private TextView date;
		private TextView time;
		private TextView timeType;
		private TextView freeFlag;//是否为免单
		private TextView deliveryTime;//送达时间
		private FrameLayout carpoolFlag;//是否为拼车
		private TextView periodTime;//发单时间
		private CircularImage headPortrait;//头像
		private TextView name;//姓名
		private ImageView sex;//性别
		private ImageView professional;//职业
		private ImageView certification;//认证
		private TextView origin;//起点
		private TextView destination;//终点
		private TextView positionToStartDistance;//车辆当前位置到乘客所在位置的距离
		private TextView distance;
		private LinearLayout money;//订单实付款
		private TextView price1;//金额整数部分
		private TextView price2;//金额小数部分
		private LinearLayout levelAppearance;//等级出车
		
		private LinearLayout thankLeaveMessage;
		private LinearLayout thankNumber;//人数and感谢费 布局
		private TextView number;//人数
		private TextView thankFeeTv;//感谢费
		private TextView leaveMessage;
		
		private LinearLayout delivery;//物品及附加说明
		private TextView thingName;//物品名称
		private TextView thingWeight;//物品重量
		private TextView deliveryLeaveMessage;//附加说明
		private TextView deliveryThankFee;//感谢费
	}
}
