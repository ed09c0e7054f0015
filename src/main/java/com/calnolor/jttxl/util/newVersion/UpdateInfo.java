/*
 * Carries the fields of one available update as plain getters and setters, which MyVersionDialog
 * reads. Every setter stores its argument unchanged except setVersion_his, which normalizes its
 * input.
 */
package com.calnolor.jttxl.util.newVersion;

import com.calnolor.jttxl.NotProguard;

@NotProguard
public class UpdateInfo {
	private String ver;
	private String url;
	private String descs;
	private String apkName;
	private String enforce;
	private String version_his;
	/**
	 * Boxed, so it stays null if it is never set.
	 */
	private Integer versionCode;//版本号
	/**
	 * Stays false until setGray is called.
	 */
	private boolean isGray = false;

	public String getVersion_his() {
		return version_his;
	}

	public void setVersion_his(String version_his) {
		// null or the text "null" become ""; the value is then lowercased and every 'v' removed,
		// for example "V1.2,V1.3" becomes "1.2,1.3", and a 'v' inside any other text is dropped as
		// well.
		if (version_his == null || "null".equals(version_his)) {
			version_his = "";
		}
		version_his = version_his.toLowerCase().replaceAll("v", "");
		this.version_his = version_his;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getEnforce() {
		return enforce;
	}
	public void setEnforce(String enforce) {
		this.enforce = enforce;
	}
	public Integer getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isGray() {
		return isGray;
	}

	public void setGray(boolean gray) {
		isGray = gray;
	}
}
