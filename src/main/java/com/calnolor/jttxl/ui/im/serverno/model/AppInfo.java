/*
 * Carries one app's descriptive strings (name, id, logo, type, package, version, parameters) as a
 * plain bean. Instances are ordered by their numeric sort value and count as equal when their
 * appId matches, so hash-based collections collapse entries by id. htmlType and isFreeLogin
 * default to "0", and their setters turn empty input back into "0".
 */
package com.calnolor.jttxl.ui.im.serverno.model;

import com.rennodor.utils.StringUtils;

public class AppInfo implements Comparable<AppInfo> {

	// 应用名称
	private String appName;
	// 应用ID
	private String appId;

	private String type;

	// 菜单信息列表
	private String menuInfoList;

	// 排序
	private String sort;

	// 应用Logo
	private String appLogo;

	// 应用Src
	private String appSrc;

	// 应用类型
	private String appType;

	// 应用包名
	private String appPackageName;

	// 应用版本号
	private String appVersionCode;

	// 默认0
	private String htmlType = "0";

	private String token;

	// 参数列表
	private String paramList;

	private String paramFlag;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMenuInfoList() {

		return menuInfoList;
	}

	public void setMenuInfoList(String menuInfoList) {
		this.menuInfoList = menuInfoList;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppSrc() {
		return appSrc;
	}

	public void setAppSrc(String appSrc) {
		this.appSrc = appSrc;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppPackageName() {

		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getHtmlType() {
		return htmlType;
	}

	public void setHtmlType(String htmlType) {
		if (StringUtils.isEmpty(htmlType)) {
			this.htmlType = "0";
		} else {
			this.htmlType = htmlType;
		}

	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getParamList() {
		return paramList;
	}

	public void setParamList(String paramList) {
		this.paramList = paramList;
	}

	public String getParamFlag() {
		return paramFlag;
	}

	public void setParamFlag(String paramFlag) {
		this.paramFlag = paramFlag;
	}

	/**
	 * Compares sort as integers, so "9" precedes "10", although string order would put "10" first.
	 * A null or non-numeric sort on either side throws NumberFormatException. Ordering ignores
	 * appId, so two different apps with equal sort compare as 0.
	 */
	@Override
	public int compareTo(AppInfo another) {
		if (Integer.parseInt(this.getSort()) > Integer.parseInt(another.getSort())) {
			return 1;
		} else if (Integer.parseInt(this.getSort()) < Integer.parseInt(another.getSort())) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on appId alone and needs a non-null appId on this object. An argument of
		// any other type falls back to identity comparison.
		if (obj instanceof AppInfo) {
			AppInfo bl = (AppInfo) obj;
			return (this.appId.equals(bl.getAppId()));
		} else {
			return super.equals(obj);
		}
	}

	private String isFreeLogin = "0";

	public String getIsFreeLogin() {

		return isFreeLogin;
	}

	public void setIsFreeLogin(String isFreeLogin) {
		if (StringUtils.isEmpty(isFreeLogin)) {
			this.isFreeLogin = "0";
		} else {
			this.isFreeLogin = isFreeLogin;
		}
	}

	/**
	 * Matches equals by hashing appId only, so appId must be set before the object goes into a
	 * hash set or map.
	 */
	@Override
	public int hashCode() {

		return this.appId.hashCode();
	}
}
