package com.calnolor.jttxl;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 标题栏/状态栏：把状态栏染成标题栏的颜色，使两者连成一片。
 */
public class TitleBar {

	/**
	 * 用标题栏颜色设置状态栏
	 */
	public void init(Activity activity) {
		setStatusBarColor(activity, R.color.title_bar_color);
	}

	/**
	 * 同 init（看图界面的调用形式）
	 */
	public void applyTo(Activity activity) {
		init(activity);
	}

	/**
	 * 用给定的颜色资源设置状态栏
	 *
	 * @param activity 界面
	 * @param colorRes 颜色资源 id
	 */
	public void setStatusBarColor(Activity activity, int colorRes) {
		if (activity == null) {
			return;
		}
		Window window = activity.getWindow();
		// The status bar color only shows when the translucent flag is cleared and the window
		// draws system bar backgrounds, so both flags are set first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorRes));
	}
}
