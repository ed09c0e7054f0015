/*
 * Opens the RecentContact_contacts database at version 1 and creates table tab_contacts, with five
 * varchar(20) columns, when the file is first made; onUpgrade changes nothing.
 */
package com.calnolor.jttxl.ui.address.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentActivityDb extends SQLiteOpenHelper {
	private static final String DBNAME = "RecentContact_contacts";
	private static final int DBVERSON = 1;
	
	public RecentActivityDb(Context context) {
		super(context, DBNAME, null, DBVERSON);
	}


	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tab_contacts (personName varchar(20), " +
						"Number varchar(20), " +
						"count varchar(20), " +
						"drution varchar(20)," +
						"icon varchar(20))");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
