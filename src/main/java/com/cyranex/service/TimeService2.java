/*
 * Counts down from the min2/sec2 values in the cache, one second per tick, and broadcasts each new
 * time with action com.cyranex.service.TimeService2. onCreate loads the time, builds the handler
 * and starts the thread, so counting begins as soon as the service is created. The thread posts a
 * message each second; the handler runs the decrement and the broadcast, and running, shared by
 * both, stops the loop.
 */
package com.cyranex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyranex.util.ACache;

/**
 * Same countdown as TimeService, using min2/sec2 and action com.cyranex.service.TimeService2. Counting
 * starts in onCreate.
 */
public class TimeService2 extends Service {
	private Intent sendTimeIntent;
	private Thread thread;
	private ACache cache;
	private Handler handler;
	private int min;
	private int sec;
	private boolean timeReduce;
	private MyBinder binder;
	private boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new MyBinder();
		cache = ACache.get(this);
		// A cached value that is not an integer string makes parseInt throw, so onCreate fails.
		min = Integer.parseInt(cache.getAsString("min2"));
		sec = Integer.parseInt(cache.getAsString("sec2"));
		sendTimeIntent = new Intent();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				timeReduce = msg.getData().getBoolean("timereduce");
				// Checking running here ignores any tick still queued after the countdown stopped
				// or the service was destroyed.
				if (timeReduce && running) {
					if (sec - 1 < 0) {
						if (min - 1 < 0) {
							running = false;
						} else {
							min--;
							// The borrow turns 2:00 into 1:59.
							sec = 60;
							sec--;
						}
					} else {
						sec--;
					}
					// 0:00 只发送一次
					if (min == 0 && sec == 0) {
						running = false;
					}

					sendTimeIntent.putExtra("min", min);
					sendTimeIntent.putExtra("sec", sec);
					sendTimeIntent.setAction("com.cyranex.service.TimeService2");
					sendBroadcast(sendTimeIntent);

				}
			}
		};

		// The thread starts even at 0:00; its first tick clears running and broadcasts 0:00.
		thread = new TimeThread2();
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null)
			thread.interrupt();
		// The interrupt only ends the current sleep; the loop stops once it reads running as
		// false.
		running = false;
	}

	class TimeThread2 extends Thread {
		@Override
		public void run() {
			super.run();
			while (running) {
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
		public TimeService2 getService() {
			return TimeService2.this;
		}
	}
}
