/*
 * Opens the local database "channel.db" at schema version 1 and creates the ChannelItem table for
 * channel id, name, order and selection.
 */
package com.calnolor.jttxl.ui.im.workplatform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
	private final Context context;

	public SQLHelper(Context context) {
		super(context, "channel.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String channelTable = "create table if not exists ChannelItem("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "id INTEGER , " 
				+ "name TEXT , " 
				+ "orderId INTEGER , " 
				+ "selected TEXT"
				+ ")";
		db.execSQL(channelTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// "if not exists" makes this a no-op on an existing table, so upgrades keep the old
		// columns.
		onCreate(db);
	}
	

}
