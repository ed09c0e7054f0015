package com.calnolor.im.activity;

import android.view.View;

class SearchPersonActivity$6 implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonActivity$6(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.showPopupWindow(paramView);
  }
}
