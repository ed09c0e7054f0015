/*
 * Stores per-user group timestamps in a private preferences file named after GroupInfoHandler's
 * class name. Keys are the current user name plus "_group_" plus the given key, so values of
 * different users stay apart. A missing key reads as 0.
 */
package com.calnolor.jttxl.netty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.hanlder.GroupInfoHandler;

public class GroupSharedPre {

	private SharedPreferences preferences;

	public GroupSharedPre(Context context) {
		String excuteClassName = GroupInfoHandler.class.getName();
		preferences = context.getSharedPreferences(excuteClassName, Context.MODE_PRIVATE);

	}

	public void saveGroupTime(String key,long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(LoginUtil.getCurrentUserName() +"_group_"+key, value);
		// commit writes synchronously and blocks the caller until the write finishes.
		editor.commit();
	}

	public long getGroupTime(String key) {
		return preferences.getLong(LoginUtil.getCurrentUserName() +"_group_"+key, 0);
	}
}
