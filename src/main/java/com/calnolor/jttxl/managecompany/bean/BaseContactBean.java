package com.calnolor.jttxl.managecompany.bean;

import android.os.Parcelable;

/**
 * 通讯录中的一项：部门（type 0）或人员（type 1）。子类负责写入 Parcel。
 */
public abstract class BaseContactBean implements Parcelable {
	private String id;
	private String name;

	public BaseContactBean() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 列表中显示的名称
	 */
	public String getShowName() {
		// Defaults to the plain name. Subclasses may override it to change what the list shows.
		return name;
	}

	/**
	 * 0: 部门, 1: 人员
	 */
	public abstract int getType();
}
