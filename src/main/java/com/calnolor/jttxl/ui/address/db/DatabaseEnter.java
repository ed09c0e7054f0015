/*
 * Opens a SQLite database with the given name and creates the enterprise_info, menber_info and
 * org_relation tables when the file is first made. The two-argument constructor uses version 7,
 * and onUpgrade leaves an existing database's tables as they are.
 */
package com.calnolor.jttxl.ui.address.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseEnter extends SQLiteOpenHelper {
	/**
	 * 表1
	 */
	private final String enterprise_info = "CREATE TABLE enterprise_info(id INTEGER,orgNum TEXT,orgName TEXT)";
	/**
	 * 表2
	 */
	private final String menber_info = "CREATE TABLE menber_info(id INTEGER,orgNum TEXT,partName TEXT,telNum TEXT,menberName TEXT,reserve1 TEXT,reserve2 TEXT)";
	/**
	 * 表3
	 */
	private final String org_relation = "CREATE TABLE org_relation(id INTEGER,firstRelation TEXT,lastRelation TEXT)";
	
	private static final int VERSION = 7;

	public DatabaseEnter(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context,name,factory,version);
	}

	public DatabaseEnter(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	public DatabaseEnter(Context context, String name) {
		this(context,name,VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A statement that throws stops the remaining ones, and the error is discarded.
		try {
			db.execSQL(enterprise_info);
			db.execSQL(menber_info);
			db.execSQL(org_relation);
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
