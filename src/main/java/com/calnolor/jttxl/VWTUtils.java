package com.calnolor.jttxl;

import java.util.Map;

/**
 * 零散的小工具：空串判断、提示音名称
 */
public class VWTUtils {

	private VWTUtils() {
	}

	/**
	 * null、空串或只有空白
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * 提示音地址对应的名称（Constant.labelMap 里查），查不到时是“默认”
	 */
	public static String getSoundName(String soundUri) {
		if (!isEmpty(soundUri)) {
			for (Map.Entry<String, String> entry : Constant.labelMap.entrySet()) {
				// Prefix match in map iteration order; the first entry whose value starts the URI
				// wins.
				if (soundUri.startsWith(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		// An empty or unmatched URI falls back to the first label.
		return Constant.labelList.get(0);
	}
}
