package com.zentezo.yellowpage.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.main.App;

import java.util.List;
import java.util.Locale;

/**
 * 一次定位：用系统LocationManager(网络/GPS)取一个位置，Geocoder解析省市，
 * 结果存入YellowPageSharePreferences(locProvince、locCity、经纬度)后回调
 */
public class LocationUtils implements LocationListener {

	/** 定位超时(毫秒)，超时回调失败 */
	private static final long TIMEOUT = 30000;

	/**
	 * 定位结果回调
	 */
	public interface LocationCallBack {
		void onLocated(boolean success, Location location);
	}

	private final LocationCallBack callBack;
	private final Context context;
	private LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True from start() until the first fix, the timeout or stop(). Both onLocationChanged and the
	 * timeout check it, so the callback fires at most once per start.
	 */
	private boolean running = false;
	/** 后台反查地址中；stop()后不再回调 */
	private boolean geocoding = false;

	/**
	 * Posted only after requestLocationUpdates. If no fix has arrived after 30 s, it stops updates
	 * and reports failure.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (running) {
				stop();
				callBack.onLocated(false, null);
			}
		}
	};

	private LocationUtils(LocationCallBack callBack) {
		this.callBack = callBack;
		this.context = App.getContext();
	}

	public static LocationUtils createInstance(LocationCallBack callBack) {
		return new LocationUtils(callBack);
	}

	@SuppressLint("MissingPermission")
	public void start() {
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			String provider = null;
			// The network provider is preferred over GPS. If neither is enabled, failure is
			// reported at once and running stays false.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}
			if (provider == null) {
				callBack.onLocated(false, null);
				return;
			}
			// This must be set before the cached fix below is handed to onLocationChanged, or that
			// call would drop the fix.
			running = true;
			android.location.Location last = locationManager.getLastKnownLocation(provider);
			// A cached fix is used directly, so no updates are requested and no timeout is posted.
			if (last != null) {
				onLocationChanged(last);
				return;
			}
			// Updates arrive on the main looper, the same thread as handler, so running and
			// geocoding are only touched from one thread.
			locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			handler.postDelayed(timeout, TIMEOUT);
		} catch (Exception e) {
			running = false;
			callBack.onLocated(false, null);
		}
	}

	public void stop() {
		running = false;
		geocoding = false;
		handler.removeCallbacks(timeout);
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onLocationChanged(android.location.Location fix) {
		if (!running) {
			return;
		}
		// stop() clears geocoding, so geocoding has to be set after this call, not before.
		stop();
		geocoding = true;
		final Location location = new Location();
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getFromLocation blocks, so it runs on its own thread. Any failure is
					// swallowed and the bare coordinates are still reported as success.
					List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						location.setProvince(address.getAdminArea());
						// Locality can be null; in that case the sub-admin area stands in as the
						// city.
						location.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
						location.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
					}
				} catch (Exception e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If stop() ran while geocoding, this flag is false, and nothing is saved
						// or delivered.
						if (!geocoding) {
							return;
						}
						geocoding = false;
						YellowPageSharePreferences prefs = YellowPageSharePreferences.getInstance(context);
						prefs.setLongitude(location.getLongitude());
						prefs.setLatitude(location.getLatitude());
						// Province and city are only overwritten when a city was resolved;
						// otherwise the previously saved values stay.
						if (location.getCity() != null) {
							prefs.setLocProvince(location.getProvince());
							prefs.setLocCity(location.getCity());
						}
						if (location.getAddress() == null) {
							location.setAddress("");
						}
						callBack.onLocated(true, location);
					}
				});
			}
		}).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
