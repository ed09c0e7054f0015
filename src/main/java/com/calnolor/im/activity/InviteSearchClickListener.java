/*
 * Switches the screen to search mode on click. The activity prepares the search, the search layout
 * replaces the browse layout, the search box takes focus with the keyboard shown, and the list
 * view gets the search adapter.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class InviteSearchClickListener
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InviteSearchClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		this.activity.prepareSearch();
		this.activity.searchLayout.setVisibility(View.VISIBLE);
		this.activity.browseLayout.setVisibility(View.GONE);
		// The focusable flags are set before requestFocus, which does not give focus to a view
		// that cannot take it.
		this.activity.searchEdit.setFocusable(true);
		this.activity.searchEdit.setFocusableInTouchMode(true);
		this.activity.searchEdit.requestFocus();
		((InputMethodManager)this.activity.searchEdit.getContext().getSystemService("input_method")).showSoftInput(this.activity.searchEdit, 0);
		// Swapping the adapter makes the same list view show search results instead of its
		// previous rows.
		this.activity.listView.setAdapter(this.activity.searchAdapter);
	}
}
