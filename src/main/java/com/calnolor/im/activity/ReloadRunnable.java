/*
 * Runnable that calls the activity's reload when it runs, for posting to handlers or views.
 */
package com.calnolor.im.activity;

/**
 * 重新加载数据
 */
class ReloadRunnable implements Runnable
{
	final GroupChattingActivity activity;
	
	ReloadRunnable(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.reload();
	}
	
}
