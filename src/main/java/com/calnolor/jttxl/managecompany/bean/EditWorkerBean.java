/*
 * Carries the edited member's id, department id, name and duty on top of CompanyBase's fields.
 * WorkerModel.updateWorker sends it as request 2605, and the four fields are only plain getters
 * and setters.
 */
package com.calnolor.jttxl.managecompany.bean;

public class EditWorkerBean extends CompanyBase {

	private String editMemberId;
	private String editPartId;
	private String editMemberName;
	private String editMemberDuty;

	public String getEditMemberId() {
		return editMemberId;
	}

	public void setEditMemberId(String editMemberId) {
		this.editMemberId = editMemberId;
	}

	public String getEditPartId() {
		return editPartId;
	}

	public void setEditPartId(String editPartId) {
		this.editPartId = editPartId;
	}

	public String getEditMemberName() {
		return editMemberName;
	}

	public void setEditMemberName(String editMemberName) {
		this.editMemberName = editMemberName;
	}

	public String getEditMemberDuty() {
		return editMemberDuty;
	}

	public void setEditMemberDuty(String editMemberDuty) {
		this.editMemberDuty = editMemberDuty;
	}

}
