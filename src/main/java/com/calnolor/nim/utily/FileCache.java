/*
 * Stores bitmaps as files in an image directory under the app cache directory, each file named by
 * its key's hashCode. init sets up the paths and must run before loadCached or save. cleanOldFiles
 * deletes files that are at least a day old.
 */
package com.calnolor.nim.utily;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calnolor.video.VenusApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
	private static String cacheRoot;
	private static String imageDir;

	/** 文件缓存路径 */
	public static void init() {
		cacheRoot = VenusApplication.getInstance().getCacheDir().toString()
				+ "/";
		imageDir = new StringBuilder(String.valueOf(cacheRoot)).append("image/")
				.toString();
		File imageFile = new File(imageDir);
		if (!imageFile.exists()) {
			// mkdir creates only the last level, which is enough because the app cache directory
			// already exists.
			imageFile.mkdir();
		}
	}

	public static Bitmap loadCached(String key) {
		// When no file exists for the key's hash, the result is null.
		String path = imageDir + key.hashCode();
		File file = new File(path);
		Bitmap bitmap = null;
		if (file.exists())
			bitmap = BitmapFactory.decodeFile(path);
		else {
			bitmap = null;
		}
		return bitmap;
	}

	/** 保存bitmap到指定路径 */
	public static void save(Bitmap bitmap, String key) {
		String path = imageDir + key.hashCode();
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			// An existing file is left untouched, so the first bitmap saved for a key stays until
			// cleanOldFiles removes it.
			if (!file.exists()) {
				file.createNewFile();
				fos = new FileOutputStream(file);
			}
			if (fos != null) {
				// 将bitmap写入文件
				BitmapUtils.writeBitmap(bitmap, fos);
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	public static void cleanOldFiles() {
		File cacheDir = new File(imageDir);
		// A missing directory is recreated through init, and nothing is deleted on that call.
		if (!cacheDir.exists()) {
			init();
		}
		else {
			long currtimestamp = System.currentTimeMillis();
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					long diff = currtimestamp - files[i].lastModified();
					long oneday = 86400000L;
					// Counts whole days elapsed: a file 23 hours old gives 0 and is kept, one 25
					// hours old gives 1 and is deleted.
					if ((diff / oneday) >= 1) {
						files[i].delete();
					}
				}
			}
		}
	}

}
