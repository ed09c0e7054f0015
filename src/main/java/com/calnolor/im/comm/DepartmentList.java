package com.calnolor.im.comm;

import java.util.List;

/**
 * 部门: one row of tb_c_department, with its sub-departments and employees once they are loaded
 * (both stay null until then).
 */
public class DepartmentList {
	/** department_id */
	public String id;
	/** department_name */
	public String name;
	/** 下级部门 */
	public List<DepartmentList> subList;
	/** 部门人员 */
	public List<EmployeeSub> employees;
	/** last node of its level */
	public boolean last;
}
