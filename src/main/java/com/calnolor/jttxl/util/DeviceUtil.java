package com.calnolor.jttxl.util;

import android.content.Context;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.cmcc.hysso.util.DeviceInfo;
import com.rennodor.utils.StringUtils;

/**
 * 设备标识与换卡检查（设备信息取自 com.cmcc.hysso.util.DeviceInfo）
 */
public class DeviceUtil {

	/** 当前用户登录时的 SIM 卡序列号，按用户存 */
	private static final String KEY_SIM_SERIAL = "_simSerial";

	private DeviceUtil() {
	}

	/**
	 * 设备唯一标识（16 位）
	 */
	public static String getDeviceUniqueId(Context context) {
		return DeviceInfo.getDeviceUniqueId(context);
	}

	/**
	 * IMEI；取不到（无权限、无电话模块）时用设备唯一标识
	 */
	public static String getImei(Context context) {
		try {
			String imei = DeviceInfo.getImei(context);
			// An empty IMEI falls back to the device id as well.
			if (StringUtils.isNotEmpty(imei)) {
				return imei;
			}
		} catch (Exception e) {
			// 无权限或没有电话模块
		}
		return getDeviceUniqueId(context);
	}

	/**
	 * 启动时检查：已登录用户的手机卡换了就要求重新登录
	 */
	public static void checkDevice(Context context, boolean showTip) {
		checkSimState(context, showTip);
	}

	/**
	 * 记下当前用户所用手机卡的序列号；之后读到的序列号不同（换了卡）时登出，
	 * 回到登录界面（showTip 为 true 时提示原因）。读不到序列号时不做判断。
	 */
	public static void checkSimState(Context context, boolean showTip) {
		// Nothing is checked until a user is logged in.
		String user = LoginUtil.getUserName(context);
		if (StringUtils.isEmpty(user)) {
			return;
		}
		String serial = null;
		try {
			serial = DeviceInfo.getSimSerialNumber2(context);
		} catch (Exception e) {
			// 无权限
		}
		// If the serial cannot be read, the check is skipped and the saved serial is left as it
		// is.
		if (StringUtils.isEmpty(serial)) {
			return;
		}
		ACache cache = ACache.get(context);
		String saved = cache.getAsString(user + KEY_SIM_SERIAL);
		// The first reading after login becomes the reference value.
		if (StringUtils.isEmpty(saved)) {
			cache.put(user + KEY_SIM_SERIAL, serial);
		} else if (!saved.equals(serial)) {
			// The saved serial is cleared before logout, so the next login records the new card.
			cache.remove(user + KEY_SIM_SERIAL);
			LoginUtil.logoutWithTip(showTip ? "检测到手机卡已更换，请重新登录" : "");
		}
	}
}
