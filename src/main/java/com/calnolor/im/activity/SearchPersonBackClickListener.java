package com.calnolor.im.activity;

import android.view.View;

class SearchPersonBackClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonBackClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
