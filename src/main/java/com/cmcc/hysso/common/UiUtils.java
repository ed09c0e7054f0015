package com.cmcc.hysso.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * SDK 界面工具：尺寸换算、assets 图片
 */
public class UiUtils {

	private UiUtils() {
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5 px, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int toPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	/**
	 * assets 里的图片，没有时为 null
	 */
	public static Drawable getAssetDrawable(Context context, String name) {
		if (name == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			// The stream is closed in finally after decoding. Any failure, including a missing
			// file, gives null.
			return Drawable.createFromStream(in, name);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
