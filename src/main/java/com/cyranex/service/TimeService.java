package com.cyranex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyranex.util.ACache;

/**
 * Countdown that reads min and sec from the cache, ticks once per second on the main thread and
 * broadcasts the time with action com.cyranex.service.TimeService.
 */
public class TimeService extends Service {
	private Intent intentSendTime;
	private volatile Thread thread;
	private int min;
	private int sec;
	private MyBinder binder;
	private ACache cache;
	private BroadcastReceiver receiver;
	private Handler handler;
	private boolean timeReduce;
	private boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Integer.parseInt throws NumberFormatException if the cached value is missing or not a
		// number.
		min = Integer.parseInt(cache.getAsString("min"));
		sec = Integer.parseInt(cache.getAsString("sec"));

		intentSendTime = new Intent();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				timeReduce = msg.getData().getBoolean("timereduce");
				if (timeReduce) {
					// The borrow turns 2:00 into 1:59. At 0:00 the count stays at 0:00 and running is
					// cleared, but that tick still broadcasts 0:00.
					if (sec - 1 < 0) {
						if (min - 1 < 0) {
							running = false;
						} else {
							min--;
							sec = 60;
							sec--;
						}
					} else {
						sec--;
					}

					intentSendTime.putExtra("min", min);
					intentSendTime.putExtra("sec", sec);
					intentSendTime.setAction("com.cyranex.service.TimeService");
					sendBroadcast(intentSendTime);
				}
			}
		};

		// onBind and onStart each start a thread; it replaces the one before, which ends at its next
		// wake, so only one ticks. running is set again, since a finished countdown cleared it.
		running = true;
		thread = new TimeThread();
		thread.start();
		// An interrupt only cuts the current sleep short. The loop ends when a tick at 0:00 clears
		// running.
		if (min == 0 && sec == 0)
			thread.interrupt();

		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		thread.interrupt();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new MyBinder();// 绑定服务的时候使用
		cache = ACache.get(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		min = Integer.parseInt(cache.getAsString("min"));
		sec = Integer.parseInt(cache.getAsString("sec"));

		intentSendTime = new Intent();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				timeReduce = msg.getData().getBoolean("timereduce");
				if (timeReduce) {
					if (sec - 1 < 0) {
						if (min - 1 < 0) {
							running = false;
						} else {
							min--;
							sec = 60;
							sec--;
						}
					} else {
						sec--;
					}

					intentSendTime.putExtra("min", min);
					intentSendTime.putExtra("sec", sec);
					intentSendTime.setAction("com.cyranex.service.TimeService");
					sendBroadcast(intentSendTime);
				}
			}
		};

		running = true;
		thread = new TimeThread();
		thread.start();
		if (min == 0 && sec == 0) {
			thread.interrupt();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null)
			thread.interrupt();
		running = false;
	}

	class TimeThread extends Thread implements Runnable {
		@Override
		public void run() {
			super.run();
			while (running && thread == this) {
				// Ticks go through handler so the count and the broadcast happen on the main
				// thread.
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putBoolean("timereduce", true);
				msg.setData(data);
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class MyBinder extends Binder {
		public TimeService getService() {
			return TimeService.this;
		}
	}

}
