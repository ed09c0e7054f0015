package com.calnolor.nim.activity;

import android.view.View;

/**
 * Tab for range type 1; clears any company selection.
 */
class FriendPickShowRangeActivity$3 implements View.OnClickListener {
	final FriendPickShowRangeActivity activity;
	FriendPickShowRangeActivity$3(
	 	FriendPickShowRangeActivity FriendPickShowRangeActivity) {
		activity = FriendPickShowRangeActivity;
	}

	@Override
	public void onClick(View v) {
		activity.selectRangeType(1);
	}
}
