/*
 * Holds the table name, column names and create and drop SQL for the employee contact table, as
 * constants only.
 */
package com.calnolor.nim.db.dbmodel;

/**
 * 个人通讯录表
 */
public class TbCEmployee {

	public static final String TABLE_NAME = "tb_c_employee";

	// 个人编码
	public static final String KEY_EMPLOYEE_ID = "employee_id";
	// 个人名称
	public static final String KEY_EMPLOYEE_NAME = "employee_name";
	// 个人简拼
	public static final String KEY_EMPLOYEE_FIRSTWORD = "employee_firstword";
	// 岗位编码
	public static final String KEY_EMPLOYEE_HEADSHIP_ID = "headship_id";
	// 岗位名称
	public static final String KEY_EMPLOYEE_HEADSHIP_NAME = "headship_name";
	// 所属部门传真
	public static final String KEY_EMPLOYEE_DEPARTMENT_FAX = "department_fax";
	// 个人电话
	public static final String KEY_EMPLOYEE_TEL = "tel";
	// 个人电话缩短
	public static final String KEY_EMPLOYEE_TEL_SHORT = "tel_short";
	// 个人移动电话
	public static final String KEY_EMPLOYEE_MOBILE = "mobile";
	// 移动电话缩短
	public static final String KEY_EMPLOYEE_MOBILE_SHORT = "mobile_short";
	// 个人Email
	public static final String KEY_EMPLOYEE_EMAIL = "email";
	// 个人图片
	public static final String KEY_EMPLOYEE_PICTURE = "picture";
	// 所属公司编码
	public static final String KEY_EMPLOYEE_COMPANY_ID = "company_id";
	// 版本
	public static final String KEY_EMPLOYEE_VERSIONNUM = "versionNum";
	
	public static final String[] TABLE_COLUMNS = { };

	/**
	 * Columns have no types or keys, so each accepts any value type and duplicate employee rows
	 * are allowed; if not exists makes the statement harmless when the table already exists.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + "("
			+ KEY_EMPLOYEE_ID + ", " + KEY_EMPLOYEE_NAME + ", " + KEY_EMPLOYEE_FIRSTWORD + ", "
			+ KEY_EMPLOYEE_HEADSHIP_ID + ", " + KEY_EMPLOYEE_HEADSHIP_NAME + ", "
			+ KEY_EMPLOYEE_DEPARTMENT_FAX + ", " + KEY_EMPLOYEE_TEL + ", " + KEY_EMPLOYEE_TEL_SHORT + ", "
			+ KEY_EMPLOYEE_MOBILE + ", " + KEY_EMPLOYEE_MOBILE_SHORT + ", " + KEY_EMPLOYEE_EMAIL + ", "
			+ KEY_EMPLOYEE_PICTURE + ", " + KEY_EMPLOYEE_COMPANY_ID + ", " + KEY_EMPLOYEE_VERSIONNUM + ");";
	
	/**
	 * if exists lets this run even when the table was never created.
	 */
	public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;

}
