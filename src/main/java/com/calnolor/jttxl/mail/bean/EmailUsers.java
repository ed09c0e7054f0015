package com.calnolor.jttxl.mail.bean;

/**
 * 邮件联系人（email表中的一行）
 */
public class EmailUsers {
	/**
	 * Fields are fixed at construction; there are no setters.
	 */
	private int id;
	/** 联系人名字 **/
	private String name;
	/** 邮箱地址 **/
	private String address;

	public EmailUsers(int id, String name, String address) {
		this.id = id;
		this.name = name;
		this.address = address;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
