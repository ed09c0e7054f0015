/*
 * Click handler that only calls cancelSearch on InvitePersonActivity, the same call
 * InviteSearchCancelClickListener makes.
 */
package com.calnolor.im.activity;

import android.view.View;

class InviteBrowseCancelClickListener
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InviteBrowseCancelClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		this.activity.cancelSearch();
	}
}
