package com.calnolor.im.activity;

import android.os.Message;

/**
 * Creates the room through createGroupChat, then always posts what 1, even if creation did
 * nothing.
 */
class InvitePersonActivity$8$2 extends Thread
{
	InvitePersonActivity$8 owner;
	private String roomId;
	private String subject;
	private String description;
	private String remark;

	InvitePersonActivity$8$2(InvitePersonActivity$8 owner, String roomId, String subject, String description, String remark)
	{
		this.owner = owner;
		this.roomId = roomId;
		this.subject = subject;
		this.description = description;
		this.remark = remark;
	}

	public void run()
	{
		InvitePersonActivity$8.createGroupChat(this.owner, this.roomId, this.subject, this.description, this.owner.activity.selectedList, this.remark);
		Message ms = new Message();
		ms.what = 1;
		ms.obj = this.roomId;
		this.owner.activity.handler.sendMessage(ms);
	}
}
