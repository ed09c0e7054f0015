package com.calnolor.nim.activity;

/**
 * Deferred scroll of the friend list to a fixed row position.
 */
class FriendCircleActivity$7 implements Runnable {
	private final int position;
	final FriendCircleActivity activity;
	
	FriendCircleActivity$7(
	 	FriendCircleActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		activity.dynamicList.setSelection(position);
	}
}
