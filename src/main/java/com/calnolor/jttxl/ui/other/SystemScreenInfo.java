package com.calnolor.jttxl.ui.other;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（主界面启动时取一次）
 */
public class SystemScreenInfo {

	public static int SYS_SCREEN_WIDTH;
	public static int SYS_SCREEN_HEIGHT;
	public static float SYS_DENSITY;

	private SystemScreenInfo() {
	}

	/**
	 * The fields stay 0 until this runs. They are a snapshot and do not follow rotation.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SYS_SCREEN_WIDTH = dm.widthPixels;
		SYS_SCREEN_HEIGHT = dm.heightPixels;
		SYS_DENSITY = dm.density;
	}
}
