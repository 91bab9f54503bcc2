package com.cyranex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests AMap fixes from network and GPS, keeps the best fix, exposes it through static fields
 * and uploads it to location/save.
 */
public class LocationService extends Service implements  AMapLocationListener{
	private Context context = this;
	private ACache cache; 
	public static String locationStr;
	public static String city;
	AMapLocation myLocation = null;
	private LocationManagerProxy mLocationManagerProxy;
	private String jsonLocation;
	/**
	 * This is 2000 ms; isBetterLocation treats fixes further apart than this as significantly
	 * newer or older.
	 */
	private static final int TWO_SECONDS = 1000 * 2;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		cache = ACache.get(context);
		 mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		   //获取定位服务
	    mLocationManagerProxy.requestLocationData(
	        		"lbs", 60*1000, 1000, this);
       // Both requests use a 60000 ms interval and a 1000 m minimum distance, and both report to
       // this listener.
       mLocationManagerProxy.requestLocationUpdates("gps", 60*1000, 1000,  this);
	}


	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Error code 0 means a usable fix. A null fix or any other code falls through to the
		// default location.
		if (aMapLocation != null
				&& aMapLocation.getAMapException().getErrorCode() == 0) {
			// A fix that is not better leaves locationStr, city and the server untouched.
			if (isBetterLocation(aMapLocation, myLocation)) {	
				double currentLatitude = aMapLocation.getLatitude();
	            double currentLongitude = aMapLocation.getLongitude();	              
	            city = aMapLocation.getCity();
	            // The new fix becomes the current best.
	            myLocation = aMapLocation;
	            // Longitude comes first, as in the default "121.567908,31.088797".
	            locationStr = currentLongitude+","+currentLatitude;
	            Log.e("经纬度",locationStr);
        		// The upload runs on its own thread, and handler reads the reply on the main
        		// thread.
        		new Thread(new SubmitLocationMessage(locationStr)).start();
			}
		} else {
			//定位失败时使用默认位置
			  locationStr = "121.567908,31.088797"; 
			  city="上海";
			  if (aMapLocation != null) {
				  Log.e("AmapError", "location Error, ErrCode:"
							+ aMapLocation.getAMapException().getErrorCode()
							);
			  }
			
		}
	
	} 
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	class SubmitLocationMessage implements Runnable{
		private String location;
		public SubmitLocationMessage(String location) {
			this.location=location;
		}
		@Override
		public void run() {
			String path = Url.MAIN_URL+"location/save";
			String[] paramterName = {"location"};		
			String[] paramterValue = {location};
			// The reply goes into a shared field, so handler reads whichever reply was written
			// last.
			jsonLocation = Post.postParameter(context,path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		
    		case 1:
    			// A null or empty reply is reported as a server error.
    			if(jsonLocation!=null&&!jsonLocation.equals("")){
    				try {
    					JSONObject jo = new JSONObject(jsonLocation);
	    				// Status 0 shows nothing. Status 1 maps known codes to string resources.
	    				// Any other status shows the server's message.
	    				int status = jo.getInt("status");
	    	            switch (status) {
	    	            case 0:
	    	            	break;
	    	            	
		    			case 1: 
		    				String message = jo.getString("message");
		    				if(message.equals("ERR_000")){
		    					ToastUtil.show(context, R.string.err_000);
		    				}else if (message.equals("ERR_001")) {
		    					ToastUtil.show(context, R.string.err_001);
		    					// ERR_001 also sets isLogin to "1", which makes PushReceiver
		    					// ignore later pushes.
		    					cache.put("isLogin", "1");
							}else if (message.equals("ERR_002")) {
								ToastUtil.show(context, R.string.err_002);
							}else if (message.equals("ERR_003")) {
								ToastUtil.show(context, R.string.err_003);
							}else {
								ToastUtil.show(context, message);
							}
		    				break;
		    			default:
		    				ToastUtil.show(context, jo.getString("message"));
		    				break;
		    			}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    		
    				
    			}else {
    				ToastUtil.show(context,getResources().getString(R.string.abnormalServer));
    			}
    			break;
    		}
    	}
    };
    
    /** 判读定位结果比较 Determines whether one Location reading is better than the
	 * current Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one*/
    protected boolean isBetterLocation(AMapLocation location, AMapLocation currentBestLocation) {
	    // With no current fix, the new one wins. More than TWO_SECONDS newer wins and more than
	    // that older loses. Otherwise it wins if more accurate, if newer and not less accurate, or
	    // if newer, at most 200 less accurate and from the same provider.
	    boolean isBetter = false;
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        isBetter = true;
	    } else {
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > TWO_SECONDS;
	        boolean isSignificantlyOlder = timeDelta < -TWO_SECONDS;
	        boolean isNewer = timeDelta > 0;
	        // A significantly newer fix replaces the current one
	        if (isSignificantlyNewer) {
	            isBetter = true;
	        // A significantly older fix is always worse
	        } else if (isSignificantlyOlder) {
	            isBetter = false;
	        } else {
	            // Check whether the new location fix is more or less accurate
	            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	            // Accuracy is a radius in metres, so smaller is better. The cast truncates toward
	            // zero: 10.9 - 10.0 = 0.9 becomes 0 and counts as equal.
	            boolean isLessAccurate = accuracyDelta > 0;
	            boolean isMoreAccurate = accuracyDelta < 0;
	            boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	            // Check if the old and new location are from the same provider
	            boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());
	            // Determine location quality using a combination of timeliness and accuracy
	            if (isMoreAccurate) {
	                isBetter = true;
	            } else if (isNewer && !isLessAccurate) {
	                isBetter = true;
	            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	                isBetter = true;
	            }
	        }
	    }
	    return isBetter;
	}
    /** 判读定位来源 Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same; one null does not.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Updates are removed before the proxy is destroyed.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}
	

}
