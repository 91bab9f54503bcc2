// Stand-in for the YunBa push SDK's YunBaManager; used under Robolectric in place of the real SDK.
// Callbacks go through paho's real IMqttActionListener with a paho MqttToken. Push delivery: while
// an alias is set, a background thread polls the backend stand-in every 500 ms,
// GET <sld.url>push/poll?alias=<alias> -> data.data = [{topic, msg}], and for each message sends
// the broadcast MESSAGE_RECEIVED_ACTION (category = the app's package) with extras MQTT_TOPIC and
// MQTT_MSG from the main looper. The alias belongs to the Application that set it: polling pauses
// while another Application (the next Robolectric test) is current, and start() there forgets it.
package io.yunba.android.manager;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.json.JSONArray;
import org.json.JSONObject;

import stub.sdk.HttpJson;

public class YunBaManager {
	public static final String MESSAGE_RECEIVED_ACTION = "io.yunba.android.MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGE_CONNECTED_ACTION = "io.yunba.android.MESSAGE_CONNECTED_ACTION";
	public static final String MESSAGE_DISCONNECTED_ACTION = "io.yunba.android.MESSAGE_DISCONNECTED_ACTION";
	public static final String MQTT_TOPIC = "topic";
	public static final String MQTT_MSG = "message";

	private static volatile Context appContext;
	private static volatile Application owner;
	private static volatile String alias;
	private static Thread poller;

	/** Starts the push client (the poll thread) once per process. */
	public static synchronized void start(Context context) {
		appContext = context.getApplicationContext();
		Application current = ActivityThread.currentApplication();
		if (current != owner) {
			// 新的应用实例（下一个测试）还没有别名
			owner = current;
			alias = null;
		}
		if (poller == null) {
			poller = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(500);
							poll();
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							// 后台不可用时下次再试
						}
					}
				}
			}, "yunba-poll");
			poller.setDaemon(true);
			poller.start();
		}
	}

	/** A null or empty alias fails (onFailure with an MqttException) and keeps the alias already set. */
	public static void setAlias(Context context, String newAlias, final IMqttActionListener listener) {
		start(context);
		final boolean ok = newAlias != null && newAlias.length() > 0;
		if (ok) {
			alias = newAlias;
		}
		final MqttToken token = new MqttToken("yunba");
		token.setActionCallback(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (ok) {
					listener.onSuccess(token);
				} else {
					listener.onFailure(token, new MqttException(MqttException.REASON_CODE_CLIENT_EXCEPTION));
				}
			}
		});
	}

	private static void poll() throws Exception {
		final String a = alias;
		final Context context = appContext;
		if (a == null || context == null || ActivityThread.currentApplication() != owner) {
			return;
		}
		JSONArray rows = (JSONArray) HttpJson.getData("push/poll?alias=" + HttpJson.enc(a));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			final Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
			intent.addCategory(context.getPackageName());
			intent.putExtra(MQTT_TOPIC, o.optString("topic"));
			intent.putExtra(MQTT_MSG, o.optString("msg"));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.sendBroadcast(intent);
				}
			});
		}
	}
}
