/*
 * Receives push broadcasts and only acts on messages that arrive while the cached isLogin value is
 * "0". Each such message is parsed as JSON, rings a sound, and then either stores order flags in
 * the cache, shows an order notification, or stores home-page flags and shows the message content.
 * Connect and disconnect broadcasts are logged, and a disconnect also restarts the push manager.
 */
package com.cyranex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyranex.util.ACache;
import com.cyranex.util.Static;

import io.yunba.android.manager.YunBaManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{
	private static final String REPORT_MSG_SHOW_NOTIFICARION = "1000";
	private static final String REPORT_MSG_SHOW_NOTIFICARION_FAILED = "1001";
	private String orderType = null;
	private String customize = null;
	private ACache cache;
	private String isLogin=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	        String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
	        String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
	        Log.e("aaaaaaaaaa",msg+"pppp"+topic);
	        cache = ACache.get(context);
	        // A missing isLogin, or any value other than "0", drops the message without parsing
	        // it.
	        isLogin = cache.getAsString("isLogin");
			if(isLogin!=null&&isLogin.equals("0")){
		        try {
					JSONObject jo = new JSONObject(msg);
					String type = jo.getString("type");
					// The sound plays for every message that has a type, including types other
					// than "1" and "2".
					Static.soundRing(context);
					if (type.equals("1")) {
						orderType = jo.getString("orderType");
						// getString throws when a key is absent, so a type "1" message without
						// orderType or customize skips to the catch and changes nothing.
						customize = jo.getString("customize");
						// For example, orderType "0" with customize "1" stores carpooling = "0";
						// orderType "1" with customize "1" stores delivery = "1" instead.
						if (orderType != null && orderType.equals("0")&& customize!=null && customize.equals("1")) {
							//出行申请
							cache.put("carpooling", orderType);
							cache.put("customize", customize);
						}
						if (orderType != null && orderType.equals("1")&& customize!=null && customize.equals("1")) {
							//物流申请
							cache.put("delivery", orderType);
							cache.put("customize", customize);
						}
						if (orderType != null && orderType.equals("1")&& customize!=null && customize.equals("6")) {
							String orderId = jo.getString("orderId");
							Static.showNotifation(context,"接单人已完成",orderId);
						}
					} else if (type.equals("2")) {
						 cache.put("type",type);
						 cache.put("homePageMessage","homePageMessage");
						 Static.showNotifationMessage(context, jo.getString("content"));
				
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

	    } else if (YunBaManager.MESSAGE_CONNECTED_ACTION.equals(intent.getAction())) {
	    	 Log.e("aaaaaaaaaa","connect");
	    } else if (YunBaManager.MESSAGE_DISCONNECTED_ACTION.equals(intent.getAction())) {
	    	 Log.e("aaaaaaaaaa","disconnect");
	    	 // Starting the manager again after a disconnect keeps messages coming without further
	    	 // calls from the app.
	    	 YunBaManager.start(context);
	    	 
	    }
	}

}
