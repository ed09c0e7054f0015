/*
 * Names the session table and its columns and builds its create and drop SQL; TABLE_COLUMNS lists
 * the nine session columns in create order for column-based queries.
 */
package com.calnolor.nim.db.dbmodel;

/**
 * 会话表
 */
public class TbCSession {

	/**
	 * SQL_CREATE_TABLE writes the table name out instead of using this constant, so a rename must
	 * change both.
	 */
	public static final String TABLE_NAME = "tb_c_sessions";

	// 会话编码
	public static final String KEY_SESSION_ID = "session_id";
	// 加入用户
	public static final String KEY_JOIN_USER = "join_user";
	// 会话类型
	public static final String KEY_SESSION_TYPE = "session_type";
	// 最新日期
	public static final String KEY_SESSION_NEAREST_DATE = "session_nearest_date";
	// 最新内容
	public static final String KEY_SESSION_NEAREST_CONTENT = "session_nearest_content";
	// 创建日期
	public static final String KEY_SESSION_CREATE_DATE = "session_create_date";
	// 创建人
	public static final String KEY_SESSION_CREATE_MAN = "session_create_man";
	// 会话内容计数器
	public static final String KEY_SESSION_CONTENT_COUNT = "session_content_count";
	// 会话未读计数器
	public static final String KEY_SESSION_UNREAD_COUNT = "session_unread_count";

	/**
	 * The four extension columns are left out, so a query using this array never returns them, and
	 * cursor index i matches position i here.
	 */
	public static final String[] TABLE_COLUMNS = { KEY_SESSION_ID, KEY_JOIN_USER, KEY_SESSION_TYPE,
			KEY_SESSION_NEAREST_DATE, KEY_SESSION_NEAREST_CONTENT, KEY_SESSION_CREATE_DATE, KEY_SESSION_CREATE_MAN,
			KEY_SESSION_CONTENT_COUNT, KEY_SESSION_UNREAD_COUNT };

	/**
	 * session_id is the primary key; the first three extension column names come from TbCGroup
	 * constants and the fourth is written literally.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists tb_c_sessions(" + TbCSession.KEY_SESSION_ID
			+ " primary key not null, " + TbCSession.KEY_JOIN_USER + ", " + TbCSession.KEY_SESSION_TYPE + ", "
			+ TbCSession.KEY_SESSION_NEAREST_DATE + ", " + TbCSession.KEY_SESSION_NEAREST_CONTENT + ", "
			+ TbCSession.KEY_SESSION_CREATE_DATE + ", " + TbCSession.KEY_SESSION_CREATE_MAN + ", "
			+ TbCSession.KEY_SESSION_CONTENT_COUNT + ", " + TbCSession.KEY_SESSION_UNREAD_COUNT + ", "
			+ TbCGroup.KEY_MARK1 + ", " + TbCGroup.KEY_MARK2 + ", " + TbCGroup.KEY_MARK3 + ", " + "mark4);";

	public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;

}
