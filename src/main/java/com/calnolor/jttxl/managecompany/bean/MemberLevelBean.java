package com.calnolor.jttxl.managecompany.bean;

/**
 * 企业人数档位，例如 id "1" 对应 "1-50人"。
 */
public class MemberLevelBean implements ISimpleString {
	private String id;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String showString() {
		// This is the text shown for the tier. The id is the value stored in
		// CompanyInfo.corpMemberNumber.
		return desc;
	}
}
