/*
 * Keeps login flags in a private preferences file named after LoginHandler's class name: a
 * first-login flag, a logged-on flag and a stored version name. Each setter writes through commit.
 * Each clear method removes its key, so the matching getter falls back to its default.
 */
package com.calnolor.jttxl.netty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.netty.hanlder.LoginHandler;

@NotProguard
public class LoginSharedPre {

	private SharedPreferences preferences;
	public LoginSharedPre(Context context) {
		try {
		String excuteClassName = LoginHandler.class.getName();
		preferences = context.getSharedPreferences(excuteClassName, Context.MODE_PRIVATE);
		} catch (Exception e) {
			// On failure the exception is only printed and preferences stays null.
			e.printStackTrace();
		}
	}

	/* 是否为第一次登录 */
	public void markFirstLoginDone() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("FIRST_LOGIN", false);
		editor.commit();
	}

	public boolean isFirstLogin() {
		// Defaults to true, so a fresh install or a cleared key counts as a first login until
		// markFirstLoginDone runs.
		return preferences.getBoolean("FIRST_LOGIN", true);
	}

	public void clearFirstLogin() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("FIRST_LOGIN");
		editor.commit();
	}

	public void setLogonState() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LOGON_STATE", true);
		editor.commit();
	}

	public boolean isLogonState() {
		// An absent key reads as not logged on.
		return preferences.getBoolean("LOGON_STATE", false);
	}

	public void clearLogonState() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("LOGON_STATE");
		editor.commit();
	}

	/* 是否为新版本 */
	public String getVersionName() {
		return preferences.getString("VERSION_NAME", "");
	}

	public void setVersionName(String version) {
		// Null is stored as an empty string, the same as the getter's default, so an unset version
		// and a null version read the same.
		if (version == null) {
			version = "";
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("VERSION_NAME", version);
		editor.commit();
	}
}
