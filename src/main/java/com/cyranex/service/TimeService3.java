package com.cyranex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyranex.util.ACache;

/**
 * Countdown using min3/sec3 and action com.cyranex.service.TimeService3. The time is reloaded on every
 * start.
 */
public class TimeService3 extends Service {
	private Intent sendTimeIntent;
	private volatile Thread thread;
	private ACache cache;
	private Handler handler;
	private int min;
	private int sec;
	private boolean timeReduce;
	private boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cache = ACache.get(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Integer.parseInt throws NumberFormatException if the cached value is missing or not a
		// number.
		min = Integer.parseInt(cache.getAsString("min3"));
		sec = Integer.parseInt(cache.getAsString("sec3"));

		sendTimeIntent = new Intent();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				timeReduce = msg.getData().getBoolean("timereduce");
				if (timeReduce) {
					// There is no 0:00 start check here; the first tick at 0:00 clears running and
					// broadcasts 0:00.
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

					sendTimeIntent.putExtra("min", min);
					sendTimeIntent.putExtra("sec", sec);
					sendTimeIntent.setAction("com.cyranex.service.TimeService3");
					sendBroadcast(sendTimeIntent);

				}
			}
		};

		// Each start begins a new thread; the earlier one ends at its next wake, so only one ticks.
		// running is set again, since a finished countdown cleared it.
		running = true;
		thread = new TimeThread3();
		thread.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null)
			thread.interrupt();
		running = false;
	}

	class TimeThread3 extends Thread {
		@Override
		public void run() {
			super.run();
			while (running && thread == this) {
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
}
