/*
 * Pages the person list as it scrolls. It records the last visible row index and, when scrolling
 * stops at or past the current page offset, moves pageStart and pageSize on by 20 and loads the
 * new page.
 */
package com.calnolor.im.activity;

import android.widget.AbsListView;

class SearchPersonScrollListener implements AbsListView.OnScrollListener
{
  final SearchPersonActivity activity;

  SearchPersonScrollListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    this.activity.lastVisibleIndex = (-1 + (firstVisibleItem + visibleItemCount));
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Example: with pageStart 20, rows 5 to 24 visible give a lastVisibleIndex of 24, which is at
    // least 19. pageStart then becomes 40 and page 40 loads.
    if ((this.activity.personAdapter != null) && (scrollState == SCROLL_STATE_IDLE) && (this.activity.lastVisibleIndex >= -1 + this.activity.pageStart))
    {
      this.activity.pageStart = (20 + this.activity.pageStart);
      this.activity.pageSize = (20 + this.activity.pageSize);
      SearchPersonActivity.loadPage(this.activity, this.activity.pageStart);
    }
  }
}
