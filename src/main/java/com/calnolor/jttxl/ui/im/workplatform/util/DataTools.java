package com.calnolor.jttxl.ui.im.workplatform.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DataTools {

	/**
	 * 像素换算为 dp（四舍五入）
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values: 3 px at density 2.0 gives 1.5 + 0.5, which truncates
		// to 2.
		return (int) (pxValue / scale + 0.5f);
	}
}
