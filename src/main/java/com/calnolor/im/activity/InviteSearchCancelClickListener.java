/*
 * Click handler that only calls cancelSearch on InvitePersonActivity, the same call
 * InviteBrowseCancelClickListener makes.
 */
package com.calnolor.im.activity;

import android.view.View;

class InviteSearchCancelClickListener
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InviteSearchCancelClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		this.activity.cancelSearch();
	}
}
