package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touch handler that hides the soft keyboard, using the selected grid's window token, whenever the
 * grid is touched.
 */
class InviteSelectedTouchListener
	implements View.OnTouchListener
{
	final InvitePersonActivity activity;

	InviteSelectedTouchListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
		imm.hideSoftInputFromWindow(this.activity.selectedGridView.getWindowToken(), 0);
		// Returning false leaves the event unconsumed, so taps still reach the grid's item click
		// listener.
		return false;
	}
}
