/*
 * Shows a pull-to-refresh list of fixed strings and, on each pull, puts the current date and time
 * in the last-updated label and ends the refresh right away. onCreate wires the refresh listener,
 * allows pulling from both ends and binds the adapter to the inner ListView.
 */
package com.calnolor.nim.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.calnolor.nim.R;
import com.calnolor.nim.activity.adapter.FriendMsgListAdapter;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FriendMsgListActivity extends BaseActivity {
	PullToRefreshListView pullToRefreshListView;
	ListView listView;
	List<String> messages;
	FriendMsgListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_activity);
		// The view with this id is the pull-to-refresh wrapper; the plain ListView that takes the
		// adapter is fetched from it with getRefreshableView below.
		pullToRefreshListView = (PullToRefreshListView)this.findViewById(R.id.listView);
		pullToRefreshListView.setOnRefreshListener(new RefreshListener(this));
		// Flips the current scrolling-while-refreshing setting.
		pullToRefreshListView.setScrollingWhileRefreshingEnabled(!pullToRefreshListView.isScrollingWhileRefreshingEnabled());
		// With BOTH, a pull at either the top or the bottom of the list calls onRefresh.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullToRefreshListView.getRefreshableView();
		
		// The adapter is built over this same list object.
		messages = new ArrayList<String>();
		messages.add("1111");
		messages.add("1111");
		messages.add("1111");
		messages.add("1111");
		messages.add("1111");
		adapter = new FriendMsgListAdapter(this, messages);
		listView.setAdapter(adapter);
	}

	/**
	 * Holds the activity only to reach its application context for date formatting.
	 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final FriendMsgListActivity activity;
		RefreshListener(
	final FriendMsgListActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onRefresh(
				final PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils
					.formatDateTime(
							activity.getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Refresh is marked complete in the same call that starts it, so the loading indicator
			// is dismissed at once and no list data is reloaded.
			refreshView.onRefreshComplete();


			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			}
			else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			}
		}
	}
}
