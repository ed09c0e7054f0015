/*
 * Carries the id of the member to delete, on top of CompanyBase's fields.
 */
package com.calnolor.jttxl.managecompany.bean;

public class DeleteWorkerBean extends CompanyBase {
	private String deleteMemberId;

	public String getDeleteMemberId() {
		return deleteMemberId;
	}

	public void setDeleteMemberId(String deleteMemberId) {
		this.deleteMemberId = deleteMemberId;
	}

}
