package com.calnolor.im.activity;

import android.view.View;

class SearchPersonRefreshClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonRefreshClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.refreshData();
  }
}
