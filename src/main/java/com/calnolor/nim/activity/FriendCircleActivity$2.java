package com.calnolor.nim.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.calnolor.nim.R;
import com.calnolor.nim.utily.Util;

/**
 * On back key, collapses the emoji panel, clears and unfocuses the input, then restores the list
 * position.
 */
class FriendCircleActivity$2 implements View.OnKeyListener {
	final FriendCircleActivity activity;
	FriendCircleActivity$2(
	 	FriendCircleActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		System.out.println("onKey:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.emojiPanel.setVisibility(View.GONE);
			activity.indicatorLayout.setVisibility(View.GONE);
			activity.findViewById(R.id.onlyMeImage).setVisibility(View.GONE);
			activity.inputEdit.setText("");
			activity.inputEdit.clearFocus();
			Util.hideKeyboard(
					(Context) activity,
					(EditText) activity.inputEdit);
			// The delay lets the keyboard close and the layout settle before scrolling; the row
			// index comes from the key event's view tag.
			activity.dynamicList.postDelayed(new FriendCircleActivity$2$1(this, view), 900);
		}
		// Returning false leaves the back key unconsumed, so normal back handling still runs.
		return false;
	}
}
