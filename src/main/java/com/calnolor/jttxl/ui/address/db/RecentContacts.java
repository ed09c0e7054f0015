/*
 * Shared names for a recent-numbers store: a database file name, column names, and a create
 * statement for table recentnumber with an autoincrementing _id key.
 */
package com.calnolor.jttxl.ui.address.db;

public interface RecentContacts {
	String DB_NAME = "Contactsnumber.db";
	String TABLE_NUMBER = "column_contactnumber";
	String COLUMN_NUMBER = "column_number";
	String COLUMN_NAME = "column_name";
	String COLUMN_TIME = "column_time";
	String COLUMN_ICON = "column_icon";
	String COLUMN_COUNT = "column_count";
	String SQL_CREATE_TABLE = "create table recentnumber"
			+ "(_id integer primary key autoincrement, "
			+ "number text,"
			+ "time text,"
			+ "icon text," 
			+ "name text,"
			+ "count text)";

}
