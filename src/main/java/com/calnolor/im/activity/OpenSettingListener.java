/*
 * Opens ChatSettingActivity for the current chat, passing its type, JID and title as the extras
 * chatType, jid and chatTitle.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.view.View;

/**
 * 打开设置列表
 */
class OpenSettingListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	public void onClick(View v) {
		Intent intent = new Intent(activity, ChatSettingActivity.class);
    	intent.putExtra("chatType", GroupChattingActivity.chatType);
    	intent.putExtra("jid", GroupChattingActivity.chatJid);
    	intent.putExtra("chatTitle", activity.chatTitle);
    	activity.startActivity(intent);
	}
	
	OpenSettingListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
