/*
 * Serializable holder for a group's name, sign, capacity and member data, filled either all at
 * once through the constructor or field by field through setters.
 */
package com.calnolor.entity;

import java.io.Serializable;

public class GroupJson implements Serializable {

	private String group_capacity;
	private String group_name;
	private String group_sign;
	private group_members group_members;

	public GroupJson() {
		super();
	}

	/**
	 * Parameters come in the order name, sign, capacity, members, unlike the field order; since
	 * the first three are all Strings, swapped arguments still compile.
	 */
	public GroupJson(String group_name, String group_sign, String group_capacity, group_members group_members) {
		super();
		this.group_name = group_name;
		this.group_sign = group_sign;
		this.group_capacity = group_capacity;
		this.group_members = group_members;
	}

	public String getGroup_capacity() {
		return group_capacity;
	}

	public group_members getGroup_members() {
		return group_members;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_sign() {
		return group_sign;
	}

	public void setGroup_capacity(String group_capacity) {
		this.group_capacity = group_capacity;
	}

	public void setGroup_members(group_members group_members) {
		this.group_members = group_members;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setGroup_sign(String group_sign) {
		this.group_sign = group_sign;
	}

}
