package com.calnolor.im.activity;

class SearchPersonLoadMoreTask
  implements Runnable
{
  final SearchPersonActivity activity;

  SearchPersonLoadMoreTask(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void run()
  {
    SearchPersonActivity.loadPageAsync(this.activity, this.activity.pageStart);
  }
}
