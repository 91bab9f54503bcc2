/*
 * Shared helpers for the app: network state, a loading dialog built in code, timestamp and number
 * formatting, input checks, image rotation and compression, notifications, and sound with
 * vibration. The picker arrays for departure day, hour and minute and for thank-fee amounts are
 * public static fields. They stay null until ComputationTime, ComputationThankfee0 or
 * ComputationThankfee1 fills them, so callers must run the matching method before reading them.
 * Every picker list is built by range, which gives inclusive steps that can be zero-padded. Both
 * notification entry points build an Intent and pass it to notify, which uses the channel-aware
 * builder on Android O and later.
 */
package com.cyranex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyranex.activity.MainActivity;
import com.cyranex.activity.WaitingEvaluationActivity;

/**
 * 公共方法和数据
 */
public class Static {
	/**
	 * Channel id used on Android O and later; notify registers it before every post, and
	 * registering the same id again does not create a second channel.
	 */
	private static final String CHANNEL_ID = "sld";

	/** 星期，下标为 getWeekOfTimestamp 的返回值（0 为星期日） */
	public static final String[] weekOfDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 年龄选择 */
	public static final String[] AGE_STRING = range(16, 70, 1, false);

	/** 出发时间选择，由 ComputationTime 计算 */
	public static int hour;
	/**
	 * Together with hour, this is the real current time as of the last ComputationTime call, not
	 * the first selectable minute.
	 */
	public static int minute;
	/**
	 * These six arrays are null until ComputationTime runs, and each call replaces all of them.
	 */
	public static String[] DAY_STRING1;
	public static String[] DAY_STRING2;
	public static String[] HOUR_STRING1;
	public static String[] HOUR_STRING2;
	public static String[] MINUTE_STRING1;
	public static String[] MINUTE_STRING2;

	/** 感谢费选择，由 ComputationThankfee0/1 计算 */
	public static String[] MONEY1;
	/**
	 * MONEY1 and MONEY2 stay null until their Computation method runs.
	 */
	public static String[] MONEY2;

	/**
	 * 判断是否联网
	 */
	public static boolean isConnectNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 黑色背景的加载对话框：转圈和提示文字
	 */
	public static Dialog createLoadingDialogBlack(Context context, String message) {
		// Every size is a dp value times density, so the panel looks the same on any screen; at
		// density 2 the padding is 40 px and the spinner is 80 px square.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth((int) (120 * density));
		GradientDrawable background = new GradientDrawable();
		// Semi-transparent black fill behind the spinner and text.
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		layout.setBackground(background);
		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		text.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = (int) (10 * density);
		layout.addView(text, textParams);

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// The back key dismisses the dialog but a tap outside does not, so a stray touch cannot
		// end the loading state.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			// Clearing the window's default background leaves only the rounded panel visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}

	/**
	 * A new formatter is made on every call, so no SimpleDateFormat instance is shared between
	 * threads; every pattern uses the device's default time zone and locale.
	 */
	private static String format(String pattern, long timestamp) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(timestamp);
	}

	/** 毫秒时间戳转 "MM-dd HH:mm" */
	public static String TimestampToString1(long timestamp) {
		return format("MM-dd HH:mm", timestamp);
	}

	/** 毫秒时间戳转 "MM-dd" */
	public static String TimestampToString2(long timestamp) {
		return format("MM-dd", timestamp);
	}

	/** 毫秒时间戳转 "HH:mm" */
	public static String TimestampToString3(long timestamp) {
		return format("HH:mm", timestamp);
	}

	/** 毫秒时间戳转 "yyyy-MM-dd HH:mm" */
	public static String TimestampToString4(long timestamp) {
		return format("yyyy-MM-dd HH:mm", timestamp);
	}

	/** 毫秒时间戳转 "yyyy-MM-dd" */
	public static String TimestampToString5(long timestamp) {
		return format("yyyy-MM-dd", timestamp);
	}

	/** 毫秒时间戳转 "yyyy-MM-dd HH:mm" */
	public static String TimestampToString6(long timestamp) {
		return format("yyyy-MM-dd HH:mm", timestamp);
	}

	/** 毫秒时间戳转 "yyyy" */
	public static String TimestampToString7(long timestamp) {
		return format("yyyy", timestamp);
	}

