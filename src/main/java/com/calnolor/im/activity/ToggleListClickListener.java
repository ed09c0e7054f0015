/*
 * Flips the more panel between visible and gone on each click; a panel that is INVISIBLE counts as
 * not visible and is shown.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 展开或收起更多面板
 */
class ToggleListClickListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	public void onClick(View v) {
		LinearLayout more = (LinearLayout) activity.findViewById(R.id.more);
		if (more.getVisibility() == View.VISIBLE) {
			more.setVisibility(View.GONE);
		} else {
			more.setVisibility(View.VISIBLE);
		}
	}
	
	ToggleListClickListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
