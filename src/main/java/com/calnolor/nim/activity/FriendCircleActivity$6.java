package com.calnolor.nim.activity;

import android.widget.ListView;

import com.calnolor.nim.asynctack.LoadFriendDynamicTask;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;
import com.calnolor.nim.utily.ServerUtil;

/**
 * Both pull directions start a fresh load with the same arguments; each pull replaces loadTask
 * with a new task.
 */
class FriendCircleActivity$6 implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final FriendCircleActivity activity;
	FriendCircleActivity$6(
	 	FriendCircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		System.out.println("onPullDownToRefresh");
		activity.loadTask = new LoadFriendDynamicTask(activity);
		// The second argument is the offset passed as the string "0", so pulling up reloads from
		// the start rather than paging.
		activity.loadTask.execute(ServerUtil.newsUrl(),
				String.valueOf(0));
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		System.out.println("onPullUpToRefresh");
		activity.loadTask = new LoadFriendDynamicTask(activity);
		activity.loadTask.execute(ServerUtil.newsUrl(),
				String.valueOf(0));
	}
}
