package com.selririx.sdk.util;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * 设备标识：由机型信息算出，同一型号、同一系统版本的设备相同，不需要任何权限
	 */
	public static String getDeviceId() {
		String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
		// This is a 32-bit hash, so different models can collide; the hex has no leading zeros.
		return Integer.toHexString(info.hashCode());
	}
}
