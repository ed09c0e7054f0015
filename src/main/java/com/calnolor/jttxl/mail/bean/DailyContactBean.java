package com.calnolor.jttxl.mail.bean;

import java.io.Serializable;

/**
 * 常用联系人（收件人）
 * 按sortKey（姓名或邮箱的拼音首字母）排序
 */
public class DailyContactBean implements Serializable, Comparable<DailyContactBean> {
	/**
	 * Changing this breaks reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = 1L;
	/** 邮箱地址 **/
	private String emailAddr;
	/** 所属用户（当前邮箱账号） **/
	private String telNum;
	/** 联系人名字 **/
	private String contactName;
	/** 使用时间 **/
	private long createTime;
	/** 是否选中 **/
	private boolean select;
	/** 排序字母 **/
	private String sortKey;
	/** 部门 **/
	private String department;

	public String getEmailAddr() {
		return emailAddr;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * 按排序字母升序，忽略大小写；没有排序字母的排在最前
	 */
	@Override
	public int compareTo(DailyContactBean another) {
		// A null sortKey compares as empty, so it sorts before any key. "b" and "B" compare equal.
		String a = sortKey == null ? "" : sortKey;
		String b = another.sortKey == null ? "" : another.sortKey;
		// Distinct contacts with the same key compare as 0, so a sorted set would keep only one of
		// them.
		return a.compareToIgnoreCase(b);
	}
}
