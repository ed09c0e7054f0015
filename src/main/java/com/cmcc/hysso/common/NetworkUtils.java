package com.cmcc.hysso.common;

import android.content.Context;

import com.cmcc.hysso.util.DeviceInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	private NetworkUtils() {
	}

	public static boolean isNetworkAvailable(Context context) {
		// Delegates wholly to DeviceInfo, so both always give the same answer.
		return DeviceInfo.isNetworkAvailable(context);
	}
}
