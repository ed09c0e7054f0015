package com.calnolor.im.activity;

/**
 * Runnable that shows the search page starting at the activity's current pageStart.
 */
class InviteLoadMoreTask
	implements Runnable
{
	final InvitePersonActivity activity;

	InviteLoadMoreTask(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		this.activity.showSearchPage(this.activity.pageStart);
	}
}
