/*
 * Keeps one table, filedownlog, holding for each download path and thread number the bytes fetched
 * and the total file size. An upgrade drops the table and recreates it empty, so all saved
 * progress is lost.
 */
package com.calnolor.im.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description: 数据库辅助类，负责创建和更新数据库
 * 
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER, filesize INTEGER)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		onCreate(db);
	}

	protected DBOpenHelper() {
		super((Context) null, (String) null, 1, (SQLiteDatabase.OpenParams) null);
	}

}
