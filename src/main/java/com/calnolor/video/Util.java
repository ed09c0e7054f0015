package com.calnolor.video;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers of the video host: trace logging and the device description handed to Lua.
 */
public class Util {
	private static final String TAG = "Venus";

	/**
	 * 调试日志
	 */
	public static void Trace(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * 设备信息: brand, model, OS version and SDK level, as strings.
	 */
	public static Map<String, String> getDeviceInfo() {
		Map<String, String> info = new HashMap<String, String>();
		// String.valueOf turns a missing Build field into "null". The keys are brand, model,
		// manufacturer, osVersion and sdkInt.
		info.put("brand", String.valueOf(Build.BRAND));
		info.put("model", String.valueOf(Build.MODEL));
		info.put("manufacturer", String.valueOf(Build.MANUFACTURER));
		info.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
		info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
		return info;
	}
}
