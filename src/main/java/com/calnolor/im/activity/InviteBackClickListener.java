/*
 * Click handler that closes InvitePersonActivity with finish() and does nothing else.
 */
package com.calnolor.im.activity;

import android.view.View;

class InviteBackClickListener
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InviteBackClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		this.activity.finish();
	}
}
