package com.calnolor.im.activity;

import android.view.View;

class InvitePersonActivity$17
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InvitePersonActivity$17(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Same cancel path as the other cancel button.
		this.activity.cancelSearch();
	}
}
