package com.calnolor.jttxl.ui.im.workCircle.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 工作台各应用的小红点提醒标记，按成员和工作类型保存
 * （1001 同事圈、1002 任务、1003 会议、1004 公告）。
 */
public class WorkSharedPreferences {

	private static final String PREFS_NAME = "work_warn_tags";

	private SharedPreferences preferences;

	public WorkSharedPreferences(Context context) {
		// Uses the application context, so a kept instance does not hold an Activity.
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String key(String memberId, int workType) {
		// Gives keys like "m1_1002". hasUnread matches on the memberId + "_" prefix, so both must
		// change together.
		return memberId + "_" + workType;
	}

	/** 设置或清除某成员某类型的提醒标记 */
	public void setShowTag(String memberId, boolean show, int workType) {
		preferences.edit().putBoolean(key(memberId, workType), show).apply();
	}

	/** 某成员某类型是否有提醒标记 */
	public boolean getShowTag(String memberId, int workType) {
		return preferences.getBoolean(key(memberId, workType), false);
	}

	/** 同 getShowTag：是否有新消息 */
	public boolean hasNew(String memberId, int workType) {
		return getShowTag(memberId, workType);
	}

	/** 某成员是否有任一类型的提醒标记 */
	public boolean hasUnread(String memberId) {
		String prefix = memberId + "_";
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			// Cleared tags stay stored as false, so only entries holding Boolean.TRUE count.
			if (entry.getKey().startsWith(prefix) && Boolean.TRUE.equals(entry.getValue())) {
				return true;
			}
		}
		return false;
	}
}
