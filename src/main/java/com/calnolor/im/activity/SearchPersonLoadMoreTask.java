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
    SearchPersonActivity localSearchPersonActivity = this.activity;
    int i = this.activity.pageStart;
    int j = this.activity.pageSize;
    SearchPersonActivity.loadPageAsync(localSearchPersonActivity, i);
  }
}
