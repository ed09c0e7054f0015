/*
 * Touch handler that hides the soft keyboard, using the search layout's window token, whenever the
 * view is touched.
 */
package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class InviteSearchTouchListener
	implements View.OnTouchListener
{
	final InvitePersonActivity activity;

	InviteSearchTouchListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
		imm.hideSoftInputFromWindow(this.activity.searchLayout.getWindowToken(), 0);
		// Returning false leaves the event unconsumed, so the touched view still handles it.
		return false;
	}
}
