package com.calnolor.im.activity;

class InvitePersonActivity$3
	implements Runnable
{
	final InvitePersonActivity activity;

	InvitePersonActivity$3(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		// Shows the page starting at the current pageStart, which the scroll listener may have
		// advanced.
		this.activity.showSearchPage(this.activity.pageStart);
	}
}
