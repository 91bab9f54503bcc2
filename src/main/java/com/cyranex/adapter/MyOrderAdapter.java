/*
 * Binds a list of order beans into rows of item_my_order_send and sends taps to the right screen.
 * getView fills a cached row with a date label relative to today, the time type, type-specific
 * badges, avatar, status text and addresses, then installs two click listeners. An avatar tap
 * opens a profile screen. A row tap opens the completed or cancelled screen directly, or shows the
 * loading dialog and starts GetOrderMessage on a new thread. That thread stores the response in
 * jsonOrderMessage and posts message 1 to handler, which parses it and picks the detail screen
 * from the server status and whoClick.
 */
package com.cyranex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.activity.DeliveredActivity;
import com.cyranex.activity.NotifyOwnerActivity;
import com.cyranex.activity.OnGoingActivity;
import com.cyranex.activity.OrderCancelledActivity;
import com.cyranex.activity.OwnerWaitingConfirmActivity;
import com.cyranex.activity.OwnerWaitingPaymentActivity;
import com.cyranex.activity.WaitingConfirmActivity;
import com.cyranex.activity.WaitingEvaluationActivity;
import com.cyranex.activity.WaitingPaymentActivity;
import com.cyranex.bean.MyOrderBean;
import com.cyranex.bean.OrderMessageBean;
import com.cyranex.extra.OwnPersonalDetailsActivity;
import com.cyranex.extra.PersonalInformationActivity;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is kept as passed and read by position both when a row is bound and again when it is
 * tapped, so a click uses whatever entry sits at that position at tap time.
 */
