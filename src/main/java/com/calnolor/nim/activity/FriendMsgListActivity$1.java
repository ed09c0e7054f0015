package com.calnolor.nim.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;

class FriendMsgListActivity$1 implements PullToRefreshBase.OnRefreshListener<ListView> {
	final FriendMsgListActivity activity;
	FriendMsgListActivity$1(
final FriendMsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(
			final PullToRefreshBase<ListView> refreshView) {

		// Label shows the current date and time in abbreviated form, e.g. as the last-refresh
		// time.
		String label = DateUtils
				.formatDateTime(
						activity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		refreshView.onRefreshComplete();


		// Both direction branches are empty, so the pull mode does not change the result.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
		}
		else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
		}
	}
}
