package com.calnolor.nim.activity;

import android.view.View;

import com.calnolor.nim.R;

/**
 * Scrolls the list back to the row index stored in the view's tag under R.id.ListViewIndex.
 */
class FriendCircleActivity$2$1 implements Runnable {
	final FriendCircleActivity$2 listener;
	
	private final View view;
	FriendCircleActivity$2$1(
	 	FriendCircleActivity$2 FriendCircleActivity$2, View view) {
		listener = FriendCircleActivity$2;
		this.view = view;
	}

	@Override
	public void run() {
		listener.activity.dynamicList.setSelection((Integer) view.getTag(R.id.ListViewIndex));
	}
}