public class MyOrderAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 数据源
	 */
	public List<MyOrderBean.MyOrderBean1.MyOrderBean2> list;

	/**
	 * 谁点击了我的订单
	 */
	private String whoClick;

	/**
	 * 订单Id
	 */
	private String orderId;

	/**
	 * 乘客离起点的距离
	 */
	private double positiontoStart;

	/**
	 * 缓存
	 */
	private ACache cache;

	/**
	 * 加载的dialog
	 */
	private Dialog loadingDialog;

	/**
	 * 接受List
	 */
	public MyOrderAdapter(Context context,
						  List<MyOrderBean.MyOrderBean1.MyOrderBean2> list, String whoClick) {
		this.context = context;
		this.list = list;
		this.whoClick = whoClick;
		// The cache is read for the stored phone number on avatar taps and written with isLogin
		// when the server reports ERR_001.
		cache = ACache.get(context);
		// One dialog serves the whole adapter: a row tap that needs a network fetch shows it and
		// handler case 1 dismisses it.
		loadingDialog = Static.createLoadingDialogBlack(context,
				"请稍后");
	}

	@Override
	public int getCount() {
		// The row count follows the list size, so an empty list yields no rows.
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay attached to an order when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; the holder is stored in the
		// view's tag so reuse skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null root means the layout's root LayoutParams are not applied from
			// a parent.
			convertView = inflater.inflate(R.layout.item_my_order_send, null);
			holder.order = (LinearLayout) convertView.findViewById(R.id.order);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.timeType = (TextView) convertView.findViewById(R.id.timeType);
			holder.freeFlag = (TextView) convertView
					.findViewById(R.id.levelAppearance);
			holder.deliveryTime = (TextView) convertView
					.findViewById(R.id.deliveryTime);
			holder.carpoolFlag = (FrameLayout) convertView
					.findViewById(R.id.carpoolFlag);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.headPortrait = (CircularImage) convertView
					.findViewById(R.id.headPortrait);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.professional = (ImageView) convertView
					.findViewById(R.id.professional);
			holder.certification = (ImageView) convertView
					.findViewById(R.id.certification);
			holder.origin = (TextView) convertView.findViewById(R.id.origin);
			holder.destination = (TextView) convertView
					.findViewById(R.id.destination);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置订单类型（爱约车或者爱快送）
		final int orderType = list.get(position).orderType;

		// 设置时间（计算是否当前的年份一样，一样的话就不显示年份）
		String timeDepartureYear = Static.TimestampToString7(list
				.get(position).launchDatetime);
		// The departure year from Static is compared as a string with the current year formatted
		// as yyyy, so both must use the same form for a match.
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		String currentYear = yearFormat.format(System
				.currentTimeMillis());
		if (timeDepartureYear.equals(currentYear)) {
			String timeDepartureDay = Static.TimestampToString2(list
					.get(position).launchDatetime);
			// Within the current year the MM-dd strings pick a label; e.g. departure 03-15 with
			// today 03-14 matches nextDay and shows tomorrow.
			SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
			String currentDay = dayFormat.format(System
					.currentTimeMillis());
			Calendar calendar = Calendar.getInstance();
			// Calendar.add rolls over month ends, so on 01-31 the next day formats as 02-01.
			calendar.add(Calendar.DAY_OF_YEAR, +1);
			String nextDay = dayFormat.format(calendar.getTime());

			Calendar previousCalendar = Calendar.getInstance();
			previousCalendar.add(Calendar.DAY_OF_YEAR, -1);
			String previousDay = dayFormat.format(previousCalendar.getTime());

			if (timeDepartureDay.equals(currentDay)) {// 表示是当天
				holder.date.setText(R.string.today);
			} else if (timeDepartureDay.equals(nextDay)) {
				holder.date.setText(R.string.tomorrow);
			} else if (timeDepartureDay.equals(previousDay)) {
				holder.date.setText(R.string.yesterday);
			} else {
				holder.date.setText(Static.TimestampToString2(list
						.get(position).launchDatetime));
			}
		} else {
			// Departures in another year skip the relative labels and show the fuller
			// TimestampToString5 form.
			holder.date
					.setText(Static.TimestampToString5(list
							.get(position).launchDatetime));
		}
		// The clock time is set for every row, whatever date label was chosen.
		holder.time.setText(Static.TimestampToString3(list
				.get(position).launchDatetime));

		// 设置订单的时间状态（准时或者随机）
		int timeType = list.get(position).launchDatetimeSupplement;
		// 1 shows the on-time label and 2 the any-time label; no other value changes the text.
		if (timeType == 1) {// 表明是准时单
			holder.timeType.setText(R.string.ontime1);
		} else if (timeType == 2) {// 表明是随机单
			holder.timeType.setText(R.string.anytime1);
		}

		// 当订单为爱约车时
		if (orderType == 0) {
			// orderType 0 rows never show a delivery time; the free and carpool badges follow the
			// bean's flags.
			holder.deliveryTime.setVisibility(View.GONE);
			// 设置是否免费（该参数只有单独爱约车所有）
			if (list.get(position).freeFlag) {// 标识这个单子是免费单
				holder.freeFlag.setVisibility(View.VISIBLE);
			} else {
				holder.freeFlag.setVisibility(View.GONE);
			}
			// 设置是否为随或者起单
			if (list.get(position).carpoolFlag) {
				holder.carpoolFlag.setVisibility(View.VISIBLE);
			} else {
				holder.carpoolFlag.setVisibility(View.GONE);
			}
		} else if (orderType == 1) {
			// 当订单为爱快送时
			holder.freeFlag.setVisibility(View.GONE);
			// 设置随单
			holder.carpoolFlag.setVisibility(View.GONE);
			// 设置送达时间
			String reachType = list.get(position).reachType;
			// For orderType 1 the delivery time shows only when reachType is non-empty, and its
			// raw text is displayed.
			if (reachType == null || reachType.equals("")) {
				holder.deliveryTime.setVisibility(View.GONE);
			} else {
				holder.deliveryTime.setVisibility(View.VISIBLE);
				holder.deliveryTime.setText(list.get(position).reachType);
			}
		}

		// 设置头像
		String headPath = list.get(position).portrait;
		// A missing portrait falls back to the bundled no_head image instead of a network load.
		if (headPath == null || headPath.equals("")) {
			holder.headPortrait.setImageResource(R.mipmap.no_head);
		} else {
			// Backslashes become forward slashes before the path is appended to Url.IMAGE_URL;
			// e.g. "u\\1.jpg" loads IMAGE_URL + "u/1.jpg".
			headPath = headPath.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath,
					holder.headPortrait,
					ImageLoaderHelper.getOptions1());
		}
		// 设置昵称
		holder.name.setText(list.get(position).nickname);
		// 设置性别
		if (list.get(position).gender) {
			// gender true shows the male icon; false shows the female icon.
			holder.sex.setImageResource(R.mipmap.male);
		} else {
			holder.sex.setImageResource(R.mipmap.female);
		}
		// 设置职业
		String occupationpicture = list.get(position).occupationpicture;
		// The occupation icon is hidden when there is no picture path and loaded with the second
		// option set otherwise.
		if (occupationpicture == null || occupationpicture.equals("")) {
			holder.professional.setVisibility(View.GONE);
		} else {
			holder.professional.setVisibility(View.VISIBLE);
			occupationpicture = occupationpicture.replace("\\", "/");
			ImageLoaderHelper
					.getInstance(context)
					.displayImage(Url.IMAGE_URL + occupationpicture,
							holder.professional,
							ImageLoaderHelper.getOptions2());
		}

		// 设置爱车认证图标
		if (list.get(position).authenticated) {
			holder.certification.setVisibility(View.VISIBLE);
		} else {
			holder.certification.setVisibility(View.GONE);
		}

		// 设置订单状态
		// 0为可以抢单，1为待支付，2为已支付，3为已完成，4为已取消
		final int status = list.get(position).status;
		// For free orders, statuses 1 and 2 read as awaiting confirmation and confirmed rather
		// than awaiting payment and paid.
		boolean freeFlag = list.get(position).freeFlag;
		if (status == 0) {
			holder.status.setText(R.string.rob_the_single);
		} else if (status == 1) {
			if (freeFlag) {
				holder.status.setText("待确认");
			} else {
				holder.status.setText(R.string.for_the_payment);
			}
		} else if (status == 2) {
			if (freeFlag) {
				holder.status.setText("已确认");
			} else {
				holder.status.setText(R.string.has_been_payment);
			}
		} else if (status == 3) {
			holder.status.setText(R.string.has_been_completed);
		} else if (status == 4) {
			holder.status.setText(R.string.has_been_cancelled);
		} else if (status == 6) {
			// Status 6 shows the ongoing label; status 5 is not mapped here.
			holder.status.setText(R.string.ongoing);
		}
		// 设置乘客地址
		if (orderType == 0) {// 爱约车
			// orderType 0 shows the plain start and end locations.
			holder.origin.setText(list.get(position).startLocation);
			holder.destination.setText(list.get(position).endLocation);
		} else if (orderType == 1) {// 爱快送
			if (list.get(position).consignerAddressSupplement == null
					|| list.get(position).consignerAddressSupplement.equals("")) {
				holder.origin.setText(list.get(position).startLocation);
			} else {
				// orderType 1 appends a non-empty supplement in parentheses; e.g. "Station" with
				// "Gate 2" shows "Station(Gate 2)".
				holder.origin
						.setText(list.get(position).startLocation
								+ "("
								+ list.get(position).consignerAddressSupplement
								+ ")");
			}
			if (list.get(position).consigneeAddressSupplement == null
					|| list.get(position).consigneeAddressSupplement.equals("")) {
				holder.destination.setText(list.get(position).endLocation);
			} else {
				holder.destination.setText(list.get(position).endLocation
						+ "("
						+ list.get(position).consigneeAddressSupplement
						+ ")");
			}
		}

		/**
		 * 点击头像
		 */
		holder.headPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone;
				// status is captured when the row is bound, so a status-0 order opens the user's
				// own details using the phone stored in the cache.
				if (status == 0) {// 可抢单
					// 现跳转到自己资料的地方
					Intent personalDetailsIntent = new Intent(context,
							OwnPersonalDetailsActivity.class);
					phone = cache.getAsString("phoneNumber");
					personalDetailsIntent.putExtra("phone", phone);
					context.startActivity(personalDetailsIntent);
				} else {
					Intent ownerMessageIntent = new Intent(context,
							PersonalInformationActivity.class);
					// A passenger sees the producer's phone and an owner the customer's; any other
					// whoClick value opens the screen with no phone extra.
					if (whoClick != null && whoClick.equals("passenger")) {
						phone = list.get(position).producerPhone;
						ownerMessageIntent.putExtra("phone", phone);
					} else if(whoClick != null && whoClick.equals("owner")){
						phone = list.get(position).customerPhone;
						ownerMessageIntent.putExtra("phone", phone);
					}
					context.startActivity(ownerMessageIntent);
				}
			}
		});

		/**
		 * 点击（跳转到订单明细的地方）
		 */
		holder.order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// orderId is written to the adapter field because handler reads it later to fill
				// the intents of the screen it opens.
				orderId = list.get(position).orderId + "";
				positiontoStart = list.get(position).distanceToStart;
				// Completed and cancelled orders open their screens at once, with no server round
				// trip.
				if (status == 3) {
					Intent orderCompletedIntent = new Intent(context,
							WaitingEvaluationActivity.class);
					orderCompletedIntent.putExtra("orderId", orderId);
					orderCompletedIntent.putExtra("whoClick", whoClick);
					context.startActivity(orderCompletedIntent);
				} else if (status == 4) {
					Intent orderCancelledIntent = new Intent(context,
							OrderCancelledActivity.class);
					orderCancelledIntent.putExtra("orderId", orderId);
					orderCancelledIntent.putExtra("whoClick", whoClick);
					context.startActivity(orderCancelledIntent);
				} else {
					// Any other status is re-fetched so that the screen chosen reflects the
					// server's current state rather than the list's.
					loadingDialog.show();
					// The request runs on a new thread off the main thread, and its result comes
					// back only through handler.
					new Thread(new GetOrderMessage(orderId)).start();
				}
			}
		});

		return convertView;
	}

	/**
	 * 用于展示的ViewHolder
	 */
	class ViewHolder {
		private LinearLayout order;
		private TextView date;// 日期
		private TextView time;// 时间
		private TextView timeType;// 时间状态
		/**
		 * This badge is bound to the levelAppearance view and toggled by the bean's freeFlag.
		 */
		private TextView freeFlag;// 免
		private TextView deliveryTime;// 送达时间
		private FrameLayout carpoolFlag;// 随单
		private TextView status;// 订单状态
		private CircularImage headPortrait;// 头像
		private TextView name;// 昵称
		private ImageView sex;// 性别
		private ImageView professional;// 职业
		private ImageView certification;// 加v认证标识
		private TextView origin;
		private TextView destination;
	}

	/**
	 * 我的订单信息
	 */
	private String jsonOrderMessage;

	/**
	 * A Handler built with no Looper binds to the thread that creates the adapter, so the adapter
	 * must be built on the main thread for handleMessage to touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what 1 is handled; GetOrderMessage sends it after each request.
			case 1:
				// The dialog is dismissed before any branch, so every outcome, including errors,
				// hides it.
				loadingDialog.dismiss();
				// An empty or null response is treated as a server failure and stops here.
				if (jsonOrderMessage == null || jsonOrderMessage.equals("")) {
					ToastUtil
							.show(context,
									context.getResources().getString(
											R.string.abnormalServer));
					return;
				}
				try {
					JSONObject jo = new JSONObject(jsonOrderMessage);
					int status;// 返回的状态
					long currentDate;// 返回的当前的日期
					status = jo.getInt("status");
					// currentDate is read before status is branched on, so a response without it
					// throws into the catch, which shows the server error, even for an error status.
					currentDate = jo.getLong("currentDate");
					// Status 0 means success: the whole response is parsed with Gson and the order
					// details are taken from data.data.
					if (status == 0) {// 获取信息成功
						// 解析信息
						Gson gson = new Gson();
						OrderMessageBean orderMessageBean = gson.fromJson(
								jsonOrderMessage, OrderMessageBean.class);
						OrderMessageBean.OrderMessageBean1.OrderMessageBean2 om = orderMessageBean.data.data;
						// A null detail object opens nothing; the dialog is already gone.
						if (om != null) {
							// Server status 0 opens the notify screen with the order's
							// coordinates, adding orderType "0" only for orderType 0 orders.
							if (om.status == 0) {// 未有出租车接单
								Intent appointmentIntent = new Intent(context,
										NotifyOwnerActivity.class);
								appointmentIntent.putExtra("orderId", orderId);

								// 这些地址都是相对于系统的对照，不管是乘客还是车主
								appointmentIntent.putExtra("startLatitude", om.startLatitude);
								appointmentIntent.putExtra("startLongitude", om.startLongitude);
								appointmentIntent.putExtra("endLatitude", om.endLatitude);
								appointmentIntent.putExtra("endLongitude", om.endLongitude);
								if (om.orderType == 0) {
									appointmentIntent.putExtra("orderType",
											"0");
								}
								context.startActivity(appointmentIntent);
							} else if (om.status == 1
									&& whoClick.equals("passenger")) {// 待支付(乘客)
								Intent waitingPaymentIntent = new Intent(
										context,
										WaitingPaymentActivity.class);
								waitingPaymentIntent.putExtra("orderId", orderId);
								waitingPaymentIntent.putExtra("orderDatetime", om.orderDatetime);
								context.startActivity(waitingPaymentIntent);
							} else if (om.status == 1
									&& whoClick.equals("owner")) {// 待支付跳转到待支付的地方
								Intent waitingPaymentIntent = new Intent(
										context,
										OwnerWaitingPaymentActivity.class);
								waitingPaymentIntent.putExtra("orderId", orderId);
								context.startActivity(waitingPaymentIntent);
							} else if (om.status == 2
									&& whoClick.equals("passenger")) {// 已确认，待出发（乘客）
								Intent waitingConfirmIntent = new Intent(
										context,
										WaitingConfirmActivity.class);
								waitingConfirmIntent.putExtra("orderId", orderId);
								context.startActivity(waitingConfirmIntent);
							} else if (om.status == 2
									&& whoClick.equals("owner")) {// 已支付（车主）
								Intent ownerWaitingConfirmIntent = new Intent(context,
										OwnerWaitingConfirmActivity.class);
								ownerWaitingConfirmIntent.putExtra("orderId", orderId);
								context.startActivity(ownerWaitingConfirmIntent);
							} else if (om.status == 3) {// 已完成
								Intent orderCompletedIntent = new Intent(
										context,
										WaitingEvaluationActivity.class);
								orderCompletedIntent
										.putExtra("orderId", orderId);
								orderCompletedIntent.putExtra("whoClick",
										whoClick);
								context.startActivity(orderCompletedIntent);
							} else if (om.status == 4) {// 已取消
								Intent orderCancelledIntent = new Intent(
										context, OrderCancelledActivity.class);
								orderCancelledIntent.putExtra("orderId",
										orderId);
								orderCancelledIntent.putExtra("whoClick",
										whoClick);
								context.startActivity(orderCancelledIntent);
							} else if (om.status == 6
									&& whoClick.equals("passenger")) {// 已送达
								Intent deliveredIntent = new Intent(
										context,
										DeliveredActivity.class);
								deliveredIntent.putExtra("orderId", orderId);
								context.startActivity(deliveredIntent);
							} else if (om.status == 6
									&& whoClick.equals("owner")) {// 在途
								Intent onGoingIntent = new Intent(context,
										OnGoingActivity.class);
								onGoingIntent.putExtra("orderId", orderId);
								context.startActivity(onGoingIntent);
							}
						}
					} else if (status == 1) {// 获取信息不成功
						String message = jo.getString("message");
						if (message.equals("ERR_000")) {
							ToastUtil.show(context, R.string.err_000);
						} else if (message.equals("ERR_001")) {
							ToastUtil.show(context, R.string.err_001);
							// ERR_001 also stores isLogin as "1" in the cache alongside its toast.
							cache.put("isLogin", "1");
						} else if (message.equals("ERR_002")) {
							ToastUtil.show(context, R.string.err_002);
						} else if (message.equals("ERR_003")) {
							ToastUtil.show(context, R.string.err_003);
						}
						ToastUtil.show(context, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(context, R.string.abnormalServer);
				}
				break;
			}
		}
	};

	/**
	 * 获取相应订单的信息
	 * 
	 */
	class GetOrderMessage implements Runnable {

		/**
		 * The runnable keeps its own copy of the id, so the request uses the id from the tap that
		 * started it.
		 */
		private String orderId;

		public GetOrderMessage(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public void run() {
			// The order is requested by POST to MAIN_URL + "order/get" with orderId as the only
			// parameter.
			String path = Url.MAIN_URL + "order/get";
			String paramterName[] = { "orderId" };
			String paramterValue[] = { this.orderId };
			// The response is stored in the shared field from the worker thread; handler reads it
			// only after the message below arrives.
			jsonOrderMessage = Post.postParameter(context, path, paramterName,
					paramterValue);
			handler.sendEmptyMessage(1);
		}
	}
}
