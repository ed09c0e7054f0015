package com.calnolor.jttxl.managecompany.bean;

/**
 * Request body for adding (parentPartId, partName), changing (partId, parentPartId, partName) or
 * deleting (partId) a department.
 */
public class SubDept extends CompanyBase {
	private String partId;
	private String parentPartId;
	private String partName;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getParentPartId() {
		return parentPartId;
	}

	public void setParentPartId(String parentPartId) {
		this.parentPartId = parentPartId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
