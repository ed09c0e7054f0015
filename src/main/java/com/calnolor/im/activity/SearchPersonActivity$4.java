package com.calnolor.im.activity;

class SearchPersonActivity$4
  implements Runnable
{
  final SearchPersonActivity activity;

  SearchPersonActivity$4(SearchPersonActivity paramSearchPersonActivity)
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
