/*
 * Cancel action of the exit dialog: marks the current group "-1" by the part of chatJid before
 * "@", then closes the dialog and the chat screen.
 */
package com.calnolor.im.activity;

import android.view.View;

/**
 * 取消创建群组，返回
 */
class ExitDiscardListener implements View.OnClickListener
{
	final ExitConfirmDialog dialog;
	public void onClick(View v)
	{
		//放弃群组创建
		GroupChattingActivity.sqlTemplate.updateGroupMark1(GroupChattingActivity.chatJid.split("@")[0], "-1");
		dialog.dismiss();
		dialog.activity.finish();
	}
	
	ExitDiscardListener(ExitConfirmDialog dialog){
		super();
		this.dialog = dialog;
	}
}
