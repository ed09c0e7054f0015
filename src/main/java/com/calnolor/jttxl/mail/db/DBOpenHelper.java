/*
 * Creates and migrates the SQLite schema for received mail, outgoing mail, drafts and contacts.
 * onCreate builds all four tables at their current shape, and each table gets eight spare text
 * columns. onUpgrade runs every version step whose range spans the old-to-new jump, in order, so
 * going from 2 to 8 runs each step from the third version onward. Most steps catch SQLException
 * and print it, so one failing statement does not stop the later steps. onDowngrade does nothing.
 */
package com.calnolor.jttxl.mail.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnolor.jttxl.mail.model.MailConfigModel;

/**
 * Database helper that creates and updates the database
 * when needed
 *
 */
class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context, String dbName, int dbVersion) {
		// The null cursor factory makes queries use the framework's default cursors.
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// create emailContent table
		db.execSQL("CREATE TABLE tb_email"
				+ "(uid text, _id text, messageID text, replysign integer(2), html integer(2), "
				+ "news integer(2), pwdType integer(2), fromBody text, toBody text,bccBody text,"
				+ "ccBody text,subject text,sentdata text,content text,"
				+ "size text,charset text,path text,attachment text)");
		// Spare columns are added after creation by ALTER TABLE, so freshly created tables and
		// upgraded ones end up with the same layout.
		addDataColumns(db, "tb_email");

		db.execSQL("CREATE TABLE tb_email_outbook"
				+ "(_id text, messageID text, replysign integer(2), html integer(2), "
				+ "news integer(2), pwdType integer(2), fromBody text, toBody text,bccBody text,"
				+ "ccBody text,subject text,sentdata text,content text,"
				+ "size text,charset text,attachment text)");
		addDataColumns(db, "tb_email_outbook");

		db.execSQL("CREATE TABLE tb_email_draftbox"
				+ "(_id text, messageID text, replysign integer(2), html integer(2), "
				+ "news integer(2), pwdType integer(2), fromBody text, toBody text,bccBody text,"
				+ "ccBody text,subject text,sentdata text,content text,"
				+ "size text,charset text,attachment text)");
		addDataColumns(db, "tb_email_draftbox");

		db.execSQL("CREATE TABLE tb_contact" + "(_id text, time long, contact_name text, email text)");
		addDataColumns(db, "tb_contact");
	}

	/**
	 * Overriding with an empty body replaces the framework default, which throws on a downgrade;
	 * the existing schema is kept unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds eight spare text columns (data1 to data8) to the given table.
	 */
	private void addDataColumns(SQLiteDatabase db, String tableName) {
		// Eight passes, i from 0 to 7, give columns data1 through data8.
		for (int i = 0; i < 8; i++) {
			db.execSQL("ALTER TABLE " + tableName + " add column  data" + (i + 1) + " TEXT" );
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each guard compares both versions, so an upgrade from 2 to 4 runs this block and the
		// draft-box block below.
		if (oldVersion <= 2 && newVersion > 2) {
			try {
				db.execSQL("CREATE TABLE tb_email_outbook"
						+ "(_id text, messageID text, replysign integer(2), html integer(2), "
						+ "news integer(2), pwdType integer(2), fromBody text, toBody text,bccBody text,"
						+ "ccBody text,subject text,sentdata text,content text,"
						+ "size text,charset text,attachment text)");
				addDataColumns(db, "tb_email_outbook");
			}catch (SQLException e){
				e.printStackTrace();
			}
		}
		//版本3升级到版本4时新建草稿箱表
		if (oldVersion <= 3 && newVersion > 3) {
			try {
				db.execSQL("CREATE TABLE tb_email_draftbox"
						+ "(_id text, messageID text, replysign integer(2), html integer(2), "
						+ "news integer(2), pwdType integer(2), fromBody text, toBody text,bccBody text,"
						+ "ccBody text,subject text,sentdata text,content text,"
						+ "size text,charset text,attachment text)");
				addDataColumns(db, "tb_email_draftbox");
			}catch (SQLException e){
				e.printStackTrace();
			}
		}
		//加入列（邮件是否需要密码查看）
		if (oldVersion <= 4 && newVersion > 4) {
			try {
				// Each table has its own try, so a duplicate-column error on one table does not
				// skip the other two; tables created by this helper already have pwdType.
				db.execSQL("ALTER TABLE tb_email add column pwdType integer(2)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE tb_email_draftbox add column pwdType integer(2)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE tb_email_outbook add column pwdType integer(2)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		//新增uid列和path列
		if (oldVersion <= 5 && newVersion > 5) {
			try {
				db.execSQL("ALTER TABLE tb_email add column uid text");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE tb_email add column path text");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (oldVersion <= 6 && newVersion > 6) {
			try {
				db.execSQL("CREATE TABLE tb_contact" + "(_id text, time long, contact_name text, email text)");
				addDataColumns(db, "tb_contact");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		//清空之前的邮件数据
		if (oldVersion <= 7 && newVersion > 7) {
			// Deletes only the stored mail rows whose _id equals the user name returned by
			// MailConfigModel.
			String[] args = new String[1];
			args[0] = MailConfigModel.getUserName();
			db.execSQL("delete from tb_email where _id=?", args);
		}
		// This step checks only the target version, so it runs for any old version when upgrading
		// to exactly 9, and never when the target is another version.
		if (newVersion == 9) {
			String[] args = new String[1];
			args[0] = MailConfigModel.getUserName();
			db.execSQL("delete from tb_contact where _id=?", args);
			try {
				// tb_contact tables created above already contain contact_name, so this ALTER can
				// fail; its error is caught and printed.
				db.execSQL("ALTER TABLE tb_contact add column contact_name text");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}


}
