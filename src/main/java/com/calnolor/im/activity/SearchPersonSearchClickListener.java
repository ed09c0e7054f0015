/*
 * Switches the screen into search mode. It resets the search UI, shows the search container in
 * place of the list container, focuses the input with the keyboard open, and binds personAdapter
 * to personListView so the list shows search results.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchPersonSearchClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonSearchClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    SearchPersonActivity.resetSearchUi(this.activity);
    this.activity.searchContainer.setVisibility(View.VISIBLE);
    this.activity.listContainer.setVisibility(View.GONE);
    // The focusable flags must be on before requestFocus, or the input would not take focus and
    // showSoftInput would have no target.
    this.activity.searchInput.setFocusable(true);
    this.activity.searchInput.setFocusableInTouchMode(true);
    this.activity.searchInput.requestFocus();
    InputMethodManager imm = (InputMethodManager)this.activity.searchInput.getContext().getSystemService("input_method");
    imm.showSoftInput(this.activity.searchInput, 0);
    this.activity.personListView.setAdapter(this.activity.personAdapter);
  }
}
