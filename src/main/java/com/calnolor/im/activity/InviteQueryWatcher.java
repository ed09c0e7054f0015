package com.calnolor.im.activity;

import android.text.Editable;
import android.text.TextWatcher;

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
		// An empty query hides the clear button; any text shows it (visibility 8 hides, 0 shows).
		if (this.activity.searchEdit.getText().toString().equals(""))
		{
			this.activity.clearButton.setVisibility(8);
		}
		else
		{
			this.activity.clearButton.setVisibility(0);
		}
		this.activity.noResultView.setVisibility(8);
		// restart the search from the first page
		this.activity.pageStart = 0;
		// Each edit resets paging to the first 20-item window and drops earlier results, so pages
		// from an old query never mix with the new one.
		this.activity.pageEnd = 20;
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
