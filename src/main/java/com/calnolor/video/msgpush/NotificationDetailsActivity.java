/*
 * Copies the notification fields carried by the launching Intent into the "MsgPushSharePrefs"
 * preferences, marks the push message as updated, posts message code 5 to the application handler,
 * and then finishes without showing any screen.
 */
package com.calnolor.video.msgpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;

import com.calnolor.video.VenusApplication;

/**
 * @ClassName: NotificationDetailsActivity
 * @Description: 用来给点击notification 后跳转使用，主要目的是用来更新
 *               SharedPreferences的数据。
 */
public class NotificationDetailsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences shareInfo = getSharedPreferences(
				"MsgPushSharePrefs", Context.MODE_PRIVATE);
		Editor editor = shareInfo.edit();

		// 将Intent中携带的通知信息写入SharedPreferences
		Intent intentFromXwalkView = getIntent();
		// An extra missing from the Intent comes back as null, and putString with null removes
		// that key instead of keeping an older value.
		editor.putString("NOTIFICATION_ID", intentFromXwalkView
				.getStringExtra("NOTIFICATION_ID"));
		editor.putString("NOTIFICATION_TITLE", intentFromXwalkView
				.getStringExtra("NOTIFICATION_TITLE"));
		editor.putString("NOTIFICATION_MESSAGE", intentFromXwalkView
				.getStringExtra("NOTIFICATION_MESSAGE"));
		editor.putString("NOTIFICATION_URI",
				intentFromXwalkView.getStringExtra("NOTIFICATION_URI"));
		// commit writes synchronously, so whatever handles message 5 afterwards reads the new
		// values.
		editor.commit();

		MsgPushManager.setNotificationMessageUpdated();

		// 通知应用处理该推送消息
		Message msg = new Message();
		msg.what = 5;
		VenusApplication.applicationHandler.sendMessage(msg);
		// Finishing here leaves no activity on the back stack after the tap.
		this.finish();
	}
}
