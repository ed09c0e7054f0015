/*
 * Background thread that calls InviteConfirmClickListener.createGroupChat with its stored room id,
 * subject, description and remark plus the activity's current selection, then posts what 1 with
 * the room id to the activity's handler.
 */
package com.calnolor.im.activity;

import android.os.Message;

class InviteCreateGroupThread extends Thread
{
	InviteConfirmClickListener owner;
	private String roomId;
	private String subject;
	private String description;
	/**
	 * Passed through as the roomPwd argument of createGroupChat.
	 */
	private String remark;

	InviteCreateGroupThread(InviteConfirmClickListener owner, String roomId, String subject, String description, String remark)
	{
		this.owner = owner;
		this.roomId = roomId;
		this.subject = subject;
		this.description = description;
		this.remark = remark;
	}

	public void run()
	{
		InviteConfirmClickListener.createGroupChat(this.owner, this.roomId, this.subject, this.description, this.owner.activity.selectedList, this.remark);
		Message msg = new Message();
		// Sent whenever createGroupChat returns, since that method returns no status.
		msg.what = 1;
		msg.obj = this.roomId;
		this.owner.activity.handler.sendMessage(msg);
	}
}
