/*
 * Fixed string keys and one path segment, held as non-static, non-final fields, so each read needs
 * a ConstValue instance and any holder can reassign them.
 */
package com.calnolor.jttxl.ui.applicationSequare;

public class ConstValue {
	public String titleKey = "title";
	public String timeKey = "time";
	public String contentUrlKey = "content_url";
	public String userSharedPrefsKey = "userSharedpreferences";
	public String loginSharedPrefsKey = "loginSharedpreferences";
	public String directLoginKey = "directLogin";
	public String sysColorKey = "sysColor";
	public String autoLaunchKey = "autoLaunch";
	public String firstKey = "first";
	public String moreKey = "more";
	public String htmlUrlKey = "/SystemImage/htmlUrl";
}
