/*
 * Names the per-user settings table and its columns and builds its create and drop SQL, one
 * constant per column.
 */
package com.calnolor.nim.db.dbmodel;

/**
 * 个人设置表
 */
public class TbCSystem {

	/**
	 * SQL_CREATE_TABLE spells the table name out instead of using this constant, while
	 * SQL_DROP_TABLE uses it, so a rename must change both.
	 */
	public static final String TABLE_NAME = "tb_c_system";

	// 自动编号
	public static final String KEY_SYSTEM_ID = "system_id";
	
	// 注册标记
	public static final String KEY_REGISTER_FLAG = "register_flag";

	// 部门版本号
	public static final String KEY_DEPARTMENT_VERSION = "department_version";

	// 个人版本号
	public static final String KEY_EMPLOYEE_VERSION = "employee_version";

	// 用户编号
	public static final String KEY_USER_ID = "user_id";

	// 权限配置
	public static final String KEY_RIGHT_CONFIG = "right_config";

	// 个人编码
	public static final String KEY_EMPLOYEE_ID = "employee_id";

	// 个人名称
	public static final String KEY_EMPLOYEE_NAME = "employee_name";

	// 部门编号
	public static final String KEY_DEPARTMENT_ID = "department_id";

	// 部门名称
	public static final String KEY_DEPARTMENT_NAME = "department_name";

	// 部门级别
	public static final String KEY_DEPARTMENT_LEVEL = "department_level";

	// 消息气泡
	public static final String KEY_MESSAGE_DETECT = "employee_mesPopup";
	
	// 扩展字段1
	public static final String KEY_MARK1 = "mark1";

	// 扩展字段2
	public static final String KEY_MARK2 = "mark2";

	// 扩展字段3
	public static final String KEY_MARK3 = "mark3";

	// 扩展字段4
	public static final String KEY_MARK4 = "mark4";
		
	// 通讯录版本号
	public static final String KEY_COMPANY_VERSION = "company_version";

	public static final String[] TABLE_COLUMNS = {};

	/**
	 * Sixteen untyped columns in this order, system_id first as primary key and company_version
	 * last after mark4, so with select * company_version sits at cursor index 15; the primary key
	 * allows only one row per system_id.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists tb_c_system("
			+ TbCSystem.KEY_SYSTEM_ID
			+ " primary key not null, "
			+ TbCSystem.KEY_REGISTER_FLAG
			+ ", "
			+ TbCSystem.KEY_DEPARTMENT_VERSION
			+ ", "
			+ TbCSystem.KEY_EMPLOYEE_VERSION
			+ ", "
			+ TbCSystem.KEY_USER_ID
			+ ", "
			+ TbCSystem.KEY_RIGHT_CONFIG
			+ ", "
			+ TbCSystem.KEY_EMPLOYEE_ID
			+ ", "
			+ TbCSystem.KEY_EMPLOYEE_NAME
			+ ", "
			+ TbCSystem.KEY_DEPARTMENT_ID
			+ ", "
			+ TbCSystem.KEY_DEPARTMENT_NAME
			+ ", "
			+ TbCSystem.KEY_DEPARTMENT_LEVEL
			+ ", "
			+ TbCSystem.KEY_MARK1
			+ ", "
			+ TbCSystem.KEY_MARK2
			+ ", "
			+ TbCSystem.KEY_MARK3
			+ ", "
			+ TbCSystem.KEY_MARK4
			+ " ,"
			+ TbCSystem.KEY_COMPANY_VERSION
			+ ");";
	
	// 删除表sql
	public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME; 

}
