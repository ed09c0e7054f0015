package com.calnolor.nim.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Toggles the emoji panel and its page indicator together, hiding the soft keyboard first so the
 * two never show at once.
 */
class FriendCircleActivity$1 implements View.OnClickListener {
	final FriendCircleActivity activity;
	
	private final EditText editText;

	FriendCircleActivity$1(
	 	FriendCircleActivity FriendCircleActivity, EditText editText) {
		activity = FriendCircleActivity;
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		if (activity.emojiPanel.getVisibility() == View.GONE) {
			activity.emojiPanel.setVisibility(View.VISIBLE);
			activity.indicatorLayout.setVisibility(View.VISIBLE);
		} else if (activity.emojiPanel.getVisibility() == View.VISIBLE) {
			activity.emojiPanel.setVisibility(View.GONE);
			activity.indicatorLayout.setVisibility(View.GONE);
		}
		// Listeners are reattached on every click; each replaces the previous one, so repeated
		// clicks leave one listener per grid.
		activity.emojiGrid1.setOnItemClickListener(new FriendCircleActivity$1$ItemClickListener(this));
		activity.emojiGrid2.setOnItemClickListener(new FriendCircleActivity$1$ItemClickListener(this));
		activity.emojiGrid3.setOnItemClickListener(new FriendCircleActivity$1$ItemClickListener(this));
		activity.emojiGrid4.setOnItemClickListener(new FriendCircleActivity$1$ItemClickListener(this));
	}
}
