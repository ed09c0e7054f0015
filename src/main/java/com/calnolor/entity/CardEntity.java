package com.calnolor.entity;

/**
 * 企业名片: the company's card picture, logo and name (tb_c_company).
 */
public class CardEntity {
	/**
	 * All fields start null, and no setter checks the value it gets.
	 */
	private String picUrl;
	private String picName;
	private String companyName;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
