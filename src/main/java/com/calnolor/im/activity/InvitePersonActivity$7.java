package com.calnolor.im.activity;

import android.view.View;

class InvitePersonActivity$7
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InvitePersonActivity$7(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Closes the screen without creating or changing any room.
		this.activity.finish();
	}
}
