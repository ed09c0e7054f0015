/*
 * Posted to the message list so setSelection runs on a later UI-thread pass after the new rows are
 * added, putting the given row at the top.
 */
package com.calnolor.im.activity;

/**
 * 滚动到指定位置
 */
class ScrollRunnable implements Runnable
{
	private final int position;
	final LocalAsyncTask task;
	public void run()
	{
		task.activity.messageList.setSelection(position);
	}
	
	ScrollRunnable(LocalAsyncTask task, int position){
		super();
		this.position = position;
		this.task = task;
	}
}
