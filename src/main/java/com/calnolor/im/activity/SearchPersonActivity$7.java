package com.calnolor.im.activity;

import android.view.View;

class SearchPersonActivity$7 implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonActivity$7(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.refreshData();
  }
}
