package com.calnolor.im.activity;

import android.view.View;

class SearchPersonCancelClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonCancelClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.refreshData();
  }
}
