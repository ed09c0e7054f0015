/*
 * Reloads the activity's data through refreshData when the refresh control is tapped, the same
 * action as the cancel control.
 */
package com.calnolor.im.activity;

import android.view.View;

class SearchPersonRefreshClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonRefreshClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.refreshData();
  }
}
