/*
 * OK action of the exit dialog: marks the current group "1" by the part of chatJid before "@",
 * then closes the dialog and the chat screen and opens group selection.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.view.View;

/**
 * 返回群组消息发送页面
 */
class ExitToGroupListener implements View.OnClickListener
{
	final ExitConfirmDialog dialog;
	public void onClick(View v)
	{
		//添加群组的标示处理
		GroupChattingActivity.sqlTemplate.updateGroupMark1(GroupChattingActivity.chatJid.split("@")[0], "1");
		dialog.dismiss();
		dialog.activity.finish();
		// finish only asks for the activity to end, so the activity can still start the next
		// screen.
		Intent intent = new Intent(dialog.activity, GroupSelectActivity.class);
		intent.putExtra("groupChat", "send_group"); //区分界面 
		dialog.activity.startActivity(intent);
	}
	
	ExitToGroupListener(ExitConfirmDialog dialog){
		super();
		this.dialog = dialog;
	}
}
