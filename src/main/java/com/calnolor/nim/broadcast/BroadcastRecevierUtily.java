/*
 * Wraps a chat message entity in a broadcast for the message-receive action, limited to this app's
 * own package, so only receivers inside the app get it.
 */
package com.calnolor.nim.broadcast;

import android.content.Context;
import android.content.Intent;

import com.calnolor.im.activity.ChatMsgEntity;

public class BroadcastRecevierUtily {

	public static void sendMessageBroadcast(Context context,ChatMsgEntity entity) {
		Intent intent = new Intent();
		intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setPackage(context.getPackageName());
		intent.putExtra("MessageEntity", entity);
		context.sendBroadcast(intent);
	}
}
