package com.calnolor.jttxl.managecompany.bean;

/**
 * Request body for adding a member to a department.
 */
public class AddWorkerBean extends CompanyBase {
	/**
	 * Department the new member joins. The corporation id, operator id and login number come from
	 * CompanyBase and are filled by init().
	 */
	private String partId;
	private String memberName;
	private String memberTel;
	private String memberDuty;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberTel() {
		return memberTel;
	}

	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}

	public String getMemberDuty() {
		return memberDuty;
	}

	public void setMemberDuty(String memberDuty) {
		this.memberDuty = memberDuty;
	}
}
