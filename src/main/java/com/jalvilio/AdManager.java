package com.jalvilio;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvilio.module.location.SshionGlobalTimer;

import org.json.JSONObject;

/**
 * 定位管理：单次定位(系统LocationManager)和定时自动定位(SshionGlobalTimer闹钟)
 */
public class AdManager {

	/** 自动定位间隔 */
	public static final long AUTO_INTERVAL = 10 * 60 * 1000L;

	private final Context context;

	public AdManager(Context context) {
		// Holding the application context, when there is one, keeps a passed-in Activity from
		// being retained by this manager.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 取一次位置：有最近位置直接用，否则等一次更新
	 */
	@SuppressLint("MissingPermission")
	public void requestLocation(final LocationCallback2 callback) {
		try {
			final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The network provider is preferred over GPS. GPS is used only when network is
			// disabled.
			String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
					: lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
			// With neither provider enabled, onError is reported and no update is requested.
			if (provider == null) {
				callback.onError();
				return;
			}
			// A last known location is used whatever its age, and the callback then fires
			// synchronously on the calling thread.
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) {
				callback.onLocation(toJson(last));
				return;
			}
			// Passing the main looper makes the listener callbacks run on the main thread,
			// whatever thread called requestLocation.
			lm.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					try {
						// A failure in toJson or in the callback itself is turned into onError.
						callback.onLocation(toJson(location));
					} catch (Exception e) {
						callback.onError();
					}
				}

				@Override
				public void onStatusChanged(String p, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String p) {
				}

				@Override
				public void onProviderDisabled(String p) {
					callback.onError();
				}
			}, Looper.getMainLooper());
		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is missing, ends
			// in onError instead of propagating.
			callback.onError();
		}
	}

	/**
	 * The keys are lat and lon in degrees, accuracy in metres, and time in milliseconds since the
	 * epoch.
	 */
	static JSONObject toJson(Location location) throws org.json.JSONException {
		JSONObject json = new JSONObject();
		json.put("lat", location.getLatitude());
		json.put("lon", location.getLongitude());
		json.put("accuracy", location.getAccuracy());
		json.put("time", location.getTime());
		return json;
	}

	/**
	 * 开始(或在stop为true时停止)定时自动定位
	 */
	public static void startAutoLocation(Context context, boolean stop) {
		Intent intent = new Intent(context, SshionGlobalTimer.class);
		// The same request code 99 and the same intent always yield the same PendingIntent, so
		// cancel below removes an alarm set by an earlier call.
		PendingIntent sender = PendingIntent.getBroadcast(context, 99, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is always cancelled first, so repeated starts never stack alarms, and
		// stop=true only cancels.
		am.cancel(sender);
		if (!stop) {
			// The first fire is one interval (600000 ms) after now, not immediately.
			// ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AUTO_INTERVAL,
					AUTO_INTERVAL, sender);
		}
	}
}
