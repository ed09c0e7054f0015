package com.calnolor.jttxl.managecompany.bean;

/**
 * 头像显示用的人员信息：姓名、手机号、人员ID。
 */
public class HeadNameInfo {
	private String name;
	private String phoneNum;
	/**
	 * memberId identifies the person. Name and phoneNum are what is shown beside the avatar.
	 */
	private String memberId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
