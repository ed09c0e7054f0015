package com.calnolor.jttxl.managecompany.bean;

import com.calnolor.jttxl.LoginUtil;

/**
 * 企业管理请求的公共字段：当前企业、当前人员和登录手机号，由 init() 从登录信息填入。
 */
public class CompanyBase {
	private String corpId;
	private String memberId;
	private String telNum;

	/**
	 * 用当前登录信息填充公共字段
	 */
	public void init() {
		// init() overwrites all three fields, so values set earlier through the setters are lost.
		// Call it before setting any overrides.
		corpId = LoginUtil.getEnterpriseCorpId();
		memberId = LoginUtil.getCurrentMemberId();
		telNum = LoginUtil.getCurrentUserName();
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}
}
