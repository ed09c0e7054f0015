/*
 * Click handler that empties the search box and puts the cursor back in it with the soft keyboard
 * open.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class InviteClearClickListener
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InviteClearClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		this.activity.searchEdit.setText("");
		// The focusable flags are set before requestFocus, which does not give focus to a view
		// that cannot take it.
		this.activity.searchEdit.setFocusable(true);
		this.activity.searchEdit.setFocusableInTouchMode(true);
		this.activity.searchEdit.requestFocus();
		((InputMethodManager)this.activity.searchEdit.getContext().getSystemService("input_method")).showSoftInput(this.activity.searchEdit, 0);
	}
}
