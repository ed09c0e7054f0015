package com.calnolor.nim.utily;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders for pictures and temporary files of the chat module.
 */
public class StorageUtils {

	/**
	 * The app's external cache folder when the card is mounted, else its internal cache folder.
	 */
	public static File getCacheDirectory(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can still return null while the card is mounted, which is why
			// dir is checked again.
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The folder for pictures taken with the camera: "pictures" under the app's files.
	 */
	public static File getStorageDirectory(Context context) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalFilesDir(null);
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		// Pictures sit under the files folder rather than the cache folder, so the system does not
		// clear them to free space.
		File dir = new File(base, "pictures");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
