/*
 * Empties the chat input box when run, reaching the activity through the message thread it holds.
 */
package com.calnolor.im.activity;

/**
 * 清除输入事件
 */
class ClearInputRunnable implements Runnable
{
	final GroupMessageThread thread;
	public void run()
	{
		thread.activity.inputEdit.setText("");
	}
	
	ClearInputRunnable(GroupMessageThread thread){
		super();
		this.thread = thread;
	}
}
