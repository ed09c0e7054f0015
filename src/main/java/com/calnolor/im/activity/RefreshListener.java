/*
 * On pull-to-refresh, sets the last-updated label to the current date and time and starts a new
 * LocalAsyncTask. That task loads the next page and ends the refresh when done.
 */
package com.calnolor.im.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新的监听事件
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
{
	final GroupChattingActivity activity;
	
	/**
	 * 下拉刷新的状态及标签显示
	 */
	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The flags show both date and time in abbreviated form, formatted for the device locale.
		String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Do work to refresh the list here.
		new LocalAsyncTask(activity).execute();
	}
	
	RefreshListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
