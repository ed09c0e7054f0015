package com.calnolor.jttxl.mail.utils;

import android.graphics.Bitmap;

/**
 * 图片快速模糊：横向、纵向各做三遍盒式模糊（近似高斯模糊）
 */
public class FastBlur {

	/**
	 * @param sentBitmap       原图
	 * @param radius           模糊半径，小于1时返回null
	 * @param canReuseInBitmap 为true时直接在原图上模糊
	 */
	public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1) {
			return null;
		}
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			// A mutable copy is made when the original cannot be reused. getConfig may be null, in
			// which case ARGB_8888 is used.
			bitmap = sentBitmap.copy(sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so the
		// result always ends up in pix.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一维盒式模糊，horizontal为true时按行，否则按列
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			long a = 0, red = 0, g = 0, b = 0;
			int count = 0;
			// The window starts with 2r+1 samples. Positions past an edge are clamped, so count is
			// always 2r+1. With r=1, out[0] averages in[0], in[0] and in[1].
			for (int i = -r; i <= r; i++) {
				int p = in[index(line, clamp(i, len), w, horizontal)];
				// >>> keeps alpha as an unsigned 0–255 value.
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				count++;
			}
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = ((int) (a / count) << 24) | ((int) (red / count) << 16)
						| ((int) (g / count) << 8) | (int) (b / count);
				// Slides the window: the pixel at i-r leaves and the one at i+r+1 enters, both
				// clamped at the edges.
				int pOut = in[index(line, clamp(i - r, len), w, horizontal)];
				int pIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
