/*
 * Decodes bitmaps from streams and files, scaled down toward the screen size. init stores the
 * screen dimensions and sets up the file cache. computeOptions reads only the image bounds to
 * choose a sample size before the real decode. init must run first; until then the stored width
 * and height are 0.
 */
package com.calnolor.nim.utily;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	private static final String TAG = BitmapUtils.class.getSimpleName();
	private static Context context;
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * The mark spans the whole bounds pass, so reset returns to the start of the data. A
	 * failed reset is swallowed and gives null. The stream passed in is always closed.
	 */
	public static Bitmap decodeStream(InputStream is) {
		Bitmap bitmap = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			bis.mark(Integer.MAX_VALUE);
			BitmapFactory.Options opts = computeOptions(bis, screenWidth,
					screenHeight);
			bis.reset();
			bitmap = BitmapFactory.decodeStream(bis, null, opts);
			Log.i(TAG, "##bitmap:" + bitmap);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				bis.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	/**
	 * The file is opened only for the bounds pass, and BitmapFactory then decodes from the path
	 * itself. A missing file gives null.
	 */
	public static Bitmap decodeFile(String pathName) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = null;
		InputStream is = null;
		try {
			is = new FileInputStream(pathName.trim());
			options = computeOptions(is, screenWidth,
					screenHeight);
			bitmap = BitmapFactory.decodeFile(pathName, options);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Scales by the shorter side. A 4000x3000 image on a 1080x1920 screen is wider than tall, so
	 * inSampleSize = round(3000/1920) = 2. A 1200x1600 image exceeds the width, giving
	 * round(1200/1080) = 1. An image within both limits keeps 1.
	 */
	private static BitmapFactory.Options computeOptions(InputStream is,
			int desiredWidth, int desiredHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		// If the bounds pass cannot read the image the sizes stay -1, neither exceeds the limits,
		// and the sample size stays 1.
		options.outHeight = -1;
		options.outWidth = -1;
		BitmapFactory.decodeStream(is, null, options);

		if (options.outHeight > desiredHeight || options.outWidth > desiredWidth) {
			if (options.outWidth > options.outHeight) {
				if (desiredHeight >= 0) {
					options.inSampleSize = Math.round((float) options.outHeight
							/ desiredHeight);
				}
			} else {
				if (desiredWidth >= 0) {
					options.inSampleSize = Math.round((float) options.outWidth
							/ desiredWidth);
				}
			}
		}
		Log.i(TAG, "##Options.inSampleSize:" + options.inSampleSize);
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Bounds-only mode is switched off so the returned options drive a full decode.
		options.inJustDecodeBounds = false;
		return options;
	}

	@SuppressWarnings("deprecation")
	public static void init(Context context) {
		BitmapUtils.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		BitmapUtils.screenWidth = metrics.widthPixels;
		BitmapUtils.screenHeight = metrics.heightPixels;
		FileCache.init();
	}

	/**
	 * 将bitmap写入指定的文件
	 */ 
	public static void writeBitmap(Bitmap bitmap, FileOutputStream fos) {
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	}
	
}
