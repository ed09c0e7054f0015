/*
 * Holds five string request values. Each setter returns this, so calls can be chained, for example
 * new RqXFileUrl().setAppName(a).setContentID(c).
 */
package com.calnolor.jttxl.ui.address.model;

/**
 * 下载文件需要的请求参数实体类
 */
public class RqXFileUrl {

	/**
	 * The fields are package-private, so other classes in this package can read or write them
	 * without the accessors.
	 */
	String appName;
	String OwnerMSISDN;
	String MSISDN;
	String contentID;
	String entryShareCatalogID;
	public String getAppName() {
		return appName;
	}
	public RqXFileUrl setAppName(String appName) {
		this.appName = appName;
		return this;
	}
	public String getMSISDN() {
		return MSISDN;
	}
	public RqXFileUrl setMSISDN(String mSISDN) {
		MSISDN = mSISDN;
		return this;
	}
	public String getOwnerMSISDN() {
		return OwnerMSISDN;
	}
	public RqXFileUrl setOwnerMSISDN(String ownerMSISDN) {
		OwnerMSISDN = ownerMSISDN;
		return this;
	}
	public String getContentID() {
		return contentID;
	}
	public RqXFileUrl setContentID(String contentID) {
		this.contentID = contentID;
		return this;
	}
	public String getEntryShareCatalogID() {
		return entryShareCatalogID;
	}
	public RqXFileUrl setEntryShareCatalogID(String entryShareCatalogID) {
		this.entryShareCatalogID = entryShareCatalogID;
		return this;
	}




}
