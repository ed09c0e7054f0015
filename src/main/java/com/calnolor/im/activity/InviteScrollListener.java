/*
 * Pages the search list. onScroll records the index of the last visible row, and when scrolling
 * goes idle with that row at the end, the 20-item window moves forward and the next page is
 * requested.
 */
package com.calnolor.im.activity;

import android.widget.AbsListView;

class InviteScrollListener
	implements AbsListView.OnScrollListener
{
	final InvitePersonActivity activity;

	InviteScrollListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// e.g. first visible row 15 with 6 rows visible gives 20.
		this.activity.lastVisibleItem = (firstVisibleItem + visibleItemCount - 1);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// load the next page once scrolling stops at the end of the list
		if (this.activity.searchAdapter != null)
			if ((scrollState == SCROLL_STATE_IDLE) && (this.activity.lastVisibleItem >= view.getCount() - 1))
			{
				// e.g. the window 0..20 becomes 20..40 and loading starts at 20.
				this.activity.pageStart += 20;
				this.activity.pageEnd += 20;
				this.activity.loadSearchPage(this.activity.pageStart);
			}
	}
}
