package com.calnolor.jttxl.ui.applicationSequare;

/**
 * 应用广场中的一个应用（appSquare.do 返回的一项，由 ParseJSONTools 按字段名填入）
 */
public class ApplicationSquareInfo {

	/** 应用 id */
	private String id;
	/** 名称 */
	private String name;
	/** 图标地址 */
	private String logo;
	/** 类型名称 */
	private String type;
	/** 0 应用，1 网页 */
	private String category;
	/** 版本 */
	private String version;
	/** 大小 */
	private String size;
	/** 简介 */
	private String description;
	/** 下载地址（FTP）或网页地址 */
	private String ftpUrl;
	/** 截图地址 */
	private String infoImages;
	/** 是否免登录 */
	private String isFreeLogin;
	/** 单点登录 token */
	private String token;
	/** 按钮文字：下载、安装或打开 */
	private String downOrWatch;

	/**
	 * All values, including category, size and isFreeLogin, are kept as the strings received;
	 * fields absent from the response stay null.
	 */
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Holds either a download address or a web page address depending on category ("0" app, "1"
	 * web page), so check category before using it.
	 */
	public String getFtpUrl() {
		return ftpUrl;
	}

	public void setFtpUrl(String ftpUrl) {
		this.ftpUrl = ftpUrl;
	}

	public String getInfoImages() {
		return infoImages;
	}

	public void setInfoImages(String infoImages) {
		this.infoImages = infoImages;
	}

	public String getIsFreeLogin() {
		return isFreeLogin;
	}

	public void setIsFreeLogin(String isFreeLogin) {
		this.isFreeLogin = isFreeLogin;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDownOrWatch() {
		return downOrWatch;
	}

	public void setDownOrWatch(String downOrWatch) {
		this.downOrWatch = downOrWatch;
	}
}
