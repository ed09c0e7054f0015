/*
 * SQLCipher open helper for the address database. On first creation it runs the table statements,
 * then the indexes, then a view joining members to their departments, in that order. On upgrade it
 * drops and recreates the view and adds the otherTel column when moving from version 11 or lower
 * to 12 or higher. The shortest constructor fixes the version at 12 with no cursor factory.
 */
package com.calnolor.jttxl.ui.address.weixin.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 创建数据库
 */
public class DatabaseWeixin extends SQLiteOpenHelper {

	/**
	 * 创建表，注意主键被其他表参照的 必须为INTEGER PRIMARY KEY或ID INTEGER PRIMARY
	 * KEY类型(SQLite低版本兼容策略)
	 */
	private final String[] createTableSql = {

			"CREATE TABLE member_info("
					+ "id TEXT PRIMARY KEY ,"
					+ "orgNum TEXT," + "partName TEXT," + "telNum TEXT,"
					+ "memberName TEXT," + "shortNum TEXT," + "spell TEXT,"
					+ "firstSpell TEXT," + "activation TEXT," + "duty TEXT,"
					+ "sex TEXT,email TEXT," + "jobNum TEXT,avatar TEXT,"
					+ "clique TEXT," + "sort INTEGER,"
					+ "reserveField1 TEXT, " + "reserveField2 TEXT,"
					+ "reserveField3 TEXT,reserveField4 TEXT,"
					+ "reserveField5 TEXT,reserveField6 TEXT,"
					+ "reserveField7 TEXT,reserveField8 TEXT,"
					+ "reserveField9 TEXT, " + "reserveField10 TEXT,"
					+ "roleAuth INTEGER," + "visitAuth INTEGER,"
					+ "corpId TEXT,"//主要用于区分是哪个企业
					+ "actTime TEXT," + "otherTel TEXT" + ");",

			"CREATE TABLE enterprise_info(" + "id TEXT PRIMARY KEY ,"
					+ "orgNum TEXT,"
					+ "partName TEXT,"
					+ "partFullName TEXT," + "sort INTEGER,"
					+ "corpId TEXT,"//主要用于区分是哪个企业
					+ "actTime TEXT,"
					+ "personNum INTEGER);",

			"CREATE TABLE user_aes_record(" + "id INTEGER PRIMARY KEY ,"
					+ "telNum TEXT," + "aesKey TEXT," + "saveTime TEXT" + ");"

	};

	/**
	 * Indexes on the member phone number, department key and sort order speed lookups and ordering
	 * on those columns.
	 */
	private final String[] createIndexSql = {
			"CREATE INDEX IF NOT EXISTS member_info_idx1 ON member_info(telNum);",
			"CREATE INDEX IF NOT EXISTS member_info_idx2 ON member_info(orgNum);",
			"CREATE INDEX IF NOT EXISTS member_info_idx3 ON member_info(sort);" };

	/**
	 * The inner join drops any member whose orgNum matches no enterprise_info id, and partName
	 * comes from the department row, not the member row.
	 */
	private final String createViewSql = "CREATE VIEW IF NOT EXISTS VIEW_MEMBER_ENTERPRISE AS "
			+ "SELECT m.id as id,telNum,e.partName as partName,memberName,shortNum,spell,firstSpell,duty,sex,email,jobNum,avatar,"
			+ "m.orgNum as orgNum,m.clique as clique,m.sort as sort,roleAuth,visitAuth,partFullName,m.corpId as corpId,reserveField1,reserveField2 FROM member_info m "
			+ "inner join enterprise_info e on m.orgNum = e.id";

	/**
	 * 创建数据库时调用
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 在onCreate方法里创建表的操作
		for (String tab_sql : createTableSql) {
			// Runs only when the database file is first created; existing databases get changes
			// only through onUpgrade.
			db.execSQL(tab_sql);
		}
		for (String idx_sql : createIndexSql) {
			db.execSQL(idx_sql);
		}
		// 创建视图必须在表、索引之后
		db.execSQL(createViewSql);// 视图(方便连表查询)
	}

	/**
	 * 升级数据库调用
	 * 
	 * @param db
	 *            Database
	 * @param oldVersion
	 *            int
	 * @param newVersion
	 *            int
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first is needed because CREATE VIEW IF NOT EXISTS would otherwise keep the old
		// definition; recreating it on every upgrade keeps it in step with createViewSql.
		db.execSQL("drop view if exists VIEW_MEMBER_ENTERPRISE;");
		// 创建新的视图
		db.execSQL(createViewSql);

		// 从11及以下版本升级到12及以上时添加otherTel列
		if (oldVersion <= 11 && newVersion >= 12) {
			// E.g. 10 to 12 or 11 to 13 adds the column, while 12 to 13 skips it because the
			// column already exists; fresh installs get it from CREATE TABLE since onUpgrade is
			// not called.
			db.execSQL("ALTER TABLE member_info ADD otherTel text;");
		}
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            数据库名称
	 * @param factory
	 *            游标
	 * @param version
	 *            版本
	 */
	public DatabaseWeixin(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseWeixin(Context context, String name, int version) {
		// A null factory leaves cursor creation to the default.
		this(context, name, null, version);
	}

	public DatabaseWeixin(Context context, String name) {
		// Version 12 is the first version whose member table includes otherTel.
		this(context, name, 12);
	}

}
