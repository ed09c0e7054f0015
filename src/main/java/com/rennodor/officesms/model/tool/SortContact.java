/*
 * ContactData extended with the department and rank fields that ReceiversSortTool fills from
 * MemInfo. sort is the key that CustomMemComprator compares ascending, and orgNum is matched
 * against the department order to group contacts.
 */
package com.rennodor.officesms.model.tool;

public class SortContact extends ContactData{
	private String deptFullName;
	private long sort;//排序
	private String deptName;//部门名称
	private String posi;//职级
	private String orgNum;//该成员所在部门编号
	public String getDeptFullName() {
		return deptFullName;
	}
	public void setDeptFullName(String deptFullName) {
		this.deptFullName = deptFullName;
	}
	public long getSort() {
		return sort;
	}
	public void setSort(long sort) {
		this.sort = sort;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getPosi() {
		return posi;
	}
	public void setPosi(String posi) {
		this.posi = posi;
	}
	public String getOrgNum() {
		return orgNum;
	}
	public void setOrgNum(String orgNum) {
		this.orgNum = orgNum;
	}
	
	
}
