/*
 * When the cancel control is tapped, the owning activity reloads its data through refreshData
 * instead of closing.
 */
package com.calnolor.im.activity;

import android.view.View;

class SearchPersonCancelClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonCancelClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.refreshData();
  }
}
