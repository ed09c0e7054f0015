/*
 * Empties the search box, focuses it and opens the soft keyboard on it, so the user can type a new
 * query at once.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchPersonClearClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonClearClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.searchInput.setText("");
    // Both focusable flags are set before requestFocus, because requestFocus does nothing on a
    // view that cannot take focus.
    this.activity.searchInput.setFocusable(true);
    this.activity.searchInput.setFocusableInTouchMode(true);
    this.activity.searchInput.requestFocus();
    InputMethodManager imm = (InputMethodManager)this.activity.searchInput.getContext().getSystemService("input_method");
    imm.showSoftInput(this.activity.searchInput, 0);
  }
}
