package com.calnolor.entity;

import java.io.Serializable;

/**
 * One member of a group payload: its employee id.
 */
public class eid implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String eid;

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}
}
