/*
 * Returns the telephony device ID when it is longer than 12 characters, otherwise a random UUID
 * stored through Prefs under "uuid" and reused on later calls.
 */
package com.rennodor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 移动设备工具类
 */
public final class Device {

	@SuppressWarnings("all")
	public static String getDeviceId(Context context) {

		String id;
		try {

			// Any exception here, such as a denied permission or a null ID, falls back to the
			// UUID.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().trim();
			if(Nulls.empty(id) || id.length() <= 12) {

				id = getUUID();
			}
		} catch(Exception e) {

			id = getUUID();
		}
		return id;
	}

	private static String getUUID() {

		String uuid = Prefs.INSTANCE.getString("uuid");
		if(Nulls.empty(uuid)) {

			uuid = UUID.randomUUID().toString();
			Prefs.INSTANCE.putString("uuid", uuid);
		}
		return uuid;
	}
}
