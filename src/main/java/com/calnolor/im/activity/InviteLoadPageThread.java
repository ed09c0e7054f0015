package com.calnolor.im.activity;

/**
 * Waits off the UI thread, then hands the page load to the UI handler through loadRunnable.
 */
class InviteLoadPageThread extends Thread
{
	final InvitePersonActivity activity;

	InviteLoadPageThread(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		// The count is read before the 500 ms pause, so items loaded during the pause are not
		// counted.
		int showCount = this.activity.getLoadedCount();
		try
		{
			sleep(500L);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// only post when not waiting for more items or enough are loaded
		if ((!this.activity.waitForMore) || (showCount >= this.activity.expectedCount))
			this.activity.handler.post(this.activity.loadRunnable);
	}
}
