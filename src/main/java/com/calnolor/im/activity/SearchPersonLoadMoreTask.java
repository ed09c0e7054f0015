/*
 * A Runnable that loads the page beginning at the activity's current pageStart through
 * loadPageAsync when posted.
 */
package com.calnolor.im.activity;

class SearchPersonLoadMoreTask
  implements Runnable
{
  final SearchPersonActivity activity;

  SearchPersonLoadMoreTask(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    SearchPersonActivity.loadPageAsync(this.activity, this.activity.pageStart);
  }
}
