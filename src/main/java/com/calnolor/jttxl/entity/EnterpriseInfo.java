/*
 * A Serializable record of one enterprise membership: company and department names, ids, images,
 * and contact fields. Equality and hashing use only corpId, so two instances with the same corpId
 * match in sets and maps whatever their other fields hold. Both listener slots are static and
 * shared by every instance. setDepartmentName notifies one listener, and getUserName notifies the
 * other on every read. cliqueId is bound to the JSON key "CLIQUE_ID".
 */
package com.calnolor.jttxl.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class EnterpriseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String logo;
	private String createTime;
	private String shortName;

	private String apkCropImg;
	private String apkDeptImg;
	/**
	 * A public field, so callers can change it directly as well as through setMailListRole.
	 */
	public String MailListRole;
	private String userName;
	private String memberID;
	private String companyName;
	private String departmentName;
	private String emailAddr;
	private String headPhotoUrl;
	private boolean internetManager;
	private String corpId;
	private String isSelect; // 是否默认显示
	private MessageUnreadCountEntity messageEntity;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getApkCropImg() {
		return apkCropImg;
	}

	public void setApkCropImg(String apkCropImg) {
		this.apkCropImg = apkCropImg;
	}

	public String getApkDeptImg() {
		return apkDeptImg;
	}

	public void setApkDeptImg(String apkDeptImg) {
		this.apkDeptImg = apkDeptImg;
	}

	public String getLogoimge() {
		return logoimge;
	}

	/**
	 * Returns this so calls can be chained. Most other setters in this class return void.
	 */
	public EnterpriseInfo setLogoimge(String logoimge) {
		this.logoimge = logoimge;
		return this;
	}

	public String getCustomerMemId() {
		return customerMemId;
	}

	public EnterpriseInfo setCustomerMemId(String customerMemId) {
		this.customerMemId = customerMemId;
		return this;
	}

	private String customerMemId;//潜客成员id

    private String logoimge;

    public String getMailListRole() {
		return MailListRole;
	}

	public void setMailListRole(String mailListRole) {
		MailListRole = mailListRole;
	}

	public MessageUnreadCountEntity getMessageEntity() {
		return this.messageEntity;
	}

	public void setMessageEntity(MessageUnreadCountEntity messageEntity) {
		this.messageEntity = messageEntity;
	}

	public String getShortPhoneNumber() {
		return shortPhoneNumber;
	}

	public void setShortPhoneNumber(String shortPhoneNumber) {
		this.shortPhoneNumber = shortPhoneNumber;
	}

	private  String shortPhoneNumber;
	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * fastjson reads and writes this field under the JSON name "CLIQUE_ID" instead of "cliqueId".
	 */
	@JSONField(name = "CLIQUE_ID")
	private String cliqueId; // 集团ID

	public String getCliqueId() {
		return cliqueId;
	}

	public void setCliqueId(String cliqueId) {
		this.cliqueId = cliqueId;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * Static, so registering a listener through any instance replaces it for all instances. The
	 * last registration wins.
	 */
	private static OnpartmentNamechanged partmentname;

	/**
	 * @param departmentName
	 *            the departmentName to set
	 */
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
		// With no listener registered, the value is stored silently.
		if (partmentname != null) {
			partmentname.OnpartmentNamechanged(departmentName);
		}
	}

	public interface OnpartmentNamechanged {
		public void OnpartmentNamechanged(String n);
	}

	public void setpartmentNameListener(OnpartmentNamechanged l) {
		partmentname = l;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		// Fires on every read, not only when the name changes, and reports the current value,
		// which may be null.
		if (namelistener != null) {
			namelistener.state(userName);
		}
		return userName;
	}

	/**
	 * Shared by all instances like the department listener. setUserName does not notify it; only
	 * getUserName does.
	 */
	private static nameStateListener namelistener;

	public interface nameStateListener {
		public void state(String n);
	}

	public void setUserNameChangeListener(nameStateListener l) {
		namelistener = l;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;

	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @param companyName
	 *            the companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * @return the emailAddr
	 */
	public String getEmailAddr() {
		return emailAddr;
	}

	/**
	 * @param emailAddr
	 *            the emailAddr to set
	 */
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	public boolean getInternetManager() {
		return internetManager;
	}

	public void setInternetManager(boolean internetManager) {
		this.internetManager = internetManager;
	}

	/**
	 * Throws NullPointerException when corpId is null, so corpId must be set before the object
	 * goes into a hash-based collection.
	 */
	public int hashCode() {
		return corpId.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class comparison, so an instance of any subclass is never equal to an
		// EnterpriseInfo.
		if (getClass() != obj.getClass()) {
			return false;
		}
		EnterpriseInfo other = (EnterpriseInfo) obj;
		// Like hashCode, this dereferences this.corpId, so the receiver needs a non-null corpId;
		// other.corpId may be null and then compares unequal.
		return corpId.equals(other.corpId);
	}
}
