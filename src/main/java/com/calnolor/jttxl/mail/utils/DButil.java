package com.calnolor.jttxl.mail.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 邮件ContentProvider使用的数据库：联系人(email)、草稿(caogaoxiang)、附件(attachment)
 */
public class DButil extends SQLiteOpenHelper {

	private static final String DB_NAME = "email_provider.db";
	/**
	 * onCreate runs only for a new database file. Schema changes reach existing installs only
	 * through a higher version and onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	public DButil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 联系人：所属账号、名字、地址（列顺序供MailConstactsActivity按下标读取）
		db.execSQL("CREATE TABLE email(_id integer primary key autoincrement, mailfrom text, name text, address text)");
		// 草稿
		db.execSQL("CREATE TABLE caogaoxiang(_id integer primary key autoincrement, mailfrom text, mailto text, "
				+ "cc text, subject text, content text, time long)");
		// 附件
		db.execSQL("CREATE TABLE attachment(_id integer primary key autoincrement, mailfrom text, messageID text, "
				+ "name text, path text, size long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
