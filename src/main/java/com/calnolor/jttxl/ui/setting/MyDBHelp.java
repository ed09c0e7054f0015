/*
 * Creates and migrates the app's local SQLite database, stored in the file im_need.db. A fresh
 * install runs onCreate, which builds the two chat tables and then calls each table-creating
 * helper in turn. An existing install runs onUpgrade instead, which applies only the numbered
 * steps between its stored version and DB_VERSION. Every table built here except charlist_info
 * gets eight spare text columns, data1 to data8, through addDataColumns right after it is created.
 * The helpers catch SQLException themselves, so a failed step is printed and the remaining steps
 * still run.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelp extends SQLiteOpenHelper {
	
	/**
	 * Must equal the highest step in onUpgrade. Raising it means adding a matching oldVersion < N
	 * block there and the same helper call in onCreate, or fresh and upgraded installs end up with
	 * different schemas.
	 */
	private static final int DB_VERSION = 10;
	
	private static final String DB_NAME = "im_need" + ".db";

	public MyDBHelp(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Already includes isType and isRead, which the version-2 step adds only to databases
		// created before them.
		db.execSQL("create table charlist_info(" + "listId integer,"
				
				+ "senderId VARCHAR," + "senderName VARCHAR,"
				
				+ "lastSenderId VARCHAR," + "lastSenderName VARCHAR,"
				
				+ "lastContent TEXT," + "lastTime VARCHAR,"
				
				+ "isDel VARCHAR," + "type VARCHAR," + "loginNum VARCHAR,"
				
				+ "reserve1 TEXT," + "reserve2 TEXT,"
				
				+ "reserve3 TEXT," + "isType TEXT," + "isRead TEXT)");
		
		
		db.execSQL("create table charlist_detail_info("
				
				+ "id integer PRIMARY KEY AUTOINCREMENT," +"nameId VARCHAR," +  "name VARCHAR,"
				
				+ "content TEXT,"
				
				+ "showImage VARCHAR,audioInfo VARCHAR,"
				
				+ "chatTime VARCHAR,"
				
				+ "tvInfoTime VARCHAR," + "tvInfoDes VARCHAR,"
				
				+ "isComeMsg VARCHAR,"
				
				+ "state VARCHAR,protrait integer,listId integer,"
				
				+ "loginNum VARCHAR," + "reserve1 TEXT,"
				
				+ "reserve2 VARCHAR," + "reserve3 VARCHAR," + "imType VARCHAR"+",reserve4 text" + ")");
		// Must run after the detail table exists because it alters that table, adding uuid and
		// data1 to data8 to charlist_detail_info.
		addUuidColumn(db);
		createAccountTables(db);
		createWorkCircleTables(db);
		createLocusPasswordTable(db);
		createNewsRemindTable(db);
		createOaAccountTable(db);
		createGroupDeleteTable(db);
		createDownloadTable(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs when its step number N satisfies oldVersion < N <= newVersion, in
		// ascending order; an upgrade from 3 to 10, for example, runs the blocks for 4 through 10.
		// This first block has no try/catch, so a failing ALTER here propagates out of onUpgrade.
		if(newVersion >= 2 && oldVersion < 2) {
			db.execSQL("ALTER TABLE charlist_info add column isType TEXT");
			db.execSQL("ALTER TABLE charlist_info add column isRead TEXT");
			
		}
		if(newVersion >= 3 && oldVersion < 3){
			addUuidColumn(db);
		}
		if(newVersion >= 4 && oldVersion < 4){
			//账户表
			createAccountTables(db);
		}
		if(newVersion >= 5 && oldVersion < 5){
			//工作圈表
			createWorkCircleTables(db);
		}
		if(newVersion >= 6 && oldVersion < 6){
			//锁屏密码表
			createLocusPasswordTable(db);
		}
		if(newVersion >= 7 && oldVersion < 7){
			//新消息提醒表
			createNewsRemindTable(db);
		}
		if(newVersion >= 8 && oldVersion < 8){
			//OA账户表
			createOaAccountTable(db);
		}
		if(newVersion >= 9 && oldVersion < 9){
			//群组删除表
			createGroupDeleteTable(db);
		}
		if(newVersion >= 10 && oldVersion < 10){
			//下载表
			createDownloadTable(db);
		}
	}
	

	/** 添加通用的备用字段 */
	private void addDataColumns(SQLiteDatabase sqd, String tableName) {
		// A failing ALTER, for example when a dataN column already exists, ends the loop with the
		// earlier columns kept. It throws to the caller, whose catch skips the rest of that
		// caller's try block.
		for (int j = 0; j < 8; j++) {
			// data+(j+1) 最终形成 data1,data2...data8
			sqd.execSQL("ALTER TABLE " + tableName + " add column " + " data"
					+ (j + 1) + " TEXT");
		}
	}
	/**
	 * 给charlist_detail_info添加uuid字段
	 */
	private void addUuidColumn(SQLiteDatabase db){
		try {
			// The uuid column is added first; if that fails, the data columns are not added
			// either.
			db.execSQL("ALTER TABLE charlist_detail_info add column uuid TEXT");
			
			addDataColumns(db, "charlist_detail_info");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 创建账户表
	 */
	private void createAccountTables(SQLiteDatabase db) {
		try {
			// account is the primary key and nickname must be unique and not null, so a row
			// repeating either value fails to insert.
			db.execSQL("CREATE TABLE tb_account(account text primary key , nickname text not null unique,pswd text,is_auto integer(2),time long)");
			addDataColumns(db, "tb_account");
			
			// Only created if tb_account and its spare columns were added without error, since
			// both share one try block.
			db.execSQL("CREATE TABLE tb_openfire(server text, servername text,port integer(6),static_port text)");
			addDataColumns(db, "tb_openfire");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建工作圈信息表
	 */
	private void createWorkCircleTables(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE tb_workcircle(w_id text, w_content text)");
			addDataColumns(db, "tb_workcircle");
			
			// uuid is UNIQUE, so a detail row whose uuid already exists is rejected.
			db.execSQL("CREATE TABLE tb_workcircle_details(d_id integer primary key AUTOINCREMENT, account text,uuid text UNIQUE,ip text,phone text,name text,content text," +
					"time text,type integer(2),status integer(2),w_id text)");
			addDataColumns(db, "tb_workcircle_details");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void createLocusPasswordTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE tb_locuspassword(account text primary key , pswd text,time long)");
			addDataColumns(db, "tb_locuspassword");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private void createNewsRemindTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE news_in_remind(news_notice integer(2),no_trouble text,ring text,sound integer(2),vibrate integer(2))");
			addDataColumns(db, "news_in_remind");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void createOaAccountTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE tb_oa_account(account text , username text)");
			addDataColumns(db, "tb_oa_account");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private void createGroupDeleteTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE tb_group_delete(account text , gid text)");
			addDataColumns(db, "tb_group_delete");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private void createDownloadTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE TB_DOWNLOAD(account text , did long, time long)");
			addDataColumns(db, "TB_DOWNLOAD");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
