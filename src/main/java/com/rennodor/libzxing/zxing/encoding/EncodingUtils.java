package com.rennodor.libzxing.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（zxing）
 */
public class EncodingUtils {

	/**
	 * 二维码；logo 不为空时画在中间（占边长的 1/5），此时用高容错级别
	 *
	 * @param content 内容
	 * @param width   宽
	 * @param height  高
	 * @param logo    中间的图标，可为 null
	 * @return 二维码，内容为空或出错时为 null
	 */
	public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
		// Empty content or a non-positive size gives null rather than an exception, so callers
		// only need a null check.
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			// The logo covers the centre modules, so level H keeps the code readable with it;
			// without a logo, M keeps the matrix less dense.
			hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
			// QRCodeWriter returns a matrix at least width by height, so every pixel index below
			// is within it.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major order: the pixel at x 3, y 2 in a 200 px wide code sits at index
					// 403.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null) {
				bitmap = addLogo(bitmap, logo);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		// A zero-sized logo would divide by zero in the scale, so the plain code is returned.
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		// The logo is drawn at one fifth of the code width: a 200 px code and a 100 px logo give
		// 0.4, so the logo is 40 px wide.
		float scale = srcWidth / 5f / logoWidth;
		Bitmap out = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);
		// The logo is centred at its own size and scaled about the centre, so it stays centred
		// after scaling.
		canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
		return out;
	}
}
