/*
 * Opens the company-choice popup, anchored to the tapped view, when the company selector is
 * pressed.
 */
package com.calnolor.im.activity;

import android.view.View;

class SearchPersonCompanyClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonCompanyClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.showPopupWindow(view);
  }
}
