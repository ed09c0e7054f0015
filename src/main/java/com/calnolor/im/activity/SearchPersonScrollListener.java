package com.calnolor.im.activity;

import android.widget.AbsListView;

class SearchPersonScrollListener implements AbsListView.OnScrollListener
{
  final SearchPersonActivity activity;

  SearchPersonScrollListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    // The index of the last visible item. Example: first item 10 and 8 visible gives 17.
    this.activity.lastVisibleIndex = (-1 + (paramInt1 + paramInt2));
  }

  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    // The trigger fires when the last visible index is at least pageStart − 1. With pageStart 20
    // it fires once row 19 is visible.
    if ((this.activity.personAdapter != null) && (paramInt == 0) && (this.activity.lastVisibleIndex >= -1 + this.activity.pageStart))
    {
      // Both values grow by 20: pageStart 0→20 and pageSize 20→40.
      this.activity.pageStart = (20 + this.activity.pageStart);
      this.activity.pageSize = (20 + this.activity.pageSize);
      SearchPersonActivity.loadPage(this.activity, this.activity.pageStart);
    }
  }
}
