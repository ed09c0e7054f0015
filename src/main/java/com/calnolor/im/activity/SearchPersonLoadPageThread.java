/*
 * Waits 500 ms off the main thread, then posts loadMoreTask to uiHandler only when hasMore is
 * false or the list already holds totalCount items.
 */
package com.calnolor.im.activity;

class SearchPersonLoadPageThread extends Thread
{
  final SearchPersonActivity activity;

  SearchPersonLoadPageThread(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // The count is read before the delay, so the check uses the size from before the wait.
    int count = this.activity.getListCount();
    try
    {
      sleep(500L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    if ((!this.activity.hasMore) || (count >= this.activity.totalCount))
      this.activity.uiHandler.post(this.activity.loadMoreTask);
  }
}
