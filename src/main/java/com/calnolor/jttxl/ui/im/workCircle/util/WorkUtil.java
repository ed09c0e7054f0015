package com.calnolor.jttxl.ui.im.workCircle.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;

/**
 * 工作台提醒：小红点标记、新版本标记。
 */
public class WorkUtil {

	/**
	 * 清除当前成员某类型的提醒标记，并通知工作台刷新
	 */
	public static void clearWorkWarn(Context context, int workType) {
		// apply() updates the in-memory preferences at once, so receivers that re-read the tag
		// after this broadcast already see false.
		new WorkSharedPreferences(context).setShowTag(LoginUtil.getMemberId(context), false, workType);
		Intent intent = new Intent("com.calnolor.jttxl.workCircleWarn");
		intent.putExtra("WORK_TYPE", workType);
		intent.putExtra("IS_SHOW", false);
		context.sendBroadcast(intent);
	}

	/**
	 * 按保存的提醒标记刷新工作台页签的小红点
	 */
	public static void refreshWarnTags() {
		Context context = VWeChatApplication.getInstance();
		WorkSharedPreferences prefs = new WorkSharedPreferences(context);
		Intent intent = new Intent("com.calnolor.jttxl.V1");
		intent.putExtra("type", 21);
		// True while any work type of the current member is still tagged.
		intent.putExtra("isHasNew", prefs.hasUnread(LoginUtil.getMemberId(context)));
		context.sendBroadcast(intent);
	}

	/**
	 * 有新版本（版本检查保存的 newVersion 为 true）时显示标记，否则隐藏
	 */
	public static void updateVersionTag(Context context, View tag) {
		String newVersion = ACache.get(context.getApplicationContext()).getAsString("newVersion");
		// Only the exact string "true" shows the tag. A missing entry (null) hides it.
		tag.setVisibility("true".equals(newVersion) ? View.VISIBLE : View.GONE);
	}
}
