package com.leaf.imagebrowse;

import android.app.Activity;

/**
 * Title bar helpers of the image browser.
 */
public class TitleBarUtils {

	/**
	 * Height of the system status bar in px, or 0 when the system does not say.
	 */
	public static int getStatusHeight(Activity activity) {
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, hence the 0 fallback.
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
