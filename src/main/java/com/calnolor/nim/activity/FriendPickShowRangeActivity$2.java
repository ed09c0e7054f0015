package com.calnolor.nim.activity;

import android.view.View;

/**
 * Tab for range type 0; clears any company selection.
 */
class FriendPickShowRangeActivity$2 implements View.OnClickListener {
	final FriendPickShowRangeActivity activity;
	FriendPickShowRangeActivity$2(
	 	FriendPickShowRangeActivity FriendPickShowRangeActivity) {
		activity = FriendPickShowRangeActivity;
	}

	@Override
	public void onClick(View v) {
		activity.selectRangeType(0);
	}
}
