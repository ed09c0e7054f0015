/*
 * Holds an SD-card cache directory path, built once from the external storage root when the class
 * loads.
 */
package com.calnolor.jttxl.util;

import android.os.Environment;

public class LocalCacheUtils {
	// 获取SD卡的缓存路径
	private static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhbj78_cache";

}
