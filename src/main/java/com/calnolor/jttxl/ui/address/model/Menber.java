/*
 * A Serializable record for one member entry. It holds an int id, org number, part name, telephone
 * number and member name, plus two reserve strings. Every field is set at once through the single
 * constructor, and each can be changed later by its setter.
 */
package com.calnolor.jttxl.ui.address.model;

import java.io.Serializable;

public class Menber implements Serializable {
	/**
	 * A fixed id lets saved instances be read again after the class is rebuilt, as long as the
	 * fields stay compatible; changing it makes old data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6479050589318718294L;

	private int id;
	private String orgNum;
	private String partName;
	private String telNum;
	private String menberName;

	private String reserve1;
	private String reserve2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrgNum() {
		return orgNum;
	}

	public void setOrgNum(String orgNum) {
		this.orgNum = orgNum;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getMenberName() {
		return menberName;
	}

	public void setMenberName(String menberName) {
		this.menberName = menberName;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	/**
	 * No no-argument constructor exists, so callers must supply all seven values.
	 */
	public Menber(int id, String orgNum, String partName, String telNum, String menberName, String reserve1,
			String reserve2) {
		super();
		this.id = id;
		this.orgNum = orgNum;
		this.partName = partName;
		this.telNum = telNum;
		this.menberName = menberName;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
	}


}
