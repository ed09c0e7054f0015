package com.calnolor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Members of a group payload: the employee ids under the key "eids".
 */
public class group_members implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The list is stored and returned as given, not copied.
	 */
	private List<eid> eids;

	public List<eid> getEids() {
		return eids;
	}

	public void setEids(List<eid> eids) {
		this.eids = eids;
	}
}
