/*
 * A plain data holder for a phone number, member name, company name, region name and session id,
 * with one getter and setter per field. Every field starts null, and no setter checks or changes
 * what it is given.
 */
package com.calnolor.jttxl.createcompany.bean;

public class Company {
	
    /**
	 * 电话号
	 */
	private String telNum;
	/**
	 * 姓名
	 */
	private String memberName;
    /**
     * 公司名
     */
    private String corpName;
    private String regionName;
    /**
     * 通信编码
     */
    private String sessionId;


	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
