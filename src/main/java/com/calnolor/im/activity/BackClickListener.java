/*
 * Handles back on the group chat screen, using the group mark stored for the current chat to
 * decide whether to ask first or to leave at once.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 从群组发消息返回
 */
class BackClickListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	public void onClick(View v)
	{
		String isGroupMsg = GroupChattingActivity.sqlTemplate.getGroupMark1(GroupChattingActivity.chatJid);
		// Mark "0" opens the exit confirmation dialog; any other value keeps the draft and
		// finishes.
		if (isGroupMsg.equals("0"))
		{
			// 弹出退出确认框
			ExitConfirmDialog confirmDlg = new ExitConfirmDialog(activity, activity);
			confirmDlg.show();
		}
		else
		{
			SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
			// commit writes synchronously, so the draft is stored before finish runs.
			sp.edit().putString("etSendText", activity.inputEdit.getText().toString()).commit(); 
			activity.finish();
		}
	}
	
	BackClickListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
