package com.calnolor.video.caller;

import com.calnolor.nim.db.DBConstants;

/**
 * Constants of the caller card: the address book database file, which is the one the nim DAOs
 * open (DBConstants).
 */
public class Constants {

	/**
	 * 通讯录数据库路径
	 */
	public static String getDatabaseName() {
		return DBConstants.getDatabasePath();
	}
}
