/*
 * Hides the soft keyboard on any touch of the view it is attached to, using searchContainer's
 * window token.
 */
package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchPersonResultsTouchListener implements View.OnTouchListener
{
  final SearchPersonActivity activity;

  SearchPersonResultsTouchListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.searchContainer.getWindowToken(), 0);
    // Returning false leaves the event unconsumed, so the view still scrolls and handles taps as
    // usual.
    return false;
  }
}
