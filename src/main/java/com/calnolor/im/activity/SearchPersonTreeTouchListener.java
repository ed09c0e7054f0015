/*
 * Hides the soft keyboard whenever the view it is attached to is touched, using personListView's
 * window token.
 */
package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchPersonTreeTouchListener implements View.OnTouchListener
{
  final SearchPersonActivity activity;

  SearchPersonTreeTouchListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.personListView.getWindowToken(), 0);
    // Returning false lets the list handle the same touch normally.
    return false;
  }
}
