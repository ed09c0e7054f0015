package com.calnolor.im.comm;

/**
 * 部门人员: the id, name and mobile number of one employee in a department or company list.
 */
public class EmployeeSub {
	/** employee_id */
	public String id;
	/** employee_name */
	public String name;
	/** mobile */
	public String tel;
}
