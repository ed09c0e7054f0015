package com.calnolor.nim.db;

import android.os.Environment;

import java.io.File;

public class DBConstants {

	public static String getDatabasePath() {
		StringBuffer dbPath = new StringBuffer();
		// Only a mounted external store is used; a read-only mount falls to the internal path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 手机有SD卡并且挂载上
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			dbPath.append(sdPath).append(File.separator).append("sqlitedownload/jttxlDatabase_130");
		} else {
			// Fixed internal path, not derived from the running package name.
			dbPath.append("/data/data/com.calnolor.jttxl/module/com_calnolor_tx/");
			dbPath.append("sqlitedownload/jttxlDatabase_130");
		}

		return dbPath.toString();
	}
}
