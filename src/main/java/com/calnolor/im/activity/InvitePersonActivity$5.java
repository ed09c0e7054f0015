package com.calnolor.im.activity;

import android.view.View;

class InvitePersonActivity$5
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InvitePersonActivity$5(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Opens the popup anchored to the tapped view.
		this.activity.showWindow(v);
	}
}
