/*
 * Reacts to each finished edit of the search box. It shows or hides the clear button, hides the
 * no-result view, resets paging to the first 20 items, empties the old results and asks the
 * activity to search again.
 */
package com.calnolor.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InviteQueryWatcher
	implements TextWatcher
{
	final InvitePersonActivity activity;

	InviteQueryWatcher(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void afterTextChanged(Editable s)
	{
		// An empty query hides the clear button; any text shows it.
		if (this.activity.searchEdit.getText().toString().equals(""))
		{
			this.activity.clearButton.setVisibility(View.GONE);
		}
		else
		{
			this.activity.clearButton.setVisibility(View.VISIBLE);
		}
		this.activity.noResultView.setVisibility(View.GONE);
		// restart the search from the first page
		this.activity.pageStart = 0;
		this.activity.pageEnd = 20;
		// Clearing first means the results of the new query start from an empty list.
		this.activity.searchResults.clear();
		this.activity.refreshSearch();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
