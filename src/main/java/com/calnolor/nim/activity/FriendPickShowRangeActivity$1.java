package com.calnolor.nim.activity;

import android.view.View;

/**
 * Confirm button returns the current choice to the caller.
 */
class FriendPickShowRangeActivity$1 implements View.OnClickListener {
	final FriendPickShowRangeActivity activity;
	FriendPickShowRangeActivity$1(
	 	FriendPickShowRangeActivity FriendPickShowRangeActivity) {
		activity = FriendPickShowRangeActivity;
	}

	@Override
	public void onClick(View v) {
		activity.submitResult();
	}
}
