/*
 * Runs the contact filter again after every edit of the search box. It shows the clear button only
 * for non-empty text, hides the empty view, resets paging, discards the earlier results and calls
 * filterContacts.
 */
package com.calnolor.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchPersonQueryWatcher implements TextWatcher
{
  final SearchPersonActivity activity;

  SearchPersonQueryWatcher(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    // Any non-empty query shows the clear button.
    if (this.activity.searchInput.getText().toString().equals(""))
      this.activity.clearSearchButton.setVisibility(View.GONE);
    else
      this.activity.clearSearchButton.setVisibility(View.VISIBLE);
    this.activity.emptyView.setVisibility(View.GONE);
    // Paging restarts at offset 0 with size 20, the same step that SearchPersonScrollListener adds
    // for each further page.
    this.activity.pageStart = 0;
    this.activity.pageSize = 20;
    this.activity.searchResults.clear();
    SearchPersonActivity.filterContacts(this.activity);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
