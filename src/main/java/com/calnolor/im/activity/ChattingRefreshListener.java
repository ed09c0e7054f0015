/*
 * On each pull-to-refresh, stamps the current date and time as the last-updated label and starts a
 * new ChattingLocalAsyncTask to load the next page of history.
 */
package com.calnolor.im.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;

class ChattingRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
{
    final ChattingActivity activity;

    ChattingRefreshListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public final void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), 
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A new task is built each time because an AsyncTask instance can execute only once; the
        // empty String array is ignored by doInBackground.
        new ChattingLocalAsyncTask(activity).execute(new String[0]);
    }
}
