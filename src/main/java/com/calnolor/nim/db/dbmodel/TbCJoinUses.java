/*
 * Defines the table linking an employee to a group with a manage flag, as constants for its name,
 * columns and create and drop SQL.
 */
package com.calnolor.nim.db.dbmodel;

/**
 * 会员参与表
 */
public class TbCJoinUses {

	public static final String TABLE_NAME = "tb_c_join_uses";
	// 参与编码
	public static final String KEY_JOIN_USES_ID = "join_uses_id";
	// 个人编码
	public static final String KEY_EMPLOYEE_ID = "employee_id";
	// 群编码
	public static final String KEY_GROUP_ID = "group_id";
	// 管理标志
	public static final String KEY_GROPU_MANAGE_FLAG = "manage_flag";

	public static final String[] TABLE_COLUMNS = { };

	/**
	 * join_uses_id is the only key, so one employee may have several rows; mark1 to mark4 have no
	 * constants here.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists tb_c_join_uses("
			+ TbCJoinUses.KEY_JOIN_USES_ID
			+ " primary key not null, "
			+ TbCJoinUses.KEY_EMPLOYEE_ID
			+ ", "
			+ TbCJoinUses.KEY_GROUP_ID
			+ ", "
			+ TbCJoinUses.KEY_GROPU_MANAGE_FLAG
			+ ", "
			+ "mark1, mark2, mark3, mark4);";

	public static final String SQL_DROP_TABLE = "drop table if exists tb_c_join_uses";

}
