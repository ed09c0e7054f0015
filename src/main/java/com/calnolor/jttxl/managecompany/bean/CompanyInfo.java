package com.calnolor.jttxl.managecompany.bean;

/**
 * 企业认证时填写的企业信息（2501），也以 JSON 形式随认证信息返回。
 */
public class CompanyInfo extends CompanyBase {
	private String corpName;
	private String contactPersonName;
	private String contactTel;
	/**
	 * Every field is sent as text exactly as entered. Nothing here validates the phone number or
	 * region.
	 */
	private String regionName;
	private String corpAddress;
	/** 企业人数档位（MemberLevelBean 的 id） */
	private String corpMemberNumber;

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getCorpAddress() {
		return corpAddress;
	}

	public void setCorpAddress(String corpAddress) {
		this.corpAddress = corpAddress;
	}

	public String getCorpMemberNumber() {
		return corpMemberNumber;
	}

	public void setCorpMemberNumber(String corpMemberNumber) {
		// Holds the tier id, such as "1", not the "1-50人" description shown to the user.
		this.corpMemberNumber = corpMemberNumber;
	}
}
