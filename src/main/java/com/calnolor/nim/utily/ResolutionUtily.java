package com.calnolor.nim.utily;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen helpers: the density, and sizes of the 720 px wide design scaled to this screen.
 */
public class ResolutionUtily {
	/** width in px of the screen the layouts were drawn for */
	private static final int DESIGN_WIDTH = 720;

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A size of the design scaled by screen width / 720, e.g. 96 px gives 128 px on a 960 px wide
	 * screen.
	 */
	public static int scaleSize(Context context, int size) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The shorter side is used, so portrait and landscape give the same result. On a 1080x1920
		// screen, 96 becomes 144.
		int width = Math.min(metrics.widthPixels, metrics.heightPixels);
		return Math.round((float) size * width / DESIGN_WIDTH);
	}
}
