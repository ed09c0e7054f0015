package com.calnolor.im.activity;

class SearchPersonLoadPageThread extends Thread
{
  final SearchPersonActivity activity;

  SearchPersonLoadPageThread(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void run()
  {
    // The count is read before the sleep, so items that arrive during the wait are not counted.
    int i = this.activity.getListCount();
    try
    {
      sleep(500L);
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    if ((!this.activity.hasMore) || (i >= this.activity.totalCount))
      this.activity.uiHandler.post(this.activity.loadMoreTask);
  }
}
