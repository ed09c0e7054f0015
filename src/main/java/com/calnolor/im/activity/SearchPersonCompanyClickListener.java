package com.calnolor.im.activity;

import android.view.View;

class SearchPersonCompanyClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonCompanyClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.showPopupWindow(paramView);
  }
}
