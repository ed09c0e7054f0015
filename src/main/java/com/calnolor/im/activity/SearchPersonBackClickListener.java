/*
 * Closes the person-search screen when the back control is tapped, by finishing the activity it
 * holds.
 */
package com.calnolor.im.activity;

import android.view.View;

class SearchPersonBackClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonBackClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
