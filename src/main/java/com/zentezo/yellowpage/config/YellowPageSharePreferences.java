/*
 * Persists the module's settings in one private SharedPreferences file, each under a fixed string
 * key. getInstance lazily builds a single instance, and its constructor opens the file into a
 * static field once. Every getter then reads that field with a built-in default. Each setter opens
 * an editor, writes one key and commits synchronously, ignoring the boolean commit result.
 */
package com.zentezo.yellowpage.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentezo.yellowpage.main.App;

public class YellowPageSharePreferences {
	private static YellowPageSharePreferences instance;
	private static SharedPreferences preferences;

	private YellowPageSharePreferences(Context context) {
		// A null context falls back to App.getContext(), so callers may pass null.
		if (context == null) {
			context = App.getContext();
		}
		// The file is opened only once, and the static field is shared by every call through the
		// single instance.
		if (preferences == null)
			preferences = context.getSharedPreferences("aspire_yellowpage", Context.MODE_PRIVATE);
	}

	public static YellowPageSharePreferences getInstance(Context context) {
		// Only the context passed on the first call is used; arguments on later calls are ignored.
		if (instance == null) {
			instance = new YellowPageSharePreferences(context);
		}
		
		return instance;
	}

	public String getHistory() {
		// This returns an empty string until setHistory stores a value.
		return preferences.getString("history", "");
	}

	public void setLongitude( double longitude) {
		SharedPreferences.Editor editor = preferences.edit();
		// The value is stored as decimal text, so 113.26 becomes "113.26", and getLongitude parses
		// it back.
		editor.putString("longitude", longitude + "");
		editor.commit();
	}

	public void setWidth(int width) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("width", width);
		editor.commit();
	}

	public void setLastUpdateDataTime(long lastUpdateDataTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastUpdateDataTime", lastUpdateDataTime);
		editor.commit();
	}

	public void setHistory(String history) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("history", history);
		editor.commit();
	}

	public void setHasRegisterDevice(boolean isRegist) {
		SharedPreferences.Editor editor = preferences.edit();
		// The key is hasRegisterDevice2YP, not the method name, and getHasRegisterDevice reads the
		// same key.
		editor.putBoolean("hasRegisterDevice2YP", isRegist);
		editor.commit();
	}

	public String getCity() {
		// The chosen city has a fixed fallback, while the located city (loc_city) falls back to an
		// empty string, so the two values stay separate.
		return preferences.getString("city", "广州");
	}

	public void setLatitude(double latitude) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("latitude", latitude + "");
		editor.commit();
	}

	public void setHeight(int height) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("height", height);
		editor.commit();
	}

	/**设置首页列表刷新数据最后更新时间*/
	public void setIndexDataLastTime(long indexDataLastTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("indexDataLastTime", indexDataLastTime);
		editor.commit();
	}
	/**设置选择的城市*/
	public void setCity(String city) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("city", city);
		editor.commit();
	}

	public String getLocCity() {
		return preferences.getString("loc_city", "");
	}

	/**设置定位的城市*/
	public void setLocCity(String locCity) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("loc_city", locCity);
		editor.commit();
	}

	public String getProvince() {
		return preferences.getString("province", "广东省");
	}

	public void setProvince(String province) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("province", province);
		editor.commit();
	}

	public String getLocProvince() {
		return preferences.getString("loc_province", "");
	}

	/**设置定位的省份*/
	public void setLocProvince(String locProvince) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("loc_province", locProvince);
		editor.commit();
	}

	public double getLongitude() {
		// A missing key yields "0" and so 0.0. A stored string that is not a number would make
		// parseDouble throw NumberFormatException.
		return Double.parseDouble(preferences.getString("longitude", "0"));
	}
	

	public double getLatitude() {
		return Double.parseDouble(preferences.getString("latitude", "0"));
	}

	public int getWidth() {
		// This returns 720 until setWidth stores a value.
		return preferences.getInt("width", 720);
	}

	public boolean getHasRegisterDevice() {
		
		return preferences.getBoolean("hasRegisterDevice2YP", false);
	}

	/**获取数据最后更新时间*/
	public long getLastUpdateDataTime() {
		// This returns 0 until setLastUpdateDataTime stores a value.
		return preferences.getLong("lastUpdateDataTime", 0);
	}
}