	/** "yyyy-MM-dd HH:mm" 转毫秒时间戳，格式不对时返回 0 */
	public static long StringToTimestamp(String time) {
		try {
			// Parses in the default time zone, which matches TimestampToString4 and 6. Text that
			// does not fit the pattern, such as a slash-separated date, is caught and gives 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 保留两位小数，如 22.00 */
	public static String retainDecimal(double number) {
		// Locale.US keeps the decimal separator as '.', whatever the device locale; 22 gives
		// "22.00".
		return String.format(Locale.US, "%.2f", number);
	}

	/** 保留一位小数，如 4.5 */
	public static String retainDecimal1(double number) {
		return String.format(Locale.US, "%.1f", number);
	}

	/** 星期几：0 星期日 … 6 星期六，对应 weekOfDays */
	public static int getWeekOfTimestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		// Calendar numbers the days from Sunday = 1 to Saturday = 7, so subtracting 1 gives the
		// 0–6 index that weekOfDays expects.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 计算可选的出发时间。hour/minute 为当前时间；最早可选当前 10 分钟段之后的 20 分钟
	 * （23:40 以后今天已无可选时间，只能从明天选）。
	 * DAY_STRING1 有明天和后天，DAY_STRING2 有今天、明天和后天；第一天用 HOUR_STRING1（从最早的小时起），
	 * 之后用 HOUR_STRING2（全天）；第一个小时用 MINUTE_STRING1（从最早的分钟起），之后用 MINUTE_STRING2。
	 */
	public static void ComputationTime(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// Rounds the minute down to its 10-minute slot and adds 20. At 14:37 first = 840 + 30 + 20
		// = 890, which is 14:50. At 14:45 it is 900, which is 15:00.
		int first = hour * 60 + minute / 10 * 10 + 20;
		// From 23:40 on, first reaches 1440 and wraps to 0, so the first-hour and first-minute
		// lists start at 00.
		if (first >= 24 * 60) {
			first -= 24 * 60;
		}
		DAY_STRING1 = new String[] { "明天", "后天" };
		DAY_STRING2 = new String[] { "今天", "明天", "后天" };
		// The first-hour list runs from first's hour to 23 and the first-minute list from first's
		// minute to 50. For 890 that gives 14–23 and only "50".
		HOUR_STRING1 = range(first / 60, 23, 1, true);
		HOUR_STRING2 = range(0, 23, 1, true);
		MINUTE_STRING1 = range(first % 60, 50, 10, true);
		MINUTE_STRING2 = range(0, 50, 10, true);
	}

	/** 拼车的感谢费：0 到 100 元，每 5 元一档 */
	public static void ComputationThankfee0() {
		// 21 amounts: "0", "5", … "100".
		MONEY1 = range(0, 100, 5, false);
	}

	/** 追加感谢费：5 到 100 元，每 5 元一档 */
	public static void ComputationThankfee1() {
		// 20 amounts: "5" to "100".
		MONEY2 = range(5, 100, 5, false);
	}

	/**
	 * Includes to when a step lands on it, and returns an empty array when from > to. twoDigits
	 * pads each value to two digits, so 5 becomes "05".
	 */
	private static String[] range(int from, int to, int step, boolean twoDigits) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i += step) {
			list.add(twoDigits ? String.format(Locale.US, "%02d", i) : String.valueOf(i));
		}
		return list.toArray(new String[list.size()]);
	}

	/** 手机号 */
	public static boolean isMobileNum(String mobile) {
		// Exactly 11 digits, the first 1 and the second 3–9; null gives false instead of throwing.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 身份证号（15 位或 18 位） */
	public static boolean isidCard(String idCard) {
		// Either 15 digits, or 17 digits followed by a digit or an X in either case; only this
		// shape is matched.
		return idCard != null && idCard.matches("^(\\d{15}|\\d{17}[\\dXx])$");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 订单图片字段是用逗号分隔的图片路径 */
	public static List<String> getPicturePath(String pictures) {
		List<String> list = new ArrayList<String>();
		if (pictures == null) {
			return list;
		}
		// Skips blank pieces and trims each kept path: " a.jpg, ,b.jpg" gives [a.jpg, b.jpg]. A
		// null input gives an empty list.
		for (String path : pictures.split(",")) {
			if (!path.trim().equals("")) {
				list.add(path.trim());
			}
		}
		return list;
	}

	/** 读取图片的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three pure rotations map to degrees. A missing tag, a flipped orientation
			// or an unreadable file all give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 图片顺时针旋转 90 度 */
	public static Bitmap toturn(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Returns a new bitmap with width and height swapped, with filtering on for smoother
		// edges.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 压缩图片质量，直到不超过 size KB */
	public static Bitmap compressBitmap(Bitmap image, int size) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		// Starts at full quality and lowers it by 10 on each pass. The loop stops at quality 10
		// even if the output is still larger than size KB.
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division rounds the KB count down, so any output under (size + 1) KB passes.
		while (baos.size() / 1024 > size && quality > 10) {
			// reset throws away the previous attempt, so each pass measures only its own output.
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		// The decoded result has the input's dimensions; only the JPEG quality it went through
		// differs.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 接单人已完成：通知栏提醒，点击查看订单并评价 */
	public static void showNotifation(Context context, String title, String orderId) {
		Intent intent = new Intent(context, WaitingEvaluationActivity.class);
		intent.putExtra("orderId", orderId);
		// whoClick is always "passenger" for this notification.
		intent.putExtra("whoClick", "passenger");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The order id's hash is both the notification id and the PendingIntent request code, so
		// each order gets its own entry and a repeat for the same order replaces it. A null id
		// uses 1.
		notify(context, orderId == null ? 1 : orderId.hashCode(), title, "订单已完成，点击查看并评价", intent);
	}

	/** 新消息：通知栏提醒，点击打开消息页 */
	public static void showNotifationMessage(Context context, String content) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("chatmessage", "chatmessage");
		// CLEAR_TOP brings an existing MainActivity to the front and removes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every message notification uses id 0, so a new message replaces the previous one and its
		// content intent is refreshed.
		notify(context, 0, "新消息", content, intent);
	}

	private static void notify(Context context, int id, String title, String content, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Uses the application icon when the manifest declares one, otherwise a system chat icon.
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		manager.notify(id, builder.build());
	}

	/** 播放提示音 */
	public static void soundRing(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// If no ringtone is returned, nothing plays.
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/** 提示音加振动 */
	public static void soundVibrate(Context context) {
		soundRing(context);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The sound and a single 500 ms vibration start together; neither waits for the other.
			vibrator.vibrate(500);
		}
	}
}
