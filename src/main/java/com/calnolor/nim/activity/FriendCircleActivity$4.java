package com.calnolor.nim.activity;

import android.view.View;

/**
 * Tapping this view only closes the emoji panel; it never opens it.
 */
class FriendCircleActivity$4 implements View.OnClickListener {
	final FriendCircleActivity activity;
	FriendCircleActivity$4(
	 	FriendCircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.emojiPanel.getVisibility() == View.VISIBLE) {
			activity.emojiPanel.setVisibility(View.GONE);
			activity.indicatorLayout.setVisibility(View.GONE);
		}
	}
}
