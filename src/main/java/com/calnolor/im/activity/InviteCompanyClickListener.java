/*
 * Click handler that passes the clicked view to showWindow on InvitePersonActivity.
 */
package com.calnolor.im.activity;

import android.view.View;

class InviteCompanyClickListener
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InviteCompanyClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		this.activity.showWindow(v);
	}
}
