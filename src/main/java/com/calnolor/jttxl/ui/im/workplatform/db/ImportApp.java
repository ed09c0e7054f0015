package com.calnolor.jttxl.ui.im.workplatform.db;

/**
 * 内置应用（应用列表接口的 importAppList 一项），如客户经理服务号
 */
public class ImportApp {

	/**
	 * Plain bean: every field stays null until set.
	 */
	private String appId;
	private String appName;
	/**
	 * A String here, unlike the Drawable appIcon in WorkModel.
	 */
	private String appIcon;
	/** 应用标识，如 KHJL（客户经理） */
	private String appSign;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppSign() {
		return appSign;
	}

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}
}
